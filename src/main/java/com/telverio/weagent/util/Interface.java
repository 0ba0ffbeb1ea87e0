/*
 * Callback interface with one method, activityClose(), implemented by listeners.
 */
package com.telverio.weagent.util;

public interface Interface {
	public void activityClose();
}
