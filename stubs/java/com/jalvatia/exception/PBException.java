// Replacement for the missing PBException class of the interstitial ad SDK (com.jalvatia).
package com.jalvatia.exception;

public class PBException extends Exception {
	public PBException(String message) {
		super(message);
	}
}
