/*
 * Declares a source that yields a Bitmap from a given Context.
 */
package com.telverio.weagent.ui.smartimage;

import android.content.Context;
import android.graphics.Bitmap;

public interface SmartImage {
	public Bitmap getBitmap(Context context);
}
