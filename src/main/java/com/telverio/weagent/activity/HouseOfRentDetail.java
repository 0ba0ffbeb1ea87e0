/*
 * Shows the details of one rental listing, chosen by an "id" intent extra, and lets the user open
 * an edit screen for it. onCreate binds the text views and starts GetDetailFromServer, which shows
 * a full-screen dialog, posts the saved diploma and the id as a "show" JSON-RPC call, and keeps
 * the "result" object in resultJson. onPostExecute then either toasts and finishes on an error
 * code, or calls showData. showData maps numeric codes to labels, formats prices, area and layout,
 * builds the image strip through showImg, and lists facilities.
 */
package com.telverio.weagent.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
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

/**
 * 出租详情界面
 * 
 */
public class HouseOfRentDetail extends Activity {
	private String id;
	private String path;
	private TextView tv, rent_price, rent_rtype, rent_payment, rent_decoration,
	rent_layout, rent_area, rent_towards, rent_address, rent_title,
	rent_create_at, rent_description, rent_pname;

	private JSONObject resJsonObj1 = new JSONObject();
	/**
	 * Holds the "result" object. It stays the empty object made here until the load succeeds, so
	 * the edit button hands that empty object to the application if pressed earlier.
	 */
	private JSONObject resultJson = new JSONObject();
	private FullScreenDialog screenDialog;
	/**
	 * userId comes from shared preferences, not from the listing, and becomes a path segment in
	 * every gallery image URL.
	 */
	private String userId,house_type;
	/**
	 * The instance made here is replaced by the shared instance in onCreate before it is used.
	 */
	private SharedPreferenceUtil mSharedPreferenceUtil = new SharedPreferenceUtil();

