/*
 * Turns raw response bytes, and arrays from the event data, into model objects. The byte-level
 * methods decode UTF-8 through read and never throw: malformed input yields false, an empty list,
 * 0 or the raw body instead. The array-level methods throw JSONException when a required field is
 * missing, so one bad entry fails the whole array. getPeopleSearch passes its "data" array to
 * getPeople, so search results and data-file people share one field mapping.
 */
package com.talnomex.conference.parser;

import android.graphics.Color;
import android.util.SparseArray;

import com.talnomex.conference.model.ColorCategory;
import com.talnomex.conference.model.ConnectionError;
import com.talnomex.conference.model.Person;
import com.talnomex.conference.model.Session;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Reads the conference server's answers ({"status":"ok",...} or {"status":"error","message":...})
 * and the parts of the event's data file.
 */
public class JSonParser {

	/**
	 * Shared decoding step; the whole body must be a single JSON object, or JSONException goes to
	 * the caller.
	 */
	private JSONObject read(byte[] response) throws JSONException {
		return new JSONObject(new String(response, StandardCharsets.UTF_8));
	}

	public boolean isValid(byte[] response) {
		try {
			// A missing status, any status other than exactly "ok", or a body that is not a JSON
			// object all give false.
			return "ok".equals(read(response).optString("status"));
		} catch (JSONException e) {
			return false;
		}
	}

	/** The server's message, or the body itself when it is not the server's JSON. */
	public ConnectionError getError(byte[] response) {
		try {
			// getString throws when "message" is absent, and that case also takes the raw-body
			// fallback below.
			return new ConnectionError(read(response).getString("message"));
		} catch (JSONException e) {
			return new ConnectionError(new String(response, StandardCharsets.UTF_8));
		}
	}

	public List<Person> getPeopleSearch(byte[] response) {
		try {
			// A missing "data" array or a malformed entry gives an empty list, so the caller
			// cannot tell a failure from a search with no results.
			return getPeople(read(response).getJSONArray("data"));
		} catch (JSONException e) {
			return new ArrayList<Person>();
		}
	}

	/** The favourite flag that the server sent back: 1 or 0, and 0 for anything else. */
	public int getFavouriteResponse(byte[] response) {
		try {
			return read(response).optInt("favourite");
		} catch (JSONException e) {
			return 0;
		}
	}

	/**
	 * Keeps the array's order; section headers are ordinary objects whose "category" flag is true.
	 */
	public List<Person> getPeople(JSONArray array) throws JSONException {
		List<Person> people = new ArrayList<Person>();
		for (int i = 0; i < array.length(); i++) {
			// An element that is not an object throws and aborts the whole list.
			JSONObject o = array.getJSONObject(i);
			List<String> tags = new ArrayList<String>();
			JSONArray tagArray = o.optJSONArray("tags");
			// The null check gives a person without "tags" an empty list instead of failing.
			for (int j = 0; tagArray != null && j < tagArray.length(); j++) {
				tags.add(tagArray.getString(j));
			}
			// Every field is optional here: id falls back to -1, type to PersonTypeAttendee,
			// missing strings to empty, the timestamp to 0 and the flags to false, so
			// {"first_name":"A","category":true} becomes a header entry.
			people.add(new Person(o.optInt("id", -1), o.optString("first_name"),
					o.optString("last_name"), o.optString("desc"), o.optString("position"),
					o.optString("company"), o.optString("email"), o.optString("phone"),
					o.optInt("type", Person.PersonTypeAttendee), o.optInt("image_timestamp"), tags,
					o.optBoolean("private_msg_public"), o.optBoolean("category")));
		}
		return people;
	}

	/**
	 * Keys each category by its integer id, so a session's categoryId looks up its name and
	 * colour; a repeated id keeps the later entry, and get on an absent key such as -1 returns
	 * null.
	 */
	public SparseArray<ColorCategory> getCategories(JSONArray array) throws JSONException {
		SparseArray<ColorCategory> categories = new SparseArray<ColorCategory>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject o = array.getJSONObject(i);
			// id, name and color are required; a colour string that Color.parseColor cannot read
			// throws an unchecked IllegalArgumentException, which goes to the caller.
			categories.put(o.getInt("id"),
					new ColorCategory(o.getString("name"), Color.parseColor(o.getString("color"))));
		}
		return categories;
	}

	/** Sessions with "start" and "end" as "yyyy-MM-dd HH:mm" and their speakers' ids in order. */
	public List<Session> getSessions(JSONArray array) throws JSONException, ParseException {
		// A new format for each call, because SimpleDateFormat is not thread-safe; the strings
		// carry no zone, so they are read in the default time zone.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
		List<Session> sessions = new ArrayList<Session>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject o = array.getJSONObject(i);
			List<Integer> speakersIds = new ArrayList<Integer>();
			// "speakers" is required, though it may be an empty array.
			JSONArray ids = o.getJSONArray("speakers");
			for (int j = 0; j < ids.length(); j++) {
				speakersIds.add(ids.getInt(j));
			}
			// id, title, start and end are required; a start or end without the HH:mm part throws
			// ParseException, and a missing category_id becomes -1, the value Session treats as no
			// category.
			sessions.add(new Session(o.getInt("id"), o.getString("title"), o.optString("subtitle"),
					o.optString("address"), o.optInt("category_id", -1),
					format.parse(o.getString("start")), format.parse(o.getString("end")),
					speakersIds));
		}
		return sessions;
	}
}
