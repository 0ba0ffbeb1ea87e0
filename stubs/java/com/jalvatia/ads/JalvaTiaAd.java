// Replacement for the missing JalvaTiaAd interface of the interstitial ad SDK (com.jalvatia): marks an ad of this SDK; the controller hands it to the AdListener callbacks.
package com.jalvatia.ads;

/**
 * Marks an ad of this SDK; the controller hands it to the AdListener callbacks.
 */
public interface JalvaTiaAd {
}
