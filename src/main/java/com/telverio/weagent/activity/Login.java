/*
 * Validates a phone-number login, sends it to the server on a background thread and routes the
 * outcome back to the UI thread. onCreate prefills the fields from the "login" preferences, and
 * the login button calls getMethod. getMethod runs the checks in order and, only if all pass,
 * shows a progress dialog and starts the request. The worker parses the JSON reply, stores the
 * profile through SharedPreferenceUtil on success, and posts a numeric result code to handler. The
 * handler dismisses the dialog and lets Util.MessageHandleForLogin act on that code.
 */
package com.telverio.weagent.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.telverio.weagent.R;
import com.telverio.weagent.app.MyApplication;
import com.telverio.weagent.util.LoginTool;
import com.telverio.weagent.util.RequestServer;
import com.telverio.weagent.util.SharedPreferenceUtil;
import com.telverio.weagent.util.SqlUtil;
import com.telverio.weagent.util.Util;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class Login extends Activity {

	private ProgressDialog proDia;
	private EditText username;
	private EditText password;
	private SharedPreferences share;
	private SharedPreferenceUtil mSharedPreferenceUtil;
	/**
	 * Written by the worker thread from the reply's "code" field; "SERVERERROR" is handled
	 * separately from every other value.
	 */
	private String code = "";//服务器返回的代号
	private String serverResponse = "";
	private LoginTool mLoginTool;
	/**
	 * Result of mLoginTool.forDifferentResponse. The value 0 means success, and the same number is
	 * the message code sent to handler.
	 */
	private int DifferentHandle = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		MyApplication.addActivity(this);
		mSharedPreferenceUtil=SharedPreferenceUtil.getInstance();
		mLoginTool=new LoginTool();
		username = (EditText) this.findViewById(R.id.hahahah);
		password = (EditText) this.findViewById(R.id.password);
		share = this.getSharedPreferences("login", this.MODE_PRIVATE);
		username.setText(share.getString("username", ""));
		password.setText(share.getString("password", ""));
		try {
			// getStringExtra returns null when no "clear" extra was passed, so equals throws and
			// the catch below swallows it. In that case the saved password stays in the field.
			if (this.getIntent() != null
					&& this.getIntent().getStringExtra("clear").equals("clear")) {
				password.setText("");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void getMethod() {
		// Checks run in this order, and only the first failing one shows a message: empty fields,
		// characters rejected by SqlUtil (both fields are then cleared), phone format, length,
		// then Util.isPassword. For example, a valid phone with a 5-character password stops at
		// the length check.
		if (username.getText().toString().equals("")
				|| password.getText().toString().equals("")) {

			/*
			 * 用户名或密码不能为空
			 */
			toast(R.string.EmptyUser);
		} else if (!SqlUtil.isValid(username.getText().toString())
				|| !SqlUtil.isValid(password.getText().toString())) {
			username.setText("");
			password.setText("");
			Toast.makeText(this, "用户名或密码包含了非法字符，请重新输入。",
					Toast.LENGTH_SHORT).show();
		}
		else if(!Util.isMobileNum(username.getText().toString())){
			Toast.makeText(this, "手机号码格式不正确", Toast.LENGTH_SHORT).show();
		}
		else if (password.getText().toString().length() < 6) {
			Toast.makeText(this, "密码格式不正确，应该大于6位。", Toast.LENGTH_SHORT).show();
		} else if (password.getText().toString().length() > 16) {
			Toast.makeText(this, "密码格式不正确，应该小于16位。", Toast.LENGTH_SHORT)
					.show();
		}
		else if(!Util.isPassword(password.getText().toString())){
			Toast.makeText(this, "密码包含了非法字符，请重新输入！", Toast.LENGTH_SHORT).show();
		}else if (!Util.isMobileNum(username.getText().toString())) {

			/*
			 * 不是有效的手机号码
			 */
			toast(R.string.WrongFormatUserName);
		} else {
			// proDia is assigned here, before the worker starts, because handler dismisses it when
			// any result arrives.
			proDia = ProgressDialog.show(Login.this, "正在登陆", "请耐心等待");
			proDia.setCanceledOnTouchOutside(false);
			proDia.setCancelable(true);
			proDia.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
				}
			});
			proDia.show();
			SharedPreferences.Editor editor = share.edit();
			editor.putString("username", username.getText().toString());
			// Only the username is persisted and any stored password is dropped, so the next
			// launch prefills just the username.
			editor.remove("password");
			editor.commit();
			new Thread() {
				public void run() {
					// The network request runs off the UI thread, and the EditText objects are
					// passed to it directly.
					serverResponse = RequestServer.RequestInLogin(username, password);
					System.out.println(serverResponse);
					Message msg = new Message();
					JSONObject responseJsonObject;
					try {
						responseJsonObject = new JSONObject(serverResponse);
						code = responseJsonObject.getString("code");
						// SERVERERROR bypasses LoginTool and is reported as message 5.
						if(code.equals("SERVERERROR")){
							msg.what = 5;
							handler.sendMessage(msg);
						}else{
						   DifferentHandle = mLoginTool.forDifferentResponse(code);
						   // Profile fields are read and stored only on code 0. A missing key
						   // throws JSONException and becomes message 6 instead.
						   if(DifferentHandle == 0){
							   String result = responseJsonObject.getString("result");
							   JSONObject resultJsonObject = new JSONObject(result);
							   String diploma = resultJsonObject.getString("diploma");
							   String name = resultJsonObject.getString("name");
							   Log.i("login_name", name);
							   String userId = resultJsonObject.getString("id");
							   String avatar = resultJsonObject.getString("avatar");
							   mSharedPreferenceUtil.setUserAccount(username.getText().toString());
							   mSharedPreferenceUtil.setName(name);
							   mSharedPreferenceUtil.setDiploma(diploma);
							   mSharedPreferenceUtil.setUserId(userId);							   
							   mSharedPreferenceUtil.setFaceInfo(avatar);
							   System.out.println(mSharedPreferenceUtil.getUserId());
							   System.out.println(mSharedPreferenceUtil.getDiploma());
						   }
						   // Sent for every reply other than SERVERERROR, success or not, so the
						   // dialog is dismissed in each of these cases.
						   handler.obtainMessage(DifferentHandle).sendToTarget();						   
						}
					   } catch (JSONException e) {
						  e.printStackTrace();
						  // A malformed or incomplete JSON reply is reported as message 6.
						  handler.obtainMessage(6).sendToTarget();
					   }
				}
			}.start();
				}
	}

	public void login(View v) {

		getMethod();
	}

	public void register(View v) {
		Intent intent = new Intent();
		intent.setClass(this, Register.class);
		startActivity(intent);
	}

	// 忘记密码
	public void forgetpassword(View v) {
		Intent intent = new Intent();
		intent.setClass(this, ResetPassword.class);
		startActivity(intent);
	}

	public void toast(int Id) {
		Toast.makeText(Login.this, Id, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Created on the UI thread, so handleMessage runs there and may touch views even though the
	 * messages come from the worker.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			proDia.dismiss();
			Util.MessageHandleForLogin(msg.what,mSharedPreferenceUtil,Login.this);
		};
	};
	
	
	/**
	 * The positive button does nothing beyond closing the dialog. The negative button ends the app
	 * through MyApplication.exit.
	 */
	public void onBackPressed() {
		new AlertDialog.Builder(this).setMessage("退出").setTitle("确定要退出吗？")
				.setPositiveButton("取消", new android.content.DialogInterface.OnClickListener() {
					public void onClick(android.content.DialogInterface dialog,int which) {
					}
					
				}).setNegativeButton("退出", new android.content.DialogInterface.OnClickListener() {
					public void onClick(android.content.DialogInterface dialog,
							int which) {
						MyApplication.exit();
					}
					
				}).create().show();
	}
	
	@Override
	public void onResume() {
	    super.onResume();
	    // The start and end calls are paired across onResume and onPause, so each visit is counted
	    // as one page view with its duration.
	    MobclickAgent.onPageStart("Login"); //统计页面
	    MobclickAgent.onResume(this);          //统计时长
	}
	    
	@Override
	public void onPause() {
	    super.onPause();
	    MobclickAgent.onPageEnd("Login"); 
	    MobclickAgent.onPause(this);
	}
	
	

}
