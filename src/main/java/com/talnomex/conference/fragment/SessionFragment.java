/*
 * Shows one conference session: title, subtitle, address, category colour, a speaker list framed
 * by header and footer views, and buttons for favouriting and adding to the calendar. onCreate
 * turns the session id from the arguments into a Session and a list of speakers, both looked up in
 * App's global data. onCreateView then inflates the layout, and initGui wires the views before
 * initSessionGui fills them. Favouriting sends the same POST whether adding or removing; the
 * server's reply sets the stored flag, updates the screen if the fragment is still attached and
 * asks MainActivity to refresh its favourites. Failures open a retry dialog guarded by the shared
 * loading flag.
 */
package com.talnomex.conference.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.internal.widget.IcsAdapterView;
import com.appchance.util.ActionBarUtil;
import com.appchance.util.Customization;
import com.appchance.util.NetworkUtils;
import com.appchance.util.WarningDialog;
import com.appchance.util.WebServiceClient;
import com.appchance.util.WebServiceClient.IWebserviceCallback;
import com.slidingmenu.lib.SlidingMenu;
import com.talnomex.conference.App;
import com.talnomex.conference.activity.MainActivity;
import com.talnomex.conference.adapter.UsersListAdapter;
import com.talnomex.conference.model.ColorCategory;
import com.talnomex.conference.model.Person;
import com.talnomex.conference.model.Session;
import com.talnomex.conference.model.SessionFactory;
import com.talnomex.conference.parser.JSonParser;
import com.talnomex.conferenceursynalia.R;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class SessionFragment extends SherlockFragment {

	// ******* GUI elements

	View main;

	private Context con;

	private Session session;
	/**
	 * Filled only in onCreate; because the instance is retained, it is not rebuilt on rotation and
	 * is handed to the list adapter each time the view is recreated.
	 */
	private List<Person> panelist = new ArrayList<Person>();
	private ImageView categoryColor;
	private TextView category;
	private TextView title;
	private TextView subtitle;
	private TextView desc;
	private TextView panelistText;
	private ImageView isFavouriteImg;
	/**
	 * Set when a retry is started from the error dialog, so further taps on that dialog send
	 * nothing more; cleared whenever an error callback arrives.
	 */
	private boolean loading;

	public SlidingMenu sm;

	protected ListFragment mFrag;

	private Fragment mContent;

	private IcsAdapterView.OnItemSelectedListener itemSelectedListener;

	/**
	 * -1 means no id was given, and onCreate then skips the lookup and leaves session unset.
	 */
	private int sessionId = -1;
	private UsersListAdapter adapter;
	private ListView listView;
	private Button addFavouritesBtn;
	private Button addCalendarBtn;
	private String url;

	public SessionFragment() {

	};

	public SessionFragment(int sessionId) {
		this.sessionId = sessionId;
		// The id is also kept as an argument, which the framework hands back when it re-creates the
		// fragment through the empty constructor.
		Bundle args = new Bundle();
		args.putInt("sessionId", sessionId);
		setArguments(args);
	}

	/**
	 * createView
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		main = inflater.inflate(R.layout.session, container, false);
		// The retained instance outlives its first activity, so dialogs use the current one.
		con = getActivity();
		initGui();
		return main;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		ActionBarUtil.setTheme();
		super.onCreate(savedInstanceState);
		// Retaining the instance keeps session and panelist across configuration changes, so the
		// lookup below runs only once.
		setRetainInstance(true);
		if (getArguments() != null) {
			sessionId = getArguments().getInt("sessionId");
		}

		if (sessionId != -1) {
			// The loop does not stop at the first match, so every session with this id sets
			// session and appends its speakers in turn; speaker ids [4, 7] add the map entries for
			// 4 and then 7.
			for (Session ses : App.getSessionList()) {
				if (ses.getId() == sessionId) {
					session = ses;
					for (int i = 0; i < ses.getSpeakersIds().size(); i++) {
						panelist.add(App.getPersonMap().get(
								ses.getSpeakersIds().get(i)));
					}
				}
			}
		}

	}

	private void initGui() {
		listView = (ListView) main.findViewById(R.id.listview);

		LayoutInflater inflater = getActivity().getLayoutInflater();
		ViewGroup mTop = (ViewGroup) inflater.inflate(R.layout.session_header,
				listView, false);
		// Passing false makes the header unselectable; it is added before initSessionGui calls
		// setAdapter, which older ListView versions require.
		listView.addHeaderView(mTop, null, false);

		ViewGroup mBottom = (ViewGroup) inflater.inflate(
				R.layout.session_footer, listView, false);
		listView.addFooterView(mBottom, null, false);

		title = (TextView) mTop.findViewById(R.id.session_name);
		subtitle = (TextView) mTop.findViewById(R.id.session_address);
		category = (TextView) mTop.findViewById(R.id.session_category);
		categoryColor = (ImageView) mTop
				.findViewById(R.id.session_category_color);
		desc = (TextView) mTop.findViewById(R.id.session_description);
		panelistText = (TextView) mTop
				.findViewById(R.id.session_section_panelist);

		// For event type 2 the speaker heading reads as artists instead.
		if (Customization.getEVENT_TYPE() == 2) {
			panelistText.setText(getResources().getString(R.string.artists));
		}

		addFavouritesBtn = (Button) mBottom
				.findViewById(R.id.session_btn_add_favourites);
		addCalendarBtn = (Button) mBottom
				.findViewById(R.id.session_btn_add_calendar);
		
		
		isFavouriteImg = (ImageView) mTop.findViewById(R.id.session_favorite);

		// For session 12 this gives SESSION_SERVICE followed by "/12/favourite", the address used
		// by both the button and any retry.
		url = NetworkUtils.SESSION_SERVICE
				+ "/"
				+ sessionId
				+ "/favourite";

		initSessionGui();
	}

	private void checkSessionFavourite() {
		if (SessionFactory.isSessionFavourite(session)) {
			isFavouriteImg.setVisibility(View.VISIBLE);
			addFavouritesBtn.setText(getResources().getString(
					R.string.btn_remove_from_favourites));
		} else {
			isFavouriteImg.setVisibility(View.INVISIBLE);
			addFavouritesBtn.setText(getResources().getString(
					R.string.btn_add_to_favourites));
		}
	}

	private void initSessionGui() {
		title.setText(session.getTitle());

		// An empty subtitle hides its view rather than leaving a blank line.
		if (session.getSubtitle().length() == 0)
			subtitle.setVisibility(View.GONE);
		else
			subtitle.setText(session.getSubtitle());

		// The address, not a description, fills the description view and is hidden when empty.
		if (session.getAddress().length() == 0)
			desc.setVisibility(View.GONE);
		else
			desc.setText(session.getAddress());

		// A negative category id means no category, so both the label and the colour swatch are
		// removed from the layout.
		if (session.getCategoryId() >= 0) {
			ColorCategory cc = ActionBarUtil.getColorCategory(session
					.getCategoryId());
			category.setText(cc.getName());
			categoryColor.setBackgroundColor(cc.getColor());

		} else {
			category.setVisibility(View.GONE);
			categoryColor.setVisibility(View.GONE);

		}

		checkSessionFavourite();

		adapter = new UsersListAdapter(getActivity(), panelist);
		listView.setAdapter(adapter);
		// With no speakers only the heading is hidden; the header and footer stay in the list.
		if (panelist.size() == 0)
			panelistText.setVisibility(View.GONE);

		addFavouritesBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				HashMap<String, String> map = new HashMap<String, String>();
				// The body is empty, so the request carries no add or remove choice and the
				// server's reply decides the new state.
				WebServiceClient.doPost(url, map, new WebServiceCallback(url));
			}
		});

		addCalendarBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Calendar cal = Calendar.getInstance();
				// An edit intent for the event item type opens a calendar editor prefilled with
				// the session; begin and end times are epoch milliseconds.
				Intent intent = new Intent(Intent.ACTION_EDIT);
				intent.setType("vnd.android.cursor.item/event");
				intent.putExtra("beginTime", session.getStartDate().getTime());
				intent.putExtra("allDay", false);
				intent.putExtra("eventLocation", session.getAddress());
				intent.putExtra("endTime", session.getEndDate().getTime());

				intent.putExtra("title", session.getTitle());
				intent.putExtra("description", session.getSubtitle());
				startActivity(intent);
			}
		});

	}

	/**
	 * Holds its own copy of the URL so a retry posts to the same address.
	 */
	private class WebServiceCallback implements IWebserviceCallback {

		ByteArrayInputStream stream = null;
		String url;

		public WebServiceCallback(String url) {
			this.url = url;
		}

		@Override
		public void onResponseReceived(byte[] response) {
			JSonParser parser = new JSonParser();
			// A parsed value of 1 marks the session as a favourite, and any other value clears it.
			int favourite = parser.getFavouriteResponse(response);
			SessionFactory.setSessionFavourite(session, favourite == 1);
			// Once the screen is left, only the stored flag and the schedule are updated.
			if (isAdded()) {
				checkSessionFavourite();
			}
			((MainActivity)con).refreshFavs();
		}

		@Override
		public void onError(Exception exception) {
			loading = false;
			// Once detached, no dialog is shown, since getString needs an attached fragment.
			if (!isAdded()) {
				return;
			}
			if (exception instanceof Exception) {
				final WarningDialog dialog = new WarningDialog(con, "Error",
						true, true);
				dialog.show();
				dialog.setTitle(getString(R.string.error));
				dialog.setInfoText(getString(R.string.internet_connection_error));
				dialog.setOkButtonText(getString(R.string.reload));
				dialog.setCancelButtonText(getString(R.string.cancel));
				dialog.setOkButtonOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (!loading) {
							loading = true;
							// A new callback is passed, so a second failure opens a fresh dialog;
							// the current one closes only when a request was actually started.
							WebServiceClient.doPost(url, new HashMap<String, String>(), new WebServiceCallback(url));
							dialog.dismiss();
						}
					}
				});
			}
		}
	}
}
