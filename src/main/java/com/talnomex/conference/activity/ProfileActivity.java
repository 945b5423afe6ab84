/*
 * Shows one conference person's profile: name, description, position, company, contact buttons,
 * tags and an avatar, chosen by the "ID" intent extra. onCreate finds the Person, from the static
 * attendee when ID is -5 and otherwise from the app's person map. It then picks the layout,
 * registers a broadcast receiver and calls initGui. initGui puts one button per tag into a single
 * row and fills the fields through initProfileGui. Once the window gains focus and the views have
 * widths, onWindowFocusChanged calls initTags to rewrap those buttons into rows that fit. The
 * receiver shows an in-screen banner for incoming messages or news, which NotificationHandler
 * hides after five seconds; onDestroy unregisters the receiver.
 */
package com.talnomex.conference.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.internal.widget.IcsAdapterView;
import com.actionbarsherlock.view.MenuItem;
import com.appchance.imageasync.ImageManager;
import com.appchance.util.ActionBarUtil;
import com.appchance.util.Customization;
import com.appchance.util.ImageUtil;
import com.appchance.util.Util;
import com.flurry.android.FlurryAgent;
import com.slidingmenu.lib.SlidingMenu;
import com.talnomex.conference.App;
import com.talnomex.conference.fragment.PeopleFragment;
import com.talnomex.conference.model.Person;
import com.talnomex.conferenceursynalia.R;

import java.util.ArrayList;

public class ProfileActivity extends SherlockActivity {

	/**
	 * Static handoff: read in onCreate only when the "ID" extra is -5, so a caller must set it
	 * before starting this activity with that ID.
	 */
	public static Person attendee;
	private int userId;
	private Person person;
	private TextView nick,desc,position,company,avatarLabel,skillHeader;
	private Button emailBtn,phoneBtn,addContactBtn,privateMsgBtn;
	private ImageButton	avatarImgBtn;
	private Bitmap placeholder;
	/**
	 * Passed to ImageManager with the avatar URL; it comes from the "timestamp" extra, or from the
	 * attendee when ID is -5.
	 */
	private int userImageTimestamp;
	private LinearLayout llTags;
	/**
	 * Set false in onCreate and true at the end of initTags, so the focus callback rebuilds the
	 * tag rows only once per instance.
	 */
	private boolean tagsisset =true;
	/**
	 * True only when the person came from the map and Customization.getEVENT_TYPE() is 2; it
	 * selects the artist layout, title and square avatar.
	 */
	private boolean isArtist = false;
	LinearLayout llRowTest;
	/**
	 * Tag buttons in the person's tag order, kept so initTags can move them from the single
	 * measuring row into wrapped rows.
	 */
	ArrayList<Button> tagsList = new ArrayList<Button>();
	/**
	 * maxSize is the width of llTags and sumSize the width of the single tag row; both stay 0
	 * until onWindowFocusChanged measures them.
	 */
	int maxSize =0,sumSize=0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		// Reset before any tags exist so the first focus change will lay them out.
		tagsisset =false;
		// Clears a tag chosen on an earlier profile; a tag button writes here before finishing so
		// the people list can read it.
		PeopleFragment.tagClick ="";
		if (Util.isIfXlarge()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		ActionBarUtil.setTheme();
		// The theme has to be applied before super.onCreate and setContentView.
		setTheme(ActionBarUtil.THEME);
		super.onCreate(savedInstanceState);
		// -1 means no ID was given: person stays null, so the layout is shown but initGui is never
		// called.
		userId = getIntent().getIntExtra("ID",-1);
		userImageTimestamp= getIntent().getIntExtra("timestamp",0);
		
		if(userId!=-1){
			if(userId==-5){
				person=attendee;
				// The static attendee is gone when the process was restarted; the screen then stays empty.
				if(person!=null){
					userImageTimestamp=person.getImageTimestamp();
				}
			}else{
				// If the map has no entry for this ID, person is null and the screen stays
				// unfilled.
				person =  App.getPersonMap().get(userId);
				// The artist check applies only to map lookups; with ID -5 the standard layout is
				// always used.
				if (Customization.getEVENT_TYPE() == 2) {
					isArtist = true;
				}
				
			}
			
		}
		if(!isArtist){
			setContentView(R.layout.user_profile);
		}else{
			setContentView(R.layout.user_profile_artist);
		}
		getSupportActionBar().setBackgroundDrawable(  
                getResources().getDrawable(R.drawable.action_bar_bcg));  
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(R.string.profile_title);
		if(isArtist){
			getSupportActionBar().setTitle(R.string.artist_title);
		}
		ActionBarUtil.initActionBar(getSupportActionBar());
		getSupportActionBar().setIcon(R.drawable.icon_empty_ab);
		getSupportActionBar().setLogo(R.drawable.icon_empty_ab);
		
		// Registered on every create, whether or not a person was found; onDestroy unregisters it.
		registerReceiver(mHandleMessageReceiver, new IntentFilter(
				"com.talnomex.conference.DISPLAY_MESSAGE"));
		
		// Decoded once and reused as the fallback image for every avatar request on this screen.
		placeholder = BitmapFactory.decodeResource(getResources(), R.drawable.empty_placeholder);
		if(person!=null){
			initGui();
		}
		FlurryAgent.onPageView();
        FlurryAgent.logEvent("Profile view");
	}

