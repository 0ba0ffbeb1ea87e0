/*
 * Base IAdRenderer that stores the activity, the container, the ad data and the application
 * context in protected fields for subclasses. Every lifecycle method is empty, so subclasses
 * override only what they need, and their calls to super do nothing.
 */
package com.zalmefen.renderers;

import android.app.Activity;
import android.widget.RelativeLayout;

import com.zalmefen.ad.interfaces.IAdApplicationContext;
import com.zalmefen.ad.interfaces.IAdConstants;
import com.zalmefen.ad.interfaces.IAdDataVO;

public class AdRenderer implements IAdRenderer{

	protected Activity mActivity;
	protected RelativeLayout mAdUnitContainer;
	protected IAdDataVO mAdDataVO;
	protected IAdApplicationContext mAdApplicationContext;
	
	/**
	 * The container passed here is the view subclasses add their ad views and buttons to.
	 */
	public AdRenderer(Activity activity,RelativeLayout adUnitContainer,IAdDataVO adDataVO,IAdApplicationContext adApplicationContext){
		this.mActivity = activity;
		this.mAdUnitContainer = adUnitContainer;
		this.mAdDataVO= adDataVO;
		this.mAdApplicationContext = adApplicationContext;
	}

	@Override
	public void load() {
	}

	@Override
	public void start() {
	}

	@Override
	public void resize(int width , int height) {
	}

	@Override
	public void close() {
	}

	@Override
	public void hide(IAdConstants.MessageSender sender) {
	}

	@Override
	public void show(IAdConstants.MessageSender sender) {
	}

}
