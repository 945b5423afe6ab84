/*
 * Titles the screen with the "name" extra, which ProfileFragment passes; without that extra the
 * title is null.
 */
package com.talnomex.conference.activity;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockActivity;
import com.appchance.util.ActionBarUtil;

public class PrivateConversationActivity extends SherlockActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		ActionBarUtil.setTheme();
		setTheme(ActionBarUtil.THEME);
		super.onCreate(savedInstanceState);
		getSupportActionBar().setTitle(getIntent().getStringExtra("name"));
	}
}
