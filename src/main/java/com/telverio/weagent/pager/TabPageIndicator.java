/*
 * Keeps a row of equal-width tab views in step with a ViewPager. setViewPager builds one tab per
 * page and makes this view the pager's page listener. onPageSelected then marks the matching tab
 * and scrolls it to the middle. All three page events are forwarded to the listener given through
 * setOnPageChangeListener.
 */
package com.telverio.weagent.pager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telverio.weagent.R;

/**
 * A row of tabs for a ViewPager, one per page, titled by the adapter's getPageTitle. A tap on a
 * tab shows its page; the tab of the shown page is selected. Each tab takes its look from the
 * theme's vpiTabPageIndicatorStyle (StyledIndicators), else from CustomTabPageIndicator.
 */
public class TabPageIndicator extends HorizontalScrollView implements
		ViewPager.OnPageChangeListener {
	private final LinearLayout mTabLayout;
	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mListener;

	public TabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		setFillViewport(true);
		mTabLayout = new LinearLayout(context);
		addView(mTabLayout, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setViewPager(ViewPager view) {
		mViewPager = view;
		// This replaces any page listener already on the pager, so other code that needs page
		// events should register through setOnPageChangeListener here instead.
		view.setOnPageChangeListener(this);
		// Old tabs are cleared, so calling this again rebuilds the row; the pager must already
		// have its adapter.
		mTabLayout.removeAllViews();
		PagerAdapter adapter = view.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			final int index = i;
			CharSequence title = adapter.getPageTitle(i);
			TextView tab = new TextView(getContext(), null,
					R.attr.vpiTabPageIndicatorStyle, R.style.CustomTabPageIndicator);
			tab.setText(title == null ? "" : title);
			tab.setFocusable(true);
			tab.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					mViewPager.setCurrentItem(index);
				}
			});
			// Width 0 with weight 1 gives every tab an equal share of the row.
			mTabLayout.addView(tab, new LinearLayout.LayoutParams(0,
					ViewGroup.LayoutParams.MATCH_PARENT, 1));
		}
		selectTab(view.getCurrentItem());
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	private void selectTab(int position) {
		for (int i = 0; i < mTabLayout.getChildCount(); i++) {
			View tab = mTabLayout.getChildAt(i);
			tab.setSelected(i == position);
			// Centers the selected tab. With a 400 px wide row and a tab at left 300 with width
			// 100, it scrolls to 300 - 150 = 150. Before layout the width is 0, so the tab is only
			// marked as selected.
			if (i == position && tab.getWidth() > 0) {
				smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
			}
		}
	}

	public void onPageScrollStateChanged(int state) {
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}

	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	public void onPageSelected(int position) {
		selectTab(position);
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}
}
