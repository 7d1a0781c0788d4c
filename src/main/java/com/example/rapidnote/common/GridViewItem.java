/*
 * A grid cell view that inflates a layout holding title, time, text and image views and exposes
 * them as public fields for the caller to fill. Checking the cell swaps its background between the
 * selected and normal gradient drawables. It then tints that background with a colour from a
 * resource array, chosen by the last digit of the time text.
 */
package com.example.rapidnote.common;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.rapidnote.R;

public class GridViewItem extends LinearLayout {

	public boolean mChecked;
	public TextView mTitle;
	public TextView mText;
	public TextView mTime;
	public ImageView mImageView;
	GradientDrawable mGradientBgItem;
	int[] bgColor;
	Context mContext;
	
	public GridViewItem(Context context) {
		this(context, null, 0);
	}

	public GridViewItem(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public GridViewItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		// Colours are loaded once per item; the index used below is (last digit)/2, so digits 0 to
		// 9 need at least five entries.
		bgColor = context.getResources().getIntArray(R.array.gridview_bgcolor);        
        LayoutInflater.from(mContext).inflate(R.layout.gridview_item, this);
        mTitle = (TextView)findViewById(R.id.gridView_item_title);
        mTime = (TextView)findViewById(R.id.gridView_item_time);
        mText = (TextView)findViewById(R.id.gridView_item_text);
        mImageView = (ImageView)findViewById(R.id.gridView_item_image);
	}
	
	public void setChecked(boolean checked){  
        mChecked = checked;
        // The time text must already be set and end in a digit. A last character of '7' picks
        // bgColor[3], and an empty text would fail at charAt.
        String time = mTime.getText().toString();
        if(checked)
        	mGradientBgItem = (GradientDrawable) mContext.getResources().getDrawable(R.drawable.bg_gridview_items_selected).mutate();
        else
        	mGradientBgItem = (GradientDrawable) mContext.getResources().getDrawable(R.drawable.bg_gridview_items).mutate();
        
		 // Background color is picked from the last digit of the time text; mutate() keeps
		 // each item's colour its own, as drawables from one resource share their state.
		 mGradientBgItem.setColor(bgColor[(time.charAt(time.length()-1)-'0')/2]);

        // Replaces the whole background on every call, so the checked look depends only on the
        // latest setChecked.
        setBackgroundDrawable(mGradientBgItem);
    }
	  
    public boolean isChecked(){  
        return mChecked;  
    }  

    public void toggle() {  
        // Goes through setChecked, so the background is rebuilt on each toggle as well.
        setChecked(!mChecked);  
    }  
	
}
