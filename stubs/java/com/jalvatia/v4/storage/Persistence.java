// Replacement for the missing Persistence class of the interstitial ad SDK (com.jalvatia): the SDK's local store, the preferences file "jalvatia_store", open between open() and close().
package com.jalvatia.v4.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's local store, the preferences file "jalvatia_store", open between open() and close().
 */
public class Persistence {
	private static Persistence instance;
	private final Context context;
	SharedPreferences store;

	private Persistence(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized Persistence getInstance(Context context) {
		if (instance == null) {
			instance = new Persistence(context);
		}
		return instance;
	}

	public void open() {
		store = context.getSharedPreferences("jalvatia_store", Context.MODE_PRIVATE);
	}

	public void close() {
		store = null;
	}
}
