/*
 * Runs the main screen as fragments that share one container and are hidden and shown in turn:
 * four bottom tabs, plus three sub-pages under the browse tab. Every switch goes through
 * showFragment. It swaps the visible fragment, broadcasts to ChangeFragment when the user enters
 * or leaves it, remembers the last browse sub-page and recolours all tab labels. The "my" page
 * depends on login state, and ChangeTabReciever replaces it when a login, logout or user-info
 * broadcast arrives.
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
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * 主页：换发型、看发型（推荐/最新/专题）、社区、我的
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener {
	TextView changeTv, scanTv, zoneTv, myTv, recommandTv, newestTv, zhuantiTv;
	LinearLayout scanTabLl;

	Fragment changeFragment = new ChangeFragment();
	Fragment recommandFragment = new HairRecommandFragment();
	Fragment newestFragment = new NewestHairFragment();
	Fragment zhuantiFragment = new ZhuanTiFragment();
	ZoneFragment zoneFragment = new ZoneFragment();
	/** 我的：未登录为LoginMyFragment，登录后为MyFragment */
	Fragment meFragment;
	/** 看发型下最后选中的子页 */
	Fragment scanFragment = recommandFragment;
	/**
	 * The fragment now on screen. showFragment hides it before showing another, so it must already
	 * be in the container.
	 */
	Fragment currentFragment;

	ChangeTabReciever mChangeTabReciever = new ChangeTabReciever();
	/**
	 * Time of the last back press that showed the exit toast. At 0 the first press always shows
	 * the toast.
	 */
	private long exitTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		setInitUp();
		// An empty user id selects the login prompt page for the "my" tab.
		meFragment = "".equals(UILApplication.CurrentUserId) ? new LoginMyFragment() : new MyFragment();
		// Added directly because showFragment only hides or shows. With f equal to
		// currentFragment, the call below just sets the tab colours and hides the browse sub-tab
		// bar.
		getSupportFragmentManager().beginTransaction().add(R.id.main_content, changeFragment).commit();
		currentFragment = changeFragment;
		showFragment(changeFragment);
		// One receiver handles both the tab-change action and MyFragment's user-info action. It is
		// unregistered in onDestroy.
		IntentFilter filter = new IntentFilter("com.app.choumei.hairstyle.MainActivity.changeTab");
		filter.addAction(MyFragment.UpdateUserInfoAction);
		registerReceiver(mChangeTabReciever, filter);
	}

	private void setInitUp() {
		changeTv = (TextView) findViewById(R.id.main_changeTv);
		scanTv = (TextView) findViewById(R.id.main_scanTv);
		zoneTv = (TextView) findViewById(R.id.main_zoneTv);
		myTv = (TextView) findViewById(R.id.main_myTv);
		recommandTv = (TextView) findViewById(R.id.main_recommandTv);
		newestTv = (TextView) findViewById(R.id.main_newestTv);
		zhuantiTv = (TextView) findViewById(R.id.main_zhuantiTv);
		scanTabLl = (LinearLayout) findViewById(R.id.main_scan_tabLl);
		changeTv.setOnClickListener(this);
		scanTv.setOnClickListener(this);
		zoneTv.setOnClickListener(this);
		myTv.setOnClickListener(this);
		recommandTv.setOnClickListener(this);
		newestTv.setOnClickListener(this);
		zhuantiTv.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_changeTv:
			showFragment(changeFragment);
			break;
		case R.id.main_scanTv:
			showFragment(scanFragment);
			break;
		case R.id.main_zoneTv:
			showFragment(zoneFragment);
			break;
		case R.id.main_myTv:
			showFragment(meFragment);
			break;
		case R.id.main_recommandTv:
			showFragment(recommandFragment);
			break;
		case R.id.main_newestTv:
			showFragment(newestFragment);
			break;
		case R.id.main_zhuantiTv:
			showFragment(zhuantiFragment);
			break;
		default:
			break;
		}
	}

	/**
	 * 切换页面；离开或回到换发型页时通知ChangeFragment暂停或恢复摇一摇
	 */
	private void showFragment(Fragment f) {
		// Re-selecting the visible tab skips the transaction but still recolours the tabs below.
		if (f != currentFragment) {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction().hide(currentFragment);
			// A fragment is added on first use and afterwards only hidden and shown, so it keeps
			// its views and state.
			if (f.isAdded()) {
				ft.show(f);
			} else {
				ft.add(R.id.main_content, f);
			}
			ft.commitAllowingStateLoss();
			// Only moves into or out of the change tab broadcast: Type 2 on entering, Type 1 on
			// leaving. For example, change→zone sends 1, zone→change sends 2, and zone→my sends
			// nothing.
			if (currentFragment == changeFragment || f == changeFragment) {
				Intent mIntent = new Intent("com.app.choumei.ChangeFragment.PauseShakeListener");
				mIntent.putExtra("Type", f == changeFragment ? 2 : 1);
				sendBroadcast(mIntent);
			}
			currentFragment = f;
		}
		// Any of the three browse sub-pages counts as the browse tab. It becomes the page the
		// browse tab reopens, and the sub-tab bar shows only while one is visible.
		boolean scan = f == recommandFragment || f == newestFragment || f == zhuantiFragment;
		if (scan) {
			scanFragment = f;
		}
		scanTabLl.setVisibility(scan ? View.VISIBLE : View.GONE);
		setTabColor(changeTv, f == changeFragment);
		setTabColor(scanTv, scan);
		setTabColor(zoneTv, f == zoneFragment);
		setTabColor(myTv, f == meFragment);
		setTabColor(recommandTv, f == recommandFragment);
		setTabColor(newestTv, f == newestFragment);
		setTabColor(zhuantiTv, f == zhuantiFragment);
	}

	private void setTabColor(TextView tv, boolean selected) {
		tv.setTextColor(selected ? Color.rgb(255, 74, 146) : Color.GRAY);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The zone page handles back itself. The key is consumed in both branches, so the
			// default back never finishes the activity.
			if (currentFragment == zoneFragment) {
				zoneFragment.back();
			} else {
				backCodeListener();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 再按一次退出
	 */
	public void backCodeListener() {
		// Example: a press at 10,000 ms shows the toast. A press at 11,500 ms is 1,500 ms later
		// and finishes. A press at 12,500 ms instead would show the toast again and restart the
		// window.
		if (System.currentTimeMillis() - exitTime > 2000) {
			Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			exitTime = System.currentTimeMillis();
		} else {
			finish();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mChangeTabReciever);
	}

	/**
	 * 登录/退出登录后切换"我的"页面；登录、注册页发的UpdateType 1也算登录
	 */
	class ChangeTabReciever extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Fragment old = meFragment;
			// Type "Login" or UpdateType 1 means logged in. Any other broadcast on these actions
			// counts as logged out.
			boolean login = "Login".equals(intent.getStringExtra("Type")) || intent.getIntExtra("UpdateType", 0) == 1;
			// Nothing to do when the page already matches the state: MyFragment when logged in,
			// LoginMyFragment otherwise.
			if (login == old instanceof MyFragment) {
				return;
			}
			meFragment = login ? new MyFragment() : new LoginMyFragment();
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			if (old.isAdded()) {
				ft.remove(old);
			}
			// The new page is added here only if the old one was on screen. Otherwise showFragment
			// adds it when the "my" tab is next chosen.
			if (currentFragment == old) {
				ft.add(R.id.main_content, meFragment);
				currentFragment = meFragment;
			}
			ft.commitAllowingStateLoss();
		}
	}
}
