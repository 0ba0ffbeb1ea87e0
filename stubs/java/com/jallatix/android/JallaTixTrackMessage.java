// Replacement for the missing JallaTixTrackMessage class of the splash ad SDK (com.jallatix): a tracking record kept in the file trackPath until it is sent.
package com.jallatix.android;

import org.apache.http.client.methods.HttpRequestBase;

/**
 * A tracking record kept in the file trackPath until it is sent.
 */
public abstract class JallaTixTrackMessage {
	String trackPath;

	public abstract HttpRequestBase createHttpRequest();

	public abstract Runnable createMessageRunnable();
}
