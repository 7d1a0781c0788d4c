/*
 * Stand-in for the SlidingMenu library, which no registry serves: a small working replacement
 * with only what MainActivity calls. attachToActivity puts the activity's content above the menu;
 * showMenu slides the content aside by the screen width less the behind offset so that the menu
 * shows, and a tap on the moved content slides it back. No drag gestures, shadows or fading.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
	public static final int LEFT = 0;
	public static final int SLIDING_WINDOW = 0;
	public static final int SLIDING_CONTENT = 1;

	private int mBehindOffset;
	private View mAbove;
	private View mMenu;
	private boolean mMenuShowing;

	public SlidingMenu(Context context) {
		super(context);
	}

	/** Only LEFT menus exist here. */
	public void setMode(int mode) {
	}

	public void setBehindOffset(int offset) {
		mBehindOffset = offset;
	}

	/** The content is not dragged here, so the touch mode changes nothing. */
	public void setTouchModeAbove(int mode) {
	}

	/** SLIDING_WINDOW moves the whole window content, SLIDING_CONTENT the content view only. */
	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup parent = slideStyle == SLIDING_WINDOW
				? (ViewGroup) activity.getWindow().getDecorView()
				: (ViewGroup) activity.findViewById(android.R.id.content);
		mAbove = parent.getChildAt(0);
		parent.removeView(mAbove);
		addView(mAbove);
		parent.addView(this);
	}

	public void setMenu(View menu) {
		if (mMenu != null) {
			removeView(mMenu);
		}
		mMenu = menu;
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		params.rightMargin = mBehindOffset;
		mMenu.setVisibility(View.INVISIBLE);
		addView(mMenu, 0, params);
	}

	public void showMenu() {
		mMenu.setVisibility(View.VISIBLE);
		mAbove.setTranslationX(getWidth() - mBehindOffset);
		mMenuShowing = true;
	}

	public void showContent() {
		mAbove.setTranslationX(0);
		mMenu.setVisibility(View.INVISIBLE);
		mMenuShowing = false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return mMenuShowing && ev.getX() >= mAbove.getTranslationX();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			showContent();
		}
		return true;
	}
}
