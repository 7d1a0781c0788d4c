/*
 * Decodes an image file into a Bitmap off the main thread and shows it in the given ImageView with
 * a fade-in animation. It then caches the bitmap in ImageUtils.mBitmapCache under the file path
 * and calls the optional listener. Decoding uses the given Options when they are not null. A
 * missing file or a failed decode leaves the view unchanged, caches nothing and calls no listener.
 */
package com.example.rapidnote.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.os.AsyncTask;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.example.rapidnote.R;

public class AsyncLoadImage extends AsyncTask<String, Void, Bitmap> {

	Context mContext;
	ImageView mImageView;
	String mImagePath;
	Bitmap mBitmap;
	public OnImageLoadCompleteListener onLoadCompleteListener;
	Options options = null;

	public AsyncLoadImage(Context context, ImageView imageView, Options options) {
		this.mContext = context;
		this.mImageView = imageView;
		this.options = options;
	}

	public AsyncLoadImage(Context context, ImageView imageView) {
		this(context, imageView, null);
	}

	public void setOnLoadCompleteListener(OnImageLoadCompleteListener onComplete) {
		this.onLoadCompleteListener = onComplete;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	/**
	 * Only the first parameter is used, as the file path. BitmapFactory returns null for a file it
	 * cannot decode, and that null flows on to onPostExecute.
	 */
	protected Bitmap doInBackground(String... params) {
		mImagePath = params[0];
		if (!FileUtils.isExist(mImagePath)) {
			return null;
		}

		if (options != null) {
			mBitmap = BitmapFactory.decodeFile(mImagePath, options);
		} else {
			mBitmap = BitmapFactory.decodeFile(mImagePath);
		}

		return mBitmap;
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		super.onPostExecute(result);
		// If either value is null, the method ends here, so the view, the cache and the listener
		// are left untouched.
		if (result == null | mBitmap == null) {
			return;
		}
		mImageView.setImageBitmap(result);
		mImageView.setAnimation(AnimationUtils.loadAnimation(mContext,
				R.anim.in_fade));
		if (result != null && mBitmap != null) {
			// The cache key is the exact path string passed to execute.
			ImageUtils.mBitmapCache.put(mImagePath, result);
			if (onLoadCompleteListener != null) {
				onLoadCompleteListener.onComplete();
			}
		}
	}

	public interface OnImageLoadCompleteListener {
		void onComplete();
	}
}
