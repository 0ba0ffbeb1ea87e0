/*
 * Loads one page of a user's collected listings and appends each one, flattened into a map, to a
 * list the caller owns, then calls the static receive callback. The switch in onPostExecute reads
 * the result number: 0 adds rows, 1 means no data, 2 means the code could not be read, and 3 means
 * paging had already ended, which skips the request. isLoad turns false once a page is short or
 * empty, so callers should check isLoad() before starting another task.
 */
package com.telverio.weagent.util.net;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.telverio.weagent.util.HandleResponseCode;
import com.telverio.weagent.util.RequestServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 请求收藏的客户(求租/出租/二手), 把每条收藏展开为列表的一行.
 */
public class GetDataForCollection extends AsyncTask<String, Void, Integer> {
	/**
	 * Indexed by follow_type minus one: type 1 reads "wanted", type 2 reads "rentResources" and
	 * type 3 reads "secondHouses".
	 */
	private static final String[] KINDS = { "wanted", "rentResources", "secondHouses" };
	private List<Map<String, Object>> list;
	private Context context;
	private ProgressDialog progressDialog;
	private JSONObject responseJsonObject;
	private int requestStart;
	private int requestLength;
	private boolean isLoad;

	public interface ReceiveData {
		public void receive();
	}

	/**
	 * Static callback run after every result, so it must be set before execute.
	 */
	public static ReceiveData receive;

	public GetDataForCollection(Context context, int requestStart, int requestLength, List<Map<String, Object>> list,
			boolean isLoad) {
		this.context = context;
		this.requestStart = requestStart;
		this.requestLength = requestLength;
		this.list = list;
		this.isLoad = isLoad;
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage("数据加载中");
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(false);
	}

	@Override
	protected void onPreExecute() {
		// Only the first page, at start 0, shows the loading dialog; later pages load without it.
		if (requestStart == 0) {
			progressDialog.show();
		}
	}

	@Override
	protected Integer doInBackground(String... params) {
		if (!isLoad) {
			return 3;
		}
		responseJsonObject = RequestServer.getWantedFollowPage(params[0], requestStart, requestLength);
		try {
			// getString throws JSONException when "code" is absent, and that case returns 2.
			return HandleResponseCode.handleWantedCollection(responseJsonObject.getString("code"));
		} catch (JSONException e) {
			e.printStackTrace();
			return 2;
		}
	}

	@Override
	protected void onPostExecute(Integer result) {
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		switch (result) {
		case 0:
			JSONArray rows = responseJsonObject.optJSONArray("result");
			for (int i = 0; rows != null && i < rows.length(); i++) {
				list.add(flatten(rows.optJSONObject(i)));
			}
			// Example: with requestLength 10 and 7 rows returned, isLoad becomes false, so the
			// next task for this list returns 3 without a request.
			if (rows == null || rows.length() < requestLength) {
				isLoad = false;
			}
			break;
		case 1:
			isLoad = false;
			Toast.makeText(context, "没有数据", Toast.LENGTH_SHORT).show();
			break;
		case 2:
			Toast.makeText(context, "服务器连接错误", Toast.LENGTH_SHORT).show();
			break;
		case 3:
			Toast.makeText(context, "已加载全部数据", Toast.LENGTH_SHORT).show();
			break;
		}
		receive.receive();
	}

	/** 所收藏房源的各字段, 加上收藏的id和房源id. */
	private static Map<String, Object> flatten(JSONObject follow) {
		Map<String, Object> row = new HashMap<String, Object>();
		// follow_type defaults to "1", so a follow with no type reads its "wanted" object.
		JSONObject house = follow.optJSONObject(KINDS[Integer.parseInt(follow.optString("follow_type", "1")) - 1]);
		for (Iterator<String> keys = house.keys(); keys.hasNext();) {
			String key = keys.next();
			row.put(key, house.optString(key));
		}
		// the listing's own id gives way to the follow's id, which deleteFollow takes
		row.put("id", follow.optString("id"));
		row.put("wanted_id", follow.optString("wanted_id"));
		return row;
	}

	public boolean isLoad() {
		return isLoad;
	}
}
