/*
 * Lists the names of files in one folder that BitmapFactory can read as images, checking only each
 * file's header.
 */
package com.app.choumei.hairstyle.utils;

import android.graphics.BitmapFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileUtils {

	/**
	 * 文件夹中可解码为图片的文件名,没有时返回空数组
	 */
	public static String[] getImageNames(String folder) {
		List<String> names = new ArrayList<String>();
		// listFiles gives null when the folder is missing or not a directory, which ends in an
		// empty array.
		File[] files = new File(folder).listFiles();
		if (files != null) {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// Only bounds are decoded, so no pixel memory is allocated for any file.
			opts.inJustDecodeBounds = true;
			for (File file : files) {
				// Reset before each file so a width left from the previous file cannot count for
				// one that fails to decode.
				opts.outWidth = -1;
				BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
				if (opts.outWidth > 0) {
					names.add(file.getName());
				}
			}
		}
		return names.toArray(new String[names.size()]);
	}
}
