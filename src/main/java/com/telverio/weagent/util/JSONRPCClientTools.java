/*
 * Sends a JSON string to a named method at a URL through JSONRPCClient, with 30-second connection
 * and socket timeouts. The methods differ on failure: getResponseJsonobject returns
 * {"code":"SERVERERROR"}, getResponse returns the stored string, and getResponseObject returns
 * null. The items field keeps the last raw reply across calls on one instance.
 */
package com.telverio.weagent.util;

import org.alexd.jsonrpc.JSONRPCClient;
import org.alexd.jsonrpc.JSONRPCException;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONRPCClientTools {
	private String items = "";
	
	
	public String getResponse(String path, String JSONString, String method){
		JSONRPCClient client = JSONRPCClient.create(path);
		client.setConnectionTimeout(30000);
		client.setSoTimeout(30000);
		
		try {
			// On JSONRPCException items keeps its previous value, so the result may be an earlier
			// reply or the initial empty string.
			items = client.callString(method, JSONString);
		} catch (JSONRPCException e) {
			e.printStackTrace();
			JSONObject object = new JSONObject();
			try {
				object.put("code","SERVERERROR");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
				
		}
		return items;
	}
	
	public JSONObject getResponseJsonobject(String path, String JSONString, String method){
		JSONRPCClient client = JSONRPCClient.create(path);
		client.setConnectionTimeout(30000);
		client.setSoTimeout(30000);
		JSONObject jsonObject = null;
		
		try {
			items = client.callString(method, JSONString);
			jsonObject = new JSONObject(items);
		} catch (Exception e) {
			e.printStackTrace();
			try {
				jsonObject = new JSONObject();
				jsonObject.put("code","SERVERERROR");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
				
		}
		return jsonObject;
	}
	
	
	public JSONObject getResponseObject(String path, String JSONString, String method){
		JSONRPCClient client = JSONRPCClient.create(path);
		client.setConnectionTimeout(30000);
		client.setSoTimeout(30000);
		JSONObject jsonObject = null;
		
		try {
			items = client.callString(method, JSONString);
			
			try {
				jsonObject = new JSONObject(items);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} catch (JSONRPCException e) {
			e.printStackTrace();
			items = "SERVERERROR";
		}
		return jsonObject;
	}
	
}
