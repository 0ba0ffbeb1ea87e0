/*
 * Binds a caller-supplied list of house-listing maps to rows inflated from R.layout.myhouse and
 * wires three gestures per row. Tapping the video area opens PageActivity when "video_id" is the
 * empty string and PlayerActivity otherwise. Tapping the detail area opens the activity class
 * given to the constructor, passing the row's "id". Long-pressing asks for confirmation and then
 * runs DeleteHouseFromServer, which sends a "destroy" JSON-RPC call to path on a background thread
 * and, back on the UI thread, removes the row and refreshes only when the reply maps to success.
 */
package com.telverio.weagent.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telverio.weagent.R;
import com.telverio.weagent.activity.PageActivity;
import com.telverio.weagent.activity.PlayerActivity;
import com.telverio.weagent.util.JSONRPCClientTools;
import com.telverio.weagent.util.SharedPreferenceUtil;
import com.telverio.weagent.util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HouseListAdapter extends BaseAdapter {

	private LayoutInflater inflater = null;
	private Context context;
	/**
	 * Holds the constructor's list by reference, so the removal after a successful delete also
	 * changes the caller's list.
	 */
	private List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
	/**
	 * The constructor overwrites this with the instance from SharedPreferenceUtil.getInstance();
	 * the delete task reads the diploma value from it.
	 */
	private SharedPreferenceUtil mSharedPreferenceUtil = new SharedPreferenceUtil();
	/**
	 * Endpoint handed to JSONRPCClientTools.getResponse for the "destroy" call.
	 */
	private String path;
	private Class<?> cls;
	private String acache_name;
public HouseListAdapter(Context context,List<Map<String, Object>> data,String path,String acache_name,Class<?> cls) {
	this.inflater = LayoutInflater.from(context);
	this.context = context;
                  this.data = data;
                  this.mSharedPreferenceUtil = SharedPreferenceUtil.getInstance();
                  this.path = path;
                  this.acache_name=acache_name;
                  this.cls = cls;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the row map, so callers get an Integer back.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// A newly inflated row has its views looked up once and cached in a ViewHolder tag;
		// recycled rows read that tag instead.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.myhouse, null);
			holder.msimg = (ImageView) convertView.findViewById(R.id.msimg);
			holder.mstitle = (TextView) convertView.findViewById(R.id.mstitle);
			holder.mcommunity = (TextView) convertView.findViewById(R.id.mcommunity);
			holder.mlayout = (TextView) convertView.findViewById(R.id.mlayout);
			holder.msarea = (TextView) convertView.findViewById(R.id.msarea);
			holder.msprice = (TextView) convertView.findViewById(R.id.msprice);
			holder.mstime = (TextView) convertView.findViewById(R.id.mstime);
			holder.linearLayout = (LinearLayout) convertView.findViewById(R.id.housedetail);
			holder.linvideo = (LinearLayout) convertView.findViewById(R.id.video);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
                  Util.ImageLoadHandler(holder.msimg, (String) data.get(position).get("img"));
		holder.mstitle.setText((String) data.get(position).get("title"));
		holder.mcommunity.setText((String) data.get(position).get("community"));
		holder.mlayout.setText((String) data.get(position).get("layout"));
		holder.msarea.setText((String) data.get(position).get("area"));
		holder.msprice.setText((String) data.get(position).get("total_price"));
		holder.mstime.setText((String) data.get(position).get("create_at"));
		// Listeners are set again on every bind because each closure captures position; a recycled
		// view would otherwise act on the row it showed before.
		holder.linvideo.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// An empty "video_id" goes to PageActivity with both "vid" and "video_id" extras
				// set to that empty value; any other value goes to PlayerActivity under the "vvid"
				// key.
				if(data.get(position).get("video_id").equals("")){
					Intent intent = new Intent();
					intent.putExtra("vid", (String) data.get(position).get("video_id"));
					intent.putExtra("hid", (String) data.get(position).get("property_id"));
					intent.putExtra("video_id", (String) data.get(position).get("video_id"));
					intent.putExtra("vtitle", (String) data.get(position).get("title"));
					intent.putExtra("htype", (String) data.get(position).get("Htype"));
					intent.setClass(context, PageActivity.class);
					context.startActivity(intent);
				}else {
					Intent in = new Intent();
					in.putExtra("hid", (String) data.get(position).get("property_id"));
					in.putExtra("vvid", (String) data.get(position).get("video_id"));
					in.putExtra("vtitle", (String) data.get(position).get("title"));
					in.putExtra("htype", (String) data.get(position).get("Htype"));
					in.setClass(context, PlayerActivity.class);
					context.startActivity(in);
				}
			}
		});
		holder.linearLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("id", (String) data.get(position).get("id"));
				intent.setClass(context,cls);
				context.startActivity(intent);

			}
		});
		holder.linearLayout.setOnLongClickListener(new OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
			new AlertDialog.Builder(context).setTitle("是否刪除这套房源").setPositiveButton("是",new android.content.DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					// The row stays in the list until the server confirms the delete.
					DeleteHouseFromServer deleteHouseFromServer = new DeleteHouseFromServer();
					// Stores the map itself rather than the position, so onPostExecute removes it
					// with List.remove(Object) even if positions shift while the request is in
					// flight.
					deleteHouseFromServer.row = data.get(position);
					deleteHouseFromServer.execute((String) data.get(position).get("id"));
					// Runs right after the task is started, without waiting for the server's
					// reply.
					Util.deleteHouseList(context, acache_name);
				}
			}).setNegativeButton("否",new android.content.DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				}
			}).create().show();;
				// Returning true consumes the long press, so the detail area's click listener does
				// not also fire.
				return true;
			}
		});
		return convertView;
	}

	static class ViewHolder {
		public ImageView msimg;
		public TextView mstitle;
		public TextView mcommunity;
		public TextView mlayout;
		public TextView msarea;
		public TextView msprice;
		public TextView mstime;
		public LinearLayout linearLayout;
		public LinearLayout linvideo;
	}
	
	/**
	 * Its result string is one of "SERVERERROR", "fail", "success" or null, and onPostExecute
	 * picks a toast from it.
	 */
	public class DeleteHouseFromServer extends AsyncTask<String, Integer, String> {
		private Map<String, Object> row;

		@Override
		protected String doInBackground(String... params) {
			JSONObject jsonObject = new JSONObject();
			JSONObject jsonObjectcode = new JSONObject();
			String result = null;
			try {
				// The request body carries the stored diploma value and the id passed to execute,
				// which arrives as params[0].
				jsonObject.put("diploma", mSharedPreferenceUtil.getDiploma());
				jsonObject.put("id", params[0]);
				result = new JSONRPCClientTools().getResponse(path, jsonObject.toString(), "destroy");
				jsonObjectcode = new JSONObject(result);
				Log.i("jsonObjectcode", jsonObjectcode.toString());
				Log.i("arg0[0]", params[0]);
				// The exact "SERVERERROR" code is tested first; other codes are matched by suffix,
				// so a code ending in 602 means fail, one ending in 600 means success, and
				// anything else yields null.
				if (jsonObjectcode.getString("code").equals("SERVERERROR")) {
					return "SERVERERROR";
				} else if (jsonObjectcode.getString("code").endsWith("602")) {
					return "fail";
				} else if (jsonObjectcode.getString("code").endsWith("600")) {
					return "success";
				} else {
					return null;
				}
			} catch (JSONException e) {
				// A reply that is not valid JSON, or that lacks a "code" field, is reported as a
				// network error.
				e.printStackTrace();
				return "SERVERERROR";
			}
		}

		/**
		 * Runs on the UI thread, so both the toast and the list change happen there.
		 */
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if ("SERVERERROR".equals(result)) {
				Toast.makeText(context, "网络错误", Toast.LENGTH_SHORT).show();
			} else if ("fail".equals(result)) {
				Toast.makeText(context, "删除失败", Toast.LENGTH_SHORT).show();
			} else if ("success".equals(result)) {
				Toast.makeText(context, "成功删除", Toast.LENGTH_SHORT).show();
				// Only a successful reply removes the row; fail and null leave the list as it stands.
				data.remove(row);
				notifyDataSetChanged();
			}
		}
	}

}
