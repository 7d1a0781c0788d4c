/*
 * Helpers for paths that may be null: an existence check, a recursive size total, and a recursive
 * delete. The delete runs on a new thread, so it returns before anything is removed and does not
 * report whether it succeeded.
 */
package com.example.rapidnote.utils;

import java.io.File;

public class FileUtils {
	public static boolean isExist(String filePath) {
		if (filePath == null) {
			return false;
		}
		return isExist(new File(filePath));
	}

	public static boolean isExist(File file) {
		if (file == null) {
			return false;
		}
		return file.exists();
	}

	public static void delete(String filePath) {
		if (filePath != null) {
			delete(new File(filePath));
		}
	}

	public static void delete(final File f) {
		new Thread(new Runnable() {
			public void run() {
				deleteNow(f);
			}
		}).start();

	}

	/** Children first, on the same thread, so that a folder is empty when it is deleted. */
	private static void deleteNow(File f) {
		if (f != null && f.exists()) {
			if (f.isFile()) {
				f.delete();
			} else if (f.isDirectory()) {
				File[] f_ = f.listFiles();
				// listFiles returns null when the directory cannot be read; that entry is then
				// skipped, and removing the folder itself will fail if it still has contents.
				for (int i = 0; f_ != null && i < f_.length; i++) {
					deleteNow(f_[i]);
				}
				f.delete();
			}
		}
	}

	public static long getFileSize(File f) {
		long size = 0;
		if (f != null) {
			if (f.isFile()) {
				size += f.length();
			} else {
				// Also reached for a path that does not exist; listFiles then returns null, which
				// adds 0.
				File[] f_ = f.listFiles();
				for (int i = 0; f_ != null && i < f_.length; i++) {
					size += getFileSize(f_[i]);
				}
			}
		}
		return size;
	}

}
