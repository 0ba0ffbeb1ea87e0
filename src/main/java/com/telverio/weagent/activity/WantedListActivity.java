/*
 * Lists radar results for one of three request paths, loads them into a shared list through
 * GetDataForRadarWantedList, and opens a detail screen when a row is tapped. Each load builds a
 * new loader from the current filter fields (money, area, rent type, distance and order), stores
 * it in wantedList and executes it. The loader fills the shared list and calls handle(), which
 * copies back isLoad and refreshes the adapter. A pull down, a new sort order or a popup submit
 * clear the list and load from the start, while a pull up appends after the rows already loaded.
 */
package com.telverio.weagent.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.telverio.weagent.R;
import com.telverio.weagent.adapter.RadarWantedListAdapter;
import com.telverio.weagent.app.MyApplication;
import com.telverio.weagent.ui.pulltorefresh.library.PullToRefreshBase;
import com.telverio.weagent.ui.pulltorefresh.library.PullToRefreshListView;
import com.telverio.weagent.util.SharedPreferenceUtil;
import com.telverio.weagent.util.Util;
import com.telverio.weagent.util.net.GetDataForRadarWantedList;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 求租用户界面
 * 
 */
public class WantedListActivity extends Activity implements
		GetDataForRadarWantedList.HandleData, View.OnClickListener {

	private View root;
	private ListView listView;
	public static final String REQUEST_PATH_WANTED = "http://203.0.113.10/Home/Wanted";
	public static final String REQUEST_PATH_RENT = "http://203.0.113.10/Home/RentResources";
	public static final String REQUEST_PATH_SECOND = "http://203.0.113.10/Home/SecondHouses";

	public static final String TITLE_STRING_WANTED = "求租用户";
	public static final String TITLE_STRING_RENT = "出租房源";
	public static final String TITLE_STRING_SECOND = "二手房源";

	public static final String TITLE_STRING_WANTED_DETAIL = "求租详情";
	public static final String TITLE_STRING_RENT_DETAIL = "出租详情";
	public static final String TITLE_STRING_SECOND_DETAIL = "二手详情";

	public static final String FORMAT_STRING_ERROR = "请输入数字进行筛选";

	/**
	 * REQUEST_PATH and the two title fields default to the "wanted" variant. onCreate reads them
	 * in initView and initPopupWindow, so any other value must be set before onCreate runs.
	 */
	public String REQUEST_PATH = REQUEST_PATH_WANTED;
	public String TITLE_STRING = TITLE_STRING_WANTED;
	public String TITLE_STRING_DETAIL = TITLE_STRING_WANTED_DETAIL;

	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	private RadarWantedListAdapter adapter = null;
	private PullToRefreshListView refreshListView;
	private GetDataForRadarWantedList wantedList;

	/**
	 * Passed to the detail screen as "typeId". It is not used otherwise.
	 */
	public String TYPE_ID = "1";
	private boolean isLoad = true;
	public Context context = this;
	private ImageView img_way3;
	private ImageView img_way2;
	private ImageView img_way1;
	/**
	 * 0, 1 or 2, set by the three rent-way images in the popup and sent in the request JSON.
	 */
	private int rentType = 0;
	private PopupWindow popupWindow;
	private EditText edt_MaxMoney;
	private EditText edt_MinMoney;
	private EditText edt_MaxArea;
	private EditText edt_MinArea;
	/**
	 * Filter bounds are kept as strings. "0" applies until the popup is submitted, and the area
	 * bounds stay "0" for the wanted variant because its area inputs are hidden.
	 */
	private String minMoney = "0";
	private String maxMoney = "0";
	private String minArea = "0";
	private String maxArea = "0";
	private SeekBar skb_SeekBarDistance;
	private TextView txt_SeekBarDistance;
	private String distance = "";
	private String order = "";
	private ScrollView sv_popu;

	private String housePrice = "房价";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pull_to_refresh);
		// The order matters: initView registers this activity as the loader's callback target
		// before initData starts the first load.
		initView();
		initData();
		initPopupWindow();
	}

	private void initView() {
		MyApplication.setPath(REQUEST_PATH);
		
		// The callback target is a static field, so the loader reports to the most recently
		// created list screen. handle() reads the wantedList field, so every caller assigns
		// wantedList before calling execute.
		GetDataForRadarWantedList.handle = this;
		TextView titleView = (TextView) findViewById(R.id.title_view);
		titleView.setText(TITLE_STRING);
		refreshListView = (PullToRefreshListView) findViewById(R.id.pull_list);
		refreshListView = (PullToRefreshListView) findViewById(R.id.pull_list);
		// Mode BOTH enables both listeners below: pull down to reload and pull up to append.
		refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		listView = refreshListView.getRefreshableView();
		refreshListView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载");
		setListenerForRefreshListView();
	}

	private void setListenerForRefreshListView() {
		refreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// A pull down clears the list and resets order to "" before reloading. The
						// current money, area, rent-type and distance filters are kept.
						if (list != null) {
							list.clear();
						}
						order = "";
						isLoad = true;
						GetDataForRadarWantedList wantedList = new GetDataForRadarWantedList(
								WantedListActivity.this, 0, 10, isLoad, list,
								Util.createRequestJsonObject(minMoney,
										maxMoney, minArea, maxArea, rentType),
								distance, order);
						WantedListActivity.this.wantedList = wantedList;
						wantedList.execute(REQUEST_PATH);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// The loader gets the current list size and 5 here, where a reload passes
						// 0 and 10. So after a first page of 10 rows, the next request starts at
						// 10 and asks for 5 more.
						GetDataForRadarWantedList wantedList = new GetDataForRadarWantedList(
								WantedListActivity.this, list.size(), 5, isLoad, list,
								Util.createRequestJsonObject(minMoney,
										maxMoney, minArea, maxArea, rentType),
								distance, order);
						WantedListActivity.this.wantedList = wantedList;
						wantedList.execute(REQUEST_PATH);
					}
				});
		refreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long rowId) {
				// The code subtracts 1 from the position, so row 0 of the refreshable view is not
				// a data row. For example, tapping position 3 opens list item 2.
				String id = (String) list.get(position - 1).get("id");
				Intent intent = new Intent(context, RadarDetailActivity.class);
				intent.putExtra("typeId", TYPE_ID);
				// Only the rent and second-hand variants send the "distanceOfTwoPoint" value of
				// the row.
				if (!REQUEST_PATH.equals(REQUEST_PATH_WANTED)) {
					String distance = (String) list.get(position - 1).get(
							"distanceOfTwoPoint");
					intent.putExtra("distanceOfTwoPoint", distance);
				}
				intent.putExtra("id", id);
				intent.putExtra("client_or_radar", "radar");
				intent.putExtra("title_string", TITLE_STRING_DETAIL);
				intent.putExtra("request_detail_path", REQUEST_PATH);
				WantedListActivity.this.startActivity(intent);
			}
		});
	}

	private void initData() {
		// 初始化，可以包括筛选数据
		distance = SharedPreferenceUtil.getInstance().getRadarDistance();
		GetDataForRadarWantedList wantedList = new GetDataForRadarWantedList(
				WantedListActivity.this, 0, 10, isLoad, list,
				Util.createRequestJsonObject(minMoney, maxMoney, minArea,
						maxArea, rentType), distance, order);
		WantedListActivity.this.wantedList = wantedList;
		wantedList.execute(REQUEST_PATH);
	}

	@Override
	public void handle() {
		// isLoad is copied back from the loader on every result, and the next request is built
		// with it.
		isLoad = wantedList.getIsLoad();
		// The first result creates the adapter over the shared list. Later results only need
		// notifyDataSetChanged and end the pull animation, because the loader has already changed
		// the list in place.
		if (adapter == null) {
			adapter = new RadarWantedListAdapter(this, list);
			listView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
			refreshListView.onRefreshComplete();
		}
	}

	public void title_button(View v) {
		this.finish();
	}

	private void initPopupWindow() {
		root = LayoutInflater.from(this).inflate(R.layout.popu_window, null);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		img_way1 = (ImageView) root.findViewById(R.id.iv_way1);
		img_way2 = (ImageView) root.findViewById(R.id.iv_way2);
		img_way3 = (ImageView) root.findViewById(R.id.iv_way3);
		sv_popu = (ScrollView) root.findViewById(R.id.sv_popu);

		skb_SeekBarDistance = (SeekBar) root
				.findViewById(R.id.seekbar_distance);
		txt_SeekBarDistance = (TextView) root
				.findViewById(R.id.seekbar_tv_distance);
		edt_MaxMoney = (EditText) root.findViewById(R.id.ed_money_max);
		edt_MinMoney = (EditText) root.findViewById(R.id.ed_money_min);
		// In the wanted variant the area rows are hidden and the area EditTexts are never looked
		// up, so they stay null. The submit branch in onClick checks the same title before reading
		// them.
		if (TITLE_STRING.equals(TITLE_STRING_WANTED)) {
			root.findViewById(R.id.rl_title_area).setVisibility(View.GONE);
			root.findViewById(R.id.rl_area).setVisibility(View.GONE);
		} else {
			edt_MaxArea = (EditText) root.findViewById(R.id.ed_area_max);
			edt_MinArea = (EditText) root.findViewById(R.id.ed_area_min);
		}
		// The second-hand variant changes the money unit label, hides the rent-way choice so
		// rentType stays 0, and relabels the money row with housePrice.
		if (TITLE_STRING.equals(TITLE_STRING_SECOND)) {
			TextView textview_money = (TextView) root
					.findViewById(R.id.textview_money);
			textview_money.setText("万元");
		}
		img_way1.setOnClickListener(this);
		img_way2.setOnClickListener(this);
		img_way3.setOnClickListener(this);
		// The three sort buttons belong to the activity's own layout, not the popup, so they are
		// found through the activity.
		findViewById(R.id.order1).setOnClickListener(this);
		findViewById(R.id.order2).setOnClickListener(this);
		findViewById(R.id.order3).setOnClickListener(this);
		root.findViewById(R.id.commit).setOnClickListener(this);
		// Multiplying by 5 and then dividing by 5 leaves the full screen width.
		int width = dm.widthPixels * 5 / 5;
		popupWindow = new PopupWindow(root, width,
				ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindow.setAnimationStyle(R.style.popwin_anim_style);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setTouchable(true);
		popupWindow.setFocusable(true);
		// The popup is given a background drawable together with outside-touchable and focusable
		// settings.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		// Util links the distance seek bar to its text view. The submit branch reads the distance
		// back from that text.
		Util.setSeekBarChangeListener(skb_SeekBarDistance,
				txt_SeekBarDistance);
		if (REQUEST_PATH.equals(REQUEST_PATH_SECOND)) {
			root.findViewById(R.id.rent_way).setVisibility(View.GONE);
			root.findViewById(R.id.ll_rent_way).setVisibility(View.GONE);
			TextView tvMoney = (TextView) root.findViewById(R.id.money);
			tvMoney.setText(housePrice);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.order1:
			// Both sort buttons reload from the start with the new order and keep the other
			// filters. A later pull down resets order to "".
			order = "trust_degree";
			requestFiltrateData();
			break;
		case R.id.order2:
			order = "publish_time";
			requestFiltrateData();
			break;
		case R.id.order3:
			// Opens the filter popup under the title bar, scrolled back to the top.
			popupWindow.showAsDropDown( findViewById(R.id.title_bar), 0, 0);
			sv_popu.scrollTo(0, 0);
			break;
		case R.id.iv_way1:
			// Every image is first reset to unchecked, so only the tapped rent way shows as
			// checked.
			initWayChoose();
			img_way1.setImageResource(R.drawable.checked);
			rentType = 0;
			break;
		case R.id.iv_way2:
			initWayChoose();
			img_way2.setImageResource(R.drawable.checked);
			rentType = 1;
			break;
		case R.id.iv_way3:
			initWayChoose();
			img_way3.setImageResource(R.drawable.checked);
			rentType = 2;
			break;
		case R.id.commit:
			// The filters are not applied until submit. The popup closes, the bounds are read from
			// the inputs, and the list is reloaded from the start.
			isLoad = true;
			popupWindow.dismiss();
			Util.initEditTextValue(this, edt_MaxMoney, edt_MinMoney);
			minMoney = edt_MinMoney.getText().toString();
			maxMoney = edt_MaxMoney.getText().toString();

			if (!TITLE_STRING.equals(TITLE_STRING_WANTED)) {
				Util.initEditTextValue(this, edt_MaxArea, edt_MinArea);
				minArea = edt_MinArea.getText().toString();
				maxArea = edt_MaxArea.getText().toString();
			}

			// 去掉距离文本末尾的单位
			distance = txt_SeekBarDistance.getText().toString();
			// Drops the last character of the distance label. For example, a three-character label
			// keeps its first two characters.
			distance = distance.substring(0, distance.length() - 1);
			Log.i("distance", "" + distance);
			// If nothing is left after the last character is dropped, the distance saved in shared
			// preferences is used.
			if (distance.equals("")) {
				distance = SharedPreferenceUtil.getInstance().getRadarDistance();
				Log.i("shared_distance", distance);
			}

			requestFiltrateData();

			break;

		default:
			break;
		}
	}

	/**
	 * Clearing the list first makes the new results replace the old rows instead of being
	 * appended. The request passes the current isLoad, which only a pull down and submit reset to
	 * true.
	 */
	private void requestFiltrateData() {
		if (list != null) {
			list.clear();
		}
		GetDataForRadarWantedList wantedList = new GetDataForRadarWantedList(
				WantedListActivity.this, 0, 10, isLoad, list,
				Util.createRequestJsonObject(minMoney,
						maxMoney, minArea, maxArea, rentType),
				distance, order);
		WantedListActivity.this.wantedList = wantedList;
		wantedList.execute(REQUEST_PATH);
	}

	/**
	 * Resets all three rent-way images, so the caller can then mark a single one as checked.
	 */
	private void initWayChoose() {
		img_way1.setImageResource(R.drawable.unchecked);
		img_way2.setImageResource(R.drawable.unchecked);
		img_way3.setImageResource(R.drawable.unchecked);
	}

}
