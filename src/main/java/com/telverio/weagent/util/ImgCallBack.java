/*
 * Callback that receives an ImageView together with the Bitmap produced for it.
 */
package com.telverio.weagent.util;

import android.graphics.Bitmap;
import android.widget.ImageView;

public interface ImgCallBack {
	void resultImgCall(ImageView imageView, Bitmap bitmap);
}
