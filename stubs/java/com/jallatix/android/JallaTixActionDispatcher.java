// Replacement for the missing JallaTixActionDispatcher class of the splash ad SDK (com.jallatix): holds the actions handed over, with their codes, in the order they came.
package com.jallatix.android;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the actions handed over, with their codes, in the order they came.
 */
public class JallaTixActionDispatcher {
	private static final JallaTixActionDispatcher instance = new JallaTixActionDispatcher();
	private final List<Object[]> pending = new ArrayList<Object[]>();

	public static JallaTixActionDispatcher getInstance() {
		return instance;
	}

	public synchronized void pushJallaTixAction(int code, JallaTixAction action) {
		pending.add(new Object[] { code, action });
	}
}
