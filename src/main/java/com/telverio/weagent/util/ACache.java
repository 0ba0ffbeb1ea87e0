package com.telverio.weagent.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import android.content.Context;

/**
 * Key/value cache kept as one file per key in the app's cache directory, so it outlives the
 * process. Values are text; JSON values are stored as their text.
 */
public class ACache {
	private static final Map<String, ACache> sInstances = new HashMap<String, ACache>();
	private final File mDir;

	private ACache(File dir) {
		mDir = dir;
		mDir.mkdirs();
	}

	public static ACache get(Context ctx) {
		File dir = new File(ctx.getCacheDir(), "ACache");
		synchronized (sInstances) {
			ACache cache = sInstances.get(dir.getAbsolutePath());
			if (cache == null) {
				cache = new ACache(dir);
				sInstances.put(dir.getAbsolutePath(), cache);
			}
			return cache;
		}
	}

	private File file(String key) {
		try {
			return new File(mDir, URLEncoder.encode(key, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	public synchronized void put(String key, String value) {
		mDir.mkdirs();
		File tmp = new File(mDir, ".tmp");
		try {
			FileOutputStream out = new FileOutputStream(tmp);
			try {
				out.write(value.getBytes("UTF-8"));
			} finally {
				out.close();
			}
			if (!tmp.renameTo(file(key))) {
				throw new IOException("cannot store " + key);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void put(String key, JSONObject value) {
		put(key, value.toString());
	}

	public void put(String key, JSONArray value) {
		put(key, value.toString());
	}

	/** The stored text, or null when the key is not stored. */
	public synchronized String getAsString(String key) {
		File f = file(key);
		if (!f.exists()) {
			return null;
		}
		try {
			FileInputStream in = new FileInputStream(f);
			try {
				byte[] data = new byte[(int) f.length()];
				int n = 0;
				while (n < data.length) {
					int r = in.read(data, n, data.length - n);
					if (r < 0) {
						break;
					}
					n += r;
				}
				return new String(data, 0, n, "UTF-8");
			} finally {
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** The stored array, or null when the key is missing or does not hold a JSON array. */
	public JSONArray getAsJSONArray(String key) {
		String text = getAsString(key);
		try {
			return text == null ? null : new JSONArray(text);
		} catch (JSONException e) {
			return null;
		}
	}

	/** The stored object, or null when the key is missing or does not hold a JSON object. */
	public JSONObject getAsJSONObject(String key) {
		String text = getAsString(key);
		try {
			return text == null ? null : new JSONObject(text);
		} catch (JSONException e) {
			return null;
		}
	}

	public synchronized boolean remove(String key) {
		return file(key).delete();
	}
}