	@Override
    protected void onStart() {
            super.onStart(); 
            FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
    }

    @Override
    protected void onStop() {
            super.onStop();
            FlurryAgent.onEndSession(this);
    }
    
	 @Override
	    public boolean onOptionsItemSelected(MenuItem item) {
	        switch (item.getItemId()) {
	        // Both the platform home id and the ActionBarSherlock home id close the screen.
	        case android.R.id.home:
	        	finish();
	            break;
	        case R.id.abs__home:
	        	finish();
	        	break;
	        default:
	            break;
	        }
	        return false;
	    }
	
	/**
	 * Needs person to be non-null, which onCreate checks; both layouts must define all the ids
	 * looked up here.
	 */
	private void initGui(){

		nick = (TextView)findViewById(R.id.user_profile_nick_text);
		desc = (TextView)findViewById(R.id.user_profile_desc_text);
		position = (TextView)findViewById(R.id.user_profile_position_text);
		company = (TextView)findViewById(R.id.user_profile_company_text);
		avatarLabel = (TextView)findViewById(R.id.user_profile_avatar_label);
		emailBtn = (Button)findViewById(R.id.user_profile_email_btn);
		phoneBtn = (Button)findViewById(R.id.user_profile_phone_btn);
		addContactBtn = (Button)findViewById(R.id.user_profile_add_contact_btn);
		privateMsgBtn = (Button)findViewById(R.id.user_profile_private_msg_btn);
		avatarImgBtn = (ImageButton)findViewById(R.id.user_profile_avatar_img_btn);
		llTags = (LinearLayout)findViewById(R.id.user_profile_ll_tags);
		llRowTest = (LinearLayout)findViewById(R.id.user_profile_ll_tags_row);
		skillHeader =(TextView)findViewById(R.id.user_profile_header_skills);
		// Tag buttons are created here in one row and only rearranged later, in initTags.
		initTestTags();
		
		System.err.println("person isprivatemsgpublic: "+ person.isPrivateMsgPublic());
		// Follows the person's flag, but initProfileGui hides this button again for speakers.
		if(!person.isPrivateMsgPublic()){
			privateMsgBtn.setVisibility(View.GONE);
		
		}else{
			privateMsgBtn.setVisibility(View.VISIBLE);
		}
		initProfileGui();
	}
	
