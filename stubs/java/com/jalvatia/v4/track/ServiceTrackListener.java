// Stand-in for the service's tracking listener: the tracking stand-in calls no listener, so it holds nothing.
package com.jalvatia.v4.track;

import android.content.Context;

public class ServiceTrackListener implements TrackListener {
	public ServiceTrackListener(Context context) {
	}
}
