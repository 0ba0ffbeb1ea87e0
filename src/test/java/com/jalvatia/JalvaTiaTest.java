/*
 * Exercises two components under Robolectric: an interstitial ad going through load, show, dismiss
 * and destroy inside a container, and a service bound through a Messenger that answers package
 * checks and stops itself on request. Main-looper work runs only when idle() drains it, so each
 * test calls idle() wherever queued work must finish before an assertion.
 */
package com.jalvatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.widget.FrameLayout;

import com.jalvatia.ads.AdRequest;
import com.jalvatia.ads.InterstitialAd;
import com.jalvatia.engine.EngineConstants;
import com.jalvatia.engine.JalvaTiaService;
import com.jalvatia.engine.ServiceMessageHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class JalvaTiaTest {
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void interstitialIsLoadedThenShownIntoAContainerAndDismissed() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		FrameLayout container = new FrameLayout(activity);
		activity.setContentView(container);
		InterstitialAd ad = new InterstitialAd(activity);
		ad.loadAd(new AdRequest());
		// Loading completes on the main looper, so the ad is not ready until idle() runs.
		assertFalse(ad.isReady());
		idle();
		assertTrue(ad.isReady());

		ad.show(container, "");
		assertEquals(1, container.getChildCount());
		// Showing uses up the loaded ad; after dismiss, the ad becomes ready again only once the
		// looper runs, and destroy leaves it unready.
		assertFalse(ad.isReady());
		ad.dismiss();
		assertEquals(0, container.getChildCount());
		idle();
		assertTrue(ad.isReady());
		ad.destroy();
		assertFalse(ad.isReady());
	}

	@Test
	public void serviceStartsBindsAnswersAndStopsWhenAsked() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The service is started with the restart_by_me extra, and the first broadcast asserted
		// below is the restarted action.
		Intent intent = new Intent(app, JalvaTiaService.class).putExtra("restart_by_me", true);
		ServiceController<JalvaTiaService> controller = Robolectric.buildService(JalvaTiaService.class, intent)
				.create().startCommand(0, 1);
		Messenger service = new Messenger(controller.get().onBind(intent));
		final List<Integer> replies = new ArrayList<Integer>();
		Messenger client = new Messenger(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				replies.add(msg.what);
			}
		});
		// The app's own package is installed and the example package is not, which fixes the order
		// of the first two replies.
		for (String pkg : new String[] { app.getPackageName(), "com.example.absent" }) {
			Message ask = Message.obtain(null, ServiceMessageHandler.MSG_CHECK_PACKAGE);
			ask.getData().putString("package", pkg);
			ask.replyTo = client;
			service.send(ask);
		}
		Message stop = Message.obtain(null, ServiceMessageHandler.MSG_STOP);
		stop.replyTo = client;
		// All three messages queue on the main looper and are handled in send order by the single
		// idle() call below.
		service.send(stop);
		idle();

		// After the two package answers, 1000 is the reply expected for the stop request.
		assertEquals(Arrays.asList(ServiceMessageHandler.REPLY_INSTALLED, ServiceMessageHandler.REPLY_NOT_INSTALLED, 1000),
				replies);
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		assertEquals(EngineConstants.ACTION_SERVICE_RESTARTED, sent.get(0).getAction());
		assertEquals(EngineConstants.ACTION_SERVICE_STOPPED, sent.get(1).getAction());
		// The service must stop itself in answer to the message, not be stopped by the controller.
		assertTrue(shadowOf(controller.get()).isStoppedBySelf());
		controller.destroy();
	}
}
