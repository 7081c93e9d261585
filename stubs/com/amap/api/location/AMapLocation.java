// Stand-in for the AMap location SDK's fix: a position and its address, or an error.
package com.amap.api.location;

import android.location.Address;

/**
 * Unlike the SDK's AMapLocation, which extends android.location.Location, this stub holds only an
 * error, a position and a Geocoder address.
 */
public class AMapLocation {
	private int errorCode;
	private String errorInfo = "success";
	private double latitude;
	private double longitude;
	private Address address;

	AMapLocation(double latitude, double longitude, Address address) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.address = address;
	}

	AMapLocation(int errorCode, String errorInfo) {
		this.errorCode = errorCode;
		this.errorInfo = errorInfo;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorInfo() {
		return errorInfo;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getAddress() {
		return address == null || address.getMaxAddressLineIndex() < 0 ? "" : address.getAddressLine(0);
	}

	public String getProvince() {
		return address == null ? "" : text(address.getAdminArea());
	}

	public String getCity() {
		return address == null ? "" : text(address.getLocality());
	}

	public String getDistrict() {
		return address == null ? "" : text(address.getSubLocality());
	}

	public String getStreet() {
		return address == null ? "" : text(address.getThoroughfare());
	}

	public String getStreetNum() {
		return address == null ? "" : text(address.getSubThoroughfare());
	}

	private static String text(String s) {
		return s == null ? "" : s;
	}
}
