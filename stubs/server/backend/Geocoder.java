// Backend stand-in, the map search service's point-to-address lookup (http://geocoder.example/reverse?lat=..&lng=..), answered from the named places in stubs/server/data/places.json.
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class Geocoder {
	/** How near a named place a point must lie to take its address, in metres. */
	static final double RADIUS = 1500;
	/** The named places: address, latitude, longitude. */
	private final JSONArray places;

	Geocoder(Backend backend) throws IOException {
		try {
			places = Backend.seedArray("places.json");
		} catch (Exception e) {
			throw new IOException(e);
		}
		backend.onRaw("/reverse", (method, uri, body) -> address(uri.getQuery().split("[=&]")));
	}

	/** The address of the place nearest the point (query lat=..&lng=..) within RADIUS, or null (404) when none is that near. */
	private byte[] address(String[] query) throws Exception {
		double lat = Double.parseDouble(query[1]), lng = Double.parseDouble(query[3]), best = RADIUS;
		String address = null;
		for (int i = 0; i < places.length(); i++) {
			JSONObject place = places.getJSONObject(i);
			double distance = Radar.distance(place, lat, lng);
			if (distance <= best) {
				best = distance;
				address = place.getString("address");
			}
		}
		return address == null ? null : address.getBytes(StandardCharsets.UTF_8);
	}
}
