// Replacement for the missing JallaTixAdTemplate class of the splash ad SDK (com.jallatix): the ad page template and its placeholders.
package com.jallatix.android;

/**
 * The ad page template and its placeholders.
 */
public class JallaTixAdTemplate {
	public static final String SPLASH = "<html><body data-custom=\"{CUSTOM_DATA}\" data-pid=\"{PUBLISHER_ID}\""
			+ " data-display=\"{DISPLAY_TYPE}\" data-time=\"{REQUEST_TIME}\" data-timeout=\"{IMPRESSION_TIMEOUT}\""
			+ " data-orientation=\"{ORIENTATION}\" data-hideclose=\"{HIDE_CLOSE}\""
			+ " style=\"width:{WIDTH}px;height:{HEIGHT}px\"></body></html>";

	public static class Params {
		private static final String[] KEYS = { "{CUSTOM_DATA}", "{PUBLISHER_ID}", "{DISPLAY_TYPE}", "{REQUEST_TIME}",
				"{IMPRESSION_TIMEOUT}", "{ORIENTATION}", "{HIDE_CLOSE}", "{WIDTH}", "{HEIGHT}" };

		public static String replace(String template, String... values) {
			String result = template;
			for (int i = 0; i < KEYS.length; i++) {
				result = result.replace(KEYS[i], values[i] == null ? "" : values[i]);
			}
			return result;
		}
	}
}
