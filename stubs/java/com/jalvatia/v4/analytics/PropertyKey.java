package com.jalvatia.v4.analytics;

public enum PropertyKey {
	appIdentifier, appVersion
}
