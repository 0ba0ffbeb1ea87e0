/*
 * Extends the closeable renderer with more and back buttons built from Android system drawables,
 * and a handler interface with four extra callbacks. load is overridden empty, so it creates no
 * MraidView, starts no timer and adds no buttons; displayCloseButton makes the inherited close
 * button visible directly.
 */
package com.zalmefen.renderers.mraid;

import android.app.Activity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.zalmefen.ad.interfaces.IAdApplicationContext;
import com.zalmefen.vo.AdDataVO;

public class WMMraidAdRenderer extends CloseableMraidAdRenderer{

	private static final String CLASS_TAG = "WMMraidAdRenderer";
	private ImageButton mMoreButton = null;
	private ImageButton mBackButton = null;

	/**
	 * Takes the concrete AdDataVO and the extended handler, which the parent keeps as its
	 * EventHandler.
	 */
	public WMMraidAdRenderer(Activity activity,RelativeLayout adUnitContainer,AdDataVO adDataVO,IAdApplicationContext adApplicationContext,WMMraidAdRendererEventHandler eventHandler) {
		super(activity,adUnitContainer,adDataVO,adApplicationContext,eventHandler);
		mMoreButton = newImgBtn(android.R.drawable.ic_menu_more);
		mBackButton = newImgBtn(android.R.drawable.ic_menu_close_clear_cancel);
	}

	@Override
	public void load() {

	}

	public void displayCloseButton(){
		// Shows the button at once, with no wait for the parent's timer.
		this.mCloseButton.setVisibility(View.VISIBLE);
	}

	public interface WMMraidAdRendererEventHandler extends CloseableMraidAdRenderer.EventHandler{
		public void onMoreStart();
		public void onMoreEnd();
		public void onBackStart();
		public void onBackEnd();
	}
}
