/*
 * Shows a share menu as a dialog pinned to the bottom of the screen. Each tapped row either posts
 * to one social platform through a single Umeng UMSocialService, or saves a local poster image to
 * the system gallery. The constructor stores the share text, image URL, gallery title and
 * description, and link URL, and sets up the service. The setters can replace these values at any
 * time, because doShare reads the fields only when a row is tapped. onClick maps each row to a
 * code from 1 to 7 for doShare. The host Activity must pass its onActivityResult here so that a
 * single-sign-on handler registered by doShare can finish authorization.
 */
package com.app.choumei.hairstyle.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.app.choumei.hairstyle.R;
import com.app.choumei.hairstyle.listener.MySnsPostListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.TencentWbShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.TencentWBSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.sso.UMWXHandler;

import java.io.FileInputStream;
import java.io.IOException;

/**
 * @Description 分享功能工具类
 */
public class ShareMenuShowUtil implements View.OnClickListener {

	String title;// 保存到相册title值
	String description;// 保存到相册description值
	String shareContent;// 分享内容
	String shareImgUrl;// 分享图片网络地址
	Context mContext;
	private AlertDialog dlg;
	private RelativeLayout wxHaoyouRl, wx_circleRl, q_zoneRl, sina_blogRl, tencent_blogRl, qq_friendRl, albumRl;
	Button cancleShareBtn;
	boolean ifShowAlbum;
	UMSocialService mController;
	String posterSaveImgPath;// 保存图片到sd卡地址
	/**
	 * Defaults to empty. For codes 1 and 2, an empty or null value falls back to shareImgUrl as
	 * the link. Codes 3 to 6 pass it unchanged as the target URL.
	 */
	String shareImgCallBackUrl = "";// 分享图片点击回调地址
	/**
	 * Only 1 and 2 resize the window, and both give full width with wrapped height. Any other
	 * value, including the default 0, keeps the dialog window's own size.
	 */
	int parentLayoutParamType = 0;// 父容器宽高模式标识
	/**
	 * 说明dialog初始化
	 * 
	 * @param mContext
	 */
	public ShareMenuShowUtil(Context mContext, String title, String description, String shareContent, String shareImgUrl,
			boolean ifShowAlbum,int parentLayoutParamType,String shareImgCallBackUrl) {
		this.mContext = mContext;
		this.title = title;
		this.description = description;
		this.shareContent = shareContent;
		this.shareImgUrl = shareImgUrl;
		this.ifShowAlbum = ifShowAlbum;
		this.parentLayoutParamType = parentLayoutParamType;
		this.shareImgCallBackUrl = shareImgCallBackUrl;
		// All platform setup and posting in doShare goes through this one service and its shared
		// config.
		mController = UMServiceFactory.getUMSocialService("com.umeng.share", RequestType.SOCIAL);
		// The context is cast to Activity here and in codes 3 and 5, so it must be an Activity or
		// a ClassCastException is thrown.
		mController.getConfig().supportQQPlatform((Activity) mContext, true, "http://www.hairshare.example/new/index.html");
	}

	public void setCallBackUrl(String shareImgCallBackUrl) {
		this.shareImgCallBackUrl = shareImgCallBackUrl;
	}

	public void setSaveImgPath(String posterSaveImgPath) {
		this.posterSaveImgPath = posterSaveImgPath;
	}

	public void setShareContent(String shareContent) {
		this.shareContent = shareContent;
	}

	public void setShareImgUrl(String shareImgUrl) {
		this.shareImgUrl = shareImgUrl;
	}

