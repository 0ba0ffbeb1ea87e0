/*
 * Fetches one client's detail reply in the background and shows a spinner dialog while the request
 * runs. The result code then decides the next step: build the map, show a toast for empty data, or
 * show a toast for a connection error. The dialog is closed after any of these. On success the
 * reply is turned into a map that callers read through getMap once the static handle fires, so
 * handle must be assigned before a successful result arrives.
 */
package com.telverio.weagent.util.net;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.telverio.weagent.util.HandleResponseCode;
import com.telverio.weagent.util.RequestServer;
import com.telverio.weagent.util.Util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求客户详细信息的类
 */
public class GetDataForDetail extends AsyncTask<String, Void, Integer> {	
	/**
	 * These codes are compared against what HandleResponseCode.handleClientDetailCode returns; a
	 * code that matches none of them shows no toast and only closes the dialog.
	 */
	public static final int REQUEST_SUCCESS = 0;
	public static final int DATA_EMPTY = 1;
	public static final String DATA_EMPTY_MENTION = "没有数据";
	public static final int LINK_SERVER_ERROR = 2;
	public static final String LINK_SERVER_ERROR_MENTION = "服务器连接错误";
	
	private Context context;
	private String requestDetailPath;
	private JSONObject response = null;
	private ProgressDialog progressDialog;
	/**
	 * Starts as an empty map, so getMap returns an empty map until a successful reply has been
	 * parsed.
	 */
	private Map<String, Object> map = new HashMap<String, Object>();
	
	public interface HandleData{
		public void handle();
	}
	/**
	 * Static, so every instance shares one listener and the most recent assignment wins.
	 */
	public static HandleData handle;
	
	public GetDataForDetail(Context context, String requestPath){
		this.context = context;
		requestDetailPath = requestPath;
		progressDialog = new ProgressDialog(context);
		progressDialog.setTitle("");
		progressDialog.setMessage("数据加载中");
		progressDialog.setIndeterminate(false);
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		progressDialog.show();
	}
	@Override
	protected Integer doInBackground(String... params) {
		// Stays 0, the value of REQUEST_SUCCESS, if reading "code" throws a JSONException, so such
		// a reply takes the success branch.
		int handleCode = 0;
		// params[0], the first argument given to execute, is sent together with the path passed to
		// the constructor.
		response = RequestServer.getDataForClientDetail(params[0], requestDetailPath);
		System.out.println("response.toString()-detail--->" + response.toString());
		try {
			handleCode = HandleResponseCode.handleClientDetailCode(response.getString("code"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return handleCode;
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		switch (result) {
		case REQUEST_SUCCESS:
			map = Util.getDataForClientDetail(response, requestDetailPath);
			handle.handle();
			break;
		case DATA_EMPTY:
			Toast.makeText(context, DATA_EMPTY_MENTION, Toast.LENGTH_SHORT).show();
			break;
		case LINK_SERVER_ERROR:
			Toast.makeText(context, LINK_SERVER_ERROR_MENTION, Toast.LENGTH_SHORT).show();
			break;
		}
		progressDialog.dismiss();
	}
	
	public Map<String, Object> getMap(){
		return map;
	}

}
