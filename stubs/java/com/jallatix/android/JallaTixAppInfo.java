// Replacement for the missing JallaTixAppInfo class of the splash ad SDK (com.jallatix).
package com.jallatix.android;

public class JallaTixAppInfo {
	public static String publisherID;
}
