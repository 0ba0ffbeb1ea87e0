/*
 * Supplies ViewPager pages that each show one image from listUrl. Images are either loaded from a
 * URL through Util.ImageLoadHandler or, when isLocalPic is true, decoded from a local path at a
 * reduced size and cached by position in bitmaps. Unless isShowInNewActivity is true, tapping any
 * page opens PictureViewerActivity with the whole list.
 */
package com.telverio.weagent.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.telverio.weagent.R;
import com.telverio.weagent.activity.PictureViewerActivity;
import com.telverio.weagent.util.ImgListUtil;
import com.telverio.weagent.util.Util;

import java.util.ArrayList;
import java.util.List;

public class LoopViewPagerAdapter extends PagerAdapter {

	private List<String> listUrl;
	private LayoutInflater inflater;
	private Context context;
	public Bitmap[] bitmaps;
	private boolean isFitXY = true;
	private boolean isLocalPic = false;
	private boolean isShowInNewActivity = false;

	public LoopViewPagerAdapter(Context context, List<String> listUrl, boolean isFitXY, boolean isLocalPic,
			boolean isShowInNewActivity) {
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		this.listUrl = listUrl;
		this.isFitXY = isFitXY;
		this.isLocalPic = isLocalPic;
		this.isShowInNewActivity = isShowInNewActivity;
		// The cache is sized once from the list, so the list must not grow afterwards or
		// bitmaps[position] goes out of bounds in local mode.
		this.bitmaps = new Bitmap[listUrl.size()];
	}

	@Override
	public int getCount() {
		return listUrl.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = inflater.inflate(R.layout.guide_view001, null);
		ImageView imageView = (ImageView) view.findViewById(R.id.imageview_only);
		// When isFitXY is false the image is fitted and centred; otherwise the scale type from the
		// layout stays.
		if (!isFitXY) {
			imageView.setScaleType(ScaleType.FIT_CENTER);
		}
		if (!isLocalPic) {
			Util.ImageLoadHandler(imageView, listUrl.get(position));
		} else {
			// A page's bitmap is decoded only on first use and reused whenever that page is
			// instantiated again.
			if (bitmaps[position] == null) {
				bitmaps[position] = ImgListUtil.compressBySize(listUrl.get(position), 400, 600);
				Log.i("bitmaps", "bitmaps[" + position + "] is compress");
			}
			imageView.setImageBitmap(bitmaps[position]);
		}
		container.removeView(view);
		container.addView(view);
		if (!isShowInNewActivity) {
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.i("loopviewpager", "click");
					// The list is cast to ArrayList, so the adapter must be built with an
					// ArrayList or the tap throws ClassCastException.
					PictureViewerActivity.actionStart(context, (ArrayList<String>) listUrl, false);
				}
			});
		}
		return view;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Pages are keyed by their own view, since instantiateItem returns the view it adds.
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
		recycleBitmap(bitmaps[position]);
		Log.i("destroyItem", "destroy" + position);
	}

	private void recycleBitmap(Bitmap mBitmap) {
	}
}
