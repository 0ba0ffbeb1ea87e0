/*
 * Single-method callback interface; implementers define what clear() resets.
 */
package com.telverio.weagent.util;

public interface ClearPassword {
	void clear();
}
