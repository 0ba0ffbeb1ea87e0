// Replacement for the missing IAdDataVO interface of the HTML5 ad SDK (com.zalmefen).
package com.zalmefen.ad.interfaces;

public interface IAdDataVO {
	String getVideoAdAssetURL();

	String getHTML5AdAssetURL();

	String getHTML5AdContent();

	double getVideoAdDuration();

	IAdConstants.ApiFramework getApiFramework();
}
