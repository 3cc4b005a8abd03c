/*
 * Shows a paged image list in a WaterfallScrollView fed from the server, with a spinning loading
 * overlay while pages load. onCreate configures the view, requests the first page, and registers
 * an UpdateScrollViewReciever for the action the login screen broadcasts after a successful login;
 * onDestroy unregisters it. Pulling up loads the next page until curPage passes totalPage.
 */
package com.app.choumei.hairstyle;

import android.app.Activity;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.app.choumei.hairstyle.common.UpdateScrollViewReciever;
import com.app.choumei.hairstyle.common.WaterfallScrollView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.umeng.analytics.MobclickAgent;

public class MyCollectionsActivity extends Activity implements View.OnClickListener{
	
	WaterfallScrollView mScrollView;
	ImageView loadingIv,back;
	RelativeLayout loadingRl;
	UpdateScrollViewReciever mUpdateCollectReciever;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_collections);
		
		loadingRl = (RelativeLayout)findViewById(R.id.loading_layout);
		loadingIv = (ImageView)loadingRl.findViewById(R.id.proccess_loadingIv);
		// The animation starts before the first request so it spins while that page loads;
		// loadingRl is handed to the scroll view below.
		loadingIv.startAnimation(AnimationUtils.loadAnimation(MyCollectionsActivity.this, R.anim.loading_image));
		
		back = (ImageView)findViewById(R.id.back);
		
		mScrollView = (WaterfallScrollView)findViewById(R.id.collections_scroll_view);
		mScrollView.setUrlAndLocalPath("http://api.hairapp.example/Mcmperson/mycollect", "", "ChoumeiCollections", 1,loadingRl);
		// Post-increment passes the current page and leaves curPage one higher, so the next
		// pull-up asks for the following page; for example, curPage 1 loads page 1 and becomes 2.
		mScrollView.loadMoreImages(mScrollView.curPage++,true);
		
		mUpdateCollectReciever = new UpdateScrollViewReciever(mScrollView);
		IntentFilter mFilter = new IntentFilter("com.app.choumei.hairstyle.UpdateScrollViewAction");
		// Registered here and unregistered in onDestroy; the two calls must stay paired, or the
		// receiver leaks or unregistering throws.
		registerReceiver(mUpdateCollectReciever, mFilter);
		
		addListener();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MyCollectionsActivity");
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MyCollectionsActivity");
		MobclickAgent.onPause(this);
	}
	
	private void addListener(){
		
		back.setOnClickListener(this);
		
		mScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

			// Pull-down does nothing; only pull-up loads more.
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase refreshView) {
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				// curPage already points at the next page to load, so with totalPage 3 pages up to
				// 3 are fetched, and at curPage 4 the refresh ends with a last-page toast.
				if(mScrollView.curPage<=mScrollView.totalPage){
					mScrollView.loadMoreImages(mScrollView.curPage++,true);
				}else{
					// No load runs in this branch, so the pull indicator is ended here directly.
					refreshView.onRefreshComplete();
					Toast.makeText(MyCollectionsActivity.this, "已是最后一页", Toast.LENGTH_SHORT).show();
				}
			}
			
		});
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mUpdateCollectReciever);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		default:
			break;
		}
	}
}
