/*
 * Holds one photo of the user's hair album as filled from the upload response; only the photo id
 * and image can be read back, while add time and user id are only stored.
 */
package com.app.choumei.hairstyle.common;

/**
 * 发型相册中的一张照片
 */
public class UserHairAlbumEntity {

	private String userPhotoId;
	/**
	 * 网络地址或本地路径
	 */
	private String img;
	private String addTime;
	private String user_id;

	public String getUserPhotoId() {
		return userPhotoId;
	}

	public void setUserPhotoId(String userPhotoId) {
		this.userPhotoId = userPhotoId;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
}
