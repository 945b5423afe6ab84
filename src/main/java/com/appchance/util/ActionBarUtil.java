/*
 * Gathers the theme, action-bar background, tab backgrounds, icons and search-field colours used
 * across the activities, all taken from fixed resources.
 */
package com.appchance.util;

import android.graphics.Color;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.actionbarsherlock.app.ActionBar;
import com.talnomex.conference.App;
import com.talnomex.conference.model.ColorCategory;
import com.talnomex.conferenceursynalia.R;

/** The app's one theme and the looks of its action bar. */
public class ActionBarUtil {

	public static int THEME = R.style.Theme_Conference;

	/**
	 * Activities call this, then setTheme(THEME), before super.onCreate; it always sets the one
	 * conference theme.
	 */
	public static void setTheme() {
		THEME = R.style.Theme_Conference;
	}

	public static void initActionBar(ActionBar actionBar) {
		// Reads resources through App's context, so App.onCreate must have run first.
		actionBar.setBackgroundDrawable(App.getContext().getResources()
				.getDrawable(R.drawable.action_bar_bcg));
	}

	/** The layout of a tab's indicator, holding R.id.title. */
	public static int getTabBg() {
		return R.layout.tab_indicator;
	}

	/**
	 * Only tabs already added get the selector, so call this after the last addTab.
	 */
	public static void setTabTheme(TabHost tabHost) {
		TabWidget tabs = tabHost.getTabWidget();
		for (int i = 0; i < tabs.getTabCount(); i++) {
			tabs.getChildTabViewAt(i).setBackgroundResource(R.drawable.selector_tab);
		}
	}

	public static int getSearchIcon() {
		return R.drawable.ic_search;
	}

	public static int getRefreshIcon() {
		return R.drawable.ic_refresh;
	}

	public static int getXIcon() {
		return R.drawable.ic_clear;
	}

	/** Theme 1 is the field on the dark action bar, with light text. */
	public static void setEditTextTheme(EditText editText, int theme) {
		// Any value other than 1 gives dark text for a light field.
		editText.setTextColor(theme == 1 ? Color.WHITE : Color.BLACK);
		editText.setHintTextColor(theme == 1 ? Color.LTGRAY : Color.GRAY);
	}

	public static ColorCategory getColorCategory(int id) {
		// Delegates to App, which returns null for an id the event file gives no category.
		return App.getCategory(id);
	}
}
