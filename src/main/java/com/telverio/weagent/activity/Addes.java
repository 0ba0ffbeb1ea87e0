/*
 * Builds the form for entering a second-hand housing listing and sends it to the server. Typing a
 * community name starts background lookups, and their results fill the auto-complete list.
 * Choosing a suggestion also fills in the address, the coordinates and the community id. Photos
 * come back from the camera or gallery screens through onActivityResult, which replaces imageUrls
 * and the thumbnail strip. On confirm, the save button checks the fields, works out down payment,
 * unit price and monthly payment into shared fields, and then SetDataToServer uploads the photo
 * files and posts everything in one JSON request, returning to NaviActivity only on the success
 * code.
 */
package com.telverio.weagent.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.telverio.weagent.R;
import com.telverio.weagent.app.MyApplication;
import com.telverio.weagent.ui.SelectPicPopupWindow;
import com.telverio.weagent.util.ImgListUtil;
import com.telverio.weagent.util.JSONRPCClientTools;
import com.telverio.weagent.util.SharedPreferenceUtil;
import com.upyun.api.Uploader;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 创建二手房源
 */
public class Addes extends Activity {
	/**
	 * 六个下拉选择框
	 */
	private Spinner lx, jg, zx, fl, cx, cq;
	/**
	 * 输入的标题，室，卫，厅，价格，面积，所在楼层，总楼层，地址
	 */
	private EditText mtitle, mshi, mwei, mting, mprice, marea, md, mg, maddress;

	private AutoCompleteTextView mxiaoqu;

	/**
	 * Shows the description returned by the editor screen; its current text is sent there as the
	 * "message" extra and is later posted, URL-encoded, as description.
	 */
	private TextView mdiscribe;
	/**
	 * 存放六个下拉框的数组
	 */
	private String[] kind;
	private String[] jiegou;
	private String[] zhuangxiu;
	private String[] fangling;
	private String[] chaoxiang;
	private String[] chanquan;

	private ArrayAdapter<String> kindAdapter, jiegouAdapter, zhuangxiuAdapter, fanglingAdapter,
			chaoxiangAdapter, chanquanAdapter;
	/**
	 * 要提交的数据
	 */
	private String title, shi, wei, ting, price, area, d, g, xiaoqu, address,
			discribe, name, phone, sheshi, sxq, sadd, sdis, stit, encodedCommunity;
	/**
	 * 下拉菜单对应的id值
	 */
	private int lxid, jgid, zxid, flid, cxid, cqid;
	/**
	 * 将从string中获得的总楼层和所在楼层都转化成数字进行比较
	 */
	private int di, gong;
	/**
	 * 经纬度（从小区数据中获得），首付，单价，月供
	 */
	private double latitude, longitude, payment, danjia, monthly;

	/**
	 * Set only when a suggestion is chosen: jingdu takes the longitude part, weidu the latitude
	 * part and community_id the id part; afterTextChanged clears community_id, so a typed name
	 * that was not picked from the list has no id.
	 */
	private String weidu, jingdu, community_id;
	/**
	 * Suggestion strings from the latest lookup, each in the form
	 * "name;address;longitude;latitude;id".
	 */
	private String[] autoString;

	private SelectPicPopupWindow menuWindow;

	private ImageView take_picture, take_more_pic;

	private HorizontalScrollView horizontalScrollView;
	private LinearLayout mGallery;

	private RelativeLayout rl_take_Pic;

	private SharedPreferences sp;
	private MyApplication app;

	private ProgressDialog uploadDialog;
	private SharedPreferenceUtil mSharedPreferenceUtil;
	/**
	 * 拍照工具类
	 */
	public ImgListUtil util;

	private LayoutInflater mInflater;

	/**
	 * Indexes of the checked facilities, joined with commas; for example, all thirteen checked
	 * gives "0,1,...,12". Stays empty until the facility dialog is confirmed, and is posted as
	 * facilities.
	 */
	private String num = "";

	private String picpath = "";

	private TextView msheshi;

	private ListView areaCheckListView;

	/**
	 * Endpoint for the "showCommunity" lookup call; pathused receives the "create" call from
	 * SetDataToServer.
	 */
	private String path = "http://203.0.113.10/Home/Buys/showCommunity";

	private String pathused = "http://203.0.113.10/Home/Useds";

