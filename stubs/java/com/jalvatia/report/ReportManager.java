// Stand-in for the interstitial SDK's report uploader: nothing is uploaded.
package com.jalvatia.report;

import android.content.Context;

public class ReportManager {
	private static ReportManager instance;

	public static synchronized ReportManager getInstance(Context context) {
		if (instance == null) {
			instance = new ReportManager();
		}
		return instance;
	}

	public synchronized void release() {
		instance = null;
	}
}
