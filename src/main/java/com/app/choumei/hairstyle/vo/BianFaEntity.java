/*
 * Holds one item's id, title, image description and image address as four mutable strings, set
 * together by the only constructor and changed one at a time by the setters.
 */
package com.app.choumei.hairstyle.vo;

public class BianFaEntity {
	/**
	 * The arguments come in id, title, intro, image order, which differs from the field order
	 * below, so callers must pass the id first.
	 */
	public BianFaEntity(String tc_id, String tc_title, String tc_intro, String tc_image) {
		this.tc_id = tc_id;
		this.tc_title = tc_title;
		this.tc_intro = tc_intro;
		this.tc_image = tc_image;
	}
	/**
	 * 标题
	 */
	private String tc_title;
	/**
	 * 图片描述
	 */
	private String tc_intro;
	/**
	 * 图片地址
	 */
	private String tc_image;
	/**
	 * id
	 */
	private String tc_id;
	
	public String getTc_title() {
		return tc_title;
	}
	public void setTc_title(String tc_title) {
		this.tc_title = tc_title;
	}
	public String getTc_intro() {
		return tc_intro;
	}
	public void setTc_intro(String tc_intro) {
		this.tc_intro = tc_intro;
	}
	public String getTc_image() {
		return tc_image;
	}
	public void setTc_image(String tc_image) {
		this.tc_image = tc_image;
	}
	public String getTc_id() {
		return tc_id;
	}
	public void setTc_id(String tc_id) {
		this.tc_id = tc_id;
	}
	
}