	/**
	 * Paths of the chosen photos. Each camera or gallery result replaces the whole list, and its
	 * current size is the number of thumbnails that removePicList removes.
	 */
	private ArrayList<String> imageUrls = new ArrayList<String>();

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addsecond);
		mInflater = LayoutInflater.from(this);// 获取布局填充器

		// -----------initialize public data-----------//
		sp = getSharedPreferences("weAgent", MODE_PRIVATE);
		app = (MyApplication) getApplication();
		// 新建一个拍照工具类的对象
		util = new ImgListUtil(this);

		// ------------ get values from SharedPreference ------------//
		mSharedPreferenceUtil = SharedPreferenceUtil.getInstance();
		// Loads the stored user into the shared util; the later getName, getUserAccount,
		// getDiploma and getUserId calls read from it.
		mSharedPreferenceUtil.setUser(sp);

		uploadDialog = new ProgressDialog(this);
		uploadDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		uploadDialog.setMessage("正在录入...");
		// Not cancelable, so the form stays covered while SetDataToServer runs; onPreExecute shows
		// it and onPostExecute dismisses it on both success and failure.
		uploadDialog.setCancelable(false);

		take_picture = (ImageView) findViewById(R.id.take_picture2);
		take_more_pic = (ImageView) findViewById(R.id.take_more_pic2);

		// Both camera images open this same popup, and its item clicks are handled by
		// itemsOnClick.
		menuWindow = new SelectPicPopupWindow(Addes.this, itemsOnClick);

		take_picture.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				menuWindow.showAtLocation(v, Gravity.BOTTOM
						| Gravity.CENTER_HORIZONTAL, 0, 0);

			}
		});

		take_more_pic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				menuWindow.showAtLocation(v, Gravity.BOTTOM
						| Gravity.CENTER_HORIZONTAL, 0, 0);

			}
		});

		mGallery = (LinearLayout) findViewById(R.id.showPicsLinearLayout2);
		rl_take_Pic = (RelativeLayout) findViewById(R.id.rl_take_Pic2);
		horizontalScrollView = (HorizontalScrollView) findViewById(R.id.gallery2);

		TextView textview_title = (TextView) findViewById(R.id.title_view);
		textview_title.setText("二手房源");

		// initview has to run first, because Adapter and the listeners below use the views it
		// looks up.
		initview();
		Adapter();// 初始化下拉框
		/**
		 * 对输入框中输入小区的自动联想
		 */
		mxiaoqu.addTextChangedListener(new TextWatcher() {

			
			// All three callbacks start a lookup when the box is non-empty, so one edit can start
			// several GetDataFromServer tasks; whichever task finishes last sets the adapter.
			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
				if (!mxiaoqu.getText().toString().equals("") && mxiaoqu.getText().toString() != null){
					initData();
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
				if (!mxiaoqu.getText().toString().equals("") && mxiaoqu.getText().toString() != null){
					initData();
				}
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Any edit to the name drops the previously chosen community id; an id only
				// survives if it is assigned after the text changes, as onItemClick does.
				community_id = null;
				if (!mxiaoqu.getText().toString().equals("") && mxiaoqu.getText().toString() != null){
					initData();
				}
			}
		});
		mxiaoqu.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent,
					View view, int position, long id) {
				String iwant = parent
						.getAdapter().getItem(position).toString();
				System.out.println(parent
						.getAdapter().getItem(position));
				// Splits "name;address;longitude;latitude;id" into five parts; the single "无"
				// placeholder from a server error has only one part, so the length check ignores
				// it.
				String[] iw = iwant.split(";");
				if (iw.length < 5) {
					return;
				}
				// setText triggers afterTextChanged, which clears community_id and starts another
				// lookup; community_id is therefore assigned after this call, or it would be
				// wiped.
				mxiaoqu.setText(iw[0]);
				maddress.setText(iw[1]);
				jingdu = iw[2];
				weidu = iw[3];
				community_id = iw[4];

			}
		});
		/**
		 * 物业描述
		 */
		LinearLayout ll = (LinearLayout) findViewById(R.id.adddiscribe);
		ll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent();
				it.putExtra("message", mdiscribe.getText().toString());
				it.setClass(getApplicationContext(), Adddiscribe.class);
				startActivityForResult(it, 1000);
			}
		});
		/**
		 * 配套设施选择
		 */
		LinearLayout lll = (LinearLayout) findViewById(R.id.ptsh);
		lll.setOnClickListener(new CheckBoxClickListener());
		/**
		 * 录入
		 */
		TextView b = (TextView) findViewById(R.id.tv_save);
		b.setVisibility(View.VISIBLE);
		b.setText("完成");
		b.setTextSize(18);
		b.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {


				// Copies every field into the shared strings that SetDataToServer later reads on
				// its background thread.
				title = mtitle.getText().toString();
				shi = mshi.getText().toString();
				wei = mwei.getText().toString();
				ting = mting.getText().toString();
				price = mprice.getText().toString();
				area = marea.getText().toString();
				d = md.getText().toString();
				g = mg.getText().toString();
				xiaoqu = mxiaoqu.getText().toString();
				address = maddress.getText().toString();
				discribe = mdiscribe.getText().toString();
				name = mSharedPreferenceUtil.getName();
				phone = mSharedPreferenceUtil.getUserAccount();
				sheshi = msheshi.getText().toString();
				// The chain shows only the first failing rule as a toast; the derived amounts are
				// computed only when all required fields are non-empty.
				if (title.equals("")) {
					Toast.makeText(Addes.this, "标题不能为空", Toast.LENGTH_SHORT)
							.show();
				} else if (shi.equals("") || wei.equals("") || ting.equals("")) {
					Toast.makeText(Addes.this, "户型不能为空", Toast.LENGTH_SHORT)
							.show();
				} else if (price.equals("")) {
					Toast.makeText(Addes.this, "售价不能为空", Toast.LENGTH_SHORT)
							.show();
				} else if (area.equals("")) {
					Toast.makeText(Addes.this, "面积不能为空", Toast.LENGTH_SHORT)
							.show();
				} else if (d.equals("") || g.equals("")) {
					Toast.makeText(Addes.this, "楼层不能为空",
							Toast.LENGTH_SHORT).show();
				} else if (xiaoqu.equals("")) {
					Toast.makeText(Addes.this, "小区名称不能为空", Toast.LENGTH_SHORT)
							.show();
				} else if (address.equals("")) {
					Toast.makeText(Addes.this, "位置不能为空", Toast.LENGTH_SHORT)
							.show();
				} else {
					// Worked example with price "100" and area "80": payment = round(100 × 0.30) =
					// 30, and danjia = round(100 × 10000 / 80) = 12500.
					double shoufu = Double.parseDouble(price);

					if (shoufu != 0) {
						// Down payment is 30% of the entered price, rounded; with a price of 0 the
						// field keeps its previous value.
						payment = Math.round(shoufu * 0.30);
						System.out.println("payment" + payment);
					}

					// Area is parsed as an integer here; an area of zero leaves danjia unchanged
					// instead of dividing by it.
					int mj = Integer.parseInt(area);

					if (mj != 0) {
						double wan = shoufu * 10000;
						danjia = Math.round(wan / mj);
						System.out.println("danjia" + danjia);
					}

					// Level-payment formula on the remaining 70% of price × 10000, at 0.00375 per
					// period over 240 periods: P·r·(1+r)^n / ((1+r)^n − 1). For price 100, P =
					// 700000, and the result rounds to about 4429.
					double month = (shoufu * 10000 * 0.7 * 0.00375 * Math.pow(
							1.00375, 240) / (Math.pow(1.00375, 240) - 1));
					monthly = Math.round(month);
					System.out.println("month" + monthly);
				}
				// The floor checks run apart from the chain, even after a toast above; zero floors
				// or a floor above the total only show a warning here, and the final condition
				// below is what blocks the upload.
				if (!d.equals("") && !g.equals("")) {
					di = Integer.parseInt(d);
					gong = Integer.parseInt(g);
					if (di > gong) {
						Toast.makeText(getApplicationContext(), "所在楼层不能大于总楼层",
								Toast.LENGTH_LONG).show();
					}

					else if (d.equals("0") || g.equals("0")) {
						Toast.makeText(getApplicationContext(), "楼层不能为0",
								Toast.LENGTH_LONG).show();
					}
				}

				// Repeats every required-field check and adds di <= gong and the non-zero floors,
				// so submission starts only when the whole form passes.
				if (!(title.equals("")) && !(shi.equals(""))
						&& !(ting.equals("")) && !(wei.equals(""))
						&& !(price.equals("")) && !(area.equals(""))
						&& !(xiaoqu.equals("")) && di <= gong
						&& !address.equals("") && !d.equals("")
						&& !g.equals("") && !d.equals("0")
						&& !g.equals("0")) {
					initDataUsed();
				}

			}
		});

	}

	// 从服务器获取小区列表
	public class GetDataFromServer extends
			AsyncTask<String, String, String[]> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String[] doInBackground(String... params) {
			
			// Result cases: a SERVERERROR code gives the single placeholder "无"; a JSON failure,
			// including a missing result array, gives an empty array; otherwise there is one
			// suggestion string per returned community.
			String[] result = null;

			JSONObject jsonObject = new JSONObject();
			try {
				String xiaoqu = mxiaoqu.getText().toString();
				// The typed community name is URL-encoded before it goes into the JSON body.
				encodedCommunity = URLEncoder.encode(xiaoqu, "utf-8");

			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			try {
				jsonObject.put("diploma", mSharedPreferenceUtil.getDiploma());
				jsonObject
						.put("community", encodedCommunity);

				JSONRPCClientTools rpc = new JSONRPCClientTools();
				String response = rpc.getResponse(path,
						jsonObject.toString(), "showCommunity");
				JSONObject resJsonObj1 = new JSONObject(response);
				System.out.println(resJsonObj1);

				if (resJsonObj1.getString("code").equals("SERVERERROR")) {
					result = new String[] { "无" };
					autoString = result;
					return result;
				}

				if (resJsonObj1.getJSONArray("result") != null) {
					JSONArray rexq = resJsonObj1.getJSONArray("result");
					System.out.println(rexq);
					 // Each item's coordinates also overwrite the latitude and longitude fields,
					 // so after the loop those fields hold the last community's values.
					 autoString = new String[rexq.length()];
					 for(int i=0;i<rexq.length();i++){
						 JSONObject item1 = rexq.getJSONObject(i);
							String xiaoqu = item1.getString("name");
							String community_id = item1.getString("id");
							String address = item1.getString("formatted_address").trim();
							longitude = item1.getDouble("longitude");
							latitude = item1.getDouble("latitude");
							 autoString[i] = (xiaoqu + ";" + address + ";" + longitude + ";" + latitude +";" + community_id);
						 }
				}

			} catch (JSONException e) {
				e.printStackTrace();//容错
				result = new String[]{};
				autoString = result;
			}

			return autoString;
		}

		@Override
		protected void onPostExecute(String[] autoString) {
			super.onPostExecute(autoString);
			// The handler builds its adapter from this lookup's own suggestions, passed in the
			// message, not from the autoString field that a later lookup may be refilling.
			mHandler.obtainMessage(0, autoString).sendToTarget();
		}
	}

	/**
	 * Created on the main thread with the default constructor, so handleMessage runs there and the
	 * adapter is set on the UI thread; only what 0 is handled.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 0:
					ArrayAdapter<String> adapterxq = new ArrayAdapter<String>(Addes.this,R.layout.autotext, (String[]) msg.obj);
					mxiaoqu.setAdapter(adapterxq);
					break;
			}

		}
	};

	/**
	 * 拍照或从相册选择图片
	 */
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The popup closes first. Request codes 2000 and 3000 send the results back to
			// onActivityResult, and each screen receives the current paths to start from, under
			// different extra keys.
			menuWindow.dismiss();
			switch (v.getId()) {
				case R.id.tv_take_photo:
					Intent i = new Intent();
					i.putStringArrayListExtra("imageUrls", imageUrls);
					i.setClass(getApplicationContext(), CameraActivity.class);
					startActivityForResult(i, 2000);
					break;
				case R.id.tv_pick_photo:
					Intent intent_pick = new Intent();
					intent_pick.setClass(Addes.this, ImgListActivity.class);
					intent_pick.putStringArrayListExtra("imgUrls", imageUrls);
					startActivityForResult(intent_pick, 3000);
					break;
				default:
					break;
			}
		}
	};
	
	// 向服务器提交房源数据
	public class SetDataToServer extends AsyncTask<String, String, String> {
		protected void onPreExecute() {
			uploadDialog.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			JSONObject jsonObject = new JSONObject();
			try {
				try {
					// Only these four free-text fields are URL-encoded; numbers, ids and spinner
					// values are posted as they are.
					stit = URLEncoder.encode(title, "utf-8");
					sxq = URLEncoder.encode(xiaoqu, "utf-8");
					sadd = URLEncoder.encode(address, "utf-8");
					sdis = URLEncoder.encode(discribe, "utf-8");
				} catch (UnsupportedEncodingException ee) {
					ee.printStackTrace();
				}

				picpath = "";
				if (imageUrls != null) {

					for (int i = 0; i < imageUrls.size(); i++) {
						// picpath becomes the file names without directories, each suffixed "=2"
						// and joined by commas. Example: "/x/a.jpg" and "/x/b.jpg" give
						// "a.jpg=2,b.jpg=2". The field is reset on each run, then appended to.
						String picpath1 = imageUrls.get(i).substring(
								imageUrls.get(i).lastIndexOf("/") + 1)
								+ "=2" + ",";
						if (i == imageUrls.size() - 1) {
							picpath1 = imageUrls.get(i).substring(
									imageUrls.get(i).lastIndexOf("/") + 1)
									+ "=2";
						}
						picpath += picpath1;

					}


					for (String file : imageUrls) {
						String fileName = mSharedPreferenceUtil
								.getUserId()
								+ "/"
								+ file.substring(file.lastIndexOf("/") + 1);
						if (new File(file).exists()) {
							String result = Uploader.uploadGallery(fileName,
									file);
							System.out.println(result);
							if (result == null) {
								return null;
							}
						}
					}

				} else {
					jsonObject.put("path", "");
				}

				// Reads the shared fields that the save button filled on the UI thread: danjia is
				// sent as price, while the entered total is sent as total_price.
				jsonObject.put("diploma", mSharedPreferenceUtil.getDiploma());
				jsonObject.put("title", stit);
				jsonObject.put("description", sdis);
				jsonObject.put("price", danjia);

				jsonObject.put("total_price", price);
				jsonObject.put("payment", payment);
				jsonObject.put("monthly", monthly);

				jsonObject.put("room", shi);
				jsonObject.put("office", ting);
				jsonObject.put("toilet", wei);

				jsonObject.put("area", area);

				jsonObject.put("path", picpath);

				jsonObject.put("pname", sxq);
				jsonObject.put("address", sadd);
				jsonObject.put("facilities", num);

				jsonObject.put("community_id", community_id);
				jsonObject.put("floor", d);
				jsonObject.put("total_floor", g);

				// lxid, jgid and flid are spinner positions plus one, while zxid, cxid and cqid
				// are the raw positions; for example, the first entry posts 1 for the former and 0
				// for the latter.
				jsonObject.put("ptype_master_id", lxid);
				jsonObject.put("construction_master_id", jgid);

				jsonObject.put("decoration", zxid);
				jsonObject.put("pyear_master_id", flid);
				jsonObject.put("towards", cxid);
				jsonObject.put("age", cqid);

				System.out.println(jsonObject);

				JSONRPCClientTools rpc = new JSONRPCClientTools();
				String response = rpc.getResponse(pathused,
						jsonObject.toString(), "create");
				System.out.println(response);
				// The server's code string becomes the task result; any exception, including a
				// response that is not JSON, leads to null.
				return new JSONObject(response).getString("code");
			} catch (Exception ee) {
				ee.printStackTrace();
			}

			return null;

		}

		protected void onPostExecute(String result) {
			uploadDialog.dismiss();
			// Navigation back to NaviActivity happens only when the server created the listing;
			// otherwise the form stays open for another try.
			if (!"150300".equals(result)) {
				Toast.makeText(Addes.this, "录入失败", Toast.LENGTH_SHORT).show();
				return;
			}
			Intent intent = new Intent();
			intent.setClass(Addes.this, NaviActivity.class);
			app.putparam(200);
			startActivity(intent);
			Addes.this.finish();
			super.onPostExecute(result);
		};
	}

	private void initDataUsed() {

		SetDataToServer s = new SetDataToServer();
		s.execute("http://203.0.113.10/Home/Useds");

	}

	/**
	 * Removes one view per current path, starting at child index 1, so the first child stays; it
	 * has to run while imageUrls still holds the old list, as onActivityResult does.
	 */
	public void removePicList() {
		mGallery = (LinearLayout) findViewById(R.id.showPicsLinearLayout2);
		if (imageUrls.size() > 0) {
			mGallery.removeViewsInLayout(1, imageUrls.size());
		}
	}

	/**
	 * An empty list hides the strip and shows the take-picture layout. Otherwise each path is
	 * scaled by compressBySize with 150 and 200, trimmed by cutBitmap and appended, so the old
	 * thumbnails must be removed first to avoid duplicates. Tapping any thumbnail opens the viewer
	 * on the whole list.
	 */
	public void showpic(final List<String> list) {
		if (list.size() <= 0) {
			horizontalScrollView.setVisibility(View.GONE);
			rl_take_Pic.setVisibility(View.VISIBLE);
		} else {
			horizontalScrollView.setVisibility(View.VISIBLE);
			rl_take_Pic.setVisibility(View.GONE);

			for (String s : list) {
				Bitmap bitmap_forShow = ImgListUtil.compressBySize(s, 150, 200);
				bitmap_forShow = util.cutBitmap(bitmap_forShow);

				mGallery = (LinearLayout) findViewById(R.id.showPicsLinearLayout2);
				View view = mInflater.inflate(R.layout.gallery_show_list,
						mGallery, false);
				ImageView img = (ImageView) view.findViewById(R.id.imageview);
				img.setImageBitmap(bitmap_forShow);

				img.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						PictureViewerActivity.actionStart(Addes.this,
								(ArrayList<String>) list, true);
					}
				});
				mGallery.addView(view);
			}
		}
	}

	/**
	 * 获取小区列表数据
	 */
	private void initData() {
		GetDataFromServer s = new GetDataFromServer();//自建一个内部类
		s.execute("http://203.0.113.10/Home/Buys/showCommunity");
	}

	public void initview() {
		lx = (Spinner) findViewById(R.id.kind);
		jg = (Spinner) findViewById(R.id.structure);
		zx = (Spinner) findViewById(R.id.decoration);
		fl = (Spinner) findViewById(R.id.houseage);
		cx = (Spinner) findViewById(R.id.chaoxiang);
		cq = (Spinner) findViewById(R.id.chanquan);
		mtitle = (EditText) findViewById(R.id.titlenew);
		mshi = (EditText) findViewById(R.id.shinew);
		mwei = (EditText) findViewById(R.id.weinew);
		mting = (EditText) findViewById(R.id.tingnew);
		mprice = (EditText) findViewById(R.id.pricenew);
		marea = (EditText) findViewById(R.id.areanew);
		md = (EditText) findViewById(R.id.dnew);
		mg = (EditText) findViewById(R.id.gnew);
		mxiaoqu = (AutoCompleteTextView) findViewById(R.id.xiaoqunew);
		// A threshold of 1 lets suggestions appear after a single character.
		mxiaoqu.setThreshold(1);
		maddress = (EditText) findViewById(R.id.addressnew);
		mdiscribe = (TextView) findViewById(R.id.discribenew);
		msheshi = (TextView)findViewById(R.id.sheshi);
	}

	/**
	 * 配套设施
	 */
	private String[] areas = { "煤气/天然气", "暖气", "有线电视", "宽带", "电梯", "电话",
			"热水器", "空调", "冰箱", "微波炉", "厨具", "洗衣机", "床" };
	/**
	 * Starts all true, so every facility shows as checked the first time the dialog opens; the
	 * dialog writes each toggle back into this array, and the confirm handler reads it from there.
	 */
	private boolean[] areaState = { true, true, true, true, true, true, true,
			true, true, true, true, true, true };

	/**
	 * Loads the six string arrays, binds each to its spinner and records the selected position in
	 * the matching id field; because a spinner reports its initial selection, the ids hold the
	 * first entry's value even if the user never touches a spinner.
	 */
	public void Adapter() {
		// 定义下拉框需要显示的数据
		kind = getResources().getStringArray(R.array.kindarr);
		jiegou = getResources().getStringArray(R.array.jgarr);
		zhuangxiu = getResources().getStringArray(R.array.zxarr);
		fangling = getResources().getStringArray(R.array.houseage);

		chaoxiang = getResources().getStringArray(R.array.chaoxiang);
		chanquan = getResources().getStringArray(R.array.chanquan);
		// 创建适配器
		kindAdapter = new ArrayAdapter<String>(this, R.layout.spinners, kind);
		jiegouAdapter = new ArrayAdapter<String>(this, R.layout.spinners, jiegou);
		zhuangxiuAdapter = new ArrayAdapter<String>(this, R.layout.spinners, zhuangxiu);
		fanglingAdapter = new ArrayAdapter<String>(this, R.layout.spinners, fangling);
		chaoxiangAdapter = new ArrayAdapter<String>(this, R.layout.spinners, chaoxiang);
		chanquanAdapter = new ArrayAdapter<String>(this, R.layout.spinners, chanquan);

		kindAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		jiegouAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		zhuangxiuAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		fanglingAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		chaoxiangAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		chanquanAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// 给下拉框添加适配器
		lx.setAdapter(kindAdapter);
		lx.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// 在这个方法中得到下拉框被选中项的ID值
				lxid = position + 1;

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
		jg.setAdapter(jiegouAdapter);
		jg.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				jgid = position + 1;
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		zx.setAdapter(zhuangxiuAdapter);
		zx.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				zxid = position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
		fl.setAdapter(fanglingAdapter);
		fl.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				flid = position + 1;
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
		
		cx.setAdapter(chaoxiangAdapter);
		cx.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				cxid = position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
		cq.setAdapter(chanquanAdapter);
		cq.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				cqid = position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
	}

	/**
	 * Closes at once, without the double-press prompt that onBackPressed uses.
	 */
	public void title_button(View v) {// 返回
		finish();
	}

	/**
	 * 下面方法是返回这个界面的时候要用到，获取得到的数据
	 */

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request codes match the launches: 1000 is the description editor (result code 1001,
		// extra "result"), 2000 the camera (extra "pic_name"), and 3000 the gallery (extra
		// "pic_names", renamed and saved by util before display).
		switch (requestCode) {
			case 1000:
				if (resultCode == 1001) {
					String datadis = data.getStringExtra("result");
					mdiscribe.setText(datadis);
				}
				break;

			case 2000:
				if (resultCode == RESULT_OK) {
					if (resultCode == RESULT_OK) {
						// Removes the old thumbnails while imageUrls still has the old count, then
						// replaces the list with the new one and draws it.
						removePicList();
						imageUrls = data.getExtras().getStringArrayList("pic_name");
						showpic(imageUrls);
					}
				}
				break;

			case 3000:

				if (resultCode == RESULT_OK) {
					removePicList();
					imageUrls = data.getExtras().getStringArrayList("pic_names");
					imageUrls = util.RenameAndSave(imageUrls);
					showpic(imageUrls);
				}
				break;
		}
	}

	/**
	 * 配套设施
	 * 
	 */
	class CheckBoxClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// 配套设施配置
			AlertDialog ad = new AlertDialog.Builder(Addes.this)
					.setTitle("配套设施")
					.setMultiChoiceItems(areas, areaState,
							new DialogInterface.OnMultiChoiceClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton, boolean isChecked) {
								}
							})
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// Builds the label from the checked item texts, separated by
									// spaces, and num from their indexes; num is reset first so a
									// second confirm does not append to the old value.
									String s = "";
									num = "";
									for (int i = 0; i < areas.length; i++) {
										if (areaState[i]) {
											s += areaCheckListView
													.getAdapter().getItem(i)
													+ " ";

											if (i == areas.length - 1) {
												num += i;
											} else {
												num += i + ",";
											}

										} else {
											areaCheckListView.getCheckedItemPositions().get(i, false);
										}
									}
									// The label is replaced only when the list's checked-position
									// map is non-empty.
									if (areaCheckListView
											.getCheckedItemPositions().size() > 0) {
										msheshi.setText(s);
									}

									dialog.dismiss();
								}
							}).setNegativeButton("取消", null).create();
			// Taken after create and before show, because the confirm handler reads item labels
			// through this list.
			areaCheckListView = ad.getListView();
			ad.show();
		}
	}

	/** 连续按两次返回键就退出 */
	private long lastClickTime = 0;

	@Override
	public void onBackPressed() {

		// A first press, or one more than 2000 ms after the last, shows a toast and starts the
		// window; a second press within 2000 ms finishes. For example, presses at 0 and 1500 ms
		// exit, while presses at 0 and 2500 ms only restart the window.
		if (lastClickTime <= 0) {
			Toast.makeText(this, "再按一次放弃发布", Toast.LENGTH_SHORT).show();
			lastClickTime = System.currentTimeMillis();
		} else {
			long currentClickTime = System.currentTimeMillis();
			if (currentClickTime - lastClickTime < 2000) {
				this.finish();
			} else {
				Toast.makeText(this, "再按一次放弃发布", Toast.LENGTH_SHORT).show();
				lastClickTime = System.currentTimeMillis();
			}
		}

	}

}
