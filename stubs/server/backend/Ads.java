// Backend stand-in, the splash ad SDK's track server (http://trc.example/track): keeps the body of each POST.
package backend;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Ads {
	/** The bodies POSTed to the track address, in the order they came. */
	public final List<String> tracks = new CopyOnWriteArrayList<>();

	Ads(Backend backend) {
		backend.onRaw("/track", (method, uri, body) -> {
			if (!"POST".equals(method)) {
				return null;
			}
			tracks.add(new String(body, StandardCharsets.UTF_8));
			return new byte[0];
		});
	}
}
