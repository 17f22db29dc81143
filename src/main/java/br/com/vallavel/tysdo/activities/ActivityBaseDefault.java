/*
 * Builds a base activity with a custom action bar (logo, type button, search and notification
 * buttons), a left drawer for user search and a right drawer for notifications. onCreate sets up
 * the action bar, variables and views, then shows the session's notification flag on the bell
 * icon. configureDrawer and configureViews are not run by onCreate and must be called once the
 * layout and both adapters exist. Search text is debounced through a Handler and a counter before
 * searchUsers refills the friends list, while getNotificationsData fetches, parses and regroups
 * notifications by age for defineNotificationsLayout to render. Menu choices, follow buttons and
 * logout are also handled here and lead to other activities.
 */
package br.com.vallavel.tysdo.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.PopupMenu;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.vallavel.tysdo.LoginWithFacebook;
import br.com.vallavel.tysdo.R;
import br.com.vallavel.tysdo.TysdoDialog;
import br.com.vallavel.tysdo.TysdoServices;
import br.com.vallavel.tysdo.TysdoSession;
import br.com.vallavel.tysdo.fragments.TabMarketplaces;
import br.com.vallavel.tysdo.fragments.TabMural;
import br.com.vallavel.tysdo.fragments.TabPerfilUser;
import br.com.vallavel.tysdo.itens.ItensFriends;
import br.com.vallavel.tysdo.itens.Notification_item;
import br.com.vallavel.tysdo.listadapters.ListAdapterFriends;
import br.com.vallavel.tysdo.listadapters.ListAdapterNotificacao;
import br.com.vallavel.tysdo.tasks.FollowTask;
import br.com.vallavel.tysdo.utils.AppLogUtil;
import br.com.vallavel.tysdo.utils.Utils;

import ca.weixiao.widget.InfiniteScrollListView;

import com.appboy.Appboy;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.google.android.gms.analytics.HitBuilders;
import com.vallavel.framework.utils.ImageUtil;
import com.vallavel.framework.utils.MyUtils;

import java.util.ArrayList;

import org.joda.time.DateTime;
import org.joda.time.Duration;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Suppresses lint for inflating views with a null parent (loading view, search header) and for the
 * Handler subclass created inside initVariables.
 */
@SuppressLint({ "InflateParams", "HandlerLeak" })
public class ActivityBaseDefault extends ActivityBase {
	
	// Protected static variables
	protected static final int SEVER_SIDE_BATCH_SIZE = 20;
	// Static, so every instance of this class and its subclasses shares one value. initVariables,
	// searchUsers and the short-text branch of the debounce handler each reset it to 0.
	protected static int offSetFriends = 0;
	
	// View variables
	protected InfiniteScrollListView friendsListView, notificationsListView;
	protected ListAdapterFriends friendsAdapter;
	
	protected ImageView imgLogo,imgNotification;
	protected Button btnType;
	protected TextView titleTV; 
	protected EditText searchBox;
	protected RelativeLayout btnNotifications, btnSearch, btnClose, edtSearchContainer;
	
	// Notification Views
	protected ListAdapterNotificacao notificationsAdapter;
	protected View loading;
	
	// Default mode for the infinite lists: the next page loads when the user scrolls to the
	// bottom.
	protected InfiniteScrollListView.LoadingMode loadingMode = InfiniteScrollListView.LoadingMode.SCROLL_TO_BOTTOM;
	
	protected int offSetNotification = 0;
	// Counts edits whose delayed handler message has not arrived yet. handlerFriends acts only
	// when this drops back to zero, which marks 2000 ms without typing.
	protected int mauricio_count=0;
	// URL-encoded search text built by searchUsers. It is set before the friends adapter is asked
	// for the next page.
	protected String queryFriends ="";
	protected boolean primeiroProgress = true;
	// Raw notifications response kept between calls, so getNotificationsData can parse it again
	// without a new request while firstTimeNotification is false.
	protected String JSON="";
	protected boolean firstTimeNotification=true;
	protected boolean showProgress=true;
	// True when at least one notification is under a day old. defineNotificationsLayout uses it to
	// show padding above the older section's header.
	protected boolean hasLastNotification=false;
	
	// Private variables
	private AlertDialog dialog_Erro;
	// On success it opens the Facebook friends screen. On failure it shows the generic error
	// toast.
	private LoginWithFacebook fbLogin;
	// Debounce target for the header search box; its handling is defined in initVariables.
	private Handler handlerFriends;
	
	// Fragment protected variables
	protected DrawerLayout mDrawerLayout;
	protected ActionBarDrawerToggle mDrawerToggle;
	protected View mLeftDrawerView, mRightDrawerView;
	
	protected TysdoSession session;
	
	// Search results. getData replaces this list with a new one on each parse, and searchUsers
	// clears it before a new search.
	protected ArrayList<ItensFriends> array_ItensFriends;
	// Notifications loaded so far across all pages, kept in display order with section headers set
	// by getNotificationsData.
	protected ArrayList<Notification_item> array_Notification_item;
	
	protected LinearLayout loadingLayout;
	
	// Private fields
	private Button btnContacts,btn_FBlist;
	private EditText edt_search;
	
	protected View headerFriends;
		
	@Override
	public void onBackPressed() {
		// Back closes an open drawer first, checking the left (search) drawer before the right
		// (notifications) one. Only with both closed does the activity get the default back
		// handling.
		if(mDrawerLayout.isDrawerOpen(mLeftDrawerView))
			mDrawerLayout.closeDrawer(mLeftDrawerView);
		else if(mDrawerLayout.isDrawerOpen(mRightDrawerView))
			mDrawerLayout.closeDrawer(mRightDrawerView);
		else
			super.onBackPressed();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		configureActionBar();
		initVariables();
		initViews();
		
		// Order matters here. checkNotifications needs session from initVariables and
		// imgNotification from initViews, and changeActionBarLeftViewStatus needs imgLogo, so both
		// must run after those setup calls.
		checkNotifications();
		changeActionBarLeftViewStatus(imgLogo);
	}
	
	// Syncs the bell icon with the session's notification flag. When the launching intent carries
	// any extras, the flag is overwritten with the notification extra. Bundle.getBoolean returns
	// false for a missing key, so extras without that key clear the flag. Without extras the
	// stored flag is used as it is.
	private void checkNotifications(){

		Intent bundle = getIntent();
		if (bundle != null) {

			Bundle extras = bundle.getExtras();
			if (extras != null) {
				session.setNotification(extras.getBoolean("notification"));
			}
		}
		if (session.getNotification()) {
			imgNotification.setBackgroundResource(R.drawable.icon_notif_active);
		} else {
			imgNotification.setBackgroundResource(R.drawable.icon_notif_inactive);
		}
	}
	
