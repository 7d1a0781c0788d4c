/*
 * Holds the app-wide names used as intent and bundle keys, the preferences file name, the storage
 * root on external storage and the server addresses. Entries such as ROOT_PATH and
 * NEW_VERSION_FILE are built from other values when the class loads. displayWidth and
 * displayHeight are mutable shared state: MBrushView reads them once, when it creates its drawing
 * bitmap.
 */
package com.example.rapidnote.common;

import android.os.Environment;

public class Constant {
	public static final String NOTELIST = "list";
	public static final String CREATETIME = "createTime";
	public static final String TIMESTAMP = "timeStamp";
	public static final String TITLE = "title";
	public static final String PATH = "path";
	public static final String ETEXT = "eText";
	public static final String AUDIO = "audio";
	public static final String PICTURE = "picture";
	public static final String BRUSH = "brush";
	
	//SharedPreferences
	public static final String PREFERENCES = "rapidNote_preferences";
	
	//根目录
	public static final String ROOT_PATH = Environment.getExternalStorageDirectory().toString()+"/.jNote";

	public static final String GET = "GET";
	public static final String POST = "POST";
	
	public static final String URL_SERVER_VERSION = "http://notes.example/app/version.json";
	public static final String URL_SERVER_APK = "http://notes.example/app/简记事.apk";
	public static final String URL = "http://notes.example/app";
	public static final String URL_FEED_BACk = "http://feedback.notes.example";
	public static final String URL_ABOUT_US = "http://notes.example/app/about_us.html";
	public static final String URL_HELP_INFO = "http://notes.example/app/help_info.html";
	
	/**
	 * Built from ROOT_PATH, so the downloaded package sits inside the same hidden root directory.
	 */
	public static final String NEW_VERSION_FILE = Constant.ROOT_PATH+"/"+"简记事.apk";
	
	public static final String INDEX_JSON = "index.json";
	
	public static final String JSON = "json";
	public static final String WEB_URL = "webUrl";
	
	/**
	 * These are not final; code that changes them must do so before any MBrushView is constructed,
	 * because the bitmap size is fixed at that point.
	 */
	public static int displayWidth = 800;
	public static int displayHeight = 1000;
	
	public static final Boolean DEBUG = true;
}
