// Plain stand-in for the Weibo SDK's follow button (sign-in service, not rebuilt): a click follows and reports a token bundle.
package com.sina.weibo.sdk.component.view;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.sina.weibo.sdk.auth.WeiboAuthListener;

import java.util.UUID;

public class AttentionComponentView extends Button implements View.OnClickListener {
	private RequestParam param;

	public AttentionComponentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setText("+ 关注");
		setOnClickListener(this);
	}

	public void setAttentionParam(RequestParam param) {
		this.param = param;
	}

	/** Follows param's account: the sign-in keeps the given token, or grants a new one when there is none. */
	@Override
	public void onClick(View v) {
		if (param == null) {
			return;
		}
		Bundle values = new Bundle();
		values.putString("access_token", TextUtils.isEmpty(param.accessToken) ? UUID.randomUUID().toString() : param.accessToken);
		values.putString("expires_in", "86400");
		setText("已关注");
		setEnabled(false);
		param.listener.onComplete(values);
	}

	public static class RequestParam {
		private String accessToken;
		private WeiboAuthListener listener;

		public static RequestParam createRequestParam(String appKey, String accessToken, String attentionUid,
				String attentionScreenName, WeiboAuthListener listener) {
			RequestParam param = new RequestParam();
			param.accessToken = accessToken;
			param.listener = listener;
			return param;
		}
	}
}
