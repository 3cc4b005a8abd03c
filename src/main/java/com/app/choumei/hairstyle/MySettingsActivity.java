/*
 * Settings screen that looks up its rows from the my_settings layout and sends each tap, by view
 * id, to another screen, a share, an update check or cache clearing. Sign-out uses a touch
 * listener instead, so the row can show a pressed look and act only on finger-up. Cache clearing
 * deletes files on a worker thread, and the worker then posts to mHandler so the icons and toast
 * change on the main thread. Sign-out empties the static user fields in UILApplication and the
 * "UserInfo" preferences, sends three broadcasts and closes the screen.
 */
package com.app.choumei.hairstyle;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.choumei.hairstyle.common.WaterfallScrollView;
import com.app.choumei.hairstyle.utils.UpdateUtil;
import com.app.choumei.hairstyle.utils.UploadUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;

import java.io.File;

/**
 * 设置
 */
public class MySettingsActivity extends Activity implements View.OnClickListener,
		View.OnTouchListener {
	/** 修改密码 */
	RelativeLayout changeSecretRl;
	/** 绑定手机 */
	RelativeLayout bindRl;
	/** 推荐给微信好友 */
	RelativeLayout recommand_wxRl;
	/** 关注我们 */
	RelativeLayout attentionRl;
	/** 意见反馈 */
	RelativeLayout feedbackRl;
	/** 检查更新 */
	RelativeLayout checkVersionRl;
	/** 关于我们 */
	RelativeLayout aboutRl;
	/** 帮助 */
	RelativeLayout helpRl;
	/** 清除缓存 */
	RelativeLayout clearCacheRl;

	/** 清除缓存--默认图标 */
	ImageView clearCacheDefIv;
	/** 清除缓存--loading图标 */
	ImageView clearCacheLoadingIv;

	/** 退出登录按钮 */
	LinearLayout signOutLl;
	/** 退出登录按钮--TextView */
	TextView signOutTv;

	/** 返回键 */
	ImageView back;

	/**
	 * Built as a field initializer while the activity is constructed on the main thread, so
	 * handleMessage runs there and may touch views; it reacts only to the empty message the
	 * cache-clearing worker sends, and ignores what.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Undoes the icon swap made in deleteCacheMemory, stopping the spinner's animation
			// before hiding it.
			clearCacheDefIv.setVisibility(View.VISIBLE);
			clearCacheLoadingIv.clearAnimation();
			clearCacheLoadingIv.setVisibility(View.GONE);

			Toast mToast = Toast.makeText(MySettingsActivity.this,
					"清理完成",
					Toast.LENGTH_SHORT);
			mToast.setGravity(Gravity.CENTER, 0, 0);
			mToast.show();
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_settings);
		// Order matters: addListener dereferences the fields that setInitUp fills, so reversing
		// the calls would hit null views.
		setInitUp();
		addListener();
	}

	/**
	 * 初始化
	 */
	private void setInitUp() {
		changeSecretRl = (RelativeLayout) findViewById(R.id.setting_change_secretRl);
		bindRl = (RelativeLayout) findViewById(R.id.setting_bindRl);
		recommand_wxRl = (RelativeLayout) findViewById(R.id.setting_recommand_wxRl);
		attentionRl = (RelativeLayout) findViewById(R.id.setting_attention_wxRl);
		feedbackRl = (RelativeLayout) findViewById(R.id.setting_feedbackRl);
		checkVersionRl = (RelativeLayout) findViewById(R.id.setting_checkversionRl);
		aboutRl = (RelativeLayout) findViewById(R.id.setting_aboutRl);
		helpRl = (RelativeLayout) findViewById(R.id.setting_helpRl);
		clearCacheRl = (RelativeLayout) findViewById(R.id.setting_clearCacheRl);
		clearCacheDefIv = (ImageView) findViewById(R.id.clear_cacheDefIv);
		clearCacheLoadingIv = (ImageView) findViewById(R.id.clear_cacheLoadingIv);
		signOutLl = (LinearLayout) findViewById(R.id.setting_sign_outLl);
		signOutTv = (TextView) findViewById(R.id.setting_sign_outTv);
		back = (ImageView) findViewById(R.id.back);
	}

	/*
	 * 添加监听器
	 */

	private void addListener() {
		changeSecretRl.setOnClickListener(this);
		bindRl.setOnClickListener(this);
		recommand_wxRl.setOnClickListener(this);
		attentionRl.setOnClickListener(this);
		feedbackRl.setOnClickListener(this);
		checkVersionRl.setOnClickListener(this);
		aboutRl.setOnClickListener(this);
		helpRl.setOnClickListener(this);
		clearCacheRl.setOnClickListener(this);
		// Only the sign-out row gets a touch listener rather than a click listener, which lets
		// onTouch restyle it on press and release.
		signOutLl.setOnTouchListener(this);
		back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// One Intent serves every navigation branch; only its target class is set, and branches
		// that start no activity leave it unused.
		Intent mIntent=new Intent();
		switch (v.getId()) {
		case R.id.back:
			this.finish();
			break;
		case R.id.setting_change_secretRl:// 修改密码
			mIntent.setClass(MySettingsActivity.this, ChangeSecretActivity.class);
			startActivity(mIntent);
			break;
		case R.id.setting_bindRl:// 绑定手机
			mIntent.setClass(MySettingsActivity.this,UserBinderActivity.class);
			startActivity(mIntent);
			break;
		case R.id.setting_recommand_wxRl:// 推荐给微信好友
			MobclickAgent.onEvent(MySettingsActivity.this, "推荐给微信好友", "推荐给微信好友页面调用");
			// Builds the share in steps: text, the app icon as image, the WEIXIN platform config
			// with its app id, link and title, then posts it with MySnsPostListener reporting
			// start and success.
			UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share", RequestType.SOCIAL);
			mController.setShareContent("\"臭美发型\"是你贴心的私人发型顾问，帮你玩转百变发型，让你随心变换各种新潮发型。发型诊断帮助你找到适合自己的发型风格。 ");
			mController.setShareMedia(new UMImage(this, R.drawable.icon_app));

			mController.getConfig().supportWXPlatform(this,"YOUR_WX_APP_ID","http://api.hairapp.example/Mcmdown/download").setWXTitle("臭美发型-你的私人发型顾问");
			mController.postShare(this, SHARE_MEDIA.WEIXIN, new MySnsPostListener());
			break;
		case R.id.setting_attention_wxRl:// 关注我们
			mIntent.setClass(MySettingsActivity.this, MyAttentionActivity.class);
			startActivity(mIntent);
			break;
		case R.id.setting_feedbackRl:// 意见反馈
			mIntent.setClass(MySettingsActivity.this,UserFeedBackActivity.class);
			startActivity(mIntent);
			break;
		case R.id.setting_checkversionRl:// 检查更新,手动更新
			UpdateUtil.initUpdate(this, 2);
			break;
		case R.id.setting_aboutRl:// 关于我们
			mIntent.setClass(MySettingsActivity.this,AboutMeActivity.class);
			startActivity(mIntent);
			break;
		case R.id.setting_helpRl:// 帮助
			mIntent.setClass(MySettingsActivity.this,MySettingHelpActivity.class);
			startActivity(mIntent);
			break;
		case R.id.setting_clearCacheRl:// 清除缓存
			deleteCacheMemory();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 清除缓存文件
	 */
	private void deleteCacheMemory() {
		// Icons are swapped and the spinner started before the thread so feedback shows at once.
		clearCacheDefIv.setVisibility(View.GONE);
		clearCacheLoadingIv.setVisibility(View.VISIBLE);
		clearCacheLoadingIv.startAnimation(AnimationUtils.loadAnimation(this,
				R.anim.loading_image));
		// File deletion runs off the main thread; since the worker may not touch views, it only
		// signals mHandler when done.
		new Thread() {
			public void run() {
				File file = new File(MyFragment.HeadPortraitDir);
				// If the directory is missing nothing is deleted, yet the message is still sent,
				// so the spinner always stops and the completion toast always shows.
				if (file.exists()) {
					UploadUtil.deleteDirAllFile(file);
				}
				mHandler.sendEmptyMessage(0);
			};
		}.start();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only the sign-out row is registered for touch, so any other id falls through to return
		// true.
		switch (v.getId()) {
		case R.id.setting_sign_outLl:// 退出登录
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				signOutTv.setTextColor(Color.WHITE);
				signOutLl
						.setBackgroundResource(R.drawable.me_set_up_sign_out_press);
				break;
			// Sign-out fires on finger-up inside the row only; a cancelled or slid-off touch
			// just restores the look.
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:

				// Runs for both UP and CANCEL, so the normal color (255, 74, 146) and background
				// come back however the touch ends.
				signOutTv.setTextColor(Color.rgb(255, 74, 146));
				signOutLl
						.setBackgroundResource(R.drawable.me_set_up_sign_out_normal);
				// Coordinates are relative to the row: with width 300, an UP at x = 320 counts as
				// sliding off, so the look is restored but the user stays signed in.
				if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getX() < 0 || event.getY() < 0
						|| event.getX() > v.getWidth() || event.getY() > v.getHeight())
					break;
				
				// Session is cleared in memory and in preferences; keys are set to empty strings
				// rather than removed, and commit writes synchronously before the broadcasts go
				// out.
				UILApplication.CurrentUserId = "";
				UILApplication.CurrentUserName = "";
				UILApplication.CurrentUserProtraitUrl = "";

				SharedPreferences sp = getSharedPreferences("UserInfo", MODE_PRIVATE);
				SharedPreferences.Editor mEditor = sp.edit();

				mEditor.putString("user_id", "");
				mEditor.putString("user_name", "");
				mEditor.putString("user_portraitImage", "");

				mEditor.commit();
				// Three broadcasts tell other components of the sign-out: a tab change with Type
				// "LoginOut", a waterfall refresh with RefreshUserData, and a user-show update
				// with UpdateType 2.
				Intent mIntent = new Intent(
						"com.app.choumei.hairstyle.MainActivity.changeTab");
				mIntent.putExtra("Type", "LoginOut");
				sendBroadcast(mIntent);

				Intent updateScrollViewIntent = new Intent(
						"com.app.choumei.hairstyle.UpdateScrollViewAction");
				updateScrollViewIntent.putExtra("MsgType", WaterfallScrollView.RefreshUserData);
				sendBroadcast(updateScrollViewIntent);

				Intent updateUserShowIntent = new Intent(
						"com.app.choumei.hairstyle.UpdateUserShowAction");
				updateUserShowIntent.putExtra("UpdateType", 2);
				sendBroadcast(updateUserShowIntent);

				finish();

				break;
			}
			break;
		}

		// Returning true for every event, including DOWN, is what keeps the MOVE, UP and CANCEL
		// events of the same gesture coming to this listener.
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with onPageEnd and onPause in onPause so each visit is timed as one page view.
		MobclickAgent.onPageStart("MySettingsActivity"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MySettingsActivity");
		MobclickAgent.onPause(this); // 统计时长
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		setContentView(R.layout.layout_null);
	}

	/**
	 * Passed to postShare; onStart shows a toast, and onComplete shows one only for code 200, so
	 * other result codes pass silently.
	 */
	public class MySnsPostListener implements SocializeListeners.SnsPostListener {
		@Override
		public void onStart() {
			Toast.makeText(MySettingsActivity.this, "开始分享.",
					Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onComplete(SHARE_MEDIA platform, int eCode,
				SocializeEntity entity) {
			if (eCode == 200) {
				Toast.makeText(MySettingsActivity.this, "分享成功.",
						Toast.LENGTH_SHORT).show();
			}
		}
	}
}
