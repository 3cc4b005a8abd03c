/*
 * Holds one salon's listing data: id, image path, detail-page URL, name, branch name, an integer
 * price, location text, coordinates and a star-image path. An instance is either built empty and
 * filled through the setters, or built in one step with the ten-argument constructor. All fields
 * are mutable, and nothing is validated.
 */
package com.app.choumei.hairstyle.vo;

/**
 * 实体类
 */
public class HairSalonInfo {

	private int business_id;// 美发店id
	private String salonIvPath;// 美容院头像路径
	private String salonDetailPath;// 美容院详情页面url
	private String salonNameTv;// 美容院名称
	private String branch_name;// 美容院分店名称
	/**
	 * The price is a whole number, so fractional amounts cannot be stored, and this class does not
	 * fix its unit.
	 */
	private int salonCostTv;// 发型价格
	private String salonPlaceTv;// 美容院位置
	private double latitude;// 美容院纬度
	private double longitude;// 美容院经度
	private String starsPath;// 星级路径

	/**
	 * Strings stay null and numbers stay zero, so latitude and longitude must be set before they
	 * are used as a position, because 0,0 is itself a valid coordinate.
	 */
	public HairSalonInfo() {
	}

	/**
	 * Latitude comes before longitude here, and both doubles sit next to each other, so swapped
	 * arguments compile without error.
	 */
	public HairSalonInfo(int business_id, String salonIvPath,
			String salonDetailPath, String salonNameTv, String branch_name,
			int salonCostTv, String salonPlaceTv, double latitude,
			double longitude, String starsPath) {
		this.business_id = business_id;
		this.salonIvPath = salonIvPath;
		this.salonDetailPath = salonDetailPath;
		this.salonNameTv = salonNameTv;
		this.branch_name = branch_name;
		this.salonCostTv = salonCostTv;
		this.salonPlaceTv = salonPlaceTv;
		// The last three values go through their setters while the others are assigned directly.
		// The setters only assign, so the result is the same either way.
		setLatitude(latitude);
		setLongitude(longitude);
		setStarsPath(starsPath);
	}

	public String getSalonIvPath() {
		return salonIvPath;
	}

	public void setSalonIvPath(String salonIvPath) {
		this.salonIvPath = salonIvPath;
	}

	public String getSalonNameTv() {
		return salonNameTv;
	}

	public void setSalonNameTv(String salonNameTv) {
		this.salonNameTv = salonNameTv;
	}

	public int getSalonCostTv() {
		return salonCostTv;
	}

	public void setSalonCostTv(int salonCostTv) {
		this.salonCostTv = salonCostTv;
	}

	public String getSalonPlaceTv() {
		return salonPlaceTv;
	}

	public void setSalonPlaceTv(String salonPlaceTv) {
		this.salonPlaceTv = salonPlaceTv;
	}

	public int getBusiness_id() {
		return business_id;
	}

	public void setBusiness_id(int business_id) {
		this.business_id = business_id;
	}

	public String getSalonDetailPath() {
		return salonDetailPath;
	}

	public void setSalonDetailPath(String salonDetailPath) {
		this.salonDetailPath = salonDetailPath;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public String getStarsPath() {
		return starsPath;
	}

	public void setStarsPath(String starsPath) {
		this.starsPath = starsPath;
	}

	public String getBranch_name() {
		return branch_name;
	}

	public void setBranch_name(String branch_name) {
		this.branch_name = branch_name;
	}

}
