// Replacement for the missing XYDEventDispatcher class of the HTML5 ad SDK (com.zalmefen): keeps listeners per event type and dispatches events to them.
package com.zalmefen.events;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps listeners per event type; dispatchEvent may be called from any thread and calls the
 * listeners on that thread.
 */
public class XYDEventDispatcher implements IXYDEventDispatcher {
	private final Map<String, List<IXYDEventListener>> listeners = new HashMap<String, List<IXYDEventListener>>();

	public XYDEventDispatcher() {
	}

	@Override
	public synchronized void addEventListener(String type, IXYDEventListener listener) {
		List<IXYDEventListener> list = listeners.get(type);
		if (list == null) {
			list = new ArrayList<IXYDEventListener>();
			listeners.put(type, list);
		}
		if (!list.contains(listener)) {
			list.add(listener);
		}
	}

	@Override
	public synchronized boolean hasEventListener(String type) {
		List<IXYDEventListener> list = listeners.get(type);
		return list != null && !list.isEmpty();
	}

	@Override
	public void dispatchEvent(XYDEvent event) {
		List<IXYDEventListener> list;
		synchronized (this) {
			List<IXYDEventListener> registered = listeners.get(event.getType());
			if (registered == null) {
				return;
			}
			list = new ArrayList<IXYDEventListener>(registered);
		}
		for (IXYDEventListener listener : list) {
			listener.onEvent(event);
		}
	}

	@Override
	public synchronized void dispose() {
		listeners.clear();
	}
}
