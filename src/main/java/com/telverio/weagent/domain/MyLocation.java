/*
 * A plain mutable holder of one latitude and longitude pair; both read 0.0 until their setters
 * run.
 */
package com.telverio.weagent.domain;

/**
 * 经纬度坐标.
 */
public class MyLocation {
	private double latitude;
	private double longitude;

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
}
