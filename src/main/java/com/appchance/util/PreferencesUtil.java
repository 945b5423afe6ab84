/*
 * Reads the default shared preferences through App's context, giving false, an empty string or 0
 * for a missing key. A key stored under another type makes the getter throw ClassCastException.
 */
package com.appchance.util;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.talnomex.conference.App;

/** The app's settings: those of the event's data file and the badges' flags. */
public class PreferencesUtil {

	public static SharedPreferences getPreferences() {
		return PreferenceManager.getDefaultSharedPreferences(App.getContext());
	}

	public static boolean getBoolean(String key) {
		return getPreferences().getBoolean(key, false);
	}

	public static String getString(String key) {
		return getPreferences().getString(key, "");
	}

	public static int getInt(String key) {
		return getPreferences().getInt(key, 0);
	}
}
