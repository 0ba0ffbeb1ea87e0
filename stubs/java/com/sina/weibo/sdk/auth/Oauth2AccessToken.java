// Plain stand-in for the Weibo SDK's access token (sign-in service, not rebuilt): holds the token and its expiry.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

public class Oauth2AccessToken {
	private String token = "";
	private long expiresTime;

	/** Reads access_token and expires_in (seconds from now) from an authorisation reply. */
	public static Oauth2AccessToken parseAccessToken(Bundle values) {
		Oauth2AccessToken accessToken = new Oauth2AccessToken();
		accessToken.setToken(values.getString("access_token", ""));
		accessToken.setExpiresTime(System.currentTimeMillis() + Long.parseLong(values.getString("expires_in", "0")) * 1000);
		return accessToken;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public long getExpiresTime() {
		return expiresTime;
	}

	public void setExpiresTime(long expiresTime) {
		this.expiresTime = expiresTime;
	}
}
