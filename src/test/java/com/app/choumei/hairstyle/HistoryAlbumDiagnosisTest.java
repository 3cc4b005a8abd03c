/*
 * Robolectric tests for the me tab's try-on history, own try-on photos, hair album and style
 * diagnosis, run against StubServer with user 1 logged in. setUp stores that login, builds
 * MainActivity and switches to the me tab, so every test starts there. The open helper taps a row
 * and builds the screen its intent names, and png writes the picture files the screens read.
 * waitFor polls while advancing the main looper and fails the test on timeout. Results are checked
 * both in the views and in StubServer's user and request records.
 */
package com.app.choumei.hairstyle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.choumei.hairstyle.adapter.MyHairAlbumAdapter;
import com.app.choumei.hairstyle.common.MyImageView;
import com.app.choumei.hairstyle.common.UserHairAlbumEntity;
import com.app.choumei.hairstyle.db.UserDiagnoseBookDbService;
import com.app.choumei.hairstyle.utils.ImageCacheManager;
import com.app.choumei.hairstyle.utils.SaveOrLoadImage;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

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

/** Jobs of the me tab: try-on history, hair album, style diagnosis. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HistoryAlbumDiagnosisTest {

	/**
	 * Built in setUp with the me tab selected; open and several tests start from its rows.
	 */
	private MainActivity main;

	@Before
	public void setUp() {
		StubServer.start();
		StubServer.reset();
		// The login goes into the same UserInfo preferences FeedsAndPostersTest uses, with a user
		// name added, and is mirrored in the static CurrentUserId.
		RuntimeEnvironment.getApplication().getSharedPreferences("UserInfo", Context.MODE_PRIVATE).edit()
				.putString("user_id", "1").putString("user_name", "小美").commit();
		UILApplication.CurrentUserId = "1";
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.main_myTv).performClick();
		idle();
	}

	@After
	public void tearDown() throws InterruptedException {
		// These static fields outlive a test, so the user id and both diagnosis-book URLs are
		// cleared here.
		UILApplication.CurrentUserId = "";
		TryOnTabTest.hairLanded(main);
		UILApplication.UserDiagnoseBookShareImgUrl = null;
		UILApplication.UserDiagnoseBookCallBackUrl = null;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Polls up to 300 rounds, about 15 s, each sleeping 50 ms and advancing the looper 50 ms.
		// Unlike the feed tests' waitFor, it asserts the condition, so a timeout fails the test.
		for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
		assertTrue(done.getAsBoolean());
	}

	/** Taps a row of the me tab and starts the screen it asks for. */
	private <T extends Activity> T open(int row, Class<T> screen) {
		main.findViewById(row).performClick();
		Intent i = shadowOf(main).getNextStartedActivity();
		// The row's intent must name the expected screen; that screen is built from it and the
		// looper idled so its start-up work runs.
		assertEquals(screen.getName(), i.getComponent().getClassName());
		T a = Robolectric.buildActivity(screen, i).setup().get();
		idle();
		return a;
	}

	private static GridView grid(Activity a, int id) {
		// Unwraps the pull-to-refresh container to reach the GridView that holds the adapter.
		return ((PullToRefreshGridView) a.findViewById(id)).getRefreshableView();
	}

	private static File png(File dir, String name, int size) throws Exception {
		File f = new File(dir, name);
		try (FileOutputStream out = new FileOutputStream(f)) {
			// Writes a blank square image of the given size as a lossless PNG, which is enough
			// wherever only a readable picture of known width is needed.
			Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return f;
	}

	private static void shareToWeChat() {
		ShadowDialog.getLatestDialog().findViewById(R.id.share_wxchatRl).performClick();
		idle();
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void tryOnHistoryIsViewedSharedAndDeleted() throws Exception {
		File dir = SaveOrLoadImage.getSaveExternalCacheDir(main);
		// These two files in the save cache directory make up the history, two grid items.
		png(dir, "1001_1.png", 20);
		png(dir, "1002_2.png", 20);
		MyTryOnHistoryActivity history = open(R.id.my_hair_historyRl, MyTryOnHistoryActivity.class);
		GridView grid = grid(history, R.id.hairHistoryGridView);
		assertEquals(2, grid.getAdapter().getCount());

		// Tapping the second item must open the pager on that page, index 1.
		grid.performItemClick(null, 1, 1);
		HistoryViewPagerActivity pager = Robolectric
				.buildActivity(HistoryViewPagerActivity.class, shadowOf(history).getNextStartedActivity()).setup().get();
		ViewPager pages = (ViewPager) pager.findViewById(R.id.adpager);
		assertEquals(1, pages.getCurrentItem());
		pages.setCurrentItem(0);
		pager.findViewById(R.id.share).performClick();
		shareToWeChat();

		final File first = new File(((HistoryPicture) grid.getItemAtPosition(0)).getPath());
		// A long press on the first item asks for confirmation titled with its file name.
		// Confirming deletes that file, leaving one item and one file.
		grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals(first.getName(), ((TextView) confirm.findViewById(R.id.title)).getText().toString());
		confirm.findViewById(R.id.exitBtn0).performClick();
		waitFor(() -> !first.exists());
		assertEquals(1, grid.getAdapter().getCount());
		assertEquals(1, dir.list().length);
	}

	@Test
	public void ownPhotoListShowsItsEmptyImageOnlyOnceTheLastPhotoIsDeleted() throws Exception {
		File dir = SaveOrLoadImage.getExternalCacheDir(main, ChooseHairTryHistoryFragment.INDIVIDUAL_DIR_USER);
		png(dir, "a.png", 20);
		png(dir, "b.png", 20);
		// The fragment is hosted in a bare FragmentActivity. After each of the two deletions the
		// count is checked, and the empty image must show only once it reaches zero.
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ChooseHairTryHistoryFragment()).commit();
		idle();
		GridView grid = (GridView) host.findViewById(R.id.gridview);
		for (int left = 1; left >= 0; left--) {
			grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
			ShadowDialog.getLatestDialog().findViewById(R.id.exitBtn0).performClick();
			idle();
			assertEquals(left, grid.getAdapter().getCount());
			assertEquals(left == 0 ? View.VISIBLE : View.GONE, host.findViewById(R.id.noTry).getVisibility());
		}
	}

	@Test
	public void albumPhotoIsUploadedShownAndDeleted() throws Exception {
		final MyHairAlbumActivity album = open(R.id.my_hair_AlbumRl, MyHairAlbumActivity.class);
		// An empty album shows its tips first.
		waitFor(() -> album.findViewById(R.id.tips_Rl).getVisibility() == View.VISIBLE);

		album.findViewById(R.id.my_hair_albumCameraRl).performClick();
		shadowOf(album.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.menu_localphoto)
				.performClick();
		// For the local-photo path, the picker's result is a file URI of a 300 px picture. By the
		// success toast, progress must read 100% and the server album must hold one entry.
		Intent pick = shadowOf(album).getNextStartedActivityForResult().intent;
		File photo = png(main.getExternalCacheDir(), "pick.png", 300);
		shadowOf(album).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		TextView progress = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.uploading_progressTv);
		final StubServer.User user = StubServer.user("1");
		waitFor(() -> ShadowToast.showedToast("上传图片成功"));
		assertEquals("100%", progress.getText().toString());
		assertEquals(1, user.album.size());
		GridView grid = grid(album, R.id.my_hair_album_GridView);
		assertEquals(1, grid.getAdapter().getCount());
		assertTrue(grid.isShown());

		// A second album screen must list the upload from the server with the same id and open it
		// in the show screen.
		final MyHairAlbumActivity again = open(R.id.my_hair_AlbumRl, MyHairAlbumActivity.class);
		final GridView list = grid(again, R.id.my_hair_album_GridView);
		waitFor(() -> list.getAdapter().getCount() == 1);
		UserHairAlbumEntity entity = (UserHairAlbumEntity) list.getItemAtPosition(0);
		assertEquals(user.album.get(0), entity.getUserPhotoId());
		list.performItemClick(null, 0, 0);
		final MyHairAlbumShowActivity show = Robolectric
				.buildActivity(MyHairAlbumShowActivity.class, shadowOf(again).getNextStartedActivity()).setup().get();
		waitFor(() -> ((ImageView) show.findViewById(R.id.my_album_showIv)).getDrawable() != null);

		final PullToRefreshGridView pull = (PullToRefreshGridView) again.findViewById(R.id.my_hair_album_GridView);
		// With a single photo there is no next page, so a pull-up gives the last-page toast.
		pullUp(pull);
		assertEquals("已是最后一页", ShadowToast.getTextOfLatestToast());

		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
		// Confirming the delete must empty both the server album and the grid. The grid's refresh
		// is then waited out before the camera path starts.
		waitFor(() -> ShadowToast.showedToast("删除成功"));
		assertTrue(user.album.isEmpty());
		assertEquals(0, list.getAdapter().getCount());
		waitFor(() -> !pull.isRefreshing());

		again.findViewById(R.id.my_hair_albumCameraRl).performClick();
		shadowOf(again.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.menu_camera).performClick();
		// For the camera path, the result carries the photo as a bitmap in the data extra. It must
		// be uploaded and leave one file in CameraCaptureDir.
		shadowOf(again).receiveResult(shadowOf(again).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)));
		waitFor(() -> user.album.size() == 1);
		assertEquals(1, new File(MyHairAlbumActivity.CameraCaptureDir).list().length);
	}

	private static void pullUp(PullToRefreshGridView pull) {
		long t = SystemClock.uptimeMillis();
		// Down at y 400, then small moves to 370 and 360 before one long move to 100 and the up
		// there. This drags the grid 300 px upward, with every event sharing one timestamp.
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 400 }, { MotionEvent.ACTION_MOVE, 370 },
				{ MotionEvent.ACTION_MOVE, 360 }, { MotionEvent.ACTION_MOVE, 100 }, { MotionEvent.ACTION_UP, 100 } }) {
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 100, e[1], 0));
		}
	}

	@Test
	public void albumPageThatFailedToLoadIsAskedForAgain() throws Exception {
		TryOnTabTest.hairLanded(main);
		StubServer.stop();
		MyHairAlbumActivity album = open(R.id.my_hair_AlbumRl, MyHairAlbumActivity.class);
		// The album opens with the server down, and its first load ends in one toast.
		waitFor(() -> ShadowToast.shownToastCount() == 1);
		final PullToRefreshGridView pull = (PullToRefreshGridView) album.findViewById(R.id.my_hair_album_GridView);
		// The pull-up must fail as well, giving the network-error toast as the second one. After
		// the restart, another pull-up must reach /Mcmperson/myupload and stop refreshing.
		pullUp(pull);
		waitFor(() -> ShadowToast.shownToastCount() == 2);
		assertEquals("网络好像出了点问题~", ShadowToast.getTextOfLatestToast());
		waitFor(() -> !pull.isRefreshing());
		StubServer.start();
		pullUp(pull);
		waitFor(() -> StubServer.plainRequests().contains("/Mcmperson/myupload") && !pull.isRefreshing());
	}

	@Test
	public void albumRowShowsItsOwnPhotoAndALocalPhotoFitsTheScreen() throws Exception {
		File cached = ImageCacheManager.getImageCache("UserHairAlbum", "101.png");
		// With the cached copy deleted, the far photo has to be downloaded.
		cached.delete();
		UserHairAlbumEntity far = new UserHairAlbumEntity(), near = new UserHairAlbumEntity();
		far.setImg("http://news.hairstyle.example/mobile/try/101.png");
		near.setImg(png(main.getExternalCacheDir(), "near.png", 40).getPath());
		MyHairAlbumAdapter adapter = new MyHairAlbumAdapter(main, new ArrayList<UserHairAlbumEntity>(Arrays.asList(far, near)));
		View row = adapter.getView(0, null, new GridView(main));
		// The row is reused once its download has reached the server, and before its result is delivered.
		for (int i = 0; i < 300 && !StubServer.plainRequests().contains("/mobile/try/101.png"); i++)
			Thread.sleep(50);
		adapter.getView(1, row, new GridView(main));
		// After the far photo's file is cached and the looper has run ten more rounds, the reused
		// row must still show the near photo, 40 px wide. The late download must not land in the
		// row.
		waitFor(cached::exists);
		for (int i = 0; i < 10; i++) {
			Thread.sleep(50);
			idle();
		}
		assertEquals(40, ((MyImageView) row.findViewById(R.id.collect_image)).bitmap.getWidth());

		Intent show = new Intent(main, MyHairAlbumShowActivity.class)
				.putExtra("ImageUrl", png(main.getExternalCacheDir(), "big.png", 1600).getPath());
		ImageView iv = (ImageView) Robolectric.buildActivity(MyHairAlbumShowActivity.class, show).setup().get()
				.findViewById(R.id.my_album_showIv);
		// A 1600 px picture must be shown at least as wide as the screen and under twice its
		// width; on a 480 px screen that allows widths from 480 to 959.
		int w = ((BitmapDrawable) iv.getDrawable()).getBitmap().getWidth(), screen = main.getResources().getDisplayMetrics().widthPixels;
		assertTrue(w + " for " + screen, w >= screen && w < 2 * screen);
	}

	@Test
	public void diagnosisAnsweredAfterTheScreenIsLeftIsStillStored() throws Exception {
		main.findViewById(R.id.my_hairStyle_Rl).performClick();
		ActivityController<MyHairStyleActivity> c = Robolectric.buildActivity(MyHairStyleActivity.class,
				shadowOf(main).getNextStartedActivity()).setup();
		c.get().findViewById(R.id.diagnose_book_diagnoseBtn).performClick();
		idle();
		// The answers, the confirm and the screen's destruction all happen while holding
		// StubServer.DATA's lock. User 1's local book must still appear after the lock is
		// released.
		synchronized (StubServer.DATA) {
			for (int id : new int[] { R.id.femaleRl, R.id.yuanRl, R.id.middleRl, R.id.sharpRl, R.id.my_diagnose_confirm }) {
				c.get().findViewById(id).performClick();
			}
			c.pause().stop().destroy();
		}
		waitFor(() -> new UserDiagnoseBookDbService(main).getUserBookFromDb("1") != null);
	}

	@Test
	public void diagnosisNeedsEveryGroupAndMakesTheSharedBook() throws Exception {
		final MyHairStyleActivity style = open(R.id.my_hairStyle_Rl, MyHairStyleActivity.class);
		// Without a book, the no-book layout shows, and sharing asks for a diagnosis first.
		assertEquals(View.VISIBLE, style.findViewById(R.id.diagnose_book_noBookRl).getVisibility());
		style.findViewById(R.id.my_hairstyle_shareTv).performClick();
		assertEquals("请先进行发型诊断", ShadowToast.getTextOfLatestToast());
		style.findViewById(R.id.diagnose_book_diagnoseBtn).performClick();
		idle();
		assertTrue(style.findViewById(R.id.my_diagnose_confirm).isShown());

		// With one group left blank, confirm gives the incomplete toast and sends nothing to the
		// server. Choosing sharpRl completes the answers, so confirm sends them and shows the
		// book.
		for (int id : new int[] { R.id.femaleRl, R.id.yuanRl, R.id.middleRl, R.id.my_diagnose_confirm }) {
			style.findViewById(id).performClick();
		}
		assertEquals("您有未选项", ShadowToast.getTextOfLatestToast());
		assertTrue(StubServer.diagnoses().isEmpty());
		style.findViewById(R.id.sharpRl).performClick();
		style.findViewById(R.id.my_diagnose_confirm).performClick();
		waitFor(() -> style.findViewById(R.id.book_style) != null && style.findViewById(R.id.book_style).isShown());

		// The first diagnosis recorded by the server carries the answers as "2,3,2,3" in its
		// second field. The style is shown on screen and stored locally.
		assertEquals("2,3,2,3", StubServer.diagnoses().get(0)[1]);
		assertEquals("个性时尚", ((TextView) style.findViewById(R.id.book_style)).getText().toString());
		assertEquals("个性时尚", new UserDiagnoseBookDbService(style).getUserBookFromDb("1").getStyle());
		int[] icons = { R.id.book_zhifaIv, R.id.book_weijuanIv, R.id.book_juanfaIv, R.id.book_changfaIv,
				R.id.book_zhongfaIv, R.id.book_duanfaIv, R.id.book_c_liuhaiIv, R.id.book_z_liuhaiIv,
				R.id.book_d_liuhaiIv, R.id.book_h_faliangIv, R.id.book_z_faliangIv, R.id.book_q_faliangIv,
				R.id.book_g_cengciIv, R.id.book_z_cengciIv, R.id.book_d_cengciIv, R.id.book_c_wenliIv,
				R.id.book_z_wenliIv, R.id.book_l_wenliIv };
		StringBuilder shown = new StringBuilder();
		// Records the 1-based positions of the visible icons, comma separated, so six visible
		// icons out of 18 read as "1,6,7,11,15,18".
		for (int i = 0; i < icons.length; i++) {
			if (style.findViewById(icons[i]).getVisibility() == View.VISIBLE) {
				shown.append(shown.length() == 0 ? "" : ",").append(i + 1);
			}
		}
		assertEquals("1,6,7,11,15,18", shown.toString());

		LinearLayout posters = (LinearLayout) style.findViewById(R.id.diagnose_book_buttom_samestyleLl);
		// Two same-style posters are listed, and tapping the second must open PosterShowActivity
		// with group id 509.
		assertEquals(2, posters.getChildCount());
		posters.getChildAt(1).findViewById(R.id.poster_item_displayIv).performClick();
		Intent poster = shadowOf(style).getNextStartedActivity();
		assertEquals(PosterShowActivity.class.getName(), poster.getComponent().getClassName());
		assertEquals("509", poster.getStringExtra("GroupId"));

		style.findViewById(R.id.my_hairstyle_shareTv).performClick();
		shareToWeChat();
	}

	@Test
	public void bookPictureCutShortIsNotKeptAsCached() throws Exception {
		File pic = ImageCacheManager.getImageCache("DiagnoseBookMingXing", "cut.png");
		// The same cut-short check as in FeedsAndPostersTest, here through
		// ImageCacheManager.downloadImage writing into the DiagnoseBookMingXing cache.
		assertFalse(FeedsAndPostersTest.partLeftAfterDrop(pic,
				url -> ImageCacheManager.downloadImage(url, pic, new Handler(Looper.getMainLooper()), 1, null)));
	}
}
