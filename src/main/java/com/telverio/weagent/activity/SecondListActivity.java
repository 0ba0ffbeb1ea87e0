/*
 * Reuses the WantedListActivity list screen for second-hand listings by setting its type id,
 * titles, request path and context before calling super.onCreate.
 */
package com.telverio.weagent.activity;

import android.os.Bundle;

public class SecondListActivity extends WantedListActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		TYPE_ID="3";
		TITLE_STRING_DETAIL="二手详情";
		TITLE_STRING="二手房源";
		REQUEST_PATH = "http://203.0.113.10/Home/SecondHouses";
		context=this;
		super.onCreate(savedInstanceState);
	}
}
