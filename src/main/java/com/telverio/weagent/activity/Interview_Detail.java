/*
 * Shows one interview article. onCreate reads the article id and source kind from the launching
 * intent. getData then loads the article JSON, either from an ACache entry keyed by user account,
 * kind and id, or from a blocking JSON-RPC "show" call. It stores the result in the article and
 * con fields instead of returning it. onCreate then builds a scrolling column with the title, a
 * metadata line and an image, question and answer for each section. The share button reuses title
 * and con, onResume and onPause bracket Umeng page statistics, and onActivityResult passes SSO
 * results to Umeng.
 */
package com.telverio.weagent.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.TextPaint;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.telverio.weagent.R;
import com.telverio.weagent.util.ACache;
import com.telverio.weagent.util.JSONRPCClientTools;
import com.telverio.weagent.util.SharedPreferenceUtil;
import com.telverio.weagent.util.UMengShare;
import com.telverio.weagent.util.Util;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Interview_Detail extends Activity {

	private String id;
	private String answer;
	private String time;
	private String click;
	private String title;
	private String picurl;
	private String question;
	/**
	 * Section list of the article: each element is an array whose index 0 is an image URL, index 1
	 * a question and index 2 the answer text.
	 */
	private JSONArray con;
	private List<Map<String, Object>> testData;
	/**
	 * Endpoint that getData posts the "show" request to.
	 */
	private String path = "http://203.0.113.10/Home/ItvArticles/show";
	/**
	 * Stays null when neither the cache nor the server yields an article; onCreate then only shows
	 * the network error toast.
	 */
	private JSONObject article = null;
	private ACache aCache;
	private SharedPreferenceUtil mSharedPreferenceUtil;
	//声明UMSocialService对象，用户进行操控分享、授权等核心方法，它是整个API的Facade
	final UMSocialService mController = UMServiceFactory
			.getUMSocialService("com.umeng.share");
	/**
	 * Together with cacheKind and id, forms the ACache key for this article.
	 */
	private String cacheUserAccount = "";
	private String cacheKind = "";
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		
		// permitAll lets getData make its network call on the UI thread without Android raising
		// NetworkOnMainThreadException.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.permitAll().build();
		StrictMode.setThreadPolicy(policy);

		Util.initImageLoader(getApplicationContext());
		Intent intent = getIntent();
		id = intent.getStringExtra("id");
		cacheKind = intent.getStringExtra("from");
		// Must run after id and cacheKind are read, because they form the cache key, and before
		// the article null check below, because it fills article and con.
		testData = getData();
		
		LinearLayout lf = (LinearLayout) getLayoutInflater().inflate(
				R.layout.interview_detail, null);
		TextView text = (TextView) lf.findViewById(R.id.title_view);
		text.setText("经纪人访谈");
		ImageView imgv = (ImageView) lf.findViewById(R.id.iv_share);
		imgv.setVisibility(View.VISIBLE);
		setContentView(lf);

		ScrollView sv = new ScrollView(this);
		sv.setPadding(20, 20, 20, 20);
		LinearLayout ll = new LinearLayout(this);
		ll.setOrientation(LinearLayout.VERTICAL);
		// Content goes into ll inside sv1, which is added to the inflated root, so long articles
		// scroll below the title bar.
		ScrollView sv1 = new ScrollView(this);
		sv1.addView(ll);
		lf.addView(sv1);
		if (article != null) {
			try {
				title = article.getString("title").replaceAll(" ", "");
				click = article.getString("click");
				time = article.getString("create_at");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			TextView titl = new TextView(this);
			titl.setTextAppearance(this, R.style.interviewtitle);
			titl.setGravity(Gravity.CENTER);
			titl.setText(title);
			ll.addView(titl);
			TextView create_at = new TextView(this);
			create_at.setTextAppearance(this, R.style.interviewtime);
			create_at.setGravity(Gravity.CENTER);
			create_at.setText("发表于  " + time + "  阅读量：" + click);
			ll.addView(create_at);
			try {
				// A JSONException inside one section skips only the rest of that section. The
				// outer catch ends the loop on other errors, such as con being null when the
				// cached article has no "content".
				for (int i = 0; i < con.length(); i++) {
					JSONArray item;
					try {
						item = con.getJSONArray(i);
						picurl = item.getString(0);
						// An image view is added only when index 0 holds a non-empty URL.
						if (picurl != null && !picurl.equals("")) {
							picurl = item.getString(0);
							ImageView Im = new ImageView(this);
							Im.setPadding(20, 10, 20, 10);
							Util.ImageLoadHandler(Im, picurl);
							ll.addView(Im);
						}
						question = item.getString(1);

						if (question != null && !question.equals("")) {
							question = item.getString(1).replaceAll(" ", "");
							TextView tv = new TextView(this);
							tv.setPadding(57, 5, 57, 5);
							tv.setTextAppearance(this, R.style.interviewquestion);
							tv.setText(question);
							tv.setTextColor(getResources().getColor(
									R.color.danhui));
							TextPaint tp = tv.getPaint();
							tp.setFakeBoldText(true); // 设置字体加粗
							ll.addView(tv);
						}

						// "\r\n\r\n" pairs are removed and eight spaces are added as a first-line
						// indent. ToDBC then makes full-width characters half-width, so "Ａ１"
						// becomes "        A1".
						answer = ToDBC("        " + item.getString(2).replaceAll("\r\n\r\n", ""));
						TextView tva = new TextView(this);
						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						lp.setMargins(57, 5, 57, 5);
						// Adds 1 pixel and multiplies the line height by 1.3.
						tva.setLineSpacing(1f, 1.3f);//设置行间距
						tva.setTextAppearance(this, R.style.interviewanwser);
                        tva.setBackgroundColor(getResources().getColor(R.color.hui));
						tva.setText(answer);
						ll.addView(tva,lp);
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			Toast.makeText(this, "网络异常！", Toast.LENGTH_SHORT).show();
		}

	}

	public void title_button(View v) {
		finish();
	}

	@SuppressLint("NewApi")
	private List<Map<String, Object>> getData() {
		mSharedPreferenceUtil = SharedPreferenceUtil.getInstance();
		aCache = ACache.get(this);
		SharedPreferences sp = this.getSharedPreferences("weAgent",
				Context.MODE_PRIVATE);
		mSharedPreferenceUtil.setUser(sp);
		cacheUserAccount = mSharedPreferenceUtil.getUserAccount();

		JSONObject jsonObject = new JSONObject();
		// With account "u", kind "k" and id "7", the key is "uk7". A hit skips the network
		// entirely.
		if (aCache.getAsJSONObject(cacheUserAccount+cacheKind+id) != null) {
			try {
				article = aCache.getAsJSONObject(cacheUserAccount+cacheKind+id);
				con = article.getJSONArray("content");

			} catch (JSONException e1) {
				e1.printStackTrace();
			}

		}else{
			try {
				jsonObject.put("diploma", mSharedPreferenceUtil.getDiploma());
				System.out.println(mSharedPreferenceUtil.getDiploma());
				jsonObject.put("id", id);
				String response = new JSONRPCClientTools().getResponse(path,
						jsonObject.toString(), "show");
				// "result" is read before "code" is checked, so a response without "result" throws
				// and leaves article null.
				JSONObject result = new JSONObject(response)
						.getJSONObject("result");
				if (new JSONObject(response).getString("code").equals("SERVERERROR")) {					
					Toast.makeText(this, "网络异常！", Toast.LENGTH_SHORT).show();
				} else {
					article = result.getJSONObject("articles");
					// Only successful responses are cached, so a failed load is retried on the
					// next visit.
					aCache.put(cacheUserAccount+cacheKind+id, article);
					con = article.getJSONArray("content");
					System.out.println(con);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	public void iv_share(View v) {
		String ti = "微中介|优秀经纪人访谈 ——";
		String shareContent = title;
		JSONArray item1;
		// con is null when loading failed, so there is nothing to share.
		if (con == null) {
			Toast.makeText(this, "网络异常！", Toast.LENGTH_SHORT).show();
			return;
		}
		try {
			// The first section's image URL is used as the share image; it can be an empty string.
			item1 = con.getJSONArray(0);
			System.out.println(item1);
			String imm = item1.getString(0);
			System.out.println(imm);
			UMengShare.share(this, ti, shareContent, imm,"http://www.share-site.example/Home/Itvarticle/detail/id/"+id+".html");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
    
	
	/**
	 * Maps full-width forms to ASCII. U+3000 (12288) becomes a space, and 65281 to 65374 shift
	 * down by 65248 to 33 to 126, so 'Ａ' (65313) becomes 'A' (65).
	 */
	public static String ToDBC(String input) {
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == 12288) {
				c[i] = (char) 32;
				continue;
			}
			if (c[i] > 65280 && c[i] < 65375)
				c[i] = (char) (c[i] - 65248);

		}
		return new String(c);
	}

	public void onResume() {
		super.onResume();
		// Each onPageStart here is paired with onPageEnd in onPause under the same page name.
		MobclickAgent.onPageStart("Interview_Detail"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("Interview_Detail");
		MobclickAgent.onPause(this);
	}
    
	/**
	 * 分享或授权的回调
	 * 
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		/**
		 * 使用SSO授权必须添加如下代码
		 */
		super.onActivityResult(requestCode, resultCode, data);
		// getSsoHandler returns null for request codes Umeng did not start, and those results are
		// ignored.
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(
				requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}

	}



}
