/*
 * Runs the app's start path under Robolectric and records what it shows. Backend is started as a
 * proxy, the package's launch intent is resolved through the package manager, and that activity is
 * built and set up. Each activity that finishes after starting another is replaced by the one it
 * started, so the run stops on the first screen that stays open. That screen's class name and
 * every visible non-empty text are printed, its decor view is drawn into a 480x800 PNG under
 * target, and the backend is stopped.
 */
package com.telverio.weagent;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/** The start command (README): the backend stand-in, then the manifest's launcher and the screen it leads to. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	@Test
	public void start() throws Exception {
		Backend backend = Backend.startAsProxy();
		Intent main = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity activity = Robolectric.buildActivity(Class.forName(main.getComponent().getClassName()).asSubclass(Activity.class), main).setup().get();
		// Both conditions must hold to move on. An activity that started another but stays open
		// ends the chain, and so does a finishing one that started nothing. For example, a
		// launcher that finishes and starts Login is replaced by Login, and Login, not finishing,
		// is where the loop stops.
		for (Intent next; (next = Shadows.shadowOf(activity).getNextStartedActivity()) != null && activity.isFinishing();) {
			activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		}
		Screens.until(() -> true);
		System.out.println("Foreground activity: " + activity.getClass().getName());
		View root = activity.getWindow().getDecorView();
		printTexts(root);
		// EXACTLY specs force a 480x800 size whatever the window reports. Measure and then layout
		// must run before draw, or the views keep zero size and the bitmap comes out blank.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The path is relative to the working directory, so the target directory must already
		// exist. Try-with-resources closes the stream even if compress throws.
		try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: target/screenshot.png");
		backend.stop();
	}

	private static void printTexts(View view) {
		// A view that is INVISIBLE or GONE cuts off its whole subtree, so texts inside hidden
		// containers are never printed.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
