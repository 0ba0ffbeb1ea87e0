/*
 * Shows a full-screen splash ad over the hosting activity's content view. The constructor sets up
 * the ad in initJallaTixAdView: it fixes the display, content and action types, installs an
 * internal listener, schedules a timeout task and sends the ad request. The int state field,
 * guarded by stateLock, decides whether a load or a failure wins. It moves only from 0 to 1
 * (failed) or 2 (loaded), and from 2 to 3 (closed). The internal listener posts messages to the
 * Handler. On show, the Handler forces the ad's orientation and adds the ad view; on error or
 * close, it calls the public splash listener and restores the orientation saved at show.
 */
package com.jallatix.android;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager.LayoutParams;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public final class JallaTixAdSplash extends JallaTixAdBase{
	JallaTixAdSplashListener listener;
	/**
	 * Lock for every read-modify-write of state, so a failure and a load completing at the same
	 * time cannot both move it out of 0.
	 */
	private Object stateLock = new Object();
	// 0: waiting, 1: failed, 2: loaded, 3: closed
	int state = 0;
	private ScheduledThreadPoolExecutor timeoutExecutor;
	private View layoutView;
	private Activity activity;
	private JallaTixAdListener adListener;
	private int originalOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
	public static final int MSG_SHOW = 0;
	public static final int MSG_ERROR = 1;
	public static final int MSG_CLICK = 2;
	public static final int MSG_CLOSE = 3;
	/**
	 * Created without an explicit Looper, so it binds to the Looper of the thread that constructs
	 * the splash, and all listener callbacks and view changes run on that thread.
	 */
	private Handler handler = new Handler(){
		@Override
		public final void handleMessage(Message msg) {
			if(msg != null){
				switch (msg.what) {
				case MSG_SHOW:
					// The current orientation is saved before it is forced, so that error and
					// close can put it back.
					originalOrientation = activity.getRequestedOrientation();
					// Only the value 2 selects landscape; any other mScreenOrientation value falls
					// to portrait.
					switch (mScreenOrientation) {
					case 2:
						activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
						break;
					default:
						activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
						break;
					}
					// The ad view is added to the window's android.R.id.content group, reached
					// through the root of the view passed to the constructor, so it covers the
					// activity's own content.
					ViewGroup vg = (ViewGroup) layoutView.getRootView().findViewById(android.R.id.content);
				    vg.addView((View) msg.obj);
					if(listener != null) listener.onJallaTixSplashShow();
					break;
				case MSG_ERROR:
					if(listener != null) listener.onJallaTixSplashError();
					// If no show message ran first, originalOrientation still holds its initial
					// SCREEN_ORIENTATION_UNSPECIFIED, and that is what gets requested here.
					activity.setRequestedOrientation(originalOrientation);
					break;
				case MSG_CLOSE:
					if(listener != null) listener.onJallaTixSplashClose();
					activity.setRequestedOrientation(originalOrientation);
					break;
				default:
					break;
				}
			}
		}
	};
	private JallaTixAdSplash(Context context, View view, byte screenOrientation, int splashWidth, int splashHeight) {
		super(context, 1, 1, screenOrientation);
		activity = (Activity) context;
		layoutView = view;
		JallaTixManager.getInstance().initJallaTixManager(context);
		initJallaTixAdView(context);
	}
	@Override
	final int getAdWidth() {
		return getWidth();
	}
	@Override
	final int getAdHeight() {
		return getHeight();
	}
	@Override
	protected final String replaceSDKParam(String template) {
		int statusBarOffset = getStatusBarOffset();
		int statusBarOffset1 = getStatusBarOffset();
		// offsetx is the content view's top minus the status bar, which is the height of any bar
		// between them. For example, content top 240 and status bar 72 give offsetx 168.
		int offsetx = activity.getWindow().findViewById(android.R.id.content).getTop() - statusBarOffset1;
		int realwidth = JallaTixDeviceInfo.screenWidth;
		int realheight = JallaTixDeviceInfo.screenHeight;
		// The bars are taken off the axis they lie along in the forced orientation. In portrait, a
		// 1920 screen height with status bar 72 and offsetx 168 gives a realheight of 1680, and
		// the width is left unchanged.
		if (mScreenOrientation == 2) {
			realwidth = realwidth - statusBarOffset - offsetx;
		} else {
			realheight = realheight - statusBarOffset - offsetx;
		}
		return JallaTixAdTemplate.Params.replace(template,
				getCustomData(),
				JallaTixAppInfo.publisherID, 
				String.valueOf(mDisplayType),
				String.valueOf(mSdkRequestTime),
				String.valueOf(mImpressionTimeout), 
				String.valueOf(mScreenOrientation),
				mShowCloseBtn ? "0" : "1",
				String.valueOf(realwidth),
				String.valueOf(realheight));
	}

	/**
	 * Returns 0 when the window has FLAG_FULLSCREEN set. Otherwise it returns the top of the decor
	 * view's visible display frame, which is the space taken by the status bar.
	 */
	private int getStatusBarOffset() {
		boolean fullscreen;
		int result = 0;
		fullscreen = (activity.getWindow().getAttributes().flags & LayoutParams.FLAG_FULLSCREEN) != 0;
		if (!fullscreen) {
			Rect rect = new Rect();
			Window window = activity.getWindow();
			window.getDecorView().getWindowVisibleDisplayFrame(rect);
			result = rect.top;
		}
		return result;
	}
	
	public JallaTixAdSplash(Context context, View view, byte screenOrientation) {
		this(context, view, screenOrientation, 1, 1);
	}
	@Override
	protected final void requestADFinish(JallaTixAction action) {
		// A completed request moves state from waiting to loaded. If the timeout already marked it
		// failed, the listener is detached and resources are released instead of the result being
		// passed on.
		synchronized (stateLock) {
			if(state == 0){
				state = 2;
			}
		}
		if(state == 2){
			super.requestADFinish(action);
		}
		else{
			super.setAdListener(null);
			releaseResources();
		}
	}
	@Override
	protected final void initJallaTixAdView(Context context) {
		JallaTixManager.getInstance().initJallaTixManager(context);
		JSONObject adConfigData = (JSONObject) JallaTixConfigureModule
				.getInstance().getConfigureData("splash");
		int actionType = 15;
		if ((adConfigData != null) && (adConfigData.has("actiontype"))) {
			actionType = adConfigData.optInt("actiontype", 15);
		}
		mDisplayType = 2;
		mContentType = 358L;
		// Only the low four bits of the configured action type are kept; a value of 31 becomes 15,
		// and 16 becomes 0.
		mActionType = actionType & 0xf;
		adListener = new JallaTixAdListener(){
			@Override
			public final void onAdLoaded(JallaTixAdBase adSplash) {
				// The show message is posted only once requestADFinish has set state to loaded; a
				// load that arrives after a failure is ignored.
				if(state == 2){
					Message msg = handler.obtainMessage(MSG_SHOW, adSplash);
					handler.sendMessage(msg);
				}
			}

			@Override
			public final void onAdLoadError(JallaTixAdBase adSplash) {
				this.onAdFailed(adSplash);
			}

			@Override
			public final void onAdFailed(JallaTixAdBase adSplash) {
				synchronized (stateLock) {
					// A failure counts only while state is still waiting, so a timeout that fires
					// after a load has no effect.
					if(state == 0){
						state = 1;
						handler.sendEmptyMessage(MSG_ERROR);
					}
				}
			}
			
			@Override
			public final void onAdClicked(JallaTixAdBase adSplash) {
				if(state == 2){
					handler.sendEmptyMessage(MSG_CLICK);
				}
			}
			
			@Override
			public final void onAdShown(JallaTixAdBase adSplash) {
			}

			@Override
			public final void onAdDismissed(JallaTixAdBase adSplash) {
			}

			@Override
			public final void onAdClosed(JallaTixAdBase adSplash) {
				synchronized (stateLock) {
					// A close is reported only for a splash that was loaded, and it moves state to
					// 3 so it is reported just once.
					if(state == 2){
						state = 3;
						handler.sendEmptyMessage(MSG_CLOSE);
					}
				}
			}
		};
		super.setAdListener(adListener);
		
		JSONObject configData = (JSONObject) JallaTixConfigureModule.getInstance().getConfigureData("splash");
		// The request timeout is in seconds and defaults to 3 when the "splash" config is missing
		// or lacks "requesttimeout".
		long delay = 3;
		if ((configData != null) && (configData.has("requesttimeout"))) {
			delay = configData.optLong("requesttimeout", 3);
		}
		timeoutExecutor = new ScheduledThreadPoolExecutor(1);
		// The timeout task reports a failure through mListener unless state has reached loaded.
		timeoutExecutor.schedule(new JallaTixSplashTimeoutTask(this), delay, TimeUnit.SECONDS);
		mAdWidth = JallaTixDeviceInfo.screenWidth;
		mAdHeight = JallaTixDeviceInfo.screenHeight;
		mRealWidth = JallaTixDeviceInfo.screenWidth;
		mRealHeight = JallaTixDeviceInfo.screenHeight;
		// The listener, timeout and full-screen size fields are set before the base view setup and
		// the ad request, so an early callback finds them in place.
		super.initJallaTixAdView(context);
		super.sendADRequest();
	}
	@Override
	final void releaseResources() {
		try {
			// The listener is notified before it is nulled. Each queued action is drained to the
			// dispatcher one at a time before the queue is dropped.
			if(mListener != null){
				mListener.onAdClosed(this);
			}
			lpgActionCallback = null;
			actionCallback = null;
			if (actionQueue != null) {
				while (actionQueue.size() != 0) {
					JallaTixAction action = actionQueue.poll();
					JallaTixActionDispatcher.getInstance().pushJallaTixAction(1007, action);
				}
				actionQueue.clear();
				actionQueue = null;
			}
			mListener = null;
			webClient = null;
			timeoutExecutor.shutdown();
			if(viewSwitcher != null){
				viewSwitcher.clearAnimation();
				viewSwitcher = null;
			}
			frontWebView = null;
			backWebView = null;
			context = null;
			System.gc();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public final void destroyAdView() {
	}
	public final void setJallaTixAdSplashListener(JallaTixAdSplashListener listener){
		this.listener = listener;
	}
}
