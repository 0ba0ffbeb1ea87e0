package com.telverio.weagent.ui.pulltorefresh.library;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * Label, drawable and typeface setters for the header or footer shown while pulling, ready to
 * release and refreshing, plus an optional last-updated line.
 */
public interface ILoadingLayout {

	/**
	 * Set the label displayed when we're refreshing
	 * 
	 * @param refreshingLabel
	 *            - Label to set
	 */
	public void setRefreshingLabel(CharSequence refreshingLabel);

	/**
	 * Set the label displayed when we can release
	 * 
	 * @param releaseLabel
	 *            - Label to set
	 */
	public void setReleaseLabel(CharSequence releaseLabel);

	/**
	 * Set the text of the last updated time label
	 * 
	 * @param lastUpdatedLabel
	 */
	public void setLastUpdatedLabel(CharSequence lastUpdatedLabel);

	/**
	 * Set the label displayed when we're to pull
	 * 
	 * @param pullLabel
	 *            - Label to set
	 */
	public void setPullLabel(CharSequence pullLabel);

	/**
	 * Set the drawable used in the loading layout
	 * 
	 * @param imageDrawable
	 *            - Drawable to display
	 */
	public void setLoadingDrawable(Drawable imageDrawable);
	
	/**
	 * Set the typeface used by the labels
	 * 
	 * @param tf
	 */
	public void setTextTypeface(Typeface tf);
}
