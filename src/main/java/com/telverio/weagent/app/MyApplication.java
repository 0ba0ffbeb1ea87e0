/*
 * Holds process-wide app state as static flags with paired getters and setters, plus a few
 * per-instance values, on top of the player base application class. One screen sets a flag, such
 * as the location-change or password-change marker, and another screen reads it later. Nothing
 * here resets these flags, so each value lasts until it is set again or the process ends.
 * Activities registered through addActivity are finished together by exit, which then ends the
 * process.
 */
package com.telverio.weagent.app;

import android.app.Activity;

import com.telverio.weagent.util.JSONRPCClientTools;
import com.youku.player.YoukuPlayerBaseApplication;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MyApplication extends YoukuPlayerBaseApplication {
    public static final String MODE_CUSTOM_LOCATE = "CUSTOM";
    public static final String MODE_SELF_LOCATE = "SELF";

    private int param;//详情标志
    private static boolean isLocationPointChange = false;
    private static boolean isDiplomaValid = true;
    /**
     * Filled only by addActivity and walked by exit. It holds a strong reference to each
     * registered activity.
     */
    private static List<Activity> activityList = new ArrayList<Activity>();
    private static boolean isFirstRun = false;
    private static boolean isSearchAfterSettingChange = false;
    private static boolean radarSearchFlag = true;
    private static String path="";
    /**
     * Public and mutable, so callers can assign it directly instead of going through a setter; it
     * starts as MODE_SELF_LOCATE.
     */
    public static String locateMode = MODE_SELF_LOCATE;
    private static boolean switchButtonState = false;
    private static boolean isPasswordChange = false;

    private JSONObject jsonObject = new JSONObject();

    public static boolean getIsLocationPointChange() {
        return isLocationPointChange;
    }

    public static void setLocationPointChange(boolean isLocationPointChange) {
        MyApplication.isLocationPointChange = isLocationPointChange;
    }

    /**
     * Recomputes and stores the flag from a server error code. Any of "000101", "000102" or
     * "000103" sets it false, and every other code sets it true: "000102" gives false, "000100"
     * gives true. A null code throws before the flag changes.
     */
    public static boolean isDiplomaValid(String errorCode) {
        if (errorCode.equals("000101") || errorCode.equals("000102") || errorCode.equals("000103"))
            isDiplomaValid = false;
        else
            isDiplomaValid = true;

        return isDiplomaValid;
    }

    /**
     * Returns the result of the last isDiplomaValid call, or true if that method has never run.
     */
    public static boolean getIsDiplomaValid() {
        return isDiplomaValid;
    }

    public static void setPath(String p){
        path=p;
    }

    public static String getPath(){
        return path;
    }

    public void putJson(JSONObject mjsonObject){ jsonObject = mjsonObject; }

    public JSONObject getJson(){ return jsonObject; }

    public static void setRadarSearchFlag(boolean value){ radarSearchFlag = value; }

    public static boolean getRadarSearchFlag(){return radarSearchFlag; }

    /**
     * param starts at 0 until this is called.
     */
    public void putparam(int pa){param=pa;}

    public int getparam(){return param;}

    /**
     * Starts as "first" until puthparam replaces it.
     */
    private String hparam="first";//详情选项
    public void puthparam(String hpa){hparam=hpa;}

    public String gethparam(){return hparam;}


    /**
     * 一次搜索后，修改了筛选条件。此时切换tab之后，列表上方的搜索条件变化
     * 标志为 true
     */
    public static void setIsSearchAfterSettingChange(boolean value) {
        isSearchAfterSettingChange = value;
    }

    public static boolean getIsSearchAfterSettingChange() {
        return isSearchAfterSettingChange;
    }

    public static void setIsFirstRun(boolean value) {
        isFirstRun = value;
    }

    public static boolean getIsFirstRun() {
        return isFirstRun;
    }

    public static void addActivity(Activity activity){
        activityList.add(activity);
    }

    /**
     * Finishes the registered activities in the order they were added, then ends the process with
     * status 0, so code after this call does not run.
     */
    public static void exit(){
        for(Activity activity:activityList){
            activity.finish();
        }
        System.exit(0);
    }

    public static void setSwitchButtonState(boolean value) {
        switchButtonState = value;
    }

    public static boolean getSwitchButtonState() {
        return switchButtonState;
    }

    public static boolean getIsPasswordChange() {
        return isPasswordChange;
    }

    public static void setPasswordChange(boolean isPasswordChange) {
        MyApplication.isPasswordChange = isPasswordChange;
    }

    @Override
    public String configDownloadPath() {
        // Returns null for the base class's download path hook.
        return null;
    }

    //初始化jsonrpc
    JSONRPCClientTools jsonrpcClientTools = new JSONRPCClientTools();
}
