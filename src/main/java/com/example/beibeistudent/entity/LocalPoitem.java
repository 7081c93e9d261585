/*
 * Plain holder for one address search result. It keeps the place name, province, city, district,
 * detail text and coordinates, all stored as strings.
 */
package com.example.beibeistudent.entity;

/**
 * 地址搜索结果的一项
 */
public class LocalPoitem {
	private String title;// 名称
	private String provice;// 省
	private String city;// 市
	private String district;// 区
	private String snippet;// 详细地址
	/**
	 * Latitude and longitude are kept as text, so callers must parse them before using them as
	 * numbers.
	 */
	private String latitude;// 纬度
	private String longitude;// 经度

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getProvice() {
		return provice;
	}

	public void setProvice(String provice) {
		this.provice = provice;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public String getSnippet() {
		return snippet;
	}

	public void setSnippet(String snippet) {
		this.snippet = snippet;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}
}
