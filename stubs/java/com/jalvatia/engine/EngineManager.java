// Stand-in for the interstitial SDK's ad engine inside its service: it runs no engine.
package com.jalvatia.engine;

import android.content.Context;
import android.os.Handler;

import com.jalvatia.v4.storage.Persistence;

public class EngineManager {
	private static EngineManager instance;

	public static synchronized EngineManager getInstance(Context context, Handler handler) {
		if (instance == null) {
			instance = new EngineManager();
		}
		return instance;
	}

	public void start() {
	}

	public void setPersistence(Persistence persistence) {
	}

	public void stop() {
	}
}
