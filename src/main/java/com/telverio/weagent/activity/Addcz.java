/*
 * Runs a form screen for posting a rental listing, with text fields, three spinners, a facilities
 * checklist dialog, a photo strip and a community name box that offers server suggestions. Each
 * edit of the community text starts a GetDataFromServer lookup, whose suggestions reach the
 * autocomplete box through mHandler; picking one fills the name, address, coordinates and
 * community_id. Photos come back from the camera or gallery screens through onActivityResult,
 * which replaces imageUrls and redraws the strip. The finish button copies the fields into String
 * members, checks the required ones and starts SetDataToServer, which uploads the photo files,
 * sends the listing with a create call and opens NaviActivity on the success code. That task reads
 * those members, imageUrls, num, community_id and the spinner ids from its background thread.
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

public class Addcz extends Activity{
	/**
	 * Set each time the facilities dialog is built, and read by that dialog's confirm handler to
	 * get the item labels.
	 */
	private ListView areaCheckListView;//设施设备
	private EditText mtitle;//标题
	private EditText mshi;//室
	private EditText mwei;//卫
	private EditText mting;//厅
	private EditText mprice;//租金
	private EditText marea;//面积
	private AutoCompleteTextView mxiaoqu;//小区
	private EditText maddress;//位置
	private TextView mdiscribe;//描述
	private TextView msheshi;//设施

	private Spinner cx;//朝向
	private Spinner zx;//装修
	private Spinner zl;//租凭类型
	/**
	 * These hold the last spinner positions reported by the listeners in Adapter, and they stay 0
	 * until a listener runs.
	 */
	private int cxid;
	private int zxid;
	private int zlid;
	
	private String title;//标题
	private String shi;//室
	private String wei;//卫
	private String ting;//厅
	private String price;//租金
	private String area;//面积
	private String xiaoqu;//小区
	private String address;//位置
	private String discribe;//描述
	private String sheshi;//设施
	private String[] chaoxiang;
	private ArrayAdapter<String> chaoxiangAdapter;
	private String[] zulin;
	private ArrayAdapter<String> zulinAdapter;
	private String[] zhuangxiu;
	private ArrayAdapter<String> zhuangxiuAdapter;
	private String[] autoString;
	/**
	 * Comma-separated indexes into areas of the facilities confirmed in the dialog. It stays empty
	 * until the dialog's 确定 button is pressed, whatever areaState holds, and it is sent as the
	 * facilities value.
	 */
	private String num="";

	private SharedPreferences sp;
	private MyApplication app;
	private String community_id;//小区id
	private String jingdu;
	private String weidu;
	
	private LayoutInflater mInflater;
	private HorizontalScrollView horizontalScrollView;
    private LinearLayout mGallery;
    private RelativeLayout rl_take_Pic;
    
    private ImageView take_picture;//拍照
    private SelectPicPopupWindow menuWindow;// 自定义的选择图片弹出窗口
    private ImageView take_more_pic;//图库
    private ImgListUtil util;
    private ProgressDialog uploadDialog;

	private double latitude;
	private double longitude;

	/*服务器地址*/
    private String path = "http://203.0.113.10/Home/Buys/showCommunity";
    /**
     * pathRents receives the create call for the listing, while path receives the showCommunity
     * lookups.
     */
    private String pathRents = "http://203.0.113.10/Home/Rents";
    
    private SharedPreferenceUtil mSharedPreferenceUtil;  //共享参数工具类
    
    private String sxq;//小区
    private String sadd;//位置
    private String stit;//标题
    private String sdis;//描述
    
    private String picpath = "";
    
    /**
     * Each camera or gallery result replaces this list rather than adding to it, and its size also
     * tells removePicList how many thumbnails to remove.
     */
    private ArrayList<String> imageUrls = new ArrayList<String>();//图片存放列表
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.activity_addchuzu);  
    	// initview must run before Adapter and before the listeners below, because both use the
    	// views it looks up.
    	initview();
    	Adapter();
    	//控制对话框
    	uploadDialog=new ProgressDialog(this);
    	uploadDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    	uploadDialog.setMessage("正在录入...");
		uploadDialog.setCancelable(false);
		mInflater = LayoutInflater.from(this);
		sp = this.getSharedPreferences("weAgent", MODE_PRIVATE); 
		app = (MyApplication)getApplication(); 

		util = new ImgListUtil(this);

		mSharedPreferenceUtil = SharedPreferenceUtil.getInstance();
		// The util must get the preferences before either task runs, since both tasks read
		// getDiploma from it and the submit task also reads getUserId.
		mSharedPreferenceUtil.setUser(sp);//将sp的参数传递给util
		take_picture = (ImageView) findViewById(R.id.take_picture3);
		take_more_pic = (ImageView) findViewById(R.id.take_more_pic3);
		
		// itemsOnClick is a field initializer, so it is already set when the popup is built here.
		// Both the camera and gallery icons open this same popup, and the popup's buttons decide
		// which screen starts.
		menuWindow = new SelectPicPopupWindow(Addcz.this, itemsOnClick);
     		
		take_picture.setOnClickListener(new View.OnClickListener() {
			
			
			@Override
			public void onClick(View v) {
				
				//显示窗口
				menuWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	            
			}
		});
	    take_more_pic.setOnClickListener(new View.OnClickListener() {
				
				
			@Override
			public void onClick(View v) {
				
				//显示窗口
				menuWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				
			}
		});
    	TextView titleView = (TextView) findViewById(R.id.title_view);
		titleView.setText("出租房源");
		

    	//自动完成框监听事件
        mxiaoqu.addTextChangedListener(new TextWatcher() {
			
			// All three callbacks start a lookup when the box is not empty, so one keystroke can
			// launch up to three GetDataFromServer tasks; beforeTextChanged tests the text as it
			// was before the edit. Each lookup replaces the suggestion adapter when it finishes.
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				//判断是否不为空
				if(mxiaoqu.getText().toString().equals("")||mxiaoqu.getText().toString()==null){
					
				}else {
					initData();
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
					//判断是否不为空
					if(mxiaoqu.getText().toString().equals("")||mxiaoqu.getText().toString()==null){
						
					}else {
						initData();
					}
			}
			
			@Override
			public void afterTextChanged(Editable s) {
					// Any edit, including the setText calls in onItemClick, drops the chosen
					// community id before the new lookup starts.
					community_id = null;
					//判断是否不为空
					if(mxiaoqu.getText().toString().equals("")||mxiaoqu.getText().toString()==null){
						
					}else {
						initData();
					}
			}
		});
        
        //小区名自动联想事件
        mxiaoqu.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				String iwant = parent.getAdapter().getItem(position).toString();
				System.out.println(parent.getAdapter().getItem(position));
				
				// The suggestion text is built by GetDataFromServer as
				// name;address;longitude;latitude;id. Index 2 goes to jingdu and index 3 to weidu.
				// The "无" placeholder has no semicolons, so picking it leaves iw with one element
				// and changes nothing.
				String[] iw = iwant.split(";");
				if (iw.length < 5) {
					return;
				}
				// Setting the text fires afterTextChanged, which nulls community_id and starts new
				// lookups, so community_id has to be assigned after these calls, as it is below.
				mxiaoqu.setText(iw[0]);
				maddress.setText(iw[1]);
				
				jingdu = iw[2];
				weidu = iw[3];
				// community_id is only set by picking a suggestion, and any later change of the name
				// clears it, so a typed name is sent without one.
				community_id = iw[4];
			}
		});
    	
 		LinearLayout ll=(LinearLayout)findViewById(R.id.adddiscribe);
		ll.setOnClickListener(new View.OnClickListener() {
				
			@Override
			public void onClick(View view) {
				
				// The current description goes to Adddiscribe under the key message.
				// onActivityResult takes the edited text back for request 1000 when the result
				// code is 1001.
				Intent it=new Intent();
				it.putExtra("message", mdiscribe.getText().toString());
					it.setClass(getApplicationContext(), Adddiscribe.class);
					startActivityForResult(it,1000);
				}
			});
    	
    		LinearLayout lll=(LinearLayout)findViewById(R.id.ptsh);
    		// Opens the facilities checklist built in CheckBoxClickListener.
    		lll.setOnClickListener(new CheckBoxClickListener());
    	  TextView b=(TextView) findViewById(R.id.tv_save);
          b.setVisibility(View.VISIBLE);
          b.setText("完成");
          b.setTextSize(18);
          //点击完成，保存数据
          b.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				
				// The values are copied into members because SetDataToServer reads these members,
				// not the views, on its background thread.
				title= mtitle.getText().toString();//标题
				shi= mshi.getText().toString();//室
				wei= mwei.getText().toString();//卫
				ting= mting.getText().toString();//厅
				price= mprice.getText().toString();//租金
				area= marea.getText().toString();//面积
				xiaoqu= mxiaoqu.getText().toString();//小区
				address= maddress.getText().toString();//位置
				discribe= mdiscribe.getText().toString();//描述
				// The nested checks show a toast only for the first empty field, in the order
				// title, layout, rent, area, community, address. The description is not required.
				if(title.equals("")){
					Toast.makeText(Addcz.this, "标题不能为空", Toast.LENGTH_SHORT).show();
				}else {
					if (shi.equals("")||wei.equals("")||ting.equals("")) {
						Toast.makeText(Addcz.this, "户型不能为空", Toast.LENGTH_SHORT).show();
					}else {
						if (price.equals("")) {
							Toast.makeText(Addcz.this, "租金不能为空", Toast.LENGTH_SHORT).show();
						}else {
							if (area.equals("")) {
								Toast.makeText(Addcz.this, "面积不能为空", Toast.LENGTH_SHORT).show();
							}else {
								if (xiaoqu.equals("")) {
									Toast.makeText(Addcz.this, "小区不能为空", Toast.LENGTH_SHORT).show();
								}else {
									if (address.equals("")) {
										Toast.makeText(Addcz.this, "位置不能为空", Toast.LENGTH_SHORT).show();
									}
								}
							}
						}
					}
				}
				// The same fields are tested again so the submit starts only when all of them are
				// filled. A blank wei, for example, shows the layout toast and starts nothing.
				if(!title.equals("")&&!shi.equals("")&&!ting.equals("")&&!wei.equals("")&&!price.equals("")&&!area.equals("")&&!xiaoqu.equals("")
						&&!address.equals("")){
					initDataRent();
				}
			}
		});
    }
    
    //出租房源保存数据，与服务器端连接
    private void initDataRent() {
    	//连接后台 将数据保存
    	SetDataToServer setDatatoServer = new SetDataToServer();
		setDatatoServer.execute(new String[] { pathRents });
	}

    /**
     * Builds a new checklist dialog on every click, over areas with areaState as the checked
     * flags. The dialog writes each tick into areaState itself, which is why the item listener can
     * be empty and why ticks last from one opening to the next.
     */
    class CheckBoxClickListener implements View.OnClickListener {
        public void onClick(View v) {
            // 生成一个复选框对话框
            AlertDialog ad = new AlertDialog.Builder(Addcz.this)
                    .setTitle("配套设施")
                    .setMultiChoiceItems(areas, areaState,
                            new DialogInterface.OnMultiChoiceClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int whichButton, boolean isChecked) {

                                }
                            }).setPositiveButton("确定",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int whichButton) {
                                    // Both the shown text and num are rebuilt from scratch on each
                                    // confirm by walking areaState in areas order. With items 0, 4
                                    // and 12 ticked, num becomes 0,4,12 and the text lists those
                                    // three labels separated by spaces.
                                    String selected = "";
                                    num="";
                                    // 取得ListView的选择项目
                                    for (int i = 0; i < areas.length; i++) {

                                        if (areaState[i]) {
                                            // 用selected记录选择的项目
                                            selected += areaCheckListView
                                                    .getAdapter().getItem(i)
                                                    + " ";
                                            if (i==areas.length-1) {
                                            	num+=i;
											}else {
												num+=i+",";
											}
                                        } else {
                                            areaCheckListView
                                                    .getCheckedItemPositions()
                                                    .get(i, false);
                                        }
                                    }
                                    if (areaCheckListView
                                            .getCheckedItemPositions().size() > 0) {
                                        // 将选择的项目显示在设施设备条目后面
                                        msheshi.setText(selected);

									}
                                    // 销毁复选框对话框
                                    dialog.dismiss();
                                }
                            }).setNegativeButton("取消", null).create();

            // 获取mutiChocieListView
            areaCheckListView = ad.getListView();
            // 显示复选框对话框
            ad.show();
        }
    }

    /**
     * Removes the shown thumbnails while keeping child 0 of the strip, and it counts them with the
     * current imageUrls size. With three images shown it removes children 1 to 3, so it must run
     * before imageUrls is replaced.
     */
    public void removePicList() {
		mGallery = (LinearLayout) findViewById(R.id.showPicsLinearLayout3);

		if (imageUrls.size() > 0) {
			mGallery.removeViewsInLayout(1, imageUrls.size());
		}
	}
    
    //将图片切入图片列表
    public void showpic(final List<String> list) {
        
        // An empty list swaps the strip back for the take-photo layout.
        if (list.size() <= 0) {
            horizontalScrollView.setVisibility(View.GONE);
            rl_take_Pic.setVisibility(View.VISIBLE);
        } else {
        	 horizontalScrollView.setVisibility(View.VISIBLE);
        	 rl_take_Pic.setVisibility(View.GONE);
         // 将照片加入列表框
        for (String s : list) {
        	// Each path is decoded at a reduced size with the 150 and 200 arguments and then cut
        	// by ImgListUtil before it is shown.
        	Bitmap bitmap_forShow = ImgListUtil.compressBySize(s, 150, 200);
        	
            // 切图
        	bitmap_forShow = util.cutBitmap(bitmap_forShow);
             mGallery = (LinearLayout) findViewById(R.id.showPicsLinearLayout3);
             final View view = mInflater.inflate(R.layout.gallery_show_list, mGallery, false);
             ImageView img = (ImageView)view.findViewById(R.id.imageview);
             img.setImageBitmap(bitmap_forShow);
             img.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                	// Every thumbnail opens the viewer on the whole list. The cast holds because
                	// the callers pass imageUrls, which is an ArrayList.
                	PictureViewerActivity.actionStart(Addcz.this, (ArrayList<String>) list, true);
                }
            });
            // Thumbnails are appended after child 0, which matches the range removePicList
            // removes.
            mGallery.addView(view);
         }
         }
    }

    //得到JSON数据和解析JSON数据
    private void initData() {
        GetDataFromServer getDataFromServer = new GetDataFromServer();
		getDataFromServer.execute(new String[] { path });
	}
    /**
     * Finishes at once, without the two-press check that onBackPressed applies.
     */
    public void title_button(View v){
	       finish();
	    }
    
    //初始化各个控件
    public void initview() {
    	
    		 cx = (Spinner) findViewById(R.id.chaox);//朝向
    		 zx = (Spinner) findViewById(R.id.zhuangx);//装修
    		 zl= (Spinner) findViewById(R.id.zulin);//租赁方式

    		mtitle = (EditText) findViewById(R.id.titlecz);//标题
    		mshi = (EditText) findViewById(R.id.shicz);//室
    		mwei = (EditText) findViewById(R.id.weicz);//卫
    		mting = (EditText) findViewById(R.id.tingcz);//厅
    		mprice = (EditText) findViewById(R.id.pricecz);//租金
    		marea = (EditText) findViewById(R.id.areacz);//面积
    		mxiaoqu = (AutoCompleteTextView) findViewById(R.id.xiaoqucz);//小区
    		// Suggestions can appear from the first typed character.
    		mxiaoqu.setThreshold(1);
    		maddress = (EditText) findViewById(R.id.addresscz);//位置
    		mdiscribe = (TextView) findViewById(R.id.discribecz);//描述
			msheshi = (TextView) findViewById(R.id.sheshi);//设施
			mGallery = (LinearLayout) findViewById(R.id.showPicsLinearLayout3);
	        rl_take_Pic = (RelativeLayout) findViewById(R.id.rl_take_Pic3);
	        horizontalScrollView = (HorizontalScrollView) findViewById(R.id.gallery3);
    		
    	}
    //将数据填到下拉菜单中
    public void Adapter(){
    	//朝向  
    	chaoxiang = getResources().getStringArray(R.array.chaoxiang);
    	chaoxiangAdapter  = new ArrayAdapter<String>(this,R.layout.spinners,chaoxiang);
    	chaoxiangAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    	cx.setAdapter(chaoxiangAdapter);
    	cx.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				
				cxid = position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
    	//租赁方式
    	zulin = getResources().getStringArray(R.array.zulinarr);
    	zulinAdapter  = new ArrayAdapter<String>(this,R.layout.spinners,zulin);
    	zulinAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    	zl.setAdapter(zulinAdapter);
    	zl.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				
				// The rental type is stored one-based, so the first entry sends 1. The orientation
				// and decoration positions are sent zero-based.
				zlid = position+1;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
    	
    //装修
    	zhuangxiu = getResources().getStringArray(R.array.zxarr);
    	zhuangxiuAdapter  = new ArrayAdapter<String>(this,
    		R.layout.spinners,zhuangxiu);
    	zhuangxiuAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    	zx.setAdapter(zhuangxiuAdapter);
    	zx.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				zxid = position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			
			}
		});
    }
    
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results are told apart by the request codes used when starting Adddiscribe (1000),
		// CameraActivity (2000) and ImgListActivity (3000).
		switch (requestCode) {
		
		case 1000:
			if (resultCode == 1001) {
				String datadis = data.getStringExtra("result");
				mdiscribe.setText(datadis);
			}
			break;
		case 2000:// 拍照
			if (resultCode == RESULT_OK) {
				if (resultCode == RESULT_OK) {
					
					// The old thumbnails are removed while imageUrls still holds the old list,
					// because removePicList counts with it.
					removePicList();
					imageUrls = data.getExtras().getStringArrayList("pic_name");
					showpic(imageUrls);
				}
			}
			break;
		case 3000:// 面板添加
			if (resultCode == RESULT_OK) {
				removePicList();
				imageUrls = data.getExtras().getStringArrayList("pic_names");
				/*
				 * 重新命名并保存
				 */
				imageUrls = util.RenameAndSave(imageUrls);
				// imageUrls now holds the list that RenameAndSave returned, so these paths are the
				// ones shown and later uploaded.
				showpic(imageUrls);
			}
			break;
		default:
			break;
		}
	
	}
    
    //获取小区联想数据的服务器连接
    public class GetDataFromServer extends AsyncTask<String, String, String[]> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String[] doInBackground(String... arg0) {

			// Sends the URL-encoded community text and the diploma to showCommunity, then turns
			// the reply into suggestion strings.
			JSONObject jsonObject = new JSONObject();
			try {
				try {
					// This reads the view from the background thread. The lookup keeps the name and
					// address in its own variables, so it never changes the xiaoqu and address
					// fields that the submit task sends.
					String xiaoqu= mxiaoqu.getText().toString();
					encodedCommunity = URLEncoder.encode(xiaoqu, "utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				// 添加参数
				jsonObject.put("diploma", mSharedPreferenceUtil.getDiploma());
				jsonObject.put("community", encodedCommunity);
				JSONRPCClientTools jsonrpcClient = new JSONRPCClientTools();
				String response = jsonrpcClient.getResponse(path,
						jsonObject.toString(), "showCommunity");
				JSONObject resJsonObj = new JSONObject(response);
				System.out.println(resJsonObj);
				// A SERVERERROR code yields the single entry 无, and a JSON error yields an empty
				// array, which clears the suggestions.
				if (resJsonObj.getString("code").equals("SERVERERROR")) {
					autoString = new String[] {"无"};
				} else {
					if (resJsonObj.getJSONArray("result") != null) {
						JSONArray rexq = resJsonObj.getJSONArray("result");
						System.out.println(rexq);
						autoString = new String[rexq.length()];
						for (int i = 0; i < rexq.length(); i++) {
							JSONObject resultObj = rexq.getJSONObject(i);
							String xiaoqu = resultObj.getString("name");
							String address = ((resultObj.getString("formatted_address")).trim());

							// These write the activity fields too, so after a lookup longitude and
							// latitude hold the values of its last result.
							longitude = resultObj.getDouble("longitude");
							latitude = resultObj.getDouble("latitude");
							// For a result named A at address B with longitude 116.4, latitude
							// 39.9 and id 7, the entry becomes A;B;116.4;39.9;7.
							String community_id = resultObj.getString("id");
							//格式：小区；地址；经度；纬度；id
							autoString[i] = xiaoqu + ";" + address+";"+longitude+";"+latitude+";"+community_id;
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				autoString = new String[] {};
			}
			return autoString;

		}

		@Override
		protected void onPostExecute(String[] autoString) {
			super.onPostExecute(autoString);
			// The handler gets this lookup's own suggestions in the message, not the autoString
			// field that a later lookup may be refilling.
			mHandler.obtainMessage(0, autoString).sendToTarget();
		}

	}

	
	// 地址自动完成框
	private Handler mHandler = new Handler() {
		// Runs on the main thread and replaces the box's adapter with a new one over the delivered
		// array. Only what 0 is handled.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				//将获取到的小区名称赋值给自动完成框中
		        ArrayAdapter<String> adapterxq = new ArrayAdapter<String>(Addcz.this,
		        		R.layout.autotext,(String[]) msg.obj);
		        
				mxiaoqu.setAdapter(adapterxq);
				break;

			}
		};
	};
	
		/**
		 * Holds the last URL-encoded community text, which only the lookup task writes and reads.
		 */
		private String encodedCommunity;
    public class SetDataToServer extends AsyncTask<String, String, String> {

    	@Override
    	protected void onPreExecute() {
    		// The spinner dialog cannot be cancelled, so the form stays blocked until
    		// onPostExecute dismisses it.
    		uploadDialog.show();
    		super.onPreExecute();
    	}
    	
		@Override
		protected String doInBackground(String... arg0) {
			JSONObject jsonObject = new JSONObject();
			try {
				try {
					// Only the title, community, address and description are URL-encoded. Rent,
					// room counts and area go out as typed.
					stit = URLEncoder.encode(title, "utf-8");
					sxq = URLEncoder.encode(xiaoqu, "utf-8");
					sadd = URLEncoder.encode(address, "utf-8");
					sdis = URLEncoder.encode(discribe, "utf-8");
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				
				/*
				 * 取出文件名，拼接成字符串，以逗号分隔
				*/
				picpath = "";
				if (imageUrls != null) {
					
					// Each file name after the last slash gets =2 appended, and every entry but
					// the last also gets a comma. With /x/a.jpg and /x/b.jpg, picpath becomes
					// a.jpg=2,b.jpg=2.
					for (int i = 0; i < imageUrls.size();i++) {
						String picpath1 = imageUrls.get(i).substring(imageUrls.get(i).lastIndexOf("/") + 1)+"=2"+",";
						if (i == imageUrls.size()-1) {
							picpath1 = imageUrls.get(i).substring(imageUrls.get(i).lastIndexOf("/") + 1)+"=2";
						}
						// picpath is a field, cleared above, so a second submit from this instance
						// sends only the current names.
						picpath += picpath1;
					}
					
					/*
				     * 循环上传多张拍摄照片
				     */
			        for (String url:imageUrls) {
			        	/* 保存到子目录 */
			        	String saveKey = mSharedPreferenceUtil.getUserId()+"/"+url.substring(url.lastIndexOf("/") + 1);
			            File imageFile = new File(url);
			            
			            // Only files that exist are uploaded, each under the user id plus its own
			            // file name, which are the same names picpath lists.
			            if (imageFile.exists()) {
			                // 上传多张照片
			                String result = Uploader.uploadGallery(saveKey, url);
			                System.out.println(result);
			                // A null upload result ends the task before the create call, so
			                // onPostExecute reports failure and the listing is not sent.
			                if (result == null) {
			                	return null;
			                }
			            }
			        }
					
				} else {
					jsonObject.put("path", "");
				}
				// 添加参数
				jsonObject.put("diploma", mSharedPreferenceUtil.getDiploma());
				jsonObject.put("title", stit);//标题
				jsonObject.put("description", sdis);//描述
				jsonObject.put("rentals", price);//租金
				jsonObject.put("room", shi);//室
				jsonObject.put("office", ting);//厅
				jsonObject.put("toilet", wei);//卫
				jsonObject.put("area", area);//面积
				jsonObject.put("path", picpath);//图片路径
				jsonObject.put("pname", sxq);//小区
				jsonObject.put("address", sadd);//地址
				// The rental and payment ids go as strings, while decoration and towards go as
				// numbers.
				jsonObject.put("rtype_master_id", ""+zlid);//出租类型
				jsonObject.put("payment_master_id", "1");//付款方式
				// When no suggestion was picked, community_id is null, and org.json's put then
				// leaves the key out of the request.
				jsonObject.put("community_id", community_id);
				jsonObject.put("decoration", zxid);//装修
				jsonObject.put("towards", cxid);//朝向
				jsonObject.put("facilities", num);//设施
				
				System.out.println(jsonObject);

				JSONRPCClientTools jsonrpcClient = new JSONRPCClientTools();
				String response = jsonrpcClient.getResponse(pathRents,
						jsonObject.toString(), "create");
				System.out.println(response);
				// Returns the server's code string. Any exception, including a reply that is not
				// JSON, ends in null.
				return new JSONObject(response).getString("code");
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;

		}

		@Override
		protected void onPostExecute(String result) {
			uploadDialog.dismiss();
			// A listing the server did not create keeps the form open for another try.
			if (!"160300".equals(result)) {
				Toast.makeText(Addcz.this, "录入失败", Toast.LENGTH_SHORT).show();
				return;
			}
			
			Intent intent = new Intent();
			//录入结束后跳转到NaviActivity
			intent.setClass(Addcz.this, NaviActivity.class);
			// The parameter is set on the application before NaviActivity starts, and then this
			// form finishes so back does not return to it.
			app.putparam(300);
			startActivity(intent);
			finish();
			super.onPostExecute(result);
		}

	}
    private long lastClickTime=0;//用于记录最后一次点击返回键的时间
	
	/*	接收弹出窗口中的点击结果，获取到按钮选项，进行下一步操作*/
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {
	 
		// The popup is closed first. The chosen button starts CameraActivity or ImgListActivity
		// with the current imageUrls, each under its own extra key, and the result comes back to
		// onActivityResult.
		public void onClick(View v) {
			
			menuWindow.dismiss();
			switch (v.getId()) {
			case R.id.tv_take_photo://拍照
				
				Intent i = new Intent();		
				i.putStringArrayListExtra("imageUrls", imageUrls);
				i.setClass(getApplicationContext(), CameraActivity.class);
				startActivityForResult(i, 2000);
				break;
			case R.id.tv_pick_photo://照片库
				Intent intent_pick = new Intent();
				//ImgLIst类
				intent_pick.setClass(Addcz.this, ImgListActivity.class);
				intent_pick.putStringArrayListExtra("imgUrls", imageUrls);
				startActivityForResult(intent_pick, 3000);
				break;
			default:
				break;
			}
 
		} 
	};
	
	public void onBackPressed() {


		// A zero lastClickTime marks the first press. A press less than 2000 ms after the last one
		// finishes the form. A press 2500 ms later shows the toast again and restarts the window.
		if (lastClickTime<=0) {
			//第一次执行
			Toast.makeText(this, "再按一次放弃发布", Toast.LENGTH_SHORT).show();
			 lastClickTime =  System.currentTimeMillis();
		}else {
			//第二次执行
			long currentClickTime = System.currentTimeMillis();
			//比较时间 
			if(currentClickTime-lastClickTime<2000){
				
				this.finish();//退出
				
			}else {
				Toast.makeText(this, "再按一次放弃发布", Toast.LENGTH_SHORT).show();
				lastClickTime = System.currentTimeMillis();
			}
		}
	}
	/*配置设施的条目*/
private String[] areas={
		"煤气/天然气",
		"暖气",
		"有线电视",
		"宽带",
		"电梯",
		"电话",
		"热水器",
		"空调",
		"冰箱",
		"微波炉",
		"厨具",
		"洗衣机",
		"床",
};
/**
 * The initial ticks for the 13 entries of areas, all set, which the dialog then updates in place.
 * This array must keep the same length as areas, since the confirm loop indexes it up to
 * areas.length.
 */
private boolean[] areaState = {
        true,true,true,true,true,true,true,true,true,true,true,true,true
};
}
