/*
 * Robolectric tests that drive the app's main navigation screen and the house list, detail, add
 * and edit screens against the in-process backend that BackendTest provides. Tests log in through
 * Screens, and open NaviActivity through open, which records each controller in a static list; one
 * @After hook destroys those controllers and another removes houses whose titles were registered
 * through added. Asynchronous requests are awaited with until and answered. Backend handlers are
 * swapped with on or onRaw, and the returned previous handler is put back in a finally block.
 * Results are read straight from the backend.houses maps.
 */
package com.telverio.weagent.activity;

import static com.telverio.weagent.Screens.answered;
import static com.telverio.weagent.Screens.next;
import static com.telverio.weagent.Screens.pull;
import static com.telverio.weagent.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;

import com.telverio.weagent.R;
import com.telverio.weagent.BackendTest;
import com.telverio.weagent.Screens;
import com.telverio.weagent.app.MyApplication;
import com.telverio.weagent.fragment.ForthFragment;
import com.telverio.weagent.fragment.NewsListFragment;
import com.telverio.weagent.fragment.RadarFragment;
import com.telverio.weagent.ui.pulltorefresh.library.PullToRefreshListView;
import com.telverio.weagent.util.ACache;
import com.telverio.weagent.util.SharedPreferenceUtil;
import com.telverio.weagent.util.Util;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/** The main screen: reached from login, its four tabs, leaving with Back, the version check; the agent's own houses. */
public class MainScreenTest extends BackendTest {
	/** The main screens a test opened: destroyed after it, which stops the radar tab's banner timer. */
	private static final List<ActivityController<NaviActivity>> opened = new ArrayList<ActivityController<NaviActivity>>();

	/**
	 * Asserting the target class first means a wrong navigation fails with a clear message here
	 * rather than later as a cast. setup() runs the create, start and resume steps, and the
	 * controller is kept so closeAll can destroy it.
	 */
	static NaviActivity open(Intent intent) {
		assertEquals(NaviActivity.class.getName(), intent.getComponent().getClassName());
		ActivityController<NaviActivity> controller = Robolectric.buildActivity(NaviActivity.class, intent).setup();
		opened.add(controller);
		return controller.get();
	}

	/** The main screen that {@code from} started. */
	static NaviActivity mainScreenFrom(Activity from) {
		// getNextStartedActivity consumes the intent that from started. If from started nothing,
		// open fails on the null intent.
		return open(shadowOf(from).getNextStartedActivity());
	}

	/** The seed agent logs in on a later run of the app; Login opens the main screen. */
	static NaviActivity login() {
		return open(Screens.login());
	}

	@After
	public void closeMainScreens() {
		closeAll();
	}

	/**
	 * Destroys every recorded controller in the order it was opened, then empties the static list
	 * so that no controller carries over into the next test.
	 */
	static void closeAll() {
		for (ActivityController<NaviActivity> controller : opened) {
			controller.destroy();
		}
		opened.clear();
	}

	/**
	 * Switching tabs may leave a fragment transaction pending, so this polls until containerBody
	 * holds a fragment and then looks it up again to return it.
	 */
	private static Fragment shown(NaviActivity navi) {
		until(() -> navi.getSupportFragmentManager().findFragmentById(R.id.containerBody) != null);
		return navi.getSupportFragmentManager().findFragmentById(R.id.containerBody);
	}

	/**
	 * Reads the label's current text colour; tests compare the colour of a selected label with
	 * that of an unselected one.
	 */
	private static int colorOf(NaviActivity navi, int label) {
		return ((TextView) navi.findViewById(label)).getCurrentTextColor();
	}

	@Test
	public void loginOpensTheMainScreenOnTheRadarTabAndKeepLoginReopensIt() {
		NaviActivity navi = login();
		assertTrue(shown(navi) instanceof RadarFragment);
		assertTrue(SharedPreferenceUtil.getInstance().getIsKeepLogin());
		// The keep-login flag makes Launcher start NaviActivity directly; mainScreenFrom asserts
		// the started class through open.
		mainScreenFrom(Robolectric.buildActivity(Launcher.class).setup().get());
	}

	@Test
	public void eachTabShowsItsFragmentAndHighlightsItsLabel() {
		NaviActivity navi = login();
		// The three arrays are aligned by index: tab i, its label and the fragment class it shows.
		// Radar comes last, so every click changes the shown tab, because the screen starts on
		// radar.
		int[] tabs = { R.id.rl_search_module, R.id.rl_recored_module, R.id.rl_myself_module, R.id.rl_sale_module };
		int[] labels = { R.id.fragment_subpage_icon_2_text, R.id.fragment_subpage_icon_3_text,
				R.id.fragment_subpage_icon_4_text, R.id.fragment_subpage_icon_1_text };
		Class<?>[] fragments = { HouseList.class, NewsListFragment.class, ForthFragment.class, RadarFragment.class };
		for (int i = 0; i < tabs.length; i++) {
			navi.findViewById(tabs[i]).performClick();
			answered();
			assertTrue(fragments[i].isInstance(shown(navi)));
			assertTrue(navi.findViewById(tabs[i]).isSelected());
			// labels[(i + 1) % 4] is a label that is not selected. For i = 3 it wraps to index 0,
			// the label of the first tab clicked. Different colours show that the clicked label is
			// highlighted.
			assertFalse(colorOf(navi, labels[i]) == colorOf(navi, labels[(i + 1) % 4]));
		}
	}

