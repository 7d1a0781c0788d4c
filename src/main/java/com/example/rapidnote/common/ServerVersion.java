/*
 * Read-only holder for the update server's version data; a field missing from the JSON keeps its
 * default, zero or null.
 */
package com.example.rapidnote.common;

/**
 * 服务器上version.json的内容(Gson解析)
 */
public class ServerVersion {
	private int versionCode;
	private String versionName;
	private long fileSize; // apk的字节数

	public int getVersionCode() {
		return versionCode;
	}

	public String getVersionName() {
		return versionName;
	}

	public long getFileSize() {
		return fileSize;
	}
}
