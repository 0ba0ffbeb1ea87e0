/*
 * Resets a forgotten password by phone in two steps: fetching a verification code, then sending
 * the number, the new password twice and the code. Each network call runs on a new Thread and
 * posts an int what to handler, which toasts and re-enables the get-code button where the fetch
 * failed. A fetch stores checkNum and sets isGetCheckNum, and handling message 6 stamps start.
 * getNewPassword sends only when the typed code equals checkNum within 120000 ms; success opens
 * Login and finishes.
 */
package com.telverio.weagent.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.telverio.weagent.R;
import com.telverio.weagent.util.RequestServer;
import com.telverio.weagent.util.ResetPasswordTool;
import com.telverio.weagent.util.SqlUtil;
import com.telverio.weagent.util.Util;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPassword extends BaseActivityDemo {
	private TextView mTextView;
	private TextView btn_getChecked;
	EditText editPhone, editPassword, editCheckNum, editPasswordAgain;
	/**
	 * Code from the last fetch that getChecked treated as successful, compared with the typed
	 * code.
	 */
	private String checkNum = "";
	private String code = "";
	/**
	 * Set when handler processes message 6; getNewPassword rejects codes more than 120000 ms older
	 * than this.
	 */
	private long start = 0;
	private String responseString = "";
	private boolean isGetCheckNum = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reset_password);
		mTextView = (TextView) findViewById(R.id.title_view);
		mTextView.setText("忘记密码");
		btn_getChecked = (TextView) findViewById(R.id.getChecked);
		btn_getChecked.setClickable(true);
		btn_getChecked.setFocusable(true);
		btn_getChecked.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getChecked(v);
			}
		});
		editPhone = (EditText) findViewById(R.id.editPhone);
		editPassword = (EditText) findViewById(R.id.password);
		editCheckNum = (EditText) findViewById(R.id.checkNum);
		editPasswordAgain = (EditText) findViewById(R.id.passwordAgain);
	}

	/**
	 * The reset request posts whatever ResetPasswordTool returns, and getChecked posts 5 to 8.
	 * Only the fetch failure cases 5, 7 and 8 re-enable the button; a value without a case is
	 * ignored.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				toast("密码设置成功!");
				Intent intent = new Intent();
				intent.setClass(ResetPassword.this, Login.class);
				startActivity(intent);
				finish();
				break;
			case 1:
				toast("错误的手机号码!");
				break;
			case 2:
				toast("没有注册的手机号码!");
				break;
			case 3:
				toast("密码格式不正确!");
				break;
			case 5:
				btn_getChecked.setClickable(true);
				btn_getChecked
						.setBackgroundResource(R.color.vertification_nor);
				toast("无法连接服务器！");
				break;
			case 6:
				// Re-enables the button after only 2000 ms, well inside the 120000 ms validity
				// window; a later successful fetch replaces checkNum and restarts start.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						btn_getChecked.setClickable(true);
						btn_getChecked
								.setBackgroundResource(R.color.vertification_nor);
					}
				}, 2000);
				start = System.currentTimeMillis();
				toast("验证码获取成功!");
				break;
			case 7:
				toast("未注册的手机号码！");
				btn_getChecked.setClickable(true);
				btn_getChecked
						.setBackgroundResource(R.color.vertification_nor);
				break;
			case 8:
				toast("手机号码格式不正确！");
				btn_getChecked.setClickable(true);
				btn_getChecked
						.setBackgroundResource(R.color.vertification_nor);
				break;
			}
		}
	};

	/**
	 * Checks stop at the first failure: phone format, empty code, no code fetched, code mismatch,
	 * expiry, empty fields, character validity, match, then length. Example: a code stamped at
	 * start=5000 and submitted at 126000 gives 121000 > 120000, so isGetCheckNum is cleared and a
	 * new fetch is needed.
	 */
	public void getNewPassword(View v) {
		if (!(Util.isMobileNum(editPhone.getText().toString()))) {
			toast("请输入正确的手机号!");
		} else if (editCheckNum.getText().toString().equals("")) {
			toast("验证码不能为空！");
		} else if (!isGetCheckNum) {
			toast("您还没有获取到验证码，别太急！");
		} else if (!(editCheckNum.getText().toString().equals(checkNum))) {
			toast("验证码不正确!");
		} else if (System.currentTimeMillis() - start > 120000) {
			toast("验证码超时，请重新申请！");
			isGetCheckNum = false;
		} else if (!(editPhone.getText().toString().equals(""))
				&& !(editPassword.getText().toString().equals(""))
				&& !(editPasswordAgain.getText().toString().equals(""))
				&& editPhone != null && editPassword != null
				&& editPasswordAgain != null
				&& !(editCheckNum.getText().toString().equals(""))
				&& editCheckNum != null) {
			// The phone must pass SqlUtil.isValid and the password must pass Util.isPassword and
			// SqlUtil.isValid; the repeat is only compared for equality below.
			if (SqlUtil.isValid(editPhone.getText().toString())&&Util.isPassword(editPassword.getText().toString())&&SqlUtil.isValid(editPassword.getText().toString())) {
				if (!(editPassword.getText().toString()).equals(editPasswordAgain.getText().toString())) {
					toast("两次输入的密码不一致,请重新输入！");
					editPassword.setText("");
					editPasswordAgain.setText("");
				} else if (editPassword.getText().toString().length() < 6) {
					Toast.makeText(ResetPassword.this, "密码格式不正确，应该大于6位。",
							Toast.LENGTH_SHORT).show();
				} else if (editPassword.getText().toString().length() > 16) {
					Toast.makeText(ResetPassword.this,"密码格式不正确，应该小于16位。",Toast.LENGTH_SHORT ).show();
				} else if (!Util.isPassword(editPassword.getText().toString())) {
					Toast.makeText(ResetPassword.this, "密码包含了非法字符，请重新输入！",
							Toast.LENGTH_SHORT).show();
				} else
					new Thread() {
						@Override
						public void run() {
							try {
								// Blocking request on the worker thread; the response code is
								// mapped by ResetPasswordTool and posted as the handler what.
								JSONObject responseJsonObject = RequestServer.RequestForResetPassword(
												editPhone, editPassword,
												editPasswordAgain, editCheckNum.getText().toString());
								int ResponseCode = ResetPasswordTool
										.forDifferentResponse(responseJsonObject
												.getString("code"));
								handler.obtainMessage(ResponseCode)
										.sendToTarget();
								System.out.println(" ResponseCode = "
										+ ResponseCode);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}.start();
			} else {
				editPassword.setText("");
				editPasswordAgain.setText("");
				Toast.makeText(ResetPassword.this, "密码包含了非法字符，请重新输入。",Toast.LENGTH_SHORT ).show();
			}

		} else
			toast("请输入完整的信息!");

	}

	/**
	 * Checks the number is non-empty, passes SqlUtil.isValid and has mobile format, then disables
	 * the button and fetches a code with the purpose string findPassword on a worker thread.
	 */
	public void getChecked(View v) {
		if(editPhone.getText().toString().equals("")){
			Toast.makeText(ResetPassword.this,"号码不能为空！",Toast.LENGTH_SHORT ).show();
		}else if(!SqlUtil.isValid(editPhone.getText().toString())){
			Toast.makeText(ResetPassword.this, "号码包含了非法字符，请重新输入。",Toast.LENGTH_SHORT ).show();
			editPhone.setText("");
		}else if (!Util.isMobileNum(editPhone.getText().toString())) {
			Toast.makeText(ResetPassword.this, "手机号码格式不正确!",Toast.LENGTH_SHORT ).show();
		} else {
			btn_getChecked.setBackgroundResource(R.color.vertification_press);
			btn_getChecked.setClickable(false);
			System.out.println(btn_getChecked.isClickable());
			new Thread() {
				@Override
				public void run() {
					try {
						responseString = Util.Checked(editPhone, "findPassword");
						code = Util.getCode(responseString);
						Message msg = new Message();
						// Only three codes count as failure: SERVERERROR gives 5, 020103 gives 7
						// and 020102 gives 8. Any other code is treated as success and its result
						// is stored as checkNum.
						if (code.equals("SERVERERROR")) {
							msg.what = 5;
							handler.sendMessage(msg);
						} else if (code.equals("020103")) {
							msg.what = 7;
							handler.sendMessage(msg);
						} else if (code.equals("020102")) {
							msg.what = 8;
							handler.sendMessage(msg);
						} else {
							isGetCheckNum = true;
							checkNum = Util.getResult(responseString);
							msg.what = 6;
							handler.sendMessage(msg);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}.start();
		}
	}

	public void toast(String str) {
		Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
	}

	public void title_button(View v) {
		finish();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Page start and end plus session resume and pause are paired across onResume and onPause,
		// so the analytics time this screen.
		MobclickAgent.onPageStart("ResetPassword");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ResetPassword");
		MobclickAgent.onPause(this);
	}

}
