/*
 * A dialog for sharing a picture and text through the Umeng social SDK. The content constructor
 * stores the text, picture path and a link built from the id. onCreate wires the layout buttons
 * and configures one UMSocialService with that text and image. Each share button sets up its
 * platform or single-sign-on handler and posts with a MySnsPostListener, and any click closes the
 * dialog. ShareHandler shows a toast for the success and failure codes it receives.
 */
package com.app.choumei.hairstyle.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.app.choumei.hairstyle.R;
import com.app.choumei.hairstyle.listener.MySnsPostListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.TencentWBSsoHandler;

import java.io.File;
import java.lang.ref.WeakReference;

public class ShareListChooseDialog extends Dialog implements View.OnClickListener {

	// 分享成功
	public static final int SHARE_SUCCESSFUL = 1;
	// 分享失败
	public static final int SHARE_FAILURE = 2;

	LinearLayout btnToQQZone;
	
	LinearLayout btnToSina;
	
	LinearLayout btnToTenc;
	
	LinearLayout btnToWeixin;

	LinearLayout btnToWeixinFriends;
	
	LinearLayout closebtn;
	
	private Activity mActivity;
	private String appendUrl;

	private String mContent;
	private String mId;

	public static final String SINA = "sina";
	
	public static final String TENCENT = "tencent";
	
	public static final String WEIXIN = "weixin";
	
	/**
	 * This handler is static, so every dialog instance shares it, and each onCreate replaces it.
	 */
	private static Handler doShareHandler;
	
	private String mPicPath;
	
	private static class ShareHandler extends Handler{

		/**
		 * A weak reference lets the activity be collected while messages are pending; messages
		 * that arrive after that are dropped.
		 */
		private final WeakReference<Activity> mActivity;

		public ShareHandler(Activity activity) {
			mActivity = new WeakReference<Activity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			Activity activity = mActivity.get();
			if (activity != null) {
				switch (msg.what) {
                    case SHARE_SUCCESSFUL:
                        Toast.makeText(activity, R.string.share_success,
                                Toast.LENGTH_SHORT).show();
                        break;

                    case SHARE_FAILURE:
                        Toast.makeText(activity, R.string.share_fail,
                                Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        break;
				}
			}
		}
	}
	
	
	UMSocialService mController;


	public ShareListChooseDialog(Context ctx) {
		super(ctx);
		// The context must be an Activity, or this cast throws ClassCastException. This
		// constructor leaves the picture path null, and onCreate's new File(mPicPath) throws
		// NullPointerException on a null path, so the six-argument constructor must be used.
		mActivity = (Activity) ctx;
	}

	public ShareListChooseDialog(Context ctx, String id, String type,
			String picturePath, String content, int theme) {
		super(ctx, theme);
		mActivity = (Activity) ctx;
		mContent = content;
		mId = id;
		// An empty id links to the site root and any other id is appended as a query value; a null
		// id is not equal to "", so the text null is appended.
		appendUrl = "".equals(mId) ? "http://app.hairstyle.example"
				: "http://app.hairstyle.example/index.php?m=web&a=index&id=" + mId;
		mPicPath = picturePath;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_choose_window);

		btnToTenc = (LinearLayout) this.findViewById(R.id.btnToTencWeibo);
		btnToTenc.setOnClickListener(this);
		
		btnToSina = (LinearLayout) this.findViewById(R.id.btnToSinaWeibo);
		btnToSina.setOnClickListener(this);
		
		btnToWeixin = (LinearLayout) this.findViewById(R.id.btnToWeixin);
		btnToWeixin.setOnClickListener(this);

		btnToQQZone = (LinearLayout) this.findViewById(R.id.btnToqqZone);
		btnToWeixinFriends = (LinearLayout) this.findViewById(R.id.btnToWeixinfriends);

		btnToWeixinFriends.setOnClickListener(this);
		btnToQQZone.setOnClickListener(this);
		
		closebtn = (LinearLayout)this.findViewById(R.id.close_btn);
		
		closebtn.setOnClickListener(this);
		
		doShareHandler = new ShareHandler(mActivity);
        // The service is created here, so clicks rely on onCreate having run, which Dialog does
        // when it is first shown.
        mController = UMServiceFactory.getUMSocialService("com.umeng.share", RequestType.SOCIAL);
        mController.setShareContent(mContent);
        // The text and image set here are used by every platform chosen in onClick.
        mController.setShareMedia(new UMImage(mActivity, new File(mPicPath)));
        mController.getConfig().supportQQPlatform(mActivity,true,"http://www.hairstyle.example/new/index.html");
	}

	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btnToWeixin:
			// Both Weixin buttons register the platform with the built link before posting; they
			// differ only in the SHARE_MEDIA target.
			mController.getConfig().supportWXPlatform(mActivity, "YOUR_WX_APP_ID", appendUrl);
			mController.postShare(mActivity, SHARE_MEDIA.WEIXIN, new MySnsPostListener(mActivity));
			break;

		case R.id.btnToWeixinfriends:
			mController.getConfig().supportWXPlatform(mActivity, "YOUR_WX_APP_ID", appendUrl);
			mController.postShare(mActivity, SHARE_MEDIA.WEIXIN_CIRCLE, new MySnsPostListener(mActivity));
			break;

		case R.id.btnToqqZone:
			// QZone, Tencent Weibo and Sina each set their SSO handler on the shared config before
			// posting.
			mController.getConfig().setSsoHandler(new QZoneSsoHandler(mActivity));
			mController.postShare(mActivity, SHARE_MEDIA.QZONE, new MySnsPostListener(mActivity));
			break;

		case R.id.btnToTencWeibo:
			mController.getConfig().setSsoHandler(new TencentWBSsoHandler());
			mController.postShare(mActivity, SHARE_MEDIA.TENCENT, new MySnsPostListener(mActivity));
			break;
			
		case R.id.btnToSinaWeibo:
			mController.getConfig().setSsoHandler(new SinaSsoHandler());
			mController.postShare(mActivity, SHARE_MEDIA.SINA, new MySnsPostListener(mActivity));
			
			break;

		case R.id.close_btn:
			this.dismiss();
			break;

		default:
			break;
		}		
		// Every click, including unknown ids and the close button, ends by dismissing the dialog.
		this.dismiss();
	}
}
