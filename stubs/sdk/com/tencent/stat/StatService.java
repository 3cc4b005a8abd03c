// Stand-in for the Tencent stat SDK, which no registry serves: reports go nowhere.
package com.tencent.stat;

import android.content.Context;

public class StatService {

	public static void reportAppMonitorStat(Context context, StatAppMonitor monitor) {
	}
}
