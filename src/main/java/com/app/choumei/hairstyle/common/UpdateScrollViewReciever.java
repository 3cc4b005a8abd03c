/*
 * Keeps the waterfall poster list in step with broadcasts. The MsgType extra picks one of two
 * actions: update the collect state and count on every poster whose group id matches, or clear
 * both columns and reload from page one. It writes directly into fields of the WaterfallScrollView
 * it was built with.
 */
package com.app.choumei.hairstyle.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.choumei.hairstyle.R;
import com.app.choumei.hairstyle.vo.PosterEntity;

/**
 *
 * UpdateScrollViewReciever
 * @Description 收藏状态更新与瀑布流刷新广播接收
 *
 */
public class UpdateScrollViewReciever extends BroadcastReceiver {

	WaterfallScrollView mScrollView;

	public UpdateScrollViewReciever(WaterfallScrollView mScrollView) {
		this.mScrollView = mScrollView;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// A missing MsgType reads as 0.
		switch (intent.getIntExtra("MsgType", 0)) {
			case WaterfallScrollView.UpdateCollectNum:

			// Each poster's image view carries its group id, count, icon, count label and entity
			// as tags; every matching view is updated, not just the first.
			for (int i = 0; i < mScrollView.imageViewList.size(); i++) {

				ImageView imageView = mScrollView.imageViewList.get(i);

				String id = (String) imageView.getTag(R.string.poster_group_id);

				if (id.equals(intent.getStringExtra("Group_Id"))) {

					ImageView collIv = (ImageView) imageView
							.getTag(R.string.poster_collectIv);
					TextView collNumTv = (TextView) imageView
							.getTag(R.string.poster_collectNumTv);
					PosterEntity pe = (PosterEntity) imageView
							.getTag(R.string.poster_entity);

					// The count is stored as a string tag and parsed on each update.
					int collectNum = Integer
							.parseInt((String) imageView.getTag(R.string.poster_collnum));

					// Type 1 means collected: icon, label, entity and tag all move to count + 1,
					// e.g. 7 becomes 8; any other Type, including a missing one read as 0, moves
					// them to count - 1.
					if (intent.getIntExtra("Type", 0) == 1) {
						collIv.setImageResource(R.drawable.poster_collect);
						collNumTv.setText("" + (collectNum + 1));
						pe.setCollTag(1);
						pe.setCollectNum("" + (collectNum + 1));
						imageView.setTag(R.string.poster_collnum, ""
								+ (collectNum + 1));
					} else {
						collIv.setImageResource(R.drawable.poster_uncollect);
						collNumTv.setText("" + (collectNum - 1));
						pe.setCollTag(0);
						pe.setCollectNum("" + (collectNum - 1));
						imageView.setTag(R.string.poster_collnum, ""
								+ (collectNum - 1));
					}

				}
			}

			break;
			case WaterfallScrollView.RefreshUserData:
				// exit stays true while the lists and columns are reset and is set false again
				// before loading starts.
				mScrollView.exit = true;

				mScrollView.imageViewList.clear();
				mScrollView.firstColumn.removeAllViews();
				mScrollView.secondColumn.removeAllViews();
				// Column heights return to zero so new posters fill both columns from the top.
				mScrollView.firstColumnHeight = 0;
				mScrollView.secondColumnHeight = 0;
				mScrollView.firstStart = true;
				mScrollView.newestPosterTime = "";
				mScrollView.exit = false;
				// Paging restarts at page 1 with totalPage 2 before page 1 is loaded.
				mScrollView.curPage = 1;
			    mScrollView.totalPage = 2;
				mScrollView.curRefreshPage = 1;
				mScrollView.loadMoreImages(1, false);

				break;

		}
	}

}
