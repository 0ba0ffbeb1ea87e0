/*
 * Renders an HTML ad in an MraidView sized to the container's layout params. load creates the
 * view, attaches the listener, sets its maximum size, then loads either an http, https or file URL
 * on a new thread or the inline HTML content, and adds the view to the container. resize, close,
 * hide and show forward to the view, so they need load to have run, since mMraidView is null until
 * then.
 */
package com.zalmefen.renderers.mraid;

import android.app.Activity;
import android.widget.RelativeLayout;

import com.zalmefen.ad.interfaces.IAdApplicationContext;
import com.zalmefen.ad.interfaces.IAdConstants;
import com.zalmefen.ad.interfaces.IAdDataVO;
import com.zalmefen.renderers.AdRenderer;
import com.zalmefen.renderers.IAdRenderer;
import com.zalmefen.utils.URIUtil;
import com.zalmefen.view.MraidView;

public class PureMraidAdRenderer extends AdRenderer implements IAdRenderer{

	private static final String CLASS_TAG = "PureMraidAdRenderer";
	protected MraidView mMraidView;
	/**
	 * The default listener returns false from every callback; a subclass can replace the field
	 * before load, because load reads it when attaching.
	 */
	protected MraidView.MraidViewListener listener = new MraidView.MraidViewListener() {

		@Override
		public boolean onResizeCloseBefore() {
			return false;
		}

		@Override
		public boolean onResizeCloseAfter() {
			return false;
		}

		@Override
		public boolean onResize() {
			return false;
		}

		@Override
		public boolean onReady() {
			return false;
		}

		@Override
		public boolean onExpandClose() {
			return false;
		}

		@Override
		public boolean onExpand() {
			return false;
		}

		@Override
		public boolean onEventFired() {
			return false;
		}

		@Override
		public void handleRequest(String url) {
		}

		@Override
		public boolean onError() {
			return false;
		}
	};

	public PureMraidAdRenderer(Activity activity,RelativeLayout adUnitContainer,IAdDataVO adDataVO,IAdApplicationContext adApplicationContext) {
		super(activity,adUnitContainer,adDataVO,adApplicationContext);
	}

	@Override
	public void load(){
		super.load();
		// Copies the container's layout-param width and height, so the container must already have
		// LayoutParams when load runs.
		final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(mAdUnitContainer.getLayoutParams().width,mAdUnitContainer.getLayoutParams().height);
		mMraidView = new MraidView(
				mActivity
				,mAdApplicationContext);
		mMraidView.setListener(listener);
		mMraidView.setLayoutParams(layoutParams);
		mMraidView.setMaxSize(layoutParams.width, layoutParams.height);
		final String assetUrl = this.mAdDataVO.getHTML5AdAssetURL();
		// Any URL that is not http, https or file falls through to the inline HTML content from
		// the ad data.
		if ((URIUtil.isHttpProtocol(assetUrl))||
				(URIUtil.isHttpsProtocol(assetUrl))||
				(URIUtil.isFileProtocol(assetUrl))){
			// The URL load starts on a new thread, while the inline-content branch runs on the
			// caller's thread.
			new Thread(new Runnable() {
				@Override
				public void run() {
					mMraidView.loadUrl(assetUrl);
				}
			}).start();
		} else {
			mMraidView.loadContent(this.mAdDataVO.getHTML5AdContent());
		}
		// The view joins the container right away, before any content has finished loading.
		this.mAdUnitContainer.addView(mMraidView);
	}

	@Override
	public void start(){
		super.start();
	}

	@Override
	public void resize(int width,int height){
		super.resize(width, height);
		mMraidView.resize(width, height);
	}

	@Override
	public void close(){
		super.close();
		mMraidView.close();
	}

	@Override
	public void hide(IAdConstants.MessageSender sender){
		super.hide(sender);
		mMraidView.hide(sender);
	}

	@Override
	public void show(IAdConstants.MessageSender sender){
		super.show(sender);
		mMraidView.show(sender);
	}

	public MraidView getWebView(){
		return mMraidView;
	}
}
