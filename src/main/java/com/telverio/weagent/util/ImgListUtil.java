/*
 * Works with images on the device. It groups MediaStore images by folder, decodes files at a
 * reduced size, crops square thumbnails, copies picked images into the WeAgent/Camera folder, and
 * downloads web images through WebImage. compressBySize is static; the instance methods need the
 * Context passed to the constructor.
 */
package com.telverio.weagent.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.provider.MediaStore;

import com.telverio.weagent.domain.ImgList;
import com.telverio.weagent.ui.smartimage.WebImage;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 本机图片: 按文件夹列出, 缩小读取, 裁成缩略图, 复制到/WeAgent/Camera/, 下载网络图片.
 */
public class ImgListUtil {
	private Context context;

	public ImgListUtil(Context context) {
		this.context = context;
	}

	/** 按目标宽高缩小采样读取图片; 文件不存在或无法解码时返回null. */
	public static Bitmap compressBySize(String path, int targetWidth, int targetHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass only reads the size into outWidth and outHeight; a missing or undecodable
		// file leaves them at zero or below.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		// The sample size is the larger of the two rounded-up ratios. A 4000x3000 image for
		// 1000x1000 gives ratios 4 and 3, so inSampleSize is 4 and the result is about 1000x750.
		// BitmapFactory rounds sizes that are not powers of two down to one.
		int wRatio = (int) Math.ceil(options.outWidth / (float) targetWidth);
		int hRatio = (int) Math.ceil(options.outHeight / (float) targetHeight);
		options.inSampleSize = Math.max(1, Math.max(wRatio, hRatio));
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	/** 从中间裁出正方形的缩略图. */
	public Bitmap cutBitmap(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		// Takes the centred square whose side is the shorter edge: an 800x600 bitmap gives
		// 600x600, starting at x 100, y 0.
		return Bitmap.createBitmap(bitmap, (bitmap.getWidth() - size) / 2, (bitmap.getHeight() - size) / 2, size, size);
	}

	/** 本机的图片(MediaStore), 按所在文件夹分组; 无法查询时返回null. */
	public List<ImgList> LocalImgList() {
		Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
		if (cursor == null) {
			return null;
		}
		// The LinkedHashMap lists folders in the order their newest image appears, because the
		// rows arrive newest first.
		Map<String, ImgList> folders = new LinkedHashMap<String, ImgList>();
		int data = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
		while (cursor.moveToNext()) {
			String path = cursor.getString(data);
			// Folders are keyed by full path, so two folders with the same name stay separate;
			// filename holds only the last path segment.
			File folder = new File(path).getParentFile();
			ImgList imgList = folders.get(folder.getPath());
			if (imgList == null) {
				imgList = new ImgList();
				imgList.filename = folder.getName();
				folders.put(folder.getPath(), imgList);
			}
			imgList.filecontent.add(path);
		}
		cursor.close();
		return new ArrayList<ImgList>(folders.values());
	}

	/**
	 * 把相册中选的图片复制到/WeAgent/Camera/下的新文件名, 上传时只从这个文件夹取图片;
	 * 已经在这个文件夹的保持原路径.
	 */
	public ArrayList<String> RenameAndSave(ArrayList<String> paths) {
		String folder = Environment.getExternalStorageDirectory().getAbsolutePath() + "/WeAgent/Camera/";
		ArrayList<String> saved = new ArrayList<String>();
		for (int i = 0; i < paths.size(); i++) {
			String path = paths.get(i);
			// Files already in the Camera folder are kept as they are, so picking them again makes
			// no further copies.
			if (path.startsWith(folder)) {
				saved.add(path);
				continue;
			}
			String name = new File(path).getName();
			// The new name is the current time in milliseconds, then the index, then the original
			// extension: photo.png at index 2 becomes <millis>_2.png. A name without '.' gets
			// .jpg.
			String target = folder + System.currentTimeMillis() + "_" + i
					+ (name.contains(".") ? name.substring(name.lastIndexOf('.')) : ".jpg");
			// If the copy fails, the original path is kept, so the result has one entry per input,
			// in the same order.
			saved.add(FileUtils.copyFile(path, target) ? target : path);
		}
		return saved;
	}

	/** 下载网络图片, 失败时返回null; 在调用的线程上进行. */
	public Bitmap returnBitMap(String url) {
		return new WebImage(url).getBitmap(context);
	}
}
