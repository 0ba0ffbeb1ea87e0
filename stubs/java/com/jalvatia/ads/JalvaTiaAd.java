package com.jalvatia.ads;

/**
 * Marks an ad of this SDK; the controller hands it to the AdListener callbacks.
 */
public interface JalvaTiaAd {
}
