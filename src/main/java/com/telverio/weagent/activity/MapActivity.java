/*
 * Shows a Baidu map on which the user picks a custom location and saves it to preferences.
 * onCreate either starts live positioning or centers on the stored custom point, then draws a
 * marker at that stored point. A tap moves the marker, remembers the point and asks GeoCoder for
 * its address. The confirm button writes the tapped point through SharedPreferenceUtil and flags
 * the change in MyApplication before finishing. MyLocationListener centers the map on the first
 * fix and, in CUSTOM locate mode, also stores that fix as the custom location.
 */
package com.telverio.weagent.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.telverio.weagent.R;
import com.telverio.weagent.app.MyApplication;
import com.telverio.weagent.util.SharedPreferenceUtil;
import com.umeng.analytics.MobclickAgent;

public class MapActivity extends Activity implements OnGetGeoCoderResultListener {
	
	MapView mMapView = null;
	BaiduMap mBaiduMap;
	
	private LatLng mapClick;
	
	private Marker mMarkerA;
	
	private MyLocationConfiguration.LocationMode mCurrentMode;
	BitmapDescriptor mCurrentMarker;
	
	LocationClient mLocClient;
	public MyLocationListener myListener = new MyLocationListener();
	 /**
	  * Cleared on the first fix, so later fixes (every 10 seconds) update the location dot without
	  * re-centering the map.
	  */
	 boolean isFirstLoc = true;// 是否首次定位
	 
