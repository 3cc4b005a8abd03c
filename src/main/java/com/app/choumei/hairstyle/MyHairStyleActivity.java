/*
 * Shows two tabs, diagnosis and diagnosis report, as two fragments added once to one container and
 * switched by hide and show. showTab does the switching and can first replace the report fragment
 * with a new instance. A broadcast receiver lets other screens switch tabs: Type 1 opens
 * diagnosis, and anything else opens a rebuilt report. The share button reads the report's share
 * image and callback URLs from UILApplication and hands them to ShareMenuShowUtil.
 */
package com.app.choumei.hairstyle;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.app.choumei.hairstyle.utils.ShareMenuShowUtil;

/**
 * 我的发型：发型诊断、诊断书
 */
public class MyHairStyleActivity extends FragmentActivity implements View.OnClickListener {

	ImageView back;
	TextView shareTv, diagnoseTv, bookTv;
	Fragment diagnoseFragment = new MyDiagnoseFragment();
	Fragment bookFragment = new MyDiagnoseBookFragment();
	ShareMenuShowUtil menuShowUtil;
	ChangeTabReciever mChangeTabReciever = new ChangeTabReciever();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_hairstyle);
		back = (ImageView) findViewById(R.id.back);
		shareTv = (TextView) findViewById(R.id.my_hairstyle_shareTv);
		diagnoseTv = (TextView) findViewById(R.id.my_hairstyle_diagnoseTv);
		bookTv = (TextView) findViewById(R.id.my_hairstyle_bookTv);
		back.setOnClickListener(this);
		shareTv.setOnClickListener(this);
		diagnoseTv.setOnClickListener(this);
		bookTv.setOnClickListener(this);
		// Built once. The image and callback URLs are set just before each share, so the current
		// UILApplication values are used.
		menuShowUtil = new ShareMenuShowUtil(this, "臭美", "我的发型诊断书", "我的发型诊断书", "", false, 1, "");
		// Both fragments are added up front, so showTab can always hide one and show the other.
		// The report tab is shown first.
		getSupportFragmentManager().beginTransaction().add(R.id.my_hairstyle_content, diagnoseFragment)
				.add(R.id.my_hairstyle_content, bookFragment).commit();
		showTab(true, false);
		registerReceiver(mChangeTabReciever, new IntentFilter("com.app.choumei.hairstyle.MyHairStyleActivity.changeTab"));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.my_hairstyle_diagnoseTv:
			showTab(false, false);
			break;
		case R.id.my_hairstyle_bookTv:
			showTab(true, false);
			break;
		case R.id.my_hairstyle_shareTv:
			// An empty share image URL is taken to mean no diagnosis has been done yet, so the
			// user is prompted instead of sharing.
			if (TextUtils.isEmpty(UILApplication.UserDiagnoseBookShareImgUrl)) {
				Toast.makeText(this, "请先进行发型诊断", Toast.LENGTH_SHORT).show();
			} else {
				menuShowUtil.setShareImgUrl(UILApplication.UserDiagnoseBookShareImgUrl);
				menuShowUtil.setCallBackUrl(UILApplication.UserDiagnoseBookCallBackUrl);
				menuShowUtil.showShareMenu();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * @param book 显示诊断书，否则显示发型诊断
	 * @param refresh 重新建立诊断书页面，读出新的诊断结果
	 */
	private void showTab(boolean book, boolean refresh) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// The old report fragment is removed and a new one added in the same transaction. The
		// field then points at the new instance for the show below.
		if (refresh) {
			ft.remove(bookFragment);
			bookFragment = new MyDiagnoseBookFragment();
			ft.add(R.id.my_hairstyle_content, bookFragment);
		}
		if (book) {
			ft.hide(diagnoseFragment).show(bookFragment);
		} else {
			ft.hide(bookFragment).show(diagnoseFragment);
		}
		ft.commitAllowingStateLoss();
		bookTv.setTextColor(book ? Color.rgb(255, 74, 146) : Color.GRAY);
		diagnoseTv.setTextColor(book ? Color.GRAY : Color.rgb(255, 74, 146));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results are passed on to the share helper as well as to the normal handling.
		menuShowUtil.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mChangeTabReciever);
	}

	/**
	 * Type 1：去诊断；无Type：诊断完成，显示新的诊断书
	 */
	class ChangeTabReciever extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing Type reads as 0, so it rebuilds and shows the report.
			if (intent.getIntExtra("Type", 0) == 1) {
				showTab(false, false);
			} else {
				showTab(true, true);
			}
		}
	}
}
