// Stand-in for the interstitial SDK's ad-network client and ad display: an ad request answers on the main looper, and the ad is a plain coloured view that a tap or dismiss() closes.
package com.jalvatia.v4.interstitial;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.jalvatia.ads.AdRequest;
import com.jalvatia.ads.JalvaTiaAd;
import com.jalvatia.exception.PBException;
import com.jalvatia.listener.AdListener;

public class InterstitialAdController {
	private final JalvaTiaAd ad;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private AdListener listener;
	private AdRequest request;
	private View adView;
	private boolean ready;
	private boolean reloadAfterClose = true;
	private int displayTime;

	private final Runnable dismissTask = new Runnable() {
		@Override
		public void run() {
			dismiss();
		}
	};

	public InterstitialAdController(JalvaTiaAd ad, Activity activity) {
		this.ad = ad;
	}

	/** The ad is shown into the container or activity that each show call names. */
	public void setActivity(Activity activity) {
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	/** A tap or dismiss() closes the ad, whatever the mode. */
	public void setCloseMode(int mode) {
	}

	/** Seconds the ad stays up before it closes itself; 0 keeps it until it is closed. */
	public void setDisplayTime(int seconds) {
		displayTime = seconds;
	}

	/** No ad network is asked, so no publisher is named. */
	public void setPublisherId(String id) {
	}

	public void donotReloadAfterClose() {
		reloadAfterClose = false;
	}

	public void loadAd(AdRequest request) {
		this.request = request;
		handler.post(new Runnable() {
			@Override
			public void run() {
				ready = true;
				if (listener != null) {
					listener.onReceiveAd(ad);
				}
			}
		});
	}

	public boolean isReady() {
		return ready;
	}

	public void show(ViewGroup container, String sign) throws PBException {
		show(container, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}

	/** Shows the ad over the activity's content, r of the screen's width and height. */
	public void showFloatView(Activity activity, double r, String sign) throws PBException {
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		show((ViewGroup) activity.findViewById(android.R.id.content), (int) (dm.widthPixels * r),
				(int) (dm.heightPixels * r));
	}

	public void showAd(Activity activity, int mode) {
		try {
			show((ViewGroup) activity.findViewById(android.R.id.content), "");
		} catch (PBException e) {
			Log.w("InterstitialAd", e.getMessage());
		}
	}

	public void showPreAd(Activity activity, double r, String sign) {
		try {
			showFloatView(activity, r, sign);
		} catch (PBException e) {
			Log.w("InterstitialAd", e.getMessage());
		}
	}

	private void show(ViewGroup container, int width, int height) throws PBException {
		if (!ready) {
			throw new PBException("no ad is ready");
		}
		ready = false;
		adView = new View(container.getContext());
		adView.setBackgroundColor(Color.rgb(0x33, 0x66, 0x99));
		adView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		container.addView(adView, new ViewGroup.LayoutParams(width, height));
		if (displayTime > 0) {
			handler.postDelayed(dismissTask, displayTime * 1000L);
		}
		if (listener != null) {
			listener.onPresentScreen(ad);
		}
	}

	/** Closes the shown ad, and asks for the next one unless donotReloadAfterClose() was called. */
	public void dismiss() {
		handler.removeCallbacks(dismissTask);
		if (adView == null) {
			return;
		}
		((ViewGroup) adView.getParent()).removeView(adView);
		adView = null;
		if (listener != null) {
			listener.onDismissScreen(ad);
		}
		if (reloadAfterClose && request != null) {
			loadAd(request);
		}
	}

	public void destroy() {
		dismiss();
		handler.removeCallbacksAndMessages(null);
		ready = false;
		listener = null;
	}
}
