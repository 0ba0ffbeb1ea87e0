// Stand-in for the splash SDK's remote configuration and server address table: no remote config (defaults apply), fixed addresses.
package com.jallatix.android;

import java.util.HashMap;
import java.util.Map;

public class JallaTixConfigureModule {
	private static final JallaTixConfigureModule instance = new JallaTixConfigureModule();
	private final Map<String, Object> configure = new HashMap<String, Object>();
	private final Map<String, String> servers = new HashMap<String, String>();

	private JallaTixConfigureModule() {
		servers.put("trcsvr", "http://trc.example/track");
	}

	public static JallaTixConfigureModule getInstance() {
		return instance;
	}

	/** Null when the key was never configured. */
	public Object getConfigureData(String key) {
		return configure.get(key);
	}

	public String getSVRUrl(String key) {
		return servers.get(key);
	}
}
