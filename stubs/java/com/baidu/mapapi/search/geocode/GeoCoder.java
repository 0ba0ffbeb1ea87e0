// Stand-in for the Baidu search SDK's geocoder: asks the search service's point-to-address lookup (http://geocoder.example/reverse, reached through the proxy setting) off the main thread, one lookup after another, and answers on the main thread.
package com.baidu.mapapi.search.geocode;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

public class GeoCoder {
	private static final String REVERSE_URL = "http://geocoder.example/reverse?lat=";
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private OnGetGeoCoderResultListener listener;

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	public boolean reverseGeoCode(final ReverseGeoCodeOption option) {
		if (option.location == null) {
			return false;
		}
		AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
			public void run() {
				final ReverseGeoCodeResult result = new ReverseGeoCodeResult(
						option.location, lookUp(option.location.latitude,
								option.location.longitude));
				mainHandler.post(new Runnable() {
					public void run() {
						if (listener != null) {
							listener.onGetReverseGeoCodeResult(result);
						}
					}
				});
			}
		});
		return true;
	}

	/** The address the service answers, or null when it knows none there (404) or cannot be reached. */
	private static String lookUp(double latitude, double longitude) {
		try (InputStream in = new URL(REVERSE_URL + latitude + "&lng=" + longitude).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			return null;
		}
	}
}
