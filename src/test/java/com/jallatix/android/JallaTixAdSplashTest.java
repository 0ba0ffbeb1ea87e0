package com.jallatix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JallaTixAdSplashTest {
	private final List<String> calls = new ArrayList<String>();
	private Activity activity;

	private JallaTixAdSplash splash() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		View anyView = new View(activity);
		activity.setContentView(anyView);
		JallaTixAdSplash splash = new JallaTixAdSplash(activity, anyView, (byte) 2);
		splash.setJallaTixAdSplashListener(new JallaTixAdSplashListener() {
			public void onJallaTixSplashShow() {
				calls.add("show");
			}

			public void onJallaTixSplashError() {
				calls.add("error");
			}

			public void onJallaTixSplashClose() {
				calls.add("close");
			}
		});
		return splash;
	}

	@Test
	public void splashIsShownOverTheContentThenClosedByATap() {
		JallaTixAdSplash splash = splash();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("show"), calls);
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		assertSame(splash, content.getChildAt(content.getChildCount() - 1));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());

		splash.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("show", "close"), calls);
		assertNull(splash.getParent());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
	}

	@Test
	public void splashReportsAnErrorWhenNoAdComesWithinItsTimeout() throws Exception {
		// The main looper is held, so the ad answer is still queued when the 3 s timeout fires.
		JallaTixAdSplash splash = splash();
		for (int i = 0; i < 1800 && splash.state != 1; i++) {
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("error"), calls);
		assertNull(splash.getParent());
	}

	@Test
	public void trackMessagePostsItsFileToTheTrackAddress() throws Exception {
		final List<String> got = new ArrayList<String>();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws java.io.IOException {
				got.add(ex.getRequestMethod() + " " + ex.getRequestURI() + " "
						+ new String(ex.getRequestBody().readAllBytes(), "UTF-8"));
				ex.sendResponseHeaders(200, -1);
				ex.close();
			}
		});
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		try {
			File track = File.createTempFile("track", ".log");
			Files.write(track.toPath(), "impression=1&pid=7".getBytes("UTF-8"));
			JallaTixTrackPostMessage message = new JallaTixTrackPostMessage();
			message.trackPath = track.getPath();
			message.createMessageRunnable().run();
			assertEquals(Arrays.asList("POST http://trc.example/track impression=1&pid=7"), got);
			assertFalse(track.exists());
		} finally {
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
			server.stop(0);
		}
	}
}
