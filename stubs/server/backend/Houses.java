// Backend stand-in, the agent's own house listings (/Home/Buys, /Home/Useds, /Home/Rents), the video attached to each, and the communities the forms look up.
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Each house is the JSON object the app reads (id, property_id, video, title, pname, layout, ...), plus "agent": the
 * owner's phone. Codes: 14xxxx Buys, 15xxxx Useds, 16xxxx Rents.
 */
public class Houses {
	static final String[] KINDS = { "Buys", "Useds", "Rents" };
	/** Per kind ("Buys", "Useds", "Rents"), the houses by property_id, in the order they were added. */
	public final Map<String, Map<String, JSONObject>> kinds = new ConcurrentHashMap<>();
	private final Backend backend;
	/** The communities the forms look up (id, name, formatted_address, longitude, latitude). */
	public final JSONArray communities;

	Houses(Backend backend) throws IOException {
		this.backend = backend;
		try {
			JSONObject seed = new JSONObject(Backend.seed("houses.json"));
			for (int k = 0; k < KINDS.length; k++) {
				String kind = KINDS[k], code = String.valueOf(14 + k);
				Map<String, JSONObject> houses = Collections.synchronizedMap(new LinkedHashMap<>());
				JSONArray list = seed.getJSONArray(kind);
				for (int i = 0; i < list.length(); i++) {
					houses.put(list.getJSONObject(i).getString("property_id"), list.getJSONObject(i));
				}
				kinds.put(kind, houses);
				backend.on("/Home/" + kind, "updateVideo", request -> updateVideo(houses, code, request));
				backend.on("/Home/" + kind, "index", request -> index(houses, code, request));
				backend.on("/Home/" + kind, "show", request -> show(houses, code, request));
				backend.on("/Home/" + kind, "destroy", request -> destroy(houses, code, request));
				backend.on("/Home/" + kind, "create", request -> create(houses, code, request));
				backend.on("/Home/" + kind, "update", request -> update(houses, code, request));
			}
			communities = Backend.seedArray("communities.json");
			for (String path : new String[] { "/Home/Buys/showCommunity", "/Home/Buys", "/Home/Useds" }) {
				backend.on(path, "showCommunity", this::showCommunity);
			}
		} catch (Exception e) {
			throw new IOException(e);
		}
	}

	/** {diploma, property_id, video}: the caller's house now has that video; xx0701 when it is not the caller's. */
	private JSONObject updateVideo(Map<String, JSONObject> houses, String code, JSONObject request) throws Exception {
		Accounts.Account account = backend.accounts.auth(request);
		JSONObject house = houses.get(request.getString("property_id"));
		if (house == null || !account.phone.equals(house.getString("agent"))) {
			return Backend.reply(code + "0701", "");
		}
		house.put("video", request.getString("video"));
		return Backend.reply(code + "0700", "");
	}

	/** The caller's houses of one kind, newest first. */
	private List<JSONObject> own(Map<String, JSONObject> houses, Accounts.Account account) throws Exception {
		List<JSONObject> own = new ArrayList<>();
		synchronized (houses) {
			for (JSONObject house : houses.values()) {
				if (account.phone.equals(house.getString("agent"))) {
					own.add(0, house);
				}
			}
		}
		return own;
	}

	/** The caller's house with the request's id, or null. */
	private JSONObject find(Map<String, JSONObject> houses, JSONObject request) throws Exception {
		Accounts.Account account = backend.accounts.auth(request);
		for (JSONObject house : own(houses, account)) {
			if (house.getString("id").equals(request.optString("id"))) {
				return house;
			}
		}
		return null;
	}

	/** The house as the app sees it: without the owner. */
	private static JSONObject view(JSONObject house) throws Exception {
		JSONObject copy = new JSONObject(house.toString());
		copy.remove("agent");
		return copy;
	}

	/** {start, length} at the top level or inside "limit", numbers or strings: xx0101 when the agent has none. */
	private JSONObject index(Map<String, JSONObject> houses, String code, JSONObject request) throws Exception {
		List<JSONObject> own = own(houses, backend.accounts.auth(request));
		JSONObject limit = request.optJSONObject("limit") != null ? request.getJSONObject("limit") : request;
		int start = limit.optInt("start", 0), length = Math.max(1, limit.optInt("length", 10));
		if (own.isEmpty()) {
			return Backend.reply(code + "0101", "");
		}
		JSONArray page = new JSONArray();
		for (JSONObject house : Backend.page(own, start, length)) {
			page.put(view(house));
		}
		return Backend.reply(code + "0100", page.length() == 0 ? "" : page);
	}

	private JSONObject show(Map<String, JSONObject> houses, String code, JSONObject request) throws Exception {
		JSONObject house = find(houses, request);
		return house == null ? Backend.reply(code + "0201", "") : Backend.reply(code + "0200", view(house));
	}

