// Stand-in for the umeng social share SDK, made for this app. Posts nothing anywhere.
package com.umeng.socialize.controller;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.UMSsoHandler;

/**
 * Holds text and either an image or share content, each setShareMedia clearing the other;
 * postShare only logs these, where the real SDK sends them to the platform.
 */
public class UMSocialService {

	private final SocializeConfig mConfig = new SocializeConfig();
	private String mText;
	private UMImage mImage;
	private BaseShareContent mContent;

	UMSocialService() {
	}

	public void setShareContent(String text) {
		mText = text;
	}

	public void setShareMedia(UMImage image) {
		mImage = image;
		mContent = null;
	}

	public void setShareMedia(BaseShareContent content) {
		mContent = content;
		mImage = null;
	}

	public SocializeConfig getConfig() {
		return mConfig;
	}

	// Logs what would be shared; 200 if the platform's handler was added, else -101.
	public void postShare(Context context, SHARE_MEDIA platform, SocializeListeners.SnsPostListener listener) {
		listener.onStart();
		BaseShareContent c = mContent;
		String text = c != null && c.getShareContent() != null ? c.getShareContent() : mText;
		UMImage image = c != null ? c.getShareImage() : mImage;
		Bitmap b = image != null ? image.getBitmap() : null;
		Log.i("UMSocialService", "post " + platform + " text=" + text
				+ " title=" + (c != null ? c.getTitle() : null)
				+ " url=" + (c != null ? c.getTargetUrl() : null)
				+ " image=" + (b != null ? b.getWidth() + "x" + b.getHeight() : "none"));
		int eCode = UMSsoHandler.isAdded(platform) ? 200 : -101;
		listener.onComplete(platform, eCode, new SocializeEntity());
	}
}
