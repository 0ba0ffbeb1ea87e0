/*
 * Checks the radar tab of NaviActivity: listing counts after a position fix, the tiles and
 * shortcuts it opens, radar settings including a point picked on the map, failing and expired
 * searches, the first-run help and the no-network notice. tab() builds a fresh main screen and
 * adds each controller to hosts, so the @After method pauses, stops and destroys every one; host
 * is the latest, and text(), counts() and back() read it. fix() sets the GPS last known location
 * before tab() is called, since the search starts as the screen comes up.
 */
package com.telverio.weagent.fragment;

import static com.telverio.weagent.Screens.next;
import static com.telverio.weagent.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapView;
import com.telverio.weagent.R;
import com.telverio.weagent.BackendTest;
import com.telverio.weagent.Screens;
import com.telverio.weagent.activity.ClientCollection;
import com.telverio.weagent.activity.MapActivity;
import com.telverio.weagent.activity.MyCreation;
import com.telverio.weagent.activity.NaviActivity;
import com.telverio.weagent.activity.PhoneRecordActivity;
import com.telverio.weagent.activity.RentListActivity;
import com.telverio.weagent.activity.SecondListActivity;
import com.telverio.weagent.activity.SetRadarInfo;
import com.telverio.weagent.activity.WantedListActivity;
import com.telverio.weagent.app.MyApplication;
import com.telverio.weagent.util.SharedPreferenceUtil;


import backend.Backend;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/** The radar tab: the first tab of the main screen. */
public class RadarTabTest extends BackendTest {
	private ActivityController<NaviActivity> host;
	private final List<ActivityController<NaviActivity>> hosts = new ArrayList<>();

	/** Ends the tabs, so their banner timers stop. */
	@After
	public void closeTabs() {
		for (ActivityController<NaviActivity> tab : hosts) {
			tab.pause().stop().destroy();
		}
	}

	/** The device's position fix near People's Square. */
	private static void fix() {
		// The fix is stamped with the current time and stored as the GPS provider's last known
		// location, the point RadarListsTest saves directly.
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(31.24964);
		fix.setLongitude(121.477898);
		fix.setTime(System.currentTimeMillis());
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
	}

	private View tab() {
		host = Robolectric.buildActivity(NaviActivity.class).setup();
		hosts.add(host);
		// The board view returned starts another search when tapped, as the failing-search test
		// uses it.
		return host.get().findViewById(R.id.imageview_board);
	}

	private String counts() {
		// The counts are joined as wanted/rent/second-hand, e.g. 12/6/5 for the seed listings at
		// the default distance.
		return text(R.id.seek_rent_count) + "/" + text(R.id.rent_count) + "/" + text(R.id.second_house_count);
	}

	private String text(int id) {
		return ((TextView) host.get().findViewById(id)).getText().toString();
	}

	/** Back on the tab from a screen it opened. */
	private void back() {
		// Running the lifecycle from pause to resume stands for coming back from another screen;
		// the counts change after it, so the tab searches again on the way back.
		host.pause().stop().restart().start().resume();
	}

	@Test
	public void countsAfterTheFixAreTheListingsWithinTheDistance() {
		Screens.login();
		fix();
		tab();
		until(() -> counts().equals("12/6/5"));
		// The fix's latitude is also saved as a string.
		assertEquals("31.24964", SharedPreferenceUtil.getInstance().getLocationLatitude());
	}

