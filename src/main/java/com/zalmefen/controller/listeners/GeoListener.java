/*
 * Wraps an Android LocationManager provider and turns its callbacks into LOCATE_SUCCESS or
 * LOCATE_FAULT events sent through the inherited dispatchEvent. The constructor schedules a
 * five-second timer that feeds the controller's last known location into onLocationChanged, so a
 * result can still come out when no fix arrives in time. Every non-null fix is written to a
 * private preferences file, and a null location is replaced by the values saved there.
 * dispatchYDLocation is the one gate for success: it cancels the timer and sends the event only
 * when both latitude and longitude are non-zero.
 */
package com.zalmefen.controller.listeners;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;

import com.zalmefen.controller.MraidLocationController;
import com.zalmefen.events.XYDEvent;
import com.zalmefen.events.XYDEventDispatcher;
import com.zalmefen.location.YDLocation;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * {@link GeoListener} 地理位置监听器，监听地理位置
 * @see XYDEventDispatcher
 * @see LocationListener
 */
public class GeoListener extends XYDEventDispatcher implements LocationListener {

	/**
	 * The timeout is counted from construction, not from start, so a listener built long before
	 * start can time out before any update is requested.
	 */
	private static final long TIME_OUT = 5000;//delay milliseconds for timeout event
	
	public static final String LOCATE_FAULT = "locate_fault";//定位错误事件
	public static final String LOCATE_SUCCESS = "locate_success";//定位成功事件
	private LocationManager mLocMan;//本地LocationManager
	private String mProvider;//Location provider标示
	/**
	 * Holds the most recent non-null fix, read back field by field whenever onLocationChanged
	 * receives null.
	 */
	private SharedPreferences mSharedPreferences;//存放上一次的位置
	private final String SHARED_PREFERENCES_NAME = "xadsdk_geo";//存放上一次位置的文件名
	/**
	 * stopTimer cancels this and sets it to null after the first successful dispatch; a cancelled
	 * Timer cannot schedule again, so another timeout needs a new GeoListener.
	 */
	protected Timer mTimer = new Timer();//超时定时器
	MraidLocationController mMraidLocationController;
	

	/**
	 * 构造函数
	 * @param ctx 上下文对象
	 * @param secondsBetweenCalls 调用间隔（未使用）
	 * @param locC 位置消息调控器
	 * @param provider Location provider标示
	 */
	public GeoListener(Context ctx, int secondsBetweenCalls, MraidLocationController locC, String provider) {
		super();
		mMraidLocationController = locC;
		mLocMan = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
		mProvider = provider;
		mSharedPreferences = ctx.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
		mSharedPreferences.registerOnSharedPreferenceChangeListener(spChangedListener);
		/*
		 * 如果在5000毫秒之后仍然没有反应，则拿取上次存放的位置
		 */
		mTimer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				// Runs on the Timer's own background thread, so this onLocationChanged call and
				// any event it dispatches happen off the main thread; if the controller returns
				// null, the stored preferences are used instead.
				onLocationChanged(mMraidLocationController.getLastKnownLocation());	
			}
		}, TIME_OUT);
		
		
	}

	/**
	 * 开始监听位置
	 */
	public void start() {
		// A minimum time of 0 and a minimum distance of 0 ask for every update the provider
		// produces, and updates keep coming until stop removes this listener.
		mLocMan.requestLocationUpdates(mProvider, 0, 0, this);
	}


	public void onProviderDisabled(String provider) {
		dispatchEvent(new XYDEvent(GeoListener.LOCATE_FAULT));
	}
	
	/**
	 * 响应监听器的状态改变
	 */
	public void onStatusChanged(String provider, int status, Bundle extras) {
		// Only OUT_OF_SERVICE counts as a fault; TEMPORARILY_UNAVAILABLE and AVAILABLE status
		// changes dispatch nothing.
		if (status == LocationProvider.OUT_OF_SERVICE) {
			dispatchEvent(new XYDEvent(GeoListener.LOCATE_FAULT));
		}
	}

	
	public void onProviderEnabled(String provider) {
		
	}

	private SharedPreferences.OnSharedPreferenceChangeListener spChangedListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
		public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
			
		}
	};

	
	public void onLocationChanged(Location location) {
		YDLocation ydLocation;
		if (null != location) {//有新的位置
			// Latitude, longitude and altitude are stored as strings because SharedPreferences has
			// no double type, and Double.toString keeps full precision for parseDouble to restore.
			SharedPreferences.Editor editor = mSharedPreferences.edit();
			editor.putString("latitude", Double.toString(location.getLatitude()));
			editor.putString("longitude", Double.toString(location.getLongitude()));
			editor.putString("altitude", Double.toString(location.getAltitude()));
			editor.putFloat("accuracy", location.getAccuracy());
			editor.putString("provider", location.getProvider());
			editor.putLong("time", location.getTime());
			editor.putFloat("speed", location.getSpeed());
			// commit writes synchronously, so the saved fix is already on disk before the success
			// event is dispatched below.
			editor.commit();
			
			ydLocation = new YDLocation(location);//新建YDLocation对象
		} else {//直接使用上次存放的位置
			// With nothing saved yet, every default applies: latitude and longitude parse from "0"
			// to 0.0, and dispatchYDLocation then drops the location, so no event is sent.
			double latitude = Double.parseDouble(mSharedPreferences.getString("latitude", "0"));
			double longitude = Double.parseDouble(mSharedPreferences.getString("longitude", "0"));
			double altitude = Double.parseDouble(mSharedPreferences.getString("altitude", "0"));
			float accuracy = mSharedPreferences.getFloat("accuracy", 0);
			// Falls back to the provider name given to the constructor when no fix has been saved
			// yet.
			String provider = mSharedPreferences.getString("provider", mProvider);
			long time = mSharedPreferences.getLong("time", 0);
			float speed = mSharedPreferences.getFloat("speed", 0);
			ydLocation = new YDLocation(latitude,longitude,altitude,accuracy,provider,time,speed);
		}
		dispatchYDLocation(ydLocation);
	}

	/**
	 * 派发Location对象
	 * @param location 待派发的对象
	 */
	private void dispatchYDLocation(YDLocation location) {
		// A location with either coordinate exactly 0 is dropped without any event; for example
		// latitude 0.0 with longitude 12.5 dispatches nothing.
		if (location.getLatitude() != 0 && location.getLongitude() != 0) {//当前对象有效
			// Stopping the timer before dispatching keeps the pending timeout from sending a
			// second location after a real fix has gone out.
			stopTimer();
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("location",location);
			dispatchEvent(new XYDEvent(GeoListener.LOCATE_SUCCESS,map));
		}
	}
	
	/**
	 * 停止定位监听
	 */
	public void stop() {
		// Only removes provider updates; the timeout timer is not touched here, so a pending
		// timeout can still dispatch after stop.
		mLocMan.removeUpdates(this);
	}

	/**
	 * 停止定时器
	 */
	private void stopTimer() {
		// The null check lets stopTimer run on every successful dispatch while cancelling only
		// once.
		if (null != mTimer) {
			mTimer.cancel();
			mTimer.purge();
			mTimer = null;
		}
	}


}
