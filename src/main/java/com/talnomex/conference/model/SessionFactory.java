/*
 * Reads and writes one boolean preference per session, keyed "favourite_" plus the session id. A
 * session that was never marked reads as false.
 */
package com.talnomex.conference.model;

import com.appchance.util.PreferencesUtil;

/** The favourite flags of the sessions, stored in the preferences so that they outlive a restart. */
public class SessionFactory {

	public static boolean isSessionFavourite(Session session) {
		return PreferencesUtil.getPreferences().getBoolean("favourite_" + session.getId(), false);
	}

	public static void setSessionFavourite(Session session, boolean favourite) {
		// commit writes synchronously, so an isSessionFavourite call right after already sees the
		// new value.
		PreferencesUtil.getPreferences().edit().putBoolean("favourite_" + session.getId(), favourite).commit();
	}
}
