/*
 * Collects free-text feedback and optional contact details, then posts them as a form to the
 * feedback endpoint along with the current user id. The commit button runs the check and the
 * asynchronous post. The response callbacks run back on this activity: they show a toast with the
 * outcome and close the screen only when the server's JSON reports result 1. The back button just
 * finishes. Resume and pause report the page start and end to the analytics agent.
 */
package com.app.choumei.hairstyle;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class UserFeedBackActivity extends Activity implements View.OnClickListener {
	
	TextView commitTv;
	EditText contactEt;
	EditText inputMsgEt;
	ImageView back;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_feedback);
		setInitUp();
		addListener();
	}
	
	private void setInitUp(){
		commitTv=(TextView)findViewById(R.id.user_feedback_commitTv);
		contactEt=(EditText)findViewById(R.id.user_feedback_contactEt);
		inputMsgEt=(EditText)findViewById(R.id.user_feedback_inputMsgEt);
		back=(ImageView)findViewById(R.id.back);
	}
	
	/**
	 * Both views share this activity as their listener, so onClick tells them apart by view id.
	 */
	private void addListener(){
		commitTv.setOnClickListener(this);
		back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		
			case R.id.back:
				
				finish();
				
				break;
				
			case R.id.user_feedback_commitTv:
				
				doFeedBack();
				
				break;
			
		}
		
	}

	private void doFeedBack() {
		
		AsyncHttpClient mClient=new AsyncHttpClient();
		RequestParams mParams=new RequestParams();
		
		// An empty message shows a prompt toast and sends nothing; the contact field may be empty
		// and is sent as it is.
		if("".equals(inputMsgEt.getText().toString()) || inputMsgEt.getText().toString()==null){
			
			Toast.makeText(UserFeedBackActivity.this, "请输入您的建议", Toast.LENGTH_SHORT).show();
			
		}else{
			
			// The user id is read from the application's static field when the request is built,
			// so it is whichever user is current at that moment.
			mParams.put("user_id",UILApplication.CurrentUserId);
			mParams.put("content",inputMsgEt.getText().toString());
			mParams.put("contact",contactEt.getText().toString());
			
			mClient.post("http://api.hairstyle.example/Mcmperson/feedback", mParams, new AsyncHttpResponseHandler(){

				@Override
				public void onSuccess(String response) {
					
					try {
						
						JSONObject jsonObject=new JSONObject(response);
						
						// A missing or non-integer "result" reads as 0 and counts as a failure.
						// Only a body that is not JSON reaches the catch below, which shows the
						// same network toast as a transport failure.
						int result=jsonObject.optInt("result", 0);
						
						if(result==1){
							
							Toast.makeText(UserFeedBackActivity.this, "反馈成功", Toast.LENGTH_SHORT).show();
							inputMsgEt.setText("");
							contactEt.setText("");
							finish();
							
						}else{
							
							Toast.makeText(UserFeedBackActivity.this, "反馈失败", Toast.LENGTH_SHORT).show();
							
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(UserFeedBackActivity.this, "网络好像出了点问题~", Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void onFailure(Throwable error, String content) {
					super.onFailure(error, content);
					Toast.makeText(UserFeedBackActivity.this, "网络好像出了点问题~", Toast.LENGTH_SHORT).show();
				}
				
			});
		
		}
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("UserFeedBackActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("UserFeedBackActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		setContentView(R.layout.layout_null);
	}

}