	private void initTestTags(){
	 
	// One plain Button per tag is added to the measuring row llRowTest; the skills header becomes
	// visible only when there is at least one tag.
	for(String tag: person.getTags()){
		skillHeader.setVisibility(View.VISIBLE);
	final Button btn = new Button(this);
		btn.setText(tag);
		btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Hands the tag text to PeopleFragment through its static field and closes the
				// profile, returning to the list.
				PeopleFragment.tagClick = btn.getText().toString();
				finish();
			}
		});
		tagsList.add(btn);
		llRowTest.addView(btn);
	}

}
	
	/**
	 * Greedy wrapping: buttons are taken in order and added to the current horizontal row while
	 * the running width stays below maxSize; otherwise the row is committed and a new one starts
	 * with that button. Example: maxSize 300 and widths 120, 120, 100 give rows [120, 120] (240 <
	 * 300) and [100], since 240 + 100 = 340 is not below 300.
	 */
	private void initTags(){
		// Skipped while either width is 0, e.g. with no tags sumSize is 0; tagsisset is still set
		// afterwards, so it is not retried.
		if(maxSize>0 && sumSize>0){
			
			// Buttons are detached from the measuring row first, since a view can have only one
			// parent and they are added to new rows below.
			llRowTest.removeAllViews();
			llTags.removeAllViews();
			
			
			int size =0;
			LinearLayout ll = new LinearLayout(this);
			ll.setOrientation(LinearLayout.HORIZONTAL);
			boolean isAdded = false;
		
			
			for(Button b : tagsList){
				
				// Uses the widths the buttons got while they sat in llRowTest.
				if(b.getWidth()+size<maxSize){
					ll.addView(b);
					size+=b.getWidth();
					isAdded = false;
				}else{
					
					
					llTags.addView(ll);
					size = 0;
				ll = new LinearLayout(this);
				ll.setOrientation(LinearLayout.HORIZONTAL);
				ll.addView(b);
				size +=b.getWidth();
				isAdded = false;
				}
				
			}
			
			if(!isAdded){
				// Commits the last row, which the loop never adds itself.
				llTags.addView(ll);
			}
			
		}
		tagsisset = true;
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Tag rows can only be laid out once the views have been measured
		if(!tagsisset && llTags != null){
			 // llTags is null when no person was found, so nothing is measured then.
			 maxSize = llTags.getWidth();		  
			sumSize = llRowTest.getWidth();
			initTags();
		}
	

	}
	

	

	private void initProfileGui(){
		
		// Position, company and email must be non-null strings; an empty one hides its view
		// instead of showing blank text.
		nick.setText(person.getFirstName()+" "+person.getLastName());
		desc.setText(person.getDesc());
		
		if(person.getPosition().length()>0){
			System.err.println("asd position show");
			position.setText(person.getPosition());
			
		}else{
			position.setVisibility(View.GONE);
			System.err.println("asd position hide");
		}
		
		if(person.getCompany().length()>0){
			System.err.println("asd company show");
			company.setText(person.getCompany());
		}else{
			System.err.println("asd company hide");
			company.setVisibility(View.GONE);
		}
		
		if(person.getEmail().length()>0){
			emailBtn.setText(person.getEmail());
			emailBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				
					try {

		         // ACTION_SEND carries only the recipient; any failure to start it is logged
		         // rather than ending the activity.
		         final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		         emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,new String[]{person.getEmail()});
		         emailIntent.setType("text/plain");
		         startActivity(emailIntent);

		      } catch(Exception e) {
		       Log.e("com.talnomex.conference", "Error", e);
		    
		      }
					
				}
			});
		
		}else{
			
			emailBtn.setVisibility(View.GONE);
		}
		
		if(person.getPhone().length()>0){
			phoneBtn.setText(person.getPhone());
			phoneBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					try {
						String number = "";
						// Keeps digits only, so "+48 (12) 345" dials "4812345"; the plus sign,
						// spaces and brackets are dropped.
						for(int i=0;i<person.getPhone().length();i++){
							if(Character.isDigit(person.getPhone().charAt(i))){
						       number+= person.getPhone().charAt(i);
						        }
						}
						
				       // ACTION_CALL dials at once rather than opening the dialer; failures such
				       // as a missing call permission are caught and logged.
				       Intent intent = new Intent(Intent.ACTION_CALL);
				       intent.setData(Uri.parse("tel:"+number.trim()));
				       startActivity(intent);
				       
				      } catch(Exception e) {
				       Log.e("com.talnomex.conference", "Error", e);
				    
				      }
					
				}
			});
		
		
		}else{
			phoneBtn.setVisibility(View.GONE);
		}
		
		
		
		// Wired for every person, even with no phone or email; empty strings then go to the
		// contact insert screen, and the phone is stripped to digits as above.
		addContactBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String number = "";
				for(int i=0;i<person.getPhone().length();i++){
					if(Character.isDigit(person.getPhone().charAt(i))){
				       number+= person.getPhone().charAt(i);
				        }
				}
			    Intent addContactIntent = new Intent(ContactsContract.Intents.Insert.ACTION, ContactsContract.Contacts.CONTENT_URI);
			    addContactIntent.putExtra(ContactsContract.Intents.Insert.NAME, person.getFirstName()+" "+person.getLastName());
				addContactIntent.putExtra(ContactsContract.Intents.Insert.EMAIL,person.getEmail());
				addContactIntent.putExtra(ContactsContract.Intents.Insert.PHONE, number);
				addContactIntent.putExtra(ContactsContract.Intents.Insert.COMPANY, person.getCompany());
				addContactIntent.putExtra(ContactsContract.Intents.Insert.JOB_TITLE, person.getPosition());
				startActivity(addContactIntent);

				
			}
		});
		
		// Any type other than attendee gets the speaker label.
		if(person.getType() ==Person.PersonTypeAttendee){
			avatarLabel.setText(getResources().getString(R.string.attendee));
		}else{
			avatarLabel.setText(getResources().getString(R.string.speaker));
		}
		
		// Speakers and featured speakers lose all contact actions, overriding the visibility set
		// above and in initGui.
		if(person.getType() ==Person.PersonTypeSpeaker || person.getType()==Person.PersonTypeSpeakerFeatured){
			
			addContactBtn.setVisibility(View.GONE);
			phoneBtn.setVisibility(View.GONE);
			emailBtn.setVisibility(View.GONE);
			privateMsgBtn.setVisibility(View.GONE);
		}
	
		if(isArtist){
			// Square avatar sized to the frame once it has been laid out
			avatarImgBtn.setImageBitmap(ImageUtil.getRoundedSquareBitmap(placeholder));
			final FrameLayout frame = (FrameLayout)findViewById(R.id.frame);
			ViewTreeObserver vto = frame.getViewTreeObserver();
			vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			    @Override
			    public void onGlobalLayout() {
			    
					// The URL ends with the measured frame width, e.g. a 480 px frame requests
					// ".../480.jpg", and the avatar is resized to 480 by 480.
					String url = Customization.STATIC_USER+person.getId()+"/"+frame.getWidth()+".jpg";
					ViewGroup.LayoutParams params = avatarImgBtn.getLayoutParams();
					params.height = frame.getWidth(); params.width=frame.getWidth(); 
					avatarImgBtn.setLayoutParams(params);
					ImageManager.getInstance().getImage(
							avatarImgBtn, url, userImageTimestamp,ImageUtil.getRoundedSquareBitmap(placeholder),true); 
					@SuppressWarnings("deprecation")
					ViewTreeObserver obs = frame.getViewTreeObserver();
			        // Removing the listener makes this run on the first layout pass only, so the
			        // image is requested once.
			        obs.removeGlobalOnLayoutListener(this);
			    	
			    }
			});
		}else{
			// 50 dp in device pixels, so at density 2.0 the URL ends with "100x100.jpg"; the
			// placeholder shows until the image arrives.
			int pixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());
			
			String url = Customization.STATIC_USER+person.getId()+"/"+pixels+"x"+pixels+".jpg";
				ImageManager.getInstance().getImage(avatarImgBtn, url, userImageTimestamp,placeholder,true); 
		}
		
		
	
		// Opens the conversation with this person's id, full name and image timestamp.
		privateMsgBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ProfileActivity.this, PrivateConversationActivity.class);
				intent.putExtra("id", person.getId());
				intent.putExtra("name", person.getFirstName()+" "+person.getLastName());
				intent.putExtra("image_timestamp",person.getImageTimestamp());
				startActivity(intent);
			}
		});
	}
	
	@Override
    protected void onDestroy() {

        try{
        	// Any exception from unregistering is swallowed so super.onDestroy still runs.
        	unregisterReceiver(mHandleMessageReceiver);
        }catch(Exception e){
        	
        }
		super.onDestroy();
	}
	
	/**
	 * Handles the broadcast action registered in onCreate; "type" 1 is a private message and 3 is
	 * news, other values do nothing. Both cases reuse the same banner views, so every layout this
	 * activity uses must contain them.
	 */
	private final BroadcastReceiver mHandleMessageReceiver =
            new BroadcastReceiver() {
    
		@Override
        public void onReceive(final Context context, Intent intent) {
			
			// A broadcast without a "type" extra reads as 0 and is ignored.
			int type = intent.getExtras().getInt("type"); 
			if(type == 1){
				String newMessage = intent.getExtras().getString("message");
				final int personId = intent.getExtras().getInt("id");
				final String personName = intent.getExtras().getString("name");final int imageTimestamp = intent.getExtras().getInt("image_timestamp");
		        final String msgBody = intent.getExtras().getString("body"); 
				final LinearLayout notificationBtn = (LinearLayout)findViewById(R.id.button_notification_ll);
				TextView notifTitle = (TextView)findViewById(R.id.button_notification_title);
				TextView notifBody = (TextView)findViewById(R.id.button_notification_body);
				  
				notificationBtn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
  
						
						// Extra-large screens return to MainActivity with the sender id, where
						// FLAG_ACTIVITY_CLEAR_TOP clears activities above an existing
						// MainActivity; smaller screens hide the banner and open the conversation
						// directly.
						if(Util.isIfXlarge()){
							Intent intent = new Intent(context,MainActivity.class);
							intent.putExtra("id_notification", personId);
					        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					        startActivity(intent);
						}else{
						
							Intent notificationIntent = new Intent(context,PrivateConversationActivity.class);
							notificationIntent.putExtra("id", personId);
							notificationIntent.putExtra("name", personName);
							notificationIntent.putExtra("image_timestamp", imageTimestamp);
							notificationBtn.setVisibility(View.GONE);
							startActivity(notificationIntent);
						}
					}
				});
				
				notifTitle.setText(newMessage);
				notifBody.setText(msgBody);
				
				notificationBtn.setVisibility(View.VISIBLE);
				Animation notificationAnimation = AnimationUtils.loadAnimation(context, R.anim.notification);
				notificationBtn.startAnimation(notificationAnimation);
				
				NotificationHandler notifAnim = new NotificationHandler(notificationBtn);
				// Posts a message 5000 ms later; NotificationHandler then hides this banner on the
				// thread the receiver runs on.
				notifAnim.sendMessageDelayed(new Message(), 5000);
			
			}else if(type == 3){
				String newMessage = intent.getExtras().getString("message");
				final LinearLayout notificationBtn = (LinearLayout)findViewById(R.id.button_notification_ll);
				TextView notifTitle = (TextView)findViewById(R.id.button_notification_title);
				TextView notifBody = (TextView)findViewById(R.id.button_notification_body);
				  
				notificationBtn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent notificationIntent = new Intent(context,NewsActivity.class);
						notificationBtn.setVisibility(View.GONE);
						startActivity(notificationIntent);
					}
				});
				
				// News banners use a fixed header string as title and put the message text in the
				// body.
				notifTitle.setText(context.getResources().getString(R.string.news_notif_header));
				notifBody.setText(newMessage);
				
				notificationBtn.setVisibility(View.VISIBLE);
				
				Animation notificationAnimation = AnimationUtils.loadAnimation(context, R.anim.notification);
				notificationBtn.startAnimation(notificationAnimation);
				
				NotificationHandler notifAnim = new NotificationHandler(notificationBtn);
				notifAnim.sendMessageDelayed(new Message(), 5000);
				
			}
        }
	};
		
	
	/**
	 * Created inside onReceive, so the no-argument Handler binds to that thread's Looper; any
	 * message it gets hides the view it was given.
	 */
	public class NotificationHandler extends Handler{
        
		View v;
        public NotificationHandler(View v){
        	this.v = v;
        }
        
        @Override
        public void handleMessage(Message msg)
        {
        	v.setVisibility(View.GONE);

        }
    };
    public SlidingMenu sm;
	protected ListFragment mFrag;
	private Fragment mContent;
	Button btnTestSize;
	private IcsAdapterView.OnItemSelectedListener itemSelectedListener;
}
