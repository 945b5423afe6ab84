/*
 * Lists App's sessions with title, start and end in the device's time format, plus a star for
 * favourites. A tap opens a SessionFragment in MainActivity's details pane when it has one.
 * Otherwise the session replaces the schedule with a back-stack entry.
 */
package com.talnomex.conference.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.slidingmenu.lib.SlidingMenu;
import com.talnomex.conference.App;
import com.talnomex.conference.activity.MainActivity;
import com.talnomex.conference.model.Session;
import com.talnomex.conference.model.SessionFactory;
import com.talnomex.conferenceursynalia.R;

import java.text.DateFormat;

/** The schedule: every session with its time and favourite mark; a tap opens the session. */
public class ScheduleViewPagerFragment extends SherlockFragment {

	private ArrayAdapter<Session> adapter;

	public ScheduleViewPagerFragment() {
	}

	/** The plain schedule does not use the menu. */
	public ScheduleViewPagerFragment(SlidingMenu slidingMenu) {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final DateFormat time = android.text.format.DateFormat.getTimeFormat(getActivity());
		// Resource 0 is never inflated, because getView is overridden; the adapter works on App's
		// list itself.
		adapter = new ArrayAdapter<Session>(getActivity(), 0, App.getSessionList()) {
			@Override
			public View getView(int position, View row, ViewGroup parent) {
				if (row == null)
					row = LayoutInflater.from(getContext()).inflate(R.layout.row_session, parent, false);
				Session s = getItem(position);
				((TextView) row.findViewById(R.id.row_session_title)).setText(s.getTitle());
				((TextView) row.findViewById(R.id.row_session_time)).setText(
						time.format(s.getStartDate()) + " – " + time.format(s.getEndDate()));
				row.findViewById(R.id.row_session_star).setVisibility(
						SessionFactory.isSessionFavourite(s) ? View.VISIBLE : View.GONE);
				return row;
			}
		};
		ListView list = new ListView(getActivity());
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				SessionFragment session = new SessionFragment(adapter.getItem(position).getId());
				FragmentTransaction t = getFragmentManager().beginTransaction();
				// With a details pane there is no back-stack entry and the schedule stays beside
				// it. Otherwise Back returns to the schedule, and switchContent pops the entry.
				if (((MainActivity) getActivity()).contentDetails != null)
					t.replace(R.id.content_main_details, session);
				else
					t.replace(R.id.content_frame, session).addToBackStack(null);
				t.commit();
			}
		});
		return list;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Set on every resume, so the title comes back when the schedule returns from a session.
		getSherlockActivity().getSupportActionBar().setTitle(R.string.schedule);
	}

	/** Redraws the rows, so the favourite marks follow the stored flags. */
	public void refresh() {
		// Needs the adapter from onCreateView; MainActivity calls this only while the schedule is
		// the content.
		adapter.notifyDataSetChanged();
	}
}
