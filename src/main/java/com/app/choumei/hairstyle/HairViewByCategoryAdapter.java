/*
 * Shows a grid of hairstyles from one category and lets the user download each style's try-on
 * image into the external cache. getView loads the thumbnail with Picasso and asks DatabaseService
 * whether the style is already downloaded; if not, a download button starts an
 * AsyncDownloadBitmapTask. The task writes the file in chunks and posts a message to a UIHandler
 * after every chunk, and the handler updates a percentage label. When the byte count reaches the
 * reported length, the handler records the download and adjusts the category's new-item count in
 * the database. On any exception the task posts a failure message instead, which restores the
 * download button and shows an error notice.
 */
package com.app.choumei.hairstyle;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;

import com.app.choumei.hairstyle.common.Tools;
import com.app.choumei.hairstyle.crouton.Crouton;
import com.app.choumei.hairstyle.db.DatabaseService;
import com.app.choumei.hairstyle.utils.SaveOrLoadImage;
import com.app.choumei.hairstyle.vo.HairstyleCategory;
import com.app.choumei.hairstyle.vo.HairstyleVO;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
public class HairViewByCategoryAdapter extends BaseAdapter {

	/**
	 * Message code for a progress update; failures are posted with what = -1.
	 */
	public static final int PROCESSING = 1;

	/**
	 * Backing list for the grid; the constructor starts it empty and getCount treats null as zero
	 * items.
	 */
	private List<HairstyleVO> pictures;

	private Context mContext;
	
	private LayoutInflater inflater;
	
	/**
	 * Layout id of the container under which the download-failure notice is placed.
	 */
	private int topContainerResID;
	private HairstyleCategory mCategory;
	private DatabaseService ds;
	public static String  HairstyleVO="HairstyleVO";

	public List<HairstyleVO> getPictures() {
		return pictures;
	}

	public void setPictures(List<HairstyleVO> pictures) {
		this.pictures = pictures;
	}

	/**
	 * The category is kept because completed downloads are saved under it and its new-item count
	 * is decremented.
	 */
	public HairViewByCategoryAdapter(Context context,HairstyleCategory category,int topResId) {
		this.mContext = context;
		this.mCategory = category;
		ds = new DatabaseService(mContext);
		this.inflater = LayoutInflater.from(context);
		pictures=new ArrayList<HairstyleVO>();
		topContainerResID = topResId;
	}

	@Override
	public int getCount() {
		return (pictures != null ? pictures.size() : 0);
	}

