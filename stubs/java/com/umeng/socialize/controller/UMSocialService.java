// Stand-in for the Umeng social SDK's share service: keeps what was handed over for sharing; the share panel shows nothing.
package com.umeng.socialize.controller;

import android.app.Activity;

import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.media.UMImage;

public class UMSocialService {
	private final SocializeConfig config = new SocializeConfig();
	private String shareContent;
	private UMImage shareMedia;

	public SocializeConfig getConfig() {
		return config;
	}

	public void setShareContent(String content) {
		shareContent = content;
	}

	public String getShareContent() {
		return shareContent;
	}

	public void setShareMedia(UMImage media) {
		shareMedia = media;
	}

	public UMImage getShareMedia() {
		return shareMedia;
	}

	/** The real SDK opens its platform panel here; this stand-in shows none. */
	public void openShare(Activity activity, boolean forceLogin) {
	}
}
