/*
 * A Picasso download target tied to a ChangeFragment through a weak reference, so a pending
 * request does not keep the fragment reachable.
 */
package com.app.choumei.hairstyle.common;

import android.graphics.Bitmap;

import com.app.choumei.hairstyle.ChangeFragment;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.lang.ref.WeakReference;

public class MyTarget implements Target {

	/**
	 * A mutable static shared by every instance.
	 */
	public static int ChangeHairTypeTag = 1;

	private WeakReference<ChangeFragment> mFragment;

	public MyTarget(ChangeFragment fragment) {
		mFragment = new WeakReference<ChangeFragment>(fragment);
	}

	@Override
	public void onBitmapLoaded(Bitmap bitmap,
							   com.squareup.picasso.Picasso.LoadedFrom from) {
		if (bitmap != null) {
			ChangeFragment fragment = mFragment.get();
		}
	}

	@Override
	public void onBitmapFailed() {
	}

}
