/*
 * Builds a sliding side menu: a header with the event logo, title, news and settings buttons, and
 * a list of rows that each pair a label with the content fragment it opens. onCreateView sets up
 * the header, and onActivityCreated fills the MenuAdapter with rows chosen from stored preferences
 * and the event type. lastClick is the shared index of the highlighted row. onListItemClick and
 * changeSelection move the highlight by clearing the old row's isSelected and setting the new one,
 * and a click also hands the row's fragment to MainActivity.switchContent. Badges show when the
 * stored NEWS_EXCLAMATION or MSG_EXCLAMATION value is 1. onResume, changeSelection and checkBadges
 * dereference adapter, so they rely on onActivityCreated having already run.
 */
package com.talnomex.conference.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListFragment;
import com.appchance.imageasync.ImageManager;
import com.appchance.util.Calculation;
import com.appchance.util.Customization;
import com.appchance.util.PreferencesUtil;
import com.appchance.view.AutoResizeTextView;
import com.slidingmenu.lib.R;
import com.slidingmenu.lib.SlidingMenu;
import com.talnomex.conference.App;
import com.talnomex.conference.activity.MainActivity;
import com.talnomex.conference.activity.NewsActivity;
import com.talnomex.conference.model.Person;
import com.talnomex.util.SettingsDialog;

public class MenuListFragment extends SherlockListFragment {

	public MenuAdapter adapter;
	/**
	 * Written only by onListItemClick, so a selection made through changeSelection leaves it
	 * unchanged.
	 */
	public int selectedItem = 0;

	/**
	 * Supplied only by the one-argument constructor; the no-argument constructor leaves it null,
	 * and that null is then passed to every ScheduleViewPagerFragment created here.
	 */
	private SlidingMenu slidingMenu;
	private OnItemSelectedListener itemSelectedListener;

	ListView listView;

	public ImageView menuLogo;
	public AutoResizeTextView menuTitle;

