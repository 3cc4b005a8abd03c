/*
 * Launches MainActivity on a 360x640 dp xhdpi screen with StubServer running, then lets the app
 * settle for 20 rounds of a 100 ms sleep and a 100 ms looper idle. It draws the window's decor
 * view into a bitmap written to target/start.png and prints the text of each shown, non-empty
 * TextView.
 */
package com.app.choumei.hairstyle;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubserver.StubServer;

/**
 * Starts the app as its launcher would: backend stand-in up, MainActivity launched, first screen written
 * to target/start.png and its texts printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

	@Test
	public void start() throws Exception {
		StubServer.start();
		try {
			MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
			for (int i = 0; i < 20; i++) {
				Thread.sleep(100);
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			}
			View v = a.getWindow().getDecorView();
			Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
			v.draw(new Canvas(b));
			new File("target").mkdirs();
			try (FileOutputStream o = new FileOutputStream("target/start.png")) {
				b.compress(Bitmap.CompressFormat.PNG, 100, o);
			}
			printTexts(v);
		} finally {
			// Stopped in finally, so the server shuts down even if the launch, the drawing or the
			// file write throws.
			StubServer.stop();
		}
	}

	/**
	 * A depth-first walk that prints a TextView before its children; isShown leaves out views
	 * hidden by any ancestor.
	 */
	private void printTexts(View v) {
		if (v instanceof TextView && v.isShown() && ((TextView) v).getText().length() > 0) {
			System.out.println(((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				printTexts(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
