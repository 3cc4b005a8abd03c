/*
 * Slices a category list into fixed-size pages numbered from 1; setCurrentPage picks which slice
 * getPagerList returns next.
 */
package com.app.choumei.hairstyle.common;

import com.app.choumei.hairstyle.vo.HairstyleCategory;

import java.util.List;

/**
 * 类别菜单分页,页码从1开始
 */
public class Pager {

	private int currentPage;
	private int pageSize;
	private List<HairstyleCategory> all;

	public Pager(int currentPage, int pageSize, List<HairstyleCategory> all) {
		this.currentPage = currentPage;
		this.pageSize = pageSize;
		this.all = all;
	}

	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}

	public List<HairstyleCategory> getPagerList() {
		// Page 2 of size 8 starts at index 8, and the end is clamped to the list size, so 12 items
		// give indices 8 to 11; the result is a view backed by all, and a start beyond the size
		// makes subList throw.
		int from = (currentPage - 1) * pageSize;
		return all.subList(from, Math.min(from + pageSize, all.size()));
	}
}
