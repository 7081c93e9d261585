// Stand-in for the AMap search SDK's place (POI): one entry of the stand-in's place list.
package com.amap.api.services.core;

public class PoiItem {
	private final String title, snippet, province, city, district;
	private final LatLonPoint point;

	public PoiItem(String title, String snippet, String province, String city, String district, LatLonPoint point) {
		this.title = title;
		this.snippet = snippet;
		this.province = province;
		this.city = city;
		this.district = district;
		this.point = point;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}

	public String getProvinceName() {
		return province;
	}

	public String getCityName() {
		return city;
	}

	public String getAdName() {
		return district;
	}

	public LatLonPoint getLatLonPoint() {
		return point;
	}
}
