/*
 * Drives the three radar list screens and the detail screen against the backend inherited from
 * BackendTest, checking paging, sorting, filtering, collecting, reporting, calling and the route
 * map. Each test starts logged in with a latitude and longitude already saved. list() builds a
 * list screen and waits for its first page, ids() reads listing ids out of the list's adapter, and
 * open() taps one row to reach RadarDetailActivity with its data loaded. Tests that change
 * backend.radar collections or replace a backend handler put the seed state back afterwards, so
 * later tests see the same data.
 */
package com.telverio.weagent.activity;

import static com.telverio.weagent.Screens.next;
import static com.telverio.weagent.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapView;
import com.telverio.weagent.R;
import com.telverio.weagent.BackendTest;
import com.telverio.weagent.Screens;
import com.telverio.weagent.ui.pulltorefresh.library.PullToRefreshListView;
import com.telverio.weagent.util.ACache;
import com.telverio.weagent.util.SharedPreferenceUtil;

import backend.Backend;
import backend.Radar;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class RadarListsTest extends BackendTest {
	/** The seed agent logged in, and the radar tab's first fix saved. */
	@Before
	public void loggedInWithAFix() {
		// Both coordinates are stored as strings, the same point RadarTabTest gives the location
		// manager, so the lists search around it without a real fix.
		Screens.login();
		SharedPreferenceUtil.getInstance().setLocationLatitude("31.24964");
		SharedPreferenceUtil.getInstance().setLocationLongitude("121.477898");
	}

	/** The list screen as RadarFragment's count tiles open it, with its first page loaded. */
	private static <T extends WantedListActivity> T list(Class<T> type, int rows) {
		// setup() takes the activity through create, start and resume, so its first page request
		// is already under way when it returns.
		T list = Robolectric.buildActivity(type, new Intent(RuntimeEnvironment.getApplication(), type)).setup().get();
		// Waiting for an exact row count keeps callers from asserting on a half-filled adapter;
		// the wanted list starts with 10 rows, the rent list with 6 and the second-hand list with
		// 5.
		until(() -> ids(list).size() == rows);
		return list;
	}

	private static ListView listView(Activity list) {
		// The pull-to-refresh wrapper holds the real ListView, whose header views open() has to
		// allow for when it turns an id into a click position.
		return ((PullToRefreshListView) list.findViewById(R.id.pull_list)).getRefreshableView();
	}

	/** The ids of the rows the list shows. */
	@SuppressWarnings("unchecked")
	private static List<String> ids(Activity list) {
		List<String> ids = new ArrayList<>();
		ListView view = listView(list);
		// The adapter is read afresh on each pass and a null adapter gives an empty list, so
		// until() can poll this before the first page has arrived.
		for (int i = 0; view.getAdapter() != null && i < view.getAdapter().getCount(); i++) {
			Object row = view.getAdapter().getItem(i);
			// Only Map rows carry an id; any other adapter item is skipped, so the result holds
			// listing ids alone.
			if (row instanceof Map) {
				ids.add((String) ((Map<String, Object>) row).get("id"));
			}
		}
		return ids;
	}

	/** Taps the row of a listing and follows the app to the detail screen, its data loaded. */
	private static RadarDetailActivity open(Activity list, String id) {
		ListView view = listView(list);
		// ListView positions count header views, so the index from ids() is shifted by the header
		// count; with one header, id 102 at index 1 is clicked at position 2.
		int position = ids(list).indexOf(id) + view.getHeaderViewsCount();
		// The first child is passed only as the clicked view; the item listener reads the position
		// and the id argument, both set to the shifted index.
		view.performItemClick(view.getChildAt(0), position, position);
		// The detail screen loads its data after it opens, so the test waits for a non-empty
		// contact name before handing it back.
		RadarDetailActivity detail = next(list, RadarDetailActivity.class);
		until(() -> text(detail, R.id.contact_name).length() > 0);
		return detail;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void wantedListShowsTheNearListingsAndPullUpAddsTheRest() {
		WantedListActivity list = list(WantedListActivity.class, 10);
		assertEquals("求租用户", text(list, R.id.title_view));
		assertEquals("101", ids(list).get(0));
		// getView builds row 1 with no view to recycle, so its texts can be checked without the
		// row being laid out.
		View row = listView(list).getAdapter().getView(1, null, listView(list));
		assertEquals("张先生", ((TextView) row.findViewById(R.id.name)).getText().toString());
		assertEquals("95%", ((TextView) row.findViewById(R.id.trust_degree)).getText().toString());

		// false asks for a pull-up, loading the next page; true, used in the short-list test, is a
		// pull-down that reloads from the start.
		Screens.pull((PullToRefreshListView) list.findViewById(R.id.pull_list), false);
		// The second page takes the list to 12 rows, none of them with an id above 112.
		until(() -> ids(list).size() == 12);
		for (String id : ids(list)) {
			// 113 is near but ten days old, 114 and 115 are far away
			assertTrue(id, Integer.parseInt(id) <= 112);
		}
	}

	@Test
	public void pullUpAfterTheLastPageLoadsNoMore() {
		WantedListActivity list = list(WantedListActivity.class, 10);
		PullToRefreshListView view = (PullToRefreshListView) list.findViewById(R.id.pull_list);
		Screens.pull(view, false);
		until(() -> ids(list).size() == 12);
		// The toast count is taken before the second pull, so the wait ends on a new toast and not
		// on one left from an earlier step.
		int toasts = ShadowToast.shownToastCount();
		Screens.pull(view, false);
		until(() -> ShadowToast.shownToastCount() > toasts);
		assertEquals("已加载全部数据", ShadowToast.getTextOfLatestToast());
		// The row count is unchanged, so the extra pull added nothing.
		assertEquals(12, ids(list).size());
	}

	@Test
	public void aPageAnsweredWithoutACodeIsAServerError() throws Exception {
		try {
			// The handler replaces the backend's answer to getRequestPageSources on the second of
			// Radar.PATHS with a result that has no code field; the rent list's first load then
			// shows the awaited toast.
			backend.on(Radar.PATHS[1], "getRequestPageSources", request -> new JSONObject().put("result", ""));
			Robolectric.buildActivity(RentListActivity.class,
					new Intent(RuntimeEnvironment.getApplication(), RentListActivity.class)).setup();
			until(() -> "服务器连接错误".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			// The replacement handler stays on that backend, so it is stopped and a new proxy is
			// started, giving later tests the seed answers again.
			backend.stop();
			backend = Backend.startAsProxy();
		}
	}

	@Test
	public void aShortListLoadsNoMoreUntilPulledDown() throws Exception {
		SecondListActivity list = list(SecondListActivity.class, 5);
		// Round-tripping listing 301 through toString makes a separate copy, so giving it id 399
		// leaves the seed listing unchanged.
		JSONObject posted = new JSONObject(backend.radar.house("3", "301").toString()).put("id", "399");
		backend.radar.houses.get("3").add(posted);
		Screens.pull((PullToRefreshListView) list.findViewById(R.id.pull_list), false);
		// With a first page of 5, a pull-up answers with the all-loaded toast and the listing
		// added after that page is not fetched.
		until(() -> "已加载全部数据".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(5, ids(list).size());

		// A pull-down reloads from the first page, and only then does 399 appear, making 6 rows.
		Screens.pull((PullToRefreshListView) list.findViewById(R.id.pull_list), true);
		until(() -> ids(list).size() == 6 && ids(list).contains("399"));
		// Removing the same object restores the backend's second-hand list for later tests.
		backend.radar.houses.get("3").remove(posted);
	}

	@Test
	public void sortingByTimePutsTheNewestFirst() {
		RentListActivity list = list(RentListActivity.class, 6);
		assertEquals("201", ids(list).get(0));
		// order2 switches the list to time order; it reloads, and 204 comes first where 201 led
		// under the default order.
		list.findViewById(R.id.order2).performClick();
		until(() -> ids(list).size() == 6 && ids(list).get(0).equals("204"));
	}

	@Test
	public void filterNarrowsTheRentList() {
		RentListActivity list = list(RentListActivity.class, 6);
		// order3 opens the filter popup, found as the latest popup the application shadow
		// recorded; iv_way3 picks the kind named in the comment below.
		list.findViewById(R.id.order3).performClick();
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		popup.findViewById(R.id.iv_way3).performClick();
		((EditText) popup.findViewById(R.id.ed_money_min)).setText("2000");
		((EditText) popup.findViewById(R.id.ed_money_max)).setText("");
		popup.findViewById(R.id.commit).performClick();
		// 合租 at up to 2000 or more: only 204 (2200); the empty maximum means no limit
		until(() -> ids(list).equals(Arrays.asList("204")));
		// After committing, the empty maximum field has been rewritten to 0.
		assertEquals("0", ((EditText) popup.findViewById(R.id.ed_money_max)).getText().toString());
	}

	@Test
	public void detailShowsTheContactPicturesAndDistance() {
		RentListActivity list = list(RentListActivity.class, 6);
		// The listing is found by id, so the test does not depend on where the default order puts
		// 203.
		RadarDetailActivity detail = open(list, "203");
		assertEquals("出租详情", text(detail, R.id.title_view));
		assertEquals("黄先生", text(detail, R.id.contact_name));
		assertEquals("13600020006", text(detail, R.id.contact_phone));
		// The counter reads current picture over total, here the first of two.
		assertEquals("1 / 2", text(detail, R.id.detail_big_image_image_count));
		// The distance from the saved fix to the listing is only checked to be a whole number of
		// metres from 1000 to 1999.
		assertTrue(text(detail, R.id.distance).matches("1[0-9]{3}米"));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.chk_collect).getVisibility());
	}

	@Test
	public void collectThenUncollect() {
		WantedListActivity list = list(WantedListActivity.class, 10);
		RadarDetailActivity detail = open(list, "102");
		// The checkbox sends the collect request; the follow record stored by the backend joins
		// type id, listing id and account, and a wanted listing is stored under type 1.
		detail.findViewById(R.id.chk_collect).performClick();
		until(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, backend.radar.follows.size());
		Radar.Follow follow = backend.radar.follows.get(0);
		assertEquals("1/102/13800138000", follow.typeId + "/" + follow.houseId + "/" + follow.account);

		// A second click on the same checkbox removes the record, so the follow list is empty
		// again.
		detail.findViewById(R.id.chk_collect).performClick();
		until(() -> "取消收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(backend.radar.follows.isEmpty());
	}

	private static void report(RadarDetailActivity detail) {
		// The report button first opens a confirmation dialog; only its positive button sends the
		// report.
		detail.findViewById(R.id.btn_block).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void aSecondReportAnswersAlreadyReported() {
		SecondListActivity list = list(SecondListActivity.class, 5);
		RadarDetailActivity detail = open(list, "302");
		report(detail);
		// After a successful report the button shows the awaited text, and the backend keeps the
		// report as account/type/listing.
		until(() -> "举报这条记录".equals(text(detail, R.id.btn_block)));
		assertTrue(backend.radar.blocks.contains("13800138000/3/302"));
		// The same account reporting the same listing again is answered with the already-reported
		// toast.
		report(detail);
		until(() -> "该房源已被举报过".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void aFailedReportSaysItFailed() {
		SecondListActivity list = list(SecondListActivity.class, 5);
		RadarDetailActivity detail = open(list, "303");
		// The listing is taken out of the backend after its detail has loaded, so the report
		// request finds no listing and fails; finally puts the same object back even if the wait
		// gives up.
		JSONObject house = backend.radar.house("3", "303");
		backend.radar.houses.get("3").remove(house);
		try {
			report(detail);
			until(() -> "举报失败".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			backend.radar.houses.get("3").add(house);
		}
	}

	@Test
	public void callIsLoggedAndTheCachedRecordsGo() {
		ACache cache = ACache.get(RuntimeEnvironment.getApplication());
		// An empty call-record array is seeded in the cache under this key so the test can see the
		// call remove it.
		cache.put("13800138000ResponseForPhoneRecordsecondHouses0", new JSONArray());
		SecondListActivity list = list(SecondListActivity.class, 5);
		RadarDetailActivity detail = open(list, "301");
		detail.findViewById(R.id.call_phone).performClick();
		// Robolectric only records the ACTION_CALL intent; its tel: Uri carries the listing
		// contact's number.
		Intent call = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13500030000", call.getDataString());
		// The cache entry is checked straight after the click with no wait, so it is removed as
		// part of the click, before the call is logged on the backend.
		assertNull(cache.getAsJSONArray("13800138000ResponseForPhoneRecordsecondHouses0"));
		// The call is logged by a request, so it is awaited and matched by listing 301 and type 3.
		until(() -> backend.radar.calls.stream().anyMatch(c -> c.houseId.equals("301") && c.typeId.equals("3")));
	}

	@Test
	public void aPictureNumberIsTypedInBeforeTheCall() {
		WantedListActivity list = list(WantedListActivity.class, 10);
		RadarDetailActivity detail = open(list, "104");
		// Listing 104 shows no phone number, so tapping call asks for one in a popup first.
		assertEquals(View.GONE, detail.findViewById(R.id.contact_phone).getVisibility());
		detail.findViewById(R.id.call_phone).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		((EditText) popup.getContentView().findViewById(R.id.write_phone)).setText("13912345678");
		// Pressing call in the popup closes it and dials the typed number, not one from the
		// listing.
		popup.getContentView().findViewById(R.id.write_phone_call).performClick();
		assertFalse(popup.isShowing());
		assertEquals("tel:13912345678", shadowOf(detail).getNextStartedActivity().getDataString());
		until(() -> backend.radar.calls.stream().anyMatch(c -> c.houseId.equals("104")));
	}

	@Test
	public void routeCentresOnTheListing() throws Exception {
		RentListActivity list = list(RentListActivity.class, 6);
		RadarDetailActivity detail = open(list, "202");
		// footprint starts the route screen, which next() hands back.
		detail.findViewById(R.id.footprint).performClick();
		RouteActivity route = next(detail, RouteActivity.class);
		MapStatus status = ((MapView) route.findViewById(R.id.map)).getMap().getMapStatus();
		JSONObject house = backend.radar.house("2", "202");
		// The map is centred on the listing's own backend coordinates, to within 1e-9 degrees, at
		// zoom 11 exactly.
		assertEquals(Double.parseDouble(house.getString("latitude")), status.target.latitude, 1e-9);
		assertEquals(Double.parseDouble(house.getString("longitude")), status.target.longitude, 1e-9);
		assertEquals(11, status.zoom, 0);
	}
}
