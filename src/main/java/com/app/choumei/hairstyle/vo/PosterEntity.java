/*
 * Describes one poster image: its URL, short description, collect count, group id, a 0/1 collected
 * flag, publish time, thumbnail path, name, a 0/1 refresh flag, and image width and height. The
 * constructor sets eight of these, while publishTime, thumbnailPath and refreshTag keep their
 * defaults until their setters run. It is Serializable, so it can be written out inside
 * DiagnoseResultEntity's list.
 */
package com.app.choumei.hairstyle.vo;

import java.io.Serializable;

/**
 * 海报实体对象
 * 
 */
public class PosterEntity implements Serializable{

	private static final long serialVersionUID = 1L;

	/**
	 * 构造方法
	 * 
	 * @param picUrl
	 * @param posterShortDesc
	 * @param collectNum
	 * @param groupId
	 *            图片组号
	 * @param collTag
	 *            收藏标记
	 * @param wid,height
	 * 			   图片大小
	 */
	public PosterEntity(String picUrl, String posterShortDesc,
			String collectNum, String groupId, int collTag,
			String name, int wid, int height) {
		// Field initializers run before this body, so each empty-string default is overwritten
		// here, and a null argument leaves the field null.
		this.picUrl = picUrl;
		this.posterShortDesc = posterShortDesc;
		this.collectNum = collectNum;
		this.groupId = groupId;
		setCollTag(collTag);
		this.name = name;
		this.wid = wid;
		this.height = height;
	}

	/**
	 * 海报图片资源地址
	 */
	private String picUrl = "";
	/**
	 * 海报图片简述
	 */
	private String posterShortDesc = "";
	/**
	 * 收藏数量
	 */
	private String collectNum = "";

	/**
	 * 组ID
	 */
	private String groupId = "";
	/**
	 * 0:未收藏 1:已收藏
	 */
	private int collTag = 0;
	/**
	 * 发表时间
	 */
	private String publishTime = "";

	/**
	 * Not set by the constructor, so it stays the empty string until setThumbnailPath is called.
	 */
	private String thumbnailPath = "";// 缩略图地址

	private String name = "";

	/**
	 * 刷新标识。 0：不更新 1：更新
	 */
	private int refreshTag = 0;

	/**
	 * Width and height are taken from the constructor without checks, so callers dividing one by
	 * the other must guard against zero.
	 */
	private int wid, height;

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public String getPosterShortDesc() {
		return posterShortDesc;
	}

	public void setPosterShortDesc(String posterShortDesc) {
		this.posterShortDesc = posterShortDesc;
	}

	public String getCollectNum() {
		return collectNum;
	}

	public void setCollectNum(String collectNum) {
		this.collectNum = collectNum;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public int getCollTag() {
		return collTag;
	}

	/**
	 * There is no range check, so values other than 0 and 1 are stored as given.
	 */
	public void setCollTag(int collTag) {
		this.collTag = collTag;
	}

	public String getPublishTime() {
		return publishTime;
	}

	public void setPublishTime(String publishTime) {
		this.publishTime = publishTime;
	}

	public int getRefreshTag() {
		return refreshTag;
	}

	/**
	 * This is the only way to change the flag from its default of 0.
	 */
	public void setRefreshTag(int refreshTag) {
		this.refreshTag = refreshTag;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getThumbnailPath() {
		return thumbnailPath;
	}

	public void setThumbnailPath(String thumbnailPath) {
		this.thumbnailPath = thumbnailPath;
	}

	public int getWid() {
		return wid;
	}

	public void setWid(int wid) {
		this.wid = wid;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}
}
