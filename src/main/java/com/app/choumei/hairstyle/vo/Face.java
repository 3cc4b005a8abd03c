/*
 * Holds one face-shape name parsed by AdPictureVO, fixed at construction.
 */
package com.app.choumei.hairstyle.vo;

/**
 * 素材图片上的脸型
 */
public class Face {

	private String fName;

	public Face(String fName) {
		this.fName = fName;
	}

	public String getfName() {
		return fName;
	}
}
