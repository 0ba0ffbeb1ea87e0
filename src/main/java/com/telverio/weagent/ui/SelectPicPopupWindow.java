/*
 * Inflates the picker layout as a full-width, wrap-height popup and wires its three buttons.
 */
package com.telverio.weagent.ui;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.telverio.weagent.R;

/**
 * 选择照片来源的弹出框: 拍照(tv_take_photo)和从相册选择(tv_pick_photo)都交给itemsOnClick, 取消只关闭弹出框.
 */
public class SelectPicPopupWindow extends PopupWindow {

	/**
	 * The last super argument makes the popup focusable, so it takes key and touch focus while
	 * shown.
	 */
	public SelectPicPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
		super(LayoutInflater.from(context).inflate(R.layout.select_pic_popup, null),
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		View view = getContentView();
		// Both choices share the caller's listener, so the listener must tell them apart by view
		// id; the popup does not dismiss itself for them.
		view.findViewById(R.id.tv_take_photo).setOnClickListener(itemsOnClick);
		view.findViewById(R.id.tv_pick_photo).setOnClickListener(itemsOnClick);
		view.findViewById(R.id.btn_cancel_pic).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
		// 有背景时点击弹出框外部才会关闭它
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}
}