	@Test
	public void backOnceWarnsAndBackTwiceLeaves() {
		NaviActivity navi = login();
		// The first Back only shows the exit hint toast and leaves the activity running.
		navi.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(navi.getString(R.string.app_exit), ShadowToast.getTextOfLatestToast());
		assertFalse(navi.isFinishing());
		SecurityManager before = System.getSecurityManager();
		// A temporary security manager turns System.exit into a SecurityException so the test JVM
		// keeps running. checkPermission allows everything else, including the reset in the
		// finally block.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(java.security.Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			navi.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			fail("the second Back ends the process");
		} catch (SecurityException e) {
			// The message carries the exit status, so this asserts that the process would exit
			// with status 0.
			assertEquals("exit 0", e.getMessage());
		} finally {
			System.setSecurityManager(before);
		}
		// The exception stops the handler at exit, so isFinishing being true shows that finish()
		// ran before exit was reached.
		assertTrue(navi.isFinishing());
	}

	@Test
	public void aNewerVersionIsOfferedUntilTheAgentDeclinesIt() throws Exception {
		// A latest version above the installed one makes the version check offer an update. The
		// finally block puts "1.0" back because the backend is shared across tests.
		backend.versions.latest.put("version", "9.9");
		try {
			login();
			until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("发现新版本 9.9", shadowOf(dialog).getTitle().toString());
			// The neutral button declines the update, and the need-check flag is cleared
			// asynchronously, hence the wait.
			dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
			until(() -> !SharedPreferenceUtil.getInstance().getIsNeedCheckVersion());
			// Resetting makes getLatestAlertDialog null unless the freshly opened screen shows a
			// new dialog.
			ShadowAlertDialog.reset();
			open(new Intent(RuntimeEnvironment.getApplication(), NaviActivity.class));
			answered();
			assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
		} finally {
			backend.versions.latest.put("version", "1.0");
		}
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/**
	 * Both text overloads cast to TextView, so the id must name a TextView or a subclass.
	 */
	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	/** The row of the shown lists whose title is that text, or null. */
	private static View row(View root, String title) {
		if (root.getId() == R.id.housedetail && title.equals(text(root, R.id.mstitle))) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = row(((ViewGroup) root).getChildAt(i), title);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Polls until a matching row is laid out, then searches again to return it.
	 */
	private static View waitForRow(Activity activity, String title) {
		until(() -> row(activity.getWindow().getDecorView(), title) != null);
		return row(activity.getWindow().getDecorView(), title);
	}

	/** The stored new house with that title, or null. */
	private static JSONObject stored(String title) throws Exception {
		for (JSONObject house : backend.houses.kinds.get("Buys").values()) {
			if (title.equals(house.getString("title"))) {
				return house;
			}
		}
		return null;
	}

	/** A picture as the in-app camera leaves it under /WeAgent/Camera/. */
	private static String photo(String name) throws Exception {
		// The 64 by 40 JPEG size is later used to tell a loaded thumbnail apart: the test waits
		// for an intrinsic width of 64. mkdirs covers the first call, when the folder does not
		// exist yet.
		File file = new File(Environment.getExternalStorageDirectory(), "WeAgent/Camera/" + name);
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(64, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
		}
		return file.getAbsolutePath();
	}

	/**
	 * The values are checked later: price 150 is stored as "150.00" and listed as "150万", rooms
	 * 3/2/1 show as "3室2厅1卫", and floor 8 of 20 shows as "8/20".
	 */
	private static void fillNewHouse(Addnew form, String title) {
		type(form, R.id.titlenew, title);
		type(form, R.id.shinew, "3");
		type(form, R.id.tingnew, "2");
		type(form, R.id.weinew, "1");
		type(form, R.id.pricenew, "150");
		type(form, R.id.areanew, "100");
		type(form, R.id.dnew, "8");
		type(form, R.id.gnew, "20");
		type(form, R.id.xiaoqunew, "新华小区");
		type(form, R.id.addressnew, "长宁区新华路400号");
	}

	/** The rows a list shows. */
	private static int rows(PullToRefreshListView list) {
		// The adapter of a ListView with headers or footers counts them too. For example, an
		// adapter count of 12 with one header and one footer gives 10 house rows.
		ListView inner = list.getRefreshableView();
		return inner.getAdapter().getCount() - inner.getHeaderViewsCount() - inner.getFooterViewsCount();
	}

	/** The list holding that row. */
	private static PullToRefreshListView listOf(View row) {
		// Climbs the parent chain from the row, so the row must sit inside a
		// PullToRefreshListView.
		View list = row;
		while (!(list instanceof PullToRefreshListView)) {
			list = (View) list.getParent();
		}
		return (PullToRefreshListView) list;
	}

	@Test
	public void theNewHouseListPagesByTenAndPullDownShowsWhatIsStoredNow() throws Exception {
		// Eleven copies of seed house 10001 are stored under property ids 19001 to 19011 with
		// titles 房源1 to 房源11, so the Buys map holds 12 houses.
		Map<String, JSONObject> buys = backend.houses.kinds.get("Buys");
		JSONObject seed = buys.get("10001");
		for (int i = 1; i <= 11; i++) {
			JSONObject house = new JSONObject(seed.toString());
			house.put("id", String.valueOf(100 + i)).put("property_id", String.valueOf(19000 + i)).put("title", "房源" + i);
			buys.put(house.getString("property_id"), house);
		}
		try {
			NaviActivity navi = login();
			navi.findViewById(R.id.rl_search_module).performClick();
			PullToRefreshListView list = listOf(waitForRow(navi, "房源11"));
			// The first page holds 10 of the 12 houses.
			assertEquals(10, rows(list));
			// pull(list, false) is the pull-up that loads the next page: 10 plus the remaining 2
			// gives 12 rows.
			pull(list, false);
			until(() -> rows(list) == 12);
			// Once 19011 is removed, 11 houses are stored. A pull-down reloads from page one, so
			// the list drops back to 10 rows without 房源11 instead of appending.
			buys.remove("19011");
			pull(list, true);
			until(() -> rows(list) == 10 && row(list, "房源11") == null);
			assertNotNull(row(list, "房源10"));
		} finally {
			// Removes all eleven keys, including those already removed; removing an absent key is
			// harmless.
			for (int i = 1; i <= 11; i++) {
				buys.remove(String.valueOf(19000 + i));
			}
		}
	}

	@Test
	public void addWithAPhotoThenListOpenEditAndDelete() throws Exception {
		NaviActivity navi = login();
		navi.findViewById(R.id.rl_search_module).performClick();
		answered();
		navi.findViewById(R.id.title_bar_add).performClick();
		// The add button opens a popup window; add_new inside it starts the Addnew form.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.add_new)
				.performClick();
		Addnew form = next(navi, Addnew.class);

		form.findViewById(R.id.take_picture).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.tv_take_photo).performClick();
		// The take-photo choice starts CameraActivity for a result. The test answers it with a
		// pic_name list, as the camera screen returns it.
		Intent camera = shadowOf(form).getNextStartedActivityForResult().intent;
		assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
		ArrayList<String> pictures = new ArrayList<String>();
		pictures.add(photo("house1.jpg"));
		shadowOf(form).receiveResult(camera, Activity.RESULT_OK, new Intent().putStringArrayListExtra("pic_name", pictures));
		fillNewHouse(form, "新华小区精装三房");
		form.findViewById(R.id.tv_save).performClick();
		// The form finishes only after a successful save, so waiting for isFinishing waits for the
		// whole submit and upload.
		until(form::isFinishing);

		JSONObject house = stored("新华小区精装三房");
		assertEquals("150.00", house.getString("total_price"));
		// The typed community name 新华小区 is stored as community id 4 of the backend data.
		assertEquals("4", house.getJSONObject("community").getString("id"));
		assertEquals("house1.jpg", house.getJSONArray("gallery").getJSONObject(0).getString("path"));
		// The picture was uploaded under the gallery path with its file name.
		assertNotNull(backend.files.get("/gallery/1/house1.jpg"));

		// After saving, the form starts the main screen, which the test opens from the form's next
		// intent.
		navi = mainScreenFrom(form);
		View row = waitForRow(navi, "新华小区精装三房");
		ImageView thumbnail = (ImageView) row.findViewById(R.id.msimg);
		// A width of 64 equals the photo bitmap's width, so the row shows the uploaded picture
		// rather than some other drawable.
		until(() -> thumbnail.getDrawable().getIntrinsicWidth() == 64);
		assertEquals("150万", text(row, R.id.msprice));

		row.performClick();
		HouseDetail detail = next(navi, HouseDetail.class);
		// The detail loads asynchronously; a filled total price marks the end of the load.
		until(() -> text(detail, R.id.tv_total_price).length() > 0);
		assertEquals("3室2厅1卫", text(detail, R.id.tv_layout));
		assertEquals("8/20", text(detail, R.id.tv_floor));
		assertEquals(1, ((LinearLayout) detail.findViewById(R.id.showPicsLinearLayout)).getChildCount());

		// On the detail screen tv_save is the button that opens the edit screen.
		detail.findViewById(R.id.tv_save).performClick();
		Update_new edit = next(detail, Update_new.class);
		assertEquals("新华小区精装三房", ((EditText) edit.findViewById(R.id.titlenew)).getText().toString());
		type(edit, R.id.pricenew, "180");
		edit.findViewById(R.id.tv_save).performClick();
		until(edit::isFinishing);
		house = stored("新华小区精装三房");
		assertEquals("180.00", house.getString("total_price"));
		// The edit keeps the gallery that was stored with the house.
		assertEquals("house1.jpg", house.getJSONArray("gallery").getJSONObject(0).getString("path"));

		navi = mainScreenFrom(edit);
		View edited = waitForRow(navi, "新华小区精装三房");
		until(() -> "180万".equals(text(edited, R.id.msprice)));
		// A long press asks for confirmation; the positive button sends the delete.
		edited.performLongClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		until(() -> "成功删除".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(null, stored("新华小区精装三房"));
		// The delete also clears the cached page 0 of the new-house list, so that reopening does
		// not show the deleted row from the cache.
		assertNull(ACache.get(navi).getAsJSONArray("13800138000ItemFragmentForNew0"));
		NaviActivity shown = navi;
		until(() -> row(shown.getWindow().getDecorView(), "新华小区精装三房") == null);
	}

	/** The list of the house tab's page (0 new, 1 second-hand, 2 rent). */
	private static PullToRefreshListView houseList(NaviActivity navi, int page) {
		// FragmentPagerAdapter tags its page fragments "android:switcher:<pager id>:<position>",
		// so this finds the fragment of one page.
		String tag = "android:switcher:" + R.id.pager + ":" + page;
		// Waits both for the house tab and for the page fragment to be attached, since the pager
		// adds pages after the tab is shown.
		until(() -> shown(navi) instanceof HouseList
				&& shown(navi).getChildFragmentManager().findFragmentByTag(tag) != null);
		return (PullToRefreshListView) shown(navi).getChildFragmentManager().findFragmentByTag(tag).getView()
				.findViewById(R.id.list);
	}

	/** Makes the server answer index of that kind with its error code; returns the handler to put back. */
	private static Backend.Method failIndex(String kind) {
		// backend.on returns the previous handler, which the caller must put back. Backend.Fail
		// makes the server answer with the given error code.
		return backend.on("/Home/" + kind, "index", request -> {
			throw new Backend.Fail("SERVERERROR");
		});
	}

	@Test
	public void aPullDownThatFailsSaysSoAndKeepsTheList() throws Exception {
		NaviActivity navi = login();
		navi.findViewById(R.id.rl_search_module).performClick();
		PullToRefreshListView list = listOf(waitForRow(navi, "新城国际三室两厅"));
		Backend.Method index = failIndex("Buys");
		try {
			pull(list, true);
			// The failed refresh shows 网络错误！ and keeps the rows already shown.
			until(() -> "网络错误！".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			backend.on("/Home/Buys", "index", index);
		}
		// Waits for outstanding requests, then clears toasts, so the next wait sees only the
		// second pull's toast.
		answered();
		ShadowToast.reset();
		// With an expired diploma a pull-down also shows 网络错误！. The single seed row stays in
		// place.
		SharedPreferenceUtil.getInstance().setDiploma("expired");
		pull(list, true);
		until(() -> "网络错误！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, rows(list));
	}

	@Test
	public void aFirstLoadThatFailsSaysSoAndAPullDownLoadsTheList() throws Exception {
		// The failure is installed before login so that the very first load of the new-house list
		// fails.
		Backend.Method index = failIndex("Buys");
		NaviActivity navi;
		try {
			navi = login();
			navi.findViewById(R.id.rl_search_module).performClick();
			until(() -> ShadowToast.showedToast("网络错误！"));
		} finally {
			backend.on("/Home/Buys", "index", index);
		}
		// After the handler is restored, a pull-down on page 0 loads the seed row.
		pull(houseList(navi, 0), true);
		waitForRow(navi, "新城国际三室两厅");
	}

	@Test
	public void aListWhoseFirstLoadFailedIsLoadedWhenTheMainScreenStartsAgainAfterAForm() throws Exception {
		// Only the login side effect is wanted here; the returned intent is not opened.
		Screens.login();
		// Columns: backend kind, the number handed to putparam, pager page, a seed title of that
		// kind, and the suffix of the cached list name.
		String[][] kinds = { { "Buys", "100", "0", "新城国际三室两厅", "New" }, { "Rents", "300", "2", "滨江公寓出租", "Rent" } };
		for (String[] kind : kinds) {
			// Deleting the cached list forces the first load to come from the server, which is
			// made to fail.
			Util.deleteHouseList(RuntimeEnvironment.getApplication(), "13800138000ItemFragmentFor" + kind[4]);
			((MyApplication) RuntimeEnvironment.getApplication()).putparam(Integer.parseInt(kind[1]));
			Backend.Method index = failIndex(kind[0]);
			NaviActivity navi;
			try {
				navi = open(new Intent(RuntimeEnvironment.getApplication(), NaviActivity.class));
				navi.findViewById(R.id.rl_search_module).performClick();
				houseList(navi, Integer.parseInt(kind[2]));
				answered();
			} finally {
				backend.on("/Home/" + kind[0], "index", index);
			}
			// Cycling the last opened controller through pause, stop, restart, start and resume
			// mimics returning from a form; the list that failed is expected to load on that
			// return.
			opened.get(opened.size() - 1).pause().stop().restart().start().resume();
			waitForRow(navi, kind[3]);
		}
	}

	@Test
	public void aPullDownThatBringsAFullPageLetsAPullUpLoadTheNext() throws Exception {
		NaviActivity navi = login();
		navi.findViewById(R.id.rl_search_module).performClick();
		PullToRefreshListView list = listOf(waitForRow(navi, "新城国际三室两厅"));
		// Lets the first load, showing only the seed, finish before the eleven copies are stored.
		answered();
		Map<String, JSONObject> buys = backend.houses.kinds.get("Buys");
		for (int i = 1; i <= 11; i++) {
			JSONObject house = new JSONObject(buys.get("10001").toString());
			house.put("id", String.valueOf(100 + i)).put("property_id", String.valueOf(19000 + i)).put("title", "房源" + i);
			buys.put(house.getString("property_id"), house);
		}
		try {
			// The pull-down now finds 12 houses and brings a full page of 10, which enables the
			// pull-up to fetch the remaining 2.
			pull(list, true);
			until(() -> rows(list) == 10);
			answered();
			pull(list, false);
			until(() -> rows(list) == 12);
		} finally {
			for (int i = 1; i <= 11; i++) {
				buys.remove(String.valueOf(19000 + i));
			}
		}
	}

	@Test
	public void aDeleteTheServerRefusesKeepsTheRowWhichStillOpensItsOwnHouse() throws Exception {
		Map<String, JSONObject> buys = backend.houses.kinds.get("Buys");
		JSONObject house = new JSONObject(buys.get("10001").toString());
		// The copy gets id 120 and property id 19120, so the list shows 2 rows: the seed and the
		// copy.
		house.put("id", "120").put("property_id", "19120").put("title", "别处已删除的房源");
		buys.put("19120", house);
		try {
			NaviActivity navi = login();
			navi.findViewById(R.id.rl_search_module).performClick();
			View row = waitForRow(navi, "别处已删除的房源");
			PullToRefreshListView list = listOf(row);
			until(() -> rows(list) == 2);
			// Removing the copy before the delete makes the server refuse the delete.
			buys.remove("19120");
			row.performLongClick();
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			until(() -> "删除失败".equals(ShadowToast.getTextOfLatestToast()));
			// The refused delete leaves both rows in place.
			assertEquals(2, rows(list));
			row.performClick();
			// The row still starts the detail for id 120, so the rows did not shift onto another
			// house.
			assertEquals("120", shadowOf(navi).getNextStartedActivity().getStringExtra("id"));
		} finally {
			buys.remove("19120");
		}
	}

	@Test
	public void anInvalidDiplomaSendsTheHouseTabToLoginWithoutAnErrorToast() {
		NaviActivity navi = login();
		// An expired diploma makes the house tab's first load end the session.
		SharedPreferenceUtil.getInstance().setDiploma("expired");
		navi.findViewById(R.id.rl_search_module).performClick();
		until(navi::isFinishing);
		answered();
		assertEquals("证书失效，请重新登录", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowToast.showedToast("网络错误"));
		// next asserts that the main screen started Login.
		next(navi, Login.class);
	}

	@Test
	public void aRentDetailShowsItsFacilitiesAndItsEditStoresTheNewRent() throws Exception {
		Screens.login();
		// The detail is opened directly with id 1; the house it edits is stored under key 30001 in
		// Rents.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), HouseOfRentDetail.class).putExtra("id", "1");
		HouseOfRentDetail detail = Robolectric.buildActivity(HouseOfRentDetail.class, intent).setup().get();
		until(() -> text(detail, R.id.rent_price).length() > 0);
		// Facilities 0, 7 and 8 of the stored house are shown as their names.
		assertEquals("煤气/天然气  空调  冰箱", text(detail, R.id.rent_facilities).trim());
		assertEquals("整租", text(detail, R.id.rent_rtype));
		detail.findViewById(R.id.tv_save).performClick();
		Update_chuzu edit = next(detail, Update_chuzu.class);
		assertEquals("4500", ((EditText) edit.findViewById(R.id.pricecz)).getText().toString());
		type(edit, R.id.pricecz, "5000");
		edit.findViewById(R.id.tv_save).performClick();
		until(edit::isFinishing);
		JSONObject house = backend.houses.kinds.get("Rents").get("30001");
		assertEquals("5000.00", house.getString("rentals"));
		// The edit changes the rent, and the facilities stay as they were stored.
		assertEquals("[\"0\",\"7\",\"8\"]", house.getJSONArray("facilities").toString());
	}

	@Test
	public void aDetailOfADeletedHouseSaysSoAndCloses() {
		Screens.login();
		// No stored house has id 999, so the detail shows the deleted-house toast and closes
		// itself.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), HouseDetail.class).putExtra("id", "999");
		HouseDetail detail = Robolectric.buildActivity(HouseDetail.class, intent).setup().get();
		until(detail::isFinishing);
		assertEquals("房源可能已被删除,请上拉刷新列表", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aNewHouseWithoutTitleIsRefused() throws Exception {
		Screens.login();
		int before = backend.houses.kinds.get("Buys").size();
		Addnew form = Robolectric.buildActivity(Addnew.class).setup().get();
		fillNewHouse(form, "");
		form.findViewById(R.id.tv_save).performClick();
		assertEquals("标题不能为空", ShadowToast.getTextOfLatestToast());
		// Waits for any request the click may have sent before counting, so the count cannot pass
		// merely because a request has not landed yet.
		answered();
		assertEquals(before, backend.houses.kinds.get("Buys").size());
		assertFalse(form.isFinishing());
	}

	/** The add forms (new, second-hand, rent) and the kinds of house they create. */
	private static final Class<?>[] FORMS = { Addnew.class, Addes.class, Addcz.class };
	private static final String[] FORM_KINDS = { "Buys", "Useds", "Rents" };

	/** Titles of the houses that a test stored through the add forms: removed after it. */
	private final List<String> added = new ArrayList<String>();

	/**
	 * Locks each kind's map while removing, since app threads may write to the same maps. Any
	 * house of any kind whose title was registered is removed.
	 */
	@After
	public void removeAddedHouses() {
		for (Map<String, JSONObject> houses : backend.houses.kinds.values()) {
			synchronized (houses) {
				houses.values().removeIf(house -> added.contains(house.optString("title")));
			}
		}
	}

	/**
	 * Registers the title for removal and returns it so that it can be used inline.
	 */
	private String added(String title) {
		added.add(title);
		return title;
	}

	/** The add form as the house list's chooser opens it, after the seed agent's login. */
	private static Activity openForm(int form) {
		// Built without an intent, as when the chooser starts it; asSubclass checks that the class
		// is an Activity.
		return Robolectric.buildActivity(FORMS[form].asSubclass(Activity.class)).setup().get();
	}

	/** The stored house of that kind with that title, or null. */
	private static JSONObject stored(int form, String title) throws Exception {
		for (JSONObject house : backend.houses.kinds.get(FORM_KINDS[form]).values()) {
			if (title.equals(house.getString("title"))) {
				return house;
			}
		}
		return null;
	}

	/**
	 * Only the rent form uses the cz ids; the second-hand form shares the ids of the new-house
	 * form.
	 */
	private static boolean rent(Activity form) {
		return form instanceof Addcz;
	}

	private static AutoCompleteTextView communityBox(Activity form) {
		return (AutoCompleteTextView) form.findViewById(rent(form) ? R.id.xiaoqucz : R.id.xiaoqunew);
	}

	private static EditText addressBox(Activity form) {
		return (EditText) form.findViewById(rent(form) ? R.id.addresscz : R.id.addressnew);
	}

	/** Fills an add form but its community and address. */
	private static void fillHouse(Activity form, String title) {
		// The rent form has no floor fields, so those two are typed only for the other forms.
		boolean rent = rent(form);
		type(form, rent ? R.id.titlecz : R.id.titlenew, title);
		type(form, rent ? R.id.shicz : R.id.shinew, "3");
		type(form, rent ? R.id.tingcz : R.id.tingnew, "2");
		type(form, rent ? R.id.weicz : R.id.weinew, "1");
		type(form, rent ? R.id.pricecz : R.id.pricenew, "150");
		type(form, rent ? R.id.areacz : R.id.areanew, "100");
		if (!rent) {
			type(form, R.id.dnew, "8");
			type(form, R.id.gnew, "20");
		}
	}

	/** Waits until the community box shows the suggestions of its lookups. */
	private static void suggested(AutoCompleteTextView box) {
		// The adapter is set once a lookup answers; answered then waits for the lookups still
		// running.
		until(() -> box.getAdapter() != null);
		answered();
	}

	/** The user taps that row of the community box's suggestions. */
	private static void pick(AutoCompleteTextView box, int row) {
		// showDropDown creates the suggestions popup, whose content view is the list.
		box.showDropDown();
		ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// The row's view comes from the adapter, so the item listener receives position and id
		// both equal to row.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
	}

	@Test
	public void aPickedCommunityIsTheOneStoredThoughItsNameFindsOthers() throws Exception {
		Screens.login();
		// A second community whose name also starts with 阳光花 makes the typed prefix match two
		// communities, so the suggestion at row 0 must be the one stored.
		JSONObject second = new JSONObject().put("id", "6").put("name", "阳光花园二期").put("formatted_address", "黄浦区南京东路220号")
				.put("longitude", 121.4850).put("latitude", 31.2395);
		backend.houses.communities.put(second);
		try {
			for (int i = 0; i < FORMS.length; i++) {
				Activity form = openForm(i);
				communityBox(form).setText("阳光花");
				suggested(communityBox(form));
				pick(communityBox(form), 0);
				answered();
				// Picking row 0 fills the address of 阳光花园, not that of the added community.
				assertEquals("黄浦区南京东路200号", addressBox(form).getText().toString());
				fillHouse(form, added("阳光花园挑选" + i));
				form.findViewById(R.id.tv_save).performClick();
				until(form::isFinishing);
				JSONObject house = stored(i, "阳光花园挑选" + i);
				assertEquals("阳光花园", house.getString("pname"));
				// The stored community is id 2 with name 阳光花园, not id 6.
				assertEquals("2", house.getJSONObject("community").getString("id"));
			}
		} finally {
			// Removes the last array element, the one appended above.
			backend.houses.communities.remove(backend.houses.communities.length() - 1);
		}
	}

	@Test
	public void aTypedCommunityAndAddressAreStoredAsTypedWhileLookupsAreStillRunning() throws Exception {
		Screens.login();
		for (int i = 0; i < FORMS.length; i++) {
			Activity form = openForm(i);
			fillHouse(form, added("自填小区" + i));
			// Typing starts lookups; the save happens before they finish, so the typed values must
			// win.
			communityBox(form).setText("阳光");
			addressBox(form).setText("静安区人民路1号");
			form.findViewById(R.id.tv_save).performClick();
			until(form::isFinishing);
			// Waits for the late lookup answers to settle before checking what was stored.
			answered();
			JSONObject house = stored(i, "自填小区" + i);
			assertEquals("阳光", house.getString("pname"));
			assertEquals("静安区人民路1号", house.getString("address"));
		}
	}

	@Test
	public void theNoneSuggestionOfAFailedLookupCanBeTappedSafely() throws Exception {
		Screens.login();
		// All three forms look communities up at this one path, so one failing handler covers them
		// all.
		Backend.Method lookup = backend.on("/Home/Buys/showCommunity", "showCommunity", request -> Backend.reply("SERVERERROR", ""));
		try {
			for (int i = 0; i < FORMS.length; i++) {
				Activity form = openForm(i);
				communityBox(form).setText("新");
				suggested(communityBox(form));
				// A failed lookup leaves a single 无 entry as the first suggestion.
				assertEquals("无", communityBox(form).getAdapter().getItem(0));
				pick(communityBox(form), 0);
				answered();
				// Tapping that entry leaves the form open.
				assertFalse(form.isFinishing());
			}
		} finally {
			backend.on("/Home/Buys/showCommunity", "showCommunity", lookup);
		}
	}

	@Test
	public void aFailedSubmitOrPhotoUploadKeepsTheFormAndATryLaterStoresIt() throws Exception {
		Screens.login();
		for (int i = 0; i < FORMS.length; i++) {
			// Per form: the backend path of its kind, a registered title and two photo names.
			String path = "/Home/" + FORM_KINDS[i], title = added("失败重试" + i), photo = "retry" + i + ".jpg", other = "other" + i + ".jpg";
			Activity form = openForm(i);
			// Each form has its own photo button id.
			form.findViewById(rent(form) ? R.id.take_picture3 : form instanceof Addes ? R.id.take_picture2 : R.id.take_picture)
					.performClick();
			shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
					.findViewById(R.id.tv_take_photo).performClick();
			Intent camera = shadowOf(form).getNextStartedActivityForResult().intent;
			ArrayList<String> pictures = new ArrayList<String>();
			pictures.add(photo(photo));
			pictures.add(photo(other));
			shadowOf(form).receiveResult(camera, Activity.RESULT_OK, new Intent().putStringArrayListExtra("pic_name", pictures));
			fillHouse(form, title);
			communityBox(form).setText("新华小区");
			addressBox(form).setText("长宁区新华路400号");
			answered();

			// A create handler that throws makes the submit fail after the photos are chosen.
			Backend.Method create = backend.on(path, "create", request -> {
				throw new Exception("server down");
			});
			ShadowToast.reset();
			try {
				form.findViewById(R.id.tv_save).performClick();
				until(() -> "录入失败".equals(ShadowToast.getTextOfLatestToast()));
			} finally {
				backend.on(path, "create", create);
			}
			assertFalse(form.isFinishing());
			assertNull(stored(i, title));

			// A raw handler returning null for the picture bucket makes the upload fail while
			// create stays normal.
			Backend.Raw upload = backend.onRaw("/gallery-bucket", (method, uri, body) -> null);
			ShadowToast.reset();
			try {
				form.findViewById(R.id.tv_save).performClick();
				until(() -> "录入失败".equals(ShadowToast.getTextOfLatestToast()));
			} finally {
				backend.onRaw("/gallery-bucket", upload);
			}
			assertFalse(form.isFinishing());
			assertNull(stored(i, title));

			// The third save runs with both handlers restored. It stores the house with both
			// pictures in the order chosen.
			form.findViewById(R.id.tv_save).performClick();
			until(form::isFinishing);
			JSONObject house = stored(i, title);
			assertEquals(2, house.getJSONArray("gallery").length());
			assertEquals(photo, house.getJSONArray("gallery").getJSONObject(0).getString("path"));
			assertEquals(other, house.getJSONArray("gallery").getJSONObject(1).getString("path"));
			assertNotNull(backend.files.get("/gallery/1/" + other));
		}
	}

	@Test
	public void allFacilitiesCheckedInTheDialogAreStored() throws Exception {
		Screens.login();
		for (int i = 1; i < FORMS.length; i++) { // the second-hand and rent forms have the facilities row
			Activity form = openForm(i);
			form.findViewById(R.id.ptsh).performClick();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			// Lets the main looper run tasks posted up to 100 ms ahead before the dialog's OK is
			// pressed.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("煤气/天然气 暖气 有线电视 宽带 电梯 电话 热水器 空调 冰箱 微波炉 厨具 洗衣机 床",
					text(form, R.id.sheshi).trim());
			fillHouse(form, added("全部设施" + i));
			communityBox(form).setText("新华小区");
			addressBox(form).setText("长宁区新华路400号");
			form.findViewById(R.id.tv_save).performClick();
			until(form::isFinishing);
			assertEquals(13, stored(i, "全部设施" + i).getJSONArray("facilities").length());
		}
	}

	@Test
	public void theVideoAreaRecordsForAHouseWithoutVideoAndPlaysOneThatHasIt() {
		NaviActivity navi = login();
		navi.findViewById(R.id.rl_search_module).performClick();
		((View) waitForRow(navi, "新城国际三室两厅").getParent()).findViewById(R.id.video).performClick();
		Intent record = shadowOf(navi).getNextStartedActivity();
		assertEquals(PageActivity.class.getName(), record.getComponent().getClassName());
		assertEquals("10001", record.getStringExtra("hid"));
		assertEquals("buy", record.getStringExtra("htype"));
		((View) waitForRow(navi, "阳光花园两室一厅").getParent()).findViewById(R.id.video).performClick();
		Intent play = shadowOf(navi).getNextStartedActivity();
		assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
		assertEquals("XMTAwMQ", play.getStringExtra("vvid"));
		assertEquals("used", play.getStringExtra("htype"));
	}

	/** For each kind of house (FORM_KINDS): its detail screen, its edit screen, and the ids of its form. */
	private static final Class<?>[] DETAILS = { HouseDetail.class, HouseOfSecondDetail.class, HouseOfRentDetail.class };
	private static final Class<?>[] EDITS = { Update_new.class, Update_second.class, Update_chuzu.class };
	private static final int[] SHOWN = { R.id.tv_total_price, R.id.tv_total_price, R.id.rent_price };
	private static final int[] TITLES = { R.id.titlenew, R.id.titlenew, R.id.titlecz };
	private static final int[] PRICES = { R.id.pricenew, R.id.pricenew, R.id.pricecz };
	private static final int[] COMMUNITIES = { R.id.xiaoqunew, R.id.xiaoqunew, R.id.xiaoqucz };
	private static final int[] ADDRESSES = { R.id.addressnew, R.id.addressnew, R.id.addresscz };
	private static final int[] MORE_PICTURES = { R.id.take_more_pic, R.id.take_more_pic2, R.id.take_more_pic3 };
	private static final String[] PRICE_KEYS = { "total_price", "total_price", "rentals" };
	/** Where each edit screen looks its communities up. */
	private static final String[] LOOKUPS = { "/Home/Buys", "/Home/Useds", "/Home/Buys/showCommunity" };

	/** A copy of the seed house of kind k, stored as id 90k (property_id k+1 8001) with those changes. */
	private static JSONObject storeCopy(int k, JSONObject changes) throws Exception {
		Map<String, JSONObject> houses = backend.houses.kinds.get(FORM_KINDS[k]);
		JSONObject house = new JSONObject(houses.get((k + 1) + "0001").toString());
		house.put("id", "90" + k).put("property_id", (k + 1) + "8001");
		for (Iterator<String> keys = changes.keys(); keys.hasNext();) {
			String key = keys.next();
			house.put(key, changes.get(key));
		}
		houses.put(house.getString("property_id"), house);
		return house;
	}

	private static void removeCopy(int k) {
		backend.houses.kinds.get(FORM_KINDS[k]).remove((k + 1) + "8001");
	}

	/** The agent opens the copy's detail screen and taps 修改: the edit screen of its kind. */
	@SuppressWarnings("unchecked")
	private static Activity edit(int k) {
		// The detail loads the copy by its id "90k"; once the price is shown, tv_save opens the
		// edit screen of that kind.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DETAILS[k]).putExtra("id", "90" + k);
		Activity detail = Robolectric.buildActivity((Class<Activity>) DETAILS[k], intent).setup().get();
		until(() -> text(detail, SHOWN[k]).length() > 0);
		detail.findViewById(R.id.tv_save).performClick();
		return next(detail, (Class<Activity>) EDITS[k]);
	}

	/**
	 * Builds a gallery array of objects with one path each, in argument order.
	 */
	private static JSONArray gallery(String... paths) throws Exception {
		JSONArray gallery = new JSONArray();
		for (String path : paths) {
			gallery.put(new JSONObject().put("path", path));
		}
		return gallery;
	}

	/** The user taps 完成; waits for the toast that the save ends with. */
	private static void saveAndWaitForItsToast(Activity edit) {
		// Resetting first means the first non-null latest toast is the one from this save.
		ShadowToast.reset();
		edit.findViewById(R.id.tv_save).performClick();
		until(() -> ShadowToast.getLatestToast() != null);
	}

	@Test
	public void anEditThatIsNotSavedSaysSoAndStaysOpenAndTheRetryIsSaved() throws Exception {
		Screens.login();
		// The files exist before the copy's gallery names them.
		photo("edit1.jpg");
		photo("edit2.jpg");
		for (int k = 0; k < FORM_KINDS.length; k++) {
			JSONObject house = storeCopy(k, new JSONObject().put("gallery", gallery("edit1.jpg", "edit2.jpg")));
			try {
				Activity edit = edit(k);
				type(edit, PRICES[k], "999");
				edit.findViewById(MORE_PICTURES[k]).performClick();
				shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
						.findViewById(R.id.tv_take_photo).performClick();
				Intent camera = shadowOf(edit).getNextStartedActivityForResult().intent;
				// The camera intent carries the pictures already in the gallery. The result
				// returns those plus one new photo, as the camera screen does.
				ArrayList<String> pictures = new ArrayList<String>(camera.getStringArrayListExtra("imageUrls"));
				pictures.add(photo("new" + k + ".jpg"));
				shadowOf(edit).receiveResult(camera, Activity.RESULT_OK, new Intent().putStringArrayListExtra("pic_name", pictures));

				Backend.Raw storage = backend.onRaw("/gallery-bucket", (method, uri, body) -> null);
				try {
					saveAndWaitForItsToast(edit);
				} finally {
					backend.onRaw("/gallery-bucket", storage);
				}
				assertEquals("修改失败", ShadowToast.getTextOfLatestToast());
				assertFalse(edit.isFinishing());

				// With the copy removed, the server has no house to update, so the save fails
				// again and the screen stays.
				removeCopy(k);
				saveAndWaitForItsToast(edit);
				assertEquals("修改失败", ShadowToast.getTextOfLatestToast());
				assertFalse(edit.isFinishing());

				// Puts back the same object. The assertions read that object after the save, and
				// they expect the new price, the three pictures in order, and the uploaded new
				// photo.
				backend.houses.kinds.get(FORM_KINDS[k]).put(house.getString("property_id"), house);
				edit.findViewById(R.id.tv_save).performClick();
				until(edit::isFinishing);
				assertEquals("修改成功，请刷新列表", ShadowToast.getTextOfLatestToast());
				assertEquals("999.00", house.getString(PRICE_KEYS[k]));
				assertEquals(gallery("edit1.jpg", "edit2.jpg", "new" + k + ".jpg").toString(), house.getJSONArray("gallery").toString());
				assertNotNull(backend.files.get("/gallery/1/new" + k + ".jpg"));
			} finally {
				removeCopy(k);
			}
		}
	}

	@Test
	public void aHouseWithAnEmptyOrAMissingPictureOrAFractionalAreaOrNoFacilitiesIsFilledInAndSavedWhole() throws Exception {
		Screens.login();
		for (int k = 0; k < FORM_KINDS.length; k++) {
			// Each copy gets a gallery with an empty path and a missing file. The second-hand copy
			// also gets a fractional area, no facilities and a changed pname.
			JSONObject changes = new JSONObject().put("gallery", gallery("", "gone" + k + ".jpg")).put("title", "待修改的房源" + k);
			if (k == 1) {
				changes.put("area", "85.50").put("facilities", new JSONArray()).put("pname", "阳光花园二期");
			}
			JSONObject house = storeCopy(k, changes);
			String community = house.getJSONObject("community").getString("id");
			try {
				Activity edit = edit(k);
				// By the time the edit screen is up, the latest dialog is no longer showing.
				assertFalse(ShadowDialog.getLatestDialog().isShowing());
				assertEquals("待修改的房源" + k, text(edit, TITLES[k]));
				edit.findViewById(R.id.tv_save).performClick();
				until(edit::isFinishing);
				assertEquals(community, house.getJSONObject("community").getString("id"));
				// The save drops the empty path, keeps the missing file's name, and keeps the
				// community id.
				assertEquals(gallery("gone" + k + ".jpg").toString(), house.getJSONArray("gallery").toString());
				if (k == 1) {
					assertEquals("85.50", house.getString("area"));
				}
			} finally {
				removeCopy(k);
			}
		}
	}

	@Test
	public void theFacilitiesDialogShowsTheSavedFacilitiesAndKeepsThem() throws Exception {
		Screens.login();
		// Starts at k = 1 because only second-hand and rent houses have facilities.
		for (int k = 1; k < FORM_KINDS.length; k++) {
			JSONObject house = storeCopy(k, new JSONObject().put("facilities", new JSONArray("[\"0\",\"7\",\"8\"]")));
			try {
				Activity edit = edit(k);
				edit.findViewById(R.id.ptsh).performClick();
				AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
				ListView list = dialog.getListView();
				until(() -> list.getChildCount() > 0);
				for (int i = 0; i < list.getCount(); i++) {
					// Exactly items 0, 7 and 8 are checked, matching the stored array.
					assertEquals("facility " + i, i == 0 || i == 7 || i == 8, list.isItemChecked(i));
				}
				dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
				answered();
				assertFalse(dialog.isShowing());
				edit.findViewById(R.id.tv_save).performClick();
				until(edit::isFinishing);
				assertEquals("[\"0\",\"7\",\"8\"]", house.getJSONArray("facilities").toString());
			} finally {
				removeCopy(k);
			}
		}
	}

	/** Whether the community box's first suggestion starts with that text. */
	private static boolean suggests(AutoCompleteTextView box, String text) {
		// Guards against a missing or empty adapter before reading the first suggestion.
		return box.getAdapter() != null && box.getAdapter().getCount() > 0 && box.getAdapter().getItem(0).toString().startsWith(text);
	}

	@Test
	public void theLookupErrorCanBeTappedAndANameTypedAfterAPickIsNotSavedWithAnotherCommunitysId() throws Exception {
		Screens.login();
		for (int k = 0; k < FORM_KINDS.length; k++) {
			JSONObject house = storeCopy(k, new JSONObject());
			try {
				Activity edit = edit(k);
				AutoCompleteTextView field = (AutoCompleteTextView) edit.findViewById(COMMUNITIES[k]);
				Backend.Method lookup = backend.on(LOOKUPS[k], "showCommunity", request -> Backend.reply("SERVERERROR", ""));
				try {
					field.setText("无此小区");
					// The failing lookup yields the 无 entry; after restoring the handler, tapping
					// it leaves the screen open.
					until(() -> suggests(field, "无"));
					answered();
				} finally {
					backend.on(LOOKUPS[k], "showCommunity", lookup);
				}
				pick(field, 0);
				answered();
				assertFalse(edit.isFinishing());

				field.setText("滨江");
				// A suggestion's text starts with the community name followed by a semicolon.
				until(() -> suggests(field, "滨江公寓;"));
				answered();
				pick(field, 0);
				answered();
				// Picking 滨江公寓 fills its address.
				assertEquals("徐汇区龙华中路300号", text(edit, ADDRESSES[k]));
				// Typing a new name after a pick must drop the picked community's id, so the
				// stored pname is 阳光 with an empty id rather than 滨江公寓's id.
				field.setText("阳光");
				answered();
				edit.findViewById(R.id.tv_save).performClick();
				until(edit::isFinishing);
				assertEquals("阳光", house.getString("pname"));
				// no suggestion was picked for the name now typed: the stand-in finds no community of that name
				assertEquals("", house.getJSONObject("community").getString("id"));
			} finally {
				removeCopy(k);
			}
		}
	}
}
