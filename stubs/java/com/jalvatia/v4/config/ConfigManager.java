// Stand-in for the interstitial SDK's remote configuration: it fetches nothing and only keeps its state.
package com.jalvatia.v4.config;

import android.content.Context;

public class ConfigManager {
	private static ConfigManager instance;
	private boolean started;

	public static synchronized ConfigManager getInstance(Context context) {
		if (instance == null) {
			instance = new ConfigManager();
		}
		return instance;
	}

	public void start() {
		started = true;
	}

	public void stop() {
		started = false;
	}
}
