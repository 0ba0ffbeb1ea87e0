// Replacement for the missing IXYDEventListener interface of the HTML5 ad SDK (com.zalmefen): receives the events an {@link IXYDEventDispatcher} dispatches for the types it is added under.
package com.zalmefen.events;

/**
 * Receives the events an {@link IXYDEventDispatcher} dispatches for the types it is added under.
 */
public interface IXYDEventListener {
	void onEvent(XYDEvent event);
}
