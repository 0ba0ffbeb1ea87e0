// Replacement for the missing URIUtil class of the HTML5 ad SDK (com.zalmefen).
package com.zalmefen.utils;

public class URIUtil {
	public static boolean isHttpProtocol(String uri) {
		return hasScheme(uri, "http://");
	}

	public static boolean isHttpsProtocol(String uri) {
		return hasScheme(uri, "https://");
	}

	public static boolean isFileProtocol(String uri) {
		return hasScheme(uri, "file://");
	}

	private static boolean hasScheme(String uri, String scheme) {
		return uri != null && uri.regionMatches(true, 0, scheme, 0, scheme.length());
	}
}
