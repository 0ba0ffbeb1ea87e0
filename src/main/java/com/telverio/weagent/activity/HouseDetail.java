/*
 * Displays one new-house listing fetched by id from a JSON-RPC endpoint and lets the user open an
 * edit screen for it. onCreate binds the text views and starts GetDetailFromServer, which shows a
 * full-screen dialog, posts the stored diploma and the id with method "show", and keeps the
 * "result" object in resultJson. On success onPostExecute calls showData, which maps numeric codes
 * to text labels, fills the views and passes gallery image URLs to showImg. Known error codes show
 * a toast and close the screen. The edit button hands the current resultJson to the application
 * object before starting Update_new.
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
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新房详情
 */

public class HouseDetail extends Activity {
	private String id;
	private String house_type;
	/**
	 * Whole response of the last request, including its code field.
	 */
	private JSONObject resJsonObj1 = new JSONObject();
	/**
	 * The listing itself. It is written by the background task and read by showData and the edit
	 * button, and it stays an empty JSONObject until a fetch succeeds.
	 */
	private JSONObject resultJson = new JSONObject();
	private TextView tv;
	private SharedPreferenceUtil mSharedPreferenceUtil = new SharedPreferenceUtil();
	private LayoutInflater mInflater;
	private TextView tv_buy_title, tv_total_price, tv_payment, tv_monthly, tv_layout;
	private TextView tv_floor, tv_area, tv_age, tv_create_at, tv_pyear, tv_address;
	private TextView tv_construction,tv_decoration, tv_community_type, tv_description, tv_pname;
	private LinearLayout mGallery;
	private String path = "http://203.0.113.10/Home/Buys";
	private String userId;
	private String IMG_BASE_URL = "http://images.example/gallery/";
	private MyApplication app;
	private FullScreenDialog screenDialog;
	protected AlertDialog deleteDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_housedetail);
		tv= (TextView) findViewById(R.id.title_view);
		tv.setText("新房");
		TextView change = (TextView) findViewById(R.id.tv_save);
		change.setVisibility(View.VISIBLE);
		change.setText("修改");
		change.setTextSize(18);
		app = (MyApplication) getApplication();
		mInflater = LayoutInflater.from(this);
		// Replaces the instance created at field initialisation with the shared one, before userId
		// and later the diploma are read from it.
		mSharedPreferenceUtil=SharedPreferenceUtil.getInstance();
		screenDialog=new FullScreenDialog(this);
		Intent intent = this.getIntent();
		id = intent.getStringExtra("id");
		// The title is fixed to the new-house label whatever the intent carries; only the id is
		// taken from the intent.
		house_type = "新房";
		userId=mSharedPreferenceUtil.getUserId();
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
		GetDetailFromServer getDetailFromServer = new GetDetailFromServer();
		// The fetch runs asynchronously, so the views stay empty until onPostExecute fills them.
		getDetailFromServer.execute(path);	
		change.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// If tapped before the fetch completes, the empty initial resultJson is what
				// reaches Update_new through the application object.
				app.putJson(resultJson);
				Intent intent = new Intent();
				intent.putExtra("id", id);
				intent.setClass(HouseDetail.this, Update_new.class);
				HouseDetail.this.startActivity(intent);
			}
		});
	}
	public void showData() {
		// These defaults of 0 and empty strings are what remain if a lookup throws. A code outside
		// a switch's cases leaves its label empty.
		int construction1 = 0, decoration1 = 0, pyear1 = 0, age1 = 0, ptype1 = 0;
		String construction = "", decoration = "", pyear = "", age = "", ptype = "", description;
		List<String> img=new ArrayList<String>();
		Log.d("house_info", this.resultJson.toString());
		try {
			// getInt throws JSONException on a missing or non-numeric key. That skips every
			// remaining step, including the images, so the views keep what they showed before.
			construction1 = this.resultJson.getInt("construction_master_id");
			decoration1 = this.resultJson.getInt("decoration");
			pyear1 = this.resultJson.getInt("pyear_master_id");
			age1 = this.resultJson.getInt("age");
			ptype1 = this.resultJson.getInt("ptype_master_id");
			 switch (construction1) {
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
		        default:
		        	break;
		        }
			 switch (decoration1) {
		        case 0:
		        	decoration = "毛坯";
		            break;
		        case 1:
		        	decoration = "简装";
		            break;
		        case 2:
		            decoration = "精装";
		            break;
		        default:
		        	break;
		        }
			 switch (pyear1) {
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
		            break;
		        default:
		        	break;
		        }
			 switch (age1) {
		        case 0:
		        	age = "40年";
		            break;
		        case 1:
		        	age = "70年";
		            break;
		        default:
		        	break;
		        }
			 switch (ptype1) {
		        case 1:
		        	ptype = "普通住宅";
		            break;
		        case 2:
		        	ptype = "公寓";
		            break;
		        case 3:
		        	ptype = "别墅";
		            break;
		        default:
		        	break;
		        }
			 // Strips HTML-escaped paragraph tags and non-breaking spaces. Any literal "null"
			 // text, which covers a null description rendered as a string, is replaced with a
			 // no-details placeholder.
			 description = this.resultJson.getString("description").replace("&lt;p&gt;", "").replace("&lt;/p&gt;", "").replace("null", "暂无详情").replace("&amp;nbsp;", "");
			tv_buy_title.setText(this.resultJson.getString("title"));
			tv_create_at.setText(this.resultJson.getString("create_at"));
			// A price like "120.00" shows as "120万". A value such as "120.50" contains no ".00"
			// and is left unchanged.
			tv_total_price.setText(this.resultJson.getString("total_price").replace(".00", "万"));
			tv_payment.setText(this.resultJson.getString("payment").replace(".00", "万"));
			tv_monthly.setText(this.resultJson.getString("monthly"));
			// layout is read as a three-element array; for example, [3,2,1] becomes 3室2厅1卫 (rooms,
			// halls, bathrooms). Fewer than three items throws.
			tv_layout.setText(this.resultJson.getJSONArray("layout").getString(0)+"室"+this.resultJson.getJSONArray("layout").getString(1)+"厅"+this.resultJson.getJSONArray("layout").getString(2)+"卫");
			tv_area.setText(this.resultJson.getString("area").replace(".00", "㎡"));
			tv_pname.setText(this.resultJson.getString("pname"));
			// Shows the floor over the total floors, for example 5/18.
			tv_floor.setText(this.resultJson.getString("floor")+"/"+this.resultJson.getString("total_floor"));
			tv_community_type.setText(ptype);
			tv_construction.setText(construction);
			tv_decoration.setText(decoration);
			tv_pyear.setText(pyear);
			tv_age.setText(age);
			tv_description.setText(description);
			tv_address.setText(this.resultJson.getString("address"));
				if (this.resultJson.getJSONArray("gallery").length() == 0) {//没图片
					Log.d("img_name", "no_img");
					img.clear();
				}else{//有图片
					Log.d("img_name", "have_img");
					for (int i = 0; i < this.resultJson.getJSONArray("gallery").length(); i++) {
						// Each gallery entry's path is joined under the user's folder; for
						// example, user 42 and a.jpg give IMG_BASE_URL + "42/a.jpg".
						String path=IMG_BASE_URL+userId+"/"+this.resultJson.getJSONArray("gallery").getJSONObject(i).getString("path");
						img.add(i,path);
					}
				}
				// Called even with an empty list, so that showImg can hide the image section.
				showImg(img);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Adds one square thumbnail per URL to the gallery row, or hides the whole image block when
	 * the list is null or empty.
	 */
	public void showImg(final List<String> img_url){
		if (img_url!=null&&img_url.size()>0) {
			for (String path : img_url) {
	                    mGallery = (LinearLayout) findViewById(R.id.showPicsLinearLayout);
	                    View view = mInflater.inflate(R.layout.gallery_show_list, mGallery, false);
	                    ImageView imageview = (ImageView)view.findViewById(R.id.imageview);
	                    // Width and height both take the row's height, so every thumbnail is a
	                    // square cropped to fill it.
	                    imageview.getLayoutParams().height = mGallery.getLayoutParams().height;
	                    imageview.getLayoutParams().width = mGallery.getLayoutParams().height;
	                    imageview.setScaleType(ImageView.ScaleType.CENTER_CROP);
	                    Util.ImageLoadHandler(imageview, path);
	                    imageview.setOnClickListener(new View.OnClickListener() {
	                        @Override
	                        public void onClick(View v) {
	                            // Any thumbnail opens the viewer with the full list. The cast
	                            // holds because showData passes an ArrayList.
	                            PictureViewerActivity.actionStart(HouseDetail.this, (ArrayList<String>)img_url,false);
	                        }
	                    });
	                    mGallery.addView(view);
	            }
		}else {
			findViewById(R.id.LinearLayout_img).setVisibility(View.GONE);
		}
	}

	public class GetDetailFromServer extends AsyncTask<String, Integer, Object> {
		public void closeScreen() {
			// Dismisses the dialog only while it is showing.
			if (screenDialog.isShowing()) {
				screenDialog.dismiss();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			screenDialog.show();
		}

		@Override
		protected Object doInBackground(String... arg0) {
			JSONObject jsonObject = new JSONObject();
			try {
				// The request body carries the stored diploma with the listing id, and the posting
				// URL comes from the path field.
				jsonObject.put("diploma", mSharedPreferenceUtil.getDiploma());
				jsonObject.put("id", id);
				JSONRPCClientTools jsonrpcClient = new JSONRPCClientTools();
				String response = jsonrpcClient.getResponse(path,
						jsonObject.toString(), "show");
				resJsonObj1 = new JSONObject(response);
				// Two codes are passed back as plain strings, and any other code is treated as
				// success with its result object kept. A missing code or result key throws and is
				// reported as SERVERERROR.
				if (resJsonObj1.getString("code").equals("140201")) {
					return "140201";
				} else if (resJsonObj1.getString("code").equals("SERVERERROR")) {
					return "SERVERERROR";
				} else {
					resultJson = resJsonObj1.getJSONObject("result");
					return resultJson;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				return "SERVERERROR";
			}
		}

		@Override
		protected void onPostExecute(Object result) {
			// The dialog is closed first, so it never stays up after the screen finishes.
			closeScreen();
			super.onPostExecute(result);
			// A JSONObject result never equals either string, so a successful fetch falls through
			// to showData.
			if (result.equals("140201")) {
				Toast.makeText(HouseDetail.this.getApplication(), "房源可能已被删除,请上拉刷新列表",
						Toast.LENGTH_SHORT).show();
				// For 140201 the toast says the listing may have been deleted and asks the user to
				// refresh the list.
				HouseDetail.this.finish();
			} else if (result.equals("SERVERERROR")) {
				Toast.makeText(HouseDetail.this, "网络错误", Toast.LENGTH_SHORT).show();
				HouseDetail.this.finish();
			} else {
				showData();
			}
		}
	}

	public void title_button(View v) {
		this.finish();
	}
}
