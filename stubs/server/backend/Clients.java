// Backend stand-in, the agent's clients: favourites lists, call records, performance, radar counts, phone areas.
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** Works over the follows and calls that {@link Radar} keeps. */
public class Clients {
	private final Radar radar;
	private final Accounts accounts;
	/** Phone-number prefix → area, for the phone-area service that the call-record detail asks. */
	private final JSONObject areas;

	Clients(Backend backend) throws IOException {
		radar = backend.radar;
		accounts = backend.accounts;
		try {
			areas = new JSONObject(Backend.seed("phone_areas.json"));
		} catch (org.json.JSONException e) {
			throw new IOException(e);
		}
		String[] methods = { "getWantedFollowPage", "getRentResourcesFollowPage", "getSecondFollowPage" };
		for (int t = 0; t < methods.length; t++) {
			final String typeId = String.valueOf(t + 1);
			backend.on("/Home/Follow", methods[t], request -> followPage(typeId, request));
		}
		backend.on("/Home/Call", "getCallRecordsPage", this::callPage);
		backend.on("/Home/Call", "deleteCallRecord", this::deleteCall);
		backend.on("/Home/Call", "getAchievements", this::achievements);
		backend.on("/Home/Mix", "getRadarNumbers", this::radarNumbers);
		backend.onRaw("/lookup", (method, uri, body) -> area(uri.getQuery().replaceFirst("^phone=", "")));
	}

	/** The page that the request's limit {start, length} asks for. */
	private static <T> List<T> page(List<T> all, JSONObject request) {
		JSONObject limit = request.optJSONObject("limit");
		return Backend.page(all, limit.optInt("start"), limit.optInt("length"));
	}

	/** The caller's follows of one kind, newest first, each with the followed listing under its kind. */
	private JSONObject followPage(String typeId, JSONObject request) throws Exception {
		String account = accounts.auth(request).phone;
		List<JSONObject> rows = new ArrayList<>();
		for (Radar.Follow follow : radar.follows) {
			JSONObject house = radar.house(follow.typeId, follow.houseId);
			if (follow.account.equals(account) && follow.typeId.equals(typeId) && house != null) {
				JSONObject row = new JSONObject();
				row.put("id", follow.id);
				row.put("wanted_id", follow.houseId);
				row.put("follow_type", typeId);
				row.put(Radar.KINDS[Integer.parseInt(typeId) - 1], house);
				rows.add(0, row);
			}
		}
		List<JSONObject> page = page(rows, request);
		String code = "070" + typeId + "0";
		return Backend.reply(code + (page.isEmpty() ? "1" : "0"), new JSONArray(page));
	}

	private List<Radar.Call> callsOf(String account, String typeId) {
		List<Radar.Call> calls = new ArrayList<>();
		for (Radar.Call call : radar.calls) {
			if (call.account.equals(account) && (typeId == null || call.typeId.equals(typeId))) {
				calls.add(0, call);
			}
		}
		return calls;
	}

	/** The caller's calls of one kind, newest first; a listing that is gone leaves its kind's field null. */
	private JSONObject callPage(JSONObject request) throws Exception {
		String typeId = request.getString("typeId");
		List<Radar.Call> page = page(callsOf(accounts.auth(request).phone, typeId), request);
		if (page.isEmpty()) {
			return request.getJSONObject("limit").optInt("start") == 0 ? Backend.reply("090301", "")
					: Backend.reply("090300", "");
		}
		JSONArray rows = new JSONArray();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		for (Radar.Call call : page) {
			JSONObject row = new JSONObject();
			row.put("id", call.id);
			row.put("create_time", format.format(new Date(call.time)));
			row.put(Radar.KINDS[Integer.parseInt(typeId) - 1], radar.house(call.typeId, call.houseId));
			rows.put(row);
		}
		return Backend.reply("090300", rows);
	}

	private JSONObject deleteCall(JSONObject request) throws Exception {
		String account = accounts.auth(request).phone;
		for (Radar.Call call : radar.calls) {
			if (call.account.equals(account) && call.id.equals(request.getString("id"))) {
				radar.calls.remove(call);
				return Backend.reply("090400", "");
			}
		}
		return Backend.reply("090401", "");
	}

	private static long dayStart(int daysAgo) {
		Calendar day = Calendar.getInstance();
		day.set(Calendar.HOUR_OF_DAY, 0);
		day.set(Calendar.MINUTE, 0);
		day.set(Calendar.SECOND, 0);
		day.set(Calendar.MILLISECOND, 0);
		day.add(Calendar.DAY_OF_MONTH, -daysAgo);
		return day.getTimeInMillis();
	}

	private int count(String account, long from, long to) {
		int n = 0;
		for (Radar.Call call : callsOf(account, null)) {
			n += call.time >= from && call.time < to ? 1 : 0;
		}
		return n;
	}

	/** The share of the other agents with fewer calls in [from, now), as "N%". */
	private String rate(String account, long from) {
		int mine = count(account, from, Long.MAX_VALUE), others = 0, fewer = 0;
		for (Accounts.Account other : accounts.accounts.values()) {
			if (!other.phone.equals(account)) {
				others++;
				fewer += count(other.phone, from, Long.MAX_VALUE) < mine ? 1 : 0;
			}
		}
		return (others == 0 ? 100 : 100 * fewer / others) + "%";
	}

	/** Calls today, in the last 7 days and this month, the rates, and the calls of each of the last days. */
	private JSONObject achievements(JSONObject request) throws Exception {
		String account = accounts.auth(request).phone;
		Calendar month = Calendar.getInstance();
		month.setTimeInMillis(dayStart(0));
		month.set(Calendar.DAY_OF_MONTH, 1);
		JSONObject result = new JSONObject();
		result.put("dayTotal", String.valueOf(count(account, dayStart(0), Long.MAX_VALUE)));
		result.put("weekTotal", String.valueOf(count(account, dayStart(6), Long.MAX_VALUE)));
		result.put("callTotal", String.valueOf(count(account, month.getTimeInMillis(), Long.MAX_VALUE)));
		result.put("dayRate", rate(account, dayStart(0)));
		result.put("monthRate", rate(account, month.getTimeInMillis()));
		JSONArray days = new JSONArray();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		for (int i = 1; i <= request.optInt("days"); i++) {
			JSONObject day = new JSONObject();
			day.put("day", format.format(new Date(dayStart(i))));
			day.put("number", count(account, dayStart(i), dayStart(i - 1)));
			days.put(day);
		}
		result.put("dayCallNum", days);
		return Backend.reply("090200", result);
	}

	/** How many listings of each kind lie within the distance of home and were published in the last days. */
	private JSONObject radarNumbers(JSONObject request) throws Exception {
		accounts.auth(request);
		double[] home = Radar.home(request);
		if (home == null) {
			return Backend.reply("100102", "");
		}
		JSONObject result = new JSONObject();
		String[] keys = { "wantedNum", "rentNum", "secondNum" };
		for (int t = 0; t < keys.length; t++) {
			result.put(keys[t], radar.near(String.valueOf(t + 1), home[0], home[1],
					Double.parseDouble(request.getString("distance")), Integer.parseInt(request.getString("beforeDay"))).size());
		}
		return Backend.reply("100100", result);
	}

	/** The area of the longest known prefix of the number, or "未知". */
	private byte[] area(String phone) {
		for (int n = phone.length(); n > 0; n--) {
			if (areas.has(phone.substring(0, n))) {
				return areas.optString(phone.substring(0, n)).getBytes(StandardCharsets.UTF_8);
			}
		}
		return "未知".getBytes(StandardCharsets.UTF_8);
	}
}
