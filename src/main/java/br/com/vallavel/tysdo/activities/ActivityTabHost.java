/*
 * Builds the app's main tabbed screen: a ViewPager with the TabMuralModificado, TabMarketplaces
 * and TabPerfilUser pages, inside a drawer layout whose left drawer holds a paged friends list and
 * whose right drawer holds a paged notification list. onCreate wires things in a fixed order:
 * initVariables creates the handler and adapters, checkIfLogged sends logged-out users away and
 * starts GCM registration, then the layout is inflated, views are found, listeners are set and
 * adapters are attached. Both lists load pages in AsyncTasks that read shared offset fields and
 * advance them after a full batch, and pull-to-refresh resets those offsets. The selected page
 * index in tab decides what the search button and Back do, while the lifecycle callbacks open and
 * close the Appboy session and slide-up registration.
 */
package br.com.vallavel.tysdo.activities;

import br.com.vallavel.tysdo.constants.ConstantsTysdo;
import android.annotation.SuppressLint;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import br.com.vallavel.tysdo.CustomSlideupManagerListener;
import br.com.vallavel.tysdo.LoginWithFacebook;
import br.com.vallavel.tysdo.R;
import br.com.vallavel.tysdo.TysdoServices;
import br.com.vallavel.tysdo.app.TysdoApplication;
import br.com.vallavel.tysdo.fragments.BottomMenuFragment;
import br.com.vallavel.tysdo.fragments.TabMarketplaces;
import br.com.vallavel.tysdo.fragments.TabMuralModificado;
import br.com.vallavel.tysdo.fragments.TabPerfilUser;
import br.com.vallavel.tysdo.itens.ItensFriends;
import br.com.vallavel.tysdo.itens.Notification_item;
import br.com.vallavel.tysdo.listadapters.ListAdapterFriends;
import br.com.vallavel.tysdo.listadapters.ListAdapterNotificacao;
import br.com.vallavel.tysdo.utils.Utils;

import ca.weixiao.widget.InfiniteScrollListView;

import com.adsmovil.adsmovilSdk.Adsmovil;
import com.appboy.Appboy;
import com.appboy.ui.slideups.AppboySlideupManager;
import com.astuetz.PagerSlidingTabStrip;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.vallavel.framework.utils.MyUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

/**
 * Implements OnRefreshListener so the PullToRefreshLayout set up at the end of onCreate calls
 * onRefreshStarted. The suppressed lint checks match the layouts inflated with a null parent in
 * getCustomTabView and createTabView, and the anonymous Handler subclass in initVariables.
 */
