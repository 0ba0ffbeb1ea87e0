/*
 * Robolectric tests, run with native graphics, for the photo screens: camera capture, album folder
 * and picture picking, the swipeable picture viewer and the description editor. Helpers write real
 * JPEGs to external storage or through MediaStore, so the screens decode actual files. A @Before
 * marks external storage as mounted for each test; one test switches it to removed to make saving
 * fail. Results are read through the shadow activity's result code and intent.
 */
package com.telverio.weagent.activity;

import static com.telverio.weagent.Screens.next;
import static com.telverio.weagent.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telverio.weagent.R;
import com.telverio.weagent.BackendTest;


import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotosTest extends BackendTest {
	/**
	 * Base URL of the news pictures that the test backend serves; news1.jpg and news3.jpg load,
	 * and missing.jpg does not.
	 */
	private static final String NEWS_PICTURES = "http://cdn.example/xd/htw_news_xd/";
	@Before
	public void mountStorage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** A picture on the device's storage, as the gallery app leaves it. */
	private static String picture(String path) throws Exception {
		// Writes a 300x200 JPEG at 80 quality under external storage, creating the folders first,
		// and returns the full path.
		File file = new File(Environment.getExternalStorageDirectory(), path);
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
		}
		return file.getPath();
	}

	private static <T extends Activity> T started(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	@Test
	public void cameraTakesShrinksRotatesAndReturnsTheFileNames() throws Exception {
		// One picture taken earlier is passed in. The result list must keep it first and add the
		// new shot after it.
		ArrayList<String> earlier = new ArrayList<>(Arrays.asList(picture("WeAgent/Camera/1.jpg")));
		CameraActivity camera = started(CameraActivity.class,
				new Intent().setClass(RuntimeEnvironment.getApplication(), CameraActivity.class).putStringArrayListExtra("imageUrls", earlier));
		camera.findViewById(R.id.btnTakePic).performClick();
		// After one shot the strip holds two thumbnails, the earlier picture and the new one.
		assertEquals(2, ((ViewGroup) camera.findViewById(R.id.ScrollLinearLayout)).getChildCount());
		camera.findViewById(R.id.btnSave).performClick();

		assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
		List<String> names = shadowOf(camera).getResultIntent().getStringArrayListExtra("pic_name");
		assertEquals(2, names.size());
		assertEquals(earlier.get(0), names.get(0));
		String taken = names.get(1);
		// The new file is named with digits only, under WeAgent/Camera.
		assertTrue(taken, taken.matches(".*/WeAgent/Camera/\\d+\\.jpg"));
		// the stand-in's 1280x960 frame, shrunk to fit 750x750 and turned upright by 90 degrees
		Bitmap saved = BitmapFactory.decodeFile(taken);
		// The saved size, 480 wide and 640 tall, is 640x480 turned by 90 degrees.
		assertEquals(480, saved.getWidth());
		assertEquals(640, saved.getHeight());
	}

	@Test
	public void aBusyCameraOrAFailedShotLeavesTheScreenOpenWithoutACamera() throws Exception {
		Intent intent = new Intent().setClass(RuntimeEnvironment.getApplication(), CameraActivity.class)
				.putStringArrayListExtra("imageUrls", new ArrayList<String>());
		// another app holds the camera
		Camera other = Camera.open();
		ActivityController<CameraActivity> busy;
		try {
			busy = Robolectric.buildActivity(CameraActivity.class, intent).setup();
		} finally {
			other.release();
		}
		busy.get().findViewById(R.id.btnTakePic).performClick();
		assertEquals("相机不可用", ShadowToast.getTextOfLatestToast());
		busy.pause();

		// the shot cannot be written
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		ActivityController<CameraActivity> failing = Robolectric.buildActivity(CameraActivity.class, intent).setup();
		failing.get().findViewById(R.id.btnTakePic).performClick();
		// With storage removed the first shot cannot be saved. The second tap reports the camera
		// unavailable, so the failed shot leaves the screen without a camera.
		assertEquals("无法保存图片，请检查SD卡是否插上", ShadowToast.getTextOfLatestToast());
		failing.get().findViewById(R.id.btnTakePic).performClick();
		assertEquals("相机不可用", ShadowToast.getTextOfLatestToast());
		// nothing was taken
		failing.get().findViewById(R.id.btnSave).performClick();
		// Saving after no successful shot returns an empty list, not a missing extra.
		assertEquals(new ArrayList<String>(), shadowOf(failing.get()).getResultIntent().getStringArrayListExtra("pic_name"));
		failing.pause();
	}

	/** A picture stored in the device's MediaStore, as a camera or gallery app stores it; returns its path. */
	private static String stored(String folder, String name) throws Exception {
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		ContentValues row = new ContentValues();
		// RELATIVE_PATH picks the folder, so each call's folder name becomes a separate album in
		// the folder list.
		row.put(MediaStore.Images.Media.DISPLAY_NAME, name);
		row.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		row.put(MediaStore.Images.Media.RELATIVE_PATH, folder);
		Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
		try (OutputStream out = resolver.openOutputStream(uri)) {
			Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
		}
		// The DATA column gives the file path of the new row, which the screens report back as the
		// picture's name.
		try (Cursor cursor = resolver.query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null)) {
			cursor.moveToFirst();
			return cursor.getString(0);
		}
	}

	@Test
	public void albumPickOfTwoPicturesIsReturnedThroughTheFolderList() throws Exception {
		stored("DCIM/Screenshots", "s.jpg");
		String a = stored("Pictures/Album", "a.jpg"), b = stored("Pictures/Album", "b.jpg"), c = stored("Pictures/Album", "c.jpg");

		ImgListActivity folders = started(ImgListActivity.class, new Intent().setClass(RuntimeEnvironment.getApplication(),
				ImgListActivity.class).putStringArrayListExtra("imgUrls", new ArrayList<String>()));
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) folders.findViewById(R.id.img_dir_listview);
		// One screenshot and three album pictures make two folders; the album is the second row.
		assertEquals(2, list.getCount());
		View album = list.getChildAt(1);
		assertEquals("Album", ((TextView) album.findViewById(R.id.img_dir_name)).getText().toString());
		list.performItemClick(album, 1, 1);

		Intent request = shadowOf(folders).getNextStartedActivity();
		// The request intent is started by hand, and its result is later handed back with
		// receiveResult, because the folder screen does not receive it on its own.
		ImgsActivity pictures = started(ImgsActivity.class, request);
		shadowOf(Looper.getMainLooper()).idle();
		GridView grid = (GridView) pictures.findViewById(R.id.gridView_showimg);
		// Selecting the first and third pictures selects a and c.
		grid.getChildAt(0).performClick();
		grid.getChildAt(2).performClick();
		// With no pictures passed in, two chosen leave six, so the limit here is eight.
		assertEquals("还能选择(6)张", ((TextView) pictures.findViewById(R.id.tv_img_number)).getText().toString());
		pictures.findViewById(R.id.btn_add_img).performClick();
		assertTrue(pictures.isFinishing());

		shadowOf(folders).receiveResult(request, shadowOf(pictures).getResultCode(), shadowOf(pictures).getResultIntent());
		assertEquals(Activity.RESULT_OK, shadowOf(folders).getResultCode());
		// The folder screen passes the picked paths on in the order they were chosen.
		assertEquals(Arrays.asList(a, c), shadowOf(folders).getResultIntent().getStringArrayListExtra("pic_names"));
		assertTrue(folders.isFinishing());
	}

	private static void swipeLeft(View view) {
		long down = SystemClock.uptimeMillis();
		float y = view.getHeight() / 2f;
		// Starts 10 pixels from the right edge and moves left width/12 per step every 10 ms, then
		// lifts at width/6. For a width of 1200 the moves reach 190 and the lift is at 200, far
		// enough to turn the page.
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, view.getWidth() - 10, y, 0));
		for (int i = 1; i <= 10; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE,
					view.getWidth() - 10 - i * view.getWidth() / 12f, y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(down, down + 110, MotionEvent.ACTION_UP, view.getWidth() / 6f, y, 0));
	}

	private static PictureViewerActivity viewer(ArrayList<String> urls, boolean isLocal) {
		// A plain activity opens the viewer through actionStart, so the test checks the intent
		// that actionStart builds. Idling lets the viewer's posted layout work finish.
		Activity form = Robolectric.buildActivity(Activity.class).setup().get();
		PictureViewerActivity.actionStart(form, urls, isLocal);
		PictureViewerActivity viewer = next(form, PictureViewerActivity.class);
		shadowOf(Looper.getMainLooper()).idle();
		return viewer;
	}

	@Test
	public void viewerShowsTheSecondOfThreeAfterASwipe() throws Exception {
		PictureViewerActivity viewer = viewer(new ArrayList<>(Arrays.asList(picture("WeAgent/Camera/v1.jpg"),
				picture("WeAgent/Camera/v2.jpg"), picture("WeAgent/Camera/v3.jpg"))), true);
		TextView title = (TextView) viewer.findViewById(R.id.title_view);
		assertEquals("1/3", title.getText().toString());
		View pager = viewer.findViewById(R.id.loop_pic_viewer);
		// each page mark is a small dot with a gap after it, not a cover over the photo
		ViewGroup dots = (ViewGroup) viewer.findViewById(R.id.layout_speck);
		// The first dot is narrower than a tenth of the pager, and the second still has a width
		// after the first.
		assertTrue(dots.getChildAt(0).getWidth() < pager.getWidth() / 10 && dots.getChildAt(1).getWidth() > 0);
		swipeLeft(pager);
		assertEquals("2/3", title.getText().toString());
		for (int i = 0; i < 2; i++) {
			// Waiting a second between swipes lets the pager settle before the next swipe, so each
			// swipe turns exactly one page: 2 to 3, then 3 back to 1.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			swipeLeft(pager);
		}
		// past the last picture the viewer wraps around to the first
		assertEquals("1/3", title.getText().toString());
		// pages swiped past are taken off the pager: it holds the shown page and its two neighbours
		assertEquals(3, ((ViewGroup) pager).getChildCount());
	}

	@Test
	public void aReopenedViewerKeepsOnlyItsOwnDots() throws Exception {
		ArrayList<String> urls = new ArrayList<>(Arrays.asList(picture("WeAgent/Camera/d1.jpg"),
				picture("WeAgent/Camera/d2.jpg"), picture("WeAgent/Camera/d3.jpg")));
		for (int i = 0; i < 2; i++) {
			PictureViewerActivity viewer = viewer(urls, true);
			viewer.findViewById(R.id.title_button).performClick();
			assertTrue(viewer.isFinishing());
		}
		// specks is a static field that every viewer shares. After two opens of three pictures it
		// must hold three entries, not six.
		assertEquals(3, PictureViewerActivity.specks.size());
	}

	@Test
	public void imageUrlsLoadThroughTheStandInAndAMissingOneKeepsThePlaceholder() {
		PictureViewerActivity viewer = viewer(new ArrayList<>(Arrays.asList(NEWS_PICTURES + "news1.jpg",
				NEWS_PICTURES + "missing.jpg", NEWS_PICTURES + "news3.jpg")), false);
		ViewGroup pager = (ViewGroup) viewer.findViewById(R.id.loop_pic_viewer);
		// Both reachable pictures must decode at their full 160 pixels, while the failed URL keeps
		// the 48-pixel placeholder bitmap.
		until(() -> widthOf(pager, NEWS_PICTURES + "news1.jpg") == 160 && widthOf(pager, NEWS_PICTURES + "news3.jpg") == 160);
		assertEquals(48, widthOf(pager, NEWS_PICTURES + "missing.jpg"));
	}

	/** The width of the bitmap that the page for {@code url} shows, or -1 if no page shows it. */
	private static int widthOf(ViewGroup pager, String url) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			// Each page's image view carries its URL as a tag, so this finds the page for a URL
			// whichever pager child holds it.
			ImageView image = (ImageView) pager.getChildAt(i).findViewById(R.id.imageview_only);
			Drawable drawable = image.getDrawable();
			if (url.equals(image.getTag(R.id.image_url)) && drawable instanceof BitmapDrawable) {
				return ((BitmapDrawable) drawable).getBitmap().getWidth();
			}
		}
		return -1;
	}

	@Test
	public void descriptionEditorReturns1001WithTheEditedText() {
		Adddiscribe editor = started(Adddiscribe.class, new Intent().setClass(RuntimeEnvironment.getApplication(),
				Adddiscribe.class).putExtra("message", "南北通透"));
		EditText text = (EditText) editor.findViewById(R.id.et_discribe);
		assertEquals("南北通透", text.getText().toString());
		text.setText("南北通透，近地铁");
		editor.findViewById(R.id.btn_save_discribe).performClick();
		// The editor shows the passed message, then returns the edited text with result code 1001
		// under the result extra.
		assertEquals(1001, shadowOf(editor).getResultCode());
		assertEquals("南北通透，近地铁", shadowOf(editor).getResultIntent().getStringExtra("result"));
	}
}
