/*
 * Adapts a list of history pictures, built from parallel title and path arrays, for a grid.
 * getView decodes each bitmap either from a file path or from a numeric resource id. Every image
 * view that receives a bitmap is kept in imgViews so recycleImgListBmp can release them all. An
 * empty list is reported to the handler with NO_DATA.
 */
package com.app.choumei.hairstyle;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.app.choumei.hairstyle.common.MyImageView;
import com.app.choumei.hairstyle.utils.AndroidUtils;
import com.app.choumei.hairstyle.utils.ImageUtils;

import java.util.ArrayList;
import java.util.List;

public class HairTryHistorAdapter extends BaseAdapter {
	private Context mContext;
	private List<HistoryPicture> pictures;
	private LayoutInflater inflater;
	private Handler mHandler;
	/**
	 * Holds each image view that currently has a bitmap; rows that are reused remove their view
	 * before adding it back.
	 */
	ArrayList<MyImageView> imgViews = new ArrayList<MyImageView>();
	

	public HairTryHistorAdapter(String[] titles, String[] resources,
			Context context, Handler handler) {
		mContext = context;
		pictures = new ArrayList<HistoryPicture>();
		inflater = LayoutInflater.from(mContext);
		if (resources != null) {
			// titles must have at least as many entries as resources; a null resources array
			// leaves the list empty.
			for (int i = 0; i < resources.length; i++) {
				HistoryPicture pic = new HistoryPicture(titles[i], resources[i]);
				pictures.add(pic);
			}
		}
		mHandler = handler;
	}

	@Override
	public int getCount() {
		int count = 0;
		if (pictures != null) {
			if (pictures.size() == 0) {
				// Sent on each getCount call while the list is empty, so the handler can receive
				// it many times.
				mHandler.sendEmptyMessage(HairTryHistoryFragment.NO_DATA);
			}
			count = pictures.size();
		} else {
			mHandler.sendEmptyMessage(HairTryHistoryFragment.NO_DATA);
		}
		return count;
	}
	
	public void deleteItem(HistoryPicture pic){
		// Removal uses equals, so only the first matching entry is removed.
		pictures.remove(pic);
		notifyDataSetChanged();
		if(pictures.size() == 0){
			mHandler.sendEmptyMessage(HairTryHistoryFragment.NO_DATA);
		}
		
	}
	
	public void recycleImgListBmp(){
		for(int i = 0; i < imgViews.size(); i++){
			imgViews.get(i).recycleBitmap();
	
		}
	}
	
	

	@Override
	public Object getItem(int position) {
		return pictures.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HistoryTryViewHolder viewHolder = null;
		View mVew = convertView;
		HistoryPicture hp = pictures.get(position);
		if (mVew == null) {
			mVew = inflater.inflate(R.layout.my_hairtry_history_item, parent,
					false);
			viewHolder = new HistoryTryViewHolder();
			viewHolder.image = (MyImageView) mVew
					.findViewById(R.id.collect_image);
			mVew.setTag(viewHolder);
		} else {
			viewHolder = (HistoryTryViewHolder) mVew.getTag();
			// A reused row releases its old bitmap and leaves the tracking list before it gets a
			// new one.
			if (viewHolder.image != null) {
				viewHolder.image.recycleBitmap();
				imgViews.remove(viewHolder.image);
			} 
		}
		int reqWid = AndroidUtils.dipTopx(160, mContext);
		// Paths starting with "/" are decoded from file at the requested width; any other value,
		// null included, is parsed as an integer resource id and throws NumberFormatException if
		// it is not one.
		if (hp.getPath() != null && hp.getPath().startsWith("/")) {
			viewHolder.image.setMyBitmap(ImageUtils.getImage(hp.getPath(),
					reqWid));
		} else {
			viewHolder.image.setMyBitmap(ImageUtils.getImageBmpByRes(
					Integer.parseInt(hp.getPath()), mContext.getResources(),
					200));
		}
		imgViews.add(viewHolder.image);
		return mVew;
	}

}
