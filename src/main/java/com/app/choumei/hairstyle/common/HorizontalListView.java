/*
 * Horizontal AdapterView that keeps only the children covering the visible width. mNextX is the
 * wanted scroll offset, changed by drags and by the Scroller. onLayout clamps it into mCurrentX,
 * removes children that scrolled out, adds adapter views on both sides and lays the children side
 * by side. A data change or new adapter drops all children and rebuilds from item 0. While a fling
 * runs, each layout posts another layout pass.
 */
package com.app.choumei.hairstyle.common;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * 横向列表：只摆放可见的条目；横向拖动或滑动时滚动，点击交给条目自己的监听
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter mAdapter;
	private Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private int mTouchSlop;
	/** 第一个子View对应的条目及其在整条列表中的左边位置 */
	private int mFirstPosition, mFirstLeft;
	/**
	 * mCurrentX is the laid-out offset and mNextX the requested one. mMaxX stays unbounded until
	 * the last item has been added.
	 */
	private int mCurrentX, mNextX, mMaxX = Integer.MAX_VALUE;
	private float mLastX;
	/**
	 * mDragging means the gesture scrolls the list instead of reaching the children.
	 */
	private boolean mDragging, mDataChanged;

	private DataSetObserver mDataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			mDataChanged = true;
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};

	private Runnable mScrollRunnable = new Runnable() {
		@Override
		public void run() {
			requestLayout();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The new adapter must not be null, since the observer is registered on it directly.
		if (mAdapter != null)
			mAdapter.unregisterDataSetObserver(mDataObserver);
		mAdapter = adapter;
		mAdapter.registerDataSetObserver(mDataObserver);
		// A new adapter starts at the left edge with any fling stopped.
		mNextX = 0;
		mScroller.forceFinished(true);
		mDataChanged = true;
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (mAdapter == null)
			return;
		if (mDataChanged) {
			mDataChanged = false;
			// All children are dropped so the next fill asks the adapter again from item 0.
			removeAllViewsInLayout();
			mFirstPosition = 0;
			mFirstLeft = 0;
			mMaxX = Integer.MAX_VALUE;
		}
		// While a fling runs, its position overrides the drag offset.
		if (mScroller.computeScrollOffset())
			mNextX = mScroller.getCurrX();
		mCurrentX = Math.max(0, mNextX);
		removeInvisible();
		fillRight();
		// Offsets past the end are pulled back and the fling stops.
		if (mCurrentX > mMaxX) {
			mCurrentX = mMaxX;
			mScroller.forceFinished(true);
		}
		// Written back so the next drag continues from the clamped offset.
		mNextX = mCurrentX;
		fillLeft();
		// A second pass removes children left outside the view after clamping and filling left.
		removeInvisible();
		int childLeft = mFirstLeft - mCurrentX;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(childLeft, 0, childLeft + child.getMeasuredWidth(), child.getMeasuredHeight());
			childLeft += child.getMeasuredWidth();
		}
		if (!mScroller.isFinished())
			post(mScrollRunnable);
	}

	private void fillRight() {
		int right = mFirstLeft;
		for (int i = 0; i < getChildCount(); i++)
			right += getChildAt(i).getMeasuredWidth();
		// The next position to add is the one after the last child.
		int position = mFirstPosition + getChildCount();
		while (right < mCurrentX + getWidth() && position < mAdapter.getCount()) {
			right += addItem(position++, -1).getMeasuredWidth();
		}
		// mMaxX becomes known only once the last item is placed. For example, a right edge of 900
		// in a 400 px wide view gives 500.
		if (position == mAdapter.getCount())
			mMaxX = Math.max(0, right - getWidth());
	}

	private void fillLeft() {
		while (mFirstLeft > mCurrentX && mFirstPosition > 0) {
			mFirstPosition--;
			mFirstLeft -= addItem(mFirstPosition, 0).getMeasuredWidth();
		}
	}

	private void removeInvisible() {
		// Drops children whose right edge is at or before the visible start, moving the first
		// position and offset past each one.
		while (getChildCount() > 0 && mFirstLeft + getChildAt(0).getMeasuredWidth() <= mCurrentX) {
			View child = getChildAt(0);
			mFirstLeft += child.getMeasuredWidth();
			mFirstPosition++;
			removeViewInLayout(child);
		}
		// Then drops every child that starts at or beyond the visible end.
		int left = mFirstLeft;
		for (int i = 0; i < getChildCount(); i++) {
			if (left >= mCurrentX + getWidth()) {
				removeViewsInLayout(i, getChildCount() - i);
				break;
			}
			left += getChildAt(i).getMeasuredWidth();
		}
	}

	private View addItem(int position, int index) {
		// Views are not recycled; each item is requested with a null convertView.
		View child = mAdapter.getView(position, null, this);
		ViewGroup.LayoutParams params = child.getLayoutParams();
		if (params == null)
			params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
		addViewInLayout(child, index, params, true);
		// Measured against this view's exact size: a WRAP_CONTENT width gets at most the list
		// width, and a MATCH_PARENT height fills it.
		child.measure(getChildMeasureSpec(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY), 0, params.width),
				getChildMeasureSpec(MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY), 0, params.height));
		return child;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastX = ev.getX();
			// 滚动中按下只是停住列表，不算点击条目
			mDragging = !mScroller.isFinished();
			mScroller.forceFinished(true);
			break;
		case MotionEvent.ACTION_MOVE:
			// A move beyond the touch slop takes the gesture away from the children.
			if (Math.abs(ev.getX() - mLastX) > mTouchSlop) {
				mDragging = true;
				mLastX = ev.getX();
			}
			break;
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mVelocityTracker == null)
			mVelocityTracker = VelocityTracker.obtain();
		mVelocityTracker.addMovement(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastX = ev.getX();
			mScroller.forceFinished(true);
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging && Math.abs(ev.getX() - mLastX) > mTouchSlop) {
				mDragging = true;
				mLastX = ev.getX();
			}
			if (mDragging) {
				// A leftward finger move increases the offset; moving from x 300 to 280 adds 20 to
				// mNextX.
				mNextX += (int) (mLastX - ev.getX());
				mLastX = ev.getX();
				requestLayout();
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mDragging) {
				mVelocityTracker.computeCurrentVelocity(1000);
				// The velocity is negated because the offset grows as content moves left. The
				// fling is bounded to 0..mMaxX.
				mScroller.fling(mNextX, 0, (int) -mVelocityTracker.getXVelocity(), 0, 0, mMaxX, 0, 0);
				requestLayout();
			}
		// ACTION_UP falls through to here, so the tracker is recycled and dragging ends after
		// either event.
		case MotionEvent.ACTION_CANCEL:
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			mDragging = false;
			break;
		}
		return true;
	}
}
