/*
 * Serves a fixed list of ready-made views as ViewPager pages. Each page object is the view itself,
 * so instantiateItem adds it to the container, destroyItem removes it again, and isViewFromObject
 * matches pages by identity.
 */
package com.telverio.weagent.util;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * 以给定的视图列表作为页面的ViewPager适配器.
 */
public class ViewPagerAdapterForNative extends PagerAdapter {
	private ArrayList<View> views;

	public ViewPagerAdapterForNative(ArrayList<View> views) {
		this.views = views;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// A view can have only one parent, so destroyItem must have removed this view before the
		// pager asks for the same position again.
		container.addView(views.get(position));
		return views.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
