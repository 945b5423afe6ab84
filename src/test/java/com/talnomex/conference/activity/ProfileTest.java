/*
 * Checks ProfileActivity as a tap in the people list opens it. open fills a
 * PersonWithSectionListAdapter in a host activity, taps one row, and starts the profile from the
 * intent that tap recorded, so the hand-over from the list is covered too. Speakers come from
 * App's data; the attendee comes from a search JSON built from the ATTENDEE template and parsed by
 * JSonParser.getPeopleSearch. The tests then check the shown fields, the contact buttons' intents,
 * the festival layout, the notification banner driven by DISPLAY_MESSAGE broadcasts, and avatar
 * loading.
 */
package com.talnomex.conference.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.provider.ContactsContract.Intents.Insert;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.appchance.util.PreferencesUtil;
import com.talnomex.conference.App;
import com.talnomex.conference.ServerTestBase;
import com.talnomex.conference.adapter.PersonWithSectionListAdapter;
import com.talnomex.conference.fragment.PeopleFragment;
import com.talnomex.conference.parser.JSonParser;
import com.talnomex.conferenceursynalia.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.time.Duration;

public class ProfileTest extends ServerTestBase {

	/**
	 * String.format fills private_msg_public with "true" or "false"; the phone number carries
	 * punctuation so the tests can see it cut down to digits.
	 */
	private static final String ATTENDEE = "{\"id\":101,\"first_name\":\"Alice\",\"last_name\":\"Brown\","
			+ "\"position\":\"Developer\",\"company\":\"Acme\",\"email\":\"alice@example.com\","
			+ "\"phone\":\"+48 (600) 100-101\",\"type\":1,\"image_timestamp\":4,\"tags\":[\"java\"],"
			+ "\"private_msg_public\":%s}";

	private ProfileActivity activity;

