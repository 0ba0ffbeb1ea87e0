/*
 * Edits one text: the incoming "message" fills the box, and the save button hands the edited text
 * back to the caller under "result".
 */
package com.telverio.weagent.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.telverio.weagent.R;

/**
 * 房源描述编辑: 显示传入的"message", 保存时以结果码1001和"result"返回编辑后的文字; 返回键不带结果.
 */
public class Adddiscribe extends Activity {
	private EditText discribe;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_adddiscribe);
		((TextView) findViewById(R.id.title_view)).setText("房源描述");
		discribe = (EditText) findViewById(R.id.et_discribe);
		discribe.setText(getIntent().getStringExtra("message"));
		// Puts the cursor after the last character, so typing continues the existing text.
		discribe.setSelection(discribe.getText().length());
		findViewById(R.id.btn_save_discribe).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("result", discribe.getText().toString());
				// The caller must check for code 1001; closing through title_button sets no
				// result.
				setResult(1001, intent);
				finish();
			}
		});
	}

	public void title_button(View v) {
		finish();
	}
}
