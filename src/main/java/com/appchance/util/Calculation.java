/*
 * Converts dp to pixels by the screen density, e.g. 8dp at density 1.5 gives 12px.
 */
package com.appchance.util;

import android.content.Context;

public class Calculation {

	public static float convertDpToPixel(float dp, Context context) {
		return dp * context.getResources().getDisplayMetrics().density;
	}
}
