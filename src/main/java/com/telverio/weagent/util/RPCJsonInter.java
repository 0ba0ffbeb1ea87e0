/*
 * Calls the users endpoint over JSON-RPC. Each method puts the inherited getDiploma() value, plus
 * its own fields, into a JSON condition and sends it through JSONRPCClientTools.getResponse with a
 * method name. It then parses the reply: uploadAvatar returns the reply's "code", index returns
 * the "result" name, and edit returns the whole reply object.
 */
package com.telverio.weagent.util;

import android.content.Context;
import android.util.Log;

import com.telverio.weagent.app.MyApplication;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class RPCJsonInter extends Interaction {

    private static final String IP = "http://203.0.113.10";

    /**
     * Built in the constructor from IP plus "/Home/Users"; all three calls go to this URI.
     */
    public final String URI_USERS;

    public static final String METHOD_UPLOAD = "upload";
    public static final String METHOD_INDEX = "index";
    public static final String METHOD_EDIT = "edit";

    /**
     * Codes that uploadAvatar returns; the failed code is also substituted locally when the reply
     * can't be parsed.
     */
    public static final String CODE_SAVE_AVATAR_SUCCESS = "120100";
    public static final String CODE_SAVE_AVATAR_FAILED = "120101";

    public RPCJsonInter(Context context) {
        super(context);
        URI_USERS = IP + "/Home/Users";

    }

    /**
     * 头像上传服务
     *
     * @param avatar
     */

    public String uploadAvatar(String avatar) {
        JSONObject condition = new JSONObject();
        String string;

        try {
            condition.put("diploma", getDiploma());
            condition.put("avatar", avatar);

            String response = new JSONRPCClientTools().getResponse(URI_USERS, condition.toString(), METHOD_UPLOAD);
            Log.i("RPCJsonInter:uploadAvatar", response);
            JSONObject resJsonObj = new JSONObject(response);
            string = resJsonObj.getString("code");
        } catch (JSONException e) {
            e.printStackTrace();
            string = CODE_SAVE_AVATAR_FAILED;
        }
        return string;
    }

    /**
     * Returns "invalid diploma" when MyApplication.isDiplomaValid rejects the reply code, the
     * "result" string otherwise, and null on a JSON error.
     */
    public String index(Context context) {

        JSONObject condition = new JSONObject();
        String name = null;

        try {
            condition.put("diploma", getDiploma());
            String response = new JSONRPCClientTools().getResponse(URI_USERS,
                    condition.toString(), METHOD_INDEX);
            JSONObject resJson = new JSONObject(response);
            if (!MyApplication.isDiplomaValid(resJson.getString("code"))) {
                name = "invalid diploma";
            } else {
                name = resJson.getString("result");
                Log.i("NameResponse", response);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return name;
    }

    public JSONObject edit(String name) {
        JSONObject condition = new JSONObject(), resJsonObj = null;
        try {
            // The name is URL-encoded as UTF-8 before being sent; a space, for example, becomes
            // "+".
            name = URLEncoder.encode(name, "utf-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        try {
            condition.put("diploma", getDiploma());
            condition.put("name", name);
            String response = new JSONRPCClientTools().getResponse(URI_USERS,
                    condition.toString(), METHOD_EDIT);
            Log.i("edit", response);
            resJsonObj = new JSONObject(response);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Stays null when building or parsing the JSON fails.
        return resJsonObj;

    }
}
