/*
 * Edit screen for an existing new-house listing: it fills a form from the JSON held by the
 * application object, lets the user change fields, photos and the community, then sends an
 * "update" RPC. onCreate binds the views (initview), fills the six spinners (Adapter), then loads
 * every value from app.getJson() (setdata), which also snapshots the photo names already stored
 * remotely into upaiyun_picname. Typing in the community box starts GetDataFromServer, whose
 * "name;address;id" strings reach mHandler and become autocomplete suggestions. Saving validates
 * the inputs, derives down payment, unit price and monthly payment, and runs SetDataToServer,
 * which uploads only photos missing from that snapshot before posting all fields.
 */
package com.telverio.weagent.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.telverio.weagent.R;
import com.telverio.weagent.app.MyApplication;
import com.telverio.weagent.ui.FullScreenDialog;
import com.telverio.weagent.ui.SelectPicPopupWindow;
import com.telverio.weagent.util.FileUtils;
import com.telverio.weagent.util.ImageUtils;
import com.telverio.weagent.util.ImgListUtil;
import com.telverio.weagent.util.JSONRPCClientTools;
import com.telverio.weagent.util.SharedPreferenceUtil;
import com.telverio.weagent.util.Util;
import com.upyun.api.Uploader;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Update_new extends Activity {
	/**
	 * Comma-separated "name=2" list for every current photo, rebuilt on each save and sent as
	 * "path".
	 */
	private String picpath = "";
	private AutoCompleteTextView mxiaoqu;
	/**
	 * The ids kept for lx, jg and fl are position+1; those for zx, cx and cq are the raw position,
	 * matching the code ranges setdata maps back.
	 */
	private Spinner fl, cx,cq,  lx, jg, zx;
	private ArrayAdapter<String> kindAdapter, jiegouAdapter, zhuangxiuAdapter,fanglingAdapter,chaoxiangAdapter,chanquanAdapter;
	private RelativeLayout rl_take_Pic;
	private String jieg,zhuangx,fangl;
	private String[] kind;
	private String[] jiegou;
	private String[] zhuangxiu;
	private String[] fangling;
	/**
	 * RPC endpoint used by both the showCommunity lookup and the update call.
	 */
	private String path = "http://203.0.113.10/Home/Buys";
	/**
	 * Joined with UserId and a gallery file name to download photos that are not yet cached
	 * locally.
	 */
	private String IMG_BASE_URL = "http://images.example/gallery/";
	private TextView mdiscribe,tv_save ;
	private EditText mtitle, mshi, mwei, mting, mprice, marea, maddress,
			md, mg;
	private String img;
	private String title;
	private String shi;
	private String wei;
	private String ting;
	private String price;
	private String area;
	
	private String stit, sxq, sadd, sdis;
	private ProgressDialog uploadDialog;
	private String address;
	private LayoutInflater mInflater;
	private String discribe;
	private MyApplication app;
	private int jgid;
	private SelectPicPopupWindow menuWindow;
	private FullScreenDialog screenDialog;
	private String xiaoqu;
	private SharedPreferences sp;
	private SharedPreferenceUtil mSharedPreferenceUtil;
	private String UserId;
	private String[] imgurl;
	private String hid;
	private String[] autoString;
	private String community_id;
	private String d;
	private String g;
	private String leix,encodedCommunity;
	private String[] chaoxiang;
	private String[] chanquan;
	private int lxid;
	private int flid;
	private String id;
	private ImgListUtil util;
	/**
	 * Local cache folder for gallery photos; every remote photo is saved here, and
	 * isInsideSaveFolder rejects names that resolve outside it.
	 */
	private static final String FILE_SAVEPATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/WeAgent/Camera/";

	private LinearLayout mGallery;
	private HorizontalScrollView horizontalScrollView;
	private ImageView take_picture, take_more_pic;

	/**
	 * Derived in the save handler from the typed price and area, then sent as monthly, payment and
	 * price.
	 */
	private double monthly,payment,danjia;
	private String chaox, chanq;
	private int cxid,cqid,zxid;
	/**
	 * Parsed floor numbers; they stay at their previous values, initially 0, while either floor
	 * field is empty.
	 */
	private int di,gong;
	

	/**
	 * Absolute local paths of the photos currently on the form, in display order; the camera and
	 * picker results replace this list.
	 */
	private ArrayList<String> imageUrls = new ArrayList<String>();

	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Lifts thread-policy checks so work done on the UI thread is not stopped by them; setdata
		// runs there and may fetch missing gallery images through util.returnBitMap.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.permitAll().build();
		StrictMode.setThreadPolicy(policy);
		
		
		setContentView(R.layout.activity_addnew);
		Util.initImageLoader(Update_new.this);
		// SharedPreferenceUtil reads the user id and diploma from these preferences, and UserId
		// must be set before setdata builds image URLs.
		sp = getSharedPreferences("weAgent", MODE_PRIVATE);
		util = new ImgListUtil(this);
		screenDialog = new FullScreenDialog(this);
		mInflater = LayoutInflater.from(this);
		mSharedPreferenceUtil = SharedPreferenceUtil.getInstance();
		mSharedPreferenceUtil.setUser(sp);
		UserId = mSharedPreferenceUtil.getUserId();

		uploadDialog = new ProgressDialog(this);
		uploadDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		uploadDialog.setMessage("正在修改");
		uploadDialog.setCancelable(false);
		
		((TextView) findViewById(R.id.title_view)).setText("新房信息修改");
		tv_save = (TextView) findViewById(R.id.tv_save);
		tv_save.setVisibility(View.VISIBLE);
		tv_save.setText("完成");
		tv_save.setTextSize(18);

		horizontalScrollView = (HorizontalScrollView) findViewById(R.id.gallery);

		// Listing id, sent back unchanged as "id" in the update request.
		id =  getIntent().getStringExtra("id");

		app = (MyApplication) getApplication();
		app.getJson();
		// initview must run before Adapter and setdata because both use the views it looks up.
		initview();
		Adapter();
	
		rl_take_Pic = (RelativeLayout) findViewById(R.id.rl_take_Pic);
		take_picture = (ImageView) findViewById(R.id.take_picture);
		take_more_pic = (ImageView) findViewById(R.id.take_more_pic);

		// Both photo buttons open the same popup, whose choices are handled by itemsOnClick.
		menuWindow = new SelectPicPopupWindow(this, itemsOnClick);
		take_picture.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				menuWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});

		take_more_pic.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				menuWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});

	
		// setdata runs before the TextWatcher is attached, so filling the community name neither
		// starts a lookup nor clears the community_id it loads.
		setdata();


		// 小区输入框的监听
		mxiaoqu.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (!mxiaoqu.getText().toString().equals("")
						&& mxiaoqu.getText().toString() != null) {
					initData();
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				if (!mxiaoqu.getText().toString().equals("")
						&& mxiaoqu.getText().toString() != null) {
					initData();
				}
			}

			public void afterTextChanged(Editable s) {
				// Any edit drops the stored community id; only picking a suggestion sets it again,
				// so a hand-typed name is saved with a null id.
				community_id = null;
				if (!mxiaoqu.getText().toString().equals("")
						&& mxiaoqu.getText().toString() != null) {
					initData();
				}
			}
		});

		mxiaoqu.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				// Suggestions have the form "name;address;id"; entries with fewer than three
				// parts, such as the single placeholder returned on a server error, are ignored.
				String iwant = parent.getAdapter()
						.getItem(position).toString();
				System.out.println(parent.getAdapter()
						.getItem(position));
				String[] iw = iwant.split(";");
				if (iw.length < 3) {
					return;
				}
				// setText fires the TextWatcher, which clears community_id and requests
				// suggestions again, so the picked id must be assigned after it.
				mxiaoqu.setText(iw[0]);
				maddress.setText(iw[1]);
				community_id = iw[2];
			}

		});

		// The description is edited in Adddiscribe and returns through onActivityResult with
		// request code 1000 and result code 1001.
		LinearLayout ll = (LinearLayout) findViewById(R.id.adddiscribe);
		ll.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent();
				it.putExtra("message", mdiscribe.getText().toString());
				it.setClass(getApplicationContext(), Adddiscribe.class);
				startActivityForResult(it, 1000);
			}
		});

		tv_save.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// All fields are read fresh on each tap so the checks and the background task see
				// the current text.
				shi = mshi.getText().toString();
				wei = mwei.getText().toString();
				ting = mting.getText().toString();
				price = mprice.getText().toString();
				area = marea.getText().toString();
				d = md.getText().toString();
				g = mg.getText().toString();
				title = mtitle.getText().toString();
				xiaoqu = mxiaoqu.getText().toString();
				address = maddress.getText().toString();
				discribe = mdiscribe.getText().toString();
				// Checks run in form order and only the first empty field is reported.
				if (title.equals("")) {
					Toast.makeText(Update_new.this, "标题不能为空", Toast.LENGTH_LONG)
							.show();

				} else if (shi.equals("") || wei.equals("") || ting.equals("")) {
					Toast.makeText(Update_new.this, "户型不能为空",
							Toast.LENGTH_LONG).show();

				} else if (price.equals("")) {
					Toast.makeText(Update_new.this, "售价不能为空",
							Toast.LENGTH_LONG).show();
				} else if (area.equals("")) {
					Toast.makeText(Update_new.this, "面积不能为空",
							Toast.LENGTH_LONG).show();
				} else if (d.equals("") || g.equals("")) {
					Toast.makeText(Update_new.this, "楼层不能为空",
							Toast.LENGTH_LONG).show();
				} else if (xiaoqu.equals("")) {
					Toast.makeText(Update_new.this, "小区名称不能为空",
							Toast.LENGTH_LONG).show();
				} else if (address.equals("")) {
					Toast.makeText(Update_new.this, "地址不能为空",
							Toast.LENGTH_LONG).show();
				} else {
					//根据算法计算首付和单价的数值
					double shoufu =Double.parseDouble(price);
					// A zero price or zero area leaves payment or the unit price at the value from
					// the previous tap.
					if(shoufu != 0){
						payment = Math.round(shoufu * 0.3); 	//首付
					}
					// Area must be a whole number here; setdata loads the stored area with its
					// fraction cut off so the loaded value parses.
					int mj = Integer.parseInt(area);
					if(mj !=0){
						double wan = shoufu *10000;
						danjia =Math.round(wan/mj);		//单价
					}
					double month = shoufu * 10000 * 0.7 * 0.00375 * (Math.pow(1.00375,240))/(Math.pow(1.00375,240)-1);
					monthly = Math.round(month);
				}
				// Floor checks run even when an earlier field failed; they only show a message,
				// and the combined condition below decides whether anything is sent.
				if(d.equals("") || g.equals("")){
					
				}else{
					di = Integer.parseInt(d);
					gong = Integer.parseInt(g);
					if(di>gong){
						Toast.makeText(Update_new.this.getApplicationContext(), "所在楼层不能大于总楼层", Toast.LENGTH_LONG).show();
					}else if(d.equals("0") || g.equals("0")){
						Toast.makeText(Update_new.this.getApplicationContext(), "楼层不能为0", Toast.LENGTH_LONG).show();
					}
				}
				
				// Submission happens only when every field is filled and the floor pair is valid;
				// for example floor 12 of 10 stops here because di > gong.
				if (title.equals("") || shi.equals("") || ting.equals("")
						|| wei.equals("") || price.equals("")
						|| area.equals("") || xiaoqu.equals("") 
						|| di > gong  || address.equals("") || d.equals("0")
						|| d.equals("") || g.equals("") || g.equals("0") ) {
				} else {
					initDataBuy();
				}
			}

		});
	}

	/**
	 * Removes as many children as imageUrls holds, starting at index 1 so the first child of the
	 * gallery layout stays; it must run before imageUrls is replaced, as onActivityResult does.
	 */
	public void removePicList() {
		mGallery = (LinearLayout) Update_new.this.findViewById(R.id.showPicsLinearLayout);
		if (imageUrls.size() > 0) {
			mGallery.removeViewsInLayout(1, imageUrls.size());
		}
	}

	/**
	 * An empty list shows the take-picture panel instead of the strip; otherwise each path gets a
	 * 150x200 compressed, cut thumbnail in an inflated gallery_list item.
	 */
	public void showpic(final List<String> list) {
		if (list.size() <= 0) {
			horizontalScrollView.setVisibility(View.GONE);
			rl_take_Pic.setVisibility(View.VISIBLE);
		} else {
			horizontalScrollView.setVisibility(View.VISIBLE);
			rl_take_Pic.setVisibility(View.GONE);
			for (final String pic_path : list) {
				Bitmap bitmap_forShow = ImgListUtil.compressBySize(pic_path,
						150, 200);
				bitmap_forShow = util.cutBitmap(bitmap_forShow);
				mGallery = (LinearLayout) Update_new.this.findViewById(R.id.showPicsLinearLayout);

				final View view = mInflater.inflate(R.layout.gallery_list,
						mGallery, false);

				ImageView img = (ImageView) view.findViewById(R.id.imageview);
				img.setBackgroundDrawable(null);
				img.setImageBitmap(bitmap_forShow);
				img.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The viewer gets the whole list, not just the tapped photo.
						PictureViewerActivity.actionStart(Update_new.this,
								(ArrayList) list, true);
					}
				});

				ImageView btnDelPic = (ImageView) view
						.findViewById(R.id.btnDelPic);
				btnDelPic.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Deleting removes both the thumbnail and its path, so the photo drops out
						// of the next save; remove by value drops the first equal path.
						mGallery.removeView(view);
						imageUrls.remove(pic_path);
					}

				});

				mGallery.addView(view);
			}
		}
	}

	private void initDataBuy() {
		// doInBackground ignores the URL passed here and posts to the path field.
		SetDataToServer setDatatoServer = new SetDataToServer();
		setDatatoServer
				.execute("http://203.0.113.10/Home/Buys");
	}

	

	public void initview() {
		lx = (Spinner) findViewById(R.id.kindnew);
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
		// A threshold of 1 shows suggestions after the first typed character.
		mxiaoqu.setThreshold(1);
		maddress = (EditText) findViewById(R.id.addressnew);
		mdiscribe = (TextView) findViewById(R.id.discribenew);
		

	}

	/**
	 * Each spinner listener stores both the label and an id. Selecting the third structure item
	 * gives jgid 3, which setdata maps back from "3" to position 2; decoration, orientation and cq
	 * ids start at 0.
	 */
	public void Adapter() {

		kind = getResources().getStringArray(R.array.kindarr);
		jiegou = getResources().getStringArray(R.array.jgarr);
		zhuangxiu = getResources().getStringArray(R.array.zxarr);
		fangling = getResources().getStringArray(R.array.houseage);
		chaoxiang = getResources().getStringArray(R.array.chaoxiang);
		chanquan = getResources().getStringArray(R.array.chanquan);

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

		lx.setAdapter(kindAdapter);

		lx.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				leix = kind[position];
				lxid = position+1;
			}

			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		jg.setAdapter(jiegouAdapter);

		jg.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				jieg = jiegou[position];
				jgid = position+1;
			}

			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		zx.setAdapter(zhuangxiuAdapter);

		zx.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				zhuangx = zhuangxiu[position];
				zxid = position;
			}

			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		fl.setAdapter(fanglingAdapter);

		fl.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				fangl = fangling[position];
				flid = position+1;
			}

			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		cx.setAdapter(chaoxiangAdapter);
		
		cx.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				chaox = chaoxiang[position];
				cxid = position;
			}

			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		
		cq.setAdapter(chanquanAdapter);
		
		cq.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				chanq = chanquan[position];
				cqid = position;
			}

			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
	}
	
	@SuppressLint("NewApi")
	protected void setdata() {
		screenDialog.show();
		try {
			JSONArray gaimg = app.getJson().getJSONArray("gallery");

			imgurl = new String[gaimg.length()];

			for (int i = 0; i < gaimg.length(); i++) {
				JSONObject r = gaimg.getJSONObject(i);
				String path = r.getString("path");

				// For user id "7" and path "a.jpg" this is IMG_BASE_URL followed by "7/a.jpg".
				img = IMG_BASE_URL + UserId + "/" + path;
				if (path.equals("")) {
					horizontalScrollView.setVisibility(View.GONE);
					rl_take_Pic.setVisibility(View.VISIBLE);
					continue;
				}
				
				String picPath = FILE_SAVEPATH + path;
				File picFile = new File(picPath);
				// The canonical check keeps names such as "../x.jpg" from pointing outside the
				// cache folder.
				if (!isInsideSaveFolder(picFile)) {
					continue;
				}
				if (picFile.exists()) {
					imageUrls.add(picPath);
				} else {
					System.out.println(picPath);
					try {
						ImageUtils.saveImageToSD(this, picPath,util.returnBitMap(img), 40);
						imageUrls.add(picPath);
					} catch (IOException e) {
						e.printStackTrace();
						imageUrls.add(picPath);
					}
				}
			}
			
			showpic(imageUrls);
			// The returned entries are later subtracted from the same kind of list for the current
			// photos and joined onto FILE_SAVEPATH, so only photos added after loading are
			// uploaded.
			upaiyun_picname = FileUtils.remember(imageUrls);	
					
			mtitle.setText(app.getJson().getString("title"));
			// Escaped paragraph tags and non-breaking-space entities are stripped so the
			// description shows as plain text.
			mdiscribe.setText(app.getJson().getString("description").replace("&lt;p&gt;", "").replace("&lt;/p&gt;", "").replace("&amp;nbsp;", ""));
			// A stored "150.00" shows as "150".
			mprice.setText(app.getJson().getString("total_price").replace(".00", ""));
			// Keeps only the whole part, e.g. "89.50" becomes "89", which the save handler can
			// pass to Integer.parseInt.
			String area = app.getJson().getString("area").split("\\.")[0];
			
			marea.setText(area);
			// Index 0 goes to mshi (sent back as "room"), 1 to mting ("office") and 2 to mwei
			// ("toilet").
			JSONArray resultlayout = app.getJson().getJSONArray("layout");
			String shi = resultlayout.getString(0);
			mshi.setText(shi);

			String ting = resultlayout.getString(1);
			mting.setText(ting);

			String wei = resultlayout.getString(2);
			mwei.setText(wei);

			// Codes outside the listed ones leave the spinner at its current position.
			String decoration = app.getJson().getString("decoration");
			if (decoration.equals("0")) {
				zx.setSelection(0, true);
			} else if (decoration.equals("1")) {
				zx.setSelection(1, true);
			} else if (decoration.equals("2")) {
				zx.setSelection(2, true);
			} 

			// Stored codes start at 1, so each maps to position code-1, the inverse of lxid =
			// position+1.
			String ptype_master_id = app.getJson().getString("ptype_master_id");
			if (ptype_master_id.equals("1")) {
				lx.setSelection(0, true);
			} else if (ptype_master_id.equals("2")) {
				lx.setSelection(1, true);
			} else if (ptype_master_id.equals("3")) {
				lx.setSelection(2, true);
			}

			String towards = app.getJson().getString("towards");
			if (towards.equals("0")) {
				cx.setSelection(0, true);
			} else if (towards.equals("1")) {
				cx.setSelection(1, true);
			} else if (towards.equals("2")) {
				cx.setSelection(2, true);
			} else if (towards.equals("3")) {
				cx.setSelection(3, true);
			}

			String construction_master_id = app.getJson().getString(
					"construction_master_id");
			if (construction_master_id.equals("1")) {
				jg.setSelection(0, true);
			} else if (construction_master_id.equals("2")) {
				jg.setSelection(1, true);
			} else if (construction_master_id.equals("3")) {
				jg.setSelection(2, true);
			} else if (construction_master_id.equals("4")) {
				jg.setSelection(3, true);
			}

			String pyear_master_id = app.getJson().getString("pyear_master_id");
			if (pyear_master_id.equals("1")) {
				fl.setSelection(0, true);
			} else if (pyear_master_id.equals("2")) {
				fl.setSelection(1, true);
			} else if (pyear_master_id.equals("3")) {
				fl.setSelection(2, true);
			} else if (pyear_master_id.equals("4")) {
				fl.setSelection(3, true);
			} else if (pyear_master_id.equals("5")) {
				fl.setSelection(4, true);
			}
			
			String age = app.getJson().getString("age");
			if (age.equals("0")) {
				cq.setSelection(0, true);
			} else if (age.equals("1")) {
				cq.setSelection(1, true);
			}
			
			String total_floor = app.getJson().getString("total_floor");
			
			mg.setText(total_floor);
			String floor = app.getJson().getString("floor");
			md.setText(floor);

			String pname = app.getJson().getString("pname");
			mxiaoqu.setText(pname);

			String address = app.getJson().getString("address");
			maddress.setText(address);

			// Restoring the id here lets a save that never touches the community box keep the
			// existing community.
			community_id = app.getJson().getJSONObject("community").getString("id");
			System.out.println("xiaoqu"+community_id);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		screenDialog.dismiss();
	}


	private static boolean isInsideSaveFolder(File file) {
		try {
			// The trailing separator keeps a sibling folder that merely shares the prefix from
			// passing; an IOException rejects the file.
			String base = new File(FILE_SAVEPATH).getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	public void title_button(View v) {
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 1000 returns a new description. 2000 returns the camera's full list under "pic_name".
		// 3000 returns picked paths under "pic_names", which RenameAndSave converts before
		// display.
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case 1000:
			if (resultCode == 1001) {
				String datadis = data.getStringExtra("result");
				mdiscribe.setText(datadis);
			}
			break;

		case 2000:
			if (resultCode == RESULT_OK) {
				removePicList();
				imageUrls = data.getExtras().getStringArrayList("pic_name");
				showpic(imageUrls);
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

	private void initData() {
		// Each call starts a new task, and the URL argument is ignored in favour of the path field
		// with method "showCommunity".
		GetDataFromServer getDataFromServer = new GetDataFromServer();
		getDataFromServer
				.execute("http://203.0.113.10/Home/Buys/showCommunity");
	}

	public class GetDataFromServer extends
			AsyncTask<String, String, String[]> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected String[] doInBackground(String... arg0) {
			JSONObject jsonObject = new JSONObject();
			try {

				try {
					encodedCommunity = URLEncoder.encode(mxiaoqu.getText().toString(), "utf-8");
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}

				jsonObject.put("diploma",
						mSharedPreferenceUtil.getDiploma());
				jsonObject.put("community", encodedCommunity);

				String response = null;

				JSONRPCClientTools rpcClientTools = new JSONRPCClientTools();
				response = rpcClientTools.getResponse(path,
						jsonObject.toString(), "showCommunity");

				JSONObject resJsonObj1 = new JSONObject(response);
				if(resJsonObj1.getString("code").equals("SERVERERROR")){
					autoString = new String[]{"无"};
					return autoString;	
				}
				if(resJsonObj1.getJSONArray("result")!=null){
					JSONArray rexq = resJsonObj1.getJSONArray("result");
					autoString = new String[rexq.length()];
					for (int i = 0; i < rexq.length(); i++) {
						JSONObject item = rexq.getJSONObject(i);
						System.out.println(item);
						String communityId = item.getString("id");
						String name = item.getString("name");
						String formattedAddress = item.getString("formatted_address").trim();
						// e.g. name "Park", address "Road 1", id "12" becomes "Park;Road 1;12",
						// which onItemClick splits back apart.
						autoString[i] = name + ";" + formattedAddress + ";" + communityId;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				autoString = new String[0];
			}
			return autoString;
		}

		@Override
		protected void onPostExecute(String[] autoString) {
			super.onPostExecute(autoString);
			// Passes the suggestions to mHandler as message 0, which rebuilds the autocomplete
			// adapter.
			mHandler.obtainMessage(0, autoString).sendToTarget();
		}
	}
	

	/**
	 * Shows the progress dialog and encodes the text fields. It works out the new photos as
	 * current names minus the loaded snapshot, converted to full paths. It builds the path list
	 * from all current photos and uploads each new file that exists as "userId/name". Then it
	 * posts the update. Any upload returning null aborts the whole save.
	 */
	public class SetDataToServer extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			uploadDialog.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... arg0) {
			JSONObject jsonObject = new JSONObject();
			try {

				try {
					stit = URLEncoder.encode(title, "utf-8");
					sxq = URLEncoder.encode(xiaoqu, "utf-8");
					sadd = URLEncoder.encode(address, "utf-8");
					sdis = URLEncoder.encode(discribe, "utf-8");
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				if(imageUrls != null){
					up_to_upaiyun_picname = FileUtils.remember(imageUrls);
					up_to_upaiyun_picname.removeAll(upaiyun_picname);
					for(int i = 0; i < up_to_upaiyun_picname.size(); i++){
						String newPath = Update_new.FILE_SAVEPATH + up_to_upaiyun_picname.get(i);
						up_to_upaiyun_picname.set(i, newPath);
					}
					Log.i("up_to_upaiyun_picname", up_to_upaiyun_picname.toString());
				}
				if(imageUrls != null){
					picpath = "";
					for (int i = 0; i < imageUrls.size(); i++) {
						System.out.println("imageUrlssize="+imageUrls
								.size());
						// For ".../Camera/a.jpg" and ".../Camera/b.jpg" picpath ends as
						// "a.jpg=2,b.jpg=2"; the last entry has no trailing comma.
						String picpath1 = imageUrls.get(i).substring(imageUrls.get(i)
								.lastIndexOf("/") + 1)
								+ "=2" + ",";
						if (i == imageUrls
								.size() - 1) {
							picpath1 = imageUrls.get(i).substring(imageUrls.get(i)
									.lastIndexOf("/") + 1) + "=2";
						}
						picpath = picpath + picpath1;
						System.out.println(picpath);				
					}			
					for (String picPath : up_to_upaiyun_picname) {
						String filename = mSharedPreferenceUtil.getUserId() + "/" + 
								picPath.substring(picPath.lastIndexOf("/") + 1);
						if (new File(picPath).exists()) {
							if (Uploader.uploadGallery(filename, picPath) == null) {
								// A null result makes onPostExecute report failure without posting
								// the form.
								return null;
							}
						}
					}	
				}else{
					jsonObject.put("path", "");
				}
					
				jsonObject.put("id", id);
				jsonObject.put("diploma",
						mSharedPreferenceUtil.getDiploma());
				jsonObject.put("title", stit);
				jsonObject.put("description", sdis);
				// "price" carries the derived unit price, while "total_price" carries the typed
				// text.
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
				jsonObject.put("community_id", community_id);
				jsonObject.put("floor", d);
				jsonObject.put("total_floor", g);
				jsonObject.put("ptype_master_id", lxid);
				jsonObject.put("construction_master_id", jgid);
				jsonObject.put("decoration", zxid);
				jsonObject.put("pyear_master_id", flid);
				jsonObject.put("towards", cxid);
				jsonObject.put("age", cqid);
				
				System.out.println(jsonObject);
				String response = null;

				JSONRPCClientTools rpcClientTools = new JSONRPCClientTools();
				response = rpcClientTools.getResponse(path,
						jsonObject.toString(), "update");
				System.out.println(response);
				// Returns the server's "code"; any exception falls through to null.
				return new JSONObject(response).getString("code");
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			uploadDialog.dismiss();
			// Only "140400" counts as success; null from an exception or failed upload shows the
			// failure message.
			if (!"140400".equals(result)) {
				Toast.makeText(getApplicationContext(), "修改失败", Toast.LENGTH_LONG).show();
				return;
			}
			Toast.makeText(getApplicationContext(), "修改成功，请刷新列表",
					Toast.LENGTH_LONG).show();
			Intent intent = new Intent();
			intent.setClass(Update_new.this, NaviActivity.class);
			app.putparam(100);
			startActivity(intent);
			// Finishing after starting NaviActivity keeps back from returning to this form.
			finish();
			super.onPostExecute(result);
		}
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Message 0 carries the suggestion array and replaces the adapter each time, using the
			// autotext layout.
			switch (msg.what) {
				case 0:
					ArrayAdapter<String> adapterxq =new ArrayAdapter<String>(Update_new.this, R.layout.autotext, (String[]) msg.obj);
					mxiaoqu.setAdapter(adapterxq);
					break;
			}
		}
	};
	
	
	/**
	 * 拍照或选择图片，实现一次选择多张
	 */
	private OnClickListener itemsOnClick = new OnClickListener() {
		// Camera gets the current list as "imageUrls" and answers with request 2000; the picker
		// gets it as "imgUrls" and answers with 3000.
		public void onClick(View v) {
			menuWindow.dismiss();
			switch (v.getId()) {
			case R.id.tv_take_photo:
				Intent i = new Intent();
				i.putStringArrayListExtra("imageUrls", imageUrls);
				i.setClass(Update_new.this, CameraActivity.class);
				startActivityForResult(i, 2000);
				break;
			case R.id.tv_pick_photo:
				Intent intent_pick = new Intent();
				intent_pick.setClass(Update_new.this, ImgListActivity.class);
				intent_pick.putStringArrayListExtra("imgUrls", imageUrls);
				startActivityForResult(intent_pick, 3000);
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Snapshot from setdata of photo names already stored remotely; up_to_upaiyun_picname is
	 * recomputed from it on every save.
	 */
	private List<String> upaiyun_picname = new ArrayList<String>(); 
	private List<String> up_to_upaiyun_picname = new ArrayList<String>(); 

	
	@Override
	public void onBackPressed() {
		// A second press within 2000 ms closes the screen; a first or slower press shows the
		// warning and restarts the window.
		if (lastClickTime <= 0) {
			Toast.makeText(this, "再按一次放弃修改", Toast.LENGTH_SHORT).show();
			lastClickTime = System.currentTimeMillis();
		} else {
			long currentClickTime = System.currentTimeMillis();
			if (currentClickTime - lastClickTime < 2000) {
				finish();
			} else {
				Toast.makeText(this, "再按一次放弃修改", Toast.LENGTH_SHORT).show();
				lastClickTime = System.currentTimeMillis();
			}
		}
	}

	/**
	 * 0 means no earlier back press has been recorded.
	 */
	private long lastClickTime = 0;
}
