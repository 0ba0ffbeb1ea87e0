// Stand-in for the interstitial SDK's ad engine inside its service: it only keeps its state.
package com.jalvatia.engine;

import android.content.Context;
import android.os.Handler;

import com.jalvatia.v4.storage.Persistence;

public class EngineManager {
	private static EngineManager instance;
	private final Handler handler;
	private Persistence persistence;
	private boolean started;

	private EngineManager(Handler handler) {
		this.handler = handler;
	}

	public static synchronized EngineManager getInstance(Context context, Handler handler) {
		if (instance == null) {
			instance = new EngineManager(handler);
		}
		return instance;
	}

	public void start() {
		started = true;
	}

	public void setPersistence(Persistence persistence) {
		this.persistence = persistence;
	}

	public void stop() {
		started = false;
		persistence = null;
	}
}
