/*
 * Drives the client-side screens: listing details, favourites, call records with paging and
 * caching, and the performance screen, all against BackendTest's Backend. Tests seed or change
 * backend.radar (follows, calls, houses) or swap a route handler, act on views by id, then poll
 * with Screens.until until either the backend or the screen shows the effect. Rows are found by
 * laying out the inner ListView of a PullToRefreshListView and searching its child views. Shared
 * backend data changed for one test is restored in a finally block.
 */
package com.telverio.weagent.activity;

import static com.telverio.weagent.Screens.next;
import static com.telverio.weagent.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.telverio.weagent.R;
import com.telverio.weagent.BackendTest;
import com.telverio.weagent.Screens;
import com.telverio.weagent.activity.myclient.ClientRentListActivity;
import com.telverio.weagent.ui.pulltorefresh.library.PullToRefreshListView;
import com.telverio.weagent.util.SharedPreferenceUtil;

import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import backend.Backend;
import backend.Radar;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Calendar;

public class ClientsTest extends BackendTest {
	/** The detail screen of a listing, opened as the radar list opens it, once its data is shown. */
	private static RadarDetailActivity detail(String typeId, String id) {
		// The extras mirror what the radar list passes. The detail path is taken from Radar.PATHS
		// at typeId - 1, so typeId "2" uses PATHS[1], and typeId must lie between 1 and
		// PATHS.length.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RadarDetailActivity.class)
				.putExtra("typeId", typeId).putExtra("id", id).putExtra("distanceOfTwoPoint", "500")
				.putExtra("client_or_radar", "radar").putExtra("title_string", "详情")
				.putExtra("request_detail_path", "http://203.0.113.10" + Radar.PATHS[Integer.parseInt(typeId) - 1]);
		RadarDetailActivity detail = Robolectric.buildActivity(RadarDetailActivity.class, intent).setup().get();
		// Setup returns before the detail request answers, so the helper waits until the contact
		// name is filled.
		until(() -> text(detail, R.id.contact_name).length() > 0);
		return detail;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The shown list row whose view {@code id} reads {@code text}. */
	private static View row(ListView list, int id, String text) {
		// Each poll measures and lays out the list at 480x1600, so the ListView builds child views
		// for its adapter rows. Without this layout there would be no children, and find would
		// never match. Only rows that fit within 1600 px can be found.
		until(() -> {
			list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
			list.layout(0, 0, 480, 1600);
			return find(list, id, text) != null;
		});
		return find(list, id, text);
	}

	/**
	 * Only direct children are searched. Children lacking the id give null and are skipped. The
	 * cast assumes the view with that id is a TextView.
	 */
	private static View find(ViewGroup list, int id, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView view = (TextView) list.getChildAt(i).findViewById(id);
			if (view != null && text.equals(view.getText().toString())) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	private static ListView list(Activity activity, int id) {
		return ((PullToRefreshListView) activity.findViewById(id)).getRefreshableView();
	}

	private static ClientRentListActivity rentFavourites() {
		ClientCollection clients = Robolectric.buildActivity(ClientCollection.class).setup().get();
		clients.findViewById(R.id.ll_house_rent_guest).performClick();
		return next(clients, ClientRentListActivity.class);
	}

	/**
	 * The id is built from the time, so two calls made at the same millisecond would share an id.
	 */
	private static Radar.Call call(String typeId, String houseId, long time) {
		Radar.Call call = new Radar.Call();
		call.id = "c" + time;
		call.account = "13800138000";
		call.typeId = typeId;
		call.houseId = houseId;
		call.time = time;
		return call;
	}

	@Test
	public void collectedListingIsAFavouriteThatOpensItsDetail() {
		Screens.login();
		// Ticking the collect box sends a follow, which the test waits to see in
		// backend.radar.follows.
		detail("2", "201").findViewById(R.id.chk_collect).performClick();
		until(() -> backend.radar.follows.stream().anyMatch(f -> f.houseId.equals("201")));

		ClientRentListActivity favourites = rentFavourites();
		View row = row(list(favourites, R.id.pull_list), R.id.name, "陈先生");
		row.findViewById(R.id.click_to_detail).performClick();
		Intent intent = shadowOf(favourites).getNextStartedActivity();
		// Opened from favourites, the detail is in client mode, which is why the collect box is
		// expected to be GONE below.
		assertEquals("client", intent.getStringExtra("client_or_radar"));
		assertEquals("201", intent.getStringExtra("id"));
		assertEquals("2", intent.getStringExtra("typeId"));
		RadarDetailActivity detail = Robolectric.buildActivity(RadarDetailActivity.class, intent).setup().get();
		until(() -> "陈先生".equals(text(detail, R.id.contact_name)));
		assertEquals(View.GONE, detail.findViewById(R.id.chk_collect).getVisibility());
	}

	@Test
	public void removingAFavouriteRemovesItInTheStandIn() {
		Screens.login();
		CheckBox collect = (CheckBox) detail("3", "302").findViewById(R.id.chk_collect);
		collect.performClick();
		until(() -> backend.radar.follows.stream().anyMatch(f -> f.houseId.equals("302")));

		Activity clients = Robolectric.buildActivity(ClientCollection.class).setup().get();
		clients.findViewById(R.id.ll_second_hand).performClick();
		Activity favourites = next(clients, com.telverio.weagent.activity.myclient.ClientSecondListActivity.class);
		ListView list = list(favourites, R.id.pull_list);
		row(list, R.id.name, "孙女士").findViewById(R.id.deleteItem).performClick();
		until(() -> backend.radar.follows.stream().noneMatch(f -> f.houseId.equals("302")));
		// rows counts only the wrapped adapter, so the pull-to-refresh header and footer are not
		// included.
		assertEquals(0, rows(list));
	}

	@Test
	public void loggedCallIsListedUnderItsKindAndItsDetailShowsThePlace() {
		Screens.login();
		// Tapping the call button records a call in backend.radar.calls for this listing.
		detail("2", "201").findViewById(R.id.call_phone).performClick();
		until(() -> backend.radar.calls.stream().anyMatch(c -> c.houseId.equals("201")));

		PhoneRecordActivity records = Robolectric.buildActivity(PhoneRecordActivity.class).setup().get();
		// The call here has typeId 2, and mButton2 is the tab that must list it.
		records.findViewById(R.id.mButton2).performClick();
		View row = row(list(records, R.id.pull_refresh_list), R.id.textView1, "陈先生");
		assertEquals("13600020000", ((TextView) row.findViewById(R.id.textView2)).getText().toString());
		row.findViewById(R.id.record_linearlayout).performClick();
		PhoneRecordDetail detail = next(records, PhoneRecordDetail.class);
		until(() -> "上海 移动".equals(text(detail, R.id.txtPlaceBig)));
		assertEquals("13600020000", text(detail, R.id.txtPhoneBig));
	}

	/**
	 * Sends down, move and up at x=100 with times 0, 50 and 100 ms apart. A "to" below "from"
	 * drags upward (load more), and the reverse drags downward (refresh).
	 */
	private static void pull(PullToRefreshListView view, float from, float to) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, from, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 100, to, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 100, to, 0));
	}

	@Test
	public void pullUpLoadsTheNextRecordsAndPullDownTheFirstPageAgain() {
		Screens.login();
		backend.radar.calls.clear();
		for (int i = 0; i < 12; i++) {
			// Twelve calls, one minute apart and newest first. i % 5 + 1 cycles the house ids: i=0
			// gives 301, i=4 gives 305, i=5 gives 301 again.
			backend.radar.calls.add(call("3", "30" + (i % 5 + 1), System.currentTimeMillis() - i * 60000L));
		}
		PhoneRecordActivity records = Robolectric.buildActivity(PhoneRecordActivity.class).setup().get();
		records.findViewById(R.id.mButton3).performClick();
		PullToRefreshListView view = (PullToRefreshListView) records.findViewById(R.id.pull_refresh_list);
		ListView list = view.getRefreshableView();
		// The first load shows 10 of the 12 calls, which is why one pull-up is expected to bring
		// 12 rows.
		until(() -> list.getAdapter() != null && rows(list) == 10);
		// Selecting the second-to-last position brings the end of the list into view, so the
		// upward drag counts as load-more. idleFor lets the selection settle before the touch
		// events.
		list.setSelection(list.getCount() - 2);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		pull(view, 410, 10);
		until(() -> rows(list) == 12);
		list.setSelection(0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		pull(view, 10, 410);
		// A pull-down reloads the first page in place of what was shown, dropping back to 10 rows.
		until(() -> rows(list) == 10);
	}

	@Test
	public void pullUpAfterACachedFirstPageAddsEachRecordOnceAndKeepsItsPage() {
		Screens.login();
		backend.radar.calls.clear();
		for (int i = 0; i < 12; i++) {
			backend.radar.calls.add(call("3", "30" + (i % 5 + 1), System.currentTimeMillis() - i * 60000L));
		}
		// The first visit fetches the first page and caches it, so the later visit below can show
		// it without a request.
		PhoneRecordActivity first = records();
		first.findViewById(R.id.mButton3).performClick();
		until(() -> list(first, R.id.pull_refresh_list).getAdapter() != null && rows(list(first, R.id.pull_refresh_list)) == 10);

		// a later visit shows the first page from the cache
		PhoneRecordActivity records = records();
		records.findViewById(R.id.mButton3).performClick();
		PullToRefreshListView view = (PullToRefreshListView) records.findViewById(R.id.pull_refresh_list);
		ListView list = view.getRefreshableView();
		// Asserted with no wait, because the cached first page is shown at once.
		assertEquals(10, rows(list));
		Screens.pull(view, false);
		until(() -> rows(list) > 10);
		assertEquals(12, rows(list));
		// The toast count, not the text, tells that a new toast appeared, since the same text may
		// already be the latest.
		int toasts = ShadowToast.shownToastCount();
		Screens.pull(view, false);
		until(() -> ShadowToast.shownToastCount() > toasts);
		assertEquals("已加载全部数据", ShadowToast.getTextOfLatestToast());
		assertEquals(12, rows(list));

		// the fetched page is read back from the cache after a pull-down
		backend.radar.calls.clear();
		list.setSelection(0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		pull(view, 10, 410);
		until(() -> rows(list) == 10);
		int shown = ShadowToast.shownToastCount();
		Screens.pull(view, false);
		// Either a grown list or a new toast ends the wait, so a missing cached page fails on the
		// count instead of timing out.
		until(() -> rows(list) > 10 || ShadowToast.shownToastCount() > shown);
		assertEquals(12, rows(list));
	}

	/** The call records screen once its first load (of the wanted kind, none here) has answered. */
	private static PhoneRecordActivity records() {
		// Waits for a new toast from the first load. This only returns if the default kind has no
		// calls; otherwise no toast comes and until times out after 15 seconds.
		int toasts = ShadowToast.shownToastCount();
		PhoneRecordActivity records = Robolectric.buildActivity(PhoneRecordActivity.class).setup().get();
		until(() -> ShadowToast.shownToastCount() > toasts);
		return records;
	}

	@Test
	public void aFailedLoadShowsTheNetworkErrorAndNoRows() {
		Screens.login();
		Radar.Call call = call("1", "104", System.currentTimeMillis());
		backend.radar.calls.add(call);
		try {
			PhoneRecordActivity records = Robolectric.buildActivity(PhoneRecordActivity.class).setup().get();
			ListView list = list(records, R.id.pull_refresh_list);
			// The row must be on screen first, so the later count of 0 shows the failed load
			// emptied the list.
			row(list, R.id.textView1, "赵女士");

			// With the stored diploma replaced, the next load is expected to fail with the network
			// error toast.
			SharedPreferenceUtil.getInstance().setDiploma("ended");
			records.findViewById(R.id.mButton2).performClick();
			until(() -> "网络错误！".equals(ShadowToast.getTextOfLatestToast()));
			assertEquals(0, rows(list));
		} finally {
			// Removes the added call even if an assertion fails.
			backend.radar.calls.remove(call);
		}
	}

	private static int rows(ListView list) {
		// The cast assumes the list wraps its adapter for header and footer, as
		// PullToRefreshListView's inner list does here.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	@Test
	public void deletingACallRecordDeletesItInTheStandIn() {
		Screens.login();
		backend.radar.calls.add(call("1", "104", System.currentTimeMillis()));

		PhoneRecordActivity records = Robolectric.buildActivity(PhoneRecordActivity.class).setup().get();
		View row = row(list(records, R.id.pull_refresh_list), R.id.textView1, "赵女士");
		// A long click opens a confirmation dialog, and its positive button sends the delete.
		row.findViewById(R.id.record_linearlayout).performLongClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		until(() -> backend.radar.calls.stream().noneMatch(c -> c.houseId.equals("104")));
	}

	@Test
	public void performanceShowsTheTotalsOfTheLoggedCallsAndSharesThem() {
		Screens.login();
		backend.radar.calls.clear();
		// day is 86,400,000 ms. Two calls are today, one is two days ago and one is 40 days ago,
		// giving a day total of 2 and a week total of 3.
		long now = System.currentTimeMillis(), day = 86400000L;
		backend.radar.calls.add(call("1", "101", now));
		backend.radar.calls.add(call("2", "202", now));
		backend.radar.calls.add(call("3", "301", now - 2 * day));
		backend.radar.calls.add(call("3", "302", now - 40 * day));

		MyCreation creation = Robolectric.buildActivity(MyCreation.class).setup().get();
		until(() -> text(creation, R.id.tv_day_total).length() > 0);
		assertEquals("2", text(creation, R.id.tv_day_total));
		assertEquals("3", text(creation, R.id.tv_week_total));
		int dayOfMonth = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		// The call from two days ago counts in the month total only if it falls in the current
		// month. On the 3rd or later the total is 3; on the 1st or 2nd that call falls in the
		// previous month, so the total is 2. The call from 40 days ago never counts.
		assertEquals(dayOfMonth > 2 ? "3" : "2", text(creation, R.id.tv_call_total));
		// Only checks that some child view was added to the linear container, not its content.
		assertNotNull(((ViewGroup) creation.findViewById(R.id.linear)).getChildAt(0));

		creation.findViewById(R.id.iv_share).performClick();
		// The share button fills the UMSocialService content and image. The image file must exist
		// and be non-empty.
		UMSocialService share = UMServiceFactory.getUMSocialService("com.umeng.share");
		assertTrue(share.getShareContent().startsWith("今天您联系了 2 个客户"));
		assertTrue(new File(share.getShareMedia().getImage()).length() > 0);
	}

	@Test
	public void performanceWithoutRatesStillShowsTheTotals() throws Exception {
		Screens.login();
		// The replacement reply carries totals but an empty dayRate and an empty dayCallNum array,
		// and the screen must still show the totals and add its child view.
		Backend.Method real = backend.on("/Home/Call", "getAchievements", request -> Backend.reply("090200",
				new JSONObject().put("dayTotal", "2").put("weekTotal", "3").put("callTotal", "4").put("dayRate", "")
						.put("dayCallNum", new JSONArray())));
		try {
			MyCreation creation = Robolectric.buildActivity(MyCreation.class).setup().get();
			until(() -> text(creation, R.id.tv_day_total).length() > 0);
			assertEquals("2", text(creation, R.id.tv_day_total));
			assertEquals("4", text(creation, R.id.tv_call_total));
			assertNotNull(((ViewGroup) creation.findViewById(R.id.linear)).getChildAt(0));
		} finally {
			backend.on("/Home/Call", "getAchievements", real);
		}
	}

	@Test
	public void performanceReplyWithoutACodeIsAFailure() throws Exception {
		Screens.login();
		// The reply is an empty JSON object with no code field at all.
		Backend.Method real = backend.on("/Home/Call", "getAchievements", request -> new JSONObject());
		try {
			MyCreation creation = Robolectric.buildActivity(MyCreation.class).setup().get();
			until(() -> "获取业绩失败".equals(ShadowToast.getTextOfLatestToast()));
			// On failure the day total must stay empty, not show a stale or default number.
			assertEquals("", text(creation, R.id.tv_day_total));
		} finally {
			backend.on("/Home/Call", "getAchievements", real);
		}
	}

	@Test
	public void callToAListingWithoutAContactNameIsListed() throws Exception {
		Screens.login();
		// The seed house is edited in place, so the finally block must put its name back for other
		// tests.
		JSONObject house = backend.radar.houses.get("2").stream().filter(h -> h.optString("id").equals("201")).findFirst().get();
		String name = house.getString("name");
		house.put("name", "");
		try {
			backend.radar.calls.add(call("2", "201", System.currentTimeMillis()));
			PhoneRecordActivity records = Robolectric.buildActivity(PhoneRecordActivity.class).setup().get();
			records.findViewById(R.id.mButton2).performClick();
			// The row is found by phone number, because the name text is empty.
			View row = row(list(records, R.id.pull_refresh_list), R.id.textView2, "13600020000");
			assertEquals("", ((TextView) row.findViewById(R.id.textView1)).getText().toString());
		} finally {
			house.put("name", name);
		}
	}
}
