/*
 * Builds the popup after super(context): it inflates the layout and wires its buttons, then sets
 * the content, full width, wrap height and focus.
 */
package com.telverio.weagent.ui;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.telverio.weagent.R;

/**
 * 选择发布房源类型的弹出窗口: 新房、二手房、出租房.
 */
public class SelecthousePopupWindow extends PopupWindow {

	public SelecthousePopupWindow(Activity context, View.OnClickListener itemsOnClick) {
		super(context);
		View view = LayoutInflater.from(context).inflate(R.layout.popup_selecthouse, null);
		// The three house choices share the caller's listener, which tells them apart by view id
		// and must dismiss the popup itself when needed.
		view.findViewById(R.id.add_new).setOnClickListener(itemsOnClick);
		view.findViewById(R.id.add_second).setOnClickListener(itemsOnClick);
		view.findViewById(R.id.add_chuzu).setOnClickListener(itemsOnClick);
		view.findViewById(R.id.add_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		// Half-transparent black, at alpha 0x80.
		setBackgroundDrawable(new ColorDrawable(0x80000000));
	}
}
