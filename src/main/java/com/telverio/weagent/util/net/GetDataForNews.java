/*
 * Posts a paged news-list request through JSONRPCClientTools and reports back through an
 * HttpCallBackListener. doInBackground reduces the reply to a marker string: "000103" when the
 * diploma check fails, "SERVERERROR" for that code or any JSONException, "180102" passed through,
 * and otherwise the result array as text. onPostExecute branches on that marker. Error markers go
 * to onError, "000103" opens Login and finishes the activity, and anything else hands the stored
 * array to onFinish.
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
 * 得到新闻列表所用的数据
 */
public class GetDataForNews extends AsyncTask<String, Integer, String>{
	private Object diploma;
	private Object firstRow;
	private Object page;
	private String method;
	/**
	 * Set only on the success path; onFinish receives this field, not the string that
	 * doInBackground returned.
	 */
	private JSONArray JSONArrayForResult;
	private final String TAG = "Util_AsncTask";
	private final HttpCallBackListener listener;
	/**
	 * Used only for the toast, while context starts Login and is cast to Activity to be finished.
	 */
	private Context mActivity;
	private Context context;
	public GetDataForNews(Context mActivity, Context context, Object diploma, Object firstRow, Object page, 
			              String method, HttpCallBackListener listener){
		this.mActivity = mActivity;
		this.context = context;
		this.diploma = diploma;
		this.firstRow = firstRow;
		this.page = page;
		this.method = method;
		this.listener = listener;
	}
	
	@Override
	protected String doInBackground(String... params) {
		JSONObject jsonForPost = new JSONObject();
		String response;
		String result;
		try {
			// The three fields travel as JSON text, and params[0] from execute is passed to
			// getResponse along with that text and method.
			jsonForPost.put("diploma", diploma);
			jsonForPost.put("firstRow", firstRow);
			jsonForPost.put("page", page);
			JSONRPCClientTools JSONRPCClientTools = new JSONRPCClientTools();
			response = JSONRPCClientTools.getResponse(params[0], jsonForPost.toString(), method);
			// A response that is not JSON object text throws JSONException here and ends up as
			// "SERVERERROR".
			JSONObject jsonForResponse = new JSONObject(response);
			// The diploma check runs before the code comparisons, so a code that isDiplomaValid
			// rejects yields "000103" even if it would match a later branch.
			if(!MyApplication.isDiplomaValid(jsonForResponse.getString("code"))){
				result = "000103";
			}else if(jsonForResponse.getString("code").equals("SERVERERROR")){
				result = "SERVERERROR";
			}else if(jsonForResponse.getString("code").equals("180102")){
				result= "180102";
			}else{
				// A missing or non-array "result" throws JSONException and becomes "SERVERERROR".
				JSONArrayForResult = jsonForResponse.getJSONArray("result");
				Log.i(TAG,JSONArrayForResult.toString());
				result = JSONArrayForResult.toString();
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
    		Toast.makeText(mActivity, "证书失效，请重新登录", Toast.LENGTH_SHORT).show();
    		Intent intent = new Intent(context, Login.class);
			context.startActivity(intent);
			((Activity)context).finish();
    	}else if(result == "180102"){
    		listener.onError(result);
    	}else{
	    	listener.onFinish(JSONArrayForResult);
    	}
	}
	
	
}
