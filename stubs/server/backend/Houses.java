// Backend stand-in, the agent's own house listings (/Home/Buys, /Home/Useds, /Home/Rents) and the video attached to each.
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Collections;
import java.util.LinkedHashMap;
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

	Houses(Backend backend) throws java.io.IOException {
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
			}
		} catch (Exception e) {
			throw new java.io.IOException(e);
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
}
