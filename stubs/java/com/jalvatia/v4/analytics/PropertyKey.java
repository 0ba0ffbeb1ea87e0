// Replacement for the missing PropertyKey enum of the interstitial ad SDK (com.jalvatia).
package com.jalvatia.v4.analytics;

public enum PropertyKey {
	appIdentifier, appVersion
}
