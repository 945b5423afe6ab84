/*
 * Binds a flat list of people in which category entries act as header rows. Headers use
 * row_section and are disabled. People use row_person, with an avatar fetched through
 * ImageManager, a name and a line of position and company. A tap opens the profile as a
 * ProfileFragment in the details pane, or else in ProfileActivity: speakers by id, attendees
 * through a static field.
 */
package com.talnomex.conference.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.FragmentActivity;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.appchance.imageasync.ImageManager;
import com.appchance.util.Customization;
import com.talnomex.conference.activity.ProfileActivity;
import com.talnomex.conference.fragment.PeopleFragment;
import com.talnomex.conference.fragment.ProfileFragment;
import com.talnomex.conference.model.Person;
import com.talnomex.conferenceursynalia.R;

import java.util.ArrayList;
import java.util.List;

/** People with section header rows (category entries); a tap on a person opens the profile. */
public class PersonWithSectionListAdapter extends BaseAdapter {

	/** Set when the activity has a details pane: profiles open there instead of in ProfileActivity. */
	public boolean xlarge;
	private final Context context;
	private final LayoutInflater inflater;
	private final Bitmap placeholder;
	private final int px;
	private List<Person> items = new ArrayList<Person>();
	private boolean isSpeakers;

	public PersonWithSectionListAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		placeholder = BitmapFactory.decodeResource(context.getResources(), R.drawable.empty_placeholder);
		// 50dp in pixels, e.g. 100 at density 2, which names the avatar file 100x100.jpg.
		px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, context.getResources().getDisplayMetrics());
	}

	/** Replaces the items; attendees (not speakers) open by the -5 id through the static attendee field. */
	public void setItems(List<Person> items, boolean isSpeakers) {
		// Copied, so the rows do not change when the caller later edits its own list.
		this.items = new ArrayList<Person>(items);
		this.isSpeakers = isSpeakers;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Person getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Two view types let the list recycle header and person rows separately, so a convert view
		// always matches its row's layout.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return items.get(position).isCategory() ? 0 : 1;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		// Header rows cannot be selected or tapped.
		return !items.get(position).isCategory();
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		final Person p = items.get(position);
		if (p.isCategory()) {
			// The cast needs row_section's root to be a TextView.
			if (view == null)
				view = inflater.inflate(R.layout.row_section, parent, false);
			((TextView) view).setText(p.getFirstName());
			return view;
		}
		if (view == null)
			view = inflater.inflate(R.layout.row_person, parent, false);
		// The image timestamp is part of ImageManager's key, so a changed picture is fetched
		// again.
		ImageManager.getInstance().getImage((ImageView) view.findViewById(R.id.row_person_avatar),
				Customization.STATIC_USER + p.getId() + "/" + px + "x" + px + ".jpg", p.getImageTimestamp(), placeholder);
		((TextView) view.findViewById(R.id.row_person_name)).setText(p.getFirstName() + " " + p.getLastName());
		String info = p.getPosition();
		// E.g. position "Engineer" and company "Lab" give "Engineer, Lab"; an empty position gives
		// just "Lab", and both empty hide the line.
		if (p.getCompany().length() > 0)
			info += (info.length() > 0 ? ", " : "") + p.getCompany();
		TextView infoText = (TextView) view.findViewById(R.id.row_person_info);
		infoText.setText(info);
		infoText.setVisibility(info.length() > 0 ? View.VISIBLE : View.GONE);
		// A new listener is set on every bind, so a recycled row opens the person it now shows.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openProfile(p);
			}
		});
		return view;
	}

	private void openProfile(Person p) {
		// App's person map holds only speakers, so an attendee travels by the -5 id and a static
		// field that the profile reads.
		int id = isSpeakers ? p.getId() : -5;
		if (xlarge) {
			if (!isSpeakers)
				ProfileFragment.attendee = p;
			// In the pane case the context must be a FragmentActivity for the cast below.
			ProfileFragment fragment = new ProfileFragment(id);
			// Lets the profile's tag buttons search the people list beside it.
			fragment.peopleFragment = PeopleFragment.staticPeople;
			((FragmentActivity) context).getSupportFragmentManager().beginTransaction()
					.replace(R.id.content_main_details, fragment).commit();
		} else {
			if (!isSpeakers)
				ProfileActivity.attendee = p;
			context.startActivity(new Intent(context, ProfileActivity.class).putExtra("ID", id)
					.putExtra("timestamp", p.getImageTimestamp()));
		}
	}
}
