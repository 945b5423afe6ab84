/*
 * Exercises MainActivity's session screen against the ConferenceServer's event data: opening
 * sessions from the schedule, the shown details and panel order, hiding of empty parts, favourites
 * synced with the server and stored through SessionFactory, state restore, the reload dialog when
 * the server is down, and the calendar intent. A test keeps one activity: open builds it only on
 * the first call and later calls reuse it, so a test that goes back can open another session.
 * Positions 0, 1 and 2 are the first three rows of the schedule list.
 */
package com.talnomex.conference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.appchance.util.PreferencesUtil;
import com.appchance.util.WarningDialog;
import com.talnomex.conference.activity.MainActivity;
import com.talnomex.conference.adapter.UsersListAdapter;
import com.talnomex.conference.fragment.ScheduleViewPagerFragment;
import com.talnomex.conference.fragment.SessionFragment;
import com.talnomex.conference.model.Session;
import com.talnomex.conference.model.SessionFactory;
import com.talnomex.conferenceursynalia.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;

public class SessionTest extends ServerTestBase {

	private ActivityController<MainActivity> controller;
	private MainActivity activity;

	/**
	 * Switches between the schedule and a session fragment as the tests navigate.
	 */
	private Fragment content() {
		return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	private ListView schedule() throws Exception {
		// Expects the schedule in the content frame; its list is the first child of the pager
		// fragment's root, and the wait covers rows that arrive asynchronously.
		ListView schedule = (ListView) ((ViewGroup) content().getView()).getChildAt(0);
		waitFor(() -> schedule.getChildCount() > 0);
		return schedule;
	}

	/** Opens the session at that position of the schedule, as a tap does. */
	private View open(int position) throws Exception {
		// Only the first call builds the activity; controller is kept for saveInstanceState and
		// recreate.
		if (activity == null) {
			controller = Robolectric.buildActivity(MainActivity.class).setup();
			activity = controller.get();
		}
		ListView schedule = schedule();
		// Passes the row's view along with position and id, so the click listener gets the same
		// arguments a real tap gives.
		schedule.performItemClick(schedule.getChildAt(position), position, position);
		waitFor(() -> content() instanceof SessionFragment);
		return content().getView();
	}

	private String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private int visibility(View view, int id) {
		return view.findViewById(id).getVisibility();
	}

	@Test
	public void aSessionShowsItsDetailsAndPanelistsInOrder() throws Exception {
		View view = open(0);
		// Each text checks one field of the first session as the detail view binds it.
		assertEquals("Opening keynote", text(view, R.id.session_name));
		assertEquals("Mobile in the next decade", text(view, R.id.session_address));
		assertEquals("Main hall", text(view, R.id.session_description));
		assertEquals("Keynote", text(view, R.id.session_category));
		// The category swatch's background is the colour parsed from the category data, compared
		// as an ARGB int.
		assertEquals(0xFFC62828, ((ColorDrawable) view.findViewById(R.id.session_category_color).getBackground()).getColor());
		ListView list = (ListView) view.findViewById(R.id.listview);
		// The list wraps its adapter in a HeaderViewListAdapter because it has header or footer
		// views; the adapter beneath holds only the panelists.
		UsersListAdapter panel = (UsersListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		assertEquals(2, panel.getCount());
		// The order follows the session's speaker ids; the two names are not in alphabetical
		// order, so sorting them would fail this check.
		assertEquals("Ruiz", panel.getItem(0).getLastName());
		assertEquals("Kowalczyk", panel.getItem(1).getLastName());
		// The tap on child 1 must start an activity whose "ID" extra is 3, a speaker id from the
		// event data.
		list.getChildAt(1).performClick();
		assertEquals(3, shadowOf(activity).getNextStartedActivity().getIntExtra("ID", 0));
	}

	@Test
	public void emptyPartsAreHiddenAndAFestivalSaysArtists() throws Exception {
		// Written before open so the session screen is built under the festival setting.
		PreferencesUtil.getPreferences().edit().putInt("EVENT_TYPE", 2).commit();
		// The session at position 2 lacks the data behind these four views, so they are GONE
		// rather than empty.
		View lunch = open(2);
		assertEquals(View.GONE, visibility(lunch, R.id.session_category));
		assertEquals(View.GONE, visibility(lunch, R.id.session_category_color));
		assertEquals(View.GONE, visibility(lunch, R.id.session_address));
		assertEquals(View.GONE, visibility(lunch, R.id.session_description));
		assertEquals("Artists", text(lunch, R.id.session_section_panelist));
		// Back to the schedule first, because open expects the schedule in the content frame.
		activity.onBackPressed();
		View design = open(1);
		// The session at position 1 shows no panel heading at all.
		assertEquals(View.GONE, visibility(design, R.id.session_section_panelist));
	}

	@Test
	public void theFavouriteFollowsTheServerBothWays() throws Exception {
		View view = open(0);
		// Taken by the same index as the schedule position that was opened.
		Session session = App.getSessionList().get(0);
		Button button = (Button) view.findViewById(R.id.session_btn_add_favourites);
		assertEquals("Add to favourites", button.getText().toString());
		// The click posts to the server and the flag is stored once its answer arrives, hence the
		// wait.
		button.performClick();
		waitFor(() -> SessionFactory.isSessionFavourite(session));
		assertEquals(View.VISIBLE, visibility(view, R.id.session_favorite));
		assertEquals("Remove from favourites", button.getText().toString());
		activity.onBackPressed();
		waitFor(() -> content() instanceof ScheduleViewPagerFragment);
		// Back on the schedule, row 0 shows the star, so the schedule reads the stored flag again.
		assertEquals(View.VISIBLE, visibility(schedule().getChildAt(0), R.id.row_session_star));

		view = open(0);
		Button again = (Button) view.findViewById(R.id.session_btn_add_favourites);
		again.performClick();
		waitFor(() -> !SessionFactory.isSessionFavourite(session));
		assertEquals(View.INVISIBLE, visibility(view, R.id.session_favorite));
		assertEquals("Add to favourites", again.getText().toString());

		// Leaving before the answer still stores the flag and marks the schedule.
		activity.onBackPressed();
		// The click and the back press run with no looper pass between them, so the answer can
		// only arrive after the session fragment has left.
		open(0).findViewById(R.id.session_btn_add_favourites).performClick();
		activity.onBackPressed();
		waitFor(() -> SessionFactory.isSessionFavourite(session));
		assertEquals(View.VISIBLE, visibility(schedule().getChildAt(0), R.id.row_session_star));
	}

	@Test
	public void anOpenSessionComesBackWhenItsActivityIsRecreated() throws Exception {
		open(0);
		Bundle state = new Bundle();
		// Saves the first activity's state, fragment back stack included, and builds a new
		// activity from it.
		controller.saveInstanceState(state);
		activity = Robolectric.buildActivity(MainActivity.class).setup(state).get();
		// There is no open and no wait: the restored session screen shows its title right after
		// setup.
		assertEquals("Opening keynote", text(content().getView(), R.id.session_name));
	}

	@Test
	public void aStoppedServerShowsTheReloadDialogAndReloadPostsAgain() throws Exception {
		open(1);
		// Recreated first, so the dialog has to attach to the new activity rather than the one
		// that opened the session.
		activity = controller.recreate().get();
		View view = content().getView();
		// With the server stopped, the favourite post fails and brings up the WarningDialog.
		server.stop();
		try {
			view.findViewById(R.id.session_btn_add_favourites).performClick();
			waitFor(() -> ShadowDialog.getLatestDialog() instanceof WarningDialog);
		} finally {
			// finally restarts the server on its port even if the wait times out, so later tests
			// can still reach it.
			restartServer();
		}
		WarningDialog dialog = (WarningDialog) ShadowDialog.getLatestDialog();
		// The dialog's context wraps the recreated activity, and its base context must be that
		// very activity.
		assertSame(activity, ((ContextWrapper) dialog.getContext()).getBaseContext());
		assertEquals("Reload", text(dialog.findViewById(R.id.dialog_ok).getRootView(), R.id.dialog_ok));
		// Reload repeats the failed post against the restarted server; session 1's flag turns on
		// and the dialog closes.
		dialog.findViewById(R.id.dialog_ok).performClick();
		waitFor(() -> SessionFactory.isSessionFavourite(App.getSessionList().get(1)));
		assertTrue(!dialog.isShowing());
	}

	@Test
	public void addToCalendarSendsTheSessionsEvent() throws Exception {
		open(0).findViewById(R.id.session_btn_add_calendar).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// Parses in the default time zone just as JSonParser does, so the expected millis match
		// the session's parsed dates.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		assertEquals(Intent.ACTION_EDIT, intent.getAction());
		// The MIME type of a single calendar event, which together with ACTION_EDIT opens the
		// event editor.
		assertEquals("vnd.android.cursor.item/event", intent.getType());
		assertEquals(format.parse("2027-05-20 09:00").getTime(), intent.getLongExtra("beginTime", 0));
		assertEquals(format.parse("2027-05-20 10:00").getTime(), intent.getLongExtra("endTime", 0));
		assertEquals("Main hall", intent.getStringExtra("eventLocation"));
		assertEquals("Opening keynote", intent.getStringExtra("title"));
		assertEquals("Mobile in the next decade", intent.getStringExtra("description"));
	}
}
