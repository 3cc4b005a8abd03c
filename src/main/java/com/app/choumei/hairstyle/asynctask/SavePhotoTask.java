/*
 * Saves a material picture. The item's path is replaced by a file in the hairMaterial cache
 * directory, named by Md5FileNameGenerator from the old path. The item is stored in the database
 * unless its id is already present, and the bitmap is then written to that file as PNG. The
 * outcome code, HAS_SAVED_MESSAGE, SAVE_SUCCESS or SAVE_FAILURE, is sent to the Handler as an
 * empty message once the work ends.
 */
package com.app.choumei.hairstyle.asynctask;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;

import com.app.choumei.hairstyle.Md5FileNameGenerator;
import com.app.choumei.hairstyle.common.Constant;
import com.app.choumei.hairstyle.db.DatabaseService;
import com.app.choumei.hairstyle.utils.SaveOrLoadImage;
import com.app.choumei.hairstyle.vo.AdPictureVO;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class SavePhotoTask extends AsyncTask<Void, Void, Void> {

	private Context mContext;
	private Handler mHandler;
	private AdPictureVO mPicItem;
	private Bitmap mPicture;
	/**
	 * Starts at -1; both branches of the database check overwrite it before onPostExecute sends
	 * it.
	 */
	private int message = -1;

	public SavePhotoTask(Context context, Handler handler, AdPictureVO pic, Bitmap bitmap) {
		mContext = context;
		mHandler = handler;
		mPicItem = pic;
		mPicture = bitmap;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		mHandler.sendEmptyMessage(message);
	}

	@Override
	protected Void doInBackground(Void... args) {
		File fileDir = SaveOrLoadImage.getExternalCacheDir(mContext, "hairMaterial");
		String filename = Md5FileNameGenerator.generator(mPicItem.getPath());
		File sf = new File(fileDir, filename);
		// The path is rewritten first, so the item passed to saveToMaterial already carries the
		// local file path.
		mPicItem.setPath(sf.getAbsolutePath());

		// 先查询这条信息时候存在，如果存在则不需要保存到数据库里面去了
		DatabaseService ds = new DatabaseService(mContext);
		boolean isSaveToDb;
		if (ds.findMarterialByID(mPicItem.getId())) {
			message = Constant.HAS_SAVED_MESSAGE;
		} else {
			isSaveToDb = ds.saveToMaterial(mPicItem);
			if (isSaveToDb) {
				message = Constant.SAVE_SUCCESS;
			} else {
				message = Constant.SAVE_FAILURE;
			}
		}
		// The file is written whether or not the row was new, and a write failure does not change
		// message.
		try {
			FileOutputStream fos = new FileOutputStream(sf);
			// PNG is lossless, so Bitmap.compress ignores the quality value 75.
			mPicture.compress(Bitmap.CompressFormat.PNG, 75, fos);
			fos.flush();
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
}
