/*
 * Loads one page of radar demand data and appends it to a caller-owned list that successive tasks
 * share. The caller passes start, length, the isLoad flag, a filter object, distance and order. A
 * spinner is shown only for the first page, when start is 0. Results are 0 for success, 1 for
 * empty, 2 for a connection error or unreadable code, and 3 when nothing more is to be loaded. The
 * static handle is called after every result, so the caller can then read getListData and
 * getIsLoad.
 */
package com.telverio.weagent.util.net;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.telverio.weagent.util.HandleResponseCode;
import com.telverio.weagent.util.RequestServer;
import com.telverio.weagent.util.Util;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求雷达客户需求数据
 */
public class GetDataForRadarWantedList extends AsyncTask<String, Void, Integer>{
	
	/**
	 * Holds the caller's own list reference, so rows added while parsing are visible to the caller
	 * directly.
	 */
	private List<Map<String, Object>> list = null;
	private Context context;
	private ProgressDialog progressDialog;
	private JSONObject responseJsonObject = new JSONObject();
	private JSONObject filtrate;
	private String distance;
	private String order;
	private String path = "";
	private int requestStart;
	private int requestLength;
	
	/**
	 * Whether more pages may be requested; it is set false once a page comes back shorter than requested.
	 */
	public boolean isLoad;
	
	public interface HandleData{
		public void handle();
	}
	/**
	 * Static and shared by every instance; it must be set before any task finishes, because
	 * onPostExecute calls it for every result.
	 */
	public static HandleData handle;
	
	public GetDataForRadarWantedList(Context context, int requestStart, int requestLength, boolean isLoad, List<Map<String, Object>> list, JSONObject filtrate,
			String distance, String order){
		this.context = context;
		this.isLoad = isLoad;
		this.distance = distance;
		this.order = order;
		this.list = list;
		this.filtrate = filtrate;
		this.requestLength = requestLength;
		this.requestStart = requestStart;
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
		// Later pages, with start above 0, load without the dialog, which is why onPostExecute
		// dismisses it only when it is showing.
		if(requestStart == 0){
			progressDialog.show();
		}
	}
	@Override
	protected Integer doInBackground(String... params) {
		// When isLoad is false and order is empty, no request is sent and 3 reports that all data
		// is loaded.
		if(!isLoad && order == ""){
			return 3;
		}else{
			int handleCode = 0;
			// Kept so onPostExecute can pass the same path to handleDataForRadarList.
			path = params[0];
			responseJsonObject = RequestServer.getDataForRadarWantedListData(path, requestStart, requestLength, filtrate, distance, order);
			try {
				handleCode = HandleResponseCode.handleRadarWantedListCode(responseJsonObject.getString("code"));
			} catch (JSONException e) {
				e.printStackTrace();
				handleCode = 2;
			}
			return handleCode;
		}
	}
	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		if(progressDialog.isShowing()){
			progressDialog.dismiss();
		}
		switch (result) {
		case 0:
			// For example, with requestLength 10 and 20 rows before parsing, 27 rows afterwards
			// adds 7, which is below 10, so isLoad becomes false; 30 rows adds 10, so isLoad stays
			// true.
			int size = this.list.size();
			Util.handleDataForRadarList(path, responseJsonObject, this.list);
			// A page shorter than requestLength is the last one, so loading stops.
			if(this.list.size() - size < requestLength){
				isLoad = false;
			}
			break;
		case 1:
			Toast.makeText(context, "没有数据", Toast.LENGTH_SHORT).show();
			break;
		case 2:
			Toast.makeText(context, "服务器连接错误", Toast.LENGTH_SHORT).show();
			break;
		case 3:
			Toast.makeText(context, "已加载全部数据", Toast.LENGTH_SHORT).show();
			break;
		}
		// Runs after every result, including 1, 2 and 3, so the caller is notified even when
		// nothing was added.
		handle.handle();
	}
	
	public List<Map<String, Object>> getListData(){
		return list;
	}
	public boolean getIsLoad(){
		return isLoad;
	}
}
