/*
 * Support screen built into a drawer layout that holds a paged friends list and a paged
 * notifications list, plus buttons for friend onboarding, support mail and the privacy policy.
 * Both lists page through their adapters' onScrollNext. Each call runs an AsyncTask that locks the
 * adapter, fetches and parses one page in the background, and then either appends the page and
 * advances its offset or ends the list. A pull on either list calls onRefreshStarted, which resets
 * the offset of the list whose drawer is open and asks for page one again. The Facebook button
 * asks for a login first when no Facebook token is stored. The Appboy session and slideup handling
 * works as in the other activities.
 */
package br.com.vallavel.tysdo.activities;

import br.com.vallavel.tysdo.constants.ConstantsTysdo;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import br.com.vallavel.tysdo.LoginWithFacebook;
import br.com.vallavel.tysdo.R;
import br.com.vallavel.tysdo.TysdoDialog;
import br.com.vallavel.tysdo.TysdoServices;
import br.com.vallavel.tysdo.itens.ItensFriends;
import br.com.vallavel.tysdo.itens.Notification_item;
import br.com.vallavel.tysdo.listadapters.ListAdapterFriends;
import br.com.vallavel.tysdo.listadapters.ListAdapterNotificacao;

import ca.weixiao.widget.InfiniteScrollListView;

