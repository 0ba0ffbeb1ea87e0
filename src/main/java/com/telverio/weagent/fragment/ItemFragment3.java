/*
 * Shows the user's rental listings in a pull-to-refresh list that refreshes from the top and loads
 * more pages from the bottom. onCreateView either fetches the first page from the JSON-RPC
 * endpoint through GetDataFromServer or, through initData, reuses page 0 from ACache when it is
 * present. Pages of up to 10 items are cached under the key account + "ItemFragmentForRent" + page
 * index; GetDataTask deletes those pages and refetches page 0, and LoadMore reads the next cached
 * page or asks the server from offset data.size(). appendToData turns each JSON item into a map
 * row in the shared `data` list, and the fields isCache, isLoad, FirstLoad and cacheNum, shared by
 * the tasks, decide whether load-more reads the cache, calls the server or stops.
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
import com.telverio.weagent.activity.Addcz;
import com.telverio.weagent.activity.HouseOfRentDetail;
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

/*************************************************
 * 加载出租房信息的Fragment
 * 
 * 刷新扩展成为 双向刷新
 ***************************************************/
public class ItemFragment3 extends BaseFragment {

	/**
	 * Created in ListViewLoadingPullRefresh and null until then, which is why onStart checks it
	 * before starting a refresh that calls notifyDataSetChanged.
	 */
	private HouseListAdapter adapter;

	/**
	 * getData and appendToData both return this same list object, so `data = getData()` leaves the
	 * field pointing at the list that was handed to the adapter.
	 */
	private List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();

	// 用于初始化数据的Json数组
	private JSONArray ResponseForRentHouse;

	// 用于上拉加载更多的
	private JSONArray jsonArrayForRentLoad;

	private PullToRefreshListView listView;

	/**
	 * Replaced in onCreateView by the SharedPreferenceUtil singleton before any account, user id
	 * or diploma is read.
	 */
	private SharedPreferenceUtil mSharedPreferenceUtil = new SharedPreferenceUtil();

	// 路径
	private String path = "http://203.0.113.10/Home/Rents";
	/**
	 * Prefix for image addresses: base + userId + "/" + the first gallery path, so user "7" with
	 * path "a.jpg" gives base + "7/a.jpg".
	 */
	private String IMG_BASE_URL = "http://images.example/gallery/";

	/*--------------------------- 提示信息------------------------- */
	public static final String WaitForNewHouse = "加载出租房信息";
	public static final String LoadingNewHouseRecord = "加载出租房信息";
	/**
	 * Used both as the code compared against the server's "code" field and as the failure result
	 * that the tasks return internally.
	 */
	public static final String NETERROR = "SERVERERROR";
	public static final String LoadFinishMention = "已加载全部数据";
	public static final String NONET = "网络不可用，请检查网络设置。";
	public static final String DataEmptyMention = "没有更多数据啦";
	public static final String NETERRORMENTION = "网络错误";
	public static final String DataEmptySet = "没有数据";

	
	private MyApplication app;
	private String userId;

	/*--------------------------- 缓存数据------------------------- */

	private ACache aCache;

	/**
	 * Private preferences file "weAgent", handed to mSharedPreferenceUtil so it can read the
	 * stored account, id and diploma.
	 */
	private SharedPreferences sp;

	// 默认为false，第一次加载没有缓存信息
	private boolean isCache = false;

	// 假设cacheForRent = UserAccount + "ItemFragmentForRent"
	private String cacheUserAccount = "";

	/**
	 * Cache key suffix; for account "u1" the first page lives under "u1ItemFragmentForRent0" and
	 * the next under "u1ItemFragmentForRent1".
	 */
	private String cacheKind = "ItemFragmentForRent";

	/**
	 * Index of the last page put into the list; pull-down resets it to 0 and each newly fetched
	 * page is cached at cacheNum + 1.
	 */
	private int cacheNum = 0;

	/**
	 * Turns false once a page with fewer than 10 items arrives, after which LoadMore sends no
	 * request and reports everything loaded; pull-down sets it back to true.
	 */
	public boolean isLoad = true;

	/**
	 * Set false when the first server page has fewer than 10 items so LoadMore returns at once;
	 * GetDataTask resets it to true.
	 */
	public boolean FirstLoad = true;

