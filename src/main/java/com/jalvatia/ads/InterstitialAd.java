/*
 * Public interstitial ad facade that forwards each call to an InterstitialAdController.
 */
package com.jalvatia.ads;

import android.app.Activity;
import android.view.ViewGroup;

import com.jalvatia.exception.PBException;
import com.jalvatia.listener.AdListener;
import com.jalvatia.v4.interstitial.InterstitialAdController;

public class InterstitialAd implements JalvaTiaAd {
	/**
	 * Static, so every InterstitialAd instance shares one controller.
	 */
	private static InterstitialAdController adDelegate = null;

	public InterstitialAd(Activity activity) {
		// Only the first construction creates the controller, bound to that first instance. Later
		// instances only switch the controller to their activity, which affects all instances.
		synchronized (InterstitialAd.class) {
			if (adDelegate == null) {
				adDelegate = new InterstitialAdController(this, activity);
			}
			adDelegate.setActivity(activity);
		}
	}
	
	public void destroy() {
		adDelegate.destroy();
	}
	
	public void dismiss() {
		adDelegate.dismiss();
	}
	
	public void donotReloadAfterClose() {
		adDelegate.donotReloadAfterClose();
	}
	
	public boolean isReady() {
		return adDelegate.isReady();
	}
	
	public void loadAd(AdRequest request) {
		adDelegate.loadAd(request);
	}

	public void setAdListener(AdListener listener) {
		adDelegate.setAdListener(listener);
	}

	public void setCloseMode(int mode) {
		adDelegate.setCloseMode(mode);
	}

	public void setDisplayTime(int dis) {
		adDelegate.setDisplayTime(dis);
	}
	
	public void setPublisherId(String id) {
		adDelegate.setPublisherId(id);
	}
	
	public void show(ViewGroup v, String sign) throws PBException {
		adDelegate.show(v, sign);
	}
	
	public void showFloatView(Activity con, double r, String sign) throws PBException {
		adDelegate.showFloatView(con, r, sign);
	}
	
	public void showInnerAd(Activity activity) {
		// Shows the ad through the controller's showAd with a fixed mode of 4.
		adDelegate.showAd(activity, 4);
	}
	
	public void showPreAd(Activity activity, double r) {
		// The pre-ad is shown with an empty sign string.
		adDelegate.showPreAd(activity, r, "");
	}
}
