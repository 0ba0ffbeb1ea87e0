/*
 * Static helpers shared by many screens. They cover input checks, toasts, verification-code and
 * login replies, JSON-RPC requests to the server, conversion of JSON replies into maps for lists,
 * tab and button highlighting, cache clearing, time and distance formatting, location settings,
 * and a small background image loader. Almost every method is stateless; the exception is the
 * thread pool in imageLoader, created on first use and shared by all ImageLoadHandler calls.
 * Checked sends its request on the caller's thread and returns the reply, while deleteRecord
 * starts its own thread.
 */
package com.telverio.weagent.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.Scroller;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.telverio.weagent.R;
import com.telverio.weagent.activity.NaviActivity;
import com.telverio.weagent.activity.WantedListActivity;
import com.telverio.weagent.ui.smartimage.WebImage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 各页面共用的静态工具方法.
 */
public class Util {
	private static final String TENANTS_PATH = "http://203.0.113.10/Home/Tenants";
	private static final String CALL_PATH = "http://203.0.113.10/Home/Call";

	public static boolean isMobileNum(String str) {
		return PhoneUtil.isMobilePhone(str);
	}

	/** 密码只能由字母、数字和常用符号组成. */
	public static boolean isPassword(String str) {
		// The whole string must match, so an empty string fails, and so does any space or
		// character outside the list: "ab12!" passes and "ab 12" fails.
		return str.matches("[A-Za-z0-9~!@#$%^&*()_+\\-=.,?]+");
	}

	public static void toast(String msg, Context context) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo is null when no network is active, and that counts as unavailable.
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** 登录结果: 0 保持登录; 其余按LoginTool的代号提示. */
	public static void MessageHandleForLogin(int what, SharedPreferenceUtil spu, Activity activity) {
		// Index 0 is unused because 0 means success; what must be between 0 and 6.
		String[] messages = { null, "该用户不存在", "经纪人验证失败", "系统账号尚未开通，请联系管理员开通",
				"用户名或者密码错误", "服务器连接错误", "服务器处理错误" };
		if (what == 0) {
			// On success the keep-login flag is saved before the main screen opens, and finish
			// removes the login screen from the back stack.
			spu.setIsKeepLoginTrue();
			activity.startActivity(new Intent(activity, NaviActivity.class));
			activity.finish();
		} else {
			toast(messages[what], activity);
		}
	}

	/** 请求服务器向该号码发送验证码, type为"register"或"findPassword", 返回服务器的应答. */
	public static String Checked(EditText phone, String type) {
		JSONObject request = new JSONObject();
		try {
			request.put("phone", phone.getText().toString());
			request.put("type", type);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The request runs on the caller's thread; the reply text is meant for getCode and
		// getResult.
		return new JSONRPCClientTools().getResponse(TENANTS_PATH, request.toString(), "sendCode");
	}

	public static String getCode(String response) {
		try {
			return new JSONObject(response).getString("code");
		} catch (JSONException e) {
			// A reply that cannot be parsed, or has no code, gives SERVERERROR, which getCheckNum
			// turns into 5.
			return "SERVERERROR";
		}
	}

	public static String getResult(String response) {
		try {
			return new JSONObject(response).getString("result");
		} catch (JSONException e) {
			// A reply without a result gives an empty string.
			return "";
		}
	}

	/** 把验证码请求的代号转换为注册页的消息代号. */
	public static int getCheckNum(String code) {
		// Codes are compared with equals, so code must not be null; any code not listed falls
		// through to 11.
		if (code.equals("020100")) {
			return 10;
		} else if (code.equals("020102")) {
			return 12;
		} else if (code.equals("020103")) {
			return 13;
		} else if (code.equals("020104")) {
			return 16;
		} else if (code.equals("SERVERERROR")) {
			return 5;
		}
		return 11;
	}

	/** 主界面底部四个标签的文字颜色: 第selected个(1~4)为选中色, 其余为普通色. */
	public static void setTextColor(int selected, Context context, TextView t1, TextView t2, TextView t3, TextView t4) {
		TextView[] labels = { t1, t2, t3, t4 };
		for (int i = 0; i < labels.length; i++) {
			// Exactly one label is highlighted when selected is 1 to 4; any other value leaves all
			// four in the normal colour.
			labels[i].setTextColor(context.getResources().getColor(
					i + 1 == selected ? R.color.navi_text_selected : R.color.navi_text_normal));
		}
	}

	/** 删除房源后清除该列表缓存的各页: cacheName+0, cacheName+1, ... */
	public static void deleteHouseList(Context context, String cacheName) {
		ACache aCache = ACache.get(context);
		// Pages are removed from index 0 up to the first page that is missing or is not a JSON
		// array. If pages 0, 1 and 3 are stored, only 0 and 1 are removed.
		for (int i = 0; aCache.getAsJSONArray(cacheName + i) != null; i++) {
			aCache.remove(cacheName + i);
		}
	}

	/** 通话记录的各行: id, name, phone, create_time; 所拨房源已不存在的记录名为"数据过期". */
	public static List<Map<String, Object>> getData(JSONArray rows, String kind) {
		List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < rows.length(); i++) {
			data.add(getDataForLoadMore(rows, kind, i));
		}
		return data;
	}

