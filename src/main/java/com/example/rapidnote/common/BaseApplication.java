/*
 * Runs once at process start: it keeps the application context in a static field and copies the
 * screen's pixel width and height into Constant for image sizing.
 */
package com.example.rapidnote.common;

import android.app.Application;
import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 应用入口，保存全局Context和屏幕尺寸
 */
public class BaseApplication extends Application {
	private static Context mContext;

	@Override
	public void onCreate() {
		super.onCreate();
		mContext = getApplicationContext();
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		Constant.displayWidth = metrics.widthPixels;
		Constant.displayHeight = metrics.heightPixels;
	}

	public static Context getContext() {
		return mContext;
	}
}
