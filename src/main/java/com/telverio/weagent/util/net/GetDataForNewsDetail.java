/*
 * Fetches a single news item by id through JSONRPCClientTools and reports it to an
 * HttpCallBackListener as a one-element array. It uses the same marker scheme as the list request:
 * "000103" after a failed diploma check, "SERVERERROR" for that code or any JSONException,
 * "180202" passed through, and otherwise the result object as text. context is used for the toast
 * and for starting Login, and it is cast to Activity to finish the screen.
 */
package com.telverio.weagent.util.net;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.telverio.weagent.activity.Login;
import com.telverio.weagent.app.MyApplication;
import com.telverio.weagent.util.JSONRPCClientTools;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 得到新闻详情所用的数据
 */
public class GetDataForNewsDetail extends AsyncTask<String, Integer, String>{
	private Object diploma;
	private Object id;
	private String method;
	private final String TAG = "NewsDetail_AsncTask";
	private final HttpCallBackListener listener;
	/**
	 * Carries the parsed result object from doInBackground to onPostExecute and is set only on the
	 * success path.
	 */
	private JSONObject JsonobjectForResult;
	private Context mActivity;
	private Context context;
	/**
	 * Created with each task, so every instance delivers its own array.
	 */
	private JSONArray jsarray = new JSONArray();
	
	public GetDataForNewsDetail(Context context, Object diploma, Object id, 
             String method, HttpCallBackListener listener){
	     this.context = context;
	     this.diploma = diploma;
	     this.id = id;
	     this.method = method;
	     this.listener = listener;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(String... params) {
		JSONObject jsonForPost = new JSONObject();
		String response;
		String result;
		try {
			jsonForPost.put("diploma", diploma);
			jsonForPost.put("id", id);
			JSONRPCClientTools JSONRPCClientTools = new JSONRPCClientTools();
			response = JSONRPCClientTools.getResponse(params[0], jsonForPost.toString(), method);
			JSONObject jsonForResponse = new JSONObject(response);
			// The diploma check comes first, so a rejected code becomes "000103" before any other
			// comparison is tried.
			if(!MyApplication.isDiplomaValid(jsonForResponse.getString("code"))){
				result = "000103";
			}else if(jsonForResponse.getString("code").equals("SERVERERROR")){
				result = "SERVERERROR";
			}else if(jsonForResponse.getString("code").equals("180202")){
				result= "180202";
			}else{
				// getJSONObject requires "result" to be an object; a missing key or an array
				// throws and gives "SERVERERROR".
				JsonobjectForResult = jsonForResponse.getJSONObject("result");
				Log.i(TAG,JsonobjectForResult.toString());
				result = JsonobjectForResult.toString();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			result = "SERVERERROR";
		}
	    return result;
    }

	@Override
    protected void onPostExecute(String result){
		super.onPostExecute(result);
    	if(result == "SERVERERROR"){
    		Log.i(TAG,"SERVERERROR");
    		listener.onError("SERVERERROR");
    	}else if(result == "000103"){
    		Toast.makeText(context, "证书失效，请重新登录", Toast.LENGTH_SHORT).show();
    		Intent intent = new Intent(context, Login.class);
			context.startActivity(intent);
			((Activity)context).finish();
    	}else if(result == "180202"){
    		listener.onError(result);
    	}else{
    		try {
				// Placing the object at index 0 of the empty array gives the listener a
				// one-element JSONArray, the same type the list request delivers.
				jsarray.put(0, JsonobjectForResult);
			} catch (JSONException e) {
				e.printStackTrace();
			}
	    	listener.onFinish(jsarray);
    	}
	}
}
