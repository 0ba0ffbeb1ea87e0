/*
 * Static helpers that turn screen input and stored session values into JSON request bodies, send
 * each body with an RPC method name to an endpoint through JSONRPCClientTools, and return the
 * reply as a String or JSONObject. Most bodies carry SharedPreferenceUtil.getDiploma() under
 * "diploma", so SharedPreferenceUtil.setUser must have run before those methods are called. Paged
 * calls nest start and length in a "limit" object. A JSONException while building a body or
 * parsing a reply is printed and swallowed, so callers may get null or an empty JSONObject,
 * depending on the method, and must check for both.
 */
package com.telverio.weagent.util;

import android.content.Context;
import android.util.Log;
import android.widget.EditText;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestServer {
	/**
	 * One client instance shared by every method except the two deleteCollectionItem methods,
	 * which each create their own.
	 */
	private static JSONRPCClientTools jsonrpcClientTools=new JSONRPCClientTools();
	/**
	 * Endpoint URLs and RPC method names; several paths repeat one URL with different methods,
	 * e.g. register, change password and reset password all go to the Tenants path.
	 */
	private static final String LOGIN_PATH = "http://203.0.113.10/Home/Sessions";
	private final static String REQUEST_IN_LOGIN_METHOD  = "create";
	private final static String REGISTER_PATH  = "http://203.0.113.10/Home/Tenants"; 
	private final static String REQUEST_IN_REGISTER_METHOD = "create";
	private final static String RADAR_NUM_PATH  = "http://203.0.113.10/Home/Mix"; 
	private final static String PHONE_RECORD_PATH  = "http://203.0.113.10/Home/Call"; 
	private final static String REQUEST_PHONERECORD_METHOD = "getCallRecordsPage";
	private final static String CHANGE_PASSWORD_PATH  = "http://203.0.113.10/Home/Tenants"; 
	private final static String CHANGE_PASSWORD_METHOD = "changePassword";
	private final static String RADAR_NUMS_METHOD = "getRadarNumbers";
	private final static String RESET_PASSWORD_PATH  = "http://203.0.113.10/Home/Tenants";
	private final static String RESET_PASSWORD_METHOD = "resetPassword";
	private final static String GET_WANTED_FOLLOW_PAGE_PATH  = "http://203.0.113.10/Home/Follow"; 
	private final static String WANT_DETAIL_METHOD = "getSingleInfo";
	private final static String CREATE_BLOCK_PATH  = "http://203.0.113.10/Home/Block"; 
	private final static String CREATE_BLOCK_METHOD = "createBlock";
	private final static String CHECK_VERSION_METHOD = "checkUpdate";
	private final static String CREATE_COLLECTION_PATH  = "http://203.0.113.10/Home/Follow";
	private final static String CREATE_COLLECTION_METHOD="createFollow";
	private final static String DELETE_COLLECTION_PATH  = "http://203.0.113.10/Home/Follow";
	private final static String DELETE_COLLECTION_METHOD="deleteFollow";
	private final static String CREATE_PHONE_CALL_PATH  = "http://203.0.113.10/Home/Call";
	private final static String CREATE_PHONE_CALL_METHOD="createCall";
	private final static String RADAR_WANTED_LIST_DATA_METHOD="getRequestPageSources";
	private final static String GET_MY_CREATION_PATH="http://203.0.113.10/Home/Call";
	private final static String GET_MY_CREATION_METHOD="getAchievements";
	private final static String COMMIT_FEEDBACKS_PATH  = "http://203.0.113.10/Home/Feedbacks"; 
	/**
	 * Page length for load-more requests, while the first phone-record page asks for 10.
	 */
	private final static int PULL_UP_REQUEST_NUM=5;
	/**
	 * Same method and URL as DELETE_COLLECTION_METHOD and DELETE_COLLECTION_PATH; used only by the
	 * two deleteCollectionItem methods.
	 */
	private final static String COLLECTION_ITEM_DELETE_METHOD="deleteFollow";
	private final static String COLLECTION_ITEM_DELETE_PATH="http://203.0.113.10/Home/Follow";
	/**
	 * Reads both fields at call time and sends them without a diploma; the raw reply string is
	 * returned unparsed, so the caller does the JSON parsing.
	 */
	public static String RequestInLogin(EditText username,EditText password){
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("username", username.getText().toString());
			jsonObject.put("password", password.getText().toString());
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonrpcClientTools.getResponse(LOGIN_PATH, jsonObject.toString(),REQUEST_IN_LOGIN_METHOD);
	}
	/**
	 * First page of records of type loadType: offset 0, 10 records; the type is sent as a string,
	 * e.g. 2 becomes "2", and the reply is returned unparsed.
	 */
	public static String FirstRequestServerPhoneRecord(Context mContext,int loadType){
		JSONObject requestJsonObject = new JSONObject();
		JSONObject limitJsonObject = new JSONObject();
		try {
			requestJsonObject.put("diploma", SharedPreferenceUtil.getInstance().getDiploma());
			requestJsonObject.put("typeId", String.valueOf(loadType));
		
			limitJsonObject.put("start", 0);
			limitJsonObject.put("length", 10);
			requestJsonObject.put("limit", limitJsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonrpcClientTools.getResponse(PHONE_RECORD_PATH, requestJsonObject.toString(), REQUEST_PHONERECORD_METHOD);

	}
	//上拉加载更多
	public static JSONObject RequestForLoadMore(int type,int start){
		// Same body as FirstRequestServerPhoneRecord but with a caller-chosen offset and
		// PULL_UP_REQUEST_NUM records, e.g. start 10 sends limit {start:10, length:5}; the reply
		// is parsed here, so a reply that is not valid JSON yields null.
		JSONObject requestJsonObject = new JSONObject();
		JSONObject limitJsonObject = new JSONObject();
		JSONObject temp = null;
		try {
			requestJsonObject.put("diploma", SharedPreferenceUtil.getInstance().getDiploma());
			requestJsonObject.put("typeId", String.valueOf(type));
		
			limitJsonObject.put("start", start);
			limitJsonObject.put("length", PULL_UP_REQUEST_NUM);
			requestJsonObject.put("limit", limitJsonObject);
			String tempResponse = jsonrpcClientTools.getResponse(PHONE_RECORD_PATH, requestJsonObject.toString(), REQUEST_PHONERECORD_METHOD);
			temp = new JSONObject(tempResponse);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return temp;

	}

	//用户注册请求
	public static JSONObject RequestForRegister(String checkNum,EditText editUsername,EditText editPassword,EditText editRepeatPassword){
		// Sends the username field as "phone", both password entries as typed without comparing
		// them here, and the verification code checkNum; returns null if the reply cannot be
		// parsed.
		JSONObject jsonObject = new JSONObject();
		JSONObject responseJsonObject = null;
		try {
			jsonObject.put("phone", editUsername.getText().toString());
			jsonObject.put("password", editPassword.getText().toString());
			jsonObject.put("passwordAgain",editRepeatPassword.getText().toString() );
			jsonObject.put("code", checkNum);
			String responseRegisterString = jsonrpcClientTools.getResponse(REGISTER_PATH, jsonObject.toString(), REQUEST_IN_REGISTER_METHOD);
        	responseJsonObject = new JSONObject(responseRegisterString);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return responseJsonObject;
		
	}
	
	
	//重置密码请求
public static JSONObject RequestForResetPassword(EditText editPhone,EditText editPassword,EditText editPasswordAgain,String checkNum){
		
		// Same body shape as RequestForRegister (phone, password, passwordAgain, code) but sent
		// with RESET_PASSWORD_METHOD; returns null if the reply cannot be parsed.
		JSONObject jsonObject = new JSONObject();
		JSONObject responseJsonObject = null;
		try {
			jsonObject.put("phone", editPhone.getText().toString());
			jsonObject.put("password", editPassword.getText().toString());
			jsonObject.put("passwordAgain",editPasswordAgain.getText().toString() );
			jsonObject.put("code", checkNum);
			String responseResetString = jsonrpcClientTools.getResponse(RESET_PASSWORD_PATH, jsonObject.toString(), RESET_PASSWORD_METHOD);
        	responseJsonObject = new JSONObject(responseResetString);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return responseJsonObject;
		
	}
	//密码修改请求
	public static JSONObject ChangePasswordGet(String userName,EditText oldPassword,EditText newPassword,EditText passwordAgain){
		
		// Unlike register and reset, this body carries the diploma and takes the phone as a plain
		// string instead of reading a field.
		JSONObject jsonObject = new JSONObject();
		JSONObject responseJsonObject = null;
		try {
			jsonObject.put("diploma",SharedPreferenceUtil.getInstance().getDiploma());
			jsonObject.put("phone", userName);
			jsonObject.put("oldPassword", oldPassword.getText().toString());
			jsonObject.put("newPassword",newPassword.getText().toString());
			jsonObject.put("passwordAgain",passwordAgain.getText().toString());
			String serverResponse = jsonrpcClientTools.getResponse(CHANGE_PASSWORD_PATH, jsonObject.toString(), CHANGE_PASSWORD_METHOD);
			responseJsonObject = new JSONObject(serverResponse);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return responseJsonObject;
		
	}
	/**
	 * 版本检测请求,提交当前应用的版本号，返回一个JSONObject类型，包含了是否需要升级等信息；
	 * */

	public static JSONObject CheckVersion(Context context,String checkVersionPath){
		// The endpoint comes from the caller while the method is fixed to CHECK_VERSION_METHOD;
		// the body holds the diploma and the value of Util.getVersionName(context).
		JSONObject requestJsonObject = new JSONObject();
		JSONObject responseJsonObject = null;
		try {
			requestJsonObject.put("diploma", SharedPreferenceUtil.getInstance().getDiploma());
			requestJsonObject.put("version", Util.getVersionName(context));
			String response = jsonrpcClientTools.getResponse(checkVersionPath, requestJsonObject.toString(), CHECK_VERSION_METHOD);
			responseJsonObject = new JSONObject(response);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return responseJsonObject;
	}
	
	//用户反馈
	public static JSONObject commitFeedback(String feedback){
		// Uses getResponseObject with the fixed method "index" instead of getResponseJsonobject
		// like the other methods.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("diploma", SharedPreferenceUtil.getInstance().getDiploma());
			//把反馈内容先按utf-8做URL编码再提交
			try {
				// For example "a b" is sent as "a+b"; if the encoding call ever threw, feedback
				// would keep its raw text and still be sent.
				feedback = URLEncoder.encode(feedback,"UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			jsonObject.put("content", feedback);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		JSONObject responseJsonObject = jsonrpcClientTools.getResponseObject(COMMIT_FEEDBACKS_PATH, jsonObject.toString(), "index");
		Log.i("commitFeedback", responseJsonObject.toString());
		
		return responseJsonObject;
	}
	/**
	 * 雷达密度图请求；
	 * */
	
	public static JSONObject getRadarNumbers(String longitude, String latitude,String distance,String dayBefore,String diploma){
		// The diploma is a parameter here instead of being read from preferences, and every value
		// travels as a string: {diploma, home:{longitude, latitude}, beforeDay, distance}.
		JSONObject requestJsonObject = new JSONObject();
		JSONObject homeJsonObject = new JSONObject();
		try {
			requestJsonObject.put("diploma",diploma);
			homeJsonObject.put("longitude", longitude);
			homeJsonObject.put("latitude", latitude);
			requestJsonObject.put("home", homeJsonObject);
			requestJsonObject.put("beforeDay", dayBefore);
			requestJsonObject.put("distance", distance);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		System.out.println(requestJsonObject.toString());
		return jsonrpcClientTools.getResponseJsonobject(RADAR_NUM_PATH, requestJsonObject.toString(), RADAR_NUMS_METHOD);
	}
	
	/**
	 * 获取求租列表请求
	 * */
	
public static JSONObject getWantedFollowPage(String method,int start,int length){
		
		// The RPC method name comes from the caller while the path is fixed to the Follow
		// endpoint, e.g. start 0 and length 20 give limit {start:0, length:20}.
		JSONObject request = new JSONObject();
		JSONObject params = new JSONObject();
		JSONObject response = null;
		try {
			request.put("diploma",SharedPreferenceUtil.getInstance().getDiploma());
			params.put("start", start);
			params.put("length", length);
			request.put("limit", params);
			response = jsonrpcClientTools.getResponseJsonobject(GET_WANTED_FOLLOW_PAGE_PATH, request.toString(), method);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return response;
	}

	/**
	 * 求租跟售楼同样的请求详情；
	 * */
	
	public static JSONObject getDataForClientDetail(String id,String path){
		// The caller picks the endpoint and the method stays WANT_DETAIL_METHOD; the id is sent as
		// given, and null is returned if the body cannot be built.
		JSONObject requestJsonObject = new JSONObject();
		JSONObject responseJsonObject = null;
		try {
			requestJsonObject.put("diploma", SharedPreferenceUtil.getInstance().getDiploma());
			requestJsonObject.put("id", id);
			responseJsonObject = jsonrpcClientTools.getResponseJsonobject(path, requestJsonObject.toString(), WANT_DETAIL_METHOD);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return responseJsonObject;
		
	}
	
	/**
	 * 提交createBlock请求;
	 * */
	
	public static JSONObject createBlock(String typeId,String houseId){
		// Sends typeId and houseId as strings with the diploma; returns null if the body cannot be
		// built.
		JSONObject requestJsonObject = new JSONObject();
		JSONObject responseJsonObject = null;
		try {
			requestJsonObject.put("diploma", SharedPreferenceUtil.getInstance().getDiploma());
			requestJsonObject.put("typeId", typeId);
			requestJsonObject.put("houseId", houseId);
			
			responseJsonObject = jsonrpcClientTools.getResponseJsonobject(CREATE_BLOCK_PATH, requestJsonObject.toString(), CREATE_BLOCK_METHOD);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return responseJsonObject;
		
	}
	
	/**
	 *雷达列表界面获取需要加载的数据以及更新条件选择列表；
	 * */
	
	public static JSONObject getDataForRadarWantedListData(String path,int requestStart,int requestLength,JSONObject filtrate,String distance,String order){
		// The body holds distance, order, diploma, home coordinates, limit, the caller's filtrate
		// object nested whole, and beforeDay from preferences, which defaults to "3".
		SharedPreferenceUtil sharedPreferenceUtil = SharedPreferenceUtil.getInstance();
		JSONObject requestJsonObject = new JSONObject();
		JSONObject home = new JSONObject();
		JSONObject limit = new JSONObject();
		String longitude="",latitude="";
		
		 // Coordinates depend on the stored locate mode, which defaults to SELF: SELF uses the
		 // saved own location, CUSTOM the saved custom one, and any other value leaves both as
		 // empty strings.
		 if (sharedPreferenceUtil.getLocateMode().equals("SELF")) {
			 longitude = sharedPreferenceUtil.getLocationLongitude();  
			 latitude = sharedPreferenceUtil.getLocationLatitude();   
			}
			else if (sharedPreferenceUtil.getLocateMode().equals("CUSTOM")) {
				 longitude = sharedPreferenceUtil.getCustomLocationLongitude();  
				 latitude = sharedPreferenceUtil.getCustomLocationLatitude();
			}
		
		try {
			home.put("longitude", longitude);
			home.put("latitude", latitude);
			limit.put("start", requestStart);
			limit.put("length",requestLength);
			requestJsonObject.put("distance", distance);
			requestJsonObject.put("order", order);
			requestJsonObject.put("diploma",SharedPreferenceUtil.getInstance().getDiploma());
			requestJsonObject.put("home", home);
			requestJsonObject.put("limit", limit);
			requestJsonObject.put("filtrate", filtrate);
			requestJsonObject.put("beforeDay", sharedPreferenceUtil.getRadarDayBefore());
			System.out.println("requestJsonObject.toString():"+requestJsonObject.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The request is sent even if building the body failed, and the reply is printed before it
		// is returned.
		JSONObject responseJsonObject = jsonrpcClientTools.getResponseJsonobject(path, requestJsonObject.toString(),RADAR_WANTED_LIST_DATA_METHOD);
		System.out.println("responseJsonObject.toString()--->"+responseJsonObject.toString());
		return responseJsonObject;
	}
	
	/**
	 * 
	 * 创建关注
	 * */
	
	public static JSONObject createCollection(String typeId, String houseId){
		JSONObject requestJsonObject = new JSONObject();
		// Starts from an empty JSONObject instead of null, so if building the body fails the
		// caller gets {} instead of null.
		JSONObject responseJsonObject = new JSONObject();
		try {
			requestJsonObject.put("diploma", SharedPreferenceUtil.getInstance().getDiploma());
			requestJsonObject.put("houseId", houseId);
			requestJsonObject.put("typeId", typeId);
			
			
			responseJsonObject = jsonrpcClientTools.getResponseJsonobject(CREATE_COLLECTION_PATH, requestJsonObject.toString(),CREATE_COLLECTION_METHOD );
			System.out.println("responseJsonObject.toString()--->"+responseJsonObject.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return responseJsonObject;
	}
	
	/**
	 *删除关注
	 * */

	public static JSONObject deleteCollection(String id){
		JSONObject requestJsonObject = new JSONObject();
		// Also returns {} when the body cannot be built; the id is sent as given with
		// DELETE_COLLECTION_METHOD.
		JSONObject responseJsonObject = new JSONObject();
		try {
			requestJsonObject.put("diploma", SharedPreferenceUtil.getInstance().getDiploma());
			requestJsonObject.put("id", id);
			responseJsonObject = jsonrpcClientTools.getResponseJsonobject(DELETE_COLLECTION_PATH, requestJsonObject.toString(), DELETE_COLLECTION_METHOD);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return responseJsonObject;
	}
	
	/**
	 *创建电话呼出
	 * */
	public static JSONObject createPhoneCall(String houseId,String typeId){
		// Parameter order is houseId then typeId, the reverse of createBlock and createCollection;
		// returns null if the body cannot be built.
		JSONObject requestJsonObject = new JSONObject();
		JSONObject responseJsonObject = null;
		try {
			requestJsonObject.put("diploma", SharedPreferenceUtil.getInstance().getDiploma());
			requestJsonObject.put("houseId", houseId);
			requestJsonObject.put("typeId",typeId);
			responseJsonObject = jsonrpcClientTools.getResponseJsonobject(CREATE_PHONE_CALL_PATH, requestJsonObject.toString(), CREATE_PHONE_CALL_METHOD);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return responseJsonObject;
	}
	
	/**
	 * 实现“我的业绩”接口
	 * */
	
	public static JSONObject requestForMyCreation(int days){
		// days is sent as a JSON number; the result stays {} if the body cannot be built.
		JSONObject requestJsonObject = new JSONObject();
		JSONObject responseJsonObject = new JSONObject();
		try {
			requestJsonObject.put("diploma", SharedPreferenceUtil.getInstance().getDiploma());
			requestJsonObject.put("days", days);
			System.out.println("requestJsonObject.toString()days:"+requestJsonObject.toString());
			responseJsonObject = jsonrpcClientTools.getResponseJsonobject(GET_MY_CREATION_PATH, requestJsonObject.toString(),GET_MY_CREATION_METHOD);
			System.out.println("业绩"+responseJsonObject.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return responseJsonObject;
		
	}
	
	/**
	 * The delete runs on a new Thread and this method returns at once; the reply is only printed,
	 * so the caller never learns the outcome.
	 */
	public static void deleteCollectionItemInCollection(final String id,Context mContext){
		final JSONRPCClientTools jsonrpcClientTools=new JSONRPCClientTools();
		// Final so the anonymous thread can fill it; the diploma is read on that thread when it
		// runs, not at call time.
		final JSONObject params = new JSONObject();
		new Thread(){
			@Override
			public void run() {
				try {
					params.put("diploma", SharedPreferenceUtil.getInstance().getDiploma());
					params.put("id", id);
					JSONObject responseJsonObject = jsonrpcClientTools.getResponseJsonobject(COLLECTION_ITEM_DELETE_PATH,params.toString(), COLLECTION_ITEM_DELETE_METHOD);
					System.out.println(responseJsonObject.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		}.start();
		
	}
	/**
	 * Same path, method and body as deleteCollectionItemInCollection, but it runs on the calling
	 * thread and returns the reply, or null if the body cannot be built.
	 */
	public static JSONObject deleteCollectionItemInRadar(String id, Context context) {
JSONRPCClientTools jsonrpcClientTools=new JSONRPCClientTools();
final JSONObject params = new JSONObject();
JSONObject responseJsonObject = null;
try {
	params.put("diploma",SharedPreferenceUtil.getInstance().getDiploma());
	params.put("id", id);
	responseJsonObject = jsonrpcClientTools.getResponseJsonobject(COLLECTION_ITEM_DELETE_PATH,params.toString(), COLLECTION_ITEM_DELETE_METHOD);
	System.out.println(responseJsonObject.toString());
} catch (JSONException e) {
	e.printStackTrace();
}
return responseJsonObject;
	}

}
