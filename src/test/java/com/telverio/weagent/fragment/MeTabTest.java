/*
 * Exercises the fourth tab of NaviActivity and the screens it leads to: account and name display,
 * avatar upload and later download, profile name saving, password change, logout, the about
 * screen, feedback, the Weibo follow and the service numbers. showTab() builds the main screen,
 * switches to the tab and returns its fragment, keeping the controller in host so the @After
 * method can destroy it. Tests that change an account's name or password on backend.accounts set
 * the seed value back at their end, and the failed-download test removes the served avatar and its
 * local copy in a finally block.
 */
package com.telverio.weagent.fragment;

import static com.telverio.weagent.Screens.login;
import static com.telverio.weagent.Screens.next;
import static com.telverio.weagent.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.EditText;
import android.widget.TextView;

import com.telverio.weagent.R;
import com.telverio.weagent.BackendTest;
import com.telverio.weagent.Screens;
import com.telverio.weagent.activity.AboutUs;
import com.telverio.weagent.activity.ChangePasswod;
import com.telverio.weagent.activity.Feedback;
import com.telverio.weagent.activity.GuideInApplication;
import com.telverio.weagent.activity.InterviewListActivity;
import com.telverio.weagent.activity.Login;
import com.telverio.weagent.activity.NaviActivity;
import com.telverio.weagent.activity.PhoneService;
import com.telverio.weagent.activity.SetMyInfoActivity;
import com.telverio.weagent.activity.WBsocialActivity;
import com.telverio.weagent.ui.smartimage.WebImage;
import com.telverio.weagent.util.AccessTokenKeeper;
import com.telverio.weagent.util.SharedPreferenceUtil;


import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.HashSet;
import java.util.Set;

