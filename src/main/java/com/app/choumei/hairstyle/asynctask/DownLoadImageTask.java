/*
 * Fetches an image into a local file on a background thread, then shows it in a MyImageView.
 * onPreExecute puts the shared loading drawable in the view unless a round image is requested.
 * doInBackground reuses the file at storePath or downloads it there, deleting it first when
 * ifDownExist is set. onPostExecute frees the view's old bitmap and decodes the file, scaled to
 * reqWid when that is non-zero, and rounds it when ifRoundImage is set.
 */
package com.app.choumei.hairstyle.asynctask;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.app.choumei.hairstyle.common.MyImageView;
import com.app.choumei.hairstyle.common.WaterfallScrollView;
import com.app.choumei.hairstyle.utils.ImageUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class DownLoadImageTask extends AsyncTask<Void, Void, Boolean> {
	String storePath = "";
	String imageUrl = "";
	MyImageView iv;
	Context mContext;
	boolean ifDownExist;
	boolean ifRoundImage;
	private int reqWid = 0;
	private int reqHei = 0;
	public static final int UpdateImageView = 101;

	public DownLoadImageTask(String url, String storePath, MyImageView iv, Context mContext, boolean ifDownExist, boolean ifRoundImage) {
		this.storePath = storePath;
		this.iv = iv;
		imageUrl = url;
		this.mContext = mContext;
		this.ifDownExist = ifDownExist;
		this.ifRoundImage = ifRoundImage;
		

	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (!ifRoundImage) {
			iv.setImageDrawable(WaterfallScrollView.loadingDrawable);
		}
	}

	/**
	 * 文件已存在时直接使用，否则下载到storePath
	 */
	@Override
	protected Boolean doInBackground(Void... params) {
		File file = new File(storePath);
		// Stays true for a cached file; it becomes false on a non-200 response, an exception
		// during the request or copy, or a failure closing the streams.
		Boolean success = true;
		//强制重新下载
		if (ifDownExist){
			file.delete();
		}
		if (file.exists()) {
			return true;
		} else {
			FileOutputStream fos = null;
			BufferedInputStream bis = null;
			HttpGet httpRequest = new HttpGet(imageUrl);
			HttpClient httpclient = new DefaultHttpClient();
			try {
				HttpResponse httpResponse = httpclient.execute(httpRequest);
				// A response other than 200 writes no file and returns failure.
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					HttpEntity httpEntity = httpResponse.getEntity();
					bis = new BufferedInputStream(httpEntity.getContent());
					fos = new FileOutputStream(file);
					BufferedOutputStream bos = new BufferedOutputStream(fos);
					byte[] buffer = new byte[1024];
					int length;
					// Copies 1024 bytes at a time; with no exception, the file holds everything
					// read before the stream ended.
					while ((length = bis.read(buffer)) != -1) {
						bos.write(buffer, 0, length);
						bos.flush();
					}

				} else {
					success = false;
				}
			} catch (Exception e) {
				e.printStackTrace();
				success = false;
				// A copy cut short leaves no partial file, so the next task downloads it again.
				if (fos != null) {
					file.delete();
				}
			} finally {
				try {
					if (bis != null) {
						bis.close();
					}
					if (fos != null) {
						fos.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
					success = false;
				}
				// Releases the client's connections whether the request succeeded or threw.
				httpclient.getConnectionManager().shutdown();
			}
		}
		return success;
	}

	public void setReqWid(int reqWid) {
		this.reqWid = reqWid;
	}

	public void setReqHei(int reqHei) {
		this.reqHei = reqHei;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		// The view's previous bitmap is released before result is checked, so on failure the view
		// gets no new bitmap.
		iv.recycleBitmap();
		System.gc();
		if (result) {
			Bitmap mBitmap = null;
			// A reqWid of 0 means no width was set, so the file is decoded with sample 1 instead.
			if (reqWid != 0) {
				mBitmap = ImageUtils.getImage(storePath, reqWid);
			} else {
				mBitmap = ImageUtils.getImageBySample(storePath, 1);
			}

			// A null decode skips rounding and is passed to setMyBitmap as null.
			if (ifRoundImage && mBitmap != null) {
				// 检测存在则建立一个圆角的bitmap
				mBitmap = ImageUtils.toRoundBitmap(mBitmap);
				iv.setMyBitmap(mBitmap);

			} else {
				iv.setMyBitmap(mBitmap);
			}

		}
	}



}
