/*
 * Shows a user's call records in a pull-to-refresh list, split into three kinds that the buttons
 * switch between, with each page cached under the account, the kind and a page index. The first
 * page for a kind comes from the cache when present; otherwise GetDataFromServer fetches it,
 * stores it as page 0 and calls handleListview to build the adapter. Pull-down runs GetDataTask,
 * which reloads page 0 from the cache only. Pull-up runs LoadMore, which appends the next page
 * from the cache or the server. The tasks share the paging fields cacheNum, isCache, isLoad and
 * FirstLoad, and switching kind resets all of them before loading again.
 */
package com.telverio.weagent.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.telverio.weagent.R;
import com.telverio.weagent.ui.pulltorefresh.library.PullToRefreshBase;
import com.telverio.weagent.ui.pulltorefresh.library.PullToRefreshListView;
import com.telverio.weagent.util.ACache;
import com.telverio.weagent.util.MyAdapter;
import com.telverio.weagent.util.RequestServer;
import com.telverio.weagent.util.SharedPreferenceUtil;
import com.telverio.weagent.util.Util;
import com.umeng.analytics.MobclickAgent;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhoneRecordActivity extends Activity implements View.OnClickListener{
	private TextView mTextView;
	/**
	 * Rows behind the adapter. handleListview rebuilds them from the first page and LoadMore
	 * appends to them; their count is the offset sent for the next server page.
	 */
	private List<Map<String, Object>> data;
	/**
	 * Account name from preferences, put at the front of every cache key so each account keeps its
	 * own pages.
	 */
	private String cacheUser="";
	private MyAdapter adapter;

	private Button wantedRecord,rentRecord,secondRecord;
	
	/**
	 * Kind number sent to the server (1, 2 or 3 from the TYPE_ constants). dealForDifferentKind
	 * sets it together with JsonContentType.
	 */
	private int LoadType=1;
	private static final int TYPE_WANTED=1;
	private static final int TYPE_RENT=2;
	private static final int TYPE_SECOND=3;
	private static final String path="http://203.0.113.10/Home/Call";
	/**
	 * Rows per pull-up page. A first page counts as full at twice this (10 rows), and any shorter
	 * page means the server has no more.
	 */
	private static final int pullUpRequestNum=5;
	
	
	
	  private PullToRefreshListView mPullToRefreshListView;  
	    
	    private SharedPreferenceUtil msharePreferenceUtil;
	    private JSONArray ResponseForPhoneRecord;
	    private ACache aCache;
	    /**
	     * True while more pages may exist. It is cleared when the first page has fewer than 10
	     * rows, after which LoadMore returns 0 at once.
	     */
	    public boolean FirstLoad=true;
	    private ProgressDialog mProgressDialog;
		private String diploma="";
		private DisplayMetrics dm;
		/**
		 * When true, LoadMore looks for the next page in the cache before asking the server. It is
		 * set when the first page came from the cache, or after a pull-down refresh.
		 */
		private boolean isCache = false;
		/**
		 * Index of the last page shown. Page n is stored under user + CACHE_KIND_NAME + kind + n,
		 * so user "a" on the wanted kind keeps page 2 under "aResponseForPhoneRecordwanted2".
		 */
		private int cacheNum=0;
		/**
		 * Cleared once a page shorter than pullUpRequestNum arrives, so later pull-ups stop
		 * fetching pages.
		 */
		public boolean isLoad=true;
		/**
		 * Page fetched in LoadMore.doInBackground and handed to its onPostExecute, which appends
		 * its rows.
		 */
		private JSONArray jsonArrayForLoad;
		/**
		 * Kind name used in the cache keys and passed to the adapter and Util to read rows of that
		 * kind.
		 */
		private String JsonContentType="wanted";
		public static final String PHONE_TODAY_TITLE = "通话记录";
		public static final String CACHE_KIND_NAME="ResponseForPhoneRecord";
		public static final String NETERROR="SERVERERROR";
		public static final String WAIT_FOR_LOADING="加载通话记录";
		public static final String PHONE_RECORD_LOADING="加载通话记录";
		public static final String NONET="网络不可用，请检查网络设置！";
		public static final String NETERRORMENTION="网络错误！";
		public static final String DATA_EMPTY_MENTION="数据为空！！";
		public static final String DATA_EMPTY_SET="无数据！";
		public static final String LOAD_COMPLETE_MENTION="已加载全部数据";

		  @Override
		    protected void onCreate(Bundle savedInstanceState) {
		        super.onCreate(savedInstanceState);
		        setContentView(R.layout.for_phone_record);
				initView();
				initData();
		    }
		  private void initData() {
			  // Uses the cached page at cacheNum (0 after every reset) when one exists and builds
			  // the list at once; otherwise loads the first page from the server. A cached first
			  // page with fewer than 10 rows marks that no further pages exist.
			  if (aCache.getAsJSONArray(cacheUser+CACHE_KIND_NAME+JsonContentType+cacheNum) != null&&!aCache.getAsJSONArray(cacheUser+CACHE_KIND_NAME+JsonContentType+cacheNum).equals("")) {
				  	isCache=true;
					ResponseForPhoneRecord=aCache.getAsJSONArray(cacheUser+CACHE_KIND_NAME+JsonContentType+cacheNum);
						if (ResponseForPhoneRecord.length()<10) {
							FirstLoad=false;
						}
					
						handleListview();
					} else {
						new GetDataFromServer().execute(path);
					}
		}
		private void initView() {
			findViewById(R.id.title_relativelayout).setVisibility(View.VISIBLE);
			aCache=ACache.get(this);
			msharePreferenceUtil=SharedPreferenceUtil.getInstance();
		    dm = new DisplayMetrics();
	        getWindowManager().getDefaultDisplay().getMetrics(dm);
	        // Points SharedPreferenceUtil at the "weAgent" preferences before reading the account
	        // and diploma, which go into the cache keys and the adapter.
	        SharedPreferences sp=getSharedPreferences("weAgent", Activity.MODE_PRIVATE);
			msharePreferenceUtil.setUser(sp);
			cacheUser=msharePreferenceUtil.getUserAccount();
			diploma=msharePreferenceUtil.getDiploma();
			
			mTextView = (TextView) findViewById(R.id.title_view);
			wantedRecord=(Button) findViewById(R.id.mButton1);
			mTextView.setText(PHONE_TODAY_TITLE);
			wantedRecord.setTextColor(getResources().getColor(R.color.white));
			rentRecord=(Button) findViewById(R.id.mButton2);
			secondRecord=(Button) findViewById(R.id.mButton3);
			wantedRecord.setOnClickListener(this);
			rentRecord.setOnClickListener(this);
			secondRecord.setOnClickListener(this);
			
			// One dialog reused by every GetDataFromServer run: onPreExecute shows it and each
			// branch of onPostExecute dismisses it.
			mProgressDialog=new ProgressDialog(PhoneRecordActivity.this);
			mProgressDialog.setTitle(WAIT_FOR_LOADING);
			mProgressDialog.setMessage(WAIT_FOR_LOADING);
			mProgressDialog.setIndeterminate(false);
			mProgressDialog.setCancelable(true);
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			// Starts paging at page 0, not yet from the cache, with loading allowed; initData then
			// decides whether the cache is used.
			cacheNum=0;
	    	isCache=false;
	    	isLoad=true;
			// Styles the buttons for the starting kind, "wanted".
			Util.initButtonForPhoneRecord(JsonContentType,PhoneRecordActivity.this,wantedRecord,rentRecord,secondRecord);
		}
		/**
		 * Rebuilds the rows from ResponseForPhoneRecord and installs the refresh listeners and a
		 * new adapter over them. It runs after each first-page load and after each successful
		 * pull-down refresh.
		 */
		private void handleListview() {
			mPullToRefreshListView=(PullToRefreshListView) findViewById(R.id.pull_refresh_list);
			data=Util.getData(ResponseForPhoneRecord,JsonContentType);
			
			  // BOTH turns on both gestures: pull-down refreshes and pull-up loads more, as
			  // handled by the listener below.
			  mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH); 
			  
		     mPullToRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载");// 上拉时显示的提示  
		       
		     //设置刷新监听  
		     mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

		         @Override  
		         public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {  
		         
		        	 new GetDataTask().execute(new String[] { path });  
		         }

				@Override
				public void onPullUpToRefresh(
						PullToRefreshBase<ListView> refreshView) {
					new LoadMore().execute(new String[] { path });  
					
				}  
		     });
			
			 adapter = new MyAdapter(PhoneRecordActivity.this, data,dm.widthPixels,diploma,JsonContentType,msharePreferenceUtil.getUserAccount());
			
			  ListView actualListView = mPullToRefreshListView.getRefreshableView();
			  
			  actualListView.setAdapter(adapter);
		}
		   
		
		

		public void title_button(View view){
			finish();
		}
		@Override
		public void onClick(View v) {
			// Each button restyles all three buttons and reloads with its kind name and server
			// type. The kind name must match the type so that cache keys and row parsing agree.
			switch (v.getId()) {
			case R.id.mButton1:
				Util.setFirstButton(PhoneRecordActivity.this,wantedRecord,rentRecord,secondRecord);
				dealForDifferentKind("wanted",TYPE_WANTED);
				break;
			case R.id.mButton2:
				Util.setSecondButton(PhoneRecordActivity.this,wantedRecord,rentRecord,secondRecord);
				dealForDifferentKind("rentResources",TYPE_RENT);
				break;
			case R.id.mButton3:
				Util.setThirdButton(PhoneRecordActivity.this,wantedRecord,rentRecord,secondRecord);
				dealForDifferentKind("secondHouses",TYPE_SECOND);
				break;

			default:
				break;
			}
		}
		 /**
		  * Resets all paging state before initData so the previous kind's page count is not
		  * carried over. cacheNum 0 makes initData check page 0 of the new kind.
		  */
		 private void dealForDifferentKind(String kind,int type) {
				cacheNum=0;
		    	isCache=false;
		    	FirstLoad=true;
		    	LoadType=type;
		    	isLoad=true;
				JsonContentType=kind;
				initData();
				
			}

		@Override
		public void onResume(){
			super.onResume();
			MobclickAgent.onPageStart("MyClientFragment"); //统计页面
			}
			
		@Override
		public void onPause(){
			super.onPause();
			MobclickAgent.onPageEnd("MyClientFragment");
		}
		 
    	/**
    	 * Loads the first page for LoadType and returns either that page as a JSON string or a
    	 * marker string that onPostExecute branches on.
    	 */
    	public class GetDataFromServer extends AsyncTask<String,Integer,String> {

    		@Override
    		protected void onPreExecute() {
    			super.onPreExecute();
    			// Clears the list that the adapter is showing, on the UI thread, before the request.
    			if (data!=null) {
    				data.clear();
    				adapter.notifyDataSetChanged();
    			}
    			mProgressDialog.show();
    		}

    		@Override
    		protected String doInBackground(String... arg0) {
    			String result = "";
    			if (Util.isNetworkAvailable(PhoneRecordActivity.this)) {
    				
    					try {	
    						  // Codes NETERROR, "090301" and "000103" are error or empty replies;
    						  // any other code is taken as success carrying a "result" array.
    						  JSONObject ResponseJsonObject=new JSONObject(RequestServer.FirstRequestServerPhoneRecord(PhoneRecordActivity.this,LoadType));
    						  System.out.println("ResponseJsonObject.toString():"+ResponseJsonObject.toString());
    						  if (ResponseJsonObject.getString("code").equals(NETERROR)) {
    								result=NETERROR;
								} else if (ResponseJsonObject.getString("code").equals("090301")) {
									result=DATA_EMPTY_MENTION;
    						}else if (ResponseJsonObject.getString("code").equals("000103")) {
    							result="000103";
    						}
    						else {
    								ResponseForPhoneRecord=ResponseJsonObject.getJSONArray("result");
        								// Stored as page 0, so later visits, pull-down refresh and
        								// LoadMore's cache path can find it.
        								aCache.put(cacheUser+CACHE_KIND_NAME+JsonContentType+0,ResponseForPhoneRecord);
        								// Fewer than 10 rows means the server had nothing more, so
        								// pull-up will report that everything is loaded.
        								if (ResponseForPhoneRecord.length()<pullUpRequestNum*2) {
            								FirstLoad=false;
            							}
        								result=ResponseForPhoneRecord.toString();
    						}
    						
    			} catch (JSONException e) {
    				e.printStackTrace();
    				// A reply that is not valid JSON or lacks a field is reported the same way as
    				// a server error.
    				result=NETERROR;
    			}
    			} else {
    				// "NONET" is only a marker; the toast shows the NONET constant's text.
    				result="NONET";
    			}
    			return result;
    		}

    		@Override
    		protected void onPostExecute(String result) {
    			super.onPostExecute(result);
    			// Only the success branch builds the list; the others show a toast and close the
    			// dialog. For "000103" the toast says the certificate has expired and the account
    			// may be signed in elsewhere.
    			if (result.equals("NONET")) {
    				Toast.makeText(PhoneRecordActivity.this, NONET, Toast.LENGTH_SHORT).show();
    				if (data!=null) {
						data.clear();
						adapter.notifyDataSetChanged();
					}
    				mProgressDialog.dismiss();
    			} else if (result.equals(DATA_EMPTY_MENTION)) {
					Toast.makeText(PhoneRecordActivity.this, DATA_EMPTY_SET, Toast.LENGTH_SHORT).show();
					if (data!=null) {
						// The list was already cleared in onPreExecute, so this notify shows it
						// empty.
						adapter.notifyDataSetChanged();
					}
					mProgressDialog.dismiss();
				}
    			else if (result.equals("000103")) {
					Toast.makeText(PhoneRecordActivity.this, "证书失效，您的账号可能在别处登陆！", Toast.LENGTH_SHORT).show();
					mProgressDialog.dismiss();
				}
    			else if (result.equals(NETERROR)) {
    				mProgressDialog.dismiss();
    				Toast.makeText(PhoneRecordActivity.this, NETERRORMENTION, Toast.LENGTH_SHORT).show();
    			} 
    				else {
    				mProgressDialog.dismiss();
    				handleListview();
    				
    			}
    		}
    	}
		 /**
		  * Pull-down refresh. With a network present it resets paging to page 0 and reloads that
		  * page from the cache, not from the server.
		  */
		 private class GetDataTask extends AsyncTask<String, Void, String> {  
			  
		        @Override  
		        protected String doInBackground(String... params) { 
					String result = "";
		        	if (Util.isNetworkAvailable(PhoneRecordActivity.this)) {
		        		isCache=true;
			        	cacheNum=0;
			        	isLoad=true;
			        	try {
							// If page 0 is missing, the marker "无数据！" is returned, and its text
							// also serves as the toast.
							if ((aCache.getAsJSONArray(cacheUser+CACHE_KIND_NAME+JsonContentType+cacheNum) != null)) {
								ResponseForPhoneRecord=aCache.getAsJSONArray(cacheUser+CACHE_KIND_NAME+JsonContentType+cacheNum);
								result=ResponseForPhoneRecord.toString();
								// FirstLoad is worked out as on the first load: 10 or more rows
								// means more pages may follow.
								if (ResponseForPhoneRecord.length()<pullUpRequestNum*2) {
									FirstLoad=false;
								} else {
									FirstLoad=true;
								}
							} else 
							{
								result="无数据！";
							}
							
							  
	                        
						} catch (Exception e) {
							e.printStackTrace();
						}
		        		
		        	} else {
		        		result="NONET";
					} 
					return result;
		        }  
		  
		        @Override  
		        protected void onPostExecute(String result) {  
		            super.onPostExecute(result);
		            if (result.equals("无数据！")) {
		    			if (data!=null) {
							data.clear();
							adapter.notifyDataSetChanged();
						}
		    			Toast.makeText(PhoneRecordActivity.this, result, Toast.LENGTH_SHORT).show();
		    			mPullToRefreshListView.onRefreshComplete();
		    		} else if (result.equals("NONET")) {
	    				Toast.makeText(PhoneRecordActivity.this, NONET, Toast.LENGTH_SHORT).show();
	    				mPullToRefreshListView.onRefreshComplete();
	    			} else if (result.equals(NETERROR)) {
	    				Toast.makeText(PhoneRecordActivity.this, NETERRORMENTION, Toast.LENGTH_SHORT).show();
	    				mPullToRefreshListView.onRefreshComplete();
    				} 
	    				else {
	    					handleListview();
	    					mPullToRefreshListView.onRefreshComplete();
	    				}
		            
		            
		        }  
		    }

		 // 返回值: 0 已加载全部, 1 网络错误, 2 有新数据, 3 数据为空
		 private class LoadMore extends AsyncTask<String, Void, Integer> {  
			  
			   @Override  
		        protected void onPostExecute(Integer result) { 
				   if (result==1) {
			    			Toast.makeText(PhoneRecordActivity.this, NETERRORMENTION, Toast.LENGTH_LONG).show();
			    			mPullToRefreshListView.onRefreshComplete();
					} else if(result==0){
						Toast.makeText(PhoneRecordActivity.this, LOAD_COMPLETE_MENTION, Toast.LENGTH_LONG).show();
		    			mPullToRefreshListView.onRefreshComplete();
					} else if (result==3) {
						Toast.makeText(PhoneRecordActivity.this, DATA_EMPTY_MENTION, Toast.LENGTH_LONG).show();
		    			mPullToRefreshListView.onRefreshComplete();
					}
					else if(result==2){
						// Rows go one at a time into the list the adapter holds, so a single
						// notifyDataSetChanged shows them all.
						for (int i = 0; i < jsonArrayForLoad.length(); i++) {
							data.add(Util.getDataForLoadMore(jsonArrayForLoad,JsonContentType,i));
						}
						adapter.notifyDataSetChanged();
						mPullToRefreshListView.onRefreshComplete();
					} else {
						mPullToRefreshListView.onRefreshComplete();
			            super.onPostExecute(result);
					}
				   
			    
			        }
		    @Override  
		    protected Integer doInBackground(String... params) { 
		    	if (!FirstLoad) {
					return 0;
				}else if (isCache) {
					// Looks up the next page key; cacheNum moves to it on a hit, and on a miss the
					// request branch below stores the fetched page under that same key.
					if (isLoad && aCache.getAsJSONArray(cacheUser+CACHE_KIND_NAME+JsonContentType+(cacheNum+1)) != null) {
							jsonArrayForLoad=aCache.getAsJSONArray(cacheUser+CACHE_KIND_NAME+JsonContentType+(++cacheNum));
							// For example, page 0 has 10 rows. A pull-up reads page 1 with 5 rows
							// and returns 2; the next reads page 2 with 3 rows, clears isLoad and
							// returns 2; the one after that returns 0.
							if (jsonArrayForLoad.length()<pullUpRequestNum) {
								isLoad=false;
								return 2;
							} else if (jsonArrayForLoad.length()==pullUpRequestNum) {
								return 2;
							}
							
						}else if (isLoad) {
							try {
								// Like the non-cache path, the next page starts after the rows shown.
								JSONObject cacheJsonObject=RequestServer.RequestForLoadMore(LoadType,data.size());
								
								// An error code gives 1 and an empty "result" gives 3; neither
								// moves cacheNum. A JSONException falls through to 0, which shows
								// as "all loaded".
								if (cacheJsonObject.getString("code").equals(NETERROR)) {
									return 1;
								} else if (cacheJsonObject.getString("result").equals("")) {
									return 3;
								} else {
									jsonArrayForLoad=cacheJsonObject.getJSONArray("result");
									// The pre-increment keeps the key equal to the new cacheNum,
									// so after a refresh a later pull-up reads this page back from
									// the cache.
									aCache.put(cacheUser+CACHE_KIND_NAME+JsonContentType+(++cacheNum),jsonArrayForLoad);
									if (jsonArrayForLoad.length()<pullUpRequestNum) {
										isLoad=false;
										return 2;
									}else 	if (jsonArrayForLoad.length()==pullUpRequestNum) {
										return 2;
									}
								}
									
								} catch (JSONException e) {
									e.printStackTrace();
								}
						}
		        	
				}else {
					// Same request and storing as the cache path's second branch, used when the
					// first page came from the server.
					if (isLoad) {
						try {
							JSONObject jsonObject=RequestServer.RequestForLoadMore(LoadType,data.size());
							if (jsonObject.getString("code").equals(NETERROR)) {
								return 1;
							} else if (jsonObject.getString("result").equals("")) {
								return 3;
							} else{
								jsonArrayForLoad=jsonObject.getJSONArray("result");
								aCache.put(cacheUser+CACHE_KIND_NAME+JsonContentType+(++cacheNum),jsonArrayForLoad);
								if (jsonArrayForLoad.length()<pullUpRequestNum) {
									isLoad=false;
									return 2;
								}
								else if (jsonArrayForLoad.length()==pullUpRequestNum) {
									return 2;
								}
								}
							
								} catch (JSONException e) {
									e.printStackTrace();
								}
					}
				}
		    	return 0;
		    }
		    
		}
		
}
