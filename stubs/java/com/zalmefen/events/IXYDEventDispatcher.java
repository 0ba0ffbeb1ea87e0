package com.zalmefen.events;

public interface IXYDEventDispatcher {
	void addEventListener(String type, IXYDEventListener listener);

	boolean hasEventListener(String type);

	void dispatchEvent(XYDEvent event);

	void dispose();
}
