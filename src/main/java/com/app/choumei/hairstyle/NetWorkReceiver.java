/*
 * Listens for connectivity-change broadcasts and asks the system for both the WIFI and the MOBILE
 * network state. If neither is connected, it shows the internetfail message through Tools;
 * broadcasts with any other action are ignored.
 */
package com.app.choumei.hairstyle;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.app.choumei.hairstyle.common.Tools;

/**
 * 监听网络状态
 */
public class NetWorkReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		boolean netState = false;
		if (intent != null) {
			if (intent.getAction().equals(
					ConnectivityManager.CONNECTIVITY_ACTION)) {
				ConnectivityManager cm = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);

				// 检测WIFI网络
				NetworkInfo wifiInfo = cm.getNetworkInfo(
						ConnectivityManager.TYPE_WIFI);
				// Each network is checked on its own, so either one being connected is enough to
				// skip the message.
				if (wifiInfo != null && NetworkInfo.State.CONNECTED == wifiInfo.getState()) {
					netState = true;
				}
				// 检测3G网络
				NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				if (mobileInfo != null && NetworkInfo.State.CONNECTED == mobileInfo.getState()) {
					netState = true;
				}

				if (!netState) {
					Tools.showFailCustomViewCrouton(context, R.string.internetfail);
				}
			}
		}

	}

}
