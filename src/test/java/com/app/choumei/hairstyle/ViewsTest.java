package com.app.choumei.hairstyle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.app.choumei.hairstyle.common.ChangeSingleMultiTouchImageView;
import com.app.choumei.hairstyle.common.HorizontalListView;
import com.app.choumei.hairstyle.common.Tools;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class ViewsTest {

	private static long time;

	/** A touch event with one pointer per (x, y) pair, pointer ids 0, 1, ... */
	private static MotionEvent touch(int action, float... xy) {
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
			coords[i].pressure = 1;
		}
		time += 20;
		return MotionEvent.obtain(0, time, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	private static int second(int action) {
		return action | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
	}

	@Test
	public void hairFollowsDragPinchAndTwist() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		ChangeSingleMultiTouchImageView v = new ChangeSingleMultiTouchImageView(a);
		v.setmImage(new BitmapDrawable(a.getResources(), Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)), "120", "200", 0);
		ChangeSingleMultiTouchImageView.Img hair = v.getmImage();
		float x = hair.getCenterX(), y = hair.getCenterY(), scale = hair.getScaleX();
		assertTrue(scale > 0);

		v.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, x, y));
		v.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, x + 30, y + 20));
		v.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, x + 30, y + 20));
		assertEquals(x + 30, hair.getCenterX(), 0.01f);
		assertEquals(y + 20, hair.getCenterY(), 0.01f);
		assertEquals(scale, hair.getScaleX(), 0.001f);

		// two fingers 40px apart side by side, then 80px apart one above the other, same midpoint
		x += 30;
		y += 20;
		v.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, x - 20, y));
		v.dispatchTouchEvent(touch(second(MotionEvent.ACTION_POINTER_DOWN), x - 20, y, x + 20, y));
		v.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, x, y - 40, x, y + 40));
		v.dispatchTouchEvent(touch(second(MotionEvent.ACTION_POINTER_UP), x, y - 40, x, y + 40));
		v.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, x, y - 40));
		assertEquals(2 * scale, hair.getScaleX(), 0.001f);
		assertEquals(2 * scale, hair.getScaleY(), 0.001f);
		assertEquals(Math.PI / 2, hair.getAngle(), 0.001);
		assertEquals(x, hair.getCenterX(), 0.01f);
		assertEquals(y, hair.getCenterY(), 0.01f);
	}

	/** Ten 100px items that handle their own clicks, as the hair adapters' items do. */
	private HorizontalListView strip(final List<Integer> clicked) {
		final Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		HorizontalListView strip = new HorizontalListView(a, null);
		strip.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return 10;
			}

			@Override
			public Object getItem(int position) {
				return position;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				TextView item = convertView == null ? new TextView(a) : (TextView) convertView;
				item.setLayoutParams(new ViewGroup.LayoutParams(100, ViewGroup.LayoutParams.MATCH_PARENT));
				item.setText("hair " + position);
				item.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						clicked.add(position);
					}
				});
				return item;
			}
		});
		a.setContentView(strip, new ViewGroup.LayoutParams(300, 100));
		shadowOf(Looper.getMainLooper()).idle();
		return strip;
	}

	private static void tap(View v, float x) {
		v.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, x, 50));
		v.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, x, 50));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void tapOnHairStripReachesTheItemUnderTheFinger() {
		List<Integer> clicked = new ArrayList<Integer>();
		HorizontalListView strip = strip(clicked);
		assertEquals(3, strip.getChildCount());
		tap(strip, 150);
		assertEquals(List.of(1), clicked);
	}

	@Test
	public void dragScrollsTheStripAndClicksNothing() {
		List<Integer> clicked = new ArrayList<Integer>();
		HorizontalListView strip = strip(clicked);
		strip.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 280, 50));
		strip.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 260, 50));
		strip.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 60, 50));
		time += 1000;
		strip.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 60, 50));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(clicked.isEmpty());
		// scrolled 200px: item 2 now starts at the left edge
		tap(strip, 50);
		assertEquals(List.of(2), clicked);
	}

	@Test
	public void categoriesAreGroupedUnderTheirSectionHeaders() throws Exception {
		ViewMoreHairsActivity a = Robolectric.buildActivity(ViewMoreHairsActivity.class).setup().get();
		a.process("{\"result\":1,"
				+ "\"first\":[{\"id\":\"1\",\"cate_name\":\"长发\"},{\"id\":\"2\",\"cate_name\":\"短发\"}],"
				+ "\"second\":[{\"id\":\"11\",\"cate_name\":\"直发\",\"img\":\"a.png\",\"pid\":\"1\"},"
				+ "{\"id\":\"21\",\"cate_name\":\"波波头\",\"img\":\"b.png\",\"pid\":\"2\"},"
				+ "{\"id\":\"12\",\"cate_name\":\"卷发\",\"img\":\"c.png\",\"pid\":\"1\"}],"
				+ "\"cateCount\":[{\"cid\":\"11\",\"count\":\"3\"},{\"cid\":\"21\",\"count\":\"2\"},{\"cid\":\"12\",\"count\":\"4\"}]}");
		ViewGroup list = (ViewGroup) a.findViewById(R.id.lsComposer);
		String[] names = { "直发", "卷发", "波波头" };
		String[] headers = { "长发", null, "短发" };
		assertEquals(3, a.adapter.getCount());
		for (int i = 0; i < 3; i++) {
			View row = a.adapter.getView(i, null, list);
			assertEquals(names[i], ((TextView) row.findViewById(R.id.secondCategoryNameTV)).getText().toString());
			TextView header = (TextView) row.findViewById(R.id.header);
			assertEquals(headers[i] != null, header.getVisibility() == View.VISIBLE);
			if (headers[i] != null) {
				assertEquals(headers[i], header.getText().toString());
			}
		}
	}

	@Test
	public void shakeReachesTheListenerOncePerShake() {
		Context c = RuntimeEnvironment.getApplication();
		ShadowSensorManager sensors = shadowOf((SensorManager) c.getSystemService(Context.SENSOR_SERVICE));
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		sensors.addSensor(accelerometer);
		final int[] shakes = { 0 };
		ShakeListener shake = new ShakeListener(c);
		shake.setOnShakeListener(new ShakeListener.OnShakeListener() {
			@Override
			public void onShake() {
				shakes[0]++;
			}
		});
		shake.resume();
		shake.resume();
		assertEquals(1, sensors.getListeners().size());

		// {time ms, x}: a still phone, a swing and its swing back, then a second swing after a pause
		float[][] samples = { { 10000, 0 }, { 10100, 0.5f }, { 10200, 25 }, { 10300, -25 }, { 10400, 0 },
				{ 11400, 0 }, { 11500, 25 } };
		int[] expected = { 0, 0, 1, 1, 1, 1, 2 };
		for (int i = 0; i < samples.length; i++) {
			sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
					.setValues(new float[] { samples[i][1], 0, 9.8f }).setTimestamp((long) samples[i][0] * 1000000).build());
			assertEquals(expected[i], shakes[0]);
		}

		shake.pause();
		shake.pause();
		assertFalse(sensors.hasListener(shake));
	}

	@Test
	public void croutonShowsInItsContainerAndGoes() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		FrameLayout container = new FrameLayout(a);
		container.setId(R.id.alternate_view_group);
		a.setContentView(container);
		Tools.showFailCustomViewInCroutonBelow(a, R.string.internetfail, R.id.alternate_view_group);
		assertEquals(1, container.getChildCount());
		assertEquals(a.getString(R.string.internetfail), ((TextView) container.getChildAt(0)).getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertEquals(0, container.getChildCount());
	}
}
