/*
 * Shows a list of conference people: speakers come from PersonFactory, attendees are fetched page
 * by page from the people service, and typed search either filters the speakers locally or asks
 * the search service for attendees. onCreateView builds the list and asks for the first attendee
 * page, onResume puts either a plain title or attendee/speaker tabs into the action bar, and
 * onCreateOptionsMenu swaps that bar between the tabs and a search field according to the static
 * searchEnabled flag. The loading, page, firstLoaded and allLoaded fields drive paging, and
 * isAttendees picks which list the adapter shows. Each web callback keeps the url it was sent for,
 * so replies that no longer match the current page or the latest search are dropped.
 */
package com.talnomex.conference.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.appchance.util.ActionBarUtil;
import com.appchance.util.Customization;
import com.appchance.util.NetworkUtils;
import com.appchance.util.PreferencesUtil;
import com.appchance.util.WarningDialog;
import com.appchance.util.WebServiceClient;
import com.talnomex.conference.activity.MainActivity;
import com.talnomex.conference.adapter.PersonWithSectionListAdapter;
import com.talnomex.conference.model.ConnectionError;
import com.talnomex.conference.model.Person;
import com.talnomex.conference.model.PersonFactory;
import com.talnomex.conference.parser.JSonParser;
import com.talnomex.conferenceursynalia.R;
import com.talnomex.util.LoadMoreListView;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class PeopleFragment extends SherlockFragment {

    /**
     * Full speaker list, taken from PersonFactory each time the view is built; it is never paged
     * and searchPeople filters it locally.
     */
    private List<Person> speakers;
    /**
     * True while an attendee page request is out; loadPeople sends nothing while it is set, and it
     * is cleared by the callback's reply or error or by loadPeople(true).
     */
    private boolean loading;
    private ProgressDialog progressDialog;
    /**
     * Stays false until the first attendee page has been handled; while it is false, loadPeople
     * shows the progress dialog and the view and tab setup ask for a load.
     */
    public boolean firstLoaded = false;
    LoadMoreListView list;
    /**
     * Page size sent to both the people and the search service; a reply shorter than this marks
     * the last attendee page.
     */
    final int limit = 15;
    /**
     * Copy of the list's end-of-data state, kept so it can be put back on a newly created list
     * view.
     */
    boolean allLoaded = false;
    /**
     * Next attendee page to ask for, counting from 1; it grows after each handled reply and goes
     * back to 1 on refresh.
     */
    int page = 1;
    /**
     * Chooses which list the adapter shows; it also gates load-more and decides whether search
     * goes to the server or filters speakers.
     */
    boolean isAttendees = true;
    private PersonWithSectionListAdapter adapter;
    TabHost mTabHost;
    LinearLayout tabsLayout;
    RelativeLayout searchLayout;
    public EditText search;
    ImageButton cancel;
    /**
     * Set on attach so that the next menu build empties the search field instead of writing
     * searchString back into it.
     */
    boolean clearSearch = false;
    /**
     * Text written back into the search field on menu build; it comes from onPause or from a
     * clicked tag.
     */
    String searchString = "";
    /**
     * Url of the latest search request; SearchWebServiceCallback drops replies whose url differs.
     */
    String searchUrl;
    public static PeopleFragment staticPeople;
    
    private LinearLayout noDataLL;
    private View noDataImg;
    private TextView noDataText;
    
    /**
     * Static, so its value outlives a single fragment instance; while true, the menu build shows
     * the search field in place of the tabs.
     */
    public static boolean searchEnabled = false;
    /**
     * Static; a non-empty value becomes the search text at the next onResume or searchTag call and
     * is then emptied.
     */
    public static String tagClick = "";
    int type = 0;
    /**
     * Checked against Person.PersonTypeAttendee and Person.PersonTypeSpeaker in onResume, and only
     * when SEPARATE_PEOPLE is set.
     */
    int peopleType = 0;
    /**
     * All attendee pages received so far, in order; a page-1 reply replaces the list and later
     * pages are appended.
     */
    List<Person> attendeesLoaded = new ArrayList<Person>();
    /**
     * Latest server search result; it is cleared and refilled in place rather than replaced.
     */
    List<Person> attendeesSearched = new ArrayList<Person>();
    
    public void setPeopleType(int type){
    	peopleType = type;
    }
    
    /**
     * Must run before showNoData or hideNoData, which use these views; onCreateView calls it
     * before anything else touches them.
     */
    private void initNoData(View v){
    	noDataLL = (LinearLayout)v.findViewById(R.id.no_data_ll);
		noDataImg = v.findViewById(R.id.no_data_img);
		noDataText = (TextView)v.findViewById(R.id.no_data_text);
    }
    
    /**
     * Shows the empty-state panel with the given text; every call in this class passes false, so
     * the image stays hidden.
     */
    public void showNoData(String text, boolean showImg){
		noDataLL.setVisibility(View.VISIBLE);
		noDataImg.setVisibility(showImg ? View.VISIBLE : View.GONE);
		noDataText.setText(text);
	}
	
	public void hideNoData(){
		noDataLL.setVisibility(View.GONE);
	}    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps the loaded attendees, page and flags across activity
        // recreation, while onCreateView builds the views anew each time.
        setRetainInstance(true);
        setHasOptionsMenu(true);
        staticPeople = this;
    }

    @Override
    public void onPause() {
        // Saved here so the next menu build can put the text back, unless clearSearch is set by
        // then.
        searchString = search.getText().toString();
        super.onPause();
    }

    @Override
    public void onDetach() {
        // Hides the custom action-bar view, whether tabs or search field, once the fragment leaves
        // its activity.
        getSherlockActivity().getSupportActionBar().setDisplayShowCustomEnabled(false);
        super.onDetach();
    }

    @Override
    public void onAttach(Activity activity) {
        // Makes the first menu build after attaching start with an empty search field.
        clearSearch = true;
        // The dialog belongs to the activity the retained instance is attached to now.
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(activity.getString(R.string.getting_data_));
        super.onAttach(activity);
    }

    /**
     * Turns a pending tag into search text and turns search on; the rebuilt menu writes the text
     * into the field after its watcher is attached, so a search runs for it.
     */
    public void searchTag() {
        if (!tagClick.equalsIgnoreCase("")) {
            searchString = tagClick;
            tagClick = "";
            searchEnabled = true;
            getSherlockActivity().invalidateOptionsMenu();
        }
    }

    @Override
    public void onResume() {
        // Same pending-tag handling as searchTag, done on each resume.
        if (!tagClick.equalsIgnoreCase("")) {
            searchString = tagClick;
            tagClick = "";
            searchEnabled = true;
            getSherlockActivity().invalidateOptionsMenu();
        }
        // With SEPARATE_PEOPLE set, peopleType PersonTypeAttendee shows only attendees and
        // PersonTypeSpeaker only speakers, each with a plain title. Otherwise both lists sit behind tabs in the action
        // bar. Event type 2 swaps in the alternative labels.
        if(PreferencesUtil.getBoolean("SEPARATE_PEOPLE")){
	        if(peopleType == Person.PersonTypeAttendee){
	        	getSherlockActivity().getSupportActionBar().setDisplayShowCustomEnabled(false);
	            getSherlockActivity().getSupportActionBar().setDisplayShowTitleEnabled(true);
	            int stringResAttendees = R.string.attendees;
	    		if(Customization.getEVENT_TYPE() == 2){
	    			stringResAttendees = R.string.people;
	    		}
	            getSherlockActivity().getSupportActionBar().setTitle(stringResAttendees);
	        
	        	// The adapter is switched to attendees before isAttendees is set; the load-more
	        	// listener is registered again so reaching the list's end asks for the next page,
	        	// but only while attendees are shown and no request is out.
	        	switchPeople(false);
	            isAttendees = true;
	            list.setAllLoaded(false);
	            list.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
	
	                @Override
	                public void onLoadMore() {
	                    System.err.println("onLoadMore");
	                    if (!loading && isAttendees) {
	                        loadPeople();
	                    }
	                }
	            });
	            // The first page is asked for only once; later resumes reuse attendeesLoaded,
	            // which the retained instance keeps.
	            if (!firstLoaded) {
	                loadPeople();
	            }
	            // Load-more was switched on just above, so it is turned off again when every page
	            // has already arrived.
	            if (allLoaded) {
	                list.setAllLoaded(true);
	            }
	        }else if(peopleType == Person.PersonTypeSpeaker){
	        	
	        	int stringResSpeakers = R.string.speakers;
	    		if(Customization.getEVENT_TYPE() == 2){
	    			stringResSpeakers = R.string.artists;
	    		}
	        	
	        	getSherlockActivity().getSupportActionBar().setDisplayShowCustomEnabled(false);
	            getSherlockActivity().getSupportActionBar().setDisplayShowTitleEnabled(true);
	            getSherlockActivity().getSupportActionBar().setTitle(stringResSpeakers);
	        	switchPeople(true);
	            isAttendees = false;
	            // The speaker list is complete, so load-more is switched off.
	            list.setAllLoaded(true);
	        }
        }else{
	        // A fresh tab bar is inflated and set as the custom view on each resume;
	        // onCreateOptionsMenu puts this same tabsLayout back when search is off.
	        tabsLayout = (LinearLayout) getActivity()
	                .getLayoutInflater().inflate(R.layout.collapsible_tabs, null);
	        getSherlockActivity().getSupportActionBar().setCustomView(tabsLayout);
	        getSherlockActivity().getSupportActionBar().setDisplayShowCustomEnabled(true);
	
	        mTabHost = (TabHost) tabsLayout.findViewById(android.R.id.tabhost);
	        mTabHost.setup();
	        
	        String speakersLabel = getSherlockActivity().getString(R.string.speakers);
	        if(Customization.getEVENT_TYPE() == 2){
	    		speakersLabel = getSherlockActivity().getString(R.string.artists);
	    	}
	        
	        // The tab tag is the label text, and onTabChanged sends any tag other than the
	        // attendees string to the speaker branch.
	        TabHost.TabSpec speakersTab = mTabHost.newTabSpec(speakersLabel);
	        LayoutInflater mInflater = LayoutInflater.from(getActivity());
	        View speakersTabView = mInflater.inflate(ActionBarUtil.getTabBg(),null);
	        TextView speakersTabTitle = (TextView) speakersTabView.findViewById(R.id.title);
	        speakersTabTitle.setText(speakersLabel);
	        speakersTab.setIndicator(speakersTabView);
	        speakersTab.setContent(android.R.id.tabcontent);
	        TabHost.TabSpec attendeesTab = mTabHost.newTabSpec(getSherlockActivity()
	                .getString(R.string.attendees));
	        View attendeesTabView = mInflater.inflate(ActionBarUtil.getTabBg(),null);
	        TextView attendeesTabTitle = (TextView) attendeesTabView.findViewById(R.id.title);
	        attendeesTabTitle.setText(R.string.attendees);
	        attendeesTab.setIndicator(attendeesTabView);
	        attendeesTab.setContent(android.R.id.tabcontent);
	        // Attendees are added first, so index 0 is attendees and index 1 speakers, which the
	        // setCurrentTab calls below rely on.
	        mTabHost.addTab(attendeesTab);
	        mTabHost.addTab(speakersTab);
	        
	        ActionBarUtil.setTabTheme(mTabHost);
	        
	        // The tab is restored before the listener is set, so this change does not run the
	        // tab-change handler.
	        if (isAttendees) {
	            mTabHost.setCurrentTab(0);
	        } else {
	            mTabHost.setCurrentTab(1);
	        }
	        mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
	
	            @Override
	            public void onTabChanged(String tabId) {
	                if (tabId.equalsIgnoreCase(getSherlockActivity()
	                        .getString(R.string.attendees))) {
	                    switchPeople(false);
	                    isAttendees = true;
	                    list.setAllLoaded(false);
	                    list.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
	
	                        @Override
	                        public void onLoadMore() {
	                            System.err.println("onLoadMore");
	                            if (!loading && isAttendees) {
	                                loadPeople();
	                            }
	                        }
	                    });
	                    if (!firstLoaded) {
	                        loadPeople();
	                    }
	                    if (allLoaded) {
	                        list.setAllLoaded(true);
	                    }
	                }
	                else {
	                    switchPeople(true);
	                    isAttendees = false;
	                    list.setAllLoaded(true);
	                }
	                // Rebuilds the menu so the refresh and placeholder icons match the tab now
	                // shown.
	                getSherlockActivity().invalidateOptionsMenu();
	            }
	        });
	        getSherlockActivity().invalidateOptionsMenu();
        }
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout for this fragment
    	
        View v = inflater.inflate(R.layout.people, container, false);
        speakers = PersonFactory.getSpeakers();
        
        initNoData(v);
        
        list = (LoadMoreListView) v.findViewById(R.id.listview);
      
        adapter = new PersonWithSectionListAdapter(getActivity());
        
        // A non-null contentDetails puts the adapter into xlarge mode; switchPeople checks the
        // same field before opening a profile in the details pane.
        MainActivity main = (MainActivity)getActivity();
        if(main.contentDetails != null){
        	adapter.xlarge=true;
        }
        
        list.setAdapter(adapter);
        // Speakers and their empty state are set first; the switchPeople(false) step below then
        // puts the attendee list in their place.
        adapter.setItems(speakers, true);
        
        if (speakers.size() > 0) {
            hideNoData();
        }else{
        	
        	if(Customization.getEVENT_TYPE() == 2){
        		showNoData(getSherlockActivity().getString(R.string.no_artists), false);
        	}else{
        		showNoData(getSherlockActivity().getString(R.string.no_speakers), false);
        	}
        }        
        
        if (!allLoaded) {
        	System.err.println("!allLoaded");
            list.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {

                @Override
                public void onLoadMore() {
                    System.err.println("onLoadMore");
                    if (!loading && isAttendees) {
                        loadPeople();
                    }
                }
            });
        }else {
        	System.err.println("allLoaded");
            list.allLoaded();
        }
        if(!isAttendees){
            list.setAllLoaded(true);
        }
        else{
            list.setAllLoaded(false);
        }
        // From here the view always opens on attendees: isAttendees is set back to true whatever
        // tab was chosen before, so onResume's tab setup then selects index 0.
        switchPeople(false);
        isAttendees = true;
        list.setAllLoaded(false);
        list.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {

            @Override
            public void onLoadMore() {
                System.err.println("onLoadMore");
                if (!loading && isAttendees) {
                    loadPeople();
                }
            }
        });
        // Only the first page is requested here; after recreation the retained attendeesLoaded is
        // shown without a new request.
        if (!firstLoaded) {
            loadPeople();
        }
        if (allLoaded) {
            list.setAllLoaded(true);
        }
        return v;
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The search layout and its EditText are inflated anew on every menu build, so the
        // listeners below are attached to the new field each time.
        searchLayout = (RelativeLayout) getActivity()
                .getLayoutInflater().inflate(R.layout.collapsible_edittext, null);

        inflater.inflate(R.menu.people_menu, menu);
        
        menu.findItem(R.id.people_search).setIcon(ActionBarUtil.getSearchIcon());
        MenuItem refresh = menu.findItem(R.id.people_refresh).setIcon(ActionBarUtil.getRefreshIcon());
        MenuItem empty = menu.findItem(R.id.people_empty).setIcon(R.drawable.icon_empty);
        
        // Refresh is offered only for the attendee list, which comes from the server; the speaker
        // tab shows a disabled placeholder icon in its place.
        if(isAttendees){
            refresh.setVisible(true);
            empty.setVisible(false);
        }else{
            refresh.setVisible(false);
            empty.setVisible(true);
        }
        	
        empty.setEnabled(false);
        
        search = (EditText) searchLayout.findViewById(R.id.search_edit_text);

        // In search mode both icons are hidden, the search field replaces the tabs and home-as-up
        // is shown; the result list starts empty with the attendee empty message until text is
        // typed.
        if (searchEnabled) {
            refresh.setVisible(false);
            empty.setVisible(false);
            getSherlockActivity().getSupportActionBar().setCustomView(searchLayout);
            getSherlockActivity().getSupportActionBar().setDisplayShowCustomEnabled(true);
            getSherlockActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            menu.findItem(R.id.people_search).setVisible(false);
        	
            attendeesSearched.clear();
            if(adapter != null){
            adapter.setItems(attendeesSearched, false);
            }
            
            if (attendeesSearched.size() > 0) {
                hideNoData();
            } else {
            	showNoData(getSherlockActivity().getString(R.string.no_attendees), false);
            }
            search.requestFocus();
            InputMethodManager mgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            // SHOW_FORCED opens the keyboard at once for the focused field.
            mgr.showSoftInput(search, InputMethodManager.SHOW_FORCED);
        }
        else {
            // Leaving search puts the tabs back and returns the adapter to attendeesLoaded or
            // speakers, with the matching empty state.
            getSherlockActivity().getSupportActionBar().setCustomView(tabsLayout);
            getSherlockActivity().getSupportActionBar().setDisplayShowCustomEnabled(true);
            getSherlockActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            menu.findItem(R.id.people_search).setVisible(true);
        
            if(adapter!=null){
	            if(isAttendees){
	            	
	                adapter.setItems(attendeesLoaded, false);
	                
	                if (attendeesLoaded.size() > 0) {
	                	hideNoData();
	                }else{
	                	showNoData(getSherlockActivity().getString(R.string.no_attendees), false);
	                }
	            }
	            else{
	            	
	                adapter.setItems(speakers, true);
	                
	                if (speakers.size() > 0) {
	                    hideNoData();
	                }else{
	                	showNoData(getSherlockActivity().getString(Customization.getEVENT_TYPE() == 2
	                			? R.string.no_artists : R.string.no_speakers), false);
	                }
	            }
            }
            InputMethodManager imm = (InputMethodManager) getActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(search.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);

        }
        // The clear button starts hidden; clicking it empties the field, which through the watcher
        // runs searchPeople with empty text, and then hides the keyboard.
        cancel = (ImageButton)searchLayout.findViewById(R.id.search_clear_button);
        ActionBarUtil.setEditTextTheme(search, 1);
        cancel.setImageResource(ActionBarUtil.getXIcon());
        
        cancel.setVisibility(View.GONE);
        cancel.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                search.setText("");
                InputMethodManager imm = (InputMethodManager) PeopleFragment.this.getActivity()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(PeopleFragment.this.search.getWindowToken(), 0);
            }
        });
        // The field is emptied before the watcher is attached, so clearing it sends no search.
        if (clearSearch) {
            search.setText("");
        }
        // Every text change calls searchPeople, which does nothing unless searchEnabled is true.
        search.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                searchPeople(s.toString());
            }
        });
        // The saved text is written back after the watcher is attached, so it runs a search, and
        // the cursor is placed at its end.
        if (clearSearch) {
            clearSearch = false;
        } else {
            search.setText(searchString);
            Editable etext = search.getText();
            Selection.setSelection(etext, etext.length());
        }
    }

    @Override
    public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                return super.onOptionsItemSelected(item);
            
            case com.slidingmenu.lib.R.id.abs__home:
                return super.onOptionsItemSelected(item);
                
            // Refresh resets paging and reloads attendees from page 1.
            case R.id.people_refresh:
                loadPeople(true);
                return true;
            
            // Turns search on; the rebuilt menu then swaps the tabs for the search field.
            case R.id.people_search:
                searchEnabled = true;
                getSherlockActivity().invalidateOptionsMenu();
                return true;
                
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(search.getWindowToken(), 0);
    }

    /**
     * Puts speakers or attendees into the adapter and, when the activity has a details pane, opens
     * the profile of the first entry for which isCategory() is false. It does nothing before
     * onCreateView, while the adapter is still null.
     */
    public void switchPeople(boolean isSpeakers) {
        if (adapter != null) {
            if (speakers != null) {
                if (isSpeakers) {
                    adapter.setItems(speakers, isSpeakers);
                    if (speakers.size() > 0) {
                        hideNoData();
                        
                        if(getActivity() instanceof MainActivity){
	                        MainActivity main = (MainActivity)getActivity();
	                        if(main.contentDetails != null){
	                        	// Stays -1 when every speaker is a category entry, and then no
	                        	// profile is opened; for example, a category entry followed by a
	                        	// speaker with id 12 gives 12.
	                        	int speakerId = -1;
	                        	for (Person p:speakers){
	                        		if(!p.isCategory()){
	                        			speakerId = p.getId();
	                        			break;
	                        		}
	                        	}
	                        	if(speakerId >= 0){
	                        		ProfileFragment fragment = new ProfileFragment(speakerId);
	                        		fragment.peopleFragment = this;
	                        		main.getSupportFragmentManager().beginTransaction().replace(R.id.content_main_details, fragment).commit();
	                        	}
	                        }
                        
                        }
                    }else{
                    	if(Customization.getEVENT_TYPE() == 2){
                    		showNoData(getSherlockActivity().getString(R.string.no_artists), false);
                    	}else{
                    		showNoData(getSherlockActivity().getString(R.string.no_speakers), false);
                    	}
                    }
                } else {
                    adapter.setItems(attendeesLoaded, isSpeakers);
                    if (attendeesLoaded.size() > 0) {
                    	hideNoData();
                     
                       if(getActivity() instanceof MainActivity){
		                        MainActivity main = (MainActivity)getActivity();
		                        if(main.contentDetails != null){
		                        	boolean found = false;
		                        	for (Person p:attendeesLoaded){
		                        		if(!p.isCategory()){
		                        			// An attendee is handed over through the static
		                        			// ProfileFragment.attendee field rather than by id.
		                        			ProfileFragment.attendee = p;
		                        			found = true;
		                        			break;
		                        		}
		                        	}
		                        	if(found){
		                        		// -5 marks an attendee profile taken from ProfileFragment.attendee
		                        		ProfileFragment fragment = new ProfileFragment(-5);
		                        		fragment.peopleFragment = this;
		                        		main.getSupportFragmentManager().beginTransaction().replace(R.id.content_main_details, fragment).commit();
		                        	}
		                        }
                       		
                        }
                    }
                    else{
                    	showNoData(getSherlockActivity().getString(R.string.no_attendees), false);
                    }
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * A refresh also clears loading, so a new page-1 request goes out even while an older page is
     * still pending; that older reply is then dropped by the callback's page check.
     */
    public void loadPeople(boolean refreshAll) {
    	System.err.println("dsad refresh loadpeople");
        if (refreshAll) {
            loading = false;
            firstLoaded = false;
            page = 1;
            list.setAllLoaded(false);
            allLoaded = false;
        }
        loadPeople();
    }

    /**
     * Sends the request for the current page unless one is already out; the progress dialog
     * appears only before the first page has been handled.
     */
    public void loadPeople() {
        if (!loading) {
            loading = true;
            if (!firstLoaded) {
                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                    System.err.println("progress show");
                    
                }
                progressDialog.setMessage(getSherlockActivity().getString(R.string.getting_data_));
            }
            // The callback matches the prefix up to "&" after the page number, so while page is 1
            // a reply for this url with page=12 does not count as current.
            final String url = NetworkUtils.PEOPLE_SERVICE + "?page=" + page + "&limit=" + limit + "&person_type=attendee";
            WebServiceClient.doGet(url, new WebServiceCallback(url));
            
        }
    }

    /**
     * Keeps the url it was sent for, both to spot stale replies and to resend the same request on
     * retry.
     */
    private class WebServiceCallback implements WebServiceClient.IWebserviceCallback{
    	
    	String url;
    	
    	public WebServiceCallback(String url){
    		this.url = url;
    	}
    	
		ByteArrayInputStream stream = null;
		
		@Override
		public void onResponseReceived(byte[] response ) {
			
            // A reply for another page than the one now due is stale: a refresh has started over.
            if (!url.startsWith(NetworkUtils.PEOPLE_SERVICE + "?page=" + page + "&")) {
                return;
            }
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
                System.err.println("progress dismiss");
            }
            // The request is over whatever the reply, so the next one may be sent.
            loading = false;

            JSonParser parser = new JSonParser();
			// On an invalid reply only a toast is shown; loading is already cleared and page is
			// unchanged, so the next load-more asks for the same page again.
			if(parser.isValid(response)){
			
	            List<Person> resultList = parser.getPeopleSearch(response);
	            
	            // The page is used only while attendees are shown; otherwise it is dropped and
	            // page and firstLoaded stay as they were.
	            if (isAttendees) {
	                // A page-1 reply replaces the whole list, which is how a refresh starts over;
	                // later pages are appended.
	                if (page == 1) {
	                    attendeesLoaded = resultList;
	                }
	                else {
	                    attendeesLoaded.addAll(resultList);
	                }
	                // Search results that are shown stay; the list shows this page once search is left.
	                if (!searchEnabled) {
	                	adapter.setItems(attendeesLoaded, false);
	                	if (attendeesLoaded.size() > 0) {
	                		hideNoData();
	                	} else {
	                		showNoData(getSherlockActivity().getString(R.string.no_attendees), false);
	                	}
	                }
	                // Tells the list this load is over so it can ask for more.
	                list.onLoadMoreComplete();
	                // A short page means no more remain; for example, replies of 15 and then 7
	                // give 22 attendees and mark the list as fully loaded.
	                if (resultList.size() < limit) {
	                    list.allLoaded();
	                    allLoaded = true;
                    }
	                // Advanced only after a handled reply, so a failed or dropped request is asked
	                // for again with the same number.
	                page++;
	                if (!firstLoaded) {
	                    firstLoaded = true;
                    }
            	
            	}
			
			}else{
				ConnectionError error = parser.getError(response);
				Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onError(Exception exception) {
			
			// Outside search, the attendee list shows its empty message while the error is shown.
			if (isAttendees && !searchEnabled) {
				showNoData(getString(R.string.no_attendees), false);
			}
			
			if(exception instanceof Exception){
				
				loading = false;
				
	            if (progressDialog.isShowing()) {
	                progressDialog.dismiss();
	                System.err.println("progress dismiss");
	            }
	            
				// The retry button sends the same url again with a new callback, but only if no
				// other request is out by then; it sets loading and shows the progress dialog
				// first.
				final WarningDialog dialog = new WarningDialog(getActivity(), "Error", true, true);
				dialog.show();
				dialog.setTitle(getString(R.string.error));
				dialog.setInfoText(getString(R.string.internet_connection_error));
				dialog.setOkButtonText(getString(R.string.reload));
				dialog.setCancelButtonText(getString(R.string.cancel));
				dialog.setOkButtonOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(!loading){
							loading = true;
							progressDialog.show();
							WebServiceClient.doGet(url, new WebServiceCallback(url));
							dialog.dismiss();
						}
					}
						
				});		
			}
		}
	}
    
	/**
	 * This callback handles server search results for attendees. It has no paging and no progress
	 * dialog, and each response for the latest text replaces attendeesSearched entirely.
	 */
	private class SearchWebServiceCallback implements WebServiceClient.IWebserviceCallback{
    	
    	String url;
    	
    	public SearchWebServiceCallback(String url){
    		this.url = url;
    	}
    	
		ByteArrayInputStream stream = null;
		
		@Override
		public void onResponseReceived(byte[] response) {
			
            // Only the reply for the latest text counts, and none once search is left.
            if (!searchEnabled || !url.equals(searchUrl)) {
                return;
            }
            JSonParser parser = new JSonParser();
            
			if(parser.isValid(response)){
	            List<Person> resultList = parser.getPeopleSearch(response);
	    
	            // The list is refilled in place, so onCreateOptionsMenu and the adapter keep
	            // working with the same list object.
	            attendeesSearched.clear();
	            attendeesSearched.addAll(resultList);
	
	            adapter.setItems(attendeesSearched, false);
	
	            if (attendeesSearched.size() > 0) {
	                hideNoData();
	            } else {
                	showNoData(getSherlockActivity().getString(R.string.no_attendees), false);
	            }	
			}else{
				ConnectionError error = parser.getError(response);
				Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onError(Exception exception) {
			
			if(exception instanceof Exception){
				
				final WarningDialog dialog = new WarningDialog(getActivity(), "Error", true, true);
				dialog.show();
				dialog.setTitle(getString(R.string.error));
				dialog.setInfoText(getString(R.string.internet_connection_error));
				dialog.setOkButtonText(getString(R.string.reload));
				dialog.setCancelButtonText(getString(R.string.cancel));
				dialog.setOkButtonOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The retried reply is still shown only if its url still equals searchUrl
						// when it arrives.
						WebServiceClient.doGet(url, new SearchWebServiceCallback(url));
						dialog.dismiss();
					}
						
				});		
			}
		}
	}
    
    /**
     * Speakers are filtered here without a request; for attendees, each change of text sends a new
     * server search.
     */
    private void searchPeople(String search) {
        if (searchEnabled) {
            if(!isAttendees){
                // The match is a case-insensitive substring test on "first last"; for example,
                // first name "Jo" and last name "Ray" give "jo ray", which contains "o r". Empty
                // text matches every speaker.
                search = search.toLowerCase();
                
                List<Person> list = new ArrayList<Person>();
                
                for (Person model : speakers) {
                    String all = model.getFirstName() + " " + model.getLastName();
                    if (all.toLowerCase().contains(search)){
                        list.add(model);
                    }
                        
                }
                adapter.setItems(list, true);
                
                
                if (list.size() > 0 ) {
                    hideNoData();
                }else{
                	
                	if(Customization.getEVENT_TYPE() == 2){
                		showNoData(getSherlockActivity().getString(R.string.no_artists), false);
                	}else{
                		showNoData(getSherlockActivity().getString(R.string.no_speakers), false);
                	}
                }                
                return;
            }
            
            // The text is URL-encoded as UTF-8, so "a b" is sent as "a+b"; if encoding throws, the
            // raw text is sent.
            String searchText = search;
	    	 try {
				searchText = URLEncoder.encode(search, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
            final String url = NetworkUtils.PEOPLE_SEARCH_SERVICE + "?text="
                    + searchText + "&limit=" + limit;
            // Set before the request goes out, so replies to any earlier search are dropped once
            // they arrive.
            searchUrl = url;
            WebServiceClient.doGet(url, new SearchWebServiceCallback(url));
        }
    }
}
