/*
 * Shows the image whose file path arrives in the starting Intent's "path" extra, handing that path
 * to an AsyncLoadImage task bound to this screen's image view.
 */
package com.example.rapidnote.activities;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;

import com.example.rapidnote.R;
import com.example.rapidnote.utils.AsyncLoadImage;

public class BrowseActivity extends Activity {
	ImageView mImageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_browse);

		// A missing extra leaves path null, and that null is passed to the loader as is.
		String path = getIntent().getStringExtra("path");

		mImageView = (ImageView) findViewById(R.id.iv_browse_image);
		new AsyncLoadImage(this, mImageView).execute(path);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
