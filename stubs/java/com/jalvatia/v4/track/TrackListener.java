// Replacement for the missing TrackListener interface of the interstitial ad SDK (com.jalvatia): registered with a TrackManager to follow tracking.
package com.jalvatia.v4.track;

/**
 * Registered with a TrackManager to follow tracking.
 */
public interface TrackListener {
}
