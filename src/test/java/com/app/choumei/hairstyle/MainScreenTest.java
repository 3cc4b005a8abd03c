/*
 * Drives MainActivity through its tab bar and checks after each tap that exactly one tab fragment
 * is added and visible. click idles the main looper, so fragment transactions have committed
 * before assertShown reads the six fragment fields. The test ends by waiting for the try-on tab's
 * random hair, so that load cannot land in a later test.
 */
package com.app.choumei.hairstyle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	private MainActivity a;

	private void click(int id) {
		// Idling afterwards runs the posted click handling and the pending fragment transaction
		// before anything is asserted.
		a.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The one fragment on screen: shown, and every other tab's fragment hidden or not added. */
	private void assertShown(Fragment f) {
		Fragment[] all = { a.changeFragment, a.recommandFragment, a.newestFragment, a.zhuantiFragment, a.zoneFragment, a.meFragment };
		for (Fragment other : all) {
			// True only for the target; every other fragment must be either not added or hidden.
			assertEquals(other == f, other.isAdded() && !other.isHidden());
		}
		assertTrue(f.getView().isShown());
	}

	@Test
	public void startsOnTheTryOnTabAndEachTabShowsItsFragment() throws InterruptedException {
		a = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertShown(a.changeFragment);
		click(R.id.main_scanTv);
		assertShown(a.recommandFragment);
		click(R.id.main_newestTv);
		assertShown(a.newestFragment);
		click(R.id.main_zhuantiTv);
		assertShown(a.zhuantiFragment);
		click(R.id.main_zoneTv);
		assertShown(a.zoneFragment);
		// A second tap on main_scanTv, made from the zone tab, is expected to leave
		// zhuantiFragment on screen.
		click(R.id.main_scanTv);
		assertShown(a.zhuantiFragment);
		click(R.id.main_myTv);
		assertTrue(a.meFragment instanceof LoginMyFragment);
		assertShown(a.meFragment);
		click(R.id.main_changeTv);
		assertShown(a.changeFragment);
		TryOnTabTest.hairLanded(a);
	}
}
