package com.telverio.weagent.util;

import android.app.Activity;

import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.UMImage;

/**
 * Hands a text, a picture (an http URL, a local file path or "" for none), a title and a link to
 * the Umeng share service and opens its share panel.
 */
public class UMengShare {

	public static void share(Activity activity, String title, String content,
			String image, String targetUrl) {
		UMSocialService controller = UMServiceFactory
				.getUMSocialService("com.umeng.share");
		controller.setShareContent(content);
		UMImage media = new UMImage(activity, image);
		media.setTitle(title);
		media.setTargetUrl(targetUrl);
		controller.setShareMedia(media);
		controller.openShare(activity, false);
	}
}
