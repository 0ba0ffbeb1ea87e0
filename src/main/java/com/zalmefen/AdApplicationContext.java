/*
 * Wires a host Activity, a RelativeLayout container and ad data parsed from JSON into a
 * CloseableMraidAdRenderer, and passes the renderer's callbacks to listeners as XYDEvents. The
 * caller sets the container, activity, ad data and SDK resource, and registers AD_PREPARED,
 * AD_STOPED and AD_ERROR listeners, before calling load(). load() checks all of these and then
 * builds and starts the renderer. Playhead, duration, show and hide are passed on to the renderer
 * only after load() has created it. The static jsQueue holds scripts that are injected into the
 * web view on a resume that follows a restart.
 */
package com.zalmefen;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.location.Location;
import android.widget.RelativeLayout;

import com.zalmefen.ad.interfaces.IAdApplicationContext;
import com.zalmefen.ad.interfaces.IAdConstants;
import com.zalmefen.ad.interfaces.IAdDataVO;
import com.zalmefen.ad.interfaces.IAdManager;
import com.zalmefen.events.IXYDEventDispatcher;
import com.zalmefen.events.XYDEvent;
import com.zalmefen.events.XYDEventDispatcher;
import com.zalmefen.renderers.mraid.CloseableMraidAdRenderer;
import com.zalmefen.view.MraidView;
import com.zalmefen.vo.AdDataVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AdApplicationContext extends XYDEventDispatcher implements
		IXYDEventDispatcher, IAdApplicationContext {
	
	/**
	 * Static, so every instance shares one queue; null means nothing is pending, and onResume sets
	 * it back to null when it takes the list.
	 */
	public static ArrayList<String> jsQueue = null;
	
	protected IAdDataVO dataVO;
	private Map<String, Object> mAppProfile = new HashMap<String, Object>();
	private Activity hostActivity;
	private String userAgent;
	private RelativeLayout mMraidAdDisplay;
	private IAdManager mAdManager; 
	/**
	 * Seconds; the default is 5, and this class only stores and returns it.
	 */
	private int mTimeout = 5;
	private XAdSDKResource mXAdSDKResource;
	
	public AdApplicationContext(IAdManager adManager) {
		super();
		
		mAdManager = adManager;
	}

	/**
	 * The checks run in a fixed order and the first failure throws a message naming the setter to
	 * call, so no renderer is built until every check passes; each successful call builds a new
	 * renderer.
	 */
	@Override
	public void load() throws Exception {
		// check parameters first
		if (mMraidAdDisplay == null) {
			throw new Exception("please set html5 ad container via setWMHTML5AdViewContainer");
		}
		if (hostActivity == null) {
			throw new Exception("please set the current Activity via setActivity");
		}
		if (dataVO == null) {
			throw new Exception("please set the current ad-data via setAdData");
		}
		
		if(!this.hasEventListener(IAdApplicationContext.AD_PREPARED)){
			throw new Exception("please add listener for AD_PREPARED");
		}
		
		if(!this.hasEventListener(IAdApplicationContext.AD_STOPED)){
			throw new Exception("please add listener for AD_STOPED");
		}
		
		if(!this.hasEventListener(IAdApplicationContext.AD_ERROR)){
			throw new Exception("please add listener for AD_ERROR");
		}
		
		if (mXAdSDKResource == null) {
			throw new Exception("please invoke setXAdSDKResource correctly");
		}
		
		// Passing this context and the inner handler routes the renderer's callbacks back out as
		// events dispatched by this object.
		mMraidViewRenderer = new CloseableMraidAdRenderer(hostActivity,
				mMraidAdDisplay, dataVO, this, mMraidAdRendererEventHandler);
		
		
		mMraidViewRenderer.load();
	}
	
	@Override
	public void setTimeout(int seconds) {
		this.mTimeout = seconds;
	}
	
	@Override
	public int getTimeout() {
		return this.mTimeout;
	}

	@Override
	public void setAppProfile(Map<String, Object> appProfile) {
		this.mAppProfile = appProfile;
	}

	@Override
	public Map<String, Object> getAppProfile() {
		return this.mAppProfile;
	}
	
	public void play() {
	}
	
	/**
	 * Null until load() succeeds; the forwarding methods that check it do nothing before then.
	 */
	public CloseableMraidAdRenderer mMraidViewRenderer = null;
	
	@Override
	public void setVideoAdPlayheadTime(double currentTime) {
		if (mMraidViewRenderer != null) {
			mMraidViewRenderer.setVideoAdPlayheadTime(currentTime);
		}
	}

	@Override
	public void setVideoAdDuration(double duration) {
		if (mMraidViewRenderer != null) {
			mMraidViewRenderer.setVideoAdDuration(duration);
		}
	}

	@Override
	public void setAdData(JSONObject adDataInJson) {
		this.dataVO = new AdDataVO(adDataInJson);

	}
	
	@Override
	public IAdDataVO getAdData() {
		return this.dataVO;
	}

	@Override
	public void setWMHtml5AdViewContainer(RelativeLayout container) {
		this.mMraidAdDisplay = container;

	}
	
	@Override
	public RelativeLayout getWMHtml5AdViewContainer() {
		return this.mMraidAdDisplay;
	}

	@Override
	public Activity getActivity() {
		return hostActivity;
	}

	/**
	 * A null activity is ignored and the previous one is kept; otherwise the package name and
	 * versionCode are appended to userAgent, e.g. versionCode 12 appends ";<package>/12", and a
	 * failed package lookup leaves the version as "unknown".
	 */
	@Override
	public void setActivity(Activity activity) {
		if (activity == null) {
			return;
		}
		hostActivity = activity;
		String appVersion = "unknown";
		try {
			appVersion = String.valueOf(activity.getPackageManager()
					.getPackageInfo(activity.getPackageName(), 0).versionCode);
		} catch (PackageManager.NameNotFoundException e) {
		}
		userAgent += ";" + activity.getPackageName() + "/" + appVersion;
	}

	/**
	 * Delegates to the manager, so the result is whatever was last passed to its setLocation, or
	 * null if nothing was.
	 */
	public Location getLocation() {
		return mAdManager.getLocation();
	}

	@Override
	public MraidView getWebView() {
		return mMraidViewRenderer.getWebView();
	}

	@Override
	public String getVersion() {
		return "YouDoAdSDK Runtime --- 2014-06-09 21:01:19 -- 307 -- master -- 6f257b767b767e3e2a3f4ca0caff9852067a940f";
	}

	@Override
	public IAdManager getAdManager() {
		return mAdManager;
	}

	/**
	 * Needs load() to have run first, because getWebView reads the renderer field without a null
	 * check.
	 */
	@Override
	public void dispose() {
		super.dispose();
		
		getWebView().dispose();
	}

	/**--Fragment generic life cycle **/
	@Override
	public void onStart() {
	}
	
	@Override
	public void onResume() {
		// Only a resume that follows onRestart() flushes the queue, and only once load() has built
		// the web view; the queue is detached before injecting so scripts added meanwhile go to a new list.
		if (AdApplicationContext.jsQueue != null && mMraidViewRenderer != null && this.getWebView()!=null && this.isRestart) {
			ArrayList<String> tmp = AdApplicationContext.jsQueue;
			AdApplicationContext.jsQueue = null;
			for (int i=0; i<tmp.size(); i++) {
				this.getWebView().injectJavaScript(tmp.get(i));
			}
			tmp.clear();
		}
		this.isRestart.booleanValue();
		this.isRestart=false;
	}
	
	/**
	 * Set only by onRestart and cleared at the end of each onResume, so only the first resume
	 * after a restart flushes jsQueue.
	 */
	private Boolean isRestart=false;
	@Override
	public void onRestart() {
		this.isRestart=true;
	}
	
    /**
     * onReady sends AD_PREPARED, onError sends AD_ERROR and onClose sends AD_STOPED, which are the
     * three events load() requires listeners for.
     */
    CloseableMraidAdRenderer.EventHandler mMraidAdRendererEventHandler = new  CloseableMraidAdRenderer.EventHandler() {
		
		@Override
		public void onReady() {
			XYDEvent event = new XYDEvent(IAdApplicationContext.AD_PREPARED);
			dispatchEvent(event);
		}
		
		@Override
		public void onError() {
			XYDEvent event = new XYDEvent(IAdApplicationContext.AD_ERROR);
			dispatchEvent(event);
		}
		
		@Override
		public void onViewModeChange(IAdConstants.ViewMode oldViewMode, IAdConstants.ViewMode newViewMode) {
			// Both modes travel as their string values, e.g. "collapse" and "expand".
			XYDEvent event = new XYDEvent(IAdApplicationContext.AD_VIEW_MODE_CHANGE);
			event.data.put("oldViewMode", oldViewMode.getValue());
			event.data.put("newViewMode", newViewMode.getValue());
			dispatchEvent(event);
		}
		
		@Override
		public void onClose() {
			XYDEvent event = new XYDEvent(IAdApplicationContext.AD_STOPED);
			dispatchEvent(event);
		}
	};

	/**
	 * show and hide pass APP as the message sender and do nothing before load().
	 */
	public void hide() {
		if (mMraidViewRenderer != null) {
			mMraidViewRenderer.hide(IAdConstants.MessageSender.APP);
		}
	}

	public void show() {
		if (mMraidViewRenderer != null) {
			mMraidViewRenderer.show(IAdConstants.MessageSender.APP);
		}
	}

	@Override
	public void setXAdSDKResource(XAdSDKResource xAdSDKResource) {
		mXAdSDKResource = xAdSDKResource;
	}
	
	@Override
	public XAdSDKResource getXAdSDKResource() {
		return mXAdSDKResource;
	}
}