	/**
	 * The order matters: the account and user id must be read before any task runs, because cache
	 * keys and image addresses are built from them, and listView must be found before the tasks'
	 * callbacks touch it.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// 获取单例模式SharedPreferenceUtil
		mSharedPreferenceUtil = SharedPreferenceUtil.getInstance();
		aCache = ACache.get(getActivity());

		sp = getActivity().getSharedPreferences("weAgent", Context.MODE_PRIVATE);

		mSharedPreferenceUtil.setUser(sp);

		cacheUserAccount = mSharedPreferenceUtil.getUserAccount();

		// 初始化ImageLoader
		Util.initImageLoader(getActivity());

		View conView = inflater.inflate(R.layout.interlistview, container,
				false);
		listView = (PullToRefreshListView) conView.findViewById(R.id.list);

		userId = mSharedPreferenceUtil.getUserId();
	
		app = (MyApplication) getActivity().getApplication();
		// When getparam() returns 100 the cache is skipped and the first page is fetched from the
		// server; any other value goes through initData, which prefers the cache.
		if ((app.getparam()) == 100) {
			
			GetDataFromServer getDataFromServer = new GetDataFromServer();
			getDataFromServer.execute(path);
		} else {
			initData();
		}

		return conView;
	}

	

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	/**
	 * Tests only page 0 of the cache: if it exists the list is built from it without a request,
	 * otherwise the server is asked.
	 */
	public void initData() {
		// 完成以下的逻辑：

		// 判断是否有Cache，如果有则从Cache加载

		// 如果没有则从服务器端加载

		if (aCache.getAsJSONArray(cacheUserAccount + cacheKind + "" + 0) == null
				|| aCache.getAsJSONArray(
						cacheUserAccount + cacheKind + "" + 0).equals("")) {

			// 说明客户端没有做过相应的缓存。是第一次去缓存

			// 则从服务器端加载出租房信息

			GetDataFromServer getDataFromServer = new GetDataFromServer();

			getDataFromServer.execute(path);

		} else {

			// Lets LoadMore read pages 1, 2, … from the cache before falling back to the server.
			isCache = true;

			ResponseForRentHouse = aCache.getAsJSONArray(cacheUserAccount
					+ cacheKind + "" + 0);

			handleListview();

		}

	}

	/**
	 * Rebuilds the rows from ResponseForRentHouse and then wires the list; used by both the cache
	 * path and a successful first server fetch.
	 */
	private void handleListview() {

		data = getData();

		ListViewLoadingPullRefresh(data);

		/*
		 * 通过注入一个Mode来设置刷新的方向| Mode | Description | | PULL_FROM_START | Only
		 * allow Pull-to-Refresh from the start of the list. | | PULL_FROM_END
		 * | Only allow Pull-to-Refresh from the end of the list. | | BOTH | Allow
		 * Pull-to-Refresh from both the start and end of a list. | | DISABLED |
		 * Disable Pull-to-Refresh. |
		 */

	}

