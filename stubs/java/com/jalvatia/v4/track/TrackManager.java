// Stand-in for the interstitial SDK's tracking: it tracks nothing, so it keeps no listeners.
package com.jalvatia.v4.track;

import android.content.Context;

public class TrackManager {
	public TrackManager(Context context) {
	}

	public void register(TrackListener listener) {
	}

	public void unregister(TrackListener listener) {
	}
}
