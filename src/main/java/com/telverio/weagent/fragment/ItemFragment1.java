/*
 * Shows the signed-in user's new-house listings as a pull-to-refresh list, paged ten rows at a
 * time. Each page is kept in ACache under the key user account + cacheKind + page index.
 * onCreateView reads the user from SharedPreferences, then initData either rebuilds the list from
 * cached page 0 or starts GetDataFromServer; both paths reach ListViewLoadingPullRefresh, which
 * creates the adapter and the pull listeners. Pulling down runs GetDataTask, which drops the
 * cached pages and refetches page 0. Pulling up runs LoadMore, which takes the next cached page or
 * asks the server for the rows after those shown; all tasks share the data list and the paging
 * flags.
 */
package com.telverio.weagent.fragment;

import android.app.ProgressDialog;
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
import android.view.ViewGroup.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.telverio.weagent.R;
import com.telverio.weagent.activity.Addnew;
import com.telverio.weagent.activity.HouseDetail;
import com.telverio.weagent.activity.Login;
import com.telverio.weagent.adapter.HouseListAdapter;
import com.telverio.weagent.app.MyApplication;
import com.telverio.weagent.ui.pulltorefresh.library.PullToRefreshBase;
import com.telverio.weagent.ui.pulltorefresh.library.PullToRefreshBase.Mode;
import com.telverio.weagent.ui.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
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

/**
 * 新房列表Fragment
 * 
 */

public class ItemFragment1 extends BaseFragment {

	/**
	 * Wrapper view; the plain ListView that holds the adapter comes from getRefreshableView().
	 */
	private PullToRefreshListView listView;
	private HouseListAdapter adapter;
	/**
	 * Row maps shown by the adapter. getData and appendToData refill this same list in place, so
	 * notifyDataSetChanged is enough to show new rows.
	 */
	private List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
	/**
	 * Page 0 as a JSON array, taken from the cache or the server; getData rebuilds the rows from
	 * it.
	 */
	private JSONArray ResponseForNewHouse;
	private SharedPreferenceUtil mSharedPreferenceUtil = new SharedPreferenceUtil();
	private String path = "http://203.0.113.10/Home/Buys";
	private String IMG_BASE_URL = "http://gallery.example/gallery/";
	/**
	 * Page fetched by LoadMore in the background and appended in its onPostExecute when the task
	 * returns 2.
	 */
	private JSONArray jsonArrayForLoad;
	/**
	 * Set false once a page with fewer than ten rows arrives, after which LoadMore stops
	 * requesting pages; GetDataTask sets it back to true.
	 */
	public boolean isLoad = true;
	/**
	 * Cleared when the first server page has fewer than ten rows, making LoadMore report that
	 * everything is loaded.
	 */
	public boolean FirstLoad = true;
	private ProgressDialog uploadDialog;
	private MyApplication app;
	private SharedPreferences sp;
	private String userId;
	private ACache aCache;
	/**
	 * True only when initData found page 0 in the cache, which lets LoadMore read the following
	 * pages from the cache too.
	 */
	private boolean isCache = false;
	private String cacheUserAccount = "";
	private String cacheKind = "ItemFragmentForNew";
	/**
	 * Index of the last page added to the list. For example, after one pull-up the value is 1 and
	 * the next cache key read ends in 2.
	 */
	private int cacheNum = 0;
	
	/**
	 * Matched against the server's code field and also returned by the tasks as their own error
	 * marker.
	 */
	public static final String NETERROR = "SERVERERROR";
	public static final String NONET = "网络不可用，请检查网络设置。";
	public static final String LoadFinishMention = "已加载全部数据";
	/**
	 * Used both as toast text and as a result marker passed from doInBackground to onPostExecute.
	 */
	public static final String DataEmptyMention = "没有更多数据啦";
	public static final String DataEmptySet = "无数据！";
	public static final String NETERRORMENTION = "网络错误！";
	public static final String WaitForNewHouse = "加载房源信息";
	public static final String LoadingNewHouseRecord = "加载房源信息";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// The preferences are handed to the shared util before the account and the user id are
		// read from it, and the account fixes every cache key used below.
		mSharedPreferenceUtil = SharedPreferenceUtil.getInstance();
		aCache = ACache.get(getActivity());
		sp = getActivity().getSharedPreferences("weAgent",Context.MODE_PRIVATE);
		mSharedPreferenceUtil.setUser(sp);
		cacheUserAccount = mSharedPreferenceUtil.getUserAccount();
		
