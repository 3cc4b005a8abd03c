/*
 * Robolectric test that gives the hair image view a two-finger pinch and twist made of synthetic
 * touch events. It checks that no circle or line is drawn while both fingers are down, and that
 * after the fingers lift the image has doubled in scale, turned a quarter turn and kept its
 * centre.
 */
package com.app.choumei.hairstyle;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;

import com.app.choumei.hairstyle.common.ChangeSingleMultiTouchImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ViewsTest {

	/**
	 * Event clock in milliseconds, shared by every call to touch and never reset, so each event is
	 * 20 ms later than the one before.
	 */
	private static long time;

	/** A touch event with one pointer per (x, y) pair, pointer ids 0, 1, ... */
	private static MotionEvent touch(int action, float... xy) {
		// An odd trailing coordinate is dropped: five floats give n = 2.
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
		// The down time stays 0 while the event time grows; precision is 1, and meta state,
		// buttons, device, edge flags, source and flags are all 0.
		return MotionEvent.obtain(0, time, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	private static int second(int action) {
		// POINTER_DOWN is 5 and the index shift is 8, so second turns it into 0x105, an event
		// about the pointer at index 1.
		return action | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
	}

	@Test
	public void hairFollowsPinchAndTwistWithNoMarksOverIt() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		ChangeSingleMultiTouchImageView v = new ChangeSingleMultiTouchImageView(a);
		v.setmImage(new BitmapDrawable(a.getResources(), Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)), "120", "200", 0);
		ChangeSingleMultiTouchImageView.Img hair = v.getmImage();
		float x = hair.getCenterX(), y = hair.getCenterY(), scale = hair.getScaleX();
		// two fingers 40px apart side by side, then 80px apart one above the other, same midpoint
		v.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, x - 20, y));
		v.dispatchTouchEvent(touch(second(MotionEvent.ACTION_POINTER_DOWN), x - 20, y, x + 20, y));
		// The span between the fingers grows from 40 to 80, which gives the factor 2 checked
		// below. The line between them turns from horizontal to vertical, which gives the angle
		// PI/2.
		v.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, x, y - 40, x, y + 40));
		final int[] marks = { 0 };
		// This canvas counts drawCircle and drawLine calls, so the assert below fails if the view
		// draws any such mark during the gesture.
		v.draw(new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)) {
			public void drawCircle(float cx, float cy, float r, Paint p) {
				marks[0]++;
			}

			public void drawLine(float x0, float y0, float x1, float y1, Paint p) {
				marks[0]++;
			}
		});
		assertEquals(0, marks[0]);
		v.dispatchTouchEvent(touch(second(MotionEvent.ACTION_POINTER_UP), x, y - 40, x, y + 40));
		v.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, x, y - 40));
		// Scale, angle and centre are read only after both fingers are up.
		assertEquals(2 * scale, hair.getScaleX(), 0.001f);
		assertEquals(2 * scale, hair.getScaleY(), 0.001f);
		assertEquals(Math.PI / 2, hair.getAngle(), 0.001);
		assertEquals(x, hair.getCenterX(), 0.01f);
		assertEquals(y, hair.getCenterY(), 0.01f);
	}
}
