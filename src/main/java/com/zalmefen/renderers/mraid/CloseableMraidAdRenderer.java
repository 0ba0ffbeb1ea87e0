/*
 * Adds a close button, a minimize button and a countdown to the MRAID renderer. The constructor
 * replaces the inherited listener with one that forwards ready and error to the EventHandler,
 * builds both buttons and creates an AdRendererTimer sized from the ad's video duration. load
 * builds the web view through super, starts the timer, hides the close button and adds both
 * buttons to the container after the view. When the timer completes, the close button is shown on
 * the main thread; the minimize button asks the handler to change from EXPAND to THUMBNAIL.
 */
package com.zalmefen.renderers.mraid;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.zalmefen.ad.interfaces.IAdApplicationContext;
import com.zalmefen.ad.interfaces.IAdConstants;
import com.zalmefen.ad.interfaces.IAdDataVO;
import com.zalmefen.gemo.CGSize;
import com.zalmefen.utils.AdRendererTimer;
import com.zalmefen.view.MraidView;

public class CloseableMraidAdRenderer extends PureMraidAdRenderer {

	private static final String CLASS_TAG = "CloseableMraidAdRenderer";
	protected EventHandler mEventHandler;
	private AdRendererTimer mTimer;
	/**
	 * Used directly as RelativeLayout.LayoutParams width and height, which are in pixels, so each
	 * button is 50 by 50 pixels on any screen density.
	 */
	protected final static CGSize ICON_SIZE = new CGSize(50, 50);
	protected ImageButton mCloseButton = null;
	protected ImageButton mMiniButton = null;

	public CloseableMraidAdRenderer(Activity activity,RelativeLayout adUnitContainer,IAdDataVO adDataVO,IAdApplicationContext adApplicationContext,EventHandler eventHandler) {
		super(activity,adUnitContainer,adDataVO,adApplicationContext);
		this.mEventHandler = eventHandler;
		// Set after super returns, so it replaces the parent's field initializer;
		// PureMraidAdRenderer.load attaches whatever this field holds, so it must be assigned
		// before load runs.
		listener = new MraidView.MraidViewListener() {

			@Override
			public boolean onResizeCloseBefore() {
				return true;
			}

			@Override
			public boolean onResizeCloseAfter() {
				return true;
			}

			@Override
			public boolean onResize() {
				return true;
			}

			@Override
			public boolean onReady() {
				mEventHandler.onReady();
				return true;
			}

			@Override
			public boolean onExpandClose() {
				// Calls the listener's own onExpand, which only returns true.
				onExpand();
				return true;
			}

			@Override
			public boolean onExpand() {
				return true;
			}

			@Override
			public boolean onEventFired() {
				return true;
			}

			@Override
			public void handleRequest(String url) {
			}

			@Override
			public boolean onError() {
				mEventHandler.onError();
				return true;
			}
		};

		// Pins the close button top-right; the minimize button below gets a fresh params object
		// pinned top-left.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ICON_SIZE.getWidth(),ICON_SIZE.getHeight());
		mCloseButton = new ImageButton(mActivity);
		mCloseButton.setImageResource(mAdApplicationContext.getXAdSDKResource().ad_close);
		mCloseButton.setBackgroundColor(Color.TRANSPARENT);
		mCloseButton.setPadding(0,0,0,0);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		mCloseButton.setLayoutParams(layoutParams);

		// The cast drops any fractional part of the video ad duration, for example 15.9 becomes
		// 15.
		mTimer = new AdRendererTimer((int)(mAdDataVO.getVideoAdDuration()), new AdRendererTimer.EventHandler() {

			@Override
			public void onTimer(int headTime) {
			}

			@Override
			public void onTimerComplete() {
				// Posting to a Handler on the activity's main looper keeps the visibility change
				// on the UI thread, which Android requires for view updates, whatever thread the
				// timer calls back on.
				Handler handler = new Handler(mActivity.getMainLooper());
				handler.post(new Runnable() {

					@Override
					public void run() {
						if(mCloseButton != null){
							displayUIObject(mCloseButton);
						}
					}
				});
			}

		});

		mMiniButton = new ImageButton(mActivity);
		mMiniButton.setImageResource(mAdApplicationContext.getXAdSDKResource().ad_mini);
		mMiniButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reports old mode EXPAND and new mode THUMBNAIL, in the interface's parameter
				// order.
				mEventHandler.onViewModeChange(IAdConstants.ViewMode.EXPAND,IAdConstants.ViewMode.THUMBNAIL);
			}
		});
		layoutParams = new RelativeLayout.LayoutParams(ICON_SIZE.getWidth(),ICON_SIZE.getHeight());
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		mMiniButton.setLayoutParams(layoutParams);
		mMiniButton.setVisibility(View.VISIBLE);
	}


	/**
	 * requestLayout and invalidate after VISIBLE make the container measure and redraw a view that
	 * was GONE and took no space.
	 */
	private void displayUIObject(View v){
		if(v != null){
			v.setVisibility(View.VISIBLE);
			v.requestLayout();
			v.invalidate();
		}
	}

	@Override
	public void load() {
		super.load();
		// The countdown starts once the view is loading, and the close button stays GONE until
		// onTimerComplete shows it.
		mTimer.start();
		mCloseButton.setVisibility(View.GONE);
		mCloseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Log.d(CLASS_TAG,"close mraid ad");
				if (mEventHandler != null) {
					mEventHandler.onClose();
				}
			}
		});

		// Added after super.load has added the MraidView, so both buttons draw on top of it.
		mAdUnitContainer.addView(mCloseButton);
		mAdUnitContainer.addView(mMiniButton);
	}

	@Override
	public void resize(int width, int height) {
		super.resize(width, height);
	}

	/**
	 * Gives a button the same transparent, unpadded style as the close button but no layout params
	 * or click listener, which the caller sets before adding it.
	 */
	protected ImageButton newImgBtn(int res){
		ImageButton mBtn = new ImageButton(mActivity);
		mBtn.setImageResource(res);
		mBtn.setBackgroundColor(Color.TRANSPARENT);
		mBtn.setPadding(0,0,0,0);
		return mBtn;
	}

	/**
	 * onReady and onError come from the MraidView listener, onClose from the close button and
	 * onViewModeChange from the minimize button.
	 */
	public interface EventHandler {
		public void onReady();
		public void onClose();
		public void onViewModeChange(IAdConstants.ViewMode oldMode,IAdConstants.ViewMode newMode);
		public void onError();
	}

	/**
	 * set the video ad playhead time on the mraid view
	 * @param timeSeconds
	 */
	public void setVideoAdPlayheadTime(double timeSeconds){
		// mMraidView stays null until load creates it, so playhead updates sent before load are
		// dropped.
		if(this.mMraidView != null){
			this.mMraidView.setVideoAdPlayheadTime(timeSeconds);
		}
	}

	/**
	 * set video ad duration on the mraid view
	 * @param timeSeconds
	 */
	public void setVideoAdDuration(double timeSeconds){
		if(this.mMraidView != null){
			this.mMraidView.setVideoAdDuration(timeSeconds);
		}
	}
}
