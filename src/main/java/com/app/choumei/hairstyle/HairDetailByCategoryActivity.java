/*
 * Shows a paged grid of hairstyles for one category passed in the intent, loading each page from a
 * remote endpoint and falling back to database rows when a request fails. onCreate wires the grid,
 * adapter and pull-up listener, then requests page 1. Each response goes to process, which parses
 * the JSON, puts already-downloaded styles first and hands the page to the adapter. The fields
 * currentPage and totalRefreshed carry paging state between requests. Pull-up asks for the next
 * page only while the number of items added is below the category's count. The failure view
 * retries the current page when tapped.
 */
package com.app.choumei.hairstyle;

import android.app.Activity;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.app.choumei.hairstyle.common.Tools;
import com.app.choumei.hairstyle.crouton.Crouton;
import com.app.choumei.hairstyle.db.DatabaseService;
import com.app.choumei.hairstyle.vo.HairstyleCategory;
import com.app.choumei.hairstyle.vo.HairstyleVO;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HairDetailByCategoryActivity extends Activity implements
		View.OnClickListener {
	private PullToRefreshGridView mPullRefreshGridView;// 刷新控件
	private GridView mGridView;// GridView
	private HairViewByCategoryAdapter adapter;
	private DatabaseService dbService;// 数据库服务
	private int currentPage = 1;
	public static final String HAIR_LOAD_URL = "http://api.hairapp.example/Hair/hairMatter?sn=an";
	public static final String CATEGORY = "com.app.choumei.hairstyle.category";
	private HairstyleCategory hairCategory;
	/**
	 * Running count of items added from all successful pages; pull-up compares it against the
	 * category's hair count.
	 */
	private int totalRefreshed = 0;
	private View loadFilureIV;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels queued croutons so none appears after the activity is gone.
		Crouton.cancelAllCroutons();
		setContentView(R.layout.layout_null);
		System.gc();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hairdetailbycategory);
		hairCategory = (HairstyleCategory) getIntent().getSerializableExtra(
				CATEGORY);
		TextView title = (TextView) findViewById(R.id.common_titleTv);
		title.setText(hairCategory.getCateName());
		mPullRefreshGridView = (PullToRefreshGridView) findViewById(R.id.picturesetGrid);
		loadFilureIV = findViewById(R.id.loadFailureView);
		loadFilureIV.setOnClickListener(this);
		findViewById(R.id.back).setOnClickListener(this);
		adapter = new HairViewByCategoryAdapter(HairDetailByCategoryActivity.this, hairCategory,R.id.alternate_view_group);
		mGridView = mPullRefreshGridView.getRefreshableView();
		mGridView.setAdapter(adapter);
		mGridView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

					}
				});
		mPullRefreshGridView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<GridView> refreshView) {
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<GridView> refreshView) {
						String label = DateUtils.formatDateTime(
								HairDetailByCategoryActivity.this,
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						// Update the LastUpdatedLabel
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						// Example: with a hair count of 30 and 20 items added, pull-up
						// pre-increments currentPage, say from 2 to 3, and requests page 3; at 30
						// or more it only closes the indicator.
						if (totalRefreshed < hairCategory.getHairCount()) {
							doRequestLoadHairByID(++currentPage);
						} else {
							mPullRefreshGridView.onRefreshComplete();
						}
					}
				});
		dbService = new DatabaseService(this);
		// Any other path, including a null category, requests page 1.
		if (hairCategory == null) {
			finish();
		} else {
			doRequestLoadHairByID(1);
		}
	}

	/**
	 * 请求加载头发code
	 */
	private void doRequestLoadHairByID(final int pageNumber) {
		// Closes any open pull-up indicator as soon as a request begins; the loading crouton from
		// onStart then shows progress instead.
		mPullRefreshGridView.onRefreshComplete();
		AsyncHttpClient hairLoadClient = new AsyncHttpClient();
		RequestParams requestParams = new RequestParams();
		requestParams.put("page", String.valueOf(pageNumber));
		// The server selects rows by category id and 1-based page number.
		requestParams.put("cid", hairCategory.getId());
		hairLoadClient.get(HAIR_LOAD_URL, requestParams,
				new AsyncHttpResponseHandler() {

					@Override
					public void onStart() {
						loadFilureIV.setVisibility(View.GONE);
						Tools.showCustomViewCroutonBelow(HairDetailByCategoryActivity.this,
								R.string.loading_tip,R.id.alternate_view_group);
					}

					@Override
					public void onFailure(Throwable error, String content) {
						// A later page that failed is requested again on the next pull-up.
						if (pageNumber > 1) {
							// Example: page 3 fails, currentPage drops back to 2, and the next
							// pull-up increments it to 3 again.
							currentPage = pageNumber - 1;
						}
						List<HairstyleVO> dbHairs = dbService
								.queryAllHairstleByCategoryID(hairCategory
										.getId());
						if (dbHairs == null || dbHairs.size() == 0) {
							// 显示重新刷新图片
							if (currentPage == 1) {
								Tools.showFailCustomViewInCroutonBelow(HairDetailByCategoryActivity.this,
										R.string.internetfail,R.id.alternate_view_group);
								loadFilureIV.setVisibility(View.VISIBLE);
							}
						} else {
							// Cached rows for this category are shown in place of the network
							// result.
							adapter.addPictureNoNet(dbHairs);
						}

					}

					@Override
					public void onSuccess(String result) {
						loadFilureIV.setVisibility(View.GONE);
						process(result);
					}
				});

	}

	/**
	 * Parses the hairstyle list and adds it to the grid, downloaded ones first.
	 */
	public void process(String result) {
		// A null body is ignored, and the grid keeps what it already shows.
		if (result != null) {
			try {
				JSONObject json = new JSONObject(result);
				// Any missing key in the response throws JSONException, which the catch below
				// handles like a failed request.
				JSONArray picArray = json.getJSONArray("data");
				ArrayList<HairstyleVO> setOfPictures = new ArrayList<HairstyleVO>();
				for (int i = 0; i < picArray.length(); i++) {
					JSONObject jsonobj = (JSONObject) picArray.get(i);
					HairstyleVO sp = new HairstyleVO();
					sp.setId(jsonobj.getString("id"));
					sp.setAddTime(jsonobj.getString("add_time"));
					String spTemp = jsonobj.getString("photo_try");
					if (spTemp.contains("http://news.hairapp.example/mobile/")) {
						// Strips the host prefix so the try-on image is stored as a relative path.
						spTemp = spTemp.replaceAll(
								"http://news.hairapp.example/mobile/", "");
					}
					sp.setpTry(spTemp);
					String path = jsonobj.getString("photo_show");
					// Relative show paths get the same host prefix; values containing "http:" or
					// "https:" are kept as they are.
					if (path.contains("http:") || path.contains("https:")) {
						sp.setpShow(path);
					} else {
						sp.setpShow("http://news.hairapp.example/mobile/"
								+ path);
					}

					sp.setPositionX(jsonobj.getString("xcoord"));
					sp.setPositionY(jsonobj.getString("ycoord"));
					setOfPictures.add(sp);
				}

				ArrayList<HairstyleVO> allPictured = new ArrayList<HairstyleVO>();
				Iterator<HairstyleVO> iter = setOfPictures.iterator();
				// Moves every style the database reports as downloaded into allPictured, removing
				// it through the iterator so the list can be changed during the loop without a
				// ConcurrentModificationException.
				while (iter.hasNext()) {
					HairstyleVO sp = iter.next();
					Log.e("path", sp.getpShow());
					if (dbService.findHairDownload(sp.getId())) {
						Log.e("dbpath", sp.getpShow());
						allPictured.add(sp);
						iter.remove();
					}
				}
				// Example: server order A, B, C with only B downloaded gives B, A, C; each group
				// keeps server order.
				allPictured.addAll(setOfPictures);// 先添加再显示的图段
				// Counts the whole page, both downloaded and new items, toward the pull-up limit.
				totalRefreshed += allPictured.size();
				adapter.addPictureSet(allPictured);
				mPullRefreshGridView.onRefreshComplete();
			} catch (JSONException e) {
				mPullRefreshGridView.onRefreshComplete();
				e.printStackTrace();
				// As with a network failure, the error UI appears only on the first page.
				if (currentPage == 1) {
					Tools.showFailCustomViewInCroutonBelow(this,
							R.string.internetfail, R.id.alternate_view_group);
					loadFilureIV.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("HairDetailByCategoryActivity");
		// Page name and session calls are paired with the matching calls in onPause.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("HairDetailByCategoryActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.loadFailureView:
			// Retries the same page that last failed, since onFailure already rolled currentPage
			// back.
			doRequestLoadHairByID(currentPage);
			break;

		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		finish();
		System.gc();
	}

}
