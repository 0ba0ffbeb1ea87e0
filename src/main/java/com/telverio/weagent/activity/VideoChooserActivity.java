/*
 * Lets the user pick a video stored on the device and hands it to the upload screen. initVideos
 * queries the media provider for external videos, and setAdapter turns each row's file path into
 * an unselected MediaModel shown in the grid. A tap toggles that model's selection and updates the
 * shared static counter in MediaChooserConstants. Every tap that gets past the checks opens
 * UploadVedioActivity with the selected paths plus the vid, hid, htype and vtitle extras this
 * activity received, then finishes.
 */
package com.telverio.weagent.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.telverio.weagent.R;
import com.telverio.weagent.adapter.GridViewAdapter;
import com.telverio.weagent.adapter.MediaChooserConstants;
import com.telverio.weagent.adapter.MediaModel;

import java.io.File;
import java.util.ArrayList;

public class VideoChooserActivity extends Activity
{
	private GridView mVideoGridview;
	private Cursor mCursor;
	private int mDataColumnIndex;
	/**
	 * Paths of the selected videos, sent to the upload screen under the "list" extra.
	 */
	private ArrayList<String> mSelectedItems = new ArrayList<String>();
	private GridViewAdapter mVideoAdapter;
	private ArrayList<MediaModel> mGalleryModelList;
	private String vid, htype, hid, vtitle;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_chooser);
		mVideoGridview = (GridView) findViewById(R.id.gridView_for_vedio_select);
		TextView titleView = (TextView) findViewById(R.id.title_view);
		titleView.setText("选择视频");
		Intent intent = getIntent();
		// These four extras are not used here; they are kept only to be passed on unchanged to
		// UploadVedioActivity.
		vid = intent.getStringExtra("vid");
		hid = intent.getStringExtra("hid");
		htype = intent.getStringExtra("htype");
		vtitle = intent.getStringExtra("vtitle");
		initVideos();
	}

	private void initVideos()
	{
		try
		{
			final String[] columns =
				{ MediaStore.Video.Media.DATA, MediaStore.Video.Media._ID,
						MediaStore.Video.Media.TITLE };
			ContentResolver cr = getContentResolver();
			// Null selection and sort order return every external video in the provider's order.
			// Of the three projected columns, only DATA is read later.
			mCursor = cr.query(
					MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
					columns, null, null, null);
			// Because this call is inside the try, a failed query or an exception while filling
			// the grid is caught below and only printed, so the activity stays open with an empty
			// grid.
			setAdapter();
		} catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	private void setAdapter()
	{
		int count = mCursor.getCount();
		System.out.println("count-->" + count);
		// With zero rows no adapter is set and a toast is shown instead, but the click listener
		// below is still attached.
		if (count > 0)
		{
			mDataColumnIndex = mCursor
					.getColumnIndex(MediaStore.Video.Media.DATA);
			// 将游标移至第一条记录
			mCursor.moveToFirst();
			// 创建数组
			mGalleryModelList = new ArrayList<MediaModel>();
			for (int i = 0; i < count; i++)
			{
				MediaModel model;

				// 获得游标所在位置记录的路径
				mCursor.moveToPosition(i);
				// The file path in the DATA column becomes the model's url, and every model starts
				// unselected.
				String url = mCursor.getString(mDataColumnIndex);
				model = new MediaModel(url, false);
				mGalleryModelList.add(model);
			}
			mVideoAdapter = new GridViewAdapter(VideoChooserActivity.this, 0,
					mGalleryModelList);
			mVideoGridview.setAdapter(mVideoAdapter);
		} else
		{

			Toast.makeText(VideoChooserActivity.this,
					getString(R.string.no_media_file_available),
					Toast.LENGTH_SHORT).show();
		}

		mVideoGridview.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				Intent intent;
				GridViewAdapter galleryMediaAdapter = (GridViewAdapter) parent
						.getAdapter();
				// Get the position's Status
				MediaModel galleryModel = galleryMediaAdapter
						.getItem(position);
				// Size and limit checks run only when an item is being selected; deselecting never
				// returns early.
				if (!galleryModel.status)
				{
					// Any nonzero result from CheckMediaFileSize rejects the file before it is
					// marked or counted.
					if (MediaChooserConstants
							.CheckMediaFileSize(new File(galleryModel.url.toString())) != 0)
					{
						Toast.makeText(getApplicationContext(), "文件过大",
								Toast.LENGTH_SHORT).show();
						return;
					}
					// The limit test is equality against a static counter shared through
					// MediaChooserConstants, so selections counted elsewhere also block this one.
					// The toast shows the current count.
					if (MediaChooserConstants.MAX_MEDIA_LIMIT == MediaChooserConstants.SELECTED_MEDIA_COUNT)
					{

						Toast.makeText(getApplicationContext(),
								MediaChooserConstants.SELECTED_MEDIA_COUNT + "",
								Toast.LENGTH_SHORT).show();
						return;
					}
				}
				// set Checked based on Status using Model
				galleryModel.status = !galleryModel.status ? true : false;
				// Updating GridView when uses CheckBox
				galleryMediaAdapter.notifyDataSetChanged();
				if (galleryModel.status)
				{
					// If Media is selected then add media to selecteditems
					// arraylist
					mSelectedItems.add(galleryModel.url.toString());
					MediaChooserConstants.SELECTED_MEDIA_COUNT++;

				} else
				{
					// If Media is not selected then remove media from
					// selecteditems arraylist
					mSelectedItems.remove(galleryModel.url.toString().trim());
					MediaChooserConstants.SELECTED_MEDIA_COUNT--;
				}
				// Whether the tap selected or deselected, it ends by opening the upload screen and
				// finishing, so at most one tap is handled per visit.
				intent = new Intent();
				intent.putStringArrayListExtra("list", mSelectedItems);
				intent.putExtra("activityname", "vc");
				intent.putExtra("vid", vid);
				intent.putExtra("hid", hid);
				intent.putExtra("htype", htype);
				intent.putExtra("vtitle", vtitle);
				intent.setClass(getApplicationContext(),
						UploadVedioActivity.class);
				startActivity(intent);
				finish();
			}
		});
	}

	public GridViewAdapter getAdapter()
	{
		return mVideoAdapter;
	}

	/**
	 * Takes a View argument, the signature a layout's onClick attribute needs. It closes the
	 * screen without passing on any selection.
	 */
	public void title_button(View v)
	{
		finish();
	}

	@Override
	protected void onDestroy()
	{
		// The cursor stays open from the query until now. It is null if onCreate never got past
		// the query.
		if (mCursor != null)
		{
			mCursor.close();
		}
		super.onDestroy();
	}
}
