// Stand-in for the glue between the analytics uploader and the service: the uploader stand-in calls nothing back, so it holds nothing.
package com.jalvatia.engine;

public class AnalyticsCallback {
	public AnalyticsCallback(JalvaTiaService service) {
	}
}
