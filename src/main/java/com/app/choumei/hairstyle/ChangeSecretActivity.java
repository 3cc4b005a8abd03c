/*
 * Password change form. The current, new and confirm fields are checked locally, then the user id,
 * old password and trimmed new password are posted asynchronously, and the user gets toast
 * feedback. The back image finishes the activity.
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

import org.json.JSONObject;

public class ChangeSecretActivity extends Activity implements View.OnClickListener {
	TextView commitTv;
	EditText preSecret;
	EditText newSecret;
	EditText confirmSecret;
	ImageView back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chang_secret);
		commitTv = (TextView) findViewById(R.id.change_secret_commitTv);
		commitTv.setOnClickListener(this);
		preSecret = (EditText) findViewById(R.id.pre_secret);
		newSecret = (EditText) findViewById(R.id.new_secret);
		confirmSecret = (EditText) findViewById(R.id.confirm_secret);
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.change_secret_commitTv:
			doCommit();
			break;

		case R.id.back:
			finish();
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("ChangeSecretActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ChangeSecretActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The view tree is replaced with an empty layout as the activity is destroyed.
		setContentView(R.layout.layout_null);
	}

	/**
	 * Nothing is sent unless doCheckLegal passes. The old password goes as typed, while the new
	 * one is trimmed to match the trimmed comparison in the check.
	 */
	private void doCommit() {
		if (doCheckLegal() == false) {
			return;
		}
		AsyncHttpClient mClient = new AsyncHttpClient();
		RequestParams mParams = new RequestParams();
		mParams.put("user_id", UILApplication.CurrentUserId);
		mParams.put("oldpassword", preSecret.getText().toString());
		mParams.put("newpassword", newSecret.getText().toString().trim());
		mClient.post("https://api.app.example/Mcmperson/changepwd", mParams, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String result) {
				try {
					JSONObject jsonObj = new JSONObject(result);
					int res = jsonObj.optInt("result");
					if (res == 1) {
						Toast.makeText(ChangeSecretActivity.this, "修改成功",
								Toast.LENGTH_SHORT).show();
						preSecret.setText("");
						newSecret.setText("");
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(ChangeSecretActivity.this, "服务器维护",
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				Toast.makeText(ChangeSecretActivity.this, "服务器维护",
						Toast.LENGTH_SHORT).show();
			}

		});

	}

	/**
	 * Checks run in order: current, new and confirm must be non-empty, then new and confirm must
	 * match after trimming. The first failure shows its toast and returns false. Emptiness is
	 * tested untrimmed, so "  " passes the first checks, and "abc " matches "abc".
	 */
	private boolean doCheckLegal() {
		if ("".equals(preSecret.getText().toString())
				|| preSecret.getText().toString() == null) {
			Toast.makeText(this, "请输入当前密码", Toast.LENGTH_SHORT).show();
			return false;
		}
		if ("".equals(newSecret.getText().toString())
				|| newSecret.getText().toString() == null) {
			Toast.makeText(this, "请输入新密码", Toast.LENGTH_SHORT).show();
			return false;
		}
		if ("".equals(confirmSecret.getText().toString())
				|| confirmSecret.getText().toString() == null) {
			Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
			return false;
		}
		if (!newSecret.getText().toString().trim()
				.equals(confirmSecret.getText().toString().trim())) {
			Toast.makeText(this, "请确认您的密码输入一致", Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}
}