	/**
	 * Appends to the existing items; null or empty input changes nothing and skips the refresh.
	 */
	public void addPictureSet(List<HairstyleVO> pics) {
		if (null != pics && pics.size() != 0) {
			pictures.addAll(pics);
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Replaces all items, but null or empty input keeps the current list rather than clearing it.
	 */
	public void addPictureNoNet(List<HairstyleVO> pics){
		if (null != pics && pics.size() != 0) {
			
			pictures.clear();
			pictures.addAll(pics);
			
			notifyDataSetChanged();
		}
	}

	public void deleteItem(HairstyleVO pic) {
		// Removal uses equals; the grid is refreshed even if nothing matched.
		pictures.remove(pic);
		
		notifyDataSetChanged();
	}

	@Override
	public Object getItem(int position) {
		return pictures.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift after deleteItem.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		HairViewHolder viewHolder = null;
		final HairstyleVO vo = pictures.get(position);
		// A null convertView means a new cell: inflate it, build a holder and store it as the tag.
		if (null == view) {
			view = inflater.inflate(R.layout.hair_category_griditem,
					parent, false);
			viewHolder = new HairViewHolder();
			viewHolder.downloadBtn =(Button) view
					.findViewById(R.id.down_arrow_btn);
			viewHolder.image = (ImageView) view.findViewById(R.id.image);
	
			viewHolder.progressBar=(Button) view.findViewById(R.id.progressBtn);
			viewHolder.tryonDownLoadedHairBtn=(Button) view.findViewById(R.id.tryon_downloaded_Btn);

			viewHolder.tryonDownLoadedHairBtn.setVisibility(View.GONE);
			view.setTag(viewHolder);
		}
		// A holder is still null only for a recycled view, so it is read back from the tag.
		if (null == viewHolder && null != view) {
			Object tag = view.getTag();
			if (tag instanceof HairViewHolder) {

				viewHolder = (HairViewHolder) tag;

			}
		}
		// Final copies so the click listener below can reach this cell's buttons.
		final Button downloadBtn=viewHolder.downloadBtn;
		final Button progressBtn=viewHolder.progressBar;
		final Button tryHairDownLoadBtn=viewHolder.tryonDownLoadedHairBtn;

		Picasso.with(mContext).load(vo.getpShow())
				.placeholder(R.drawable.general_loading)
				.error(R.drawable.general_loading)
				.into(viewHolder.image);

		//发型未下载的情况.
		if (!ds.findHairDownload(vo.getId())) {
			downloadBtn.setVisibility(View.VISIBLE);
			progressBtn.setVisibility(View.VISIBLE);
			// Clears any percentage left on a recycled cell by an earlier download.
			progressBtn.setText("");
			
			viewHolder.downloadBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					MobclickAgent.onEvent(mContext, "发型下载", "发型下载调用");
					// Hiding the button stops a second tap from starting another download for the
					// same cell.
					downloadBtn.setVisibility(View.GONE);
					// The handler is created here on the main thread, so its handleMessage runs
					// there even though the task posts from a background thread.
					UIHandler handler =   new UIHandler(mContext, progressBtn, downloadBtn,tryHairDownLoadBtn, vo); 
					AsyncDownloadBitmapTask  task =   new AsyncDownloadBitmapTask(mContext, vo.getpTry(), handler);
					task.execute();
				}
			});

		}else {
			//发型已经下过的情况.
				downloadBtn.setVisibility(View.GONE);
				progressBtn.setVisibility(View.GONE);
				

				viewHolder.tryonDownLoadedHairBtn.setVisibility(View.GONE);

			}
	
