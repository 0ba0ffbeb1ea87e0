package com.telverio.weagent;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;

import com.telverio.weagent.activity.Launcher;
import com.telverio.weagent.activity.Login;
import com.telverio.weagent.ui.pulltorefresh.library.PullToRefreshListView;
import com.telverio.weagent.util.SharedPreferenceUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

/** Test helpers: wait for background work, follow the app from one screen to the next. */
public class Screens {
	public static void until(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Waits until the app's background tasks have their answers and the main looper has run what they posted. */
	public static void answered() {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		until(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty() && shadowOf(Looper.getMainLooper()).isIdle());
	}

	/** The activity that {@code from} started next, created and resumed; fails if it is another class. */
	public static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** A later run of the app: the launcher opens Login. */
	public static Login loginScreen() {
		RuntimeEnvironment.getApplication().getSharedPreferences("weAgent", Context.MODE_PRIVATE).edit()
				.putBoolean("isFirstRun", false).commit();
		return next(Robolectric.buildActivity(Launcher.class).setup().get(), Login.class);
	}

	/** The seed agent logs in on the Login screen of a later run; returns the intent of the main screen it opens. */
	public static Intent login() {
		Login login = loginScreen();
		((EditText) login.findViewById(R.id.hahahah)).setText("13800138000");
		((EditText) login.findViewById(R.id.password)).setText("agent123");
		login.findViewById(R.id.login).performClick();
		until(() -> SharedPreferenceUtil.getInstance().getIsKeepLogin());
		return shadowOf(login).getNextStartedActivity();
	}

	private static void touch(PullToRefreshListView view, int action, float y) {
		long t = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(t, t, action, 50, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	/** Scrolls to the first (or last) row, then a finger drag down (refresh) or up (more). */
	public static void pull(PullToRefreshListView list, boolean down) {
		ListView inner = list.getRefreshableView();
		inner.setSelection(down ? 1 : inner.getCount() - 2);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		float top = 10, bottom = list.getHeight() - 10;
		touch(list, MotionEvent.ACTION_DOWN, down ? top : bottom);
		touch(list, MotionEvent.ACTION_MOVE, down ? bottom : top);
		touch(list, MotionEvent.ACTION_UP, down ? bottom : top);
	}
}
