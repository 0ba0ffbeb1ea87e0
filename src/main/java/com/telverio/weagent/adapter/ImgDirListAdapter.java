/*
 * Binds one folder map per row from the list given to the constructor. Each row reads the keys
 * "imgpath", "filename" and "filecount", so whatever builds the maps must fill all three.
 */
package com.telverio.weagent.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telverio.weagent.R;
import com.telverio.weagent.util.ImgListUtil;

import java.util.HashMap;
import java.util.List;

/**
 * 图片文件夹列表: 每行显示封面(imgpath), 文件夹名(filename)和图片数(filecount).
 */
public class ImgDirListAdapter extends BaseAdapter {
	private Context context;
	private List<HashMap<String, String>> listdata;

	public ImgDirListAdapter(Context context, List<HashMap<String, String>> listdata) {
		this.context = context;
		this.listdata = listdata;
	}

	@Override
	public int getCount() {
		return listdata.size();
	}

	@Override
	public Object getItem(int position) {
		return listdata.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.img_dir_item, parent, false);
		}
		// A "filecount" of "12" shows as "12张"; a missing key shows as "null张".
		HashMap<String, String> map = listdata.get(position);
		ImageView cover = (ImageView) convertView.findViewById(R.id.img_dir_cover);
		// The cover is decoded from its path at a 100 by 100 target through ImgListUtil each time
		// the row is bound.
		cover.setImageBitmap(ImgListUtil.compressBySize(map.get("imgpath"), 100, 100));
		((TextView) convertView.findViewById(R.id.img_dir_name)).setText(map.get("filename"));
		((TextView) convertView.findViewById(R.id.img_dir_count)).setText(map.get("filecount") + "张");
		return convertView;
	}
}
