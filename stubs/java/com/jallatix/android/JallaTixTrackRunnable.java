// Stand-in for the splash SDK's track sender: sends the message's request with httpclient and drops its file once the server took it.
package com.jallatix.android;

import android.util.Log;

import java.io.File;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;

public class JallaTixTrackRunnable implements Runnable {
	private final JallaTixTrackMessage message;

	public JallaTixTrackRunnable(JallaTixTrackMessage message) {
		this.message = message;
	}

	@Override
	public void run() {
		// createSystem honours the http.proxyHost/http.proxyPort settings.
		try (CloseableHttpClient client = HttpClients.createSystem();
				CloseableHttpResponse response = client.execute(message.createHttpRequest())) {
			int status = response.getStatusLine().getStatusCode();
			if (status >= 200 && status < 300) {
				new File(message.trackPath).delete();
			}
		} catch (Exception e) {
			Log.w("JallaTixTrackRunnable", "track not sent, kept for later: " + e);
		}
	}
}
