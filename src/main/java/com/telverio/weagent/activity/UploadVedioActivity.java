/*
 * Uploads one video and then links it to a house. onCreate takes the path, house id, title and
 * kind from the intent and shows a thumbnail. upload_start runs UploadTask, which uploads off the
 * main thread and posts the new video id with the user's diploma to the endpoint for the house
 * kind. The reply's code then goes to onPostExecute on the main thread.
 */
package com.telverio.weagent.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.telverio.weagent.R;
import com.telverio.weagent.app.MyApplication;
import com.telverio.weagent.util.JSONRPCClientTools;
import com.telverio.weagent.util.SharedPreferenceUtil;
import com.youku.uploader.YoukuUploader;

import org.json.JSONObject;

/**
 * Shows the recorded ("newpath", from PageActivity) or picked ("list", from VideoChooserActivity)
 * video with the house title, uploads it to the video host and attaches the new video id to house
 * "hid" of kind "htype" (buy, used, rent).
 */
public class UploadVedioActivity extends Activity {
	private String path, hid, vtitle, htype;
	private ProgressDialog uploadDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_upload_video);
		((TextView) findViewById(R.id.title_view)).setText("上传视频");
		Intent in = getIntent();
		// Only the "page" caller sends a single path; any other caller sends a list, and its first
		// entry is used.
		if ("page".equals(in.getStringExtra("activityname"))) {
			path = in.getStringExtra("newpath");
		} else {
			path = in.getStringArrayListExtra("list").get(0);
		}
		hid = in.getStringExtra("hid");
		vtitle = in.getStringExtra("vtitle");
		htype = in.getStringExtra("htype");
		((TextView) findViewById(R.id.upload_house_title)).setText(vtitle + "视频");
		((ImageView) findViewById(R.id.upload_video)).setImageBitmap(
				ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND));
		uploadDialog = new ProgressDialog(this);
		uploadDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		uploadDialog.setMessage("正在上传");
		// Not cancelable, so the spinner stays up until onPostExecute dismisses it.
		uploadDialog.setCancelable(false);
	}

	public void upload_start(View v) {
		new UploadTask().execute();
	}

	public void title_button(View v) {
		finish();
	}

	private class UploadTask extends AsyncTask<Void, Void, String> {
		@Override
		protected void onPreExecute() {
			uploadDialog.show();
		}

		/** The attach call's code, or "SERVERERROR" when the upload or the call fails. */
		@Override
		protected String doInBackground(Void... params) {
			try {
				String videoId = YoukuUploader.upload(path, vtitle);
				// "buy" maps to Buys, "used" maps to Useds, and any other kind maps to Rents.
				String kind = htype.equals("buy") ? "Buys" : htype.equals("used") ? "Useds" : "Rents";
				JSONObject request = new JSONObject();
				request.put("diploma", SharedPreferenceUtil.getInstance().getDiploma());
				request.put("property_id", hid);
				request.put("video", videoId);
				String response = new JSONRPCClientTools().getResponse("http://203.0.113.10/Home/" + kind,
						request.toString(), "updateVideo");
				return new JSONObject(response).getString("code");
			} catch (Exception e) {
				e.printStackTrace();
				return "SERVERERROR";
			}
		}

		@Override
		protected void onPostExecute(String code) {
			uploadDialog.dismiss();
			if (!MyApplication.isDiplomaValid(code)) {
				Toast.makeText(UploadVedioActivity.this, "证书失效，请重新登录", Toast.LENGTH_SHORT).show();
				startActivity(new Intent(UploadVedioActivity.this, Login.class));
				finish();
			} else if (code.endsWith("0700")) {
				Toast.makeText(UploadVedioActivity.this, "视频上传成功", Toast.LENGTH_SHORT).show();
				finish();
			} else {
				Toast.makeText(UploadVedioActivity.this, "视频上传失败", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
