// Stand-in for the Umeng social SDK's sign-in (SSO) handler of one platform.
package com.umeng.socialize.sso;

import android.content.Intent;

public class UMSsoHandler {

	/** The real SDK finishes the platform sign-in from the activity result here. */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
