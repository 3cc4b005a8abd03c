package com.app.choumei.hairstyle.common;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.app.choumei.hairstyle.utils.ImageUtils;

/**
 * 瀑布流图片的内存缓存
 */
public class MyImageLoader {

	private static MyImageLoader mImageLoader;

	private LruCache<String, Bitmap> mMemoryCache;

	private MyImageLoader() {
		int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
		mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getByteCount();
			}
		};
	}

	public static synchronized MyImageLoader getInstance() {
		if (mImageLoader == null) {
			mImageLoader = new MyImageLoader();
		}
		return mImageLoader;
	}

	/**
	 * 移出缓存并回收图片
	 */
	public void recycleBitmap(String key) {
		Bitmap bitmap = mMemoryCache.remove(key);
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}

	public static Bitmap decodeSampledBitmapFromResource(String pathName,
			int reqWidth) {
		return ImageUtils.getImage(pathName, reqWidth);
	}
}
