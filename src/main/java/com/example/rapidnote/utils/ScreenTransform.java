/*
 * Converts dp to pixels by the display density, rounding to nearest: 10 dp at density 2.75 gives
 * 27.5 + 0.5, so 28.
 */
package com.example.rapidnote.utils;

import com.example.rapidnote.common.BaseApplication;

public class ScreenTransform {
	/** dp转px */
	public static int Dp2Px(int dp) {
		float density = BaseApplication.getContext().getResources()
				.getDisplayMetrics().density;
		return (int) (dp * density + 0.5f);
	}
}
