/*
 * Shows a four-page swipeable introduction. Three pages come from PAGES and a fourth from
 * guide_view04, whose start button is made visible. Each inflated page goes into views, which
 * backs a ViewPagerAdapterForNative on the pager. A page-change listener keeps the four indicator
 * ImageViews in dots in step with the selected page. The click handlers either open Login or just
 * close the screen, and onResume and onPause report page start and end to Umeng analytics in
 * matching pairs.
 */
package com.telverio.weagent.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.telverio.weagent.R;
import com.telverio.weagent.util.ViewPagerAdapterForNative;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class GuideActivity extends BaseActivityDemo {
	private ViewPager viewpager;
	private Button startButton;
	private Button guideButton;
	private ArrayList<View> views;
	private ArrayList<View> dots;
	private ViewPagerAdapterForNative viewPagerAdapterForNative;
	LayoutInflater inflater;
	int flag = 1;
	/**
	 * Layouts for pages 0 to 2 only; the loop stops indexing this array at i == 3 and inflates
	 * guide_view04 instead.
	 */
	private static final int[] PAGES = { R.layout.guide_view01, R.layout.guide_view02, R.layout.guide_view03 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide);
		views = new ArrayList<View>();
		dots = new ArrayList<View>();
		View view=null;
		inflater = LayoutInflater.from(this);
		
		// 初始化引导页视图列表
		for (int i = 0; i < 4; i++) {
			// Only the last page makes its start button visible. The button fields are reassigned
			// on every pass, so after the loop they refer to the fourth page's buttons.
			if(i==3){
				view= inflater.inflate(R.layout.guide_view04,null);
				startButton = ((Button) view.findViewById(R.id.startButton));
				guideButton = ((Button) view.findViewById(R.id.GuideButton));
				startButton.setVisibility(View.VISIBLE);
			}else{
				view= inflater.inflate(PAGES[i],null);
				startButton = ((Button) view.findViewById(R.id.startButton));
				guideButton = ((Button) view.findViewById(R.id.GuideButton));
			}
			views.add(view);
		}
		viewpager = (ViewPager) findViewById(R.id.viewpager);

		// Dot order must match page order: dots.get(i) is the indicator for views.get(i), so both
		// lists hold four items.
		dots.add((ImageView) findViewById(R.id.drawable00));
		dots.add((ImageView) findViewById(R.id.drawable01));
		dots.add((ImageView) findViewById(R.id.drawable02));
		dots.add((ImageView) findViewById(R.id.drawable03));

		// 初始化Adpater
		viewPagerAdapterForNative = new ViewPagerAdapterForNative(views);
		viewpager.setAdapter(viewPagerAdapterForNative);
		viewpager
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					// Starts at 0 because the pager opens on the first page. For example, swiping
					// from 0 to 1 unfocuses dot 0 and focuses dot 1.
					int oldPosition = 0;

					public void onPageSelected(int position) {
						((ImageView) dots.get(oldPosition)).setImageDrawable(
								getResources().getDrawable(
										R.drawable.page_indicator_unfocused));
						((ImageView) dots.get(position)).setImageDrawable(
								getResources().getDrawable(
										R.drawable.page_indicator_focused));
						oldPosition = position;
					}

					public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
					}

					public void onPageScrollStateChanged(int state) {
					}
				});
	}

	public void startClick(View v) {
		Intent intent = new Intent();
		intent.setClass(this,Login.class);
		// Removes the guide so it is not left behind Login in the back stack.
		finish();
		startActivity(intent);
	}
	public void guideClick(View v) {
		finish();
	}
	@Override
	public void onResume() {
	    super.onResume();
	    MobclickAgent.onPageStart("GuideActivity");
	    MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
	    super.onPause();
	    MobclickAgent.onPageEnd("GuideActivity");
	    MobclickAgent.onPause(this);
	}
}
