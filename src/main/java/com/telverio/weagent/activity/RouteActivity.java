/*
 * Shows a map with two markers: one at a custom location read from stored preferences and one at
 * the position passed in the launching intent as "latitude" and "longitude" strings. The camera is
 * centred on the intent position at zoom 11. onCreate starts a location client whose listener
 * feeds each fix into the map's my-location layer. The lifecycle methods report page views to
 * analytics and release the location client and map view on destroy. Both coordinate sources are
 * parsed as doubles, so a missing or non-numeric value throws inside onCreate.
 */
package com.telverio.weagent.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.OverlayManager;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.telverio.weagent.R;
import com.telverio.weagent.util.SharedPreferenceUtil;
import com.umeng.analytics.MobclickAgent;

public class RouteActivity extends Activity  {

	/**
	 * Created and started in onCreate and stopped in onDestroy, so onDestroy relies on onCreate
	 * having got this far.
	 */
	LocationClient mLocClient;
	private TextView mTextView;// 标题
	Button mBtnPre = null;// 上一个节点
	Button mBtnNext = null;// 下一个节点
	int nodeIndex = -1;// 节点索引,供浏览节点时使用
	RouteLine route = null;
	OverlayManager routeOverlay = null;
	boolean useDefaultIcon = false;
	private TextView popupText = null;// 泡泡view
	private Button myloc;
	boolean isFirstLoc = true;// 是否首次定位
	private MyLocationConfiguration.LocationMode mCurrentMode;// 用来标注当前新点的模式
	/**
	 * Ends up holding the intent-position marker, because the assignment after the second
	 * addOverlay replaces the reference to the custom-location marker, which stays on the map.
	 */
	private Marker mMarkerA;// 标记房源位置
	/**
	 * Raw intent strings, kept as text until they are parsed into the marker position.
	 */
	private String lat;
	private String lng;
	
	// 定位相关
	public MyLocationListener myListener = new MyLocationListener();
	MapView mMapView = null;// 地图View
	BaiduMap mBaidumap = null;
	// 搜索相关
	RoutePlanSearch mSearch = null;
	/**
	 * Fetched once when the activity is built, and it supplies the custom location strings parsed
	 * in onCreate.
	 */
	SharedPreferenceUtil sharedPreferenceUtil=SharedPreferenceUtil.getInstance();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The map SDK is initialized before setContentView because the layout inflates the
		// MapView, which needs the SDK ready.
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.route_map);
		mMapView = (MapView) findViewById(R.id.map);
		mTextView= (TextView) findViewById(R.id.title_view);
		mTextView.setText("房源位置");
		
		mBaidumap = mMapView.getMap();
		
		//初始化
		mLocClient = new LocationClient(this); 
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		// Asks for fixes in bd09ll, the latitude/longitude system the map draws in, so fixes can
		// be handed to the map without conversion.
		option.setCoorType("bd09ll"); // 设置坐标类型
		mLocClient.setLocOption(option);
		// Fixes arrive asynchronously through myListener, possibly long after onCreate has
		// returned.
		mLocClient.start();
		// 开启定位图层
		mBaidumap.setMyLocationEnabled(true);
		// 接受intent
		Intent intent = getIntent();
		lat = intent.getStringExtra("latitude");
		lng = intent.getStringExtra("longitude");
		//设置客户自定义位置A
		LatLng cus =  new LatLng(Double.parseDouble(sharedPreferenceUtil.getCustomLocationLatitude()),
				Double.parseDouble(sharedPreferenceUtil.getCustomLocationLongitude()));
		// Custom-location marker: the two preference strings are parsed with parseDouble just
		// above, so an empty or missing stored value throws here.
		BitmapDescriptor bdB = BitmapDescriptorFactory
				.fromResource(R.drawable.icon_marka);
		OverlayOptions ooB = new MarkerOptions().position(cus).icon(bdB)
				.zIndex(11).draggable(true);
		mMarkerA = (Marker) (mBaidumap.addOverlay(ooB));
		//设置房源地址位置B
		BitmapDescriptor bdA = BitmapDescriptorFactory
				.fromResource(R.drawable.rout);
		// Intent strings such as "39.9" become 39.9; a missing extra is null and makes valueOf
		// throw.
		LatLng lg=new LatLng(Double.valueOf(lat),Double.valueOf(lng));
		OverlayOptions ooA = new MarkerOptions().position(lg).icon(bdA).zIndex(11)
				.draggable(true);
		
		mMarkerA = (Marker) (mBaidumap.addOverlay(ooA));
		// 设置地图中心点
		MapStatus mapStatus = new MapStatus.Builder().target(lg).zoom(11)
				.build();
		// The camera targets the intent position, not the device fix, so the view opens on the
		// passed-in location.
		MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory
				.newMapStatus(mapStatus);
		mBaidumap.setMapStatus(mapStatusUpdate);

	}

	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// map view 销毁后不在处理新接收的位置
			if (location == null || mMapView == null)
				return;
			// The fix radius becomes the accuracy circle drawn around the my-location dot.
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					// 方向固定为100
					.direction(100).latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			mBaidumap.setMyLocationData(locData);
			BitmapDescriptorFactory
					.fromResource(R.drawable.icon_marka);
			// Reapplied on every fix; the false argument turns off direction display, and null
			// keeps the default location icon.
			MyLocationConfiguration config = new MyLocationConfiguration(
					mCurrentMode, false, null);
			mBaidumap.setMyLocationConfigeration(config);
			if (isFirstLoc) {
				LatLng ll = new LatLng(location.getLatitude(),
						location.getLongitude());
				MapStatus mapStatus = new MapStatus.Builder().target(ll).zoom(11)
						.build();
			}
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}
	
	/**
	 * Public with a single View parameter, which is the form a layout android:onClick handler
	 * needs; it only closes the screen.
	 */
	public void back(View v){
		finish();
	}
	public void title_button(View v){
		finish();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("RouteActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("RouteActivity"); // 保证 onPageEnd 在onPause
													// 之前调用,因为 onPause 中会保存信息
		MobclickAgent.onPause(this);
	}

	/**
	 * 销毁地图
	 */
	@Override
	protected void onDestroy() {
		// Location updates stop before the map view is destroyed, and super.onDestroy runs last.
		mLocClient.stop();
		mMapView.onDestroy();
		super.onDestroy();

	}
}
