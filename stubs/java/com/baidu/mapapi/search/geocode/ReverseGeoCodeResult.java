// Stand-in for the Baidu search SDK's point-to-address result: the point asked about and its address (null when none was found).
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;

public class ReverseGeoCodeResult {
	private final LatLng location;
	private final String address;

	ReverseGeoCodeResult(LatLng location, String address) {
		this.location = location;
		this.address = address;
	}

	public LatLng getLocation() {
		return location;
	}

	public String getAddress() {
		return address;
	}
}
