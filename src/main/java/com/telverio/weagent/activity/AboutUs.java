/*
 * Sets up the about page: it shows the title and the app version, then sends each of four rows to
 * its own screen through one shared click handler. Page start and end are reported to the
 * analytics agent in onResume and onPause, so the two calls stay paired.
 */
package com.telverio.weagent.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.telverio.weagent.R;
import com.telverio.weagent.util.Util;
import com.umeng.analytics.MobclickAgent;

/**
 * 关于我们: 版本号, 功能介绍, 意见反馈, 关注微博, 经纪人访谈.
 */
public class AboutUs extends BaseActivityDemo implements OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_us);
		((TextView) findViewById(R.id.title_view)).setText("关于我们");
		((TextView) findViewById(R.id.tv_version)).setText("微中介 V" + Util.getVersionName(this));
		findViewById(R.id.about_guide).setOnClickListener(this);
		findViewById(R.id.about_feedback).setOnClickListener(this);
		findViewById(R.id.about_weibo).setOnClickListener(this);
		findViewById(R.id.about_interviews).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		// Each row id only picks the target activity class; the intent is started once, after the
		// switch.
		switch (v.getId()) {
		case R.id.about_guide:
			intent.setClass(this, GuideInApplication.class);
			break;
		case R.id.about_feedback:
			intent.setClass(this, Feedback.class);
			break;
		case R.id.about_weibo:
			intent.setClass(this, WBsocialActivity.class);
			break;
		case R.id.about_interviews:
			intent.setClass(this, InterviewListActivity.class);
			break;
		}
		startActivity(intent);
	}

	/**
	 * Has the public void (View) shape that a layout click attribute needs; it just closes the
	 * page.
	 */
	public void title_button(View v) {
		finish();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("AboutUs");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("AboutUs");
		MobclickAgent.onPause(this);
	}
}
