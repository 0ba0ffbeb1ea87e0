/*
 * Plays one video in the Youku player and lets the user open PageActivity with the same video
 * details. onCreate reads the Intent extras, then calls initialize on the player view. The base
 * class later calls onInitializationSuccess with a player, which adds plugins, stores it and
 * starts playing vid. Taps on the player area show and hide the title bar.
 */
package com.telverio.weagent.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.telverio.weagent.R;
import com.youku.player.base.YoukuBasePlayerActivity;
import com.youku.player.base.YoukuPlayer;
import com.youku.player.base.YoukuPlayerView;

public class PlayerActivity extends YoukuBasePlayerActivity {

	private YoukuPlayerView mYoukuPlayerView;
	private YoukuPlayer youkuPlayer;
	private String id;
	private String vid;
	private String hid;
	private String vtitle;
	private String htype;
	private boolean isShowTitle = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_play);

		TextView title_view = (TextView) findViewById(R.id.title_view);
		title_view.setText("视频播放");
		
		Button bt = (Button) findViewById(R.id.revideo);
		TextView t = (TextView) findViewById(R.id.videotitle);
		Intent i = getIntent();
		// The video id arrives under the extra "vvid" and is copied into vid, which both playback
		// and the PageActivity extra use.
		id = i.getStringExtra("vvid");
		hid = i.getStringExtra("hid");
		vtitle = i.getStringExtra("vtitle");
		htype = i.getStringExtra("htype");
		t.setText(vtitle);
		System.out.println("+++++++++++++++++" + id);

		vid = id;

		mYoukuPlayerView = (YoukuPlayerView) findViewById(R.id.full_holder);
		mYoukuPlayerView.initialize(this);
		bt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(PlayerActivity.this, PageActivity.class);
				intent.putExtra("vid", vid);
				intent.putExtra("hid", hid);
				intent.putExtra("vtitle", vtitle);
				intent.putExtra("htype", htype);
				startActivity(intent);
			}
		});
		findViewById(R.id.linearlayout_full_holder).setOnClickListener(new OnClickListener() {  
			
			@Override
			public void onClick(View v) {
				// isShowTitle starts true, so the first tap shows the title bar, the next one
				// hides it, and so on.
				if (isShowTitle) {
					findViewById(R.id.linearlayout_video_title).setVisibility(View.VISIBLE);
					Log.i("isShowTitle", "true");
				}else{
					findViewById(R.id.linearlayout_video_title).setVisibility(View.INVISIBLE);
					Log.i("isShowTitle", "false");
				}
				isShowTitle=!isShowTitle;
			}
		});
	}

	/**
	 * Pad landscape layout and the fullscreen and small-screen hooks below are overridden to do
	 * nothing extra in this activity.
	 */
	@Override
	public void setPadHorizontalLayout() {		
		return;
	}

	@Override
	public void onInitializationSuccess(YoukuPlayer player) {
		addPlugins();

		// The player must be stored before goPlay, which calls playVideo on it.
		youkuPlayer = player;
		goPlay();

	}

	private void goPlay() {
		youkuPlayer.playVideo(vid);
	}

	@Override
	public void onFullscreenListener() {
		return;

	}

	@Override
	public void onSmallscreenListener() {
		return;

	}

	public void title_button(View v) {
		PlayerActivity.this.finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
