// Replacement for imbryk's LoopViewPager: a ViewPager that wraps around and reports real page indexes.
package com.imbryk.viewPager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Shows the adapter's n pages on a long row of n * LAPS positions, starting in the middle, so a
 * swipe past the last page reaches the first and back. Listeners and setCurrentItem use the
 * adapter's own indexes 0..n-1.
 */
public class LoopViewPager extends ViewPager {
	private static final int LAPS = 200;
	private PagerAdapter real;
	private OnPageChangeListener listener;

	public LoopViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setOnPageChangeListener(new OnPageChangeListener() {
			public void onPageSelected(int position) {
				if (listener != null) {
					listener.onPageSelected(toReal(position));
				}
			}

			public void onPageScrolled(int position, float offset, int offsetPixels) {
				if (listener != null) {
					listener.onPageScrolled(toReal(position), offset, offsetPixels);
				}
			}

			public void onPageScrollStateChanged(int state) {
				if (listener != null) {
					listener.onPageScrollStateChanged(state);
				}
			}
		});
	}

	private int size() {
		return real == null ? 0 : real.getCount();
	}

	private int toReal(int position) {
		return size() == 0 ? 0 : position % size();
	}

	@Override
	public void setAdapter(final PagerAdapter adapter) {
		real = adapter;
		// the wrapper keeps its own adapter: super.setAdapter destroys the old pages through the old one
		super.setAdapter(adapter == null ? null : new PagerAdapter() {
			public int getCount() {
				return adapter.getCount() > 1 ? adapter.getCount() * LAPS : adapter.getCount();
			}

			public Object instantiateItem(ViewGroup container, int position) {
				return adapter.instantiateItem(container, position % adapter.getCount());
			}

			public void destroyItem(ViewGroup container, int position, Object object) {
				adapter.destroyItem(container, position % adapter.getCount(), object);
			}

			public boolean isViewFromObject(View view, Object object) {
				return adapter.isViewFromObject(view, object);
			}
		});
		if (size() > 1) {
			super.setCurrentItem(size() * LAPS / 2, false);
		}
	}

	@Override
	public void setOnPageChangeListener(OnPageChangeListener listener) {
		this.listener = listener;
	}

	@Override
	public void setCurrentItem(int item) {
		setCurrentItem(item, true);
	}

	/** Goes to the nearest position that shows page {@code item}. */
	@Override
	public void setCurrentItem(int item, boolean smoothScroll) {
		int n = size();
		if (n == 0) {
			return;
		}
		int current = super.getCurrentItem();
		int step = ((item - toReal(current)) % n + n) % n;
		if (step > n / 2) {
			step -= n;
		}
		super.setCurrentItem(current + step, smoothScroll);
	}
}
