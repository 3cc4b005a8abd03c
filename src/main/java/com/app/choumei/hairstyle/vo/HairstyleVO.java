/*
 * Serializable hair bean shared by the asset loader, the saved-hair queries and the one-key change
 * grid. For built-in hairs the image fields hold asset file names; otherwise they hold network
 * addresses. Position values are kept as the text parsed from asset file names.
 */
package com.app.choumei.hairstyle.vo;

import java.io.Serializable;

/**
 * 发型对象
 */
public class HairstyleVO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	/**
	 * 缩略图:网络地址或assets/hairs下的文件名
	 */
	private String pShow;
	/**
	 * 试戴图:网络地址或assets下的文件名
	 */
	private String pTry;
	/**
	 * For built-in hairs these are the second and third underscore-separated parts of the file
	 * name, kept as strings.
	 */
	private String positionX;
	private String positionY;
	private String categoryID;
	/**
	 * Only settable here, whereas localAddTime can also be read.
	 */
	private String addTime;
	private String localAddTime;
	/**
	 * 一键百变时在九宫格中的位置
	 */
	private int oneKeyChangeIndex;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getpShow() {
		return pShow;
	}

	public void setpShow(String pShow) {
		this.pShow = pShow;
	}

	public String getpTry() {
		return pTry;
	}

	public void setpTry(String pTry) {
		this.pTry = pTry;
	}

	public String getPositionX() {
		return positionX;
	}

	public void setPositionX(String positionX) {
		this.positionX = positionX;
	}

	public String getPositionY() {
		return positionY;
	}

	public void setPositionY(String positionY) {
		this.positionY = positionY;
	}

	public String getCategoryID() {
		return categoryID;
	}

	public void setCategoryID(String categoryID) {
		this.categoryID = categoryID;
	}

	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}

	public String getLocalAddTime() {
		return localAddTime;
	}

	public void setLocalAddTime(String localAddTime) {
		this.localAddTime = localAddTime;
	}

	public int getOneKeyChangeIndex() {
		return oneKeyChangeIndex;
	}

	public void setOneKeyChangeIndex(int oneKeyChangeIndex) {
		this.oneKeyChangeIndex = oneKeyChangeIndex;
	}
}
