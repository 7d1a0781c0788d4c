/*
 * Image helpers built on bounds-only decoding, which reads a file's size without allocating
 * pixels, plus a shared bitmap cache.
 */
package com.example.rapidnote.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import com.example.rapidnote.common.Constant;

public class ImageUtils {
	/** 以图片路径为键的位图缓存(网格缩略图的键为路径加"m") */
	public static LruCache<String, Bitmap> mBitmapCache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};

	/** 解码后不大于屏幕的采样率 */
	public static int getSampleSize(String path) {
		return getSampleSize(path, Constant.displayWidth, Constant.displayHeight);
	}

	/** 解码后不大于width x height的采样率(2的幂) */
	public static int getSampleSize(String path, int width, int height) {
		BitmapFactory.Options opts = getBounds(path);
		int sampleSize = 1;
		// Doubles until both sides fit. For a 4000x3000 image and a 1080x1920 limit: 1 fails
		// (4000>1080), 2 fails (2000>1080), 4 fits (1000, 750), so it returns 4.
		while (opts.outWidth / sampleSize > width
				|| opts.outHeight / sampleSize > height) {
			sampleSize *= 2;
		}
		return sampleSize;
	}

	/** 图片的高宽比 */
	public static float getScaleHw(String path) {
		BitmapFactory.Options opts = getBounds(path);
		return (float) opts.outHeight / opts.outWidth;
	}

	public static Bitmap zoomBitmap(Bitmap bitmap, int width, int height) {
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	private static BitmapFactory.Options getBounds(String path) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		return opts;
	}
}
