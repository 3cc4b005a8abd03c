/*
 * Robolectric tests that drive the poster feeds, the poster screen, collections and the community
 * tab against StubServer. They check what the screens show and what the server has stored. Each
 * test builds the activities it needs, taps or drags views with synthesized events, and polls with
 * waitFor, which both sleeps and advances the main looper. Feeds are read back as text through
 * column and columns, so any layout change shows up as a string mismatch. partLeftAfterDrop is
 * shared with HistoryAlbumDiagnosisTest to check that a download cut off mid-body leaves no file
 * behind.
 */
package com.app.choumei.hairstyle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.app.choumei.hairstyle.asynctask.DownLoadImageTask;
import com.app.choumei.hairstyle.asynctask.ScrollViewAsynctask;
import com.app.choumei.hairstyle.common.MyImageView;
import com.app.choumei.hairstyle.common.WaterfallScrollView;
import com.app.choumei.hairstyle.utils.UploadUtil;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FeedsAndPostersTest {

	@Before
	public void setUp() {
		// Some tests below stop and restart the server, so it is started here before every test
		// and then reset.
		StubServer.start();
		StubServer.reset();
		// CurrentUserId is static and outlives a test, so each test starts logged out unless it
		// calls logIn, and tearDown clears it again.
		UILApplication.CurrentUserId = "";
	}

	@After
	public void tearDown() throws InterruptedException {
		UILApplication.CurrentUserId = "";
	}

	/**
	 * Polls done up to 100 times, about 5 s in all. Each round sleeps 50 ms of real time and
	 * advances the main looper 50 ms so posted callbacks and delays run. It never fails on
	 * timeout; callers assert afterwards, and the final 100 ms idle lets work started by the met
	 * condition finish.
	 */
	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** The server's seed user, remembered as the app remembers a login. */
	private static void logIn() {
		RuntimeEnvironment.getApplication().getSharedPreferences("UserInfo", 0).edit().putString("user_id", "1").commit();
		UILApplication.CurrentUserId = "1";
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** A column as its day headers ("day week year/month") and poster names, top to bottom. */
	private static String column(View feed, int id) {
		ViewGroup col = (ViewGroup) feed.findViewById(id);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < col.getChildCount(); i++) {
			View c = col.getChildAt(i);
			// A child with a dayTv is a day header and is rendered as its three texts joined by
			// spaces. Any other child is a poster and contributes only its name, with ", " between
			// entries.
			sb.append(i == 0 ? "" : ", ").append(c.findViewById(R.id.dayTv) == null ? text(c, R.id.poster_intrTv)
					: text(c, R.id.dayTv) + " " + text(c, R.id.weekTv) + " " + text(c, R.id.year_monthTv));
		}
		return sb.toString();
	}

	private static String columns(View feed) {
		// The left column comes first and " | " separates the two, which is the form every
		// expected layout string below uses.
		return column(feed, R.id.first_column) + " | " + column(feed, R.id.second_column);
	}

	private static int posters(View feed) {
		// Counts the feed's image views rather than layout children, so day headers are not
		// counted.
		return ((WaterfallScrollView) feed).imageViewList.size();
	}

	/** The poster of that name in a feed: its picture, with the heart and count beside it. */
	private static View poster(View feed, String name) {
		// Searches the whole left column before the right; the first match wins, and null comes
		// back if no poster has that name.
		for (int id : new int[] { R.id.first_column, R.id.second_column }) {
			ViewGroup col = (ViewGroup) feed.findViewById(id);
			for (int i = 0; i < col.getChildCount(); i++)
				if (col.getChildAt(i).findViewById(R.id.poster_intrTv) != null && name.equals(text(col.getChildAt(i), R.id.poster_intrTv)))
					return col.getChildAt(i);
		}
		return null;
	}

	/** Drags the feed down from its top (refresh) or up from its bottom (next page), as a finger does. */
	private static void pull(View feed, boolean down) {
		WaterfallScrollView v = (WaterfallScrollView) feed;
		ScrollView s = v.getRefreshableView();
		// The inner ScrollView is first scrolled to its top or to the height of its content, so
		// the drag starts at the edge that a pull in that direction needs.
		s.scrollTo(0, down ? 0 : s.getChildAt(0).getHeight());
		long t = SystemClock.uptimeMillis();
		// Starting from the middle of the view, the finger moves six steps of 40 px, 240 px in
		// all. It moves downward for a refresh and upward for the next page, and every event
		// shares one timestamp.
		float y = v.getHeight() / 2f, step = down ? 40 : -40;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		for (int i = 1; i <= 6; i++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, y + i * step, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, y + 6 * step, 0));
	}

	private static void touch(View v) {
		long t = SystemClock.uptimeMillis();
		// A down and an up at (1, 1) make a tap near the view's corner; idling the looper
		// afterwards runs the click it posts.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static MainActivity scanTab() throws InterruptedException {
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		TryOnTabTest.hairLanded(a);
		a.findViewById(R.id.main_scanTv).performClick();
		// Returns only once the recommend feed's view exists and shows at least one poster.
		waitFor(() -> a.recommandFragment.getView() != null && posters(a.recommandFragment.getView().findViewById(R.id.scrollview)) > 0);
		return a;
	}

	/** Taps the poster's picture in the feed and opens the poster screen it asks for. */
	private static PosterShowActivity open(MainActivity a, View feed, String name) throws InterruptedException {
		poster(feed, name).findViewById(R.id.poster_item_displayIv).performClick();
		// The tap is expected to ask for PosterShowActivity; that screen is then built from the
		// recorded intent.
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(PosterShowActivity.class.getName(), i.getComponent().getClassName());
		PosterShowActivity p = Robolectric.buildActivity(PosterShowActivity.class, i).setup().get();
		ViewPager pager = (ViewPager) p.findViewById(R.id.poster_show_viewpager);
		// Waits until the pager has an adapter and its first page holds a bitmap, so callers start
		// from a loaded poster.
		waitFor(() -> pager.getAdapter() != null && ((MyImageView) pager.getChildAt(0)).bitmap != null);
		return p;
	}

	/**
	 * Hands download the URL of a picture whose connection drops once its first KB has reached
	 * target, as a network failing mid-body does; tells whether those bytes are left at target.
	 */
	static boolean partLeftAfterDrop(File target, Consumer<String> download) throws Exception {
		// Port 0 picks a free port on the loopback address, with a backlog of one because a single
		// download connects.
		ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		Thread drop = new Thread(() -> {
			try (ServerSocket s = server; Socket c = s.accept()) {
				BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream()));
				// Reads and discards the request up to the blank line that ends its headers.
				while (!in.readLine().isEmpty())
					;
				// The response promises 4096 bytes but sends only the first 1024, so the body is
				// cut short.
				c.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 4096\r\n\r\n".getBytes());
				c.getOutputStream().write(new byte[1024]);
				// Waits up to about 5 s (100 × 50 ms) for the client to have written those 1024
				// bytes to target before cutting the connection.
				for (int i = 0; i < 100 && target.length() < 1024; i++)
					Thread.sleep(50);
				// A linger timeout of zero makes the close at the end of the try block reset the
				// connection rather than end it normally, so the client fails partway through the
				// body.
				c.setSoLinger(true, 0);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		drop.start();
		download.accept("http://api.hairapp.example:" + server.getLocalPort() + "/cut.png");
		// Waits up to 10 s for the serving thread, then gives the client time to delete its
		// partial file. The result is true when any bytes remain.
		drop.join(10000);
		waitFor(() -> target.length() == 0);
		return target.length() > 0;
	}

	@Test
	public void recommendedAndNewestFeedsPageUpAndRefreshDown() throws Exception {
		MainActivity a = scanTab();
		View feed = a.recommandFragment.getView().findViewById(R.id.scrollview);
		// The first page is split over two columns: the left has a day header before each poster,
		// and the right has posters only.
		assertEquals("20 星期二 2014/05, 明星同款波波头, 19 星期一 2014/05, 公主编发, 18 星期日 2014/05, 齐刘海短发 | 个性短发, 阳光碎发, 鱼骨辫",
				columns(feed));

		// a page that failed to load comes on the next pull-up
		StubServer.stop();
		// With the server stopped, the pull-up is expected to give the network-error toast. After
		// the restart the same pull-up must fetch that page again, bringing the count to 7.
		pull(feed, false);
		waitFor(() -> "网络好像出了点问题~".equals(ShadowToast.getTextOfLatestToast()));
		StubServer.start();
		pull(feed, false);
		waitFor(() -> posters(feed) == 7);
		assertTrue(columns(feed).endsWith("17 星期六 2014/05, 学院风短发"));
		// A pull past the last page shows the last-page toast and adds nothing.
		pull(feed, false);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("已是最后一页", ShadowToast.getTextOfLatestToast());
		assertEquals(7, posters(feed));

		// A poster added on the server appears after a pull-down, at the top of the left column
		// under a new day header, giving 8 posters.
		StubServer.addPoster("poster|519|1|1|2-1|1400659200|300|450|0|新款短发|清新自然");
		pull(feed, true);
		waitFor(() -> posters(feed) > 7);
		assertEquals(8, posters(feed));
		assertTrue(columns(feed).startsWith("21 星期三 2014/05, 新款短发, 20 星期二 2014/05, 明星同款波波头,"));

		// The newest tab lays out the same posters in another order, with day headers in both
		// columns.
		a.findViewById(R.id.main_newestTv).performClick();
		waitFor(() -> a.newestFragment.getView() != null && posters(a.newestFragment.getView().findViewById(R.id.scrollview)) > 0);
		assertEquals("21 星期三 2014/05, 新款短发, 甜美空气卷, 阳光碎发 | 20 星期二 2014/05, 明星同款波波头, 个性短发, 绅士侧分",
				columns(a.newestFragment.getView()));
	}

	@Test
	public void feedPicturesLoadAgainWhenTheVisibilityCheckRestarts() throws Exception {
		MainActivity a = scanTab();
		WaterfallScrollView feed = (WaterfallScrollView) a.recommandFragment.getView().findViewById(R.id.scrollview);
		MyImageView first = feed.imageViewList.get(0);
		waitFor(() -> first.bitmap != null);
		// Stopping the visibility check must release the first picture's bitmap. Restarting it and
		// scrolling by one pixel must load the picture again.
		feed.stopCheckVisibleThread();
		assertNull(first.bitmap);
		feed.reStartCheckVisibleThread();
		feed.getRefreshableView().scrollTo(0, 1);
		waitFor(() -> first.bitmap != null);
		assertNotNull(first.bitmap);
		feed.stopCheckVisibleThread();
	}

	@Test
	public void topicTileOpensItsFeedPagedTheSameWay() throws Exception {
		MainActivity a = scanTab();
		a.findViewById(R.id.main_zhuantiTv).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The topic tab's second tile is touched rather than clicked and is expected to ask for
		// ZhuanTiSubActivity.
		touch(a.zhuantiFragment.getView().findViewById(R.id.zhuanti2));
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(ZhuanTiSubActivity.class.getName(), i.getComponent().getClassName());

		String added = "poster|519|2|0|2-1|1400659200|300|450|0|新编发|清新自然";
		// The poster is added before the topic screen loads, yet only 6 posters are expected at
		// first, so it arrives with the next page.
		StubServer.addPoster(added);
		ZhuanTiSubActivity z = Robolectric.buildActivity(ZhuanTiSubActivity.class, i).setup().get();
		View feed = z.findViewById(R.id.scrollview);
		waitFor(() -> posters(feed) == 6);
		assertEquals("编发盘发", text(z.getWindow().getDecorView(), R.id.title));
		// a page that failed to load comes on the next pull-up (a started server has its data file's state)
		StubServer.stop();
		pull(feed, false);
		waitFor(() -> "网络好像出了点问题~".equals(ShadowToast.getTextOfLatestToast()));
		StubServer.start();
		StubServer.addPoster(added);
		pull(feed, false);
		waitFor(() -> posters(feed) == 7);
		assertEquals(7, posters(feed));

		// Of the three posters added, 明星新发 is missing from the expected columns while the other
		// two appear. After the refresh the right column gets day headers too.
		StubServer.addPoster("poster|520|1|0|2-1|1400662800|300|450|0|明星新发|另一个专题");
		StubServer.addPoster("poster|521|2|0|2-1|1400666400|300|150|0|新盘发|本专题");
		StubServer.addPoster("poster|522|2|0|2-1|1400745600|300|150|0|次日编发|本专题");
		pull(feed, true);
		waitFor(() -> posters(feed) > 7);
		assertEquals("21 星期三 2014/05, 新编发, 低盘发, 鱼骨辫, 19 星期一 2014/05, 油头 | 22 星期四 2014/05, 次日编发, 21 星期三 2014/05, 新盘发, 19 星期一 2014/05, 公主编发, 脏辫马尾, 男士小辫",
				columns(feed));
	}

	@Test
	public void topicLeftAndReturnedToLeavesNoReceiverWhenClosed() throws Exception {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ZhuanTiSubActivity.class).putExtra("ZhuanTiID", 2);
		ActivityController<ZhuanTiSubActivity> z = Robolectric.buildActivity(ZhuanTiSubActivity.class, i).setup();
		// The topic screen is stopped and resumed once more, then destroyed. No receiver for
		// UpdateScrollViewAction may remain, so every registration across that lifecycle must be
		// undone.
		z.pause().stop().restart().resume();
		z.pause().stop().destroy();
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(new Intent(WaterfallScrollView.UpdateScrollViewAction)));
	}

	@Test
	public void posterFromAFeedShowsItsPicturesWithTitleAndText() throws Exception {
		MainActivity a = scanTab();
		PosterShowActivity p = open(a, a.recommandFragment.getView(), "明星同款波波头");
		ViewPager pager = (ViewPager) p.findViewById(R.id.poster_show_viewpager);
		View bar = p.findViewById(R.id.poster_showTopRL);
		// The top bar starts hidden and a touch on the pager shows it, with its parent's
		// background fully opaque (alpha 255).
		assertEquals(View.GONE, bar.getVisibility());
		touch(pager);
		assertEquals(View.VISIBLE, bar.getVisibility());
		assertEquals(255, ((View) bar.getParent()).getBackground().getAlpha());
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals("明星同款波波头", text(bar, R.id.title_PosterTv));
		assertEquals("清爽利落，显脸小", text(p.getWindow().getDecorView(), R.id.poster_desc));
		// Turning to the second page must select the second indicator dot and leave the title
		// unchanged.
		pager.setCurrentItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		ViewGroup dots = (ViewGroup) p.findViewById(R.id.poster_detail_IndicatorLL);
		assertEquals(R.drawable.poster_dot_select, shadowOf(dots.getChildAt(1).getBackground()).getCreatedFromResId());
		assertEquals("明星同款波波头", text(bar, R.id.title_PosterTv));
	}

	@Test
	public void feedOrPosterPictureCutShortIsNotKeptAsCached() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		// The same cut-short download is tried on two paths. One is the feed's
		// ScrollViewAsynctask, which reads its URL from the view's poster_url tag; the other is
		// DownLoadImageTask writing into the cache directory. Neither may keep what it had
		// written.
		File feedPic = new File(UploadUtil.getImagePath("/cut.png", "cut"));
		assertFalse(partLeftAfterDrop(feedPic, url -> {
			MyImageView v = new MyImageView(ctx);
			v.setTag(R.string.poster_url, url);
			new ScrollViewAsynctask(v, "cut", 100, ctx).execute();
		}));
		File posterPic = new File(ctx.getCacheDir(), "cut.png");
		assertFalse(partLeftAfterDrop(posterPic,
				url -> new DownLoadImageTask(url, posterPic.getPath(), new MyImageView(ctx), ctx, false, false).execute()));
	}

	@Test
	public void collectAsksToLogInThenFollowsOnServerAndFeed() throws Exception {
		MainActivity a = scanTab();
		// The feed item is taken before the poster screen opens, so the count and heart checked
		// later belong to the feed behind that screen.
		View item = poster(a.recommandFragment.getView(), "明星同款波波头");
		PosterShowActivity p = open(a, a.recommandFragment.getView(), "明星同款波波头");
		// While logged out, collecting shows a dialog whose confirm button is expected to start
		// LoginMyActivity for a result.
		p.findViewById(R.id.collectRl).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.confirm).performClick();
		assertEquals(LoginMyActivity.class.getName(), shadowOf(p).getNextStartedActivityForResult().intent.getComponent().getClassName());

		logIn();
		// Once logged in, one tap must add poster 501 to user 1's server collections and turn the
		// feed to 13 with the collected heart. A second tap must undo both, back to 12.
		p.findViewById(R.id.collectRl).performClick();
		waitFor(() -> "13".equals(text(item, R.id.collect_countTv)));
		assertTrue(StubServer.user("1").collects.contains("501"));
		assertEquals(R.drawable.poster_collect, shadowOf(((ImageView) item.findViewById(R.id.poster_collectIv)).getDrawable()).getCreatedFromResId());
		assertEquals("13", text(item, R.id.collect_countTv));
		p.findViewById(R.id.collectRl).performClick();
		waitFor(() -> "12".equals(text(item, R.id.collect_countTv)));
		assertFalse(StubServer.user("1").collects.contains("501"));
		assertEquals(R.drawable.poster_uncollect, shadowOf(((ImageView) item.findViewById(R.id.poster_collectIv)).getDrawable()).getCreatedFromResId());
		assertEquals("12", text(item, R.id.collect_countTv));
	}

	@Test
	public void shareWhenThePicturesFailedToLoadOpensNoMenu() throws Exception {
		MainActivity a = scanTab();
		// The server is stopped before the poster screen opens, so its pictures fail to load; the
		// share button must then open no dialog.
		StubServer.stop();
		poster(a.recommandFragment.getView(), "明星同款波波头").findViewById(R.id.poster_item_displayIv).performClick();
		PosterShowActivity p = Robolectric.buildActivity(PosterShowActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		waitFor(() -> "网络好像出了点问题~".equals(ShadowToast.getTextOfLatestToast()));
		touch(p.findViewById(R.id.shareRl));
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void shareGivesTheShareToastAndSaveTakesThePictureOnScreen() throws Exception {
		MainActivity a = scanTab();
		PosterShowActivity p = open(a, a.recommandFragment.getView(), "明星同款波波头");
		touch(p.findViewById(R.id.shareRl));
		ShadowDialog.getLatestDialog().findViewById(R.id.share_wxchatRl).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());

		// first is page one's picture, the page on screen. The wait is on the second picture's
		// file so that both downloads are finished before saving.
		String first = UploadUtil.getImagePath("http://news.hairapp.example/mobile/poster/501_1.png", "PosterSave");
		waitFor(() -> new File(UploadUtil.getImagePath("http://news.hairapp.example/mobile/poster/501_2.png", "PosterSave")).isFile());
		// The resolver's next insert id is set and an output stream registered for the media store
		// URI ending in 1. The album save is expected to write its image bytes there.
		shadowOf(p.getContentResolver()).setNextDatabaseIdForInserts(0);
		ByteArrayOutputStream saved = new ByteArrayOutputStream();
		shadowOf(p.getContentResolver()).registerOutputStream(Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1"), saved);
		touch(p.findViewById(R.id.shareRl));
		ShadowDialog.getLatestDialog().findViewById(R.id.share_albumRl).performClick();
		Bitmap b = BitmapFactory.decodeByteArray(saved.toByteArray(), 0, saved.size());
		// One pixel of the saved image is compared with the same pixel of the first picture. Each
		// channel may differ by up to 8, which allows for re-encoding.
		int want = BitmapFactory.decodeFile(first).getPixel(10, 10), got = b.getPixel(10, 10);
		assertEquals(Color.red(want), Color.red(got), 8);
		assertEquals(Color.green(want), Color.green(got), 8);
		assertEquals(Color.blue(want), Color.blue(got), 8);
	}

	@Test
	public void myCollectionsShowEveryPageOfTheUsersPosters() throws Exception {
		logIn();
		// These six collections are set on the server before the screen opens. The first load is
		// expected to show 6 posters, and one pull-up to bring the count to 8.
		StubServer.user("1").collects.addAll(Arrays.asList("501", "503", "504", "505", "506", "508"));
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		TryOnTabTest.hairLanded(a);
		a.findViewById(R.id.main_myTv).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		a.meFragment.getView().findViewById(R.id.my_collectionsRl).performClick();
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(MyCollectionsActivity.class.getName(), i.getComponent().getClassName());
		MyCollectionsActivity c = Robolectric.buildActivity(MyCollectionsActivity.class, i).setup().get();
		View feed = c.findViewById(R.id.collections_scroll_view);
		waitFor(() -> posters(feed) == 6);
		pull(feed, false);
		waitFor(() -> posters(feed) == 8);
		assertEquals("低盘发, 绅士侧分, 个性短发, 公主编发 | 酷帅寸头, 阳光碎发, 明星同款波波头, 甜美空气卷", columns(feed));

		// With the collections cleared, a fresh screen must hide its loading layout and show the
		// empty-collections toast.
		StubServer.user("1").collects.clear();
		MyCollectionsActivity none = Robolectric.buildActivity(MyCollectionsActivity.class, i).setup().get();
		waitFor(() -> none.findViewById(R.id.loading_layout).getVisibility() == View.GONE);
		assertEquals("亲，你还木有收藏~", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void communityTabShowsItsPageAndBackWalksItsHistoryFirst() throws Exception {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity a = main.get();
		TryOnTabTest.hairLanded(a);
		a.findViewById(R.id.main_zoneTv).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		WebView web = (WebView) a.zoneFragment.getView().findViewById(R.id.webView);
		String home = shadowOf(web).getLastLoadedUrl();
		assertEquals("http://wx.wsq.qq.com/YOUR_COMMUNITY_ID", home);
		// History entries are pushed by hand so that a back press has a page to return to.
		shadowOf(web).pushEntryToHistory(home);
		// A link followed from the page must load in the same WebView.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://wx.wsq.qq.com/topic/1");
		assertEquals("http://wx.wsq.qq.com/topic/1", shadowOf(web).getLastLoadedUrl());
		shadowOf(web).pushEntryToHistory("http://wx.wsq.qq.com/topic/1");

		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first back returns to the home page without finishing. The second only shows the
		// press-again toast, and the third finishes the activity.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals(home, web.getUrl());
		assertFalse(a.isFinishing());
		a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(a.isFinishing());

		// a load that fails after the page has left its screen still says so
		main.pause().stop().destroy();
		// -2 is WebViewClient.ERROR_HOST_LOOKUP. The error arrives after the activity is destroyed
		// and must still show the failure toast.
		shadowOf(web).getWebViewClient().onReceivedError(web, -2, "offline", home);
		assertEquals("页面 加载还是失败了,请重新加载!", ShadowToast.getTextOfLatestToast());
	}
}
