// Replacement for the missing XYDEvent class of the HTML5 ad SDK (com.zalmefen).
package com.zalmefen.events;

import java.util.HashMap;
import java.util.Map;

public class XYDEvent {
	private final String type;
	public Map<String, Object> data;

	public XYDEvent(String type) {
		this(type, new HashMap<String, Object>());
	}

	public XYDEvent(String type, Map<String, Object> data) {
		this.type = type;
		this.data = data;
	}

	public String getType() {
		return type;
	}
}
