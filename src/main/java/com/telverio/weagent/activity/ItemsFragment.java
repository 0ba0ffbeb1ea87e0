/*
 * Shows a pull-to-refresh list of article rows (title, image, click count, abstract) and opens a
 * detail screen when a row is tapped. Rows arrive in pages of six from a JSON-RPC "index" call.
 * Each page is cached in ACache under the user account, the fragment's kind string and a page
 * index, so page 0 can be shown from cache on a later start. Pull-down clears the cached pages and
 * refetches page 0; pull-up appends the next page from cache or from the server. Background tasks
 * store the fetched JSONArray in shared fields, and their post-execute steps turn it into row maps
 * in list, which MyAdapter reads.
 */
package com.telverio.weagent.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.telverio.weagent.R;
import com.telverio.weagent.fragment.BaseFragment;
import com.telverio.weagent.ui.pulltorefresh.library.PullToRefreshBase;
import com.telverio.weagent.ui.pulltorefresh.library.PullToRefreshListView;
import com.telverio.weagent.util.ACache;
import com.telverio.weagent.util.JSONRPCClientTools;
import com.telverio.weagent.util.SharedPreferenceUtil;
import com.telverio.weagent.util.Util;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemsFragment extends BaseFragment {

    /**
     * Cleared once a pull-up page has fewer than six rows, meaning no further pages; pull-down
     * sets it back to true.
     */
    public boolean isLoad = true;

	private PullToRefreshListView mPullToRefreshListView;
	private MyAdapter adapter;
	/**
	 * Endpoint for every request in this fragment; the JSON-RPC method name "index" is passed
	 * separately.
	 */
	private String path = "http://203.0.113.10/Home/ItvArticles/index";
	/**
	 * Backing rows for MyAdapter, one map per article with keys id, title1, img2, num1 and msg;
	 * getData refills this same object and LoadMore appends to it.
	 */
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	/**
	 * Set false when the initial server page holds fewer than six rows, after which LoadMore
	 * returns 0 at once; pull-down resets it to true.
	 */
	public boolean FirstLoad = true;

	/**
	 * Latest page-0 array, written by both fetch tasks on the background thread and read by
	 * getData on the UI thread.
	 */
	private JSONArray ResponseForInterview;
	private ProgressDialog mProgressDialog;
	private SharedPreferenceUtil mSharedPreferenceUtil;
	private SharedPreferences sp;

	public static final String WaitForInterview = "加载访谈记录";
	public static final String DataEmptySet = "无数据！";
	public static final String NONET = "网络不可用，请检查网络设置。";
	/**
	 * Compared against the code field of the server reply and also returned by the tasks for any
	 * JSON failure, so both cases show NETERRORMENTION.
	 */
	public static final String NETERROR = "SERVERERROR";
	public static final String NETERRORMENTION = "网络错误！";
	public static final String DataEmptyMention= "没有更多数据啦！";
	public static final String LoadFinishMention = "已加载全部数据";
    public static final String LoadingInterviewRecord = "加载访谈记录";

	@Override
	public View onCreateView(LayoutInflater inflater,  ViewGroup container,
			Bundle savedInstanceState) {
		// The user is set on the preference helper before the account is read, because
		// cacheUserAccount is part of every cache key; aCache must exist before initData reads it.
		mSharedPreferenceUtil = SharedPreferenceUtil.getInstance();
		aCache = ACache.get(getActivity());
		sp = getActivity().getSharedPreferences("weAgent", Context.MODE_PRIVATE);;
		mSharedPreferenceUtil.setUser(sp);
		cacheUserAccount = mSharedPreferenceUtil.getUserAccount();
		Util.initImageLoader(getActivity());
		View conView = inflater.inflate(R.layout.interlistview, container, false);
		mPullToRefreshListView = (PullToRefreshListView) conView
				.findViewById(R.id.list);
		// Built before initData because GetDataFromServer shows it in onPreExecute.
		mProgressDialog = new ProgressDialog(getActivity());
		mProgressDialog.setTitle(LoadingInterviewRecord);
		mProgressDialog.setMessage(WaitForInterview);
		mProgressDialog.setIndeterminate(false);
		mProgressDialog.setCancelable(true);
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

		initData();
		
		mPullToRefreshListView
		.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				// MyAdapter.getItem returns its position argument, so reading the item through the
				// parent's adapter yields the index into list as the inner adapter sees it, which
				// can differ from the raw click position when the list view wraps the adapter with
				// header rows.
				int positionNew;
				positionNew = (Integer) parent.getAdapter().getItem(
						position);
				Intent intent = new Intent();
				intent.putExtra("id",(String) list.get(positionNew).get(
						"id"));
				intent.putExtra("from","ItemsFragment");
				intent.setClass(getActivity(), Interview_Detail.class);
				startActivity(intent);
			}
		});
		return conView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	private void initData() {
		// Looks for cached page 0, e.g. key "u1ItemsFragment0" for account "u1"; when it exists
		// the list is built without a network call and isCache makes later pull-ups read cached
		// pages first.
		if (!(aCache.getAsJSONArray(cacheUserAccount+cacheKind+0)==null)&&(!aCache.getAsJSONArray(cacheUserAccount+cacheKind+0).equals(""))) {
			isCache=true;
			ResponseForInterview = aCache.getAsJSONArray(cacheUserAccount+cacheKind+0);
			handleListview();
		} else {
			GetDataFromServer getData = new GetDataFromServer();
			getData.execute(new String[] { path });
		}
	}

	/**
	 * Called once the first page is in ResponseForInterview, whether it came from cache or from
	 * the server.
	 */
	private void handleListview() {
		list = getData();
		// BOTH enables pull-down (GetDataTask) and pull-up (LoadMore); the label change applies
		// only to the end loading layout selected by the second argument of getLoadingLayoutProxy.
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mPullToRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载");
		mPullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						new GetDataTask().execute(path);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						new LoadMore().execute(path);
					}

				});
		// The adapter reads the fragment's list field directly, so later reassignments or appends
		// appear after notifyDataSetChanged.
		adapter = new MyAdapter(mActivity);
		ListView actualListView = mPullToRefreshListView.getRefreshableView();
		actualListView.setAdapter(adapter);

	}

	/**
	 * Rebuilds list from ResponseForInterview in order; an element missing any of the five fields
	 * throws, is logged and skipped, so the list can hold fewer rows than the array. Spaces are
	 * stripped from the abstract.
	 */
	private List<Map<String, Object>> getData() {
		if (list != null) {
			list.clear();
		}
		for (int i = 0; i < ResponseForInterview.length(); i++) {

			Map<String, Object> map;
			try {
				JSONObject jsonObj = ResponseForInterview.getJSONObject(i);
				String id = jsonObj.getString("id");
				String title = jsonObj.getString("title");
				String click = jsonObj.getString("click");
				String Num = click + "";
				String msg = jsonObj.getString("abstract");
				msg = msg.replace(" ","");
				String img = jsonObj.getString("featuredImg");
				map = new HashMap<String, Object>();
				map.put("id",id);
				map.put("title1", title);
				map.put("img2", img);
				map.put("num1", Num);
				map.put("msg", msg);
				list.add(map);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
	}
	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause so the Umeng analytics agent can track time spent on
		// this page.
		MobclickAgent.onPageStart("ItemsFragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ItemsFragment");
	}

	/**
	 * Binds each map in list to a row of the jingxuan layout.
	 */
	public class MyAdapter extends BaseAdapter {
		private LayoutInflater inflater = null;
		public MyAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		/**
		 * Returns the position itself rather than the map; the click listener relies on this to
		 * find the row.
		 */
		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are inflated once and their child views kept in a ViewHolder tag, so recycled
			// views skip findViewById.
			if(convertView == null){
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.jingxuan, null);
				holder.img2=(ImageView)convertView.findViewById(R.id.img2);
				holder.title1 = (TextView) convertView.findViewById(R.id.title1);
				holder.num1 = (TextView) convertView.findViewById(R.id.num1);
				holder.msg = (TextView) convertView.findViewById(R.id.msg);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}

			Util.ImageLoadHandler(holder.img2, (String)list.get(position).get("img2"));
			holder.title1.setText((String)list.get(position).get("title1")); 
			holder.num1.setText((String)list.get(position).get("num1")); 
			holder.msg.setText((String)list.get(position).get("msg")); 
			return convertView;
		}
	}

	/**
	 * Static, so it holds no reference to the fragment; one instance per inflated row view.
	 */
	static class ViewHolder {
		public ImageView img2;
		public TextView title1;
		public TextView msg;
		public TextView num1;
	}


    /**
     * Account prefix of every cache key; empty until onCreateView reads the stored account.
     */
    private String cacheUserAccount="";
    private ACache aCache;
    /**
     * Middle part of every cache key, followed by the page index.
     */
    private String cacheKind = "ItemsFragment";
    /**
     * True only when initData found page 0 in the cache; pull-down clears it.
     */
    private boolean isCache = false;
    /**
     * Index of the last page LoadMore read from or wrote to the cache; page 0 is the first page,
     * so the first pull-up targets index 1.
     */
    private int cacheNum = 0;

	/**
	 * Initial load used when page 0 is not cached: shows the progress dialog, requests rows 0 to
	 * 5, caches them as page 0 and builds the list.
	 */
	public class GetDataFromServer extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog.show();
		}

		/**
		 * Returns a marker string (NETERROR, DataEmptyMention or "000103") or the array's JSON
		 * text; onPostExecute treats anything but a marker as success and reads
		 * ResponseForInterview rather than the string.
		 */
		@Override
		protected String doInBackground(String... params) {
			String result = "";
			JSONObject RequestJsonObject = new JSONObject();
			JSONObject resJsonObj1 = new JSONObject();

			try {
				// Request body holds the stored diploma value, start offset, page length 6 and
				// order "default"; all three tasks send this shape.
				RequestJsonObject.put("diploma",
						mSharedPreferenceUtil.getDiploma());
				RequestJsonObject.put("start", 0);
				RequestJsonObject.put("length", 6);
				RequestJsonObject.put("order", "default");

				JSONRPCClientTools tools = new JSONRPCClientTools();
				String temResponse = tools.getResponse(path,
						RequestJsonObject.toString(), "index");
				resJsonObj1 = new JSONObject(temResponse);
				if (resJsonObj1.getString("code").equals(NETERROR)) {
					result = NETERROR;
				} else {
					String code = resJsonObj1.getString("code");
					if (code.equals("110202")) {
						result = DataEmptyMention;
					}
					else if (code.equals("000103")){
						result = "000103";
					}
					else{
					ResponseForInterview = resJsonObj1.getJSONArray("result");
					aCache.put(cacheUserAccount+cacheKind+0,ResponseForInterview);
					System.out.println(ResponseForInterview);
					// Fewer than six rows means the first page is also the last, so FirstLoad is
					// cleared and pull-up will only report that everything is loaded.
					if (ResponseForInterview.length() < 6) {
                        FirstLoad =false;
                    }
					result = ResponseForInterview.toString();
					}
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

			// Every branch dismisses the dialog; only the success branch calls handleListview, so
			// after a failure the list has no adapter and no refresh listener.
			if (result
					.equals(DataEmptyMention)) {
				mProgressDialog.dismiss();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				Toast.makeText(getActivity(), DataEmptyMention,
						Toast.LENGTH_SHORT).show();
			} else if (result.equals(NETERROR)) {
				mProgressDialog.dismiss();
				Toast.makeText(getActivity(), NETERRORMENTION,
						Toast.LENGTH_SHORT).show();
			}
			else if (result.equals("000103")){
				Toast.makeText(getActivity(), "证书失效，您的账号可能在别处登陆！",
						Toast.LENGTH_SHORT).show();
				mProgressDialog.dismiss();
			}
			else {
				mProgressDialog.dismiss();
				handleListview();
			}
		}
	}


	/**
	 * 下拉刷新方法
	 *
	 */

	private class GetDataTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			// Without a network the cache and paging flags are left untouched and NONET is
			// returned.
			if (!Util.isNetworkAvailable(getActivity())) {
				return NONET;
			} else {;
				// Resets paging state so that later pull-ups go to the server again, starting
				// after the new first page.
				isCache=false;
                cacheNum = 0;
                isLoad = true;
                FirstLoad = true;
				//删除缓存
				int i = 0;
				// Deletes consecutive pages from index 0 until the first missing one; with pages
				// 0, 1 and 2 cached it removes three keys and stops at index 3.
				while (!(ItemsFragment.this.aCache.getAsJSONArray(ItemsFragment.this.cacheUserAccount+ItemsFragment.this.cacheKind + i)==null)) {
					ItemsFragment.this.aCache.remove(ItemsFragment.this.cacheUserAccount+cacheKind + i);
					i++;
				}
				//刷新数据
				JSONObject RequestJsonObject = new JSONObject();
				JSONObject resJsonObj = new JSONObject();
				String result = "";
				try {
					RequestJsonObject.put("diploma",
							mSharedPreferenceUtil.getDiploma());
					RequestJsonObject.put("start", 0);
					RequestJsonObject.put("length", 6);
					RequestJsonObject.put("order", "default");

					String url = params[0];
					JSONRPCClientTools tools = new JSONRPCClientTools();
					String temResponse = tools.getResponse(url,
							RequestJsonObject.toString(), "index");

					resJsonObj = new JSONObject(temResponse);
					if (resJsonObj.getString("code").equals(NETERROR)){
						return NETERROR;
					} else {
						  // Any code other than NETERROR and "110202" counts as success; a reply
						  // without a "result" array throws and ends as NETERROR.
						  if (resJsonObj.getString("code").equals("110202")) {
							return DataEmptyMention;
						} else {
							ResponseForInterview = resJsonObj.getJSONArray("result");
							ItemsFragment.this.aCache.put(
									ItemsFragment.this.cacheUserAccount+cacheKind + 0, ResponseForInterview); // 将数组数据放入缓存
									result = ResponseForInterview.toString();

						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
					result = NETERROR;
				}
				return result;
			}

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Each branch calls onRefreshComplete to hide the pull-down header; the empty-set
			// branch also clears the visible rows.
			if (result.equals(NONET)) {
				Toast.makeText(getActivity(), NONET, Toast.LENGTH_SHORT)
						.show();
				mPullToRefreshListView.onRefreshComplete();
			} else if (result.equals(NETERROR)) {
				Toast.makeText(getActivity(), NETERRORMENTION,
						Toast.LENGTH_SHORT).show();
				mPullToRefreshListView.onRefreshComplete();
			} else if (result.equals(DataEmptyMention)) {
				Toast.makeText(getActivity(), DataEmptyMention,
						Toast.LENGTH_SHORT).show();
				list.clear();
				adapter.notifyDataSetChanged();
				mPullToRefreshListView.onRefreshComplete();
			} else {
				// adapter is non-null here because this task is started only by the listener that
				// handleListview installs in the same call that creates the adapter.
				list = getData();
				adapter.notifyDataSetChanged();
				mPullToRefreshListView.onRefreshComplete();
			}
		}

	}

	/**
	 * Page passed from LoadMore's background step to its post-execute step, which turns it into
	 * rows.
	 */
	private JSONArray jsonArrayForLoad;

	/**
	 * 上拉加载更多方法
	 *
	 */
	private class LoadMore extends AsyncTask<String, Void, Integer> {

		/**
		 * Result codes: 0 all loaded, 1 network or parse error, 2 a page is ready in
		 * jsonArrayForLoad, 3 the server sent an empty result.
		 */
		@Override
		protected void onPostExecute(Integer result) {
			if (result == 1) {
				Toast.makeText(getActivity(), NETERRORMENTION,
						Toast.LENGTH_LONG).show();
				mPullToRefreshListView.onRefreshComplete();
			} else if (result == 0) {
				Toast.makeText(getActivity(), LoadFinishMention,
						Toast.LENGTH_LONG).show();
				mPullToRefreshListView.onRefreshComplete();
			} else if (result==3) {
				Toast.makeText(getActivity(),DataEmptyMention, Toast.LENGTH_LONG).show();
				mPullToRefreshListView.onRefreshComplete();
			}else if (result==2){
				// Same mapping as getData, but appended to list so earlier pages stay visible.
				for (int i = 0; i < jsonArrayForLoad.length(); i++) {
					Map<String, Object> map;
					try {
						JSONObject jsonObj = jsonArrayForLoad.getJSONObject(i);
						String id = jsonObj.getString("id");
						String title = jsonObj.getString("title");
						String click = jsonObj.getString("click");
						String Num = click + "";
						String msg = jsonObj.getString("abstract");
						msg = msg.replace(" ","");
						String img = jsonObj.getString("featuredImg");
						map = new HashMap<String, Object>();
						map.put("id",id);
						map.put("title1", title);
						map.put("img2", img);
						map.put("num1", Num);
						map.put("msg", msg);
						list.add(map);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				adapter.notifyDataSetChanged();
				mPullToRefreshListView.onRefreshComplete();
			}else{
			mPullToRefreshListView.onRefreshComplete();
			super.onPostExecute(result);
			}
		}

		/**
		 * With isCache set and isLoad true, cached page cacheNum+1 is used when present; otherwise
		 * the server is asked for six rows from the current row count and the reply is cached
		 * under the incremented cacheNum.
		 */
		@Override
		protected Integer doInBackground(String... params) {

			JSONObject RequestJsonObject = new JSONObject();
			JSONObject resJsonObj = new JSONObject();
			if (!FirstLoad) {
				return 0;
			}else {
				if (isCache) {
					// Checks the next index before incrementing, so cacheNum advances only when
					// that page exists.
					if (isLoad && !((aCache.getAsJSONArray(cacheUserAccount+cacheKind + (cacheNum+1))==null))){
						jsonArrayForLoad = aCache.getAsJSONArray(cacheUserAccount+cacheKind + (++cacheNum));
                        // A short page marks the end by clearing isLoad but still returns 2 so its
                        // rows are shown.
                        if (jsonArrayForLoad.length() < 6) {
                            isLoad = false;
                            return 2;
                        } else if (jsonArrayForLoad.length() == 6) {
                            //如果长度等于6
                            return 2;
                        }
					} else {
						try {
							RequestJsonObject.put("diploma", mSharedPreferenceUtil.getDiploma());
							// The offset is the number of rows already shown, e.g. 12 rows after
							// two full pages gives start 12 for the next six.
							RequestJsonObject.put("start", list.size());
							RequestJsonObject.put("length", 6);
							RequestJsonObject.put("order", "default");

							String url = params[0];
							JSONRPCClientTools tools = new JSONRPCClientTools();
							String temResponse = tools.getResponse(url,
									RequestJsonObject.toString(), "index");

							resJsonObj = new JSONObject(temResponse);
							if (resJsonObj.getString("code").equals(
									NETERROR)) {
								return 1;
							} else {
								// getString yields the text of whatever "result" holds, so an
								// empty-string result gives 3 while an array is parsed on.
								if (resJsonObj.getString("result").equals("")) {
									return 3;
								} else {
									jsonArrayForLoad = resJsonObj.getJSONArray("result");
									aCache.put(cacheUserAccount+cacheKind + (++cacheNum), jsonArrayForLoad);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
							return 1;
				}
						if (jsonArrayForLoad.length() < 6) {
							isLoad = false;
							return 2;
						} else if (jsonArrayForLoad.length() == 6) {
							//如果长度等于6
							return 2;
						}
					}
				} else {
					// With isLoad cleared nothing is requested and the method falls through to
					// return 0.
					if (isLoad) {
						try {
							RequestJsonObject.put("diploma",
									mSharedPreferenceUtil.getDiploma());
							RequestJsonObject.put("start", list.size());
							RequestJsonObject.put("length", 6);
							RequestJsonObject.put("order", "default");

							String url = params[0];
							JSONRPCClientTools tools = new JSONRPCClientTools();
							String temResponse = tools.getResponse(url,
									RequestJsonObject.toString(), "index");

							resJsonObj = new JSONObject(temResponse);

							if (resJsonObj.getString("code").equals(
									NETERROR)) {
								return 1;
							} else {
								if (resJsonObj.getString("result").equals("")) {
									return 3;
								} else {
									jsonArrayForLoad = resJsonObj.getJSONArray("result");
									cacheNum++;
									aCache.put(cacheUserAccount+cacheKind + cacheNum, jsonArrayForLoad);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
							return 1;
						}
						if (jsonArrayForLoad.length() < 6) {
							isLoad = false;
							return 2;
						} else if (jsonArrayForLoad.length() == 6) {
							//如果长度等于6
							return 2;
						}
					}
				}
			}

			// Reached when no branch above returned, for instance with isCache and isLoad both
			// false, and shown as all loaded.
			return 0;
		}
	}
		}
