/*
 * Holds one material picture; its faces come from a comma-separated string rather than being set
 * as a list.
 */
package com.app.choumei.hairstyle.vo;

import java.util.ArrayList;
import java.util.List;

/**
 * 素材(收藏)图片
 */
public class AdPictureVO {

	private String id;
	private String picSetName;
	private String intro;
	private String path;
	private List<Face> faces;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPicSetName() {
		return picSetName;
	}

	public void setPicSetName(String picSetName) {
		this.picSetName = picSetName;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	/**
	 * 脸型名以逗号分隔,null表示没有脸型
	 */
	public void setFaceString(String faceString) {
		// null leaves faces unchanged, which is null on a new object; an empty string yields one
		// Face with an empty name, and split keeps empty middle parts but drops trailing ones, so
		// a,b, gives two faces.
		if (faceString != null) {
			faces = new ArrayList<Face>();
			for (String name : faceString.split(",")) {
				faces.add(new Face(name));
			}
		}
	}

	public List<Face> getFaces() {
		return faces;
	}
}
