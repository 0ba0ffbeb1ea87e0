/*
 * Drives the account screens against the Backend set up by BackendTest: first-run guide, login,
 * registration, password reset and the guide pages. Each test works on real views by id, then
 * waits with Screens.until for a toast, a preference flag or a finishing activity, because replies
 * arrive through background tasks. SMS codes are read back from backend.accounts.smsCodes rather
 * than typed from a known value. Tests that change backend state, such as a password or a route
 * handler, put it back afterwards so the seed account again matches what Screens.login types.
 */
package com.telverio.weagent.activity;

import static com.telverio.weagent.Screens.next;
import static com.telverio.weagent.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.telverio.weagent.R;
import com.telverio.weagent.BackendTest;
import com.telverio.weagent.Screens;
import com.telverio.weagent.util.SharedPreferenceUtil;

import backend.Backend;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.Set;

public class AccountEntryTest extends BackendTest {
	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/**
	 * Only types and clicks, with no wait, so each caller waits for the outcome it expects.
	 */
	private static void login(Login login, String phone, String password) {
		type(login, R.id.hahahah, phone);
		type(login, R.id.password, password);
		login.findViewById(R.id.login).performClick();
	}

	@Test
	public void firstRunShowsGuideWhoseStartButtonOpensLogin() {
		Activity launcher = Robolectric.buildActivity(Launcher.class).setup().get();
		// Nothing has written isFirstRun=false here, unlike Screens.loginScreen, so the launcher
		// takes the first-run path to the guide.
		assertTrue(launcher.isFinishing());
		GuideActivity guide = next(launcher, GuideActivity.class);
		guide.findViewById(R.id.startButton).performClick();
		assertTrue(guide.isFinishing());
		next(guide, Login.class);
		assertFalse(SharedPreferenceUtil.getInstance().getIsFirstRun());
	}

	@Test
	public void loginStoresTheDiplomaAndKeepsLogin() {
		Screens.login();
		// Only the length, 36 characters, is checked, not the stored value.
		assertEquals(36, SharedPreferenceUtil.getInstance().getDiploma().length());
		assertEquals("王经纪", SharedPreferenceUtil.getInstance().getName());
	}

