/*
 * Binds a list of album entries to rows that each show one image, fetching web addresses through a
 * background download into a cache file and decoding other paths directly. getView records the
 * image view of every row it hands out in imgViews, so recycleImgListBitmap can free their bitmaps
 * later. setData frees and forgets those views before switching to the new list, since the old
 * rows' bitmaps belong to entries no longer shown.
 */
package com.app.choumei.hairstyle.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.app.choumei.hairstyle.R;
import com.app.choumei.hairstyle.asynctask.DownLoadImageTask;
import com.app.choumei.hairstyle.common.MyImageView;
import com.app.choumei.hairstyle.common.UserHairAlbumEntity;
import com.app.choumei.hairstyle.utils.AndroidUtils;
import com.app.choumei.hairstyle.utils.ImageCacheManager;
import com.app.choumei.hairstyle.utils.ImageUtils;

import java.io.File;
import java.util.ArrayList;

public class MyHairAlbumAdapter extends BaseAdapter{

	
	Context context;
	/**
	 * Image views of the rows handed out; each view is held once, because a reused row removes its
	 * view before getView adds it back.
	 */
	ArrayList<MyImageView> imgViews = new ArrayList<MyImageView>();
	ArrayList<UserHairAlbumEntity> lists;
	LayoutInflater mInflater;
	public MyHairAlbumAdapter(Context mContext,ArrayList<UserHairAlbumEntity> lists){
		this.context=mContext;
		mInflater = LayoutInflater.from(mContext);
		this.lists=lists;
	}
	/**
	 * 释放掉所有的背景图
	 */
	public void recycleImgListBitmap() {
		// Recycles the bitmaps of the views that getView has handed out.
		for (int i = 0; i < imgViews.size(); i++) {
			imgViews.get(i).recycleBitmap();
		}
	}
	/**
	 * 加载数据
	 * @param lists
	 */
	public void setData(final ArrayList<UserHairAlbumEntity> lists) {
		// 首先要释放掉原来的view资源
		recycleImgListBitmap();
		imgViews.clear();
		this.lists = lists;
	}
	
	@Override
	public int getCount() {
		return lists.size();
	}

	@Override
	public Object getItem(int position) {
		return lists.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the entry's hashCode, so two equal-hashing entries get the same id.
		return lists.get(position).hashCode();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder;
		if (convertView == null) {
			convertView=mInflater.inflate(R.layout.my_hairtry_history_item,null);
			mHolder=new ViewHolder();
			mHolder.mImageView = (MyImageView) convertView.findViewById(R.id.collect_image);
			convertView.setTag(mHolder);
		} else {
			mHolder=(ViewHolder) convertView.getTag();
			if (mHolder.mImageView!=null) {
				// A reused row is dropped from tracking here and added back below.
				imgViews.remove(mHolder.mImageView);
			}
			// The row's earlier download must not land in it after it shows another photo.
			if (mHolder.task != null) {
				mHolder.task.cancel(false);
			}
		}
		imgViews.add(mHolder.mImageView);
		String url=lists.get(position).getImg();
		// The decode width passed to both loading paths, derived from 150 dp through
		// AndroidUtils.dipTopx.
		final int reqWid= AndroidUtils.dipTopx(150f, context);
		if (url.startsWith("http")) {
			// The cache name is the text after the last slash, e.g. .../a/b.jpg gives b.jpg, so
			// two addresses ending in the same name share one cache file.
			String filename= url.substring(url.lastIndexOf("/") + 1);
			File cacheFile = ImageCacheManager.getImageCache("UserHairAlbum", filename);
			// 只是根据图片的地址来做缓存
			DownLoadImageTask mDownLoadImageTask = new DownLoadImageTask(url,cacheFile.getAbsolutePath(), mHolder.mImageView, context, false,false);
			mDownLoadImageTask.setReqWid(reqWid);
			mDownLoadImageTask.execute();
			mHolder.task = mDownLoadImageTask;
		}else{
			try {
				// Non-web paths are decoded here on the UI thread; if decoding throws, setMyBitmap
				// is skipped and the view keeps what it had.
				mHolder.mImageView.setMyBitmap(ImageUtils.getImage(url,reqWid));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return convertView;
	}
	
	/**
	 * Per-row state kept in the row view's tag: its image view and the download last started for
	 * it.
	 */
	class ViewHolder{
		MyImageView mImageView;
		DownLoadImageTask task;
	}

}
