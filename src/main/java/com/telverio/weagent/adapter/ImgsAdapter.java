/*
 * Binds image paths to grid cells, each with a check box, and keeps the check state per position
 * in a sparse array. A tap on the cell goes to the OnItemClickClass callback together with that
 * cell's box. The array changes only when the box's state changes, whoever changes it.
 */
package com.telverio.weagent.adapter;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.telverio.weagent.R;
import com.telverio.weagent.util.ImgListUtil;

import java.util.List;

/**
 * 一个文件夹中图片的网格, 每格带一个勾选框; 点击一格交给OnItemClickClass, 由它决定是否勾选.
 */
public class ImgsAdapter extends BaseAdapter {
	public interface OnItemClickClass {
		void OnItemClick(View v, int Position, CheckBox checkBox);
	}

	private Context context;
	private List<String> paths;
	private OnItemClickClass onItemClickClass;
	// 格子会被复用, 勾选状态按位置记住
	private SparseBooleanArray checked = new SparseBooleanArray();

	public ImgsAdapter(Context context, List<String> paths, OnItemClickClass onItemClickClass) {
		this.context = context;
		this.paths = paths;
		this.onItemClickClass = onItemClickClass;
	}

	@Override
	public int getCount() {
		return paths.size();
	}

	@Override
	public Object getItem(int position) {
		return paths.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.imgs_item, parent, false);
		}
		ImageView image = (ImageView) convertView.findViewById(R.id.imgs_item_image);
		final CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.imgs_item_check);
		// Decoded at a 150 by 150 target on each bind.
		image.setImageBitmap(ImgListUtil.compressBySize(paths.get(position), 150, 150));
		// A recycled box still holds the listener of its old position. Clearing that listener
		// first stops setChecked from storing this position's state under the old position.
		checkBox.setOnCheckedChangeListener(null);
		// A position that was never stored reads as false, so every cell starts unchecked.
		checkBox.setChecked(checked.get(position));
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				checked.put(position, isChecked);
			}
		});
		convertView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onItemClickClass.OnItemClick(v, position, checkBox);
			}
		});
		return convertView;
	}
}
