/*
 * Hosts the sliding menu and the content frame, starting with the schedule, plus a details pane on
 * xlarge layouts. Menu choices arrive through switchContent, which clears any session pushed over
 * the schedule. While resumed, it listens for message broadcasts to refresh the menu's badges. A
 * notification id in the intent opens that private conversation.
 */
package com.talnomex.conference.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.appchance.util.ActionBarUtil;
import com.flurry.android.FlurryAgent;
import com.slidingmenu.lib.SlidingMenu;
import com.talnomex.conference.fragment.MenuListFragment;
import com.talnomex.conference.fragment.MessagesFragment;
import com.talnomex.conference.fragment.PeopleFragment;
import com.talnomex.conference.fragment.ScheduleViewPagerFragment;
import com.talnomex.conferenceursynalia.R;

public class MainActivity extends SherlockFragmentActivity {

	/** The details pane of the xlarge layout; null on other screens. */
	public View contentDetails;
	private SlidingMenu sm;
	private MenuListFragment menu;

	/**
	 * Registered in onResume and unregistered in onPause, so badges refresh only while the
	 * activity is in front.
	 */
	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			menu.checkBadges();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The theme must be set before super.onCreate and setContentView for the views to use it.
		ActionBarUtil.setTheme();
		setTheme(ActionBarUtil.THEME);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		contentDetails = findViewById(R.id.content_main_details);
		sm = new SlidingMenu(this);
		sm.setMenu(R.layout.menu_frame);
		sm.attachToActivity(this);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// A recreated activity keeps the fragments the framework restores, retained ones with their state.
		if (savedInstanceState != null) {
			// The restored menu is reused; committing new fragments would stack copies over the
			// ones the framework restored.
			menu = (MenuListFragment) getSupportFragmentManager().findFragmentById(R.id.menu_frame);
			return;
		}
		menu = new MenuListFragment(sm);
		getSupportFragmentManager().beginTransaction().replace(R.id.menu_frame, menu)
				.replace(R.id.content_frame, new ScheduleViewPagerFragment(sm)).commit();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Stores the new intent so that onResume, which runs next, reads its notification id
		// rather than the old one's.
		setIntent(intent);
	}

	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	/**
	 * Listens for messages and, the menu's adapter existing by now, opens the conversation a
	 * message banner asked for.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		registerReceiver(receiver, new IntentFilter("com.talnomex.conference.DISPLAY_MESSAGE"));
		// -1 means no notification; the extra is removed next so a later resume does not open the
		// conversation again.
		int id = getIntent().getIntExtra("id_notification", -1);
		if (id == -1)
			return;
		getIntent().removeExtra("id_notification");
		// Selects the messages entry and shows its fragment before the conversation starts, so
		// Back from the conversation lands on messages.
		for (int i = 0; i < menu.adapter.getCount(); i++) {
			Fragment f = menu.adapter.getItem(i).fragment;
			if (f instanceof MessagesFragment) {
				menu.changeSelection(i);
				switchContent(f);
			}
		}
		startActivity(new Intent(this, PrivateConversationActivity.class).putExtra("id", id));
	}

	@Override
	protected void onPause() {
		unregisterReceiver(receiver);
		super.onPause();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// Home leaves the people search, where PeopleFragment shows it as up; else it toggles the menu.
			if (PeopleFragment.searchEnabled) {
				PeopleFragment.searchEnabled = false;
				PeopleFragment.staticPeople.hideKeyboard();
				invalidateOptionsMenu();
			} else {
				sm.toggle();
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/** Shows fragment as the content, dropping a session opened over the schedule; closes the menu. */
	public void switchContent(Fragment fragment) {
		// Popping with null and INCLUSIVE drops every back-stack entry, such as a session pushed
		// by the schedule on small screens.
		getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
		// Closes the menu so the new content is in view.
		sm.showContent();
	}

	/** Redraws the schedule's favourite marks when the schedule is the current content. */
	public void refreshFavs() {
		// Other content has no favourite marks, so nothing is redrawn then.
		Fragment f = getSupportFragmentManager().findFragmentById(R.id.content_frame);
		if (f instanceof ScheduleViewPagerFragment)
			((ScheduleViewPagerFragment) f).refresh();
	}
}
