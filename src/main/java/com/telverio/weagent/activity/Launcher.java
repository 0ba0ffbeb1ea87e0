/*
 * Picks the first screen from stored flags and then closes itself, so going back from that screen
 * does not return here.
 */
package com.telverio.weagent.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.telverio.weagent.app.MyApplication;
import com.telverio.weagent.util.SharedPreferenceUtil;

/**
 * 启动页: 首次运行进入引导页, 保持登录时进入主界面, 否则进入登录页.
 */
public class Launcher extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SharedPreferenceUtil spu = SharedPreferenceUtil.getInstance();
		spu.setUser(getSharedPreferences("weAgent", MODE_PRIVATE));
		Class<?> next = Login.class;
		if (spu.getIsFirstRun()) {
			// The stored first-run flag is cleared at once, so only this launch goes to the guide,
			// and the app-wide flag records that it did.
			spu.setIsFirstRun();
			MyApplication.setIsFirstRun(true);
			next = GuideActivity.class;
		} else if (spu.getIsKeepLogin()) {
			next = NaviActivity.class;
		}
		startActivity(new Intent(this, next));
		finish();
	}
}