	@Test
	public void wrongPasswordIsRefused() {
		Login login = Screens.loginScreen();
		login(login, "13800138000", "wrong123");
		// The refusal comes back from the server, so the toast is polled for instead of read right
		// after the click.
		until(() -> "用户名或者密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(SharedPreferenceUtil.getInstance().getIsKeepLogin());
	}

	@Test
	public void emptyFieldsNeverReachTheServer() {
		Login login = Screens.loginScreen();
		login(login, "13800138000", "");
		// Read right after the click with no wait: the empty-password refusal is shown before any
		// request is made, and no activity is started.
		assertEquals(login.getString(R.string.EmptyUser), ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void registerWithTheIssuedCodeThenLogin() {
		Login login = Screens.loginScreen();
		login.findViewById(R.id.register).performClick();
		Register register = next(login, Register.class);
		type(register, R.id.editText1, "13900139000");
		register.findViewById(R.id.get).performClick();
		until(() -> "获取验证码成功！".equals(ShadowToast.getTextOfLatestToast()));
		// The code is the one the backend recorded for this phone when the get-code button was
		// clicked.
		type(register, R.id.editText8, backend.accounts.smsCodes.get("13900139000"));
		type(register, R.id.editText2, "secret99");
		type(register, R.id.editText3, "secret99");
		register.findViewById(R.id.register1).performClick();
		until(register::isFinishing);
		login = next(register, Login.class);
		login(login, "13900139000", "secret99");
		until(() -> SharedPreferenceUtil.getInstance().getIsKeepLogin());
	}

	@Test
	public void resetPasswordThenLoginWithTheNewOne() {
		Login login = Screens.loginScreen();
		login.findViewById(R.id.forgetpassword).performClick();
		ResetPassword reset = next(login, ResetPassword.class);
		type(reset, R.id.editPhone, "13800138000");
		reset.findViewById(R.id.getChecked).performClick();
		// Two waits: first the backend must have issued a code for the phone, then the success
		// toast must appear, before the code is typed.
		until(() -> backend.accounts.smsCodes.containsKey("13800138000"));
		until(() -> "验证码获取成功!".equals(ShadowToast.getTextOfLatestToast()));
		type(reset, R.id.checkNum, backend.accounts.smsCodes.get("13800138000"));
		type(reset, R.id.password, "newpass1");
		type(reset, R.id.passwordAgain, "newpass1");
		reset.findViewById(R.id.getNewPassword).performClick();
		until(reset::isFinishing);
		login = next(reset, Login.class);
		login(login, "13800138000", "newpass1");
		until(() -> SharedPreferenceUtil.getInstance().getIsKeepLogin());
		// Writes the seed password back straight into the backend's account record.
		backend.accounts.accounts.get("13800138000").password = "agent123";
	}

	@Test
	public void guideShowsFourDifferentPages() {
		GuideActivity guide = next(Robolectric.buildActivity(Launcher.class).setup().get(), GuideActivity.class);
		ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpager);
		Set<String> texts = new HashSet<String>();
		// Each page is selected without smooth scrolling. The pager's children can include
		// neighbour pages, and the HashSet collapses repeats, so four entries mean four distinct
		// first-child texts across the pages.
		for (int p = 0; p < 4; p++) {
			pager.setCurrentItem(p, false);
			until(() -> true);
			for (int i = 0; i < pager.getChildCount(); i++) {
				// The cast assumes each page's first child is a TextView.
				texts.add(((TextView) ((ViewGroup) pager.getChildAt(i)).getChildAt(0)).getText().toString());
			}
		}
		assertEquals(4, texts.size());
	}

	@Test
	public void loginKeepsNoPasswordAndTheNextLoginFormShowsNone() {
		Screens.login();
		// The username is kept in the separate "login" preferences file, not in the one
		// Screens.loginScreen edits.
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("login", Context.MODE_PRIVATE);
		assertEquals("13800138000", prefs.getString("username", ""));
		assertFalse(prefs.contains("password"));
		// Login is built directly, not through the launcher, so the form is filled only from what
		// the earlier login kept.
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		assertEquals("13800138000", ((EditText) login.findViewById(R.id.hahahah)).getText().toString());
		assertEquals("", ((EditText) login.findViewById(R.id.password)).getText().toString());
	}

	@Test
	public void loginReplyWithoutItsResultIsToldAndEndsTheProgress() throws Exception {
		// backend.on returns the previous handler for the route. The replacement answers with an
		// empty result payload.
		Backend.Method real = backend.on("/Home/Sessions", "create", request -> Backend.reply("010100", ""));
		try {
			Login login = Screens.loginScreen();
			login(login, "13800138000", "agent123");
			until(() -> "服务器处理错误".equals(ShadowToast.getTextOfLatestToast()));
			// The progress dialog opened for the request must be closed again once the error is
			// shown.
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
			assertFalse(SharedPreferenceUtil.getInstance().getIsKeepLogin());
		} finally {
			// Runs even when an assertion fails, so later tests get the real handler back.
			backend.on("/Home/Sessions", "create", real);
		}
	}

	@Test
	public void fixedCodeNeitherRegistersNorResets() {
		Login login = Screens.loginScreen();
		login.findViewById(R.id.register).performClick();
		Register register = next(login, Register.class);
		type(register, R.id.editText1, "13900139001");
		register.findViewById(R.id.get).performClick();
		until(() -> "获取验证码成功！".equals(ShadowToast.getTextOfLatestToast()));
		// The literal code 888888 is typed instead of the one the backend issued.
		type(register, R.id.editText8, "888888");
		type(register, R.id.editText2, "secret99");
		type(register, R.id.editText3, "secret99");
		register.findViewById(R.id.register1).performClick();
		// Checked right after the click with no wait, so the refusal is shown before any
		// background reply could be awaited, and no account may exist for the new phone.
		assertEquals("验证码不正确", ShadowToast.getTextOfLatestToast());
		assertFalse(backend.accounts.accounts.containsKey("13900139001"));

		// The same Login activity is reused to open the reset screen.
		login.findViewById(R.id.forgetpassword).performClick();
		ResetPassword reset = next(login, ResetPassword.class);
		type(reset, R.id.editPhone, "13800138000");
		reset.findViewById(R.id.getChecked).performClick();
		until(() -> "验证码获取成功!".equals(ShadowToast.getTextOfLatestToast()));
		type(reset, R.id.checkNum, "888888");
		type(reset, R.id.password, "newpass1");
		type(reset, R.id.passwordAgain, "newpass1");
		reset.findViewById(R.id.getNewPassword).performClick();
		assertEquals("验证码不正确!", ShadowToast.getTextOfLatestToast());
		assertEquals("agent123", backend.accounts.accounts.get("13800138000").password);
	}
}
