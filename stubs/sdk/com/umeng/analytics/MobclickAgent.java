// Stand-in for the Umeng analytics SDK, which no registry serves: calls do nothing.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	public static void onEvent(Context context, String eventId, String label) {
	}

	public static void onEventBegin(Context context, String eventId, String label) {
	}

	public static void onEventEnd(Context context, String eventId, String label) {
	}

	public static void onPageStart(String page) {
	}

	public static void onPageEnd(String page) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
