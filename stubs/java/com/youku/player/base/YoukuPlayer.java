// Stand-in for the Youku player: looks the video up on the video host (the backend stand-in) and shows it as playing.
package com.youku.player.base;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.youku.uploader.YoukuUploader;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class YoukuPlayer {
	private final YoukuBasePlayerActivity activity;
	private final YoukuPlayerView view;
	/** The video asked for last. */
	String vid;

	YoukuPlayer(YoukuBasePlayerActivity activity, YoukuPlayerView view) {
		this.activity = activity;
		this.view = view;
		activity.player = this;
	}

	public void playVideo(String vid) {
		play(vid, null);
	}

	void play(final String vid, final String password) {
		this.vid = vid;
		view.setText("正在加载");
		new Thread(() -> {
			JSONObject info = null;
			try {
				info = fetch(vid, password);
			} catch (Exception e) {
				e.printStackTrace();
			}
			final JSONObject video = info;
			new Handler(Looper.getMainLooper()).post(() -> show(video, password));
		}).start();
	}

	private static JSONObject fetch(String vid, String password) throws Exception {
		String url = YoukuUploader.HOST + "/" + URLEncoder.encode(vid, "utf-8")
				+ (password == null ? "" : "?password=" + URLEncoder.encode(password, "utf-8"));
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try (InputStream in = connection.getInputStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			return new JSONObject(out.toString("utf-8"));
		} finally {
			connection.disconnect();
		}
	}

	private void show(JSONObject video, String password) {
		if (video == null) {
			view.setText("视频不存在");
		} else if (video.optBoolean("locked")) {
			if (password != null) {
				Toast.makeText(activity, "密码错误", Toast.LENGTH_SHORT).show();
			}
			activity.showPasswordInputDialog();
		} else {
			// This stub only writes "正在播放" and the video's title into the view, unlike the Youku
			// player, which plays the video itself.
			view.setText("正在播放：" + video.optString("title"));
		}
	}
}
