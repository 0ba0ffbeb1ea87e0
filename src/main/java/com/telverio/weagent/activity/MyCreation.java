/*
 * Shows the user's contact performance. onCreate binds the views, registers the activity as
 * User.handle and starts a GetDataForMyCreation request for five days. handle(), the HandleData
 * method, reads creation.getData(), so it can only run once that request has filled its data. It
 * then writes the three totals, animates the two round rings toward the day and month rates
 * through mHandler, and adds a line chart of the past five days. The share button reuses the
 * strings stored by the last handle(), and onResume/onPause report page views to Umeng analytics.
 */
package com.telverio.weagent.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telverio.weagent.R;
import com.telverio.weagent.domain.MyAchievements;
import com.telverio.weagent.util.HandleData;
import com.telverio.weagent.util.MyChartView;
import com.telverio.weagent.util.RoundProgressView;
import com.telverio.weagent.util.ScreenShot;
import com.telverio.weagent.util.SharedPreferenceUtil;
import com.telverio.weagent.util.UMengShare;
import com.telverio.weagent.util.User;
import com.telverio.weagent.util.net.GetDataForMyCreation;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class MyCreation extends Activity implements HandleData {
	/**
	 * Both the day count sent with the request and the number of chart points read back, number0
	 * to number4.
	 */
	private static final int REQUEST_MY_CREATION_DAYS = 5;
	private LinearLayout layout;
	private MyChartView myChartView;
	private HashMap<Integer, Double> map;
	private TextView mTextView;
	MyAchievements.Achievement[] achievements;
	private GetDataForMyCreation creation;
	private RoundProgressView roundProgressView;
	private RoundProgressView roundProgressView2;
	private TextView weekTotal;
	private TextView dayTotal;
	private TextView callTotal;
	int day;
	private Calendar calendar = Calendar.getInstance();
	float drNum;
	float mrNum = 0;
	private final int SETPROGRESS1 = 1;
	private final int SETPROGRESS2 = 2;
	private ImageView mShare;
	private String wt;
	private String mr;
	private String dr;
	private String dt;
	private String ct;
	/**
	 * Each message raises one ring by 1 and posts itself again after 10 ms until the ring reaches
	 * its target. For drNum 37.5 the ring steps 0→1…37→38 and then stops, because 38 < 37.5 is
	 * false; that is 38 steps, about 380 ms.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SETPROGRESS1:
				if (roundProgressView.getProgress() < drNum) {
					roundProgressView.setProgress(roundProgressView
							.getProgress() + 1);
					mHandler.sendEmptyMessageDelayed(SETPROGRESS1, 10);
				}
				break;
			case SETPROGRESS2:
				if (roundProgressView2.getProgress() < mrNum) {
					roundProgressView2.setProgress(roundProgressView2
							.getProgress() + 1);
					mHandler.sendEmptyMessageDelayed(SETPROGRESS2, 10);
				}
				break;
			}
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_achart_demo);
		initViews();
		initData();
	}

	private void initData() {
		User.handle = this;
		mTextView = (TextView) findViewById(R.id.title_view);
		mTextView.setText("我的业绩");
		mShare = (ImageView) findViewById(R.id.iv_share);
		mShare.setVisibility(View.VISIBLE);

		creation = new GetDataForMyCreation(this, REQUEST_MY_CREATION_DAYS);
		creation.execute();
	}

	private void initViews() {
		roundProgressView = (RoundProgressView) findViewById(R.id.RoundProgressView);
		roundProgressView.setProgress(0);
		roundProgressView2 = (RoundProgressView) findViewById(R.id.RoundProgressView2);
		roundProgressView2.setProgress(0);
		weekTotal = (TextView) findViewById(R.id.tv_week_total);
		dayTotal = (TextView) findViewById(R.id.tv_day_total);
		callTotal = (TextView) findViewById(R.id.tv_call_total);
		layout = (LinearLayout) findViewById(R.id.linear);
	}

	/**
	 * Null, empty or whitespace-only values become "0", so setText always gets text and the rate
	 * parsing always gets a number; other values come back untrimmed.
	 */
	private String setZeroIfNull(String s) {
		if (s == null || s.trim().equals("")) {
			return "0";
		}
		return s;
	}

	@SuppressLint("SimpleDateFormat")
	private static Date StringToDate(String s) {
		SimpleDateFormat dd = new SimpleDateFormat("yyyy-MM-dd");
		Date dates = null;
		try {
			dates = dd.parse(s);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return dates;
	}

	public void title_button(View v) {
		// 返回键的点击事件，直接结束本活动就可返回上个活动
		finish();
	}

	public void iv_share(View v) {
		String title = "[微中介] 我的业绩";
		SharedPreferenceUtil spu = SharedPreferenceUtil.getInstance();
		String description = "今天您联系了 " + dt + " 个客户\n超过了其他 " + dr
				+ " 的用户\n\n本月您累计联系了 " + ct + " 个客户\n超过了其他 " + mr
				+ " 的用户\n\n";
		// The screen is captured first; the share then names the fixed file WeAgent/screenshot.png
		// under external storage.
		ScreenShot.shoot(this);
		String imageUrl = Environment.getExternalStorageDirectory().getPath()
				+ "/WeAgent/screenshot.png";
		// The shared link carries the stored user id as its userId query parameter.
		String url = "http://www.share-host.example/Home/Performance/index?"
				+ "userId=" + spu.getUserId();
		UMengShare.share(this, title, description, imageUrl, url);
	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MyCreation");
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MyCreation");
		MobclickAgent.onPause(this);

	}

	public void handle() {
		Map<String, Object> mapAfterRequest = creation.getData();
		// Each value is cast to String, so a non-String value in the reply throws
		// ClassCastException; a missing key becomes "0".
		wt = setZeroIfNull((String) mapAfterRequest.get("weekTotal"));
		dt = setZeroIfNull((String) mapAfterRequest.get("dayTotal"));
		ct = setZeroIfNull((String) mapAfterRequest.get("callTotal"));
		weekTotal.setText(wt);
		dayTotal.setText(dt);
		callTotal.setText(ct);

		dr = setZeroIfNull((String) mapAfterRequest.get("dayRate"));
		mr = setZeroIfNull((String) mapAfterRequest.get("monthRate"));
		// rates end with a percent sign that is stripped before parsing; a missing rate is a bare "0"
		drNum = Float.parseFloat(dr.replace("%", ""));
		drNum = Float.parseFloat(dr.replace("%", ""));
		mrNum = Float.parseFloat(mr.replace("%", ""));
		// Both rings are reset before their first message is posted, so each animation starts from
		// zero and counts up to its rate.
		roundProgressView2.setProgress(0);
		roundProgressView.setProgress(0);
		mHandler.obtainMessage(SETPROGRESS1).sendToTarget();
		mHandler.obtainMessage(SETPROGRESS2).sendToTarget();

		myChartView = new MyChartView(this);
		myChartView.SetTuView(map, 2000, 500, "日", "", false);
		map = new HashMap<Integer, Double>();
		// A clone is stepped back, so the calendar field, taken when the activity was created,
		// stays unchanged.
		Calendar past = (Calendar) calendar.clone();
		// Day-of-month keys go back from yesterday: on the 10th, number0 to number4 land on days
		// 9, 8, 7, 6 and 5; on the 2nd, on 1 and the last four days of the previous month. A
		// missing numberN makes Double.parseDouble throw.
		for (int i = 0; i < REQUEST_MY_CREATION_DAYS; i++) {
			past.add(Calendar.DAY_OF_MONTH, -1);
			map.put(past.get(Calendar.DAY_OF_MONTH),
					Double.parseDouble((String) mapAfterRequest.get("number"
							+ i)));
		}
		// The chart scale is fixed at 2000 and 500 and does not depend on the data.
		myChartView.setTotalvalue(2000);
		myChartView.setPjvalue(500);
		myChartView.setMap(map);
		myChartView.setXstr("");
		myChartView.setYstr("");
		myChartView.setMargint(20);
		myChartView.setMarginb(50);
		myChartView.setMstyle(MyChartView.Mstyle.Line);
		// Each call adds a further chart view to the layout.
		layout.addView(myChartView);

	}

}
