/*
 * Runs once at process start. It reads the raw event file into a string and parses it as JSON. Its
 * settings object is copied into the default preferences, and the categories, speakers and
 * sessions stay in static fields. A map of people by id is then built from the speakers. All of
 * this is reached through static getters, so none of it is there before onCreate.
 */
package com.talnomex.conference;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.SparseArray;

import com.appchance.util.PreferencesUtil;
import com.talnomex.conference.model.ColorCategory;
import com.talnomex.conference.model.Person;
import com.talnomex.conference.model.Session;
import com.talnomex.conference.parser.JSonParser;
import com.talnomex.conferenceursynalia.R;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Reads the event's data file (res/raw/event.json) at start: its settings go to the preferences,
 * its categories, speakers and sessions stay here.
 */
public class App extends Application {

	private static Context context;
	private static List<Person> speakers;
	private static HashMap<Integer, Person> personMap;
	private static List<Session> sessionList;
	private static SparseArray<ColorCategory> categories;

	@Override
	public void onCreate() {
		super.onCreate();
		// Set first, because PreferencesUtil.getPreferences below reads the context through
		// getContext.
		context = this;
		try {
			InputStream in = getResources().openRawResource(R.raw.event);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			in.close();
			JSONObject event = new JSONObject(out.toString("UTF-8"));

			JSONObject settings = event.getJSONObject("settings");
			SharedPreferences.Editor editor = PreferencesUtil.getPreferences().edit();
			for (Iterator<String> keys = settings.keys(); keys.hasNext();) {
				String key = keys.next();
				Object value = settings.get(key);
				// JSON booleans are stored as booleans and numbers parsed as Integer as ints. Any
				// other value, such as a fraction or a nested object, is stored as its toString
				// text.
				if (value instanceof Boolean) {
					editor.putBoolean(key, (Boolean) value);
				} else if (value instanceof Integer) {
					editor.putInt(key, (Integer) value);
				} else {
					editor.putString(key, value.toString());
				}
			}
			// commit returns after the write, so the settings are readable once onCreate ends.
			editor.commit();

			JSonParser parser = new JSonParser();
			categories = parser.getCategories(event.getJSONArray("categories"));
			speakers = parser.getPeople(event.getJSONArray("speakers"));
			sessionList = parser.getSessions(event.getJSONArray("sessions"));
		} catch (Exception e) {
			// Any read or parse failure stops the app at start instead of leaving the static
			// fields null.
			throw new RuntimeException("The event's data file can't be read", e);
		}
		personMap = new HashMap<Integer, Person>();
		for (Person person : speakers) {
			// Category entries, used as section headers, are skipped; a later person with the same
			// id replaces an earlier one.
			if (!person.isCategory()) {
				personMap.put(person.getId(), person);
			}
		}
	}

	public static Context getContext() {
		return context;
	}

	/**
	 * The stored list itself is returned, so a change made through it is seen by every caller.
	 */
	public static List<Person> getSpeakers() {
		return speakers;
	}

	public static HashMap<Integer, Person> getPersonMap() {
		return personMap;
	}

	public static List<Session> getSessionList() {
		return sessionList;
	}

	public static ColorCategory getCategory(int id) {
		return categories.get(id);
	}
}
