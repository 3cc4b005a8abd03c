/*
 * Offers a login screen with account-and-password sign-in plus sign-in through the SINA, TENCENT
 * and QQ platforms of the Umeng social SDK. Each social path authorizes with the platform, fetches
 * the platform's user info, then hands its uid and avatar URL to loginToCMService, while doLogin
 * posts the typed credentials. Both server calls end the same way on success: they write the user
 * id, name and portrait URL into UILApplication's static fields and the "UserInfo" preferences,
 * then broadcast a tab change and a scroll-view refresh. onActivityResult must forward activity
 * results to the SSO handler that is set just before each Sina or Tencent login.
 */
package com.app.choumei.hairstyle;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class LoginMyFragment extends Fragment implements View.OnClickListener{
	
	/**
	 * Umeng social service obtained in setInitUp; every social login path and onActivityResult use
	 * it, so it must exist before any click arrives.
	 */
	UMSocialService mController;
	
	Button mLoginBtn;
	EditText userAccount,userSecret;
	TextView registerAccountTv;
	ImageView back;
	
	/**
	 * Rows that start the social sign-ins, one per platform, each wired to onClick in addListener.
	 */
	RelativeLayout qqLoginRl,wxLoginRl,tencentLoginRl,sinaLoginRl;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.login_my, null);
		
		// setInitUp must run first, because addListener dereferences the views it looks up.
		setInitUp(rootView);
		addListener();
		
		return rootView;
	}
	
	private void setInitUp(View rootView) {
		
		// The service is obtained for the "com.umeng.login" descriptor, and QQ support is switched
		// on here with a target URL before any QQ authorization is attempted.
		mController=UMServiceFactory.getUMSocialService("com.umeng.login",RequestType.SOCIAL);
		mController.getConfig().supportQQPlatform(getActivity(), true,"http://www.hairapp.example/new/index.html");
		
		mLoginBtn = (Button)rootView.findViewById(R.id.login_confirmBtn);
		userAccount = (EditText)rootView.findViewById(R.id.login_userAccountEt);
		userSecret = (EditText)rootView.findViewById(R.id.login_userSecretEt);
		registerAccountTv = (TextView)rootView.findViewById(R.id.login_register_newAccount);
		
		back = (ImageView)rootView.findViewById(R.id.my_login_backIv);
		// The back arrow is hidden and gets no listener in addListener.
		back.setVisibility(View.GONE);
		qqLoginRl = (RelativeLayout)rootView.findViewById(R.id.login_qqRl);
		wxLoginRl = (RelativeLayout)rootView.findViewById(R.id.login_wxRl);
		tencentLoginRl = (RelativeLayout)rootView.findViewById(R.id.login_tencentRl);
		sinaLoginRl = (RelativeLayout)rootView.findViewById(R.id.login_sinaRl);
	}
	
	private void addListener(){
		mLoginBtn.setOnClickListener(this);
		registerAccountTv.setOnClickListener(this);
		qqLoginRl.setOnClickListener(this);
		wxLoginRl.setOnClickListener(this);
		tencentLoginRl.setOnClickListener(this);
		sinaLoginRl.setOnClickListener(this);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Sina and Tencent SSO hand their result back through this activity result; the handler
		// registered for this request code finishes the authorization, and codes with no
		// registered handler are ignored.
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode) ;   
		if(ssoHandler != null){
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	@Override
	public void onClick(View v) {
		// Routes each click by view id; ids not listed fall through to the empty default.
		switch (v.getId()) {
		case R.id.login_confirmBtn:
			doLogin();
			break;
		case R.id.login_register_newAccount:
			Intent registIntent = new Intent(getActivity(),RegisterActivity.class);
			startActivity(registIntent);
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
		default:
			break;
		}
	}
	
	
	/*
	 * sina登录
	 * */
	private void sinaLogin() {
		// The SSO handler is set before login so onActivityResult can find it by request code when
		// the authorization returns.
		mController.getConfig().setSsoHandler(new SinaSsoHandler());
		mController.login(getActivity(), SHARE_MEDIA.SINA, new SocializeListeners.SocializeClientListener() {
			
			@Override
			public void onStart() {
			}
			
			@Override
			public void onComplete(int status, SocializeEntity se) {
				// Status 200 counts as success and leads to the user-info fetch; any other status
				// only shows a failure toast.
				if(status==200){
					getSinaUserInfo();
				}else{
					Toast.makeText(getActivity(), "失败", Toast.LENGTH_SHORT).show();
				}
				
			}
		});
	}
	
	private void getSinaUserInfo(){
		// Reads the uid and profile_image_url entries; string concatenation turns a missing entry
		// into the text "null" rather than throwing.
		mController.getPlatformInfo(getActivity(), SHARE_MEDIA.SINA, new SocializeListeners.UMDataListener() {
			
			@Override
			public void onStart() {
			}
			
			@Override
			public void onComplete(int status, Map<String, Object> info) {
				
				if(status == 200){
					// Type "sina" tells the server which platform the uid comes from; the Tencent
					// path sends "weibo" and the QQ path "qq".
					loginToCMService(""+info.get("uid"), "sina", ""+info.get("profile_image_url"));
				}else{
					Toast.makeText(getActivity(), "失败...", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	/**
	 * Posts the platform uid, platform type and avatar URL to the server login endpoint and, on a
	 * result of 1, records the returned user as logged in.
	 */
	private void loginToCMService(String uId,String type,String imgUrl) {
		// The answer may come after the fragment is detached, when getActivity() is null.
		final Context context = getActivity().getApplicationContext();
		AsyncHttpClient mClient = new AsyncHttpClient();
		RequestParams mParams = new RequestParams();
		mParams.put("uid", uId);
		mParams.put("type", type);
		mParams.put("img", imgUrl);
		
		mClient.post("http://api.hairapp.example/Mcmperson/userloginByother", mParams, new AsyncHttpResponseHandler(){

			@Override
			public void onSuccess(String result) {
				try {
					JSONObject obj = new JSONObject(result);
					// optInt yields 0 when "result" is absent or not numeric, so such replies,
					// like any other non-1 result, end with no toast at all, unlike doLogin, which
					// shows the server's msg.
					if(obj.optInt("result")==1){
						// The static fields give the running app the current user, and the
						// preferences written below store the same three values under their own
						// keys.
						UILApplication.CurrentUserId = obj.optString("user_id");
						UILApplication.CurrentUserName = obj.optString("username");
						UILApplication.CurrentUserProtraitUrl = obj.optString("img");
						
						SharedPreferences sp = context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
						SharedPreferences.Editor mEditor = sp.edit();
						mEditor.putString("user_id", obj.optString("user_id"));
						mEditor.putString("user_name", obj.optString("username"));
						mEditor.putString("user_portraitImage", obj.optString("img"));
						
						// commit writes synchronously, so the values are stored before the
						// broadcasts below go out.
						mEditor.commit();
						
						// Sent through the application context so it still goes out if the
						// fragment has detached; receivers of this action get Type "Login".
						Intent mIntent = new Intent("com.app.choumei.hairstyle.MainActivity.changeTab");
						mIntent.putExtra("Type", "Login");
						context.sendBroadcast(mIntent);
						//发送更新广播
						Intent updateScrollViewIntent = new Intent("com.app.choumei.hairstyle.UpdateScrollViewAction");
						// MyCollectionsActivity registers an UpdateScrollViewReciever for this
						// action, so its list receives this RefreshUserData message.
						updateScrollViewIntent.putExtra("MsgType", WaterfallScrollView.RefreshUserData);
						context.sendBroadcast(updateScrollViewIntent);
						
						
						// The input fields are cleared only on a successful login.
						userAccount.setText("");
						userSecret.setText("");
					}
				} catch (Exception e) {
					// JSON parse errors land here and show the same toast as a network failure in
					// onFailure.
					e.printStackTrace();
					Toast.makeText(context, "服务器维护", Toast.LENGTH_SHORT).show();
				}
			}
			
			@Override
			public void onFailure(Throwable error, String message) {
				Toast.makeText(context, "服务器维护", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	
	/*
	 * 腾讯微博登录
	 * */
	private void tencentLogin() {
		
		// As with Sina, the Tencent SSO handler is set before login so onActivityResult can route
		// the authorization result.
		mController.getConfig().setSsoHandler(new TencentWBSsoHandler());
		mController.login(getActivity(), SHARE_MEDIA.TENCENT, new SocializeListeners.SocializeClientListener() {
			
			@Override
			public void onStart() {
			}
			
			@Override
			public void onComplete(int status, SocializeEntity se) {
				if(status==200){
					getTencentUserInfo();
				}else{
					Toast.makeText(getActivity(), "失败", Toast.LENGTH_SHORT).show();
				}
				
			}
		});
	}
	
	private void getTencentUserInfo(){
		// Reads the same uid and profile_image_url keys as the Sina path.
		mController.getPlatformInfo(getActivity(), SHARE_MEDIA.TENCENT, new SocializeListeners.UMDataListener() {
			
			@Override
			public void onStart() {
			}
			
			@Override
			public void onComplete(int status, Map<String, Object> info) {
				
				if(status == 200){
					loginToCMService(""+info.get("uid"), "weibo", ""+info.get("profile_image_url"));
				}else{
					Toast.makeText(getActivity(), "失败...", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	
	
	/**
	 * 微信登录
	 */
	private void wxLogin() {
		
	}
	
	
	/**
	 * qq登录
	 */
	private void qqLogin() {
		// QQ goes through doOauthVerify instead of login; onStart, onError and onCancel are left
		// empty, so errors and cancellations show no message.
		mController.doOauthVerify(getActivity(), SHARE_MEDIA.QQ, new SocializeListeners.UMAuthListener() {
			
			@Override
			public void onStart(SHARE_MEDIA platform) {
				
			}
			
			@Override
			public void onError(SocializeException e, SHARE_MEDIA platform) {
			
			}
			
			@Override
			public void onComplete(Bundle value, SHARE_MEDIA platform) {
				// Authorization counts as successful only when the returned bundle carries a
				// non-empty uid; only then is the user info fetched.
				if (value != null && !TextUtils.isEmpty(value.getString("uid"))){
					Toast.makeText(getActivity(), "授权成功.", Toast.LENGTH_SHORT).show();
					getQQUserInfo();
				} else {
					Toast.makeText(getActivity(), "授权失败", Toast.LENGTH_SHORT).show();
				}
			}
			
			@Override
			public void onCancel(SHARE_MEDIA platform) {
				
			}
		});
	}
	
	private void getQQUserInfo(){
		mController.getPlatformInfo(getActivity(), SHARE_MEDIA.QQ, new SocializeListeners.UMDataListener() {
			
			@Override
			public void onStart() {
			}
			
			@Override
			public void onComplete(int status, Map<String, Object> info) {
				
				if(status == 200){
					loginToCMService(""+info.get("uid"), "qq", ""+info.get("profile_image_url"));
				}else{
					Toast.makeText(getActivity(), "登录失败", Toast.LENGTH_SHORT).show();
				}
				
			}
		});
	}
	
	
	/**
	 * Validates the typed account and password, then posts them to the login endpoint; a result of
	 * 1 is handled as in loginToCMService, and any other result shows the server's msg.
	 */
	private void doLogin(){
		//隐藏输入法
		InputMethodManager manager = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the keyboard only when some view holds focus, since the window token comes from
		// that view.
		if(getActivity().getCurrentFocus()!=null)
			manager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		
		// The answer may come after the fragment is detached, when getActivity() is null.
		final Context context = getActivity().getApplicationContext();
		AsyncHttpClient mClient = new AsyncHttpClient();
		StringBuilder sb = new StringBuilder();
		sb.append("https://api.hairapp.example/Mcmperson/userlogin/?");
		// The account is checked before the password, so with both empty only the account prompt
		// appears and no request is sent.
		if("".equals(userAccount.getText().toString())||userAccount.getText().toString()==null){
			Toast.makeText(getActivity(), "请输入帐号", Toast.LENGTH_SHORT).show();
		}else if("".equals(userSecret.getText().toString())||userSecret.getText().toString()==null){
			Toast.makeText(getActivity(), "请输入密码", Toast.LENGTH_SHORT).show();
		}else{
			RequestParams mParams = new RequestParams();
			// Credentials go in the POST body as name and pwd.
			mParams.put("name", userAccount.getText().toString());
			mParams.put("pwd", userSecret.getText().toString());
			mClient.post(sb.toString(), mParams, new AsyncHttpResponseHandler(){
				
				@Override
				public void onSuccess(String result) {
					try {
						JSONObject obj = new JSONObject(result);
						if(obj.optInt("result")==1){
							UILApplication.CurrentUserId = obj.optString("user_id");
							UILApplication.CurrentUserName = obj.optString("username");
							UILApplication.CurrentUserProtraitUrl = obj.optString("img");
							
							SharedPreferences sp = context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
							SharedPreferences.Editor mEditor = sp.edit();
							mEditor.putString("user_id", obj.optString("user_id"));
							mEditor.putString("user_name", obj.optString("username"));
							mEditor.putString("user_portraitImage", obj.optString("img"));
							
							mEditor.commit();
							
							userAccount.setText("");
							userSecret.setText("");
							
							Intent mIntent = new Intent("com.app.choumei.hairstyle.MainActivity.changeTab");
							mIntent.putExtra("Type", "Login");
							context.sendBroadcast(mIntent);
							//发送更新广播
							Intent updateScrollViewIntent = new Intent("com.app.choumei.hairstyle.UpdateScrollViewAction");
							updateScrollViewIntent.putExtra("MsgType", WaterfallScrollView.RefreshUserData);
							context.sendBroadcast(updateScrollViewIntent);
						}else{
							Toast.makeText(context, obj.optString("msg"), Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(context, "服务器维护", Toast.LENGTH_SHORT).show();
					}
				}
				
				@Override
				public void onFailure(Throwable error, String message) {
					Toast.makeText(context, "服务器维护", Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	@Override
    public void onResume() {
        super.onResume();
        // Page start here and page end in onPause bracket the analytics timing under the same page
        // name, so the two strings must match.
        MobclickAgent.onPageStart("LoginMyFragment");
    }
	
	@Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("LoginMyFragment");
    }
}
