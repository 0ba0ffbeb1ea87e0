// Replacement for the missing AdListener interface of the interstitial ad SDK (com.jalvatia).
package com.jalvatia.listener;

import com.jalvatia.ads.JalvaTiaAd;

public interface AdListener {
	void onReceiveAd(JalvaTiaAd ad);

	void onPresentScreen(JalvaTiaAd ad);

	void onDismissScreen(JalvaTiaAd ad);
}
