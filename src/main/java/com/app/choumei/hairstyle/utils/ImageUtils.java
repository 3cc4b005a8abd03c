/*
 * Decodes images downsampled by a power-of-two factor chosen from the header size and the
 * requested width or height, crops bitmaps to a circle and saves a view snapshot as PNG. The file
 * and resource paths both read bounds first, pick the factor with sampleSize, then decode the
 * pixels.
 */
package com.app.choumei.hairstyle.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class ImageUtils {

	/**
	 * 按宽度压缩读取图片,文件不存在时返回null
	 */
	public static Bitmap getImage(String path, int reqWidth) {
		// A required height of 0 leaves only the width to limit scaling.
		return getImage(path, reqWidth, 0);
	}

	/**
	 * 按宽高压缩读取图片,文件不存在时返回null
	 */
	public static Bitmap getImage(String path, int reqWidth, int reqHeight) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		// A missing or unreadable file yields no usable size, so the factor stays 1 and the second
		// decode returns null.
		BitmapFactory.decodeFile(path, opts);
		return getImageBySample(path,
				sampleSize(opts, reqWidth, reqHeight));
	}

	public static Bitmap getImageBySample(String path, int inSampleSize) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// A factor of 4 decodes a 2000x1000 image as 500x250, a sixteenth of the pixels.
		opts.inSampleSize = inSampleSize;
		return BitmapFactory.decodeFile(path, opts);
	}

	public static Bitmap getBitmap(InputStream is) {
		if (is == null) {
			return null;
		}
		// decodeStream returns null for data it cannot decode; the stream is not closed here.
		return BitmapFactory.decodeStream(is);
	}

	public static Bitmap getImageBmpByRes(int resId, Resources res,
			int reqWidth) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, resId, opts);
		opts.inSampleSize = sampleSize(opts, reqWidth, 0);
		// Must be reset after the bounds pass, or the second decode would again return no bitmap.
		opts.inJustDecodeBounds = false;
		return BitmapFactory.decodeResource(res, resId, opts);
	}

	/**
	 * 最大的2的幂,使压缩后的宽高仍不小于要求的宽高
	 */
	private static int sampleSize(BitmapFactory.Options opts, int reqWidth,
			int reqHeight) {
		int inSampleSize = 1;
		// Width 1600, required 300, height 0: 1600/2 = 800 and 1600/4 = 400 pass, 1600/8 = 200
		// fails, so the factor is 4; the halved size is checked before doubling, so the result
		// never drops below the request, and a required width of 0 or less gives 1.
		while (reqWidth > 0 && opts.outWidth / (inSampleSize * 2) >= reqWidth
				&& opts.outHeight / (inSampleSize * 2) >= reqHeight) {
			inSampleSize *= 2;
		}
		return inSampleSize;
	}

	/**
	 * 裁剪为圆形图片(头像)
	 */
	public static Bitmap toRoundBitmap(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// The square side is the shorter edge, and the longer edge is centered with a negative
		// offset: 400x300 gives side 300 and x offset -50.
		int size = Math.min(width, height);
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		// SRC_IN keeps bitmap pixels only where the circle was drawn, leaving the corners
		// transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, (size - width) / 2f, (size - height) / 2f,
				paint);
		return output;
	}

	/**
	 * 把界面截图保存为PNG文件,成功返回true
	 */
	public static boolean getViewCapture(View v, String filePath) {
		try {
			// The view must already be laid out; a zero width or height makes createBitmap throw,
			// which is caught and returns false.
			Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(),
					Bitmap.Config.ARGB_8888);
			v.draw(new Canvas(bitmap));
			File file = new File(filePath);
			// Creates missing parent folders; a path without a parent makes getParentFile return
			// null, also caught as failure.
			file.getParentFile().mkdirs();
			FileOutputStream fos = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.close();
			// Recycled here because the bitmap serves only for saving.
			bitmap.recycle();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
