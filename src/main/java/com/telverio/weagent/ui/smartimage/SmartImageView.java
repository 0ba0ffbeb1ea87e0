/*
 * An ImageView that shows a picture from a URL: setImageUrl hands the view and URL to
 * Util.ImageLoadHandler, which shows a placeholder, downloads in the background and then shows the
 * bitmap.
 */
package com.telverio.weagent.ui.smartimage;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.telverio.weagent.util.Util;

/**
 * 显示网络图片的ImageView: setImageUrl在后台加载, 加载完成后显示.
 */
public class SmartImageView extends ImageView {
	public SmartImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImageUrl(String url) {
		Util.ImageLoadHandler(this, url);
	}
}
