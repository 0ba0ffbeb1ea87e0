// Backend stand-in, video host (stands in for the Youku upload and play services): stores uploaded videos, answers a video's title, and holds some behind a password.
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Videos {
	public static class Video {
		public String id, title, password;
		public byte[] bytes;
	}

	/** Videos by id. */
	public final Map<String, Video> videos = new ConcurrentHashMap<>();
	private int next = 2001;

	Videos(Backend backend) throws java.io.IOException {
		try {
			JSONArray seed = Backend.seedArray("videos.json");
			for (int i = 0; i < seed.length(); i++) {
				JSONObject o = seed.getJSONObject(i);
				Video video = new Video();
				video.id = o.getString("id");
				video.title = o.getString("title");
				video.password = o.optString("password", null);
				videos.put(video.id, video);
			}
		} catch (Exception e) {
			throw new java.io.IOException(e);
		}
		backend.onRaw("/videos", this::handle);
	}

	/** POST /videos?title=T with the file: the new id. GET /videos/ID[?password=P]: its title, or locked. */
	private byte[] handle(String method, URI uri, byte[] body) throws Exception {
		Map<String, String> query = query(uri.getRawQuery());
		if ("POST".equals(method)) {
			Video video = new Video();
			synchronized (this) {
				video.id = "XM" + Base64.getEncoder().withoutPadding().encodeToString(String.valueOf(next++).getBytes());
			}
			video.title = query.getOrDefault("title", "");
			video.bytes = body;
			videos.put(video.id, video);
			return video.id.getBytes(StandardCharsets.UTF_8);
		}
		Video video = videos.get(uri.getPath().substring("/videos/".length()));
		if (video == null) {
			return null;
		}
		JSONObject reply = new JSONObject();
		reply.put("id", video.id);
		reply.put("title", video.title);
		reply.put("locked", video.password != null && !video.password.equals(query.get("password")));
		return reply.toString().getBytes(StandardCharsets.UTF_8);
	}

	private static Map<String, String> query(String raw) throws Exception {
		Map<String, String> query = new HashMap<>();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			String[] kv = pair.split("=", 2);
			query.put(URLDecoder.decode(kv[0], "utf-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "utf-8") : "");
		}
		return query;
	}
}
