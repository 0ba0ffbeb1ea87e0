package com.jalvatia.v4.track;

/**
 * Registered with a TrackManager to follow tracking.
 */
public interface TrackListener {
}
