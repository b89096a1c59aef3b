/*
 * Converts density-independent pixels to physical pixels using the display density.
 */
package com.calvovio.client.util;

import android.content.Context;

public final class DensityUtil {

	private DensityUtil() {
	}

	/**
	 * dp 转 px, rounded to the nearest pixel.
	 */
	public static int dpToPx(Context context, int dp) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds the result: 3 dp at density 1.5 is 4.5, plus 0.5 gives
		// 5.0, so 5 px.
		return (int) (dp * scale + 0.5f);
	}
}
