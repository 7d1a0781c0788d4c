// Stand-in for the umeng social share SDK, made for this app. Posts nothing anywhere.
package com.umeng.socialize.sso;

import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashSet;

public abstract class UMSsoHandler {

	// Platforms whose handler was added, for the whole process.
	private static final HashSet<SHARE_MEDIA> sAdded = new HashSet<SHARE_MEDIA>();

	protected SHARE_MEDIA mPlatform;

	protected UMSsoHandler(SHARE_MEDIA platform) {
		mPlatform = platform;
	}

	public void addToSocialSDK() {
		synchronized (sAdded) {
			sAdded.add(mPlatform);
		}
	}

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}

	public static boolean isAdded(SHARE_MEDIA platform) {
		synchronized (sAdded) {
			return sAdded.contains(platform);
		}
	}
}
