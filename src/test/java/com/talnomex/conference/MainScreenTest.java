/*
 * Drives MainActivity and its sliding menu against the ConferenceServer. It checks the menu's rows
 * and highlight, the news and messages badges, navigation in the content frame, and starting from
 * a message notification. Tests write their settings to the preferences before start, because the
 * menu is built from them when the activity comes up. Every test begins with start, which waits
 * until the menu's list has child views, since its content arrives asynchronously.
 */
package com.talnomex.conference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.appchance.util.PreferencesUtil;
import com.talnomex.conference.activity.MainActivity;
import com.talnomex.conference.activity.NewsActivity;
import com.talnomex.conference.activity.PrivateConversationActivity;
import com.talnomex.conference.fragment.MenuListFragment;
import com.talnomex.conference.fragment.MessagesFragment;
import com.talnomex.conference.fragment.PeopleFragment;
import com.talnomex.conference.fragment.ScheduleViewPagerFragment;
import com.talnomex.conference.fragment.SessionFragment;
import com.talnomex.conferenceursynalia.R;
import com.talnomex.util.SettingsDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MainScreenTest extends ServerTestBase {

	private MainActivity activity;
	private MenuListFragment menu;

	/** Starts the app as the launcher does and opens the sliding menu. */
	private void start(Intent intent) throws Exception {
		// setup() runs create, start, resume and visible, so the menu fragment can be looked up
		// straight away.
		activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		menu = (MenuListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.menu_frame);
		// Taps the action-bar home item to open the menu before its rows are read.
		shadowOf(activity).clickMenuItem(android.R.id.home);
		waitFor(() -> menu.getListView().getChildCount() > 0);
	}

	private List<String> rows() {
		List<String> rows = new ArrayList<String>();
		// Reads the adapter rather than the child views, so rows outside the visible area count
		// too.
		for (int i = 0; i < menu.adapter.getCount(); i++) {
			rows.add(menu.adapter.getItem(i).tag);
		}
		return rows;
	}

	private Object content() {
		return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	@Test
	public void startsOnTheScheduleWithTheRowsOfTheSettings() throws Exception {
		start(null);
		assertTrue(content() instanceof ScheduleViewPagerFragment);
		// Comparing the whole list checks the order as well: a moved row fails even with the same
		// names.
		assertEquals(Arrays.asList("Schedule", "People", "Messages", "Socials", "Event info", "Feedback"), rows());
		assertTrue(menu.adapter.getItem(0).isSelected);
		assertEquals(View.GONE, activity.findViewById(R.id.list_news__exclamation).getVisibility());
	}

	@Test
	public void festivalSettingsRenameRowsAndShowTheChatsBadge() throws Exception {
		// Written before start so the menu is built from them; compared with the default test, the
		// rows gain Artists and Questions, Messages shows as Chats and Socials is gone.
		PreferencesUtil.getPreferences().edit().putBoolean("SEPARATE_PEOPLE", true)
				.putBoolean("ASK_THE_SPEAKER", true).putInt("EVENT_TYPE", 2).putString("TWITTER_URL", "")
				.putInt("MSG_EXCLAMATION", 1).putInt("NEWS_EXCLAMATION", 1).commit();
		start(null);
		assertEquals(Arrays.asList("Schedule", "Artists", "People", "Questions", "Chats", "Event info", "Feedback"), rows());
		// Child 4 is the Chats row; its badge and the news badge both show with the two counters
		// at 1.
		assertEquals(View.VISIBLE, menu.getListView().getChildAt(4).findViewById(R.id.row_exclamation).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.list_news__exclamation).getVisibility());
	}

	@Test
	public void aRowTapSwitchesTheContentAndTheHighlight() throws Exception {
		start(null);
		ListView list = menu.getListView();
		// Position and id 1 select the second row, People.
		list.performItemClick(list.getChildAt(1), 1, 1);
		// The fragment swap commits asynchronously, hence the wait instead of a direct check.
		waitFor(() -> content() instanceof PeopleFragment);
		assertFalse(menu.adapter.getItem(0).isSelected);
		assertTrue(menu.adapter.getItem(1).isSelected);
	}

	@Test
	public void newsAndSettingsButtons() throws Exception {
		start(null);
		activity.findViewById(R.id.list_news_btn).performClick();
		// The news button starts an activity instead of swapping fragments; the shadow records the
		// intent without launching it.
		assertEquals(NewsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		activity.findViewById(R.id.list_settings_btn).performClick();
		// The dialog must be a SettingsDialog and also be showing, not just created.
		assertTrue(ShadowDialog.getLatestDialog() instanceof SettingsDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void aMessageBroadcastUpdatesTheBadges() throws Exception {
		start(null);
		// In the default layout child 2 is the Messages row.
		View badge = menu.getListView().getChildAt(2).findViewById(R.id.row_exclamation);
		assertEquals(View.GONE, badge.getVisibility());
		// The broadcast intent carries no extras, so the badges can only get their state from
		// these preferences.
		PreferencesUtil.getPreferences().edit().putInt("MSG_EXCLAMATION", 1).putInt("NEWS_EXCLAMATION", 1).commit();
		activity.sendBroadcast(new Intent("com.talnomex.conference.DISPLAY_MESSAGE"));
		waitFor(() -> badge.getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.list_news__exclamation).getVisibility());
	}

	@Test
	public void aSessionOpensFromTheScheduleAndBackReturns() throws Exception {
		start(null);
		// Home is tapped again after the tap in start, before the schedule behind the menu is
		// used.
		shadowOf(activity).clickMenuItem(android.R.id.home);
		// The schedule list is the first child of the pager fragment's root view; position 0 is
		// its first session.
		ListView schedule = (ListView) ((ViewGroup) ((ScheduleViewPagerFragment) content()).getView()).getChildAt(0);
		schedule.performItemClick(schedule.getChildAt(0), 0, 0);
		waitFor(() -> content() instanceof SessionFragment);
		// Back leaves the session and brings the schedule into the content frame again.
		activity.onBackPressed();
		waitFor(() -> content() instanceof ScheduleViewPagerFragment);
	}

	@Test
	@Config(qualifiers = "xlarge")
	public void aMessageNotificationOpensTheConversation() throws Exception {
		// On an xlarge screen, an id_notification of 101 makes the start select the messages row
		// and open the conversation for 101 at once; ProfileTest shows the message banner routing
		// here on xlarge.
		start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
				.putExtra("id_notification", 101));
		assertTrue(content() instanceof MessagesFragment);
		// Row 2 is Messages, so the highlight has moved off Schedule.
		assertTrue(menu.adapter.getItem(2).isSelected);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(PrivateConversationActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(101, started.getIntExtra("id", 0));
	}
}
