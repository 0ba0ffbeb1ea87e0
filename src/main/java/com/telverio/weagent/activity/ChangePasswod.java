/*
 * Lets a logged-in user change their password from three fields. getNewPassword checks the input
 * on the main thread, then on a new thread sends the request, turns the server's code into a
 * message number through ChangePasswordTool and posts it to handler. handler runs on the main
 * thread: number 0 forces a fresh login, and the other numbers go to
 * Util.handleMessageForChangePassword.
 */
package com.telverio.weagent.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.telverio.weagent.R;
import com.telverio.weagent.app.MyApplication;
import com.telverio.weagent.util.ChangePasswordTool;
import com.telverio.weagent.util.RequestServer;
import com.telverio.weagent.util.SharedPreferenceUtil;
import com.telverio.weagent.util.SqlUtil;
import com.telverio.weagent.util.User;
import com.telverio.weagent.util.Util;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

//修改密码
public class ChangePasswod extends BaseActivityDemo {

	private EditText oldPassword;
	private EditText passwordAgain;
	private EditText newPassword;

	private TextView mTextView;
	private SharedPreferenceUtil mSharedPreferenceUtil;
	private SharedPreferences sp;

	private ChangePasswordTool mChangePasswordTool;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_password);
		mTextView = (TextView) findViewById(R.id.title_view);
		mTextView.setText("修改密码");
		mSharedPreferenceUtil = SharedPreferenceUtil.getInstance();
		// Loads the "weAgent" preferences into the shared SharedPreferenceUtil, so getUserAccount
		// returns the current account in the request below.
		sp = getSharedPreferences("weAgent", MODE_PRIVATE);
		mSharedPreferenceUtil.setUser(sp);

		mChangePasswordTool = new ChangePasswordTool();

		oldPassword = (EditText) findViewById(R.id.oldPassword);
		passwordAgain = (EditText) findViewById(R.id.passwordAgain);
		newPassword = (EditText) findViewById(R.id.newPassword);

	}

	/**
	 * The checks run in order and the first failure shows its toast. Example: new "abc1234" with
	 * repeat "abc1235" clears both new fields. Lengths from 6 to 16 pass, so 5 or 17 characters
	 * are refused.
	 */
	public void getNewPassword(View v) {
		if (oldPassword.getText().toString().equals("")) {
			toast("请输入旧密码！");
		} else if (passwordAgain.getText().toString().equals("") || newPassword.getText().toString().equals("")) {
			toast("新密码不能为空！！！！");
		} else if (!newPassword.getText().toString().equals(passwordAgain.getText().toString())) {

			passwordAgain.setText("");
			newPassword.setText("");
			newPassword.requestFocus();
			toast("两次输入密码不一致，请重新输入！");
		} else if (oldPassword.getText().toString().equals(newPassword.getText().toString())) {
			toast("新密码和旧密码不能一样，请重新输入");
		} else if (!(newPassword.getText().toString().length() <= 16 && passwordAgain.getText().toString().length() <= 16)) {
			toast("密码长度应该小于16位");
		} else if (!(newPassword.getText().toString().length() >= 6 && passwordAgain.getText().toString().length() >= 6)) {
			toast("密码长度应该大于6位");
		} else if (SqlUtil.isValid(oldPassword.getText().toString()) && SqlUtil.isValid(passwordAgain.getText().toString()) && Util.isPassword(newPassword.getText().toString()) && SqlUtil.isValid(newPassword.getText().toString())) {
			// The request runs off the main thread, and its result goes back only through handler
			// messages, because the toasts and navigation need the UI thread.
			new Thread() {
				@Override
				public void run() {
					try {
						JSONObject jsonObject = RequestServer.ChangePasswordGet(mSharedPreferenceUtil.getUserAccount(), oldPassword, newPassword, passwordAgain);
						System.out.println("mSharedPreferenceUtil.getUserAccount()--->" + mSharedPreferenceUtil.getUserAccount());
						System.out.println(jsonObject.toString());
						// A server error maps straight to message 7 without ChangePasswordTool.
						if (jsonObject.getString("code").equals("SERVERERROR")) {
							handler.obtainMessage(7).sendToTarget();
						} else {
							String str = jsonObject.getString("code");
							System.out.println("code is ----->" + str);

							int ResponseCode = mChangePasswordTool.forDifferentResponse(str);

							handler.obtainMessage(ResponseCode).sendToTarget();
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}.start();
		} else {
			newPassword.setText("");
			passwordAgain.setText("");

			Toast.makeText(ChangePasswod.this, "用户名或密码包含了非法字符，请重新输入。", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Created as a field on the main thread, so handleMessage runs on the UI thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				toast("修改成功！！请重新登录！");
				// After the password changes, open activities are closed and keep-login is turned
				// off, so Login, opened with clear-top and the "clear" extra, asks for the new
				// password.
				MyApplication.setPasswordChange(true);
				Intent intent = new Intent();
				User.activityClose.activityClose();
				mSharedPreferenceUtil.setIsKeepLoginFalse();
				intent.setClass(ChangePasswod.this, Login.class);
				intent.putExtra("clear", "clear");
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			} else {
				Util.handleMessageForChangePassword(msg.what, ChangePasswod.this);
			}
		}

	};

	public void toast(String str) {
		Toast.makeText(ChangePasswod.this, str, Toast.LENGTH_SHORT).show();
	}

	public void title_button(View v) {
		finish();
	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("ChangePasswod");
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ChangePasswod");
		MobclickAgent.onPause(this);
	}

}
