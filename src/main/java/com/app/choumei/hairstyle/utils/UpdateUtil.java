/*
 * Starts an Umeng app-update check and reports the result, and later any download progress, as
 * toasts. The automatic popup is turned off, so the update dialog appears only from the listener
 * when an update exists. Checks are allowed on any network, not only Wi-Fi. The type argument only
 * controls whether an up-to-date result is announced.
 */
package com.app.choumei.hairstyle.utils;

import android.content.Context;
import android.widget.Toast;

import com.umeng.common.Log;
import com.umeng.update.UmengDownloadListener;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

public class UpdateUtil {

	public static void initUpdate(final Context mContext, final int type) {
		Log.LOG = true;
		UmengUpdateAgent.update(mContext);
		// With auto popup off, the update dialog is shown only by status 0 below.
		UmengUpdateAgent.setUpdateAutoPopup(false);
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			@Override
			public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {

				// Statuses other than 0 to 3 are ignored.
				switch (updateStatus) {
				case 0:// 有更新
					UmengUpdateAgent.showUpdateDialog(mContext, updateInfo);
					break;
				case 1:// 无更新
					// For example, type 1 keeps the no-update result silent, while type 2 shows
					// the toast.
					if (2 == type) {
						Toast.makeText(mContext, "恭喜你，已是更新版本", Toast.LENGTH_SHORT).show();
					}
					break;
				case 2:// 无wifi
					Toast.makeText(mContext, "没有无线网连接", Toast.LENGTH_SHORT).show();
					break;
				case 3:// 超时
					Toast.makeText(mContext, "网络好像出了点问题~", Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
			}
		});
		UmengUpdateAgent.setDownloadListener(new UmengDownloadListener() {
			@Override
			public void OnDownloadStart() {
				Toast.makeText(mContext, "开始下载", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void OnDownloadUpdate(int progress) {
				// Every progress callback creates a new short toast with the percentage.
				Toast.makeText(mContext, "下载进度: " + progress + "%", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void OnDownloadEnd(int result, String file) {
				Toast.makeText(mContext, "安装包路径 : " + file, Toast.LENGTH_LONG).show();
			}
		});
	}

}
