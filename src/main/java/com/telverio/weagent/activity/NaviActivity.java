/*
 * Hosts the app's four bottom tabs. onCreate builds the four fragments into a static array and
 * opens the second tab when app.getparam() returns 100, otherwise the first. After that, each tab
 * click goes through onClick: it recolours the labels, moves the selected state, stores the tab
 * index in mFlag and replaces containerBody with fragments[mFlag]. The activity also starts a
 * CheckVersion request, forces portrait in onResume, and exits only on a second back press within
 * two seconds. Because the array is static, getRadarFragmentInstance returns the first tab of the
 * most recently created instance.
 */
package com.telverio.weagent.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telverio.weagent.R;
import com.telverio.weagent.app.MyApplication;
import com.telverio.weagent.fragment.ForthFragment;
import com.telverio.weagent.fragment.NewsListFragment;
import com.telverio.weagent.fragment.RadarFragment;
import com.telverio.weagent.util.Util;
import com.telverio.weagent.util.net.CheckVersion;
import com.umeng.analytics.MobclickAgent;

/**
 * 导航类
 * 
 * @category 导航模块
 */
public class NaviActivity extends FragmentActivity implements OnClickListener {

	private static final String TAG = NaviActivity.class.getSimpleName();
	/**
	 * radio 容器
	 */
	private RelativeLayout rl_sale_module;// 租售module
	private RelativeLayout rl_search_module;
	private RelativeLayout rl_recored_module;// 资讯module
	private RelativeLayout rl_myself_module;

	/**
	 * current_module 当前的模块
	 */
	private RelativeLayout current_module;// 判断现在处于哪一个页面

	/**
	 * 多个界面的fragment 数组
	 */
	private static Fragment[] fragments;

	private boolean isAppExit;
	final private int APPEXIT = 136002;
	private int mFlag;
	private boolean isJustLaunched = false;// 是否刚好进入主页
	private MyApplication app;
	private CheckVersion checkVersion;

