package com.telverio.weagent.activity;

import static com.telverio.weagent.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.widget.TextView;

import com.telverio.weagent.R;
import com.telverio.weagent.Screens;
import com.telverio.weagent.fragment.ForthFragment;
import com.telverio.weagent.fragment.NewsListFragment;
import com.telverio.weagent.fragment.RadarFragment;
import com.telverio.weagent.util.SharedPreferenceUtil;

import backend.Backend;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The main screen: reached from login, its four tabs, leaving with Back, the version check. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	private static Backend backend;

	@BeforeClass
	public static void startBackend() throws Exception {
		backend = Backend.startAsProxy();
	}

	@AfterClass
	public static void stopBackend() {
		backend.stop();
	}

	/** The main screens a test opened: destroyed after it, which stops the radar tab's banner timer. */
	private static final List<ActivityController<NaviActivity>> opened = new ArrayList<ActivityController<NaviActivity>>();

	static NaviActivity open(Intent intent) {
		assertEquals(NaviActivity.class.getName(), intent.getComponent().getClassName());
		ActivityController<NaviActivity> controller = Robolectric.buildActivity(NaviActivity.class, intent).setup();
		opened.add(controller);
		return controller.get();
	}

	/** The main screen that {@code from} started. */
	static NaviActivity next(Activity from) {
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

	static void closeAll() {
		for (ActivityController<NaviActivity> controller : opened) {
			controller.destroy();
		}
		opened.clear();
	}

	private static Fragment shown(NaviActivity navi) {
		until(() -> navi.getSupportFragmentManager().findFragmentById(R.id.containerBody) != null);
		return navi.getSupportFragmentManager().findFragmentById(R.id.containerBody);
	}

	/** Lets background work and the main looper run for a second. */
	static void settle() {
		long end = System.currentTimeMillis() + 1000;
		until(() -> System.currentTimeMillis() > end);
	}

	private static int colorOf(NaviActivity navi, int label) {
		return ((TextView) navi.findViewById(label)).getCurrentTextColor();
	}

	@Test
	public void loginOpensTheMainScreenOnTheRadarTabAndKeepLoginReopensIt() {
		NaviActivity navi = login();
		assertTrue(shown(navi) instanceof RadarFragment);
		assertTrue(SharedPreferenceUtil.getInstance().getIsKeepLogin());
		next(Robolectric.buildActivity(Launcher.class).setup().get());
	}

	@Test
	public void eachTabShowsItsFragmentAndHighlightsItsLabel() {
		NaviActivity navi = login();
		int[] tabs = { R.id.rl_search_module, R.id.rl_recored_module, R.id.rl_myself_module, R.id.rl_sale_module };
		int[] labels = { R.id.fragment_subpage_icon_2_text, R.id.fragment_subpage_icon_3_text,
				R.id.fragment_subpage_icon_4_text, R.id.fragment_subpage_icon_1_text };
		Class<?>[] fragments = { HouseList.class, NewsListFragment.class, ForthFragment.class, RadarFragment.class };
		for (int i = 0; i < tabs.length; i++) {
			navi.findViewById(tabs[i]).performClick();
			settle();
			assertTrue(fragments[i].isInstance(shown(navi)));
			assertTrue(navi.findViewById(tabs[i]).isSelected());
			assertFalse(colorOf(navi, labels[i]) == colorOf(navi, labels[(i + 1) % 4]));
		}
	}

	@Test
	public void backOnceWarnsAndBackTwiceLeaves() {
		NaviActivity navi = login();
		navi.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(navi.getString(R.string.app_exit), ShadowToast.getTextOfLatestToast());
		assertFalse(navi.isFinishing());
		SecurityManager before = System.getSecurityManager();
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
			assertEquals("exit 0", e.getMessage());
		} finally {
			System.setSecurityManager(before);
		}
		assertTrue(navi.isFinishing());
	}

	@Test
	public void aNewerVersionIsOfferedUntilTheAgentDeclinesIt() throws Exception {
		backend.versions.latest.put("version", "9.9");
		try {
			login();
			until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("发现新版本 9.9", shadowOf(dialog).getTitle().toString());
			dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
			until(() -> !SharedPreferenceUtil.getInstance().getIsNeedCheckVision());
			ShadowAlertDialog.reset();
			open(new Intent(RuntimeEnvironment.getApplication(), NaviActivity.class));
			settle();
			assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
		} finally {
			backend.versions.latest.put("version", "1.0");
		}
	}
}
