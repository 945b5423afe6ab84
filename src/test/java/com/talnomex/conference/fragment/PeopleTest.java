/*
 * Robolectric tests drive MainActivity's people screen against the local test server that
 * ServerTestBase runs. open() builds the activity once, shows the menu with the home item, taps a
 * row and waits for PeopleFragment to fill the content frame. found() then caches that fragment
 * and its list, and adapter() unwraps the list's header wrapper so assertions read person items
 * directly. Loads happen off the main thread, so each step polls with waitFor instead of asserting
 * at once. PeopleFragment keeps search state in static fields, which outlive one test's activity,
 * so leaveSearch resets them before every test.
 */
package com.talnomex.conference.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.appchance.util.PreferencesUtil;
import com.appchance.util.WarningDialog;
import com.sun.net.httpserver.HttpServer;
import com.talnomex.conference.App;
import com.talnomex.conference.ServerTestBase;
import com.talnomex.conference.activity.MainActivity;
import com.talnomex.conference.activity.ProfileActivity;
import com.talnomex.conference.adapter.PersonWithSectionListAdapter;
import com.talnomex.conference.model.Person;
import com.talnomex.conferenceursynalia.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PeopleTest extends ServerTestBase {

	/**
	 * Kept so the recreation test can rebuild the same activity with its retained state.
	 */
	private ActivityController<MainActivity> controller;
	private MainActivity activity;
	private PeopleFragment people;
	private ListView list;

	@Before
	public void leaveSearch() {
		// These statics survive from the previous test, so a search left on there would otherwise
		// open this test's list in search mode.
		PeopleFragment.searchEnabled = false;
		PeopleFragment.tagClick = "";
	}

	/** Opens the people row of the menu, as a tap does. */
	private void open(int row) throws Exception {
		// Only the first call builds the activity and presses home to show the menu; later calls,
		// as open(2), go straight to the row tap.
		if (activity == null) {
			controller = Robolectric.buildActivity(MainActivity.class).setup();
			activity = controller.get();
			shadowOf(activity).clickMenuItem(android.R.id.home);
		}
		MenuListFragment menu = (MenuListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.menu_frame);
		// Rows are zero-based and performItemClick needs the row's child view, so this waits until
		// that row is laid out, e.g. more than 1 child for row 1.
		waitFor(() -> menu.getListView().getChildCount() > row);
		menu.getListView().performItemClick(menu.getListView().getChildAt(row), row, row);
		// The fragment swap is committed later, not during the click, so reading the content frame
		// at once could return the old fragment.
		waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof PeopleFragment);
		found();
	}

	private void found() {
		// Must be called again after recreate, because the old fragment's view and list belong to
		// the destroyed activity.
		people = (PeopleFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		list = (ListView) people.getView().findViewById(R.id.listview);
	}

	private PersonWithSectionListAdapter adapter() {
		// The list carries header views, so getAdapter returns a HeaderViewListAdapter; the
		// wrapped adapter's positions count only person and section rows.
		return (PersonWithSectionListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	private List<String> names() {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < adapter().getCount(); i++) {
			// Section rows are included and report their title as first name, which is how the
			// speakers test compares "Keynote speakers" by name.
			names.add(adapter().getItem(i).getFirstName());
		}
		return names;
	}

	private String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	@Test
	public void attendeesArrivePageByPageAsTheListScrolls() throws Exception {
		open(1);
		// The progress dialog appears as soon as the first page request starts, before any row
		// arrives.
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		// 15 is the first page that the server returns for this data.
		waitFor(() -> adapter().getCount() == 15);
		assertTrue(!ShadowDialog.getLatestDialog().isShowing());
		assertEquals("Alice", adapter().getItem(0).getFirstName());
		// Selecting row 14, the last of 15, reaches the end of the list and asks for the next
		// page; 7 more arrive, making 22, and the fragment then counts page 3 and marks everything
		// loaded.
		list.setSelection(14);
		waitFor(() -> adapter().getCount() == 22);
		assertEquals(3, people.page);
		assertTrue(people.allLoaded);

		// The retained list comes back with the recreated activity, and its dialogs go there.
		activity = controller.recreate().get();
		found();
		assertEquals(22, adapter().getCount());
		shadowOf(activity).clickMenuItem(R.id.people_refresh);
		// The refresh's dialog must be built on the new activity; its context is a ContextWrapper,
		// so its base context is what gets compared.
		assertSame(activity, ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());
		// Refresh drops the later pages and loads the first again, so the list is back to 15 rows
		// with page 2 next.
		waitFor(() -> adapter().getCount() == 15 && people.page == 2);
		assertTrue(!people.allLoaded);
	}

	@Test
	public void theTabsShowTheDataFilesSpeakersWithTheirSections() throws Exception {
		open(1);
		waitFor(() -> adapter().getCount() == 15);
		// Tab 1 holds the speakers: a section row, then its people, so the 5 items have section
		// rows at 0 and 2.
		people.mTabHost.setCurrentTab(1);
		assertEquals(Arrays.asList("Keynote speakers", "Maria", "Speakers", "Tomasz", "Elena"), names());
		assertTrue(adapter().getItem(0).isCategory() && adapter().getItem(2).isCategory());
		// Section rows are drawn as a bare TextView rather than a person row.
		waitFor(() -> list.getChildAt(0) instanceof TextView);
		assertEquals("Keynote speakers", ((TextView) list.getChildAt(0)).getText().toString());
		people.mTabHost.setCurrentTab(0);
		// Going back shows the 15 attendees already held, without waiting for a load.
		assertEquals(15, adapter().getCount());

		// A page that arrives while the speakers are shown does not hold back the next request.
		shadowOf(activity).clickMenuItem(R.id.people_refresh);
		// The tab changes before the refreshed page arrives; page reaching 2 afterwards shows that
		// answer was taken in while the speakers were on screen.
		people.mTabHost.setCurrentTab(1);
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		people.mTabHost.setCurrentTab(0);
		waitFor(() -> people.page == 2);
	}

	@Test
	public void separatePeopleRowsShowTheirOwnListsUnderPlainTitles() throws Exception {
		// commit writes the preferences synchronously, so the activity built in open already sees
		// them; with both set, row 1 becomes the speakers list titled Artists and row 2 the
		// attendees titled People.
		PreferencesUtil.getPreferences().edit().putBoolean("SEPARATE_PEOPLE", true).putInt("EVENT_TYPE", 2).commit();
		open(1);
		assertEquals("Artists", activity.getSupportActionBar().getTitle());
		// Asserted without waiting, so the speakers list is filled as soon as its row opens.
		assertEquals(5, adapter().getCount());
		open(2);
		assertEquals("People", activity.getSupportActionBar().getTitle());
		waitFor(() -> adapter().getCount() == 15);
	}

	/** Clicks a menu item and waits for the menu that it rebuilds. */
	private void click(int item) throws Exception {
		// The field is rebuilt with the menu, so a different object, or null after leaving search,
		// shows the rebuild has run.
		EditText field = people.search;
		shadowOf(activity).clickMenuItem(item);
		waitFor(() -> people.search != field);
	}

	@Test
	public void searchFiltersSpeakersLocallyAndAsksTheServerForAttendees() throws Exception {
		open(1);
		waitFor(() -> adapter().getCount() == 15);
		click(R.id.people_search);
		// Upper case "JAVA" still finds the 8 attendees tagged "java", so the attendee search
		// ignores case.
		people.search.setText("JAVA");
		waitFor(() -> adapter().getCount() == 8);
		for (int i = 0; i < adapter().getCount(); i++) {
			assertTrue(adapter().getItem(i).getTags().contains("java"));
		}
		// An answer that comes after search was left does not replace the list.
		people.search.setText("ux");
		// Home leaves search before the "ux" answer can arrive.
		shadowOf(activity).clickMenuItem(android.R.id.home);
		// Advancing the looper clock 100 ms runs work posted with that delay, the real sleep lets
		// the server answer on its thread, and the final idle delivers that answer, which must not
		// replace the list.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Alice", names().get(0));
		people.mTabHost.setCurrentTab(1);
		click(R.id.people_search);
		// No wait is needed because the speakers are filtered locally at once; the query spans the
		// space between first and last name, and only Elena's full name holds it.
		people.search.setText("ena r");
		assertEquals(Arrays.asList("Elena"), names());
	}

	@Test
	public void leavingSearchOnAnEmptySpeakersListSaysNoSpeakers() throws Exception {
		// Clearing the app's shared speaker list before the activity is built leaves the speakers
		// tab empty.
		App.getSpeakers().clear();
		open(1);
		waitFor(() -> adapter().getCount() == 15);
		people.mTabHost.setCurrentTab(1);
		assertEquals("No speakers", text(people.getView(), R.id.no_data_text));
		click(R.id.people_search);
		// Entering and leaving search must still show the empty-list text afterwards.
		click(android.R.id.home);
		assertEquals("No speakers", text(people.getView(), R.id.no_data_text));
	}

	@Test
	public void aConnectionFailureShowsReloadWhichAsksForTheSamePage() throws Exception {
		// With the server down, the first page request fails to connect; finally restarts it even
		// if the wait times out, so later tests find a server.
		server.stop();
		try {
			open(1);
			waitFor(() -> ShadowDialog.getLatestDialog() instanceof WarningDialog);
		} finally {
			restartServer();
		}
		// The dialog's OK button is the reload; it asks for the first page again, so after 15 rows
		// the next page is 2, as after a normal first load.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
		waitFor(() -> adapter().getCount() == 15);
		assertEquals(2, people.page);
	}

	@Test
	public void anErrorBodyShowsItsMessage() throws Exception {
		server.stop();
		// A server bound on the same port answers every path with 503 and a JSON error body, whose
		// message the app must show as a toast.
		HttpServer busy = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		busy.createContext("/", exchange -> {
			byte[] body = "{\"status\":\"error\",\"message\":\"Server busy\"}".getBytes("UTF-8");
			exchange.sendResponseHeaders(503, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		busy.start();
		try {
			open(1);
			waitFor(() -> "Server busy".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			// stop(0) frees the port at once, before restartServer binds it again.
			busy.stop(0);
			restartServer();
		}
		// The failed page does not hold back the next request.
		people.mTabHost.setCurrentTab(1);
		people.mTabHost.setCurrentTab(0);
		waitFor(() -> adapter().getCount() == 15);
	}

	@Test
	public void aTapOnAnAttendeeOpensTheProfile() throws Exception {
		open(1);
		waitFor(() -> list.getChildCount() > 0);
		list.getChildAt(0).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(ProfileActivity.class.getName(), intent.getComponent().getClassName());
		// Tapping a row starts ProfileActivity with the person's id and also sets the static
		// attendee that the profile reads.
		assertEquals(-5, intent.getIntExtra("ID", 0));
		assertEquals("Alice", ProfileActivity.attendee.getFirstName());
	}

	@Test
	@Config(qualifiers = "xlarge")
	public void onXlargeTheFirstPersonOpensBesideAndItsTagSearches() throws Exception {
		open(1);
		waitFor(() -> adapter().getCount() == 15);
		people.mTabHost.setCurrentTab(1);
		assertEquals("Maria Kowalczyk", text(details(), R.id.user_profile_nick_text));
		people.mTabHost.setCurrentTab(0);
		assertEquals("Alice Brown", text(details(), R.id.user_profile_nick_text));
		list.setSelection(14);
		waitFor(() -> people.allLoaded);
		((ViewGroup) details().findViewById(R.id.user_profile_ll_tags_row)).getChildAt(0).performClick();
		waitFor(() -> "java".equals(people.search.getText().toString()));
		waitFor(() -> adapter().getCount() == 8);
		for (int i = 0; i < adapter().getCount(); i++) {
			assertTrue(adapter().getItem(i).getTags().contains("java"));
		}
	}

	private View details() throws Exception {
		// The details fragment is added later than the list, so each call waits for it.
		waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.content_main_details) != null);
		return activity.getSupportFragmentManager().findFragmentById(R.id.content_main_details).getView();
	}
}
