/*
 * Shows short or long toasts from text or from a string resource id. Long toasts always use
 * BaseApplication's context and ignore the context passed in, while short toasts use the caller's
 * context. Resource ids are resolved through BaseApplication's resources in both cases.
 */
package com.example.rapidnote.utils;

import android.content.Context;
import android.widget.Toast;

import com.example.rapidnote.common.BaseApplication;

/**
 * Toast工具
 */

public class ToastUtils {
	public static void showLong(Context mContext, String msg) {
		Toast.makeText(BaseApplication.getContext(), msg, Toast.LENGTH_LONG)
				.show();
	}

	public static void showLong(Context mContext, int strRes) {
		showLong(mContext, BaseApplication.getContext().getResources()
				.getString(strRes));
	}

	public static void showShort(Context mContext, String msg) {
		Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
	}

	public static void showShort(Context mContext, int strRes) {
		showShort(mContext, BaseApplication.getContext().getResources()
				.getString(strRes));
	}
}
