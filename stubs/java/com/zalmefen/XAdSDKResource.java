// Replacement for the missing XAdSDKResource class of the HTML5 ad SDK (com.zalmefen): drawable ids the host app hands to the SDK, which ships without resources of its own.
package com.zalmefen;

/**
 * Drawable ids the host app hands to the SDK, which ships without resources of its own.
 */
public class XAdSDKResource {
	public int ad_close;
	public int ad_mini;

	public XAdSDKResource(int adClose, int adMini) {
		ad_close = adClose;
		ad_mini = adMini;
	}
}
