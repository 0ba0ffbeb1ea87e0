package com.jalvatia.ads;

/**
 * Options of one ad request; the SDK's defaults are used when none are set.
 */
public class AdRequest {
}
