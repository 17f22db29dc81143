package br.com.vallavel.tysdo.activities;

import br.com.vallavel.tysdo.constants.ConstantsTysdo;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.PopupMenu;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.lorvinia.tysdo.controls.ControlMarkers;
import br.com.vallavel.mauricio.holder.ListDreamViewHolder;
import br.com.vallavel.tysdo.LoginWithFacebook;
import br.com.vallavel.tysdo.R;
import br.com.vallavel.tysdo.TysdoManagerIncentive;
import br.com.vallavel.tysdo.TysdoServices;
import br.com.vallavel.tysdo.TysdoSession;
import br.com.vallavel.tysdo.app.TysdoApplication;
import br.com.vallavel.tysdo.itens.ItensFriends;
import br.com.vallavel.tysdo.itens.ItensPerfil;
import br.com.vallavel.tysdo.itens.Notification_item;
import br.com.vallavel.tysdo.listadapters.ListAdapterFriends;
import br.com.vallavel.tysdo.listadapters.ListAdapterNotificacao;
import br.com.vallavel.tysdo.listadapters.ListAdapterPerfil;
import br.com.vallavel.tysdo.models.User;
import br.com.vallavel.tysdo.tasks.AddTask;
import br.com.vallavel.tysdo.tasks.DeleteTaskTask;
import br.com.vallavel.tysdo.tasks.EditTask;
import br.com.vallavel.tysdo.tasks.FollowTask;
import br.com.vallavel.tysdo.tasks.LikeTask;
import br.com.vallavel.tysdo.tasks.UserInfoTask;
import br.com.vallavel.tysdo.utils.AppLogUtil;
import br.com.vallavel.tysdo.utils.Utils;

import ca.weixiao.widget.InfiniteScrollListView;

import com.appboy.Appboy;
import com.appboy.ui.slideups.AppboySlideupManager;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.google.android.gms.analytics.HitBuilders;
import com.vallavel.framework.utils.ImageUtil;
import com.vallavel.framework.utils.MyUtils;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.joda.time.DateTime;
import org.joda.time.Duration;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

/**
 * Silences lint for inflating layouts with a null parent, which the rows, loading view and header
 * all do, and for touch handling without performClick.
 */
@SuppressLint({ "InflateParams", "ClickableViewAccessibility" })
public class TabPerfil extends ActivityBaseDefault implements OnRefreshListener {

	// The task list. The profile header is its header view, and demoListAdapter pages tasks into
	// it.
	private InfiniteScrollListView demoListView;
	// Holds the intent extras only when the activity was started with extras. Otherwise it stays
	// null.
	private Bundle extras;

	private Button btnFacebook, btnContacts;
	private Activity activity;
	private Button btnTodoPerfil,
			btnDonePerfil, btnFollow;
	private RelativeLayout btnFollowers, btnFollowing, btnRanking, rlSad;
	// Public static, so it points at the header view of whichever TabPerfil instance last ran
	// initUserInfoViews.
	public static ImageView imgPhoto;
	private ImageView imgLocal;
	// Static like imgPhoto. It is reassigned on every header load, and showUserInfoTask draws the
	// blurred profile picture into it.
	public static ImageView imgBg;
	private TextView txtFollowersPerfil, txtFollowingPerfil;
	private TextView txtPtsPerfil;
	// Static header text views for the full name and location, also reassigned by
	// initUserInfoViews.
	public static TextView txtNomePerfil, txtLocalPerfil;
	private TextView titleTV;
	private ProgressBar progressUser, progressData;
	// Built in initVariables. The Facebook button uses it when the session has no Facebook token
	// stored.
	private LoginWithFacebook fbLogin;
	// Page size used to cut every page and to decide end of list: a page shorter than this ends
	// paging. The task URL limit and every offset step use it too.
	private static final int SEVER_SIDE_BATCH_SIZE = 20;
	// Inflated once in initVariables and set as the loading view of all three lists. The friends
	// task also adds and removes it as a header.
	private View loading;
	private static final String tag = TabPerfil.class.getCanonicalName();
	public ListAdapterPerfil demoListAdapter;
	// Built in onCreate after setFollowers is called on it. setMarkers delegates to it for every
	// row title.
	private ControlMarkers controlMakers;
	// The Picasso target of the row bound most recently. Each defineLayout call replaces it, and
	// targetList keeps the earlier ones alive.
	private Target target;
	// Inflated in initVariables, so it is non-null even when onCreate runs offline and skips
	// layoutDadosPerfil.
	private View header;
	// loadingLayout sits inside the profile header and shows on the first task page.
	// notificationLoadingLayout sits in the activity layout and shows on the first notifications
	// page.
	private LinearLayout loadingLayout, notificationLoadingLayout;

	// Delete confirmation dialog. Its own button handlers dismiss it.
	private AlertDialog dialog_Erro;
	// Profile data from the user info reply. The header, the follow button and the edit-profile
	// intent read it, and follow replies update its follower count.
	public ItensPerfil dadosPerfil;
	// Whose tasks are listed. It comes from the "username" extra, becomes "" if that extra fails
	// validation, and comes from the session when there are no extras.
	private String username = "";
	private String status = "";
	// Search text sent URL-encoded as the query parameter. The debounced handler copies it from
	// searchBox.
	private String query = "";
	// True when the activity was opened with extras. In that case the user info reply is never
	// written back into the session.
	private boolean hasIntent = false;
	private boolean showProgress = true;
	public static boolean editou = false;
	private TysdoSession session;
	private PullToRefreshLayout mPullToRefreshLayout;
	// Offset of the next task page. It is 0 for a fresh list and advances by 20 after each
	// non-empty page.
	private int offset = 0;
	// False while the user info request runs. The followers, following and ranking taps do nothing
	// until it turns true.
	private boolean hasProfileData = false;

	// Number of debounced search messages still pending. Each text change adds one and each
	// delivered message removes one.
	protected int count = 0;
	private Handler handler;

	// Set by onStart when Appboy opens a new session and cleared by onResume after it requests a
	// slideup refresh.
	private boolean mRefreshData = false;

	// "Profile Self" or "Profile Other", computed in onStart. It goes into every analytics label
	// sent from this screen.
	private String tagTrack;

	// All three lists load their next page when scrolled to the bottom.
	private InfiniteScrollListView.LoadingMode loadingMode = InfiniteScrollListView.LoadingMode.SCROLL_TO_BOTTOM;
	private Handler mHandler = new Handler();
	// Strong references to Picasso targets still loading. Each target removes itself when its
	// bitmap loads or fails.
	private ArrayList<Target> targetList = new ArrayList<>();

	// Back closes the search bar first. It clears any text, which schedules a reload through the
	// TextWatcher, and restores the title and search button. Only when the bar is already hidden
	// does the normal back handling run.
	@Override
	public void onBackPressed()
	{
		if (edtSearchContainer.getVisibility() == View.VISIBLE) {

			if (searchBox.getText().toString().length() > 0)
				searchBox.setText("");

			edtSearchContainer.setVisibility(View.GONE);
			btnSearch.setVisibility(View.VISIBLE);
			titleTV.setVisibility(View.VISIBLE);

		} else
			super.onBackPressed();
	}

	// Opens an Appboy session, sends a screen view tagged by whether this is the signed-in user's
	// profile, and calls configureDrawer on every start.
	@Override
	public void onStart() {
		super.onStart();
		boolean newSession = Appboy.getInstance(this).openSession(this);

		Tracker easyTracker = EasyTracker.getInstance(this);

		// session and username are set in onCreate, which runs before onStart. An empty username
		// from a bad extra counts as "Profile Other" unless the session username is also empty.
		tagTrack = username.equalsIgnoreCase(session.getUsername()) ? "Profile Self" : "Profile Other";
		easyTracker.set("&cd", "Screen: " + tagTrack);
		easyTracker.send(MapBuilder.createAppView().build());

		configureDrawer();

		// A new session only flags the refresh. onResume requests it after the slideup manager is
		// registered.
		if (newSession) {
			mRefreshData = true;
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// Closes the session opened in onStart, so each visible period has exactly one open and
		// one close.
		Appboy.getInstance(this).closeSession(this);
	}

	@Override
	public void onResume(){
		super.onResume();
		// The manager is registered in onResume and unregistered in onPause, so slideups only
		// appear while the screen is in the foreground.
		AppboySlideupManager.getInstance().registerSlideupManager(this);
		if (mRefreshData) {
			Appboy.getInstance(this).requestSlideupRefresh();
			mRefreshData = false;
		}
	}

	@Override
	public void onPause(){
		super.onPause();
		AppboySlideupManager.getInstance().unregisterSlideupManager(this);
	}

	// The order of the setup calls matters. initViews finds the views, initVariables builds the
	// handler, login helper, adapters, header and session, configureViews attaches listeners that
	// use them, and setAdapters needs the adapters.
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.tab_perfil);
		initViews();
		initVariables();
		configureViews();
		setAdapters();

