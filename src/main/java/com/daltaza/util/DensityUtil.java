/*
 * Converts pixel sizes to dp or sp with the display metrics, rounding to the nearest integer.
 */
package com.daltaza.util;

import android.content.Context;

public class DensityUtil {

	//px转dp
	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds positive values. For example, 75px at density 2
		// gives 37.5+0.5, which is 38.
		return (int) (pxValue / scale + 0.5f);
	}

	//px转sp
	public static int px2sp(Context context, float pxValue) {
		final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
		return (int) (pxValue / fontScale + 0.5f);
	}
}
