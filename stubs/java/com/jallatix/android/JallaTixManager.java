// Stand-in for the splash SDK's bootstrap (device and app info gathering): it records the screen size only.
package com.jallatix.android;

import android.content.Context;
import android.util.DisplayMetrics;

public class JallaTixManager {
	private static final JallaTixManager instance = new JallaTixManager();

	public static JallaTixManager getInstance() {
		return instance;
	}

	public void initJallaTixManager(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		JallaTixDeviceInfo.screenWidth = dm.widthPixels;
		JallaTixDeviceInfo.screenHeight = dm.heightPixels;
	}
}
