/*
 * Downloads the URL over HttpURLConnection and decodes the response body into a Bitmap on the
 * calling thread, with a 5 s connect timeout and a 10 s read timeout.
 */
package com.telverio.weagent.ui.smartimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 网络图片: getBitmap在调用的线程上下载并解码, 失败时返回null, 所以不要在UI线程调用.
 */
public class WebImage implements SmartImage {
	private final String url;

	public WebImage(String url) {
		this.url = url;
	}

	public Bitmap getBitmap(Context context) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(10000);
			// Any exception returns null, including a malformed URL, a timeout or an HTTP error
			// status, which makes getInputStream throw; decodeStream may also return null for data
			// it cannot decode.
			InputStream in = connection.getInputStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
				connection.disconnect();
			}
		} catch (Exception e) {
			return null;
		}
	}
}