@SuppressLint({ "InflateParams", "HandlerLeak" })
public class ActivityTabHost extends ActivityBaseDefault implements
		OnRefreshListener {

	private PullToRefreshLayout mPullToRefreshLayout;
	// Set in onStart when Appboy reports a new session. It is consumed in onResume, which runs
	// after onStart, so the slide-up refresh is requested once per new session.
	private boolean mRefreshData = false;

	private ImageLoader imageLoader;

	// Request code handed to the Play Services error dialog in checkPlayServices.
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

	public static final String EXTRA_MESSAGE = "message";
	// The registration id, app version and username are stored together by storeRegistrationId and
	// read back together by getRegistrationId.
	public static final String PROPERTY_REG_ID = "registration_id";
	private static final String PROPERTY_APP_VERSION = "appVersion";
	// Stores the username the id was registered for, so an id saved for another logged-in user
	// counts as missing and triggers a new registration.
	private static final String PROPERTY_USERNAME = "username_push";
	// Number of pager pages, used by the adapter's count. It is also passed to
	// setOffscreenPageLimit; a limit of 3 keeps up to three pages alive on each side of the
	// current one, so with three pages none is destroyed while swiping.
	private final static int LIST_SIZE = 3;

	private Button btnFacebook;
	private Button btnContacts;

	private LinearLayout loadingFriends;

	private RelativeLayout rlSad;
	
	// sender id
	private static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

	public static final String TAG = "GCMDemo";

	private Context context;
	private GoogleCloudMessaging gcm;

	// Filled from preferences in checkIfLogged and overwritten by the background registration.
	// sendRegistrationIdToBackend reads this field, not a parameter, so it must be assigned before
	// that call.
	private String regid;

	private PagerSlidingTabStrip tabs;
	private static ViewPager pager;
	
	private LoginWithFacebook fbLogin;
	
	// Static reference to the latest created instance, assigned first thing in onCreate and used
	// by finishView.
	public static ActivityBaseDefault activity;
	
	// Found in initViews; hideFragment and showFragment animate it in and out.
	public static BottomMenuFragment bmfragment;

	private Handler handler;

	// Debounce counter for the search box: afterTextChanged raises it and each message handled by
	// handler lowers it.
	protected int count = 0;

	// Index of the selected page: 0 at start, then updated by onPageSelected. It is read by
	// onBackPressed and the search button.
	private int tab = 0; 

	public static boolean loadedMural = false;
	private LocalActivityManager mLocalActivityManager;
	


	// Lets other code close this screen without holding its own reference. If no instance has been
	// created yet, it does nothing.
	public static void finishView(){
		if(activity != null)
			activity.finish();
	}

	@Override
	public void onBackPressed() {
		// On the profile tab with the inline search open, Back clears any text and restores the
		// search button and title instead of leaving. Only otherwise does it leave the screen.
		if(tab == 2 && edtSearchContainer.getVisibility()== View.VISIBLE){
			if(searchBox.getText().toString().length()>0){
				searchBox.setText("");
			}

			edtSearchContainer.setVisibility(View.GONE);
			btnSearch.setVisibility(View.VISIBLE);
			titleTV.setVisibility(View.VISIBLE);
		}else{
			// Both the memory cache and the disc cache of the shared ImageLoader are emptied
			// before the default Back handling runs.
			imageLoader.clearMemoryCache();
			imageLoader.clearDiscCache();
			super.onBackPressed();
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_mural_exit, menu);
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Assigned before anything else, so finishView can reach this instance even while the rest
		// of onCreate is still running.
		activity = this;

		// Runs before setContentView. It creates the handler, the Facebook login helper, the
		// LocalActivityManager and both list adapters, which configureViews, setAdapters and
		// dispatchCreate below depend on.
		initVariables();

		session.setTipoMural(1); // define o mural para o Home
		
		// May start the onboarding or initial activity, but onCreate carries on and still builds
		// this screen afterwards.
		checkIfLogged();
		
		setContentView(R.layout.activity_tab_host_material);
		
		// Has to follow setContentView, because every findViewById in initViews needs the inflated
		// layout.
		initViews();
		
		mDrawerLayout
		.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
		mDrawerLayout.setDrawerListener(mDrawerToggle);

		Adsmovil.trackApplication(2928L, getApplicationContext());

		// Forwards the saved state to the LocalActivityManager created in initVariables.
		mLocalActivityManager.dispatchCreate(savedInstanceState);

		pager = (ViewPager) findViewById(R.id.pager);

		tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		pager.setAdapter(new ScreenSlidePagerAdapter(getSupportFragmentManager()));
		tabs.setViewPager(pager);
		// tab is still 0 here, so the pager opens on the TabMuralModificado page.
		pager.setCurrentItem(tab);
		// The listener is set on the tab strip, which passes page events on to it, so
		// mPageChangeListener keeps tab in step with swipes and taps.
		tabs.setOnPageChangeListener(mPageChangeListener);

		pager.setOffscreenPageLimit(LIST_SIZE);
		
		// configureViews attaches listeners to views found by initViews. setAdapters needs both
		// those views and the adapters from initVariables, so the two calls must stay after both.
		configureViews();
		setAdapters();

		// Matches what onPageSelected does for page 0, because onPageSelected is not called for
		// the initial page.
		changeActionBarLeftViewStatus(btnType);

		//inicia o Pull to Refresh
	    mPullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.ptr_layout);

        // We can now setup the PullToRefreshLayout
        ActionBarPullToRefresh.from(this)
                // We need to tell the PullToRefreshLayout which views can be pulled
        		.theseChildrenArePullable(R.id.left_drawer,R.id.lv_ultimas_mauricio_notification)
                .listener(this)
                .setup(mPullToRefreshLayout);

	}


	@Override
	protected void onResume() {
		super.onResume();

		// Register the slide-up UI with the Activity. It will automatically display newly-received
		// in-app messages when they're available.
		AppboySlideupManager.getInstance().registerSlideupManager(this);

		// onStart has already run by now, so a session opened there is seen here and the flag is
		// cleared after one refresh request.
		if (mRefreshData) {
			Appboy.getInstance(this).requestSlideupRefresh();
			mRefreshData = false;
		}

		// A fresh CustomSlideupManagerListener is installed on every resume, bound to this
		// activity.
		final AppboySlideupManager slideupManager = AppboySlideupManager.getInstance();
		CustomSlideupManagerListener listener = new CustomSlideupManagerListener(this);
		slideupManager.setCustomSlideupManagerListener(listener);

		// Repeats the Play Services check on each resume. If the error cannot be resolved by the
		// user, the check finishes this activity.
		checkPlayServices();
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Unregister the slide-up UI from this Activity. No slide-ups will be displayed.
		AppboySlideupManager.getInstance().unregisterSlideupManager(this);
	}

	@Override
	public void onStop(){
		super.onStop();
		// If your Activity does not inherit from AppboyListActivity, AppboyFragmentActivity, or AppboyFragmentListActivity 
		// the following call is necessary to see Appboy in-app Messages or to perform automatic session rollover. 
		Appboy.getInstance(this).closeSession(this);
	}


	@Override
	protected void onStart() {
		super.onStart();

		// If your Activity does not inherit from AppboyListActivity, AppboyFragmentActivity, or AppboyFragmentListActivity 
		// the following call is necessary to see Appboy in-app Messages or to perform automatic session rollover. 
		boolean newSession = Appboy.getInstance(this).openSession(this);

		// openSession returns true only for a new session; the refresh it needs is requested later
		// in onResume.
		if(newSession){
			mRefreshData = true;
		}

		// configureDrawer runs on every start, not only on creation.
		configureDrawer();
		
	}

	// Looks up the views this subclass adds to the layout, after the base class has found its own.
	@Override
	protected void initViews() {
		super.initViews();
		
		loadingLayout = (LinearLayout) findViewById(R.id.loadingLayout);

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

		friendsListView = (InfiniteScrollListView) this
				.findViewById(R.id.friends_lv);

		notificationsListView = (InfiniteScrollListView) this
				.findViewById(R.id.lv_ultimas_mauricio_notification);

		loadingFriends = (LinearLayout) findViewById(R.id.loadingFriends);

		bmfragment = (BottomMenuFragment) getSupportFragmentManager()
				.findFragmentById(R.id.fragment_bottom_menu);
		
		btnFacebook = (Button) findViewById(R.id.btn_facebook);

		btnContacts = (Button) findViewById(R.id.btn_contacts);

		rlSad = (RelativeLayout) findViewById(R.id.sad_container);
	}
 
	@Override
	protected void configureViews() {
		super.configureViews();
				
		// Only afterTextChanged acts. Each edit feeds the debounce counter that handler's
		// handleMessage reads.
		searchBox.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {				
			}

			@Override
			public void afterTextChanged(Editable s) {
				// the empty message reaches handleMessage after the delay, debouncing the search
				count++;
				handler.postDelayed(null, 2000);
			}
		});


		// Clearing the box fires afterTextChanged as well, so an emptied search goes through the
		// same debounce path as typing.
		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(searchBox.getText().toString().length()>0){
					searchBox.setText("");
				}
			}
		});
		
		btnFacebook.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With a stored Facebook token, the user goes straight to the Facebook friends
				// screen. Without one, fbLogin runs first and its afterLoginSuccess opens the same
				// screen with the same request code 123.
				if(!session.getFbToken().equalsIgnoreCase("")){
					Intent intent = new Intent(ActivityTabHost.this,
							ActivityOnboardingFriendsFacebookMaterial.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("isMural", false);
					ActivityTabHost.this.startActivityForResult(intent, 123);
				}else{
					fbLogin.loginWithFacebook();
				}
			}
		});

		// Opens the contacts friends screen with the same flags, extra and request code 123 used
		// for the Facebook path.
		btnContacts.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ActivityTabHost.this,
						ActivityOnboardingFriendsContactsMaterial.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("isMural", false);
				ActivityTabHost.this.startActivityForResult(intent, 123);
			}
		});

		btnSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				System.out.println("onClick tab? " + tab);
				// The action depends on the page: on profile it opens the inline search box, on
				// marketplaces it starts a separate search activity, and on the wall it logs a
				// screen view and toggles the left drawer.
				if(tab == 2){
					edtSearchContainer.setVisibility(View.VISIBLE);
					btnSearch.setVisibility(View.GONE);
					titleTV.setVisibility(View.GONE);
				} else if (tab == 1){
					Intent intent = new Intent(ActivityTabHost.this, MarketplacesTasksSearchMaterial.class);
					ActivityTabHost.this.startActivity(intent);
				} else {
					// Sends the "Screen: User Search" screen view to Google Analytics and logs the
					// same name as an Appboy custom event.
					Tracker easyTracker = EasyTracker.getInstance(ActivityTabHost.this);
					easyTracker.set("&cd",
							"Screen: User Search");
					// MapBuilder.createAppView() is used for Screenviews.
					easyTracker.send(MapBuilder.createAppView().build());

					Appboy.getInstance(ActivityTabHost.this).logCustomEvent("Screen: User Search");

					// The right drawer is closed first, so the left drawer never ends up open
					// beside it. The left one is then toggled, and onRefreshStarted treats it as
					// the friends list.
					if(mDrawerLayout.isDrawerOpen(mRightDrawerView)){
						mDrawerLayout.closeDrawer(mRightDrawerView);
					}

					if (mDrawerLayout.isDrawerOpen(mLeftDrawerView)) {
						mDrawerLayout.closeDrawer(mLeftDrawerView);
					} else {
						mDrawerLayout.openDrawer(mLeftDrawerView);
					}	
				}
			}
		});
	}

	@Override
	protected void initVariables() {
		super.initVariables();
		

		/** Create a new handler variable.
		 * It will run in the main UI thread
		 * and has access to the UI controls.	 */
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg)   
			{
				// Each handled message takes one off count, and the profile search runs only when
				// count reaches zero. For example, three quick edits raise count to 3; the first
				// two messages bring it to 2 and 1 and do nothing, and the third calls
				// TabPerfilUser.refreshData with the current text and hides the keyboard.
				count--;
				if(count == 0){
					TabPerfilUser.refreshData(searchBox.getText().toString());
					MyUtils.hideKeyboard(getApplicationContext(), searchBox);
				}
			}
		};

		// On success the friends-from-Facebook screen opens exactly as from btnFacebook. On error,
		// only a toast is shown.
		fbLogin = new LoginWithFacebook(ActivityTabHost.this,
				new LoginWithFacebook.LoginWithFacebookListener() {

					@Override
					public void afterLoginSuccess() {
						Intent intent = new Intent(ActivityTabHost.this,
								ActivityOnboardingFriendsFacebookMaterial.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("isMural", false);
						ActivityTabHost.this.startActivityForResult(intent, 123);
					}

					@Override
					public void afterLoginError() {
						Toast.makeText(ActivityTabHost.this,
								getResources().getString(R.string.toast_Erro),
								Toast.LENGTH_SHORT).show();
					}
				});
		
		imageLoader = ImageLoader.getInstance();

		mLocalActivityManager = new LocalActivityManager(this, false);

		// The friends adapter calls onScrollNext when the list needs another page, and it calls
		// getInfiniteScrollListView to build each row.
		friendsAdapter = new ListAdapterFriends(getApplicationContext(),
				new ListAdapterFriends.FriendsNewPageListener() {

					@Override
					public void onScrollNext() {
						new AsyncTask<Void, Void, List<ItensFriends>>() {

							@Override
							protected void onPreExecute() {
								// The adapter is locked in onPreExecute while a page loads;
								// onPostExecute and onCancelled then always end with
								// notifyEndOfList or notifyHasMore.
								friendsAdapter.lock();
								loadingFriends.setVisibility(View.VISIBLE);
							}

							@Override
							protected List<ItensFriends> doInBackground(
									Void... params) {
								List<ItensFriends> result = new ArrayList<ItensFriends>();
								// The query text and page offset go in the URL, so the server
								// picks the page; the auth token travels in the POST body.
								String url = ConstantsTysdo.URL + "/users/search.json?query="
										+ queryFriends
										+ "&offset="
										+ offSetFriends + "&followers=1";
								List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(
										1);
								nameValuePair
										.add(new BasicNameValuePair(
												"auth_token", session
														.getToken()));

								TysdoServices.postRequest(url, nameValuePair);

								// getData parses the response left in TysdoServices.aux by
								// postRequest and fills array_ItensFriends. At most
								// SEVER_SIDE_BATCH_SIZE entries are then copied from its start
								// into the result.
								getData(TysdoServices.aux);
								for (int i = 0; i < SEVER_SIDE_BATCH_SIZE
										&& array_ItensFriends.size() > 0
										&& i < array_ItensFriends.size(); i++) {
									result.add(array_ItensFriends.get(i));
								}
								// Clearing the shared array after copying keeps the next page from
								// reusing these entries.
								array_ItensFriends.clear();

								return result;
							}

							@Override
							protected void onPostExecute(
									List<ItensFriends> result) {
								// Runs on every completion, so a pull-to-refresh that triggered
								// this load stops its indicator whatever the result.
								mPullToRefreshLayout.setRefreshComplete();
								if (!isCancelled()
										&& result != null
										&& !result.isEmpty()) {
									friendsAdapter.addEntriesToBottom(result);
									// A page shorter than the batch size marks the end of the
									// list. A full page moves the offset on by SEVER_SIDE_BATCH_SIZE,
									// for example from 0 to 20, for the next request.
									if (result.size() < SEVER_SIDE_BATCH_SIZE) {
										friendsAdapter.notifyEndOfList();
									} else {
										offSetFriends += SEVER_SIDE_BATCH_SIZE;
										friendsAdapter.notifyHasMore();
									}
									loadingFriends.setVisibility(View.GONE);
								} else {
									// An empty or null result ends the list, and the offset is
									// left where it was.
									friendsAdapter.notifyEndOfList();
									loadingFriends.setVisibility(View.GONE);
								}
							}

							@Override
							protected void onCancelled() {
								// Cancelling ends the list rather than leaving the adapter waiting
								// for more.
								friendsAdapter.notifyEndOfList();
								loadingFriends.setVisibility(View.GONE);
							}
						}.execute();
					}

					@Override
					public View getInfiniteScrollListView(int position,
							View convertView, ViewGroup parent) {
						SearchViewHolder holder;

						// Standard view-holder reuse: the row is inflated and its holder filled
						// only once, and later recycled rows take the holder from their tag.
						if (convertView == null) {
							LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
							convertView = inflater.inflate(
									R.layout.item_search_tysdo, parent, false);

							holder = new SearchViewHolder();

							// inicializa cada uma das view do holder
							initSearchViewHolderViews(convertView, holder);

							// guarda a tag no holder
							convertView.setTag(holder);
						} else {
							holder = (SearchViewHolder) convertView.getTag();
						}

						// definir o layout do item da lista
						defineSearchLayout(convertView, position,
								(SearchViewHolder) holder);

						return convertView;
					}
				});

		notificationsAdapter = new ListAdapterNotificacao(
				getApplicationContext(),
				new ListAdapterNotificacao.NotificationNewPageListener() {

					@Override
					public void onScrollNext() {
						try {
							// Online: one page loads in the background. Offline: the branch below
							// runs.
							if(TysdoServices.isOnline(ActivityTabHost.this)){
								new AsyncTask<Void, Void, List<Notification_item>>() {

									@Override
									protected void onPreExecute() {
										notificationsAdapter.lock();
										// The empty-state container is hidden while loading and
										// shown again only if the first page comes back empty.
										rlSad.setVisibility(View.GONE);
									}

									@Override
									protected List<Notification_item> doInBackground(
											Void... params) {									

										List<Notification_item> result = new ArrayList<Notification_item>();								
										getNotificationsData();

										// Unlike the friends list, the offset is applied here to
										// the locally held array. For example, with
										// offSetNotification 20, a batch size of 20 and 45
										// entries, i runs from 20 to 39 and 20 items are returned;
										// with 30 entries, only the 10 from 20 to 29 are returned.
										for(int i = 0 + offSetNotification; i < SEVER_SIDE_BATCH_SIZE + offSetNotification && array_Notification_item.size() > 0 && i < array_Notification_item.size(); i++){
											result.add(array_Notification_item.get(i));							
										}
										array_Notification_item.clear();

										return result;
									}

									@Override
									protected void onPostExecute(
											List<Notification_item> result) {
										mPullToRefreshLayout.setRefreshComplete();
										if (!isCancelled() && result != null
												&& !result.isEmpty()) {
											notificationsAdapter
											.addEntriesToBottom(result);
											if (result.size() < SEVER_SIDE_BATCH_SIZE) {
												notificationsAdapter
												.notifyEndOfList();									
											} else {
												// Same rule as the friends list: a full page moves
												// the offset on by SEVER_SIDE_BATCH_SIZE, and a
												// shorter one ends the list.
												offSetNotification += SEVER_SIDE_BATCH_SIZE;
												notificationsAdapter
												.notifyHasMore();
											}
											loadingLayout.setVisibility(View.GONE);
										} else {
											notificationsAdapter
											.notifyEndOfList();
											loadingLayout.setVisibility(View.GONE);
											// An empty result at offset 0 means there are no
											// notifications at all, so the empty-state container
											// appears. Later empty pages just end the list.
											if (offSetNotification == 0) {
												rlSad.setVisibility(View.VISIBLE);
											}
										}
									}

									@Override
									protected void onCancelled() {
										notificationsAdapter.notifyEndOfList();
										loadingLayout.setVisibility(View.GONE);
									}
								}.execute();
							}else{
								// Offline, no task is started and the adapter is neither locked
								// nor notified; the refresh indicator is ended and the connection
								// dialog is shown.
								mPullToRefreshLayout.setRefreshComplete();
								TysdoServices.callInternetDialog(ActivityTabHost.this);
							}
						}catch (RuntimeException e) {

						}										
					}

					@Override
					public View getInfiniteScrollListView(int position,
							View convertView, ViewGroup parent) {
						NotificationsViewHolder holder;

						if (convertView == null) {
							LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
							convertView = inflater.inflate(
									R.layout.mauricio_notification_item,
									parent, false);

							holder = new NotificationsViewHolder();

							// inicializa cada uma das view do holder
							initNotificationsViewHolderViews(holder,
									convertView);

							// guarda a tag no holder
							convertView.setTag(holder);
						} else {
							holder = (NotificationsViewHolder) convertView.getTag();
						}

						// definir o layout do item da lista
						defineNotificationsLayout(convertView, position,
								holder);

						return convertView;
					}
				});
	}	

	// Both lists share the same loading mode and loading view. Only the friends list gets
	// headerFriends, added before its adapter is set.
	private void setAdapters() {
		friendsListView.addHeaderView(headerFriends);

		friendsListView.setLoadingMode(loadingMode);
		friendsListView.setLoadingView(loading);
		friendsListView.setAdapter(friendsAdapter);

		notificationsListView.setLoadingMode(loadingMode);
		notificationsListView.setLoadingView(loading);
		notificationsListView.setAdapter(notificationsAdapter);
	}

	// Gives the pager its three fragments and gives the tab strip an icon view for each position.
	public class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter implements PagerSlidingTabStrip.CustomTabProvider {
		private int count = LIST_SIZE;

		public ScreenSlidePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override public Fragment getItem(int position) {
			Fragment instance;

			switch (position)
			{
			// Pages come from each fragment's static getInstance. Any position outside 0 to 2
			// falls back to the wall page, and getPageTitle and getCustomTabView follow the same
			// fallback.
			case 0 : instance = TabMuralModificado.getInstance(); break;
			case 1 : instance = TabMarketplaces.getInstance(); break;
			case 2 : instance = TabPerfilUser.getInstance(); break;
			default : instance = TabMuralModificado.getInstance();
			}

			return  instance;
		}

		/**
		 * Changes how many pages getCount reports. Positions beyond 2 would all map to the wall
		 * page.
		 */
		public void setCount(int count){
			this.count = count;
		}

		@Override
		public int getCount() {
			return count;
		}

		@Override public CharSequence getPageTitle(int position) {

			String s;

			switch (position)
			{
			case 0 : s = String.format(getResources().getString(R.string.tab_Mural)); break;
			case 1 : s = String.format(getResources().getString(R.string.tab_Desejos)); break;
			case 2 : s = String.format(getResources().getString(R.string.tab_Perfil)); break;
			default : s = String.format(getResources().getString(R.string.tab_Mural));
			}

			return s;
		}

		/**
		 * Each tab is inflated from item_custom_tab_host with a null parent, and only its image is
		 * set per position.
		 */
		@Override
		public View getCustomTabView(ViewGroup parent, int position) {
			LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = inflater.inflate(R.layout.item_custom_tab_host, null);
			ImageView image = (ImageView) v.findViewById(R.id.img_tab);
			switch (position) {
			case 0:
				image.setImageResource(R.drawable.icon_mural);
				break;
			case 1:
				image.setImageResource(R.drawable.icon_desejos);
				break;
			case 2:
				image.setImageResource(R.drawable.icon_perfil);
				
				break;
			default:
				image.setImageResource(R.drawable.icon_mural);
				break;
			}
			
			return v;
		}
	}

	private ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		// Case 2 does not hide the search box, so an open search stays open on the profile tab. It
		// shows btnSearch only when the box is gone, and sets the title to the username prefixed
		// with "@", passed through Utils.shortString with 15.
		@Override
		public void onPageSelected(int newTab) {
			// tab mirrors the selected page and decides what btnSearch and Back do. The search box
			// is hidden and the search button shown again when leaving for tabs 0 and 1.
			switch (newTab) {
			case 0:
				tab = 0;
				btnSearch.setVisibility(View.VISIBLE);
				changeActionBarLeftViewStatus(btnType);
				
				edtSearchContainer.setVisibility(View.GONE);

				break;

			case 1:
				tab = 1;
				btnSearch.setVisibility(View.VISIBLE);
				changeActionBarLeftViewStatus(imgLogo);
				edtSearchContainer.setVisibility(View.GONE);
				break;

			case 2:
				tab = 2;
				changeActionBarLeftViewStatus(titleTV);
				if (edtSearchContainer.getVisibility() == View.GONE) {
					btnSearch.setVisibility(View.VISIBLE);
				}


				titleTV.setText(Utils.shortString(
						"@" + session.getUsername(), 15));
				break;
			}

		}

	};

	// Does nothing until TysdoApplication.madeTutorial is true. The transaction is posted to a new
	// main-thread Handler, so it runs after the current work finishes.
	public void hideFragment() {

		if (TysdoApplication.madeTutorial) {

			new Handler().post(new Runnable() {

				@Override
				public void run() {
				
					try {
						FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
						ft.setCustomAnimations(R.anim.up_from_bottom, R.anim.down_from_top);
						ft.hide(bmfragment);
						// commitAllowingStateLoss lets the hide go through even after state has
						// been saved. Any exception from the transaction is swallowed.
						ft.commitAllowingStateLoss();
					} catch (Exception e) {
					
					}
				}
			});

		}
	
	}


	// Mirror of hideFragment with the same tutorial gate, animations and deferred,
	// state-loss-tolerant commit; it shows the fragment instead of hiding it.
	public void showFragment() {
	
		if (TysdoApplication.madeTutorial) {
		
			new Handler().post(new Runnable() {

				@Override
				public void run() {
					try {
						FragmentTransaction ft = getSupportFragmentManager()
							.beginTransaction();
						ft.setCustomAnimations(R.anim.up_from_bottom,
								R.anim.down_from_top);
						ft.show(bmfragment);
						ft.commitAllowingStateLoss();
					} catch (Exception e) {
					
					}
				}
			});

		}

	}

	// Logged-in users continue here; others are sent to ActivityInicial.
	private void checkIfLogged() {
		if (session.getLogged()) {
			
			// First visit: the flag is cleared so this runs once, the onboarding screen opens and
			// a "br.com.vallavel.tysdo.CHANGE" broadcast is sent; madeTutorial stays unset, so
			// show and hide of the bottom menu do nothing yet. On later visits, madeTutorial is
			// set to true.
			if (session.getPrimeiraVez()) {
				session.setPrimeiraVez(false);
				Intent intent = new Intent(this,
						ActivityOnboardingHomeMaterial.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				
				Intent i = new Intent();
				i.setAction("br.com.vallavel.tysdo.CHANGE");
				sendBroadcast(i);

			} else {
				TysdoApplication.madeTutorial = true;
			}
			
			
			// Appboy events from here on are tied to the session username.
			Appboy.getInstance(this).changeUser(session.getUsername());
			
			context = getApplicationContext();

			// Check device for Play Services APK. If check succeeds, proceed with
			//  GCM registration.
			if (checkPlayServices()) {
				gcm = GoogleCloudMessaging.getInstance(this);
				// An empty id means none is stored, or it belongs to another user, or it was saved
				// under another app version; only then is a new registration started in the
				// background.
				regid = getRegistrationId(context);

				if (regid.length() == 0) {
					registerInBackground();
				}
			} 

		} else { 

			// Logged-out users get the initial screen with FLAG_ACTIVITY_CLEAR_TOP.
			Intent intent = new Intent(this,
					ActivityInicial.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
	}
	
	/**
	 * Check the device to make sure it has the Google Play Services APK. If
	 * it doesn't, display a dialog that allows users to download the APK from
	 * the Google Play Store or enable it in the device's system settings.
	 */
	private boolean checkPlayServices() {
		// Both failure branches return false: a user-recoverable error shows the dialog, and any
		// other error finishes the activity.
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				GooglePlayServicesUtil.getErrorDialog(resultCode, this,
						PLAY_SERVICES_RESOLUTION_REQUEST).show();
			} else {
				finish();
			}
			return false;
		}
		return true;
	}
	
	/**
	 * Gets the current registration ID for application on GCM service.
	 * <p>
	 * If result is empty, the registration has failed.
	 *
	 * @return registration ID, or empty string if there is no existing
	 *         registration ID.
	 */
	private String getRegistrationId(Context context) {
		// Three checks must all pass to reuse the stored id. For example, an id saved for user A
		// while user B is logged in returns "", and so does one saved under versionCode 5 when the
		// app is now at 6.
		final SharedPreferences prefs = getGCMPreferences(context);
		String registrationId = prefs.getString(PROPERTY_REG_ID, "");
		String username_push = prefs.getString(PROPERTY_USERNAME,
				"");
		if (registrationId.length() == 0 || !username_push.equals(session.getUsername())
				 ) {	
			return "";
		}
		// Check if app was updated; if so, it must clear the registration ID
		// since the existing regID is not guaranteed to work with the new
		// app version.
		int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
		// registeredVersion defaults to Integer.MIN_VALUE when nothing was stored, which no
		// positive versionCode equals, so a missing version also forces registration.
		int currentVersion = getAppVersion(context);
		if (registeredVersion != currentVersion) {
			return "";
		}
		return registrationId;
	}

	
	/**
	 * @return Application's {@code SharedPreferences}.
	 */
	private SharedPreferences getGCMPreferences(Context context) {
		// The context argument is not used; the preferences come from this activity, under the
		// name "ActivityTabHost", in private mode.
		return getSharedPreferences(ActivityTabHost.class.getSimpleName(),
				Context.MODE_PRIVATE);
	}
	
	/**
	 * @return Application's version code from the {@code PackageManager}.
	 */
	private static int getAppVersion(Context context) {
		try {
			// Reads versionCode from PackageManager. A missing package is turned into a
			// RuntimeException.
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// should never happen
			throw new RuntimeException("Could not get package name: " + e);
		} 
	}
	
	/**
	 * Registers the application with GCM servers asynchronously.
	 * <p>
	 * Stores the registration ID and the app versionCode in the application's
	 * shared preferences.
	 */
	private void registerInBackground() {
		// gcm.register blocks on the network, so it runs in doInBackground. onPostExecute ignores
		// the returned message, so failures leave no visible trace.
		new AsyncTask< Void, Void, String >(){

			@Override
			protected String doInBackground(Void... params) {
				String msg = "";
				try {
					if (gcm == null) {
						gcm = GoogleCloudMessaging.getInstance(context);
					}
					regid = gcm.register(SENDER_ID);
					msg = "Device registered, registration ID=" + regid;

					// The backend POST is sent before the id is stored, and neither runs if
					// register throws IOException. If registration fails, nothing is saved and the
					// next check will try again.
					sendRegistrationIdToBackend();

					// Persist the regID - no need to register again.
					storeRegistrationId(context, regid);
				} catch (IOException ex) {
					msg = "Error :" + ex.getMessage();
				}
				return msg;
			}

			@Override
			protected void onPostExecute(String msg) {			
				
			}			
		}.execute(null, null, null);
	}
	
	/**
	 * Sends the registration ID to the server over HTTP, so it can use GCM
	 * to send messages to the app.
	 */
	private void sendRegistrationIdToBackend() {
		// Posts the auth token, the domain "gcm" and the current regid field as the device token.
		String url = ConstantsTysdo.URL + "/notifications/push.json";
		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(3);
		nameValuePair.add(new BasicNameValuePair("auth_token", session.getToken()));
		nameValuePair.add(new BasicNameValuePair("domain", "gcm"));
		nameValuePair.add(new BasicNameValuePair("device_token", regid));

		TysdoServices.postRequest(url, nameValuePair);
		
	}
	
	/**
	 * Stores the registration ID and the app versionCode in the application's
	 * {@code SharedPreferences}.
	 *
	 * @param context application's context.
	 * @param regId registration ID
	 */
	private void storeRegistrationId(Context context, String regId) {
		// Saves the id with the current versionCode and username, which are the three values
		// getRegistrationId checks.
		final SharedPreferences prefs = getGCMPreferences(context);
		int appVersion = getAppVersion(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(PROPERTY_REG_ID, regId);
		editor.putInt(PROPERTY_APP_VERSION, appVersion);
		editor.putString(PROPERTY_USERNAME, session.getUsername());
		// commit writes synchronously; here it runs on the AsyncTask's background thread.
		editor.commit();
	}

	/**
	 * Creates a new tab
	 * @param tabHost
	 * @param drawable
	 * @param tabName
	 * @param dividerVisibility
	 */
	private void setTab(TabHost tabHost, int drawable, String tabName, int dividerVisibility) {
		// The tab name is used uppercased in the indicator and unchanged as the TabSpec tag.
		// dividerVisibility is passed straight to setVisibility, so it must be a View visibility
		// constant.
		View tabview = createTabView(tabHost.getContext(), tabName.toUpperCase(), drawable, dividerVisibility);
		TabHost.TabSpec setContent = tabHost.newTabSpec(tabName).setIndicator(tabview).setContent(new TabFactory(this));
		tabHost.addTab(setContent);
	}
	
	// Supplies each TabHost tab with an empty View of zero minimum size, so a tab carries only its
	// indicator.
	class TabFactory implements TabHost.TabContentFactory {

		private final Context mContext;

		/**
		 * @param context
		 */
		public TabFactory(Context context) {
			mContext = context;
		}

		@Override
		public View createTabContent(String tag) {
			View v = new View(mContext);
			v.setMinimumWidth(0);
			v.setMinimumHeight(0);
			return v;
		}
	}


	/**
	 * Inflates the indicator view of a tab
	 * @param _context
	 * @param _text
	 * @param imgIcon
	 * @param divider
	 * @return view
	 */
	private static View createTabView(final Context _context, final String _text, int imgIcon, int divider) {
		// Inflates tabs_mural with a null parent and fills its divider visibility, icon background
		// and text.
		View view = LayoutInflater.from(_context).inflate(R.layout.tabs_mural, null);
		RelativeLayout dividerView = (RelativeLayout) view.findViewById(R.id.divider);
		dividerView.setVisibility(divider);
		TextView tv = (TextView) view.findViewById(R.id.tabsText);
		ImageView img = (ImageView) view.findViewById(R.id.icontab);
		img.setBackgroundResource(imgIcon);
		tv.setText(_text);
		return view;
	}

	/**
	 * Set the background of the tabs
	 * @param tabhost
	 */
	private void setTabColor(TabHost tabhost) {
		// Gives every tab indicator the same unselected background. A ClassCastException raised
		// while doing so is swallowed.
		try{
			for(int i=0;i<tabhost.getTabWidget().getChildCount();i++)
			{
				tabhost.getTabWidget().getChildAt(i).setBackgroundResource(R.drawable.tysdo_strib_tab); // unselected
			}
		}catch(ClassCastException e){
		}		
	}

	// Reloads whichever drawer is open: right means notifications, left means friends. The offset
	// is reset to 0 and the entries cleared before onScrollNext fetches the first page again. If
	// neither drawer is open, nothing is reloaded.
	@Override
	public void onRefreshStarted(View view) {

		if (mDrawerLayout.isDrawerOpen(mRightDrawerView)) {	
			 offSetNotification = 0;		 
			 firstTimeNotification=true;
			 notificationsAdapter.clearEntries();
			 notificationsAdapter.onScrollNext();
		}else if(mDrawerLayout.isDrawerOpen(mLeftDrawerView)){
			offSetFriends = 0;
			friendsAdapter.clearEntries();
			friendsAdapter.onScrollNext();
		}
	}

}
