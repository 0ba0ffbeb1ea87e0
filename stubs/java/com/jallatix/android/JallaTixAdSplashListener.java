// Replacement for the missing JallaTixAdSplashListener interface of the splash ad SDK (com.jallatix).
package com.jallatix.android;

public interface JallaTixAdSplashListener {
	void onJallaTixSplashShow();

	void onJallaTixSplashError();

	void onJallaTixSplashClose();
}
