/*
 * Shows a pull-to-refresh list of followed clients, loaded page by page by GetDataForCollection
 * tasks that all fill one shared list in place. onCreate inflates the layout, then initView wires
 * the list view, screen metrics and the static receive callback, then initData starts the first
 * load of ten rows from index 0. When a task reports back through receive, the first result builds
 * the CollectionAdapter and later ones refresh it and end the pull animation. Subclasses assign
 * the four string fields before calling super.onCreate, so every request and detail link uses
 * their values.
 */
package com.telverio.weagent.activity.myclient;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.telverio.weagent.R;
import com.telverio.weagent.adapter.CollectionAdapter;
import com.telverio.weagent.ui.pulltorefresh.library.PullToRefreshBase;
import com.telverio.weagent.ui.pulltorefresh.library.PullToRefreshListView;
import com.telverio.weagent.util.net.GetDataForCollection;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ClientWantedListActivity extends Activity implements GetDataForCollection.ReceiveData {

    private ListView listView;

    private PullToRefreshListView pullToRefreshListView;

    /**
     * A full reload asks for ten rows from index 0, while each pull-up page asks for five more.
     */
    public static final int REQUEST_PULL_DOWN_START = 0;

    public static final int REQUEST_PULL_DOWN_NUM = 10;

    public static final int REQUEST_PULL_UP_NUM = 5;

    /**
     * The same list instance goes to every load task and to the adapter, so rows a task adds show
     * up in the adapter without copying.
     */
    private List<Map<String, Object>> list = null;

    private CollectionAdapter adapter = null;

    private GetDataForCollection collection;

    /**
     * Set in initView and read for the row width when the adapter is created, which is why
     * initView must run before the first result arrives.
     */
    public static DisplayMetrics dm;

    /**
     * Passed into each load task and read back from the latest task when it finishes; a pull-down
     * reload resets it to true.
     */
    protected boolean isLoad = true;

    public String TITLE_STRING_DETAIL = "求租详情";

    public String REQUEST_DETAIL_PATH = "http://203.0.113.10/Home/Wanted";

    protected String GET_WANTED_FOLLOW_PAGE_METHOD = "getWantedFollowPage";

    protected String txt_title = "求租客户";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pull_to_refresh);

        // initView must come first because it sets dm, listView and the receive hook that the
        // first load depends on.
        initView();

        initData();
    }

    private void initData() {
        // 设置title内容
        TextView txt = (TextView) findViewById(R.id.title_view);
        txt.setText(txt_title);

        list = new ArrayList<Map<String, Object>>();

        // 调用asyncTask 获取数据

        GetDataForCollection collection = new GetDataForCollection(
                ClientWantedListActivity.this, REQUEST_PULL_DOWN_START,
                REQUEST_PULL_DOWN_NUM, list, isLoad);

        collection.execute(GET_WANTED_FOLLOW_PAGE_METHOD);

        // Keeping the latest task lets listenToGetData read its isLoad once it has finished.
        this.collection = collection;
    }

    /**
     * 初始化pull to refresh list view
     */
    private void initView() {
        // 隐藏筛选栏
        findViewById(R.id.ll_filtrate).setVisibility(View.GONE);

        // 获取当前屏幕信息
        dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_list);
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        listView = pullToRefreshListView.getRefreshableView();

        pullToRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel(
                "上拉加载");
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The old rows are cleared before reloading, so the fresh page replaces them
                // instead of being appended.
                if (list != null) {
                    list.clear();
                }
                isLoad = true;

                GetDataForCollection collection = new GetDataForCollection(
                        ClientWantedListActivity.this, REQUEST_PULL_DOWN_START,
                        REQUEST_PULL_DOWN_NUM, list, isLoad);

                ClientWantedListActivity.this.collection = collection;

                collection.execute(GET_WANTED_FOLLOW_PAGE_METHOD);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

                // The next page starts at the index of the last loaded row: with 10 rows loaded,
                // the request is start 9, count 5.
                GetDataForCollection collection = new GetDataForCollection(
                        ClientWantedListActivity.this, list.size() - 1,
                        REQUEST_PULL_UP_NUM, list, isLoad);

                ClientWantedListActivity.this.collection = collection;

                collection.execute(GET_WANTED_FOLLOW_PAGE_METHOD);
            }
        });
        // The hook is a static field, so whichever instance set it last is the one notified.
        GetDataForCollection.receive = this;
    }

    @Override
    public void receive() {
        listenToGetData();
    }

    public void title_button(View view) {
        ClientWantedListActivity.this.finish();
    }

    /**
     * 监听获取到list的情况
     */
    public void listenToGetData() {
        isLoad = collection.isLoad();

        // On the first result the adapter is created and attached. Later results only notify it
        // and stop the refresh animation.
        if (adapter == null) {
            adapter = new CollectionAdapter(ClientWantedListActivity.this, list,
                    dm.widthPixels, REQUEST_DETAIL_PATH,
                    TITLE_STRING_DETAIL);
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
            pullToRefreshListView.onRefreshComplete();
        }
    }
}
