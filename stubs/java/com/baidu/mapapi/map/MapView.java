// Stand-in for the Baidu map SDK's map view: a plain view that draws the markers and the my-location fix as dots around the map center, and turns a tap into a map click at that point.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.baidu.mapapi.model.LatLng;

public class MapView extends View {
	private final BaiduMap map = new BaiduMap(this);
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float downX, downY;
	private boolean destroyed;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(0xFFE8F0E0);
	}

	public BaiduMap getMap() {
		return map;
	}

	public void onDestroy() {
		destroyed = true;
		map.clear();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float r = 8 * getResources().getDisplayMetrics().density;
		paint.setColor(Color.RED);
		// Each marker is a red dot and the fix a blue dot of 8 dp, whatever icon was set; the
		// Baidu MapView draws map tiles and each marker's own icon.
		for (Overlay overlay : map.overlays) {
			if (overlay instanceof Marker) {
				float[] p = map.toScreen(((Marker) overlay).getPosition(), getWidth(), getHeight());
				canvas.drawCircle(p[0], p[1], r, paint);
			}
		}
		MyLocationData fix = map.getLocationData();
		if (map.isMyLocationEnabled() && fix != null) {
			paint.setColor(Color.BLUE);
			float[] p = map.toScreen(new LatLng(fix.latitude, fix.longitude), getWidth(), getHeight());
			canvas.drawCircle(p[0], p[1], r, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			return true;
		case MotionEvent.ACTION_UP:
			int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
			if (!destroyed && Math.abs(event.getX() - downX) <= slop
					&& Math.abs(event.getY() - downY) <= slop) {
				map.tap(event.getX(), event.getY(), getWidth(), getHeight());
			}
			return true;
		}
		return super.onTouchEvent(event);
	}
}
