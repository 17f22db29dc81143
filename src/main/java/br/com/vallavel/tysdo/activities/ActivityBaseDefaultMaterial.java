/*
 * Base activity for screens with a left drawer for searching users and a right drawer listing
 * notifications, plus action bar buttons, an options menu and a logout flow. Subclasses drive
 * setup: initVariables builds the session, lists, drawer toggle and search debounce handler;
 * initViews finds the views; configureViews wires listeners only onto views initViews found.
 * Search text goes through the debounce handler to searchUsers, which stores an encoded query and
 * asks friendsAdapter for a page; getData parses a response into array_ItensFriends and
 * defineSearchLayout binds each row. Opening the notifications drawer resets the notification
 * offset and fetch flag before asking notificationsAdapter for a page; getNotificationsData
 * fetches and groups items by age, and defineNotificationsLayout binds them with group headers.
 * Neither adapter is assigned here, yet both are dereferenced without null checks.
 */
package br.com.vallavel.tysdo.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.PopupMenu.OnMenuItemClickListener;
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
import android.view.View.OnClickListener;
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

@SuppressLint({ "InflateParams", "HandlerLeak" }) public class ActivityBaseDefaultMaterial extends ActivityBaseMaterial {

	// Created by initVariables. Supplies the auth token, username, Facebook token,
	// unread-notification flag and mural type used throughout.
	protected TysdoSession session;
	// Sent as the page size of each notifications request in getNotificationsData.
	protected static final int SEVER_SIDE_BATCH_SIZE = 20;
	protected Button btnType;
	// Static, so one value is shared by every instance of this class and its subclasses.
	// initVariables, searchUsers and the short-text branch of the debounce handler all reset it to
	// 0.
	protected static int offSetFriends = 0;
	// Cleared by searchUsers and replaced with a new list by each getData call.
	protected ArrayList<ItensFriends> array_ItensFriends;
	protected ListAdapterFriends friendsAdapter;
	protected InfiniteScrollListView friendsListView;
	protected InfiniteScrollListView.LoadingMode loadingMode = InfiniteScrollListView.LoadingMode.SCROLL_TO_BOTTOM;
	protected ImageView imgLogo;
	protected TextView titleTV;
	protected RelativeLayout btnNotifications;
	protected RelativeLayout btnClose;
	protected ImageView imgNotification;
	// Sent as the offset of the notifications request. It is reset to 0 whenever the list restarts
	// and is never advanced here.
	protected int offSetNotification = 0;
	// Filled by getNotificationsData, then reordered in place into a recent group followed by an
	// older group.
	protected ArrayList<Notification_item> array_Notification_item;
	protected LinearLayout loadingLayout;
	protected View loading;

	// Number of text changes whose delayed message has not been handled yet. afterTextChanged
	// raises it and the handler lowers it.
	protected int mauricio_count = 0;
	private Handler handlerFriends;
	// URL-encoded search term set by searchUsers for the friends adapter to use when it loads
	// pages.
	protected String queryFriends = "";
	
	protected RelativeLayout btnSearch;

	protected ListAdapterNotificacao notificationsAdapter;
	protected InfiniteScrollListView notificationsListView;

	private AlertDialog dialog_Erro;

	private LoginWithFacebook fbLogin;

	private Button btnContacts;
	private Button btn_FBlist;
	
	protected View headerFriends;
	// Set to true on every search text change. Nothing in this class reads it.
	protected boolean primeiroProgress = true;
	
	protected EditText searchBox;
	protected RelativeLayout edtSearchContainer;
	private EditText edt_search;

	protected DrawerLayout mDrawerLayout;
	protected ActionBarDrawerToggle mDrawerToggle;
	protected View mLeftDrawerView;
	protected View mRightDrawerView;
	
	// Last raw notifications response. An empty string makes getNotificationsData skip parsing.
	protected String JSON = "";
	// When true, the next getNotificationsData call asks the server and then clears the flag.
	protected boolean firstTimeNotification = true;
	
	protected boolean showProgress = true;
	// True when the rebuilt notification list has a recent group. defineNotificationsLayout uses
	// it to add padding above the older group's header.
	protected boolean hasLastNotification = false;
	
	// Caches the views of one user-search row. initSearchViewHolderViews fills it and
	// defineSearchLayout binds data to it.
	static protected class SearchViewHolder {
		ImageView imgPhotos;
		ProgressBar progressUser;
		LinearLayout rowLayout;
		TextView tvUsername;
		TextView tvName;
		Button btnFollow;
	}
	
	// Caches the views of one notification row. initNotificationsViewHolderViews fills it and
	// defineNotificationsLayout binds data to it.
	static protected class NotificationsViewHolder {
		ImageView iv_foto;
		ImageView iv_imagem;
		ImageView iv_notif_recentes;
		TextView tv_mensagem;
		TextView tv_header;
		TextView tv_quantidade;
		RelativeLayout rl_header;
		RelativeLayout layoutNoti;
		FrameLayout layoutNotiParent;
		ProgressBar progressUser;
		ProgressBar	progress;
		RelativeLayout layoutImage;
		RelativeLayout rlPadding;
	}

	@Override
	public void onBackPressed() {

		// Back closes an open drawer before leaving the screen. The left drawer is checked first,
		// so with both open one press closes only the left one.
		if (mDrawerLayout.isDrawerOpen(mLeftDrawerView)) {
			mDrawerLayout.closeDrawer(mLeftDrawerView);
		}else if (mDrawerLayout.isDrawerOpen(mRightDrawerView)) {
			mDrawerLayout.closeDrawer(mRightDrawerView);
		}else {
			super.onBackPressed();
		}		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Only the action bar is set up here. Drawers, views and listeners wait until the subclass
		// calls configureDrawer and the init and configure methods.
		super.onCreate(savedInstanceState);
		configureActionBar();
	}
	
	// Needs session (initVariables) and imgNotification (initViews) already set.
	protected void checkNotifications(){
		Intent intentExtras = getIntent();
		// Whenever the launching intent has any extras, they overwrite the session flag. A missing
		// "notification" key reads as false, so the icon becomes inactive.
		if (intentExtras != null) {
    		Bundle extras = intentExtras.getExtras();
    		if (extras != null) {
    			session.setNotification(extras.getBoolean("notification"));
    		}
    	}
		
		if (session.getNotification()) {
			imgNotification.setBackgroundResource(R.drawable.icon_notif_active);
		}else{
			imgNotification.setBackgroundResource(R.drawable.icon_notif_inactive);
		}
		
	}

