// Stand-in for the splash SDK's track sender: sends the message's request with httpclient and drops its file once the server took it.
package com.jallatix.android;

import android.util.Log;

import java.io.File;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;

public class JallaTixTrackRunnable implements Runnable {
	private final JallaTixTrackMessage message;

	public JallaTixTrackRunnable(JallaTixTrackMessage message) {
		this.message = message;
	}

	@Override
	public void run() {
		// The system properties give the http.proxyHost/http.proxyPort setting. Plain http only: the
		// platform's own org.apache.http classes clash with httpclient's TLS socket factory.
		try (CloseableHttpClient client = HttpClients.custom().useSystemProperties()
				.setConnectionManager(new BasicHttpClientConnectionManager(RegistryBuilder.<ConnectionSocketFactory> create()
						.register("http", PlainConnectionSocketFactory.getSocketFactory()).build()))
				.build();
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
