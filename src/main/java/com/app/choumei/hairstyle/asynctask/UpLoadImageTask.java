/*
 * Holds an input stream but does no work when run: doInBackground returns true and onPostExecute
 * ignores the result.
 */
package com.app.choumei.hairstyle.asynctask;

import android.os.AsyncTask;

import java.io.InputStream;

public class UpLoadImageTask extends AsyncTask<Void, Void, Boolean> {

	InputStream is;
	public UpLoadImageTask(InputStream is) {
				this.is=is;
	}
	@Override
	protected void onPostExecute(Boolean result) {
	}
	@Override
	protected Boolean doInBackground(Void... params) {
		return true;
	}

}
