/*
 * Shows one person's profile. onCreate finds the person by id in App's person map, or takes the
 * static attendee for -5. bind fills the name and texts, the contact buttons, a rounded avatar and
 * one button per tag. Speakers get no email, phone, contact or message buttons. Each button starts
 * its intent through open, which logs a failure rather than letting it escape.
 */
package com.talnomex.conference.fragment;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Intents.Insert;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.appchance.imageasync.ImageManager;
import com.appchance.util.Customization;
import com.talnomex.conference.App;
import com.talnomex.conference.activity.PrivateConversationActivity;
import com.talnomex.conference.model.Person;
import com.talnomex.conferenceursynalia.R;

/** The profile that ProfileActivity shows, in the details pane; a tag searches the people list beside it. */
public class ProfileFragment extends SherlockFragment {

	/** The attendee shown for id -5. */
	public static Person attendee;
	/**
	 * Set by the list adapter; tag buttons call its searchTag, so it must be set before a tag is
	 * tapped.
	 */
	public PeopleFragment peopleFragment;
	private int userId;
	private Person person;

	/**
	 * The framework re-creates fragments through a no-argument constructor, which leaves userId at
	 * 0.
	 */
	public ProfileFragment() {
	}

	public ProfileFragment(int id) {
		userId = id;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The instance is retained across configuration changes, so userId and person survive the
		// activity being re-created.
		setRetainInstance(true);
		// Resolved once. For -5, the static attendee must be set before the fragment is created,
		// as the adapter does. An id not in the map leaves person null and the layout unfilled.
		person = userId == -5 ? attendee : App.getPersonMap().get(userId);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.user_profile, container, false);
		if (person != null)
			bind(v, person);
		return v;
	}

	private void bind(View v, Person p) {
		String name = p.getFirstName() + " " + p.getLastName();
		// Keeps digits only, e.g. "+1 (555) 010" becomes "1555010", for the dial and contact
		// intents.
		String phone = p.getPhone().replaceAll("\\D", "");
		// Either speaker type hides the private contact actions; any type other than attendee is
		// labelled as a speaker.
		boolean speaker = p.getType() == Person.PersonTypeSpeaker || p.getType() == Person.PersonTypeSpeakerFeatured;
		((TextView) v.findViewById(R.id.user_profile_nick_text)).setText(name);
		((TextView) v.findViewById(R.id.user_profile_desc_text)).setText(p.getDesc());
		field(v, R.id.user_profile_position_text, p.getPosition(), true);
		field(v, R.id.user_profile_company_text, p.getCompany(), true);
		((TextView) v.findViewById(R.id.user_profile_avatar_label))
				.setText(p.getType() == Person.PersonTypeAttendee ? R.string.attendee : R.string.speaker);
		// field returns the TextView, which open makes clickable; it is hidden for speakers and
		// for an empty email.
		open(field(v, R.id.user_profile_email_btn, p.getEmail(), !speaker), new Intent(Intent.ACTION_SEND)
				.setType("text/plain").putExtra(Intent.EXTRA_EMAIL, new String[] { p.getEmail() }));
		open(field(v, R.id.user_profile_phone_btn, p.getPhone(), !speaker), new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone)));
		open(show(v, R.id.user_profile_add_contact_btn, !speaker),
				new Intent(Insert.ACTION, ContactsContract.Contacts.CONTENT_URI).putExtra(Insert.NAME, name)
						.putExtra(Insert.EMAIL, p.getEmail()).putExtra(Insert.PHONE, phone)
						.putExtra(Insert.COMPANY, p.getCompany()).putExtra(Insert.JOB_TITLE, p.getPosition()));
		// The message button also needs the person's private messages to be public.
		open(show(v, R.id.user_profile_private_msg_btn, !speaker && p.isPrivateMsgPublic()),
				new Intent(getActivity(), PrivateConversationActivity.class).putExtra("id", p.getId())
						.putExtra("name", name).putExtra("image_timestamp", p.getImageTimestamp()));

		int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());
		// rounded makes a cache entry separate from the list's square avatar of the same url.
		ImageManager.getInstance().getImage((ImageView) v.findViewById(R.id.user_profile_avatar_img_btn),
				Customization.STATIC_USER + p.getId() + "/" + px + "x" + px + ".jpg", p.getImageTimestamp(),
				BitmapFactory.decodeResource(getResources(), R.drawable.empty_placeholder), true);

		// With no tags the skills header is hidden and the row stays empty.
		show(v, R.id.user_profile_header_skills, !p.getTags().isEmpty());
		ViewGroup row = (ViewGroup) v.findViewById(R.id.user_profile_ll_tags_row);
		for (final String tag : p.getTags()) {
			Button b = new Button(getActivity());
			b.setText(tag);
			b.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The tag reaches searchTag through a static field.
					PeopleFragment.tagClick = tag;
					peopleFragment.searchTag();
				}
			});
			row.addView(b);
		}
	}

	/**
	 * Returns the view so callers can chain it into open.
	 */
	private View show(View v, int id, boolean shown) {
		View view = v.findViewById(id);
		view.setVisibility(shown ? View.VISIBLE : View.GONE);
		return view;
	}

	/** Sets the text; the view is hidden when the text is empty or shown is false. */
	private TextView field(View v, int id, String text, boolean shown) {
		TextView t = (TextView) show(v, id, shown && text.length() > 0);
		// The text is set even when the view is hidden.
		t.setText(text);
		return t;
	}

	private void open(View button, final Intent intent) {
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try {
					startActivity(intent);
				} catch (RuntimeException e) {
					Log.e("com.talnomex.conference", "Cannot start " + intent, e);
				}
			}
		});
	}
}
