package com.zalmefen;

import android.location.Location;

import com.zalmefen.ad.interfaces.IAdApplicationContext;
import com.zalmefen.ad.interfaces.IAdManager;

/**
 * Entry point for initializing the Ad SDK. 
 * AdManager is used to configure IAdApplicationContext, and get IAdApplicationContext by AdManager.getAdApplicationContext
 */
public class AdManager implements IAdManager {
	
	
	/**
	 * Null until setLocation; every context made by this manager reads it through getLocation().
	 */
	private Location mLocation;
	
	
	@Override
	public void setLocation(Location location) {
		mLocation = location;
	}
	
	public Location getLocation() {
		return mLocation;
	}
	
	/** 
	 * Get a new IAdApplicationContext. 
	 */
	@Override
	public IAdApplicationContext getAdApplicationContext() {
		// Returns a new, unconfigured context on each call; contexts share only this manager.
		return new AdApplicationContext(this);
	}
	
	@Override
	public String getVersion () {
		// Matches the build number inside getBuildVersion().
		return  "307";
	}
	
	@Override
	public String getBuildVersion(){
		return  "YouDoAdSDK Runtime --- 2014-06-09 21:01:19 -- 307 -- master -- 6f257b767b767e3e2a3f4ca0caff9852067a940f";
	}
}
