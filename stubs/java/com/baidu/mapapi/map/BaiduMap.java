// Stand-in for the Baidu map SDK's map controller: keeps the map status, overlays and my-location data that MapView draws.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

import com.baidu.mapapi.model.LatLng;

public class BaiduMap {
	private MapStatus status = new MapStatus(new LatLng(39.915, 116.404), 12);
	final List<Overlay> overlays = new ArrayList<Overlay>();
	private boolean myLocationEnabled;
	private MyLocationData locationData;
	private OnMapClickListener onMapClickListener;
	private final MapView view;

	public interface OnMapClickListener {
		void onMapClick(LatLng point);

		boolean onMapPoiClick(MapPoi poi);
	}

	BaiduMap(MapView view) {
		this.view = view;
	}

	public MapStatus getMapStatus() {
		return status;
	}

	public void setMapStatus(MapStatusUpdate update) {
		status = update.applyTo(status);
		view.invalidate();
	}

	/** Moves at once: this stand-in does not animate. */
	public void animateMapStatus(MapStatusUpdate update) {
		setMapStatus(update);
	}

	public Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = options.newOverlay();
		overlays.add(overlay);
		view.invalidate();
		return overlay;
	}

	public void clear() {
		overlays.clear();
		view.invalidate();
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
		view.invalidate();
	}

	public boolean isMyLocationEnabled() {
		return myLocationEnabled;
	}

	public void setMyLocationData(MyLocationData data) {
		locationData = data;
		view.invalidate();
	}

	public MyLocationData getLocationData() {
		return locationData;
	}

	/** MapView draws the fix as a plain dot whatever the settings. */
	public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		onMapClickListener = listener;
	}

	/** Degrees of longitude per pixel at the current zoom (256-pixel tiles, 2^zoom of them round the earth). */
	private double degreesPerPixel() {
		return 360.0 / (256 * Math.pow(2, status.zoom));
	}

	/** The point shown at pixel (x, y) of a view w by h pixels, the status target being its center. */
	LatLng fromScreen(float x, float y, int w, int h) {
		double d = degreesPerPixel();
		double latScale = Math.cos(Math.toRadians(status.target.latitude));
		return new LatLng(status.target.latitude - (y - h / 2f) * d * latScale,
				status.target.longitude + (x - w / 2f) * d);
	}

	/** The pixel {x, y} where a point is shown in a view w by h pixels. */
	float[] toScreen(LatLng p, int w, int h) {
		double d = degreesPerPixel();
		double latScale = Math.cos(Math.toRadians(status.target.latitude));
		return new float[] {
				(float) (w / 2f + (p.longitude - status.target.longitude) / d),
				(float) (h / 2f - (p.latitude - status.target.latitude) / (d * latScale)) };
	}

	void tap(float x, float y, int w, int h) {
		if (onMapClickListener != null) {
			onMapClickListener.onMapClick(fromScreen(x, y, w, h));
		}
	}
}
