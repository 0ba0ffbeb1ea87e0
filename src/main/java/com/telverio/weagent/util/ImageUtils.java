/*
 * Writes bitmaps to files as JPEG, and builds thumbnails of an exact size by first decoding at a
 * reduced size through ImgListUtil.compressBySize and then scaling.
 */
package com.telverio.weagent.util;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片的保存和缩略图.
 */
public class ImageUtils {

	/** 以JPEG格式把图片存到filePath, 需要时创建上级目录; 没有路径或图片时抛出IOException. */
	public static void saveImageToSD(Context ctx, String filePath, Bitmap bitmap, int quality) throws IOException {
		if (filePath == null || bitmap == null) {
			throw new IOException("无法保存图片: " + filePath);
		}
		File file = new File(filePath);
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		try {
			// quality is the 0 to 100 JPEG quality; the stream is closed even if compress throws.
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		} finally {
			out.close();
		}
	}

	/** 读取图片并缩放成w x h; 文件不存在或无法解码时返回null. */
	public static Bitmap loadImgThumbnail(String filePath, int w, int h) {
		Bitmap bitmap = ImgListUtil.compressBySize(filePath, w, h);
		// createScaledBitmap stretches to exactly w x h, so the aspect ratio is not kept.
		return bitmap == null ? null : Bitmap.createScaledBitmap(bitmap, w, h, true);
	}
}
