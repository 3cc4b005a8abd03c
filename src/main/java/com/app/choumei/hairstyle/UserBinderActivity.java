package com.app.choumei.hairstyle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.sso.UMSsoHandler;

/**
 * 帐号绑定：新浪微博、腾讯微博、QQ
 */
public class UserBinderActivity extends Activity implements View.OnClickListener {

	ImageView back;
	RelativeLayout sinaRl, tencentRl, qqRl;
	TextView sinaTv, tencentTv, qqTv;
	UMSocialService mController;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_binder);
		setInitUp();
		addListener();
	}

	private void setInitUp() {
		mController = UMServiceFactory.getUMSocialService("com.umeng.login", RequestType.SOCIAL);
		mController.getConfig().supportQQPlatform(this, true, "http://www.hairapp.example/new/index.html");
		back = (ImageView) findViewById(R.id.back);
		sinaRl = (RelativeLayout) findViewById(R.id.binder_sinaRl);
		tencentRl = (RelativeLayout) findViewById(R.id.binder_tencentRl);
		qqRl = (RelativeLayout) findViewById(R.id.binder_qqRl);
		sinaTv = (TextView) findViewById(R.id.binder_sinaTv);
		tencentTv = (TextView) findViewById(R.id.binder_tencentTv);
		qqTv = (TextView) findViewById(R.id.binder_qqTv);
	}

	private void addListener() {
		back.setOnClickListener(this);
		sinaRl.setOnClickListener(this);
		tencentRl.setOnClickListener(this);
		qqRl.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.binder_sinaRl:
			doBind(SHARE_MEDIA.SINA, sinaTv);
			break;
		case R.id.binder_tencentRl:
			doBind(SHARE_MEDIA.TENCENT, tencentTv);
			break;
		case R.id.binder_qqRl:
			doBind(SHARE_MEDIA.QQ, qqTv);
			break;
		default:
			break;
		}
	}

	/**
	 * 授权该平台，成功后显示为已绑定
	 */
	private void doBind(SHARE_MEDIA media, final TextView stateTv) {
		mController.doOauthVerify(this, media, new SocializeListeners.UMAuthListener() {
			public void onStart(SHARE_MEDIA arg0) {
			}
			public void onError(SocializeException arg0, SHARE_MEDIA arg1) {
				Toast.makeText(UserBinderActivity.this, "绑定失败", Toast.LENGTH_SHORT).show();
			}
			public void onComplete(Bundle value, SHARE_MEDIA arg1) {
				if (value != null && !TextUtils.isEmpty(value.getString("uid"))) {
					stateTv.setText("已绑定");
					Toast.makeText(UserBinderActivity.this, "绑定成功", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(UserBinderActivity.this, "绑定失败", Toast.LENGTH_SHORT).show();
				}
			}
			public void onCancel(SHARE_MEDIA arg0) {
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("UserBinderActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("UserBinderActivity");
		MobclickAgent.onPause(this);
	}
}
