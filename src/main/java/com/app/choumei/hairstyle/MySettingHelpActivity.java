/*
 * Shows the help page from a fixed layout and closes it when the back view is tapped.
 */
package com.app.choumei.hairstyle;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/**
 * 帮助
 */
public class MySettingHelpActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_setting_help);
		findViewById(R.id.back).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The back view is the only view using this listener, so any click here closes the page.
		finish();
	}
}
