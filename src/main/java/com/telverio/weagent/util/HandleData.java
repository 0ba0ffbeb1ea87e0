/*
 * Single-method callback interface; implementers define the work handle() performs.
 */
package com.telverio.weagent.util;

public interface HandleData {
	void handle();
}
