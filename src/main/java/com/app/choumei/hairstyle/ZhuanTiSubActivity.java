/*
 * Lists the photos of one topic in a waterfall scroll view, chosen by the "ZhuanTiID" extra that
 * ZhuanTiFragment sends. onCreate builds the views, then initData hands the scroll view the
 * topic's detail and refresh URLs and loads the first page. Pulling up asks for the next page and
 * pulling down for the next refresh page, each until the scroll view's total for that kind is
 * reached. A broadcast receiver bound to the scroll view is registered in the first onStart and
 * removed in onDestroy, which also stops the scroll view's visibility thread.
 */
package com.app.choumei.hairstyle;

import android.app.Activity;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.app.choumei.hairstyle.common.UpdateScrollViewReciever;
import com.app.choumei.hairstyle.common.WaterfallScrollView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.umeng.analytics.MobclickAgent;

public class ZhuanTiSubActivity extends Activity implements OnClickListener {
	private final String TAG = "ZhuanTiSubActivity";
	
	RelativeLayout loadingRl;
	ImageView loadingIv;
	WaterfallScrollView mScrollView;
	/**
	 * Base of the pull-down URL; initData appends the topic id to it.
	 */
	private String refreshPath = "http://api.hairstyle.example/Mcmphotos/groupcaterefersh";//下拉刷新的接口地址
	/**
	 * Left unused: paging goes by the scroll view's curPage, the last page requested, which a
	 * failed load rolls back and a reload sets to 1.
	 */
	private int page = 1;//默认从第一页开始下载
	/**
	 * Count of pull-down refresh pages already requested; it is pre-incremented before each
	 * request, so the first pull asks for page 1.
	 */
	private int refreshPage = 0; 
	private String className = "ChoumeiSubZhuanti";//数据库类名不同的标示
	
	ImageView back;
	TextView title;
	
	UpdateScrollViewReciever mUpdateCollectReciever;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to come before setContentView or Android throws; initView must
		// precede initData because initData uses mScrollView and loadingRl.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scrollview_base_layout);
		initView();
		initData();
	}
	
	@Override
	protected void onStart() {
		// Registered on the first onStart only and unregistered in onDestroy, so it still hears
		// the poster screen's collect updates while that screen is in front.
		if (mUpdateCollectReciever == null) {
			mUpdateCollectReciever = new UpdateScrollViewReciever(mScrollView);
			IntentFilter mFilter = new IntentFilter("com.app.choumei.hairstyle.UpdateScrollViewAction");
			registerReceiver(mUpdateCollectReciever, mFilter);
		}
		super.onStart();
	}
	
	/**
	 * 初始化View
	 */
	private void initView(){
		loadingRl = (RelativeLayout) findViewById(R.id.loading_layout);
		loadingIv = (ImageView) loadingRl.findViewById(R.id.proccess_loadingIv);
		loadingIv.startAnimation(AnimationUtils.loadAnimation(this,R.anim.loading_image));
		back = (ImageView) findViewById(R.id.back);
		title = (TextView) findViewById(R.id.title);
		mScrollView = (WaterfallScrollView) findViewById(R.id.scrollview);
	}
	
	/**
	 * 初始化Data
	 */
	private void initData(){
		int ZhuanTiID = getIntent().getIntExtra("ZhuanTiID", 1);//所点击的专题的ID
		// For topic 3 the refresh base becomes refreshPath + "/?category_id=3&", ending in '&',
		// while the detail URL ends at the id; the loading overlay is passed along with them.
		mScrollView.setUrlAndLocalPath("http://api.hairstyle.example/Mcmphotos/groupcateDetail/?category_id=" + ZhuanTiID, refreshPath + "/?category_id=" + ZhuanTiID + "&", className, 102, loadingRl);
		// The first load uses whatever curPage the scroll view holds at this point, before any
		// pull has advanced it.
		mScrollView.loadMoreImages(mScrollView.curPage, false);
		addListener();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
	}
	
	/**
	 * 添加监听
	 */
	private void addListener(){
		mScrollView.setOnRefreshListener(new OnRefreshListener2<ScrollView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				String label = DateUtils.formatDateTime(
						ZhuanTiSubActivity.this, System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				// The pull header's last-updated label shows the current date and time in
				// abbreviated form.
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

				// With refreshTotalPage 2, two pulls request refresh pages 1 and 2 and the third
				// takes the else branch; refreshPage is never reset here, so the count holds for
				// the activity's lifetime.
				if (refreshPage < mScrollView.refreshTotalPage) {
					mScrollView.doUpRefresh(++refreshPage);
				}else{
					// No request was started, so the refresh indicator is closed here by hand; the
					// same holds for the pull-up branch below.
					refreshView.onRefreshComplete();
					Toast.makeText(ZhuanTiSubActivity.this, "已是最新", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// curPage is the last page requested; with totalPage 3, loads of pages 2 and 3
				// proceed and page 4 stops.
				if(mScrollView.curPage < mScrollView.totalPage){
					mScrollView.loadMoreImages(++mScrollView.curPage, false);
				}else{
					refreshView.onRefreshComplete();
					Toast.makeText(ZhuanTiSubActivity.this, "已是最后一页",Toast.LENGTH_SHORT).show();
				}
			}
		});
		back.setOnClickListener(this);
		// The title comes from the "ZhuanTiTitle" extra set by ZhuanTiFragment.
		title.setText(getIntent().getStringExtra("ZhuanTiTitle"));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Undoes the registration made in onStart.
		unregisterReceiver(mUpdateCollectReciever);
		super.onDestroy();
		// Stops the scroll view's background visibility check, then swaps in layout_null so the
		// window drops the old view tree before System.gc() is requested.
		mScrollView.stopCheckVisibleThread();
		setContentView(R.layout.layout_null);
		System.gc();
	}
}
