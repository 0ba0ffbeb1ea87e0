// Replacement for the missing PBLog class of the interstitial ad SDK (com.jalvatia).
package com.jalvatia.util;

import android.util.Log;

public class PBLog {
	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}
}
