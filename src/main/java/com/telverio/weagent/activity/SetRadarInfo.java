/*
 * Edits the radar settings held in the shared preferences helper. The location mode is written as
 * soon as the box is toggled, while distance and days are written only by save, and only when they
 * are valid and changed.
 */
package com.telverio.weagent.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.telverio.weagent.R;
import com.telverio.weagent.app.MyApplication;
import com.telverio.weagent.util.SharedPreferenceUtil;
import com.telverio.weagent.util.Util;

/**
 * 雷达设置: 搜索距离(米)、天数、定位方式(本机定位或自定义位置).
 */
public class SetRadarInfo extends Activity {
	private EditText distance;
	private EditText days;
	private SharedPreferenceUtil spu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_radar_info);
		spu = SharedPreferenceUtil.getInstance();
		spu.setUser(getSharedPreferences("weAgent", MODE_PRIVATE));
		((TextView) findViewById(R.id.title_view)).setText("雷达设置");
		distance = (EditText) findViewById(R.id.ed_distance);
		days = (EditText) findViewById(R.id.ed_days);
		distance.setText(spu.getRadarDistance());
		days.setText(spu.getRadarDayBefore());
		CheckBox customMode = (CheckBox) findViewById(R.id.chk_custom_location);
		customMode.setChecked(spu.getLocateMode().equals(MyApplication.MODE_CUSTOM_LOCATE));
		customMode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button, boolean isChecked) {
				// Also raises the app-wide switch flag on every toggle, even when the box returns
				// to its stored state.
				spu.setLocateMode(isChecked ? MyApplication.MODE_CUSTOM_LOCATE : MyApplication.MODE_SELF_LOCATE);
				MyApplication.setSwitchButtonState(true);
			}
		});
	}

	/** 在地图上选择自定义位置. */
	public void chooseLocation(View v) {
		startActivity(new Intent(this, MapActivity.class).putExtra("isCustomLocation", true));
	}

	public void save(View v) {
		String newDistance = distance.getText().toString();
		String newDays = days.getText().toString();
		// Both values must be positive integers with no leading zero: distance 1 to 999999 and
		// days 1 to 999. For example "500" passes, while "0500" and "" fail.
		if (!newDistance.matches("[1-9]\\d{0,5}") || !newDays.matches("[1-9]\\d{0,2}")) {
			Util.toast("请输入正确的距离和天数", this);
			return;
		}
		// Values are compared with the stored ones as text, so saving "500" over a stored "500"
		// only closes the page and raises no search flag.
		if (!newDistance.equals(spu.getRadarDistance()) || !newDays.equals(spu.getRadarDayBefore())) {
			spu.setRadarDistance(newDistance);
			spu.setRadarDayBefore(newDays);
			MyApplication.setIsSearchAfterSettingChange(true);
		}
		finish();
	}

	public void title_button(View v) {
		finish();
	}
}
