/*
 * Serializable category bean whose equality and hash use only id, so lists and sets treat two
 * categories with the same id as one whatever their names, counts or images.
 */
package com.app.choumei.hairstyle.vo;

import java.io.Serializable;

/**
 * 发型类别,按id判断相等
 */
public class HairstyleCategory implements Serializable {

	/**
	 * A fixed version id keeps serialized objects readable after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String cateName;
	private String img;
	private String parentID;
	private int hairCount;
	private int newAddCount;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCateName() {
		return cateName;
	}

	public void setCateName(String cateName) {
		this.cateName = cateName;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getParentID() {
		return parentID;
	}

	public void setParentID(String parentID) {
		this.parentID = parentID;
	}

	public int getHairCount() {
		return hairCount;
	}

	public void setHairCount(int hairCount) {
		this.hairCount = hairCount;
	}

	public int getNewAddCount() {
		return newAddCount;
	}

	public void setNewAddCount(int newAddCount) {
		this.newAddCount = newAddCount;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof HairstyleCategory)) {
			return false;
		}
		String otherId = ((HairstyleCategory) o).id;
		// Two categories with null id count as equal; instanceof also lets subclass instances
		// compare equal.
		return id == null ? otherId == null : id.equals(otherId);
	}

	@Override
	public int hashCode() {
		// Uses only id, null mapping to 0, so it stays consistent with equals.
		return id == null ? 0 : id.hashCode();
	}
}
