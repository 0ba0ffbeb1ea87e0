// Stand-in for the interstitial SDK's tracking: it keeps the registered listeners and tracks nothing.
package com.jalvatia.v4.track;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class TrackManager {
	private final List<TrackListener> listeners = new ArrayList<TrackListener>();

	public TrackManager(Context context) {
	}

	public synchronized void register(TrackListener listener) {
		listeners.add(listener);
	}

	public synchronized void unregister(TrackListener listener) {
		listeners.remove(listener);
	}
}
