/*
 * Holds a try-on history picture's title and path, set once in the constructor and only read
 * afterwards.
 */
package com.app.choumei.hairstyle;

/**
 * 试戴历史图片:标题与路径(文件路径或drawable资源id)
 */
public class HistoryPicture {

	private String title;
	private String path;

	public HistoryPicture(String title, String path) {
		this.title = title;
		this.path = path;
	}

	public String getTitle() {
		return title;
	}

	public String getPath() {
		return path;
	}
}
