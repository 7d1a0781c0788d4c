// Stand-in for the umeng social share SDK, made for this app. Posts nothing anywhere.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	QQ, QZONE, WEIXIN, WEIXIN_CIRCLE, SINA, TENCENT
}
