// Replacement for the missing AdRequest class of the interstitial ad SDK (com.jalvatia): options of one ad request; the SDK's defaults are used when none are set.
package com.jalvatia.ads;

/**
 * Options of one ad request; the SDK's defaults are used when none are set.
 */
public class AdRequest {
}
