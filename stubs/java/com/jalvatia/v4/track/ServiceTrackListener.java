// Stand-in for the service's tracking listener: it only holds its context.
package com.jalvatia.v4.track;

import android.content.Context;

public class ServiceTrackListener implements TrackListener {
	final Context context;

	public ServiceTrackListener(Context context) {
		this.context = context;
	}
}
