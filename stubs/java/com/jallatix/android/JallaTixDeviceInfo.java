package com.jallatix.android;

/**
 * Screen size in pixels, filled by JallaTixManager.initJallaTixManager.
 */
public class JallaTixDeviceInfo {
	public static int screenWidth;
	public static int screenHeight;
}
