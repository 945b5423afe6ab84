/*
 * Each service url is SERVER plus a path, fixed when the class loads, so SERVER is expected to end
 * with a slash, as the default does.
 */
package com.appchance.util;

/**
 * The conference server's services. Its address is the system property conference.server, which
 * points at this machine unless it is set.
 */
public class NetworkUtils {

	public static final String SERVER = System.getProperty("conference.server",
			"http://localhost:8080/");
	public static final String PEOPLE_SERVICE = SERVER + "people";
	public static final String PEOPLE_SEARCH_SERVICE = SERVER + "people/search";
	public static final String SESSION_SERVICE = SERVER + "session";
}
