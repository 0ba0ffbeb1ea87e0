// Replacement for the missing JallaTixActionDispatcher class of the splash ad SDK (com.jallatix): takes the actions a released splash still had queued; this stand-in carries none of them out.
package com.jallatix.android;

public class JallaTixActionDispatcher {
	private static final JallaTixActionDispatcher instance = new JallaTixActionDispatcher();

	public static JallaTixActionDispatcher getInstance() {
		return instance;
	}

	public void pushJallaTixAction(int code, JallaTixAction action) {
	}
}
