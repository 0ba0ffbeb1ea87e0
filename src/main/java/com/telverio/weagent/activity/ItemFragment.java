/*
 * Shows a pull-to-refresh list of interview articles, fetched six at a time from a JSON-RPC
 * "index" method, and caches each page per user account in ACache. On creation, page 0 is read
 * from the cache if present; otherwise GetDataFromServer fetches it. Either way, handleListview
 * turns ResponseForInterview into row maps in lists and attaches MyAdapter and the refresh
 * listeners. Pulling down runs GetDataTask, which drops the cached pages and refetches the first
 * page. Pulling up runs LoadMore, which takes the next page from the cache or the server and
 * appends it, with lists, cacheNum, FirstLoad, isLoad and isCache shared between the tasks.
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

public class ItemFragment extends BaseFragment {
  // 滚动条
  private ProgressDialog mProgressDialog;
  /**
   * Endpoint given to every request; all three tasks call its "index" method.
   */
  private String path = "http://203.0.113.10/Home/ItvArticles/index";
  /**
   * Rows read by the adapter, each holding id, title, info, img, num and cname. getData clears and
   * refills this same list and LoadMore appends to it, so its size is also the start offset of the
   * next page request.
   */
  private List<Map<String, Object>> lists = new ArrayList<Map<String, Object>>();
  private PullToRefreshListView listView;
  /**
   * First page of results, from the cache or the server; getData builds the rows from it, so it
   * must be set before handleListview runs.
   */
  private JSONArray ResponseForInterview;
  /**
   * Page fetched by the latest LoadMore; written in doInBackground and read in onPostExecute when
   * the result is 2.
   */
  private JSONArray jsonArrayForLoad;
  /**
   * Serves both as a code the server may return and as a result string that a task passes to
   * onPostExecute, which compares it with these constants using equals.
   */
  public static final String NETERROR = "SERVERERROR";
  public static final String NETERRORMENTION = "网络错误！";
  public static final String DataEmptySet = "无数据！";
  public static final String DataEmptyMention = "没有更多数据啦";
  public static final String LoadingInterviewRecord = "加载访谈记录记录";
  public static final String WaitForInterview = "加载访谈记录";
  public static final String LoadFinishMention = "已加载全部数据";
  public static final String NONET = "网络不可用，请检查网络设置。";
  private SharedPreferences sp;
  private SharedPreferenceUtil mSharedPreferenceUtil;
  private MyAdapter adapter;
  /**
   * Written only by the two first-page tasks; LoadMore only reads it.
   */
  public boolean FirstLoad = true;
  /**
   * Cleared by LoadMore once a page with fewer than 6 rows arrives; while false, a pull-up sends
   * no request. GetDataTask sets it back to true.
   */
  public boolean isLoad = true;

  private ACache aCache;
  /**
   * True when the list was first filled from cached page 0, so LoadMore replays later cached pages
   * before asking the server; a pull-down refresh clears it.
   */
  private boolean isCache = false;
  private String cacheUserAccount = "";
  /**
   * Cache keys join the account, this kind and a page index; for account u1 the first page is
   * u1ItemFragment0 and the next is u1ItemFragment1.
   */
  private String cacheKind = "ItemFragment";
  /**
   * Index of the last page used; each page LoadMore reads or stores goes at the next index.
   */
  private int cacheNum = 0;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    // init SharedPreferenceUtil
    mSharedPreferenceUtil = SharedPreferenceUtil.getInstance();
    aCache = ACache.get(getActivity());
    // The user must be set on the util before the account is read, because the account is part of
    // every cache key.
    sp = getActivity().getSharedPreferences("weAgent", Context.MODE_PRIVATE);
    mSharedPreferenceUtil.setUser(sp);
    cacheUserAccount = mSharedPreferenceUtil.getUserAccount();

    Util.initImageLoader(getActivity());
    View conView = inflater.inflate(R.layout.interlistview, container, false);
    listView = (PullToRefreshListView) conView.findViewById(R.id.list);
    // Runs after listView is found, since handleListview configures it.
    initData();
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position,
          long id) {

        // MyAdapter.getItem returns the position itself, so the cast gives the row index into
        // lists, and that row's id is passed to the detail screen.
        int itemPosition = (Integer) parent.getAdapter().getItem(position);
        Intent i = new Intent();
        i.putExtra("id", (String) lists.get(itemPosition).get("id"));
        i.putExtra("from", "ItemFragment");
        i.setClass(getActivity(), Interview_Detail.class);
        startActivity(i);
      }
    });
    return conView;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

  }

  // 初始化数据
  private void initData() {
    // A cached page 0 for this account is shown at once without a request; otherwise
    // GetDataFromServer fetches it and calls handleListview only when it succeeds.
    if (aCache.getAsJSONArray(cacheUserAccount + cacheKind + 0) != null
        && !aCache.getAsJSONArray(cacheUserAccount + cacheKind + 0).equals("")) {
      isCache = true;
      ResponseForInterview = aCache.getAsJSONArray(cacheUserAccount + cacheKind
          + 0);
      handleListview();
    } else {
      GetDataFromServer getDataFromServer = new GetDataFromServer();
      getDataFromServer.execute(path);
    }
  }

  private void handleListview() {
    lists = getData();
    // 加入访谈列表
    listView.setMode(PullToRefreshBase.Mode.BOTH);
    listView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载");
    listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
      @Override
      public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        new GetDataTask().execute(path);
      }

      // pull up to load more
      @Override
      public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        new LoadMore().execute(path);

      }
    });

    // The adapter reads the lists field on every call, so later refills and appends appear after
    // notifyDataSetChanged.
    adapter = new MyAdapter(mActivity);
    ListView actualListView = listView.getRefreshableView();
    actualListView.setAdapter(adapter);
  }

  /**
   * Clears lists and refills it from ResponseForInterview, returning the same list object. A
   * JSONException stops the loop and keeps the rows built so far.
   */
  private List<Map<String, Object>> getData() {
    if (lists != null) {
      lists.clear();
    }
    try {
      for (int i = 0; i < this.ResponseForInterview.length(); i++) {
        JSONObject jsonObject = ResponseForInterview.getJSONObject(i);
        String id = jsonObject.getString("id");
        String titles = jsonObject.getString("title");
        String click = jsonObject.getString("click");

        // The title must contain a full-width colon; the part after the first one becomes info.
        String[] name = titles.split("：");
        String urls = jsonObject.getString("img_head");
        String periods = jsonObject.getString("period");
        String subTitle = jsonObject.getString("subtitle");
        // The subtitle is split on the middle dot: for "A·B", cname is "A", and the displayed
        // title is built from the period and "B".
        String[] Cname = subTitle.split("\\·");

        Map<String, Object> map = new HashMap<String, Object>();
        map.put("id", id);
        map.put("title", "第" + periods + "期人物:" + Cname[1]);
        map.put("info", name[1]);
        map.put("img", urls);
        map.put("num", click);
        map.put("cname", Cname[0]);
        lists.add(map);
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return lists;
  }

  // 下拉刷新
  private class GetDataTask extends AsyncTask<String, Void, String> {

    /**
     * Resets the paging state, clears the cached pages and fetches the first page again; the
     * result string selects the branch in onPostExecute.
     */
    @Override
    protected String doInBackground(String... params) {
      // 向服务器请求完成之前会一直阻塞在这里

      if (!Util.isNetworkAvailable(getActivity())) {
        // With no network, the cache and paging state are left untouched.
        return NONET;
      } else {
        // A refresh restarts paging: cached pages are no longer replayed and pull-up loading is
        // enabled again.
        isCache = false;
        cacheNum = 0;
        isLoad = true;
        FirstLoad = true;
        // Removes cached pages 0, 1, 2 and so on until the first missing index, so any page after
        // a gap stays cached.
        for (int i = 0; aCache.getAsJSONArray(cacheUserAccount + cacheKind + i) != null; i++) {
          aCache.remove(cacheUserAccount + cacheKind + i);
        }
        String result = "";
        JSONObject RequestJsonObject = new JSONObject();
        JSONObject LimitJsonObject = new JSONObject();
        try {
          RequestJsonObject.put("diploma", mSharedPreferenceUtil.getDiploma());
          // GetDataFromServer sends start and length as top-level strings; this request instead
          // nests a numeric start of 0 and length of 6 under limit.
          LimitJsonObject.put("start", 0);
          LimitJsonObject.put("length", 6);
          RequestJsonObject.put("limit", LimitJsonObject);
          JSONRPCClientTools getJSONServerTools = new JSONRPCClientTools();
          String Request = RequestJsonObject.toString();

          String tempResponse = getJSONServerTools.getResponse(params[0],
              Request, "index");
          JSONObject responseJsonObject;

          responseJsonObject = new JSONObject(tempResponse);

          // The no-data code 110202 is treated as no data, as on the first load; any other code,
          // including an error code other than NETERROR, is read as a result array.
          if (responseJsonObject.getString("code").equals(NETERROR)) {
            result = NETERROR;
          } else if (responseJsonObject.getString("code").equals("110202")) {
            result = DataEmptyMention;
          } else {
            ResponseForInterview = responseJsonObject.getJSONArray("result");
            // The fresh first page replaces cache page 0; later pages are fetched again as pull-up
            // needs them.
            aCache
                .put(cacheUserAccount + cacheKind + 0, ResponseForInterview);
            result = ResponseForInterview.toString();

          }

        } catch (JSONException e) {
          e.printStackTrace();
          // A reply that cannot be read, or has no result array, is shown as a network error.
          result = NETERROR;
        }

        return result;
      }
    }

    @Override
    protected void onPostExecute(String result) {
      super.onPostExecute(result);
      // Every branch ends the refresh indicator; only the last one rebuilds the rows.
      if (result.equals(NONET)) {
        Toast.makeText(getActivity(), NONET, Toast.LENGTH_SHORT).show();
        listView.onRefreshComplete();
      } else if (result.equals(NETERROR)) {
        Toast.makeText(getActivity(), NETERRORMENTION, Toast.LENGTH_SHORT)
            .show();
        listView.onRefreshComplete();
      } else if (result.equals(DataEmptyMention)) {
        Toast.makeText(getActivity(), DataEmptyMention, Toast.LENGTH_SHORT)
            .show();
        // A no-data reply empties the list that is shown.
        lists.clear();
        adapter.notifyDataSetChanged();
        listView.onRefreshComplete();
      } else {
        // getData rebuilds lists from the new first page just stored in ResponseForInterview.
        lists = getData();
        adapter.notifyDataSetChanged();
        listView.onRefreshComplete();
      }

    }

  }

  // 使用异步任务更新界面
  // result: 0 all loaded, 1 network error, 2 new page available, 3 no more data
  private class LoadMore extends AsyncTask<String, Void, Integer> {
    /**
     * Tries the next cached page first, when the list came from the cache, and otherwise requests
     * the next page from the server; the integer tells onPostExecute whether to append
     * jsonArrayForLoad.
     */
    @Override
    protected Integer doInBackground(String... params) {

      Integer result = 0;
      JSONObject RequestJsonObject = new JSONObject();
      // FirstLoad is cleared when the first response held fewer than 6 rows; in that case every
      // pull-up reports result 0, all loaded, without a request, until a pull-down refresh.
      if (!FirstLoad) {
        return result;
      } else {
        // With cached pages 0, 1 and 2 holding 6, 6 and 3 rows, successive pull-ups read page 1
        // and then page 2. Page 2's 3 rows clear isLoad, so the third pull-up sends no request.
        if (isCache && isLoad
            && aCache.getAsJSONArray(cacheUserAccount + cacheKind + (cacheNum + 1)) != null) {
          jsonArrayForLoad = aCache.getAsJSONArray(cacheUserAccount + cacheKind
              + (++cacheNum));
          // Fewer than 6 rows marks the last page; its rows are still appended.
          if (jsonArrayForLoad.length() < 6) {
            isLoad = false;
            result = 2;
            return result;
          } else if (jsonArrayForLoad.length() == 6) {
            result = 2;
            return result;
          } else {
            // A cached page of more than 6 rows leads to a request from offset lists.size() with
            // order set to default, and the reply is cached at the next index.
            try {
              RequestJsonObject.put("diploma",
                  mSharedPreferenceUtil.getDiploma());
              RequestJsonObject.put("start", lists.size());
              RequestJsonObject.put("length", 6);
              RequestJsonObject.put("order", "default");

              JSONRPCClientTools getJSONServerTools = new JSONRPCClientTools();
              String Request = RequestJsonObject.toString();

              String tempResponse = getJSONServerTools.getResponse(path,
                  Request, "index");
              JSONObject responseJsonObject;

              responseJsonObject = new JSONObject(tempResponse);
              if (responseJsonObject.getString("code").equals(NETERROR)) {
                result = 1;
                return result;
              } else if (responseJsonObject.getString("result").equals("")) {
                result = 3;
                return result;
              } else {
                jsonArrayForLoad = responseJsonObject.getJSONArray("result");
                aCache.put(cacheUserAccount + cacheKind + (++cacheNum),
                    jsonArrayForLoad);
              }

            } catch (JSONException e) {
              e.printStackTrace();
              result = 1;
              return result;
            }
            if (jsonArrayForLoad.length() < 6) {
              isLoad = false;
              result = 2;
              return result;
            } else if (jsonArrayForLoad.length() == 6) {
              result = 2;
              return result;
            }
          }
        }
        // Also reached when the cache has no next page. Start is the number of rows shown, so 12
        // rows give start 12 and length 6.
        if (isLoad) {
          try {
            RequestJsonObject.put("diploma", mSharedPreferenceUtil.getDiploma());
            RequestJsonObject.put("start", lists.size());
            RequestJsonObject.put("length", 6);
            JSONRPCClientTools getJSONServerTools = new JSONRPCClientTools();
            String Request = RequestJsonObject.toString();

            String tempResponse = getJSONServerTools.getResponse(path, Request,
                "index");
            JSONObject responseJsonObject;

            responseJsonObject = new JSONObject(tempResponse);
            if (responseJsonObject.getString("code").equals(NETERROR)) {
              result = 1;
              return result;
            } else if (responseJsonObject.getString("result").equals("")) {
              result = 3;
              return result;
            } else {
              jsonArrayForLoad = responseJsonObject.getJSONArray("result");
              // Stored at the next index, so a later visit that starts from the cache can replay
              // it.
              aCache.put(
                  cacheUserAccount + cacheKind + (++cacheNum),
                  jsonArrayForLoad);

            }
          } catch (JSONException e) {
            e.printStackTrace();
            // A reply that cannot be read is reported as a network error, so no page is appended.
            result = 1;
            return result;
          }
          // Only a page of at most 6 rows sets result to 2; a longer page leaves it at 0.
          if (jsonArrayForLoad.length() < 6) {
            isLoad = false;
            result = 2;
          } else if (jsonArrayForLoad.length() == 6) {
            result = 2;
          }
        }
      }
      return result;
    }

    @Override
    protected void onPostExecute(Integer result) {
      // Only result 2 appends rows; each of the other codes shows its toast and ends the refresh.
      if (result == 1) {
        Toast.makeText(getActivity(), NETERRORMENTION, Toast.LENGTH_LONG).show();
        listView.onRefreshComplete();
      } else if (result == 0) {
        Toast.makeText(getActivity(), LoadFinishMention, Toast.LENGTH_LONG).show();
        listView.onRefreshComplete();
      } else if (result == 3) {
        Toast.makeText(getActivity(), DataEmptyMention, Toast.LENGTH_LONG).show();
        listView.onRefreshComplete();
      }else if(result==2){
        // Same row mapping as getData, except that a row that fails to parse is skipped and the
        // remaining rows are still appended.
        for (int i = 0; i < jsonArrayForLoad.length(); i++) {
          try {
            JSONObject jsonObject = jsonArrayForLoad.getJSONObject(i);
            String id = jsonObject.getString("id");
            String titles = jsonObject.getString("title");
            String click = jsonObject.getString("click");

            String[] name = titles.split("：");
            String urls = jsonObject.getString("img_head");
            String periods = jsonObject.getString("period");
            String subTitle = jsonObject.getString("subtitle");
            String[] Cname = subTitle.split("\\·");

            Map<String, Object> map = new HashMap<String, Object>();
            map.put("id", id);
            map.put("title", "第" + periods + "期人物:" + Cname[1]);
            map.put("info", name[1]);
            map.put("img", urls);
            map.put("num", click);
            map.put("cname", Cname[0]);
            lists.add(map);
          } catch (JSONException e) {
            e.printStackTrace();
          }
        }
        adapter.notifyDataSetChanged();
        listView.onRefreshComplete();
      }else{
        listView.onRefreshComplete();
      super.onPostExecute(result);
      } 

    }

  }

  // 实现类，继承了Adapter类，并重写getView方法
  public class MyAdapter extends BaseAdapter {
    private LayoutInflater inflater = null;

    public MyAdapter(Context context) {
      inflater = LayoutInflater.from(context);

    }

    @Override
    public int getCount() {
      // Reads the lists field live, so refills and appends are counted without rebuilding the
      // adapter.
      return lists.size();
    }

    @Override
    public Object getItem(int position) {
      // Returns the position rather than the row map; onItemClick depends on this to index lists.
      return position;
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    // 重写getView方法
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      ViewHolder holder;
      // Rows are inflated once and then reused; the ViewHolder stored in the tag saves the
      // findViewById lookups on reuse.
      if (convertView == null) {
        holder = new ViewHolder();
        convertView = inflater.inflate(R.layout.interview_old, null);

        holder.img = (ImageView) convertView.findViewById(R.id.img);
        holder.title = (TextView) convertView.findViewById(R.id.title);
        holder.info = (TextView) convertView.findViewById(R.id.info);
        holder.num = (TextView) convertView.findViewById(R.id.num);
        holder.cname = (TextView) convertView.findViewById(R.id.cname);

        convertView.setTag(holder);

      } else {
        holder = (ViewHolder) convertView.getTag();
      }
      // Each bind sets all five views, so a reused row never keeps text or an image from its
      // previous position.
      Util.ImageLoadHandler(holder.img, (String) lists.get(position).get("img"));
      holder.title.setText((String) lists.get(position).get("title"));
      holder.info.setText((String) lists.get(position).get("info"));
      holder.num.setText((String) lists.get(position).get("num"));
      holder.cname.setText((String) lists.get(position).get("cname"));

      return convertView;

    }
  }

  /**
   * Views of one row, stored in the row's tag by getView.
   */
  static class ViewHolder {
    public ImageView img;
    public TextView title;
    public TextView info;
    public TextView num;
    public TextView cname;
  }

  /**
   * First-page load used when nothing is cached; unlike GetDataTask, it also handles code 000103.
   */
  public class GetDataFromServer extends AsyncTask<String, Integer, String> {
    @Override
    protected void onPreExecute() {

      super.onPreExecute();

    }

    @Override
    protected String doInBackground(String... params) {
      String result = "";
      // lists is emptied before the request, whatever the reply turns out to be.
      if (lists != null) {
        lists.clear();
      }
      JSONObject RequestJsonObject = new JSONObject();
      try {
        RequestJsonObject.put("diploma", mSharedPreferenceUtil.getDiploma());
        RequestJsonObject.put("start", "0");
        RequestJsonObject.put("length", "6");

        JSONRPCClientTools getJSONServerTools = new JSONRPCClientTools();
        String Request = RequestJsonObject.toString();

        String tempResponse = getJSONServerTools.getResponse(path, Request,
            "index");

        JSONObject responseJsonObject;
        responseJsonObject = new JSONObject(tempResponse);
        if (responseJsonObject.getString("code").equals(NETERROR)) {
          result = NETERROR;
        } else if (responseJsonObject.getString("code").equals("110202")) {
          result = DataEmptyMention;
        } else if (responseJsonObject.getString("code").equals("000103")) {
          result = "000103";
        } else {
          // The first page is cached as page 0, so the next start can show it without a request.
          ResponseForInterview = responseJsonObject.getJSONArray("result");
          aCache
              .put(cacheUserAccount + cacheKind + 0, ResponseForInterview);
          // A first page with fewer than 6 rows means no more rows exist, so pull-up loading is
          // disabled until a pull-down refresh.
          if (ResponseForInterview.length() < 6) {
            FirstLoad = false;
          }
          result = ResponseForInterview.toString();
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
      if (result.equals(DataEmptyMention)) {
        lists.clear();
        // the adapter is only created once a list has been shown
        if (adapter != null) {
          adapter.notifyDataSetChanged();
        }
        Toast.makeText(getActivity(),
            DataEmptyMention, Toast.LENGTH_SHORT).show();
      } else if (result.equals(NETERROR)) {
        Toast.makeText(getActivity(), "网络错误！", Toast.LENGTH_SHORT).show();
      } else if (result.equals("000103")) {
        Toast.makeText(getActivity(),"证书失效，您的账号可能在别处登陆！",Toast.LENGTH_SHORT).show();
      } else {
        // Only this branch calls handleListview, which builds the rows, creates the adapter and
        // installs the refresh listeners.
        handleListview();
      }
    }

  }

  @Override
  public void onResume() {
    super.onResume();
    // Page tracking starts here and is ended in onPause under the same name, so the two calls must
    // stay paired.
    MobclickAgent.onPageStart("ItemFragment"); // 统计页面

  }

  @Override
  public void onPause() {
    super.onPause();
    MobclickAgent.onPageEnd("ItemFragment");
  }

}
