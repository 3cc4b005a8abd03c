/*
 * Holds one poster detail image: its image address, name, description and share address, all fixed
 * in the constructor with no setters.
 */
package com.app.choumei.hairstyle.vo;

/**
 * 海报详情中的一张图片
 */
public class PosterDetailImageEntity {

	private String imgUrl;
	private String name;
	private String desc;
	private String posterShareUrl;

	public PosterDetailImageEntity(String imgUrl, String name, String desc,
			String posterShareUrl) {
		this.imgUrl = imgUrl;
		this.name = name;
		this.desc = desc;
		this.posterShareUrl = posterShareUrl;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public String getName() {
		return name;
	}

	public String getDesc() {
		return desc;
	}

	public String getPosterShareUrl() {
		return posterShareUrl;
	}
}