	/**
	 * BOTH mode means a pull from the top runs GetDataTask and a pull from the bottom runs
	 * LoadMore. Each call creates a new adapter and adds another empty view.
	 */
	private void ListViewLoadingPullRefresh(List<Map<String, Object>> data) {

		listView.setMode(PullToRefreshBase.Mode.BOTH);

		// The (false, true) proxy changes only the bottom loading layout, so just the pull-up
		// label is replaced.
		listView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载");

		// 在listview很空的时候,需要显示文本表示没有值
		// 没有值的时候的提醒
		initTextWhenListViewEmpty();

		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {

				new GetDataTask().execute(path);

			}

			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {

				new LoadMore().execute(path);
			}
		});

		adapter = new HouseListAdapter(mActivity, data, path, cacheUserAccount+cacheKind,HouseOfRentDetail.class);

		ListView actualListView = listView.getRefreshableView();

		actualListView.setAdapter(adapter);

	}

	/**
	 * The hint is added to the list's parent, which must be a ViewGroup, and registered as the
	 * empty view so it appears only while the adapter has no rows; tapping it opens Addcz.
	 */
	private void initTextWhenListViewEmpty() {
		TextView emptyView = new TextView(mActivity);
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		emptyView.setLayoutParams(lp);
		emptyView.setGravity(Gravity.CENTER);
		emptyView.setText("快来发布您的第一套出租房");
		// Starts hidden; setEmptyView takes over its visibility from here.
		emptyView.setVisibility(View.GONE);
		((ViewGroup) listView.getParent()).addView(emptyView);
		listView.setEmptyView(emptyView);

		emptyView.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(mActivity, Addcz.class);
				startActivity(intent);

			}
		});

	}

	/**
	 * Clears and refills from ResponseForRentHouse, so after this the list holds only the first
	 * page and loaded-more pages are dropped.
	 */
	private List<Map<String, Object>> getData() {

		if (data != null) {

			data.clear();
		}
		return appendToData(ResponseForRentHouse);
	}

	/**
	 * 把服务器返回的出租房Json数组转换后追加到data中
	 * @param ResponseForHouseOrLoad
	 * @return
	 */
	private List<Map<String, Object>> appendToData(
			JSONArray ResponseForHouseOrLoad) {
		
		// A JSONException on any item ends the loop; items already added stay in data and the list
		// is still returned.
		try {
			// Declared outside the loop, so a decoration value other than 0, 1 or 2 keeps the
			// previous item's label (empty for the first item).
			String decoration_in_areaplace = "";

			for (int i = 0; i < ResponseForHouseOrLoad.length(); i++) {

				JSONObject item = ResponseForHouseOrLoad.getJSONObject(i);
				System.out.println(item);
				String video_id = item.getString("video");
				String id = item.getString("id");
				String title = item.getString("title"); // 标题
				String community = item.getString("pname"); // 小区名

				// Joins the first three layout entries, so [2,1,1] becomes "2室1厅1卫".
				String layout = item.getJSONArray("layout").getString(0) + "室"
						+ item.getJSONArray("layout").getString(1) + "厅"
						+ item.getJSONArray("layout").getString(2) + "卫"; // 户型

				String rentals = item.getString("rentals");// 租金

				String create_at = item.getString("create_at");
				String property_id = item.getString("property_id");

				String img;

				/************* 获取图片的链接 ********************/
				if (item.getJSONArray("gallery").length() == 0) {
					Log.d("img_name", "no_img");
					img = "";
				} else {
					
					Log.d("img_name", "have_img");
					// Only the first gallery entry is used as the list thumbnail.
					img = item.getJSONArray("gallery").getJSONObject(0)
							.getString("path"); // 图片的地址
					img = IMG_BASE_URL + userId + "/" + img;

				}

				/********************************
				 * 0毛坯 1简装 2精装 通过返回值得到
				 * **********************************************
				 */
				switch (item.getInt("decoration")) {
				case 0:
					decoration_in_areaplace = "毛坯";
					break;
				case 1:
					decoration_in_areaplace = "简装";
					break;
				case 2:
					decoration_in_areaplace = "精装";
				}
				;

				/***************************** 传参数优化显示结果 *******************************/
				// 小区名称

				if (community.length() > 6) {
					// Names longer than 6 characters are cut to their first 6.
					community = community.substring(0, 6);
				}

				// "1500.00" becomes "1500元/月"; "1500.5" has no ".00", so the check below appends
				// the unit, giving "1500.5元/月".
				rentals = rentals.replace(".00", "元/月");

				if (!rentals.endsWith("元/月")) {
					rentals += "元/月";
				}

				// 发布时间
				create_at = create_at.substring(0, 10);

				// "area" carries the decoration label and "total_price" the formatted rent, so the
				// keys do not match their contents.
				Map<String, Object> map = new HashMap<String, Object>();

				map.put("Htype", "rent");

				map.put("id", id);

				map.put("img", img); // 图片的地址

				map.put("title", title);// 标题

				map.put("community", community); // 小区名称

				map.put("layout", layout); // 户型

				map.put("area", decoration_in_areaplace); // 装修精度

				map.put("total_price", rentals);

				map.put("create_at", create_at);

				map.put("video_id", video_id);
				map.put("property_id", property_id);

				data.add(map);

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return data;

	}
	

	/******************** 从服务器端获取数据实现初始化 *************************/

	/**
	 * 只在第一次获取数据的时候才会执行的AsyncTask
	 * 
	 *
	 */
	public class GetDataFromServer extends AsyncTask<String, Integer, String> {

		/**
		 * Sends the diploma with start "0" and length "10" as top-level strings. The returned
		 * string picks the onPostExecute branch: "000103" after redirecting to login, NETERROR,
		 * "160101", or the result JSON text on success.
		 */
		@Override
		protected String doInBackground(String... arg0) {

			// 从服务器获取数据
			if (data != null) {
				data.clear();
			}

			String response;
			JSONObject jsonObject = new JSONObject();
			try {

				jsonObject.put("diploma",
						mSharedPreferenceUtil.getDiploma());
				jsonObject.put("start", "0");
				jsonObject.put("length", "10");

				response = new JSONRPCClientTools().getResponse(path,
						jsonObject.toString(), "index");

				// 先判断response的状态码
				JSONObject resJsonObj = new JSONObject(response);

				Log.i("secondhouse_code", resJsonObj.getString("code"));
				
				// On an invalid diploma it shows the toast on the UI thread, opens Login, finishes
				// the host activity, and returns "000103" so onPostExecute does nothing more.
				if(!MyApplication.isDiplomaValid(resJsonObj.getString("code"))){
					
					// Toast只能在UI线程中显示
					getActivity().runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(getActivity(), "证书失效，请重新登录", Toast.LENGTH_SHORT).show();
						}
					});
					
					Intent intent = new Intent(getActivity(), Login.class);
					startActivity(intent);
					getActivity().finish();
					return "000103";
				}

				if (resJsonObj.getString("code").equals(NETERROR)) {

					// 服务器错误
					return NETERROR;

				}

				else if (resJsonObj.getString("code").equals("160101")) {
					// 返回提示，没有数据的
					return "160101";
				}

				else {
					// 没有包括网络错误或者没有数据

					ResponseForRentHouse = resJsonObj.getJSONArray("result");
					// Storing the page as index 0 lets a later initData build the list without a
					// request.
					aCache.put(cacheUserAccount + cacheKind + "" + 0,
							ResponseForRentHouse);
					// A first page shorter than 10 means there is nothing more, so FirstLoad =
					// false makes every pull-up report that all data is loaded.
					if (ResponseForRentHouse.length() < 10)
						FirstLoad = false;
					System.out.println(ResponseForRentHouse.toString());

				}

				// The string itself is not used by onPostExecute, which rebuilds the list from
				// ResponseForRentHouse.
				return ResponseForRentHouse.toString();

			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Reached only when building or parsing the JSON throws.
			return NETERROR;

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			if (result.equals(DataEmptyMention)) {

				Toast.makeText(mActivity, DataEmptyMention, Toast.LENGTH_SHORT)
						.show();
			}

			else if (result.equals(NETERROR)) {
				// 网络错误时提示, 仍可下拉重新加载
				Toast.makeText(mActivity, NETERRORMENTION, Toast.LENGTH_SHORT)
						.show();
				// The list is wired even on failure so a pull can retry the request.
				ListViewLoadingPullRefresh(data);
			}

			else if (result.equals("160101")) {


				// "160101" leaves the list empty, so the empty-view hint appears while pulls stay
				// active.
				ListViewLoadingPullRefresh(data);

			}

			else if (result.equals("000103")) {
				// 已转到登录界面
			}

			else {
				// 初始化数据成功
				
				handleListview();
				
			

			}

		}

	}

	/**
	 * Pull-down refresh: checks the network, resets paging state, deletes every cached page and
	 * refetches page 0.
	 */
	private class GetDataTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {

			// 首先判断网络是否可用

			if (!Util.isNetworkAvailable(getActivity())) {

				return NONET;

			} else {

				// Clearing isCache makes later pull-ups go to the server instead of reading stale
				// cached pages.
				isCache = false;

				cacheNum = 0;

				isLoad = true;

				FirstLoad = true;

				// 如果有 删除所有的缓存
				for (int i = 0; aCache.getAsJSONArray(cacheUserAccount
						+ cacheKind + "" + i) != null; i++) {

					// Keys are removed in order 0, 1, 2, … until the first missing index, so a gap
					// stops the sweep.
					aCache.remove(cacheUserAccount + cacheKind + "" + i);

				}

				JSONObject RequestJsonObject = new JSONObject();
				JSONObject LimitJsonObject = new JSONObject();

				String response;

				try {

					RequestJsonObject.put("diploma", mSharedPreferenceUtil.getDiploma());
					LimitJsonObject.put("start", 0);
					LimitJsonObject.put("length", 10);

					// Here the offset and length go inside a "limit" object as integers, not as
					// top-level fields.
					RequestJsonObject.put("limit", LimitJsonObject);

					response = new JSONRPCClientTools().getResponse(params[0],
							RequestJsonObject.toString(), "index");

					JSONObject responseObj = new JSONObject(response);

					// 服务器端错误

					if (responseObj.getString("code").equals(NETERROR)) {

						return NETERROR;

					}

					else if (responseObj.getString("code").equals("")) {

						// An empty "code" string is treated as no data.
						return DataEmptyMention;

					}

					else if (responseObj.getString("code").equals("160101")) {

						return "160101";

					} else {

						// 如果成功 保存cache， 刷新listview

						ResponseForRentHouse = responseObj
								.getJSONArray("result");

						// Overwrites page 0 with the fresh result.
						aCache.put(cacheUserAccount + cacheKind + "" + 0,
								ResponseForRentHouse);

						return ResponseForRentHouse.toString();

					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
			return NETERROR;

		}

		// 下拉不管是否第一次加载，会刷新首张listview，则不用进行缓存判断
		// 直接从服务器端获取json数据进行handle

		@Override
		protected void onPostExecute(String result) {
			// Every branch calls onRefreshComplete so the pull indicator is released whatever the
			// outcome.
			super.onPostExecute(result);

			// 网络不可用
			if (result.equals(NONET)) {

				listView.onRefreshComplete();
			}

			else if (result.equals(NETERROR)) {

				listView.onRefreshComplete();

			} else if (result.equals(DataEmptyMention)) {

				Toast.makeText(mActivity, DataEmptyMention, Toast.LENGTH_SHORT)
						.show();
				data.clear();
				adapter.notifyDataSetChanged();
				listView.onRefreshComplete();

			}

			else if (result.equals("160101")) {

				Toast.makeText(mActivity, "未搜索到您发布的出租房",
						Toast.LENGTH_SHORT).show();
				data.clear();
				adapter.notifyDataSetChanged();
				listView.onRefreshComplete();

			}

			else {

				// Rebuilds the same list object from the new first page, so notifyDataSetChanged
				// on the existing adapter shows it.
				data = getData();

				Log.i("have_info", "1");
				adapter.notifyDataSetChanged();
				listView.onRefreshComplete();
			}

		}

	}

	/**
	 * Pull-up loading. doInBackground returns 0 when all data is loaded, 1 on error, 2 when
	 * jsonArrayForRentLoad holds a page to append, and 3 when there is no more data.
	 */
	private class LoadMore extends AsyncTask<String, Void, Integer> {

		@Override
		protected Integer doInBackground(String... params) {
			JSONObject jsonObject2 = new JSONObject();

			/**************************************************************/

			if (!FirstLoad) {

				// A first page shorter than 10 already held everything, so the toast says all data
				// is loaded.
				return 0;

			}

			/****************************************************************/

			// 首先从缓存获取数据
			if (isCache && isLoad) {

				// 如果有缓存尝试从缓存中获取

				if (aCache.getAsJSONArray(cacheUserAccount + cacheKind + ""
						+ (cacheNum + 1)) != null) {

					// Pre-increments cacheNum so the page read is the one just tested; after a
					// cached first page, cacheNum goes from 0 to 1 and key "...1" is loaded.
					jsonArrayForRentLoad = aCache
							.getAsJSONArray(cacheUserAccount + cacheKind + ""
									+ (++cacheNum));

					// A short cached page is the last one, so further loads stop.
					if (jsonArrayForRentLoad.length() < 10) {

						isLoad = false;

						return 2;

					}

					else if (jsonArrayForRentLoad.length() == 10) {

						return 2;

					} else {

						// Reached only for a cached page with more than 10 items; it then requests
						// the server from offset data.size() and caches the reply at the next
						// index.
						try {
							jsonObject2.put("diploma",
									mSharedPreferenceUtil.getDiploma());
							jsonObject2.put("start", data.size());
							jsonObject2.put("length", 10);
							jsonObject2.put("order", "default");

							String response2 = new JSONRPCClientTools()
									.getResponse(path, jsonObject2.toString(),
											"index");

							JSONObject responseObj = new JSONObject(response2);

							if (responseObj.getString("code").equals(NETERROR)) {

								return 1;

							}

							else if (responseObj.getString("code").equals("")) {

								return 3; // 没有更多数据
							}

							else {

								jsonArrayForRentLoad = responseObj
										.getJSONArray("result");
								cacheNum++;
								aCache.put(cacheUserAccount + cacheKind + ""
										+ cacheNum, jsonArrayForRentLoad);

							}

						} catch (JSONException e) {

							e.printStackTrace();
						}

						if (jsonArrayForRentLoad.length() < 10) {

							isLoad = false;

							return 2;

						} else if (jsonArrayForRentLoad.length() == 10) {

							return 2;
						}

					}

				}

				// 看缓存有没有加载完

				// 如果没有加载完，1，加载的个数够10个 ；2，够不到10个，从服务器端加载

				// 如果加载完，1，够10个，正常加载；2，不够10个，则加载完全部的内容
			}

			// Reached when the next cached page is missing or the cache is not in use. With 10
			// rows shown the request asks for start 10, length 10.
			if (isLoad) {

				String response2;

				try {

					jsonObject2.put("diploma",
							mSharedPreferenceUtil.getDiploma());
					jsonObject2.put("start", data.size());
					jsonObject2.put("length", 10);

					response2 = new JSONRPCClientTools().getResponse(path,
							jsonObject2.toString(), "index");

					JSONObject responseObj = new JSONObject(response2);

					if (responseObj.getString("code").equals(NETERROR)) {

						return 1;

					}

					else if (responseObj.getString("result").equals("")) {

						return 3;
					}

					else {

						jsonArrayForRentLoad = responseObj
								.getJSONArray("result");

						// cacheNum is raised before the put, so after page 0 the new page is
						// stored at index 1 and stays in line with the cache reads above.
						cacheNum++;
						aCache.put(cacheUserAccount + cacheKind + ""
								+ cacheNum, jsonArrayForRentLoad);

					}

				} catch (JSONException e) {

					e.printStackTrace();

					return 1;
				}

				// A short page still returns 2 so it is appended; isLoad = false makes the next
				// pull-up send no request.
				if (jsonArrayForRentLoad.length() < 10) {

					isLoad = false;

					return 2;

				} else if (jsonArrayForRentLoad.length() == 10) {

					return 2;

				}
			}
			// Reached when isLoad is already false, or when a page has more than 10 items.
			return 0;

		}

		protected void onPostExecute(Integer result) {

			super.onPostExecute(result);

			if (result == 1) { // NETERROR

				listView.onRefreshComplete();

			}

			// 已加载全部数据

			else if (result == 0) { // LoadFinishMention
				Toast.makeText(mActivity, LoadFinishMention, Toast.LENGTH_SHORT)
						.show();
				listView.onRefreshComplete();
			}

			else if (result == 3) { // DataEmptyMention

				Toast.makeText(mActivity, DataEmptyMention, Toast.LENGTH_SHORT)
						.show();

				listView.onRefreshComplete();
			}

			// 把新加载的数据追加到列表
			else if (result == 2) { // LoadingHouseRecord

				// Appends to the existing rows without clearing, so earlier pages stay in view.
				appendToData(jsonArrayForRentLoad);
				adapter.notifyDataSetChanged();
				listView.onRefreshComplete();

			}

			else {

				// Any other code only releases the pull indicator.
				listView.onRefreshComplete();
			}

		}

	}

	/**
	 * When getparam() returns 300 the list refreshes as if pulled down, but only once the adapter
	 * exists, because GetDataTask's result handling calls notifyDataSetChanged on it.
	 */
	public void onStart() {

		super.onStart();
		System.out.println("start"+app.getparam());
		if (app.getparam() == 300 && adapter != null) {
			new GetDataTask().execute(path);

		}
	}

}