	private JSONObject destroy(Map<String, JSONObject> houses, String code, JSONObject request) throws Exception {
		JSONObject house = find(houses, request);
		if (house == null) {
			return Backend.reply(code + "0602", "");
		}
		houses.remove(house.getString("property_id"));
		return Backend.reply(code + "0600", "");
	}

	/** create: a new house of the caller, with the next id and property_id of its kind. */
	private JSONObject create(Map<String, JSONObject> houses, String code, JSONObject request) throws Exception {
		Accounts.Account account = backend.accounts.auth(request);
		int id = 0, propertyId = (Integer.parseInt(code) - 13) * 10000;
		synchronized (houses) {
			for (JSONObject house : houses.values()) {
				id = Math.max(id, house.getInt("id"));
				propertyId = Math.max(propertyId, house.getInt("property_id"));
			}
			JSONObject house = new JSONObject();
			house.put("agent", account.phone);
			house.put("id", String.valueOf(id + 1));
			house.put("property_id", String.valueOf(propertyId + 1));
			house.put("video", "");
			house.put("create_at", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			fill(house, code, request);
			houses.put(house.getString("property_id"), house);
			return Backend.reply(code + "0300", house.getString("id"));
		}
	}

	/** update: the form's fields replace the stored ones; xx0401 when the id is not the caller's. */
	private JSONObject update(Map<String, JSONObject> houses, String code, JSONObject request) throws Exception {
		JSONObject house = find(houses, request);
		if (house == null) {
			return Backend.reply(code + "0401", "");
		}
		fill(house, code, request);
		return Backend.reply(code + "0400", house.getString("id"));
	}

	/** The fields of a create or update form: texts URL-decoded, photos from "a.jpg=2,b.jpg=2", facilities from "0,3,". */
	private void fill(JSONObject house, String code, JSONObject request) throws Exception {
		for (String key : new String[] { "title", "description", "pname", "address" }) {
			house.put(key, URLDecoder.decode(request.optString(key), "utf-8"));
		}
		house.put("layout", new JSONArray().put(request.optString("room")).put(request.optString("office")).put(request.optString("toilet")));
		house.put("area", money(request.optString("area")));
		for (String key : new String[] { "decoration", "towards" }) {
			house.put(key, request.optInt(key));
		}
		if (code.equals("16")) {
			house.put("rentals", money(request.optString("rentals")));
			house.put("rtype_master_id", request.optInt("rtype_master_id", 1));
			house.put("payment_master_id", request.optInt("payment_master_id", 1));
		} else {
			house.put("price", request.optDouble("price", 0));
			house.put("total_price", money(request.optString("total_price")));
			house.put("payment", money(request.optString("payment")));
			house.put("monthly", String.valueOf(Math.round(request.optDouble("monthly", 0))));
			house.put("floor", request.optString("floor"));
			house.put("total_floor", request.optString("total_floor"));
			for (String key : new String[] { "ptype_master_id", "construction_master_id", "pyear_master_id", "age" }) {
				house.put(key, request.optInt(key));
			}
		}
		JSONArray facilities = new JSONArray();
		for (String index : request.optString("facilities").split(",")) {
			if (!index.trim().isEmpty()) {
				facilities.put(index.trim());
			}
		}
		house.put("facilities", facilities);
		JSONArray gallery = new JSONArray();
		for (String photo : request.optString("path").split(",")) {
			String name = photo.replaceFirst("=.*$", "").trim();
			if (!name.isEmpty()) {
				gallery.put(new JSONObject().put("path", name));
			}
		}
		house.put("gallery", gallery);
		house.put("community", new JSONObject().put("id", request.has("community_id") ? request.getString("community_id")
				: communityId(house.getString("pname"))));
	}

	/** "80" or "80.5" as "80.00" / "80.50", the way the lists and details read money and areas. */
	private static String money(String value) {
		try {
			return String.format(Locale.ROOT, "%.2f", Double.parseDouble(value));
		} catch (NumberFormatException e) {
			return value;
		}
	}

	/** The seeded community of that name, or "". */
	private String communityId(String name) throws Exception {
		for (int i = 0; i < communities.length(); i++) {
			if (communities.getJSONObject(i).getString("name").equals(name)) {
				return communities.getJSONObject(i).getString("id");
			}
		}
		return "";
	}

	/** showCommunity {community: URL-encoded text}: the seeded communities whose name or address holds it. */
	private JSONObject showCommunity(JSONObject request) throws Exception {
		backend.accounts.auth(request);
		String text = URLDecoder.decode(request.optString("community"), "utf-8").trim();
		JSONArray found = new JSONArray();
		for (int i = 0; i < communities.length(); i++) {
			JSONObject community = communities.getJSONObject(i);
			if (!text.isEmpty() && (community.getString("name").contains(text) || community.getString("formatted_address").contains(text))) {
				found.put(community);
			}
		}
		return Backend.reply(found.length() == 0 ? "140501" : "140500", found);
	}
}
