/*
 * Shows one call-log entry: the name, number, elapsed time and place of the number from the Intent
 * extras "name", "phone" and "time_before", with buttons to go back, send a text or call. onCreate
 * runs initView, which reads the extras and calls showPhone, and only then initData. That order
 * matters because showPhone sets isPicPhone and opens the "weAgent" preferences that initData
 * reads. A number that PhoneUtil classes as URLPHONE is shown as images, gets "未知" as its place,
 * and calling it opens a popup to type a number.
 */
package com.telverio.weagent.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.telverio.weagent.R;
import com.telverio.weagent.ui.WritePhonePopupWindow;
import com.telverio.weagent.ui.smartimage.SmartImageView;
import com.telverio.weagent.util.PhoneUtil;
import com.telverio.weagent.util.Util;
import com.telverio.weagent.util.net.GetAddress;

public class PhoneRecordDetail extends Activity implements OnClickListener {
	private String phone_num = "";
	private String name = "";
	private String time_before = "";
	private TextView placeBig;
	private TextView placeSmall;
	private TextView txtPhoneBig;
	private TextView txtPhoneSmall;
	private SmartImageView showphoneindetail;
	private SmartImageView showphoneindetail2;
	private WritePhonePopupWindow mPopupWindow;
	/**
	 * True when the number is classed as URLPHONE; set in showPhone and read by initData and
	 * onClick to choose the image-number behaviour.
	 */
	private boolean isPicPhone = false;
	/**
	 * Preferences named "weAgent", keyed by phone number, each holding a place string; opened at
	 * the end of showPhone.
	 */
	private SharedPreferences phoneAddress;
	private GetAddress getAddress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phone_record_detail);
		initView();
		initData();
	}

	private void initData() {
		// get phone_address
		if (!Util.isMobileNum(phone_num)) {
			((TextView)findViewById(R.id.txtPhoneType)).setText("电话");
		}
		// The place comes from one of three sources: image numbers get "未知"; a stored preference
		// value is used when there is one ("false" is the default that means none); otherwise
		// GetAddress runs to fill both place views.
		if (isPicPhone) {
			placeBig.setText("未知");
			placeSmall.setText("未知");
		} else if (!phoneAddress.getString(phone_num, "false").equals("false")) {
			placeBig.setText(phoneAddress.getString(phone_num, "false"));
			placeSmall.setText(phoneAddress.getString(phone_num, "false"));
		} else {
			getAddress = new GetAddress(this, phone_num, placeBig, placeSmall);
			getAddress.execute();
		}
	};

	private void initView() {
		Intent intent = getIntent();
		name = intent.getStringExtra("name");
		phone_num = intent.getStringExtra("phone");
		time_before = intent.getStringExtra("time_before");
		placeBig = (TextView) findViewById(R.id.txtPlaceBig);
		placeSmall = (TextView) findViewById(R.id.txtPlaceSmall);
		txtPhoneBig = (TextView) findViewById(R.id.txtPhoneBig);
		txtPhoneSmall = (TextView) findViewById(R.id.txtPhoneSmall);
		showphoneindetail = (SmartImageView) findViewById(R.id.showphoneindetail);
		showphoneindetail2 = (SmartImageView) findViewById(R.id.showphoneindetail2);
		showPhone();
	}

	private void showPhone() {

		// All four views start hidden, so only the pair chosen by the switch below becomes
		// visible.
		txtPhoneBig.setVisibility(View.GONE);
		txtPhoneSmall.setVisibility(View.GONE);
		showphoneindetail.setVisibility(View.GONE);
		showphoneindetail2.setVisibility(View.GONE);
		// For URLPHONE, phone.getNumber() is loaded as an image URL into both image views; any
		// other type shows the raw phone_num text in both text views.
		PhoneUtil.Phone phone = PhoneUtil.checkNumber(phone_num);
		switch (phone.getType()) {
		case URLPHONE:
			isPicPhone = true;
			showphoneindetail.setVisibility(View.VISIBLE);
			showphoneindetail2.setVisibility(View.VISIBLE);
			showphoneindetail.setImageUrl(phone.getNumber());
			showphoneindetail2.setImageUrl(phone.getNumber());
			break;
		default:
			isPicPhone = false;
			txtPhoneBig.setVisibility(View.VISIBLE);
			txtPhoneSmall.setVisibility(View.VISIBLE);
			txtPhoneBig.setText(phone_num);
			txtPhoneSmall.setText(phone_num);
			break;
		}
		((TextView) findViewById(R.id.txtNameInDetail)).setText(name);
		((TextView) findViewById(R.id.txtTimeBefore)).setText(time_before);
		((ImageView) findViewById(R.id.imgFirstName))
				.setImageBitmap(Util.createBitmap(name.substring(0, 1),
						getResources().getColor(R.color.white)));
		findViewById(R.id.imgBackInRecordDetail).setOnClickListener(this);
		findViewById(R.id.imgSendMessage).setOnClickListener(this);
		findViewById(R.id.imgCallPhone).setOnClickListener(this);
		phoneAddress = this.getSharedPreferences("weAgent", Context.MODE_PRIVATE);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.imgBackInRecordDetail:
			finish();
			break;
		case R.id.imgSendMessage:
			// For an image number the SMS screen opens with an empty recipient; otherwise
			// phone_num is filled in.
			if (isPicPhone) {
				intent.setData(Uri.parse("smsto:"));
			} else {
				intent.setData(Uri.parse("smsto:" + phone_num));
			}
			intent.setAction(Intent.ACTION_SENDTO);
			startActivity(intent);
			break;
		case R.id.imgCallPhone:
			// Image numbers first build the popup, whose callback dials whatever the user enters,
			// then show it at the bottom centre.
			if (isPicPhone) {
				writePhoneNum();
				// 显示窗口
				mPopupWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			} else {
				callPhoneNum(phone_num);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Builds a new popup on each call; its CallPhoneBackListener hands the entered number to
	 * callPhoneNum.
	 */
	private void writePhoneNum() {
		mPopupWindow = new WritePhonePopupWindow(this,
				new WritePhonePopupWindow.CallPhoneBackListener() {

					@Override
					public void callphone(String phoneNum) {
						callPhoneNum(phoneNum);
					}
				});
	}

	/*
	 * 拨打电话
	 */
	private void callPhoneNum(String phone_num) {
		// ACTION_CALL with a tel: URI places the call at once rather than opening the dialler,
		// which on Android needs the call-phone permission.
		Intent intent = new Intent();
		intent.setData(Uri.parse("tel:" + phone_num));
		intent.setAction(Intent.ACTION_CALL);
		startActivity(intent);
	}

}
