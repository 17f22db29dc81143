/*
 * Runs the main logged-in screen. It has a three-page ViewPager with a tab strip (mural,
 * marketplaces, profile), a left drawer listing friends and a right drawer listing notifications.
 * Both drawer lists load page by page from AsyncTasks and are reset by pull-to-refresh. onCreate
 * builds everything in a fixed order, and then checkIfLogged does one of three things: it sends
 * the user to the start screen, it starts onboarding, or it registers the device for GCM push. The
 * registration id, username and app versionCode are cached in private preferences. The current
 * page index held in tab decides what the search button and the back key do, and Appboy sessions
 * follow onStart and onStop.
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
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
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
 * Uses the session, drawer, search box and list fields inherited from ActivityBaseDefaultMaterial,
 * and is also the pull-to-refresh listener for both drawer lists.
 */
@SuppressLint({ "InflateParams", "HandlerLeak" })
public class ActivityTabHostMaterial extends ActivityBaseDefaultMaterial implements OnRefreshListener{
	
	// Created in initVariables and given dispatchCreate later in onCreate, so initVariables must
	// run before that call.
	private LocalActivityManager mLocalActivityManager;
	// Application context, set in checkIfLogged before registerInBackground reads it for GCM and
	// for the preferences file.
	private Context context; 
	private GoogleCloudMessaging gcm;
	public static final String EXTRA_MESSAGE = "message";
	// Preference keys: a cached id counts only while the stored username and versionCode still
	// equal the current ones.
	public static final String PROPERTY_REG_ID = "registration_id";
	private static final String PROPERTY_APP_VERSION = "appVersion";
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	// The sender id passed to gcm.register in registerInBackground.
	private static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
	public static final String TAG = "GCMDemo";
	// Set in onStart when Appboy opens a new session, then used once in onResume to request a
	// slideup refresh and cleared.
	private boolean mRefreshData = false;
	// The cached id from getRegistrationId, or a fresh one from gcm.register that is then sent to
	// the backend and stored.
	private String regid;
	private static final String PROPERTY_USERNAME = "username_push";
	private PullToRefreshLayout mPullToRefreshLayout;
	// Number of pager pages, the adapter's starting count and the offscreen page limit, so all
	// three fragments stay alive once created.
	private static final int LIST_SIZE = 3;
	
	// Pending search keystrokes: afterTextChanged adds one and each delayed handler message
	// removes one, and only the message that brings it to zero runs the search. Example: three
	// keystrokes within two seconds raise it to 3; the first two messages bring it to 2 and 1, and
	// the third, two seconds after the last key, reaches 0 and searches once.
	protected int count = 0;
	
	/**
	 * Handler para realizar buscas somente quando o usuário parar de digitar.
	 */
	private Handler handler;
	
	private Toolbar toolbar;
	
	/**
	 * Layout de loading da lista de amigos
	 */
	private LinearLayout loadingFriends;
	
	/**
	 * Variáveis de controle da tela atual
	 */
	public static boolean loadedMural = false;
	// Latest instance, set first in onCreate, so finishView can close the screen from elsewhere.
	public static ActivityBaseDefaultMaterial activity;
	// Looked up in initViews; hideFragment and showFragment toggle it.
	public static BottomMenuFragment bmfragment;
	
	private Button btnFacebook, btnContacts;
	private ImageLoader imageLoader;
	private RelativeLayout rlSad;
	
	/**
	 * Tab corrente, para caso exista search ativo sobre a mesma
	 */
	private int tab = 0;
	
	private static ViewPager pager;
	private PagerSlidingTabStrip tabs;
	private LoginWithFacebook fbLogin;
	