		return view;
	}

	class HairViewHolder {
		public ImageView image;
		public Button progressBar;
		public Button downloadBtn,tryonDownLoadedHairBtn;
	}
	/**
	 * Applies download progress and outcome to one cell's buttons and to the database.
	 */
	class UIHandler extends Handler{
		
		private Context mContext;
		private Button mDownload,mProgress; 
		private Button  tryonDownLoadedHairBtn;
		private HairstyleVO hairVO;
		
		UIHandler(Context context,Button mProgressBar,Button mDownloadBtn,Button mTryonDownLoadedHairBtn,HairstyleVO vo){
			this.mContext=context;
			this.mProgress=mProgressBar;
			this.hairVO = vo;
			this.mDownload = mDownloadBtn;
			this.tryonDownLoadedHairBtn = mTryonDownLoadedHairBtn;
		}
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case PROCESSING:
				// The byte total arrives as a long and is narrowed to int before it is compared
				// with the int length.
				int tempSoFar = (int) msg.getData().getLong("size");
				int tempAllSize = msg.getData().getInt("filelength");
				// Float division gives the fraction, for example 512 of 2048 bytes gives 0.25,
				// shown as "25%".
				float fraction = (float)tempSoFar / (float) tempAllSize;
				int percent = (int) (fraction * 100);
				mProgress.setText(String.valueOf(percent) + "%");
				// Completion is detected only when the running total equals the length the
				// connection reported.
				if (tempSoFar ==  tempAllSize) {
					
					mProgress.setVisibility(View.GONE);
			
					// The category id is set first so both database writes below use it.
					hairVO.setCategoryID(mCategory.getId());
					
					//第一次下载时，将二级分类的信息插入到数据库.
					if (!ds.isHairCategoryExist(mCategory)) {
						ds.saveSingleHairCategory(mCategory);
					}
					ds.saveHairDownload(hairVO,1);
					
					//更新二级分类的newCount
					mCategory.setNewAddCount(mCategory.getNewAddCount()-1);
					ds.updateSecondCategoryNewCount(hairVO.getCategoryID(), mCategory.getNewAddCount());
					// Publishes the category whose count just changed on the application object.
					UILApplication app = (UILApplication) mContext.getApplicationContext();
					app.currentViewCategory = mCategory;
				} 
				break;
			case -1:
				// 下载失败
				mProgress.setText("");
				// Restores the cell's not-downloaded state so the user can try again.
				mProgress.setVisibility(View.VISIBLE);
				mDownload.setVisibility(View.VISIBLE);
				
				// Clears existing notices before showing the error; the cast requires the context
				// to be an Activity.
				Crouton.clearCroutonsForActivity((Activity) mContext);
				Tools.showFailCustomViewInCroutonBelow(mContext, R.string.downloaderror, topContainerResID);
				break;
			default:
				break;
			}
		}
		
	}
	
	class AsyncDownloadBitmapTask extends AsyncTask<Void, Void, Void> {

		String url;
		
		//回馈显示下载进度
		Handler publishProgressHandler;
		
		private Context mContext;
		
		//Http请求中获取到的下载文件的总长度.
		public int contentLength;
		
		AsyncDownloadBitmapTask(Context context,String url,Handler handler) {
			// The full address is a fixed base plus the style's relative try-on path.
			this.url = "http://news.hairstyle.example/mobile/" + url;
			this.publishProgressHandler = handler;
			this.mContext = context;
		}
		
		//停止标记，下载过程中不检查.
		Boolean cancelTask = true;
		
		protected void stopIt(){
			cancelTask = false;
		}
		
		@Override
		protected Void doInBackground(Void... params) {
		InputStream is = null;
		OutputStream output = null;
		try {
			URL url_ = new URL(url);
			URLConnection conn = url_.openConnection();
			conn.connect();
			// The reported length is used as the "filelength" value in every progress message.
			contentLength = conn.getContentLength();
			is = new BufferedInputStream(url_.openStream());
			
			// The cache file name is built from the full URL, so the same style always maps to the
			// same file.
			String Md5FileName = Md5FileNameGenerator.generator(url);
			Log.i("TT", "HairViewByCategoryAdapter:  Md5FileName::  " + Md5FileName);
						
			File file = new File(SaveOrLoadImage.getExternalCacheDir(mContext), Md5FileName);
			
			Log.i("TT", "HairViewByCategoryAdapter: AbsolutePath::  " +   file.getAbsolutePath() );
			
			output = new FileOutputStream(file);
		
			// With a 1024-byte buffer, one progress message is sent per chunk read.
			byte data[] = new byte[1024];

			long total = 0;

			int count = 0;
			
			//循环下载文件.
			while((count = is.read(data))!=-1){
				
				output.write(data,0,count);
				
				total += count;
				
				// obtainMessage takes a pooled message that is already targeted at this handler.
				Message msg = publishProgressHandler.obtainMessage();
				
				msg.what = PROCESSING;
				
				msg.getData().putLong("size", total);
				
				msg.getData().putInt("filelength", contentLength);
				
				publishProgressHandler.sendMessage(msg);

			}
	
			output.flush();
		
		}catch (Exception e) {
			// Any failure, from connecting to writing, becomes a single -1 message.
			e.printStackTrace();
			Message msg = publishProgressHandler.obtainMessage();
			msg.what = -1;
			publishProgressHandler.sendMessage(msg);
		} finally {
			// Both streams are closed whether or not the download succeeded, and close errors are
			// only logged.
			try {
				if (output != null) {
					output.close();
				}
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	}
	
}
