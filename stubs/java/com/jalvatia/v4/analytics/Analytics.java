// Stand-in for the analytics uploader: it keeps no settings and sends nothing; its remote switches are unset, so getBoolean answers the default.
package com.jalvatia.v4.analytics;

import android.content.Context;

import com.jalvatia.engine.AnalyticsCallback;

public class Analytics {
	public static void init(Context ctx, String key, ReportPolicy reportPolicy, boolean enabled) {
	}

	public static void setProperty(String tag, PropertyKey key, String value) {
	}

	public static void setSendInterval(long ms) {
	}

	public static void setCallback(String tag, AnalyticsCallback callback) {
	}

	public static boolean getBoolean(String tag, String key, boolean defaultValue) {
		return defaultValue;
	}

	public static void release() {
	}
}