		mPullToRefreshLayout = ((PullToRefreshLayout) findViewById(R.id.ptr_layout));
		// Both the task list and the notifications list can be pulled. Either pull reaches
		// onRefreshStarted, which picks the list by the right drawer's state.
		ActionBarPullToRefresh.from(TabPerfil.this)
				.theseChildrenArePullable(R.id.listPerfil, R.id.lv_ultimas_mauricio_notification)
				.listener(this).setup(mPullToRefreshLayout);

		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow,
				GravityCompat.START);
		mDrawerLayout.setDrawerListener(mDrawerToggle);
		changeActionBarLeftViewStatus(titleTV);

		Appboy.getInstance(this).logCustomEvent("Profile");

		Intent i = getIntent();

		// With extras, the username comes from the "username" extra and an invalid value becomes
		// "". hasIntent is set even then, so session fields are not overwritten from another
		// user's data.
		if (i.getExtras() != null) {
			extras = i.getExtras();
			username = extras.getString("username");

			if (!Utils.validateString(username)) {
				username = "";
			}

			hasIntent = true;
		} else {
			username = session.getUsername();
		}

		controlMakers = new ControlMarkers(getApplicationContext(), session);
		controlMakers.setFollowers();
		// The title shows "@" plus the username, shortened by Utils.shortString to 15.
		titleTV.setText(Utils.shortString("@" + username, 15));

		// layoutDadosPerfil starts the user info request and returns the same header view.
		// Offline, header keeps the view inflated in initVariables, so the lookups below still
		// work.
		if (TysdoServices.isOnline(TabPerfil.this)) {
			header = layoutDadosPerfil();
		} else {
			TysdoServices.callInternetDialog(TabPerfil.this);
		}

		// Must be found before the first onScrollNext, because the page task's onPreExecute shows
		// this layout when offset is 0.
		loadingLayout = (LinearLayout) header.findViewById(R.id.loadingLayout);

		// The header and loading view are attached before setAdapter, the order ListView requires
		// for header views on older Android releases.
		demoListView.addHeaderView(header);
		demoListView.setLoadingMode(loadingMode);
		demoListView.setLoadingView(loading);

		demoListView.setAdapter(demoListAdapter);

		// Requests the first task page directly instead of waiting for a scroll event.
		if (TysdoServices.isOnline(TabPerfil.this)) {
			demoListAdapter.onScrollNext();
		} else {
			TysdoServices.callInternetDialog(TabPerfil.this);
		}

	}



	// Asks ControlMarkers to mark up the given text in txtView. Tapping a marked user opens a new
	// TabPerfil for that username. Any exception from the marker call is swallowed.
	public void setMarkers(TextView txtView, String text, int color) {

		try {
			controlMakers.setMarkerOnTextViewByText(TabPerfil.this, txtView,
					text, color, new ControlMarkers.IMarkerListner() {

						@Override
						public void onClickUser(User user) {
							Intent intent = new Intent(TabPerfil.this,
									TabPerfil.class);
							intent.putExtra("username", user.getUserName());
							startActivity(intent);
						}
					});
		} catch (Exception e) {
		}
	}

	/**************************************************
	 ************************ INIT_VIEWS ***********************
	 **************************************************/

	@Override
	protected void initViews() {
		// The superclass finds its shared views first. This method then finds this layout's views.
		// notificationLoadingLayout is looked up in the activity layout here, while the header's
		// view with the same id is found later through header.findViewById.
		super.initViews();

		notificationLoadingLayout = (LinearLayout) findViewById(R.id.loadingLayout);
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		friendsListView = (InfiniteScrollListView) findViewById(R.id.left_drawer);
		notificationsListView = (InfiniteScrollListView) findViewById(R.id.lv_ultimas_mauricio_notification);
		demoListView = (InfiniteScrollListView) findViewById(R.id.listPerfil);
		titleTV = (TextView) findViewById(R.id.mytext);
		btnFacebook = (Button) findViewById(R.id.btn_facebook);
		btnContacts = (Button) findViewById(R.id.btn_contacts);
		rlSad = (RelativeLayout) findViewById(R.id.sad_container);
	}

	@Override
	protected void configureViews() {
		super.configureViews();

		// Debounces search. Typing "abc" quickly raises count to 3 and posts three delayed
		// messages. The first two deliveries bring count to 2 and 1 and do nothing, and only the
		// third, at 0, runs one search for "abc".
		searchBox.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {

			}

			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {

			}

			public void afterTextChanged(Editable s) {
				// Incremented on the UI thread. handleMessage decrements it on the same thread, so
				// no locking is needed.
				count++;
				// a null runnable still reaches handleMessage after the delay
				handler.postDelayed(null, 2000);
			}
		});

		// Opens the search bar and hides the title and search button. onBackPressed reverses this.
		btnSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View paramView) {
				edtSearchContainer.setVisibility(View.VISIBLE);
				titleTV.setVisibility(View.GONE);
				btnSearch.setVisibility(View.GONE);
			}

		});

		// Only clears the text and leaves the bar open. Clearing still fires the TextWatcher, so
		// the list reloads with an empty query after the delay.
		btnClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View paramView) {
				if (searchBox.getText().toString().length() > 0)
					searchBox.setText("");
			}

		});

		// An empty stored Facebook token means no login yet. The helper logs in first, and its
		// afterLoginSuccess opens the same friends screen.
		btnFacebook.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View paramView) {
				if (!session.getFbToken().equalsIgnoreCase("")) {
					Intent intent = new Intent(TabPerfil.this, ActivityOnboardingFriendsFacebookMaterial.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("isMural", false);
					startActivityForResult(intent, 123);
				} else {
					fbLogin.loginWithFacebook();
				}
			}

		});

		// Opens contact-based friend finding with the same flags, extra and request code as the
		// Facebook path.
		btnContacts.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View paramView) {
				Intent intent = new Intent(TabPerfil.this, ActivityOnboardingFriendsContactsMaterial.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("isMural", false);
				startActivityForResult(intent, 123);
			}

		});
	}

	// Wires every tappable part of a task row to the ItensPerfil and position bound now.
	// defineLayout calls it on every bind, so a recycled row's old listeners are replaced and
	// never act on a previous item.
	private void configureViewHolderViews(View convertView, final int position,
			final ListDreamViewHolder holder, final ItensPerfil itens, boolean done) {

		// The photo and its frame both open the task detail screen when online. Offline they show
		// the connection dialog.
		holder.imgPhotos.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (TysdoServices.isOnline(getApplicationContext())) {
					showDetailTask(itens.user_username, String.valueOf(itens.items_id),
							String.valueOf(itens.task_number), itens.items_location, position,
							itens.task_duration, itens.task_description, itens.task_location);
				} else {
					TysdoServices.callInternetDialog(TabPerfil.this);
				}
			}
		});

		holder.imgFrame.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (TysdoServices.isOnline(getApplicationContext())) {
					showDetailTask(itens.user_username, String.valueOf(itens.items_id),
							String.valueOf(itens.task_number), itens.items_location, position,
							itens.task_duration, itens.task_description, itens.task_location);
				} else {
					TysdoServices.callInternetDialog(TabPerfil.this);
				}
			}
		});

		// The four comment targets pass their data through static fields of
		// ActivityCommentsMaterial set just before startActivity, not through intent extras. They
		// all send the same analytics event.
		holder.btnComment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TabPerfil.this, ActivityCommentsMaterial.class);
				ActivityCommentsMaterial.user = String.valueOf(itens.user_username);
				ActivityCommentsMaterial.taskId = String.valueOf(itens.items_id);
				ActivityCommentsMaterial.numComments = String.valueOf(itens.items_comments);
				ActivityCommentsMaterial.pos = position;
				ActivityCommentsMaterial.parent = "Perfil";
				startActivity(intent);

				EasyTracker.getInstance(TabPerfil.this);
				Tracker easyTracker = EasyTracker.getInstance(activity);
				easyTracker.set("&ec", "Action");
				easyTracker.set("&ea", "Show Comments");
				easyTracker.set("&el", "Event (Profile["+ tagTrack +"]): Show Comments");
				easyTracker.send(new HitBuilders.EventBuilder().setCategory("Action").setAction("Show Comments").setLabel("Event (Profile["+ tagTrack +"]): Show Comments").build());

				Appboy.getInstance(TabPerfil.this).logCustomEvent("Event (Profile["+ tagTrack +"]): Show Comments");
			}
		});

		holder.layoutCommentsDone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TabPerfil.this, ActivityCommentsMaterial.class);
				ActivityCommentsMaterial.user = String.valueOf(itens.user_username);
				ActivityCommentsMaterial.taskId = String.valueOf(itens.items_id);
				ActivityCommentsMaterial.numComments = String.valueOf(itens.items_comments);
				ActivityCommentsMaterial.pos = position;
				ActivityCommentsMaterial.parent = "Perfil";
				startActivity(intent);

				Tracker easyTracker = EasyTracker.getInstance(TabPerfil.this);
				easyTracker.set("&ec", "Action");
				easyTracker.set("&ea", "Show Comments");
				easyTracker.set("&el", "Event (Profile["+ tagTrack +"]): Show Comments");
				easyTracker.send(new HitBuilders.EventBuilder().setCategory("Action").setAction("Show Comments").setLabel("Event (Profile["+ tagTrack +"]): Show Comments").build());

				Appboy.getInstance(TabPerfil.this).logCustomEvent("Event (Profile["+ tagTrack +"]): Show Comments");
			}
		});

		holder.layoutCommentsTodo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TabPerfil.this, ActivityCommentsMaterial.class);
				ActivityCommentsMaterial.user = String.valueOf(itens.user_username);
				ActivityCommentsMaterial.taskId = String.valueOf(itens.items_id);
				ActivityCommentsMaterial.numComments = String.valueOf(itens.items_comments);
				ActivityCommentsMaterial.pos = position;
				ActivityCommentsMaterial.parent = "Perfil";
				startActivity(intent);

				Tracker easyTracker = EasyTracker.getInstance(TabPerfil.this);
				easyTracker.set("&ec", "Action");
				easyTracker.set("&ea", "Show Comments");
				easyTracker.set("&el", "Event (Profile["+ tagTrack +"]): Show Comments");
				easyTracker.send(new HitBuilders.EventBuilder().setCategory("Action").setAction("Show Comments").setLabel("Event (Profile["+ tagTrack +"]): Show Comments").build());

				Appboy.getInstance(TabPerfil.this).logCustomEvent("Event (Profile["+ tagTrack +"]): Show Comments");
			}
		});

		holder.btnCommentTodo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TabPerfil.this, ActivityCommentsMaterial.class);
				ActivityCommentsMaterial.user = String.valueOf(itens.user_username);
				ActivityCommentsMaterial.taskId = String.valueOf(itens.items_id);
				ActivityCommentsMaterial.numComments = String.valueOf(itens.items_comments);
				ActivityCommentsMaterial.pos = position;
				ActivityCommentsMaterial.parent = "Perfil";
				startActivity(intent);

				Tracker easyTracker = EasyTracker.getInstance(TabPerfil.this);
				easyTracker.set("&ec", "Action");
				easyTracker.set("&ea", "Show Comments");
				easyTracker.set("&el", "Event (Profile["+ tagTrack +"]): Show Comments");
				easyTracker.send(new HitBuilders.EventBuilder().setCategory("Action").setAction("Show Comments").setLabel("Event (Profile["+ tagTrack +"]): Show Comments").build());

				Appboy.getInstance(TabPerfil.this).logCustomEvent("Event (Profile["+ tagTrack +"]): Show Comments");
			}
		});

		// All four add targets behave the same. On the user's own profile every row belongs to
		// them, so they ask to delete the task. On another user's profile they open the add/report
		// popup.
		holder.layoutAdd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (username.equalsIgnoreCase(session.getUsername()))
					callSairDialog(itens, position);
				else
					showPopupMenu(v, itens);
			}
		});

		holder.layoutAddTodo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (username.equalsIgnoreCase(session.getUsername()))
					callSairDialog(itens, position);
				else
					showPopupMenu(v, itens);
			}
		});

		holder.btnAdd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (username.equalsIgnoreCase(session.getUsername()))
					callSairDialog(itens, position);
				else
					showPopupMenu(v, itens);
			}
		});

		holder.btnAddTodo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (username.equalsIgnoreCase(session.getUsername()))
					callSairDialog(itens, position);
				else
					showPopupMenu(v, itens);
			}
		});

		// A long press on the like button or its layout opens the list of users who liked the
		// task.
		holder.btnLike.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				callActivityLikes(position, itens);
				// Returning true consumes the long press, so the click listener (the like
				// toggle) does not also run when the finger lifts.
				return true;
			}
		});

		holder.layoutLike.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				callActivityLikes(position, itens);
				return true;
			}
		});

		// A tap sends the row's current liked state. showLikeTask flips the icon and count at once
		// and settles them when the reply arrives.
		holder.layoutLike.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (TysdoServices.isOnline(getApplicationContext())) {
					showLikeTask(holder.btnLike, itens, holder.rowLikes,
							String.valueOf(itens.user_username), session.getToken(),
							String.valueOf(itens.items_id), itens.items_liked);
				} else {
					TysdoServices.callInternetDialog(TabPerfil.this);
				}
			}
		});

		holder.btnLike.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (TysdoServices.isOnline(getApplicationContext())) {
					showLikeTask(holder.btnLike, itens, holder.rowLikes,
							String.valueOf(itens.user_username), session.getToken(),
							String.valueOf(itens.items_id), itens.items_liked);
				} else {
					TysdoServices.callInternetDialog(TabPerfil.this);
				}
			}
		});

		holder.btnFastAddTodo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (TysdoServices.isOnline(getApplicationContext())) {
					if (!Utils.validateString(itens.task_userstatus)) {
						showAddTask(session.getUsername(), String.valueOf(itens.items_id),
								String.valueOf(itens.task_number), session.getToken(),
								itens.task_duration, itens.task_description, itens.task_location, "todo", false,
								itens.task_userstatus, itens.task_userstatus_id, holder.rlFastAddTodo,
								holder.rlFastMarkTodo);
					} else if (itens.task_userstatus.equalsIgnoreCase("todo")) {
						Utils.showAppMsg(TabPerfil.this, getResources().getString(R.string.marketJaAdd),
								R.color.todo, R.layout.sticky_todo);
					} else if (itens.task_userstatus.equalsIgnoreCase("done")) {
						Utils.showAppMsg(TabPerfil.this, getResources().getString(R.string.marketJaMark),
								R.color.done, R.layout.sticky_done);
					}
				} else {
					TysdoServices.callInternetDialog(TabPerfil.this);
				}
			}
		});

		holder.btnFastAddDone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (TysdoServices.isOnline(getApplicationContext())) {
					if (!Utils.validateString(itens.task_userstatus)) {
						showAddTask(session.getUsername(), String.valueOf(itens.items_id),
								String.valueOf(itens.task_number), session.getToken(),
								itens.task_duration, itens.task_description, itens.task_location, "todo", false,
								itens.task_userstatus, itens.task_userstatus_id, holder.rlFastAddDone,
								holder.rlFastMarkDone);
					} else if (itens.task_userstatus.equalsIgnoreCase("todo")) {
						Utils.showAppMsg(TabPerfil.this, getResources().getString(R.string.marketJaAdd),
								R.color.todo, R.layout.sticky_todo);
					} else if (itens.task_userstatus.equalsIgnoreCase("done")) {
						Utils.showAppMsg(TabPerfil.this, getResources().getString(R.string.marketJaMark),
								R.color.done, R.layout.sticky_done);
					}
				} else {
					TysdoServices.callInternetDialog(TabPerfil.this);
				}
			}
		});

		holder.btnFastMarkTodo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (TysdoServices.isOnline(getApplicationContext())) {
					if (Utils.validateString(itens.task_userstatus) && !itens.task_userstatus.equalsIgnoreCase("todo")) {
						if (itens.task_userstatus.equalsIgnoreCase("done")) {
							Utils.showAppMsg(TabPerfil.this, getResources().getString(R.string.marketJaMark),
									R.color.done, R.layout.sticky_done);
						}
					} else {
						showAddTask(session.getUsername(), String.valueOf(itens.items_id),
								String.valueOf(itens.task_number), session.getToken(),
								itens.task_duration, itens.task_description, itens.task_location, "done", true,
								itens.task_userstatus, itens.task_userstatus_id, holder.rlFastAddTodo,
								holder.rlFastMarkTodo);
					}
				} else {
					TysdoServices.callInternetDialog(TabPerfil.this);
				}
			}
		});

		holder.btnFastMarkDone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (TysdoServices.isOnline(getApplicationContext())) {
					if (Utils.validateString(itens.task_userstatus) && !itens.task_userstatus.equalsIgnoreCase("todo")) {
						if (itens.task_userstatus.equalsIgnoreCase("done")) {
							Utils.showAppMsg(TabPerfil.this, getResources().getString(R.string.marketJaMark),
									R.color.done, R.layout.sticky_done);
						}
					} else {
						showAddTask(session.getUsername(), String.valueOf(itens.items_id),
								String.valueOf(itens.task_number), session.getToken(),
								itens.task_duration, itens.task_description, itens.task_location, "done", true,
								itens.task_userstatus, itens.task_userstatus_id, holder.rlFastAddDone,
								holder.rlFastMarkDone);
					}
				} else {
					TysdoServices.callInternetDialog(TabPerfil.this);
				}
			}
		});

		// The four wrapper layouts forward taps to their buttons, so the whole area acts as the
		// button and goes through the same online and status checks.
		holder.rlFastAddDone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				holder.btnFastAddDone.performClick();
			}
		});

		holder.rlFastAddTodo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				holder.btnFastAddTodo.performClick();
			}
		});

		holder.rlFastMarkDone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				holder.btnFastMarkDone.performClick();
			}
		});

		holder.rlFastMarkTodo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				holder.btnFastMarkTodo.performClick();
			}
		});

		// Both incentive targets open the incentives screen with the task id, count, liked state
		// and position. They pass "Mural" as parent, not "Perfil".
		holder.btnIncentivate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TabPerfil.this, ActivityIncentivesMaterial.class);
				intent.putExtra("taskId", String.valueOf(itens.items_id));
				intent.putExtra("numInc", String.valueOf(itens.items_incentives));
				intent.putExtra("liked", itens.items_liked);
				intent.putExtra("pos", position);
				intent.putExtra("parent", "Mural");
				intent.putExtra("username", itens.user_username);
				startActivity(intent);
			}
		});

		holder.layoutIncentivate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TabPerfil.this, ActivityIncentivesMaterial.class);
				intent.putExtra("taskId", String.valueOf(itens.items_id));
				intent.putExtra("numInc", String.valueOf(itens.items_incentives));
				intent.putExtra("liked", itens.items_liked);
				intent.putExtra("pos", position);
				intent.putExtra("parent", "Mural");
				intent.putExtra("username", itens.user_username);
				startActivity(intent);
			}
		});
	}

	// Builds the search handler, Facebook login, the three adapters with their page loaders, the
	// shared loading view, the header, dadosPerfil and the session. The adapter callbacks read
	// session and loading only when they run, so creating them at the end is enough as long as no
	// page is requested before this method returns.
	@Override
	protected void initVariables() {
		super.initVariables();

		// Created on the UI thread, so the handler runs on the main looper, and handleMessage may
		// touch views and the adapter.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				TabPerfil.this.count--;

				// Only the delivery that brings count back to 0 searches. It hides the keyboard,
				// copies the text into query, clears the list and resets offset before requesting
				// page one. execute runs onPreExecute at once and shows loadingLayout for offset
				// 0, so the next line hides it again and a search shows no header spinner.
				if (TabPerfil.this.count == 0) {
					MyUtils.hideKeyboard(getApplicationContext(),
							searchBox);
					query = searchBox.getText().toString();
					demoListAdapter.clearEntries();
					offset = 0;
					demoListAdapter.onScrollNext();
					loadingLayout.setVisibility(View.GONE);
				}

			}
		};


		// After a successful login it opens the Facebook friends screen exactly as the button
		// does. A failed login only shows an error toast.
		LoginWithFacebook.LoginWithFacebookListener fbLoginListener = new LoginWithFacebook.LoginWithFacebookListener() {
			@Override
			public void afterLoginSuccess() {
				Intent intent = new Intent(TabPerfil.this, ActivityOnboardingFriendsFacebookMaterial.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("isMural", false);
				startActivityForResult(intent, 123);
			}

			@Override
			public void afterLoginError() {
				Toast.makeText(TabPerfil.this,
						getResources().getString(R.string.toast_Erro),
						Toast.LENGTH_SHORT).show();
			}

		};

		fbLogin = new LoginWithFacebook(TabPerfil.this, fbLoginListener);


		friendsAdapter = new ListAdapterFriends(getApplicationContext(), new ListAdapterFriends.FriendsNewPageListener() {
			int mLastPosition = -1;

			@Override
			public void onScrollNext() {
				// Loads one page of followers matching queryFriends, starting at offSetFriends.
				new AsyncTask<Void, Void, List<ItensFriends>>() {

					@Override
					protected void onPreExecute() {
						// Lock adapter
						friendsAdapter.lock();

						// The loading view is added as a friends header only once, and only on API
						// 11 and later. It is removed once a page load returns.
						if (primeiroProgress) {

							// addHeaderView is only called on API level 11 or newer, but
							// removeHeaderView is called in every case when a page returns.
							if (Build.VERSION.SDK_INT >= 11)
								friendsListView.addHeaderView(loading);

							primeiroProgress = false;
						}
					}

					@SuppressWarnings("static-access")
					@Override
					protected List<ItensFriends> doInBackground(Void... params) {

						// postRequest sends the token as a form field. The reply is then read from
						// the static TysdoServices.aux, parsed by getData into the shared
						// array_ItensFriends, and up to 20 entries are copied out.
						List<ItensFriends> result = new ArrayList<ItensFriends>();

						String url = ConstantsTysdo.URL + "/users/search.json?query=" + queryFriends
								+ "&offset=" + offSetFriends + "&followers=1";

						List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(2);
						nameValuePair.add(new BasicNameValuePair("auth_token", session.getToken()));

						TysdoServices.postRequest(url, nameValuePair);

						getData(TysdoServices.aux);

						// Copies at most 20 entries. With 7 parsed friends, 7 are returned, which
						// onPostExecute treats as the last page.
						for (int i = 0; i < SEVER_SIDE_BATCH_SIZE; i++) {

							if (array_ItensFriends.size() > 0 && i < array_ItensFriends.size()) {
								result.add(array_ItensFriends.get(i));
							}

						}

						// Cleared after copying, so the shared list holds nothing between pages.
						array_ItensFriends.clear();

						return result;
					}

					@Override
					protected void onPostExecute(List<ItensFriends> result) {

						// A full page of 20 moves offSetFriends forward by 20 and allows another
						// load. A shorter page ends paging without moving the offset.
						if (!isCancelled() && result != null && !result.isEmpty()) {
							friendsAdapter.addEntriesToBottom(result);

							if (result.size() < SEVER_SIDE_BATCH_SIZE)
							{
								friendsAdapter.notifyEndOfList();
							}
							else
							{
								offSetFriends += SEVER_SIDE_BATCH_SIZE;
								friendsAdapter.notifyHasMore();
							}

							friendsListView.removeHeaderView(loading);

							// The pull-to-refresh indicator is completed in both branches, so a
							// failed or empty page still stops it.
							mPullToRefreshLayout.setRefreshComplete();
						} else {
							mPullToRefreshLayout.setRefreshComplete();
							friendsAdapter.notifyEndOfList();
							friendsListView.removeHeaderView(loading);
						}
					}

					// A cancelled load ends paging and stops the refresh indicator, but leaves the
					// loading header attached.
					@Override
					protected void onCancelled() {

						friendsAdapter.notifyEndOfList();
						mPullToRefreshLayout.setRefreshComplete();
					}
				}.execute();
			}

			// Standard holder reuse. A row is inflated and tagged with its holder once, later
			// binds reuse the tag, and defineSearchLayout fills in the data.
			@Override
			public View getInfiniteScrollListView(int position, View convertView, ViewGroup parent) {

				ActivityBaseDefault.SearchViewHolder holder = null;

				if (convertView == null) {
					convertView = ((LayoutInflater) getSystemService(
							Context.LAYOUT_INFLATER_SERVICE)).inflate(
							R.layout.item_search_tysdo, null);

					holder = new ActivityBaseDefault.SearchViewHolder();

					initSearchViewHolderViews(convertView, holder);

					convertView.setTag(holder);
				} else {
					holder = (ActivityBaseDefault.SearchViewHolder) convertView.getTag();
				}

				defineSearchLayout(convertView, position, holder);

				return convertView;
			}
		});

		// Loads notifications only when online. Offline it stops the refresh indicator and shows
		// the connection dialog without locking the adapter.
		notificationsAdapter = new ListAdapterNotificacao(getApplicationContext(), new ListAdapterNotificacao.NotificationNewPageListener() {

			@Override
			public void onScrollNext() {


				if (TysdoServices.isOnline(TabPerfil.this)) {

					new AsyncTask<Void, Void, List<Notification_item>>() {

						@Override
						protected void onPreExecute() {
							// Lock adapter
							notificationsAdapter.lock();

							// The full-size loading layout only shows for the first page. Later
							// pages rely on the list's own loading view.
							if (offSetNotification == 0)
								notificationLoadingLayout.setVisibility(View.VISIBLE);

							rlSad.setVisibility(View.GONE);
						}

						@SuppressWarnings("static-access")
						@Override
						protected List<Notification_item> doInBackground(Void... params) {

							List<Notification_item> result = new ArrayList<>();

							getNotificationsData();

							// Cuts a window of 20 out of the parsed list, starting at
							// offSetNotification. With 45 parsed items, offset 20 returns items 20
							// to 39, and offset 40 returns 40 to 44, which is short and ends
							// paging.
							for (int i = 0 + offSetNotification; i < (SEVER_SIDE_BATCH_SIZE + offSetNotification) ; i++) {

								if (array_Notification_item.size() > 0 && i < array_Notification_item.size()) {
									result.add(array_Notification_item.get(i));
								}

							}

							// Cleared after copying, so the shared list is empty until the next
							// getNotificationsData call.
							array_Notification_item.clear();

							return result;
						}

						@Override
						protected void onPostExecute(List<Notification_item> result) {

							// The loading layout and refresh indicator are cleared before the
							// result is checked, so every outcome hides them.
							notificationLoadingLayout.setVisibility(View.GONE);

							mPullToRefreshLayout.setRefreshComplete();

							if (!isCancelled() && result != null && !result.isEmpty()) {
								notificationsAdapter.addEntriesToBottom(result);

								if (result.size() < SEVER_SIDE_BATCH_SIZE)
								{
									notificationsAdapter.notifyEndOfList();
								}
								else
								{
									// The offset advances only after a full page, which keeps the
									// next window right after the one just shown.
									offSetNotification += SEVER_SIDE_BATCH_SIZE;
									notificationsAdapter.notifyHasMore();
								}

								notificationLoadingLayout.setVisibility(View.GONE);
							} else {
								// Null, empty or cancelled results end paging and, on the first
								// page, show the empty-state view.
								notificationsAdapter.notifyEndOfList();
								if (offSetNotification == 0) {
									rlSad.setVisibility(View.VISIBLE);
								}
								notificationLoadingLayout.setVisibility(View.GONE);
							}
						}

						@Override
						protected void onCancelled() {

							notificationsAdapter.notifyEndOfList();
							notificationLoadingLayout.setVisibility(View.GONE);
						}
					}.execute();

				}else {
					// The offline branch must still complete the refresh, or a pull on the
					// notifications list would keep spinning.
					mPullToRefreshLayout.setRefreshComplete();
					TysdoServices.callInternetDialog(TabPerfil.this);
				}
			}

			// Same holder reuse as the friends list, with the notification row layout and
			// defineNotificationsLayout for binding.
			@Override
			public View getInfiniteScrollListView(int position, View convertView, ViewGroup parent) {

				ActivityBaseDefault.NotificationsViewHolder holder = null;

				if (convertView == null) {

					convertView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
							R.layout.mauricio_notification_item, null);

					holder = new ActivityBaseDefault.NotificationsViewHolder();

					initNotificationsViewHolderViews(holder, convertView);

					convertView.setTag(holder);
				} else {
					holder = (ActivityBaseDefault.NotificationsViewHolder) convertView.getTag();
				}

				defineNotificationsLayout(convertView, position, holder);

				return convertView;
			}
		});

		// Starts task paging at the beginning before the adapter and its listener exist.
		offset = 0;
		demoListAdapter = new ListAdapterPerfil(getApplicationContext(),
				new ListAdapterPerfil.NewPageListener() {
					// Highest position animated so far. Rows at or below it are not animated again
					// when they are rebound. This listener is created once, so after clearEntries
					// the first rows of a reload only animate beyond the old maximum.
					int mLastPosition = -1;
					// The most recently started page task. onPreExecute sets it on the UI thread
					// inside execute, so a later onScrollNext replaces it before an older task's
					// onPostExecute can run.
					AsyncTask<Void, Void, List<ItensPerfil>> pageTask;

					@Override
					public void onScrollNext() {
						if (TysdoServices.isOnline(TabPerfil.this)) {
							new AsyncTask<Void, Void, List<ItensPerfil>>() {
								// Snapshot of offset taken when the task starts. The URL and the
								// offset update both use this request's value even if a filter,
								// search or refresh resets offset while it runs.
								int requestOffset;

								@Override
								protected void onPreExecute() {
									// Lock adapter
									demoListAdapter.lock();
									pageTask = this;
									requestOffset = offset;
									// The header spinner only shows for the first page. Later
									// pages rely on the list's loading view.
									if (offset == 0)
										loadingLayout.setVisibility(View.VISIBLE);

								}

								@Override
								protected List<ItensPerfil> doInBackground(Void... params) {

									List<ItensPerfil> result = new ArrayList<ItensPerfil>();
									try {
										ArrayList<ItensPerfil> array_itensPerfil = null;

										// Fills the URL template. Only query is URL-encoded. For
										// user "user1", offset 20, status "done" and query "surf
										// trip", it becomes
										// .../tasks/user1/search.json?limit=20&offset=20&status=done&query=surf+trip.
										// An empty status leaves "status=" with no value.
										String url = (ConstantsTysdo.URL + "/tasks/{username}/search.json"
												+ "?limit={limit}&offset={offset}&status={status}&query={query}")
												.replace("{username}", username)
												.replace("{limit}", String.valueOf(SEVER_SIDE_BATCH_SIZE))
												.replace("{offset}",
														String.valueOf(requestOffset))
												.replace("{status}", status)
												.replace("{query}", URLEncoder.encode(query, "UTF-8"));

										// The auth token travels as a POST form field, not in the
										// URL.
										List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(
												1);
										nameValuePair.add(new BasicNameValuePair(
												"auth_token", session
												.getToken()));

										// The reply is read from the static TysdoServices.aux
										// after postRequest returns.
										TysdoServices.postRequest(url, nameValuePair);
										// onPostExecute sets offset to requestOffset + 20 when the
										// page has items, so the next request continues from there.
										array_itensPerfil = getPerfilData(TysdoServices.aux);
										// Copies at most 20 items. If getPerfilData returned null,
										// the size call throws, and the catch below turns the page
										// into null.
										for (int i = 0; i < SEVER_SIDE_BATCH_SIZE; i++) {

											if (array_itensPerfil.size() > 0
													&& i < array_itensPerfil
													.size()) {
												result.add(array_itensPerfil
														.get(i));
											}
										}
									} catch (Exception e) {
										// Any failure (encoding, request or parsing) becomes a
										// null page, which onPostExecute treats as the end of the
										// list.
										result = null;
									}
									return result;
								}

								@Override
								protected void onPostExecute(
										List<ItensPerfil> result) {

									// A request replaced by a newer one leaves the list alone.
									if (pageTask != this) {
										return;
									}

									// Hidden before the result is checked, so every non-stale
									// outcome clears the first-page spinner.
									loadingLayout.setVisibility(View.GONE);

									if (!isCancelled() && result != null
											&& !result.isEmpty()) {
										demoListAdapter.addEntriesToBottom(result);
										offset = requestOffset + SEVER_SIDE_BATCH_SIZE;
										// With 20 items, the list asks for more. With 13, it is
										// the last page. Either way the items are already added
										// and offset has moved to requestOffset + 20.
										if (result.size() < SEVER_SIDE_BATCH_SIZE) {
											demoListAdapter.notifyEndOfList();
										} else {
											demoListAdapter.notifyHasMore();
										}
									} else {
										// Empty, null and cancelled pages all end paging and leave
										// offset unchanged. A reload then needs the offset reset
										// and clearEntries.
										demoListAdapter.notifyEndOfList();
									}
								}

								// A cancelled page ends paging and hides the spinner without
								// checking whether a newer task replaced it.
								@Override
								protected void onCancelled() {
									demoListAdapter.notifyEndOfList();
									loadingLayout
											.setVisibility(View.GONE);

								}
							}.execute();
						} else {
							TysdoServices.callInternetDialog(TabPerfil.this);
						}
					}

					// Binds only positions inside the adapter's data. For any other position, the
					// convertView passed in is returned unbound.
					@Override
					public View getInfiniteScrollListView(int position,
														  View convertView, ViewGroup parent) {

						if (demoListAdapter.getCount() > 0
								&& position <= demoListAdapter.getCount() - 1) {

							ItensPerfil itens = (ItensPerfil) demoListAdapter
									.getItem(position);

							boolean done = itens.items_status
									.equalsIgnoreCase("done");

							ListDreamViewHolder holder = null;

							// One-time setup on inflate: incentive images hidden, the per-row user
							// photo hidden and a 15-pixel left margin on the info block. The
							// holder keeps these views, so recycled rows keep the setup.
							if (convertView == null) {
								convertView = ((LayoutInflater) getSystemService(
										Context.LAYOUT_INFLATER_SERVICE))
										.inflate(
												R.layout.item_mural,
												null);

								holder = new ListDreamViewHolder();

								ListDreamViewHolder.setItems(
										holder, convertView);

								hiddenIncentive(holder);
								holder.layoutPhotoUser.setVisibility(View.GONE);
								RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.rlInfoDream.getLayoutParams();
								// LayoutParams margins are in pixels, so this gap changes size
								// with screen density.
								lp.leftMargin = 15;
								holder.rlInfoDream.setLayoutParams(lp);

								convertView.setTag(holder);

							} else {
								holder = (ListDreamViewHolder) convertView.getTag();
							}

							// New rows slide up from one row height below into place over 600 ms,
							// only the first time their position is reached.
							if (position > mLastPosition) {
								TranslateAnimation animation = new TranslateAnimation(
										Animation.RELATIVE_TO_SELF, 0.0f,
										Animation.RELATIVE_TO_SELF, 0.0f,
										Animation.RELATIVE_TO_SELF, 1.0f,
										Animation.RELATIVE_TO_SELF, 0.0f);
								animation.setDuration(600);
								convertView.startAnimation(animation);

								mLastPosition = position;
							}

							defineLayout(convertView, position,
									holder, itens, done);

							TysdoManagerIncentive.setButton(
									getApplicationContext(), holder.btnIncentivateTodo,
									session, holder, itens, tagTrack);
						}

						return convertView;
					}
				});

		// Inflated after the adapters exist. Their callbacks only use this view when they run,
		// which is after initVariables returns.
		loading = ((LayoutInflater) getSystemService(
				Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.loading_view_demo, null);

		// Kept so anonymous classes and the task subclasses can use this activity as their
		// context.
		activity = this;
		// A placeholder header. onCreate replaces it with layoutDadosPerfil's return value, which
		// is this same view, when online.
		header = View.inflate(this, R.layout.header_item_perfil, null);
		dadosPerfil = new ItensPerfil();
		// The session is created here. Everything that reads it before this line must not run
		// before initVariables finishes.
		session = new TysdoSession(getApplicationContext());

	}

	// The friends list gets headerFriends before its adapter, matching the header-first order used
	// for the task list. The notifications list has no header.
	private void setAdapters() {

		friendsListView.addHeaderView(headerFriends);
		friendsListView.setLoadingMode(loadingMode);
		friendsListView.setLoadingView(loading);
		friendsListView.setAdapter(friendsAdapter);

		notificationsListView.setLoadingMode(loadingMode);
		notificationsListView.setLoadingView(loading);
		notificationsListView.setAdapter(notificationsAdapter);

	}

	// Parses one page of the task search reply into ItensPerfil objects. Any missing required key
	// aborts the whole page with null.
	public ArrayList<ItensPerfil> getPerfilData(String resposta) {
		// Most fields use getString or getInt, so a missing key throws. org.json returns the text
		// "null" from getString when a value is JSON null, which is why defineLayout also compares
		// items_date with "null".
		JSONObject jObj, item_obj, user, user_xp, task, user_picture_normal,
				user_picture_small, user_picture_mini, user_picture_thumb, img_obj,
				img_normal, img_small, img_mini, brands_images, brand_obj,
				marketplaces_obj, img_normal_obj, img_small_obj, img_mini_obj, img_thum_obj;
		ArrayList<ItensPerfil> array_itensPerfil;

		ItensPerfil newItem = null;
		JSONArray brands, marketplaces, categories, items, image, user_picture, image_1;

		try {
			// The reply must be an object with an "items" array. Otherwise the JSONException below
			// makes the whole page null.
			jObj = new JSONObject(resposta);

			items = jObj.getJSONArray("items");

			array_itensPerfil = new ArrayList<ItensPerfil>();

			for (int i = 0; i < items.length(); i++) {
				newItem = new ItensPerfil();

				item_obj = items.getJSONObject(i);

				newItem.items_id = item_obj.getInt("id");
				newItem.items_status = item_obj.getString("status");
				newItem.items_date = item_obj.getString("date");
				newItem.items_text = item_obj.getString("text");
				newItem.items_location = item_obj.getString("location");
				newItem.items_modified = item_obj.getString("modified");
				newItem.items_statuschanged = item_obj
						.getString("statuschanged");
				newItem.items_photos = item_obj.getInt("photos");
				newItem.items_comments = item_obj.getInt("comments");
				newItem.items_incentives = item_obj.getInt("incentives");
				newItem.items_likes = item_obj.getInt("likes");
				// "liked" and "incentivised" are optional. When absent or null, the ItensPerfil
				// defaults stay.
				if (!item_obj.isNull("liked")) {
					newItem.items_liked = item_obj.getBoolean("liked");
				}
				if (!item_obj.isNull("incentivised")) {
					newItem.items_incentivised = item_obj
							.getInt("incentivised");
				}

				user = item_obj.getJSONObject("user");

				newItem.user_id = user.getInt("id");
				newItem.user_username = user.getString("username");
				newItem.user_name = user.getString("name");
				newItem.user_lastname = user.getString("lastname");
				newItem.user_birthday = user.getString("birthday");
				newItem.user_gender = user.getString("gender");
				newItem.user_language = user.getString("language");
				newItem.user_donetasks = user.getString("donetasks");
				newItem.user_todotasks = user.getString("todotasks");
				newItem.user_location = user.getString("location");
				newItem.user_followers = user.getString("followers");
				newItem.user_followings = user.getString("followings");

				user_xp = user.getJSONObject("xp");

				newItem.user_xp_month = user_xp.getString("month");
				newItem.user_xp_week = user_xp.getString("week");

				// The picture array is read by position: 0 for normal, 1 for small, 2 for thumb
				// and 3 for mini. A non-empty array with fewer than four entries throws and fails
				// the page, while an empty array leaves all four unset.
				user_picture = user.getJSONArray("picture");

				if (user_picture.length() > 0) {

					user_picture_normal = user_picture.getJSONObject(0);

					newItem.user_picture_normal = user_picture_normal
							.getString("normal");

					user_picture_small = user_picture.getJSONObject(1);

					newItem.user_picture_small = user_picture_small
							.getString("small");

					user_picture_mini = user_picture.getJSONObject(2);

					newItem.user_picture_thumb = user_picture_mini
							.getString("thumb");

					user_picture_thumb = user_picture.getJSONObject(3);

					newItem.user_picture_mini = user_picture_thumb
							.getString("mini");
				}

				image_1 = item_obj.getJSONArray("image");

				// More than three images: normal comes from index 3, and small and mini from index
				// 2. Otherwise normal comes from index 1, and small and mini from index 0.
				if (image_1.length() > 0) {
					// With exactly four entries, normal is read from index 3 and small and mini
					// from index 2. A one-element array throws at index 1, which fails the whole
					// page.
					if (image_1.length() > 3) {
						img_normal = image_1.getJSONObject(3);

						newItem.task_image_normal = img_normal.getString("image");

						img_small = image_1.getJSONObject(2);

						newItem.task_image_small = img_small.getString("mini");

						img_mini = image_1.getJSONObject(2);

						newItem.task_image_mini = img_mini.getString("mini");

					} else {
						img_normal = image_1.getJSONObject(1);

						newItem.task_image_normal = img_normal.getString("image");

						img_small = image_1.getJSONObject(0);

						newItem.task_image_small = img_small.getString("mini");

						img_mini = image_1.getJSONObject(0);

						newItem.task_image_mini = img_mini.getString("mini");

					}

				}

				task = item_obj.getJSONObject("task");

				newItem.task_number = task.getInt("number");
				newItem.task_id = task.getInt("id");
				newItem.task_title = task.getString("title");
				newItem.task_description = task.getString("description");
				newItem.task_desc_html = task.getString("desc_html");
				newItem.task_difficulty = task.getString("difficulty");
				newItem.task_duration = task.getString("duration");
				newItem.task_location = task.getString("location");

				// "userstatus" is an object of the form {"<id>":"<status>"}
				try {
					String userstatusJson = task.getJSONObject("userstatus").toString();
					String id = userstatusJson.substring(0, userstatusJson.indexOf(":"));
					newItem.task_userstatus_id = id.replace(":", "").replace("\"", "").replace("{", "");
					String status = userstatusJson.substring(userstatusJson.indexOf(":"), userstatusJson.length());
					newItem.task_userstatus = status.replace(":", "").replace("\"", "").replace("}", "");
				} catch (Exception e) {
					newItem.task_userstatus = "";
					newItem.task_userstatus_id = "";
				}

				// Only the first brand is read, and only when "brands" is present and not null.
				// Inside it, every key, including images.small, is required.
				if (!task.isNull("brands")) {

					brands = task.getJSONArray("brands");

					if (brands.length() > 0) {
						brand_obj = brands.getJSONObject(0);

						newItem.brands_id = brand_obj.getString("id");
						newItem.brands_oficial = brand_obj
								.getString("oficial");
						newItem.brands_name = brand_obj.getString("name");

						brands_images = brand_obj.getJSONObject("images");

						newItem.brands_images_small = brands_images
								.getString("small");

					}
				}
				// Only the first marketplace is read, under the same presence rule as brands.
				if (!task.isNull("marketplaces")) {

					marketplaces = task.getJSONArray("marketplaces");

					if (marketplaces.length() > 0) {
						marketplaces_obj = marketplaces.getJSONObject(0);

						newItem.market_id = marketplaces_obj.getString("id");
						newItem.market_blocked = marketplaces_obj
								.getBoolean("blocked");
						newItem.market_unblock_url = marketplaces_obj
								.getString("unblock_url");
						newItem.market_count = marketplaces_obj
								.getString("count");
						newItem.market_keyname = marketplaces_obj
								.getString("keyname");
						newItem.market_name = marketplaces_obj
								.getString("name");

					}
				}
				// Category data is only read when the item has no photos, and "categories" is then
				// required. The category image array must have at least six entries: thumb comes
				// from 0, mini and small from 1, and normal from 5.
				if (newItem.items_photos == 0) {

					categories = task.getJSONArray("categories");

					if (categories.length() > 0) {
						img_obj = categories.getJSONObject(0);

						newItem.categories_keyname = img_obj
								.getString("keyname");
						newItem.categories_title = img_obj.getString("title");
						newItem.categories_description = img_obj
								.getString("description");
						newItem.categories_count = img_obj
								.getString("count");
						newItem.categories_public = img_obj
								.getBoolean("public");

						image = img_obj.getJSONArray("image");

						img_thum_obj = image.getJSONObject(0);

						newItem.categories_image_thumb = img_thum_obj
								.getString("thumb");

						img_mini_obj = image.getJSONObject(1);

						newItem.categories_image_mini = img_mini_obj
								.getString("mini");

						img_normal_obj = image.getJSONObject(5);

						newItem.categories_image_normal = img_normal_obj
								.getString("image");

						img_small_obj = image.getJSONObject(1);

						newItem.categories_image_small = img_small_obj
								.getString("mini");

					} else {
						// With no categories, the fallback image fields stay null, and
						// defineLayout then hands a null URL to the image loader.
						newItem.categories_image_normal = null;
						newItem.categories_image_small = null;
						newItem.categories_image_mini = null;
						newItem.categories_image_thumb = null;

					}
				}

				// Items are appended in reply order, so list order follows the server.
				array_itensPerfil.add(newItem);
			}
			return array_itensPerfil;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	// Hides the spinner and sizes the incentive column to the photo. The layout listener sets
	// lntIncentiveImg to the photo height on the next layout pass, then removes itself.
	private void setIncentiveSize(final ProgressBar progress, int size,
			final ImageView imgPhotos,
			final LinearLayout lntIncentiveImg,
			ProgressBar loadIncentive) {
		// size only sets the spinner's minimum height. The column height comes from the photo's
		// laid-out height below.
		progress.setVisibility(View.GONE);

		loadIncentive.setMinimumHeight(size);
		final ViewGroup.LayoutParams params = lntIncentiveImg
				.getLayoutParams();

		ViewTreeObserver treeOb = imgPhotos
				.getViewTreeObserver();

		// The photo's height is only known after layout, so the listener waits for the next layout
		// pass, copies the height once and then unregisters itself.
		treeOb.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				params.height = imgPhotos.getHeight();

				lntIncentiveImg
						.setLayoutParams(params);
				imgPhotos.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
		});

	}

	// Binds one ItensPerfil to a row holder: listeners, status flag, fast add/mark visibility,
	// image, elapsed time, counts, location, date, likes and title markers. A null item leaves the
	// row untouched.
	public void defineLayout(View convertView, int position,
			final ListDreamViewHolder holder, final ItensPerfil itens, boolean done) {
		if (itens != null) {

			configureViewHolderViews(convertView, position, holder, itens, done);

			if (!done)
				holder.imgStatus
						.setImageResource(R.drawable.quero_flag_big);
			else
				holder.imgStatus
						.setImageResource(R.drawable.feito_flag_big);

			// Both add layouts are always hidden here, so their delete/popup listeners stay
			// unreachable on this screen.
			holder.layoutAdd.setVisibility(View.GONE);
			holder.layoutAddTodo.setVisibility(View.GONE);

			if (itens.items_status.equalsIgnoreCase("done")) {

				holder.layoutDone.setVisibility(View.VISIBLE);
				holder.layoutTodo.setVisibility(View.GONE);

				if (session.getUsername().equalsIgnoreCase(itens.user_username)) {

					holder.rlFastAddDone.setVisibility(View.GONE);
					holder.rlFastMarkDone.setVisibility(View.GONE);

				} else {

					if (!Utils.validateString(itens.task_userstatus)) {

						holder.rlFastAddDone.setVisibility(View.VISIBLE);
						holder.rlFastMarkDone.setVisibility(View.VISIBLE);

					} else {
						if (itens.task_userstatus.equalsIgnoreCase("todo")) {

							holder.rlFastAddDone.setVisibility(View.GONE);
							holder.rlFastMarkDone.setVisibility(View.VISIBLE);
						} else if (itens.task_userstatus.equalsIgnoreCase("done")) {

							holder.rlFastAddDone.setVisibility(View.GONE);
							holder.rlFastMarkDone.setVisibility(View.GONE);
						}
					}
				}
			} else {

				holder.layoutDone.setVisibility(View.GONE);
				holder.layoutTodo.setVisibility(View.VISIBLE);

				if (session.getUsername().equalsIgnoreCase(itens.user_username)) {

					holder.rlFastAddTodo.setVisibility(View.GONE);
					holder.rlFastMarkTodo.setVisibility(View.VISIBLE);

				} else {
					if (!Utils.validateString(itens.task_userstatus)) {

						holder.rlFastAddTodo.setVisibility(View.VISIBLE);
						holder.rlFastMarkTodo.setVisibility(View.VISIBLE);

					} else {
						if (itens.task_userstatus.equalsIgnoreCase("todo")) {

							holder.rlFastAddTodo.setVisibility(View.GONE);
							holder.rlFastMarkTodo.setVisibility(View.VISIBLE);
						} else if (itens.task_userstatus.equalsIgnoreCase("done")) {

							holder.rlFastAddTodo.setVisibility(View.GONE);
							holder.rlFastMarkTodo.setVisibility(View.GONE);

						}
					}
				}
			}


			// Loads the category image through Picasso into a target. It shows the placeholder and
			// spinner while loading, sizes the incentive column from the bitmap, then drops itself
			// from targetList.
			target = new Target() {
				@Override
				public void onPrepareLoad(Drawable paramDrawable) {
					holder.progress.setVisibility(View.VISIBLE);
					holder.imgPhotos
							.setImageResource(R.drawable.placeholder);
				}

				@Override
				public void onBitmapLoaded(Bitmap loadedImage,
						Picasso.LoadedFrom paramLoadedFrom) {

					// The bitmap's own height sets the spinner's minimum height. The column height
					// still follows the laid-out photo.
					setIncentiveSize(holder.progress, loadedImage.getHeight(), holder.imgPhotos,
							holder.lntIncentiveImg, holder.loadIncentive);
					holder.imgPhotos.setImageBitmap(loadedImage);
					targetList.remove(this);
				}

				@Override
				public void onBitmapFailed(Drawable paramDrawable) {
					holder.progress.setVisibility(View.GONE);
					targetList.remove(this);
				}
			};

			// Used on the Universal Image Loader path. It sizes the spinner from the bitmap and
			// the column from the view's current height in one step, without waiting for a layout
			// pass.
			ImageLoadingListener listnerImage = new SimpleImageLoadingListener() {
				@Override
				public void onLoadingComplete(String imageUri, View view,
						Bitmap loadedImage) {
					holder.loadIncentive.setMinimumHeight(loadedImage
							.getHeight());
					ViewGroup.LayoutParams params = holder.lntIncentiveImg
							.getLayoutParams();
					params.height = view.getHeight();
					holder.lntIncentiveImg
							.setLayoutParams(params);
					super.onLoadingComplete(imageUri, view, loadedImage);
				}
			};

			// Without a task image, the category image is shown. TysdoApplication.isRAMBig chooses
			// between Picasso, through the target or a callback, and
			// ImageUtil.displayProgressImage with the listener above.
			if (itens.task_image_normal == null) {
				if (TysdoApplication.isRAMBig) {
					// keeps a strong reference so Picasso does not drop the target
					targetList.add(target);
					ImageUtil.loadUrlImage(TabPerfil.this,
							itens.categories_image_normal, target);
				} else {
					ImageUtil.displayProgressImage(
							itens.categories_image_normal,
							holder.imgPhotos,
							holder.progress, listnerImage);
				}
			} else {

				// Success and failure both hide the spinner and size the incentive column, so a
				// failed load still lays out the row.
				com.squareup.picasso.Callback callback = new com.squareup.picasso.Callback() {
					@Override
					public void onSuccess() {
						holder.progress.setVisibility(View.GONE);
						setIncentiveSize(holder.progress, holder.imgPhotos.getHeight(), holder.imgPhotos, holder.lntIncentiveImg, holder.loadIncentive);
					}

					@Override
					public void onError() {
						holder.progress.setVisibility(View.GONE);
						setIncentiveSize(holder.progress, holder.imgPhotos.getHeight(), holder.imgPhotos, holder.lntIncentiveImg, holder.loadIncentive);
					}
				};

				if (TysdoApplication.isRAMBig) {
					holder.progress.setVisibility(View.VISIBLE);
					ImageUtil.loadUrlImageWithCallback(TabPerfil.this, itens.task_image_normal, holder.imgPhotos, callback);
				} else {
					ImageUtil.displayProgressImage(
							itens.task_image_normal,
							holder.imgPhotos,
							holder.progress, listnerImage);
				}
			}

			// Joda parses the status-change time as ISO 8601, and the elapsed time is truncated to
			// whole units. 59 minutes shows "59m", 90 minutes shows "1h", and 30 hours shows "1d".
			DateTime today = new DateTime(itens.items_statuschanged);
			DateTime now = new DateTime();
			Duration duration = new Duration(today, now);

			if (duration.getStandardDays() < 1) {
				if (duration.getStandardHours() < 1) {
					holder.rowTime.setText(duration
							.getStandardMinutes() + "m");
				} else {
					holder.rowTime.setText(duration
							.getStandardHours() + "h");
				}
			} else {
				holder.rowTime.setText(duration.getStandardDays()
						+ "d");
			}

			if (done)
				holder.rowComments
						.setText(String.valueOf(itens.items_comments));
			else
				holder.rowCommentsTodo.setText(String
						.valueOf(itens.items_comments));

			if (done)
				holder.rowIncentivate.setText(String
						.valueOf(itens.items_incentives));
			else
				holder.rowIncentivateTodo.setText(String
						.valueOf(itens.items_incentives));

			if (itens.items_location == null) {
				holder.layoutLocal
				.setVisibility(View.GONE);
			} else if (Utils.validateString(itens.items_location)) {

				holder.layoutLocal
						.setVisibility(View.VISIBLE);

				int size = this.getResources().getInteger(R.integer.location_size_profile);
				size = Utils.validateString(itens.items_date) && done ? size : size + 8;
				String auxLocation = String.valueOf(itens.items_location);
				if (auxLocation.length() > size)
					auxLocation = auxLocation.substring(0, size) + "...";

                holder.rowLocation.setText(auxLocation);
            } else if (Utils.validateString(itens.task_location)) {

                holder.layoutLocal
                        .setVisibility(View.VISIBLE);

                int size = this.getResources().getInteger(R.integer.location_size_profile);
				size = Utils.validateString(itens.items_date) && done ? size : size + 8;
				String auxLocation = String.valueOf(itens.task_location);
				if (auxLocation.length() > size)
					auxLocation = auxLocation.substring(0, size) + "...";

                holder.rowLocation.setText(auxLocation);
            } else {
                holder.layoutLocal
				.setVisibility(View.GONE);
			}

			// The date only shows on done rows whose items_date is valid and not the text "null".
			// The first ten characters, YYYY-MM-DD, are reordered to DD.MM.YYYY. A shorter string
			// leaves layoutData as it was.
			if (!done) {
				holder.layoutData.setVisibility(View.GONE);
			} else if (!Utils.validateString(itens.items_date)) {
				holder.layoutData.setVisibility(View.GONE);
			} else if (itens.items_date.toString().equalsIgnoreCase("null")) {
				holder.layoutData.setVisibility(View.GONE);
			} else {
				if (itens.items_date.length() >= 10) {
					holder.layoutData.setVisibility(View.VISIBLE);
					String date = new StringBuilder(itens.items_date.substring(8,
							10)).append(".")
							.append(itens.items_date.substring(5, 7))
							.append(".")
							.append(itens.items_date.substring(0, 4))
							.toString();

					holder.rowDate.setText(date);
				}
			}

			// The like icon and count are only updated on done rows.
			if (itens.items_status.equalsIgnoreCase("done")) {

				if (holder.btnLike != null) {

					if (itens.items_liked)
						holder.btnLike.setBackgroundResource(R.drawable.icone_curtido);
					else
						holder.btnLike
								.setBackgroundResource(R.drawable.icone_curtido_inactive);
					holder.rowLikes.setText(String.valueOf(itens.items_likes));
				}
			}

			// A positive incentivised value is reset to 0 when the incentive count is 0. With
			// incentives 0 and incentivised 3, it becomes 0 and var_incentivou becomes false.
			if (itens.items_incentives == 0
					&& itens.items_incentivised > 0) {
				itens.items_incentivised = 0;
			}

			itens.var_incentivou = itens.items_incentivised != 0;
			// The title is drawn in white through ControlMarkers, so user references in it become
			// tappable links to their profiles.
			setMarkers(holder.rowTask, String
					.valueOf(itens.task_title), android.R.color.white);
		}
	}

	// Starts the user info request and returns the header at once. The header's content is filled
	// later, in that task's onPostExecute.
	public View layoutDadosPerfil() {
		showUserInfoTask(session.getToken(), username);

		return header;
	}

	// Shows the add/report popup for a task of another user. The add entry only logs. Any other
	// entry builds a report e-mail whose body template has {x} replaced by the task number and
	// {criador} by the task owner's username.
	private void showPopupMenu(View v, final ItensPerfil itens) {

		PopupMenu popupMenu = new PopupMenu(TabPerfil.this, v);

		popupMenu.getMenuInflater().inflate(R.menu.popupmenu_mural,
				popupMenu.getMenu());

		popupMenu
				.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

					@Override
					public boolean onMenuItemClick(MenuItem item) {
						String title = (String) item.getTitle();

						// The chosen entry is found by comparing its title with the localized
						// popupAdd string, so the menu item titles must match that resource.
						if (title
								.equalsIgnoreCase(getResources().getString(
										R.string.popupAdd))) {
							AppLogUtil.d("devlog", "oit");

						} else {
							AppLogUtil.d("devlog", "oit");
							Intent i = new Intent(Intent.ACTION_SEND);
							i.setType("message/rfc822");
							i.putExtra(Intent.EXTRA_EMAIL,
									new String[] { "support@app.example" });
							i.putExtra(Intent.EXTRA_SUBJECT, getResources()
									.getString(R.string.emailDenunciaSubject));
							String body = getResources().getString(
									R.string.emailDenunciaBody);
							body = body.replace("{x}",
									String.valueOf(itens.task_number));
							body = body.replace("{criador}",
									itens.user_username);
							i.putExtra(Intent.EXTRA_TEXT, body);

							try {
								// With no app able to send the chooser intent, a toast is shown
								// instead.
								startActivity(Intent.createChooser(i,
										"Send mail..."));
							} catch (ActivityNotFoundException ex) {
								Toast.makeText(
										TabPerfil.this,
										"There are no email clients installed.",
										Toast.LENGTH_SHORT).show();
							}
						}
						return true;
					}
				});
		popupMenu.show();
	}

	// Confirms deletion of one of the user's own tasks. Yes deletes the task at this list
	// position, and No only closes the dialog.
	private void callSairDialog(final ItensPerfil itens, final int position) {
		AlertDialog.Builder builder = new AlertDialog.Builder(TabPerfil.this);
		builder.setCancelable(true);
		builder.setTitle(getResources().getString(R.string.delTaskTitle));
		builder.setMessage(getResources().getString(R.string.delTaskMessage));

		builder.setPositiveButton(
				getResources().getString(R.string.commentDialogYes),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The profile username goes in the second argument slot and the task id in
						// the third. showDeleteTaskTask forwards them to DeleteTaskTask in that
						// same order.
						showDeleteTaskTask(position, username,
								String.valueOf(itens.items_id),
								session.getToken());
						dialog_Erro.dismiss();
					}
				});
		builder.setNegativeButton(
				getResources().getString(R.string.commentDialogNo),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog_Erro.dismiss();
					}
				});
		dialog_Erro = builder.create();
		dialog_Erro.show();
	}

	// Sends a follow or unfollow request. isFollowing is the state before the tap, and
	// onPreExecute previews the opposite background and disables the button until the reply. Codes
	// 6000 and 6001 commit the new state and adjust the follower count. The error codes handled
	// restore the background of the unchanged state, and an unlisted code leaves the preview as it
	// is.
	private void showFollowTask(final Button btnFollow,
			final TextView txtFollowersPerfil, String userName,
			String auth_token, boolean isFollowing) {

		FollowTask task = new FollowTask(activity, userName, auth_token,
				isFollowing) {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();

				// Previews the result: when currently following, it shows the not-following
				// background, and otherwise the active one.
				btnFollow
						.setBackgroundDrawable(dadosPerfil.var_following ? activity
								.getResources().getDrawable(
										R.drawable.botao)
								: activity.getResources().getDrawable(
										R.drawable.botao_active));

				btnFollow.setEnabled(false);
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);

				btnFollow.setEnabled(true);
				Tracker easyTracker = EasyTracker.getInstance(TabPerfil.this);

				switch (TysdoServices.onlyCode(result)) {
				case 6000:
					easyTracker.set("&ec", "Action");
					easyTracker.set("&ea", "Following User");
					easyTracker.set("&el", "Event (Profile["+ tagTrack +"]): Following User");
					easyTracker.send(new HitBuilders.EventBuilder().setCategory("Action").setAction("Following User").setLabel("Event (Profile["+ tagTrack +"]): Following User").build());

					Appboy.getInstance(TabPerfil.this).logCustomEvent("Event (Profile["+ tagTrack +"]): Following User");

					btnFollow.setText(activity.getResources().getString(
							R.string.btnSeguindo));
					btnFollow.setBackgroundDrawable(activity.getResources()
							.getDrawable(R.drawable.botao_active));
					dadosPerfil.var_following = true;

					// Adds one to the follower text, so "12" becomes "13". A non-numeric value is
					// left unchanged and displayed as it is.
					try {
						dadosPerfil.user_followers = String.valueOf(Integer
								.parseInt(dadosPerfil.user_followers) + 1);
					} catch (Exception e) {
					}

					txtFollowersPerfil
							.setText(dadosPerfil.user_followers);
					break;
				case 6001:
					easyTracker.set("&ec", "Action");
					easyTracker.set("&ea", "Unfollowing User");
					easyTracker.set("&el", "Event (Profile["+ tagTrack +"]): Unfollowing User");
					easyTracker.send(new HitBuilders.EventBuilder().setCategory("Action").setAction("Unfollowing User").setLabel("Event (Profile["+ tagTrack +"]): Unfollowing User").build());

					Appboy.getInstance(TabPerfil.this).logCustomEvent("Event (Profile["+ tagTrack +"]): Unfollowing User");

					btnFollow.setText(activity.getResources().getString(
							R.string.btnSeguir));
					btnFollow.setBackgroundDrawable(activity.getResources()
							.getDrawable(R.drawable.botao));
					dadosPerfil.var_following = false;

					try {
						dadosPerfil.user_followers = String.valueOf(Integer
								.parseInt(dadosPerfil.user_followers) - 1);
					} catch (Exception e) {
					}

					txtFollowersPerfil
							.setText(dadosPerfil.user_followers);
					break;
				case 0:
					Toast.makeText(
							activity.getApplicationContext(),
							activity.getResources().getString(
									R.string.followError), Toast.LENGTH_SHORT)
							.show();

					btnFollow
							.setBackgroundDrawable(dadosPerfil.var_following ? activity
									.getResources().getDrawable(
											R.drawable.botao_active)
									: activity.getResources().getDrawable(
											R.drawable.botao));

					break;
				case 2002:
					Toast.makeText(
							activity.getApplicationContext(),
							activity.getResources().getString(
									R.string.followUserBlocked),
							Toast.LENGTH_SHORT).show();

					btnFollow
							.setBackgroundDrawable(dadosPerfil.var_following ? activity
									.getResources().getDrawable(
											R.drawable.botao_active)
									: activity.getResources().getDrawable(
											R.drawable.botao));

					break;
				case 2004:
					Toast.makeText(
							activity,
							activity.getResources().getString(
									R.string.followBlank), Toast.LENGTH_SHORT)
							.show();

					btnFollow
							.setBackgroundDrawable(dadosPerfil.var_following ? activity
									.getResources().getDrawable(
											R.drawable.botao_active)
									: activity.getResources().getDrawable(
											R.drawable.botao));

					break;
				case 2015:
					Toast.makeText(
							activity,
							activity.getResources().getString(
									R.string.followNaoLogado),
							Toast.LENGTH_SHORT).show();

					btnFollow
							.setBackgroundDrawable(dadosPerfil.var_following ? activity
									.getResources().getDrawable(
											R.drawable.botao_active)
									: activity.getResources().getDrawable(
											R.drawable.botao));

					break;
				case 6002:
					Toast.makeText(activity,
							activity.getResources().getString(R.string.followYourself), Toast.LENGTH_SHORT).show();
					btnFollow
							.setBackgroundDrawable(dadosPerfil.var_following ? activity
									.getResources().getDrawable(
											R.drawable.botao_active)
									: activity.getResources().getDrawable(
											R.drawable.botao));

					break;
				}
			}
		};
		task.execute();
	}

	// Deletes a task through DeleteTaskTask and reports the reply code. Only code 1009 changes the
	// list, removing the row at the position captured when the dialog was opened.
	private void showDeleteTaskTask(final int position, String usertask_ID,
			String username, String auth_token) {
		DeleteTaskTask task = new DeleteTaskTask(this, usertask_ID, username,
				auth_token) {
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);

				switch (TysdoServices.onlyCode(result)) {
				case 1009:
					Toast.makeText(
							getApplicationContext(),
							getResources().getString(R.string.delTaskRemovido),
							Toast.LENGTH_SHORT).show();
					demoListAdapter.removeItem(position);
					break;
				case 4001:
					Toast.makeText(
							getApplicationContext(),
							getResources().getString(
									R.string.delTaskInexistente),
							Toast.LENGTH_SHORT).show();
					break;
				case 4002:
					Toast.makeText(
							getApplicationContext(),
							getResources().getString(
									R.string.delTaskIdInvalid),
							Toast.LENGTH_SHORT).show();
					break;
				case 2002:
					Toast.makeText(
							getApplicationContext(),
							getResources().getString(
									R.string.delTaskUserBlocked),
							Toast.LENGTH_SHORT).show();
					break;
				case 2004:
					Toast.makeText(
							getApplicationContext(),
							getResources().getString(
									R.string.delTaskUsernameBlank),
							Toast.LENGTH_SHORT).show();
					break;

				}
			}
		};

		task.execute();
	}

	// Opens the task detail screen, passing everything as string extras, with "Perfil" as parent
	// and an empty json_detail.
	private void showDetailTask(String userName, String idTask, String number,
			String loc, int position, String duration, String text,
			String location) {

		Intent intent = new Intent(TabPerfil.this, ActivityDetailTaskMaterial.class);
		intent.putExtra("idTask", idTask);
		intent.putExtra("number", number);
		intent.putExtra("loc", loc);
		intent.putExtra("pos", position);
		intent.putExtra("username", userName);
		intent.putExtra("parent", "Perfil");
		intent.putExtra("location", location);
		intent.putExtra("duration", duration);
		intent.putExtra("text", text);
		intent.putExtra("json_detail", "");
		startActivity(intent);
	}

	// Looks up the header's views. It runs on every header load, so the static view fields are
	// reassigned each time.
	private void initUserInfoViews() {
		btnTodoPerfil = (Button) header.findViewById(R.id.btnQueroPerfil);
		btnDonePerfil = (Button) header.findViewById(R.id.btnFeitoPerfil);
		txtFollowersPerfil = (TextView) header.findViewById(R.id.txt_seguir);
		txtFollowingPerfil = (TextView) header.findViewById(R.id.txt_seguindo);
		imgPhoto = (ImageView) header.findViewById(R.id.img_perfil);
		progressUser = (ProgressBar) header.findViewById(R.id.progressUserPhoto);
		progressData = (ProgressBar) header.findViewById(R.id.progressUserData);
		btnFollow = (Button) header.findViewById(R.id.btn_seguir);
		imgBg = (ImageView) header.findViewById(R.id.img_bg_perfil);
		txtNomePerfil = (TextView) header.findViewById(R.id.txt_nome_perfil);
		txtLocalPerfil = (TextView) header.findViewById(R.id.txt_local_perfil);
		txtPtsPerfil = (TextView) header.findViewById(R.id.txt_pontuacao);
		imgLocal = (ImageView) header.findViewById(R.id.img_local_perfil);
		btnFollowers = (RelativeLayout) header.findViewById(R.id.layout_seguidores);
		btnFollowing = (RelativeLayout) header.findViewById(R.id.layout_seguindo);
		btnRanking = (RelativeLayout) header.findViewById(R.id.layout_pontuacao);
	}

	// false disables the header buttons, shows the data spinner and blocks the followers,
	// following and ranking taps through hasProfileData. true restores them all.
	private void changeViewStatus(boolean status) {
		btnTodoPerfil.setEnabled(status);
		btnDonePerfil.setEnabled(status);
		imgPhoto.setEnabled(status);
		btnFollow.setEnabled(status);

		hasProfileData = status;
		progressData.setVisibility(status ? View.INVISIBLE : View.VISIBLE);
	}

	// Attaches the header's tap handlers. It runs after every user info reply, and each call
	// replaces the previous listeners.
	private void configUserInfoViews() {

		btnFollowers.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the followers list. The "following" extra is 0 here and 1 for the
				// following list.
				if (hasProfileData) {
					Intent intent = new Intent(
							TabPerfil.this,
							ActivityTabFollowingsMaterial.class);
					intent.putExtra("username", username);
					intent.putExtra("following", 0);
					startActivity(intent);

					Tracker easyTracker = EasyTracker.getInstance(TabPerfil.this);
					easyTracker.set("&ec", "Action");
					easyTracker.set("&ea", "Show Followers");
					easyTracker.set("&el", "Event (Profile["+ tagTrack +"]): Show Followers");
					easyTracker.send(new HitBuilders.EventBuilder().setCategory("Action").setAction("Show Followers").setLabel("Event (Profile["+ tagTrack +"]): Show Followers").build());

					Appboy.getInstance(TabPerfil.this).logCustomEvent("Event (Profile["+ tagTrack +"]): Show Followers");
				}
			}
		});

		btnFollowing.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (hasProfileData) {
					Intent intent = new Intent(
							TabPerfil.this,
							ActivityTabFollowingsMaterial.class);
					intent.putExtra("username", username);
					intent.putExtra("following", 1);
					startActivity(intent);

					Tracker easyTracker = EasyTracker.getInstance(TabPerfil.this);
					easyTracker.set("&ec", "Action");
					easyTracker.set("&ea", "Show Following");
					easyTracker.set("&el", "Event (Profile["+ tagTrack +"]): Show Following");
					easyTracker.send(new HitBuilders.EventBuilder().setCategory("Action").setAction("Show Following").setLabel("Event (Profile["+ tagTrack +"]): Show Following").build());

					Appboy.getInstance(TabPerfil.this).logCustomEvent("Event (Profile["+ tagTrack +"]): Show Following");
				}
			}
		});

		btnRanking.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Passes the displayed name and xp text to the ranking screen as shown in the
				// header.
				if (hasProfileData) {
					Intent intent = new Intent(TabPerfil.this,
							ActivityTabRankingMaterial.class);
					intent.putExtra("username", username);
					intent.putExtra("nome", txtNomePerfil.getText()
							.toString());
					intent.putExtra("xp", txtPtsPerfil.getText().toString());
					startActivity(intent);
				}
			}
		});

		imgPhoto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity,
						ActivityPerfilImageMaterial.class);
				intent.putExtra("photoUrl", dadosPerfil.user_picture_normal);
				activity.startActivity(intent);
			}
		});

		btnTodoPerfil.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (status.equalsIgnoreCase("")
						|| status.equalsIgnoreCase("done")) {
					status = "todo";
					// offset is reset before onScrollNext, because the page task copies offset
					// into requestOffset in onPreExecute.
					offset = 0;
					demoListAdapter.clearEntries();
					demoListAdapter.onScrollNext();
					btnTodoPerfil.setTextColor(Color.argb(102, 255, 255, 255));
					btnDonePerfil.setTextColor(Color.argb(255, 255, 255, 255));

					Tracker easyTracker = EasyTracker.getInstance(TabPerfil.this);
					easyTracker.set("&ec", "Action");
					easyTracker.set("&ea", "Show Todo Tasks");
					easyTracker.set("&el", "Event (Profile["+ tagTrack +"]): Show Todo Tasks");
					easyTracker.send(new HitBuilders.EventBuilder().setCategory("Action").setAction("Show Todo Tasks").setLabel("Event (Profile["+ tagTrack +"]): Show Todo Tasks").build());

					Appboy.getInstance(TabPerfil.this).logCustomEvent("Event (Profile["+ tagTrack +"]): Show Todo Tasks");
				} else {
					status = "";
					offset = 0;
					demoListAdapter.clearEntries();
					demoListAdapter.onScrollNext();
					btnTodoPerfil.setTextColor(Color.argb(255, 255, 255, 255));

					Tracker easyTracker = EasyTracker.getInstance(TabPerfil.this);
					easyTracker.set("&ec", "Action");
					easyTracker.set("&ea", "Show All Tasks");
					easyTracker.set("&el", "Event (Profile["+ tagTrack +"]): Show All Tasks");
					easyTracker.send(new HitBuilders.EventBuilder().setCategory("Action").setAction("Show All Tasks").setLabel("Event (Profile["+ tagTrack +"]): Show All Tasks").build());

					Appboy.getInstance(TabPerfil.this).logCustomEvent("Event (Profile["+ tagTrack +"]): Show All Tasks");
				}
			}
		});

		btnDonePerfil.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (status.equalsIgnoreCase("")
						|| status.equalsIgnoreCase("todo")) {
					status = "done";
					offset = 0;
					demoListAdapter.clearEntries();
					demoListAdapter.onScrollNext();
					btnDonePerfil.setTextColor(Color.argb(102, 255, 255, 255));
					btnTodoPerfil.setTextColor(Color.argb(255, 255, 255, 255));

					Tracker easyTracker = EasyTracker.getInstance(TabPerfil.this);
					easyTracker.set("&ec", "Action");
					easyTracker.set("&ea", "Show Done Tasks");
					easyTracker.set("&el", "Event (Profile["+ tagTrack +"]): Show Done Tasks");
					easyTracker.send(new HitBuilders.EventBuilder().setCategory("Action").setAction("Show Done Tasks").setLabel("Event (Profile["+ tagTrack +"]): Show Done Tasks").build());
					Appboy.getInstance(TabPerfil.this).logCustomEvent("Event (Profile["+ tagTrack +"]): Show Done Tasks");
				} else {
					status = "";
					offset = 0;
					demoListAdapter.clearEntries();
					demoListAdapter.onScrollNext();
					btnDonePerfil.setTextColor(Color.argb(255, 255, 255, 255));

					Tracker easyTracker = EasyTracker.getInstance(TabPerfil.this);
					easyTracker.set("&ec", "Action");
					easyTracker.set("&ea", "Show All Tasks");
					easyTracker.set("&el", "Event (Profile["+ tagTrack +"]): Show All Tasks");
					easyTracker.send(new HitBuilders.EventBuilder().setCategory("Action").setAction("Show All Tasks").setLabel("Event (Profile["+ tagTrack +"]): Show All Tasks").build());

					Appboy.getInstance(TabPerfil.this).logCustomEvent("Event (Profile["+ tagTrack +"]): Show All Tasks");
				}
			}
		});

	}

	// The username parameter hides the field. Both call sites pass the field's value.
	private void showUserInfoTask(String auth_token, final String username)
	{

		initUserInfoViews();

		UserInfoTask task = new UserInfoTask(activity, auth_token, username)
		{

					@Override
					protected void onPreExecute() {
						super.onPreExecute();

						// Locks the header while the request runs. onPostExecute unlocks it
						// whether or not parsing succeeds.
						changeViewStatus(false);
					}

					@Override
					protected void onPostExecute(String result) {
						super.onPostExecute(result);

						// This reply completes the pull-to-refresh started by onRefreshStarted.
						// The task page reply does not.
						mPullToRefreshLayout.setRefreshComplete();

						JSONObject res;
						try {
							// A JSONException stops parsing at the failing key. Fields read before
							// it keep their new values and the rest keep their earlier ones, and
							// the header is still unlocked and redrawn below.
							res = new JSONObject(result);

							// "following" is optional. When absent or null, var_following keeps
							// its previous value.
							if (!res.isNull("following"))
								dadosPerfil.var_following = res
									.getBoolean("following");

							JSONObject user = res.getJSONObject("user");

							dadosPerfil.user_id = user.getInt("id");
							dadosPerfil.user_username = user
									.getString("username");
							dadosPerfil.user_name = user.getString("name");
							dadosPerfil.user_lastname = user
									.getString("lastname");
							dadosPerfil.user_birthday = user
									.getString("birthday");
							dadosPerfil.user_gender = user.getString("gender");
							dadosPerfil.user_language = user
									.getString("language");
							dadosPerfil.user_donetasks = user
									.getString("donetasks");
							dadosPerfil.user_todotasks = user
									.getString("todotasks");
							dadosPerfil.user_location = user
									.getString("location");
							dadosPerfil.user_followers = user
									.getString("followers");
							dadosPerfil.user_followings = user
									.getString("followings");

							JSONObject user_xp = user.getJSONObject("xp");

							dadosPerfil.user_xp_month = user_xp
									.getString("month");
							dadosPerfil.user_xp_week = user_xp
									.getString("week");

							JSONArray user_picture = user
									.getJSONArray("picture");

							// The picture array uses the same positions as in getPerfilData: 0
							// normal, 1 small, 2 thumb, 3 mini.
							if (user_picture.length() > 0) {
								JSONObject user_picture_normal = user_picture
										.getJSONObject(0);

								dadosPerfil.user_picture_normal = user_picture_normal
										.getString("normal");

								JSONObject user_picture_small = user_picture
										.getJSONObject(1);

								dadosPerfil.user_picture_small = user_picture_small
										.getString("small");

								JSONObject user_picture_mini = user_picture
										.getJSONObject(2);

								dadosPerfil.user_picture_thumb = user_picture_mini
										.getString("thumb");

								JSONObject user_picture_thumb = user_picture
										.getJSONObject(3);

								dadosPerfil.user_picture_mini = user_picture_thumb
										.getString("mini");

							}

							// Only the signed-in user's own profile, opened without extras,
							// refreshes the session's cached fields, and only with values that
							// pass validation.
							if (!hasIntent && session.getUsername().equalsIgnoreCase(username)) {
								if (Utils.validateString(dadosPerfil.user_birthday))
									session.setBirthday(dadosPerfil.user_birthday);

								if (Utils.validateString(dadosPerfil.user_location))
									session.setLocation(dadosPerfil.user_location);

								if (Utils.validateString(dadosPerfil.user_picture_normal))
									session.setPhoto(dadosPerfil.user_picture_normal);

								if (Utils.validateString(dadosPerfil.user_gender))
									session.setGender(dadosPerfil.user_gender);

								if (Utils.validateString(dadosPerfil.user_name))
									session.setName(dadosPerfil.user_name);

								if (Utils.validateString(dadosPerfil.user_lastname))
									session.setLastName(dadosPerfil.user_lastname);
							}

						} catch (JSONException e1) {
							e1.printStackTrace();
						}

						// Unlocks the header and attaches its handlers before the views are
						// filled, so they are tappable as soon as the data shows.
						changeViewStatus(true);
						configUserInfoViews();

						ImageUtil
								.loadUrlCircularImage(TabPerfil.this,
										dadosPerfil.user_picture_normal,
										dadosPerfil.user_picture_normal, "640",
										imgPhoto, progressUser);
						txtFollowersPerfil
								.setText(dadosPerfil.user_followers);
						txtFollowingPerfil
								.setText(dadosPerfil.user_followings);

						// On the user's own profile the button opens profile editing with the
						// loaded fields. On other profiles it becomes the follow toggle.
						if (username.equalsIgnoreCase(session.getUsername())) {
							btnFollow.setText(activity.getResources()
									.getString(R.string.btn_EditarPerfil));

							btnFollow.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View paramView) {
									Intent intent = new Intent(
											activity,
											ActivityEditarPerfilMaterial.class);

									intent.putExtra("username",
											dadosPerfil.user_username);
									intent.putExtra("name",
											dadosPerfil.user_name);
									intent.putExtra("lastname",
											dadosPerfil.user_lastname);
									intent.putExtra("location",
											dadosPerfil.user_location);
									intent.putExtra("birthday",
											dadosPerfil.user_birthday);
									intent.putExtra("gender",
											dadosPerfil.user_gender);
									intent.putExtra("mini",
											dadosPerfil.user_picture_mini);
									intent.putExtra("normal",
											dadosPerfil.user_picture_normal);
									intent.putExtra("small",
											dadosPerfil.user_picture_small);
									intent.putExtra("thumb",
											dadosPerfil.user_picture_thumb);

									activity.startActivity(intent);
								}
							});

						} else {
							// Only the following state is styled here. A not-following button
							// keeps the layout's default text and background.
							if (dadosPerfil.var_following) {
								btnFollow.setText(activity.getResources()
										.getString(R.string.btnSeguindo));
								btnFollow.setBackgroundDrawable(activity
										.getResources().getDrawable(
												R.drawable.botao_active));
							}

							btnFollow.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View paramView) {
									// The handler reads dadosPerfil.var_following when tapped, so
									// it always sends the state left by the last follow reply.
									if (TysdoServices.isOnline(activity))
										showFollowTask(btnFollow,
												txtFollowersPerfil, username,
												session.getToken(),
												dadosPerfil.var_following);
									else
										TysdoServices.callInternetDialog(activity);
								}
							});

						}

						// Only runs when the normal picture is non-null, but the blurred
						// background is drawn from the small picture.
						if (dadosPerfil.user_picture_normal != null)
							ImageUtil.displayImageBlurred(
									dadosPerfil.user_picture_small, imgBg);

						// An empty name falls back to the session's name on the user's own profile
						// and to "" otherwise, so the header never shows "null".
						if (!Utils.validateString(dadosPerfil.user_name)) {
							if (username.equalsIgnoreCase(session.getUsername()) && Utils.validateString(session.getName()))
								dadosPerfil.user_name = session.getName();
							else
								dadosPerfil.user_name = "";
						}

						if (!Utils.validateString(dadosPerfil.user_lastname)) {
							if (username.equalsIgnoreCase(session.getUsername()) && Utils.validateString(session.getLastName()))
								dadosPerfil.user_lastname = session.getLastName();
							else
								dadosPerfil.user_lastname = "";
						}

						txtNomePerfil.setText(dadosPerfil.user_name
								+ " " + dadosPerfil.user_lastname);


						// A missing location falls back to the session's on the user's own
						// profile. Otherwise the location is blanked and the pin icon is hidden.
						if (!Utils.validateString(dadosPerfil.user_location)) {
							if (username.equalsIgnoreCase(session.getUsername()) && Utils.validateString(session.getLocation()))
								dadosPerfil.user_location = session.getLocation();
							else {
								imgLocal.setVisibility(View.GONE);
								dadosPerfil.user_location = "";
							}
						}

						txtLocalPerfil.setText(dadosPerfil.user_location);

						btnTodoPerfil.setText(dadosPerfil.user_todotasks
								+ " "
								+ activity.getResources().getString(
										R.string.btnQuero));

						btnDonePerfil.setText(dadosPerfil.user_donetasks
								+ " "
								+ activity.getResources().getString(
										R.string.btnFeito));

						// The header shows weekly xp, not monthly.
						txtPtsPerfil.setText(dadosPerfil.user_xp_week + " xp");

					}
				};
		task.execute();
	}

	// Likes or unlikes a task with an optimistic update. The icon and count flip at once, and the
	// item's stored state only changes when the server confirms.
	private void showLikeTask(final Button btnLike, final ItensPerfil itens, final TextView rowLikes,
			String userName, String auth_token, String taskid, boolean liked) {

		LikeTask task = new LikeTask(this, userName, auth_token, taskid, liked) {
			// Local copy of the count for the preview. The item's items_likes only changes on
			// codes 1011 and 1012.
			int likes;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();

				likes = itens.items_likes;

				// liked is the state before the tap. With 5 likes and not liked, the row shows 6
				// at once.
				if (liked) {
					btnLike.setBackgroundResource(R.drawable.icone_curtido_inactive);
					likes--;
					rowLikes.setText(String.valueOf(likes));
				} else {
					btnLike.setBackgroundResource(R.drawable.icone_curtido);
					likes++;
					rowLikes.setText(String.valueOf(likes));
				}

				btnLike.setEnabled(false);
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);

				Tracker easyTracker = EasyTracker.getInstance(TabPerfil.this);

				// 1011 and 1012 commit the change to the item, so the count matches the preview.
				// The error codes handled undo the preview. An unlisted code leaves the preview
				// shown with the item unchanged.
				switch (TysdoServices.onlyCode(result)) {
				case 1011:
					btnLike.setBackgroundResource(R.drawable.icone_curtido);
					itens.items_liked = true;
					itens.items_likes++;
					rowLikes.setText(String.valueOf(itens.items_likes));

					easyTracker.set("&ec", "Action");
					easyTracker.set("&ea", "Liking a Wish");
					easyTracker.set("&el", "Event (Profile["+ tagTrack +"]): Liking a Wish");
					easyTracker.send(new HitBuilders.EventBuilder().setCategory("Action").setAction("Liking a Wish").setLabel("Event (Profile["+ tagTrack +"]): Liking a Wish").build());
					Appboy.getInstance(TabPerfil.this).logCustomEvent("Event (Profile["+ tagTrack +"]): Liking a Wish");

					break;
				case 1012:
					btnLike.setBackgroundResource(R.drawable.icone_curtido_inactive);
					itens.items_liked = false;
					itens.items_likes--;
					rowLikes.setText(String.valueOf(itens.items_likes));

					easyTracker.set("&ec", "Action");
					easyTracker.set("&ea", "Removing Like From a Wish");
					easyTracker.set("&el", "Event (Profile["+ tagTrack +"]): Removing Like From a Wish");
					easyTracker.send(new HitBuilders.EventBuilder().setCategory("Action").setAction("Removing Like From a Wish").setLabel("Event (Profile["+ tagTrack +"]): Removing Like From a Wish").build());

					Appboy.getInstance(TabPerfil.this).logCustomEvent("Event (Profile["+ tagTrack +"]): Removing Like From a Wish");
					break;
				// Undoes the preview. With liked true and 5 likes, the preview showed 4, and this
				// branch returns it to 5 with the liked icon.
				case 2002:
					Toast.makeText(getApplicationContext(),
							getResources().getString(R.string.likeUserBlocked),
							Toast.LENGTH_SHORT).show();

					if (liked) {
						btnLike.setBackgroundResource(R.drawable.icone_curtido);
						likes++;
						rowLikes.setText(String.valueOf(likes));
					} else {
						btnLike.setBackgroundResource(R.drawable.icone_curtido_inactive);
						likes--;
						rowLikes.setText(String.valueOf(likes));
					}

					break;
				case 2004:
					Toast.makeText(getApplicationContext(),
							getResources().getString(R.string.likeUsernameBlank),
							Toast.LENGTH_SHORT).show();

					if (liked) {
						btnLike.setBackgroundResource(R.drawable.icone_curtido);
						likes++;
						rowLikes.setText(String.valueOf(likes));
					} else {
						btnLike.setBackgroundResource(R.drawable.icone_curtido_inactive);
						likes--;
						rowLikes.setText(String.valueOf(likes));
					}

					break;
				case 4001:
					Toast.makeText(
							getApplicationContext(),
							getResources().getString(
									R.string.likeTaskInexistente),
							Toast.LENGTH_SHORT).show();

					if (liked) {
						btnLike.setBackgroundResource(R.drawable.icone_curtido);
						likes++;
						rowLikes.setText(String.valueOf(likes));
					} else {
						btnLike.setBackgroundResource(R.drawable.icone_curtido_inactive);
						likes--;
						rowLikes.setText(String.valueOf(likes));
					}

					break;
				case 4002:
					Toast.makeText(getApplicationContext(),
							getResources().getString(R.string.likeTaskIdInvalid),
							Toast.LENGTH_SHORT).show();

					if (liked) {
						btnLike.setBackgroundResource(R.drawable.icone_curtido);
						likes++;
						rowLikes.setText(String.valueOf(likes));
					} else {
						btnLike.setBackgroundResource(R.drawable.icone_curtido_inactive);
						likes--;
						rowLikes.setText(String.valueOf(likes));
					}

					break;

				}

				// The button is re-enabled after every reply code, including unlisted ones.
				btnLike.setEnabled(true);
			}
		};

		task.execute();

	}

	// Opens the likes list for the task with its count, liked state and position, with "Perfil" as
	// parent.
	private void callActivityLikes(int position, ItensPerfil itens) {

		Intent intent = new Intent(TabPerfil.this, ActivityLikesMaterial.class);
		intent.putExtra("taskId", String.valueOf(itens.items_id));
		intent.putExtra("numLikes", String.valueOf(itens.items_likes));
		intent.putExtra("liked", itens.items_liked);
		intent.putExtra("pos", position);
		intent.putExtra("parent", "Perfil");
		intent.putExtra("username", itens.user_username);
		startActivity(intent);

	}

	// Adds a task to the signed-in user's list. onPreExecute disables both fast layouts, hides the
	// add layout, and also hides the mark layout when markAsDone is set. Inside the callbacks,
	// status means this parameter, not the list filter field.
	private void showAddTask(String userName, String idTask, String number,
			String auth_token, String duration, String text, String location,
							 String status, final boolean markAsDone, final String userstatus, final String userstatusId,
							 final RelativeLayout rlAdd, final RelativeLayout rlMark) {

		AddTask task = new AddTask(false, this, userName, idTask, number,
				auth_token, duration, text, location, status) {
			@Override
			protected void onPreExecute() {
				rlAdd.setEnabled(false);
				rlMark.setEnabled(false);
				rlAdd.setVisibility(View.GONE);

				if (markAsDone)
					rlMark.setVisibility(View.GONE);

				super.onPreExecute();
			}

			@Override
			protected void onPostExecute(String result) {

				super.onPostExecute(result);

				rlAdd.setEnabled(true);
				rlMark.setEnabled(true);

				// The code decides between success, a follow-up EditTask, a restore of the hidden
				// layouts or a sign-out.
				final int codeStatus = TysdoServices.onlyCode(result);

				// DateTime.toString gives ISO text starting YYYY-MM-DD, reordered here to
				// DD.MM.YYYY for the done date sent by EditTask.
				final DateTime now = new DateTime();
				final String strNow = now.toString();
				final String date = new StringBuilder(
						strNow.substring(8, 10)).append(".")
						.append(strNow.substring(5, 7)).append(".")
						.append(strNow.substring(0, 4)).toString();


				switch (codeStatus) {
					// Code 2015 signs the session out if it is still marked logged in and opens
					// ActivityInicial. In both cases it calls ActivityTabHostMaterial.finishView.
					case 2015:
						if (session.getLogged()) {
							session.setLogged(false);
							session.userLoggOff();

							Intent intent = new Intent(TabPerfil.this, ActivityInicial.class);
							startActivity(intent);

							ActivityTabHostMaterial.finishView();
						} else {
							ActivityTabHostMaterial.finishView();
						}
						break;
					case 4000:
						rlAdd.setVisibility(View.VISIBLE);
						if (markAsDone)
							rlMark.setVisibility(View.VISIBLE);

						Toast.makeText(
								TabPerfil.this,
								getResources().getString(R.string.likeTaskInexistente),
								Toast.LENGTH_SHORT).show();

						break;
					case 4001:
						rlAdd.setVisibility(View.VISIBLE);
						if (markAsDone)
							rlMark.setVisibility(View.VISIBLE);

						Toast.makeText(
								TabPerfil.this,
								getResources().getString(R.string.likeTaskIdInvalid),
								Toast.LENGTH_SHORT).show();
						break;
					case 1007:
						if (markAsDone) {
							// A new task that is also to be marked done is edited through the
							// usertask id returned in this reply.
							showEditTask(auth_token, session.getUsername(), TysdoServices.onlyUsertaskId(result), status, date, text, location, rlAdd, rlMark);
						} else {
							Tracker easyTracker = EasyTracker.getInstance(TabPerfil.this);
							easyTracker.set("&ec", "Action");
							easyTracker.set("&ea", "Cloned a Task (+ Button)");
							easyTracker.set("&el", "Event (Profile["+ tagTrack +"]): Cloned a Task (+ Button)");
							easyTracker.send(new HitBuilders.EventBuilder().setCategory("Action").setAction("Cloned a Task (+ Button)").setLabel("Event (Profile["+ tagTrack +"]): Cloned a Task (+ Button)").build());

							Appboy.getInstance(TabPerfil.this).logCustomEvent("Event (Profile["+ tagTrack +"]): Cloned a Task (+ Button)");

							Utils.showAppMsg(TabPerfil.this, getResources().getString(R.string.msg_todo), R.color.todo, R.layout.sticky_todo);
						}
						break;
					case 4006:

						// If the task is already listed, the stored userstatusId is used to mark
						// it done unless it is already done. Otherwise the matching sticky message
						// is shown. With an empty userstatus and markAsDone false, none of the
						// branches runs and the add layout stays hidden.
						if (markAsDone && !userstatus.equalsIgnoreCase("done")) {
							showEditTask(auth_token, session.getUsername(), userstatusId, status, date, text, location, rlAdd, rlMark);
						} else if (userstatus.equalsIgnoreCase("todo")) {
							Utils.showAppMsg(TabPerfil.this, getResources().getString(R.string.marketJaAdd), R.color.todo, R.layout.sticky_todo);
						} else if (userstatus.equalsIgnoreCase("done")) {
							Utils.showAppMsg(TabPerfil.this, getResources().getString(R.string.marketJaMark), R.color.done, R.layout.sticky_done);
						}

						break;
				}
			}
		};

		task.execute();
	}

	// Marks a usertask with the given status, date, text and location. Code 1008 confirms with a
	// done message and analytics. Any other code shows both fast layouts again.
	private void showEditTask(String auth_token, String userName, String idTask, String status, String date, String text, String location, final RelativeLayout rlAdd, final RelativeLayout rlMark) {

		EditTask task = new EditTask(this, auth_token, userName, idTask, status, date, text, location, false) {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				rlAdd.setEnabled(false);
				rlMark.setEnabled(false);
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);

				rlAdd.setEnabled(true);
				rlMark.setEnabled(true);

				// Logs the raw reply before it is checked.
				AppLogUtil.i("JSON_DETAIL", result);
				switch (TysdoServices.onlyCode(result)) {
					case 1008:
						Appboy.getInstance(TabPerfil.this).logCustomEvent("Mark as Done");
						Utils.showAppMsg(TabPerfil.this, getResources().getString(R.string.msg_done),
								R.color.done, R.layout.sticky_done);

						Tracker easyTracker = EasyTracker.getInstance(TabPerfil.this);
						easyTracker.set("&ec", "Action");
						easyTracker.set("&ea", "Cloned a Task (v Button)");
						easyTracker.set("&el", "Event (Profile["+ tagTrack +"]): Cloned a Task (v Button)");
						easyTracker.send(new HitBuilders.EventBuilder().setCategory("Action").setAction("Cloned a Task (v Button)").setLabel("Event (Profile["+ tagTrack +"]): Cloned a Task (v Button)").build());

						Appboy.getInstance(TabPerfil.this).logCustomEvent("Event (Profile["+ tagTrack +"]): Cloned a Task (v Button)");

						break;
					default:
						rlAdd.setVisibility(View.VISIBLE);
						rlMark.setVisibility(View.VISIBLE);
						AppLogUtil.i("devlog", "deu erro " + result);
						break;
				}
			}
		};
		task.execute();
	}

	// Hides all five incentive images of a freshly inflated row.
	private void hiddenIncentive(ListDreamViewHolder holder) {
		Utils.visibleView(holder.imgMais1, false);
		Utils.visibleView(holder.imgMais2, false);
		Utils.visibleView(holder.imgMais3, false);
		Utils.visibleView(holder.imgMais4, false);
		Utils.visibleView(holder.imgMais5, false);
	}

	// Which list refreshes depends on whether the right drawer is open. With it closed, the task
	// list and header reload. With it open, the notifications restart from offset 0. The friends
	// list is not refreshed here.
	@Override
	public void onRefreshStarted(View view) {


		if (!mDrawerLayout
				.isDrawerOpen(mRightDrawerView)) {
			demoListAdapter.clearEntries();
			// Rebuilds the session from the tab host activity so the reload uses current
			// credentials.
			session = new TysdoSession(ActivityTabHostMaterial.activity);
			offset = 0;
			demoListAdapter.onScrollNext();
			// Restarts the user info request. header is reassigned to the same view, and that
			// task's onPostExecute completes the pull-to-refresh.
			header = layoutDadosPerfil();
			// execute already ran onPreExecute and showed the first-page spinner, so it is hidden
			// again and only the pull-to-refresh indicator shows progress.
			loadingLayout.setVisibility(View.GONE);
		} else {
			offSetNotification = 0;
			firstTimeNotification=true;
			notificationsAdapter.clearEntries();
			notificationsAdapter.onScrollNext();
			// Hides the spinner that the notification page's onPreExecute just showed for offset
			// 0.
			notificationLoadingLayout.setVisibility(View.GONE);
		}
	}

}
