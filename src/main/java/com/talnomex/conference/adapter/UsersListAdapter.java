/*
 * Fills the shared person adapter once from the given list, marked as speakers, so a tap opens a
 * profile by the person's id.
 */
package com.talnomex.conference.adapter;

import android.content.Context;

import com.talnomex.conference.model.Person;

import java.util.List;

/** A session's panelists; a tap opens the speaker's ProfileActivity. */
public class UsersListAdapter extends PersonWithSectionListAdapter {

	public UsersListAdapter(Context context, List<Person> list) {
		super(context);
		setItems(list, true);
	}
}
