// Replacement for the missing ReportPolicy enum of the interstitial ad SDK (com.jalvatia).
package com.jalvatia.v4.analytics;

public enum ReportPolicy {
	REALTIME
}
