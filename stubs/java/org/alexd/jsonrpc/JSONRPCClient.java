// Replacement for the alexd JSON-RPC client library: JSON-RPC calls as POSTs over HttpURLConnection.
package org.alexd.jsonrpc;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class JSONRPCClient {
	private static int nextId = 1;
	private final String uri;
	private int connectionTimeout;
	private int soTimeout;

	private JSONRPCClient(String uri) {
		this.uri = uri;
	}

	public static JSONRPCClient create(String uri) {
		return new JSONRPCClient(uri);
	}

	public void setConnectionTimeout(int ms) {
		connectionTimeout = ms;
	}

	public void setSoTimeout(int ms) {
		soTimeout = ms;
	}

	public String callString(String method, Object... params) throws JSONRPCException {
		try {
			JSONObject request = new JSONObject();
			request.put("id", nextId++);
			request.put("method", method);
			JSONArray array = new JSONArray();
			for (Object param : params) {
				array.put(param);
			}
			request.put("params", array);
			HttpURLConnection connection = (HttpURLConnection) new URL(uri).openConnection();
			connection.setConnectTimeout(connectionTimeout);
			connection.setReadTimeout(soTimeout);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/json");
			try (OutputStream out = connection.getOutputStream()) {
				out.write(request.toString().getBytes("UTF-8"));
			}
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			try (InputStream in = connection.getInputStream()) {
				byte[] buffer = new byte[4096];
				for (int n; (n = in.read(buffer)) > 0;) {
					body.write(buffer, 0, n);
				}
			}
			JSONObject response = new JSONObject(body.toString("UTF-8"));
			if (!response.isNull("error")) {
				throw new JSONRPCException(response.get("error").toString(), null);
			}
			return response.getString("result");
		} catch (JSONRPCException e) {
			throw e;
		} catch (Exception e) {
			throw new JSONRPCException("JSON-RPC call failed: " + method, e);
		}
	}
}
