/*
 * Keeps process-wide state in static fields: the logged-in user, the chosen model gender and
 * picture, and the report share URLs. On start it loads the user id, name and portrait URL from
 * the UserInfo preferences, each defaulting to empty, and creates the captured-photo folder.
 */
package com.app.choumei.hairstyle;

import android.app.Application;
import android.content.SharedPreferences;

import com.app.choumei.hairstyle.vo.HairstyleCategory;

import java.io.File;

/**
 * 全局状态：当前用户、模特、诊断书分享地址
 */
public class UILApplication extends Application {
	/** 未登录时为"" */
	public static String CurrentUserId = "";
	public static String CurrentUserName;
	public static String CurrentUserProtraitUrl;
	/** "Female" 或 "Male"，默认模特为女士 */
	public static String currentGender = "Female";
	/** 模特图片：drawable id 或文件路径 */
	public static String currentUserModelPic;
	public static String UserDiagnoseBookShareImgUrl;
	public static String UserDiagnoseBookCallBackUrl;

	/**
	 * Unlike the static fields, this one is per instance and is reached through the application
	 * object.
	 */
	public HairstyleCategory currentViewCategory;

	@Override
	public void onCreate() {
		super.onCreate();
		SharedPreferences sp = getSharedPreferences("UserInfo", MODE_PRIVATE);
		CurrentUserId = sp.getString("user_id", "");
		CurrentUserName = sp.getString("user_name", "");
		CurrentUserProtraitUrl = sp.getString("user_portraitImage", "");
		// 头像、相册拍照上传写入的文件夹
		new File(MyHairAlbumActivity.CameraCaptureDir).mkdirs();
	}
}
