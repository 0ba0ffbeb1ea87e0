package com.jallatix.android;

/**
 * One ad action: what an ad request answers with, queued until it is carried out.
 */
public class JallaTixAction {
}
