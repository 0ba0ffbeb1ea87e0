// Stand-in for the Youku video upload SDK: sends the file to the video host (the backend stand-in), which hands back the new video's id.
package com.youku.uploader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Paths;

public class YoukuUploader {
	/** The video host's address; the proxy setting leads it to the backend stand-in. */
	public static final String HOST = "http://v.youku.example/videos";

	/** Blocking: uploads the file under the title and returns the video id. */
	public static String upload(String path, String title) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(HOST + "?title="
				+ URLEncoder.encode(title, "utf-8")).openConnection();
		connection.setDoOutput(true);
		connection.setRequestMethod("POST");
		try {
			try (OutputStream out = connection.getOutputStream()) {
				Files.copy(Paths.get(path), out);
			}
			try (InputStream in = connection.getInputStream()) {
				ByteArrayOutputStream id = new ByteArrayOutputStream();
				byte[] buffer = new byte[256];
				for (int n; (n = in.read(buffer)) > 0;) {
					id.write(buffer, 0, n);
				}
				return id.toString("utf-8");
			}
		} finally {
			connection.disconnect();
		}
	}
}