	@Test
	public void tilesAndShortcutsOpenTheirScreens() {
		Screens.login();
		fix();
		tab();
		until(() -> counts().equals("12/6/5"));
		// Views and screens are paired by index, and each click must start exactly the class at
		// the same index.
		int[] views = { R.id.seek_rent, R.id.rent, R.id.second_house, R.id.client_collection, R.id.my_creation, R.id.setting };
		Class<?>[] screens = { WantedListActivity.class, RentListActivity.class, SecondListActivity.class,
				ClientCollection.class, MyCreation.class, PhoneRecordActivity.class };
		for (int i = 0; i < views.length; i++) {
			host.get().findViewById(views[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(host.get()).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void aSmallerDistanceSetInTheSettingsLowersTheCounts() {
		Screens.login();
		fix();
		tab();
		until(() -> counts().equals("12/6/5"));

		host.get().findViewById(R.id.linearlayout1).performClick();
		SetRadarInfo settings = next(host.get(), SetRadarInfo.class);
		((EditText) settings.findViewById(R.id.ed_distance)).setText("1000");
		// With the distance set to 1000, saving finishes the settings screen; after back() the
		// counts fall from 12/6/5 to 3/2/2.
		settings.findViewById(R.id.save).performClick();
		assertTrue(settings.isFinishing());
		back();
		until(() -> counts().equals("3/2/2"));
	}

	@Test
	public void aPointPickedOnTheMapIsStoredAndSearchedAround() {
		Screens.login();
		fix();
		tab();
		until(() -> counts().equals("12/6/5"));

		host.get().findViewById(R.id.title_bar_setting).performClick();
		SetRadarInfo settings = next(host.get(), SetRadarInfo.class);
		((CheckBox) settings.findViewById(R.id.chk_custom_location)).performClick();
		// With custom location ticked, choosing a point starts the map screen and nothing after
		// it.
		settings.findViewById(R.id.choose_location).performClick();
		MapActivity map = next(settings, MapActivity.class);
		assertTrue(shadowOf(settings).getNextStartedActivity() == null);

		// beside the Jiading listing 208, far from every named place: the toast; then beside the
		// Pudong listing 207, a named place: its address, no toast (lookups run in turn on AsyncTask's serial executor)
		MapView view = (MapView) map.findViewById(R.id.bmapView);
		// The toast count is taken first so exactly one new toast can be checked after both taps.
		int toasts = ShadowToast.shownToastCount();
		tap(view, 31.51991, 121.267038);
		tap(view, 31.204595, 121.541156);
		// A task queued on AsyncTask's serial executor runs only after both lookups, so once it
		// has run both answers are in; idling the main looper then hands their results to the
		// screen.
		AtomicBoolean answered = new AtomicBoolean();
		AsyncTask.SERIAL_EXECUTOR.execute(() -> answered.set(true));
		until(answered::get);
		shadowOf(Looper.getMainLooper()).idle();
		// One new toast: the first lookup fails, and the second adds none.
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		assertEquals("获取地址失败，请尝试定位附近的位置", ShadowToast.getTextOfLatestToast());
		map.findViewById(R.id.tv_save).performClick();
		assertTrue(map.isFinishing());
		// The stored point is the second tap, within 0.002 degrees, since a tap lands on whole
		// pixels.
		assertEquals(31.2046, Double.parseDouble(SharedPreferenceUtil.getInstance().getCustomLocationLatitude()), 0.002);
		assertEquals(121.5412, Double.parseDouble(SharedPreferenceUtil.getInstance().getCustomLocationLongitude()), 0.002);

		settings.findViewById(R.id.save).performClick();
		back();
		// Around that point one rent listing is found and no wanted or second-hand ones.
		until(() -> counts().equals("0/1/0"));
	}

	@Test
	public void aSearchAnsweredWithoutACodeEndsAndCanBeStartedAgain() throws Exception {
		Screens.login();
		fix();
		try {
			// The radar count request is answered with a result holding no code field, so each
			// search fails with the awaited toast.
			backend.on("/Home/Mix", "getRadarNumbers", request -> new JSONObject().put("result", ""));
			View board = tab();
			until(() -> "服务器连接失败".equals(ShadowToast.getTextOfLatestToast()));
			int toasts = ShadowToast.shownToastCount();
			// Tapping the board starts a second search, which fails with the same toast; a new
			// toast shows the first search had ended.
			board.performClick();
			until(() -> ShadowToast.shownToastCount() > toasts);
			assertEquals("服务器连接失败", ShadowToast.getTextOfLatestToast());
		} finally {
			// The replacement handler stays on that backend, so a new proxy is started for later
			// tests.
			backend.stop();
			backend = Backend.startAsProxy();
		}
	}

	@Test
	public void anEndedLoginAnsweredAfterLeavingTheTabLeadsToLogin() {
		Screens.login();
		fix();
		tab();
		until(() -> counts().equals("12/6/5"));
		SharedPreferenceUtil.getInstance().setDiploma("ended");
		// the tab is left before the search answers
		host.get().findViewById(R.id.rl_recored_module).performClick();
		// The board tap starts a search after the tab was left; its answer with the invalid
		// diploma shows the awaited toast and finishes the main screen.
		host.get().findViewById(R.id.imageview_board).performClick();
		until(() -> ShadowToast.showedToast("你的账号可能在别的手机上登录，请重新登录"));
		assertTrue(host.get().isFinishing());
	}

	/** A tap on the map where it shows the point. */
	private static void tap(MapView view, double latitude, double longitude) {
		MapStatus status = view.getMap().getMapStatus();
		// At zoom z one pixel spans 360/(256·2^z) degrees of longitude, and latitude degrees are
		// scaled by the cosine of the centre latitude. At zoom 11 a pixel is about 0.000687
		// degrees, so a point 0.0687 degrees east of the centre is 100 pixels right of the view's
		// middle. Screen y grows downward, so a point north of the centre gets a smaller y.
		double degreesPerPixel = 360.0 / (256 * Math.pow(2, status.zoom));
		float x = view.getWidth() / 2f + (float) ((longitude - status.target.longitude) / degreesPerPixel);
		float y = view.getHeight() / 2f + (float) ((status.target.latitude - latitude)
				/ (degreesPerPixel * Math.cos(Math.toRadians(status.target.latitude))));
		long now = SystemClock.uptimeMillis();
		// A down and an up 50 ms apart at one point make a tap for the map's click handling.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	@Test
	public void theFirstRunShowsTheHelpOnce() {
		Screens.login();
		// The first-run flag makes the tab show its help dialog; a second main screen built after
		// dismissal shows none, so the latest dialog is still the same one.
		MyApplication.setIsFirstRun(true);
		tab();
		AlertDialog help = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(help.isShowing());
		help.dismiss();
		tab();
		assertEquals(help, ShadowDialog.getLatestDialog());
	}

	@Test
	public void noNetworkShowsTheNoticeUntilTheNetworkComesBack() {
		Screens.login();
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Active, mobile and Wi-Fi network info are all cleared, so the screen finds no network
		// and shows the notice.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		tab();
		View notice = host.get().findViewById(R.id.netWorkMention);
		assertEquals(View.VISIBLE, notice.getVisibility());
		notice.performClick();
		// Tapping the notice opens the wireless settings screen.
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(host.get()).getNextStartedActivity().getAction());

		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		// A connected Wi-Fi info is set and the connectivity broadcast sent; the notice is hidden
		// in response.
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		shadowOf(connectivity).setActiveNetworkInfo(wifi);
		host.get().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		until(() -> notice.getVisibility() == View.GONE);
	}
}
