/*
 * Decodes images for the waterfall grid by reading a file path scaled to a requested width through
 * ImageUtils. Nothing is cached, so getInstance hands out a new object on every call and
 * recycleBitmap has nothing to free.
 */
package com.app.choumei.hairstyle.common;

import android.graphics.Bitmap;

import com.app.choumei.hairstyle.utils.ImageUtils;

/**
 * 瀑布流图片的解码；图片不在内存中缓存，recycleBitmap无事可做
 */
public class MyImageLoader {

	public static MyImageLoader getInstance() {
		return new MyImageLoader();
	}

	public void recycleBitmap(String key) {
	}

	public static Bitmap decodeSampledBitmapFromResource(String pathName,
			int reqWidth) {
		return ImageUtils.getImage(pathName, reqWidth);
	}
}
