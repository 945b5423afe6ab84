/*
 * Gives model code the speakers list exactly as App.getSpeakers returns it, with no copying or
 * filtering here.
 */
package com.talnomex.conference.model;

import com.talnomex.conference.App;

import java.util.List;

public class PersonFactory {

	/** The event's speakers in the data file's order, with their section entries. */
	public static List<Person> getSpeakers() {
		return App.getSpeakers();
	}
}