	public static Map<String, Object> getDataForLoadMore(JSONArray rows, String kind, int index) {
		Map<String, Object> map = new HashMap<String, Object>();
		// kind is the key of the nested house object in each row. When that object is absent, the
		// row is shown as expired with an empty phone.
		JSONObject row = rows.optJSONObject(index);
		JSONObject house = row.optJSONObject(kind);
		map.put("id", row.optString("id"));
		map.put("create_time", row.optString("create_time"));
		map.put("name", house == null ? "数据过期" : house.optString("name"));
		map.put("phone", house == null ? "" : house.optString("phone"));
		return map;
	}

	/** 通话记录页: 按记录种类选中对应的按钮. */
	public static void initButtonForPhoneRecord(String kind, Activity activity, Button wanted, Button rent,
			Button second) {
		// Any kind other than rentResources or secondHouses selects the wanted button.
		Button selected = kind.equals("rentResources") ? rent : kind.equals("secondHouses") ? second : wanted;
		selectButton(activity, selected, wanted, rent, second);
	}

	public static void setFirstButton(Activity activity, Button wanted, Button rent, Button second) {
		selectButton(activity, wanted, wanted, rent, second);
	}

	public static void setSecondButton(Activity activity, Button wanted, Button rent, Button second) {
		selectButton(activity, rent, wanted, rent, second);
	}

	public static void setThirdButton(Activity activity, Button wanted, Button rent, Button second) {
		selectButton(activity, second, wanted, rent, second);
	}

	private static void selectButton(Activity activity, Button selected, Button... buttons) {
		for (Button button : buttons) {
			// Buttons are compared by identity. The selected one gets a blue background and white
			// text, and the others get the reverse.
			boolean on = button == selected;
			button.setBackgroundColor(activity.getResources().getColor(on ? R.color.blue : R.color.white));
			button.setTextColor(activity.getResources().getColor(on ? R.color.white : R.color.blue));
		}
	}

	/** 距createTime("yyyy-MM-dd HH:mm:ss")已过去的毫秒数. */
	public static long calculateTime(String createTime) {
		try {
			// The time is parsed in the device's default time zone. A time that cannot be parsed
			// gives Long.MAX_VALUE, which parseTime shows as the date text.
			return System.currentTimeMillis()
					- new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(createTime).getTime();
		} catch (ParseException e) {
			return Long.MAX_VALUE;
		}
	}

	public static String parseTime(long diff, String createTime) {
		// Under a minute, including future times with a negative diff, gives the just-now text.
		// Under an hour gives whole minutes and under a day whole hours, so a diff of 150000 ms
		// gives 2 minutes. Anything older shows the first 10 characters, which is the date part.
		if (diff < 60 * 1000L) {
			return "刚刚";
		} else if (diff < 60 * 60 * 1000L) {
			return diff / (60 * 1000L) + "分钟前";
		} else if (diff < 24 * 60 * 60 * 1000L) {
			return diff / (60 * 60 * 1000L) + "小时前";
		}
		return createTime.length() >= 10 ? createTime.substring(0, 10) : createTime;
	}

