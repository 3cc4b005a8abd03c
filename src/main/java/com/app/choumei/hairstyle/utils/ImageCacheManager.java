package com.app.choumei.hairstyle.utils;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.app.choumei.hairstyle.common.MyImageLoader;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class ImageCacheManager {
	/**
	 * Read once when the class loads. If external storage changes later, this path is not updated.
	 */
	public static String HeadPortraitDir = Environment.getExternalStorageDirectory().getPath()+"/ChouMeiHairStyle/";
	/**
	 * Downloads on a new thread for each call. The handler gets a Message with what=tag and
	 * obj=file only after an HTTP 200 and a full copy. On failure nothing is sent, and a partly
	 * written file is deleted.
	 */
	public static void downloadImage(final String imageUrl,final File file,final Handler mHandler,final int tag,final ImageView iv){
		new Thread(){
			public void run() {
			BufferedInputStream bis = null;
			BufferedOutputStream bos = null;
			HttpGet httpRequest = new HttpGet(imageUrl);
			HttpClient httpclient = new DefaultHttpClient();
			try {
				HttpResponse httpResponse = httpclient.execute(httpRequest);
				if(httpResponse.getStatusLine().getStatusCode()==200){
					HttpEntity httpEntity = httpResponse.getEntity();
					bis = new BufferedInputStream(httpEntity.getContent());
					FileOutputStream fos = new FileOutputStream(file);
					bos = new BufferedOutputStream(fos);
					byte[] b = new byte[1024];
					int length = -1;
					while((length = bis.read(b))!=-1){
						bos.write(b, 0, length);
						// Flushing after every 1 KB chunk pushes each write through the buffer.
						bos.flush();
					}
					Message msg = new Message();
					msg.what = tag;
					msg.obj = file;
					mHandler.sendMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
				if (bos != null) {
					file.delete();
				}
			}finally{
				try {
					if (bis != null) {
						bis.close();
					}
					if (bos != null) {
						bos.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				httpclient.getConnectionManager().shutdown();
			}
		};}.start();
		
	}
	
	/**
	 * 获取图片缓存文件,目录不存在时创建
	 * @param imgType 图片类型
	 * @param name 图片名
	 */
	public static File getImageCache(String imgType,String name){
		StringBuilder sb = new StringBuilder();
		// An empty imgType puts the file straight in HeadPortraitDir. Any other value makes a
		// subfolder. A null imgType takes the subfolder branch and yields ".../null/".
		if("".equals(imgType)){
			sb.append(HeadPortraitDir);
		}else{
			sb.append(HeadPortraitDir).append(imgType).append("/");
		}
		File dir = new File(sb.toString());
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// The cache file name is appended after the directory is created. Only the directory is
		// made here, never the file.
		return new File(sb.append(name).toString());
	}
	
	/**
	 * 下载图片
	 * @param imgTyle
	 * @param name
	 * @param iv
	 * @param url
	 * @param mHandler
	 * @param mContext
	 */
	public static void downImage(String imgTyle,String name,ImageView iv,String url,Handler mHandler,Context mContext){
		try {
			File cacheFile = getImageCache(imgTyle,name);
			// An existing file of any size counts as cached. The bitmap is decoded for half the
			// screen width.
			if (cacheFile.exists()) {
				iv.setImageBitmap(ImageUtils.getImage(cacheFile.getAbsolutePath(),
						mContext.getResources().getDisplayMetrics().widthPixels/2));
			} else {
				// Uses message code 1. The overload below lets the caller choose the code.
				downloadImage(url, cacheFile, mHandler,1,iv);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 下载图片
	 * @param imgTyle
	 * @param name
	 * @param iv
	 * @param url
	 * @param mHandler
	 * @param flag
	 * @param mContext
	 */
	public static void downImage(String imgTyle,String name,ImageView iv,String url,Handler mHandler,int flag,Context mContext){
		try {
			File cacheFile = getImageCache(imgTyle,name);
			if (cacheFile.exists()) {
				iv.setImageBitmap(ImageUtils.getImage(cacheFile.getAbsolutePath(),
						mContext.getResources().getDisplayMetrics().widthPixels/2));
			} else {
				downloadImage(url, cacheFile, mHandler,flag,iv);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 下载图片指定大小
	 * @param imgTyle 图片类型
	 * @param name 图片名
	 * @param iv
	 * @param url
	 * @param mHandler
	 * @param reqWid 压缩后的宽度
	 */
	public static void downImage(String imgTyle,String name,ImageView iv,String url,Handler mHandler,int reqWid){
		try {
			File cacheFile = getImageCache(imgTyle,name);
			if(cacheFile.exists()){
				// reqWid is passed as the target width to the sampled decode.
				iv.setImageBitmap(MyImageLoader.decodeSampledBitmapFromResource(cacheFile.getAbsolutePath(),reqWid));
			}else{
				downloadImage(url, cacheFile, mHandler, 1,iv);
			}
			
		}catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	
}
