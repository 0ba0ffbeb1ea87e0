package com.telverio.weagent.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.widget.EditText;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 各页面共用的静态工具方法.
 */
public class Util {
	private static final String TENANTS_PATH = "http://203.0.113.10/Home/Tenants";

	public static boolean isMobileNum(String str) {
		return PhoneUtil.isMobilePhone(str);
	}

	/** 密码只能由字母、数字和常用符号组成. */
	public static boolean isPassword(String str) {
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
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** 登录结果: 0 保持登录; 其余按LoginTool的代号提示. */
	public static void MessageHandleForLogin(int what, SharedPreferenceUtil spu, Activity activity) {
		String[] messages = { null, "该用户不存在", "经纪人验证失败", "系统账号尚未开通，请联系管理员开通",
				"用户名或者密码错误", "服务器连接错误", "服务器处理错误" };
		if (what == 0) {
			spu.setIsKeepLoginTrue();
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
		return new JSONRPCClientTools().getResponse(TENANTS_PATH, request.toString(), "sendCode");
	}

	public static String getCode(String response) {
		try {
			return new JSONObject(response).getString("code");
		} catch (JSONException e) {
			return "SERVERERROR";
		}
	}

	public static String getResult(String response) {
		try {
			return new JSONObject(response).getString("result");
		} catch (JSONException e) {
			return "";
		}
	}

	/** 把验证码请求的代号转换为注册页的消息代号. */
	public static int getCheckNum(String code) {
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

	private static java.util.concurrent.ExecutorService imageLoader;

	/** 准备加载网络图片的后台线程. */
	public static synchronized void initImageLoader(Context context) {
		if (imageLoader == null) {
			imageLoader = java.util.concurrent.Executors.newFixedThreadPool(3);
		}
	}

	/** 在后台下载url的图片并显示在imageView中; 下载完成前和失败时显示占位图. */
	public static void ImageLoadHandler(final android.widget.ImageView imageView, final String url) {
		initImageLoader(imageView.getContext());
		imageView.setImageResource(com.telverio.weagent.R.drawable.image_placeholder);
		// 列表中的ImageView会被复用, 只显示它最后一次请求的图片
		imageView.setTag(com.telverio.weagent.R.id.image_url, url);
		if (android.text.TextUtils.isEmpty(url)) {
			return;
		}
		final android.os.Handler handler = new android.os.Handler(android.os.Looper.getMainLooper());
		imageLoader.execute(new Runnable() {
			public void run() {
				final android.graphics.Bitmap bitmap = new com.telverio.weagent.ui.smartimage.WebImage(url)
						.getBitmap(imageView.getContext());
				handler.post(new Runnable() {
					public void run() {
						if (bitmap != null && url.equals(imageView.getTag(com.telverio.weagent.R.id.image_url))) {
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
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size), new Rect(0, 0, size, size), paint);
		return output;
	}

	/** 修改密码失败: 按ChangePasswordTool的代号提示. */
	public static void handleMessageForChangePassword(int what, Context context) {
		String[] messages = { null, "原密码错误", "新密码格式错误", "参数错误", "参数缺失", "数据格式错误",
				"当前账号未登录，请重新登录", "服务器连接错误" };
		toast(messages[what], context);
	}

	public static void DialPhone(String number, Context context) {
		context.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number)));
	}
}
