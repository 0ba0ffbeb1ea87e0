// Replacement for the missing DeviceManager class of the interstitial ad SDK (com.jalvatia): the device facts the SDK reports: model, system version and screen size.
package com.jalvatia.v4.device;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

/**
 * The device facts the SDK reports: model, system version and screen size.
 */
public class DeviceManager {
	private static final DeviceManager instance = new DeviceManager();
	String model;
	int sdkVersion;
	int screenWidth, screenHeight;

	public static DeviceManager getInstance() {
		return instance;
	}

	public void init(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		model = Build.MODEL;
		sdkVersion = Build.VERSION.SDK_INT;
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
	}

	public void release() {
		model = null;
	}
}
