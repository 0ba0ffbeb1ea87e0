/*
 * Shows the Weibo follow component for a fixed account, authorised with the access token saved by
 * AccessTokenKeeper. When the follow completes, it shows a toast and saves the token parsed from
 * the returned bundle, replacing the stored one.
 */
package com.telverio.weagent.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.telverio.weagent.R;
import com.telverio.weagent.util.AccessTokenKeeper;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.component.view.AttentionComponentView;
import com.sina.weibo.sdk.exception.WeiboException;

public class WBsocialActivity extends Activity {
	private TextView title_view;
	private AttentionComponentView mAttentionView;
	private Oauth2AccessToken mAccessToken;
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_socal);
        title_view=(TextView) findViewById(R.id.title_view); 
        title_view.setText("关注微博");
        
        mAccessToken=AccessTokenKeeper.readAccessToken(this);
        Log.i("1", "1");
        
        mAttentionView = (AttentionComponentView) findViewById(R.id.attentionView);
        // The request takes the app key, the stored token, the account to follow and an empty
        // fourth string. The listener reacts only to completion; its error and cancel callbacks do
        // nothing.
        mAttentionView.setAttentionParam(AttentionComponentView.RequestParam.createRequestParam("YOUR_WEIBO_APP_KEY", mAccessToken.getToken(), "YOUR_WEIBO_UID", "", new WeiboAuthListener() {
			
			@Override
			public void onWeiboException(WeiboException e) {
				
			}
			
			@Override
			public void onComplete(Bundle values) {
				Toast.makeText(WBsocialActivity.this, "关注成功", Toast.LENGTH_SHORT).show();
				// The completion bundle is parsed into a new token and persisted, so later reads
				// through AccessTokenKeeper get it.
				AccessTokenKeeper.writeAccessToken(WBsocialActivity.this, Oauth2AccessToken.parseAccessToken(values));
			}
			
			@Override
			public void onCancel() {
				
			}
		})); 
        
	}
	public void title_button(View v) {
		this.finish();
	}
}
