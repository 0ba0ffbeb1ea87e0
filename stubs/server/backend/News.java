// Backend stand-in, news and agent interviews: paged lists, articles, click counts (/Home/News, /Home/ItvArticles).
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class News {
	/** Seed news and interviews, newest first; show counts a click on the stored item. */
	public final List<JSONObject> news = new ArrayList<>();
	public final List<JSONObject> interviews = new ArrayList<>();
	private final Backend backend;

	News(Backend backend) throws java.io.IOException {
		this.backend = backend;
		try {
			JSONArray seed = Backend.seedArray("news.json");
			for (int i = 0; i < seed.length(); i++) {
				news.add(seed.getJSONObject(i));
			}
			seed = Backend.seedArray("interviews.json");
			for (int i = 0; i < seed.length(); i++) {
				interviews.add(seed.getJSONObject(i));
			}
		} catch (Exception e) {
			throw new java.io.IOException(e);
		}
		backend.on("/Home/News", "index", this::newsIndex);
		backend.on("/Home/News", "show", this::newsShow);
		backend.on("/Home/ItvArticles/index", "index", this::interviewIndex);
		backend.on("/Home/ItvArticles/show", "show", this::interviewShow);
	}

	private static JSONObject find(List<JSONObject> all, String id) {
		for (JSONObject item : all) {
			if (item.optString("id").equals(id)) {
				return item;
			}
		}
		return null;
	}

	private static JSONArray rows(List<JSONObject> items, String... keys) throws Exception {
		JSONArray rows = new JSONArray();
		for (JSONObject item : items) {
			JSONObject row = new JSONObject();
			for (String key : keys) {
				row.put(key, item.isNull(key) ? JSONObject.NULL : item.getString(key));
			}
			rows.put(row);
		}
		return rows;
	}

	/** {firstRow, page}: page is the row count. */
	private JSONObject newsIndex(JSONObject request) throws Exception {
		backend.accounts.auth(request);
		List<JSONObject> items = Backend.page(news, request.getInt("firstRow"), request.getInt("page"));
		if (items.isEmpty()) {
			return Backend.reply("180102", "");
		}
		return Backend.reply("180100", rows(items, "id", "title", "abstract", "publish_time", "click_count"));
	}

	private JSONObject newsShow(JSONObject request) throws Exception {
		backend.accounts.auth(request);
		JSONObject item = find(news, request.getString("id"));
		if (item == null) {
			return Backend.reply("180202", "");
		}
		synchronized (item) {
			item.put("click_count", item.getInt("click_count") + 1);
		}
		return Backend.reply("180200", rows(List.of(item), "id", "title", "publish_time", "content", "pic_url")
				.getJSONObject(0));
	}

	/** {start, length}, at the top level or inside "limit"; the interview screens know 000103 only. */
	private JSONObject interviewIndex(JSONObject request) throws Exception {
		auth(request);
		JSONObject limit = request.optJSONObject("limit") != null ? request.getJSONObject("limit") : request;
		List<JSONObject> items = Backend.page(interviews, limit.getInt("start"), limit.getInt("length"));
		if (items.isEmpty()) {
			return Backend.reply("110202", "");
		}
		return Backend.reply("110200", rows(items, "id", "title", "subtitle", "period", "click", "abstract",
				"img_head", "featuredImg"));
	}

	private JSONObject interviewShow(JSONObject request) throws Exception {
		auth(request);
		JSONObject item = find(interviews, request.getString("id"));
		if (item == null) {
			return Backend.reply("110302", "");
		}
		JSONObject article = new JSONObject();
		synchronized (item) {
			item.put("click", item.getInt("click") + 1);
			for (String key : new String[] { "id", "title", "click", "create_at" }) {
				article.put(key, item.getString(key));
			}
		}
		article.put("content", item.getJSONArray("content"));
		return Backend.reply("110300", new JSONObject().put("articles", article));
	}

	private void auth(JSONObject request) throws Backend.Fail {
		try {
			backend.accounts.auth(request);
		} catch (Backend.Fail fail) {
			throw new Backend.Fail("000103");
		}
	}
}
