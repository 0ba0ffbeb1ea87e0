/*
 * Builds the HTTP POST that uploads tracked data. The request goes to the server URL the config
 * module gives for "trcsvr", and its body is the text of the file at trackPath.
 * createMessageRunnable wraps the message in a JallaTixTrackRunnable to be run.
 */
package com.jallatix.android;

import java.io.File;
import java.io.UnsupportedEncodingException;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;

public class JallaTixTrackPostMessage extends JallaTixTrackMessage {
	@Override
	public HttpRequestBase createHttpRequest() {
		String trackContent = JallaTixFileUtility.readStringFromFile(new File(
				trackPath));
		HttpPost postRequest = new HttpPost(JallaTixConfigureModule
				.getInstance().getSVRUrl("trcsvr"));
		try {
			// If building the entity throws UnsupportedEncodingException, the request is returned
			// without a body.
			postRequest.setEntity(new StringEntity(trackContent));
		} catch (UnsupportedEncodingException e) {
		}
		// Asks the server to close the connection after its response.
		postRequest.setHeader("Connection", "close");
		return postRequest;
	}

	@Override
	public Runnable createMessageRunnable() {
		return new JallaTixTrackRunnable(this);
	}
}
