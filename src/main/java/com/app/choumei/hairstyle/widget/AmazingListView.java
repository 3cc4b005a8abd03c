/*
 * A ListView that paints a pinned section header over its rows. The adapter must be an
 * AmazingAdapter: setAdapter registers it as scroll listener, and both layout and scrolling call
 * configureHeaderView, which places the header and asks the adapter to fill it. dispatchDraw then
 * paints the header after the rows.
 */
package com.app.choumei.hairstyle.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 顶部固定显示当前组的组头；一组的最后一行滚出时，组头被下一组顶上去
 */
public class AmazingListView extends ListView {

	private View mHeaderView;
	/**
	 * Set by configureHeaderView and read in dispatchDraw.
	 */
	private boolean mHeaderVisible;
	private AmazingAdapter adapter;

	public AmazingListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPinnedHeaderView(View view) {
		mHeaderView = view;
		requestLayout();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Any adapter that is not an AmazingAdapter makes this cast throw ClassCastException.
		this.adapter = (AmazingAdapter) adapter;
		setOnScrollListener(this.adapter);
		super.setAdapter(adapter);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mHeaderView != null) {
			// The header is not a child of the list, so it is measured here by hand.
			measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Repositions the header after every layout, not only while scrolling.
		configureHeaderView(getFirstVisiblePosition());
	}

	void configureHeaderView(int position) {
		// Hidden when there is no header, no adapter, or the position is past the last row, as
		// with an empty list.
		mHeaderVisible = mHeaderView != null && adapter != null && position < adapter.getCount();
		if (!mHeaderVisible)
			return;
		int height = mHeaderView.getMeasuredHeight();
		int y = 0;
		View first = getChildAt(0);
		// 当前行是本组最后一行时，组头随它的底边上移
		if (first != null && position + 1 < adapter.getCount()
				&& adapter.getSectionForPosition(position + 1) != adapter.getSectionForPosition(position)
				&& first.getBottom() < height) {
			// A header 60 high over a section's last row whose bottom is at 40 gives y = -20, so
			// the header slides up with that row.
			y = first.getBottom() - height;
		}
		// Alpha is always passed as 255 here.
		adapter.configurePinnedHeader(mHeaderView, position, 255);
		// Re-measured exactly at its current size so layout gets fixed bounds.
		mHeaderView.measure(MeasureSpec.makeMeasureSpec(mHeaderView.getMeasuredWidth(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		mHeaderView.layout(0, y, mHeaderView.getMeasuredWidth(), y + height);
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mHeaderVisible) {
			// Drawn after the children so it covers the rows beneath it.
			drawChild(canvas, mHeaderView, getDrawingTime());
		}
	}
}
