/*
 * Copies one asset into the cache directory SaveOrLoadImage gives for the asset folder, on a
 * background thread. It records the copy through DatabaseService under the MD5 of the file name.
 * Whatever path that returns is sent to the handler on the UI thread as UPDATE_HAIR_FROM_ASSET.
 */
package com.app.choumei.hairstyle.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.app.choumei.hairstyle.Md5FileNameGenerator;
import com.app.choumei.hairstyle.common.Constant;
import com.app.choumei.hairstyle.db.DatabaseService;
import com.app.choumei.hairstyle.utils.SaveOrLoadImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 把assets中的发型复制到磁盘并记入数据库,完成后把文件路径发给handler
 */
public class CopyAssetFileToDiskTask extends AsyncTask<Void, Void, String> {
	private Context mContext;
	private Handler mHandler;
	private String assetDir;
	private String fileName;

	public CopyAssetFileToDiskTask(Context context, Handler handler,
			String assetDir, String fileName) {
		mContext = context;
		mHandler = handler;
		this.assetDir = assetDir;
		this.fileName = fileName;
	}

	@Override
	protected String doInBackground(Void... params) {
		File file = new File(SaveOrLoadImage.getExternalCacheDir(mContext,
				assetDir), fileName);
		try {
			InputStream is = mContext.getAssets().open(
					assetDir + "/" + fileName);
			FileOutputStream fos = new FileOutputStream(file);
			// Copies in 1 KB chunks until read returns -1 at the end of the stream.
			byte[] buffer = new byte[1024];
			int len;
			while ((len = is.read(buffer)) != -1) {
				fos.write(buffer, 0, len);
			}
			fos.close();
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
			// On an I/O error the result is null, and onPostExecute still sends the message, with
			// a null path.
			return null;
		}
		// The database key is the MD5 of the bare file name, not of the asset path.
		return new DatabaseService(mContext).saveAssetFileToDisk(
				Md5FileNameGenerator.generator(fileName),
				file.getAbsolutePath());
	}

	@Override
	protected void onPostExecute(String path) {
		Message msg = mHandler.obtainMessage();
		msg.what = Constant.UPDATE_HAIR_FROM_ASSET;
		msg.obj = path;
		mHandler.sendMessage(msg);
	}
}
