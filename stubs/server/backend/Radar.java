// Backend stand-in, radar: nearby wanted/rent/second listings, their detail, follows (collect), reports and logged calls.
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Listings by typeId ("1" wanted, "2" rent, "3" second), seeded from radar.json with the publish time kept
 * relative to today. Every listing is a JSONObject of String fields (id, name, phone, trust_degree,
 * publish_time "yyyy-MM-dd HH:mm:ss", latitude, longitude, address, discribe and the fields of its kind).
 */
public class Radar {
	public static final String[] PATHS = { "/Home/Wanted", "/Home/RentResources", "/Home/SecondHouses" };
	/** The seed file's keys, which are also the call-record kinds of the app, by typeId - 1. */
	public static final String[] KINDS = { "wanted", "rentResources", "secondHouses" };
	/** The module prefix of each path's list codes. */
	private static final String[] LIST_CODES = { "03", "04", "05" };

	/** An account's follow (collect) of a listing. */
	public static class Follow {
		public String id, account, typeId, houseId;
	}

	/** A call an account made from a listing's detail screen; time in milliseconds. */
	public static class Call {
		public String id, account, typeId, houseId;
		public long time;
	}

	/** typeId → listings. */
	public final Map<String, List<JSONObject>> houses = new ConcurrentHashMap<>();
	public final List<Follow> follows = new CopyOnWriteArrayList<>();
	public final List<Call> calls = new CopyOnWriteArrayList<>();
	/** Reports as account + "/" + typeId + "/" + houseId. */
	public final Set<String> blocks = ConcurrentHashMap.newKeySet();
	/** Detail views by typeId + "/" + houseId. */
	public final Map<String, AtomicInteger> clicks = new ConcurrentHashMap<>();
	private final AtomicInteger nextId = new AtomicInteger(1);
	private final Accounts accounts;

	Radar(Backend backend) throws java.io.IOException {
		accounts = backend.accounts;
		try {
			seed(new JSONObject(Backend.seed("radar.json")));
		} catch (Exception e) {
			throw new java.io.IOException(e);
		}
		for (int t = 0; t < PATHS.length; t++) {
			final String typeId = String.valueOf(t + 1), listCode = LIST_CODES[t];
			backend.on(PATHS[t], "getRequestPageSources", request -> page(typeId, listCode, request));
			backend.on(PATHS[t], "getSingleInfo", request -> single(typeId, request));
		}
		backend.on("/Home/Follow", "createFollow", this::createFollow);
		backend.on("/Home/Follow", "deleteFollow", this::deleteFollow);
		backend.on("/Home/Block", "createBlock", this::createBlock);
		backend.on("/Home/Call", "createCall", this::createCall);
	}

	private void seed(JSONObject seed) throws Exception {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		for (int t = 0; t < KINDS.length; t++) {
			List<JSONObject> list = new CopyOnWriteArrayList<>();
			JSONArray rows = seed.getJSONArray(KINDS[t]);
			for (int i = 0; i < rows.length(); i++) {
				JSONObject house = rows.getJSONObject(i);
				long day = System.currentTimeMillis() - house.getInt("days_ago") * 86400000L;
				house.put("publish_time", format.format(new Date(day)) + " " + house.remove("time") + ":00");
				house.remove("days_ago");
				list.add(house);
			}
			houses.put(String.valueOf(t + 1), list);
		}
	}

