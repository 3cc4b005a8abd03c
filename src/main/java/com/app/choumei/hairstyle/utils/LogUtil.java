/*
 * Writes info-level log lines through android.util.Log while ifLog is true.
 */
package com.app.choumei.hairstyle.utils;

import android.util.Log;

public class LogUtil {
	private static boolean ifLog = true;

	public static void logout(String title, String content) {
		if (ifLog) {
			Log.i(title, content);
		}
	}

}
