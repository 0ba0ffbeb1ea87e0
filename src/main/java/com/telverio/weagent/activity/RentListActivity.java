/*
 * Reuses the WantedListActivity screen for rental listings by setting its type id, titles, request
 * path and context before super.onCreate, and reports the page to MobclickAgent.
 */
package com.telverio.weagent.activity;

import android.os.Bundle;

import com.umeng.analytics.MobclickAgent;

public class RentListActivity extends WantedListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Assigned before super.onCreate, so these values are already set when the parent's setup
		// runs.
		TYPE_ID = "2";
		TITLE_STRING_DETAIL = "出租详情";
		TITLE_STRING = "出租房源";
		REQUEST_PATH = "http://203.0.113.10/Home/RentResources";
		context = this;
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("RentListActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("RentListActivity");
		MobclickAgent.onPause(this);
	}
}
