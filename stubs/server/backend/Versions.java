// Backend stand-in, app versions: checkUpdate compares the caller's version with the latest release.
package backend;

import org.json.JSONObject;

public class Versions {
	/** The latest release: version, url, description. */
	public JSONObject latest;

	Versions(Backend backend) throws java.io.IOException {
		try {
			latest = new JSONObject(Backend.seed("version.json"));
		} catch (org.json.JSONException e) {
			throw new java.io.IOException(e);
		}
		backend.on("/Home/Version", "checkUpdate", this::checkUpdate);
	}

	/** 110100 with the release when it is newer than the request's version, else 110101. */
	private JSONObject checkUpdate(JSONObject request) throws Exception {
		if (compare(latest.getString("version"), request.optString("version", "0")) > 0) {
			return Backend.reply("110100", latest);
		}
		return Backend.reply("110101", "");
	}

	static int compare(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
			if (d != 0) {
				return d;
			}
		}
		return 0;
	}
}
