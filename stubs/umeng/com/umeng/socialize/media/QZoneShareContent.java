// Stand-in for the umeng social share SDK, made for this app. Posts nothing anywhere.
package com.umeng.socialize.media;

public class QZoneShareContent extends BaseShareContent {
}
