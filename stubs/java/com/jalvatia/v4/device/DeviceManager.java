// Replacement for the missing DeviceManager class of the interstitial ad SDK (com.jalvatia): the device facts the SDK reports; this stand-in reports none, so it gathers none.
package com.jalvatia.v4.device;

import android.content.Context;

public class DeviceManager {
	private static final DeviceManager instance = new DeviceManager();

	public static DeviceManager getInstance() {
		return instance;
	}

	public void init(Context context) {
	}

	public void release() {
	}
}
