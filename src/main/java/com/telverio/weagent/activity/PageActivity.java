/*
 * Lets the user either record a new video with the camera or pick an existing one, for the video
 * named by the vid, hid, vtitle and htype extras it receives. Recording goes through
 * startActivityForResult, and onActivityResult resolves the captured file path before opening
 * UploadVedioActivity. Picking hands the same four extras to VideoChooserActivity and closes this
 * screen.
 */
package com.telverio.weagent.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.telverio.weagent.R;

public class PageActivity extends Activity implements View.OnClickListener{
    private ImageView makeVideo;
	private String v_id;
	private String h_id;
	private String v_title;
	private String h_type;
	/**
	 * Request code matched in onActivityResult.
	 */
	private static final int VIDEO_CAPTURE = 0;
	private String mVideoFilePathStr = "";
	String filePath = "";
	
	/** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pageactivity);
        
        TextView Title = (TextView) findViewById(R.id.title_view);
		Title.setText("选择操作");
		
		Intent in = getIntent();
		v_id = in.getStringExtra("vid");
		h_id = in.getStringExtra("hid");
		v_title = in.getStringExtra("vtitle");
		h_type = in.getStringExtra("htype");
		
		TextView tv1 = (TextView) findViewById(R.id.videotitle1);
		tv1.setText(v_title+"视频");
        makeVideo = (ImageView) findViewById(R.id.makevideo);
        Button btn = (Button)findViewById(R.id.upvideo);
        
        makeVideo.setOnClickListener(this);
        btn.setOnClickListener(this);
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.makevideo:
			Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);  
			// Quality 0 asks the camera app for low-quality video.
			intent.putExtra("android.intent.extra.videoQuality", 0);
			startActivityForResult(intent, VIDEO_CAPTURE);
			break;
		
		case R.id.upvideo:
			Intent ine = new Intent(this,VideoChooserActivity.class);
			ine.putExtra("vid",v_id);
			ine.putExtra("hid",h_id);
			ine.putExtra("vtitle",v_title);
			ine.putExtra("htype",h_type);
			startActivity(ine);
			// Finished so that going back from the chooser does not return here; the record branch
			// keeps this screen open.
			finish();
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed captures are ignored.
		if(resultCode==RESULT_OK){
			// VIDEO_CAPTURE is the camera request started in onClick.
			if (requestCode == VIDEO_CAPTURE) {  
				Uri uri = data.getData();    
				// The _data column holds the file path of the recorded video; if the query gives
				// no row, nothing is opened.
				Cursor cursor = this.getContentResolver().query(uri, null, null, null, null); 
				if(cursor!=null && cursor.moveToNext()){
					filePath = cursor.getString(cursor.getColumnIndex("_data"));    
					cursor.close();
					Intent in = new Intent();
					in.putExtra("newpath", filePath);
					// Marks the launching screen as "page", alongside the file path and the four
					// passed-through extras.
					in.putExtra("activityname", "page");
					in.putExtra("vid",v_id);
					in.putExtra("hid",h_id);
					in.putExtra("vtitle",v_title);
					in.putExtra("htype",h_type);
					in.setClass(this, UploadVedioActivity.class);
			        startActivity(in);
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public Bitmap getBitmap(String imgPath) {
		int sdkVersion = getAndroidSDKVersion();
        Bitmap bitmap = null;
        // Video thumbnails need API level 8 or higher; on older versions, or when the version
        // can't be read (-1), null is returned.
        if( sdkVersion >= 8){
            bitmap = ThumbnailUtils.createVideoThumbnail(imgPath, MediaStore.Images.Thumbnails.MINI_KIND);
        }
        return bitmap;
	}
	
	public int getAndroidSDKVersion() {
        int version = 0;
        try {
            // Build.VERSION.SDK is a string, so it is parsed; a non-numeric value gives -1.
            version = Integer.valueOf(Build.VERSION.SDK);
        } catch (NumberFormatException e) {
            System.out.println(e.toString());
            version = -1;
        }
        return version;
    }
	
	public void title_button(View v){
		finish();
    }
}
