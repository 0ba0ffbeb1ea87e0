// Stand-in for the Baidu location SDK's options: GPS use, coordinate type, and the interval between fixes (below 1000 ms: one fix).
package com.baidu.location;

public class LocationClientOption {
	boolean openGps;
	int scanSpan;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	/** This stand-in hands on the platform's coordinates unconverted, whatever the type. */
	public void setCoorType(String coorType) {
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}
}
