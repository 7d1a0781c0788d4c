// Stand-in for the umeng social share SDK, made for this app. Posts nothing anywhere.
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

public class SocializeConfig {

	public void setSsoHandler(UMSsoHandler handler) {
		handler.addToSocialSDK();
	}

	// No login screen is ever started, so no result comes back.
	public UMSsoHandler getSsoHandler(int requestCode) {
		return null;
	}
}
