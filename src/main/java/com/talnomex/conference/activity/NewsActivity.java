/*
 * Shows a plain screen titled with the news header, using the shared theme, which is set before
 * super.onCreate.
 */
package com.talnomex.conference.activity;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockActivity;
import com.appchance.util.ActionBarUtil;
import com.talnomex.conferenceursynalia.R;

public class NewsActivity extends SherlockActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		ActionBarUtil.setTheme();
		setTheme(ActionBarUtil.THEME);
		super.onCreate(savedInstanceState);
		getSupportActionBar().setTitle(R.string.news_notif_header);
	}
}
