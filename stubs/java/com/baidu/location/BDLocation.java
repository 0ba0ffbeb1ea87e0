// Stand-in for the Baidu location SDK's fix: the platform fix's latitude, longitude and accuracy radius, as the platform gives them.
package com.baidu.location;

import android.location.Location;

public class BDLocation {
	private final double latitude;
	private final double longitude;
	private final float radius;

	BDLocation(Location location) {
		latitude = location.getLatitude();
		longitude = location.getLongitude();
		radius = location.getAccuracy();
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public float getRadius() {
		return radius;
	}
}
