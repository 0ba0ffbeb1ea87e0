// Replacement for the missing YDLocation class of the HTML5 ad SDK (com.zalmefen): a location fix as the SDK hands it to its listeners.
package com.zalmefen.location;

import android.location.Location;

/**
 * A location fix as the SDK hands it to its listeners.
 */
public class YDLocation {
	public final double latitude, longitude, altitude;
	public final float accuracy, speed;
	public final String provider;
	public final long time;

	public YDLocation(Location location) {
		this(location.getLatitude(), location.getLongitude(), location.getAltitude(), location.getAccuracy(),
				location.getProvider(), location.getTime(), location.getSpeed());
	}

	public YDLocation(double latitude, double longitude, double altitude, float accuracy, String provider, long time,
			float speed) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.altitude = altitude;
		this.accuracy = accuracy;
		this.provider = provider;
		this.time = time;
		this.speed = speed;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