	 GeoCoder mSearch = null; // 搜索模块
	 private TextView mTextView;
	private AlertDialog alertDialog;
	private SharedPreferences customLocation;
	private SharedPreferenceUtil sharedPreferenceUtil;
	/**
	 * Null until the map is tapped. While it is null, the confirm button only closes the screen.
	 */
	private LatLng mapClickPoint = null;
	 @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The Baidu SDK must be initialized with the application context before setContentView
		// inflates the MapView.
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.activity_map);
		customLocation = this.getSharedPreferences("weAgent", MODE_PRIVATE);
		sharedPreferenceUtil = SharedPreferenceUtil.getInstance();
		// Points the shared utility at the "weAgent" preferences, so the custom-location getters
		// and setters below use that file.
		sharedPreferenceUtil.setUser(customLocation);
		boolean isCustomLocation = getIntent().getBooleanExtra(
				"isCustomLocation", false);
		initViews();
		mMapView = (MapView) findViewById(R.id.bmapView);
		mTextView=(TextView)findViewById(R.id.title_view);
		mTextView.setText("定位服务");
		mBaiduMap = mMapView.getMap();
		mBaiduMap.setMyLocationEnabled(true);
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(myListener);
		// 初始化搜索模块，注册事件监听
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(this);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		// bd09ll requests coordinates in Baidu's own latitude/longitude system, which the Baidu
		// map uses.
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setScanSpan(10000);// 10秒识别一次地理位置
		mLocClient.setLocOption(option);
		// Live positioning runs only when no custom location was requested. Otherwise the map is
		// centered on the saved coordinates and the listener receives no fixes.
		if (!isCustomLocation){
			mLocClient.start();
		}
		else {
			double customLocationLatitude = Double.parseDouble(sharedPreferenceUtil.getCustomLocationLatitude());
			double customLocationLongitude = Double.parseDouble(sharedPreferenceUtil.getCustomLocationLongitude());
			LatLng ll = new LatLng(customLocationLatitude, customLocationLongitude);
			MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
			mBaiduMap.animateMapStatus(u);	
		}
		
		//加个marker
		LatLng cus = new LatLng(Double.parseDouble(sharedPreferenceUtil.getCustomLocationLatitude()),Double.parseDouble(sharedPreferenceUtil.getCustomLocationLongitude()));
		BitmapDescriptor bdA = BitmapDescriptorFactory.fromResource(R.drawable.icon_marka);
		OverlayOptions ooA = new MarkerOptions().position(cus).icon(bdA)
				.zIndex(11).draggable(true);
		mMarkerA = (Marker) (mBaiduMap.addOverlay(ooA));
		
		mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
			
			public void onMapClick(LatLng point) {
				LatLng lg=new LatLng (point.latitude, point.longitude);
				mapClickPoint=lg;
				// The address arrives later, in onGetReverseGeoCodeResult.
				mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(lg));
				MapStatusUpdate u=MapStatusUpdateFactory.newLatLng(point);
				mBaiduMap.animateMapStatus(u);	
				// clear removes every overlay, including the earlier marker, so only the marker
				// added next remains.
				mBaiduMap.clear();
				BitmapDescriptor bdA = BitmapDescriptorFactory.fromResource(R.drawable.icon_marka);
				OverlayOptions ooA = new MarkerOptions().position(lg).icon(bdA)
						.zIndex(11).draggable(true);
				mMarkerA = (Marker) (mBaiduMap.addOverlay(ooA));
				
				
			}
			public boolean onMapPoiClick(MapPoi arg0) {
				return false;
			}
		});
	 }
	 private void initViews(){
		 TextView tv_Confirm=(TextView) findViewById(R.id.tv_save); //确定按钮
	     tv_Confirm.setVisibility(View.VISIBLE);
		
	     tv_Confirm.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View arg0) {
				//点击确定按钮监听事件
				if(mapClickPoint!=null){
					// Stored as strings, which is the form that onCreate parses back with
					// Double.parseDouble.
					sharedPreferenceUtil.setCustomLocation(String.valueOf(mapClickPoint.latitude), String.valueOf(mapClickPoint.longitude));
					// Sets a flag in MyApplication that the saved point has changed.
					MyApplication.setLocationPointChange(true);
					
				}
				MapActivity.this.finish();
			}
		});
	 }
	 
	 
	 public class MyLocationListener implements BDLocationListener {
		 @Override
		 public void onReceiveLocation(BDLocation location) {
			 // map view 销毁后不在处理新接收的位置
			 if (location == null || mMapView == null) {
				 return;
		 }
		 MyLocationData locData = new MyLocationData.Builder()
		 .accuracy(location.getRadius())
		 // 方向，顺时针0-360
		 .direction(100).latitude(location.getLatitude())
		 .longitude(location.getLongitude()).build();
		 mBaiduMap.setMyLocationData(locData);
		 MyLocationConfiguration config = new MyLocationConfiguration(mCurrentMode, false, null);
				mBaiduMap.setMyLocationConfigeration(config);
		 if (isFirstLoc) {
			 isFirstLoc = false;
			 
			 LatLng ll = new LatLng(location.getLatitude(),
			 location.getLongitude());
			 MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
			 mBaiduMap.animateMapStatus(u);
			 // In CUSTOM mode, the first fix replaces the stored custom location and its marker,
			 // overwriting any earlier saved point.
			 if(sharedPreferenceUtil.getLocateMode().equals("CUSTOM")){
				 addOverlay(ll);
				 sharedPreferenceUtil.setCustomLocation(String.valueOf(ll.latitude), String.valueOf(ll.longitude));
			 }
		 	}
		 }
		 public void onReceivePoi(BDLocation poiLocation) {

		 }
	 }
	 
	

	 // 给地图上添加标记
	 protected void addOverlay() {
		 // Places the single marker at the mapClick field. addOverlay(LatLng) below does the same
		 // for a point passed in.
		 mBaiduMap.clear();
		 BitmapDescriptor bdA = BitmapDescriptorFactory.fromResource(R.drawable.icon_marka);
		 OverlayOptions ooA = new MarkerOptions().position(mapClick).icon(bdA)
			.zIndex(11).draggable(true);
		 mMarkerA = (Marker) (mBaiduMap.addOverlay(ooA));
	 }
	 // 给地图上添加标记
	 protected void addOverlay(LatLng latLng) {
		 mBaiduMap.clear();
		 BitmapDescriptor bdA = BitmapDescriptorFactory.fromResource(R.drawable.icon_marka);
		 OverlayOptions ooA = new MarkerOptions().position(latLng).icon(bdA)
			.zIndex(11).draggable(true);
		 mMarkerA = (Marker) (mBaiduMap.addOverlay(ooA));
		}
	
	 public void back(View v){
		 this.finish();
	 }
	 
	 public void title_button(View v) {
		 this.finish();
	 }
	 
	@Override
	protected void onDestroy() {
		// The location client is stopped first, so fixes end before the map view is destroyed.
		mLocClient.stop();
		// 关闭定位图层
		mBaiduMap.setMyLocationEnabled(false);
		mMapView.onDestroy();
		// Nulling the view is what makes MyLocationListener drop late fixes.
		mMapView = null;
		super.onDestroy();
	}
	
	@Override
	public void onGetGeoCodeResult(GeoCodeResult GCR) {
		}
	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		result.getLocation();
		String Address=result.getAddress();
		// An address that is null or empty counts as a failed lookup and only shows a toast. The
		// tapped point is still kept for saving.
		if(Address==null||Address.isEmpty()){
			Toast.makeText(getApplicationContext(),"获取地址失败，请尝试定位附近的位置", Toast.LENGTH_LONG).show();
		}
		
		}
	
	 
	 @Override
	public void onResume() {
	    super.onResume();
	    // Paired with the calls in onPause, so analytics records this page and its duration on
	    // each visit.
	    MobclickAgent.onPageStart("MapActivity"); //统计页面
	    MobclickAgent.onResume(this);          //统计时长
	}
	    
	@Override
	public void onPause() {
	    super.onPause();
	    MobclickAgent.onPageEnd("MapActivity"); 
	    MobclickAgent.onPause(this);
	}
}
