// Stand-in for the Baidu location SDK's client: after start() it hands the fixes of the platform's android.location.LocationManager (its last known fix first) to the registered listeners on the main thread.
package com.baidu.location;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

public class LocationClient {
	private final LocationManager manager;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;
	private boolean gotFix;
	private final LocationListener platformListener = new LocationListener() {
		public void onLocationChanged(Location location) {
			deliver(location);
		}
	};

	public LocationClient(Context context) {
		manager = (LocationManager) context.getApplicationContext()
				.getSystemService(Context.LOCATION_SERVICE);
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public boolean isStarted() {
		return started;
	}

	/**
	 * Fixes come only from the platform's GPS and network providers, and when neither yields one
	 * the listeners hear nothing, whereas Baidu's client also calls back on failure with an error
	 * type in the BDLocation.
	 */
	public void start() {
		if (started) {
			return;
		}
		started = true;
		gotFix = false;
		String[] providers = option.openGps ? new String[] {
				LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }
				: new String[] { LocationManager.NETWORK_PROVIDER };
		Location last = null;
		for (String provider : providers) {
			try {
				manager.requestLocationUpdates(provider, Math.max(option.scanSpan, 0),
						0, platformListener, Looper.getMainLooper());
				Location known = manager.getLastKnownLocation(provider);
				if (known != null && (last == null || known.getTime() > last.getTime())) {
					last = known;
				}
			} catch (IllegalArgumentException e) {
				// the device has no such provider
			}
		}
		if (last != null) {
			final Location fix = last;
			mainHandler.post(new Runnable() {
				public void run() {
					if (started) {
						deliver(fix);
					}
				}
			});
		}
	}

	public void stop() {
		started = false;
		manager.removeUpdates(platformListener);
	}

	private void deliver(Location location) {
		if (option.scanSpan < 1000) {
			// one fix only; the client stays started until stop()
			if (gotFix) {
				return;
			}
			manager.removeUpdates(platformListener);
		}
		gotFix = true;
		BDLocation fix = new BDLocation(location);
		for (BDLocationListener listener : listeners) {
			listener.onReceiveLocation(fix);
		}
	}
}
