package com.jallatix.android;

public class JallaTixAppInfo {
	public static String publisherID;
}
