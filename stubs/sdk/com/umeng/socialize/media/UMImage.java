// Stand-in for the Umeng social SDK's share image, which no registry serves: the image is not read.
package com.umeng.socialize.media;

import java.io.File;

import android.content.Context;

public class UMImage implements UMediaObject {

	public UMImage(Context context, int resId) {
	}

	public UMImage(Context context, File file) {
	}

	public UMImage(Context context, String url) {
	}
}
