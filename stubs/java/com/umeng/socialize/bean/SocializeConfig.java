// Stand-in for the Umeng social SDK's configuration: no sign-in (SSO) handlers are registered.
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

public class SocializeConfig {

	/** The handler for a sign-in result with this request code; none is registered here. */
	public UMSsoHandler getSsoHandler(int requestCode) {
		return null;
	}
}
