/*
 * Shows a pull-to-refresh list of news items, fetched ten at a time from a server and kept per
 * user in ACache. onCreateView reads the user account and builds the view, then initNews either
 * shows cached page 0 or requests the first page. Every fetch or cache read passes through
 * getData, which parses a JSON array into the shared News_list that the adapter displays. New
 * results therefore arrive by changing that one list and calling notifyDataSetChanged. Pulling
 * down fetches page 0 again and clears the cached pages, while pulling up appends more items from
 * the cache or the server, depending on the FirstLoad, isLoad and isCache flags.
 */
package com.telverio.weagent.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.telverio.weagent.R;
import com.telverio.weagent.adapter.NewsListAdapter;
import com.telverio.weagent.app.MyApplication;
import com.telverio.weagent.domain.News;
import com.telverio.weagent.ui.pulltorefresh.library.PullToRefreshBase;
import com.telverio.weagent.ui.pulltorefresh.library.PullToRefreshListView;
import com.telverio.weagent.util.ACache;
import com.telverio.weagent.util.SharedPreferenceUtil;
import com.telverio.weagent.util.net.GetDataForNews;
import com.telverio.weagent.util.net.HttpCallBackListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsListFragment extends BaseFragment {
	private SharedPreferenceUtil mSharedPreferenceUtil = new SharedPreferenceUtil();

	private TextView tv_title;
	private final String NEWSLIST_TITLE = "房产新闻";
	private PullToRefreshListView pulltoRefreshListview;
	private NewsListAdapter mAdapter;
	private List<News> News_list = new ArrayList<News>();
	public static final String NONET = "网络不可用，请检查网络设置。";
	private static final String TAG=NewsListFragment.class.getSimpleName();
	/**
	 * Stays true until loadMoreNews reads a cached page of fewer than 10 items; refreshNews sets
	 * it back to true.
	 */
	public boolean isLoad=true;
	/**
	 * Set false by initNewsUtil after a short first page, set back to true by refreshNews, and
	 * checked first in loadMoreNews.
	 */
	public boolean FirstLoad=true;
	private final String DATA_EMPTY = "没有更多新闻";
	private ACache aCache;
	private JSONArray JSONArrayForResult;
	private JSONArray JSONArrayForLoad;
	private final String URL_PATH="http://203.0.113.10/Home/News";

	private MyApplication app;
	/**
	 * True only when initNews took page 0 from the cache; a successful pull-down refresh clears
	 * it, after which loadMoreNews no longer reads cached pages.
	 */
	private boolean isCache=false;

	private String cacheUserAccount = "";// 用于区分不同用户，缓存时作为前缀
	private String cacheKind = "NewsListFragment";
	/**
	 * Index of the last cached page appended by loadMoreNews. Keys are the account, then
	 * cacheKind, then this index, so after page 0 the next key tried ends in 1.
	 */
	private int cacheNum = 0;
	private SharedPreferences sp;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The user must be set on the preferences helper before getUserAccount is read, because
		// the account prefixes every cache key.
		mSharedPreferenceUtil = SharedPreferenceUtil.getInstance();// 获取SharedPreferenceUtil实例
		aCache = ACache.get(getActivity());
		sp = getActivity().getSharedPreferences("weAgent",
				getActivity().MODE_PRIVATE);
		mSharedPreferenceUtil.setUser(sp);
		cacheUserAccount = mSharedPreferenceUtil.getUserAccount();
		app = (MyApplication) getActivity().getApplication();
		View mView = inflater.inflate(R.layout.activity_news_list, container,
				false);
		SetTitleAndInitView(mView);
		// Runs after SetTitleAndInitView because both paths out of initNews end up configuring
		// pulltoRefreshListview.
		initNews();
		return mView;
	}

	private void SetTitleAndInitView(View mView) {
		tv_title = (TextView) mView.findViewById(R.id.title_view);
		tv_title.setText(NEWSLIST_TITLE);
		
		mView.findViewById(R.id.title_relativelayout).setVisibility(View.GONE);

		pulltoRefreshListview = (PullToRefreshListView) mView
				.findViewById(R.id.news_list);
		
		pulltoRefreshListview.setDividerDrawable(null);
	}

	private void initNews() {
		// Looks up this user's cached page 0; if it is present, it is shown without a network
		// request, otherwise the first 10 items are fetched.
		if(aCache.getAsJSONArray(cacheUserAccount + cacheKind + "0")!=null&&!aCache.getAsJSONArray(cacheUserAccount + cacheKind + "0").equals("")){
		isCache=true;
		JSONArrayForResult=aCache.getAsJSONArray(cacheUserAccount + cacheKind + "0");
		Log.i("aCache_length", JSONArrayForResult.length()+"");
		handleListview(JSONArrayForResult);
		}else{
		initNewsUtil();
		}
	}

	private void initNewsUtil() {
		// Requests offset "0" and count "10", the same first page that refreshNews asks for.
		GetDataForNews getDataForNews = new GetDataForNews(mActivity,
				getActivity(), mSharedPreferenceUtil.getDiploma(), "0", "10",
				"index", new HttpCallBackListener() {
					@Override
					public void onFinish(JSONArray jsonArrayResult) {
						//aCache缓存
						JSONArrayForResult = jsonArrayResult;
						// Only page 0 is written here, under the key ending in 0.
						aCache.put(cacheUserAccount + cacheKind + 0,JSONArrayForResult);
						// Fewer than 10 items on the first page means the server has nothing more,
						// so FirstLoad=false makes every later pull-up show "no more news" without
						// a request, until a pull-down refresh.
						if(JSONArrayForResult.length()<10){
							FirstLoad=false;
						}
						
						handleListview(JSONArrayForResult);
					}

					@Override
					public void onError(String errorMessage) {
						// Only these two error messages end the refresh indicator; any other
						// message leaves it as it is.
						if (errorMessage.equals("180102")) {
							Toast.makeText(mActivity,
									"没有更多新闻",
									Toast.LENGTH_SHORT).show();
							pulltoRefreshListview.onRefreshComplete();
						}
						//异常处理
						if (errorMessage.equals("SERVERERROR")) {
							pulltoRefreshListview.onRefreshComplete();
						}
					}
				});
		getDataForNews.execute(URL_PATH);
	}

	/**
	 * Used for the first page only: it replaces the list contents, then installs the pull
	 * listeners and the adapter.
	 */
	private void handleListview(JSONArray jsonArray_result) {
		//获取新闻列表数据
		News_list = getData(true, jsonArray_result);
		//初始化下拉刷新
		ListViewLoadingPullRefresh(News_list);
	}

	/**
	 * Appends one News per JSON object to News_list, clearing the list first when isNeedClear is
	 * true, and returns that same list object. The adapter holds this list, so callers must keep
	 * using this one instance. A JSONException stops parsing at the faulty item and keeps the
	 * items added before it.
	 */
	private List<News> getData(Boolean isNeedClear , JSONArray JSONArrayForResult) {
		if (News_list != null && isNeedClear) {
			News_list.clear();
		}
		try {
			JSONObject object;
			for (int i = 0; i < JSONArrayForResult.length(); i++) {
				object = JSONArrayForResult.getJSONObject(i);
				News news = new News();
				String click_count = object.getString("click_count");
				String publish_time = object.getString("publish_time");
				Log.i("click_count", click_count);
				// getString returns a JSON null as the text "null", which is shown as a count of
				// 0.
				if (click_count.equals("null")) {
					click_count = "0";
				}
				// 只保留月-日部分
				if (publish_time != null && publish_time.length() >= 10) {
					// Keeps characters 5 to 9, e.g. "2015-03-08 10:00" becomes "03-08"; a shorter
					// string, such as the text "null" that getString gives for a JSON null, is kept
					// as it is.
					publish_time = publish_time.substring(5, 10);
				}
				news.setId(object.getString("id"));
				news.setTitle(object.getString("title"));
				news.setAbstracts(object.getString("abstract"));
				news.setPublish_time(publish_time);
				news.setClick_count(click_count);
				News_list.add(news);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return News_list;
	}

	/**
	 * The parameter hides the field but refers to the same list, and the adapter is built on that
	 * list. Mode.BOTH enables both pull directions.
	 */
	private void ListViewLoadingPullRefresh(List<News> News_list) {
		// 初始化PullToRefreshListView，设置模式为可以实现上拉及下拉刷新
		pulltoRefreshListview.setMode(PullToRefreshBase.Mode.BOTH);
		// 设置上拉时显示文字
		pulltoRefreshListview.getLoadingLayoutProxy(false, true).setPullLabel(
				"上拉加载");

		// 为PullToRefreshListView添加监听器
		pulltoRefreshListview
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// 刷新时调用（下拉刷新）
						refreshNews();

					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// 上拉时调用（上拉刷新）
						loadMoreNews();
					}
				});

		// 得到listview
		mAdapter = new NewsListAdapter(mActivity, News_list);
		ListView actualListView = pulltoRefreshListview.getRefreshableView();
		// 为listview添加Adapter
		actualListView.setAdapter(mAdapter);
	}

	protected void refreshNews() {
		GetDataForNews getDataForRefresh = new GetDataForNews(mActivity,
				getActivity(), mSharedPreferenceUtil.getDiploma(), "0", "10",
				"index", new HttpCallBackListener() {
					@Override
					public void onFinish(JSONArray jsonArrayResult) {
						// A successful refresh resets all paging state, so that isCache false and
						// isLoad true send later pull-ups to the server.
						isCache=false;
						cacheNum=0;
				        int i=0;
				        isLoad=true;
				        FirstLoad=true;
				        //remove缓存
						while(aCache.getAsJSONArray(cacheUserAccount + cacheKind + i)!=null){
							Log.i(TAG,"remove_aCache");
							aCache.remove(cacheUserAccount + cacheKind + i);
							i++;
						}
						//aCache缓存
				        aCache.put(cacheUserAccount + cacheKind + 0,jsonArrayResult);
						// Clearing and refilling the same list lets the existing adapter show the
						// new items.
						News_list = getData(true, jsonArrayResult);
						// 重新加载数据
						mAdapter.notifyDataSetChanged();
						// 刷新完毕时调用该方法
						pulltoRefreshListview.onRefreshComplete();
					}

					@Override
					public void onError(String errorMessage) {
						if (errorMessage.equals("180102")) {
							Toast.makeText(mActivity,
									"没有更多新闻",
									Toast.LENGTH_SHORT).show();
							pulltoRefreshListview.onRefreshComplete();
						}
						//异常
						if (errorMessage.equals("SERVERERROR")) {
							pulltoRefreshListview.onRefreshComplete();
						}
					}
				});
		getDataForRefresh.execute(URL_PATH);
	}

	protected void loadMoreNews() {
		// While FirstLoad is false, a pull-up only shows the empty message and ends the refresh.
		if(!FirstLoad){
			Toast.makeText(mActivity, DATA_EMPTY, Toast.LENGTH_SHORT).show();
			pulltoRefreshListview.onRefreshComplete();
		}else{
		// Cached pages are read only while page 0 came from the cache and no short cached page has
		// been seen. The next key is cacheNum+1, so after page 0 it is the key ending in 1.
		if(isCache && isLoad && aCache.getAsJSONArray(cacheUserAccount + cacheKind + (cacheNum+1))!=null){
			cacheNum++;
		JSONArrayForLoad=aCache.getAsJSONArray(cacheUserAccount + cacheKind + (cacheNum));
		if(JSONArrayForLoad.length()<10){
			// A cached page of fewer than 10 items marks the end of the cached data.
			isLoad=false;
			changeDataFromCache();
		}
		if (JSONArrayForLoad.length()==10) {
			changeDataFromCache();
		} else {
			changeDataFromServer();
		}
		 }
		if(isLoad){
			changeDataFromServer();
		}
		}
	}

	private void changeDataFromCache() {
		// Appends the cached page to the current list without clearing it.
		News_list = getData(false, JSONArrayForLoad);
		// 重新加载数据
		mAdapter.notifyDataSetChanged();
		// 刷新完毕时调用该方法
		pulltoRefreshListview.onRefreshComplete();
	}

	private void changeDataFromServer() {
		// Uses the current list size as the offset, so with 10 items shown the request starts at
		// 10 for the next 10, and the result is appended.
		GetDataForNews loadDataForNews = new GetDataForNews(mActivity,
				getActivity(), mSharedPreferenceUtil.getDiploma(),
				News_list.size(), "10", "index", new HttpCallBackListener() {
					@Override
					public void onFinish(JSONArray jsonArrayResult) {
						News_list = getData(false, jsonArrayResult);
						
						// 重新加载数据
						mAdapter.notifyDataSetChanged();
						// 刷新完毕时调用该方法
						pulltoRefreshListview.onRefreshComplete();
					}

					@Override
					public void onError(String errorMessage) {
						if (errorMessage.equals("180102")) {
							Toast.makeText(mActivity,
									"没有更多新闻" ,
									Toast.LENGTH_SHORT).show();
							pulltoRefreshListview.onRefreshComplete();
						}
						if (errorMessage.equals("SERVERERROR")) {
							pulltoRefreshListview.onRefreshComplete();
						}
					}
				});
		loadDataForNews.execute(URL_PATH);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Starts analytics page tracking for this screen; onPause ends the matching page.
		MobclickAgent.onPageStart("NewsListFragment"); //统计页面
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("NewsListFragment"); //统计页面
	}
	
}