	/**
	 * 底部图标文字
	 */
	private TextView mTextView1;
	private TextView mTextView2;
	private TextView mTextView3;
	private TextView mTextView4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		isJustLaunched = true;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_navi);

		app = (MyApplication) getApplication();
		app.getparam();
		initFindViews();
		initViewsEvent();
		initFragments();
		// current_module is set to the target tab before onClick is called, so onClick's
		// current_module != v guard makes that call do nothing. This is why the fragment, the
		// selected state and the label colour are applied explicitly here. In the else branch
		// mFlag keeps its default of 0.
		if (app.getparam() == 100) {
			System.out.println(app.getparam());
			mFlag = 1;
			current_module = rl_search_module;
			onClick(rl_search_module);
			updateContentLayout(fragments[mFlag]);

			current_module.setSelected(true);
			isJustLaunched = true;
			Util.setTextColor(2, NaviActivity.this, mTextView1, mTextView2,
					mTextView3, mTextView4);
		} else {
			current_module = rl_sale_module;
			onClick(rl_sale_module);
			updateContentLayout(fragments[0]);
			current_module.setSelected(true);
			isJustLaunched = true;
		}

		checkVersion = new CheckVersion(this);
		checkVersion.execute("http://203.0.113.10/Home/Version");
	}

	@Override
	protected void onStart() {
		super.onStart();

		// The first tab is refreshed only while it is showing; the cast holds because
		// initFragments always puts a RadarFragment at index 0.
		if (mFlag == 0) {
			((RadarFragment) fragments[mFlag]).updateViews();
		}
	}

	@Override
	protected void onResume() {
		// 设置为竖屏
		if (NaviActivity.this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			NaviActivity.this
					.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i(TAG, "onDestroy");
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.i(TAG, "onPause:Save Location Manager");

		MobclickAgent.onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.i(TAG, "onStop");

	}

	/**
	 * 绑定控件
	 * 
	 * @category 辅助方法
	 */
	private void initFindViews() {
		// All four tabs start unselected, with the labels coloured for tab 1 as the baseline.
		rl_sale_module = (RelativeLayout) findViewById(R.id.rl_sale_module);

		rl_search_module = (RelativeLayout) findViewById(R.id.rl_search_module);
		rl_recored_module = (RelativeLayout) findViewById(R.id.rl_recored_module);
		rl_myself_module = (RelativeLayout) findViewById(R.id.rl_myself_module);

		mTextView1 = (TextView) findViewById(R.id.fragment_subpage_icon_1_text);
		mTextView2 = (TextView) findViewById(R.id.fragment_subpage_icon_2_text);
		mTextView3 = (TextView) findViewById(R.id.fragment_subpage_icon_3_text);
		mTextView4 = (TextView) findViewById(R.id.fragment_subpage_icon_4_text);

		rl_sale_module.setSelected(false);
		rl_search_module.setSelected(false);
		rl_recored_module.setSelected(false);
		rl_myself_module.setSelected(false);

		Util.setTextColor(1, NaviActivity.this, mTextView1, mTextView2,
				mTextView3, mTextView4);
	}

	/**
	 * 侦听事件实现
	 * 
	 * @category 改写方法
	 */
	private void initViewsEvent() {

		rl_sale_module.setOnClickListener(this);
		rl_search_module.setOnClickListener(this);
		rl_recored_module.setOnClickListener(this);
		rl_myself_module.setOnClickListener(this);
	}

	/**
	 * 初始化所有的fragment
	 */
	private void initFragments() {
		// Every onCreate replaces the shared static array with new instances.
		fragments = new Fragment[] { new RadarFragment(), new HouseList(),
				new NewsListFragment(), new ForthFragment() };
	}

	/**
	 * 侦听方法
	 * 
	 * @category 改写方法
	 */
	@Override
	public void onClick(View v) {
		// Clicking the tab that is already current does nothing.
		if (current_module != v) {
			// 设定底部图标颜色
			switch (v.getId()) {
			case R.id.rl_sale_module:
				Util.setTextColor(1, NaviActivity.this, mTextView1, mTextView2,
						mTextView3, mTextView4);
				break;
			case R.id.rl_search_module:
				Util.setTextColor(2, NaviActivity.this, mTextView1, mTextView2,
						mTextView3, mTextView4);
				break;
			case R.id.rl_recored_module:
				Util.setTextColor(3, NaviActivity.this, mTextView1, mTextView2,
						mTextView3, mTextView4);
				break;
			case R.id.rl_myself_module:
				Util.setTextColor(4, NaviActivity.this, mTextView1, mTextView2,
						mTextView3, mTextView4);
				break;
			default:
				break;
			}
			// 判断选择的module
			mFlag = -1;
			current_module.setSelected(false);
			if (v == rl_sale_module) {
				mFlag = 0;
				rl_sale_module.setSelected(true);
			} else if (v == rl_search_module) {
				mFlag = 1;
				rl_search_module.setSelected(true);
			} else if (v == rl_recored_module) {
				mFlag = 2;
				rl_recored_module.setSelected(true);
			} else if (v == rl_myself_module) {
				mFlag = 3;
				rl_myself_module.setSelected(true);
			}
			current_module = (RelativeLayout) v;
			updateContentLayout(fragments[mFlag]);
		}
	}

	/**
	 * 碎片更新
	 * 
	 * @param fragment
	 *            碎片
	 */
	private void updateContentLayout(Fragment fragment) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		// replace removes whatever fragment was in containerBody; commit schedules the change
		// rather than running it immediately.
		fragmentTransaction.replace(R.id.containerBody, fragment);
		fragmentTransaction.commit();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back never finishes the activity directly; it always goes through AppExit.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AppExit();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * app退出警告
	 */
	private void AppExit() {
		// The first press shows a toast and schedules APPEXIT 2000 ms later to clear the flag. A
		// second press inside that window finishes and ends the process. For example, presses at 0
		// s and 1.5 s exit, while a second press at 2.5 s only shows the toast again.
		if (!isAppExit) {
			isAppExit = true;
			Toast.makeText(this, R.string.app_exit, Toast.LENGTH_LONG).show();
			handler.sendEmptyMessageDelayed(APPEXIT, 2000);
		} else {
			Log.i(TAG, "AppExit");
			finish();
			System.exit(0);
		}
	}

	/**
	 * 间隔退出app
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case APPEXIT:
				isAppExit = false;
				break;

			default:
				break;
			}
		}

	};

	/**
	 * Gets first tab "RadarFragment" instance
	 */
	public static RadarFragment getRadarFragmentInstance() {
		// fragments stays null until some NaviActivity has run onCreate, so an earlier call throws
		// NullPointerException.
		return (RadarFragment) fragments[0];
	}

	/**
	 * 获取活动结果
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request codes 0 and 2 are only logged; any other code is ignored.
		switch (requestCode) {
		case 0:
			Log.i(TAG, "REQUEST_CODE_GETIMAGE_BYSDCARD");
			break;
		case 2:
			Log.i(TAG, "REQUEST_CODE_GETIMAGE_BYCROP");
			break;
		default:
			break;
		}
	}

}
