// Stand-in for the umeng social share SDK, made for this app. Posts nothing anywhere.
package com.umeng.socialize.media;

public class BaseShareContent {

	private String mTitle;
	private String mTargetUrl;
	private String mShareContent;
	private UMImage mShareImage;

	public void setTitle(String title) {
		mTitle = title;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTargetUrl(String url) {
		mTargetUrl = url;
	}

	public String getTargetUrl() {
		return mTargetUrl;
	}

	public void setShareContent(String text) {
		mShareContent = text;
	}

	public String getShareContent() {
		return mShareContent;
	}

	public void setShareImage(UMImage image) {
		mShareImage = image;
	}

	public UMImage getShareImage() {
		return mShareImage;
	}
}
