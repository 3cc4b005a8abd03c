/*
 * Posts the entered phone number with the current user id to the bind-phone endpoint and shows a
 * toast on success. An empty field shows a prompt instead of posting.
 */
package com.app.choumei.hairstyle;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

/**
 * 绑定手机：手机号存到当前用户
 */
public class UserBinderActivity extends Activity implements View.OnClickListener {
	EditText phoneEt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_binder);
		phoneEt = (EditText) findViewById(R.id.binder_phoneEt);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.binder_commitTv).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only the back and commit views use this listener, so any other click is the commit.
		if (v.getId() == R.id.back) {
			finish();
		} else if ("".equals(phoneEt.getText().toString())) {
			Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
		} else {
			RequestParams mParams = new RequestParams();
			mParams.put("user_id", UILApplication.CurrentUserId);
			mParams.put("phone", phoneEt.getText().toString());
			new AsyncHttpClient().post("http://api.hairapp.example/Mcmperson/bindphone", mParams, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(String result) {
					try {
						// Only a JSON reply whose result is 1 shows the success toast; a missing
						// result reads as 0. Other replies show nothing, and parse errors are only
						// printed.
						if (new JSONObject(result).optInt("result") == 1) {
							Toast.makeText(UserBinderActivity.this, "绑定成功", Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	}
}
