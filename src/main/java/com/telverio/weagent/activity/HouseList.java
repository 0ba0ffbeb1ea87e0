/*
 * Builds the house-list tab: a title bar whose add icon opens a SelecthousePopupWindow, and a
 * ViewPager with three tabs, one fragment per listing type, driven by TabPageIndicator. The
 * popup's buttons route through itemsOnClick, which dismisses the popup and starts the matching
 * add screen. Pages come from TabPageIndicatorAdapter on the child fragment manager, and onDetach
 * clears that manager's field by reflection.
 */
package com.telverio.weagent.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telverio.weagent.R;
import com.telverio.weagent.fragment.BaseFragment;
import com.telverio.weagent.fragment.ItemFragment1;
import com.telverio.weagent.fragment.ItemFragment2;
import com.telverio.weagent.fragment.ItemFragment3;
import com.telverio.weagent.pager.TabPageIndicator;
import com.telverio.weagent.ui.SelecthousePopupWindow;

import java.lang.reflect.Field;

public class HouseList extends BaseFragment {
	private SelecthousePopupWindow menuWindow;
	private static final String[] TITLE = new String[] { "新房", "二手房", "出租房" };
	private LayoutInflater mInflater;
	private TextView tv;
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mView = inflater.inflate(R.layout.activity_main, container, false);
		getActivity().setTheme(R.style.StyledIndicators);
		tv= (TextView) mView.findViewById(R.id.title_view);
    	tv.setText("房源列表");
		ImageView ims = (ImageView) mView.findViewById(R.id.title_bar_add);
		ims.setVisibility(View.VISIBLE);
		mInflater = LayoutInflater.from(getActivity());
		// itemsOnClick is a field set when the fragment is constructed, so it is already non-null
		// when it is handed to the popup here.
		menuWindow = new SelecthousePopupWindow(getActivity(), itemsOnClick);
		ViewPager pager = (ViewPager) mView.findViewById(R.id.pager);
		// With three tabs, a limit of 3 keeps all tab fragments alive while the user switches
		// between them.
		pager.setOffscreenPageLimit(3);
		FragmentPagerAdapter adapter = new TabPageIndicatorAdapter(
				getChildFragmentManager());
		pager.setAdapter(adapter);
		TabPageIndicator indicator = (TabPageIndicator) mView
				.findViewById(R.id.indicator);
		indicator.setViewPager(pager);
		// The listener is installed on the indicator, not the pager, and its callbacks do nothing.
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		ims.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				menuWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});
		return mView;
	}
    @Override
    public void onDetach() {
        super.onDetach();

        try {
            // Reflection reaches the support Fragment's private child manager field and sets it to
            // null after detaching. If the field is absent or cannot be written, the error is
            // rethrown unchecked.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
	class TabPageIndicatorAdapter extends FragmentPagerAdapter {
		public TabPageIndicatorAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// The comparison is by reference to elements of the same array. Position 0 gives
			// ItemFragment1, 1 gives ItemFragment2 and any other position gives ItemFragment3.
			if (TITLE[position] == TITLE[0]) {
				return new ItemFragment1();
			} else if (TITLE[position] == TITLE[1]) {
				return new ItemFragment2();
			} else {
				return new ItemFragment3();
			}
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// The modulo wraps indexes past the end, so 4 would map to the second title; getCount
			// limits positions to 0..2.
			return TITLE[position % TITLE.length];
		}

		@Override
		public int getCount() {
			return TITLE.length;
		}
	}
	// 为弹出窗口实现监听类
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {

		public void onClick(View v) {
			// The popup is dismissed before branching, so it closes on any click, including ids
			// with no case.
			menuWindow.dismiss();
			switch (v.getId()) {
			case R.id.add_new:
				Intent i = new Intent();
				i.setClass(getActivity(), Addnew.class);
				startActivity(i);
				break;
			case R.id.add_second:
				Intent intent_pick = new Intent();
				intent_pick.setClass(getActivity(), Addes.class);
				startActivity(intent_pick);
				break;
			case R.id.add_chuzu:
				Intent intent = new Intent();
				intent.setClass(getActivity(), Addcz.class);
				startActivity(intent);
				break;
			default:
				break;
			}
		}

	};
}
