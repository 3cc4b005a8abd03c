/*
 * Base fragment for a poster waterfall. onCreateView inflates the scroll view, starts the loading
 * animation and hides the title bar. A subclass then calls loadData with the endpoint. loadData
 * passes the URLs to WaterfallScrollView, loads page 1 and installs the pull handlers: pulling
 * down reloads from page 1, and pulling up loads the next page until totalPage. A receiver tied to
 * the scroll view updates collect state while the views exist.
 */
package com.app.choumei.hairstyle.base;

import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.app.choumei.hairstyle.R;
import com.app.choumei.hairstyle.common.UpdateScrollViewReciever;
import com.app.choumei.hairstyle.common.WaterfallScrollView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;

/**
 * 海报瀑布流的Tab页（ZhuanTiSubActivity的Fragment版）：上拉加载下一页，下拉刷新最新海报。
 * 子类在onActivityCreated里先调用loadData给出接口地址。
 */
public class ScrollViewBaseFragment extends Fragment {

	RelativeLayout loadingRl;
	ImageView loadingIv;
	WaterfallScrollView mScrollView;
	UpdateScrollViewReciever mUpdateCollectReciever;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.scrollview_base_layout, container, false);
		loadingRl = (RelativeLayout) rootView.findViewById(R.id.loading_layout);
		loadingIv = (ImageView) loadingRl.findViewById(R.id.proccess_loadingIv);
		loadingIv.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.loading_image));
		// Tab页在主页的标签栏下，没有可返回的上一页，不显示返回/标题栏
		rootView.findViewById(R.id.title_bar).setVisibility(View.GONE);
		mScrollView = (WaterfallScrollView) rootView.findViewById(R.id.scrollview);
		return rootView;
	}

	/**
	 * Requires onCreateView to have run, since it uses mScrollView and loadingRl.
	 */
	public void loadData(String path, String refreshPath, String className, int flag) {
		mScrollView.setUrlAndLocalPath(path, refreshPath, className, flag, loadingRl);
		// 按滚动视图的curPage（最后请求的页）翻页：加载失败时它回退，重新加载时它回到1
		mScrollView.curPage = 1;
		mScrollView.loadMoreImages(mScrollView.curPage, false);
		addListener();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// 与视图同生同灭：在onDestroyView中注销，PosterShowActivity等在前台时仍能收到收藏状态的更新
		mUpdateCollectReciever = new UpdateScrollViewReciever(mScrollView);
		IntentFilter mFilter = new IntentFilter(WaterfallScrollView.UpdateScrollViewAction);
		getActivity().registerReceiver(mUpdateCollectReciever, mFilter);
	}

	private void addListener() {
		mScrollView.setOnRefreshListener(new OnRefreshListener2<ScrollView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// The pull header shows when the list was last refreshed, as an abbreviated date
				// and time.
				String label = DateUtils.formatDateTime(
						getActivity(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				mScrollView.doUpRefresh(1);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// Example: with curPage 2 and totalPage 3 the pull loads page 3. At 3 of 3 it only
				// ends the refresh and shows the last-page toast.
				if (mScrollView.curPage < mScrollView.totalPage) {
					mScrollView.loadMoreImages(++mScrollView.curPage, false);
				} else {
					// No load starts in this branch, so the pull state is ended here directly.
					refreshView.onRefreshComplete();
					Toast.makeText(getActivity(), "已是最后一页", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	@Override
	public void onDestroyView() {
		// Matches the registration in onActivityCreated and happens before the views are released.
		getActivity().unregisterReceiver(mUpdateCollectReciever);
		super.onDestroyView();
		// Stops the scroll view's visibility-check thread along with the view.
		mScrollView.stopCheckVisibleThread();
	}
}
