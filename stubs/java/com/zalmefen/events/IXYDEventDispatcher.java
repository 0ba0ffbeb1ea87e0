// Replacement for the missing IXYDEventDispatcher interface of the HTML5 ad SDK (com.zalmefen).
package com.zalmefen.events;

public interface IXYDEventDispatcher {
	void addEventListener(String type, IXYDEventListener listener);

	boolean hasEventListener(String type);

	void dispatchEvent(XYDEvent event);

	void dispose();
}
