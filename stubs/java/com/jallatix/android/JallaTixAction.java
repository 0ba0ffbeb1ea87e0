// Replacement for the missing JallaTixAction class of the splash ad SDK (com.jallatix): one ad action: what an ad request answers with, queued until it is carried out.
package com.jallatix.android;

/**
 * One ad action: what an ad request answers with, queued until it is carried out.
 */
public class JallaTixAction {
}
