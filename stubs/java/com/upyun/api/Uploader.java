// Replacement for the UpYun storage SDK's uploader: PUTs the file over HTTP to the storage service (the backend stand-in).
package com.upyun.api;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Uploader {
	private static final String API = "http://upyun.example/";
	private static final String AVATAR_BUCKET = "avatar-bucket";
	private static final String GALLERY_BUCKET = "gallery-bucket";

	/** Uploads an avatar under saveKey; returns the stored path, or null on failure. */
	public static String upload(String saveKey, String localFilePath) {
		return put(AVATAR_BUCKET, saveKey, localFilePath);
	}

	/** Uploads a house photo under saveKey; returns the stored path, or null on failure. */
	public static String uploadGallery(String saveKey, String localFilePath) {
		return put(GALLERY_BUCKET, saveKey, localFilePath);
	}

	private static String put(String bucket, String saveKey, String localFilePath) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(API + bucket + "/" + saveKey).openConnection();
			connection.setConnectTimeout(30000);
			connection.setReadTimeout(30000);
			connection.setDoOutput(true);
			connection.setRequestMethod("PUT");
			connection.setRequestProperty("Content-Type", "application/octet-stream");
			try (InputStream in = new FileInputStream(localFilePath); OutputStream out = connection.getOutputStream()) {
				copy(in, out);
			}
			if (connection.getResponseCode() != 200) {
				return null;
			}
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			try (InputStream in = connection.getInputStream()) {
				copy(in, body);
			}
			return body.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static void copy(InputStream in, OutputStream out) throws java.io.IOException {
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
	}
}
