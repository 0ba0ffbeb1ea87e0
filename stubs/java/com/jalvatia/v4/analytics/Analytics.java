// Stand-in for the analytics uploader: keeps its settings in memory and sends nothing; its remote switches are unset, so getBoolean answers the default.
package com.jalvatia.v4.analytics;

import android.content.Context;

import com.jalvatia.engine.AnalyticsCallback;

import java.util.HashMap;
import java.util.Map;

public class Analytics {
	private static Context context;
	private static String appKey;
	private static ReportPolicy policy;
	private static long sendInterval;
	private static final Map<String, String> properties = new HashMap<String, String>();
	private static final Map<String, AnalyticsCallback> callbacks = new HashMap<String, AnalyticsCallback>();
	private static final Map<String, Boolean> switches = new HashMap<String, Boolean>();

	public static synchronized void init(Context ctx, String key, ReportPolicy reportPolicy, boolean enabled) {
		context = ctx;
		appKey = key;
		policy = reportPolicy;
	}

	public static synchronized void setProperty(String tag, PropertyKey key, String value) {
		properties.put(tag + "/" + key, value);
	}

	public static synchronized void setSendInterval(long ms) {
		sendInterval = ms;
	}

	public static synchronized void setCallback(String tag, AnalyticsCallback callback) {
		callbacks.put(tag, callback);
	}

	public static synchronized boolean getBoolean(String tag, String key, boolean defaultValue) {
		Boolean value = switches.get(tag + "/" + key);
		return value != null ? value : defaultValue;
	}

	public static synchronized void release() {
		properties.clear();
		callbacks.clear();
		context = null;
	}
}
