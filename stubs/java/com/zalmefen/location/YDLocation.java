package com.zalmefen.location;

import android.location.Location;

/**
 * A location fix as the SDK hands it to its listeners.
 */
public class YDLocation {
	private final double latitude;
	private final double longitude;
	private final double altitude;
	private final float accuracy;
	private final String provider;
	private final long time;
	private final float speed;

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

	public double getAltitude() {
		return altitude;
	}

	public float getAccuracy() {
		return accuracy;
	}

	public String getProvider() {
		return provider;
	}

	public long getTime() {
		return time;
	}

	public float getSpeed() {
		return speed;
	}
}