/** The "me" tab and the screens it leads to. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MeTabTest extends BackendTest {
	/** The main screen showing the tab. */
	private ActivityController<NaviActivity> host;

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private ForthFragment showTab() {
		// Storage is reported mounted before the screen starts; the unmounted-storage test
		// switches it off later in its own run.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		host = Robolectric.buildActivity(NaviActivity.class).setup();
		// Clicking the module row only queues the fragment transaction; executing pending
		// transactions lets findFragmentById return the tab at once.
		host.get().findViewById(R.id.rl_myself_module).performClick();
		host.get().getSupportFragmentManager().executePendingTransactions();
		return (ForthFragment) host.get().getSupportFragmentManager().findFragmentById(R.id.containerBody);
	}

	/** Ends the main screen, so the radar tab's banner timer stops. */
	@After
	public void closeMainScreen() {
		// host stays null in tests that never call showTab, such as the feedback and Weibo tests.
		if (host != null) {
			host.destroy();
		}
	}

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	@Test
	public void tabShowsTheAccountAndTheStandInsName() {
		login();
		// The name is changed on the backend before the tab opens, so the name the tab fetches
		// differs from the seed name; it is put back at the end.
		backend.accounts.accounts.get("13800138000").name = "王大明";
		ForthFragment tab = showTab();
		// The account number is there at once, while the name comes from the backend and has to be
		// awaited.
		assertEquals("13800138000", text(tab.getView().findViewById(R.id.count_num)));
		until(() -> "王大明".equals(text(tab.getView().findViewById(R.id.my_name))));
		backend.accounts.accounts.get("13800138000").name = "王经纪";
	}

	@Test
	public void invalidDiplomaSendsTheUserToLogin() {
		login();
		// With this diploma value the tab's request is refused; the main screen then finishes with
		// the awaited toast and starts Login.
		SharedPreferenceUtil.getInstance().setDiploma("expired");
		showTab();
		until(() -> host.get().isFinishing());
		assertEquals("证书失效，请重新登录", ShadowToast.getTextOfLatestToast());
		next(host.get(), Login.class);
	}

	@Test
	public void pickedAvatarIsUploadedAndServedBack() throws Exception {
		login();
		ForthFragment tab = showTab();
		tab.getView().findViewById(R.id.my_image).performClick();
		// Tapping the avatar opens a popup whose pick-photo entry starts an ACTION_PICK request.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_pick_photo).performClick();
		Intent pick = shadowOf(host.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// Answering the picker with a content Uri makes the host start a crop request on that same
		// Uri.
		shadowOf(host.get()).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		Intent crop = shadowOf(host.get()).getNextStartedActivity();
		assertEquals("content://media/external/images/media/7", crop.getDataString());
		// The crop answer carries a 250 by 250 red bitmap in the data extra, which the tab
		// uploads.
		Bitmap cropped = Bitmap.createBitmap(250, 250, Bitmap.Config.ARGB_8888);
		cropped.eraseColor(Color.RED);
		shadowOf(host.get()).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		String key = "/avatar/1/weagent_avatar_1.jpg";
		// The file is stored under the avatar key, and the account's avatar field keeps the same
		// path without the /avatar/ prefix.
		until(() -> backend.files.containsKey(key));
		assertEquals("1/weagent_avatar_1.jpg", backend.accounts.accounts.get("13800138000").avatar);
		// Reading the file back through WebImage shows it was stored as an image of the same size;
		// the loose bounds on each channel allow for lossy compression of the red centre pixel.
		Bitmap served = new WebImage("http://avatar-bucket.example" + key).getBitmap(host.get());
		assertEquals(250, served.getWidth());
		int pixel = served.getPixel(125, 125);
		assertTrue(Color.red(pixel) > 240 && Color.green(pixel) < 16 && Color.blue(pixel) < 16);
	}

	/** The tab's row opens the profile screen. */
	private SetMyInfoActivity openProfile(ForthFragment tab) {
		tab.getView().findViewById(R.id.ll_my_info).performClick();
		// next() returns the profile screen the host started from the tab's row.
		return next(host.get(), SetMyInfoActivity.class);
	}

	/** Asks to change the password from old to better456. */
	private static void changePassword(ChangePasswod change, String old) {
		// All three fields are filled and the new password is typed twice, identical in both.
		type(change, R.id.oldPassword, old);
		type(change, R.id.newPassword, "better456");
		type(change, R.id.passwordAgain, "better456");
		change.findViewById(R.id.getNewPassword).performClick();
	}

	@Test
	public void savedNameIsStoredAndShownOnTheTab() {
		login();
		ForthFragment tab = showTab();
		SetMyInfoActivity info = openProfile(tab);
		assertEquals("13800138000", text(info.findViewById(R.id.tv_my_account)));
		assertEquals("王经纪", text(info.findViewById(R.id.et_my_name)));
		// The typed name has a space and an exclamation mark; the stored name has both removed, so
		// 李 小明! is saved as 李小明.
		type(info, R.id.et_my_name, "李 小明!");
		info.findViewById(R.id.tv_save).performClick();
		until(() -> "保存成功!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("李小明", backend.accounts.accounts.get("13800138000").name);
		info.finish();
		// Cycling the host from pause back to resume stands for returning to the tab; the name is
		// checked straight after, with no wait.
		host.pause().stop().restart().start().resume();
		assertEquals("李小明", text(tab.getView().findViewById(R.id.my_name)));
		backend.accounts.accounts.get("13800138000").name = "王经纪";
	}

	@Test
	public void nameOfOnlySpecialCharactersIsRefused() {
		login();
		SetMyInfoActivity info = openProfile(showTab());
		// A name made only of special characters is refused with the awaited toast, and the
		// backend keeps the seed name.
		type(info, R.id.et_my_name, "@#!");
		info.findViewById(R.id.tv_save).performClick();
		until(() -> "姓名为空或含特殊字符!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("王经纪", backend.accounts.accounts.get("13800138000").name);
	}

	@Test
	public void changedPasswordLogsInAndTheOldOneIsRefused() {
		login();
		ForthFragment tab = showTab();
		tab.getView().findViewById(R.id.forth_relativelayout4).performClick();
		ChangePasswod change = next(host.get(), ChangePasswod.class);
		// agent123 is the account's seed password.
		changePassword(change, "agent123");
		// A successful change finishes both the change screen and the main screen and turns
		// keep-login off.
		until(change::isFinishing);
		assertTrue(host.get().isFinishing());
		assertFalse(SharedPreferenceUtil.getInstance().getIsKeepLogin());
		Login login = next(change, Login.class);
		// The login screen opens with the password field empty.
		assertEquals("", text(login.findViewById(R.id.password)));
		type(login, R.id.hahahah, "13800138000");
		type(login, R.id.password, "agent123");
		login.findViewById(R.id.login).performClick();
		// The old password is now refused by the backend.
		until(() -> "用户名或者密码错误".equals(ShadowToast.getTextOfLatestToast()));
		type(login, R.id.password, "better456");
		login.findViewById(R.id.login).performClick();
		// Keep-login turns on only once the new password is accepted; the seed password is then
		// restored for later tests.
		until(() -> SharedPreferenceUtil.getInstance().getIsKeepLogin());
		backend.accounts.accounts.get("13800138000").password = "agent123";
	}

	@Test
	public void wrongOldPasswordIsToldAndNothingChanges() {
		login();
		showTab();
		// The change screen is built directly, without going through the tab's row.
		ChangePasswod change = Robolectric.buildActivity(ChangePasswod.class).setup().get();
		changePassword(change, "agent999");
		until(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
		// The wrong old password leaves the screen open and the backend password unchanged.
		assertFalse(change.isFinishing());
		assertEquals("agent123", backend.accounts.accounts.get("13800138000").password);
	}

	@Test
	public void logoutLeavesKeepLoginOff() {
		login();
		ForthFragment tab = showTab();
		tab.getView().findViewById(R.id.tologin).performClick();
		// The logout row asks for confirmation; its positive button finishes the main screen and
		// leaves keep-login off before Login starts.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		until(() -> host.get().isFinishing());
		assertFalse(SharedPreferenceUtil.getInstance().getIsKeepLogin());
		next(host.get(), Login.class);
	}

	@Test
	public void aboutUsShowsTheVersionAndOpensEachOfItsScreens() {
		login();
		showTab().getView().findViewById(R.id.forth_relativelayout2).performClick();
		AboutUs about = next(host.get(), AboutUs.class);
		// The version line is checked as shown on the about screen, then each row is checked to
		// start its own screen.
		assertEquals("微中介 V1.0", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
		about.findViewById(R.id.about_feedback).performClick();
		next(about, Feedback.class);
		about.findViewById(R.id.about_weibo).performClick();
		next(about, WBsocialActivity.class);
		about.findViewById(R.id.about_interviews).performClick();
		next(about, InterviewListActivity.class);
		about.findViewById(R.id.about_guide).performClick();
		GuideInApplication guide = next(about, GuideInApplication.class);
		ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpager);
		// The pager jumps to the fourth page, index 3, without animation; the wait on a condition
		// that is already true lets queued main-thread work run before the children are read.
		pager.setCurrentItem(3, false);
		until(() -> true);
		// ViewPager holds only the current page and its neighbours as children, so each child is
		// searched and only a visible GuideButton is clicked, which finishes the guide.
		for (int i = 0; i < pager.getChildCount(); i++) {
			View button = pager.getChildAt(i).findViewById(R.id.GuideButton);
			if (button.getVisibility() == View.VISIBLE) {
				button.performClick();
			}
		}
		assertTrue(guide.isFinishing());
	}

	@Test
	public void feedbackIsStoredAndEmptyTextRefused() {
		login();
		Feedback feedback = Robolectric.buildActivity(Feedback.class).setup().get();
		// An empty description is refused without a request: the toast is asserted straight after
		// the click, with no wait.
		feedback.findViewById(R.id.btn_commit).performClick();
		assertEquals("问题描述不能为空", ShadowToast.getTextOfLatestToast());
		type(feedback, R.id.et_content, "希望增加地图找房 & 更多筛选");
		feedback.findViewById(R.id.btn_commit).performClick();
		until(() -> "提交成功!".equals(ShadowToast.getTextOfLatestToast()));
		// The newest stored feedback is an array of account and text; the ampersand and the
		// Chinese text arrive unchanged.
		String[] stored = backend.users.feedbacks.get(backend.users.feedbacks.size() - 1);
		assertEquals("13800138000", stored[0]);
		assertEquals("希望增加地图找房 & 更多筛选", stored[1]);
	}

	@Test
	public void weiboFollowStoresTheToken() {
		WBsocialActivity social = Robolectric.buildActivity(WBsocialActivity.class).setup().get();
		// No token is stored at first; tapping attentionView shows the toast at once and stores a
		// non-empty token.
		assertEquals("", AccessTokenKeeper.readAccessToken(social).getToken());
		social.findViewById(R.id.attentionView).performClick();
		assertEquals("关注成功", ShadowToast.getTextOfLatestToast());
		assertFalse(AccessTokenKeeper.readAccessToken(social).getToken().isEmpty());
	}

	@Test
	public void serviceRowsDialTheirNumbers() {
		login();
		showTab().getView().findViewById(R.id.forth_relativelayout3).performClick();
		PhoneService service = next(host.get(), PhoneService.class);
		// The two rows start ACTION_CALL intents for two fixed numbers.
		service.findViewById(R.id.relativeLayout1).performClick();
		Intent call = shadowOf(service).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13000000001", call.getDataString());
		service.findViewById(R.id.relativeLayout2).performClick();
		assertEquals("tel:13000000000", shadowOf(service).getNextStartedActivity().getDataString());
	}

	/** Picks a photo on the screen whose avatar view was tapped; returns the crop request it then starts. */
	private static Intent pickPhoto(Activity activity) {
		// The avatar popup has to be the latest popup the application recorded, so this is called
		// right after the avatar view was tapped.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_pick_photo).performClick();
		Intent pick = shadowOf(activity).getNextStartedActivity();
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void cropWithoutAPictureUploadsNothing() {
		login();
		ForthFragment tab = showTab();
		tab.getView().findViewById(R.id.my_image).performClick();
		// The crop result is OK but carries no intent, so there is no bitmap to upload.
		shadowOf(host.get()).receiveResult(pickPhoto(host.get()), Activity.RESULT_OK, null);
		Screens.answered();
		// The account's avatar stays empty and no dialog is left showing.
		assertEquals("", backend.accounts.accounts.get("13800138000").avatar);
		assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void nameIsSavedAfterACropWhileStorageIsUnmounted() {
		login();
		SetMyInfoActivity info = openProfile(showTab());
		info.findViewById(R.id.iv_my_avatar).performClick();
		Intent crop = pickPhoto(info);
		// Storage is unmounted after the crop request starts and before its answer arrives, so the
		// cropped bitmap is handled with storage unavailable; saving the name must still work.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		Bitmap cropped = Bitmap.createBitmap(250, 250, Bitmap.Config.ARGB_8888);
		shadowOf(info).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		type(info, R.id.et_my_name, "李小明");
		info.findViewById(R.id.tv_save).performClick();
		until(() -> "保存成功!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("李小明", backend.accounts.accounts.get("13800138000").name);
		backend.accounts.accounts.get("13800138000").name = "王经纪";
	}

	@Test
	public void avatarThatFailedToDownloadIsFetchedLater() throws Exception {
		login();
		String key = "/avatar/1/weagent_avatar_1.jpg";
		File cached = new File(ForthFragment.FILE_AVATAR_PATH + "1/weagent_avatar_1.jpg");
		// Both the served file and its local copy are removed, so the tab's first download fails.
		backend.files.remove(key);
		cached.delete();
		try {
			ForthFragment tab = showTab();
			ImageView face = (ImageView) tab.getView().findViewById(R.id.my_image);
			Drawable shown = face.getDrawable();
			// The tab replaces its drawable after the failed attempt, and the test waits for that
			// change.
			until(() -> face.getDrawable() != shown);
			// A half-second pause and a further wait let the failed attempt settle before the file
			// is served, so the later check cannot be met by that first attempt.
			Thread.sleep(500);
			until(() -> true);
			Bitmap red = Bitmap.createBitmap(250, 250, Bitmap.Config.ARGB_8888);
			red.eraseColor(Color.RED);
			ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
			// A 250 by 250 red JPEG is stored under the same key.
			red.compress(Bitmap.CompressFormat.JPEG, 100, jpeg);
			backend.files.put(key, jpeg.toByteArray());
			// Returning to the tab fetches the avatar again, and this time the centre pixel of the
			// drawable turns red.
			host.pause().stop().restart().start().resume();
			until(() -> {
				Bitmap bitmap = ((BitmapDrawable) face.getDrawable()).getBitmap();
				int pixel = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
				return Color.red(pixel) > 240 && Color.green(pixel) < 16 && Color.blue(pixel) < 16;
			});
		} finally {
			// Removing the file and local copy again leaves the avatar state as this test found
			// it.
			backend.files.remove(key);
			cached.delete();
		}
	}

	@Test
	public void inAppGuideShowsFourDifferentPages() {
		login();
		showTab().getView().findViewById(R.id.forth_relativelayout2).performClick();
		AboutUs about = next(host.get(), AboutUs.class);
		about.findViewById(R.id.about_guide).performClick();
		ViewPager pager = (ViewPager) next(about, GuideInApplication.class).findViewById(R.id.viewpager);
		// The first child's text of each page is gathered across all four positions; neighbouring
		// pages are added more than once, and the set keeps one copy, so four entries mean four
		// different pages.
		Set<String> texts = new HashSet<String>();
		for (int p = 0; p < 4; p++) {
			pager.setCurrentItem(p, false);
			until(() -> true);
			for (int i = 0; i < pager.getChildCount(); i++) {
				texts.add(text(((ViewGroup) pager.getChildAt(i)).getChildAt(0)));
			}
		}
		assertEquals(4, texts.size());
	}
}
