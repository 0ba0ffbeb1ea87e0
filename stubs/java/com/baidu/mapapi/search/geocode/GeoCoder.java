// Stand-in for the Baidu search SDK's geocoder: hands point-to-address lookups on to the platform's android.location.Geocoder, off the main thread, and answers on the main thread.
package com.baidu.mapapi.search.geocode;

import java.io.IOException;
import java.util.List;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.SDKInitializer;

public class GeoCoder {
	private final Geocoder geocoder;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private OnGetGeoCoderResultListener listener;

	private GeoCoder(Context context) {
		geocoder = context == null ? null : new Geocoder(context);
	}

	/** Uses the context given to SDKInitializer.initialize. */
	public static GeoCoder newInstance() {
		return new GeoCoder(SDKInitializer.getContext());
	}

	/** The platform geocoder the lookups go to (null before SDKInitializer.initialize). */
	public Geocoder getPlatformGeocoder() {
		return geocoder;
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	public boolean reverseGeoCode(final ReverseGeoCodeOption option) {
		if (option.location == null) {
			return false;
		}
		new Thread() {
			@Override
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
		}.start();
		return true;
	}

	private String lookUp(double latitude, double longitude) {
		if (geocoder == null) {
			return null;
		}
		try {
			List<Address> found = geocoder.getFromLocation(latitude, longitude, 1);
			if (found == null || found.isEmpty()) {
				return null;
			}
			Address a = found.get(0);
			StringBuilder text = new StringBuilder();
			for (int i = 0; i <= a.getMaxAddressLineIndex(); i++) {
				text.append(a.getAddressLine(i));
			}
			return text.toString();
		} catch (IOException e) {
			return null;
		}
	}
}
