package com.app.choumei.hairstyle.common;

import android.graphics.Bitmap;

import com.app.choumei.hairstyle.ChangeFragment;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.lang.ref.WeakReference;

public class MyTarget implements Target {

	public static int ChangeHairTypeTag = 1;

	/**
	 * Held weakly so a pending Picasso load does not keep the fragment alive.
	 */
	private WeakReference<ChangeFragment> mContext;

	public MyTarget(ChangeFragment context) {
		mContext = new WeakReference<ChangeFragment>(context);
	}

	@Override
	public void onBitmapLoaded(Bitmap b,
							   com.squareup.picasso.Picasso.LoadedFrom from) {
		// The loaded bitmap is fetched along with the fragment, but nothing is done with either of
		// them yet.
		if (b != null) {
			ChangeFragment c = mContext.get();
		}
	}

	@Override
	public void onBitmapFailed() {
	}

}
