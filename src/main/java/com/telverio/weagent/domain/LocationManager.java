/*
 * Tracks the locating state and whether the current or a custom location is in use, holding both
 * locations side by side. Nothing here moves the state from one value to another; callers change
 * it through setLocateState.
 */
package com.telverio.weagent.domain;

public class LocationManager {
	
	public enum LocateState {
		IDLE, LOCATING, LOCATED_OK, LOCATED_FAILED
	}
	private LocateState locateState = LocateState.IDLE;
	
	public LocateState getLocateState() {
		return locateState;
	}
	public void setLocateState(LocateState locateState) {
		this.locateState = locateState;
	}
	public enum LocateMode {
		AUTO_LOCATE, CUSTOM_LOCATE
	}
	private LocateMode locateMode  = LocateMode.AUTO_LOCATE; //default
	private MyLocation currentLocation;
	private MyLocation customLocation;
	
	public LocateMode getLocateMode() {
		return locateMode;
	}
	public void setLocateMode(LocateMode locateMode) {
		this.locateMode = locateMode;
	}
	public MyLocation getCurrentLocation() {
		return currentLocation;
	}
	public void setCurrentLocation(MyLocation currentLocation) {
		this.currentLocation = currentLocation;
	}
	public MyLocation getCustomLocation() {
		return customLocation;
	}
	public void setCustomLocation(MyLocation customLocation) {
		this.customLocation = customLocation;
	}
	
	/**
	 * Only custom mode can be invalid: a latitude or longitude equal to 0 counts as unset. In that
	 * mode the custom location must be non-null, or this throws.
	 */
	public boolean isCusLocInvalid() {
		if (getLocateMode() == LocateMode.CUSTOM_LOCATE) {
			MyLocation custLoc = getCustomLocation();
			if (custLoc.getLatitude() == 0 || custLoc.getLongitude() == 0) 
				return true;
		}
		return false ;
	}
}
