// Replacement for the missing IAdManager interface of the HTML5 ad SDK (com.zalmefen).
package com.zalmefen.ad.interfaces;

import android.location.Location;

public interface IAdManager {
	void setLocation(Location location);

	Location getLocation();

	IAdApplicationContext getAdApplicationContext();

	String getVersion();

	String getBuildVersion();
}