	/** 在服务器上删除一条通话记录(自带线程, 可在UI线程调用). */
	public static void deleteRecord(final String id, final String diploma) {
		// The request runs on its own thread and its reply is ignored, so the caller does not
		// learn whether it succeeded.
		new Thread() {
			@Override
			public void run() {
				JSONObject request = new JSONObject();
				try {
					request.put("diploma", diploma);
					request.put("id", id);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				new JSONRPCClientTools().getResponse(CALL_PATH, request.toString(), "deleteCallRecord");
			}
		}.start();
	}

	public static String handleType(String kind) {
		return kind;
	}

	/** 删除该种类通话记录的各页缓存. */
	public static void handleCache(String kind, Context context, String cacheUser) {
		// The cache keys are cacheUser, then "ResponseForPhoneRecord", then kind, followed by the
		// page number.
		deleteHouseList(context, cacheUser + "ResponseForPhoneRecord" + kind);
	}

	/** 当前定位模式下的位置: [0]纬度, [1]经度. */
	public static String[] getLocatePoint() {
		SharedPreferenceUtil spu = SharedPreferenceUtil.getInstance();
		// CUSTOM mode uses the point the user set; any other mode uses the last located point.
		if ("CUSTOM".equals(spu.getLocateMode())) {
			return new String[] { spu.getCustomLocationLatitude(), spu.getCustomLocationLongitude() };
		}
		return new String[] { spu.getLocationLatitude(), spu.getLocationLongitude() };
	}

	/** 两点间的距离, 单位米. */
	public static String getDistance(String lng1, String lat1, String lng2, String lat2) {
		try {
			double radLat1 = Math.toRadians(Double.parseDouble(lat1));
			double radLat2 = Math.toRadians(Double.parseDouble(lat2));
			double dLng = Math.toRadians(Double.parseDouble(lng2) - Double.parseDouble(lng1));
			// Haversine formula: the central angle times 6378137, the earth radius in metres,
			// rounded to whole metres. Longitudes come before latitudes in the arguments, and
			// input that cannot be parsed gives an empty string.
			double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin((radLat1 - radLat2) / 2), 2)
					+ Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(dLng / 2), 2)));
			return String.valueOf(Math.round(s * 6378137));
		} catch (NumberFormatException e) {
			return "";
		}
	}

	/** 业绩: weekTotal, dayTotal, callTotal, dayRate, monthRate, 以及前5天(number0为昨天)的通话数. */
	public static Map<String, Object> getDataForMyCreation(JSONObject response) {
		Map<String, Object> map = new HashMap<String, Object>();
		JSONObject result = response.optJSONObject("result");
		if (result == null) {
			result = new JSONObject();
		}
		// optString turns missing keys into empty strings.
		for (String key : new String[] { "weekTotal", "dayTotal", "callTotal", "dayRate", "monthRate" }) {
			map.put(key, result.optString(key));
		}
		JSONArray days = result.optJSONArray("dayCallNum");
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		Calendar day = Calendar.getInstance();
		for (int i = 0; i < 5; i++) {
			// The calendar moves back one day before each lookup, so number0 is yesterday and
			// number4 is five days ago. A day not found in dayCallNum gives "0", and if a day
			// appears twice, the last match wins.
			day.add(Calendar.DAY_OF_MONTH, -1);
			String number = "0";
			for (int j = 0; days != null && j < days.length(); j++) {
				if (format.format(day.getTime()).equals(days.optJSONObject(j).optString("day"))) {
					number = days.optJSONObject(j).optString("number");
				}
			}
			map.put("number" + i, number);
		}
		return map;
	}

	/** 雷达搜索结果: 求租、出租、二手房源的数量. */
	public static void setNum(JSONObject radarResponse, TextView wanted, TextView rent, TextView second) {
		JSONObject result = radarResponse.optJSONObject("result");
		// The reply must contain a result object; each count is shown as its text.
		wanted.setText(result.optString("wantedNum"));
		rent.setText(result.optString("rentNum"));
		second.setText(result.optString("secondNum"));
	}

	/** 打开雷达列表; 附近没有房源时只提示. */
	public static void activityEntrance(Activity activity, TextView countView, int index, Class<?>[] classes,
			String distanceText) {
		String count = countView.getText().toString();
		// The count is read from the text view that setNum filled; empty or "0" means there is
		// nothing nearby, so only a toast is shown.
		if (count.length() == 0 || count.equals("0")) {
			toast(distanceText + "内暂无房源", activity);
		} else {
			activity.startActivity(new Intent(activity, classes[index]));
		}
	}

	public static void initLocationOption(LocationClient client) {
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		// GPS is on, coordinates use the Baidu bd09ll system, and a new location is requested
		// every 10000 ms.
		option.setScanSpan(10000);
		client.setLocOption(option);
	}

	/** 首次运行时的雷达使用说明. */
	public static void initDialog(Activity activity) {
		new AlertDialog.Builder(activity).setTitle("雷达使用说明")
				.setMessage("定位后, 雷达会搜索附近的求租、出租和二手房源。点击雷达可重新搜索, 点击距离可修改搜索范围和天数。")
				.setPositiveButton("知道了", null).show();
	}

	/** 放慢ViewPager的翻页速度. */
	public static void setScrollSpeed(ViewPager viewPager, final int duration) {
		try {
			// The private mScroller field is replaced by reflection; if that fails, the error is
			// only logged and the default speed remains.
			Field field = ViewPager.class.getDeclaredField("mScroller");
			field.setAccessible(true);
			field.set(viewPager, new Scroller(viewPager.getContext(), new DecelerateInterpolator()) {
				@Override
				public void startScroll(int startX, int startY, int dx, int dy, int ignored) {
					// Every page scroll uses the fixed duration in ms, whatever duration ViewPager
					// asked for.
					super.startScroll(startX, startY, dx, dy, duration);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void stopTimer(Timer timer, TimerTask task) {
		// Either argument may be null; the task is cancelled before the timer.
		if (task != null) {
			task.cancel();
		}
		if (timer != null) {
			timer.cancel();
		}
	}

	/** 详情路径对应的通话记录类型(通话记录缓存键的一部分). */
	public static String getJsonContentType(String detailPath) {
		// Matching is by path suffix; any other path counts as wanted.
		if (detailPath.endsWith("/Home/RentResources")) {
			return "rentResources";
		} else if (detailPath.endsWith("/Home/SecondHouses")) {
			return "secondHouses";
		}
		return "wanted";
	}

	/** 图片电话显示为图片并返回false(不能直接拨打), 其余号码显示为文字并返回true. */
	public static boolean setPicturePhone(String phone, ImageView img, TextView txt) {
		PhoneUtil.Phone number = PhoneUtil.checkNumber(phone);
		// Only numbers that PhoneUtil classifies as URLPHONE are shown as images; their number is
		// loaded as an image URL.
		if (number != null && number.getType() == PhoneUtil.PhoneType.URLPHONE) {
			txt.setVisibility(View.GONE);
			img.setVisibility(View.VISIBLE);
			ImageLoadHandler(img, number.getNumber());
			return false;
		}
		img.setVisibility(View.GONE);
		txt.setVisibility(View.VISIBLE);
		txt.setText(phone);
		return true;
	}

	/** 按信用度(百分数)显示高/中/低一种评星条, 并给信用度文字上色. */
	public static void setStarNumColor(Context context, RatingBar high, RatingBar middle, RatingBar low,
			TextView trustView, String trustDegree) {
		float trust;
		try {
			// A "%" sign is removed before parsing, and text that cannot be parsed counts as 0.
			trust = Float.parseFloat(trustDegree.replace("%", ""));
		} catch (Exception e) {
			trust = 0;
		}
		// 80 and above uses the high bar, 50 up to 80 the middle bar, and below 50 the low bar.
		// The rating is trust / 20, so 90% gives 4.5 stars, and only the chosen bar stays visible.
		RatingBar shown = trust >= 80 ? high : trust >= 50 ? middle : low;
		high.setVisibility(View.GONE);
		middle.setVisibility(View.GONE);
		low.setVisibility(View.GONE);
		shown.setVisibility(View.VISIBLE);
		shown.setRating(trust / 20);
		trustView.setText((int) trust + "%");
		trustView.setTextColor(trust >= 80 ? 0xFF2E7D32 : trust >= 50 ? 0xFFEF6C00 : 0xFFC62828);
	}

	/** 首字头像: 以color为底的圆, 上面写text. */
	public static Bitmap createBitmap(String text, int color) {
		Bitmap bitmap = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(color);
		canvas.drawCircle(48, 48, 48, paint);
		// Backgrounds whose red, green and blue values add up to more than 600 get dark gray text;
		// all others get white text.
		boolean light = Color.red(color) + Color.green(color) + Color.blue(color) > 600;
		paint.setColor(light ? Color.DKGRAY : Color.WHITE);
		paint.setTextSize(48);
		paint.setTextAlign(Paint.Align.CENTER);
		// Offsetting by half of descent + ascent centres the glyphs vertically on y 48.
		canvas.drawText(text, 48, 48 - (paint.descent() + paint.ascent()) / 2, paint);
		return bitmap;
	}

	/** 雷达列表的筛选条件; 上限为0表示不限, rentType 0不限 1整租 2合租. */
	public static JSONObject createRequestJsonObject(String minMoney, String maxMoney, String minArea,
			String maxArea, int rentType) {
		JSONObject filtrate = new JSONObject();
		try {
			// The money and area limits are sent as the strings given, and rentType as a number.
			filtrate.put("minMoney", minMoney);
			filtrate.put("maxMoney", maxMoney);
			filtrate.put("minArea", minArea);
			filtrate.put("maxArea", maxArea);
			filtrate.put("rentType", rentType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return filtrate;
	}

	/** 整理一对上下限输入: 空为0, 非数字提示后为0, 下限大于上限时互换. */
	public static void initEditTextValue(Context context, EditText max, EditText min) {
		long[] values = new long[2];
		EditText[] fields = { max, min };
		for (int i = 0; i < 2; i++) {
			String text = fields[i].getText().toString().trim();
			try {
				// A value that is not a number shows the format-error toast and leaves that value
				// at 0.
				values[i] = text.length() == 0 ? 0 : Long.parseLong(text);
			} catch (NumberFormatException e) {
				toast(WantedListActivity.FORMAT_STRING_ERROR, context);
			}
		}
		// The two values are swapped only when the upper value is not 0, since 0 means no limit.
		// Max 100 with min 300 becomes max 300 with min 100, while max 0 with min 300 stays as it
		// is.
		if (values[0] != 0 && values[1] > values[0]) {
			long swap = values[0];
			values[0] = values[1];
			values[1] = swap;
		}
		max.setText(String.valueOf(values[0]));
		min.setText(String.valueOf(values[1]));
	}

	/** 拖动距离条时标签显示"进度+米". */
	public static void setSeekBarChangeListener(SeekBar seekBar, final TextView label) {
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				label.setText(progress + "米");
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
	}

	private static Map<String, Object> toMap(JSONObject row) {
		Map<String, Object> map = new HashMap<String, Object>();
		for (Iterator<String> keys = row.keys(); keys.hasNext();) {
			String key = keys.next();
			// Every value is stored in its string form, so numbers and nested objects become text.
			map.put(key, row.optString(key));
		}
		return map;
	}

	/** 把雷达列表一页的结果逐条追加到list. */
	public static void handleDataForRadarList(String path, JSONObject response, List<Map<String, Object>> list) {
		// A reply without a result array adds nothing to list.
		JSONArray rows = response.optJSONArray("result");
		for (int i = 0; rows != null && i < rows.length(); i++) {
			list.add(toMap(rows.optJSONObject(i)));
		}
	}

	/** 房源详情的结果. */
	public static Map<String, Object> getDataForClientDetail(JSONObject response, String path) {
		JSONObject result = response.optJSONObject("result");
		// A reply without a result gives an empty map.
		return result == null ? new HashMap<String, Object>() : toMap(result);
	}

	private static ExecutorService imageLoader;

	/** 准备加载网络图片的后台线程. */
	public static synchronized void initImageLoader(Context context) {
		if (imageLoader == null) {
			// Three threads, so at most three downloads run at once; the pool is created only on
			// the first call.
			imageLoader = Executors.newFixedThreadPool(3);
		}
	}

	/** 在后台下载url的图片并显示在imageView中; 下载完成前和失败时显示占位图. */
	public static void ImageLoadHandler(final ImageView imageView, final String url) {
		initImageLoader(imageView.getContext());
		imageView.setImageResource(R.drawable.image_placeholder);
		// 列表中的ImageView会被复用, 只显示它最后一次请求的图片
		imageView.setTag(R.id.image_url, url);
		if (TextUtils.isEmpty(url)) {
			return;
		}
		// The handler posts the result back to the main thread, where the view can be changed.
		final Handler handler = new Handler(Looper.getMainLooper());
		imageLoader.execute(new Runnable() {
			public void run() {
				final Bitmap bitmap = new WebImage(url)
						.getBitmap(imageView.getContext());
				handler.post(new Runnable() {
					public void run() {
						// The tag check drops results for a view that has since been given another
						// URL; a failed download leaves the placeholder in place.
						if (bitmap != null && url.equals(imageView.getTag(R.id.image_url))) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	/** 把图片裁成圆形头像; null返回null. */
	public static Bitmap toRoundBitmap(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		int left = (bitmap.getWidth() - size) / 2;
		int top = (bitmap.getHeight() - size) / 2;
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		// SRC_IN keeps bitmap pixels only where the opaque circle was drawn, so the centred square
		// of the source is clipped to a circle.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size), new Rect(0, 0, size, size), paint);
		return output;
	}

	/** 修改密码失败: 按ChangePasswordTool的代号提示. */
	public static void handleMessageForChangePassword(int what, Context context) {
		// what must be between 1 and 7; index 0 is unused.
		String[] messages = { null, "原密码错误", "新密码格式错误", "参数错误", "参数缺失", "数据格式错误",
				"当前账号未登录，请重新登录", "服务器连接错误" };
		toast(messages[what], context);
	}

	public static void DialPhone(String number, Context context) {
		// ACTION_CALL places the call directly without the dialer and needs the CALL_PHONE
		// permission.
		context.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number)));
	}
}
