/*
 * Builds a two-page pager whose page count and tab titles both come from TITLE, then hands the
 * pager to the tab row.
 */
package com.telverio.weagent.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.telverio.weagent.R;
import com.telverio.weagent.pager.TabPageIndicator;

/**
 * 经纪人访谈: 精选(ItemsFragment)与往期(ItemFragment)两个标签页.
 */
public class InterviewListActivity extends FragmentActivity {
	private static final String[] TITLE = new String[] { "精选访谈", "往期回顾" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_interview_list);
		((TextView) findViewById(R.id.title_view)).setText("经纪人访谈");
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		// The adapter must be set before the tab row is attached, because the tab row reads the
		// page count and titles from it.
		pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				// Page 0 gets ItemsFragment and every other position gets ItemFragment, so a third
				// title would add another ItemFragment page.
				return position == 0 ? new ItemsFragment() : new ItemFragment();
			}

			@Override
			public CharSequence getPageTitle(int position) {
				return TITLE[position];
			}

			@Override
			public int getCount() {
				return TITLE.length;
			}
		});
		((TabPageIndicator) findViewById(R.id.indicator)).setViewPager(pager);
	}

	public void title_button(View v) {
		finish();
	}
}
