/*
 * Robolectric tests that drive an ad context through an HTML5 ad and a GeoListener through
 * location fixes, recording what each dispatches in the shared events and fixes lists. html5Ad
 * wires a fresh ad context to a container, registers the recorder and loads, after which the tests
 * pump the main looper, where answers are posted, and compare the recorded strings. The location
 * tests either feed a fix through the shadow LocationManager or seed the "xadsdk_geo" preferences
 * and wait.
 */
package com.zalmefen;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.telverio.weagent.R;
import com.zalmefen.ad.interfaces.IAdApplicationContext;
import com.zalmefen.controller.MraidLocationController;
import com.zalmefen.controller.listeners.GeoListener;
import com.zalmefen.events.IXYDEventListener;
import com.zalmefen.events.XYDEvent;
import com.zalmefen.location.YDLocation;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdSdkTest {
	private final List<String> events = new ArrayList<String>();
	private final IXYDEventListener record = new IXYDEventListener() {
		@Override
		public void onEvent(XYDEvent event) {
			// Events with data get their newViewMode value appended, so a switch to thumbnail
			// reads "ad_view_mode_change thumbnail", while an event without data is recorded by
			// its type alone, such as "ad_stop".
			events.add(event.getType() + (event.data.isEmpty() ? "" : " " + event.data.get("newViewMode")));
		}
	};

	private IAdApplicationContext html5Ad(RelativeLayout container, String adAddress) throws Exception {
		IAdApplicationContext ctx = new AdManager().getAdApplicationContext();
		ctx.setActivity((Activity) container.getContext());
		ctx.setWMHtml5AdViewContainer(container);
		// The page address under test goes in under BRS; pointing it at a missing file is what
		// makes the error test report ad_error.
		ctx.setAdData(new JSONObject().put("AL", 2).put("BRS", adAddress).put("RS", "http://cdn.example/ad.mp4"));
		ctx.setXAdSDKResource(new XAdSDKResource(R.drawable.ad_close, R.drawable.ad_mini));
		// The recorder is added for all four types before load(), so it is in place for whatever
		// the load dispatches.
		for (String type : new String[] { IAdApplicationContext.AD_PREPARED, IAdApplicationContext.AD_STOPED,
				IAdApplicationContext.AD_ERROR, IAdApplicationContext.AD_VIEW_MODE_CHANGE }) {
			ctx.addEventListener(type, record);
		}
		ctx.load();
		return ctx;
	}

	private RelativeLayout container() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		RelativeLayout container = new RelativeLayout(activity);
		activity.setContentView(container, new ViewGroup.LayoutParams(-1, -1));
		return container;
	}

	/** The ad page is fetched on a worker thread; its answer arrives on the main looper. */
	private void awaitEvent() throws InterruptedException {
		// At most 500 rounds of 10 ms, about five seconds; each sleep gives the worker time, each
		// idle() runs what it posted, and the loop stops at the first recorded event.
		for (int i = 0; i < 500 && events.isEmpty(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void html5AdIsPreparedShowsCloseAfterItsDurationAndReportsMiniAndClose() throws Exception {
		File page = File.createTempFile("html5ad", ".html");
		Files.write(page.toPath(), "<html><body>ad</body></html>".getBytes("UTF-8"));
		RelativeLayout container = container();
		html5Ad(container, "file://" + page.getAbsolutePath());
		// The load adds three children; the test relies on index 1 being the close control and
		// index 2 the one whose click switches to thumbnail.
		assertEquals(3, container.getChildCount());
		View close = container.getChildAt(1);
		assertEquals(View.GONE, close.getVisibility());
		awaitEvent();
		assertEquals(Arrays.asList("ad_prepared"), events);

		// The looper clock moves only through idleFor, so close is still hidden one second in and
		// visible by two.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.GONE, close.getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.VISIBLE, close.getVisibility());

		container.getChildAt(2).performClick();
		close.performClick();
		assertEquals(Arrays.asList("ad_prepared", "ad_view_mode_change thumbnail", "ad_stop"), events);
	}

	@Test
	public void html5AdWhosePageCannotBeLoadedReportsAnError() throws Exception {
		html5Ad(container(), "file:///no/such/ad.html");
		awaitEvent();
		assertEquals(Arrays.asList("ad_error"), events);
	}

	@Test
	public void queuedScriptsWaitForTheWebViewWhenTheHostResumesBeforeLoad() throws Exception {
		IAdApplicationContext ctx = new AdManager().getAdApplicationContext();
		// With no page loaded, onRestart and onResume must leave the one queued script waiting.
		AdApplicationContext.jsQueue = new ArrayList<String>(Arrays.asList("mraid.fireReadyEvent();"));
		ctx.onRestart();
		ctx.onResume();
		assertEquals(1, AdApplicationContext.jsQueue.size());
		AdApplicationContext.jsQueue = null;
	}

	private final List<YDLocation> fixes = new ArrayList<YDLocation>();

	private GeoListener geoListener(Application app) {
		GeoListener geo = new GeoListener(app, 0, new MraidLocationController(app), LocationManager.GPS_PROVIDER);
		geo.addEventListener(GeoListener.LOCATE_SUCCESS, new IXYDEventListener() {
			@Override
			public void onEvent(XYDEvent event) {
				fixes.add((YDLocation) event.data.get("location"));
			}
		});
		return geo;
	}

	@Test
	public void locationFixIsStoredAndDispatched() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		GeoListener geo = geoListener(app);
		geo.start();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(31.2304);
		fix.setLongitude(121.4737);
		fix.setTime(1700000000000L);
		// The simulated fix reaches the listener only once the main looper is idled.
		shadowOf(lm).simulateLocation(fix);
		shadowOf(Looper.getMainLooper()).idle();
		geo.stop();

		assertEquals(1, fixes.size());
		assertEquals(121.4737, fixes.get(0).getLongitude(), 0);
		// The latitude is stored as the string "31.2304" and the fix time as a long.
		SharedPreferences stored = app.getSharedPreferences("xadsdk_geo", 0);
		assertEquals("31.2304", stored.getString("latitude", null));
		assertEquals(1700000000000L, stored.getLong("time", 0));
	}

	@Test
	public void withoutALiveFixTheStoredOneIsDispatchedAfterFiveSeconds() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// commit() writes synchronously, so the stored fix exists before the listener is built.
		app.getSharedPreferences("xadsdk_geo", 0).edit().putString("latitude", "39.9").putString("longitude", "116.4")
				.commit();
		geoListener(app);
		// Neither start() nor a looper idle happens here; 2000 rounds of 10 ms allow twenty
		// seconds for the five-second fallback.
		for (int i = 0; i < 2000 && fixes.isEmpty(); i++) {
			Thread.sleep(10);
		}
		assertEquals(1, fixes.size());
		assertEquals(116.4, fixes.get(0).getLongitude(), 0);
	}
}
