// Replacement for the missing EngineConstants class of the interstitial ad SDK (com.jalvatia).
package com.jalvatia.engine;

public class EngineConstants {
	public static final String ANALYTICS_TAG = "punchbox_service";
	public static final String KEY_TRACK_ENABLED = "track_enabled";
	public static final String ACTION_SERVICE_STOPPED = "com.jalvatia.action.SERVICE_STOPPED";
	public static final String ACTION_SERVICE_RESTARTED = "com.jalvatia.action.SERVICE_RESTARTED";
}