	// On the profile tab with the inline search open, back only closes the search. Clearing
	// non-empty text also fires the TextWatcher, so a search for the empty string follows two
	// seconds later. In every other case the image loader's memory and disc caches are emptied
	// before normal back handling.
	public void onBackPressed() {
		if (tab == 2 && edtSearchContainer.getVisibility() == View.VISIBLE) {
			if (searchBox.getText().toString().length() > 0) {
				searchBox.setText("");
			}
			edtSearchContainer.setVisibility(View.GONE);
			btnSearch.setVisibility(View.VISIBLE);
			titleTV.setVisibility(View.VISIBLE);
		}
		else {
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

	// Does nothing until some instance has run onCreate.
	public static void finishView() {

		if (activity != null)
			activity.finish();
	}

	// Order matters here. initVariables creates the handler, adapters and mLocalActivityManager
	// that later steps use. checkIfLogged runs before initViews and may start another activity.
	// The pager is built before configureViews, and setAdapters joins the adapters to the list
	// views that initViews found.
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		activity = this;

		setContentView(R.layout.activity_tab_host_material);

		toolbar = (Toolbar) findViewById(R.id.app_bar);
		setSupportActionBar(toolbar);
		
		// Enable ActionBar app icon to behave as action to toggle nav drawer
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setIcon(getResources().getDrawable(R.drawable.icone_procurar));
		
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(R.layout.actionbar_material);
		
		super.initVariables();
		super.initViews();
		
		checkNotifications();
		
		changeActionBarLeftViewStatus(imgLogo);
		initVariables();

		session.setTipoMural(1);

		checkIfLogged();
		initViews();
		
		// set a custom shadow that overlays the main content when the drawer opens
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
        
        mDrawerLayout.setDrawerListener(mDrawerToggle);
		
		Adsmovil.trackApplication(2928L, getApplicationContext());

		// Must come after initVariables, which creates the manager.
		mLocalActivityManager.dispatchCreate(savedInstanceState);
		
		pager = (ViewPager)findViewById(R.id.pager);
		tabs = (PagerSlidingTabStrip)findViewById(R.id.tabs);
		
		// tab is still 0 here, so the pager always opens on the mural page.
		pager.setAdapter(new ScreenSlidePagerAdapter(getSupportFragmentManager()));
		tabs.setViewPager(pager);
		pager.setCurrentItem(tab);
		// Set on the strip, not the pager: tabs.setViewPager installed the strip's own pager
		// listener, and the strip forwards page events to this one.
		tabs.setOnPageChangeListener(mPageChangeListener);
		pager.setOffscreenPageLimit(LIST_SIZE);
		
		configureViews();
		setAdapters();
		
		if (btnType != null) {
			changeActionBarLeftViewStatus(btnType);
		}
		
		// Now get the PullToRefreshLayout for convenience
		mPullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.ptr_layout);

		// Now setup the PullToRefreshLayout
		ActionBarPullToRefresh.from(this)
				.theseChildrenArePullable(R.id.left_drawer, R.id.lv_ultimas_mauricio_notification)
				.listener(this)
				.setup(mPullToRefreshLayout);
				
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		// Registered here and unregistered in onPause, so slideups are handled only while this
		// screen is in front.
		AppboySlideupManager.getInstance().registerSlideupManager(this);
		// onStart runs before onResume, so each new session opened there causes exactly one
		// refresh request here.
		if (mRefreshData) {
			Appboy.getInstance(this).requestSlideupRefresh();
			mRefreshData = false;
		}

		AppboySlideupManager.getInstance().setCustomSlideupManagerListener(new CustomSlideupManagerListener(this));

        // Check device for Play Services APK.
        checkPlayServices();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		AppboySlideupManager.getInstance().unregisterSlideupManager(this);
	}
	
	@Override
	public void onStop() {
	  super.onStop();
		Appboy.getInstance(this).closeSession(this);
	}
	
	@Override
	protected void onStart() {
		super.onStart();

		// openSession returns true only when a new session began.
		boolean newSession = Appboy.getInstance(this).openSession(this);
		if (newSession) {
			mRefreshData = true;
		}

		configureDrawer();
	}
	
