/*
 * Shows a white text bar in an activity's content view or a given ViewGroup and removes it after
 * the style's duration. show builds and adds the view, records the instance in a static list and
 * posts a delayed removal on a main-thread handler; hide cancels that post, removes the view and
 * drops the record. The static list is what lets cancelAllCroutons and clearCroutonsForActivity
 * remove bars early.
 */
package com.app.choumei.hairstyle.crouton;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 页面内的提示条：一行文字显示在页面顶部（或指定的ViewGroup里），几秒后自动移除
 */
public class Crouton {

	/**
	 * Shared by all activities; each bar stays here from show until hide, keeping its activity
	 * reachable until then.
	 */
	private static final List<Crouton> showing = new ArrayList<Crouton>();
	/**
	 * Tied to the main looper so the timed removal runs on the UI thread.
	 */
	private static final Handler handler = new Handler(Looper.getMainLooper());

	private final Activity activity;
	private final CharSequence text;
	private final Style style;
	private final ViewGroup viewGroup;
	private TextView view;

	/**
	 * One runnable per bar, so removeCallbacks in hide cancels only this bar's pending removal.
	 */
	private final Runnable removeRunnable = new Runnable() {
		@Override
		public void run() {
			hide();
		}
	};

	private Crouton(Activity activity, CharSequence text, Style style, ViewGroup viewGroup) {
		this.activity = activity;
		this.text = text;
		this.style = style;
		this.viewGroup = viewGroup;
	}

	public static Crouton makeText(Activity activity, int textResId, Style style) {
		// The activity's root content view; the bar is appended after its existing children.
		return new Crouton(activity, activity.getText(textResId), style,
				(ViewGroup) activity.findViewById(android.R.id.content));
	}

	public static Crouton makeText(Activity activity, int textResId, Style style, int viewGroupResId) {
		return new Crouton(activity, activity.getText(textResId), style,
				(ViewGroup) activity.findViewById(viewGroupResId));
	}

	public void show() {
		view = new TextView(activity);
		view.setText(text);
		view.setTextColor(Color.WHITE);
		view.setBackgroundColor(style.backgroundColor);
		view.setGravity(Gravity.CENTER);
		// 10dp of padding; at density 2.0 this is 20 pixels on each side.
		int padding = (int) (10 * activity.getResources().getDisplayMetrics().density);
		view.setPadding(padding, padding, padding, padding);
		viewGroup.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		showing.add(this);
		// With the built-in styles the bar goes away after 3000 ms unless hidden earlier.
		handler.postDelayed(removeRunnable, style.durationInMilliseconds);
	}

	/**
	 * Calling hide a second time changes nothing, since removeView and List.remove ignore an
	 * absent view or element.
	 */
	private void hide() {
		handler.removeCallbacks(removeRunnable);
		viewGroup.removeView(view);
		showing.remove(this);
	}

	public static void cancelAllCroutons() {
		// Iterates over a copy because hide removes from showing, which would otherwise throw
		// ConcurrentModificationException.
		for (Crouton crouton : new ArrayList<Crouton>(showing)) {
			crouton.hide();
		}
	}

	public static void clearCroutonsForActivity(Activity activity) {
		for (Crouton crouton : new ArrayList<Crouton>(showing)) {
			// Compared by identity, so only bars created with this exact activity instance are
			// removed.
			if (crouton.activity == activity) {
				crouton.hide();
			}
		}
	}
}
