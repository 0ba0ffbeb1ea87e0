// Stand-in for the interstitial SDK's remote configuration: it fetches nothing.
package com.jalvatia.v4.config;

import android.content.Context;

public class ConfigManager {
	private static ConfigManager instance;

	public static synchronized ConfigManager getInstance(Context context) {
		if (instance == null) {
			instance = new ConfigManager();
		}
		return instance;
	}

	public void start() {
	}

	public void stop() {
	}
}
