/*
 * Robolectric tests that drive the main screen's news tab, the news article screen and the two-tab
 * interview list against the backend that BackendTest provides. They check row counts, texts,
 * toasts and the activities each tap starts. Tests that shrink or extend backend.news lists
 * restore them in finally blocks, so later tests see the full lists. Helpers reach the ListView
 * inside each PullToRefreshListView, count only data rows, and wait with until because loads
 * finish asynchronously. A @Before logs in first, and the @After closes the main screens that
 * MainScreenTest opened.
 */
package com.telverio.weagent.activity;

import static com.telverio.weagent.Screens.next;
import static com.telverio.weagent.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.telverio.weagent.R;
import com.telverio.weagent.BackendTest;
import com.telverio.weagent.Screens;
import com.telverio.weagent.ui.pulltorefresh.library.PullToRefreshListView;
import com.telverio.weagent.util.SharedPreferenceUtil;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.UMImage;


import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class NewsAndInterviewsTest extends BackendTest {
	@Before
	public void login() {
		Screens.login();
	}

	/** The text that row i of the list shows in the view with the given id. */
	private static String row(ListView list, int i, int id) {
		// The adapter's positions include the header rows, so data row i sits at header + i; with
		// one header, row 0 is adapter position 1.
		ListAdapter adapter = list.getAdapter();
		int header = list.getHeaderViewsCount();
		// Passing a null convertView makes the adapter build a fresh row view, so this works even
		// for rows that are not on screen.
		View view = adapter.getView(header + i, null, list);
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static int rows(ListView list) {
		// The adapter count includes header and footer views, so both are subtracted: a count of
		// 12 with one header and one footer gives 10. A null adapter counts as 0, so until can
		// poll before the first load sets one.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount()
				- list.getFooterViewsCount();
	}

	private static ListView newsList(Activity host) {
		return ((PullToRefreshListView) host.findViewById(R.id.news_list)).getRefreshableView();
	}

	@After
	public void closeMainScreens() {
		MainScreenTest.closeAll();
	}

	/** NewsListFragment: the main screen's third tab. */
	private static FragmentActivity newsHost() {
		NaviActivity host = MainScreenTest.open(new Intent(RuntimeEnvironment.getApplication(), NaviActivity.class));
		// Clicking this module switches to the news fragment; executing the pending transactions
		// adds the fragment's views before newsList looks them up.
		host.findViewById(R.id.rl_recored_module).performClick();
		host.getSupportFragmentManager().executePendingTransactions();
		return host;
	}

	private static FragmentActivity newsTab() {
		FragmentActivity host = newsHost();
		// Returns only once the first page has arrived, so callers can assert on rows without
		// waiting again.
		until(() -> rows(newsList(host)) > 0);
		return host;
	}

	@Test
	public void newsTabShowsNewestFirstAndPullsMoreAndFresh() throws Exception {
		FragmentActivity host = newsTab();
		ListView list = newsList(host);
		// The first page holds ten rows, newest first.
		assertEquals(10, rows(list));
		assertEquals("央行下调首套房贷利率，多地购房成本下降", row(list, 0, R.id.tv_news_title));
		// The click count shown is the backend's value followed by the suffix, read from the same
		// first item.
		assertEquals(backend.news.news.get(0).getInt("click_count") + "阅读", row(list, 0, R.id.tv_news_click_count));
		assertEquals("12-16", row(list, 0, R.id.tv_news_publishtime));
		PullToRefreshListView pull = (PullToRefreshListView) host.findViewById(R.id.news_list);
		// Passing false pulls up to load more, which appends the four remaining items: 10 + 4 =
		// 14.
		Screens.pull(pull, false);
		until(() -> rows(list) == 14);
		assertEquals("多地取消限购，楼市政策持续优化", row(list, 13, R.id.tv_news_title));
		// A second load-more finds nothing left, which the screen reports only as a toast.
		Screens.pull(pull, false);
		until(() -> "没有更多新闻".equals(ShadowToast.getTextOfLatestToast()));

		// The copy takes a new id and title and is put at the front, so a full refresh (true) must
		// bring back ten rows headed by it.
		JSONObject fresh = new JSONObject(backend.news.news.get(0).toString()).put("id", "15").put("title", "今日最新楼市快讯");
		backend.news.news.add(0, fresh);
		try {
			Screens.pull(pull, true);
			until(() -> rows(list) == 10 && "今日最新楼市快讯".equals(row(list, 0, R.id.tv_news_title)));
		} finally {
			// Removing it from the backend means the reopened tab below can show it only from what
			// the app kept locally.
			backend.news.news.remove(fresh);
		}
		// the next start shows the stored first page
		assertEquals("今日最新楼市快讯", row(newsList(newsTab()), 0, R.id.tv_news_title));
	}

	@Test
	public void newsWithoutAPublishTimeIsListed() throws Exception {
		// A copy with a JSON null publish time goes first. The list must still show it, and the
		// next row keeps its own date.
		JSONObject undated = new JSONObject(backend.news.news.get(0).toString()).put("id", "15").put("title", "今日最新楼市快讯")
				.put("publish_time", JSONObject.NULL);
		backend.news.news.add(0, undated);
		try {
			ListView list = newsList(newsTab());
			// The page stays at ten rows, so the dated item pushed off the end is the last one,
			// not the undated one.
			assertEquals(10, rows(list));
			assertEquals("今日最新楼市快讯", row(list, 0, R.id.tv_news_title));
			assertEquals("12-16", row(list, 1, R.id.tv_news_publishtime));
		} finally {
			backend.news.news.remove(undated);
		}
	}

	@Test
	public void aShortFirstNewsPageStillLoadsMoreAfterAFullRefresh() {
		List<JSONObject> all = new ArrayList<JSONObject>(backend.news.news);
		// The backend keeps only five news items while the tab first loads. The full list is put
		// back right after, so the refresh and load-more below see all items.
		backend.news.news.subList(5, all.size()).clear();
		FragmentActivity host;
		try {
			host = newsTab();
		} finally {
			backend.news.news.clear();
			backend.news.news.addAll(all);
		}
		ListView list = newsList(host);
		assertEquals(5, rows(list));
		PullToRefreshListView pull = (PullToRefreshListView) host.findViewById(R.id.news_list);
		// The full refresh fills the page to ten. The load-more after it must then still add the
		// remaining four, even though the first page was short.
		Screens.pull(pull, true);
		until(() -> rows(list) == 10);
		Screens.pull(pull, false);
		until(() -> rows(list) == 14);
	}

	@Test
	public void staleDiplomaSendsTheNewsTabToLogin() {
		// A diploma value the backend does not accept should make the tab close itself, show the
		// toast and start the login screen.
		SharedPreferenceUtil.getInstance().setDiploma("stale");
		FragmentActivity host = newsHost();
		until(host::isFinishing);
		assertEquals("证书失效，请重新登录", ShadowToast.getTextOfLatestToast());
		next(host, Login.class);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Walks the view tree depth first and collects the text of every TextView in child order.
	 * Other leaf views add nothing.
	 */
	private static void texts(View view, List<String> into) {
		if (view instanceof TextView) {
			into.add(((TextView) view).getText().toString());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), into);
			}
		}
	}

	private static NewsContentActivity article(String id) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsContentActivity.class).putExtra("id", id);
		// Builds the article screen directly with the article id as the extra. It waits until the
		// three related articles are listed, the last part of the screen to load.
		NewsContentActivity article = Robolectric.buildActivity(NewsContentActivity.class, intent).setup().get();
		ListView related = (ListView) article.findViewById(R.id.rel_listView);
		until(() -> related.getAdapter() != null && related.getAdapter().getCount() == 3);
		return article;
	}

	@Test
	public void rowOpensItsArticleWithTextAndPictureCount() throws Exception {
		int clicks = backend.news.news.get(0).getInt("click_count");
		FragmentActivity host = newsTab();
		ListView list = newsList(host);
		// Taps the first data row's clickable area; getChildAt counts on-screen children, which
		// begin with the header views.
		list.getChildAt(list.getHeaderViewsCount()).findViewById(R.id.linear_news_list).performClick();
		NewsContentActivity article = next(host, NewsContentActivity.class);
		ListView related = (ListView) article.findViewById(R.id.rel_listView);
		until(() -> related.getAdapter() != null && related.getAdapter().getCount() == 3);
		// The title is shown with a leading em space.
		assertEquals("\u2003央行下调首套房贷利率，多地购房成本下降", text(article, R.id.tv_news_title));
		assertTrue(text(article, R.id.tv_news_content).startsWith("首套房贷利率再度下调，购房者月供明显减少。\n\n业内人士"));
		assertEquals(View.VISIBLE, article.findViewById(R.id.frame_for_img).getVisibility());
		assertEquals("1 / 3", text(article, R.id.detail_big_image_image_count_img));
		// Opening the article raises the backend's click count by exactly one.
		assertEquals(clicks + 1, backend.news.news.get(0).getInt("click_count"));
		until(() -> picture(article.findViewById(R.id.ads_vp_pic)));

		// Sharing must hand the article title and its first picture to the share service.
		article.findViewById(R.id.iv_share).performClick();
		UMSocialService share = UMServiceFactory.getUMSocialService("com.umeng.share");
		assertEquals(text(article, R.id.tv_news_title), share.getShareContent());
		assertEquals("http://cdn.example/xd/htw_news_xd/news1.jpg", share.getShareMedia().getImage());
	}

	/** True once a stand-in picture (160 pixels wide) shows in an image view under the view. */
	private static boolean picture(View view) {
		// Only a bitmap drawable 160 pixels wide counts; a placeholder or a drawable of any other
		// size keeps the wait going.
		if (view instanceof ImageView) {
			Drawable drawable = ((ImageView) view).getDrawable();
			return drawable instanceof BitmapDrawable && drawable.getIntrinsicWidth() == 160;
		}
		// The instanceof check in the loop condition makes a view that is neither an image nor a
		// group return false.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			if (picture(((ViewGroup) view).getChildAt(i))) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void relatedArticleWithPicturesShowsThemAfterOneWithout() {
		// Article 10 has no pictures, so the picture frame is hidden.
		NewsContentActivity article = article("10");
		assertEquals(View.GONE, article.findViewById(R.id.frame_for_img).getVisibility());
		ListView related = (ListView) article.findViewById(R.id.rel_listView);
		// Each related row is itself a TextView holding the related article's title.
		View first = related.getChildAt(0);
		assertEquals("地铁新线开通带动沿线房价上涨", ((TextView) first).getText().toString());
		// Tapping a related row loads that article into the same screen; its two pictures then
		// show the frame and the count 1 / 2.
		related.performItemClick(first, 0, 0);
		until(() -> text(article, R.id.tv_news_title).contains("地铁新线"));
		assertEquals(View.VISIBLE, article.findViewById(R.id.frame_for_img).getVisibility());
		assertEquals("1 / 2", text(article, R.id.detail_big_image_image_count_img));
	}

	private static ListView interviews(FragmentActivity host, int tab) {
		// FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>", which
		// finds a tab's fragment without holding the adapter. The page must already have a view.
		android.support.v4.app.Fragment page = host.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.pager + ":" + tab);
		return ((PullToRefreshListView) page.getView().findViewById(R.id.list)).getRefreshableView();
	}

	/** Taps the first row; the detail screen it opens, with the texts it shows. */
	private static Interview_Detail openInterview(FragmentActivity host, ListView list, String from, List<String> shown) {
		// Peeking leaves the started intent in place, so next can still take it and build the
		// detail screen. The from extra names the fragment the row belongs to.
		list.performItemClick(list.getChildAt(list.getHeaderViewsCount()), list.getHeaderViewsCount(), 0);
		Intent intent = shadowOf(host).peekNextStartedActivity();
		assertEquals("8", intent.getStringExtra("id"));
		assertEquals(from, intent.getStringExtra("from"));
		Interview_Detail detail = next(host, Interview_Detail.class);
		// The caller's list is cleared first, so it holds only this screen's texts when the same
		// list is reused.
		shown.clear();
		texts(detail.getWindow().getDecorView(), shown);
		return detail;
	}

	private static PullToRefreshListView interviewPull(FragmentActivity host, int tab) {
		// The indicator's first child holds one view per tab. Clicking a tab and idling the main
		// looper lets the pager switch before its page's list is looked up.
		ViewGroup tabs = (ViewGroup) ((ViewGroup) host.findViewById(R.id.indicator)).getChildAt(0);
		tabs.getChildAt(tab).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return (PullToRefreshListView) host.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.pager + ":" + tab).getView().findViewById(R.id.list);
	}

	/** Runs the step with the network down: nothing answers at the proxy address. */
	private static void offline(Runnable step) {
		String port = System.getProperty("http.proxyPort");
		// The old port is put back in finally, so later steps reach the backend again even if the
		// step throws.
		System.setProperty("http.proxyPort", "1");
		try {
			step.run();
		} finally {
			System.setProperty("http.proxyPort", port);
		}
	}

	private static FragmentActivity interviewLists() {
		FragmentActivity host = Robolectric.buildActivity(InterviewListActivity.class).setup().get();
		// Each tab's first page holds six interviews.
		until(() -> rows(interviews(host, 0)) == 6 && rows(interviews(host, 1)) == 6);
		return host;
	}

	@Test
	public void interviewRefreshShowsNoDataAndNetworkErrors() {
		FragmentActivity host = interviewLists();
		// The empty-list toast differs by tab: the first tab's text ends with an exclamation mark,
		// the second's does not.
		String[] empty = { "没有更多数据啦！", "没有更多数据啦" };
		for (int tab = 0; tab < 2; tab++) {
			PullToRefreshListView pull = interviewPull(host, tab);
			ListView list = interviews(host, tab);
			ShadowToast.reset();
			offline(() -> {
				Screens.pull(pull, true);
				until(() -> "网络错误！".equals(ShadowToast.getTextOfLatestToast()));
			});
			// A failed refresh keeps the six rows already shown.
			assertEquals(6, rows(list));

			List<JSONObject> all = new ArrayList<JSONObject>(backend.news.interviews);
			backend.news.interviews.clear();
			try {
				Screens.pull(pull, true);
				String none = empty[tab];
				until(() -> none.equals(ShadowToast.getTextOfLatestToast()));
			} finally {
				backend.news.interviews.addAll(all);
			}
			// An empty successful refresh clears the list instead of keeping the old rows.
			assertEquals(0, rows(list));
		}
	}

	@Test
	public void interviewLoadMoreThatFailsShowsANetworkErrorAndLaterLoadsOnce() {
		FragmentActivity host = interviewLists();
		for (int tab = 0; tab < 2; tab++) {
			PullToRefreshListView pull = interviewPull(host, tab);
			ShadowToast.reset();
			offline(() -> {
				Screens.pull(pull, false);
				until(() -> "网络错误！".equals(ShadowToast.getTextOfLatestToast()));
			});
			assertEquals(6, rows(interviews(host, tab)));
		}
		// the next start shows the stored first pages and asks the server for more
		FragmentActivity again = interviewLists();
		for (int tab = 0; tab < 2; tab++) {
			PullToRefreshListView pull = interviewPull(again, tab);
			ListView list = interviews(again, tab);
			ShadowToast.reset();
			offline(() -> {
				Screens.pull(pull, false);
				until(() -> "网络错误！".equals(ShadowToast.getTextOfLatestToast()));
			});
			Screens.pull(pull, false);
			until(() -> rows(list) == 8);
		}
	}

	@Test
	public void aFullInterviewRefreshAfterAShortFirstPageLoadsMore() {
		List<JSONObject> all = new ArrayList<JSONObject>(backend.news.interviews);
		// Four interviews stay in the backend while both tabs first load. The full list is
		// restored before the refresh brings each tab to six and a load-more brings it to eight.
		backend.news.interviews.subList(4, all.size()).clear();
		FragmentActivity host;
		try {
			host = Robolectric.buildActivity(InterviewListActivity.class).setup().get();
			until(() -> rows(interviews(host, 0)) == 4 && rows(interviews(host, 1)) == 4);
		} finally {
			backend.news.interviews.clear();
			backend.news.interviews.addAll(all);
		}
		for (int tab = 0; tab < 2; tab++) {
			PullToRefreshListView pull = interviewPull(host, tab);
			ListView list = interviews(host, tab);
			Screens.pull(pull, true);
			until(() -> rows(list) == 6);
			Screens.pull(pull, false);
			until(() -> rows(list) == 8);
		}
	}

	@Test
	public void sharingAnInterviewThatFailedToLoadSaysSo() {
		FragmentActivity host = interviewLists();
		List<String> shown = new ArrayList<String>();
		// A one-element array holds the detail screen, because the lambda can assign only to an
		// array element, not to a local.
		Interview_Detail[] detail = new Interview_Detail[1];
		offline(() -> detail[0] = openInterview(host, interviews(host, 0), "ItemsFragment", shown));
		// Opening the detail while offline gives a toast, and sharing the detail that never loaded
		// gives it again.
		assertEquals("网络异常！", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		detail[0].findViewById(R.id.iv_share).performClick();
		assertEquals("网络异常！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void bothInterviewTabsListAndOpenAnInterview() {
		FragmentActivity host = Robolectric.buildActivity(InterviewListActivity.class).setup().get();
		until(() -> rows(interviews(host, 0)) == 6 && rows(interviews(host, 1)) == 6);
		ListView featured = interviews(host, 0);
		assertEquals("优秀经纪人访谈：倾听比推销更重要", row(featured, 0, R.id.title1));
		assertEquals("嘉和房屋周敏分享倾听比推销更重要的经验。", row(featured, 0, R.id.msg));
		List<String> shown = new ArrayList<String>();
		Interview_Detail detail = openInterview(host, featured, "ItemsFragment", shown);
		assertTrue(shown.contains("优秀经纪人访谈：倾听比推销更重要"));
		// The read count is 77 here and 78 when the second tab opens the same interview below, so
		// each open raises it by one.
		assertTrue(shown.contains("发表于  2026-12-18  阅读量：77"));
		assertTrue(shown.contains("您的工作心得是什么？"));
		detail.findViewById(R.id.iv_share).performClick();
		UMImage shared = UMServiceFactory.getUMSocialService("com.umeng.share").getShareMedia();
		assertEquals("http://images.example/itv/photo.jpg", shared.getImage());
		// The share target URL is built from the interview id 8.
		assertEquals("http://www.share-site.example/Home/Itvarticle/detail/id/8.html", shared.getTargetUrl());

		ViewGroup tabs = (ViewGroup) ((ViewGroup) host.findViewById(R.id.indicator)).getChildAt(0);
		tabs.getChildAt(1).performClick();
		ListView past = interviews(host, 1);
		// The second tab lists the same interview in a different row layout, with an issue title,
		// a summary and the company name.
		assertEquals("第8期人物:周敏", row(past, 0, R.id.title));
		assertEquals("倾听比推销更重要", row(past, 0, R.id.info));
		assertEquals("嘉和房屋", row(past, 0, R.id.cname));
		openInterview(host, past, "ItemFragment", shown);
		assertTrue(shown.contains("发表于  2026-12-18  阅读量：78"));
	}
}
