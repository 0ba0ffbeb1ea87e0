/*
 * Shows a pull-to-refresh list of second-hand house listings, fetched from the server over
 * JSON-RPC in pages of ten rows. Each page is cached in ACache under the user account plus
 * cacheKind plus a page index. onCreateView either fetches page 0 with GetDataFromServer or reuses
 * the cached page 0 through initData, and both paths end in handleListview, which rebuilds the
 * shared data list and binds a HouseListAdapter. Pulling down runs GetDataTask, which removes the
 * cached pages and reloads page 0. Pulling up runs LoadMore, which appends the next page from the
 * cache or the server. The flags FirstLoad, isLoad and isCache and the counter cacheNum are shared
 * by all three tasks and decide whether more pages are requested.
 */
package com.telverio.weagent.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.telverio.weagent.R;
import com.telverio.weagent.activity.Addes;
import com.telverio.weagent.activity.HouseOfSecondDetail;
import com.telverio.weagent.activity.Login;
import com.telverio.weagent.adapter.HouseListAdapter;
import com.telverio.weagent.app.MyApplication;
import com.telverio.weagent.ui.pulltorefresh.library.PullToRefreshBase;
import com.telverio.weagent.ui.pulltorefresh.library.PullToRefreshListView;
import com.telverio.weagent.util.ACache;
import com.telverio.weagent.util.JSONRPCClientTools;
import com.telverio.weagent.util.SharedPreferenceUtil;
import com.telverio.weagent.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemFragment2 extends BaseFragment {
	public static final String LoadFinishMention = "已加载全部数据";
	public static final String DataEmptySet = "没有数据";
	public static final String WaitForNewHouse = "加载二手房信息";
	public static final String LoadingNewHouseRecord = "加载二手房信息";
	/**
	 * Compared with the server's "code" field, and also used as the task result for a failed or
	 * unparsable reply.
	 */
	public static final String NETERROR = "SERVERERROR";
	public static final String DataEmptyMention = "没有更多数据啦";
	public static final String NONET = "网络不可用，请检查网络设置。";
	public static final String NETERRORMENTION = "网络错误";

	private SharedPreferenceUtil mSharedPreferenceUtil = new SharedPreferenceUtil();
	private String path = "http://203.0.113.10/Home/Useds";
	private JSONArray ResponseForSecondHouse;
	private PullToRefreshListView listView;
	private HouseListAdapter adapter;
	/**
	 * Row maps shown by the adapter. The same list instance is handed to HouseListAdapter and
	 * refilled in place by getData and appendToData, so notifyDataSetChanged sees the changes.
	 */
	private List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
	private SharedPreferences sp;
	private MyApplication app;
	private String userId;

	private String IMG_BASE_URL = "http://images.example/gallery/";
	private JSONArray jsonArrayForSecondLoad;
	/**
	 * Stays true until LoadMore receives a page with fewer than ten rows; after that LoadMore
	 * stops requesting pages.
	 */
	public boolean isLoad = true;
	/**
	 * Set to false when the first page from GetDataFromServer has fewer than ten rows, which makes
	 * LoadMore return 0 at once; GetDataTask sets it back to true.
	 */
	public boolean FirstLoad = true;
	private ACache aCache;
	/**
	 * True when page 0 came from the cache in initData, so LoadMore looks for later cached pages
	 * before asking the server.
	 */
	private boolean isCache = false;
	private String cacheUserAccount = "";
	private String cacheKind = "ItemFragmentForSecond";
	/**
	 * Index of the last page appended to the list; the next cached page is looked up at cacheNum +
	 * 1.
	 */
	private int cacheNum = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mSharedPreferenceUtil = SharedPreferenceUtil.getInstance();
		aCache = ACache.get(getActivity());
		sp = getActivity().getSharedPreferences("weAgent", Context.MODE_PRIVATE);
		mSharedPreferenceUtil.setUser(sp);
		cacheUserAccount = mSharedPreferenceUtil.getUserAccount();

		Util.initImageLoader(getActivity());
		View conView = inflater.inflate(R.layout.interlistview, container, false);
		listView = (PullToRefreshListView) conView.findViewById(R.id.list);

		userId = mSharedPreferenceUtil.getUserId();
		app = (MyApplication) getActivity().getApplication();

		// A param of 100 forces a server fetch; any other value lets initData reuse the cached
		// first page.
		if (app.getparam() == 100) {
			GetDataFromServer getDataFromServer = new GetDataFromServer();
			getDataFromServer.execute(path);
		} else {
			initData();
		}

		return conView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	public void initData() {
		// Page 0 is stored under account + cacheKind + "0"; a cache hit skips the network
		// entirely.
		if (aCache.getAsJSONArray(cacheUserAccount + cacheKind + "0") != null&&!aCache.getAsJSONArray(cacheUserAccount + cacheKind + "0").equals("")) {
			isCache = true;
			ResponseForSecondHouse = aCache.getAsJSONArray(cacheUserAccount + cacheKind + "0");
			handleListview();
		} else {
			GetDataFromServer getDataFromServer = new GetDataFromServer();
			getDataFromServer.execute(path);
		}
	}

	public class GetDataFromServer extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... arg0) {
			// Runs on the background thread and empties the list before the request, so the error
			// paths show an empty list.
			if (data != null) {
				data.clear();
			}
			JSONObject jsonObject = new JSONObject();
			String result;
			try {
				jsonObject.put("diploma", mSharedPreferenceUtil.getDiploma());
				jsonObject.put("start", "0");
				jsonObject.put("length", "10");

				String response = new JSONRPCClientTools().getResponse(path, jsonObject.toString(),
						"index");
				JSONObject resJsonObj1 = new JSONObject(response);
				// An invalid diploma schedules a switch to Login on the UI thread and returns
				// "000103", which onPostExecute deliberately ignores.
				if (!MyApplication.isDiplomaValid(resJsonObj1.getString("code"))) {
					getActivity().runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(mActivity, "证书失效，请重新登录", Toast.LENGTH_SHORT).show();
							Intent intent = new Intent(getActivity(), Login.class);
							startActivity(intent);
							getActivity().finish();
						}
					});
					return "000103";
				}

				Log.i("secondhouse_code", resJsonObj1.getString("code"));
				if (resJsonObj1.getString("code").equals(NETERROR)) {
					result = NETERROR;
				} else if (resJsonObj1.getString("code").equals("150101")) {
					result = "150101";
				} else {
					ResponseForSecondHouse = resJsonObj1.getJSONArray("result");
					// cacheKind + 0 builds the same key as the "0" string used in initData, so the
					// next start can find this page.
					aCache.put(cacheUserAccount + cacheKind + 0, ResponseForSecondHouse);
					// Fewer than ten rows means the first page already holds everything; for
					// example, 7 rows set FirstLoad to false.
					if (ResponseForSecondHouse.length() < 10) {
						FirstLoad = false;
					}
					result = ResponseForSecondHouse.toString();
					System.out.println(result);
				}

			} catch (JSONException e) {
				e.printStackTrace();
				// Any JSON failure is reported the same way as a server error.
				result = "SERVERERROR";
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result.equals(DataEmptyMention)) {
				Toast.makeText(mActivity, "没有更多数据啦", Toast.LENGTH_SHORT).show();
			} else if (result.equals(NETERROR)) {
				Toast.makeText(mActivity, NETERRORMENTION, Toast.LENGTH_SHORT).show();
				ListViewLoadingPullRefresh(data);
			} else if (result.equals("150101")) {
				ListViewLoadingPullRefresh(data);
			} else if (result.equals("000103")) {
				// 已转到登录界面
			} else {
				Log.i("result", result);
				handleListview();
			}

		}
	}

	/**
	 * Rebuilds the rows from ResponseForSecondHouse, then installs the listeners and a new
	 * adapter.
	 */
	private void handleListview() {
		data = getData();
		ListViewLoadingPullRefresh(data);

	}

	/**
	 * 显示刷新listview
	 */
	private void ListViewLoadingPullRefresh(List<Map<String, Object>> data) {
		// 设置拉动模样：既可以从顶端下拉也可以从底端上拉，或者两者皆可[BOTH]。
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		// 上拉时的提示
		listView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载");
		// 如果listview中没有数据，出现的提示文字
		initTextWhenListViewEmpty();
		// 设置监听事件
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pulling down reloads the first page and resets the paging state.
				new GetDataTask().execute(path);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pulling up appends the next page below the current rows.
				new LoadMore().execute(path);
			}
		});

		// 初始化适配器
		adapter = new HouseListAdapter(mActivity, data, path, cacheUserAccount + cacheKind, HouseOfSecondDetail.class);

		// 为listview设置适配器
		ListView actualListView = listView.getRefreshableView();
		// The adapter goes on the inner ListView returned by getRefreshableView, not on the
		// pull-to-refresh wrapper.
		actualListView.setAdapter(adapter);

	}

	/**
	 * 如果listview中没有数据，出现的提示文字
	 */
	private void initTextWhenListViewEmpty() {
		// Built in code and added to the list's parent so setEmptyView can show it while the
		// adapter has no rows; tapping it opens Addes.
		TextView emptyView = new TextView(mActivity);
		emptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		emptyView.setGravity(Gravity.CENTER);
		emptyView.setText("快来发布您的第一套二手房");
		emptyView.setVisibility(View.GONE);
		((ViewGroup) listView.getParent()).addView(emptyView);
		listView.setEmptyView(emptyView);
		emptyView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(mActivity, Addes.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * Returns the same data list after emptying it and refilling it from ResponseForSecondHouse.
	 */
	private List<Map<String, Object>> getData() {
		if (data != null) {
			data.clear();
		}
		return appendToData(ResponseForSecondHouse);
	}

	/**
	 * Turns each JSON item into a display map and adds it to data without clearing it first. For
	 * example, area "85.00" becomes "85㎡", total_price "120.00" becomes "120万", and "120.50" has
	 * no ".00" so it gets "万" appended as "120.50万".
	 */
	private List<Map<String, Object>> appendToData(JSONArray ResponseForHouseOrLoad) {
		try {
			// A JSONException on any item ends the loop; rows added before it stay in data.
			for (int i = 0; i < ResponseForHouseOrLoad.length(); i++) {
				JSONObject item = ResponseForHouseOrLoad.getJSONObject(i);
				String video_id = item.getString("video");
				String id = item.getString("id");
				String title = item.getString("title");
				String community = item.getString("pname");
				// layout holds at least three values, for example [3,2,1], joined with the room,
				// hall and bath markers.
				String layout = item.getJSONArray("layout").getString(0) + "室"
						+ item.getJSONArray("layout").getString(1) + "厅"
						+ item.getJSONArray("layout").getString(2) + "卫";
				String area = item.getString("area");
				String total_price = item.getString("total_price");
				String create_at = item.getString("create_at");
				String property_id = item.getString("property_id");

				String img = "";
				if (item.getJSONArray("gallery").length() == 0) {
					img = "";
					Log.d("img_name", "no_img");
				} else {
					Log.d("img_name", "have_img");
					img = item.getJSONArray("gallery").getJSONObject(0)
							.getString("path");
					// The image URL is the base + userId + "/" + the path of the first gallery
					// entry; an empty gallery leaves img empty.
					img = IMG_BASE_URL + userId + "/" + img;
				}

				// Community names longer than six characters are cut to their first six.
				if (community.length() > 6) {
					community = community.substring(0, 6);
				}
				area = area.replace(".00", "㎡");
				total_price = total_price.replace(".00", "万");
				if (!total_price.endsWith("万"))
					total_price = total_price + "万";
				// Only the first 10 characters of create_at are kept.
				create_at = create_at.substring(0, 10);

				Map<String, Object> map = new HashMap<String, Object>();
				map.put("Htype", "used");
				map.put("id", id);
				map.put("img", img);
				map.put("title", title);
				map.put("community", community);
				map.put("layout", layout);
				map.put("area", area);
				map.put("total_price", total_price);
				map.put("create_at", create_at);
				map.put("video_id", video_id);
				map.put("property_id", property_id);
				Log.d("House_map", map.toString());
				data.add(map);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return data;
	}

	/**
	 * 从服务器取回数据
	 */
	private class GetDataTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			Log.i("GetDataTask", "isDoingBackground");

			String result = "";
			// Without a network it returns NONET before touching the cache, so the cached pages
			// survive.
			if (!Util.isNetworkAvailable(getActivity())) {
				return NONET;
			}

			// Resets the paging state so the next LoadMore continues after page 0.
			isCache = false;
			cacheNum = 0;
			isLoad = true;
			FirstLoad = true;
			// Removes pages 0, 1, 2 and so on up to the first missing index.
			for (int i = 0; aCache.getAsJSONArray(cacheUserAccount + cacheKind + i) != null; i++) {
				aCache.remove(cacheUserAccount + cacheKind + i);
			}

			JSONObject RequestJsonObject = new JSONObject();
			JSONObject LimitJsonObject = new JSONObject();
			try {
				RequestJsonObject.put("diploma", mSharedPreferenceUtil.getDiploma());

				// Unlike GetDataFromServer, the paging values go in a nested limit object as
				// numbers.
				LimitJsonObject.put("start", 0);
				LimitJsonObject.put("length", 10);
				RequestJsonObject.put("limit", LimitJsonObject);

				String response = new JSONRPCClientTools().getResponse(params[0], RequestJsonObject.toString(),
						"index");
				JSONObject jsonObject3 = new JSONObject(response);
				Log.i("refresh_code", jsonObject3.getString("code").toString());
				if (jsonObject3.getString("code").equals(NETERROR)) {
					return NETERROR;
				} else if (jsonObject3.getString("code").equals("")) {
					return DataEmptyMention;
				} else if (jsonObject3.getString("code").equals("150101")) {
					return "150101";
				} else {
					ResponseForSecondHouse = jsonObject3.getJSONArray("result");
					aCache.put(cacheUserAccount + cacheKind + 0, ResponseForSecondHouse);
					result = ResponseForSecondHouse.toString();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				result = NETERROR;
			}

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result.equals(NONET)) {
				listView.onRefreshComplete();
			} else if (result.equals(NETERROR)) {
				listView.onRefreshComplete();
			} else if (result.equals(DataEmptyMention)) {
				Toast.makeText(mActivity, DataEmptyMention, Toast.LENGTH_SHORT).show();
				data.clear();
				adapter.notifyDataSetChanged();
				listView.onRefreshComplete();
			} else if (result.equals("150101")) {
				Toast.makeText(mActivity, "未搜索到您发布的二手房", Toast.LENGTH_SHORT).show();
				data.clear();
				adapter.notifyDataSetChanged();
				listView.onRefreshComplete();
			} else {
				// getData refills the adapter's own list before it is notified.
				data = getData();
				adapter.notifyDataSetChanged();

				listView.onRefreshComplete();
			}
		}
	}

	/**
	 * 上拉加载
	 */
	private class LoadMore extends AsyncTask<String, Void, Integer> {
		@Override
		protected Integer doInBackground(String... arg0) {
			JSONObject jsonObject2 = new JSONObject();
			// FirstLoad is false when page 0 was short, so the task returns 0, meaning everything
			// is loaded.
			if (!FirstLoad) {
				return 0;
			}
			// With a cached page 0, the cached page at cacheNum + 1 is used when it exists, and
			// cacheNum advances as it is read.
			if (isCache && isLoad)
				if (aCache.getAsJSONArray(cacheUserAccount + cacheKind + (cacheNum + 1)) != null) {
					jsonArrayForSecondLoad = aCache
							.getAsJSONArray(cacheUserAccount + cacheKind + (++cacheNum));
					// A cached page of up to ten rows returns 2 so it gets appended; a short page
					// also ends paging.
					if (jsonArrayForSecondLoad.length() < 10) {
						isLoad = false;
						return 2;
					} else if (jsonArrayForSecondLoad.length() == 10) {
						return 2;
					}
					try {
						jsonObject2.put("diploma", mSharedPreferenceUtil.getDiploma());
						jsonObject2.put("start", data.size());
						jsonObject2.put("length", 10);
						jsonObject2.put("order", "default");

						String tempResponse = new JSONRPCClientTools().getResponse(path, jsonObject2.toString(),
								"index");
						final JSONObject jsonObject3 = new JSONObject(tempResponse);
						if (jsonObject3.getString("code").equals(NETERROR)) {
							return 1;
						} else if (jsonObject3.getString("code").equals("")) {
							return 3;
						} else {
							jsonArrayForSecondLoad = jsonObject3.getJSONArray("result");
							aCache.put(cacheUserAccount + cacheKind + (++cacheNum), jsonArrayForSecondLoad);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (jsonArrayForSecondLoad.length() < 10) {
						isLoad = false;
						return 2;
					} else if (jsonArrayForSecondLoad.length() == 10) {
						return 2;
					}
				}
			// When no cached page is used, the server is asked for rows starting at the current
			// row count; for example, 10 rows shown give start 10.
			if (isLoad) {
				try {
					jsonObject2.put("diploma", mSharedPreferenceUtil.getDiploma());
					jsonObject2.put("start", data.size());
					jsonObject2.put("length", 10);

					String tempResponse = new JSONRPCClientTools().getResponse(path, jsonObject2.toString(),
							"index");
					final JSONObject jsonObject3 = new JSONObject(tempResponse);
					if (jsonObject3.getString("code").equals(NETERROR)) {
						return 1;
					} else if (jsonObject3.getString("result").equals("")) {
						// An empty result string returns 3, which shows the no-more-data toast.
						return 3;
					} else {
						jsonArrayForSecondLoad = jsonObject3.getJSONArray("result");
						// The fetched page is cached at the next index so a later cached session
						// can replay it.
						cacheNum++;
						aCache.put(cacheUserAccount + cacheKind + cacheNum, jsonArrayForSecondLoad);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					return 1;
				}
				if (jsonArrayForSecondLoad.length() < 10) {
					isLoad = false;
					return 2;
				} else if (jsonArrayForSecondLoad.length() == 10) {
					return 2;
				}
			}
			// Reached when isLoad is already false, and reported as all data loaded.
			return 0;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// Result codes: 1 means a network or parse failure, 0 nothing more to load, 3 an empty
			// result, and 2 rows waiting in jsonArrayForSecondLoad.
			if (result == 1) {
				listView.onRefreshComplete();
			} else if (result == 0) {
				Toast.makeText(mActivity, LoadFinishMention, Toast.LENGTH_SHORT).show();
				listView.onRefreshComplete();
			} else if (result == 3) {
				Toast.makeText(mActivity, DataEmptyMention, Toast.LENGTH_SHORT).show();
				listView.onRefreshComplete();
			} else if (result == 2) {
				// The new page is appended after the existing rows rather than replacing them.
				appendToData(jsonArrayForSecondLoad);
				adapter.notifyDataSetChanged();
				listView.onRefreshComplete();
			} else {
				listView.onRefreshComplete();
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		System.out.println("start" + app.getparam());
		// A param of 200 triggers a full refresh every time the fragment starts, once an adapter
		// exists.
		if (app.getparam() == 200 && adapter != null) {
			new GetDataTask().execute(path);
		}
	}
}