	// Also resets both offsets. It replaces the session and both lists, so earlier results are
	// dropped.
	protected void initVariables() {
		offSetFriends = 0;
		offSetNotification = 0;  
		session = new TysdoSession(this);
		array_ItensFriends = new ArrayList<ItensFriends>();
		array_Notification_item = new ArrayList<Notification_item>();

		// ActionBarDrawerToggle ties together the the proper interactions
		// between the sliding drawer and the action bar app icon
		mDrawerToggle = new ActionBarDrawerToggle(this, /* host Activity */mDrawerLayout, /* DrawerLayout object */
						R.drawable.fundo, /* nav drawer image to replace 'Up' caret */
						R.string.drawer_open, /* "open drawer" description for accessibility */
						R.string.drawer_close /* "close drawer" description for accessibility */
		) {
			@Override
			public void onDrawerClosed(View view) {
				// Rebuilds the options menu each time a drawer opens or closes.
				supportInvalidateOptionsMenu();
			}

			@Override
			public void onDrawerOpened(View drawerView) {
				supportInvalidateOptionsMenu();
			}
		};

		// A successful Facebook login opens the Facebook friends screen. A failed one only shows
		// an error toast.
		fbLogin = new LoginWithFacebook(this,new LoginWithFacebook.LoginWithFacebookListener() {
			@Override
			public void afterLoginSuccess() {
				Intent intent = new Intent(ActivityBaseDefaultMaterial.this, ActivityFacebookFriendsMaterial.class);
				startActivity(intent);
			}

			@Override
			public void afterLoginError() {
				Toast.makeText(ActivityBaseDefaultMaterial.this, getResources().getString(R.string.toast_Erro), Toast.LENGTH_SHORT) .show();
			}
		});
		
		// Runs the search only when the last pending text change has fired
		handlerFriends = new Handler() {
			public void handleMessage(Message msg) {
				// Each message lowers the pending count, and only the one that brings it to zero
				// acts. Example: typing "abc" quickly posts three delayed messages; the first two
				// leave the count at 2 and then 1, and the third reaches 0 and runs the search
				// about two seconds after the last key.
				mauricio_count--;
				if (mauricio_count == 0) {
					// The length is read when the message is handled, not when it was posted.
					// Three or more characters search; anything shorter empties the list.
					if (edt_search.getText().toString().length() > 2) {
						searchUsers();
						MyUtils.hideKeyboard( getApplicationContext(), edt_search);
					} else {

						// Short text resets paging, empties the adapter and tells it no more pages
						// follow, so scrolling does not load stale results.
						offSetFriends = 0;
						friendsAdapter.clearEntries();
						friendsAdapter.notifyEndOfList();
					}
				}
			};
		};
		
	}
	
	// Hides the title, logo and type button, then shows only v. Passing null leaves all three
	// hidden.
	protected void changeActionBarLeftViewStatus(View v) {
		
		titleTV.setVisibility(View.GONE);
		imgLogo.setVisibility(View.GONE);
		btnType.setVisibility(View.GONE);
		
		if(v != null)
			v.setVisibility(View.VISIBLE);
	}
	
