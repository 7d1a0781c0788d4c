/*
 * Displays the picture named by the Intent's "path" extra, decoded at full size by AsyncLoadImage,
 * closes with a zoom-out animation when the picture is tapped, and recycles the shown bitmap when
 * the screen is destroyed.
 */
package com.example.rapidnote.activities;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.example.rapidnote.R;
import com.example.rapidnote.utils.AsyncLoadImage;

public class BurshShowActivity extends Activity {
    ImageView mImageView;
    String path;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brush_show);

        mImageView = (ImageView) findViewById(R.id.img_brush);

        path = getIntent().getStringExtra("path");

        // The listener is attached after loading starts, so a tap can close the screen even before
        // the picture appears.
        setImageView();
        setOnClickListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The loader sets a BitmapDrawable once the picture is decoded (none while it loads or when
        // the file is gone); recycling frees its pixels once the screen is gone.
        BitmapDrawable bitmapDrawable = (BitmapDrawable) mImageView.getDrawable();
        if (bitmapDrawable != null) {
            Bitmap bitmap = bitmapDrawable.getBitmap();
            bitmap.recycle();
        }
    }

    private void setOnClickListener() {
        mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // The exit animation is set right after finish() so it applies to this screen's
                // closing.
                overridePendingTransition(R.anim.default_anim, R.anim.zoom_out);
            }
        });
    }

    private void setImageView() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A sample size of 1 decodes every pixel, with no downscaling.
        options.inSampleSize = 1;
        new AsyncLoadImage(this, mImageView, options).execute(path);

    }
}
