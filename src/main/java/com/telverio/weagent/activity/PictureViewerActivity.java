/*
 * Shows a list of images in a looping, swipeable pager with a "current/total" title and a row of
 * indicator dots. Callers start it with actionStart, which packs the URL list and the isLocalPic
 * flag into the Intent. onCreate reads them back, builds one dot per image, sets the
 * LoopViewPagerAdapter and hooks the page-change listener. The dot views sit in a static list, so
 * every instance of this activity shares them.
 */
package com.telverio.weagent.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.imbryk.viewPager.LoopViewPager;
import com.telverio.weagent.R;
import com.telverio.weagent.adapter.LoopViewPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 无缝轮播页面
 *
 */
public class PictureViewerActivity extends Activity {
	private LoopViewPagerAdapter loopViewPagerAdapter;
	private LoopViewPager loopViewPager;
	private List<String> imageUrls;
	private Boolean isLocalPic = true;
	// 无限循环指示点的父布局
	private LinearLayout layout_speck;
	// 无限循环指示点集合
	public static final List<View> specks = new ArrayList<View>();
	private TextView title_view;
	/**
	 * Index of the dot now highlighted, so the page listener can dim it when another page is
	 * selected.
	 */
	private int oldPosition = 0;

	/*
	 * Intent 跳转方式
	 * use ArrayList<String> ,but just like List<String> 
	 * @param Context context 到跳转的Activity 的上下文
	 * @param ArrayList imagesUrl 该Activity要显示的图片列表
	 * @param Boolean isLocalPic 是使用现实网络图片还是本地图片
	 */
	public static void actionStart(Context context,
			ArrayList<String> imageUrls, Boolean isLocalPic) {
		Intent intent = new Intent();
		intent.setClass(context, PictureViewerActivity.class);
		Bundle bundle = new Bundle();
		bundle.putStringArrayList("imageUrls", imageUrls);
		bundle.putBoolean("isLocalPic", isLocalPic);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pic_viewer);
		initView();
		// Intent data must be read before initSpeck builds the dots, and the dots must exist
		// before init_title_view highlights dot 0.
		getIntentData();
		initSpeck();
		loopViewPagerAdapter = new LoopViewPagerAdapter(this, imageUrls, false,
				isLocalPic, true);
		loopViewPager.setAdapter(loopViewPagerAdapter);
		init_title_view(imageUrls.size());
	}

	private void initView() {
		title_view = (TextView)findViewById(R.id.title_view);
		loopViewPager = (LoopViewPager) findViewById(R.id.loop_pic_viewer);
		layout_speck = (LinearLayout) findViewById(R.id.layout_speck);
	}

	private void getIntentData() {
		Bundle bundle = new Bundle();
		// getBoolean yields false if the "isLocalPic" key is absent.
		bundle = getIntent().getExtras();
		isLocalPic = bundle.getBoolean("isLocalPic");
		imageUrls = bundle.getStringArrayList("imageUrls");
	}

	/*
	 * initialise the specks label which to show on the bottom center
	 */
	private void initSpeck() {
		// Each dot is followed by an empty spacer view, so the layout holds 2n children for n
		// images. The dots of an earlier viewer are dropped first.
		specks.clear();
		for (int i = 0; i < imageUrls.size(); i++) {
			View view = LayoutInflater.from(this).inflate(R.layout.speck, null);
			View view_empty = LayoutInflater.from(this).inflate(
					R.layout.speck_empty, null);
			specks.add(i, view);
			layout_speck.addView(specks.get(i));
			layout_speck.addView(view_empty);
		}
	}
	private void init_title_view(final int size) {
		Log.i("size", size+"");
		title_view.setText("1/"+size);
		// Page one starts highlighted, matching the "1/size" title.
		specks.get(0).setBackgroundResource(R.drawable.dot_color);
		
		loopViewPager.setOnPageChangeListener(new OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int selectItem) {
				// The position is zero-based, so selecting index 2 of 5 images shows "3/5" and
				// lights dot 2 before dimming the previous dot.
				title_view.setText((selectItem+1)+"/"+size);
				specks.get(selectItem).setBackgroundResource(R.drawable.dot_color);
				specks.get(oldPosition).setBackgroundResource(R.drawable.dot_no_color);
				oldPosition = selectItem;
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
		
	}
	/**
	 * Finishes the activity; it takes a View so it can serve as a click handler.
	 */
	public void title_button(View v){
		this.finish();
	}
}
