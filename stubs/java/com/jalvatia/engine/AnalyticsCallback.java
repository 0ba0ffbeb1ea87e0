// Stand-in for the glue between the analytics uploader and the service: it only holds the service.
package com.jalvatia.engine;

public class AnalyticsCallback {
	final JalvaTiaService service;

	public AnalyticsCallback(JalvaTiaService service) {
		this.service = service;
	}
}
