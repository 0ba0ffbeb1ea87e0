/*
 * Renders the activity's decor view into an ARGB bitmap and writes it as a PNG to
 * WeAgent/screenshot.png under external storage, replacing any earlier screenshot.
 */
package com.telverio.weagent.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 截取当前界面, 保存为 <外部存储>/WeAgent/screenshot.png.
 */
public class ScreenShot {
	public static void shoot(Activity activity) {
		View view = activity.getWindow().getDecorView();
		// Both sizes are at least 1, because createBitmap throws for a zero width or height, which
		// a view has before its first layout.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
				Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		File file = new File(Environment.getExternalStorageDirectory().getPath() + "/WeAgent/screenshot.png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			// Write errors are only logged, and the caller is not told.
			e.printStackTrace();
		}
	}
}
