/*
 * Shows the details of one second-hand listing. onCreate reads the listing id from the launching
 * intent and starts GetDetailFromServer, which sends the stored diploma and that id as a "show"
 * JSON-RPC call. The background step keeps the reply's "result" object in resultJson.
 * onPostExecute then either closes the screen with a toast, for the "150201" and "SERVERERROR"
 * outcomes, or calls showData to fill the views. showData turns numeric codes into labels, builds
 * gallery URLs for showImg and looks up facility ids in the map that getAllFacilities fills. The
 * edit button hands the same resultJson to the application object before opening Update_second.
 */
package com.telverio.weagent.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telverio.weagent.R;
import com.telverio.weagent.app.MyApplication;
import com.telverio.weagent.ui.FullScreenDialog;
import com.telverio.weagent.util.JSONRPCClientTools;
import com.telverio.weagent.util.SharedPreferenceUtil;
import com.telverio.weagent.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HouseOfSecondDetail extends Activity {
	/**
	 * Maps a facility id, as a string, to its display name; it stays empty until showData calls
	 * getAllFacilities.
	 */
	private Map<String,String> facilities = new HashMap<String,String>();
	private MyApplication app;
	private String id,house_type,userId;
	private TextView tv,tv_buy_title;
	private TextView tv_create_at;
	private TextView tv_total_price;
	private TextView tv_payment;
	private TextView tv_monthly;
	private TextView tv_layout;
	private TextView tv_area;
	private TextView tv_pname;
	private TextView tv_floor;
	private TextView tv_community_type;
	private TextView tv_construction;
	private TextView tv_decoration;
	private TextView tv_pyear;
	private TextView tv_age;
	private TextView tv_description;
	private TextView tv_address,tv_facilities;

	/**
	 * resJsonObj1 holds the whole reply and resultJson only its "result" part; both are written on
	 * the background thread and read later on the UI thread, and resultJson stays this empty
	 * object until a load succeeds.
	 */
	private JSONObject resJsonObj1 = new JSONObject();
	private JSONObject resultJson = new JSONObject();
	private SharedPreferenceUtil mSharedPreferenceUtil = new SharedPreferenceUtil();
	/**
	 * Detail endpoint; doInBackground reads this field directly, so the argument given to execute
	 * is not what selects the URL.
	 */
	private String path = "http://203.0.113.10/Home/Useds";
	private FullScreenDialog screenDialog;
	private LinearLayout mGallery;// 相册图片供我们滑动的
	private LayoutInflater mInflater;// 布局填充器
	/**
	 * Each gallery URL is this prefix, then the current user id, a slash and the gallery entry's
	 * own path.
	 */
	private String IMG_BASE_URL = "http://images.example/gallery/";
	protected AlertDialog deleteDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_house_seconddetail);
		// The shared title bar's save button is reused as the edit entry point by making it
		// visible and relabelling it.
		TextView change = (TextView) findViewById(R.id.tv_save);
		change.setVisibility(View.VISIBLE);
		change.setText("修改");
		change.setTextSize(18);
		app = (MyApplication) getApplication();
		mInflater = LayoutInflater.from(HouseOfSecondDetail.this);
		mSharedPreferenceUtil = SharedPreferenceUtil.getInstance();
		screenDialog = new FullScreenDialog(HouseOfSecondDetail.this);
		id = getIntent().getStringExtra("id");
		house_type = "二手房";
		// The user id from preferences becomes part of every gallery image URL built in showData.
		userId = mSharedPreferenceUtil.getUserId();
		tv = (TextView) findViewById(R.id.title_view);
		tv.setText(house_type);
		tv_buy_title = (TextView) findViewById(R.id.tv_buy_title);
		tv_create_at = (TextView) findViewById(R.id.tv_create_at);
		tv_total_price = (TextView) findViewById(R.id.tv_total_price);
		tv_payment = (TextView) findViewById(R.id.tv_payment);
		tv_monthly = (TextView) findViewById(R.id.tv_monthly);
		tv_layout = (TextView) findViewById(R.id.tv_layout);
		tv_area = (TextView) findViewById(R.id.tv_area);
		tv_pname = (TextView) findViewById(R.id.tv_pname);
		tv_floor = (TextView) findViewById(R.id.tv_floor);
		tv_community_type = (TextView) findViewById(R.id.tv_community_type);
		tv_construction = (TextView) findViewById(R.id.tv_construction);
		tv_decoration = (TextView) findViewById(R.id.tv_decoration);
		tv_pyear = (TextView) findViewById(R.id.tv_pyear);
		tv_age = (TextView) findViewById(R.id.tv_age);
		tv_description = (TextView) findViewById(R.id.tv_description);
		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_facilities=(TextView) findViewById(R.id.tv_facilities);
		// The load starts before the click listener is attached, and until it completes a click
		// passes the empty resultJson created with the activity.
		GetDetailFromServer getDetailFromServer = new GetDetailFromServer();
		getDetailFromServer.execute(path);
		change.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Update_second gets the listing data through MyApplication rather than the
				// intent; only the id travels as an extra.
				app.putJson(resultJson);
				Intent intent = new Intent();
				intent.putExtra("id", id);
				intent.setClass(HouseOfSecondDetail.this,Update_second.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * doInBackground returns either a status string or the result JSONObject, and onPostExecute
	 * tells them apart by comparing with the two status strings.
	 */
	public class GetDetailFromServer extends AsyncTask<String, Integer, Object> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			screenDialog.show();
		}

		@Override
		protected Object doInBackground(String... params) {
			JSONObject myobject = new JSONObject();
			try {
				myobject.put("diploma",mSharedPreferenceUtil.getDiploma());
				myobject.put("id", id);
				JSONRPCClientTools jtools = new JSONRPCClientTools();
				// Posts the parameters as a "show" call to the path field.
				String result = jtools.getResponse(path, myobject.toString(),
						"show");
				resJsonObj1 = new JSONObject(result);
				// Codes are checked in order: "150201" and "SERVERERROR" become status strings,
				// and any other code counts as success and must carry a "result" object, or
				// getJSONObject throws into the catch below.
				if (resJsonObj1.getString("code").equals("150201")) {
					return "150201";
				} else if (resJsonObj1.getString("code").equals("SERVERERROR")) {
					return "SERVERERROR";
				} else {
					resultJson = resJsonObj1.getJSONObject("result");
					return resultJson;
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Any JSONException above, including a reply without "code", falls through to here and
			// is shown as a network error.
			return "SERVERERROR";
		}

		@Override
		protected void onPostExecute(Object result) {
			// The dialog is dismissed before branching, so it closes on every outcome.
			closeScreen();
			super.onPostExecute(result);
			// A JSONObject result never equals either status string, so success always reaches
			// showData.
			if (result.equals("150201")) {
				Toast.makeText(getApplication(), "房源可能已被删除,请上拉刷新列表",
						Toast.LENGTH_SHORT).show();
				finish();
			} else if (result.equals("SERVERERROR")) {
				Toast.makeText(HouseOfSecondDetail.this, "网络错误",
						Toast.LENGTH_SHORT).show();
				finish();
			} else {
				showData();
			}
		}

		public void closeScreen() {
			if (screenDialog.isShowing()) {
				screenDialog.dismiss();
			}
		}
	}

	/**
	 * Every getInt, getString and getJSONArray call throws JSONException on a missing key; the
	 * single catch then skips all later setText calls, so the following views keep their layout
	 * text.
	 */
	public void showData() {
		String construction = "";
		String decoration = "";
		String pyear = "";
		String age = "";
		String ptype = "";
		List<String> img = new ArrayList<String>();
		Log.d("house_info", resultJson.toString());
		try {
			// A code outside a switch's cases leaves that label as the empty string it started
			// with; for example construction_master_id 5 shows a blank construction field.
			switch (resultJson.getInt("construction_master_id")) {
			case 1:
				construction = "多层楼";
				break;
			case 2:
				construction = "低层楼";
				break;
			case 3:
				construction = "高层楼";
				break;
			case 4:
				construction = "塔楼";
				break;
			}
			switch (resultJson.getInt("decoration")) {
			case 0:
				decoration = "毛坯";
				break;
			case 1:
				decoration = "简装";
				break;
			case 2:
				decoration = "精装";
				break;
			}
			switch (resultJson.getInt("pyear_master_id")) {
			case 1:
				pyear = "1年以下";
				break;
			case 2:
				pyear = "1~3年";
				break;
			case 3:
				pyear = "4~6年";
				break;
			case 4:
				pyear = "7~9年";
				break;
			case 5:
				pyear = "10年以上";
			}
			switch (resultJson.getInt("age")) {
			case 0:
				age = "40年";
				break;
			case 1:
				age = "70年";
				break;
			}
			switch (resultJson.getInt("ptype_master_id")) {
			case 1:
				ptype = "普通住宅";
				break;
			case 2:
				ptype = "公寓";
				break;
			case 3:
				ptype = "别墅";
				break;
			}
			// Removes escaped paragraph tags and escaped non-breaking spaces, and every "null"
			// substring becomes the no-details text, so a description of null shows that text.
			String description = resultJson.getString("description").replace("&lt;p&gt;", "");
			description = description.replace("&lt;/p&gt;", "");
			description = description.replace("null", "暂无详情");
			description=description.replace("&amp;nbsp;","");
			tv_buy_title.setText(resultJson.getString("title"));
			tv_create_at.setText(resultJson.getString("create_at"));
			// Only a literal ".00" turns into the unit: "120.00" shows as "120万", while "120.50"
			// keeps its decimals and gets no unit.
			tv_total_price.setText(resultJson.getString("total_price").replace(".00", "万"));
			tv_payment.setText(resultJson.getString("payment").replace(".00", "万"));
			tv_monthly.setText(resultJson.getString("monthly"));
			// The layout array needs at least three entries, read as rooms, halls and baths;
			// [3,2,1] shows as "3室2厅1卫".
			tv_layout.setText(resultJson.getJSONArray("layout").getString(0)
					+ "室"
					+ resultJson.getJSONArray("layout").getString(1) + "厅"
					+ resultJson.getJSONArray("layout").getString(2) + "卫");
			tv_area.setText(resultJson.getString("area").replace(".00", "㎡"));
			tv_pname.setText(resultJson.getString("pname"));
			// Shown as floor over total floors, e.g. 5 and 18 give "5/18".
			tv_floor.setText(resultJson.getString("floor") + "/"
					+ resultJson.getString("total_floor"));
			tv_community_type.setText(ptype);
			tv_construction.setText(construction);
			tv_decoration.setText(decoration);
			tv_pyear.setText(pyear);
			tv_age.setText(age);
			tv_description.setText(description);
			tv_address.setText(resultJson.getString("address"));
			// An empty gallery leaves img empty, which makes showImg hide the picture section.
			if (resultJson.getJSONArray("gallery").length() == 0) {
				Log.d("img_name", "no_img");
				img.clear();
			} else {
				Log.d("img_name", "have_img");
				for (int i = 0; i < resultJson.getJSONArray("gallery").length(); i++) {
					// This local path hides the field of the same name; user id 7 with entry path
					// "a.jpg" yields the prefix followed by "7/a.jpg".
					String path = IMG_BASE_URL
							+ userId
							+ "/"
							+ resultJson.getJSONArray("gallery")
									.getJSONObject(i).getString("path");
					img.add(i, path);
				}
			}
			showImg(img);
			//将服务器数据库中id转换成实际的设施名
			String facilities_list="";
			// The map must be filled before the lookups below.
			getAllFacilities();
			// A JSON null facilities value hides the facilities row; otherwise each id is looked
			// up and the names are joined with two trailing spaces, so ["1","4"] shows "暖气  电梯  ".
			if(!resultJson.get("facilities").toString().equals("null")){
				for(int i=0;i<resultJson.getJSONArray("facilities").length();i++){
					String tag=resultJson.getJSONArray("facilities").getString(i);
					facilities_list+=facilities.get(tag)+"  ";
				}
				tv_facilities.setText(facilities_list.toString());
			}else{
				findViewById(R.id.second_linear_facilities).setVisibility(View.GONE);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Adds one square thumbnail per URL to the strip, with each side set to the strip's height;
	 * tapping any thumbnail opens the viewer on the whole list, and the ArrayList cast holds for
	 * the list that showData builds.
	 */
	public void showImg(List<String> img_url) {
		if (img_url != null && img_url.size() > 0) {
		for (final String path : img_url) {
			mGallery = (LinearLayout) findViewById(R.id.showPicsLinearLayout);
			View view = mInflater.inflate(R.layout.gallery_show_list, mGallery, false);
			ImageView imageview = (ImageView) view.findViewById(R.id.imageview);
			imageview.getLayoutParams().height = mGallery.getLayoutParams().height;
			imageview.getLayoutParams().width = mGallery.getLayoutParams().height;
			imageview.setScaleType(ImageView.ScaleType.CENTER_CROP);
			Util.ImageLoadHandler(imageview,path);
			imageview.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					PictureViewerActivity.actionStart(HouseOfSecondDetail.this,(ArrayList<String>) img_url, false);			
				}
			});
			mGallery.addView(view);
		}
		}else{
			// A null or empty list hides the whole picture section instead of leaving an empty
			// strip.
			findViewById(R.id.second_LinearLayout_img).setVisibility(View.GONE);
		}
	}


	public void title_button(View v) {
		this.finish();
	}
	
	//将服务器数据库中的id转换成对应的设施名字	
		public void getAllFacilities(){
			// Keys are the string ids "0" to "12", matching the form read from the facilities
			// array with getString; calling this again just rewrites the same thirteen entries.
			facilities.put("0", "煤气/天然气");
			facilities.put("1", "暖气");
			facilities.put("2", "有线电视");
			facilities.put("3", "宽带");
			facilities.put("4", "电梯");
			facilities.put("5", "电话");
			facilities.put("6", "热水器");
			facilities.put("7", "空调");
			facilities.put("8", "冰箱");
			facilities.put("9", "微波炉");
			facilities.put("10", "厨具");
			facilities.put("11", "洗衣机");
			facilities.put("12", "床");
		}
}
