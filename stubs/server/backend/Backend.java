// Backend stand-in: replaces the app's server (http://203.0.113.10/Home/...) and its image hosts for runs and tests.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

/**
 * An HTTP proxy on 127.0.0.1: the app's fixed addresses reach it through the proxy properties
 * (http.proxyHost/http.proxyPort, see {@link #startAsProxy()}). JSON-RPC POSTs are routed by path
 * and method to the area classes, which keep their state in memory, seeded from stubs/server/data.
 * Other requests go to the raw handlers, else GETs answer the stored files by path.
 */
public class Backend {
	/** A JSON-RPC method: takes the request object, returns {code, result} (see {@link #reply}). */
	public interface Method {
		JSONObject call(JSONObject request) throws Exception;
	}

	/** A plain HTTP handler: returns the reply body, or null for 404. */
	public interface Raw {
		byte[] handle(String method, URI uri, byte[] body) throws Exception;
	}

	/** Thrown by a method to answer a bare error code. */
	public static class Fail extends Exception {
		final String code;

		public Fail(String code) {
			super(code);
			this.code = code;
		}
	}

	private final HttpServer server;
	private final Map<String, Method> methods = new ConcurrentHashMap<>();
	private final Map<String, Raw> raws = new ConcurrentHashMap<>();
	/** Files served by path, such as /gallery/key. */
	public final Map<String, byte[]> files = new ConcurrentHashMap<>();
	public final Accounts accounts;
	public final Versions versions;
	public final Users users;
	public final News news;
	public final Radar radar;
	public final Houses houses;
	public final Videos videos;
	public final Ads ads;

	public Backend(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.setExecutor(Executors.newCachedThreadPool());
		accounts = new Accounts(this);
		versions = new Versions(this);
		users = new Users(this);
		news = new News(this);
		radar = new Radar(this);
		new Clients(this);
		new Images(this);
		houses = new Houses(this);
		videos = new Videos(this);
		new Geocoder(this);
		ads = new Ads(this);
		server.start();
	}

	/** Starts on a free port and points the JVM's HTTP proxy setting at it. */
	public static Backend startAsProxy() throws IOException {
		Backend backend = new Backend(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(backend.port()));
		return backend;
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** Routes the method of that path to the handler; returns the handler it had, so a test can put it back. */
	public Method on(String path, String method, Method handler) {
		return methods.put(path + " " + method, handler);
	}

	/** Routes the path to the raw handler; returns the handler it had, so a test can put it back. */
	public Raw onRaw(String path, Raw handler) {
		return raws.put(path, handler);
	}

	public static JSONObject reply(String code, Object result) throws Exception {
		JSONObject reply = new JSONObject();
		reply.put("code", code);
		reply.put("result", result == null ? "" : result);
		return reply;
	}

	/** Reads a seed file from stubs/server/data. */
	public static String seed(String name) throws IOException {
		return new String(Files.readAllBytes(Paths.get("stubs/server/data", name)), StandardCharsets.UTF_8);
	}

	public static JSONArray seedArray(String name) throws Exception {
		return new JSONArray(seed(name));
	}

	/** Rows [start, start + length) of the list, the bounds clamped to it: the page that a paged call asks for. */
	public static <T> List<T> page(List<T> all, int start, int length) {
		start = Math.max(0, Math.min(start, all.size()));
		return all.subList(start, Math.max(start, Math.min(all.size(), start + length)));
	}

	private void handle(HttpExchange exchange) throws IOException {
		byte[] answer = null;
		try {
			URI uri = exchange.getRequestURI();
			String path = uri.getPath();
			byte[] body = readAll(exchange.getRequestBody());
			Raw raw = raws.get(path.replaceFirst("^(/[^/]*).*", "$1"));
			if (raw != null) {
				answer = raw.handle(exchange.getRequestMethod(), uri, body);
			} else if ("POST".equals(exchange.getRequestMethod())) {
				answer = rpc(path, new JSONObject(new String(body, StandardCharsets.UTF_8)));
			} else {
				answer = files.get(path);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (answer == null) {
			exchange.sendResponseHeaders(404, -1);
		} else {
			exchange.sendResponseHeaders(200, answer.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(answer);
			}
		}
		exchange.close();
	}

	private byte[] rpc(String path, JSONObject call) throws Exception {
		JSONObject response = new JSONObject();
		response.put("id", call.opt("id"));
		Method method = methods.get(path + " " + call.getString("method"));
		if (method == null) {
			response.put("error", "no method " + call.getString("method") + " on " + path);
		} else {
			String param = call.getJSONArray("params").getString(0);
			JSONObject result;
			try {
				result = method.call(new JSONObject(param));
			} catch (Fail fail) {
				result = reply(fail.code, "");
			}
			response.put("result", result.toString());
		}
		return response.toString().getBytes(StandardCharsets.UTF_8);
	}

	public static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}
}
