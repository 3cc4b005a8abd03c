/*
 * Tests the flow that starts from the user's own photo. A picked gallery or camera photo goes
 * through AdjustPhotoShapeActivity into HairTryFinalActivity, where hairs are tried from the
 * strip, its tabs and a shake, and results are saved, uploaded and shared. Other tests cover the
 * network-drop notice and the two nine-grid makeover screens. Each test starts with StubServer
 * reset, an accelerometer registered and a MainActivity whose random hair has landed. Helpers
 * chain activities by hand: they take the intent the current activity started, pause and stop that
 * activity, then build the next one from the intent.
 */
package com.app.choumei.hairstyle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.app.choumei.hairstyle.common.HorizontalListView;
import com.app.choumei.hairstyle.common.MyImageView;
import com.app.choumei.hairstyle.common.ShareListChooseDialog;
import com.app.choumei.hairstyle.common.SingleMultiTouchImageView;
import com.app.choumei.hairstyle.db.DatabaseService;
import com.app.choumei.hairstyle.utils.SaveOrLoadImage;
import com.app.choumei.hairstyle.vo.HairstyleCategory;
import com.app.choumei.hairstyle.vo.HairstyleVO;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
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
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OwnPhotoAndMakeoverTest {

	private final Context app = RuntimeEnvironment.getApplication();
	private ActivityController<MainActivity> mainController;
	private MainActivity main;
	private ActivityController<AdjustPhotoShapeActivity> adjustController;
	private AdjustPhotoShapeActivity adjust;
	private ActivityController<HairTryFinalActivity> tryOnController;
	/**
	 * Registered before MainActivity is built, so the sensor exists from the activity's first
	 * start and shake events can be sent to it.
	 */
	private Sensor accelerometer;

	@Before
	public void setUp() throws InterruptedException {
		StubServer.start();
		// The upload counts asserted later assume the server holds nothing from an earlier test.
		StubServer.reset();
		accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(accelerometer);
		mainController = Robolectric.buildActivity(MainActivity.class).setup();
		main = mainController.get();
		// Waiting here keeps the tab's own random-hair load from landing after a test has already
		// changed the hair.
		TryOnTabTest.hairLanded(main);
	}

	@After
	public void tearDown() {
		// currentGender is static, so a gender set by one test would otherwise carry into the
		// next.
		UILApplication.currentGender = null;
	}

	/** Idles the main looper (clock moving 100 ms a step, background threads given time) until done or 100 steps. */
	private static boolean waitFor(BooleanSupplier done) {
		return waitFor(done, 100);
	}

	/**
	 * Each step sleeps 50 ms of real time so background threads can progress, then advances the
	 * looper clock 100 ms and runs due messages; 100 steps is therefore about 5 s real and 10 s
	 * simulated. The final check is returned, so callers may assert it or ignore a timeout.
	 */
	private static boolean waitFor(BooleanSupplier done, int steps) {
		for (int i = 0; i < steps && !done.getAsBoolean(); i++) {
			try {
				// An interrupt only cuts the current sleep short; the loop keeps going.
				Thread.sleep(50);
			} catch (InterruptedException e) {
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		return done.getAsBoolean();
	}

	/**
	 * Writes a solid-colour w by h PNG to f, creating parent folders, and returns f so a call can
	 * be passed on directly.
	 */
	private File png(File f, int w, int h, int color) throws Exception {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		f.getParentFile().mkdirs();
		FileOutputStream o = new FileOutputStream(f);
		// PNG is lossless, so the quality argument has no effect on the pixels.
		b.compress(Bitmap.CompressFormat.PNG, 100, o);
		o.close();
		return f;
	}

	private PopupWindow takePhotoMenu() {
		main.findViewById(R.id.takephoto).performClick();
		// The menu is a PopupWindow, so it is found through the application shadow rather than the
		// activity's views.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** Picks the photo from the gallery as the try-on tab's menu does: AdjustPhotoShapeActivity opens on it. */
	private void pickFromGallery(File photo) {
		takePhotoMenu().getContentView().findViewById(R.id.menu_localphoto).performClick();
		// The gallery item starts an ACTION_PICK activity for a result; the assertion fails if
		// something else was started.
		Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The result carries the photo as a file Uri, as a gallery app would return it.
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		// Main is paused and stopped as it would be under the new activity, before
		// AdjustPhotoShapeActivity is built from the intent main started.
		mainController.pause().stop();
		adjustController = Robolectric.buildActivity(AdjustPhotoShapeActivity.class, shadowOf(main).getNextStartedActivity()).setup();
		adjust = adjustController.get();
	}

	/** "next" on the adjusted photo: HairTryFinalActivity opens and shows its first hair. */
	private HairTryFinalActivity next() {
		adjust.findViewById(R.id.nextStep).performClick();
		Intent next = shadowOf(adjust).getNextStartedActivity();
		adjustController.pause().stop();
		tryOnController = Robolectric.buildActivity(HairTryFinalActivity.class, next).setup();
		SingleMultiTouchImageView hair = (SingleMultiTouchImageView) tryOnController.get().findViewById(R.id.free_hair_iv);
		// The Img held before the screen's own load is kept, so the wait can tell when a new one
		// has replaced it.
		SingleMultiTouchImageView.Img before = hair.getmImage();
		// The wait's result is ignored: after 100 steps the activity is returned even if no hair
		// arrived.
		waitFor(() -> hair.getmImage() != null && hair.getmImage() != before);
		return tryOnController.get();
	}

	private HairTryFinalActivity ownPhotoTryOn() throws Exception {
		// A 300x400 solid red photo, picked from the gallery and taken on to the try-on.
		pickFromGallery(png(new File(app.getExternalCacheDir(), "gallery.png"), 300, 400, Color.RED));
		return next();
	}

	private static Bitmap shown(ImageView v) {
		// Assumes a BitmapDrawable; any other drawable fails with a ClassCastException.
		return ((BitmapDrawable) v.getDrawable()).getBitmap();
	}

	private static Bitmap hairOn(HairTryFinalActivity t) {
		SingleMultiTouchImageView.Img img = ((SingleMultiTouchImageView) t.findViewById(R.id.free_hair_iv)).getmImage();
		// Null while the hair view has no Img yet, so callers can poll it.
		return img == null ? null : ((BitmapDrawable) img.getDrawable()).getBitmap();
	}

	private Bitmap asset(String path) throws Exception {
		// Decoded from the app's assets, for pixel-exact sameAs comparisons with what the screen
		// shows.
		return BitmapFactory.decodeStream(app.getAssets().open(path));
	}

	private static View withText(View v, String text) {
		// Only a shown TextView matches, so hidden copies of the same text are skipped.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()) && v.isShown()) {
			return v;
		}
		// Depth-first in child order; the first match wins and null means nothing shown carries
		// the text.
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = withText(((ViewGroup) v).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static boolean croutonShows(Activity a, int textRes) {
		// A message counts only while it is displayed in this activity's window.
		return withText(a.getWindow().getDecorView(), a.getString(textRes)) != null;
	}

	@Test
	public void galleryPhotoIsFitUnderTheMaskAndCarriedToTheTryOn() throws Exception {
		File photo = png(new File(app.getExternalCacheDir(), "gallery.png"), 300, 400, Color.RED);
		pickFromGallery(photo);
		// The adjust screen receives the picked file's absolute path as the imgPath extra.
		assertEquals(photo.getAbsolutePath(), adjust.getIntent().getStringExtra("imgPath"));
		assertNotNull(((ImageView) adjust.findViewById(R.id.zhezhao_iv)).getDrawable());
		HairTryFinalActivity t = next();

		// Static bitmaps left by AdjustPhotoShapeActivity: maskedPhoto with the mask applied,
		// plainPhoto without it.
		Bitmap bim1 = AdjustPhotoShapeActivity.maskedPhoto, bim2 = AdjustPhotoShapeActivity.plainPhoto;
		// The plain photo is scaled to the preview area's width.
		assertEquals(adjust.findViewById(R.id.preview_area).getWidth(), bim2.getWidth());
		assertEquals(Color.RED, bim2.getPixel(bim2.getWidth() / 2, bim2.getHeight() / 2));
		assertEquals(Color.RED, bim1.getPixel(bim1.getWidth() / 2, bim1.getHeight() / 2));
		// The centre stays red in both, but the corner pixel must differ, showing the mask changed
		// the edge.
		assertNotEquals(bim2.getPixel(2, 2), bim1.getPixel(2, 2));
		// The try-on shows the very plainPhoto instance, not a copy.
		assertSame(bim2, shown((ImageView) t.findViewById(R.id.somebody)));
	}

	/** The platform's media scanner, which the host lacks: it scans the camera's output file as itself. */
	public static class MediaScanner extends ContentProvider {
		public boolean onCreate() {
			return true;
		}

		/**
		 * Ignores method and extras, treats arg as a file path and answers with that file's Uri
		 * under EXTRA_STREAM.
		 */
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		/**
		 * The remaining operations are inert, answering null or 0.
		 */
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			return null;
		}

		public String getType(Uri u) {
			return null;
		}

		public Uri insert(Uri u, ContentValues v) {
			return null;
		}

		public int delete(Uri u, String s, String[] a) {
			return 0;
		}

		public int update(Uri u, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	@Test
	public void cameraPhotoGoesToAdjustingAndAFailedPickStaysWithAMessage() throws Exception {
		ProviderInfo media = new ProviderInfo();
		media.authority = MediaStore.AUTHORITY;
		// Registering under MediaStore.AUTHORITY sends calls for that authority to MediaScanner.
		Robolectric.buildContentProvider(MediaScanner.class).create(media);
		takePhotoMenu().getContentView().findViewById(R.id.menu_camera).performClick();
		Intent capture = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		// The camera is asked to write into a file named temp.jpg.
		Uri out = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertEquals("temp.jpg", new File(out.getPath()).getName());
		// Writes a blue image where the camera would, before the result arrives.
		png(new File(out.getPath()), 300, 400, Color.BLUE);
		// The result has no data, so the activity must use the output path it chose itself.
		shadowOf(main).receiveResult(capture, Activity.RESULT_OK, null);
		Intent adjustIntent = shadowOf(main).getNextStartedActivity();
		assertEquals(out.getPath(), adjustIntent.getStringExtra("imgPath"));

		// Clears the queue so the null check further down sees only what the failed pick starts.
		shadowOf(main).clearNextStartedActivities();
		takePhotoMenu().getContentView().findViewById(R.id.menu_localphoto).performClick();
		Intent pick = shadowOf(main).getNextStartedActivity();
		// RESULT_OK with an empty intent has no data Uri: no activity may start, and
		// open_local_picfail must be shown.
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent());
		assertNull(shadowOf(main).getNextStartedActivity());
		assertTrue(croutonShows(main, R.string.open_local_picfail));
	}

	/** A hair downloaded into a category, as the catalogue's download leaves it: rows and the try-on file. */
	private Bitmap downloaded(String cid, String cname, String hairId) throws Exception {
		// Saves a category row; with a null hairId the category stays empty and null is returned.
		DatabaseService ds = new DatabaseService(app);
		HairstyleCategory c = new HairstyleCategory();
		c.setId(cid);
		c.setCateName(cname);
		ds.saveSingleHairCategory(c);
		if (hairId == null) {
			return null;
		}
		HairstyleVO hv = new HairstyleVO();
		hv.setId(hairId);
		hv.setCategoryID(cid);
		// The try image is stored as a path; the positions are stored as strings.
		hv.setpTry("try/" + hairId + ".png");
		hv.setpShow("http://news.hairapp.example/mobile/show/" + hairId + ".png");
		hv.setPositionX("100");
		hv.setPositionY("35");
		ds.saveHairDownload(hv, 1);
		// The try image goes into the external cache under the name Md5FileNameGenerator gives its
		// full try URL.
		File f = new File(app.getExternalCacheDir(), Md5FileNameGenerator.generator("http://news.hairstyle.example/mobile/try/" + hairId + ".png"));
		// Returns the green 180x150 image decoded from that file, so a test can compare it with
		// sameAs against what the try-on shows.
		return BitmapFactory.decodeFile(png(f, 180, 150, Color.GREEN).getPath());
	}

	private static void clickHair(HairTryFinalActivity t, int position) {
		HorizontalListView strip = (HorizontalListView) t.findViewById(R.id.listview);
		// Items appear only after the strip has laid them out, so this waits until the child at
		// position exists.
		waitFor(() -> strip.getChildCount() > position);
		strip.getChildAt(position).findViewById(R.id.hairimage).performClick();
	}

	@Test
	public void hairsFromTheStripAndShakeAreTriedOnTheOwnPhoto() throws Exception {
		// With Male set, shake hairs are expected to come from the hairshake_male assets.
		UILApplication.currentGender = "Male";
		downloaded("11", "短发", null);
		// Category "11" stays empty; category "12" holds hair 105, whose try image is the green
		// bitmap.
		Bitmap green = downloaded("12", "长发", "105");
		HairTryFinalActivity t = ownPhotoTryOn();
		String[] shake = t.getAssets().list("hairshake_male");
		// The first hair on the own photo is expected to be the first listed shake asset.
		assertTrue(hairOn(t).sameAs(asset("hairshake_male/" + shake[0])));

		HorizontalListView strip = (HorizontalListView) t.findViewById(R.id.listview);
		ViewPager tabs = (ViewPager) t.findViewById(R.id.slideMenu);
		View previous = t.findViewById(R.id.ivPreviousButton), next = t.findViewById(R.id.ivNextButton);
		// Before any tab is tapped the strip holds three items, the first of them female_.
		assertEquals(3, strip.getAdapter().getCount());
		assertTrue(((HairstyleVO) strip.getAdapter().getItem(0)).getId().startsWith("female_"));
		withText(tabs, "男士").performClick();
		// Tapping "男士" is expected to refill the strip with male_ items.
		waitFor(() -> ((HairstyleVO) strip.getAdapter().getItem(0)).getId().startsWith("male_"));
		clickHair(t, 0);
		String male = ((HairstyleVO) strip.getAdapter().getItem(0)).getpTry();
		// An unconditional 10 steps (about 0.5 s real, 1 s simulated), since there is no earlier
		// Img to compare against.
		waitFor(() -> false, 10);
		assertTrue(hairOn(t).sameAs(asset("hairs/" + male)));

		// On page 0 only the next arrow shows; after it page 1 is current, and since next hides
		// there, page 1 is the last page.
		assertEquals(View.INVISIBLE, previous.getVisibility());
		assertEquals(View.VISIBLE, next.getVisibility());
		next.performClick();
		assertEquals(1, tabs.getCurrentItem());
		assertEquals(View.VISIBLE, previous.getVisibility());
		assertEquals(View.INVISIBLE, next.getVisibility());
		// "长发" is category "12", so the strip shows exactly its one hair, 105.
		withText(tabs, "长发").performClick();
		waitFor(() -> strip.getAdapter().getCount() == 1);
		clickHair(t, 0);
		assertTrue(waitFor(() -> hairOn(t).sameAs(green)));
		// Trying hair 105 clears its new-download flag in the database.
		assertFalse(new DatabaseService(app).isHairNewDownload("105"));
		previous.performClick();
		assertEquals(0, tabs.getCurrentItem());

		// Two accelerometer readings 100 ms apart (timestamps 10.0 s and 10.1 s in nanoseconds) in
		// which x jumps from 0 to 25, read as a shake that brings the second shake asset.
		shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] { 0, 0, 9.8f }).setTimestamp(10000000000L).build());
		shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] { 25, 0, 9.8f }).setTimestamp(10100000000L).build());
		Bitmap second = asset("hairshake_male/" + shake[1]);
		assertTrue(waitFor(() -> hairOn(t).sameAs(second)));

		ImageView head = (ImageView) t.findViewById(R.id.try_head_btn);
		ImageView somebody = (ImageView) t.findViewById(R.id.somebody);
		// The first click shows the masked photo and switches the button to no_mask_button_normal;
		// the second restores the plain photo and mask_button_normal.
		head.performClick();
		assertSame(AdjustPhotoShapeActivity.maskedPhoto, shown(somebody));
		assertEquals(R.drawable.no_mask_button_normal, shadowOf(head.getBackground()).getCreatedFromResId());
		head.performClick();
		assertSame(AdjustPhotoShapeActivity.plainPhoto, shown(somebody));
		assertEquals(R.drawable.mask_button_normal, shadowOf(head.getBackground()).getCreatedFromResId());

		t.findViewById(R.id.open_more_screen).performClick();
		// The more button opens ViewMoreHairsActivity.
		assertEquals(ViewMoreHairsActivity.class.getName(), shadowOf(t).getNextStartedActivity().getComponent().getClassName());
	}

	private static ShareListChooseDialog shareDialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		// Null unless the latest dialog is a showing ShareListChooseDialog, so it doubles as the
		// dialog-is-up check.
		return d instanceof ShareListChooseDialog && d.isShowing() ? (ShareListChooseDialog) d : null;
	}

	private static List<ShadowContentResolver.InsertStatement> galleryInserts(Activity a) {
		// Every insert made through the activity's ContentResolver, as recorded by Robolectric.
		return shadowOf(a.getContentResolver()).getInsertStatements();
	}

	@Test
	public void savedResultIsUploadedKeptInHistoryAndGalleryAndOffered() throws Exception {
		HairTryFinalActivity t = ownPhotoTryOn();
		// One save is expected to upload, keep a file, add a gallery entry and then open the share
		// dialog.
		t.findViewById(R.id.try_download_btn).performClick();
		assertTrue(waitFor(() -> shareDialog() != null));
		List<String> names = StubServer.uploads();
		// Exactly one upload; its name is also the file kept in the save folder.
		assertEquals(1, names.size());
		File kept = new File(SaveOrLoadImage.getSaveExternalCacheDir(t), names.get(0));
		assertTrue(kept.isFile());
		// The saved result is rendered at topContainer's width.
		assertEquals(t.findViewById(R.id.topContainer).getWidth(), BitmapFactory.decodeFile(kept.getPath()).getWidth());
		List<ShadowContentResolver.InsertStatement> inserts = galleryInserts(t);
		assertEquals(1, inserts.size());
		// The gallery entry goes into external images under the kept file's name.
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, inserts.get(0).getUri());
		assertEquals(kept.getName(), inserts.get(0).getContentValues().getAsString(MediaStore.Images.Media.DISPLAY_NAME));
		ShareListChooseDialog d = shareDialog();
		// The dialog is expected to take more than half the window's width.
		assertTrue(d.getWindow().getDecorView().getWidth() * 2 > t.getWindow().getDecorView().getWidth());
		for (int b : new int[] { R.id.btnToWeixin, R.id.btnToWeixinfriends, R.id.btnToqqZone, R.id.btnToSinaWeibo, R.id.btnToTencWeibo }) {
			// Toasts are reset and the dialog reshown for each button, so each check sees only
			// that button's toast.
			ShadowToast.reset();
			d.show();
			d.findViewById(b).performClick();
			assertTrue(waitFor(() -> ShadowToast.showedToast("分享成功")));
		}

		// With the server stopped, a second save shows the savetolocal message and still adds a
		// gallery entry.
		StubServer.stop();
		t.findViewById(R.id.try_download_btn).performClick();
		assertTrue(waitFor(() -> croutonShows(t, R.string.savetolocal)));
		assertEquals(2, galleryInserts(t).size());
		String raw = galleryInserts(t).get(1).getContentValues().getAsString(MediaStore.Images.Media.DISPLAY_NAME);
		// That entry's display name is a file in the external storage root, while the save folder
		// still holds only the first file and no share dialog opens.
		assertTrue(new File(Environment.getExternalStorageDirectory(), raw).isFile());
		assertEquals(1, SaveOrLoadImage.getSaveExternalCacheDir(t).list().length);
		assertNull(shareDialog());
	}

	@Test
	public void droppedConnectionShowsTheNetworkNotice() throws Exception {
		HairTryFinalActivity t = ownPhotoTryOn();
		// Removing the mobile network's info makes the connection look dropped.
		shadowOf((ConnectivityManager) t.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		Intent drop = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
		// The broadcast is handed straight to each registered receiver, so no looper has to
		// deliver it.
		for (BroadcastReceiver r : shadowOf(t.getApplication()).getReceiversForIntent(drop))
			r.onReceive(t, drop);
		assertTrue(croutonShows(t, R.string.internetfail));
	}

	private static void waitForGrid(Activity a) {
		// Up to 300 steps (about 15 s real, 30 s simulated); a timeout is caught by the assertion
		// below rather than by the wait.
		waitFor(() -> a.findViewById(R.id.loading_layout).getVisibility() == View.GONE, 300);
		assertEquals(View.GONE, a.findViewById(R.id.loading_layout).getVisibility());
		// The bottom bar shows once the grid has loaded.
		assertEquals(View.VISIBLE, a.findViewById(R.id.bottomView).getVisibility());
	}

	/**
	 * The nine grid cells in order; cell i pairs with the file whose name starts with i.
	 */
	private static final int[] CELLS = { R.id.img1, R.id.img2, R.id.img3, R.id.img4, R.id.img5, R.id.img6, R.id.img7, R.id.img8, R.id.img9 };

	@Test
	public void nineGridFromTheTryOnTabIsRerolledConfirmedSavedAndShared() throws Exception {
		main.findViewById(R.id.one_key_changeIv).performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		mainController.pause().stop();
		OneKeyChangeActivity o = Robolectric.buildActivity(OneKeyChangeActivity.class, open).setup().get();
		waitForGrid(o);
		for (int i = 0; i < 9; i++) {
			assertNotNull(((MyImageView) o.findViewById(CELLS[i])).bitmap);
			// Each cell has a bitmap and a file named HeadPortraitDir + i + "cf_onekey".
			assertTrue(new File(MyFragment.HeadPortraitDir + i + "cf_onekey").isFile());
		}
		MyImageView first = (MyImageView) o.findViewById(R.id.img1);
		Bitmap before = first.bitmap;
		first.performClick();
		waitFor(() -> first.bitmap != before);
		// Tapping one cell rerolls it: a new bitmap object must replace the old one.
		assertNotSame(before, first.bitmap);

		o.findViewById(R.id.change_allIv).performClick();
		// Rerolling all shows the loading layer until the whole grid is rendered again.
		assertEquals(View.VISIBLE, o.findViewById(R.id.loading_layout).getVisibility());
		waitForGrid(o);

		o.findViewById(R.id.change_okIv).performClick();
		Intent confirmed = shadowOf(o).getNextStartedActivity();
		// Confirming starts OneKeyChangeConfirmedActivity with the confirm file's path as Path.
		assertEquals(MyFragment.HeadPortraitDir + "onekey_change_confirm", confirmed.getStringExtra("Path"));
		OneKeyChangeConfirmedActivity c = Robolectric.buildActivity(OneKeyChangeConfirmedActivity.class, confirmed).setup().get();
		// shareImageUrl is "" until the upload answers; the server must hold exactly that one
		// upload.
		waitFor(() -> !"".equals(c.shareImageUrl));
		assertEquals(Arrays.asList(c.shareImageUrl), StubServer.uploads());

		c.findViewById(R.id.onekey_change_saveIv).performClick();
		// Saving adds a gallery entry named "百变", shows a custom toast in toast_desc and, last of
		// all, broadcasts a media-scanner scan.
		assertEquals("百变", galleryInserts(c).get(0).getContentValues().getAsString(MediaStore.Images.Media.DISPLAY_NAME));
		assertTrue(ShadowToast.showedCustomToast("百变保存成功", R.id.toast_desc));
		List<Intent> sent = shadowOf(c.getApplication()).getBroadcastIntents();
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, sent.get(sent.size() - 1).getAction());

		c.findViewById(R.id.onekey_change_shareIv).performClick();
		// The share button opens a menu dialog; one of its entries must report "分享成功".
		Dialog menu = ShadowDialog.getLatestDialog();
		assertTrue(menu.isShowing());
		menu.findViewById(R.id.share_wxchatRl).performClick();
		assertTrue(waitFor(() -> ShadowToast.showedToast("分享成功")));
	}

	@Test
	public void nineGridFromTheOwnPhotoIsRenderedAndConfirmed() throws Exception {
		HairTryFinalActivity t = ownPhotoTryOn();
		t.findViewById(R.id.try_go_btn).performClick();
		// The try-on is paused and stopped while OneKeyChangeFinalActivity is built from the
		// intent it started.
		tryOnController.pause().stop();
		OneKeyChangeFinalActivity o = Robolectric.buildActivity(OneKeyChangeFinalActivity.class,
				shadowOf(t).getNextStartedActivity()).setup().get();
		waitForGrid(o);
		for (int i = 0; i < 9; i++) {
			assertNotNull(((MyImageView) o.findViewById(CELLS[i])).bitmap);
			// Own-photo grid files end in "tf_onekey".
			assertTrue(new File(MyFragment.HeadPortraitDir + i + "tf_onekey").isFile());
		}
		o.findViewById(R.id.change_okIv).performClick();
		Intent confirmed = shadowOf(o).getNextStartedActivity();
		assertEquals(OneKeyChangeConfirmedActivity.class.getName(), confirmed.getComponent().getClassName());
		assertEquals(MyFragment.HeadPortraitDir + "onekey_change_final_confirm", confirmed.getStringExtra("Path"));

		// Back on the try-on, broadcasts are cleared so only those sent by the next hair change
		// are checked.
		tryOnController.restart().start().resume();
		shadowOf(t.getApplication()).clearBroadcastIntents();
		Bitmap before = hairOn(t);
		clickHair(t, 1);
		// Waits up to 300 steps for the second strip hair to replace the current one; none of the
		// broadcasts sent may carry the UpdateImgAction action.
		assertTrue(waitFor(() -> hairOn(t) != before, 300));
		for (Intent sent : shadowOf(t.getApplication()).getBroadcastIntents())
			assertNotEquals("com.app.choumei.OneKeyChangeFinalActivity.UpdateImgAction", sent.getAction());
	}
}
