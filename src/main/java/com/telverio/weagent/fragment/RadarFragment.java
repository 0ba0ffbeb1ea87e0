/*
 * Shows counts of wanted, rental and second-hand listings near a location, within a set distance
 * and number of days, above a rotating banner. onCreate registers a network receiver and a Baidu
 * location listener. onCreateView builds the views and may start location; a location fix then
 * stores the coordinates and calls startSearch. startSearch queries the server on a worker thread
 * and posts a message code to myHandler, which updates the counts on the handler's thread and sets
 * radarState back to IDLE. onStart restores the last results and re-runs the search when
 * MyApplication flags show that settings changed.
 */
package com.telverio.weagent.fragment;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.imbryk.viewPager.LoopViewPager;
import com.telverio.weagent.R;
import com.telverio.weagent.activity.ClientCollection;
import com.telverio.weagent.activity.Login;
import com.telverio.weagent.activity.MyCreation;
import com.telverio.weagent.activity.PhoneRecordActivity;
import com.telverio.weagent.activity.RentListActivity;
import com.telverio.weagent.activity.SecondListActivity;
import com.telverio.weagent.activity.SetRadarInfo;
import com.telverio.weagent.activity.WantedListActivity;
import com.telverio.weagent.util.ViewPagerAdapterForNative;
import com.telverio.weagent.app.MyApplication;
import com.telverio.weagent.util.HandleResponseCode;
import com.telverio.weagent.util.NetWorkInfoListener;
import com.telverio.weagent.util.NetWorkListener;
import com.telverio.weagent.util.RequestServer;
import com.telverio.weagent.util.SharedPreferenceUtil;
import com.telverio.weagent.util.User;
import com.telverio.weagent.util.Util;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class RadarFragment extends BaseFragment implements View.OnClickListener, NetWorkListener {

	/**
	 * startSearch only sends a request from IDLE. SEARCHING lasts until myHandler calls initState,
	 * which every message except DIPLOMA_INVALID and SCROLL_VIEWPAGER does.
	 */
	private enum RadarState {
		IDLE, SEARCHING
	};

	private TextView radarDistance;
	private TextView days;
	private TextView tv_search;
	private View imageview_board;
	private TextView seek_rent_count;
	private TextView rent_count;
	private TextView second_house_count;

	private SharedPreferences settings;
	private LocationClient locationClient;

	private Class<?>[] classSet;
	private RadarState radarState;
	private SharedPreferenceUtil sharedPreferenceUtil;

	private NetWorkInfoListener infoListener;

	/**
	 * Written by the worker thread in baiduSearch before it posts its message, and read by
	 * myHandler only after that message arrives.
	 */
	private JSONObject radarJsonObject = null;

	/**
	 * 4 * 72 = 288; the request code that the title-bar setting button passes to
	 * startActivityForResult.
	 */
	public static final int REQUEST_SET_RADAR_INFO_ACTIVITY = 4 * 72;

	private BaiduLocationListener baiduLocationListener;

	/**
	 * Last successful results, kept in fields so that recoverData can put them back into a newly
	 * inflated view; they stay empty until the first search succeeds.
	 */
	private String searchNumWanted = "";
	private String searchNumRent = "";
	private String searchNumSecond = "";
	private String searchComplete = "";

	/**
	 * Values of Message.what handled by myHandler. The code from
	 * HandleResponseCode.handleRadarNumCode is sent as what unchanged, so its results must match
	 * these values.
	 */
	private final static int GET_RADAR_NUM_SUCCESS = 0;
	private final static int GET_WANTED_NUM_FAIL = 1;
	private final static int GET_RENT_NUM_FAIL = 2;
	private final static int GET_SECOND_NUM_FAIL = 3;
	private final static int LINK_SERVER_ERROR = 4;
	private final static int DIPLOMA_INVALID = 5;
	private final static int SCROLL_VIEWPAGER = 6;
	private static final String DIPLOMA_VALID_ERROR = "你的账号可能在别的手机上登录，请重新登录";

	/**
	 * Indexes into classSet; their order must match the array built in initViewData.
	 */
	private static final int WANTED_LIST_ACTIVITY = 0;
	private static final int RENT_LIST_ACTIVITY = 1;
	private static final int SECOND_LIST_ACTIVITY = 2;

	private LoopViewPager mViewPager;
	private ArrayList<View> mImageViews;
	private List<View> mDots;
	/**
	 * Banner index in the range 0..2. The timer thread increments it and the page listener sets it
	 * on the main thread.
	 */
	private int oldPosition = 0;
	
	private ImageView title_bar_setting;
	
	private Timer timer;
	private TimerTask task;
	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the fragment, so
	 * messages from the search thread and the timer thread run there, where views can be touched.
	 */
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case GET_RADAR_NUM_SUCCESS:
				// On success the counts are shown, the result object is cached, and the state
				// returns to IDLE. If saveData throws, initState still runs, but searchComplete
				// keeps its previous text.
				Util.setNum(radarJsonObject, seek_rent_count, rent_count, second_house_count);
				try {
					saveData(radarJsonObject.getJSONObject("result"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				initState();
				break;
			case GET_WANTED_NUM_FAIL:
				Toast.makeText(mActivity, "求租房源获取失败", Toast.LENGTH_SHORT).show();
				initState();
				break;
			case GET_RENT_NUM_FAIL:
				Toast.makeText(mActivity, "出租房源获取失败", Toast.LENGTH_SHORT).show();
				initState();
				break;
			case GET_SECOND_NUM_FAIL:
				Toast.makeText(mActivity, "二手房源获取失败", Toast.LENGTH_SHORT).show();
				initState();
				break;
			case LINK_SERVER_ERROR:
				Toast.makeText(mActivity, "服务器连接失败", Toast.LENGTH_SHORT).show();
				initState();
				break;
			case DIPLOMA_INVALID:
				// An invalid credential sends the user to Login and finishes the host activity.
				Toast.makeText(mActivity, DIPLOMA_VALID_ERROR, Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(mActivity, Login.class);
				mActivity.startActivity(intent);
				mActivity.finish();
				break;
			case SCROLL_VIEWPAGER:
				// The timer already keeps oldPosition in 0..2, and the modulo guards the index as
				// well. Example: after page 2 the timer wraps 3 to 0, so setCurrentItem(0, false)
				// jumps back without animation, while steps to 1 and 2 animate.
				int  adjustPosition = oldPosition % 3; 
				boolean isSmooth = adjustPosition == 0 ? false : true;
				mViewPager.setCurrentItem(adjustPosition, isSmooth);
				// Every dot except the current one is cleared before the current one is
				// highlighted, so exactly one dot is focused.
				for(int i = 0; i < 3; i++) {
					if(i != adjustPosition) {
						mDots.get(i).setBackgroundResource(R.drawable.page_indicator_unfocused);
					}
				}
				mDots.get(adjustPosition).setBackgroundResource(R.drawable.page_indicator_focused);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initViewData runs once per fragment instance, before onCreateView builds any view.
		MyApplication.addActivity(getActivity());

		initViewData();
	}
	
	@Override
	public void onStart() {
		super.onStart();

		// onCreateView has already run, so the count views exist and can take the cached results.
		recoverData();

		// The flags are checked in priority order. Each branch clears the flags it acted on, so
		// one change causes one search. A search that is already running only shows a toast.
		if (MyApplication.getIsSearchAfterSettingChange()) {
			startSearch();
			MyApplication.setIsSearchAfterSettingChange(false);
			if (MyApplication.getSwitchButtonState() || MyApplication.getIsLocationPointChange()) {
				// 已按新条件搜索, 清除开关与定位点变化标记
				MyApplication.setSwitchButtonState(false);
				MyApplication.setLocationPointChange(false);
			}
		} else if (MyApplication.getSwitchButtonState()) {
			startSearch();
			MyApplication.setSwitchButtonState(false);
			if (MyApplication.getIsLocationPointChange()) {
				MyApplication.setLocationPointChange(false);
			}
		} else if (MyApplication.getIsLocationPointChange() 
				&& sharedPreferenceUtil.getLocateMode().equals("CUSTOM")) {
			startSearch();
			MyApplication.setLocationPointChange(false);
		} else if (MyApplication.getIsPasswordChange()) {
			startSearch();
			MyApplication.setPasswordChange(false);
		}
	}

	private void initViewData() {
		User.NetMention = this;
		infoListener = new NetWorkInfoListener();

		// The receiver is registered against the activity. It is unregistered in onDestroy.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_USER_PRESENT);
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		getActivity().registerReceiver(infoListener, intentFilter);

		settings = getActivity().getSharedPreferences("weAgent",
				getActivity().MODE_PRIVATE);

		sharedPreferenceUtil = SharedPreferenceUtil.getInstance();
		sharedPreferenceUtil.setUser(settings);

		// The listener is registered and the options are set here, before initViews can call
		// locationClient.start.
		locationClient = new LocationClient(getActivity());
		baiduLocationListener = new BaiduLocationListener();
		locationClient.registerLocationListener(baiduLocationListener);

		classSet = new Class[] { WantedListActivity.class,
				RentListActivity.class, SecondListActivity.class };

		Util.initLocationOption(locationClient);
		
		// Null fields make startTimer create the banner timer the first time it runs.
		task = null;
		timer = null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A new view starts with no search pending. Results that arrive for an earlier view still
		// reset this state through initState.
		radarState = RadarState.IDLE;
		mView = inflater.inflate(R.layout.fragment_radar, null);

		initViews();
		initViewEvent();
		updateViews();
		initBannersAndDots();
        initViewPager();

		// 首次启动时展示对话框
		if (MyApplication.getIsFirstRun()) {
			Util.initDialog(getActivity());
			MyApplication.setIsFirstRun(false);
		}

		return mView;
	}

    /**
     * Must run after initBannersAndDots, because the adapter takes mImageViews.
     */
    private void initViewPager() {
		mViewPager = (LoopViewPager) mView.findViewById(R.id.ads_vp);
		mViewPager.setAdapter(new ViewPagerAdapterForNative(mImageViews));
		mViewPager.setOnPageChangeListener(new MyPageChangeListener());
		Util.setScrollSpeed(mViewPager, 1500);
		startTimer();
	}

	/**
	 * Three banners and three dots; the count must match the hard-coded 3 in myHandler and in the
	 * timer task.
	 */
	private void initBannersAndDots() {
		int imgRes[] = {
                R.drawable.banner1,
                R.drawable.banner2,
                R.drawable.banner3
        };
		mImageViews = new ArrayList<View>();
		for (int i = 0; i < imgRes.length; i++) {
			ImageView imageView = new ImageView(mActivity);
			imageView.setBackgroundResource(imgRes[i]);
			mImageViews.add(imageView);
		}

        mDots = new ArrayList<>();
        mDots.add(mView.findViewById(R.id.v_dot0));
        mDots.add(mView.findViewById(R.id.v_dot1));
        mDots.add(mView.findViewById(R.id.v_dot2));
	}

	@Override
	public void onPause() {
		super.onPause();
		
		// Ends the page-tracking session that onResume starts under the same name.
		MobclickAgent.onPageEnd("MyClientFragment");
		System.out.println("onPause()");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// Location updates stop with the view; initViews starts them again for a new view when a
		// search is due.
		if (locationClient.isStarted()) {
			locationClient.stop();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// This undoes the registration done in initViewData: the listener and receiver are removed.
		locationClient.unRegisterLocationListener(baiduLocationListener);
		// Must match the registerReceiver call in initViewData. The activity is still attached in
		// onDestroy, so getActivity() is usable here.
		getActivity().unregisterReceiver(infoListener);

		Util.stopTimer(timer, task);
	}

	private void initViews() {
		((TextView) mView.findViewById(R.id.title_view)).setText("房源搜索");
		title_bar_setting = (ImageView) mView.findViewById(R.id.title_bar_setting);
		title_bar_setting.setVisibility(View.VISIBLE);

		radarDistance = (TextView) mView.findViewById(R.id.radarDistance);
		days = (TextView) mView.findViewById(R.id.days);
		imageview_board = mView.findViewById(R.id.imageview_board);
		seek_rent_count = (TextView) mView.findViewById(R.id.seek_rent_count);
		rent_count = (TextView) mView.findViewById(R.id.rent_count);
		second_house_count = (TextView) mView
				.findViewById(R.id.second_house_count);
		tv_search = (TextView) mView.findViewById(R.id.tv_search);

		mView.findViewById(R.id.title_relativelayout).setVisibility(View.GONE);

		// With no network, only the network notice is shown. Otherwise, if a radar search is due,
		// location starts and the board stays disabled until BaiduLocationListener gets a fix and
		// enables it again.
		if (!Util.isNetworkAvailable(getActivity())) {
			mView.findViewById(R.id.netWorkMention).setVisibility(View.VISIBLE);
		} else if (MyApplication.getRadarSearchFlag()){
			// 需要搜索时先启动定位, 定位成功后再搜索房源
			locationClient.start();
			tv_search.setText("定位服务开启中");
			imageview_board.setClickable(false);
		}
	}

	/**
	 * Integer.parseInt throws NumberFormatException for non-numeric stored values. Non-positive
	 * values are replaced and written back: a stored "0" or "-5" distance becomes "3000" and shows
	 * as "3000米", and a day count of 0 becomes "3".
	 */
	public void updateViews() {
		String distance = sharedPreferenceUtil.getRadarDistance();
		int dis = Integer.parseInt(distance);

		if (dis <= 0) {
			distance = "3000";
		}
		sharedPreferenceUtil.setRadarDistance(distance);
		radarDistance.setText(distance + "米");

		String beforeDay = sharedPreferenceUtil.getRadarDayBefore();
		int before = Integer.parseInt(beforeDay);

		if (before <= 0) {
			beforeDay = "3";
		}
		sharedPreferenceUtil.setRadarDayBefore(beforeDay);
		days.setText(beforeDay + "天");

		// Clears the status text; recoverData in onStart then shows the last searchComplete text.
		tv_search.setText("");
	}

	private void initViewEvent() {
		imageview_board.setOnClickListener(this);
		title_bar_setting.setOnClickListener(this);
		
		mView.findViewById(R.id.linearlayout1).setOnClickListener(this);
		mView.findViewById(R.id.netWorkMention).setOnClickListener(this);
		mView.findViewById(R.id.client_collection).setOnClickListener(this);
		mView.findViewById(R.id.my_creation).setOnClickListener(this);
		mView.findViewById(R.id.setting).setOnClickListener(this);
		mView.findViewById(R.id.seek_rent).setOnClickListener(this);
		mView.findViewById(R.id.rent).setOnClickListener(this);
		mView.findViewById(R.id.second_house).setOnClickListener(this);
	}

	/**
	 * A board tap starts a search only when the network is available. The three count rows pass
	 * their classSet index and the distance label text, which includes the "米" suffix, to
	 * Util.activityEntrance. The title-bar case falls into default, which only breaks.
	 */
	public void onClick(View view) {
		Intent intent = null;
		switch (view.getId()) {
		case R.id.imageview_board:

			if (!Util.isNetworkAvailable(getActivity())) {
				Toast.makeText(getActivity(), "当前网络不可用，请检查网络。",
						Toast.LENGTH_SHORT).show();
				return;
			}

			startSearch();
			break;
		case R.id.rent:
			Util.activityEntrance(getActivity(), rent_count, RENT_LIST_ACTIVITY,
					classSet, radarDistance.getText().toString());
			break;
		case R.id.seek_rent:
			Util.activityEntrance(getActivity(), seek_rent_count,
					WANTED_LIST_ACTIVITY, classSet, radarDistance.getText()
							.toString());
			break;
		case R.id.second_house:
			Util.activityEntrance(getActivity(), second_house_count,
					SECOND_LIST_ACTIVITY, classSet, radarDistance.getText()
							.toString());
			break;
		case R.id.linearlayout1:
			intent = new Intent(getActivity(), SetRadarInfo.class);
			startActivity(intent);
			break;
		case R.id.netWorkMention:
			startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
			break;
		case R.id.client_collection:
			intent = new Intent(getActivity(), ClientCollection.class);
			startActivity(intent);
			break;
		case R.id.my_creation:
			intent = new Intent(getActivity(), MyCreation.class);
			startActivity(intent);
			break;
		case R.id.setting:
			intent = new Intent(getActivity(), PhoneRecordActivity.class);
			startActivity(intent);
			break;
		case R.id.title_bar_setting:
			intent = new Intent(getActivity(), SetRadarInfo.class);
			startActivityForResult(intent, REQUEST_SET_RADAR_INFO_ACTIVITY);
		default:
			break;
		}
	}
	
	// 开启定时轮播viewpager
	public void startTimer() {
		// The null check keeps one Timer per fragment. The first tick comes after 2000 ms and then
		// one every 4000 ms. The task runs on the timer's thread, so it only changes the index and
		// posts SCROLL_VIEWPAGER.
		if(timer == null) {
			timer = new Timer();
			task = new TimerTask() {
				
				@Override
				public void run() {
					oldPosition ++;
					// Gives the cycle 0, 1, 2, 0.
					if(oldPosition == 3) oldPosition =  0;
					myHandler.sendEmptyMessage(SCROLL_VIEWPAGER);
				}
			};
			timer.schedule(task, 2000, 4000);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		
		MobclickAgent.onPageStart("MyClientFragment");
	}

	public void appearView() {
		// The lookup goes through the activity, so the netWorkMention view must be in the
		// activity's view tree while the fragment is attached.
		getActivity().findViewById(R.id.netWorkMention).setVisibility(
				View.VISIBLE);
	}

	public void hideView() {
		getActivity().findViewById(R.id.netWorkMention).setVisibility(
				View.GONE);
	}

	/**
	 * Called at the end of every search outcome except DIPLOMA_INVALID. Before the first success
	 * searchComplete is empty, so the status text goes blank after a failure.
	 */
	private void initState() {
		tv_search.setText(searchComplete);
		radarState = RadarState.IDLE;
	}

	private void baiduSearch(final String longitude, final String latitude) {
		// The network call runs off the main thread. Distance and day range are read when the
		// thread runs, so settings saved after startSearch still apply.
		new Thread() {

			@Override
			public void run() {
				String radarDistanceln = sharedPreferenceUtil.getRadarDistance();
				String radarDayBeforeln = sharedPreferenceUtil.getRadarDayBefore();

				radarJsonObject = RequestServer.getRadarNumbers(longitude,
						latitude, radarDistanceln, radarDayBeforeln,
						sharedPreferenceUtil.getDiploma());
				try {
					String code = radarJsonObject.getString("code");
					if (MyApplication.isDiplomaValid(code)) {
						myHandler.sendEmptyMessage(HandleResponseCode
								.handleRadarNumCode(code));
					} else {
						myHandler.sendEmptyMessage(DIPLOMA_INVALID);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					myHandler.sendEmptyMessage(LINK_SERVER_ERROR);
				}
			}

		}.start();
	}

	/**
	 * Coordinates depend on the locate mode. SELF uses the last fix that BaiduLocationListener
	 * stored, and CUSTOM uses the coordinates saved in the custom settings.
	 */
	public void startSearch() {
		if (this.radarState == RadarState.IDLE) {
			tv_search.setText(R.string.radar_searching);
			radarState = RadarState.SEARCHING;
			if (sharedPreferenceUtil.getLocateMode().equals("SELF")) {
				baiduSearch(sharedPreferenceUtil.getLocationLongitude(),
						sharedPreferenceUtil.getLocationLatitude());
			} else if (sharedPreferenceUtil.getLocateMode().equals("CUSTOM")) {
				baiduSearch(sharedPreferenceUtil.getCustomLocationLongitude(),
						sharedPreferenceUtil.getCustomLocationLatitude());
			}
		} else if (this.radarState == RadarState.SEARCHING) {
			Toast.makeText(getActivity(), "搜索中", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Each non-null fix is stored as strings and stops the client, so one start yields one fix. A
	 * null location is ignored and the client keeps running. The search runs only while the radar
	 * search flag is set, and the flag is cleared first so later fixes do not search again.
	 */
	public class BaiduLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null) {
				sharedPreferenceUtil.setLocationLatitude(String.valueOf(location.getLatitude()));
				sharedPreferenceUtil.setLocationLongitude(String.valueOf(location.getLongitude()));
				locationClient.stop();
				if(MyApplication.getRadarSearchFlag()) {
					// 定位成功, 重新设置 Button 状态
					if (!imageview_board.isClickable()) {
						imageview_board.setClickable(true);
					}
					// 一次定位后立刻重设定位标记
					MyApplication.setRadarSearchFlag(false);
					startSearch();
				}
			}
		}
	}

	/**
	 * searchComplete is set only after all three keys are read, so a missing key throws before the
	 * status changes.
	 */
	private void saveData(JSONObject jsonObject) throws JSONException {
		searchNumWanted = jsonObject.getString("wantedNum");
		searchNumRent = jsonObject.getString("rentNum");
		searchNumSecond = jsonObject.getString("secondNum");
		searchComplete = "搜索完成";
	}

	private void recoverData() {
		seek_rent_count.setText(searchNumWanted);
		rent_count.setText(searchNumRent);
		second_house_count.setText(searchNumSecond);
		tv_search.setText(searchComplete);
	}

	/**
	 * Runs for swipes and for setCurrentItem calls. It records the selected page in oldPosition so
	 * the timer continues from where the user left the banner. The position is used directly as an
	 * index into mDots.
	 */
	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) { }
		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) { }
		@Override
		public void onPageSelected(int position) {
			mDots.get(oldPosition).setBackgroundResource(R.drawable.dot_normal);
			mDots.get(position).setBackgroundResource(R.drawable.dot_focused);
			oldPosition = position;
		}
	}
}
