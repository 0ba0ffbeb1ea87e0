/*
 * Declares what a host app uses to drive one ad: the event names it can listen for, setters and
 * getters for the activity, container, ad data, timeout, app profile and SDK resource, load(), and
 * lifecycle hooks. AdManager.getAdApplicationContext returns a new implementation for each call.
 */
package com.zalmefen.ad.interfaces;

import android.app.Activity;
import android.location.Location;
import android.widget.RelativeLayout;

import com.zalmefen.XAdSDKResource;
import com.zalmefen.events.IXYDEventDispatcher;
import com.zalmefen.view.MraidView;

import java.util.Map;

import org.json.JSONObject;

/**
 * IAdApplicationContext returned by AdManager.getAdApplicationContext, used to maintain host APP and ad context.
 * */
public interface IAdApplicationContext extends IXYDEventDispatcher {
	/**
	 * These strings are the event types dispatched to listeners; AdApplicationContext.load()
	 * throws unless AD_PREPARED, AD_STOPED and AD_ERROR each have a listener.
	 */
	public static final String AD_PREPARED = "ad_prepared";
	public static final String AD_CLOSE = "ad_close";
	public static final String AD_STOPED = "ad_stop";
	public static final String AD_ERROR = "ad_error";
	
	public static final String VIDEO_PAUSE = "video_pause";
	public static final String VIDEO_RESUME = "video_resume";
	public static final String AD_VIEW_MODE_CHANGE = "ad_view_mode_change";

	void setActivity(Activity activity);

	void setWMHtml5AdViewContainer(RelativeLayout container);

	Activity getActivity();

	RelativeLayout getWMHtml5AdViewContainer();

	void setAdData(JSONObject adDataInJson);

	IAdDataVO getAdData();

	void load() throws Exception;

	MraidView getWebView();

	void setVideoAdPlayheadTime(double currentTime);

	void setVideoAdDuration(double duration);
	
	Location getLocation();
	
	String getVersion();

	IAdManager getAdManager();
	
	void setTimeout(int timeout);
	
	int getTimeout();
	
	void setAppProfile(Map<String, Object> appProfile);
	
	Map<String, Object> getAppProfile();
	
	void show();
	
	void hide();
	
	/**--Fragment generic life cycle **/
	 void onStart();
	 /**
	  * In AdApplicationContext, an onRestart followed by onResume injects the scripts queued in
	  * jsQueue into the loaded web view.
	  */
	 void onResume();
	 void onRestart();
	 
	void setXAdSDKResource(XAdSDKResource xAdSDKResource);
	XAdSDKResource getXAdSDKResource();
}
