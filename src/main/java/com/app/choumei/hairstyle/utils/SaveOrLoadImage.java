/*
 * Resolves app folders under the external cache directory, creating named subfolders on demand.
 * The root comes straight from Context.getExternalCacheDir, which can be null when external
 * storage is unavailable, and a null parent makes new File treat the name as a relative path.
 */
package com.app.choumei.hairstyle.utils;

import android.content.Context;

import java.io.File;

/**
 * 应用在外部存储上的文件夹,返回的文件夹都已存在
 */
public class SaveOrLoadImage {

	/**
	 * 临时文件(拍照、分享图片)
	 */
	public static File getCacheDirectory(Context context, String name) {
		return getExternalCacheDir(context, name);
	}

	/**
	 * 下载的发型图片和从assets复制出的发型
	 */
	public static File getExternalCacheDir(Context context) {
		return context.getExternalCacheDir();
	}

	public static File getExternalCacheDir(Context context, String name) {
		File dir = new File(getExternalCacheDir(context), name);
		// mkdirs reports false for a folder that already exists; the result is ignored and the
		// folder returned either way.
		dir.mkdirs();
		return dir;
	}

	/**
	 * 保存的试戴效果图(试戴历史)
	 */
	public static File getSaveExternalCacheDir(Context context) {
		// Same folder as getCacheDirectory(context, "save").
		return getExternalCacheDir(context, "save");
	}
}