		app = (MyApplication) getActivity().getApplication();
		Util.initImageLoader(getActivity());
		View conView = inflater.inflate(R.layout.interlistview, container,
				false);
		listView = (PullToRefreshListView) conView.findViewById(R.id.list);
		userId = mSharedPreferenceUtil.getUserId();
		uploadDialog = new ProgressDialog(getActivity());
		uploadDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		uploadDialog.setMessage("正在搜索您发布的房源");
		System.out.println(app.getparam());
		// Runs last because it needs aCache, cacheUserAccount and listView, all set above.
		initData();

		return conView;

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);

	}

	public void initData() {
		// A hit on cached page 0 shows the list with no network call; a miss fetches the first
		// page from the server.
		if(aCache.getAsJSONArray(cacheUserAccount+cacheKind+0)!=null&&!aCache.getAsJSONArray(cacheUserAccount+cacheKind+0).equals("")){
			isCache = true;
			ResponseForNewHouse = aCache.getAsJSONArray(cacheUserAccount+cacheKind+0);
			Log.d("aCache_length", ResponseForNewHouse.length()+"");
			handleListview();
		}else{
		GetDataFromServer getDataFromServer = new GetDataFromServer();
		getDataFromServer.execute(path);
		}

	}

	/**
	 * Rebuilds the rows from ResponseForNewHouse, then creates a new adapter and the pull
	 * listeners around them.
	 */
	private void handleListview() {
		data = getData();
		ListViewLoadingPullRefresh(data);
	}

	private void ListViewLoadingPullRefresh(
			final List<Map<String, Object>> data) {

		// Allow pulling from both the start and the end of the list.
		listView.setMode(Mode.BOTH);

		// Set a text to show when pulling up
		listView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载");

		// Done before the adapter is set, so an empty result shows the prompt instead of a blank
		// list.
		initTextWhenListViewEmpty();

		// Set a listener to be invoked when the list should be refreshed.
		listView.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Pull-down always restarts from the first page.
				new GetDataTask().execute(path);

			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Pull-up appends the next page below the rows already shown.
				new LoadMore().execute(path);
			}
		});

		// The adapter gets the same data list, the cache key without a page index, and
		// HouseDetail.class.
		adapter = new HouseListAdapter(mActivity, data, path,cacheUserAccount+cacheKind, HouseDetail.class);
		ListView actualListView = listView.getRefreshableView();
		actualListView.setAdapter(adapter);
	}

	/**
	 * Adds a hidden prompt to the list's parent and registers it as the list's empty view, so it
	 * appears only when the adapter has no rows. Tapping it opens Addnew.
	 */
	private void initTextWhenListViewEmpty() {
		TextView emptyView = new TextView(mActivity);
		emptyView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		emptyView.setGravity(Gravity.CENTER);
		emptyView.setText("快来发布您的第一套新房");
		emptyView.setVisibility(View.GONE);
		((ViewGroup) listView.getParent()).addView(emptyView);
		listView.setEmptyView(emptyView);
		emptyView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.setClass(mActivity, Addnew.class);
				startActivity(intent);
			}
		});

	}

	/**
	 * Clears the list and refills it from page 0. appendToData returns the same list object, so
	 * the adapter's reference stays valid.
	 */
	private List<Map<String, Object>> getData() {
		if (data != null) {
			data.clear();
		}
		return appendToData(ResponseForNewHouse);
	}

	/**
	 * Turns each JSON item into a row map. Layout [3,2,1] becomes "3室2厅1卫", area "89.00" becomes
	 * "89㎡", and total_price "120.00" becomes "120万". A price of "120.50" gets "万" appended, while
	 * an area of "89.50" keeps no unit. Community names are cut to six characters, and create_at
	 * keeps its first ten characters, so it needs at least ten. A JSONException stops the loop,
	 * and the rows added before it stay.
	 */
	private List<Map<String, Object>> appendToData(JSONArray ResponseForHouseOrLoad) {
		try {
			for (int i = 0; i < ResponseForHouseOrLoad.length(); i++) {
				JSONObject item;
				item = ResponseForHouseOrLoad.getJSONObject(i);
				String video_id = item.getString("video");
				String id = item.getString("id");
				String title = item.getString("title");
				String community = item.getString("pname");
				String layout = item.getJSONArray("layout").getString(0)
						+ "室"
						+ item.getJSONArray("layout").getString(1)
						+ "厅"
						+ item.getJSONArray("layout").getString(2) + "卫";
				String area = item.getString("area");
				String total_price = item.getString("total_price");
				String create_at = item.getString("create_at");
				String property_id = item.getString("property_id");
				String img;
				// With no gallery the image is an empty string; otherwise the first gallery path
				// is joined to the base URL and the user id.
				if(item.getJSONArray("gallery").length()==0){
					Log.d("img_name", "no_img");
					img = "";
				}else{
					Log.d("img_name", "have_img");
					img = item.getJSONArray("gallery").getJSONObject(0).getString("path");
					img = IMG_BASE_URL + userId +"/"+img;
				}
				if (community.length() > 6) {
					community = community.substring(0, 6);
				}
				area = area.replace(".00", "㎡");
				total_price = total_price.replace(".00", "万");
				if (!total_price.endsWith("万")) {
					total_price += "万";
				}
				create_at = create_at.substring(0, 10);

				Map<String, Object> map = new HashMap<String, Object>();
				map.put("Htype", "buy");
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
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		return data;
	}

	@Override
	public void onStart() {
		super.onStart();
		System.out.println("start" + app.getparam());
		// Refreshes page 0 when returning to the fragment, only if the application parameter is
		// 100 and the list was already built.
		if (app.getparam() == 100 && adapter != null) {
			new GetDataTask().execute(path);
		}
	}

	/**
	 * Fetches the first page, asking for start 0 and length 10, and returns either a marker or the
	 * page's text. The diploma check runs before the other codes, so "000103" takes precedence. On
	 * success the page is cached as page 0, and a page of fewer than ten rows clears FirstLoad. A
	 * malformed response counts as NETERROR.
	 */
	public class GetDataFromServer extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			String rtnString = "";
			// Runs on the background thread before any adapter exists, so clearing here cannot
			// clash with a bound list.
			if (data != null) {
				data.clear();
			}
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("diploma",mSharedPreferenceUtil.getDiploma());
				jsonObject.put("start", "0");
				jsonObject.put("length", "10");
				String response = new JSONRPCClientTools().getResponse(path,jsonObject.toString(), "index");
				JSONObject resJsonObj1 = new JSONObject(response);
				if (!MyApplication.isDiplomaValid(resJsonObj1.getString("code"))){
					rtnString = "000103";
				}else if (resJsonObj1.getString("code").equals(NETERROR)) {
					rtnString = NETERROR;
				}else if (resJsonObj1.getString("code").equals("140101")) {
					rtnString = "140101";
				} else {
					ResponseForNewHouse = resJsonObj1.getJSONArray("result");
					aCache.put(cacheUserAccount+cacheKind+0, ResponseForNewHouse);
					if(ResponseForNewHouse.length()<10){
						FirstLoad = false;
					}
					rtnString = ResponseForNewHouse.toString();
					System.out.println(rtnString);
				}
			} catch (JSONException e2) {
				e2.printStackTrace();
				rtnString = NETERROR;
			}

			return rtnString;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result.equals(DataEmptyMention)) {
				data.clear();
				adapter.notifyDataSetChanged();
				Toast.makeText(mActivity, DataEmptyMention, Toast.LENGTH_SHORT)
						.show();
			} else if (result.equals(NETERROR)) {
				Toast.makeText(mActivity, NETERRORMENTION, Toast.LENGTH_SHORT).show();
				// On an error the list is still wired with empty data, so the user can pull to
				// retry and sees the empty prompt.
				ListViewLoadingPullRefresh(data);
			} else if (result.equals("140101")){
				ListViewLoadingPullRefresh(data);
			}else if(result.equals("000103")){
				Toast.makeText(mActivity, "证书失效，请重新登录", Toast.LENGTH_SHORT).show();
				// An invalid diploma ends this activity and sends the user to Login.
				Intent intent = new Intent(getActivity(), Login.class);
				startActivity(intent);
				getActivity().finish();	
			} else {
				handleListview();
			}

		}

	}

	/**
	 * Reloads the first page and clears the cached pages.
	 * */
	private class GetDataTask extends AsyncTask<String, Void, String> {

		/**
		 * Without a network, nothing is reset and NONET is returned. Otherwise paging state is
		 * reset and cached pages 0, 1, 2 and so on are removed until the first missing index. The
		 * request nests start and length in a limit object. An empty code means no data, while
		 * "140101" means no listings. Any other code replaces page 0 in the cache.
		 */
		@Override
		protected String doInBackground(String... params) {
			String flag = "";

			if (!Util.isNetworkAvailable(getActivity())) {
				flag = NONET;
			} else {
				// isCache is cleared, so later pull-ups read from the server instead of the
				// now-deleted cache pages.
				isCache = false;
				cacheNum = 0;
				isLoad = true;
				FirstLoad = true;
				int i=0;
				while (aCache.getAsJSONArray(cacheUserAccount+cacheKind+i) != null) {
					aCache.remove(cacheUserAccount+cacheKind+i);
					i++;
				}
				
				JSONObject RequestJsonObject = new JSONObject();
				JSONObject LimitJsonObject = new JSONObject();
				try {
					RequestJsonObject.put("diploma",mSharedPreferenceUtil.getDiploma());
					LimitJsonObject.put("start", 0);
					LimitJsonObject.put("length", 10);

					RequestJsonObject.put("limit", LimitJsonObject);
					String responseType1 = new JSONRPCClientTools().getResponse(params[0],RequestJsonObject.toString(), "index");
					JSONObject jsonObject3 = new JSONObject(responseType1);
					if (jsonObject3.getString("code").equals(NETERROR)) {
						flag = NETERROR;
					} else if (jsonObject3.getString("code").equals("")) {
						flag = DataEmptyMention;
					} else if (jsonObject3.getString("code").equals("140101")){
						flag = "140101";
					}else {
						ResponseForNewHouse = jsonObject3.getJSONArray("result");
						System.out.println(ResponseForNewHouse);
						aCache.put(cacheUserAccount+cacheKind+0, ResponseForNewHouse);
						flag = ResponseForNewHouse.toString();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					flag = NETERROR;
				}
			}
			return flag;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result.equals(NONET)) {
				Toast.makeText(mActivity, NONET, Toast.LENGTH_SHORT).show();
				// Each branch calls onRefreshComplete so the pull indicator always stops.
				listView.onRefreshComplete();
			} else if (result.equals(NETERROR)) {
				Toast.makeText(mActivity, NETERRORMENTION, Toast.LENGTH_SHORT)
						.show();
				listView.onRefreshComplete();
			} else if (result.equals(DataEmptyMention)) {
				Toast.makeText(mActivity, DataEmptyMention, Toast.LENGTH_SHORT)
						.show();
				data.clear();
				adapter.notifyDataSetChanged();
				listView.onRefreshComplete();
			}else if (result.equals("140101")){
				Toast.makeText(mActivity, "未搜索到您发布的新房", Toast.LENGTH_SHORT)
				.show();
				data.clear();
				adapter.notifyDataSetChanged();
				listView.onRefreshComplete();
			}else {
				// getData refills the list bound to the adapter from the new page 0.
				data = getData();
				adapter.notifyDataSetChanged();
				listView.onRefreshComplete();
			}

		}
	}

	/**
	 * Loads the next page, from the cache if present, else from the server.
	 * */
	private class LoadMore extends AsyncTask<String, Void, Integer> {

		/**
		 * Returns 0 when everything is loaded, 1 on a server or parse error, 2 when
		 * jsonArrayForLoad is ready to append, and 3 when the server has no rows. In cache mode it
		 * first takes cached page cacheNum+1, and a page of ten or fewer rows is returned at once.
		 * Otherwise, while isLoad holds, it asks the server from start = data.size(). For example,
		 * with 20 rows shown the request starts at 20 with length 10. A reply of 7 rows is cached
		 * as the next page and clears isLoad, so the next pull-up falls through with flag 0 and
		 * shows the all-loaded toast.
		 */
		@Override
		protected Integer doInBackground(String... params) {
			int flag = 0;
			JSONObject jsonObject2 = new JSONObject();
			if (!FirstLoad) {
				flag = 0;
			}else {
				if(isCache&&isLoad&&aCache.getAsJSONArray(cacheUserAccount+cacheKind+(cacheNum+1))!=null){
					jsonArrayForLoad = aCache.getAsJSONArray(cacheUserAccount+cacheKind+(++cacheNum));
					if(jsonArrayForLoad.length()<10){
						isLoad = false;
						flag = 2;
						return flag;
					}else if(jsonArrayForLoad.length()==10){
						flag = 2;
						return flag;
					}else{
						try {
							jsonObject2.put("diploma",mSharedPreferenceUtil.getDiploma());
							jsonObject2.put("start", data.size());
							jsonObject2.put("length", 10);
							jsonObject2.put("order", "default");
							String tempResponse = new JSONRPCClientTools().getResponse(path, jsonObject2.toString(), "index");
							JSONObject jsonObject3 = new JSONObject(tempResponse);
							if (jsonObject3.getString("code").equals("SERVERERROR")) {
								flag = 1;
								return flag;
							} else if (jsonObject3.getString("code").equals("")) {
								flag = 3;
								return flag;
							} else {
								jsonArrayForLoad = jsonObject3.getJSONArray("result");
								aCache.put(cacheUserAccount+cacheKind+(++cacheNum), jsonArrayForLoad);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						 if(jsonArrayForLoad.length()<10){
							isLoad = false;
							flag = 2;
							return flag;
						}else if(jsonArrayForLoad.length()==10){
							flag = 2;
							return flag;
						}
					}
				}
				if(isLoad){
					try {
						jsonObject2.put("diploma",mSharedPreferenceUtil.getDiploma());
						jsonObject2.put("start", data.size());
						jsonObject2.put("length", 10);
						String tempResponse = new JSONRPCClientTools().getResponse(path, jsonObject2.toString(), "index");
						JSONObject jsonObject3 = new JSONObject(tempResponse);
						if (jsonObject3.getString("code").equals("SERVERERROR")) {
							flag = 1;
							return flag;
						} else if (jsonObject3.getString("result").equals("")) {
							flag = 3;
							return flag;
						} 
						jsonArrayForLoad = jsonObject3.getJSONArray("result");
						// cacheNum is advanced before the put, so the new page is stored under the
						// next unused index.
						cacheNum++;
						aCache.put(cacheUserAccount+cacheKind+cacheNum, jsonArrayForLoad);
					} catch (JSONException e) {
						e.printStackTrace();
						flag = 1;
						return flag;
					}
					if(jsonArrayForLoad.length()<10){
						isLoad = false;
						flag = 2;
						return flag;
					}else if(jsonArrayForLoad.length()==10){
						flag = 2;
						return flag;
					}
				}
			}
		
				return flag;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if (result==1) {
				listView.onRefreshComplete();
			} else if (result==0) {
					Toast.makeText(mActivity, LoadFinishMention, Toast.LENGTH_SHORT)
							.show();
					listView.onRefreshComplete();
			}else if (result==3) {
				Toast.makeText(mActivity, DataEmptyMention,Toast.LENGTH_SHORT).show();
				listView.onRefreshComplete();
			}else if (result==2) {
				// Adds the page's rows to the same list the adapter holds, then redraws.
				appendToData(jsonArrayForLoad);
				adapter.notifyDataSetChanged();
				listView.onRefreshComplete();
			}else{
				listView.onRefreshComplete();
			}
		}
	}

}
