/*
 * Shows one folder's images in a grid and lets the user tick images up to maxSelectCount in total,
 * counting those already chosen. The folder arrives as the Parcelable "data" extra and the current
 * selection as "imgUrls". filelist becomes that incoming list, so new picks are added to it.
 * Tapping a cell toggles its checkbox and updates the remaining-count label. The add button
 * returns filelist under "pic_name" with RESULT_OK.
 */
package com.telverio.weagent.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telverio.weagent.R;
import com.telverio.weagent.adapter.ImgsAdapter;
import com.telverio.weagent.domain.ImgList;
import com.telverio.weagent.util.ImgListUtil;
import com.mobile.MainActivity;

import java.util.ArrayList;

public class ImgsActivity extends Activity {
	private GridView gridView_showimg;
	private ImgsAdapter imgsadapter;
	private ImgList imglist;
	private ImgListUtil util;
	private Bundle bundle;
	private RelativeLayout relativeLayout_showimg;
	private ImageView imageView_showimg;
	private TextView tv_img_number;
	private Button btn_cancelSelectImg, btn_add_img;
	/**
	 * Cap on the whole selection, previous picks included, not on picks made in this screen alone.
	 */
	private int maxSelectCount = 8;
	private ArrayList<String> filelist;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.img_item_gridview);
		gridView_showimg = (GridView) findViewById(R.id.gridView_showimg);
		bundle = this.getIntent().getExtras();
		imglist = bundle.getParcelable("data");// 获取传递过来的参数
		imgsadapter = new ImgsAdapter(this, imglist.filecontent,
				onItemClickClass);
		gridView_showimg.setAdapter(imgsadapter);
		relativeLayout_showimg = (RelativeLayout) findViewById(R.id.relativeLayout_showimg);
		imageView_showimg = (ImageView) findViewById(R.id.imageView_showimg);
		tv_img_number = (TextView) findViewById(R.id.tv_img_number);
		filelist = new ArrayList<String>();
		util = new ImgListUtil(ImgsActivity.this);
		btn_cancelSelectImg = (Button) findViewById(R.id.btn_cancelSelectImg);
		btn_add_img = (Button) findViewById(R.id.btn_add_img);
		btn_cancelSelectImg.setOnClickListener(btnClickListener);
		btn_add_img.setOnClickListener(btnClickListener);
		// This replaces the empty list created above, so earlier picks count toward the cap: with
		// 3 already chosen the label shows 5 left.
		filelist = this.getIntent().getStringArrayListExtra("imgUrls");
		tv_img_number.setText("还能选择(" + (maxSelectCount-filelist.size()) + ")张");

	}

	ImgsAdapter.OnItemClickClass onItemClickClass = new ImgsAdapter.OnItemClickClass() {

		@Override
		public void OnItemClick(View v, int Position, CheckBox checkBox) {
			// A checked cell is unchecked and its path removed; an unchecked cell is added only
			// while picks remain, so with 8 of 8 chosen the box stays clear and the limit message
			// shows.
			String filePath = imglist.filecontent.get(Position);
			if (checkBox.isChecked() == true) {
				checkBox.setChecked(false);
				// Removes the first list entry equal to this path.
				filelist.remove(filePath);
				tv_img_number.setText("还能选择(" + (maxSelectCount-filelist.size()) + ")张");
			} else {
				if (maxSelectCount-filelist.size() > 0) {
					checkBox.setChecked(true);
					filelist.add(filePath);
					tv_img_number.setText("还能选择(" + (maxSelectCount-filelist.size()) + ")张");
				} else {
					tv_img_number.setText("图片数量已达上限");
				}
			}
		}

	};

	private View.OnClickListener btnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_cancelSelectImg:
				// Cancelling finishes without setting a result, so the caller gets RESULT_CANCELED
				// and ignores the selection.
				finish();
				break;
			case R.id.btn_add_img:
				// The result is set before finish so it is in place when this activity closes.
				sendPicName();
				finish();
				break;
			}
		}
	};

	/**
	 * The result goes to whichever activity started this one for a result, which reads the list
	 * from the "pic_name" extra.
	 */
	public void sendPicName() {
		Intent intent = new Intent();
		intent.setClass(this,MainActivity.class);
		intent.putStringArrayListExtra("pic_name", filelist);
		ImgsActivity.this.setResult(RESULT_OK,intent);
	}

}
