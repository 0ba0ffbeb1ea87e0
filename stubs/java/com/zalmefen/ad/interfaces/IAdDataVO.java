package com.zalmefen.ad.interfaces;

public interface IAdDataVO {
	String getVideoAdAssetURL();

	String getHTML5AdAssetURL();

	String getHTML5AdContent();

	double getVideoAdDuration();

	IAdContants.ApiFramework getApiFramework();
}
