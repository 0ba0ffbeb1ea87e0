/*
 * Tests the house video screens: picking a device video and uploading it to a house, playing a
 * given video, and a password-protected video. A temporary file plays the device's only video,
 * served by DeviceVideos, a ContentProvider registered under the "media" authority so the
 * chooser's media queries reach it. The upload test checks that the house record in backend.houses
 * was given a video id and that backend.videos holds the file's bytes. Player tests build
 * PlayerActivity with the extras a house list passes and poll the full_holder text to tell loading
 * from playing.
 */
package com.telverio.weagent.activity;

import static com.telverio.weagent.Screens.next;
import static com.telverio.weagent.Screens.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.telverio.weagent.R;
import com.telverio.weagent.BackendTest;
import com.telverio.weagent.Screens;


import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

public class HouseVideoTest extends BackendTest {
	private static File video;

	@BeforeClass
	public static void makeVideo() throws Exception {
		// A short fixed byte sequence is enough, because the test only compares the uploaded bytes
		// with the file's.
		video = File.createTempFile("house", ".mp4");
		Files.write(video.toPath(), new byte[] { 0, 0, 0, 24, 'f', 't', 'y', 'p' });
	}

	@AfterClass
	public static void deleteVideo() {
		video.delete();
	}

	/** The device's video store, holding one video. */
	public static class DeviceVideos extends ContentProvider {
		/**
		 * Ignores the selection and sort order and returns one row of path, 1 and "house".
		 * MatrixCursor.addRow throws if the caller asks for a different number of columns than
		 * three.
		 */
		@Override
		public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(columns);
			cursor.addRow(new Object[] { video.getPath(), 1, "house" });
			return cursor;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** HouseListAdapter's extras for a house without a video. */
	private static PageActivity pageFor(String hid, String title, String type) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PageActivity.class);
		intent.putExtra("vid", "").putExtra("hid", hid).putExtra("video_id", "").putExtra("vtitle", title)
				.putExtra("htype", type);
		return Robolectric.buildActivity(PageActivity.class, intent).setup().get();
	}

	/** HouseListAdapter's extras for a house with a video. */
	private static PlayerActivity player(String hid, String vvid, String title, String type) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class);
		intent.putExtra("hid", hid).putExtra("vvid", vvid).putExtra("vtitle", title).putExtra("htype", type);
		return Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
	}

	private static String playing(PlayerActivity player) {
		return ((TextView) player.findViewById(R.id.full_holder)).getText().toString();
	}

	@Test
	public void pickedVideoIsUploadedAndAttachedToTheHouse() throws Exception {
		Screens.login();
		// "media" is MediaStore's authority, so the chooser's queries to the device video store
		// are answered by DeviceVideos.
		Robolectric.buildContentProvider(DeviceVideos.class).create("media");

		PageActivity page = pageFor("10001", "新城国际三室两厅", "buy");
		page.findViewById(R.id.upvideo).performClick();
		VideoChooserActivity chooser = next(page, VideoChooserActivity.class);
		GridView grid = (GridView) chooser.findViewById(R.id.gridView_for_vedio_select);
		assertEquals(1, grid.getAdapter().getCount());
		// A null view is passed, so the chooser's item listener must work from the position alone.
		grid.performItemClick(null, 0, 0);
		UploadVedioActivity upload = next(chooser, UploadVedioActivity.class);
		upload.findViewById(R.id.upload_start).performClick();
		until(() -> "视频上传成功".equals(ShadowToast.getTextOfLatestToast()));
		// The upload screen finishes once the success toast is shown.
		assertTrue(upload.isFinishing());

		// The house is looked up under the "Buys" kind by hid, and its video field must now hold
		// the new video's id.
		String id = backend.houses.kinds.get("Buys").get("10001").getString("video");
		assertNotEquals("", id);
		assertArrayEquals(Files.readAllBytes(video.toPath()), backend.videos.videos.get(id).bytes);
	}

	@Test
	public void playerPlaysTheGivenVideoAndTapShowsTheTitleBar() {
		// No login is done here; the player works from its extras alone.
		PlayerActivity player = player("20001", "XMTAwMQ", "阳光花园两室一厅", "used");
		until(() -> playing(player).equals("正在播放：阳光花园两室一厅"));
		View titleBar = player.findViewById(R.id.linearlayout_video_title);
		// The title bar stays hidden until the player area is tapped.
		assertNotEquals(View.VISIBLE, titleBar.getVisibility());
		player.findViewById(R.id.linearlayout_full_holder).performClick();
		assertEquals(View.VISIBLE, titleBar.getVisibility());
		player.findViewById(R.id.revideo).performClick();
		assertEquals("20001", next(player, PageActivity.class).getIntent().getStringExtra("hid"));
	}

	/**
	 * Waits for a showing alert dialog that is not the one passed in, so after a wrong password
	 * the re-shown dialog is told apart from the old one. Pass null for the first dialog.
	 */
	private static AlertDialog passwordDialog(AlertDialog after) {
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != after
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void enter(AlertDialog dialog, String password) {
		((EditText) dialog.findViewById(com.youku.player.ui.R.id.password_edit)).setText(password);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void protectedVideoPlaysOnlyAfterTheRightPassword() {
		PlayerActivity player = player("30001", "XMTAwMg", "滨江公寓出租", "rent");
		AlertDialog dialog = passwordDialog(null);
		// Until a password is accepted, the holder keeps the loading text.
		assertEquals("正在加载", playing(player));
		enter(dialog, "0000");
		until(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		// After a wrong password a new dialog must appear, and the video still must not play.
		dialog = passwordDialog(dialog);
		assertEquals("正在加载", playing(player));
		enter(dialog, "2580");
		until(() -> playing(player).equals("正在播放：滨江公寓出租"));
	}
}
