/*
 * Signs a user in, either by posting an account name and password to a login endpoint, or by
 * authorizing through Sina, Tencent or QQ with the Umeng social service and then posting the
 * platform uid, a type tag and the avatar URL to a second endpoint. Both server paths share the
 * same success handling. They copy the user id, name and portrait URL into static fields on
 * UILApplication and into the "UserInfo" preferences, send two refresh broadcasts and close the
 * screen. The social service built in setInitUp is read by every login path and by
 * onActivityResult, so onCreate creates it before attaching any listener.
 */
package com.app.choumei.hairstyle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.choumei.hairstyle.common.WaterfallScrollView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.TencentWBSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.Map;

import org.json.JSONObject;

/**
 * 自己的登陆
 */
public class LoginMyActivity extends Activity implements View.OnClickListener {
	Button mLoginBtn;
	ImageView back;
	EditText userAccount,userSecret;
	TextView registerAccountTv;
	/**
	 * Created once in setInitUp with the "com.umeng.login" descriptor and kept for the activity's
	 * life, so the SSO handler a login method sets on its config is still there when
	 * onActivityResult looks it up.
	 */
	UMSocialService mController;
	RelativeLayout qqLoginRl,sinaLoginRl,wxLoginRl,tencentLoginRl;
	
	/**
	 * Used both as the request code when starting registration and as the result code that closes
	 * this screen; onActivityResult compares only resultCode with it, so any child activity
	 * returning 3 finishes this one.
	 */
	public static final int RegistSuccess = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_my);
		// setInitUp must run first because addListener dereferences the views it looks up;
		// reversing the calls would throw a NullPointerException.
		setInitUp();
		addListener();
	}

	private void setInitUp() {
		mController = UMServiceFactory.getUMSocialService("com.umeng.login",RequestType.SOCIAL);
		//设置QQ平台支持
		mController.getConfig().supportQQPlatform(this,true, "http://www.hairapp.example/new/index.html");
		mLoginBtn = (Button) findViewById(R.id.login_confirmBtn);
		userAccount = (EditText) findViewById(R.id.login_userAccountEt);
		userSecret = (EditText) findViewById(R.id.login_userSecretEt);
		registerAccountTv = (TextView) findViewById(R.id.login_register_newAccount);
		back = (ImageView)findViewById(R.id.my_login_backIv);
		
		qqLoginRl = (RelativeLayout)findViewById(R.id.login_qqRl);
		wxLoginRl = (RelativeLayout)findViewById(R.id.login_wxRl);
		tencentLoginRl = (RelativeLayout)findViewById(R.id.login_tencentRl);
		sinaLoginRl = (RelativeLayout)findViewById(R.id.login_sinaRl);
	}
	
	private void addListener() {
		mLoginBtn.setOnClickListener(this);
		registerAccountTv.setOnClickListener(this);
		back.setOnClickListener(this);
		qqLoginRl.setOnClickListener(this);
		wxLoginRl.setOnClickListener(this);
		tencentLoginRl.setOnClickListener(this);
		sinaLoginRl.setOnClickListener(this);
	}

	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The SSO login flows come back through this activity's result, so forwarding it to the
		// handler registered for this request code lets the pending login listener fire; a code
		// with no registered handler gives null and is skipped.
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode) ;
		if(ssoHandler != null){
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
		switch(resultCode){
		case RegistSuccess:
			finish();
			break;
		}
	}
	
	
	
	
	@Override
	public void onClick(View v) {
		// Dispatches on the clicked view's id; a view id not listed falls through and does
		// nothing.
		switch(v.getId()){
		case R.id.my_login_backIv:
			finish();
			break;
		case R.id.login_confirmBtn:	//确认登陆
			MobclickAgent.onEvent(this, "帐号密码登录", "帐号密码登录调用");
			doLogin();
			break;
		case R.id.login_register_newAccount:	//注册新帐号
			Intent registIntent = new Intent(this,RegisterActivity.class);
			startActivityForResult(registIntent, RegistSuccess);
			break;
		case R.id.login_qqRl:
			qqLogin();
			break;
		case R.id.login_wxRl:
			wxLogin();
			break;
		case R.id.login_tencentRl:
			tencentLogin();
			break;
		case R.id.login_sinaRl:
			sinaLogin();
			break;
		}
		
	}
	
	private void sinaLogin() {
		// The Sina SSO handler is set on the shared config before login so onActivityResult can
		// find it by request code when the authorization returns.
		mController.getConfig().setSsoHandler(new SinaSsoHandler());
		mController.login(this, SHARE_MEDIA.SINA, new SocializeListeners.SocializeClientListener() {
			public void onStart() {
			}
			public void onComplete(int status, SocializeEntity entity) {
				// A status of 200 only confirms the authorization, so a second call fetches the
				// profile needed for the server login.
				if(status == 200){
					getSinaUserInfo();
				}else{
					Toast.makeText(LoginMyActivity.this, "失败", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	private void getSinaUserInfo() {
		mController.getPlatformInfo(this,SHARE_MEDIA.SINA,new SocializeListeners.UMDataListener() {
				@Override
				public void onStart() {
				}
				public void onComplete(int status, Map<String, Object> info) {
					if(status == 200){
						// Concatenating with "" turns a missing map entry into the text "null"
						// instead of throwing, so that text would be posted as the uid or image.
						loginToCMService(info.get("uid")+"","sina",info.get("profile_image_url")+"");
					}else{
						Toast.makeText(LoginMyActivity.this, "失败...", Toast.LENGTH_SHORT).show();
					}
				}
			});
	}

	/**
	 * Posts the platform uid, a type tag ("sina", "weibo" for Tencent, "qq" for QQ) and the avatar
	 * URL; the JSON reply counts as success only when its "result" field equals 1.
	 */
	private void loginToCMService(String uId,String type,String imgUrl) {
		MobclickAgent.onEvent(this, "第三方登录", "第三方登录调用");
		AsyncHttpClient mClient = new AsyncHttpClient();
		RequestParams mParams = new RequestParams();
		mParams.put("uid", uId);
		mParams.put("type", type);
		mParams.put("img", imgUrl);
		mClient.post("http://api.hairapp.example/Mcmperson/userloginByother", mParams, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(String result) {
			try{
				JSONObject obj = new JSONObject(result);
				// optInt yields 0 for a missing or non-numeric "result", so such a reply takes the
				// failure branch and shows "msg", which optString gives as "" when absent.
				if(obj.optInt("result") == 1){
					UILApplication.CurrentUserId = obj.optString("user_id");
					UILApplication.CurrentUserName = obj.optString("username");
					UILApplication.CurrentUserProtraitUrl = obj.optString("img");
					
					//保存zaiSharedPreferences里面
					SharedPreferences sp = getSharedPreferences("UserInfo",MODE_PRIVATE);
					// Uses the same preference keys as doLogin, so both login paths store the user
					// in the same form.
					SharedPreferences.Editor mEditor = sp.edit();
					mEditor.putString("user_id", obj.optString("user_id"));
					mEditor.putString("user_name", obj.optString("username"));
					mEditor.putString("user_portraitImage", obj.optString("img"));
					// commit writes synchronously, so the stored values are in place before the
					// broadcasts below go out.
					mEditor.commit();
					
					//发广播更新首页界面
					Intent updateScrollViewIntent = new Intent("com.app.choumei.hairstyle.UpdateScrollViewAction");
					// Broadcast action and extras match doLogin's, so receivers cannot tell a
					// social login from a password login.
					updateScrollViewIntent.putExtra("MsgType", WaterfallScrollView.RefreshUserData);
					sendBroadcast(updateScrollViewIntent);
					
					//发广播去更新用户界面
					Intent mIntent = new Intent("com.app.choumei.hairstyle.UpdateUserShowAction");
					mIntent.putExtra("UpdateType", 1);
					sendBroadcast(mIntent);
					
					//登录成功，将本页面关闭
					finish();
					Toast.makeText(LoginMyActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(LoginMyActivity.this,obj.optString("msg"), Toast.LENGTH_SHORT).show();
				}
			
			}catch(Exception e){
				// Reached when the body is not valid JSON, since the JSONObject constructor
				// throws; the user sees the same network message as a transport failure.
				e.printStackTrace();
				Toast.makeText(LoginMyActivity.this, "网络好像出了点问题~", Toast.LENGTH_SHORT).show();
			}
			}
			@Override
			public void onFailure(Throwable error, String content) {
				Toast.makeText(LoginMyActivity.this, "网络好像出了点问题~", Toast.LENGTH_SHORT).show();
			}
			
		});
	}

	private void tencentLogin() {
		// Same two-step flow as sinaLogin, with the Tencent handler registered for the SSO result.
		mController.getConfig().setSsoHandler(new TencentWBSsoHandler());
		mController.login(this, SHARE_MEDIA.TENCENT, new SocializeListeners.SocializeClientListener() {
			public void onStart() {
			}
			public void onComplete(int status, SocializeEntity entity) {
				if(status == 200){
					getTencentUserInfo();
				}else{
					Toast.makeText(LoginMyActivity.this, "失败", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	private void getTencentUserInfo() {
		mController.getPlatformInfo(this,SHARE_MEDIA.TENCENT,new SocializeListeners.UMDataListener() {
				@Override
				public void onStart() {
				}
				public void onComplete(int status, Map<String, Object> info) {
					if(status == 200){
						// The Tencent uid goes to the server with the type tag "weibo".
						loginToCMService(info.get("uid")+"","weibo",info.get("profile_image_url")+"");
					}else{
						Toast.makeText(LoginMyActivity.this, "失败...", Toast.LENGTH_SHORT).show();
					}
				}
			});
	}

	private void wxLogin() {
	}

	private void qqLogin() {
		// QQ uses doOauthVerify rather than login, so success is judged by a non-empty "uid" in
		// the returned bundle instead of a status code; errors and cancellation show nothing to
		// the user.
		mController.doOauthVerify(this,SHARE_MEDIA.QQ, new SocializeListeners.UMAuthListener() {
			public void onStart(SHARE_MEDIA platform) {
			}
			public void onError(SocializeException e, SHARE_MEDIA platform) {
				
			}
			public void onComplete(Bundle value, SHARE_MEDIA platform) {
				// Checks for null first so a missing bundle takes the failure branch instead of
				// throwing on getString.
				if(value != null && !TextUtils.isEmpty(value.getString("uid"))){
					Toast.makeText(LoginMyActivity.this, "授权成功.", Toast.LENGTH_SHORT).show();
					getQQUserInfo();
				}else{
					Toast.makeText(LoginMyActivity.this, "授权失败", Toast.LENGTH_SHORT).show();
				}
			}
			public void onCancel(SHARE_MEDIA platform) {
			}
		});
	}

	private void getQQUserInfo() {
		mController.getPlatformInfo(this,SHARE_MEDIA.QQ,new SocializeListeners.UMDataListener() {
				@Override
				public void onStart() {
				}
				public void onComplete(int status, Map<String, Object> info) {
					if(status == 200){
						// QQ profile fields are read by the same "uid" and "profile_image_url"
						// keys as the other platforms.
						loginToCMService(info.get("uid")+"","qq",info.get("profile_image_url")+"");
					}else{
						Toast.makeText(LoginMyActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
					}
				}
			});
	}

	private void doLogin(){
		// The keyboard is hidden only when some view has focus, because getCurrentFocus returns
		// null otherwise and its window token could not be read.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);    
		if(getCurrentFocus() != null)
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		
		AsyncHttpClient mClient = new AsyncHttpClient();
		// The builder holds only the base address; name and password travel in the POST body
		// through RequestParams.
		StringBuilder sb = new StringBuilder("https://api.hairapp.example/Mcmperson/userlogin/?");
		// An empty account stops here with a prompt, before any request is made; the password
		// check below works the same way.
		if("".equals(userAccount.getText().toString()) || userAccount.getText().toString() == null){
			Toast.makeText(LoginMyActivity.this, "请输入帐号", Toast.LENGTH_SHORT).show();
			return;
		}
		if("".equals(userSecret.getText().toString()) || userSecret.getText().toString() == null){
			Toast.makeText(LoginMyActivity.this, "请输入密码", Toast.LENGTH_SHORT).show();
			return;
		}
		RequestParams mParams = new RequestParams();
		// Account and password are sent exactly as typed, without trimming, so leading or trailing
		// spaces reach the server.
		mParams.put("name", userAccount.getText().toString());
		mParams.put("pwd", userSecret.getText().toString());
		
		mClient.post(sb.toString(), mParams, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(String result) {
				try{
					JSONObject obj = new JSONObject(result);
					// Success handling is the same as in loginToCMService: static fields,
					// preferences, two broadcasts, then finish.
					if(obj.optInt("result") == 1){
						UILApplication.CurrentUserId = obj.optString("user_id");
						UILApplication.CurrentUserName = obj.optString("username");
						UILApplication.CurrentUserProtraitUrl = obj.optString("img");
						
						//保存zaiSharedPreferences里面
						SharedPreferences sp = getSharedPreferences("UserInfo", MODE_PRIVATE);
						SharedPreferences.Editor mEditor = sp.edit();
						mEditor.putString("user_id", obj.optString("user_id"));
						mEditor.putString("user_name", obj.optString("username"));
						mEditor.putString("user_portraitImage", obj.optString("img"));
						mEditor.commit();
						
						//发广播更新首页界面
						Intent updateScrollViewIntent = new Intent("com.app.choumei.hairstyle.UpdateScrollViewAction");
						updateScrollViewIntent.putExtra("MsgType", WaterfallScrollView.RefreshUserData);
						sendBroadcast(updateScrollViewIntent);
						
						//发广播去更新用户界面
						Intent mIntent = new Intent("com.app.choumei.hairstyle.UpdateUserShowAction");
						mIntent.putExtra("UpdateType", 1);
						sendBroadcast(mIntent);
						
						//登录成功，将本页面关闭
						finish();
						Toast.makeText(LoginMyActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
					}else{
						// A rejected login shows the server's "msg" text, which is empty if the
						// reply has no such field.
						Toast.makeText(LoginMyActivity.this,obj.optString("msg"), Toast.LENGTH_SHORT).show();
					}
				}catch(Exception e){
					e.printStackTrace();
					Toast.makeText(LoginMyActivity.this, "网络好像出了点问题~", Toast.LENGTH_SHORT).show();
				}
				
			}
			
			@Override
			public void onFailure(Throwable error, String content) {
				Toast.makeText(LoginMyActivity.this, "网络好像出了点问题~", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Page timing starts here and is closed by onPageEnd in onPause, so each visible stretch
		// of the screen is counted once.
		MobclickAgent.onPageStart("LoginMyActivity");
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd ("LoginMyActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		setContentView(R.layout.layout_null);
	}
}