	/** Opens the profile as a tap in the people list does: speakers by id, else the attendee. */
	private void open(String json, boolean speakers) throws Exception {
		NewsActivity host = Robolectric.setupActivity(NewsActivity.class);
		PersonWithSectionListAdapter list = new PersonWithSectionListAdapter(host);
		list.setItems(speakers ? App.getSpeakers()
				: new JSonParser().getPeopleSearch(("{\"data\":[" + json + "]}").getBytes("UTF-8")), speakers);
		// Among the speakers, section entries included, position 3 is the speaker these tests
		// expect; for the attendee, position 0 is the only row.
		list.getView(speakers ? 3 : 0, null, null).performClick();
		Intent intent = shadowOf(host).getNextStartedActivity();
		// The row's click only records an intent; the profile is then built from that same intent.
		activity = Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private int visibility(int id) {
		return activity.findViewById(id).getVisibility();
	}

	private Intent click(int id) {
		activity.findViewById(id).performClick();
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void aSpeakersProfileShowsDetailsAndTagsButNoContact() throws Exception {
		open(null, true);
		assertEquals("Tomasz Nowicki", text(R.id.user_profile_nick_text));
		assertEquals("Designs interfaces for small screens.", text(R.id.user_profile_desc_text));
		assertEquals("Designer", text(R.id.user_profile_position_text));
		assertEquals(View.GONE, visibility(R.id.user_profile_company_text));
		assertEquals("Speaker", text(R.id.user_profile_avatar_label));
		for (int id : new int[] { R.id.user_profile_email_btn, R.id.user_profile_phone_btn,
				R.id.user_profile_add_contact_btn, R.id.user_profile_private_msg_btn }) {
			assertEquals(View.GONE, visibility(id));
		}
		// The tag rows are checked only after a window focus gain has been delivered to the
		// activity.
		activity.onWindowFocusChanged(true);
		// No view keeps the user_profile_ll_tags_row id; the tag buttons sit in row groups under
		// user_profile_ll_tags, in the speaker's tag order.
		assertEquals(null, activity.findViewById(R.id.user_profile_ll_tags_row));
		ViewGroup tags = (ViewGroup) activity.findViewById(R.id.user_profile_ll_tags);
		ViewGroup row = (ViewGroup) tags.getChildAt(0);
		assertEquals("ux", ((Button) row.getChildAt(0)).getText().toString());
		assertEquals("design", ((Button) row.getChildAt(1)).getText().toString());
		// Tapping a tag stores its text in PeopleFragment's static tagClick and finishes the
		// profile.
		row.getChildAt(1).performClick();
		assertEquals("design", PeopleFragment.tagClick);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void anAttendeesButtonsMailCallAddAndMessage() throws Exception {
		open(String.format(ATTENDEE, "true"), false);
		assertEquals("Attendee", text(R.id.user_profile_avatar_label));
		Intent mail = click(R.id.user_profile_email_btn);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] { "alice@example.com" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		Intent call = click(R.id.user_profile_phone_btn);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// Only digits are kept: the template number loses its plus sign, spaces, brackets and
		// dash, here and in the contact's phone.
		assertEquals("tel:48600100101", call.getDataString());
		Intent contact = click(R.id.user_profile_add_contact_btn);
		assertEquals(Insert.ACTION, contact.getAction());
		// The contact's name is the first and last name joined by one space.
		assertEquals("Alice Brown", contact.getStringExtra(Insert.NAME));
		assertEquals("alice@example.com", contact.getStringExtra(Insert.EMAIL));
		assertEquals("48600100101", contact.getStringExtra(Insert.PHONE));
		assertEquals("Acme", contact.getStringExtra(Insert.COMPANY));
		assertEquals("Developer", contact.getStringExtra(Insert.JOB_TITLE));
		// With private_msg_public true the button shows and opens the conversation with the
		// person's id, full name and image timestamp.
		Intent message = click(R.id.user_profile_private_msg_btn);
		assertEquals(PrivateConversationActivity.class.getName(), message.getComponent().getClassName());
		assertEquals(101, message.getIntExtra("id", 0));
		assertEquals("Alice Brown", message.getStringExtra("name"));
		assertEquals(4, message.getIntExtra("image_timestamp", 0));

		// A second open of the same attendee, now with the flag false.
		open(String.format(ATTENDEE, "false"), false);
		assertEquals(View.GONE, visibility(R.id.user_profile_private_msg_btn));
	}

	@Test
	public void anAttendeeLostWithTheProcessLeavesTheProfileEmpty() {
		// Clearing the static attendee, as losing the process would, leaves an intent whose id -5
		// fills nothing, so the name field is blank.
		ProfileActivity.attendee = null;
		activity = Robolectric.buildActivity(ProfileActivity.class, new Intent().putExtra("ID", -5)).setup().get();
		assertEquals("", text(R.id.user_profile_nick_text));
	}

	@Test
	public void aFestivalShowsTheArtistLayout() throws Exception {
		// Type 2 gives the action bar the singular Artist title and a layout that contains a frame
		// view.
		PreferencesUtil.getPreferences().edit().putInt("EVENT_TYPE", 2).commit();
		open(null, true);
		assertEquals("Artist", activity.getSupportActionBar().getTitle());
		assertTrue(activity.findViewById(R.id.frame) != null);
	}

	private void broadcast(int type, String message) {
		// Sends the broadcast with sender id 7 and a body; type 1 is a message and type 3 is news.
		activity.sendBroadcast(new Intent("com.talnomex.conference.DISPLAY_MESSAGE").putExtra("type", type)
				.putExtra("message", message).putExtra("id", 7).putExtra("name", "Iga Nowak")
				.putExtra("body", "See you at lunch"));
		// Idles the looper so the receiver's UI updates are applied before the asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void theBannerShowsMessagesAndNewsAndHidesItself() throws Exception {
		open(null, true);
		broadcast(1, "New message");
		assertEquals(View.VISIBLE, visibility(R.id.button_notification_ll));
		assertEquals("New message", text(R.id.button_notification_title));
		assertEquals("See you at lunch", text(R.id.button_notification_body));
		Intent conversation = click(R.id.button_notification_ll);
		assertEquals(PrivateConversationActivity.class.getName(), conversation.getComponent().getClassName());
		assertEquals(7, conversation.getIntExtra("id", 0));
		assertEquals("Iga Nowak", conversation.getStringExtra("name"));

		// For news the title becomes News and the message text moves into the body, while a
		// message shows the message as title and the body extra below it.
		broadcast(3, "Keynote moved");
		assertEquals("News", text(R.id.button_notification_title));
		assertEquals("Keynote moved", text(R.id.button_notification_body));
		assertEquals(NewsActivity.class.getName(), click(R.id.button_notification_ll).getComponent().getClassName());
		// Sent again because the earlier click may have closed the banner; the 5 s of looper time
		// let its hide timer run.
		broadcast(3, "Keynote moved");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(View.GONE, visibility(R.id.button_notification_ll));
	}

	@Test
	@Config(qualifiers = "xlarge")
	public void onXlargeTheMessageBannerOpensTheMainScreen() throws Exception {
		// On xlarge the message banner goes through MainActivity with id_notification instead of
		// the conversation screen, which MainScreenTest's notification start then handles.
		open(null, true);
		broadcast(1, "New message");
		Intent main = click(R.id.button_notification_ll);
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertEquals(7, main.getIntExtra("id_notification", 0));
		// The flags must equal exactly CLEAR_TOP, so any extra flag fails.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, main.getFlags());
	}

	@Test
	public void homeClosesTheScreen() throws Exception {
		open(null, true);
		// Home finishes the profile instead of navigating to another screen.
		shadowOf(activity).clickMenuItem(android.R.id.home);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void theAvatarLoadsFromTheServer() throws Exception {
		open(null, true);
		ImageButton avatar = (ImageButton) activity.findViewById(R.id.user_profile_avatar_img_btn);
		// The wait covers the network fetch; a width of 50 shows the server's image has replaced
		// whatever was shown before.
		waitFor(() -> ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() == 50);
	}
}