	/** Metres between two points (haversine). */
	public static double distance(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(a));
	}

	public static double distance(JSONObject house, double lat, double lng) {
		return distance(lat, lng, Double.parseDouble(house.optString("latitude")), Double.parseDouble(house.optString("longitude")));
	}

	/** The listings of a type within `metres` of the point, published in the last `days` days (today counts as one). */
	public List<JSONObject> near(String typeId, double lat, double lng, double metres, int days) {
		String since = new SimpleDateFormat("yyyy-MM-dd", Locale.US)
				.format(new Date(System.currentTimeMillis() - (days - 1) * 86400000L));
		List<JSONObject> found = new ArrayList<>();
		for (JSONObject house : houses.get(typeId)) {
			if (distance(house, lat, lng) <= metres && house.optString("publish_time").compareTo(since) >= 0) {
				found.add(house);
			}
		}
		return found;
	}

	public JSONObject house(String typeId, String id) {
		for (JSONObject house : houses.getOrDefault(typeId, new ArrayList<>())) {
			if (house.optString("id").equals(id)) {
				return house;
			}
		}
		return null;
	}

	private static double number(JSONObject o, String key) {
		String value = o.optString(key);
		return value.isEmpty() ? 0 : Double.parseDouble(value);
	}

	/** The request's home point as {latitude, longitude}, or null when it does not hold two numbers. */
	static double[] home(JSONObject request) throws Exception {
		JSONObject home = request.getJSONObject("home");
		try {
			return new double[] { Double.parseDouble(home.getString("latitude")), Double.parseDouble(home.getString("longitude")) };
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** getRequestPageSources: filtrate is {minMoney, maxMoney, minArea, maxArea, rentType}; 0 bounds are open. */
	private JSONObject page(String typeId, String code, JSONObject request) throws Exception {
		account(request);
		double[] home = home(request);
		if (home == null) {
			return Backend.reply(code + "0301", "");
		}
		double lat = home[0], lng = home[1];
		JSONObject filtrate = request.optJSONObject("filtrate");
		if (filtrate == null) {
			filtrate = new JSONObject();
		}
		String money = typeId.equals("3") ? "price" : "rent";
		String[] ways = { "", "整租", "合租" };
		String way = typeId.equals("3") ? "" : ways[filtrate.optInt("rentType")];
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject house : near(typeId, lat, lng, Double.parseDouble(request.getString("distance")),
				Integer.parseInt(request.getString("beforeDay")))) {
			if (inRange(number(house, money), number(filtrate, "minMoney"), number(filtrate, "maxMoney"))
					&& inRange(number(house, "area"), number(filtrate, "minArea"), number(filtrate, "maxArea"))
					&& (way.isEmpty() || way.equals(house.optString("rent_type")))) {
				JSONObject row = new JSONObject(house.toString());
				row.put("distanceOfTwoPoint", String.valueOf(Math.round(distance(house, lat, lng))));
				rows.add(row);
			}
		}
		String order = request.optString("order");
		Comparator<JSONObject> by = Comparator.comparingLong(r -> Long.parseLong(r.optString("distanceOfTwoPoint")));
		if (order.equals("trust_degree")) {
			by = Comparator.comparingDouble(r -> -number(r, "trust_degree"));
		} else if (order.equals("publish_time")) {
			by = Comparator.comparing((JSONObject r) -> r.optString("publish_time")).reversed();
		}
		rows.sort(by);
		JSONObject limit = request.getJSONObject("limit");
		List<JSONObject> page = Backend.page(rows, limit.getInt("start"), limit.getInt("length"));
		if (page.isEmpty()) {
			return Backend.reply(code + "0301", "");
		}
		return Backend.reply(code + "0300", new JSONArray(page));
	}

	private static boolean inRange(double value, double min, double max) {
		return value >= min && (max <= 0 || value <= max);
	}

	/** The caller's account phone; fails with 000101 without a valid diploma. */
	private String account(JSONObject request) throws Backend.Fail {
		return accounts.auth(request).phone;
	}

	/** getSingleInfo: the listing with its counts and the caller's collect and report state. */
	private JSONObject single(String typeId, JSONObject request) throws Exception {
		String account = account(request);
		String id = request.optString("id");
		JSONObject house = house(typeId, id);
		if (house == null) {
			return Backend.reply("030401", "");
		}
		JSONObject result = new JSONObject(house.toString());
		int calls = 0, collects = 0, blocked = 0;
		String collectId = null;
		for (Call call : this.calls) {
			calls += call.typeId.equals(typeId) && call.houseId.equals(id) ? 1 : 0;
		}
		for (Follow follow : follows) {
			if (follow.typeId.equals(typeId) && follow.houseId.equals(id)) {
				collects++;
				collectId = follow.account.equals(account) ? follow.id : collectId;
			}
		}
		for (String block : blocks) {
			blocked += block.endsWith("/" + typeId + "/" + id) ? 1 : 0;
		}
		result.put("click_num", String.valueOf(clicks.computeIfAbsent(typeId + "/" + id, k -> new AtomicInteger()).incrementAndGet()));
		result.put("call_num", String.valueOf(calls));
		result.put("collect_num", String.valueOf(collects));
		result.put("block_num", String.valueOf(blocked));
		result.put("isCollect", collectId == null ? "0" : "1");
		result.put("collectId", collectId == null ? "" : collectId);
		result.put("isBlock", blocks.contains(account + "/" + typeId + "/" + id) ? "1" : "0");
		return Backend.reply("030400", result);
	}

	private JSONObject createFollow(JSONObject request) throws Exception {
		String account = account(request);
		String typeId = request.optString("typeId"), houseId = request.optString("houseId");
		if (house(typeId, houseId) == null) {
			return Backend.reply("070701", "");
		}
		for (Follow follow : follows) {
			if (follow.account.equals(account) && follow.typeId.equals(typeId) && follow.houseId.equals(houseId)) {
				return Backend.reply("070702", follow.id);
			}
		}
		Follow follow = new Follow();
		follow.id = String.valueOf(nextId.getAndIncrement());
		follow.account = account;
		follow.typeId = typeId;
		follow.houseId = houseId;
		follows.add(follow);
		return Backend.reply("070700", follow.id);
	}

	private JSONObject deleteFollow(JSONObject request) throws Exception {
		String account = account(request);
		for (Follow follow : follows) {
			if (follow.id.equals(request.optString("id")) && follow.account.equals(account)) {
				follows.remove(follow);
				return Backend.reply("070800", "");
			}
		}
		return Backend.reply("070801", "");
	}

	private JSONObject createBlock(JSONObject request) throws Exception {
		String account = account(request);
		String typeId = request.optString("typeId"), houseId = request.optString("houseId");
		if (house(typeId, houseId) == null) {
			return Backend.reply("080102", "");
		}
		return Backend.reply(blocks.add(account + "/" + typeId + "/" + houseId) ? "080100" : "080101", "");
	}

	private JSONObject createCall(JSONObject request) throws Exception {
		String account = account(request);
		Call call = new Call();
		call.typeId = request.optString("typeId");
		call.houseId = request.optString("houseId");
		if (house(call.typeId, call.houseId) == null) {
			return Backend.reply("090101", "");
		}
		call.id = String.valueOf(nextId.getAndIncrement());
		call.account = account;
		call.time = System.currentTimeMillis();
		calls.add(call);
		return Backend.reply("090100", call.id);
	}
}
