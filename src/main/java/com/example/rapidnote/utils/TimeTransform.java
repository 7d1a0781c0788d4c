/*
 * Converts between whole seconds and a zero-padded minute:second string; timeAdd turns "01:59"
 * into 119 + 1 = 120 seconds, shown as "02:00".
 */
package com.example.rapidnote.utils;

/**
 * 秒数与"mm:ss"之间的转换
 */
public class TimeTransform {
	public static String transToMmAndSs(int seconds) {
		return String.format("%02d:%02d", seconds / 60, seconds % 60);
	}

	/** 读取"mm:ss"(也可为"m:ss")的秒数 */
	public static int toSecond(String time) {
		String[] mmss = time.split(":");
		return Integer.parseInt(mmss[0]) * 60 + Integer.parseInt(mmss[1]);
	}

	/** 时间加一秒 */
	public static String timeAdd(String time) {
		return transToMmAndSs(toSecond(time) + 1);
	}
}
