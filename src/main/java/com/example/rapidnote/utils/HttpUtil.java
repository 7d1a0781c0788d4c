/*
 * Blocking HTTP helpers: a connectivity check, a GET returning the body as UTF-8 text, and an APK
 * download to a file. Both fetches go through the private get, which streams the response into any
 * OutputStream and returns a byte count or -1. This way text and file downloads share the same
 * timeouts, 200 check and length check.
 */
package com.example.rapidnote.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.example.rapidnote.common.Constant;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtil {
	/** 网络是否连接 */
	public static boolean isOpenNetwork(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** GET请求，返回响应内容，失败时返回null */
	public static String sendHttpGet(String url) {
		try {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			// A -1 from get means a non-200 status or a body shorter than declared; in either case
			// the bytes read so far are dropped and null is returned.
			if (get(url, body) < 0) {
				return null;
			}
			return body.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** 下载新版本apk到Constant.NEW_VERSION_FILE，完整下载时返回true */
	public static boolean downLoadAPK() {
		try {
			FileOutputStream fos = new FileOutputStream(Constant.NEW_VERSION_FILE);
			long len = get(Constant.URL_SERVER_APK, fos);
			fos.close();
			return len >= 0;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/** 把url的内容写入out，返回写入的字节数；响应不是200或内容不完整时返回-1 */
	private static long get(String url, OutputStream out) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setRequestMethod(Constant.GET);
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(10000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return -1;
			}
			InputStream in = conn.getInputStream();
			byte[] buffer = new byte[4096];
			long total = 0;
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
				total += len;
			}
			in.close();
			long expected = conn.getContentLengthLong();
			// A negative content length means the server declared none, so any total is accepted;
			// otherwise 1000 bytes read against a declared 1200 gives -1.
			return expected < 0 || total == expected ? total : -1;
		} finally {
			conn.disconnect();
		}
	}
}
