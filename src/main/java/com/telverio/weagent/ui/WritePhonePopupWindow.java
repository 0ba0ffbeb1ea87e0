/*
 * Shows a phone entry box in a focusable full-width popup and passes the typed number to the
 * caller's listener when the call button is tapped.
 */
package com.telverio.weagent.ui;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.telverio.weagent.R;

/**
 * 电话号码是图片时, 弹出输入号码的窗口, 点拨打后把号码交给回调.
 */
public class WritePhonePopupWindow extends PopupWindow {

	public interface CallPhoneBackListener {
		void callphone(String phoneNum);
	}

	public WritePhonePopupWindow(Activity context, final CallPhoneBackListener listener) {
		super(LayoutInflater.from(context).inflate(R.layout.write_phone_popup, null),
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		final EditText phone = (EditText) getContentView().findViewById(R.id.write_phone);
		setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
		// With the background set, a touch outside the popup closes it.
		setOutsideTouchable(true);
		getContentView().findViewById(R.id.write_phone_call).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				// The text is trimmed but not checked, so an empty box reaches the listener as an
				// empty string.
				listener.callphone(phone.getText().toString().trim());
			}
		});
	}
}