	public void showShareMenu() {
		// Each call builds a new dialog, replaces dlg and looks up the row views again. Only the
		// latest dialog is dismissed by the cancel button.
		dlg = new AlertDialog.Builder(mContext).create();
		dlg.setCanceledOnTouchOutside(true);
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.poster_share);
		window.setWindowAnimations(R.style.share_menu_style);
		window.setGravity(Gravity.BOTTOM);
		// For example, type 2 gives a full-width, content-high sheet at the bottom, while type 0
		// skips both branches.
		if (parentLayoutParamType == 1) {
			window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		} else if (parentLayoutParamType == 2) {
			window.setLayout(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		wxHaoyouRl = (RelativeLayout) window.findViewById(R.id.share_wxchatRl);
		wx_circleRl = (RelativeLayout) window.findViewById(R.id.share_wx_circleRl);
		q_zoneRl = (RelativeLayout) window.findViewById(R.id.share_q_zoneRl);
		sina_blogRl = (RelativeLayout) window.findViewById(R.id.share_sina_blogRl);
		tencent_blogRl = (RelativeLayout) window.findViewById(R.id.share_tencent_micro_blogRl);
		qq_friendRl = (RelativeLayout) window.findViewById(R.id.share_qq_friendRl);
		albumRl = (RelativeLayout) window.findViewById(R.id.share_albumRl);
		cancleShareBtn = (Button) window.findViewById(R.id.poster_share_cancleBtn);
		// A GONE row takes no taps, so its listener below has no effect while the album option is
		// hidden.
		if (ifShowAlbum == false) {
			albumRl.setVisibility(View.GONE);
		}
		wxHaoyouRl.setOnClickListener(this);
		wx_circleRl.setOnClickListener(this);
		q_zoneRl.setOnClickListener(this);
		sina_blogRl.setOnClickListener(this);
		tencent_blogRl.setOnClickListener(this);
		qq_friendRl.setOnClickListener(this);
		albumRl.setOnClickListener(this);
		cancleShareBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Share rows leave the dialog open after posting or saving. Only the cancel button
		// dismisses it.
		switch (v.getId()) {
//		发送微信
		case R.id.share_wxchatRl:
			doShare(1);
			break;
		case R.id.share_wx_circleRl:
			doShare(2);
			break;
		case R.id.share_q_zoneRl:
			doShare(3);
			break;
		case R.id.share_sina_blogRl:
			doShare(4);
			break;
		case R.id.share_tencent_micro_blogRl:
			doShare(5);
			break;
		case R.id.share_qq_friendRl:
			doShare(6);
			break;
		case R.id.share_albumRl:
			doShare(7);
			break;
		case R.id.poster_share_cancleBtn:
			dlg.dismiss();
			break;
		}
	}

	/**
	 * Codes 1 to 7 match the rows in onClick. Any other value falls through the switch and does
	 * nothing.
	 */
	private void doShare(final int targetCode) {
		String appId = "YOUR_WX_APP_ID";
		switch (targetCode) {
		case 1:
			// The two WEIXIN codes set text and image on the service itself, while codes 3 to 6
			// wrap them in a platform content object passed to setShareMedia.
			mController.setShareContent(shareContent);
			mController.setShareImage(new UMImage(mContext, shareImgUrl));
			UMWXHandler wxHandler = null;
			// For example, with shareImgCallBackUrl "" the link given to supportWXPlatform is
			// shareImgUrl.
			if (!TextUtils.isEmpty(shareImgCallBackUrl)) {
				wxHandler = mController.getConfig().supportWXPlatform(mContext, appId, shareImgCallBackUrl);
			} else {
				wxHandler = mController.getConfig().supportWXPlatform(mContext, appId, shareImgUrl);
			}
			// Code 1 sets the chat title, while code 2 sets the circle title from the same string
			// resource.
			wxHandler.setWXTitle(mContext.getResources().getString(R.string.wx_share_title));
			mController.postShare(mContext, SHARE_MEDIA.WEIXIN, new MySnsPostListener(mContext));
			break;
		case 2:
			mController.setShareContent(shareContent);
			mController.setShareImage(new UMImage(mContext, shareImgUrl));
			UMWXHandler circleHandler = null;
			if (!TextUtils.isEmpty(shareImgCallBackUrl)) {
				circleHandler = mController.getConfig().supportWXPlatform(mContext, appId, shareImgCallBackUrl);
			} else {
				circleHandler = mController.getConfig().supportWXPlatform(mContext, appId, shareImgUrl);
			}
			circleHandler.setCircleTitle(mContext.getResources().getString(R.string.wx_share_title));
			mController.postShare(mContext, SHARE_MEDIA.WEIXIN_CIRCLE, new MySnsPostListener(mContext));
			break;

		case 3:
			// 设置分享内容
			QZoneShareContent mQZoneShareContent = new QZoneShareContent();
			// QZone gets shareContent as both its title and its text.
			mQZoneShareContent.setTitle(shareContent);
			mQZoneShareContent.setShareContent(shareContent);
			mQZoneShareContent.setShareImage(new UMImage(mContext, shareImgUrl));
			// The target URL is passed even when empty, with no fallback to the image URL.
			mQZoneShareContent.setTargetUrl(shareImgCallBackUrl);
			mController.setShareMedia(mQZoneShareContent);
			// Registering the SSO handler lets onActivityResult find it by request code later. The
			// SINA and QQ codes register none here.
			mController.getConfig().setSsoHandler(new QZoneSsoHandler((Activity) mContext));
			mController.postShare(mContext, SHARE_MEDIA.QZONE, new MySnsPostListener(mContext));
			break;
		case 4:
			SinaShareContent mShareContent = new SinaShareContent();
			mShareContent.setShareContent(shareContent);
			mShareContent.setShareImage(new UMImage(mContext, shareImgUrl));
			// Sina, Tencent and QQ content follow the same pattern: shareContent as both text and
			// title, shareImgUrl as image, the link URL as target.
			mShareContent.setTargetUrl(shareImgCallBackUrl);
			mShareContent.setTitle(shareContent);
			mController.setShareMedia(mShareContent);
			mController.postShare(mContext, SHARE_MEDIA.SINA, new MySnsPostListener(mContext));
			break;
		case 5:

			TencentWbShareContent mTencentWbShareContent = new TencentWbShareContent();
			mTencentWbShareContent.setShareContent(shareContent);
			// 设置tencent分享内容
			mTencentWbShareContent.setShareImage(new UMImage(mContext, shareImgUrl));

			mTencentWbShareContent.setTitle(shareContent);
			mTencentWbShareContent.setTargetUrl(shareImgCallBackUrl);
			mController.setShareMedia(mTencentWbShareContent);
			mController.getConfig().setSsoHandler(new TencentWBSsoHandler());
			mController.postShare(mContext, SHARE_MEDIA.TENCENT, new MySnsPostListener(mContext));
			break;
		case 6:

			QQShareContent mQqShareContent = new QQShareContent();
			mQqShareContent.setShareContent(shareContent);
			mQqShareContent.setTitle(shareContent);
			mQqShareContent.setShareImage(new UMImage(mContext, shareImgUrl));
			mQqShareContent.setTargetUrl(shareImgCallBackUrl);

			mController.setShareMedia(mQqShareContent);
			mController.postShare(mContext, SHARE_MEDIA.QQ, new MySnsPostListener(mContext));
			break;
		case 7:

			// Code 7 makes no network call. It decodes the file at posterSaveImgPath and inserts
			// the bitmap into MediaStore under the constructor's title and description.
			ContentResolver cr = mContext.getContentResolver();
			// The poster file must already exist at posterSaveImgPath, set through setSaveImgPath.
			// A missing file, or one that is not saved, shows the failure toast instead of the
			// saved-thumbnail toast.
			try {
				FileInputStream in = new FileInputStream(posterSaveImgPath);
				// insertImage returns the new image's URI string, or null when the insert fails,
				// which is checked next.
				String saved = MediaStore.Images.Media.insertImage(cr, BitmapFactory.decodeStream(in), title, description);
				in.close();
				if (saved == null) {
					Toast.makeText(mContext, "保存到相册失败", Toast.LENGTH_SHORT).show();
					// This break leaves the switch, so the custom success toast is skipped.
					break;
				}
				// On success a centered toast built from the toast_save_thumb layout is shown
				// instead of plain text.
				Toast mToast = new Toast(mContext);
				 mToast.setGravity(Gravity.CENTER, 0, 0);
				 View mView = LayoutInflater.from(mContext).inflate(
						 R.layout.toast_save_thumb, null);
				 mToast.setView(mView);
				 mToast.setDuration(Toast.LENGTH_SHORT);
				 mToast.show();
			} catch (IOException e) {
				e.printStackTrace();
				Toast.makeText(mContext, "保存到相册失败", Toast.LENGTH_SHORT).show();
			}

			break;
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The config returns null for request codes with no registered handler, so unrelated
		// activity results are ignored.
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

}
