/*
 * Runs the sign-up form: the button checks the fields locally, then posts them to the register
 * endpoint. On result 1, the returned user id and name go into UILApplication's static fields and
 * the UserInfo preferences. Two broadcasts are then sent, a success result is set and the screen
 * closes; on any other result the server's msg is shown.
 */
package com.app.choumei.hairstyle;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.app.choumei.hairstyle.common.WaterfallScrollView;
import com.app.choumei.hairstyle.utils.UploadUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class RegisterActivity extends Activity implements View.OnClickListener {

	ImageView back;
	Button registBtn;
	EditText mailEt;
	EditText nicknameEt;
	EditText telNum;
	EditText secret;
	EditText confirmSecret;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		setInitUp();
		addListener();
	}

	private void setInitUp() {
		mailEt = (EditText) findViewById(R.id.regist_mail);
		nicknameEt = (EditText) findViewById(R.id.regist_nickname);
		telNum = (EditText) findViewById(R.id.regist_tel_num);
		secret = (EditText) findViewById(R.id.regist_secret);
		confirmSecret = (EditText) findViewById(R.id.regist_confirm_secret);
		registBtn = (Button) findViewById(R.id.regist_button);
		back = (ImageView) findViewById(R.id.back);
	}

	private void addListener() {
		registBtn.setOnClickListener(this);
		back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.regist_button:
			// The analytics event begins on every tap but ends only in the success callback, so
			// only successful sign-ups close it.
			MobclickAgent.onEventBegin(this,"成功注册", "注册成功调用");
			doRegist();
			break;
		default:
			break;
		}
	}

	private void doRegist() {
		if(doCheckLegal()){
			AsyncHttpClient mClient = new AsyncHttpClient();
			RequestParams mParams = new RequestParams();
			mParams.put("email", mailEt.getText().toString());
			mParams.put("username", nicknameEt.getText().toString());
			// Only the password is trimmed, matching the trimmed comparison in doCheckLegal.
			// Email, nickname and phone are sent as typed, and the phone is never checked.
			mParams.put("password", secret.getText().toString().trim());
			mParams.put("phone", telNum.getText().toString());
			mClient.post("https://api.hairshow.example/Mcmperson/userregister", mParams, new AsyncHttpResponseHandler(){
    			
				@Override
				public void onSuccess(String result) {
					try {
						JSONObject obj  = new JSONObject(result);
						if(obj.optInt("result") == 1){
							UILApplication.CurrentUserId = obj.optString("user_id");
							UILApplication.CurrentUserName = obj.optString("username");
							// SharedPreferences keeps the id and name in storage after the process
							// ends, while the static fields serve the running app.
							SharedPreferences sp = getSharedPreferences("UserInfo", MODE_PRIVATE);
							SharedPreferences.Editor   mEditor = sp.edit();
							mEditor.putString("user_id", obj.optString("user_id"));
				    		mEditor.putString("user_name", obj.optString("username"));
				    		mEditor.commit();
							 // 更新收藏页面个数
				    		 Intent updateScrollViewIntent = new Intent("com.app.choumei.hairstyle.UpdateScrollViewAction");
				    		 // Sent with RefreshUserData on the same action that
				    		 // PosterShowActivity uses for collect-count changes.
				    		 updateScrollViewIntent.putExtra("MsgType", WaterfallScrollView.RefreshUserData);
				    		 sendBroadcast(updateScrollViewIntent);
							// 更新用户信息
				    		 Intent mIntent = new Intent("com.app.choumei.hairstyle.UpdateUserShowAction");
				    		 mIntent.putExtra("UpdateType", 1);
				    		 sendBroadcast(mIntent);
				    		 // Uses the result code defined by LoginMyActivity so the launching
				    		 // screen learns of the success once this one finishes.
				    		 setResult(LoginMyActivity.RegistSuccess,new Intent());
							Toast.makeText(RegisterActivity.this, "注册成功", Toast.LENGTH_SHORT).show();
							MobclickAgent.onEventEnd(RegisterActivity.this, "成功注册", "注册成功调用");
							finish();
						}else{
							// The server's msg is shown as it arrives.
							Toast.makeText(RegisterActivity.this, obj.optString("msg"), Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(RegisterActivity.this, "网络好像出了点问题~", Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void onFailure(Throwable error,
						String message) {
					Toast.makeText(RegisterActivity.this, "网络好像出了点问题~", Toast.LENGTH_SHORT).show();
				}

       			
       		});
			
			
		}
	}

	/**
	 * Checks the fields in order: email present, email format per UploadUtil.emailFormat, nickname
	 * present, password present, and password equal to its confirmation after trimming. The first
	 * failure shows its own toast and returns false. For example, " abc" and "abc" pass the last
	 * check.
	 */
	private boolean doCheckLegal() {
		if(!"".equals(mailEt.getText().toString()) && mailEt.getText().toString() != null){
			if(UploadUtil.emailFormat(mailEt.getText().toString())){
				if(!"".equals(nicknameEt.getText().toString()) && nicknameEt.getText().toString() != null){
					if(!"".equals(secret.getText().toString()) && secret.getText().toString() != null){
						if(!secret.getText().toString().trim().equals(confirmSecret.getText().toString().trim())){
							Toast.makeText(this, "请确认您的密码输入一致", Toast.LENGTH_SHORT).show();
						}else{
							return true;
						}
					}else{
						Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(this, "请输入昵称", Toast.LENGTH_SHORT).show();
				}
			}else{
				Toast.makeText(this, "邮箱格式不合法", Toast.LENGTH_SHORT).show();
			}
		}else{
			Toast.makeText(this, "请输入邮箱", Toast.LENGTH_SHORT).show();
		}
		return false;
	}
	 @Override
	    protected void onResume() {
	    	super.onResume();
	    	// onPageStart and onPageEnd bracket the time this screen is shown, under the name
	    	// RegisterActivity.
	    	MobclickAgent.onPageStart("RegisterActivity");
	    	MobclickAgent.onResume(this);
	    }
	    @Override
	    protected void onPause() {
	    	super.onPause();
	    	MobclickAgent.onPageEnd("RegisterActivity");
	    	MobclickAgent.onPause(this);
	    }

}
