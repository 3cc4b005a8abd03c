/*
 * Shows a modal login prompt built from a custom layout: the confirm button dismisses it and
 * starts LoginMyActivity for a result under the caller's request code, and the cancel button only
 * dismisses it.
 */
package com.app.choumei.hairstyle.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;

import com.app.choumei.hairstyle.LoginMyActivity;
import com.app.choumei.hairstyle.R;

public class Util {

	/**
	 * 未登录时提示登录,确定后打开登录界面
	 */
	public static void showLoginDialog(final Activity activity,
			final int requestCode) {
		final AlertDialog dlg = new AlertDialog.Builder(activity).create();
		// Touches outside do not close it, so the user has to choose a button; the back key can
		// still cancel it.
		dlg.setCanceledOnTouchOutside(false);
		// The custom layout is set after show because AlertDialog installs its own content when
		// first shown and would replace a layout set earlier.
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.login_alert_dialog);
		TextView title = (TextView) window.findViewById(R.id.dlg_title);
		title.setText("亲，请先登录哦~");
		TextView ok = (TextView) window.findViewById(R.id.confirm);
		ok.setText("登录");
		ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dlg.dismiss();
				// The caller gets the login outcome in its onActivityResult under requestCode.
				activity.startActivityForResult(new Intent(activity,
						LoginMyActivity.class), requestCode);
			}
		});
		window.findViewById(R.id.cancle).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						dlg.dismiss();
					}
				});
	}
}