	private View exclamationNews;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fragment object survives configuration changes, so fields such as lastClick and
		// slidingMenu keep their values.
		setRetainInstance(true);
	}

	/**
	 * Starts at 0, which is the schedule row because onActivityCreated always adds that row first.
	 */
	private int lastClick = 0;

	public MenuListFragment(SlidingMenu slidingMenu) {
		this.slidingMenu = slidingMenu;
	}

	public MenuListFragment() {
	}

	public interface OnItemSelectedListener {
		public void onItemSelected(int positionClicked);
	}

	/**
	 * tag is the row label and the key getView uses to find the messages row; isSelected drives
	 * the row's background.
	 */
	public class SampleItem {
		public String tag;
		public Fragment fragment;
		public boolean isSelected;

		public SampleItem(String tag, Fragment frag) {
			this.tag = tag;
			fragment = frag;
			isSelected = false;
		}

		public SampleItem(String tag, Fragment frag, boolean isSelected) {
			this.tag = tag;
			fragment = frag;
			this.isSelected = isSelected;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The list layout comes from the sliding menu library's R, while every view id inside it
		// comes from the app's own R.
		View view = inflater.inflate(R.layout.list, null);

		Button news = (Button) view
				.findViewById(com.talnomex.conferenceursynalia.R.id.list_news_btn);
		exclamationNews = view
				.findViewById(com.talnomex.conferenceursynalia.R.id.list_news__exclamation);

		menuTitle = (AutoResizeTextView) view
				.findViewById(com.talnomex.conferenceursynalia.R.id.menu_title);

		menuLogo = (ImageView) view
				.findViewById(com.talnomex.conferenceursynalia.R.id.menu_logo);
		menuTitle.setText(PreferencesUtil.getString("MENU_TITLE"));

		// Shown in menuLogo until the downloaded logo is available.
		Bitmap placeholder = BitmapFactory.decodeResource(getResources(),
				com.talnomex.conferenceursynalia.R.drawable.user_picture_placeholder);
		// ========== conf icon

		String imgurl = Customization.STATIC_ICON
				+ Customization.EVENT_ID
				+ "/"
				+ ((int) Calculation.convertDpToPixel(80,
						getSherlockActivity())) + ".jpg";

		// The logo URL is STATIC_ICON, then EVENT_ID, then the 80 dp size converted by Calculation
		// and truncated to int, so a result of 160.0 requests .../EVENT_ID/160.jpg; the stored
		// timestamp is passed along with it.
		ImageManager.getInstance().getImage(menuLogo, imgurl,
				PreferencesUtil.getInt("MENU_ICON_TIMESTAMP"),
				placeholder);

		news.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), NewsActivity.class);
				startActivity(intent);
			}
		});

		ImageButton settings = (ImageButton) view
				.findViewById(com.talnomex.conferenceursynalia.R.id.list_settings_btn);
		settings.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SettingsDialog sDialog = new SettingsDialog(getActivity());
				sDialog.show();
			}
		});

		return view;
	}

	/**
	 * Unlike a click, this neither switches content nor skips the current row; with pos equal to
	 * lastClick the row is cleared and set again, so it stays selected. pos must be a valid
	 * adapter index.
	 */
	public void changeSelection(int pos) {
		adapter.getItem(lastClick).isSelected = false;
		lastClick = pos;
		adapter.getItem(lastClick).isSelected = true;
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * notifyDataSetChanged re-runs getView, which re-reads MSG_EXCLAMATION for the messages row;
	 * exclamationMsg is then also set directly on the last bound badge view.
	 */
	public void checkBadges(){
		adapter.notifyDataSetChanged();
		if (PreferencesUtil.getInt("NEWS_EXCLAMATION") == 1) {
			exclamationNews.setVisibility(View.VISIBLE);
		} else {
			exclamationNews.setVisibility(View.GONE);
		}
		if(adapter!=null && adapter.exclamationMsg!=null){
			if (PreferencesUtil.getInt("MSG_EXCLAMATION") == 1) {
				adapter.exclamationMsg.setVisibility(View.VISIBLE);
			} else {
				adapter.exclamationMsg.setVisibility(View.GONE);
			}
		}
	}	

	/**
	 * Refreshes rows and the news badge each time the menu returns to the foreground, since the
	 * stored flags may have changed meanwhile.
	 */
	@Override
	public void onResume() {
		super.onResume();
		adapter.notifyDataSetChanged();

		if (PreferencesUtil.getInt("NEWS_EXCLAMATION") == 1) {
			exclamationNews.setVisibility(View.VISIBLE);
		} else {
			exclamationNews.setVisibility(View.GONE);
		}
	}

	/**
	 * The resulting row order is schedule, then speakers and attendees or a single people row,
	 * then questions if enabled, messages, socials if any link exists, event info and feedback.
	 * For example, with SEPARATE_PEOPLE true, ASK_THE_SPEAKER false and all three URLs empty,
	 * there are six rows.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		listView = getListView();
		listView.setDivider(null);
		listView.setDividerHeight(0);

		adapter = new MenuAdapter(getActivity());
		int stringResAttendees = com.talnomex.conferenceursynalia.R.string.attendees;
		int stringResSpeakers = com.talnomex.conferenceursynalia.R.string.speakers;
		int stringResMessages = com.talnomex.conferenceursynalia.R.string.messages_menu;

		// Event type 2 swaps only the labels; the fragments created below stay the same.
		if (Customization.getEVENT_TYPE() == 2) {
			stringResAttendees = com.talnomex.conferenceursynalia.R.string.people;
			stringResSpeakers = com.talnomex.conferenceursynalia.R.string.artists;
			stringResMessages = com.talnomex.conferenceursynalia.R.string.chats;
		}

		// Only this row takes its initial selection from lastClick; the rest start unselected
		// until the assignment after the last row.
		adapter.add(new SampleItem(getActivity().getString(
				com.talnomex.conferenceursynalia.R.string.schedule),
				new ScheduleViewPagerFragment(slidingMenu), lastClick == 0));

		if (PreferencesUtil.getBoolean("SEPARATE_PEOPLE")) {
			PeopleFragment speakers = new PeopleFragment();
			speakers.setPeopleType(Person.PersonTypeSpeaker);
			adapter.add(new SampleItem(getActivity().getString(stringResSpeakers), speakers));

			PeopleFragment attendees = new PeopleFragment();
			attendees.setPeopleType(Person.PersonTypeAttendee);
			adapter.add(new SampleItem(getActivity().getString(stringResAttendees), attendees));

		} else {
			adapter.add(new SampleItem(
					getActivity().getString(com.talnomex.conferenceursynalia.R.string.people),
					new PeopleFragment()));
		}

		if (PreferencesUtil.getBoolean("ASK_THE_SPEAKER")) {
			adapter.add(new SampleItem(getActivity().getString(
					com.talnomex.conferenceursynalia.R.string.questions), new QuestionsFragment()));
		}

		adapter.add(new SampleItem(getActivity().getString(stringResMessages),
				new MessagesFragment()));

		// Any one non-empty social URL is enough to add the socials row.
		if (PreferencesUtil.getString("STARPIN_URL").length() > 0
				|| PreferencesUtil.getString("FACEBOOK_URL")
						.length() > 0
				|| PreferencesUtil.getString("TWITTER_URL")
						.length() > 0) {
			adapter.add(new SampleItem(App
					.getContext()
					.getResources()
					.getString(
							com.talnomex.conferenceursynalia.R.string.socials_menu),
					new SocialsFragment()));
		}

		adapter.add(new SampleItem(
				getActivity().getString(com.talnomex.conferenceursynalia.R.string.event_info),
				new EventInfoFragment()));
		adapter.add(new SampleItem(
				getActivity().getString(com.talnomex.conferenceursynalia.R.string.feedback),
				new FeedbackFragment()));
		// A retained instance rebuilt after a configuration change keeps the row it had selected.
		adapter.getItem(lastClick).isSelected = true;
		// Attached only after every row exists, so the list never shows a partial menu.
		setListAdapter(adapter);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// A click on the row that is already highlighted does nothing.
		if(position!=lastClick){
			adapter.getItem(lastClick).isSelected = false;
			lastClick = position;
			adapter.getItem(lastClick).isSelected = true;
			adapter.notifyDataSetChanged();
			Fragment f = adapter.getItem(position).fragment;
			// The schedule row always gets a new ScheduleViewPagerFragment, while every other row
			// reuses the one instance created in onActivityCreated.
			if (f instanceof ScheduleViewPagerFragment) {
				f = new ScheduleViewPagerFragment(slidingMenu);
			}
			selectedItem = position;
			switchFragment(f);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	/**
	 * Content switches only while the fragment is attached to a MainActivity; otherwise the
	 * highlight moves but the content stays.
	 */
	private void switchFragment(Fragment fragment) {
		if (getActivity() == null) {
			return;
		}

		if (getActivity() instanceof MainActivity) {
			MainActivity mainActivity = (MainActivity) getActivity();
			mainActivity.switchContent(fragment);
		}
	}

	/**
	 * exclamationMsg holds the badge view of the messages row most recently bound in getView, or
	 * null before that row is first drawn.
	 */
	public class MenuAdapter extends ArrayAdapter<SampleItem> {

		public View exclamationMsg;

		public MenuAdapter(Context context) {
			// Resource id 0 is never inflated, because getView inflates its own row layout.
			super(context, 0);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled view still carries the previous row's badge visibility and background, so
			// both are set again for every position below.
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(
						com.talnomex.conferenceursynalia.R.layout.row, null);
			}

			TextView title = (TextView) convertView
					.findViewById(com.talnomex.conferenceursynalia.R.id.row_title);

			title.setText(getItem(position).tag);

			// The messages row is matched by its label, messages_menu or, under event type 2, chats,
			// so exclamationMsg is set and the badge shows under either.
			if (getItem(position).tag.equalsIgnoreCase(getContext().getString(
					com.talnomex.conferenceursynalia.R.string.messages_menu))
					|| getItem(position).tag.equalsIgnoreCase(getContext().getString(
							com.talnomex.conferenceursynalia.R.string.chats))) {
				exclamationMsg = convertView
						.findViewById(com.talnomex.conferenceursynalia.R.id.row_exclamation);

				if (PreferencesUtil.getInt("MSG_EXCLAMATION") == 1) {
					exclamationMsg.setVisibility(View.VISIBLE);
				} else {
					exclamationMsg.setVisibility(View.GONE);
				}

			} else {
				// A recycled messages row does not keep its badge.
				convertView.findViewById(com.talnomex.conferenceursynalia.R.id.row_exclamation)
						.setVisibility(View.GONE);
			}

			// The highlighted row gets a flat color; the others get the selector drawable so they
			// still react to presses.
			if (getItem(position).isSelected) {
				convertView.setBackgroundColor(App.getContext()
						.getResources()
						.getColor(
								com.talnomex.conferenceursynalia.R.color.menu_background_highlighted));
			} else {
				convertView.setBackgroundDrawable(App
						.getContext()
						.getResources()
						.getDrawable(
								com.talnomex.conferenceursynalia.R.drawable.selector_btn_menu));
			}

			return convertView;
		}

	}

}
