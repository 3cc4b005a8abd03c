/*
 * Base adapter for sectioned lists: subclasses build rows in getAmazingView and show or hide each
 * row's header in bindSectionHeader, while getView works out which rows start a section. As scroll
 * listener it forwards the first visible position to AmazingListView, which calls back
 * configurePinnedHeader to fill the floating header.
 */
package com.app.choumei.hairstyle.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

/**
 * 分组列表的适配器：每组第一行显示组头，滚动时让AmazingListView更新顶部固定的组头
 */
public abstract class AmazingAdapter extends BaseAdapter implements SectionIndexer, OnScrollListener {

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View res = getAmazingView(position, convertView, parent);
		// A row starts its section when that section's first position is the row itself: with
		// sections starting at 0 and 5, row 5 gets true and rows 6 to 9 false.
		bindSectionHeader(res, position, getPositionForSection(getSectionForPosition(position)) == position);
		return res;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Acts only on an AmazingListView, whose setAdapter registers this adapter as scroll
		// listener.
		if (view instanceof AmazingListView) {
			((AmazingListView) view).configureHeaderView(firstVisibleItem);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	protected abstract void onNextPageRequested(int page);

	protected abstract void bindSectionHeader(View view, int position, boolean displaySectionHeader);

	public abstract View getAmazingView(int position, View convertView, ViewGroup parent);

	public abstract void configurePinnedHeader(View header, int position, int alpha);
}