import com.appboy.Appboy;
import com.appboy.ui.slideups.AppboySlideupManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class ActivitySuporte extends ActivityBaseDefault implements OnRefreshListener {
	// WIDGET
	private PullToRefreshLayout	mPullToRefreshLayout;
	private LoginWithFacebook 	fbLogin;
	private Button				btnFacebook;
	private Button				btnContacts;
	private RelativeLayout		rlSad;
	
	/**
	 * Set in onStart only when openSession reports a new session, then read and cleared by the
	 * next onResume, so the slideup refresh runs once for each session opened.
	 */
	private boolean 			mRefreshData = false;
	
	// Lifecycle.
	@Override
	public void onStart() {
		super.onStart();
		// The drawer is configured again on every start, before the Appboy session opens.
		configureDrawer();
		if (Appboy.getInstance(this).openSession(this)) {
			mRefreshData = true;
		} 

	}
	
	@Override
	public void onStop() {
		super.onStop();
		Appboy.getInstance(this).closeSession(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		AppboySlideupManager.getInstance().registerSlideupManager(this);
		if (mRefreshData) {
			Appboy.getInstance(this).requestSlideupRefresh();
			mRefreshData = false;
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		AppboySlideupManager.getInstance().unregisterSlideupManager(this);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_suporte);
		
		// Order matters: setAdapters needs the adapters built in initVariables and the list views
		// found in initViews, and configureViews needs the buttons from initViews.
		initVariables();
		initViews();
		configureViews();
		setAdapters();
		
		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
		mDrawerLayout.setDrawerListener(mDrawerToggle);
	
		// The two pullable children are the two lists, so pulling either one calls
		// onRefreshStarted on this activity.
		mPullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.ptr_layout);
		
		// Now setup the PullToRefreshLayout
        ActionBarPullToRefresh.from(this)
                // Mark All Children as pullable
                .theseChildrenArePullable(R.id.left_drawer, R.id.lv_ultimas_mauricio_notification)
                // Set a OnRefreshListener
                .listener(this)
                // Finally commit the setup to our PullToRefreshLayout
                .setup(mPullToRefreshLayout);
        
        
		
	}
	
	@Override
	protected void initViews() {
		super.initViews();
		
		loadingLayout = (LinearLayout) findViewById(R.id.loadingLayout);
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		friendsListView = (InfiniteScrollListView) findViewById(R.id.left_drawer);
		notificationsListView = (InfiniteScrollListView) findViewById(R.id.lv_ultimas_mauricio_notification);
		btnFacebook = (Button) findViewById(R.id.btn_facebook);
		btnContacts = (Button) findViewById(R.id.btn_contacts);
		rlSad = (RelativeLayout) findViewById(R.id.sad_container);
	}
	
	@Override
	protected void configureViews() {
		super.configureViews();
		
		btnFacebook.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// With a stored Facebook token the onboarding screen opens directly; otherwise
				// fbLogin runs the login, and its afterLoginSuccess opens the same screen.
				if (!session.getFbToken().equalsIgnoreCase("")) {
					Intent intent = new Intent(ActivitySuporte.this, ActivityOnboardingFriendsFacebookMaterial.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("isMural", false);
					// The Facebook path and the contacts path both launch with request code 123
					// and with "isMural" set to false.
					startActivityForResult(intent, 123);
				} else {
					fbLogin.loginWithFacebook();
				}
			}
		});
		
		btnContacts.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ActivitySuporte.this,ActivityOnboardingFriendsContactsMaterial.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("isMural", false);
				startActivityForResult(intent, 123);
			}
		});
		
	}
	
	@Override
	protected void initVariables() {
		super.initVariables();
		
		// afterLoginSuccess repeats the navigation of the token branch in btnFacebook's listener,
		// so both paths reach the same screen with the same extras.
		fbLogin = new LoginWithFacebook(ActivitySuporte.this, new LoginWithFacebook.LoginWithFacebookListener() {
			
			@Override
			public void afterLoginSuccess() {
				Intent intent = new Intent(ActivitySuporte.this, ActivityOnboardingFriendsFacebookMaterial.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("isMural", false);
				startActivityForResult(intent, 123);
			}
			
			@Override
			public void afterLoginError() {
				Toast.makeText(ActivitySuporte.this, getResources().getString(R.string.toast_Erro), Toast.LENGTH_SHORT).show();
			}
		});
		
		friendsAdapter = new ListAdapterFriends(getApplicationContext(), new ListAdapterFriends.FriendsNewPageListener() {
			@Override
			public void onScrollNext() {
				new AsyncTask<Void, Void, List<ItensFriends>>() {

					@Override
					protected void onPreExecute() {
						// To prevent parallel requests, lock the friendsAdapter from requesting more entries
						// The adapter will be unlocked in "onPostExecute"
						friendsAdapter.lock();
						// Show a progress bar header
						if (primeiroProgress) {
							// primeiroProgress is cleared on every version, so the loading header
							// is added at most once, and never below Honeycomb.
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
								friendsListView.addHeaderView(loading);
							} 
							primeiroProgress = false;
						}
					}

					@Override
					protected List<ItensFriends> doInBackground(Void... args0) {
						// The number of entries we should get
						final int numberOfEntriesRequired = SEVER_SIDE_BATCH_SIZE;
						// The new entries that will be added to the friendsAdapter
						final List<ItensFriends> result = new ArrayList<ItensFriends>();

						// The search query and offset go in the URL, and the auth token goes in
						// the POST body.
						String url = ConstantsTysdo.URL + "/users/search.json?query="+queryFriends+"&offset="+offSetFriends+"&followers=1";
						List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(2);
						nameValuePair.add(new BasicNameValuePair("auth_token", session.getToken()));

						// postRequest leaves its response in the static TysdoServices.aux, which
						// getData parses into array_ItensFriends, so these two calls must stay
						// together and in this order.
						TysdoServices.postRequest(url, nameValuePair);

						getData(TysdoServices.aux);

						// Takes at most SEVER_SIDE_BATCH_SIZE entries from the start of the parsed
						// list, because the offset was already sent to the server; with a batch
						// size of 20 and 35 parsed entries, 20 are returned. Clearing the list
						// afterwards makes the next page parse into an empty list.
						for (int i = 0; i < numberOfEntriesRequired && array_ItensFriends.size() > 0; i++) {
							if (i >= array_ItensFriends.size()) {
								break;
							}
							result.add(array_ItensFriends.get(i));

						}
						array_ItensFriends.clear();

						// Finally, return the list of fetched entries
						return result;
					}

					@Override
					protected void onPostExecute(List<ItensFriends> result) {

						// Stops the pull-to-refresh spinner on every outcome, whether or not the
						// page brought data.
						mPullToRefreshLayout.setRefreshComplete();
						// A full batch moves offSetFriends by SEVER_SIDE_BATCH_SIZE and keeps
						// paging open. A short or empty batch ends the list until
						// onRefreshStarted resets it.
						if (!isCancelled() && result != null && !result.isEmpty()) {
							// Update the displayed friends
							friendsAdapter.addEntriesToBottom(result);

							// Check if the item list is fully loaded
							if (result.size() < SEVER_SIDE_BATCH_SIZE) {
								// The last request didn't return any new items
								// We assume there are no more items to load

								// Notify the end of the list. This prevents new requests.
								friendsAdapter.notifyEndOfList();

							} else {
								// There are more entries to load
								offSetFriends += SEVER_SIDE_BATCH_SIZE;
								// Notify that there is more data available
								friendsAdapter.notifyHasMore();
							}

							// Remove the loading header view
							friendsListView.removeHeaderView(loading);
						} else {

							// Notify the end of the list. This prevents new requests.
							friendsAdapter.notifyEndOfList();
							// Remove the loading header view
							friendsListView.removeHeaderView(loading);
						}
					}

					@Override
					protected void onCancelled() {
						// Handle cancellations
						friendsAdapter.notifyEndOfList();
					}
				}.execute();
			}

			@Override
			public View getInfiniteScrollListView(int position, View convertView, ViewGroup parent) {
				// Inflates a row and its holder only when no recycled view is given; a recycled
				// row gets its holder back from the tag, and defineSearchLayout then fills it for
				// this position.
				SearchViewHolder holder = null;

				if (convertView == null) {
					LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					convertView = inflater.inflate(R.layout.item_search_tysdo, null);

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
		
		notificationsAdapter = new ListAdapterNotificacao(getApplicationContext(), new ListAdapterNotificacao.NotificationNewPageListener() {

			@Override
			public void onScrollNext() {
				// Offline, no task runs and the adapter is not locked; the refresh spinner is
				// stopped and a connectivity dialog is shown.
				if (TysdoServices.isOnline(ActivitySuporte.this)) {

					new AsyncTask<Void, Void, List<Notification_item>>() {

						@Override
						protected void onPreExecute() {
							// To prevent parallel requests, lock the adapter from
							// requesting more entries
							// The adapter will be unlocked in "onPostExecute"
							notificationsAdapter.lock();
							// The empty-state container is hidden before each fetch and comes back
							// only if the first page turns out empty.
							rlSad.setVisibility(View.GONE);
						}

						@Override
						protected List<Notification_item> doInBackground(Void... args0) {
							final List<Notification_item> result = new ArrayList<Notification_item>();

							// Fills array_Notification_item, which the loop below reads.
							getNotificationsData();

							// Unlike the friends task, this window starts at offSetNotification
							// inside the parsed list itself. With a batch size of 20 and an offset
							// of 20, entries 20 to 39 are taken; if only 25 were parsed, 5 come
							// back and the list ends.
							for (int i = 0 + offSetNotification; i < SEVER_SIDE_BATCH_SIZE
									+ offSetNotification; i++) {
								if (array_Notification_item.size() <= 0
										|| i >= array_Notification_item.size()) {
									break;
								}
								result.add(array_Notification_item.get(i));

							}
							// Cleared so the next page parses into an empty list.
							array_Notification_item.clear();

							return result;
						}

						@Override
						protected void onPostExecute(
								List<Notification_item> result) {

							mPullToRefreshLayout.setRefreshComplete();
							if (!isCancelled() && result != null
									&& !result.isEmpty()) {

								notificationsAdapter.addEntriesToBottom(result);

								// Check if the item list is fully loaded
								if (result.size() < SEVER_SIDE_BATCH_SIZE) {
									// The last request didn't return any new items
									// We assume there are no more items to load
									// Notify the end of the list. This prevents new
									// requests.
									notificationsAdapter.notifyEndOfList();

								} else {
									// There are more entries to load

									offSetNotification += SEVER_SIDE_BATCH_SIZE;
									// Notify that there is more data available
									notificationsAdapter.notifyHasMore();
								}
								// The loading layout is hidden on every outcome, including
								// cancellation.
								loadingLayout.setVisibility(View.GONE);
							} else {
								// Notify the end of the list. This prevents new
								// requests.
								notificationsAdapter.notifyEndOfList();
								loadingLayout.setVisibility(View.GONE);
								// An empty first page shows the empty-state container; an empty
								// later page only ends the list.
								if (offSetNotification == 0) {
									rlSad.setVisibility(View.VISIBLE);
								}
							}
						}

						@Override
						protected void onCancelled() {
							// Handle cancellations
							notificationsAdapter.notifyEndOfList();
							loadingLayout.setVisibility(View.GONE);
						}
					}.execute();
				} else {
					mPullToRefreshLayout.setRefreshComplete();
					TysdoServices.callInternetDialog(ActivitySuporte.this);
				}
			}

			@Override
			public View getInfiniteScrollListView(int position, View convertView, ViewGroup parent) {
				NotificationsViewHolder holder = null;

				if (convertView == null) {
					LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					convertView = inflater.inflate(R.layout.mauricio_notification_item, null);
					holder = new NotificationsViewHolder();
					initNotificationsViewHolderViews(holder, convertView);
					convertView.setTag(holder);
				} else {
					holder = (NotificationsViewHolder) convertView.getTag();
				}

				defineNotificationsLayout(convertView, position, holder);

				return convertView;
			}
		});
		
	}
	
	/**
	 * Header and loading views are attached before setAdapter, which older ListView versions
	 * require for headers.
	 */
	private void setAdapters() {
		friendsListView.addHeaderView(headerFriends);
		friendsListView.setLoadingMode(loadingMode);
		friendsListView.setLoadingView(loading);
		friendsListView.setAdapter(friendsAdapter);
		
		notificationsListView.setLoadingMode(loadingMode);
		notificationsListView.setLoadingView(loading);
		notificationsListView.setAdapter(notificationsAdapter);
	}
	
	//METODOS DOS BOTOES
	public void onbtnProblemaClick(View v) {
		// The message/rfc822 type limits the chooser to apps that take mail, and when no app does,
		// the Toast is shown instead of a crash.
		Intent i = new Intent(Intent.ACTION_SEND);
		i.setType("message/rfc822");
		i.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@app-service.example"});
		
		i.putExtra(Intent.EXTRA_SUBJECT, "Ol\u00ef\u00bf\u00bd, Equipe Tysdo");
	
		try {
		    startActivity(Intent.createChooser(i, "Send mail..."));
		}
		catch (ActivityNotFoundException ex) {
		    Toast.makeText(this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
		}
	}
	
	public void onbtnSugestoesClick(View v) {
		// Builds the same mail intent as onbtnProblemaClick, with the same recipient and subject.
		Intent i = new Intent(Intent.ACTION_SEND);
		i.setType("message/rfc822");
		i.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@app-service.example"});
		
		i.putExtra(Intent.EXTRA_SUBJECT, "Ol\u00ef\u00bf\u00bd, Equipe Tysdo");
		
		try {
		    startActivity(Intent.createChooser(i, "Send mail..."));
		}
		catch (ActivityNotFoundException ex) {
		    Toast.makeText(this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
		}
	}
	
	public void onbtnBlogClick(View v) {
		
	}
	
	public void onbtnAjudaClick(View v) {
		
	}
	
	public void onbtnPrivacidadeClick(View v) {
		TysdoDialog.OAuthDialogListener listener = new TysdoDialog.OAuthDialogListener(){		
			@Override
			public void onComplete(String value){
				
			}
			@Override
			public void onError(String value){
				
			}
		};
		// The dialog opens the URL held in the urlPolitica string resource.
		TysdoDialog mDialog = new TysdoDialog(this, getResources().getString(R.string.urlPolitica), listener);
		mDialog.show();
	}
	
	public void onbtnSobreClick(View v) {
		
	}

	@Override
	public void onRefreshStarted(View view) {
		// The right drawer is checked first, so if both drawers were open only the notifications
		// reload. Each branch resets its offset to zero and clears the entries before asking for
		// the next page, so page one is fetched again. Only the notifications branch resets
		// firstTimeNotification, and the friends branch leaves primeiroProgress as it is, so the
		// loading header is not added again.
		if (mDrawerLayout.isDrawerOpen(mRightDrawerView)) {
			offSetNotification = 0;
			firstTimeNotification=true;
			notificationsAdapter.clearEntries();
			notificationsAdapter.onScrollNext();
		} else if (mDrawerLayout.isDrawerOpen(mLeftDrawerView)) {
			offSetFriends = 0;
			friendsAdapter.clearEntries();
			friendsAdapter.onScrollNext();
		}
	}
}
