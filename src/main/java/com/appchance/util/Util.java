/*
 * Tells whether the screen's size class is xlarge or above, from the masked screenLayout bits of
 * App's configuration.
 */
package com.appchance.util;

import android.content.res.Configuration;

import com.talnomex.conference.App;

public class Util {

	public static boolean isIfXlarge() {
		return (App.getContext().getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
	}
}