	// Finds the list views, loading layouts, empty-state view and buttons that configureViews,
	// setAdapters and the page loaders rely on.
	@Override
	protected void initViews() {
		super.initViews();

		loadingLayout = (LinearLayout) findViewById(R.id.loadingLayout);
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		friendsListView = (InfiniteScrollListView) findViewById(R.id.friends_lv);
		notificationsListView = (InfiniteScrollListView) findViewById(R.id.lv_ultimas_mauricio_notification);
		loadingFriends = (LinearLayout) findViewById(R.id.loadingFriends);
		bmfragment = (BottomMenuFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_bottom_menu);

		btnFacebook = (Button) findViewById(R.id.btn_facebook);
		btnContacts = (Button) findViewById(R.id.btn_contacts);
		rlSad = (RelativeLayout) findViewById(R.id.sad_container);
	}

	@Override
	protected void configureViews() {
		// Each listener below is attached only if its view exists.
		super.configureViews();

		if (searchBox != null) {
			searchBox.addTextChangedListener(new TextWatcher() {
	
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
	
				}
	
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
	
				@Override
				public void afterTextChanged(Editable s) {
					count++;
					// A message without callback reaches handleMessage after the delay
					handler.postDelayed(null, 2000);
				}
			});
		}

		if (btnClose != null) {
			btnClose.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clearing the text also fires afterTextChanged, so the profile search reruns
					// with an empty query; already empty text is left alone.
					if (searchBox.getText().toString().length() > 0) {
						searchBox.setText("");
					}
				}
			});
		}
		
		if (btnFacebook != null) {
			btnFacebook.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// With a stored Facebook token the friends screen opens directly. Otherwise
					// login runs first, and afterLoginSuccess opens the same screen with the same
					// request code 123.
					if (!session.getFbToken().equalsIgnoreCase("")) {
						Intent intent = new Intent(ActivityTabHostMaterial.this, ActivityOnboardingFriendsFacebookMaterial.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("isMural", false);
						startActivityForResult(intent, 123);
					} else {
						fbLogin.loginWithFacebook();
					}
				}
			});
		}
		
		if (btnContacts != null) {
			btnContacts.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(ActivityTabHostMaterial.this, ActivityOnboardingFriendsContactsMaterial.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("isMural", false);
					startActivityForResult(intent, 123);
				}
			});
		}
		
		if (btnSearch != null) {
			btnSearch.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					System.out.println("onClick tab? " + tab);
					// What search does depends on the page. On profile (2) it shows the inline
					// search box, and on marketplaces (1) it opens a separate search activity. On
					// the mural or any other value it logs a screen view to Google Analytics and
					// Appboy and toggles the left friends drawer.
					if (tab == 2) {
						edtSearchContainer.setVisibility(View.VISIBLE);
						btnSearch.setVisibility(View.GONE);
						titleTV.setVisibility(View.GONE);
					}
					else if (tab == 1) {
						Intent intent = new Intent(ActivityTabHostMaterial.this, MarketplacesTasksSearchMaterial.class);
						startActivity(intent);
					}
					else {
	
						Tracker easyTracker = EasyTracker.getInstance(ActivityTabHostMaterial.this);
						easyTracker.set("&cd", "Screen: User Search");
						easyTracker.send(MapBuilder.createAppView().build());
						Appboy.getInstance(ActivityTabHostMaterial.this).logCustomEvent("Screen: User Search");
						
						// The notifications drawer is closed first, so at most the friends drawer
						// ends up open.
						if (mDrawerLayout.isDrawerOpen(mRightDrawerView)) {
							mDrawerLayout.closeDrawer(mRightDrawerView);
						}
						
						if (mDrawerLayout.isDrawerOpen(mLeftDrawerView)) {
							mDrawerLayout.closeDrawer(mLeftDrawerView);
						}
						else {
							mDrawerLayout.openDrawer(mLeftDrawerView);
						}
	
					}
				}
			});
		}
	}
	
	@Override
	protected void initVariables() {
		super.initVariables();

		// Created on the main thread during onCreate, so handleMessage runs there and may touch
		// the search box and keyboard.
		handler = new Handler() {
			public void handleMessage(Message msg) {

				count--;
				if (count == 0) {
					// Searches the profile list with the final text, then hides the keyboard.
					TabPerfilUser.refreshData(searchBox.getText().toString());
					MyUtils.hideKeyboard(getApplicationContext(), searchBox);
				}
			}
		};

		fbLogin = new LoginWithFacebook(this, new LoginWithFacebook.LoginWithFacebookListener() {

			@Override
			public void afterLoginSuccess() {
				Intent intent = new Intent(
						ActivityTabHostMaterial.this,
						ActivityOnboardingFriendsFacebookMaterial.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("isMural", false);
				startActivityForResult(intent,
						123);
			}

			@Override
			public void afterLoginError() {
				Toast.makeText(ActivityTabHostMaterial.this,
						getResources().getString(R.string.toast_Erro),
						Toast.LENGTH_SHORT).show();
			}
		});

		imageLoader = ImageLoader.getInstance();
		mLocalActivityManager = new LocalActivityManager(this, false);

		friendsAdapter = new ListAdapterFriends(getApplicationContext(),
				new ListAdapterFriends.FriendsNewPageListener() {

					@Override
					public void onScrollNext() {
						// One task per request for the next page: the adapter is locked before the
						// request, and the result ends with notifyEndOfList or notifyHasMore.
						new AsyncTask<Void, Void, List<ItensFriends>>() {

							@Override
							protected void onPreExecute() {
								friendsAdapter.lock();
								loadingFriends.setVisibility(View.VISIBLE);
							}

							@Override
							protected List<ItensFriends> doInBackground(
									Void... params) {
								List<ItensFriends> result = new ArrayList<ItensFriends>();

								// Paging goes through the offset query parameter; the auth token
								// travels in the POST body.
								String url = ConstantsTysdo.URL + "/users/search.json"
										 + "?query=" + queryFriends
										 + "&offset=" + offSetFriends
										 + "&followers=1";;
								List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(
										1);
								nameValuePair.add(new BasicNameValuePair(
										"auth_token", session.getToken()));

								TysdoServices.postRequest(url, nameValuePair);
								// getData reads TysdoServices.aux right after postRequest, so the
								// two calls must stay together and in this order.
								getData(TysdoServices.aux);

								// Copies at most SEVER_SIDE_BATCH_SIZE entries from index zero,
								// because the server already applied the offset. The shared list
								// is then cleared for the next page.
								for (int i = 0; i < SEVER_SIDE_BATCH_SIZE
										&& array_ItensFriends.size() > 0
										&& i < array_ItensFriends.size(); i++) {
									result.add(array_ItensFriends.get(i));
								}
								array_ItensFriends.clear();

								return result;
							}

							@Override
							protected void onPostExecute(
									List<ItensFriends> result) {
								
								// Stops the pull-to-refresh indicator whatever the result.
								mPullToRefreshLayout.setRefreshComplete();
								
								// If we've cancelled while the task was running
								// Or the generated list is null or empty, refresh the user
								if (!isCancelled() && result != null
										&& !result.isEmpty()) {
									friendsAdapter.addEntriesToBottom(result);
									// A page shorter than SEVER_SIDE_BATCH_SIZE means the server
									// has no more. Only a full page moves the offset and allows
									// another load.
									if (result.size() < SEVER_SIDE_BATCH_SIZE) {
										friendsAdapter.notifyEndOfList();
									} else {
										// The offset grows by SEVER_SIDE_BATCH_SIZE per full page.
										offSetFriends += SEVER_SIDE_BATCH_SIZE;
										friendsAdapter.notifyHasMore();
									}
									loadingFriends.setVisibility(View.GONE);
								} else {
									// A null, empty or cancelled result also ends paging.
									friendsAdapter.notifyEndOfList();
									loadingFriends.setVisibility(View.GONE);
								}
							}

							@Override
							protected void onCancelled() {
								// Ends paging and hides the loader when the task is cancelled.
								friendsAdapter.notifyEndOfList();
								loadingFriends.setVisibility(View.GONE);
							}
						}.execute();
					}

					@Override
					public View getInfiniteScrollListView(int position,
							View convertView, ViewGroup parent) {

						// View-holder reuse: a row is inflated and given a holder only when no
						// recycled view is passed in; a recycled row keeps the holder stored in
						// its tag.
						SearchViewHolder holder;
						if (convertView == null) {
							convertView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
									.inflate(R.layout.item_search_tysdo,
											parent, false);

							holder = new SearchViewHolder();
							initSearchViewHolderViews(convertView, holder);

							convertView.setTag(holder);
						} else {
							holder = (SearchViewHolder) convertView.getTag();
						}

						defineSearchLayout(convertView, position, holder);
						return convertView;
					}
				});

		notificationsAdapter = new ListAdapterNotificacao(
				getApplicationContext(), new ListAdapterNotificacao.NotificationNewPageListener() {

					@Override
					public void onScrollNext() {

						// RuntimeExceptions thrown while checking the connection or starting the
						// task are ignored.
						try {
							if (TysdoServices.isOnline(ActivityTabHostMaterial.this)) {
								new AsyncTask<Void, Void, List<Notification_item>>() {
									@Override
									protected void onPreExecute() {
										notificationsAdapter.lock();
										// Hides the empty-state view before loading; onPostExecute
										// shows it again only if the first page comes back empty.
										rlSad.setVisibility(View.GONE);
									}

									@Override
									protected List<Notification_item> doInBackground(
											Void... params) {
										List<Notification_item> result = new ArrayList<Notification_item>();

										// The whole list comes back in array_Notification_item, so
										// this page is taken from it by index.
										getNotificationsData();
										// Copies indices from offSetNotification up to
										// offSetNotification plus SEVER_SIDE_BATCH_SIZE, clipped
										// to the list size. With a batch of 10 and 25 entries,
										// loads take 0–9, then 10–19, then 20–24; the last page is
										// short, so notifyEndOfList stops paging.
										for (int i = offSetNotification + 0; i < (SEVER_SIDE_BATCH_SIZE + offSetNotification)
												&& array_Notification_item
														.size() > 0
												&& i < array_Notification_item
														.size(); i++) {
											result.add(array_Notification_item
													.get(i));
										}
										array_Notification_item.clear();

										return result;
									}

									@Override
									protected void onPostExecute(
											List<Notification_item> result) {
										
										mPullToRefreshLayout.setRefreshComplete();
										
										// If we've cancelled while the task was running
										// Or the generated list is null or empty, refresh the user
										if (!isCancelled() && result != null
												&& !result.isEmpty()) {
											notificationsAdapter
													.addEntriesToBottom(result);
											if (result.size() < SEVER_SIDE_BATCH_SIZE) {
												notificationsAdapter
														.notifyEndOfList();
											} else {
												// Same step of SEVER_SIDE_BATCH_SIZE as the friends
												// list. The slice above starts at this offset on
												// the next load.
												offSetNotification += SEVER_SIDE_BATCH_SIZE;
												notificationsAdapter
														.notifyHasMore();
											}
											loadingLayout
													.setVisibility(View.GONE);
										} else {
											notificationsAdapter
													.notifyEndOfList();
											loadingLayout
													.setVisibility(View.GONE);
											// An empty first page means there are no notifications
											// at all, so the empty-state view appears; an empty
											// later page only ends the list.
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
							} else {
								// When offline, the refresh indicator stops and the connection
								// dialog is shown instead of loading.
								mPullToRefreshLayout.setRefreshComplete();
								TysdoServices
										.callInternetDialog(ActivityTabHostMaterial.this);
							}
						} catch (RuntimeException e) {
						}
					}

					@Override
					public View getInfiniteScrollListView(int position,
							View convertView, ViewGroup parent) {
						NotificationsViewHolder holder;
						if (convertView == null) {
							convertView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
									.inflate(R.layout.mauricio_notification_item,
											parent, false);

							holder = new NotificationsViewHolder();
							initNotificationsViewHolderViews(holder,
									convertView);

							convertView.setTag(holder);
						} else {
							holder = (NotificationsViewHolder) convertView
									.getTag();
						}

						defineNotificationsLayout(convertView, position, holder);
						return convertView;
					}
				});
	}

	// Needs the views from initViews and the adapters from initVariables. The friends header is
	// added before setAdapter, which older ListView versions require.
	private void setAdapters() {
		
		friendsListView.addHeaderView(headerFriends);
		friendsListView.setLoadingMode(loadingMode);
		friendsListView.setLoadingView(loading);
		friendsListView.setAdapter(friendsAdapter);

		notificationsListView.setLoadingMode(loadingMode);
		notificationsListView.setLoadingView(loading);
		notificationsListView.setAdapter(notificationsAdapter);
	}

	// FRAGMENT CLOSE BUTTON CONTROL
	public void hideFragment() {
		// Acts only once the tutorial is done. The Handler posts the transaction to a later pass
		// of the calling thread's looper, commitAllowingStateLoss lets it commit even after state
		// was saved, and any exception is swallowed.
		if (TysdoApplication.madeTutorial) {
			Handler handler = new Handler();
			handler.post(new Runnable() {

				@Override
				public void run() {
					try {

						FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
						ft.setCustomAnimations(R.anim.up_from_bottom, R.anim.down_from_top);
						ft.hide(bmfragment);
						ft.commitAllowingStateLoss();
					} catch (Exception e) { }
				}
			});
		}
	}

	public void showFragment() {
		// Mirror of hideFragment that shows the bottom menu again with the same animations.
		if (TysdoApplication.madeTutorial) {
			Handler handler = new Handler();
			handler.post(new Runnable() {

				@Override
				public void run() {
					try {

						FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
						ft.setCustomAnimations(R.anim.up_from_bottom, R.anim.down_from_top);
						ft.show(bmfragment);
						ft.commitAllowingStateLoss();
					} catch (Exception e) { }
				}
			});
		}
	}

	// Mantém a tab atual atualizada, para que o search
	// seja relacionado à view correspondente

	private ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageSelected(int position) {

			// tab mirrors the pager position. onBackPressed and the search button act on it, so 0,
			// 1 and 2 must keep matching the adapter order: mural, marketplaces, profile. The search
			// box is hidden and the search button shown again when leaving for tabs 0 and 1.
			switch (position) {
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
				// Coming back to the profile page with the search box still open keeps the search
				// button hidden.
				if (edtSearchContainer.getVisibility() == View.GONE) {
					btnSearch.setVisibility(View.VISIBLE);
				}

				// Title is "@" plus the username, passed through Utils.shortString with 15.
				titleTV.setText(Utils.shortString("@"
						+ session.getUsername(), 15));
				
				break;
			}

		}

	};
	
	// Adds a TabHost tab tagged with tabName as given, labelled in upper case, with the inflated
	// tabs_mural indicator and content from TabFactory.
	private void setTab(final TabHost tabHost, final int drawable, final String tabName, final int dividerVisibility) {
		View tabview = createTabView(tabHost.getContext(), tabName.toUpperCase(), drawable, dividerVisibility);
		TabHost.TabSpec spec = tabHost.newTabSpec(tabName).setIndicator(tabview).setContent(new TabFactory(this));
		tabHost.addTab(spec);
	}

	private static View createTabView(final Context context, final String text, final int imgIcon, final int dividerVisibility) {
		// Inflated with no parent, so layout parameters from the XML root are not applied.
		View view = LayoutInflater.from(context).inflate(R.layout.tabs_mural, null);
		RelativeLayout divider = (RelativeLayout) view.findViewById(R.id.divider);
		divider.setVisibility(dividerVisibility);
		TextView tv = (TextView) view.findViewById(R.id.tabsText);
		ImageView img = (ImageView) view.findViewById(R.id.icontab);

		img.setBackgroundResource(imgIcon);

		tv.setText(text);
		return view;
	}

	// Returns true only on SUCCESS. A recoverable error shows the Play Services dialog under
	// request code 9000 and returns false, and any other error finishes the activity. It runs on
	// every onResume and in checkIfLogged, where false skips GCM registration.
	private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        boolean b = false;
        if (resultCode != ConnectionResult.SUCCESS) {
        	
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
            	
                GooglePlayServicesUtil.getErrorDialog(resultCode, this,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            	
            } else {

                finish();
            }
            
      } else {
            b = true;
      }
      
      return b;
    }
	
	/**
	 * Gets the current registration ID for application on GCM service, if there is one.
	 * <p>
	 * If result is empty, the registration has failed.
	 *
	 * @return registration ID, or empty string if there is no existing
	 *         registration ID for the current user.
	 */
	private String getRegistrationId(Context context) {
	    // An empty id, or one saved for another username, yields an empty result, so switching
	    // accounts forces a new registration.
	    final SharedPreferences prefs = getGCMPreferences(context);
	    String registrationId = prefs.getString(PROPERTY_REG_ID, "");
	    String username_push = prefs.getString(PROPERTY_USERNAME, "");
	    
	    if (registrationId.length() == 0 || !username_push.equals(session.getUsername())) {
	        return "";
	    }
	    
	    // Check if app was updated; if so, it must clear the registration ID
	    // since the existing regID is not guaranteed to work with the new
	    // app version.
	    int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
	    int currentVersion = getAppVersion(context);
	    
	    // A missing version reads as Integer.MIN_VALUE, which no installed versionCode equals, so
	    // it also forces registration.
	    if (registeredVersion != currentVersion) {
	    	
	        return "";
	    }
	    
	    return registrationId;
	}
	
	// One private preferences file named after this class's simple name holds the id, username and
	// version.
	private SharedPreferences getGCMPreferences(Context context) {
	    return getSharedPreferences(ActivityTabHostMaterial.class.getSimpleName(),
	            Context.MODE_PRIVATE);
	}
	
	// A NameNotFoundException for the app's own package is rethrown as an unchecked exception.
	private static int getAppVersion(Context context) {
	    try {
	        PackageInfo packageInfo = context.getPackageManager()
	                .getPackageInfo(context.getPackageName(), 0);
	        
	        return packageInfo.versionCode;
	    
	    } catch (PackageManager.NameNotFoundException e) {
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
	    // In doInBackground, gcm is built lazily from the context field, and the steps run in
	    // order: register, send the id to the backend, store it. An IOException from register
	    // skips the later steps and only sets msg, which onPostExecute ignores.
	    new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String msg = "";
                try {
                	
                    if (gcm == null) {
                    	
                        gcm = GoogleCloudMessaging.getInstance(context);
                    }
                    
                    regid = gcm.register(SENDER_ID);
                    msg = "Device registered, registration ID=" + regid;

                    // Send the registration ID to the server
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
	
	// Posts the auth token, the domain "gcm" and regid to the push endpoint. It runs on the
	// background thread and reads regid, so it must follow gcm.register.
	private void sendRegistrationIdToBackend() {
		final String url = ConstantsTysdo.URL + "/notifications/push.json";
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
		
	    // The username is stored next to the id and version so getRegistrationId can spot an
	    // account change; commit writes synchronously, which is acceptable on the background
	    // thread.
	    final SharedPreferences prefs = getGCMPreferences(context);
	    int appVersion = getAppVersion(context);
	    
	    SharedPreferences.Editor editor = prefs.edit();
	    
	    editor.putString(PROPERTY_REG_ID, regId);
	    editor.putInt(PROPERTY_APP_VERSION, appVersion);
	    editor.putString(PROPERTY_USERNAME, session.getUsername());
	    editor.commit();
	}
	
	// Gives each tab an empty view with zero minimum size, so the TabHost shows only its
	// indicators.
	class TabFactory implements TabHost.TabContentFactory {

		private final Context mContext;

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
	
	// Gives every tab child the tysdo_strib_tab background; a ClassCastException is ignored.
	private void setTabColor(TabHost tabhost) {
		try {
			for (int i = 0; i < tabhost.getTabWidget().getChildCount(); i++) {
				// set unselected tab style
				tabhost.getTabWidget().getChildAt(i)
						.setBackgroundResource(R.drawable.tysdo_strib_tab);
			}
		} catch (ClassCastException e) {
		}
	}
	
	// Supplies the fragments, titles and icon tabs for the pager and the strip. Positions 0 to 2
	// must match the cases in mPageChangeListener.
	public class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter implements PagerSlidingTabStrip.CustomTabProvider{
        /**
         * Starts at LIST_SIZE; setCount changes how many pages the adapter reports.
         */
        private int count = LIST_SIZE;
		
        public ScreenSlidePagerAdapter(FragmentManager fm) {

            super(fm);
        }
        
        @Override
        public Fragment getItem(int position) {
            
        	Fragment frag;
        	
        	switch (position) {
        	
	        	case 0:
	
	                frag = TabMuralModificado.getInstance();
	                break;
	                
	        	case 1:
	        		
	        		frag = TabMarketplaces.getInstance();
	                break;
	        		
	        	case 2:
	        		
	        		frag = TabPerfilUser.getInstance();
	                break;
        	
	        	default:
	        		
	        		frag = TabMuralModificado.getInstance();
	        		break;
        	}
        	
        	return frag;
        }        

        public void setCount(int count){
    	    this.count = count;
        }
        
        @Override
        public int getCount() {
            return count;
        }

        @Override
        public CharSequence getPageTitle(int position) {
        	
        	String pageTitle;
        	
            switch(position) {
            
            	case 0:
            		
            		pageTitle = String.format(getResources().getString(R.string.tab_Mural));
            		break;
            		
            	case 1:
            		
            		pageTitle = String.format(getResources().getString(R.string.tab_Desejos));
            		break;
            		
            	case 2:
            		
            		pageTitle = String.format(getResources().getString(R.string.tab_Perfil));
            		break;
            		
            	default:
            		
            		pageTitle = String.format(getResources().getString(R.string.tab_Mural));
            		break;
            		
            }
            
            return pageTitle;
        }

		@Override
		public View getCustomTabView(ViewGroup parent, int position) {

			View v = ((LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_custom_tab_host, null);
			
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
	
	// Logged-in users either start onboarding on their first visit or are marked as having done
	// the tutorial. After that, Appboy is tied to the username, and GCM registration starts when
	// Play Services is available and no valid id is cached. Users who are not logged in are sent
	// to ActivityInicial.
	private void checkIfLogged() {
		
		if (session.getLogged()) {
			
			if (session.getPrimeiraVez()) {
				
				session.setPrimeiraVez(false);
				Intent intent = new Intent(ActivityTabHostMaterial.this, ActivityOnboardingHomeMaterial.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				
	            // After starting onboarding, announces the change with a broadcast of action
	            // br.com.vallavel.tysdo.CHANGE.
	            Intent i = new Intent();
	            i.setAction("br.com.vallavel.tysdo.CHANGE");
	            sendBroadcast(i);
				
			} else {
				
				// Returning users count as having done the tutorial, which lets hideFragment and
				// showFragment act.
				TysdoApplication.madeTutorial = true;
			}
			
			Appboy.getInstance(this).changeUser(session.getUsername());
			// Must be set before registerInBackground, whose background task reads this field.
			context = getApplicationContext();
			
			// Registra device para push notification do GCM
			if (checkPlayServices()) {
			    
				gcm = GoogleCloudMessaging.getInstance(this);
				regid = getRegistrationId(context);
	
			    // Registers only when getRegistrationId found no valid cached id.
			    if (regid.length() == 0) {
			    	
			        registerInBackground();
			    }
			}
			
		} else {
			
			Intent intent = new Intent(ActivityTabHostMaterial.this, ActivityInicial.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
		
	}
	
	@Override
    public void onRefreshStarted(View view) {
		
		if (mDrawerLayout.isDrawerOpen(mRightDrawerView)) {
			
			offSetNotification = 0;
			firstTimeNotification = true;
		    notificationsAdapter.clearEntries();
		    notificationsAdapter.onScrollNext();
			
		} else if (mDrawerLayout.isDrawerOpen(mLeftDrawerView)) {
			offSetFriends = 0;
		    friendsAdapter.clearEntries();
		    friendsAdapter.onScrollNext();
		}
	}
}
