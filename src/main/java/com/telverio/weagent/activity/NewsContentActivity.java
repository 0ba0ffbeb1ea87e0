/*
 * Shows one news item fetched by the id passed in the starting intent, plus a short list of
 * related items that can be tapped to load in place. onCreate shows a loading dialog and starts
 * the detail request. dealWithResult parses that result, fills the shared news object and image
 * URL list, starts the related-news request, and then renders the text and an image pager. The
 * loading dialog closes when the related request's callbacks run or when the detail request fails.
 * Tapping a related item overwrites id and reruns the whole chain in this same activity, and the
 * share button and result forwarding serve UMeng sharing.
 */
package com.telverio.weagent.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.imbryk.viewPager.LoopViewPager;
import com.telverio.weagent.R;
import com.telverio.weagent.adapter.LoopViewPagerAdapter;
import com.telverio.weagent.adapter.NewsRelListAdapter;
import com.telverio.weagent.domain.News;
import com.telverio.weagent.ui.FullScreenDialog;
import com.telverio.weagent.util.SharedPreferenceUtil;
import com.telverio.weagent.util.UMengShare;
import com.telverio.weagent.util.Util;
import com.telverio.weagent.util.net.GetDataForNews;
import com.telverio.weagent.util.net.GetDataForNewsDetail;
import com.telverio.weagent.util.net.HttpCallBackListener;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsContentActivity extends Activity {
	private static final String TAG = NewsContentActivity.class.getSimpleName();
	private static final String TITLE_VIEW_TEXT = "资讯";
	/**
	 * Replaced in onCreate by the shared instance, which supplies the diploma value sent with both
	 * requests.
	 */
	private SharedPreferenceUtil mSharedPreferenceUtil = new SharedPreferenceUtil();
	private ScrollView scroll_news_content;
	private TextView tv_news_title;
	private TextView tv_news_content;
	private TextView tv_publish_time;
	private FrameLayout frame_for_img;
	private LoopViewPagerAdapter mAdapter;
	private NewsRelListAdapter relMadapter;
	private LoopViewPager loopViewPager;
	/**
	 * Id of the news item on screen; set from the intent, then overwritten when a related item is
	 * tapped.
	 */
	private String id;
	private final String URL_PATH = "http://203.0.113.10/Home/News";
	/**
	 * A single model reused across reloads; its setters are called again each time a detail result
	 * arrives.
	 */
	private News news = new News();
	private TextView viewPageNum; // 图片左下角的当前页+图片总数
	private ImageView iv_share;
	private TextView title_view;
	/**
	 * Prefix joined to each name from the pic_url field to form a full image URL.
	 */
	private String IMG_BASE_URL = "http://cdn.example/xd/htw_news_xd/";
	private List<News> news_list = new ArrayList<News>();
	private FullScreenDialog screenDialog;
	private ListView rel_listView;

	/**
	 * Used only to find an SSO handler in onActivityResult; sharing itself goes through
	 * UMengShare.
	 */
	final UMSocialService mController = UMServiceFactory
			.getUMSocialService("com.umeng.share");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.mSharedPreferenceUtil = SharedPreferenceUtil.getInstance();
		screenDialog = new FullScreenDialog(this);
		setContentView(R.layout.activity_news_content);
		// Read before getDataFromServer, which sends this id.
		id = getIntent().getStringExtra("id");
		Util.initImageLoader(this);

		initView();
		getDataFromServer();
	}

	private void initView() {
		scroll_news_content = (ScrollView) this
				.findViewById(R.id.scroll_news_content);
		tv_news_title = (TextView) this.findViewById(R.id.tv_news_title);
		tv_news_title.getPaint().setFakeBoldText(true); // 设置粗体
		tv_news_content = (TextView) this.findViewById(R.id.tv_news_content);
		tv_publish_time = (TextView) this.findViewById(R.id.tv_publish_time);
		frame_for_img = (FrameLayout) findViewById(R.id.frame_for_img);
		title_view = (TextView) this.findViewById(R.id.title_view);
		iv_share = (ImageView) this.findViewById(R.id.iv_share);
		loopViewPager = (LoopViewPager) this.findViewById(R.id.ads_vp_pic);
		viewPageNum = (TextView) this
				.findViewById(R.id.detail_big_image_image_count_img);
		rel_listView = (ListView) this.findViewById(R.id.rel_listView);
	}

	private void getDataFromServer() {
		// Shown before each load and closed by closeScreen once the related list arrives or a
		// request fails.
		screenDialog.show();
		GetDataForNewsDetail getNewsDetail = new GetDataForNewsDetail(
				NewsContentActivity.this, mSharedPreferenceUtil.getDiploma(),
				id, "show", new HttpCallBackListener() {

					@Override
					public void onFinish(JSONArray jsonArrayResult) {
						dealWithResult(jsonArrayResult);
					}

					@Override
					public void onError(String errorMessage) {
						closeScreen(); // 关闭加载对话框
						// Only these two codes finish the activity with a not-found toast; any
						// other error just closes the dialog and leaves the current content on
						// screen.
						if (errorMessage.equals("180202")) {
							Toast.makeText(NewsContentActivity.this, "未找到此新闻",
									Toast.LENGTH_SHORT).show();
							NewsContentActivity.this.finish();
						} else if (errorMessage.equals("SERVERERROR")) {
							Toast.makeText(NewsContentActivity.this, "未找到此新闻",
									Toast.LENGTH_SHORT).show();
							NewsContentActivity.this.finish();
						}
					}
				});

		getNewsDetail.execute(URL_PATH);
	}

	private void dealWithResult(JSONArray jsonArrayResult) {
		// Cleared first so that loading another item after a related-item tap does not keep the
		// previous item's images.
		imgurls.clear();
		try {
			// Only the first element of the result array is read.
			JSONObject jsonObjectItem = jsonArrayResult.getJSONObject(0);
			String news_id = jsonObjectItem.getString("id");
			String title = jsonObjectItem.getString("title");
			String content = jsonObjectItem.getString("content");
			String publish_time = jsonObjectItem.getString("publish_time");
			String pic_list = jsonObjectItem.getString("pic_url");
			Log.i("pic_list", pic_list);
			// The server sends the text "null" when there are no pictures; otherwise names are
			// joined by semicolons, e.g. "a.jpg;b.jpg" gives two URLs, IMG_BASE_URL + "a.jpg" and
			// IMG_BASE_URL + "b.jpg".
			if (!pic_list.equals("null")) {
				String[] piclist = pic_list.split(";");
				for (int i = 0; i < piclist.length; i++) {
					String picPath = IMG_BASE_URL + piclist[i];
					imgurls.add(picPath);
				}
			}
			// A leading em space indents the title and the time.
			title = "\u2003" + title;
			publish_time = "\u2003" + publish_time;
			// Turns literal backslash-n sequences in the text into paragraph breaks of two real
			// newlines.
			content = content.replace("\\n", "\n\n");
			// 赋值
			news.setId(news_id);
			news.setTitle(title);
			news.setContent(content);
			news.setPublish_time(publish_time);
			news.setPic_url(imgurls);

			// RelNews reads news.getId(), so it must run after setId; a JSONException above skips
			// both calls.
			RelNews(); // 相关新闻
			ShowData(); // 显示新闻详情
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void ShowData() {

		// 标题
		title_view.setText(TITLE_VIEW_TEXT);
		// 图片数据
		if (news.getPic_url().size() == 0) {
			frame_for_img.setVisibility(View.GONE);
		} else {
			frame_for_img.setVisibility(View.VISIBLE);
			Log.i(TAG, imgurls.toString());
			mAdapter = new LoopViewPagerAdapter(this, imgurls, true, false,
					false);
			loopViewPager.setAdapter(mAdapter);
			initViewPager(imgurls.size());
		}
		// 设置新闻内容
		tv_news_title.setText(news.getTitle());
		tv_news_content.setText(news.getContent());
		tv_publish_time.setText(news.getPublish_time());
	}

	private void RelNews() {
		// Sends the current id minus 3 and the string "3", e.g. id "10" sends 7; the id must parse
		// as an integer.
		GetDataForNews getDataForNews = new GetDataForNews(
				NewsContentActivity.this, NewsContentActivity.this,
				mSharedPreferenceUtil.getDiploma(), Integer.parseInt(news
						.getId()) - 3, "3", "index", new HttpCallBackListener() {

					@Override
					public void onFinish(JSONArray jsonArrayResult) {
						// Closing the dialog here, not in dealWithResult, keeps it up until the
						// related list is built.
						handleListView(jsonArrayResult);
						closeScreen();
					}

					@Override
					public void onError(String errorMessage) {
						closeScreen(); // 关闭加载对话框
					}
				});
		getDataForNews.execute(URL_PATH);
	}

	protected void handleListView(JSONArray jsonArrayResult) {
		// The list is rebuilt on each call; an item that fails to parse stops the loop, but items
		// already added are still shown.
		if (news_list.size() > 0) {
			news_list.clear();
		}
		try {
			for (int i = 0; i < jsonArrayResult.length(); i++) {
				News newsItem = new News();
				JSONObject item = jsonArrayResult.getJSONObject(i);
				String news_id = item.getString("id");
				String title = item.getString("title");
				newsItem.setId(news_id);
				newsItem.setTitle(title);
				news_list.add(newsItem);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		relMadapter = new NewsRelListAdapter(NewsContentActivity.this, news_list);
		// Scrolling to the top before and after setting the adapter keeps the page at its start
		// when the list is filled, as after a reload.
		scroll_news_content.smoothScrollTo(0, 0);
		rel_listView.setAdapter(relMadapter);
		scroll_news_content.smoothScrollTo(0, 0);
		rel_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Replaces the shown item in this activity instead of starting a new one; the
				// detail and related requests run again.
				NewsContentActivity.this.id = news_list.get(position).getId(); // 赋值新闻id
				getDataFromServer();
			}
		});

	}

	private void initViewPager(final int length) {
		findViewById(R.id.linear_count).setVisibility(View.VISIBLE);
		// The counter starts at page one, e.g. "1 / 3" for three images; onPageSelected then turns
		// position 1 into "2 / 3".
		viewPageNum.setText(1 + " / " + length);

		loopViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				viewPageNum.setText((position + 1) + " / " + length);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	public void closeScreen() {
		// Checked because the detail error callback and both related-request callbacks call this.
		if (screenDialog.isShowing()) {
			screenDialog.dismiss();
		}
	}

	/**
	 * Shares the title with the first image URL, or an empty image string when there are no
	 * images.
	 */
	public void iv_share(View v) throws JSONException {
		String ti = "微中介|房产新闻 ——";
		String shareContent = news.getTitle();
		String imm = "";
		if (news.getPic_url().size() == 0) {
			imm = "";
		} else {
			imm = news.getPic_url().get(0);
		}
		String url = "http://www.portal.example/";
		UMengShare.share(this, ti, shareContent, imm, url);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("NewsContentActivity"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("NewsContentActivity");
		MobclickAgent.onPause(this);
	}

	/**
	 * 根据requestCode获取对应的SsoHandler
	 * 
	 * @param requestCode
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Hands SSO login results back to UMeng so that a share needing authorization can
		// complete.
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(
				requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	public void title_button(View v) {
		finish();
	}

	/**
	 * Full image URLs for the current item, filled by dealWithResult and given to the pager
	 * adapter and the news object.
	 */
	private List<String> imgurls = new ArrayList<String>();
}