	// Resets both paging offsets and creates the session, the two item lists, a drawer toggle, the
	// Facebook login helper and the search debounce handler. The toggle is built from whatever
	// mDrawerLayout holds at this point; configureDrawer builds a new one whenever any drawer
	// field is still null.
	protected void initVariables() {
		
		offSetFriends =0;
		offSetNotification = 0;
		
		session = new TysdoSession(this);
		
		array_ItensFriends = new ArrayList<ItensFriends>();
		array_Notification_item = new ArrayList<Notification_item>();
		
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.drawable.fundo, R.string.drawer_open, R.string.drawer_close){
			/** Called when a drawer has settled in a completely closed state. */
			@Override
			public void onDrawerClosed(View view) {
				// Invalidates the options menu so it is rebuilt once a drawer has fully closed or
				// opened.
				supportInvalidateOptionsMenu(); 
			}

			/** Called when a drawer has settled in a completely open state. */
			@Override
			public void onDrawerOpened(View drawerView) {
				supportInvalidateOptionsMenu(); 
			}
		};
		
		fbLogin = new LoginWithFacebook(this, new LoginWithFacebook.LoginWithFacebookListener() {
			
			@Override
			public void afterLoginSuccess() {
				
				Intent i = new Intent(ActivityBaseDefault.this, ActivityFacebookFriendsMaterial.class);
				startActivity(i);
			}
			
			@Override
			public void afterLoginError() {
				Toast.makeText(ActivityBaseDefault.this, getResources().getString(R.string.toast_Erro), Toast.LENGTH_SHORT).show();
			}
		});
		
