/*
 * Binds each MediaModel to a grid cell, reusing a recycled cell when the grid offers one.
 */
package com.telverio.weagent.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.telverio.weagent.R;

import java.util.ArrayList;

/**
 * Cells of the video chooser: the video's thumbnail and its check state.
 */
public class GridViewAdapter extends ArrayAdapter<MediaModel> {
	private LayoutInflater inflater;

	public GridViewAdapter(Context context, int resource, ArrayList<MediaModel> list) {
		super(context, resource, list);
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.video_grid_item, parent, false);
		}
		// The check box only mirrors model.status at bind time; the adapter never writes a toggle
		// back into the model.
		MediaModel model = getItem(position);
		// The thumbnail is built from the file path every time a cell is bound; no bitmap is kept
		// between calls.
		Bitmap thumbnail = ThumbnailUtils.createVideoThumbnail(model.url,
				MediaStore.Images.Thumbnails.MINI_KIND);
		((ImageView) convertView.findViewById(R.id.video_thumbnail)).setImageBitmap(thumbnail);
		((CheckBox) convertView.findViewById(R.id.video_check)).setChecked(model.status);
		return convertView;
	}
}
