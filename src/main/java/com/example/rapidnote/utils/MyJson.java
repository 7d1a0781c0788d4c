/*
 * Reads a note folder's index file into one string, decoding UTF-8 in 1024-character chunks. On an
 * IOException it prints the trace and returns what was read so far, which is empty if the file
 * never opened.
 */
package com.example.rapidnote.utils;

import com.example.rapidnote.common.Constant;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class MyJson {
	/**
	 * 读取笔记文件夹中index.json的文本
	 */
	public static String getJsonString(String noteDir) {
		StringBuilder json = new StringBuilder();
		try {
			InputStreamReader reader = new InputStreamReader(new FileInputStream(
					new File(noteDir, Constant.INDEX_JSON)), "UTF-8");
			char[] buffer = new char[1024];
			int len;
			while ((len = reader.read(buffer)) != -1) {
				json.append(buffer, 0, len);
			}
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return json.toString();
	}
}
