/*
 * Shows the phone customer-service page, titled "电话客服", with two rows that each dial the number
 * written in their own text view through Util.DialPhone. Umeng analytics page and session tracking
 * starts in onResume and ends in onPause. back and title_button both just finish the activity.
 */
package com.telverio.weagent.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telverio.weagent.R;
import com.telverio.weagent.util.Util;
import com.umeng.analytics.MobclickAgent;

public class PhoneService extends BaseActivityDemo implements OnClickListener{
	
	private TextView mTextView;
	private RelativeLayout mRelativeLayout1;
	private RelativeLayout mRelativeLayout2;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.phone_call);
        mTextView = (TextView) findViewById(R.id.title_view);
        mRelativeLayout1 = (RelativeLayout) findViewById(R.id.relativeLayout1);
        mRelativeLayout2 = (RelativeLayout) findViewById(R.id.relativeLayout2);
        mRelativeLayout1.setOnClickListener(this);
        mRelativeLayout2.setOnClickListener(this);
        mTextView.setText("电话客服");
	}
	 public void back(View view){
		 this.finish();
	 }
	 public void dial_to_wang(View v){
	 
	 }
	 public void dial_to_feng(View v)
	 {
		 // Dials a fixed number directly with ACTION_CALL, without going through Util.DialPhone.
		 String phoneNum = "13000000000";
	     Intent intent = new Intent(Intent.ACTION_CALL , Uri.parse("tel:"+phoneNum));
	     startActivity(intent);
	 }
	 public void title_button(View v)
	    {
	    	this.finish();
	    }
	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.relativeLayout1:
			// Each row reads its number from its label at click time, so changing the label text
			// changes the number dialled; the cast expects the label text to be a plain String.
			TextView textView = (TextView)findViewById(R.id.textView1);
			String string = (String)textView.getText();
			Util.DialPhone(string, this);
			break;
		case R.id.relativeLayout2:
			TextView textView2 = (TextView)findViewById(R.id.feng_textView1);
			String string2 = (String)textView2.getText();
			Util.DialPhone(string2, this);
			break;
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// onPageStart here and onPageEnd in onPause must stay paired under the same "PhoneService"
		// name for the page time to be counted.
		MobclickAgent.onPageStart("PhoneService"); //统计页面
		MobclickAgent.onResume(this);          //统计时长
		
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("PhoneService");
		MobclickAgent.onPause(this);
	}
	
}
