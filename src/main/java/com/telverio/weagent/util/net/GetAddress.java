/*
 * Looks up where a phone number is registered by fetching a plain-text answer over HTTP, then
 * shows that answer in both text views. A non-empty answer is also stored in the private "weAgent"
 * preferences, keyed by the phone number. A failed or empty answer shows "未知" and stores nothing.
 */
package com.telverio.weagent.util.net;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 查询电话号码的归属地, 显示在两个TextView中, 并保存在"weAgent"中(键为号码).
 */
public class GetAddress extends AsyncTask<Void, Void, String> {
	private static final String PHONE_AREA_URL = "http://phone-area.example/lookup?phone=";
	private Context context;
	private String phone;
	private TextView placeBig;
	private TextView placeSmall;

	public GetAddress(Context context, String phone, TextView placeBig, TextView placeSmall) {
		this.context = context;
		this.phone = phone;
		this.placeBig = placeBig;
		this.placeSmall = placeSmall;
	}

	@Override
	protected String doInBackground(Void... params) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(PHONE_AREA_URL + phone).openConnection();
			// Both values are in milliseconds; a timeout throws, and the catch below turns it into
			// null.
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try (InputStream in = connection.getInputStream()) {
				byte[] buffer = new byte[1024];
				// read returns -1 at end of stream, and the test for greater than zero ends the
				// loop there.
				for (int n; (n = in.read(buffer)) > 0;) {
					out.write(buffer, 0, n);
				}
			}
			// Trimming means an answer made only of whitespace counts as empty in onPostExecute.
			return out.toString("UTF-8").trim();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected void onPostExecute(String place) {
		if (place == null || place.length() == 0) {
			place = "未知";
		} else {
			// commit writes synchronously on the main thread before the views are updated.
			context.getSharedPreferences("weAgent", Context.MODE_PRIVATE).edit().putString(phone, place).commit();
		}
		placeBig.setText(place);
		placeSmall.setText(place);
	}
}
