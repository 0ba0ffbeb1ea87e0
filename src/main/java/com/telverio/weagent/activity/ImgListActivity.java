/*
 * Lists local image folders so the user can pick one, then passes the chosen pictures back to its
 * own caller. onCreate asks ImgListUtil for the folders and turns each into a row map of file
 * count, first file path and folder name for ImgDirListAdapter. Tapping a row opens ImgsActivity
 * with that folder and the already-selected URLs as "imgUrls". When it returns OK, its "pic_name"
 * list goes to this activity's caller as "pic_names" and this screen closes.
 */
package com.telverio.weagent.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.telverio.weagent.R;
import com.telverio.weagent.adapter.ImgDirListAdapter;
import com.telverio.weagent.domain.ImgList;
import com.telverio.weagent.util.ImgListUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ImgListActivity extends Activity implements
		AdapterView.OnItemClickListener {
	private TextView tv;
	private ListView listView;
	private ImgDirListAdapter listAdapter;
	private ImgListUtil util;
	private List<ImgList> localList;
	/**
	 * Replaced by the caller's "imgUrls" extra in onCreate and later by the list the folder screen
	 * returns.
	 */
	private ArrayList<String> pic_names = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.img_dir_list);
		tv = (TextView) findViewById(R.id.title_view);
		tv.setText("图片列表");
		listView = (ListView) findViewById(R.id.img_dir_listview);
		util = new ImgListUtil(ImgListActivity.this);
		localList = util.LocalImgList();
		List<HashMap<String, String>> listdata = new ArrayList<HashMap<String, String>>();
		// A null folder list still sets up an adapter, just with no rows.
		if ( localList!= null) {
			Bitmap[] bitmaps = new Bitmap[localList.size()];
			for (int i = 0; i < localList.size(); i++) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("filecount", localList.get(i).filecontent.size() + "");
				// The folder's first file is the row's thumbnail path, so each folder is expected
				// to hold at least one file.
				map.put(
						"imgpath",
						localList.get(i).filecontent.get(0) == null ? null
								: localList.get(i).filecontent.get(0));
				map.put("filename", localList.get(i).filename);
				listdata.add(map);
			}
		}
		listAdapter = new ImgDirListAdapter(ImgListActivity.this, listdata);
		listView.setAdapter(listAdapter);
		listView.setOnItemClickListener(this);
		pic_names = getIntent().getStringArrayListExtra("imgUrls");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(this, ImgsActivity.class);
		Bundle bundle = new Bundle();
		// The clicked position indexes localList directly, because listdata rows were built in the
		// same order.
		bundle.putParcelable("data", localList.get(position));
		intent.putExtras(bundle);
		intent.putStringArrayListExtra("imgUrls", pic_names);
		// Request code 2000 is the one onActivityResult matches; other results are ignored.
		startActivityForResult(intent, 2000);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 2000:
			if (resultCode == RESULT_OK) {
				Intent i = new Intent();
				// The child's "pic_name" key is passed on under "pic_names".
				pic_names = data.getExtras().getStringArrayList("pic_name");
				i.putStringArrayListExtra("pic_names", pic_names);
				this.setResult(RESULT_OK, i);
				finish();
			}
			break;
		default:
			break;

		}

	}

	public void title_button(View v) {
		this.finish();
	}

}
