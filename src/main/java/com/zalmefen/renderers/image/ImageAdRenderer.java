/*
 * Image ad renderer that only forwards its four arguments to AdRenderer, so it keeps the empty
 * lifecycle methods and draws nothing by itself.
 */
package com.zalmefen.renderers.image;

import android.app.Activity;
import android.widget.RelativeLayout;

import com.zalmefen.ad.interfaces.IAdApplicationContext;
import com.zalmefen.ad.interfaces.IAdDataVO;
import com.zalmefen.renderers.AdRenderer;

public class ImageAdRenderer extends AdRenderer{

	private static final String CLASS_TAG = "ImageAdRenderer";

	public ImageAdRenderer(Activity activity,RelativeLayout adUnitContainer,IAdDataVO adDataVO,IAdApplicationContext adApplicationContext) {
		super(activity,adUnitContainer,adDataVO,adApplicationContext);
	}
}
