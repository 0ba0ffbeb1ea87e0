/*
 * Lazily created singleton that keeps session, location, radar and login settings in one
 * SharedPreferences, with each getter giving a fallback for an absent key. setUser must run first,
 * because the getters read the static User and the setters write through editor; before that call,
 * both are null.
 */
package com.telverio.weagent.util;

import android.content.SharedPreferences;

import com.baidu.mapapi.model.LatLng;

public class SharedPreferenceUtil {
	
	public static SharedPreferenceUtil mSharedPreferenceUtil = null;
	public static SharedPreferences User;
	public SharedPreferences.Editor editor=null;
	public static LatLng latLng;
	
	public static LatLng getLocationLatLng(){
		// Parses the stored strings, falling back to 31.24964 and 121.477898; a stored non-numeric
		// value makes parseDouble throw NumberFormatException.
		latLng = new LatLng(Double.parseDouble(User.getString("latiude", "31.24964")),Double.parseDouble(User.getString("longitude", "121.477898")));
		return latLng;
	}
	
	public static SharedPreferenceUtil getInstance(){
		// Created on first call without any Context; it holds no preferences until setUser is
		// called.
		if (mSharedPreferenceUtil == null) {
			mSharedPreferenceUtil = new SharedPreferenceUtil();
		}
		return mSharedPreferenceUtil;
	}
	
	public void setLocateMode(String locateMode) {
		setUtil("locateMode", locateMode);
	}
	
	public String getLocateMode() {
		// Falls back to "SELF", the mode getDataForRadarWantedListData checks first.
		return User.getString("locateMode", "SELF");
	}
	
	public void setCustomLocation(String latitude, String longitude) {
		setUtil("customLatiude",latitude);
		setUtil("customLongitude",longitude);
	}
	
	public String getCustomLocationLatitude() {
		return User.getString("customLatiude", "31.24964");
	}
	
	public String getCustomLocationLongitude() {
		return User.getString("customLongitude", "121.477898");
	}
	
	public void setLocationLatitude(String latitude) {
		setUtil("latiude", latitude);
	}
	

	
	public void setLocationLongitude(String longitude) {
		setUtil("longitude", longitude);
	}
	
	public String getLocationLatitude() {  
		// Unlike getLocationLatLng, the fallback here is the text "latiude", not a number.
		return User.getString("latiude", "latiude");
	}
	
	public String getLocationLongitude() {  
		return User.getString("longitude", "longitude");
	}
	
	

	
	public void setUser(SharedPreferences user) {
		User = user;
		editor=User.edit();
	}
	
	public void setIsFirstRun(){
		// Stores false, and getIsFirstRun falls back to true, so it reports true only until this
		// is first called.
		setUtil("isFirstRun", false);
	}
	
	public void setRadarDistance(String distance){
		setUtil("distance", distance);
	}
	public String getRadarDistance() {
		return User.getString("distance", "3000");
	}
	
	public void setRadarDayBefore(String dayBefore){
		setUtil("dayBefore", dayBefore);
	}
	
	public String getRadarDayBefore() {
		return User.getString("dayBefore", "3");
	}
	

	
	public boolean getIsFirstRun() {
		return User.getBoolean("isFirstRun", true);
	}
	
	public boolean getIsKeepLogin(){
		return User.getBoolean("isKeepLogin", false);
	}
	
	public void setIsKeepLoginTrue(){
		setUtil("isKeepLogin", true);
	}
	public void setIsKeepLoginFalse() {
		setUtil("isKeepLogin", false);
	}
	
	public void setDiploma(String diploma){
		setUtil("diploma", diploma);
	}
	
	public String getDiploma(){
		return User.getString("diploma", "diploma miss");
	}
	
	public void setUserId(String id){
		setUtil("userId", id);
	}
	
	public String getUserId(){
		return User.getString("userId", "userId miss");
	}
	
	public void setFaceInfo(String info){
		setUtil("faceinfo", info);
	}
	
	public String getFaceInfo(){
		return User.getString("faceinfo", "faceinfo miss");
	}
	
	public void setUserAccount(String account){
		setUtil("account", account);
	}
	
	public String getUserAccount(){
		return User.getString("account", "account miss");
	}
	
	public void setName(String name){
		setUtil("name", name);
	}
	
	public String getName(){
		return User.getString("name", "未设置");
	}
	public void setUtil(String key ,String value){
		editor.putString(key, value);
		// commit writes synchronously before returning, so setCustomLocation performs two separate
		// writes.
		editor.commit();
	}
	
	public void setUtil(String key ,Boolean value){
		editor.putBoolean(key, value);
		editor.commit();
	}
	public boolean getIsNeedCheckVersion(){
		// setIsNeedCheckVersion takes its key from the caller, so it changes this value only when
		// given exactly "isNeedCheckVision".
		return User.getBoolean("isNeedCheckVision", true);
	}
	
	public void setIsNeedCheckVersion(String key ,Boolean value){
		editor.putBoolean(key, value);
		editor.commit();
	}

}
