// Stand-in for the Umeng social SDK's shared picture (an http URL or a local file path), with its link; the title is not kept.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
	private final String image;
	private String targetUrl;

	public UMImage(Context context, String image) {
		this.image = image;
	}

	public String getImage() {
		return image;
	}

	public void setTitle(String title) {
	}

	public void setTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
	}

	public String getTargetUrl() {
		return targetUrl;
	}
}
