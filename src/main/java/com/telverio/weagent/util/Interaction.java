/*
 * Abstract base that gives subclasses the stored diploma and user id, read lazily from the
 * "weAgent" private SharedPreferences through SharedPreferenceUtil and cached in fields. The
 * constructor's Context must still be usable at the first getter call.
 */
package com.telverio.weagent.util;

import android.content.Context;
import android.content.SharedPreferences;

public abstract class Interaction {
	private Context mContext;
	private String diploma = "";
	private String userId = "";
	public Interaction(Context context) {
		this.mContext = context;
	}
	public String getDiploma() {
		// A null or empty cache triggers a reload, so an empty stored value is re-read on every
		// call.
		if(diploma == null || diploma.equals("")){
			SharedPreferences  sp = mContext.getSharedPreferences("weAgent",
					Context.MODE_PRIVATE);
			SharedPreferenceUtil mSharedPreferenceUtil = SharedPreferenceUtil.getInstance();
			mSharedPreferenceUtil.setUser(sp);
			diploma = mSharedPreferenceUtil.getDiploma();
		}
		return diploma;
	}
	public String getUserId() {
		if(userId == null || userId.equals("")){
			SharedPreferences sp = mContext.getSharedPreferences("weAgent",
					Context.MODE_PRIVATE);
			SharedPreferenceUtil mSharedPreferenceUtil = SharedPreferenceUtil.getInstance();
			mSharedPreferenceUtil.setUser(sp);
			userId = mSharedPreferenceUtil.getUserId();
		}
		return userId;
	}
}
