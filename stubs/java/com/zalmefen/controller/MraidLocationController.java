// Replacement for the missing MraidLocationController class of the HTML5 ad SDK (com.zalmefen): answers the freshest last known fix over the device's enabled location providers.
package com.zalmefen.controller;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * Answers the freshest last known fix over the device's enabled location providers.
 */
public class MraidLocationController {
	private final LocationManager mLocMan;

	public MraidLocationController(Context context) {
		mLocMan = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public Location getLastKnownLocation() {
		Location best = null;
		for (String provider : mLocMan.getProviders(true)) {
			try {
				Location location = mLocMan.getLastKnownLocation(provider);
				if (location != null && (best == null || location.getTime() > best.getTime())) {
					best = location;
				}
			} catch (SecurityException e) {
			}
		}
		return best;
	}
}
