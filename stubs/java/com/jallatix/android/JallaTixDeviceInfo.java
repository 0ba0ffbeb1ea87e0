// Replacement for the missing JallaTixDeviceInfo class of the splash ad SDK (com.jallatix): screen size in pixels, filled by JallaTixManager.initJallaTixManager.
package com.jallatix.android;

/**
 * Screen size in pixels, filled by JallaTixManager.initJallaTixManager.
 */
public class JallaTixDeviceInfo {
	public static int screenWidth;
	public static int screenHeight;
}
