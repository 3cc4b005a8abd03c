/*
 * Copies the image file at path into the app's save directory under a name returned by
 * UploadUtil.upSaveLoadTryImg, showing a notice and a progress dialog while it runs. The outcome
 * goes to the caller's Handler. On success it sends SAVE_SUCCESS with the new file's absolute path
 * in obj. When no name comes back or the copy throws, it sends SAVE_FAILURE with no object.
 */
package com.app.choumei.hairstyle.asynctask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.app.choumei.hairstyle.R;
import com.app.choumei.hairstyle.common.Constant;
import com.app.choumei.hairstyle.crouton.Crouton;
import com.app.choumei.hairstyle.crouton.Style;
import com.app.choumei.hairstyle.utils.SaveOrLoadImage;
import com.app.choumei.hairstyle.utils.UploadUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class SaveBeforeShareTask extends AsyncTask<Void, Void, String> {
	private Context mContext;
	private Handler mHandler;
	private ProgressDialog dialog;
	private String path;
	
	/**
	 * The context must be an Activity, because onPreExecute casts it to show the Crouton notice.
	 */
	public SaveBeforeShareTask(Context context, Handler handler, Bitmap bitmap,String path) {
		mContext = context;
		dialog = new ProgressDialog(context);
		dialog.setIndeterminate(true);
		dialog.setCancelable(true);
		mHandler = handler;
		this.path=path;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		Crouton.makeText((Activity)mContext, R.string.save_tryhair, Style.INFO).show();
		dialog.show();
		// The custom layout is set after show() because ProgressDialog builds its own layout when
		// first shown, which would replace a layout set earlier.
		dialog.setContentView(R.layout.progressdialog);
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		dialog.dismiss();
		if (result!=null) {
			Message msg = mHandler.obtainMessage();
			msg.what = Constant.SAVE_SUCCESS;
			msg.obj=result;
			mHandler.sendMessage(msg);
		} else {
			Message msg = mHandler.obtainMessage();
			msg.what = Constant.SAVE_FAILURE;
			mHandler.sendMessage(msg);
		}
	}

	@Override
	protected String doInBackground(Void... params) {
		String filename = UploadUtil.upSaveLoadTryImg(this.path);
		File fileDir = SaveOrLoadImage.getSaveExternalCacheDir(mContext);
		// Stays null unless the whole copy finishes, and onPostExecute reports null as failure.
		String path = null;
		if(filename != null){
			FileOutputStream fos = null;
			FileInputStream fis = null;
			// this.path is the source file, while the local path receives the destination's
			// absolute path.
			File sf = new File(fileDir, filename);
			try {
				fos = new FileOutputStream(sf);
				fis=new FileInputStream(this.path);
				byte[] buffer=new byte[1024];
				int len;
				while ((len=fis.read(buffer))!=-1) {
					fos.write(buffer, 0, len);
					fos.flush();
				}
				path=sf.getAbsolutePath();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if(fos != null){
					try {
						fos.flush();
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if(fis != null){
					try {
						fis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return path;
	}
}
