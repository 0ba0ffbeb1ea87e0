/*
 * Shows the detail screen for one listing. onCreate reads the listing id, type and request path
 * from the launching intent, then starts a GetDataForDetail fetch with this activity registered as
 * its handler; the handle() callback fills the views from the fetched map. The request path is
 * compared against three fixed paths to choose a wanted, rent or second-hand layout and the image
 * base for the carousel. Block, collect and call actions run network calls on plain threads and
 * report result codes to mHandler, which shows toasts on the UI thread. A strip of views is moved
 * between two parent layouts as the scroll offset crosses the bottom of the image pager.
 */
package com.telverio.weagent.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.imbryk.viewPager.LoopViewPager;
import com.telverio.weagent.R;
import com.telverio.weagent.adapter.LoopViewPagerAdapter;
import com.telverio.weagent.ui.WritePhonePopupWindow;
import com.telverio.weagent.util.ACache;
import com.telverio.weagent.util.HandleResponseCode;
import com.telverio.weagent.util.RequestServer;
import com.telverio.weagent.util.SharedPreferenceUtil;
import com.telverio.weagent.util.Util;
import com.telverio.weagent.util.net.GetDataForDetail;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RadarDetailActivity extends Activity implements GetDataForDetail.HandleData,
		View.OnClickListener {
	// 接收数据的共享集合
	private GetDataForDetail detail = null;
	/**
	 * Empty until initViewAfterData replaces it with the fetched map; every field shown on screen
	 * is read from here by key.
	 */
	private Map<String, Object> map = new HashMap<String, Object>();
	private String TITLE_STRING = "";
	private String id = "";
	protected String typeId = "";
	private Intent intent;
	private TextView txt_ContactName;
	private TextView txt_ContactPhone;
	private TextView txt_TrustDegree;
	private TextView txt_CollectNum;
	private TextView txt_ClickNum;
	private TextView txt_CallNum;
	private TextView txt_BlockNum;
	private TextView viewPageNum;
	private TextView txt_Address;
	private TextView txt_PublishTime;
	private TextView txt_Discribe;
	private TextView txt_CallPhone;
	private TextView txt_Distance;
	private ImageView img_ContactPhone;
	/**
	 * Holds the return value of Util.setPicturePhone; when it is true, the call text gets this
	 * activity as its click listener.
	 */
	private boolean dialClickable = true;
	/**
	 * Set from the intent and compared by exact equality against three fixed paths to choose the
	 * layout and the image URL base.
	 */
	public String REQUEST_DETAIL_PATH = "";
	private AlertDialog Dia_blockMention;
	private RatingBar highRatingBar;
	private RatingBar middleRatingBar;
	private RatingBar lowRatingBar;
	private String longitude = "";
	private String latitude = "";
	private List<String> listUrl;
	private LoopViewPager loopViewPager;
	private String trust_degree = "";
	private CheckBox chk_Collect;
	private boolean isShieldCollection = false; //判断是否在屏蔽页面收藏
	/**
	 * Derived from the request path and used as part of the phone-record cache keys that callPhone
	 * clears.
	 */
	private String JsonContentType = "";
	/**
	 * Taken from the map when the listing is already collected, or from the "result" field of an
	 * add-collection response; the delete request needs it.
	 */
	private String collectId = "";
	private ScrollView myScrollView;
	/**
	 * Bottom edge of the image pager, measured in onWindowFocusChanged; scroll offsets at or above
	 * it pin the strip to the top.
	 */
	private  int layoutTopPosition;
	/**
	 * call is viewChild's starting parent and view_top is the parent it is pinned to;
	 * handleViewPosition moves it between the two.
	 */
	private RelativeLayout call;
	private RelativeLayout view_top;
	private RelativeLayout viewChild;
	/**
	 * Message code for the scroll-polling loop; it must not clash with the result codes 0 to 3 and
	 * 10 to 13 that share mHandler's switch.
	 */
	private static final int HANDLE_VIEW_CHILD_POSITION = 4;
	// 屏蔽提示
	private static final String BLOCK_RECORD = "举报房源";
	private static final String SURE_TO_BLOCK_RECORD = "举报房源";
	private static final String BLOCK_THIS_RECORD= "举报这条记录";
	private static final String CONFIRM_BLOCK = "确定";
	private static final String CANCEL_BLOCK = "取消";
	private static final String COLLECT_SUCCESS_MENTION = "收藏成功";
	private static final String COLLECT_FAIL_MENTION = "收藏失败";
	private static final String CANCEL_COLLECT_SUCCESS_MENTION = "取消收藏成功";
	private static final String CANCEL_COLLECT_FAIL_MENTION = "取消收藏失败";
	private static final String LINK_SERVER_ERROR_MENTION = "服务器连接错误";
	private static final String BLOCK_FAIL_MENTION = "举报失败";
	private static final String BLOCKED_EARLIER_MENTION = "该房源已被举报过";
	private static final String BLOCKED_HOUSE_MENTION = "该房源已被举报";
	/**
	 * Result codes returned by HandleResponseCode and dispatched by mHandler to pick a toast or a
	 * button label.
	 */
	private static final int COLLECT_SUCCESS =10;
	private static final int COLLECT_FAIL =11;
	private static final int CANCEL_COLLECT_SUCCESS =12;
	private static final int CANCEL_COLLECT_FAIL =13;
	private static final int BLOCK_SUCCESS =0;
	private static final int BLOCK_FAIL =2;
	private static final int BLOCKED_EARLIER =1;
	private static final int LINK_SERVER_ERROR =3;
	/**
	 * Read once, when the class is initialized, and used as the prefix of the phone-record cache
	 * keys.
	 */
	private static String USER_ACCOUNT_NUM =SharedPreferenceUtil.getInstance().getUserAccount(); 
	
	/**
	 * Built on the thread that creates the activity, so the background threads below post their
	 * result codes here to touch views and show toasts on the UI thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case BLOCK_SUCCESS:
				Button b = (Button)RadarDetailActivity.this.findViewById(R.id.btn_block);
				b.setText(BLOCK_THIS_RECORD);
				break;
			case BLOCKED_EARLIER:
				Toast.makeText(RadarDetailActivity.this,
						BLOCKED_EARLIER_MENTION, Toast.LENGTH_SHORT).show();
				break;
			case BLOCK_FAIL:
				Toast.makeText(RadarDetailActivity.this, BLOCK_FAIL_MENTION,
						Toast.LENGTH_SHORT).show();
				break;
			case LINK_SERVER_ERROR:
				Toast.makeText(RadarDetailActivity.this,
						LINK_SERVER_ERROR_MENTION, Toast.LENGTH_SHORT).show();
				break;
			case COLLECT_SUCCESS :
				Toast.makeText(RadarDetailActivity.this,
						COLLECT_SUCCESS_MENTION, Toast.LENGTH_SHORT).show();
				break;
			case COLLECT_FAIL :
				Toast.makeText(RadarDetailActivity.this,
						COLLECT_FAIL_MENTION, Toast.LENGTH_SHORT).show();
				break;
			case CANCEL_COLLECT_SUCCESS :
				Toast.makeText(RadarDetailActivity.this,
						CANCEL_COLLECT_SUCCESS_MENTION, Toast.LENGTH_SHORT).show();
				break;
			case CANCEL_COLLECT_FAIL :
				Toast.makeText(RadarDetailActivity.this,
						CANCEL_COLLECT_FAIL_MENTION, Toast.LENGTH_SHORT).show();
				break;	
			case HANDLE_VIEW_CHILD_POSITION :
				// Re-posts itself every 5 ms, moving the strip each time, for as long as the
				// scroll offset differs from lastPosition, which only the touch listener updates.
				int scrollY = myScrollView.getScrollY();
				if(scrollY != lastPosition){
					handleViewPosition(scrollY);
					sendEmptyMessageDelayed(HANDLE_VIEW_CHILD_POSITION,5);
				}
				break;
		}
	}
	};

	private WritePhonePopupWindow phonePopupWindow;
	
	/**
	 * Scroll offset recorded at the latest touch event on the scroll view.
	 */
	private int lastPosition;
	private ACache aCache;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail_new);

		// initView must run first because initData uses chk_Collect and the views found there.
		initView();
		initData();
		initDialogs();
	}

	

	/**
	 * 初始化数据
	 */
	private void initData() {
		aCache = ACache.get(this);
		// Registered before execute so the fetch's callback reaches this instance.
		GetDataForDetail.handle = RadarDetailActivity.this;
		intent = this.getIntent();
		id = intent.getStringExtra("id");
		// Only the value "radar" makes the collect checkbox visible.
		isShieldCollection = intent.getStringExtra("client_or_radar").equals("radar");
		
		if(isShieldCollection){
			chk_Collect.setVisibility(View.VISIBLE);
		}
		
		typeId = intent.getStringExtra("typeId");
		TITLE_STRING = intent.getStringExtra("title_string");
		REQUEST_DETAIL_PATH = intent.getStringExtra("request_detail_path");
		// Wanted listings show no images, so the image frame is hidden.
		if(REQUEST_DETAIL_PATH.equals("http://203.0.113.10/Home/Wanted")){
			findViewById(R.id.frame_img).setVisibility(View.GONE);
		}
		JsonContentType = Util.getJsonContentType(REQUEST_DETAIL_PATH);
		((TextView) findViewById(R.id.title_view)).setText(TITLE_STRING);
		GetDataForDetail getDataForDetail = new GetDataForDetail(
				RadarDetailActivity.this, REQUEST_DETAIL_PATH);
		getDataForDetail.execute(id);
		// Kept so initViewAfterData can read the fetched map once the callback arrives.
		detail = getDataForDetail;
	}

	/**
	 * 初始化view
	 */
	private void initView() {
		txt_ContactName = (TextView) findViewById(R.id.contact_name);
		txt_ContactPhone = (TextView) findViewById(R.id.contact_phone);
		txt_TrustDegree = (TextView) findViewById(R.id.trust_degree);
		txt_CallNum = (TextView) findViewById(R.id.call_num);
		txt_ClickNum = (TextView) findViewById(R.id.click_num);
		txt_BlockNum = (TextView) findViewById(R.id.block_num);
		txt_CollectNum = (TextView) findViewById(R.id.collect_num);
		txt_Address = (TextView) findViewById(R.id.address);
		txt_Distance = (TextView) findViewById(R.id.distance);
		txt_PublishTime = (TextView) findViewById(R.id.tv_publish_time);
		txt_Discribe = (TextView) findViewById(R.id.discribe);
		loopViewPager = (LoopViewPager) findViewById(R.id.ads_vp);
		txt_CallPhone = (TextView) findViewById(R.id.call_phone);
		txt_CallPhone.setOnClickListener(this);
		img_ContactPhone = (ImageView) findViewById(R.id.img_contact_phone);
		findViewById(R.id.btn_block).setOnClickListener(this);
		findViewById(R.id.footprint).setOnClickListener(this);
		chk_Collect = (CheckBox)findViewById(R.id.chk_collect);
		highRatingBar = (RatingBar) findViewById(R.id.HighRatingbar);
		middleRatingBar = (RatingBar) findViewById(R.id.MiddleRatingBar);
		lowRatingBar = (RatingBar) findViewById(R.id.LowRatingBar);
		viewPageNum = (TextView) findViewById(R.id.detail_big_image_image_count);
		myScrollView = (ScrollView) findViewById(R.id.scroll);
		view_top= (RelativeLayout) findViewById(R.id.view_top);
		call = (RelativeLayout) findViewById(R.id.call);
		viewChild = (RelativeLayout) findViewById(R.id.view_handle);
		initPopupWindow();
	}
	/**
	 * Public and takes a View, which is the signature a layout onClick attribute needs; it closes
	 * the screen.
	 */
	public void title_button(View target){
		finish();
	}
	
	@Override
	public void handle(){
		// Order matters: initViewAfterData replaces map and sets trust_degree before
		// handleDataAfterReceive reads them.
		initViewAfterData();
		handleDataAfterReceive();
	}
	/**
	 * 设置数据
	 */
	private void handleDataAfterReceive() {
		
		if(REQUEST_DETAIL_PATH.equals("http://203.0.113.10/Home/Wanted")){
			initViewForWanted();
			
			// Wanted listings have no carousel and get no scroll listener, so the strip is moved
			// to the top parent once and stays there.
			call.removeView(viewChild);
			view_top.addView(viewChild);
			
		}else{
		String distance = intent.getStringExtra("distanceOfTwoPoint");
		// The distance comes from the intent as a string and is shown with a unit suffix.
		txt_Distance.setText(distance + "米");

		//手指触摸事件监听
		initScrollViewTouchListener();
	
		listUrl = new ArrayList<String>();
		// pic_url2 is a semicolon-separated list; for example "a.jpg;b.jpg" yields two URLs, each
		// built from the base, the name and a size suffix. If the path matches neither branch,
		// listUrl stays empty and the counter reads "1 / 0".
		String[] pic_url = ((String) map.get("pic_url2")).split(";");
		if (REQUEST_DETAIL_PATH
				.equals("http://203.0.113.10/Home/RentResources")) {
			initViewForRent();
			for (int i = 0; i < pic_url.length; i++) {
				listUrl.add("http://images.example/xd/htw_houses_xd/"
						+ pic_url[i] + "!320X180");
			}
		} else if (REQUEST_DETAIL_PATH
				.equals("http://203.0.113.10/Home/SecondHouses")) {
			initViewForSecond();
			for (int i = 0; i < pic_url.length; i++) {
				listUrl.add("http://images.example/xd/htw_secondhouses_xd/"
						+ pic_url[i] + "!320X180");
			}
		}

		LoopViewPagerAdapter loopViewPagerAdapter = new LoopViewPagerAdapter(
				this, listUrl, true, false,false);
		loopViewPager.setAdapter(loopViewPagerAdapter);
		Log.i("loopviewpager", "loaded");
		initViewPager(listUrl.size());
		}
		// 更改评星颜色和数量
		Util.setStarNumColor(this, highRatingBar, middleRatingBar, lowRatingBar,
				txt_TrustDegree, trust_degree);
		//判断客户的电话是否加密
		if(Util.isMobileNum(txt_ContactPhone.getText().toString())){
			txt_ContactPhone.setVisibility(View.VISIBLE);
		}else{
			//非正常电话，点击拨打时弹出输入号码窗口
			txt_CallPhone.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Scrolls by a fixed offset and pins the strip as if the offset were 400,
					// which takes effect only when layoutTopPosition is 400 or less. The popup
					// then opens at the bottom of the screen.
					myScrollView.scrollTo(0, 370);
					handleViewPosition(400);
					phonePopupWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				}

				
			});
			
		}	
	}
	//初始化弹出窗口
	private void initPopupWindow(){
		//输入电话号码之后回调到此处
		phonePopupWindow = new WritePhonePopupWindow(this, new WritePhonePopupWindow.CallPhoneBackListener() {
			
			@Override
			public void callphone(String phoneNum) {
				callPhone(phoneNum);
			}
		});

	}
	//适配求购页面
	private void initViewForWanted() {
		//标题
		findViewById(R.id.wanted_page_title).setVisibility(View.VISIBLE);
		// Wanted layout: reveals its title block and fills four fields from the map, with the rent
		// shown with a unit suffix.
		setText((TextView) findViewById(R.id.publishtype_wanted),(String) map.get("contact_type"));
		txt_Distance.setVisibility(View.GONE);
		setText((TextView) findViewById(R.id.rent_wanted),(String) map.get("rent") + " 元 ");
		setText((TextView) findViewById(R.id.house_type_wanted),(String) map.get("housetype"));
		setText((TextView) findViewById(R.id.title),(String) map.get("title"));
	}
	//适配出租页面
	private void initViewForRent() {		
		// Rent layout: reveals its title block and fills the rent-specific fields, adding unit
		// suffixes to rent and area.
		findViewById(R.id.rent_page_title).setVisibility(View.VISIBLE);
		setText((TextView) findViewById(R.id.tv_page_title_rent),(String) map.get("page_title"));
		setText((TextView)findViewById(R.id.payment) ,(String) map.get("payment"));
		setText((TextView)findViewById(R.id.rent) ,(String) map.get("rent") + " 元 ");
		setText((TextView)findViewById(R.id.contact_type) ,(String) map.get("contact_type"));
		setText((TextView)findViewById(R.id.rent_type)   ,(String) map.get("rent_type"));	
		setText((TextView)findViewById(R.id.area)        ,(String) map.get("area") + "平米");
		setText((TextView)findViewById(R.id.decorate)    ,(String) map.get("decorate")   );
		setText((TextView)findViewById(R.id.house_type)  ,(String) map.get("house_type") );
		setText((TextView)findViewById(R.id.direction)   ,(String) map.get("direction")  );
		setText((TextView)findViewById(R.id.floor)       ,(String) map.get("floor")      );
		setText((TextView)findViewById(R.id.house)       ,(String) map.get("house")      );
	}
	//适配二手页面
	private void initViewForSecond() {
		// Second-hand layout: reveals its title block and fills the house fields, adding unit
		// suffixes to area and price.
		findViewById(R.id.second_page_title).setVisibility(View.VISIBLE);
		setText((TextView) findViewById(R.id.tv_page_title_second),(String) map.get("page_title") );
		setText((TextView)findViewById(R.id.house_type),(String) map.get("house_type"));
		setText((TextView)findViewById(R.id.area_second),(String) map.get("area") + "平米");
		setText((TextView)findViewById(R.id.price_second),(String) map.get("price") + "  万");
		setText((TextView)findViewById(R.id.direction),(String) map.get("direction"));
		setText((TextView)findViewById(R.id.floor),(String) map.get("floor"));
		setText((TextView)findViewById(R.id.house),(String) map.get("house"));
		setText((TextView)findViewById(R.id.decorate),(String) map.get("decorate"));
	}

	/**
	 * 设置数据
	 */
	private void initViewAfterData() {
		map = detail.getMap();
		// The boolean returned by Util.setPicturePhone decides whether tapping the call text goes
		// through onClick to dial.
		dialClickable = Util.setPicturePhone((String)map.get("phone"), img_ContactPhone, txt_ContactPhone);
		if (dialClickable)
			txt_CallPhone.setOnClickListener(this);
		map = detail.getMap();
		dialClickable = Util.setPicturePhone((String) map.get("phone"),
				img_ContactPhone, txt_ContactPhone);
		if (dialClickable)
			txt_CallPhone.setOnClickListener(this);
		// "1" means this user has already collected the listing; the key must be present in the
		// map.
		boolean isCollect = (map.get("isCollect").equals("1"));
		// The checkbox state is set inside initListener before its listener is attached, so
		// restoring it does not send a collect request.
		initListener(chk_Collect,isCollect);
		longitude = (String) map.get("longitude");
		latitude = (String) map.get("latitude");
		trust_degree = (String) map.get("trust_degree");
		setText(txt_ContactName,(String) map.get("name")); 
		setText(txt_ContactPhone,(String) map.get("phone"));
		setText(txt_TrustDegree,trust_degree);
		setText(txt_CallNum,(String) map.get("call_num"));
		setText(txt_BlockNum,(String) map.get("block_num"));
		setText(txt_ClickNum,(String) map.get("click_num"));
		setText(txt_CollectNum,(String) map.get("collect_num"));
		setText(txt_Address,(String) map.get("address"));
		setText(txt_PublishTime,(String) map.get("publish_time"));
		setText(txt_Discribe,(String) map.get("discribe"));
	}
	private void setText(TextView txt,String content){
		txt.setText(content);
	}

	private void initDialogs() {
		// Confirming sends the block request on a new thread and posts the code mapped by
		// HandleResponseCode. A JSONException is only printed, so no message is sent in that case.
		Dia_blockMention = new AlertDialog.Builder(this)
				.setPositiveButton(CONFIRM_BLOCK,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								new Thread() {
									public void run() {
										JSONObject object = RequestServer
												.createBlock(typeId, id);
										try {
											String code = object
													.getString("code");
											mHandler.sendEmptyMessage(HandleResponseCode
													.handleBlockCode(code));
										} catch (JSONException e) {
											e.printStackTrace();
										}
									};
								}.start();
							}
						})
				.setNegativeButton(CANCEL_BLOCK,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								Dia_blockMention.dismiss();
							}
						}).setTitle(BLOCK_RECORD).setMessage(SURE_TO_BLOCK_RECORD).create();
	}

	// 初始化viewpager
	private void initViewPager(final int length) {

		findViewById(R.id.linear).setVisibility(View.VISIBLE);
		// The counter starts at the first page. onPageSelected adds one to the position, so
		// position 2 of 5 shows "3 / 5".
		viewPageNum.setText("1" + " / " + length);
		
		// 切换图片时同时切换页码
		loopViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				viewPageNum.setText((position + 1) + " / " + length);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	/**
	 * Each toggle starts a new thread. Checking sends an add-collection request and stores the
	 * returned result as collectId. Unchecking sends a delete request with the current collectId.
	 * Any exception is only printed, so no toast appears.
	 */
	private void initListener(CheckBox chk_Collect,boolean isCollect) {
		// 设置checkbox状态
		chk_Collect.setChecked(isCollect);
		if (isCollect) {
			collectId = (String) map.get("collectId");
		}
		chk_Collect
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							final boolean isCheckedBoolean) {
						new Thread() {
							public void run() {
								try {
									if (isCheckedBoolean) {
										// 添加收藏
										JSONObject responseJsonObject = RequestServer
												.createCollection(typeId, id);
										mHandler.sendEmptyMessage(HandleResponseCode
												.handleCollectCode(responseJsonObject
														.getString("code")));
										// 获取添加收藏返回的json中的 result字段值
										collectId = responseJsonObject
												.getString("result");
									} else {
										// 取消收藏
										JSONObject responseJsonObject = RequestServer
												.deleteCollectionItemInRadar(
														collectId,
														RadarDetailActivity.this);
										mHandler.sendEmptyMessage(HandleResponseCode
												.handleCancelCollectCode(responseJsonObject
														.getString("code")));
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							};
						}.start();
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.call_phone:
			callPhone(txt_ContactPhone.getText().toString());
			break;
		case R.id.btn_block:

			// "1" means the listing was already reported, so only a toast is shown; otherwise the
			// confirm dialog opens.
			if (map.get("isBlock").equals("1")) {
				Toast.makeText(RadarDetailActivity.this, BLOCKED_HOUSE_MENTION,
						Toast.LENGTH_SHORT).show();
			} else
				Dia_blockMention.show();
			break;
		case R.id.footprint:
			// The route screen receives the coordinates as the strings taken from the map.
			Intent toMyLocation = new Intent();
			toMyLocation.putExtra("longitude", longitude);
			toMyLocation.putExtra("latitude", latitude);
			toMyLocation.setClass(RadarDetailActivity.this, RouteActivity.class);
			startActivity(toMyLocation);
			break;
		}
	}
	/**
	 * Starts ACTION_CALL, which needs the CALL_PHONE permission. It then clears the cached
	 * phone-record pages, whose keys are the account, a fixed label, the content type and an
	 * index. The loop starts at index 0 and stops at the first missing entry: if indexes 0 to 2
	 * exist, three entries are removed. Last, it reports the call on a new thread.
	 */
	public void callPhone(String phoneNum) {
		Intent intent = new Intent(Intent.ACTION_CALL,
				Uri.parse("tel:" + phoneNum));
		startActivity(intent);
		int i =0;
			while(aCache.getAsJSONArray(USER_ACCOUNT_NUM+"ResponseForPhoneRecord"+JsonContentType+i)!=null){
				aCache.remove(USER_ACCOUNT_NUM+"ResponseForPhoneRecord"+JsonContentType+i);
				i++;
			}
		new Thread() {
			public void run() {
				RequestServer.createPhoneCall(id, typeId);
			};
		}.start();

	}
	

    @Override  
    public void onWindowFocusChanged(boolean hasFocus) {  
        super.onWindowFocusChanged(hasFocus);  
        // View bounds are set only after layout, so the pager's bottom is measured when the window
        // gains focus rather than in onCreate.
        if(hasFocus){  
             layoutTopPosition = findViewById(R.id.ads_vp).getBottom();  
}
    }


	/**
	 * Each touch event records the offset and repositions the strip. On release, polling is
	 * scheduled after 20 ms to follow a fling. Returning false lets the ScrollView handle the
	 * event and keep scrolling.
	 */
	private  void initScrollViewTouchListener ()
	{
		//手指触摸事件监听
		myScrollView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int scrollY = v.getScrollY();
				lastPosition = scrollY;
				handleViewPosition(scrollY);
				if(event.getAction() == MotionEvent.ACTION_UP){
					mHandler.sendEmptyMessageDelayed(HANDLE_VIEW_CHILD_POSITION,20);
				}
				return false;
			}

		});
	}
	/**
	 * At or past the threshold, the strip moves from call to view_top; below it, the strip moves
	 * back. For example, with a threshold of 540, an offset of 600 pins the strip and 300 returns
	 * it. The parent checks stop a view from being added while it still has a parent, which
	 * Android rejects with an IllegalStateException.
	 */
	private void handleViewPosition(int scrollY){
		if(scrollY >= layoutTopPosition){
			if(viewChild.getParent() == call){
				call.removeView(viewChild);
				view_top.addView(viewChild);
			}
		}else{
			if(viewChild.getParent() == view_top){
				view_top.removeView(viewChild);
				call.addView(viewChild);
			}
		}
	}
}
