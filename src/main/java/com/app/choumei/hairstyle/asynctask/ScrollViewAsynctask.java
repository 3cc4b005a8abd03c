/*
 * Loads the image whose address is stored in a MyImageView's tag under R.string.poster_url. It
 * reads the file at the path UploadUtil.getImagePath gives for that address in cachePath,
 * downloading it there first when the file is absent. The decode, scaled to columnWidth, runs on
 * the background thread, and onPostExecute shows the bitmap or clears the view when the decode
 * gave null. The address is read from the tag when the task is built, so retagging the view
 * afterwards does not change what this task loads.
 */
package com.app.choumei.hairstyle.asynctask;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import com.app.choumei.hairstyle.R;
import com.app.choumei.hairstyle.common.MyImageLoader;
import com.app.choumei.hairstyle.common.MyImageView;
import com.app.choumei.hairstyle.utils.ImageUtils;
import com.app.choumei.hairstyle.utils.UploadUtil;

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

public class ScrollViewAsynctask extends AsyncTask<Void, Void, Void> {
	Bitmap bitmap;
	Drawable imgDrawable;
	String cachePath;
	String picUrl;
	MyImageLoader myImageLoader;
	int columnWidth;
	Context mContext;
	MyImageView imageView;

	public ScrollViewAsynctask(MyImageView imageview, String cachePath, int columnWidth, Context context) {
		this.imageView = imageview;
		myImageLoader = MyImageLoader.getInstance();
		this.cachePath = cachePath;
		this.picUrl = (String) imageview.getTag(R.string.poster_url);
		this.columnWidth = columnWidth;
		this.mContext = context;
	}

	@Override
	protected Void doInBackground(Void... params) {
		if (bitmap == null) {
			loadImage(picUrl);
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		if (bitmap != null) {
				imageView.setMyBitmap(bitmap);
		} else {
			imageView.setMyDrawable(null);
		}
	}

	/**
	 * 加载图片
	 * 
	 * @param imageUrl
	 *            传入网络路径
	 */
	private void loadImage(String imageUrl) {
		String imgPath = UploadUtil.getImagePath(imageUrl, cachePath);
		// 首先判断PATH中是否存在
		File imageFile = new File(imgPath);
		if (!imageFile.exists()) {
			// 进行下载文件
			downloadImage(imageUrl);
		}
		// Decodes even after a failed download, so a missing or incomplete file yields whatever
		// ImageUtils.getImage returns, and a null clears the view.
		bitmap = ImageUtils.getImage(imgPath, columnWidth);
	}
	private void downloadImage(String strImageUrl) {
		BufferedInputStream bis = null;
		HttpGet httpRequest = new HttpGet(strImageUrl);
		HttpClient httpclient = new DefaultHttpClient();
		BufferedOutputStream bos = null;
		try {
			HttpResponse httpResponse = httpclient.execute(httpRequest);
			// Any other status code writes no file, and the method returns without error.
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity httpEntity = httpResponse.getEntity();
				bis = new BufferedInputStream(httpEntity.getContent());
				// Uses the same path computation as loadImage, so the file written here is the one
				// loadImage then decodes.
				File imageFile = new File(UploadUtil.getImagePath(strImageUrl, cachePath));
				FileOutputStream fos = new FileOutputStream(imageFile);
				bos = new BufferedOutputStream(fos);
				byte[] buffer = new byte[1024];
				int length;
				while ((length = bis.read(buffer)) != -1) {
					bos.write(buffer, 0, length);
					bos.flush();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// A copy cut short leaves no partial file, so the next load downloads it again.
			if (bos != null) {
				new File(UploadUtil.getImagePath(strImageUrl, cachePath)).delete();
			}
		} finally {
			try {
				if (bis != null) {
					bis.close();
				}
				if (bos != null) {
					bos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Releases the client's connections whether the request succeeded or threw.
			httpclient.getConnectionManager().shutdown();
		}
	}

}
