/*
 * Saves and restores the Weibo OAuth2 access token in the private SharedPreferences file
 * weibo_token. Only the token string and its expiry time are kept.
 */
package com.telverio.weagent.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * 微博授权令牌的本地存取.
 */
public class AccessTokenKeeper {
	private static final String PREFERENCES_NAME = "weibo_token";
	private static final String KEY_ACCESS_TOKEN = "access_token";
	private static final String KEY_EXPIRES_TIME = "expires_time";

	public static void writeAccessToken(Context context, Oauth2AccessToken token) {
		// commit writes synchronously, so the token is on disk when this returns; any other fields
		// of the token are not stored.
		context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
				.putString(KEY_ACCESS_TOKEN, token.getToken())
				.putLong(KEY_EXPIRES_TIME, token.getExpiresTime()).commit();
	}

	/** 未保存时返回空令牌, 不返回null. */
	public static Oauth2AccessToken readAccessToken(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		Oauth2AccessToken token = new Oauth2AccessToken();
		token.setToken(pref.getString(KEY_ACCESS_TOKEN, ""));
		// A missing expiry reads as 0, and a missing token string reads as empty.
		token.setExpiresTime(pref.getLong(KEY_EXPIRES_TIME, 0));
		return token;
	}
}
