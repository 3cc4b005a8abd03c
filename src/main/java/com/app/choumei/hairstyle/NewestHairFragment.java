/*
 * Sets up the ScrollViewBaseFragment base class with this screen's list URL, refresh URL, class
 * name and flag 101, and records page start and end for statistics. loadData is called before
 * super.onActivityCreated, so the base class gets these settings before its own setup runs.
 */
package com.app.choumei.hairstyle;

import android.os.Bundle;

import com.app.choumei.hairstyle.base.ScrollViewBaseFragment;
import com.umeng.analytics.MobclickAgent;

public class NewestHairFragment extends ScrollViewBaseFragment  {

	
	private final String TAG = "NewestHairFragment";

	private String path = "http://api.hairapp.example/Mcmphotos/index/?";

	private String refreshPath = "http://api.hairapp.example/Mcmphotos/grouprefersh/?";

	private String className = "ChoumeiNewest";
	/**
	 * Passed through to loadData together with the two URLs and className.
	 */
	private int flag = 101;

	public NewestHairFragment() {
		super();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		loadData(path, refreshPath, className, flag);
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("NewestHairFragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("NewestHairFragment");
	}

	
	
}
