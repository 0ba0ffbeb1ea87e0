package com.zalmefen.events;

/**
 * Receives the events an {@link IXYDEventDispatcher} dispatches for the types it is added under.
 */
public interface IXYDEventListener {
	void onEvent(XYDEvent event);
}
