/*
 * Tests the more-hairs category list, the hair grid of one category with paging and offline
 * fallback, and downloading a hair and trying it on. setUp builds MainActivity against a reset
 * StubServer, and helpers follow the recorded activity starts to build each next screen. Stopping
 * and starting StubServer cuts off the backend and brings it back. Results are read from list
 * rows, grid items and what DatabaseService has stored: categories, downloads and new-hair counts.
 */
package com.app.choumei.hairstyle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.choumei.hairstyle.common.ChangeSingleMultiTouchImageView;
import com.app.choumei.hairstyle.common.HorizontalListView;
import com.app.choumei.hairstyle.db.DatabaseService;
import com.app.choumei.hairstyle.vo.HairstyleCategory;
import com.app.choumei.hairstyle.vo.HairstyleVO;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import stubserver.StubServer;

/** Hair catalogue: categories, the hairs of a category, download and try-on of a downloaded hair. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CatalogueTest {

	private ActivityController<MainActivity> mainScreen;
	private MainActivity main;

	@Before
	public void setUp() {
		StubServer.start();
		StubServer.reset();
		// Built here so every test, and the hairLanded call in tearDown, has the activity.
		mainScreen = Robolectric.buildActivity(MainActivity.class).setup();
		main = mainScreen.get();
	}

	@After
	public void tearDown() throws InterruptedException {
		TryOnTabTest.hairLanded(main);
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		// polled often: loopj holds its response handlers weakly until the main looper takes their messages
		long end = System.currentTimeMillis() + 15000;
		// Bounded by 15 seconds of wall time; each round idles the looper 10 ms and sleeps 5 ms,
		// and the final assert fails the test if the condition is still false.
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			Thread.sleep(5);
		}
		assertTrue(done.getAsBoolean());
	}

	private static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// Returns the controller rather than the activity, so a test can drive the later lifecycle
		// of that screen.
		return Robolectric.buildActivity(type, intent).setup();
	}

	private ActivityController<ViewMoreHairsActivity> openMore() {
		main.findViewById(R.id.open_more_screen).performClick();
		return next(main, ViewMoreHairsActivity.class);
	}

	/** Taps the first category row (短发) once the list is on screen and waits for its first page. */
	private static ActivityController<HairDetailByCategoryActivity> openFirstCategory(ActivityController<ViewMoreHairsActivity> more)
			throws InterruptedException {
		ListView l = list(more.get());
		// Four rows are the four second-level categories; the tap is on position 0 with row id 0.
		waitFor(() -> l.getChildCount() == 4);
		l.performItemClick(l.getChildAt(0), 0, 0);
		ActivityController<HairDetailByCategoryActivity> detail = next(more.get(), HairDetailByCategoryActivity.class);
		// The category screen counts as open once its first page of three hairs is on the grid.
		waitFor(() -> grid(detail.get()).getChildCount() == 3);
		return detail;
	}

	private static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.lsComposer);
	}

	private static String text(View v, int id) {
		TextView tv = (TextView) v.findViewById(id);
		// A hidden view yields null, which StringBuilder.append writes as the word null in rows.
		return tv.getVisibility() == View.VISIBLE ? tv.getText().toString() : null;
	}

	/** header (null when hidden) | name | badge (null when hidden) | total line, for each row on screen */
	private static String rows(Activity a) {
		ListView l = list(a);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < l.getChildCount(); i++) {
			View row = l.getChildAt(i);
			sb.append(text(row, R.id.header)).append('|').append(text(row, R.id.secondCategoryNameTV)).append('|')
					.append(text(row, R.id.newAddTV)).append('|').append(text(row, R.id.totalAndNewCountTV)).append('\n');
		}
		return sb.toString();
	}

	private static GridView grid(Activity a) {
		// The pull-to-refresh wrapper holds the GridView whose children and items the tests read.
		return ((PullToRefreshGridView) a.findViewById(R.id.picturesetGrid)).getRefreshableView();
	}

	/** A finger dragging the grid up from its bottom edge, as the pull-up is done. */
	private static void pullUp(Activity a) {
		PullToRefreshGridView v = (PullToRefreshGridView) a.findViewById(R.id.picturesetGrid);
		// Starts 5 px above the bottom edge and moves up in 20 px steps to 400 px, with event
		// times equal to the distance, then lifts at 420 ms.
		float x = v.getWidth() / 2, y = v.getHeight() - 5;
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int d = 20; d <= 400; d += 20) {
			v.dispatchTouchEvent(MotionEvent.obtain(0, d, MotionEvent.ACTION_MOVE, x, y - d, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(0, 420, MotionEvent.ACTION_UP, x, y - 400, 0));
	}

	/** A hair of the 短发 category (11) recorded as downloaded before. */
	private void downloaded(String id) {
		HairstyleVO had = new HairstyleVO();
		had.setId(id);
		// pTry is stored as a relative path; the offline test expects it to be shown with the full
		// image host in front.
		had.setpTry("try/" + id + ".png");
		had.setCategoryID("11");
		new DatabaseService(main).saveHairDownload(had, 0);
	}

	private static int newCount(DatabaseService db, String id) {
		// Reads the new-hair count stored for a second-level category.
		return db.findSecondHairOnDB(id).getNewAddCount();
	}

	@Test
	public void moreHairsListsTheCategoriesUnderTheirSectionsWithNewCounts() throws Exception {
		ActivityController<ViewMoreHairsActivity> more = openMore();
		waitFor(() -> list(more.get()).getChildCount() == 4);
		// The header shows only on the first row of each section; with nothing stored before,
		// every hair in a category counts as new, so each badge equals the total.
		assertEquals("女士|短发|4|共4款，新增4款\n" + "null|长发|3|共3款，新增3款\n" + "男士|寸头|3|共3款，新增3款\n"
				+ "null|背头|2|共2款，新增2款\n", rows(more.get()));
		DatabaseService db = new DatabaseService(main);
		// The reply stores two first-level and four second-level categories.
		assertEquals(2, db.queryAllFirstHairCategory().size());
		assertEquals(4, db.queryAllSecondHairCategory().size());
		more.pause().stop().destroy();

		// a category whose total grew keeps its stored new hairs and adds the difference
		HairstyleCategory shortHair = db.findSecondHairOnDB("11");
		// Worked case: stored total 2 with 1 new, server total 4, so new becomes 1 + (4 − 2) = 3
		// and the total 4.
		shortHair.setHairCount(2);
		shortHair.setNewAddCount(1);
		db.updateSingleSecondCategory(shortHair);
		ActivityController<ViewMoreHairsActivity> again = openMore();
		waitFor(() -> list(again.get()).getChildCount() == 4);
		assertTrue(rows(again.get()).startsWith("女士|短发|3|共4款，新增3款\n"));
		assertEquals(4, db.findSecondHairOnDB("11").getHairCount());
		assertEquals(3, newCount(db, "11"));
	}

	@Test
	public void moreHairsOfflineShowsRetryThenFallsBackToTheStoredCategories() throws Exception {
		// With the server down and nothing stored yet, the list stays empty and the retry view
		// appears.
		StubServer.stop();
		ActivityController<ViewMoreHairsActivity> more = openMore();
		View retry = more.get().findViewById(R.id.loadFailureView);
		waitFor(() -> retry.getVisibility() == View.VISIBLE);
		assertEquals(0, list(more.get()).getChildCount());

		StubServer.start();
		retry.performClick();
		waitFor(() -> list(more.get()).getChildCount() == 4);
		assertEquals(View.GONE, retry.getVisibility());
		more.pause().stop().destroy();

		// Offline again, the categories stored by the earlier success are shown and retry stays
		// hidden.
		StubServer.stop();
		ActivityController<ViewMoreHairsActivity> offline = openMore();
		View retry2 = offline.get().findViewById(R.id.loadFailureView);
		waitFor(() -> list(offline.get()).getChildCount() == 4);
		assertTrue(rows(offline.get()).startsWith("女士|短发|4|共4款，新增4款\n"));
		assertEquals(View.GONE, retry2.getVisibility());
	}

	@Test
	public void moreHairsRefusesACountListShorterThanItsCategories() throws Exception {
		ViewMoreHairsActivity more = openMore().get();
		waitFor(() -> list(more).getChildCount() == 4);
		// The second list has two categories but cateCount has one, so the reply is refused: the
		// four rows already shown remain and the failure view turns visible.
		more.process("{\"result\":1,\"first\":[{\"id\":\"1\",\"cate_name\":\"女士\"}],\"second\":["
				+ "{\"id\":\"11\",\"cate_name\":\"短发\",\"img\":\"cat/11.png\",\"pid\":\"1\"},"
				+ "{\"id\":\"12\",\"cate_name\":\"长发\",\"img\":\"cat/12.png\",\"pid\":\"1\"}],"
				+ "\"cateCount\":[{\"cid\":\"11\",\"count\":\"4\"}]}");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(4, list(more).getChildCount());
		assertEquals(View.VISIBLE, more.findViewById(R.id.loadFailureView).getVisibility());
	}

	@Test
	public void categoryShowsItsHairsDownloadedFirstAndPagesOnPullUp() throws Exception {
		downloaded("102");
		HairDetailByCategoryActivity detail = openFirstCategory(openMore()).get();
		assertEquals("短发", ((TextView) detail.findViewById(R.id.common_titleTv)).getText().toString());
		GridView g = grid(detail);
		// newest first from the server (104, 103, 102), the downloaded 102 moved ahead
		assertEquals("102", ((HairstyleVO) g.getItemAtPosition(0)).getId());
		assertEquals("104", ((HairstyleVO) g.getItemAtPosition(1)).getId());
		assertEquals("103", ((HairstyleVO) g.getItemAtPosition(2)).getId());
		// A downloaded hair hides its download arrow, while one not yet downloaded shows it.
		assertEquals(View.GONE, g.getChildAt(0).findViewById(R.id.down_arrow_btn).getVisibility());
		assertEquals(View.VISIBLE, g.getChildAt(1).findViewById(R.id.down_arrow_btn).getVisibility());

		// The pull-up loads the next page, which adds 101 as the fourth item.
		pullUp(detail);
		waitFor(() -> g.getChildCount() == 4);
		assertEquals("101", ((HairstyleVO) g.getItemAtPosition(3)).getId());
	}

	@Test
	public void categoryPageThatFailedComesOnTheNextPullUp() throws Exception {
		downloaded("102");
		HairDetailByCategoryActivity detail = openCategory("11");
		GridView g = grid(detail);
		waitFor(() -> g.getChildCount() == 3);
		StubServer.stop();
		pullUp(detail);
		// offline, the grid falls back to the category's downloaded hair
		waitFor(() -> g.getChildCount() == 1);
		StubServer.start();
		pullUp(detail);
		// getCount counts the adapter's items rather than the views on screen; once the server is
		// back, the next pull-up brings the page that failed, with 101 at position 1.
		waitFor(() -> g.getCount() == 2);
		assertEquals("101", ((HairstyleVO) g.getItemAtPosition(1)).getId());
	}

	/**
	 * Opens the category screen directly with a HairstyleCategory in the CATEGORY extra, skipping
	 * the list; its name and total of 4 are set by hand.
	 */
	private HairDetailByCategoryActivity openCategory(String id) {
		HairstyleCategory c = new HairstyleCategory();
		c.setId(id);
		c.setCateName("短发");
		c.setHairCount(4);
		Intent intent = new Intent(main, HairDetailByCategoryActivity.class).putExtra(HairDetailByCategoryActivity.CATEGORY, c);
		return Robolectric.buildActivity(HairDetailByCategoryActivity.class, intent).setup().get();
	}

	@Test
	public void categoryOfflineShowsItsDownloadedHairsElseRetry() throws Exception {
		// Only 103 is recorded as downloaded, in category 11; category 12 has no downloads, so
		// offline it shows the retry view instead.
		downloaded("103");
		StubServer.stop();

		GridView g = grid(openCategory("11"));
		waitFor(() -> g.getChildCount() == 1);
		HairstyleVO shown = (HairstyleVO) g.getItemAtPosition(0);
		assertEquals("103", shown.getId());
		assertEquals("http://news.hairstyle.example/mobile/try/103.png", shown.getpTry());

		HairDetailByCategoryActivity none = openCategory("12");
		View retry = none.findViewById(R.id.loadFailureView);
		waitFor(() -> retry.getVisibility() == View.VISIBLE);
		StubServer.start();
		retry.performClick();
		waitFor(() -> grid(none).getChildCount() == 3);
		assertEquals(View.GONE, retry.getVisibility());
	}

	@Test
	public void downloadedHairIsRecordedAndCanBeTriedOn() throws Exception {
		ChangeSingleMultiTouchImageView hair = (ChangeSingleMultiTouchImageView) main.findViewById(R.id.free_hair_iv);
		// Waits for the model's hair image before leaving, so the later pixel comparison has a
		// view to read.
		waitFor(() -> hair.getmImage() != null);
		ActivityController<ViewMoreHairsActivity> more = openMore();
		// The main screen and later the list are paused and stopped but not destroyed, so both can
		// be restarted afterwards.
		mainScreen.pause().stop();
		ActivityController<HairDetailByCategoryActivity> detail = openFirstCategory(more);
		more.pause().stop();
		View cell = grid(detail.get()).getChildAt(0);
		TextView progress = (TextView) cell.findViewById(R.id.progressBtn);
		// The first cell holds 104; its arrow hides at once, and the progress text reaches 100%
		// and then hides.
		cell.findViewById(R.id.down_arrow_btn).performClick();
		assertEquals(View.GONE, cell.findViewById(R.id.down_arrow_btn).getVisibility());
		waitFor(() -> progress.getVisibility() == View.GONE);
		assertEquals("100%", progress.getText().toString());

		DatabaseService db = new DatabaseService(main);
		// A finished download records the hair, flags it as new, stores its category and lowers
		// category 11's new count from 4 to 3.
		assertTrue(db.findHairDownload("104"));
		assertTrue(db.isHairNewDownload("104"));
		assertEquals("短发", db.querySavedHairCategory().get(0).getCateName());
		assertEquals(3, newCount(db, "11"));
		// The file is cached under the name Md5FileNameGenerator gives to the try-on address.
		File file = new File(main.getExternalCacheDir(), Md5FileNameGenerator.generator("http://news.hairstyle.example/mobile/try/104.png"));
		assertTrue(file.length() > 0);

		// back on the category list, the new count has dropped
		detail.pause().stop().destroy();
		more.restart().resume();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(rows(more.get()).startsWith("女士|短发|3|共4款，新增3款\n"));
		more.pause().stop().destroy();

		// the try-on tab offers the downloaded category; its hair puts the downloaded file on the model
		mainScreen.restart().resume();
		ViewGroup slide = (ViewGroup) main.findViewById(R.id.slideMenu);
		TextView menu = null;
		// The slide-menu entry is found by its text among the touchable views; if several match,
		// the last one wins.
		for (View v : slide.getTouchables()) {
			if (v instanceof TextView && "短发".equals(((TextView) v).getText().toString())) {
				menu = (TextView) v;
			}
		}
		assertNotNull(menu);
		menu.performClick();
		HorizontalListView strip = (HorizontalListView) main.findViewById(R.id.listview);
		waitFor(() -> strip.getChildCount() == 1);
		assertEquals("104", ((HairstyleVO) strip.getAdapter().getItem(0)).getId());
		strip.getChildAt(0).findViewById(R.id.hairimage).performClick();
		// The try-on counts as done when the shown bitmap has the width and centre pixel of the
		// decoded file.
		Bitmap want = BitmapFactory.decodeFile(file.getPath());
		int x = want.getWidth() / 2, y = want.getHeight() / 2;
		waitFor(() -> ((BitmapDrawable) hair.getmImage().getDrawable()).getBitmap().getWidth() == want.getWidth()
				&& ((BitmapDrawable) hair.getmImage().getDrawable()).getBitmap().getPixel(x, y) == want.getPixel(x, y));
		// Trying the hair on clears its new flag.
		assertFalse(db.isHairNewDownload("104"));
	}

	@Test
	public void failedDownloadRecordsNothingAndOffersTheButtonAgain() throws Exception {
		HairDetailByCategoryActivity detail = openFirstCategory(openMore()).get();
		// Stopped after the grid is shown, so only the download itself fails.
		StubServer.stop();
		View down = grid(detail).getChildAt(0).findViewById(R.id.down_arrow_btn);
		down.performClick();
		waitFor(() -> down.getVisibility() == View.VISIBLE);
		DatabaseService db = new DatabaseService(main);
		assertFalse(db.findHairDownload("104"));
		assertEquals(0, db.querySavedHairCategory().size());
		// Still 4 new, since nothing counted as downloaded.
		assertEquals(4, newCount(db, "11"));
		ViewGroup box = (ViewGroup) detail.findViewById(R.id.alternate_view_group);
		boolean said = false;
		// The failure message is searched for among the direct children of alternate_view_group
		// only.
		for (int i = 0; i < box.getChildCount(); i++) {
			said |= box.getChildAt(i) instanceof TextView && "下载失败，请重试".equals(((TextView) box.getChildAt(i)).getText().toString());
		}
		assertTrue(said);
	}
}
