package com.jallatix.android;

public interface JallaTixAdSplashListener {
	void onJallaTixSplashShow();

	void onJallaTixSplashError();

	void onJallaTixSplashClose();
}
