package com.jalvatia.v4.analytics;

public enum ReportPolicy {
	REALTIME
}