	private LinearLayout mGallery;
	private LayoutInflater mInflater;
	private TextView rent_facilities;
	private MyApplication app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_house_rentdetail);
		path = "http://203.0.113.10/Home/Rents";
		//修改按钮的显示
		TextView change = (TextView) findViewById(R.id.tv_save);
		change.setVisibility(View.VISIBLE);
		change.setText("修改");
		change.setTextSize(18);
		app=(MyApplication) getApplication();
		

		mInflater = LayoutInflater.from(this);
		mSharedPreferenceUtil = SharedPreferenceUtil.getInstance();
		screenDialog = new FullScreenDialog(this);
		// 获取参数
		id = getIntent().getStringExtra("id");
		house_type = "出租房";
		userId = mSharedPreferenceUtil.getUserId();
		tv = (TextView) findViewById(R.id.title_view);
		tv.setText(house_type);// 设置标题有效内容
		rent_title = (TextView) findViewById(R.id.rent_title);
		rent_create_at = (TextView) findViewById(R.id.rent_create_at);
		rent_price = (TextView) findViewById(R.id.rent_price);
		rent_rtype = (TextView) findViewById(R.id.rent_rtype);
		rent_payment = (TextView) findViewById(R.id.rent_payment);
		rent_layout = (TextView) findViewById(R.id.rent_layout);
		rent_area = (TextView) findViewById(R.id.rent_area);
		rent_pname = (TextView) findViewById(R.id.rent_pname);
		rent_decoration = (TextView) findViewById(R.id.rent_decoration);
		rent_towards = (TextView) findViewById(R.id.rent_towards);
		rent_description = (TextView) findViewById(R.id.rent_description);
		rent_address = (TextView) findViewById(R.id.rent_address);
		rent_facilities = (TextView) findViewById(R.id.rent_facilities);

		// The load runs once per onCreate, with path as its only argument.
		GetDetailFromServer getDetailFromServer = new GetDetailFromServer();
		getDetailFromServer.execute(path);
		change.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				
				//上传JSON到application
				app.putJson(resultJson);
				
				Intent intent=new Intent();
				
				// Only the id travels in the intent; the edit screen gets the full record through
				// the application object set just above.
				intent.putExtra("id", id);
				intent.setClass(HouseOfRentDetail.this, Update_chuzu.class);
				startActivity(intent);
			}
		});

	}

	public void showData() {
		String decoration = "", rtype = "", payment = "", towards = "";
		String description;
		List<String> img = new ArrayList<String>();
		try {
			// A code with no case leaves its label as the empty string; getInt throws if the key
			// is missing or not numeric, which skips all later text setting.
			switch(resultJson.getInt("decoration")){
			case 0:decoration = "毛坯";break;
			case 1:decoration = "简装";break;
			case 2:decoration = "精装";break;
			default:break;
			}
			switch(resultJson.getInt("rtype_master_id")){
			case 1:rtype = "整租";break;
			case 2:rtype = "合租";break;
			default:break;
			}
			switch(resultJson.getInt("payment_master_id")){
			case 1:payment = "押一付三";break;
			default:break;
			}
			switch(resultJson.getInt("towards")){
			case 0:towards = "东";break;
			case 1:towards = "南";break;
			case 2:towards = "西";break;
			case 3:towards = "北";break;
			default:break;
			}
			// Strips escaped paragraph tags and non-breaking-space entities, and replaces any
			// "null" substring with a placeholder text.
			description = resultJson.getString("description")
					.replace("&lt;p&gt;", "").replace("&lt;/p&gt;", "")
					.replace("null", "暂无详情").replace("&amp;nbsp;", "");

			rent_title.setText(resultJson.getString("title"));
			rent_create_at.setText(resultJson.getString("create_at"));
			// "1500.00" becomes "1500元/月"; a value such as "1500.50" has no ".00" to replace and
			// is shown without a unit.
			rent_price.setText(resultJson.getString("rentals").replace(".00","元/月"));
			rent_rtype.setText(rtype);
			rent_payment.setText(payment);
			// The layout array must hold at least three items, rooms, halls and baths in that
			// order: [2,1,1] gives "2室1厅1卫".
			rent_layout.setText(resultJson.getJSONArray("layout").getString(0)
					+ "室" + resultJson.getJSONArray("layout").getString(1)
					+ "厅" + resultJson.getJSONArray("layout").getString(2)
					+ "卫");
			// Same ".00" rule as the price: "80.00" becomes "80㎡".
			rent_area.setText(resultJson.getString("area").replace(".00","㎡"));
			rent_pname.setText(resultJson.getString("pname"));
			rent_towards.setText(towards);
			rent_decoration.setText(decoration);
			rent_description.setText(description);
			rent_address.setText(resultJson.getString("address"));
			// 获取gallery集合
			if (resultJson.getJSONArray("gallery").length() == 0) {
				img.clear();
			} else {
				for (int i = 0; i < resultJson.getJSONArray("gallery").length(); i++) {
					// Each URL is IMG_BASE_URL, then userId, then "/", then the gallery item's
					// path field.
					String path = IMG_BASE_URL
							+ userId
							+ "/"
							+ resultJson.getJSONArray("gallery")
							.getJSONObject(i).getString("path");
					img.add(i, path);
				}
			}
			// An empty list makes showImg hide the image section.
			showImg(img);
			// 获取设置设备列表
			String facilities_list = "";
			// The label map must be filled before the loop below looks up tags.
			getAllFacilities();
			// A JSON null for facilities hides the whole facilities row instead of showing an
			// empty one.
			if (!resultJson.get("facilities").toString().equals("null")) {
				for (int i = 0; i < resultJson.getJSONArray("facilities")
						.length(); i++) {
					String tag = resultJson.getJSONArray("facilities")
							.getString(i);
					// Tags ["1","4"] give two labels, each followed by two spaces; a tag missing
					// from the map adds the text "null".
					facilities_list += facilities.get(tag) + "  ";
				}
				rent_facilities.setText(facilities_list.toString());
			} else {
				findViewById(R.id.rent_linear_facilities).setVisibility(
						View.GONE);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void showImg(List<String> img_url) {
		if (img_url == null || img_url.size() <= 0) {
			findViewById(R.id.LinearLayout_img).setVisibility(View.GONE);
		} else {

			for (String path : img_url) {// 遍历路径,动态加载显示多幅图片
				// 通过XML获取布局
				mGallery = (LinearLayout) findViewById(R.id.showPicsLinearLayout);
				View view = mInflater.inflate(R.layout.gallery_show_list,
						mGallery, false);
				ImageView imageview = (ImageView) view
						.findViewById(R.id.imageview);
				// Width is set to the container's height so every thumbnail is square, and
				// CENTER_CROP fills it.
				imageview.getLayoutParams().height = mGallery.getLayoutParams().height;
				imageview.getLayoutParams().width = mGallery.getLayoutParams().height;
				imageview.setScaleType(ImageView.ScaleType.CENTER_CROP);
				Util.ImageLoadHandler(imageview, path);
				// Each thumbnail opens the viewer with the whole list, not just its own image.
				final List<String> temp = img_url;
				imageview.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {

						PictureViewerActivity.actionStart(
								HouseOfRentDetail.this, (ArrayList<String>) temp,
								false);
					}
				});

				mGallery.addView(view);// 添加到linearLayout
			}
		}
	}

	/**
	 * Returns either a String status or the result JSONObject; onPostExecute tells them apart with
	 * equals.
	 */
	public class GetDetailFromServer extends AsyncTask<String, Integer, Object> {

		// 关闭Dialog框
		public void closeScreen() {
			// Guarded so dismissing works even if the dialog was already closed.
			if (screenDialog.isShowing()) {
				screenDialog.dismiss();
			}
			return;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			screenDialog.show();

		}

		@Override
		protected Object doInBackground(String... arg0) {
			// 与服务器交互
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("diploma", mSharedPreferenceUtil.getDiploma());
				jsonObject.put("id", id);
				String response = new JSONRPCClientTools().getResponse(path,
						jsonObject.toString(), "show");
				resJsonObj1 = new JSONObject(response);
				// 测试服务器交互是否正常
				if (resJsonObj1.getString("code").equals("160201")) {
					return "160201";
				}
				if (resJsonObj1.getString("code").equals("SERVERERROR")) {
					return "SERVERERROR";
				}
				resultJson = resJsonObj1.getJSONObject("result");
			} catch (JSONException e) {
				e.printStackTrace();
				return "SERVERERROR";
			}
			return resultJson;
		}

		@Override
		protected void onPostExecute(Object result) {
			// The dialog is closed before any branch, so it is gone whether the screen finishes or
			// shows data.
			closeScreen();
			super.onPostExecute(result);
			// The "160201" code shows a toast telling the user to refresh the list, then closes
			// this screen.
			if (result.equals("160201")) {
				Toast.makeText(HouseOfRentDetail.this.getApplication(),
						"房源可能已被删除,请上拉刷新列表", Toast.LENGTH_SHORT).show();
				HouseOfRentDetail.this.finish();
			} else if (result.equals("SERVERERROR")) {
				Toast.makeText(HouseOfRentDetail.this, "网络错误", Toast.LENGTH_SHORT)
						.show();
				HouseOfRentDetail.this.finish();
			} else {
				// Runs on the UI thread, which is why views can be set inside showData.
				showData();
			}

		}
	}

	// facilities是所有设备的服务字典
	private Map<String, String> facilities = new HashMap<String, String>();
	/**
	 * Prefix for gallery image URLs built in showData.
	 */
	private String IMG_BASE_URL = "http://gallery.example/gallery/";

	/**
	 * Fills the tag-to-label map for tags "0" to "12"; calling it again overwrites the same keys
	 * with the same values.
	 */
	public void getAllFacilities() {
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

	/**
	 * Click handler bound from the layout; it only closes this screen.
	 */
	public void title_button(View v) {
		finish();
	}

}