	protected void initViews() {	
		// Inflated with no parent, so whoever adds it to a list or layout decides its layout
		// parameters.
		loading = ((LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.loading_view_demo, null);
		// The search field and the Facebook and contacts buttons are looked up inside this
		// separately inflated header, not in the activity layout. They only appear once the header
		// is attached somewhere.
		headerFriends = View.inflate(this, R.layout.header_item_search, null);
		btn_FBlist = (Button) headerFriends.findViewById(R.id.searchFacebook);
		edt_search = (EditText) headerFriends.findViewById(R.id.searchBox);
		btnSearch = (RelativeLayout) findViewById(R.id.btnSearch);
		btnContacts = (Button)headerFriends.findViewById(R.id.btn_contacts);
		btnNotifications = (RelativeLayout) findViewById(R.id.btnNotifications);
		btnType = (Button) findViewById(R.id.btnType);
		imgLogo = (ImageView) findViewById(R.id.logo);
		titleTV = (TextView) findViewById(R.id.mytext);
		imgNotification = (ImageView) findViewById(R.id.imgNotification);
		edtSearchContainer = (RelativeLayout) findViewById(R.id.edtSearchContainer);
		// Same id as edt_search, but looked up in the activity layout, so it is a different view
		// from the header's search field. btnClose clears this one.
		searchBox = (EditText) findViewById(R.id.searchBox);
		btnClose = (RelativeLayout) findViewById(R.id.btnClose);
	}
	
	// Each listener is attached only when its view was found, so layouts may leave out any of
	// these buttons.
	protected void configureViews () {

		if(btnClose != null) {
			btnClose.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					searchBox.setText("");
				}
			});
		}
		
		if (btnNotifications != null) {
			btnNotifications.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					
					//Google Analytics
					Tracker easyTracker = EasyTracker.getInstance(ActivityBaseDefaultMaterial.this);
					easyTracker.set("&cd", "Screen: Notifications");
					easyTracker.send(MapBuilder.createAppView().build());
					//Appboy Tracking
					Appboy.getInstance(ActivityBaseDefaultMaterial.this).logCustomEvent("Screen: Notifications");

					
					// Closes the search drawer if it is open, then toggles the notifications
					// drawer. Only opening it restarts the list and marks notifications as read.
					if (mDrawerLayout.isDrawerOpen(mLeftDrawerView)) {
						mDrawerLayout.closeDrawer(mLeftDrawerView);
					}
					if (mDrawerLayout.isDrawerOpen(mRightDrawerView)) {
						mDrawerLayout.closeDrawer(mRightDrawerView);
					}else {
						mDrawerLayout.openDrawer(mRightDrawerView);
						
						// The offset and fetch flag are reset before clearing the adapter and
						// requesting the next page, so a load that calls getNotificationsData
						// sends a fresh request from offset 0.
						offSetNotification = 0;
						firstTimeNotification = true;
						notificationsAdapter.clearEntries();
						notificationsAdapter.onScrollNext();
						session.setNotification(false);
						imgNotification.setBackgroundResource(R.drawable.icon_notif_inactive);
					}

				}
			});
		}
		
		if (btnType != null) {
			btnType.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					showBtnTypePopupMenu(v);
				}
			});
		}
		
		if (btnSearch != null) {
			btnSearch.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					
					//Google Analytics
					Tracker easyTracker = EasyTracker.getInstance(ActivityBaseDefaultMaterial.this);
					easyTracker.set("&cd", "Screen: User Search");
					easyTracker.send(MapBuilder.createAppView().build());
					//Appboy Tracking
					Appboy.getInstance(ActivityBaseDefaultMaterial.this).logCustomEvent("Screen: User Search");
					
					
					// Mirror of the notifications button: closes the notifications drawer if open,
					// then toggles the search drawer.
					if (mDrawerLayout.isDrawerOpen(mRightDrawerView)) {
						mDrawerLayout.closeDrawer(mRightDrawerView);
					}
					if (mDrawerLayout.isDrawerOpen(mLeftDrawerView)) {
						mDrawerLayout.closeDrawer(mLeftDrawerView);
					}else {
						mDrawerLayout.openDrawer(mLeftDrawerView);
					}
				}
			});
		}

		// Opens the contacts screen for a result with request code 123 and passes isMural as
		// false.
		if (btnContacts != null) {
			btnContacts.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ActivityBaseDefaultMaterial.this, ActivityOnboardingFriendsContactsMaterial.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("isMural", false);
					ActivityBaseDefaultMaterial.this.startActivityForResult(intent, 123);
				}
			});
		}

		if (btn_FBlist != null) {
			btn_FBlist.setOnClickListener(new OnClickListener() {
				
				public void onClick(View v) {

					// A non-empty stored Facebook token goes straight to the friends list.
					// Otherwise login runs first, and its success callback opens the same screen.
					if(session.getFbToken() !=null && !session.getFbToken().equalsIgnoreCase("")){

						Intent intent = new Intent(ActivityBaseDefaultMaterial.this, ActivityFacebookFriendsMaterial.class);
						startActivity(intent);							

					}else {

						fbLogin.loginWithFacebook();
						
					}
				}
			});
		}

		// PESQUISA USUÁRIO POR NOME
		if (edt_search != null) {
			edt_search.addTextChangedListener( new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before,int count) {
					
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					
				}

				@Override
				public void afterTextChanged(Editable s) {
					
					// Each change raises the pending count and posts a message due 2000 ms later.
					// The search therefore runs only after input has been idle for two seconds.
					mauricio_count++;
					handlerFriends.postDelayed(null, 2000);
					primeiroProgress = true;
				}
			});	
		}

	}
	
	@Override
	protected void configureActionBar() {
		super.configureActionBar();

	}
	
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_mural, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every item is routed to showPopupMenu, which matches it by title, and then passed on to
		// the superclass.
		showPopupMenu(item);
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
		mDrawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mDrawerToggle.onConfigurationChanged(newConfig);
	}
	
	// Reads the header search field and restarts the friends list from offset 0. Three or more
	// characters trigger a first-page load when online.
	public  void searchUsers() {
		System.out.println("searchUsers entro aqui ");
		 
		 String searchString = edt_search.getText().toString();
		 String s= edt_search.getText().toString();
		 // The length comes from the raw text before spaces are replaced, so "a b" counts as 3 and
		 // searches.
		 int textLength = searchString.length();
		 
		 // Spaces become "%20" and the rest is URL-encoded before the query is stored: "ana maria"
		 // becomes "ana%20maria". The length check below uses the raw text.
		 if(s.toString().contains(" ")){
	            int x;
	            searchString = "";
	           
	            for (x=0; x<s.length(); x++) {
	                if (s.charAt(x) == ' ') {
	                	searchString += "%20";
	                	
	                }
	                else {
	                	searchString += s.charAt(x);
	                }
	            }
	        }
		 
	    // Reset on every call, even when the text is too short to search.
	    offSetFriends = 0;
		if (textLength > 2) {
			array_ItensFriends.clear();
			friendsAdapter.clearEntries();
			// The second argument lists characters Uri.encode leaves alone. Keeping "%" stops the
			// inserted "%20" from being re-encoded: "ana maria" becomes "ana%20maria", not
			// "ana%2520maria".
			queryFriends= Uri.encode(searchString, "%");
			if(TysdoServices.isOnline(this)){
				friendsAdapter.onScrollNext();
			}else{
				TysdoServices.callInternetDialog(this);
			}
		}else {
			// Short text only empties the list and refreshes it. No request is made.
			array_ItensFriends.clear();
			friendsAdapter.clearEntries();
			friendsAdapter.notifyDataSetChanged();
		}		
	}

	// Parses the current JSON into Notification_item objects appended to array_Notification_item.
	// It then rebuilds that list as recent items followed by day-old items, each group ordered
	// from newest to oldest, and marks the first item of each group with its header and count.
	public void getNotificationsData() {
		
		     
		// Only the first call after a reset hits the server. Later calls re-parse the stored JSON
		// string. Opening the drawer, a pull to refresh and refreshNotifications set the flag again.
		if(firstTimeNotification){
			
			// The request carries page size 20, the current offset and the session token. The raw
			// reply is kept in JSON, and the flag is cleared so later calls reuse it.
			JSON = TysdoServices.notifications(String.valueOf(SEVER_SIDE_BATCH_SIZE), String.valueOf(offSetNotification), session.getToken(),this);
			firstTimeNotification = false;
			
		}

			// With an empty response no items are added, but the grouping below still runs over
			// what the list already holds.
			if (JSON.equals("")) {
			
			}else {
				try {
					// Deserialize the JSON data
					JSONObject json_full = new JSONObject(JSON);

					// Store all the user jArray "items" data
					JSONArray jarray_items = json_full.getJSONArray("items");
					// username, type, created, points and the first picture's "normal" URL are
					// required. A missing one throws a JSONException that is caught outside the
					// loop, so parsing stops there and items already added stay.
					int len_items = jarray_items.length();
					for (int i = 0; i < len_items; i++) {
						String nome = "";
						String nome_desejo  = "";
						String tipo = "";
						String data = "";
						String URL_imagem = "";
						String URL_foto = "";
						String points = "";
						String number = "";
						String idTask = "";
						String destiny_username = "";

						// Get all the info from the array of the user
						JSONObject json_item = jarray_items.getJSONObject(i);
						Log.d("PHOTO_REQUEST", json_item.toString());
						nome = json_item.getJSONObject("user").getString( "username");
						tipo = json_item.getString("type");
						
						// Task title, task number and usertask id are optional. Each failure is
						// swallowed and leaves the field as "".
						try {
							nome_desejo = json_item.getJSONObject("usertask").getJSONObject("task").getString("title");
						} catch (Exception e) {
						}
						
						try {
							number = json_item.getJSONObject("usertask").getJSONObject("task").getString("number");
						} catch (Exception e) {
						}
						
						try {
							idTask = json_item.getJSONObject("usertask").getString("id");							
						} catch (Exception e) {
						}
						
						
						data = json_item.getString("created");
						points = json_item.getString( "points");
						JSONArray jarray_foto = json_item.getJSONObject("user").getJSONArray("picture");
						URL_foto = jarray_foto.getJSONObject(0).getString("normal"); // FOTO MEDIA
						JSONObject img_mini;
						URL_imagem="";
						
						// With more than two usertask images the third one's "mini" URL is used,
						// otherwise the first one's. Example: 3 images give index 2, 2 images give
						// index 0, 0 images leave "".
						try {
							JSONArray image_1 = json_item.getJSONObject("usertask").getJSONArray("image");
							if (image_1.length() > 0) {
								if (image_1.length() > 2) {
									img_mini = image_1.getJSONObject(2);
									URL_imagem = img_mini.getString("mini");
								}else{
									img_mini = image_1.getJSONObject(0);
									URL_imagem = img_mini.getString("mini");
								}
							}
						} catch (Exception e) {
						}
						
						
						// When Utils.validateString rejects the task image, the code falls back to
						// category 5's third image "image" URL, then to category 0's third image
						// "normal" URL, and finally to "".
						if (!Utils.validateString(URL_imagem)) {
							try {
							URL_imagem = json_item.getJSONObject("usertask").getJSONObject("task").getJSONArray("categories").getJSONObject(5).getJSONArray("image").getJSONObject(2).getString("image");	
							} catch (Exception e) {
								try {
									URL_imagem = json_item.getJSONObject("usertask").getJSONObject("task").getJSONArray("categories").getJSONObject(0).getJSONArray("image").getJSONObject(2).getString("normal");
									
								} catch (Exception e2) {
									URL_imagem = "";
								}
								
								
								
							}
						}
						// Owner of the usertask. configureViewHolderViews passes it to the task
						// detail screen.
						try {
						destiny_username = json_item.getJSONObject("usertask").getJSONObject("user").getString("username");
					} catch (Exception e) {

					}

						array_Notification_item.add(new Notification_item(this,destiny_username,number, idTask, nome, tipo, nome_desejo, data, URL_foto, URL_imagem,points));
						
						
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		

		
try {
			
			// Items are split by age against the current time: under one hour, under one day, or
			// one day and older. Day-old items are also flagged hasToCover.
			ArrayList<Notification_item> lista_minutos = new ArrayList<Notification_item>();
			ArrayList<Notification_item> lista_horas = new ArrayList<Notification_item>();
			ArrayList<Notification_item> lista_dias = new ArrayList<Notification_item>();
			
			for (int i = 0; i < array_Notification_item.size(); i++) {
				DateTime today = new DateTime(array_Notification_item.get(i).data);
				DateTime now = new DateTime (); 
				Duration duration = new Duration(today, now);		
				if (duration.getStandardDays() < 1) {
					if (duration.getStandardHours() < 1) {
						lista_minutos.add(array_Notification_item.get(i));
					}else {
						lista_horas.add(array_Notification_item.get(i));
					}
				}else {
					lista_dias.add(array_Notification_item.get(i));
					lista_dias.get(lista_dias.size()-1).hasToCover = true;
				}			
				
				
			}
			// The list is emptied and refilled from the three buckets, so its order becomes
			// minutes group, then hours group, then days group.
			array_Notification_item.clear();
			// maior holds the largest whole-minute age in the minutes bucket. The next loop walks
			// ages 0..maior and appends matching items, which orders them newest first. Example:
			// ages 5, 0, 5 give the order 0, 5, 5, with ties keeping their parse order.
			long maior = 0;
			
			for (int i = 0; i < lista_minutos.size(); i++) {
				DateTime today = new DateTime(lista_minutos.get(i).data);
				DateTime now = new DateTime (); 
				Duration duration = new Duration(today, now);		
					if (duration.getStandardMinutes() > maior) {
						maior = duration.getStandardMinutes();
					}				
			}	
			
			for (int j = 0; j <= maior; j++) {
				for (int i = 0; i < lista_minutos.size(); i++) {
					DateTime today = new DateTime(lista_minutos.get(i).data);
					DateTime now = new DateTime (); 
					Duration duration = new Duration(today, now);		
						// The clause for j == maior also catches items whose age grew past maior
						// while the loops ran, so no item is dropped.
						if (duration.getStandardMinutes() == j || (j == maior && duration.getStandardMinutes() > j)) {
							array_Notification_item.add(lista_minutos.get(i));
						}
				}	
			}
			maior = 0;
			
			// Same ordering pass for the hours bucket, using whole hours.
			for (int i = 0; i < lista_horas.size(); i++) {
				DateTime today = new DateTime(lista_horas.get(i).data);
				DateTime now = new DateTime (); 
				Duration duration = new Duration(today, now);		
					if (duration.getStandardHours() > maior) {
						maior = duration.getStandardHours();
					}				
			}	
			for (int j = 0; j <= maior; j++) {
				for (int i = 0; i < lista_horas.size(); i++) {
					DateTime today = new DateTime(lista_horas.get(i).data);
					DateTime now = new DateTime (); 
					Duration duration = new Duration(today, now);		
						if (duration.getStandardHours() == j || (j == maior && duration.getStandardHours() > j)) {
							array_Notification_item.add(lista_horas.get(i));
						}
				}	
			}
			
			// The first recent item carries the header and the count of the minute and hour groups
			// together. hasLastNotification is set here from whether any such item exists.
			hasLastNotification = array_Notification_item.size()>0;
			// The first recent item carries the "last" header. Its count covers both the minutes
			// and hours items, and it is taken before any day items are appended.
			if (array_Notification_item.size()>0) {
				array_Notification_item.get(0).first = true;
				array_Notification_item.get(0).header = getResources().getString(R.string.notificationLast);
				array_Notification_item.get(0).amountForTheFirst = array_Notification_item.size();
				hasLastNotification = true;
			}
			
			maior = 0;
			// Index at which the day group starts once it is appended. defineNotificationsLayout
			// relies on its header sitting there.
			int sizeOfFirstPart = array_Notification_item.size();
			for (int i = 0; i < lista_dias.size(); i++) {
				DateTime today = new DateTime(lista_dias.get(i).data);
				DateTime now = new DateTime (); 
				Duration duration = new Duration(today, now);		
					if (duration.getStandardDays() > maior) {
						maior = duration.getStandardDays();
					}				
			}	
			// Same ordering pass for day-old items, using whole days.
			for (int j = 0; j <= maior; j++) {
				for (int i = 0; i < lista_dias.size(); i++) {
					DateTime today = new DateTime(lista_dias.get(i).data);
					DateTime now = new DateTime (); 
					Duration duration = new Duration(today, now);		
						if (duration.getStandardDays() == j || (j == maior && duration.getStandardDays() > j)) {
							array_Notification_item.add(lista_dias.get(i));
						}
				}	
			}
			
			// The older group's header goes on its first item, with the count of day items only.
			if (lista_dias.size()>0) {
				array_Notification_item.get(sizeOfFirstPart).first = true;
				array_Notification_item.get(sizeOfFirstPart).header = getResources().getString(R.string.notificationBefore);
				array_Notification_item.get(sizeOfFirstPart).amountForTheFirst = lista_dias.size();
			}
		} catch (Exception e) {
			// Any exception here, such as a created date DateTime cannot parse, ends the method
			// and leaves the list as far as it was rebuilt.
			AppLogUtil.d("Otto", "oia o erro ae = "+e);
		}
	}
	
	// Looks up every row view once so later binds avoid repeated findViewById calls.
	protected void initNotificationsViewHolderViews (NotificationsViewHolder holder, View convertView) {
		holder.iv_foto = (ImageView) convertView.findViewById(R.id.iv_foto_mauricio_notification_item);
		holder.iv_imagem = (ImageView) convertView.findViewById(R.id.iv_imagem_mauricio_notification_item);
		holder.layoutImage = (RelativeLayout) convertView.findViewById(R.id.layoutPhoto);
		holder.tv_mensagem = (TextView) convertView.findViewById(R.id.tv_nome_mauricio_notification_item);
		holder.layoutNoti = (RelativeLayout) convertView.findViewById(R.id.layoutNotifications);
		holder.layoutNotiParent = (FrameLayout) convertView.findViewById(R.id.layoutNotificationsParent);
		holder.progressUser = (ProgressBar)convertView.findViewById(R.id.progressUserPhoto);
		holder.progress = (ProgressBar)convertView.findViewById(R.id.progressPhoto);
		holder.rl_header = (RelativeLayout) convertView.findViewById(R.id.rl_upper_mauricio_notification_item);
		holder.tv_header = (TextView) convertView.findViewById(R.id.tv_header_mauricio_notification_item);
		holder.iv_notif_recentes = (ImageView) convertView.findViewById(R.id.img_notif_recentes);
		holder.tv_quantidade = (TextView) convertView.findViewById(R.id.tv_quantidade_header_mauricio_notification_item);
		holder.rlPadding = (RelativeLayout) convertView.findViewById(R.id.layoutPadding);		
	}
	
	// Re-attaches both listeners on each bind, so a recycled row always acts on its current item.
	protected void configureViewHolderViews(View convertView, int position,	NotificationsViewHolder holder, final Notification_item item) {
		holder.iv_foto.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(ActivityBaseDefaultMaterial.this, TabPerfilMaterial.class);
				intent.putExtra("username", item.nome);
				startActivity(intent);
			}
		});
		holder.layoutNoti.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(TysdoServices.isOnline(ActivityBaseDefaultMaterial.this)){

					// Non-follow notifications open the task detail for the usertask owner, id and
					// number. Follow notifications open the sender's profile.
					if (!item.tipo.contains("follow")) {
						showDetailTask(item.destiny_username,item.idTask,item.number,"", 0);			
					}else{
						Intent intent = new Intent(ActivityBaseDefaultMaterial.this, TabPerfilMaterial.class);
						intent.putExtra("username", item.nome);
						startActivity(intent);							
					}

				}else{
					TysdoServices.callInternetDialog(ActivityBaseDefaultMaterial.this);
				}
			}
		});
	}
	
	// Colors and bolds the text before the first space. Example: "joao liked your task" spans
	// indexes 0..4, which covers "joao". Text with no space is styled whole; text starting with a
	// space gets an empty span.
	private SpannableString changeTextColor (String str,int id)  {
		int whereIsSpace = 0;
		for (int i = 0; i < str.length(); i++) {
			if (str.charAt(i) != ' ') 
			    whereIsSpace = whereIsSpace +1;
			
			else
				break;		
		}
	        SpannableString sb = new SpannableString(str);
	    	ForegroundColorSpan fcs = new ForegroundColorSpan(getResources().getColor(id));
		    StyleSpan bss = new StyleSpan(android.graphics.Typeface.BOLD); // Span to make text bold
		    sb.setSpan(fcs, 0 , whereIsSpace, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		    sb.setSpan(bss, 0 , whereIsSpace, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
	        return sb;
	}
	
	// Colors the whole string and bolds it only when hasBold is true.
	private SpannableString changeColor(String str, int id, boolean hasBold) {
		SpannableString sb = new SpannableString(str);
		ForegroundColorSpan fcs = new ForegroundColorSpan(getResources().getColor(id));
		StyleSpan bss = new StyleSpan(android.graphics.Typeface.BOLD); // Span to make text bold
		sb.setSpan(fcs, 0, str.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		if (hasBold) {
			sb.setSpan(bss, 0, str.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		}
		return sb;
	}
	
	// Online, it clears the list and restarts paging with a fresh request, just as opening the
	// drawer does. Offline, it only shows the connection dialog.
	protected void refreshNotifications() {
		
		if (TysdoServices.isOnline(ActivityBaseDefaultMaterial.this)) {

			notificationsAdapter.clearEntries();
			offSetNotification = 0;
			firstTimeNotification = true;
			notificationsAdapter.onScrollNext();
		}else {													
			TysdoServices.callInternetDialog(ActivityBaseDefaultMaterial.this);		
		}
		
	}

	// Does nothing once the layout, both drawers and the toggle are all set. Otherwise it finds
	// the drawers, sizes them and installs a new toggle as the drawer listener, replacing the one
	// built by initVariables.
	public void configureDrawer() {

			if (mDrawerLayout == null || mLeftDrawerView == null || mRightDrawerView == null || mDrawerToggle == null) {
				mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
				mLeftDrawerView = findViewById(R.id.left_drawer);
				mRightDrawerView = findViewById(R.id.right_drawer);
				
				int[] dim = Utils.getScreenInfo(this);
				// CarregarDimençoes do Drawer
				mLeftDrawerView.getLayoutParams().width = dim[0];
				// The left drawer takes the full first value from Utils.getScreenInfo and the
				// right drawer three quarters of it. Example: with 1080, the left is 1080 and the
				// right is 1080 - 270 = 810.
				mRightDrawerView.getLayoutParams().width = (dim[0] - (dim[0]/4));
				
				// ActionBarDrawerToggle ties together the the proper interactions
				// between the sliding drawer and the action bar app icon
				mDrawerToggle = new ActionBarDrawerToggle(this, /* host Activity */mDrawerLayout, /* DrawerLayout object */
								R.drawable.fundo, /* nav drawer image to replace 'Up' caret */
								R.string.drawer_open, /* "open drawer" description for accessibility */
								R.string.drawer_close /* "close drawer" description for accessibility */
				) {
				 // Only the left drawer resyncs the toggle indicator when it closes.
				 public void onDrawerClosed(View drawerView) {
					 if(drawerView.equals(mLeftDrawerView))
					 mDrawerToggle.syncState();
		        }
		        // Opening the notifications drawer logs a "Notifications" event. Opening the
		        // search drawer resyncs the toggle and logs "User Search".
		        public void onDrawerOpened(View drawerView) {
		        	if(drawerView.equals(mRightDrawerView)){
						Appboy.getInstance(ActivityBaseDefaultMaterial.this).logCustomEvent("Notifications");
		        	}
		        	
		        	if(drawerView.equals(mLeftDrawerView)){
					mDrawerToggle.syncState();
					Appboy.getInstance(ActivityBaseDefaultMaterial.this).logCustomEvent("User Search");
		        	}


		        }
		        public void onDrawerSlide(View drawerView, float slideOffset) {
		        }
			};

			// Set the drawer toggle as the DrawerListener
			mDrawerLayout.setDrawerListener(mDrawerToggle);
			}	
	
	}

	// Binds the adapter item at position: listeners, both images, an age label, optional xp text,
	// a veil over day-old rows and the group header when the item starts a group.
	protected void defineNotificationsLayout (View convertView, int position, NotificationsViewHolder holder) {
		
		SpannableStringBuilder sb = new SpannableStringBuilder();

		SpannableString ssMessage = new SpannableString("");
		SpannableString ssTime = new SpannableString("");
		SpannableString ssXp = new SpannableString("");

		final Notification_item item = (Notification_item) notificationsAdapter.getItem(position);
		if (item != null) {
			
			configureViewHolderViews (convertView, position, holder, item);
			
			ImageUtil.loadUrlCircularImage(this, item.URL_foto, item.URL_foto,"640", holder.iv_foto,holder.progressUser);

			// Follow notifications have no task image, so its container is hidden.
			if (!item.tipo.contains("follow")) {
				holder.layoutImage.setVisibility(View.VISIBLE);
				
				ImageUtil.loadUrlImageWithCallback(this, item.URL_imagem, holder.iv_imagem, holder.progress);
			}else {
				holder.layoutImage.setVisibility(View.GONE);
			}

			// The age label uses the largest whole unit below the next threshold. Example: 90
			// minutes shows "1h", 26 hours shows "1d", and day-old items also get hasDay set.
			DateTime today = new DateTime(item.data);
			DateTime now = new DateTime (); 
			Duration duration = new Duration(today, now);
			String timeMessage;
			if (duration.getStandardDays() < 1) {
				if (duration.getStandardHours() < 1) {
					timeMessage = String.valueOf(duration.getStandardMinutes())+"m";
				}else {
					timeMessage = String.valueOf(duration.getStandardHours())+"h";
				}
			}else {					
				timeMessage = String.valueOf(duration.getStandardDays())+"d";
				item.hasDay = true;
			}

			// points must be numeric text, since Integer.parseInt throws on anything else. Only
			// values 1 through 9 add a trailing dot and a green bold "+N xp"; 0, negatives and 10
			// or more end the time part without a dot and leave the xp empty.
			int points = Integer.parseInt(item.points);
			if (points > 0 && points < 10 && points != 0) {
				ssTime = changeColor("  "+getResources().getString(R.string.dot)+"  " +timeMessage+"  "+getResources().getString(R.string.dot)+"  ", R.color.notification_light_gray, false);	
				ssXp = changeColor("+"+item.points+" xp", R.color.notification_green, true);
			}else {					
				ssTime = changeColor("  "+getResources().getString(R.string.dot)+"  " +timeMessage+"  ", R.color.notification_light_gray, false);			
			}			
			// Rows one day old or more get a partly transparent white foreground over their
			// content.
			Drawable drawable;
			if (item.hasDay) {
				drawable = new ColorDrawable(0xAAffffff);				
			}else {					
				drawable = new ColorDrawable(android.R.color.transparent);				
			}
			
			holder.layoutNotiParent.setForeground(drawable);
			holder.rlPadding.setVisibility(View.GONE);
			// Only group-starting items show a header. The older-group header shows an icon
			// instead of a count and gets top padding when a recent group sits above it; the
			// recent-group header shows its count.
			if(item.first){
				holder.rl_header.setVisibility(View.VISIBLE);
				holder.tv_header.setText(item.header);
				if (item.amountForTheFirst >= 0) {
					holder.tv_quantidade.setText(String.valueOf(item.amountForTheFirst));
				}
				if (!item.header.equalsIgnoreCase(getResources().getString(R.string.notificationLast))) {
					holder.iv_notif_recentes.setVisibility(View.VISIBLE);
					holder.tv_quantidade.setVisibility(View.GONE);
					if (hasLastNotification) {
						holder.rlPadding.setVisibility(View.VISIBLE);
					}		
				}else {					
					holder.iv_notif_recentes.setVisibility(View.GONE);
					holder.tv_quantidade.setVisibility(View.VISIBLE);
					holder.rlPadding.setVisibility(View.GONE);
				}
			}else {
				holder.rl_header.setVisibility(View.GONE);
			}

				// The final text is the message with its first word styled, then the time part,
				// then the xp part.
				ssMessage = changeTextColor(item.mensagem, R.color.blue_bar);		
				
				sb.append(ssMessage).append(ssTime).append(ssXp);
				
				holder.tv_mensagem.setText(sb);
	}
}

	
	// Parses a user-search response into a new array_ItensFriends. It does not touch the adapter.
	protected void getData(String resposta) {		
		
		try {
			
			JSONObject json_full = new JSONObject(resposta);
			JSONArray jarray = json_full.getJSONArray("items");
			array_ItensFriends = new ArrayList<ItensFriends>();

			for (int i = 0; i < jarray.length(); i++) {
				ItensFriends newItem = new ItensFriends();
				
				JSONObject item_obj = jarray.getJSONObject(i);
				
				// following, name, lastname, username and pictures at indexes 0 to 3 are all
				// required. A missing one throws, and the catch keeps only the items parsed before
				// it.
				newItem.following = item_obj.getBoolean("following");
				
				JSONObject user = item_obj.getJSONObject("user");
				
				newItem.nome = user.getString("name");
				newItem.user_lastname = user.getString("lastname");
				newItem.username = user.getString("username");
				
				JSONArray pictures = user.getJSONArray("picture");
				
				newItem.photo_normal = pictures.getJSONObject(0).getString("normal");
				newItem.photo_small = pictures.getJSONObject(1).getString("small");
				newItem.photo_thumb = pictures.getJSONObject(2).getString("thumb");
				newItem.photo_mini = pictures.getJSONObject(3).getString("mini");
				
				array_ItensFriends.add(newItem);					
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	// Looks up the views of one search row once, for reuse through the holder.
	protected void initSearchViewHolderViews(View convertView, SearchViewHolder holder) {		
		holder.imgPhotos = (ImageView)convertView.findViewById(R.id.img_amigo_photo);
		holder.progressUser = (ProgressBar)convertView.findViewById(R.id.progressUserPhoto);
		holder.rowLayout = (LinearLayout) convertView.findViewById(R.id.layout_1);
		holder.tvUsername = (TextView)convertView.findViewById(R.id.txt_tysdofriend_username);
		holder.tvName = (TextView)convertView.findViewById(R.id.txt_tysdofriend_name);
		holder.btnFollow = (Button)convertView.findViewById(R.id.btn_follow_tysdoList);
	}
	
	// The photo and the whole row both open the user's profile. The follow button runs the follow
	// request only when online.
	private void configureSearchViewHolderViews (View convertView, int position, final SearchViewHolder holder, final ItensFriends itens) {
		
		holder.imgPhotos.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ActivityBaseDefaultMaterial.this, TabPerfilMaterial.class);
				intent.putExtra("username", itens.username);
				startActivity(intent);									
			}
		});
		holder.rowLayout.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ActivityBaseDefaultMaterial.this, TabPerfilMaterial.class);
				intent.putExtra("username", itens.username);
				startActivity(intent);									
			}
		});	
		// The current following state is sent, so the same button follows or unfollows.
		holder.btnFollow.setOnClickListener(new OnClickListener() {
			public void onClick(View v)	{
				if(TysdoServices.isOnline(ActivityBaseDefaultMaterial.this)){
					showFollowTask(holder.btnFollow, itens, itens.username,session.getToken(),itens.following);				
				}else{
					TysdoServices.callInternetDialog(ActivityBaseDefaultMaterial.this);
				}
			}
		});	
	
	}
	
	// Binds the friends adapter item at position. A null item leaves the row unchanged.
	public void defineSearchLayout(View convertView, int position, SearchViewHolder holder) {
		
		final ItensFriends itens = (ItensFriends) friendsAdapter.getItem(position);
		if (itens != null) {

			configureSearchViewHolderViews(convertView, position, holder, itens);

			ImageUtil.loadUrlCircularImage(this, itens.photo_normal, itens.photo_small,"640", holder.imgPhotos,holder.progressUser);
			holder.tvUsername.setText("@" + Utils.shortString(itens.username,getResources().getInteger(R.integer.username_size_friends)));

			String auxString;
			// A name equal to the text "null" shows as empty, which also covers a null field.
			// Otherwise the name, a space and the last name are shown, with a "null" last name
			// left out. Example: "Ana" with a null last name gives "Ana ", which is then shortened
			// to name_size_friends.
			auxString = String.valueOf(  ( String.valueOf(itens.nome).equalsIgnoreCase("null") ? "" : (String.valueOf(itens.nome)+" "+( String.valueOf(itens.user_lastname).equalsIgnoreCase("null") ? "" : String.valueOf(itens.user_lastname)) ) )   );
			holder.tvName.setText(Utils.shortString(auxString,getResources().getInteger(R.integer.name_size_friends)));

			// Text and background both follow itens.following, which showFollowTask updates after
			// a successful request.
			holder.btnFollow.setText(itens.following ? getResources().getString(R.string.btnSeguindo) : getResources().getString(R.string.btnSeguir));
			holder.btnFollow.setBackgroundDrawable(itens.following ? getResources().getDrawable(R.drawable.botao_seguindo) : getResources().getDrawable(R.drawable.botao_seguir));

			// The user's own row hides the follow button but keeps its space, so rows stay
			// aligned.
			if (itens.username.equalsIgnoreCase(session.getUsername())) {
				holder.btnFollow.setVisibility(View.INVISIBLE);				
			}else {
				holder.btnFollow.setVisibility(View.VISIBLE);	
			}
		}

	}

	// Every selection is logged as the configuration screen before dispatch. A title matching none
	// of the branches does nothing more.
	private void showPopupMenu(MenuItem item) {
		
		//Google Analytics
		Tracker easyTracker = EasyTracker.getInstance(this);
		easyTracker.set("&cd", "Screen: Configuration");
		easyTracker.send(MapBuilder.createAppView().build());
		//Appboy Tracking
		Appboy.getInstance(this).logCustomEvent("Screen: Configuration");
		
		String title = item.getTitle().toString();
		if (title.equalsIgnoreCase(getResources().getString(R.string.btnCompartilhamento))) {
			onbtnCompartilhamentoClick(null);
		}
		else
		if (title.equalsIgnoreCase(getResources().getString(R.string.btnPoliticaPrivacidade))) {
			onbtnPoliticaClick(null);
		}
		else
		if (title.equalsIgnoreCase(getResources().getString(R.string.btnTermos))) {
			onbtnTermosClick(null);
		}
		else
		if (title.equalsIgnoreCase(getResources().getString(R.string.btnSuporte))) {
			onbtnSuporteClick(null);
		}
		else
		if (title.equalsIgnoreCase(getResources().getString(R.string.btnSair))) {
			onbtnSairClick(null);
		}
		
		else
			if (title.equalsIgnoreCase(getResources().getString(R.string.btnNoticias))) {
				Intent intent = new Intent(ActivityBaseDefaultMaterial.this,FeedFragmentActivityMaterial.class);
				startActivity(intent);
			}
		
	}
	
	// Choosing the friends entry sets mural type 1 and any other entry sets 0. Either way a
	// broadcast with the CHANGE action is sent so registered receivers can react to the new type.
	private void showBtnTypePopupMenu(View v) {
		PopupMenu popupMenu = new PopupMenu(this, v);
		popupMenu.getMenuInflater().inflate(R.menu.popupmenu_mural_type, popupMenu.getMenu());
		popupMenu.setOnMenuItemClickListener(new OnMenuItemClickListener() {
			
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
	
	// Shows the terms page in a TysdoDialog. Its listener ignores both completion and error.
	public void onbtnTermosClick(View v) {
		final TysdoDialog mDialog = new TysdoDialog(this,getResources().getString(R.string.urlTerms), new TysdoDialog.OAuthDialogListener() {
					@Override
					public void onComplete(String code) {

					}

					@Override
					public void onError(String error) {
					}
				});
		mDialog.show();
	}

	// Same as the terms dialog, but loads the privacy policy URL.
	public void onbtnPoliticaClick(View v) {
		final TysdoDialog mDialog = new TysdoDialog(this,getResources().getString(R.string.urlPolitica), new TysdoDialog.OAuthDialogListener() {
					@Override
					public void onComplete(String code) {

					}

					@Override
					public void onError(String error) {
					}
				});
		mDialog.show();
	}
	
	// Logout always goes through the confirmation dialog in callSairDialog.
	public void onbtnSairClick(View v) {
		this.callSairDialog();
	}
	
	
	public void onbtnSuporteClick(View v) {
		Intent intent = new Intent(this,FeedbackFragmentActivityMaterial.class);
		startActivity(intent);
	}

	public void onbtnCompartilhamentoClick(View v) {
		Intent intent = new Intent(this,ActivityCompartilhamentoMaterial.class);
		startActivity(intent);
	}
	
	// Builds a non-cancelable alert stored in dialog_Erro. Its button dismisses through that
	// field, so it closes whichever dialog was stored last.
	private void alertFacebookNotLoged() {

		final AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setCancelable(false);
		builder.setTitle(getResources().getString(R.string.fbNotLoggedTitle));
		builder.setMessage(getResources().getString(R.string.fbNotLoggedText));
		builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				dialog_Erro.dismiss();
			}
		});

		dialog_Erro = builder.create();
		dialog_Erro.show();
	}

	// Confirming logs the logout, clears the session, restarts at the initial screen and finishes
	// this one. Declining only closes the dialog.
	private void callSairDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		builder.setCancelable(false);
		builder.setTitle(getResources().getString(R.string.dialogSairTitle));
		builder.setMessage(getResources().getString(R.string.dialogSairText));
		builder.setPositiveButton(getResources().getString(R.string.commentDialogYes), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				
				//Google Analytics
				Tracker easyTracker = EasyTracker.getInstance(ActivityBaseDefaultMaterial.this);
				easyTracker.set("&ec", "Action"); //Category
				easyTracker.set("&ea", "User logged out"); //Action
				easyTracker.set("&el", "Event: User logged out"); //Label
				easyTracker.send(new HitBuilders.EventBuilder()
				.setCategory("Action") // Event category (required)
				.setAction("User logged out")  // Event action (required)
				.setLabel("Event: User logged out")   // Event label
				.build());
				//Appboy Tracking
				Appboy.getInstance(ActivityBaseDefaultMaterial.this).logCustomEvent("Event: User logged out");
			
				session.userLoggOff();
				Intent intent = new Intent(ActivityBaseDefaultMaterial.this,ActivityInicial.class);
				// NEW_TASK with CLEAR_TOP, plus NO_HISTORY on the initial screen, so it is not
				// kept on the back stack once the user leaves it.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				startActivity(intent);
				finish();
				dialog_Erro.dismiss();
				// Drops the layouts held in static fields of the three tab classes, since those
				// outlive this activity.
				TabMural.layout = null;
				TabPerfilUser.layout = null;
				TabMarketplaces.layout = null;
			}
		});
		builder.setNegativeButton(getResources().getString(R.string.commentDialogNo), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				dialog_Erro.dismiss();
			}
		});
		
		dialog_Erro = builder.create();
		dialog_Erro.show();
	}	

	// Opens task detail with the given extras, marking the caller as "Notification" and passing an
	// empty json_detail.
	private void showDetailTask(String userName,String idTask,String number,String loc,int position ) {

		Intent intent = new Intent(this,ActivityDetailTaskMaterial.class);
		intent.putExtra("idTask", idTask);
		intent.putExtra("username", userName);
		intent.putExtra("number", number);
		intent.putExtra("loc", loc);
		intent.putExtra("pos", position);
		
		intent.putExtra("parent", "Notification");
		intent.putExtra("json_detail", "");
		startActivity(intent);
	}
	
	// Runs a FollowTask for one search row. Before the request the button shows the opposite state
	// and is disabled; afterwards it is re-enabled and updated from the returned status code.
	private void showFollowTask(final Button btnFollow, final ItensFriends itens, final String userName, String auth_token, boolean isFollowing) {
		
		FollowTask task = new FollowTask(this, userName, auth_token, isFollowing) {
			
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// The background flips ahead of the result. itens.following is not changed until a
				// success code arrives.
				btnFollow.setBackgroundDrawable(itens.following ? getResources().getDrawable(R.drawable.botao_seguir) : getResources().getDrawable(R.drawable.botao_seguindo));
				btnFollow.setEnabled(false);
			}
			
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				
				btnFollow.setEnabled(true);
				
				// TysdoServices.onlyCode pulls the numeric status out of the raw result.
				int codeStatus = TysdoServices.onlyCode(result);

				// 6000 means now following and 6001 means not following. 6002, 0, 2002, 2004 and
				// 2015 show a toast and restore the background from the unchanged following state.
				// Any other code leaves the flipped background and the old text.
				switch (codeStatus) {
				case 6000:
					btnFollow.setText(getResources().getString(R.string.btnSeguindo));
					btnFollow.setBackgroundDrawable(getResources().getDrawable(R.drawable.botao_seguindo));
					itens.following = true;
					break;
				case 6001:
					btnFollow.setText(getResources().getString(R.string.btnSeguir));
					btnFollow.setBackgroundDrawable(getResources().getDrawable(R.drawable.botao_seguir));
					itens.following = false;
					break;
				case 6002:
					Toast.makeText(getApplicationContext(),getResources().getString(R.string.followYourself), Toast.LENGTH_SHORT).show();
					btnFollow.setBackgroundDrawable(itens.following ? getResources().getDrawable(R.drawable.botao_seguindo) : getResources().getDrawable(R.drawable.botao_seguir));
					break;
				case 0:
					Toast.makeText(getApplicationContext(),getResources().getString(R.string.followError), Toast.LENGTH_SHORT).show();
					btnFollow.setBackgroundDrawable(itens.following ? getResources().getDrawable(R.drawable.botao_seguindo) : getResources().getDrawable(R.drawable.botao_seguir));
					break;
				case 2002:
					Toast.makeText(getApplicationContext(),getResources().getString(R.string.followUserBlocked), Toast.LENGTH_SHORT).show();
					btnFollow.setBackgroundDrawable(itens.following ? getResources().getDrawable(R.drawable.botao_seguindo) : getResources().getDrawable(R.drawable.botao_seguir));
					break;
				case 2004:
					Toast.makeText(getApplicationContext(),getResources().getString(R.string.followBlank), Toast.LENGTH_SHORT).show();
					btnFollow.setBackgroundDrawable(itens.following ? getResources().getDrawable(R.drawable.botao_seguindo) : getResources().getDrawable(R.drawable.botao_seguir));
					break;
				case 2015:
					Toast.makeText(getApplicationContext(),getResources().getString(R.string.followNaoLogado), Toast.LENGTH_SHORT).show();
					btnFollow.setBackgroundDrawable(itens.following ? getResources().getDrawable(R.drawable.botao_seguindo) : getResources().getDrawable(R.drawable.botao_seguir));
					break;
				}
			}			
		};

		task.execute();
	}

}
