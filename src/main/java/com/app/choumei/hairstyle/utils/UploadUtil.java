/*
 * Helpers around the hair album: map a gallery Uri to a file, recycle bitmaps, delete folder
 * contents, check email format, name the weekday of a date, map image URLs to cache paths, and
 * upload photos. upLoadImage writes a multipart POST by hand and reports progress, success or
 * failure to a Handler using MyHairAlbumActivity's message codes; upSaveLoadTryImg delegates to
 * HttpUtils and returns the stored name.
 */
package com.app.choumei.hairstyle.utils;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;

import com.app.choumei.hairstyle.MyHairAlbumActivity;
import com.app.choumei.hairstyle.UILApplication;
import com.app.choumei.hairstyle.common.UserHairAlbumEntity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.UUID;

import org.json.JSONObject;

public class UploadUtil {

	/**
	 * Indexed by Calendar.DAY_OF_WEEK minus 1, since Calendar counts Sunday as 1.
	 */
	private static final String[] WEEK = { "星期日", "星期一", "星期二", "星期三",
			"星期四", "星期五", "星期六" };

	/**
	 * 图库返回的uri转为文件,uri为null时返回null
	 */
	public static File uri2File(Uri uri, Activity activity) {
		if (uri == null) {
			return null;
		}
		// Asks the content provider for the file path column of the image.
		Cursor cursor = activity.getContentResolver().query(uri,
				new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor == null) {
			// When the provider gives no cursor, the Uri's own path is used as the file path.
			return new File(uri.getPath());
		}
		try {
			// An empty cursor makes getString throw; the finally block still closes the cursor.
			cursor.moveToFirst();
			return new File(cursor.getString(0));
		} finally {
			cursor.close();
		}
	}

	public static void clearBitmap(Bitmap bitmap) {
		// Null and already recycled bitmaps are skipped, so calling this twice is harmless.
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}

	/**
	 * 删除文件夹下的所有文件和子文件夹
	 */
	public static void deleteDirAllFile(File dir) {
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isDirectory()) {
					// Subfolders are emptied first because File.delete removes only empty
					// directories; dir itself is kept.
					deleteDirAllFile(file);
				}
				file.delete();
			}
		}
	}

	public static boolean emailFormat(String email) {
		// Needs a local part of word characters, dots or hyphens, an @, and a domain with at least
		// one dot-separated label after the first; a domain with no dot fails and a null email
		// throws.
		return email.matches("^[\\w.-]+@[\\w-]+(\\.[\\w-]+)+$");
	}

	/**
	 * yyyy-MM-dd 对应的星期
	 */
	public static String getCurrentWeek(String date) {
		Calendar calendar = Calendar.getInstance();
		try {
			// Parsed in the default time zone; text that does not start with a yyyy-MM-dd date
			// returns an empty string, and the default lenient parsing rolls an out-of-range month
			// or day into a later date.
			calendar.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(date));
		} catch (ParseException e) {
			e.printStackTrace();
			return "";
		}
		return WEEK[calendar.get(Calendar.DAY_OF_WEEK) - 1];
	}

	/**
	 * 图片在本地缓存的路径(以地址最后一段为文件名)
	 */
	public static String getImagePath(String url) {
		// Uses an empty folder name.
		return getImagePath(url, "");
	}

	public static String getImagePath(String url, String dirName) {
		return ImageCacheManager.getImageCache(dirName,
				url.substring(url.lastIndexOf("/") + 1)).getAbsolutePath();
	}

	/**
	 * 上传照片到发型相册,通过handler报告进度、失败和成功
	 */
	public static void upLoadImage(File file, Handler handler, Bitmap bitmap) {
		// A random boundary is very unlikely to appear inside the JPEG bytes.
		String boundary = UUID.randomUUID().toString();
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// The bitmap argument is what gets sent, re-encoded as JPEG at quality 100; file only
			// supplies the name in the form part.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			byte[] data = baos.toByteArray();
			byte[] head = ("--" + boundary + "\r\n"
					+ "Content-Disposition: form-data; name=\"uploadedfile\"; filename=\""
					+ file.getName() + "\"\r\n"
					+ "Content-Type: image/jpeg\r\n\r\n").getBytes("utf-8");
			byte[] end = ("\r\n--" + boundary + "--\r\n").getBytes("utf-8");
			URL url = new URL("http://api.hairapp.example/Mcmperson/upload/?user_id="
					+ UILApplication.CurrentUserId);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(10 * 1000);
			conn.setReadTimeout(10 * 1000);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type",
					"multipart/form-data; boundary=" + boundary);
			// The declared length lets the body stream without buffering, so head, data and end
			// must be written exactly as counted here.
			conn.setFixedLengthStreamingMode(head.length + data.length
					+ end.length);
			OutputStream out = conn.getOutputStream();
			out.write(head);
			int sent = 0;
			// Sent in 1024-byte chunks so an interrupt can stop the upload and progress can be
			// reported: a 2500-byte image reports 1024, 2048 and 2500 as arg2 with 2500 as arg1.
			while (sent < data.length) {
				if (Thread.currentThread().isInterrupted()) {
					// An interrupted upload returns without sending any message, neither success
					// nor error.
					conn.disconnect();
					return;
				}
				int len = Math.min(1024, data.length - sent);
				out.write(data, sent, len);
				sent += len;
				handler.sendMessage(handler.obtainMessage(
						MyHairAlbumActivity.UpdateProgress, data.length, sent));
			}
			out.write(end);
			out.close();
			// Only HTTP 200 with result 1 counts as success; any other code or result, or any
			// exception, ends in UpLoadError.
			if (conn.getResponseCode() == 200) {
				JSONObject obj = new JSONObject(IOUtils.toString(
						conn.getInputStream(), "utf-8"));
				if (obj.optInt("result") == 1) {
					UserHairAlbumEntity entity = new UserHairAlbumEntity();
					// optString gives an empty string for a missing key, so absent fields become
					// empty rather than null.
					entity.setUserPhotoId(obj.optString("user_photos_id"));
					entity.setImg(obj.optString("img"));
					entity.setAddTime(obj.optString("add_time"));
					entity.setUser_id(obj.optString("user_id"));
					handler.sendMessage(handler.obtainMessage(
							MyHairAlbumActivity.UpdateSuccess, entity));
					return;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		handler.sendEmptyMessage(MyHairAlbumActivity.UpLoadError);
	}

	/**
	 * 上传试戴效果图,返回服务器保存的文件名,失败返回null
	 */
	public static String upSaveLoadTryImg(String path) {
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		try {
			JSONObject obj = new JSONObject(HttpUtils.uploadImageFiles(
					"http://api.hairapp.example/Mcmperson/tryupload", null,
					"uploadedfile", bitmap, new File(path).getName()));
			if (obj.optInt("result") == 1) {
				// The name under which the server stored the image, or an empty string when the
				// key is absent.
				return obj.optString("name");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The decoded bitmap is recycled on every path, failures included.
			clearBitmap(bitmap);
		}
		return null;
	}
}
