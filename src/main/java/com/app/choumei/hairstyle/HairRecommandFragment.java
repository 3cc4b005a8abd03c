/*
 * Sets up the shared scrolling base fragment with this screen's list URL, refresh URL, class name
 * and flag, then reports page start and end to analytics.
 */
package com.app.choumei.hairstyle;

import android.os.Bundle;

import com.app.choumei.hairstyle.base.ScrollViewBaseFragment;
import com.umeng.analytics.MobclickAgent;

public class HairRecommandFragment extends ScrollViewBaseFragment {
	
	private final String TAG = "HairRecommandFragment";
	private String path = "http://api.hairapp.example/Mcmphotos/recommendgroup/?";
	private String refreshPath = "http://api.hairapp.example/Mcmphotos/grouprecomrefersh/?";
	private String className = "ChoumeiRecommand";
	private int flag = 100;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Settings go to the base before its own onActivityCreated runs.
		loadData(path, refreshPath, className, flag);
		super.onActivityCreated(savedInstanceState);
	}
	

	 @Override
		public void  onResume() {
		    super.onResume();        
		    // Must stay paired with onPageEnd under the same name.
		    MobclickAgent.onPageStart("HairRecommandFragment");
		
		}
	@Override
	public void onPause() {
	    super.onPause();
		MobclickAgent.onPageEnd("HairRecommandFragment");
	}
	

	@Override
	public void onStart() {
		super.onStart();
	}
}