		// Runs the search once the user has stopped typing
		handlerFriends = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// Every delayed message decrements the counter, and messages from earlier in a
				// burst of typing leave it above zero and are ignored. Example: three edits half a
				// second apart give a count of 3. The first two deliveries bring it to 2 and 1,
				// and only the third, 2000 ms after the last edit, reaches 0.
				mauricio_count--;
				if(mauricio_count == 0){
					
					// Three or more characters start a search and hide the keyboard. Shorter text
					// empties the list and tells the adapter there is nothing more to load.
					if(edt_search.getText().toString().length() > 2){
						
						searchUsers();
						MyUtils.hideKeyboard(getApplicationContext(), edt_search);
					}
					else{
						// Resetar os dados
						offSetFriends = 0;
						friendsAdapter.clearEntries();
						friendsAdapter.notifyEndOfList();
					}
				}
			}
		};
	}
		
	// Shows exactly one of the title, logo and type button in the action bar's left area by hiding
	// all three and then showing v. Passing null leaves all three hidden.
	protected void changeActionBarLeftViewStatus(View v){
		
		titleTV.setVisibility(View.GONE);
		imgLogo.setVisibility(View.GONE);
		btnType.setVisibility(View.GONE);
		
		if(v != null)
			v.setVisibility(View.VISIBLE);
	}
		
	protected void initViews(){
		// The loading footer and the search header are inflated without a parent. The header holds
		// the search box and the Facebook and contacts buttons, so those lookups go through
		// headerFriends rather than the activity.
		loading = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.loading_view_demo, null);
		
		headerFriends = View.inflate(this, R.layout.header_item_search, null);
		btn_FBlist = (Button) headerFriends.findViewById(R.id.searchFacebook);
		edt_search = (EditText) headerFriends.findViewById(R.id.searchBox);
		btnSearch = (RelativeLayout) findViewById(R.id.btnSearch);
		btnContacts = (Button) headerFriends.findViewById(R.id.btn_contacts);
		btnNotifications = (RelativeLayout) findViewById(R.id.btnNotifications);
		btnType = (Button) findViewById(R.id.btnType);
		imgLogo = (ImageView) findViewById(R.id.logo);
		titleTV = (TextView) findViewById(R.id.mytext);
		imgNotification = (ImageView) findViewById(R.id.imgNotification);
		
		edtSearchContainer = (RelativeLayout) findViewById(R.id.edtSearchContainer);
		// searchBox comes from the activity's layout while edt_search comes from the header. Only
		// edt_search has the debounce listener.
		searchBox = (EditText) findViewById(R.id.searchBox);
		btnClose = (RelativeLayout) findViewById(R.id.btnClose);
	}
	
	// Wires every click and text listener. It relies on initViews and initVariables having run,
	// and on mDrawerLayout, both drawer views and both adapters being set before any listener
	// fires.
	protected void configureViews(){
		
		btnClose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				searchBox.setText("");
			}
		});
		
		btnNotifications.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Tracker easyTracker = EasyTracker.getInstance(ActivityBaseDefault.this);
				 
				// Set screen name.
				// Where path is a String representing the screen name.
				easyTracker.set(Fields.SCREEN_NAME, "Screen: Notifications");
	
				// Send a screenview.
				easyTracker.send(MapBuilder
				    .createAppView()
				    .build()
				);
				
				Appboy.getInstance(ActivityBaseDefault.this).logCustomEvent("Screen: Notifications");
				
				// Closes the search drawer first so that at most one drawer is open.
				if (mDrawerLayout.isDrawerOpen(mLeftDrawerView))
					mDrawerLayout.closeDrawer(mLeftDrawerView);
				
				if (mDrawerLayout.isDrawerOpen(mRightDrawerView)) {
					mDrawerLayout.closeDrawer(mRightDrawerView);
				} else {
					mDrawerLayout.openDrawer(mRightDrawerView);
					// Opening the notifications drawer always restarts from the first page: offset
					// 0, a forced network fetch and an emptied adapter. The unread flag is then
					// cleared in the session and on the bell icon.
					offSetNotification = 0;
					firstTimeNotification=true;
					notificationsAdapter.clearEntries();
					
					notificationsAdapter.onScrollNext();
					
					session.setNotification(false);
					imgNotification.setBackgroundResource(R.drawable.icon_notif_inactive);
					
				}
			}
		});
		
		btnType.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) { showBtnTypePopupMenu(v); }
		});
		
		btnSearch.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Tracker easyTracker = EasyTracker.getInstance(ActivityBaseDefault.this);
				 
				// Set screen name.
				// Where path is a String representing the screen name.
				easyTracker.set(Fields.SCREEN_NAME, "Screen: User Search");
	
				// Send a screenview.
				easyTracker.send(MapBuilder
				    .createAppView()
				    .build()
				);
				
				Appboy.getInstance(ActivityBaseDefault.this).logCustomEvent("Screen: User Search");
				
				if(mDrawerLayout.isDrawerOpen(mRightDrawerView))
					mDrawerLayout.closeDrawer(mRightDrawerView);
				
				// Toggles the search drawer after the notifications drawer has been closed.
				if(mDrawerLayout.isDrawerOpen(mLeftDrawerView))
					mDrawerLayout.closeDrawer(mLeftDrawerView);
				else
					mDrawerLayout.openDrawer(mLeftDrawerView);
			}
		});
		
		btnContacts.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(ActivityBaseDefault.this, ActivityOnboardingFriendsContactsMaterial.class);
				// Starts the contacts screen for a result with request code 123, with the isMural
				// extra set to false.
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				i.putExtra("isMural", false);
				startActivityForResult(i, 123);
			}
		});
		
		btn_FBlist.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// A null or empty stored Facebook token starts the login flow, whose success
				// callback opens the Facebook friends screen. With a token the screen opens
				// directly.
				if(session.getFbToken() == null || session.getFbToken().equalsIgnoreCase("")){
					
					fbLogin.loginWithFacebook();
				}
				else{
					
					Intent i = new Intent(ActivityBaseDefault.this, ActivityFacebookFriendsMaterial.class);
					startActivity(i);
				}
			}
		});
		
		edt_search.addTextChangedListener(new TextWatcher() { 

			@Override 
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override 
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override 
			public void afterTextChanged(Editable s) {
			
				mauricio_count++;
				// Each edit increments the counter and schedules a message on handlerFriends 2000
				// ms later, which pairs with the decrement in handleMessage.
				handlerFriends.postDelayed(null, 2000);
				primeiroProgress = true;
		}});
	}
    
	// Adds the home button, a search icon and the custom view from R.layout.actionbar to the
	// parent's action bar setup. onCreate runs it before initViews.
	@Override
	protected void configureActionBar(){
		super.configureActionBar();
		
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setIcon(getResources().getDrawable(R.drawable.icone_procurar));
		
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(R.layout.actionbar);
	}
	
	// Returning true keeps the inflated menu shown.
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_mural, menu);
		return true;
	}
	
	// Every selected item, including the home button, goes through showPopupMenu first, which logs
	// a screen view and dispatches by title. The item is then passed on to the default handling.
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		showPopupMenu(item);

		return super.onOptionsItemSelected(item);
	}

   @Override
   protected void onPostCreate(Bundle savedInstanceState) {
       super.onPostCreate(savedInstanceState);

       // Sync the toggle state after onRestoreInstanceState has occurred.
       mDrawerToggle.syncState();
   }

   // Forwards configuration changes so the drawer toggle updates its state.
   @Override
   public void onConfigurationChanged(Configuration newConfig) {
       super.onConfigurationChanged(newConfig);

       mDrawerToggle.onConfigurationChanged(newConfig);
   }
	
	// Spaces become %20, the rest is URL-encoded: "ana b" becomes "ana%20b". The length check uses
	// the unencoded text, so at least 3 typed characters are needed before a search is sent.
	public void searchUsers(){
		System.out.println("searchUsers entro aqui ");
		String newString = edt_search.getText().toString();

		String s = edt_search.getText().toString();
		// textLength is taken before spaces are replaced, so it counts only the typed characters.
		int textLength = newString.length();

		if (s.toString().contains(" ")) {

			int x;
			newString = "";
			for (x = 0; x < s.length(); x++) {
				if (s.charAt(x) == ' ') {
					newString += "%20";

				} else {
					newString += s.charAt(x);
				}
			}
		}
		
		offSetFriends = 0;
		
		if (textLength > 2) {

			array_ItensFriends.clear();
			friendsAdapter.clearEntries();
			  
			// Passing % as an allowed character keeps the %20 inserted above from being encoded a
			// second time into %2520.
			queryFriends = Uri.encode(newString, "%"); 
			
			// queryFriends is set before onScrollNext, so the next page request uses the new text.
			// When offline, a dialog is shown instead and the list stays empty.
			if(TysdoServices.isOnline(this))
				friendsAdapter.onScrollNext();
			else
				TysdoServices.callInternetDialog(this);
			
		} else {
			array_ItensFriends.clear();
			friendsAdapter.clearEntries();
			  
			friendsAdapter.notifyDataSetChanged();
		}
	}
	
	// Loads notifications and rebuilds array_Notification_item in display order. Items under an
	// hour old come first, sorted by minutes, then items under a day sorted by hours, then older
	// items sorted by days. The first item of each section gets first, header and
	// amountForTheFirst so the row renderer can draw a section header. A parse error stops parsing
	// the rest of the page but keeps earlier items, and any failure during regrouping is only
	// logged.
	public void getNotificationsData(){
		
		// The request is sent only while firstTimeNotification is true; later calls reparse the
		// cached JSON. Opening the drawer, a pull to refresh and refreshNotifications set the flag back
		// to true to force a new fetch.
		// Parsed items are appended to array_Notification_item, and the whole list is sorted again
		// below.
		if(firstTimeNotification){
			// The request asks for SEVER_SIDE_BATCH_SIZE items starting at offSetNotification,
			// using the session token.
			JSON = TysdoServices.notifications(String.valueOf(SEVER_SIDE_BATCH_SIZE), String.valueOf(offSetNotification), session.getToken(), this);
			firstTimeNotification=false;
		}
		
		if(!JSON.equals("")){
			try {
							
				JSONObject json_full;
				JSONArray jarray_items;
				json_full = new JSONObject(JSON);
				jarray_items = json_full.getJSONArray("items");
				 
				for(int i=0;i<jarray_items.length();i++){
					
					String nome_desejo = "";
					String URL_foto = "";
					String URL_imagem = "";
					String tipo= "";
					String number = "";
					String idTask="";
					String data = "";
					String points = "";
					String destiny_username = "";
					
					JSONObject json_item = jarray_items.getJSONObject(i);
					Log.d("PHOTO_REQUEST", json_item.toString());
					
					// username, type, created and points are required. A missing one throws
					// JSONException, which ends the loop for the remaining items. Task title,
					// number and id are optional and stay empty strings when absent.
					JSONObject user = json_item.getJSONObject("user");
					String nome = user.getString("username");
					
					tipo  = json_item.getString("type");
					
					JSONObject usertask;
					
					try{
						nome_desejo = json_item.getJSONObject("usertask").getJSONObject("task").getString("title");
					}catch(Exception e){}
					try{
						number = json_item.getJSONObject("usertask").getJSONObject("task").getString("number");
					} catch(Exception e){}
					try{
						idTask = json_item.getJSONObject("usertask").getString("id");
					} catch(Exception e){}
					data = json_item.getString("created");
					points = json_item.getString("points");
					
    		    	// The actor's photo comes from the first entry of the user's picture array,
    		    	// under the key normal.
    		    	JSONArray jarray_foto = json_item.getJSONObject("user").getJSONArray("picture");
    		    	JSONObject normal = jarray_foto.getJSONObject(0);
    				URL_foto = normal.getString("normal");
    		    
    				try{
    				JSONArray image_1 = json_item.getJSONObject("usertask").getJSONArray("image");
					
    				int num_image=1;
    				if(image_1.length() > 0){
    					
    					// With more than two task images the third image's mini URL is used,
    					// otherwise the first one's: three images pick index 2, while one or two
    					// pick index 0. An empty image array or a missing usertask leaves
    					// URL_imagem empty.
    					if(image_1.length() > 2){
        					num_image=2;
        			    	JSONObject img_mini = image_1.getJSONObject(num_image);
        					URL_imagem = img_mini.getString("mini");
        					
        				}
        				else{
        					num_image=0;
        			    	JSONObject img_mini = image_1.getJSONObject(num_image);
        					URL_imagem = img_mini.getString("mini");
        				}
    				}
					
   		    
    				}catch(Exception e){}
    				// When no task image URL was found, the task's category image is tried. The
    				// first attempt reads category index 5, image index 2, key image; the second
    				// reads category index 0, image index 2, key normal. If both lookups fail the
    				// URL stays empty.
    				if(!Utils.validateString(URL_imagem))
    				{
    					// Fall back to the image of the task's category
    					try{
    						
        				JSONArray categories = json_item.getJSONObject("usertask").getJSONObject("task").getJSONArray("categories");
        				 
        				JSONObject image = categories.getJSONObject(5);
        				
        			    JSONArray image_num = image.getJSONArray("image");
        			    	
        				JSONObject mini = image_num.getJSONObject(2);
        				URL_imagem = mini.getString("image");
    					}catch(Exception e){
    						
    						try{
    							
    	    				JSONArray categories = json_item.getJSONObject("usertask").getJSONObject("task").getJSONArray("categories");
    	    				JSONObject image = categories.getJSONObject(0);
    	    			    JSONArray image_num = image.getJSONArray("image");
    	    				JSONObject mini = image_num.getJSONObject(2);
    	    				URL_imagem = mini.getString("normal");
    	    				
    						}catch(Exception ee){
    							
    							URL_imagem = "";
    						}
    					}

    				}
					
					// destiny_username is the username of the user task's owner. It stays empty
					// when the notification has no usertask.
					try{
						usertask = json_item.getJSONObject("usertask");
						JSONObject userUsertask = usertask.getJSONObject("user");
						
						destiny_username = userUsertask.getString("username");
						
						}catch(Exception e){}
					
					
					array_Notification_item.add(new Notification_item(ActivityBaseDefault.this, destiny_username, number, idTask, nome, tipo, nome_desejo, data, URL_foto, URL_imagem, points));
				}
	        
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		
		try{
			// Items are split by age measured from created to now. Under 1 hour goes to the
			// minutes list, under 1 day to the hours list, and the rest to the days list, where
			// each item also gets hasToCover set.
			ArrayList<Notification_item> lista_minutos = new ArrayList<Notification_item>();
			ArrayList<Notification_item> lista_horas = new ArrayList<Notification_item>();
			ArrayList<Notification_item> lista_dias = new ArrayList<Notification_item>();
			
			int i =0;
			for(i=0;i<array_Notification_item.size();i++){
				
				DateTime today = new DateTime(array_Notification_item.get(i).data);
				DateTime now = new DateTime();
				Duration duration = new Duration(today, now);
				
				if(duration.getStandardDays() < 1){
					
					if(duration.getStandardHours() < 1)
						lista_minutos.add(array_Notification_item.get(i));
					else
						lista_horas.add(array_Notification_item.get(i));
				}
				else{
					
					lista_dias.add(array_Notification_item.get(i));
					lista_dias.get(lista_dias.size()-1).hasToCover = true;
				}
			}
			
			// The main list is emptied and refilled from the three lists, so items parsed in
			// earlier calls are regrouped together with the new page.
			array_Notification_item.clear();
			// maior becomes the largest whole-minute age in the minutes list. The loop below walks
			// ages 0 to maior and appends the items of each age, which orders the list newest
			// first. Example: ages 5, 2 and 2 minutes give maior 5 and the output order 2, 2, 5,
			// with items of equal age kept in list order.
			long maior = 0;
			
			for(i=0;i<lista_minutos.size();i++){
				
				DateTime today = new DateTime(lista_minutos.get(i).data);
				DateTime now = new DateTime();
				Duration duration = new Duration(today, now);
				
				if(duration.getStandardMinutes() > maior)
					maior = duration.getStandardMinutes();
			}
			
			int j=0;
			
			for(j=0;j<=maior;j++){
				
				for(i=0;i<lista_minutos.size();i++){
					
					DateTime today = new DateTime(lista_minutos.get(i).data);
					DateTime now = new DateTime();
					Duration duration = new Duration(today, now);
					
					if(duration.getStandardMinutes() == j || (j == maior && duration.getStandardMinutes() > j)){
						
						array_Notification_item.add(lista_minutos.get(i));
					}
				}
			}
			
			maior = 0;
			
			// The hours list is ordered the same way by whole hours: ages of 3 h and 1 h come out
			// as 1 h, then 3 h.
			for(i=0;i<lista_horas.size();i++){
				
				DateTime today = new DateTime(lista_horas.get(i).data);
				DateTime now = new DateTime();
				Duration duration = new Duration(today, now);
				
				if(duration.getStandardHours() > maior)
					maior = duration.getStandardHours();
			}
			
			for(j=0;j<=maior;j++){
				
				for(i=0;i<lista_horas.size();i++){
					
					DateTime today = new DateTime(lista_horas.get(i).data);
					DateTime now = new DateTime();
					Duration duration = new Duration(today, now);
					
					if(duration.getStandardHours() == j || (j == maior && duration.getStandardHours() > j)){
						
						array_Notification_item.add(lista_horas.get(i));
					}
				}
			}
			
			
			// The first recent item carries the section header. Its count is the number of all
			// under-a-day items, because only those are in the list at this point.
			// hasLastNotification is set here from whether any such item exists.
			hasLastNotification = array_Notification_item.size()>0;
			if(array_Notification_item.size()>0){
				array_Notification_item.get(0).first = true;
				array_Notification_item.get(0).header = getResources().getString(R.string.notificationLast);
				array_Notification_item.get(0).amountForTheFirst = array_Notification_item.size();

				hasLastNotification=true;
			}
			
			// sizeOfFirstPart marks where the day section will start, which equals the number of
			// items under a day old.
			maior =0;
			//antes do primeiro dia
			int sizeOfFirstPart = array_Notification_item.size();
			
			for(i=0;i<lista_dias.size();i++){
				
				DateTime today = new DateTime(lista_dias.get(i).data);
				DateTime now = new DateTime();
				Duration duration = new Duration(today, now);
				
				if(duration.getStandardDays() > maior)
					maior = duration.getStandardDays();
			}
			
			// The days list is ordered the same way by whole days. Its first item, at index
			// sizeOfFirstPart, then gets the older-notifications header and the size of the days
			// list as its count.
			for(j=0;j<=maior;j++){
				
				for(i=0;i<lista_dias.size();i++){
					
					DateTime today = new DateTime(lista_dias.get(i).data);
					DateTime now = new DateTime();
					Duration duration = new Duration(today, now);
					
					if(duration.getStandardDays() == j || (j == maior && duration.getStandardDays() > j)){
						
						array_Notification_item.add(lista_dias.get(i));
					}
				}
			}
			
			// Setar os dias
			if(lista_dias.size()>0){
				array_Notification_item.get(sizeOfFirstPart).first = true;
				array_Notification_item.get(sizeOfFirstPart).header = getResources().getString(R.string.notificationBefore);
				array_Notification_item.get(sizeOfFirstPart).amountForTheFirst = lista_dias.size();
			}
		}catch(Exception e){
			// Any exception here, for example from an unparsable created date, is only logged, and
			// the list may be left partly rebuilt.
			AppLogUtil.d("Lair", "oia o erro ae = "+e);
		}
	}
	
	// Looks up every child view of a notification row once and stores it in the holder, so
	// recycled rows reuse the lookups.
	protected void initNotificationsViewHolderViews(NotificationsViewHolder holder, View convertView) {
		
		holder.iv_foto = (ImageView) convertView.findViewById(R.id.iv_foto_mauricio_notification_item);
		holder.iv_imagem = (ImageView) convertView.findViewById(R.id.iv_imagem_mauricio_notification_item);
		holder.layoutImage = (RelativeLayout) convertView.findViewById(R.id.layoutPhoto);
		holder.tv_mensagem = (TextView) convertView.findViewById(R.id.tv_nome_mauricio_notification_item);
		holder.layoutNoti = (RelativeLayout) convertView.findViewById(R.id.layoutNotifications);
		holder.layoutNotiParent = (FrameLayout) convertView.findViewById(R.id.layoutNotificationsParent);
		holder.progressUser = (ProgressBar) convertView.findViewById(R.id.progressUserPhoto);
		holder.progress = (ProgressBar) convertView.findViewById(R.id.progressPhoto);
		holder.rl_header = (RelativeLayout) convertView.findViewById(R.id.rl_upper_mauricio_notification_item);
		holder.tv_header = (TextView) convertView.findViewById(R.id.tv_header_mauricio_notification_item);
		holder.iv_notif_recentes = (ImageView) convertView.findViewById(R.id.img_notif_recentes);
		holder.tv_quantidade = (TextView) convertView.findViewById(R.id.tv_quantidade_header_mauricio_notification_item);
		holder.rlPadding = (RelativeLayout) convertView.findViewById(R.id.layoutPadding);
	}
	
	// Sets the row's click targets. The photo opens the profile of the notification's actor
	// (item.nome). The rest of the row needs a connection and opens either the task detail or, for
	// any type containing follow, the actor's profile.
	protected void configureViewHolderViews(View convertView, int position, NotificationsViewHolder holder, final Notification_item item) {
		
		holder.iv_foto.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				
				Intent i = new Intent(ActivityBaseDefault.this, TabPerfilMaterial.class);
				i.putExtra("username", item.nome);
				startActivity(i);
			}
		});
		
		holder.layoutNoti.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if(TysdoServices.isOnline(ActivityBaseDefault.this)){
					if(!item.tipo.contains("follow")){
						// Task detail receives the task owner's username, the user task id and the
						// task number, with an empty location and position 0.
						showDetailTask(item.destiny_username,item.idTask,item.number,"",0);
					}
					else{	
						Intent i = new Intent(ActivityBaseDefault.this, TabPerfilMaterial.class);
						i.putExtra("username", item.nome);
						startActivity(i);
					}
				}
				else
					TysdoServices.callInternetDialog(ActivityBaseDefault.this);
				
			}
		});
	}
	
	// Colors and bolds the first word of the text
	private SpannableString changeTextColor(String str, int id){
		
		// onde ends at the first space, or at the string's length when there is none. For ana
		// liked it is 3, so both spans cover ana. An empty string gives empty spans.
		int onde = 0;
		for(int i = 0;i < str.length();i++){
			if(str.charAt(i) == ' ')
				break;
			else
				onde++;
		}
		
		SpannableString sb = new SpannableString(str);
		ForegroundColorSpan fcs = new ForegroundColorSpan(getResources().getColor(id));
		StyleSpan bss = new StyleSpan(Typeface.BOLD);
		sb.setSpan(fcs, 0, onde, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		sb.setSpan(bss, 0, onde, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		return sb;
	}
	
	// Colors the whole string with the color resource id, and also bolds it when hasBold is true.
	private SpannableString changeColor(String str, int id, boolean hasBold){
		
		SpannableString sb = new SpannableString(str);
		ForegroundColorSpan fcs = new ForegroundColorSpan(getResources().getColor(id));
		StyleSpan bss = new StyleSpan(Typeface.BOLD);
		sb.setSpan(fcs, 0, str.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		
		if(hasBold)
		sb.setSpan(bss, 0, str.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		return sb;
	}
	

	
	// When online it forces a reload from the first page: entries cleared, offset reset and the
	// fetch flag set, then the adapter loads the next page. When offline it only shows the
	// connection dialog.
	protected void refreshNotifications(){
		
		if(TysdoServices.isOnline(this)){
			notificationsAdapter.clearEntries();
			offSetNotification = 0;
			firstTimeNotification=true;
			notificationsAdapter.onScrollNext();
		}
		else
			TysdoServices.callInternetDialog(this);
	}
	
// Looks up the drawer layout and both drawers and builds a toggle, but only while one of these
// four fields is still null, so repeated calls after a full setup do nothing. The activity's
// layout must already contain drawer_layout, left_drawer and right_drawer.
public void configureDrawer(){
    	
    	if(mDrawerLayout == null || mLeftDrawerView == null || mRightDrawerView == null || mDrawerToggle == null){
    		
	    	mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
	    	mLeftDrawerView = findViewById(R.id.left_drawer);
	    	mRightDrawerView = findViewById(R.id.right_drawer);
	    	
	    	// get screen size
	    	int[] screenInfo = Utils.getScreenInfo(this);
	    	
	    	// left drawer takes the full width, right drawer three quarters of it
			mLeftDrawerView.getLayoutParams().width = screenInfo[0];
	    	// With screenInfo[0] at 1080 this gives widths of 1080 and 1080 - 270 = 810. Integer
	    	// division drops the remainder, so 1081 gives 1081 - 270 = 811.
	    	mRightDrawerView.getLayoutParams().width = screenInfo[0]-(screenInfo[0]/4);
	    	
	    	// Creates the toggle
	    	mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.drawable.fundo, R.string.drawer_open, R.string.drawer_close){
				/** Called when a drawer has settled in a completely closed state. */
				@Override
				public void onDrawerClosed(View view) {
					// The toggle's icon state is resynced only for the left drawer. Opening the
					// right drawer logs a Notifications event, and opening the left one logs User
					// Search.
					if(view.equals(mLeftDrawerView))
						mDrawerToggle.syncState();
				}

				/** Called when a drawer has settled in a completely open state. */
				@Override
				public void onDrawerOpened(View view) {
					
					if(view.equals(mRightDrawerView))
						Appboy.getInstance(ActivityBaseDefault.this).logCustomEvent("Notifications");
					
					if(view.equals(mLeftDrawerView)){
						mDrawerToggle.syncState();
						Appboy.getInstance(ActivityBaseDefault.this).logCustomEvent("User Search");
					}
				}

				@Override
				public void onDrawerSlide(View drawerView, float slideOffset) {}
			};
			
			// Registers the toggle as the layout's drawer listener, replacing any listener set
			// before.
			mDrawerLayout.setDrawerListener(mDrawerToggle);
    	}
    }
	
	
	// Binds the notification at position to a recycled row: click targets, actor photo, task image
	// for non-follow types, elapsed time, optional xp tag, dimming for day-old items and the
	// section header. The row text is the message with its first word colored and bold, followed
	// by the time part and then the xp part.
	protected void defineNotificationsLayout(View convertView, int position, NotificationsViewHolder holder){
				
		SpannableStringBuilder sb = new SpannableStringBuilder();
		SpannableString ssTime= new SpannableString("");
		
		SpannableString ssXp= new SpannableString("");
		SpannableString ssMessage= new SpannableString("");
		
		Notification_item item = (Notification_item) notificationsAdapter.getItem(position);
		if(item != null){
			
			configureViewHolderViews(convertView, position, holder, item);
			
			
			ImageUtil.loadUrlCircularImage(ActivityBaseDefault.this,item.URL_foto,item.URL_foto,"640" ,holder.iv_foto, holder.progressUser);
			
			if(!item.tipo.contains("follow")){
				holder.layoutImage.setVisibility(View.VISIBLE);
				ImageUtil.loadUrlImageWithCallback(ActivityBaseDefault.this,item.URL_imagem,holder.iv_imagem, holder.progress);
			}

			else
				holder.layoutImage.setVisibility(View.GONE);
			

			// Calculando o tempo atrás dessas notificações
			DateTime today = new DateTime(item.data);
			DateTime now = new DateTime();
			Duration duration = new Duration(today, now);
			String timeMessage = "";
			
		    
			// The time label uses the largest whole unit: 45 minutes gives 45m, 90 minutes gives
			// 1h and 30 hours gives 1d. Day-old items are marked hasDay, which later puts a
			// translucent white foreground over the row.
			if(duration.getStandardDays() < 1){
				
				if(duration.getStandardHours() < 1){
					timeMessage = duration.getStandardMinutes()+"m";
				}
				else
					timeMessage = duration.getStandardHours()+"h";
			}
			else{
				timeMessage = duration.getStandardDays()+"d";

				item.hasDay = true;
			}
			
			
			// Points from 1 to 9 add a green bold xp tag after the time and a second dot
			// separator; other values show only the time. item.points must be an integer string
			// for parseInt.
			int points =  Integer.parseInt(item.points);
			if(points > 0 && points < 10 && points != 0){
				
				ssTime = changeColor("  "+getResources().getString(R.string.dot)+"  "+timeMessage+"  "+getResources().getString(R.string.dot)+"  ", R.color.notification_light_gray, false);
				ssXp = changeColor("+"+item.points+" xp",R.color.notification_green, true);
			}
			else{
				ssTime = changeColor("  "+getResources().getString(R.string.dot)+"  "+timeMessage+"  ",R.color.notification_light_gray, false);
			}
			
			Drawable drawable;
	    	if(item.hasDay)
	    		drawable = new ColorDrawable(0xAAFFFFFF);
	    	else
	    		drawable =  new ColorDrawable(Color.TRANSPARENT);
	    	
			holder.layoutNotiParent.setForeground(drawable);
			
			// Padding is hidden on every bind because rows are recycled. Only the older-section
			// header can show it again.
			holder.rlPadding.setVisibility(View.GONE);
			
			if(item.first){
				
				holder.rl_header.setVisibility(View.VISIBLE);
				holder.tv_header.setText(item.header);
				
				if(item.amountForTheFirst >=0)
				holder.tv_quantidade.setText(item.amountForTheFirst+"");
				
				// The recent-section header shows its count. The older-section header shows the
				// icon instead, and adds padding when a recent section exists above it.
				if(item.header.equalsIgnoreCase(getResources().getString(R.string.notificationLast))){
					holder.iv_notif_recentes.setVisibility(View.GONE);
					holder.tv_quantidade.setVisibility(View.VISIBLE);
					holder.rlPadding.setVisibility(View.GONE);
				}
				else{
					holder.iv_notif_recentes.setVisibility(View.VISIBLE);
					holder.tv_quantidade.setVisibility(View.GONE);
					
					if(hasLastNotification)
						holder.rlPadding.setVisibility(View.VISIBLE);
				}
			}
			else
				holder.rl_header.setVisibility(View.GONE);
			
			ssMessage = changeTextColor(item.mensagem, R.color.blue_bar);
			
			sb.append(ssMessage).append(ssTime).append(ssXp);
			
			holder.tv_mensagem.setText(sb);
							
			
		}
	}
	
	// Parses a friends search response into a new array_ItensFriends list. Each user's picture
	// array must hold at least four entries, read in order as normal, small, thumb and mini. A
	// JSONException stops parsing and keeps only the items added before it.
	protected void getData(String resposta) {
	    try {
			JSONObject json_full = new JSONObject(resposta);
			JSONArray items = json_full.getJSONArray("items");
			array_ItensFriends = new ArrayList<ItensFriends>();
			int i =0;
			for (i = 0; i < items.length(); i++) {

				ItensFriends newItem = new ItensFriends();
				
				JSONObject item_obj = items.getJSONObject(i);
				newItem.following = item_obj.getBoolean("following");
				JSONObject user = item_obj.getJSONObject("user");
				newItem.nome = user.getString("name");
				newItem.user_lastname = user.getString("lastname");
				newItem.username = user.getString("username");
				JSONArray pictures = null;
				int p=0;
				p = 0;
				pictures = user.getJSONArray("picture");
				newItem.photo_normal = pictures.getJSONObject(p).getString("normal");
				p++;
				newItem.photo_small = pictures.getJSONObject(p).getString("small");
				p++;
				newItem.photo_thumb = pictures.getJSONObject(p).getString("thumb");
				p++;
				newItem.photo_mini = pictures.getJSONObject(p).getString("mini");
				p++;
				
				array_ItensFriends.add(newItem);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
	// Caches the child views of a search result row in the holder.
	protected void initSearchViewHolderViews(View convertView, SearchViewHolder holder){
		holder.imgPhotos = (ImageView) convertView.findViewById(R.id.img_amigo_photo);
		holder.progressUser = (ProgressBar) convertView.findViewById(R.id.progressUserPhoto);
		holder.rowLayout = (LinearLayout) convertView.findViewById(R.id.layout_1);
		holder.tvUsername = (TextView) convertView.findViewById(R.id.txt_tysdofriend_username);
		holder.tvName = (TextView) convertView.findViewById(R.id.txt_tysdofriend_name);
		holder.btnFollow = (Button) convertView.findViewById(R.id.btn_follow_tysdoList);
	}
	
	// The photo and the row both open the user's profile. The follow button needs a connection and
	// passes the item's current following state to showFollowTask.
	private void configureSearchViewHolderViews(View convertView, int position, final SearchViewHolder holder, final ItensFriends itens){
		
		holder.imgPhotos.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				
				Intent i = new Intent(ActivityBaseDefault.this, TabPerfilMaterial.class);
				i.putExtra("username", itens.username);
				startActivity(i);
			}
		});
		
		holder.rowLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent i = new Intent(ActivityBaseDefault.this, TabPerfilMaterial.class);
				i.putExtra("username", itens.username);
				startActivity(i);
			}
			
		});
		
		holder.btnFollow.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if(TysdoServices.isOnline(ActivityBaseDefault.this))
					showFollowTask(holder.btnFollow,itens,itens.username, session.getToken(), itens.following);
				else
					TysdoServices.callInternetDialog(ActivityBaseDefault.this);
			}
		});
	}
	
	// Binds the search result at position to a recycled row. The display name treats a null or
	// literal null string as empty: name Ana with a null last name gives Ana followed by a space,
	// and a null name gives an empty string whatever the last name is. The follow button is
	// hidden, keeping its space, on the signed-in user's own row.
	public void defineSearchLayout(View convertView, int position, SearchViewHolder holder) {

		ItensFriends itens = (ItensFriends) friendsAdapter.getItem(position);

		if (itens != null) {

			configureSearchViewHolderViews(convertView, position, holder, itens);
			
			ImageUtil.loadUrlCircularImage(ActivityBaseDefault.this,itens.photo_normal,itens.photo_small,"640", holder.imgPhotos, holder.progressUser);
			
			// Username and name are shortened to lengths taken from integer resources.
			holder.tvUsername.setText("@"
					+ Utils.shortString(itens.username, getResources()
							.getInteger(R.integer.username_size_friends)));


			String auxString = String.valueOf(String.valueOf(itens.nome).equalsIgnoreCase("null") ? ""
					: itens.nome + " "
							+ (String.valueOf(itens.user_lastname)
									.equalsIgnoreCase("null") ? ""
									: itens.user_lastname));

			holder.tvName.setText(Utils.shortString(auxString, getResources()
					.getInteger(R.integer.name_size_friends)));

			holder.btnFollow.setText(itens.following ? getResources()
							.getString(R.string.btnSeguindo) : getResources()
							.getString(R.string.btnSeguir));

			holder.btnFollow.setBackgroundDrawable(itens.following ? getResources()
					.getDrawable(R.drawable.botao_seguindo) : getResources()
					.getDrawable(R.drawable.botao_seguir));

			// Compared case-insensitively with the session username.
			if (itens.username.equalsIgnoreCase(session.getUsername()))
				holder.btnFollow.setVisibility(View.INVISIBLE);
			else
				holder.btnFollow.setVisibility(View.VISIBLE);

		}
	}
	
	// Logs a Configuration screen view for every selected item, then dispatches by comparing the
	// item title, ignoring case, with the menu string resources. A title that matches none of them
	// only produces the log.
	private void showPopupMenu(MenuItem item){
		
		Tracker easyTracker = EasyTracker.getInstance(ActivityBaseDefault.this);
		 
		// Set screen name.
		// Where path is a String representing the screen name.
		easyTracker.set(Fields.SCREEN_NAME, "Screen: Configuration");

		// Send a screenview.
		easyTracker.send(MapBuilder
		    .createAppView()
		    .build()
		);
		
		Appboy.getInstance(ActivityBaseDefault.this).logCustomEvent("Screen: Configuration");
		
		String title = item.getTitle().toString();
		
		if(title.equalsIgnoreCase(getResources().getString(R.string.btnCompartilhamento))){
			
			onbtnCompartilhamentoClick(null);
		}
		else if(title.equalsIgnoreCase(getResources().getString(R.string.btnPoliticaPrivacidade))){
			
			onbtnPoliticaClick(null);
		}
		else if(title.equalsIgnoreCase(getResources().getString(R.string.btnTermos))){
			
			onbtnTermosClick(null);
		}
		else if(title.equalsIgnoreCase(getResources().getString(R.string.btnSuporte))){
			
			onbtnSuporteClick(null);
		}
		else if(title.equalsIgnoreCase(getResources().getString(R.string.btnSair))){
			
			onbtnSairClick(null);
		}
		else if(title.equalsIgnoreCase(getResources().getString(R.string.btnNoticias))){
			
			startActivity(new Intent(this, FeedFragmentActivityMaterial.class));
		}
	}
	
	// Lets the user pick the mural type. The amigos entry stores type 1 and any other entry stores
	// type 0, and the button text changes to match. A broadcast with action
	// br.com.vallavel.tysdo.CHANGE is then sent for any receiver registered for it.
	private void showBtnTypePopupMenu(View v) {

		PopupMenu popupMenu = new PopupMenu(this, v);

		// Inflating the Popup using xml file
		popupMenu.getMenuInflater().inflate(R.menu.popupmenu_mural_type, popupMenu.getMenu());

		// registering popup with OnMenuItemClickListener
		popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				
				String title = (String) item.getTitle();

				if (title.equalsIgnoreCase(getResources().getString(R.string.amigos))) {

					session.setTipoMural(1);
					btnType.setText(getResources().getString(R.string.amigos));
			
				}
				else{

					session.setTipoMural(0);
					btnType.setText(getResources().getString(R.string.explore));
				}
				
				Intent i = new Intent();
				i.setAction("br.com.vallavel.tysdo.CHANGE");
				sendBroadcast(i);
				
				return true;
			}
		});

		popupMenu.show();
	}
	
	// Shows the terms URL from resources in a TysdoDialog; both listener callbacks do nothing.
	public void onbtnTermosClick(View v) {
		
		TysdoDialog mDialog = new TysdoDialog(this, 
				getResources().getString(R.string.urlTerms),
				new TysdoDialog.OAuthDialogListener() {
					@Override
					public void onComplete(String code) {

					}

					@Override
					public void onError(String error) {

					}
				});
		mDialog.show();
	}

	// Works like onbtnTermosClick, but with the privacy policy URL.
	public void onbtnPoliticaClick(View v) {
		
		TysdoDialog mDialog = new TysdoDialog(this, 
				getResources().getString(R.string.urlPolitica),
				new TysdoDialog.OAuthDialogListener() {
					@Override
					public void onComplete(String code) {

					}

					@Override
					public void onError(String error) {

					}
				});
		mDialog.show();
	}

	// Asks for confirmation before logging out.
	public void onbtnSairClick(View v) {
		
		callSairDialog();
	}

	public void onbtnSuporteClick(View v) {
		
		Intent intent;

		intent = new Intent(this, FeedbackFragmentActivityMaterial.class);
		startActivity(intent);
	}

	public void onbtnCompartilhamentoClick(View v) {
		
		Intent intent;

		intent = new Intent(this, ActivityCompartilhamentoMaterial.class);
		startActivity(intent);
	}
	
	// Shows a non-cancelable notice with one Ok button and keeps it in dialog_Erro, which the
	// button then dismisses.
	private void alertFacebookNotLoged(){
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(false);
		builder.setTitle(getResources().getString(R.string.fbNotLoggedTitle));
		builder.setMessage(getResources().getString(R.string.fbNotLoggedText));
		builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {

				dialog_Erro.dismiss();
			}
		});
		
		dialog_Erro = builder.create();
		dialog_Erro.show();
	}
	
	// Confirms logout in a non-cancelable dialog stored in dialog_Erro. Yes logs the event to
	// Analytics and Appboy, logs the session off and starts the initial activity as a new task
	// with no history. It then finishes this activity and sets the static layout fields of the
	// three tab fragments to null. No only dismisses the dialog.
	private void callSairDialog() {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(false);
		builder.setTitle(getResources().getString(R.string.dialogSairTitle));
		builder.setMessage(getResources().getString(R.string.dialogSairText));
		builder.setPositiveButton(
				getResources().getString(R.string.commentDialogYes),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						// GOOGLE ANALYTICS - event logged
						Tracker easyTracker = EasyTracker.getInstance(ActivityBaseDefault.this);
						 
						// Event fields
				        easyTracker.set(Fields.EVENT_CATEGORY, "Action");
				        easyTracker.set(Fields.EVENT_ACTION, "User logged out");
				        easyTracker.set(Fields.EVENT_LABEL, "Event: User logged out");

				        // Will send the event.
				        easyTracker.send(new HitBuilders.EventBuilder()
				        		.setCategory("Action")
				        		.setAction("User logged out")
				        		.setLabel("Event: User logged out")
				        		.build());
				        
				        // APPBOY LOG EVENT
				        Appboy.getInstance(ActivityBaseDefault.this).logCustomEvent("Event: User logged out");
						
						session.userLoggOff();
						
						Intent intent = new Intent(ActivityBaseDefault.this, ActivityInicial.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
						startActivity(intent);

						finish();
						dialog_Erro.dismiss();
						
						TabMural.layout = null;
						TabPerfilUser.layout = null;
						TabMarketplaces.layout = null;
					}
				});
		builder.setNegativeButton(
				getResources().getString(R.string.commentDialogNo),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						dialog_Erro.dismiss();
					}
				});
		
		dialog_Erro = builder.create();
		dialog_Erro.show();
	}
	
	// Opens task detail with parent set to Notification and an empty json_detail, passing the task
	// owner's username, the user task id and the task number.
	private void showDetailTask(String userName, String idTask, String number, String loc, int position){
    	Intent i = new Intent(ActivityBaseDefault.this, ActivityDetailTaskMaterial.class);
		i.putExtra("idTask", idTask);
		i.putExtra("username", userName);
		i.putExtra("number", number);
		i.putExtra("loc", loc);
		i.putExtra("pos", position);
		i.putExtra("parent", "Notification");
		i.putExtra("json_detail", "");
		startActivity(i);
    }
	
	// Runs a FollowTask for one search result and keeps the button in step with the result.
	// onPreExecute shows the opposite state's background and disables the button, and
	// onPostExecute enables it again and reads the status code. Codes 6000 and 6001 set the text,
	// background and itens.following to following or not following. Codes 0, 2002, 2015, 2004 and
	// 6002 each show their toast and restore the background from itens.following. Any other code
	// leaves the background set in onPreExecute.
	private void showFollowTask(final Button btnFollow, final ItensFriends itens, final String userName, final String auth_token, boolean isFollowing) {

		FollowTask task = new FollowTask(ActivityBaseDefault.this, userName, auth_token, 
				isFollowing) {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();

				btnFollow.setBackgroundDrawable(itens.following ? getResources()
						.getDrawable(R.drawable.botao_seguir) : getResources()
						.getDrawable(R.drawable.botao_seguindo));
				
				btnFollow.setEnabled(false);
			}

			@Override
			protected void onPostExecute(String result) {

				super.onPostExecute(result);
				
				btnFollow.setEnabled(true);

				int codeStatus = TysdoServices.onlyCode(result);
				
				switch (codeStatus) {
				case 0:
					Toast.makeText(getApplicationContext(),
							getResources().getString(R.string.followError),
							Toast.LENGTH_SHORT).show();

					btnFollow.setBackgroundDrawable(itens.following ? getResources()
							.getDrawable(R.drawable.botao_seguindo) : getResources()
							.getDrawable(R.drawable.botao_seguir));
					break;
					
				case 2002:
					Toast.makeText(getApplicationContext(),
							getResources().getString(R.string.followUserBlocked),
							Toast.LENGTH_SHORT).show();

					btnFollow.setBackgroundDrawable(itens.following ? getResources()
							.getDrawable(R.drawable.botao_seguindo) : getResources()
							.getDrawable(R.drawable.botao_seguir));
					break;

				case 2015:
					Toast.makeText(getApplicationContext(),
							getResources().getString(R.string.followNaoLogado),
							Toast.LENGTH_SHORT).show();

					btnFollow.setBackgroundDrawable(itens.following ? getResources()
							.getDrawable(R.drawable.botao_seguindo) : getResources()
							.getDrawable(R.drawable.botao_seguir));
					break;

				case 2004:
					Toast.makeText(getApplicationContext(),
							getResources().getString(R.string.followBlank),
							Toast.LENGTH_SHORT).show();

					btnFollow.setBackgroundDrawable(itens.following ? getResources()
							.getDrawable(R.drawable.botao_seguindo) : getResources()
							.getDrawable(R.drawable.botao_seguir));
					break;

				case 6002:
					Toast.makeText(getApplicationContext(),
							getResources().getString(R.string.followYourself),
							Toast.LENGTH_SHORT).show();

					btnFollow.setBackgroundDrawable(itens.following ? getResources()
							.getDrawable(R.drawable.botao_seguindo) : getResources()
							.getDrawable(R.drawable.botao_seguir));
					break;

				case 6000:
					btnFollow.setText(getResources()
							.getString(R.string.btnSeguindo));

					btnFollow.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.botao_seguindo));
					
					itens.following = true;
					break;

				case 6001:

					btnFollow.setText(getResources()
							.getString(R.string.btnSeguir));

					btnFollow.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.botao_seguir));
					
					itens.following = false;
					break;

				default:
					break;
				}

			}

		};

		task.execute();
	}
	
	// Holds the child views of one notification row, filled by initNotificationsViewHolderViews.
	protected static class NotificationsViewHolder {
		ImageView iv_foto;
		ImageView iv_imagem;
		RelativeLayout rl_header, layoutImage, layoutNoti, rlPadding;
		FrameLayout layoutNotiParent;
		TextView tv_mensagem;
		TextView tv_header;
		ImageView iv_notif_recentes;
		TextView tv_quantidade;
		ProgressBar progress, progressUser;
	}
	
	// Holds the child views of one search result row, filled by initSearchViewHolderViews.
	protected static class SearchViewHolder {
		ProgressBar progressUser;
		ImageView imgPhotos;
		Button btnFollow;
		LinearLayout rowLayout;
		TextView tvUsername, tvName;
	}
}
