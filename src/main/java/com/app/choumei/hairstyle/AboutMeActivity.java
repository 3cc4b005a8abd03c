package com.app.choumei.hairstyle;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

/**
 * 关于我们
 */
public class AboutMeActivity extends Activity implements View.OnClickListener {

	ImageView back;
	TextView versionTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_me);
		back = (ImageView) findViewById(R.id.back);
		versionTv = (TextView) findViewById(R.id.about_versionTv);
		back.setOnClickListener(this);
		try {
			versionTv.setText("版本 " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back) {
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("AboutMeActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("AboutMeActivity");
		MobclickAgent.onPause(this);
	}
}
