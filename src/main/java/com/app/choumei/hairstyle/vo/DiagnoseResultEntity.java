/*
 * Carries one diagnosis result: style, face analysis, suggested and avoided styles, an image
 * field, a booking id, two booking URLs and a list of PosterEntity items. It is Serializable, so
 * every field type, including PosterEntity, must stay serializable for the whole object to be
 * written out.
 */
package com.app.choumei.hairstyle.vo;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 诊断结果
 */
public class DiagnoseResultEntity implements Serializable{

	/**
	 * This is a fixed version id, and changing it stops earlier serialized instances from being
	 * read back.
	 */
	private static final long serialVersionUID = 2483839763346461255L;
	String style;// 发型风格
	String explain;// 面部解析
	String suggest;// 适合发型建议
	String avoid;// 避免发型
	String image;// 诊断结果srcID列表
	int bookId;// 私人订制id
	/**
	 * The list starts empty rather than null, and getLists hands out this same list, so a caller
	 * that adds to it changes this object.
	 */
	ArrayList<PosterEntity> lists = new ArrayList<PosterEntity>(); //诊断完成后的默认选中适合发型列表 
	
	public String getBookCallBackUrl() {
		return bookCallBackUrl;
	}
	public void setBookCallBackUrl(String bookCallBackUrl) {
		this.bookCallBackUrl = bookCallBackUrl;
	}
	/**
	 * Both booking URLs default to the empty string, not null.
	 */
	String bookUrl = "";//私人定制
	String bookCallBackUrl = "";//私人定制的回跳地址
	public int getBookId() {
		return bookId;
	}
	public void setBookId(int bookId) {
		this.bookId = bookId;
	}
	public String getBookUrl() {
		return bookUrl;
	}
	public void setBookUrl(String bookUrl) {
		this.bookUrl = bookUrl;
	}
	public String getStyle() {
		return style;
	}
	public void setStyle(String style) {
		this.style = style;
	}
	public String getExplain() {
		return explain;
	}
	public void setExplain(String explain) {
		this.explain = explain;
	}
	public String getSuggest() {
		return suggest;
	}
	public void setSuggest(String suggest) {
		this.suggest = suggest;
	}
	public String getAvoid() {
		return avoid;
	}
	public void setAvoid(String avoid) {
		this.avoid = avoid;
	}
	public String getImage() {
		return image;
	}
	public void setImage(String image) {
		this.image = image;
	}
	public ArrayList<PosterEntity> getLists() {
		return lists;
	}
	public void setLists(ArrayList<PosterEntity> lists) {
		this.lists = lists;
	}
}
