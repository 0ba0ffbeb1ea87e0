/*
 * Checks the splash ad's lifecycle through its listener. A splash that is shown sits on top of the
 * activity content, forces landscape, sends one impression record and closes on a tap. A splash
 * whose ad does not arrive in time reports an error instead. Each test records listener calls, in
 * order, in the calls list.
 */
package com.jallatix.android;

import static com.telverio.weagent.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.telverio.weagent.BackendTest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class JallaTixAdSplashTest extends BackendTest {
	private final List<String> calls = new ArrayList<String>();
	private Activity activity;

	/**
	 * Builds a fresh activity with a plain content view and a splash given the byte 2, which
	 * reappears as display=2 in the track string, then logs "show", "error" and "close" into
	 * calls.
	 */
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
		// Draining the main looper lets the queued ad answer run, which shows the splash.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("show"), calls);
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		// The splash must be the last and therefore topmost child of the content frame.
		assertSame(splash, content.getChildAt(content.getChildCount() - 1));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
		// the impression went to a track file, posted to the track address and dropped once taken
		until(() -> backend.ads.tracks.size() == 1 && activity.getFilesDir().list().length == 0);
		// The numbers vary between runs, so only the shape of the record is matched.
		assertTrue(backend.ads.tracks.get(0).matches("impression=\\d+&display=2&request=\\d+"));

		splash.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("show", "close"), calls);
		assertNull(splash.getParent());
		// Closing restores the unspecified orientation that landscape replaced.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
	}

	@Test
	public void splashReportsAnErrorWhenNoAdComesWithinItsTimeout() throws Exception {
		// The main looper is held, so the ad answer is still queued when the 3 s timeout fires.
		JallaTixAdSplash splash = splash();
		// Polls for up to 1800 × 10 ms, about 18 s, until state becomes 1, without draining the
		// looper.
		for (int i = 0; i < 1800 && splash.state != 1; i++) {
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("error"), calls);
		assertNull(splash.getParent());
	}
}
