/*
 * Holds the event's fixed id and the server paths for pictures. The event type is read from the
 * settings App copied in at start, and is 0 when unset.
 */
package com.appchance.util;

public class Customization {

	public static final int EVENT_ID = 1;
	/** Base addresses of the people's pictures and the event's icon on the conference server. */
	public static final String STATIC_USER = NetworkUtils.SERVER + "static/user/";
	public static final String STATIC_ICON = NetworkUtils.SERVER + "static/icon/";

	/** The event's type from its settings: 2 is a festival, with artists, people and chats. */
	public static int getEVENT_TYPE() {
		return PreferencesUtil.getInt("EVENT_TYPE");
	}
}
