/*
 * Requests performance data for a number of days off the main thread and reduces the reply's code
 * to one of four local results. The diploma check runs first. If MyApplication.isDiplomaValid
 * rejects the code, the task shows a toast, opens Login and finishes the calling activity. On
 * success the reply is parsed into a map and User.handle is called, after which getData returns
 * that map.
 */
package com.telverio.weagent.util.net;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.telverio.weagent.activity.Login;
import com.telverio.weagent.app.MyApplication;
import com.telverio.weagent.util.HandleResponseCode;
import com.telverio.weagent.util.RequestServer;
import com.telverio.weagent.util.User;
import com.telverio.weagent.util.Util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 请求业绩信息的类
 */
public class GetDataForMyCreation extends AsyncTask<Void, Void, Integer>{
	/**
	 * Codes produced by doInBackground; a reply whose code cannot be read counts as a failure.
	 */
	private static final int LINK_SERVER_ERROR = 1;
	private static final String LINK_SERVER_ERROR_MENTION = "服务器连接失败";
	private static final int REQUEST_MY_CREATION_SUCCESS = 0;
	private static final int REQUEST_MY_CREATION_FAIL = 2;
	private static final String REQUEST_MY_CREATION_FAIL_MENTION = "获取业绩失败";
	private static final int DIPLOMA_INVALID = 3;
	public static final String DIPLOMA_INVALID_MENTION = "证书失效，请重新登录";
	
	private JSONObject responseJsonObject;
	private Context context;
	private Map<String, Object> map = new HashMap<String, Object>();
	/**
	 * Passed unchanged to RequestServer.requestForMyCreation as the only request parameter.
	 */
	private int days;
	
	public GetDataForMyCreation(Context context, int days){
		this.days = days;
		this.context = context;
	}
	
	@Override
	protected Integer doInBackground(Void... params) {
		int handleCode = 0;
		responseJsonObject = RequestServer.requestForMyCreation(days);
		try {
			// The validity check comes before handleMyCreationCode, so a rejected diploma is never
			// mapped as an ordinary code.
			if(!MyApplication.isDiplomaValid(responseJsonObject.getString("code"))){
				handleCode = DIPLOMA_INVALID;
			}else{
				handleCode = HandleResponseCode.handleMyCreationCode(responseJsonObject.getString("code"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			handleCode = REQUEST_MY_CREATION_FAIL;
		}
		return handleCode;
	}
	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		switch (result) {
		case REQUEST_MY_CREATION_SUCCESS:
			// map is replaced only here; until then getData returns the empty map created with the
			// task.
			map = Util.getDataForMyCreation(responseJsonObject);
			User.handle.handle();
			break;
		case LINK_SERVER_ERROR:
			Toast.makeText(context, LINK_SERVER_ERROR_MENTION, Toast.LENGTH_SHORT).show();
			break;
		case REQUEST_MY_CREATION_FAIL:
			Toast.makeText(context, REQUEST_MY_CREATION_FAIL_MENTION, Toast.LENGTH_SHORT).show();
			break;
		case DIPLOMA_INVALID:
			Toast.makeText(context, DIPLOMA_INVALID_MENTION, Toast.LENGTH_SHORT).show();
			// The cast below requires context to be an Activity; any other Context throws
			// ClassCastException after Login has already been started.
			Intent intent = new Intent(context, Login.class);
			context.startActivity(intent);
			((Activity)context).finish();
			break;
		}
	}
	
	public Map<String, Object> getData(){
		return map;
	}

}
