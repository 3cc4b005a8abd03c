/*
 * Tests the try-on tab inside MainActivity: the model and random hair on first run, the more-hairs
 * badge against the server's update time, hairs chosen from the strip and its tabs, dragging,
 * shaking with sound, and the choice of a built-in model. setUp and tearDown set the static gender
 * to Female and the model picture to null, so no test inherits another's choice. Every test opens
 * the screen through start or show, which asserts hairLanded; that method is static and shared
 * with the other test classes.
 */
package com.app.choumei.hairstyle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.SoundPool;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.app.choumei.hairstyle.common.ChangeSingleMultiTouchImageView;
import com.app.choumei.hairstyle.common.HorizontalListView;
import com.app.choumei.hairstyle.db.DatabaseService;
import com.app.choumei.hairstyle.vo.HairstyleCategory;
import com.app.choumei.hairstyle.vo.HairstyleVO;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import stubserver.StubServer;

/** The try-on tab (ChangeFragment) on a 720x1280 phone, from the main screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TryOnTabTest {

	private ActivityController<MainActivity> main;
	private MainActivity a;
	private ChangeSingleMultiTouchImageView hair;
	private SensorManager sensors;
	/**
	 * JUnit 4 builds a new test instance per test, so each test registers a fresh accelerometer.
	 */
	private Sensor accel = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);

	@Before
	public void setUp() {
		StubServer.start();
		StubServer.reset();
		UILApplication.currentGender = "Female";
		UILApplication.currentUserModelPic = null;
		sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).addSensor(accel);
	}

	@After
	public void tearDown() {
		UILApplication.currentGender = "Female";
		UILApplication.currentUserModelPic = null;
	}

	/**
	 * As in the other tests: 50 ms real sleep, then 100 ms of looper time, up to 100 steps; the
	 * final check is returned.
	 */
	private boolean waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		return done.getAsBoolean();
	}

	/** Opens the main screen and waits until the random hair has landed (a new Img, not the previous tab's). */
	private void start() throws InterruptedException {
		show(Robolectric.buildActivity(MainActivity.class).setup());
	}

	private void show(ActivityController<MainActivity> c) throws InterruptedException {
		main = c;
		a = main.get();
		// The hair view is looked up once per activity; tests that open a new activity go through
		// show again.
		hair = (ChangeSingleMultiTouchImageView) a.findViewById(R.id.free_hair_iv);
		assertTrue(hairLanded(a));
	}

	/**
	 * Waits until the main screen's try-on tab has its random hair (a new Img, not the previous tab's), so that no
	 * load of one test lands in the next test's tab, which shares ChangeFragment's static Img.
	 */
	static boolean hairLanded(MainActivity main) throws InterruptedException {
		ChangeSingleMultiTouchImageView hair = (ChangeSingleMultiTouchImageView) main.findViewById(R.id.free_hair_iv);
		// Stops once an Img exists whose isFirstLoad is true, or after 100 steps; the result is
		// returned so callers can assert it.
		for (int i = 0; i < 100 && (hair.getmImage() == null || !hair.getmImage().isFirstLoad()); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		return hair.getmImage() != null && hair.getmImage().isFirstLoad();
	}

	private void close() {
		// Pending posts run first, then the activity is destroyed, so the next start builds a new
		// one.
		shadowOf(Looper.getMainLooper()).idle();
		main.pause().stop().destroy();
	}

	/** Waits for a new hair on free_hair_iv after the given one. */
	private ChangeSingleMultiTouchImageView.Img next(ChangeSingleMultiTouchImageView.Img before) throws InterruptedException {
		// Waits until the view's Img is no longer the given one, then asserts it changed and
		// returns it for the next call.
		waitFor(() -> hair.getmImage() != before);
		assertNotSame(before, hair.getmImage());
		return hair.getmImage();
	}

	private String[] copied(String assetDir) {
		// File.list returns null for a missing folder; that case becomes an empty array.
		String[] names = new File(a.getExternalCacheDir(), assetDir).list();
		return names == null ? new String[0] : names;
	}

	private SharedPreferences newHairPrefs() {
		// The "hasnewhair" preferences, which keep the server's last update time as "updatetime".
		return a.getSharedPreferences("hasnewhair", Context.MODE_PRIVATE);
	}

	private int moreButtonRes() {
		// The resource the more button's drawable was created from tells which badge state is
		// shown.
		return shadowOf(((ImageView) a.findViewById(R.id.open_more_screen)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void tabShowsModelWithRandomHairOfTheGenderAndTipOnFirstRun() throws Exception {
		// the server's answer (which brings the random hair) waits for the main thread while memory is collected
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).create().start();
		Thread.sleep(300);
		System.gc();
		show(c.postCreate(null).resume().visible());
		ImageView somebody = (ImageView) a.findViewById(R.id.somebody);
		// The default model is the sys_model drawable.
		assertEquals(R.drawable.sys_model, shadowOf(somebody.getBackground()).getCreatedFromResId());
		ChangeSingleMultiTouchImageView.Img img = hair.getmImage();
		// The random hair is 200 wide and placed with a positive centre.
		assertEquals(200, img.getDrawable().getIntrinsicWidth());
		assertTrue(img.getCenterX() > 0 && img.getCenterY() > 0);
		// With gender Female, one file is copied into hairshake and none into hairshake_male.
		assertEquals(1, copied("hairshake").length);
		assertEquals(0, copied("hairshake_male").length);

		View tip = a.findViewById(R.id.usertip_iv);
		// The tip shows on first run and hides on a tap; after a restart it stays hidden.
		assertEquals(View.VISIBLE, tip.getVisibility());
		tip.performClick();
		assertEquals(View.GONE, tip.getVisibility());
		close();
		start();
		assertEquals(View.GONE, a.findViewById(R.id.usertip_iv).getVisibility());
	}

	@Test
	public void moreHairsBadgeShowsOnlyWhenServerHasNewerHairs() throws Exception {
		start();
		// Once the server's update time is stored, the badge shows because there is newer hair.
		waitFor(() -> newHairPrefs().contains("updatetime"));
		assertEquals(R.drawable.more_hair_withnew, moreButtonRes());
		long serverTime = newHairPrefs().getLong("updatetime", 0);
		assertTrue(serverTime > 0);

		a.findViewById(R.id.open_more_screen).performClick();
		assertEquals(ViewMoreHairsActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// Opening the more screen clears the badge, and it stays cleared through stop and restart.
		assertEquals(R.drawable.more_hair, moreButtonRes());
		main.pause().stop().restart().start().resume();
		assertEquals(R.drawable.more_hair, moreButtonRes());
		close();

		start();
		// With the same stored time a new start must keep the badge off; ten short idles give the
		// request time to answer.
		for (int i = 0; i < 10; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(R.drawable.more_hair, moreButtonRes());
		close();

		// A stored time one below the server's makes the server newer again: the badge returns and
		// the stored value catches up.
		newHairPrefs().edit().putLong("updatetime", serverTime - 1).commit();
		start();
		waitFor(() -> newHairPrefs().getLong("updatetime", 0) == serverTime);
		assertEquals(R.drawable.more_hair_withnew, moreButtonRes());
	}

	private List<TextView> menuTabs() {
		List<TextView> tabs = new ArrayList<TextView>();
		// Each pager page is a row of TextViews; only the pages the pager currently holds as
		// children are read.
		ViewGroup pager = (ViewGroup) a.findViewById(R.id.slideMenu);
		for (int i = 0; i < pager.getChildCount(); i++) {
			ViewGroup page = (ViewGroup) pager.getChildAt(i);
			for (int j = 0; j < page.getChildCount(); j++)
				tabs.add((TextView) page.getChildAt(j));
		}
		return tabs;
	}

	private void tapTab(String name) throws InterruptedException {
		// Every tab with the name is clicked, not only the first.
		for (TextView tv : menuTabs())
			if (name.equals(tv.getText().toString()))
				tv.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private View stripItem(int i) throws InterruptedException {
		HorizontalListView strip = (HorizontalListView) a.findViewById(R.id.listview);
		// Waits until the strip has laid out child i.
		waitFor(() -> strip.getChildCount() > i);
		return strip.getChildAt(i);
	}

	@Test
	public void tappedStripHairLandsOnTheModelAndCanBeDragged() throws Exception {
		// a downloaded hair as the catalogue leaves it: category and hair rows, try image in the cache
		DatabaseService db = new DatabaseService(RuntimeEnvironment.getApplication());
		HairstyleCategory cat = new HairstyleCategory();
		cat.setId("21");
		cat.setCateName("寸头");
		db.saveSingleHairCategory(cat);
		HairstyleVO down = new HairstyleVO();
		down.setId("108");
		down.setpTry("try/108.png");
		down.setpShow("http://news.hairapp.example/mobile/show/108.png");
		down.setCategoryID("21");
		down.setPositionX("130");
		down.setPositionY("50");
		db.saveHairDownload(down, 1);
		// The try image is fetched from its URL and written to the cache under the
		// Md5FileNameGenerator name.
		String url = "http://news.hairstyle.example/mobile/try/108.png";
		try (InputStream in = new URL(url).openStream()) {
			Files.write(new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), Md5FileNameGenerator.generator(url)).toPath(), in.readAllBytes());
		}
		start();

		ChangeSingleMultiTouchImageView.Img img = hair.getmImage();
		// The first strip item is a female_ hair, which is copied into hairs.
		stripItem(0).findViewById(R.id.hairimage).performClick();
		img = next(img);
		assertEquals(1, copied("hairs").length);
		assertTrue(copied("hairs")[0].startsWith("female_"));

		// The male tab's first hair adds a second file, a male_ one.
		tapTab("男士");
		stripItem(0).findViewById(R.id.hairimage).performClick();
		img = next(img);
		assertEquals(2, copied("hairs").length);
		assertTrue(("," + String.join(",", copied("hairs"))).contains(",male_"));

		// "寸头" is category "21", whose hair 108 carries the new badge until tapped.
		tapTab("寸头");
		View item = stripItem(0);
		assertEquals(View.VISIBLE, item.findViewById(R.id.isNewHair_iv).getVisibility());
		item.findViewById(R.id.hairimage).performClick();
		img = next(img);
		// Hair 108's try image is 180 wide; the badge and database flag clear.
		assertEquals(180, img.getDrawable().getIntrinsicWidth());
		assertEquals(View.GONE, item.findViewById(R.id.isNewHair_iv).getVisibility());
		assertFalse(db.isHairNewDownload("108"));

		float x = img.getCenterX(), y = img.getCenterY();
		long t = SystemClock.uptimeMillis();
		// Down at the hair's centre, move by (+40, +30), then up: the centre must follow within
		// 0.01.
		hair.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		hair.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x + 40, y + 30, 0));
		hair.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x + 40, y + 30, 0));
		assertEquals(x + 40, img.getCenterX(), 0.01);
		assertEquals(y + 30, img.getCenterY(), 0.01);
	}

	/**
	 * Milliseconds for sensor timestamps, advanced by each shake.
	 */
	private long clock = 10000;

	private void shake() {
		// Two readings 100 ms apart with x going from 0 to 30; timestamps are in nanoseconds.
		// Starting at 10000, the first call sends at 10100 and 10200 ms and leaves the clock at
		// 11200.
		for (float v : new float[] { 0, 30 }) {
			clock += 100;
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accel)
					.setValues(new float[] { v, 0, 0 }).setTimestamp(clock * 1000000).build());
		}
		// The extra second keeps consecutive shakes apart in time.
		clock += 1000;
	}

	@Test
	public void shakeBringsTheNextHairOfTheGenderWithSoundAndPausesOffTheTab() throws Exception {
		UILApplication.currentGender = "Male";
		start();
		ChangeFragment f = (ChangeFragment) a.changeFragment;
		// mSound is private, so reflection reads the SoundPool to count its playbacks.
		Field sound = ChangeFragment.class.getDeclaredField("mSound");
		sound.setAccessible(true);
		SoundPool pool = (SoundPool) sound.get(f);
		// The shake listener is registered while the tab is shown.
		assertTrue(shadowOf(sensors).hasListener(f.mShakeListener));

		List<Float> xs = new ArrayList<Float>();
		ChangeSingleMultiTouchImageView.Img img = hair.getmImage();
		for (int i = 0; i < 5; i++) {
			shake();
			img = next(img);
			xs.add(img.getCenterX());
			// Every shake brings a new Img and plays shake_sound_male once more.
			assertEquals(i + 1, shadowOf(pool).getResourcePlaybacks(R.raw.shake_sound_male).size());
		}
		// Male shakes copy three files into hairshake_male and none into hairshake.
		assertEquals(3, copied("hairshake_male").length);
		assertEquals(0, copied("hairshake").length);
		// The centres of the first three hairs increase, and shakes four and five repeat the first
		// two, so the hairs cycle through three.
		assertTrue(xs.get(0) < xs.get(1) && xs.get(1) < xs.get(2));
		assertEquals(xs.get(0), xs.get(3));
		assertEquals(xs.get(1), xs.get(4));

		a.findViewById(R.id.main_zoneTv).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Leaving the tab unregisters the listener; stop and restart on another tab must not
		// register it again, and returning to the tab does.
		assertFalse(shadowOf(sensors).hasListener(f.mShakeListener));
		main.pause().stop().restart().start().resume();
		assertFalse(shadowOf(sensors).hasListener(f.mShakeListener));
		a.findViewById(R.id.main_changeTv).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(sensors).hasListener(f.mShakeListener));
	}

	@Test
	public void chosenBuiltInModelBecomesTheModelAndSetsTheGender() throws Exception {
		start();
		a.findViewById(R.id.takephoto).performClick();
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(menu.isShowing());
		menu.getContentView().findViewById(R.id.menu_model).performClick();
		// Choosing the model item closes the menu and starts ChooseSystemModelActivity.
		assertFalse(menu.isShowing());
		Intent open = shadowOf(a).getNextStartedActivity();
		assertEquals(ChooseSystemModelActivity.class.getName(), open.getComponent().getClassName());
		main.pause().stop();

		ChooseSystemModelActivity choose = Robolectric.buildActivity(ChooseSystemModelActivity.class, open).setup().get();
		GridView grid = (GridView) choose.findViewById(R.id.gridview);
		// Waits for the grid's four models; the second one is chosen.
		waitFor(() -> grid.getChildCount() == 4);
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		Intent back = shadowOf(choose).getNextStartedActivity();
		assertTrue(choose.isFinishing());
		assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
		// Choosing finishes the screen and returns to MainActivity with CLEAR_TOP, setting the
		// gender to Male.
		assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertEquals("Male", UILApplication.currentGender);

		// The returning intent is delivered through newIntent and becomes the activity's intent.
		main.restart().start().newIntent(back).resume();
		assertEquals(back, a.getIntent());
		ImageView somebody = (ImageView) a.findViewById(R.id.somebody);
		Bitmap model = ((BitmapDrawable) somebody.getBackground()).getBitmap();
		// The view's height follows the model's aspect ratio within 2 px: a 720-wide view with a
		// 300x400 bitmap would be 960 high.
		assertEquals(somebody.getHeight(), somebody.getWidth() * model.getHeight() / model.getWidth(), 2);
		int shown = model.getPixel(10, 10);
		int second = BitmapFactory.decodeResource(a.getResources(), R.drawable.modelsecond).getPixel(10, 10);
		// Shifts 0, 8 and 16 compare the blue, green and red bytes of pixel (10, 10) with
		// modelsecond's, each within 8 to allow for scaling; alpha is not compared.
		for (int shift = 0; shift < 24; shift += 8)
			assertEquals((second >> shift) & 0xff, (shown >> shift) & 0xff, 8);
	}
}
