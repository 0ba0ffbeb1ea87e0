/*
 * Loads an existing rental listing from the application's cached JSON into an edit form, lets the
 * user change its fields, photos, description and facilities, and sends the update through a
 * JSON-RPC call. onCreate finds the views and builds the spinner adapters, then Setdata fills the
 * form from app.getJson(), downloading missing gallery images into the local camera folder. Typing
 * in the community box starts GetDataFromServer, whose suggestions reach mHandler; picking one
 * sets name, address and community_id. The save button checks required fields and runs
 * SetDataToServer, which uploads only photos not in the original gallery and then posts the whole
 * form. imageUrls, upaiyun_picname, num and the three spinner ids are shared between these steps.
 */
package com.telverio.weagent.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.AdapterView.OnItemSelectedListener;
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
import com.telverio.weagent.ui.FullScreenDialog;
import com.telverio.weagent.ui.SelectPicPopupWindow;
import com.telverio.weagent.util.FileUtils;
import com.telverio.weagent.util.ImageUtils;
import com.telverio.weagent.util.ImgListUtil;
import com.telverio.weagent.util.JSONRPCClientTools;
import com.telverio.weagent.util.SharedPreferenceUtil;
import com.upyun.api.Uploader;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class Update_chuzu extends Activity{

	private EditText mwei;

	/**
	 * Written by the spinner listeners in Adapter: zlid is position plus one, while zxid and cxid
	 * are the raw positions, matching how Setdata maps rtype_master_id "1"/"2" to positions 0/1.
	 */
	private int zlid,zxid,cxid;
	private Spinner cx,zl,zx;

	private AutoCompleteTextView mxiaoqu;
	
	/**
	 * Community search endpoint, called by GetDataFromServer with method "showCommunity".
	 */
	private String path="http://203.0.113.10/Home/Buys/showCommunity";
	/**
	 * Rentals endpoint, called by SetDataToServer with method "update".
	 */
	private String pathRents="http://203.0.113.10/Home/Rents";
	private ArrayAdapter<String> zulinAdapter,chaoxiangAdapter,zhuangxiuAdapter;
	private String zulin[],zhuangxiu[],chaoxiang[],autoString[];
	private EditText mshi,mting,mprice,marea,maddress,mtitle;
	private TextView msheshi,mdiscribe;
	private String price,area,address,xiaoqu,discribe,shi,ting,wei,img;
	private ProgressDialog uploadDialog;//上传进度条
	private HorizontalScrollView horizontalScrollView;
	private ImgListUtil util;
	private LayoutInflater mInflater;
	private ImageView take_picture,take_more_pic;
	private SelectPicPopupWindow menuWindow;
	private RelativeLayout rl_take_Pic;
	/**
	 * Every gallery photo is stored and looked up under this folder; the file names relative to it
	 * are what get uploaded and sent back as the path list.
	 */
	private static final String FILE_SAVEPATH = Environment.getExternalStorageDirectory().getAbsolutePath()
			+ "/WeAgent/Camera/";
	private String picpath="";
	private String id,title;
	private ListView areaCheckListView;
	private LinearLayout mGallery;
	/**
	 * Comma-separated facility indexes sent as "facilities", e.g. tags 1, 4 and 7 give "1,4,7";
	 * built by Setdata and rebuilt by the facilities dialog's confirm button.
	 */
	private String num="";
	private String[] imgurl;
	private SharedPreferences sp;
	private SharedPreferenceUtil mSharedPreferenceUtil;
	private String UserId;
	private MyApplication app;
	private String IMG_BASE_URL = "http://images.example/gallery/";
	/**
	 * Absolute local paths of the photos currently shown; replaced wholesale by camera or picker
	 * results and shrunk by each photo's delete button.
	 */
	private ArrayList<String> imageUrls = new ArrayList<String>();
	//记录原来的文件名
	private List<String> upaiyun_picname=new ArrayList<String>();
	/**
	 * Names present in the current photo list but not in upaiyun_picname, turned into full paths
	 * under FILE_SAVEPATH before uploading.
	 */
	private List<String> up_to_upaiyun_picname = new ArrayList<String>();
	private String community_id;
	private Map<String,String> facilities=new HashMap<>();
	private FullScreenDialog screenDialog;
	private String stit,sxq,sadd,sdis,encodedCommunity;
	//配套设施
	private String[] areas = { "煤气/天然气", "暖气", "有线电视" ,"宽带","电梯",
			"电话","热水器","空调","冰箱","微波炉" ,"厨具","洗衣机","床"};
	/**
	 * Indexed like areas; the multi-choice dialog reads and toggles this same array, and Setdata
	 * presets it from the listing's facility tags.
	 */
	private boolean[] areaState = new boolean[areas.length];


	/**
	 * Both branches pass the current imageUrls so the next screen starts from them; results come
	 * back through onActivityResult with request code 2000 for the camera and 3000 for the picker.
	 */
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			menuWindow.dismiss();
			switch (v.getId()) {
			case R.id.tv_take_photo:
				Intent i=new Intent();
				i.putStringArrayListExtra("imageUrls",imageUrls);
				i.setClass(getApplicationContext(),CameraActivity.class);
				startActivityForResult(i, 2000);
				
				break;
			case R.id.tv_pick_photo:
				Intent intent_pick = new Intent();
				intent_pick.setClass(Update_chuzu.this, ImgListActivity.class);
				intent_pick.putStringArrayListExtra("imgUrls",imageUrls);
				startActivityForResult(intent_pick, 3000);
				break;
			default:
				break;
			}
		}

	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Lifts StrictMode's thread checks; Setdata downloads bitmaps on the main thread while
		// onCreate runs.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		setContentView(R.layout.activity_addchuzu);
		//上传进度条
		uploadDialog = new ProgressDialog(this);
		uploadDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		uploadDialog.setMessage("正在修改");
		uploadDialog.setCancelable(false);
		// initview must run before Adapter, which attaches adapters to the spinners it finds.
		initview();
		Adapter();
		mInflater = LayoutInflater.from(this);

		sp=getSharedPreferences("weAgent", Context.MODE_PRIVATE);
		screenDialog=new FullScreenDialog(Update_chuzu.this);
		// util has to exist before Setdata, which uses it to fetch remote bitmaps.
		util=new ImgListUtil(this);
		//添加共享选项参数
		mSharedPreferenceUtil=SharedPreferenceUtil.getInstance();
		mSharedPreferenceUtil.setUser(sp);
		// UserId is part of every image URL that Setdata builds.
		UserId=mSharedPreferenceUtil.getUserId();
		//初始化控件
    	take_picture = (ImageView)findViewById(R.id.take_picture3);
    	take_more_pic = (ImageView)findViewById(R.id.take_more_pic3);
    	//实例化拍摄弹出框
		menuWindow = new SelectPicPopupWindow(this,itemsOnClick);
		
		/**
		 * 添加相片监听事件
		 */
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

		TextView t=(TextView) findViewById(R.id.title_view);
		t.setText("出租房源修改");
		TextView b=(TextView) findViewById(R.id.tv_save);
		b.setVisibility(View.VISIBLE);
		b.setText("完成");
		b.setTextSize(18);
		id=getIntent().getStringExtra("id");
		app=(MyApplication) getApplication();
		// Runs before the text watcher below is attached, so filling the community box here
		// neither starts a search nor clears the community_id that Setdata sets at its end.
		Setdata();

		//EditText小区输入框
		mxiaoqu.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				if(!mxiaoqu.getText().toString().equals("")&&!(mxiaoqu.getText().toString()==null)){
					initData();
				}
			}
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				if(!mxiaoqu.getText().toString().equals("")&&!(mxiaoqu.getText().toString()==null)){
					initData();
				}

			}
			@Override
			public void afterTextChanged(Editable arg0) {
				// Any edit drops the chosen community; only picking a suggestion, or Setdata,
				// assigns community_id again.
				community_id=null;
				if(!mxiaoqu.getText().toString().equals("")&&!(mxiaoqu.getText().toString()==null)){
					initData();
				}

			}
		});
		mxiaoqu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> a , View v, int position, long id) {
				//获取输入框中当前选中小区信息									
				String iwant=a.getAdapter().getItem(position).toString();
				System.out.println(a.getAdapter().getItem(position));
				// Suggestions are "name;address;id" as built in GetDataFromServer; entries with
				// fewer than three parts, such as the single placeholder sent on a server error,
				// are ignored.
				String[] iw =iwant.split(";");
				if(iw.length<3){
					return;
				}
				// setText fires the watcher, which clears community_id and starts a new search, so
				// community_id has to be assigned after it.
				mxiaoqu.setText(iw[0]);
				maddress.setText(iw[1]);
				community_id=iw[2];


			}
		});


		LinearLayout ll=(LinearLayout) findViewById(R.id.adddiscribe );
		ll.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent it=new Intent();
				it.putExtra("message", mdiscribe.getText().toString());
				it.setClass(getApplicationContext(),Adddiscribe.class);
				// Adddiscribe answers with result code 1001 and a "result" extra, handled in
				// onActivityResult.
				startActivityForResult(it,1000);
			}
		});
		LinearLayout lll=(LinearLayout) findViewById(R.id.ptsh );
		lll.setOnClickListener(new CheckBoxClickListener());
		//保存按钮监听事件
		b.setOnClickListener(new  View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// Copies every field at click time into fields that SetDataToServer reads on its
				// worker thread.
				title=mtitle.getText().toString();
				shi=mshi.getText().toString();
				wei=mwei.getText().toString();
				ting=mting.getText().toString();
				price=mprice.getText().toString();
				area=marea.getText().toString();
				xiaoqu=mxiaoqu.getText().toString();
				address=maddress.getText().toString();
				discribe=mdiscribe.getText().toString();
				// Only the first missing field gets a toast; e.g. an empty title and an empty
				// price show just the title message.
				if(title.equals("")){
					Toast.makeText(Update_chuzu.this, "标题不能为空", Toast.LENGTH_SHORT).show();
				}else if(shi.equals("")||wei.equals("")||ting.equals("")){
					Toast.makeText(Update_chuzu.this, "户型不能为空", Toast.LENGTH_SHORT).show();
				}else if(price.equals("")){
					Toast.makeText(Update_chuzu.this, "租金不能为空", Toast.LENGTH_SHORT).show();
				}else if(area.equals("")){
					Toast.makeText(Update_chuzu.this, "面积不能为空", Toast.LENGTH_SHORT).show();
				}else if(xiaoqu.equals("")){
					Toast.makeText(Update_chuzu.this, "小区不能为空", Toast.LENGTH_SHORT).show();
				}else if(address.equals("")){
					Toast.makeText(Update_chuzu.this, "位置不能为空", Toast.LENGTH_SHORT).show();
				}
				// Same fields as the checks above; the request starts only when none of them is
				// empty.
				if(title.equals("")||shi.equals("")||ting.equals("")||
					wei.equals("")||price.equals("")||area.equals("")||xiaoqu.equals("")||address.equals("") ){

				}else {
					initDataRent();

				}
			}
		});

	}
	public void initDataRent(){

        SetDataToServer setDatatoServer = new SetDataToServer();

		setDatatoServer.execute(pathRents);
	}
	@SuppressLint("NewApi")
	public void Setdata(){

		screenDialog.show();
		try {

			JSONArray gaimg=app.getJson().getJSONArray("gallery");
			imgurl=new String[gaimg.length()];
			 for(int i=0;i<gaimg.length();i++){
				String path =gaimg.getJSONObject(i).getString("path");
				// Remote URL is base, user id, slash, relative path; e.g. user "7" and path
				// "a.jpg" give base + "7/a.jpg".
				img = IMG_BASE_URL + UserId +"/" +path;
				if(path.equals("")){
					// 隐藏图片列表，显示图片添加选项框
					horizontalScrollView .setVisibility(View.GONE);
					rl_take_Pic.setVisibility(View.VISIBLE);
					continue;
				}
				String picPath =FILE_SAVEPATH+path;
				File picFile = new File(picPath);
				// Entries whose canonical path falls outside FILE_SAVEPATH, for example through
				// "../", are neither downloaded nor listed.
				if(!isInSavePath(picFile)){
					continue;
				}
				if(picFile.exists()){
					//如果文件已存在则将文件路径加入imageUrls
					imageUrls.add(picPath);
				}else{
					//如果文件不存在则从服务器上加载图片
					System.out.println(picPath);
					try {
						// A missing file is fetched from the URL and written to picPath; the path
						// is still added when saving throws, so the list keeps one entry per
						// usable gallery item.
						ImageUtils.saveImageToSD(Update_chuzu.this, picPath, util.returnBitMap(img), 40);
						imageUrls.add(picPath);
					} catch (IOException e) {
						e.printStackTrace();
						imageUrls.add(picPath);
					}
				}

			}
			 //显示照片列表
			 showpic(imageUrls);
			 //记录原来的文件名
			upaiyun_picname = FileUtils.remember(imageUrls);
			mtitle.setText(app.getJson().getString("title"));
			// A literal "null" description shows as empty; otherwise escaped paragraph tags and
			// non-breaking-space entities are removed.
			if(app.getJson().getString("description").equals("null")){
				mdiscribe.setText("");
			}else{
				mdiscribe.setText(app.getJson().getString("description").replace("&lt;p&gt;","").replace("&lt;/p&gt;","").replace("&amp;nbsp;",""));
			}
			// Strips ".00", so "1500.00" shows as "1500".
			mprice.setText(app.getJson().getString("rentals").replace(".00",""));
			marea.setText(app.getJson().getString("area").replace(".00",""));
			maddress.setText(app.getJson().getString("address"));
	   		mxiaoqu.setText(app.getJson().getString("pname"));
			// Indexes 0, 1 and 2 fill the three layout fields that are sent back as room, office
			// and toilet.
			mshi.setText(app.getJson().getJSONArray("layout").getString(0));
			mting.setText(app.getJson().getJSONArray("layout").getString(1));
			mwei.setText(app.getJson().getJSONArray("layout").getString(2));
			String decoration= app.getJson().getString("decoration");
			zx.setAdapter(zhuangxiuAdapter);
			// Values "0" to "2" map directly to positions; any other value leaves the spinner's
			// current selection.
			if(decoration.equals("0")){
				 zx.setSelection(0,true);
			 }else if(decoration.equals("1")){
				 zx.setSelection(1,true);
			 }else if(decoration.equals("2")){
				 zx.setSelection(2,true);
			 }
			String towards =app.getJson().getString("towards");
			if(towards.equals("0")){
				cx.setSelection(0,true);
			}else if(towards.equals("1")){
				cx.setSelection(1,true);
			}else if(towards.equals("2")){
				cx.setSelection(2,true);
			}else if(towards.equals("3")){
				cx.setSelection(3,true);
			}
			// rtype_master_id is 1-based, so "1" selects position 0 and "2" position 1; the zl
			// listener adds one back.
			String r_type = app.getJson().getString("rtype_master_id");
			if(r_type.equals("1")){
				zl.setSelection(0, true);
			}else if(r_type.equals("2")){
				zl.setSelection(1,true);
			}

			String facilities_list="";
			// The index-to-name map must be filled before the lookups below.
			getAllFacilities();
			//配套设施状态
			if(app.getJson().getJSONArray("facilities").length()!=0){
				for(int i=0;i<app.getJson().getJSONArray("facilities").length();i++){
					String tag =app.getJson().getJSONArray("facilities").getString(i);
					System.out.println(tag);
					// Each tag is an index into areas; e.g. tags ["1","4"] set areaState[1] and
					// areaState[4], give num "1,4", and show two names each followed by two
					// spaces.
					facilities_list=facilities_list+facilities.get(tag)+"  ";
					areaState[Integer.parseInt(tag)]=true;
					if(i==app.getJson().getJSONArray("facilities").length()-1){
						num+=tag;
					}else {
						num+=tag+",";
					}
				}
				msheshi.setText(facilities_list);
			}else {
				msheshi.setText("");
			}
			// Set last, after the community name was put into mxiaoqu.
			community_id = app.getJson().getJSONObject("community").getString("id");

		} catch (JSONException e) {
			e.printStackTrace();
		}
		screenDialog.dismiss();
	}
	/**
	 * Canonical paths resolve ".." and symbolic links; the trailing separator stops a sibling
	 * folder whose name starts the same from matching. Any IOException counts as outside.
	 */
	private static boolean isInSavePath(File file) {
		try {
			String base = new File(FILE_SAVEPATH).getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}
	/**
	 * Closes the screen without sending anything.
	 */
	public  void title_button(View v)
    {
		finish();
    }
	
	public void initview(){
		cx = (Spinner)findViewById(R.id.chaox);
		zx = (Spinner)findViewById(R.id.zhuangx);
		zl = (Spinner)findViewById(R.id.zulin);
		mtitle=(EditText) findViewById(R.id.titlecz); 
		mshi=(EditText) findViewById(R.id.shicz); 
		mwei=(EditText) findViewById(R.id.weicz); 
		mting=(EditText) findViewById(R.id.tingcz); 
		mprice=(EditText) findViewById(R.id.pricecz); 
		marea=(EditText) findViewById(R.id.areacz); 
		mxiaoqu=(AutoCompleteTextView) findViewById(R.id.xiaoqucz); 
		// Suggestions may appear from the first typed character.
		mxiaoqu.setThreshold(1);
		maddress=(EditText) findViewById(R.id.addresscz); 
		mdiscribe=(TextView) findViewById(R.id.discribecz);
		msheshi=(TextView) findViewById(R.id.sheshi); 
		mGallery = (LinearLayout)findViewById(R.id.showPicsLinearLayout3);
		rl_take_Pic = (RelativeLayout)findViewById(R.id.rl_take_Pic3);
        horizontalScrollView = (HorizontalScrollView) findViewById(R.id.gallery3);
	}

	public void Adapter(){
		//朝向适配器
		chaoxiang = getResources().getStringArray(R.array.chaoxiang);
		chaoxiangAdapter= new ArrayAdapter<String>(this, R.layout.spinners,chaoxiang);
		chaoxiangAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		cx.setAdapter(chaoxiangAdapter);
		cx.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				cxid=position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		//租赁模式适配器
		zulin = getResources().getStringArray(R.array.zulinarr);
		zulinAdapter= new ArrayAdapter<String>(this, R.layout.spinners,zulin);
		zulinAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		zl.setAdapter(zulinAdapter);
		zl.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				// Stored 1-based to match rtype_master_id values.
				zlid=position+1;
				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {

				}

			});
		//装修程度适配器
		zhuangxiu = getResources().getStringArray(R.array.zxarr);
		zhuangxiuAdapter = new ArrayAdapter<String>(this, R.layout.spinners,zhuangxiu);
		zhuangxiuAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		zx.setAdapter(zhuangxiuAdapter);
		zx.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				zxid=position;
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
	}
	
	/**
	 * 配套设施选择对话框
	 */
	 class CheckBoxClickListener implements OnClickListener {
		 /**
		  * Builds the facilities dialog on each click from areas and the shared areaState array.
		  */
		 @Override
			public void onClick(View v) {

			  AlertDialog ad = new AlertDialog.Builder(Update_chuzu.this).setTitle("配套设施")
			 .setMultiChoiceItems(areas, areaState,
					 new DialogInterface.OnMultiChoiceClickListener() {
						 @Override
						 public void onClick(DialogInterface dialog, int whichButton, boolean isChecked) {
				 		}
					 }).setPositiveButton("确定",new DialogInterface.OnClickListener() {
				 @Override
				 public void onClick(DialogInterface dialog, int whichButton) {

					 // Rebuilds num and the shown text from the list's checked positions; e.g.
					 // checking items 0 and 3 gives num "0,3", the substring dropping the trailing
					 // comma; with nothing checked num stays "".
					 num="";
					 String s = "";
					 String num1="";
					 for (int i = 0; i < areas.length; i++) {
						 if (areaCheckListView.getCheckedItemPositions().get(i)) {
							 s += areaCheckListView.getAdapter().getItem(i) + " ";
							 num1+=i+",";

							 num=num1.substring(0,num1.length()-1);
						 } else {
							 areaCheckListView.getCheckedItemPositions().get(i, false);
						 }
					 }
					 if(areaCheckListView.getCheckedItemPositions().size()>0){
						 msheshi.setText( s);
					 }

					 dialog.dismiss();
				 }
			 }).setNegativeButton("取消", null).create();
			 // Taken before show so the confirm handler can read the checked positions.
			 areaCheckListView = ad.getListView();
				ad.show();
			}
}

	//活动返回内容
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			// Request codes match the startActivityForResult calls: 1000 description, 2000 camera,
			// 3000 gallery picker.
			switch (requestCode) {
			case 1000://描述
				if(resultCode==1001){
					String datadis =data.getStringExtra("result"); 
					mdiscribe.setText(datadis);
				}
				break;
			case 2000:
				if (resultCode == RESULT_OK) {
					if (resultCode == RESULT_OK) {
						// Old thumbnails go first because removePicList counts them with the
						// current imageUrls size.
						removePicList();
						imageUrls = data.getExtras().getStringArrayList("pic_name");
						showpic(imageUrls);
					}
				}
				break;
			case 3000:
				if (resultCode == RESULT_OK) {
					// 识别图库图片
					removePicList();
					imageUrls = data.getExtras().getStringArrayList("pic_names");
					// The list returned by RenameAndSave replaces the picked paths before display.
					imageUrls = util.RenameAndSave(imageUrls);
					// 显示照片列表
					showpic(imageUrls);
				}
				break;
			}

	}
	/**
	 * Keeps child 0 of the gallery layout and removes one view per current imageUrls entry after
	 * it.
	 */
	public void removePicList() {
		// 移除已显示的图片视图
		mGallery = (LinearLayout) findViewById(R.id.showPicsLinearLayout3);
		if (imageUrls.size() > 0) {
			mGallery.removeViewsInLayout(1, imageUrls.size());
		}
	}
	/**
	 * An empty list shows the add-photo box instead of the strip; otherwise each path becomes a
	 * 150x200-bounded, cut thumbnail with its own delete button.
	 */
	public void showpic(List<String> list) {
		if (list.size() <= 0) {
			// 隐藏图片列表
			horizontalScrollView.setVisibility(View.GONE);
			// 显示图片添加选项框
			rl_take_Pic.setVisibility(View.VISIBLE);
		} else {
			// 显示图片列表
			horizontalScrollView.setVisibility(View.VISIBLE);
			// 隐藏图片添加选项框
			rl_take_Pic.setVisibility(View.GONE);
			// 相片列表
			for (final String pic_path : list) {
				Bitmap bitmap_forShow = ImgListUtil.compressBySize(pic_path, 150, 200);
				bitmap_forShow = util.cutBitmap(bitmap_forShow);
				mGallery = (LinearLayout) findViewById(R.id.showPicsLinearLayout3);
				final View view = mInflater.inflate(R.layout.gallery_list, mGallery, false);
				ImageView img = (ImageView) view.findViewById(R.id.imageview);
				img.setBackgroundDrawable(null);
				img.setImageBitmap(bitmap_forShow);
				img.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Opens the viewer on the whole list this call received, not only the
						// tapped photo.
						PictureViewerActivity.actionStart(Update_chuzu.this, (ArrayList) list, true);
					}
				});
				ImageView btnDelPic = (ImageView) view.findViewById(R.id.btnDelPic);
				btnDelPic.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mGallery.removeView(view);
						// Removing the path as well keeps deleted photos out of the path list and
						// the upload.
						imageUrls.remove(pic_path);
					}
				});
				mGallery.addView(view);
			}

		}
	}
	/**
	 * Keys are string indexes in the same order as areas, so facility tags from the server look up
	 * names here.
	 */
	public void getAllFacilities(){
		facilities.put("0","煤气/天然气");
		facilities.put("1","暖气");
		facilities.put("2","有线电视");
		facilities.put("3","宽带");
		facilities.put("4","电梯");
		facilities.put("5","电话");
		facilities.put("6","热水器");
		facilities.put("7","空调");
		facilities.put("8","冰箱");
		facilities.put("9","微波炉");
		facilities.put("10","厨具");
		facilities.put("11","洗衣机");
		facilities.put("12","床");
	}
	/**
	 * Each call starts a new task; suggestions are applied in the order the tasks finish.
	 */
	private void initData() {

		GetDataFromServer getDataFromServer=new GetDataFromServer();
		getDataFromServer.execute(path);

	}

	/**
	 * 异步任务更新调用接口
	 *
	 */
	public class SetDataToServer extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			uploadDialog.show();
			super.onPreExecute();

		}

		/**
		 * Returns the response's "code", or null when an upload fails or any exception is thrown.
		 */
		@Override
		protected String doInBackground(String... arg0) {

			JSONObject jsonObject=new JSONObject();
			JSONRPCClientTools jsonRPCClientTools=new JSONRPCClientTools();
			try {

				try {
					stit=URLEncoder.encode(title,"utf-8");
					sxq=URLEncoder.encode(xiaoqu,"utf-8");
					sadd=URLEncoder.encode(address,"utf-8");
					sdis=URLEncoder.encode(discribe,"utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				if(imageUrls != null){
					// 找出需要上传的新图片
					up_to_upaiyun_picname = FileUtils.remember(imageUrls);
					up_to_upaiyun_picname.removeAll(upaiyun_picname);
					for(int i=0;i<up_to_upaiyun_picname.size();i++){
						String newPath = FILE_SAVEPATH + up_to_upaiyun_picname.get(i);
						up_to_upaiyun_picname.set(i,newPath);
					}
					Log.i("up_to_upaiyun_picname",up_to_upaiyun_picname.toString());
				}

				if(imageUrls != null){
						picpath = "";
						for (int i = 0; i < imageUrls.size(); i++) {
							System.out.println("imageUrlssize="+imageUrls.size());
							// Each file name gets "=2" and entries are comma-joined, e.g.
							// ".../a.jpg" and ".../b.jpg" give "a.jpg=2,b.jpg=2".
							String picpath1 = imageUrls.get(i).substring(imageUrls.get(i).lastIndexOf("/") + 1) + "=2"
									+ ",";
							if (i == imageUrls.size() - 1) {
								picpath1 = imageUrls.get(i).substring(imageUrls.get(i).lastIndexOf("/") + 1) + "=2";
							}
							picpath += picpath1;
							System.out.println(picpath);
						}
						for (String picPath : up_to_upaiyun_picname) {
							// Remote name is user id, slash, file name, the same layout Setdata
							// uses when building image URLs.
							String filename = mSharedPreferenceUtil.getUserId() + "/"
									+ (picPath).substring((picPath).lastIndexOf("/") + 1);
							// 上传操作
							File file = new File(picPath);
							if (file.exists()) {
								// 文件存在则上传
								if (Uploader.uploadGallery(filename, picPath) == null) {
									return null;
								}
							}

						}
			}else{
			   jsonObject.put("path","");
		    }
				jsonObject.put("id", id);
		    	jsonObject.put("diploma",mSharedPreferenceUtil.getDiploma());
				jsonObject.put("title",stit);
				jsonObject.put("description",sdis);
				jsonObject.put("rentals",price);
				jsonObject.put("room",shi);
				jsonObject.put("office", ting);
				jsonObject.put("toilet",wei);
				jsonObject.put("area",area);
				// Overwrites any "path" put earlier with the joined file list.
				jsonObject.put("path",picpath);
				jsonObject.put("pname",sxq);
				jsonObject.put("address",sadd);
				// zlid goes as a string; decoration and towards go as int spinner positions.
				jsonObject.put("rtype_master_id",zlid+"");
				jsonObject.put("payment_master_id", "1");
				jsonObject.put("community_id", community_id);
				jsonObject.put("decoration",zxid);
				jsonObject.put("towards",cxid);
				jsonObject.put("facilities", num);

				System.out.println(jsonObject);
				String response = jsonRPCClientTools.getResponse(pathRents,
						jsonObject.toString(), "update");
				System.out.println(response);
				return new JSONObject(response).getString("code");
			} catch (Exception e) {

				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String a) {
			uploadDialog.dismiss();
			// Any other value, null included, counts as a failed update.
			if(!"160400".equals(a)){
				Toast.makeText(getApplicationContext(), "修改失败",Toast.LENGTH_LONG).show();
				return;
			}
			Toast.makeText(getApplicationContext(), "修改成功，请刷新列表",Toast.LENGTH_LONG).show();
			Intent intent = new Intent();
			intent.setClass(Update_chuzu.this, NaviActivity.class);
			app.putparam(100);
			startActivity(intent);
			finish();
			super.onPostExecute(a);

		}
	}
/**
 * 异步任务获取小区信息
 *
 */
	public class GetDataFromServer extends AsyncTask<String, String, String[]> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}



		/**
		 * Server error yields one placeholder entry, a JSONException yields an empty array,
		 * otherwise one "name;address;id" string per result.
		 */
		@Override
		protected String[] doInBackground(String... arg0) {


			JSONObject jsonObject=new JSONObject();
			JSONRPCClientTools jsonRPCClientTools=new JSONRPCClientTools();
			try {



				try {
					encodedCommunity = URLEncoder.encode(mxiaoqu.getText().toString(),"utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				jsonObject.put("diploma",mSharedPreferenceUtil.getDiploma());
				jsonObject.put("community",encodedCommunity);
				String response = jsonRPCClientTools.getResponse(path,
						jsonObject.toString(), "showCommunity");
				JSONObject resJsonObj1=new JSONObject(response);
				if(resJsonObj1.getString("code").equals("SERVERERROR")){
					autoString =new String[]{"无"};
				}else if( resJsonObj1.getJSONArray("result")!=null){
					JSONArray rexq=resJsonObj1.getJSONArray("result");
					autoString = new String[rexq.length()];
				for(int i=0;i<rexq.length();i++){
					JSONObject item = rexq.getJSONObject(i);
					System.out.println(item);
					String communityId= item.getString("id");
					String name = item.getString("name");
					String formattedAddress = item.getString("formatted_address").trim();
					// E.g. name "A", address " Road 1 " and id "42" give "A;Road 1;42".
					autoString[i] = name + ";" + formattedAddress + ";" + communityId;
					}
				}

			} catch (JSONException e1) {
				e1.printStackTrace();
				autoString = new String[]{};
			}

			return autoString;
		}

		@Override
		protected void onPostExecute(String[] autoString) {

			super.onPostExecute(autoString);
			// Suggestions are handed to mHandler, which builds the adapter.
			mHandler.obtainMessage(0, autoString).sendToTarget();

		}
	}
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Message 0 carries the suggestion array; a new adapter replaces the previous
			// suggestions.
			switch(msg.what){
			 case 0:
				 ArrayAdapter<String> adapterxq = new ArrayAdapter<String>(Update_chuzu.this,R.layout.autotext,
							(String[]) msg.obj);
				mxiaoqu.setAdapter(adapterxq);
				break;
			}
		}
	};
	//上次按返回键的时间
		private long lastClickTime=0;
	/**
	 * First press arms the timer; a second press within 2000 ms closes the screen, a later one
	 * re-arms it. E.g. presses at t and t+1500 close, at t and t+2500 show the toast again.
	 */
	@Override
	public void onBackPressed(){
		if(lastClickTime<=0){
			Toast.makeText(this, "再按一次放弃修改", Toast.LENGTH_SHORT).show();
			lastClickTime = System.currentTimeMillis();
		}else {
			long currentClickTime = System.currentTimeMillis();
			if (currentClickTime - lastClickTime < 2000) {
				finish();
			}
			else {
				Toast.makeText(this, "再按一次放弃修改", Toast.LENGTH_SHORT).show();
				lastClickTime = System.currentTimeMillis();
			}
		}
	}
}
