package com.app.choumei.hairstyle;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	private MainActivity a;

	@Before
	public void setUp() {
		a = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private void click(int id) {
		a.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The one fragment on screen: shown, and every other tab's fragment hidden or not added. */
	private void assertShown(Fragment f) {
		Fragment[] all = { a.changeFragment, a.recommandFragment, a.newestFragment, a.zhuantiFragment, a.zoneFragment, a.meFragment };
		for (Fragment other : all) {
			assertEquals(other == f, other.isAdded() && !other.isHidden());
		}
		assertTrue(f.getView().isShown());
	}

	@Test
	public void startsOnTheTryOnTab() {
		shadowOf(Looper.getMainLooper()).idle();
		assertShown(a.changeFragment);
	}

	@Test
	public void eachTabShowsItsFragment() {
		click(R.id.main_scanTv);
		assertShown(a.recommandFragment);
		click(R.id.main_newestTv);
		assertShown(a.newestFragment);
		click(R.id.main_zhuantiTv);
		assertShown(a.zhuantiFragment);
		click(R.id.main_zoneTv);
		assertShown(a.zoneFragment);
		click(R.id.main_scanTv);
		assertShown(a.zhuantiFragment);
		click(R.id.main_myTv);
		assertTrue(a.meFragment instanceof LoginMyFragment);
		assertShown(a.meFragment);
		click(R.id.main_changeTv);
		assertShown(a.changeFragment);
	}

	@Test
	public void onlyLeavingAndReturningToTryOnPausesAndResumesShake() {
		click(R.id.main_zoneTv);
		click(R.id.main_myTv);
		click(R.id.main_changeTv);
		List<Integer> types = new ArrayList<Integer>();
		for (Intent i : shadowOf(a.getApplication()).getBroadcastIntents()) {
			if ("com.app.choumei.ChangeFragment.PauseShakeListener".equals(i.getAction())) {
				types.add(i.getIntExtra("Type", 0));
			}
		}
		assertEquals(Arrays.asList(1, 2), types);
	}

	@Test
	public void loginAndLogoutSwapTheMeTab() {
		click(R.id.main_myTv);
		Intent login = new Intent("com.app.choumei.hairstyle.MainActivity.changeTab");
		login.putExtra("Type", "Login");
		a.sendBroadcast(login);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(a.meFragment instanceof MyFragment);
		assertShown(a.meFragment);

		Intent logout = new Intent("com.app.choumei.hairstyle.MainActivity.changeTab");
		logout.putExtra("Type", "LoginOut");
		a.sendBroadcast(logout);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(a.meFragment instanceof LoginMyFragment);
		assertShown(a.meFragment);
	}

	@Test
	public void backExitsOnlyWhenPressedTwice() {
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(a.isFinishing());
		assertTrue(ShadowToast.showedToast("再按一次退出程序"));
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(a.isFinishing());
	}
}
