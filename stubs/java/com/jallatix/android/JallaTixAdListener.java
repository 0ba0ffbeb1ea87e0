// Replacement for the missing JallaTixAdListener interface of the splash ad SDK (com.jallatix).
package com.jallatix.android;

public interface JallaTixAdListener {
	void onAdLoaded(JallaTixAdBase ad);

	void onAdLoadError(JallaTixAdBase ad);

	void onAdFailed(JallaTixAdBase ad);

	void onAdClicked(JallaTixAdBase ad);

	void onAdShown(JallaTixAdBase ad);

	void onAdDismissed(JallaTixAdBase ad);

	void onAdClosed(JallaTixAdBase ad);
}
