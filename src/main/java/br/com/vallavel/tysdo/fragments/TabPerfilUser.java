package br.com.vallavel.tysdo.fragments;

import br.com.vallavel.tysdo.constants.ConstantsTysdo;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import br.com.vallavel.tysdo.R;
import br.com.vallavel.tysdo.TysdoServices;
import br.com.vallavel.tysdo.TysdoSession;
import br.com.vallavel.tysdo.activities.ActivityCommentsMaterial;
import br.com.vallavel.tysdo.activities.ActivityDetailTaskMaterial;
import br.com.vallavel.tysdo.activities.ActivityEditarPerfilMaterial;
import br.com.vallavel.tysdo.activities.ActivityIncentivesMaterial;
import br.com.vallavel.tysdo.activities.ActivityInicial;
import br.com.vallavel.tysdo.activities.ActivityLikesMaterial;
import br.com.vallavel.tysdo.activities.ActivityPerfilImageMaterial;
import br.com.vallavel.tysdo.activities.ActivityTabFollowingsMaterial;
import br.com.vallavel.tysdo.activities.ActivityTabHostMaterial;
import br.com.vallavel.tysdo.activities.ActivityTabRankingMaterial;
import br.com.vallavel.tysdo.activities.TabPerfilMaterial;
import br.com.vallavel.tysdo.app.TysdoApplication;
import br.com.vallavel.tysdo.itens.ItensMural;
import br.com.vallavel.tysdo.itens.ItensPerfil;
import br.com.vallavel.tysdo.listadapters.ListAdapterPerfil;
import br.com.vallavel.tysdo.models.User;
import br.com.vallavel.tysdo.tasks.AddTask;
import br.com.vallavel.tysdo.tasks.DeleteTaskTask;
import br.com.vallavel.tysdo.tasks.EditTask;
import br.com.vallavel.tysdo.tasks.FollowTask;
import br.com.vallavel.tysdo.tasks.LikeTask;
import br.com.vallavel.tysdo.tasks.UserProfileTask;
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
import com.squareup.picasso.Target;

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
 * InflateParams is raised by the parentless inflate calls for list rows, the loading view and the
 * header.
 */
@SuppressLint({ "InflateParams", "ClickableViewAccessibility" })
public class TabPerfilUser extends Fragment implements OnRefreshListener {

	// A scratch list per page. getPerfilData replaces it on the paging task's background thread,
	// and doInBackground copies at most one batch out of it and then empties it. The adapter never
	// holds this list itself.
	public ArrayList<ItensPerfil> array_itensPerfil;

	// Taken from ActivityTabHostMaterial.activity in initVariables. It is the context for
	// FollowTask and UserProfileTask and for the activities started from the header.
	private Activity activity;
	// Built twice in initVariables (the version on the application context is the one kept) and
	// rebuilt on every pull-to-refresh.
	private TysdoSession session;
	public Handler handler;
	public TextView txtPtsPerfil;
	private ProgressBar progressUser;
	private ProgressBar progressData;
	private Button btnTodoPerfil;
	private Button btnFollow;
	private Button btnDonePerfil;
	private TextView txtFollowersPerfil;
	private RelativeLayout btnFollowers;
	private RelativeLayout btnFollowing;
	private RelativeLayout btnRanking;

	// Empty until onCreateView copies the session's username into it. It is substituted into the
	// page URL, and it decides whether the delete dialog and the edit-profile button are offered.
	private String username = "";
	private String status = "";
	// While false, a finished profile load also copies birthday, location, photo, gender and names
	// into the session.
	public boolean hasIntent = false;

	// Inflated without a parent in initVariables. initUserInfoViews finds the profile widgets
	// inside it, and the first onCreateView adds it to the list as the header.
	public View header;
	public boolean editou = false;
	// Bundle key under which newInstance stores the username argument.
	private static final String NOME_USER = "username";

	// Static, so the whole inflated tree outlives the fragment instance. A View can have only one
	// parent, so onDestroyView must detach it before a later onCreateView returns it again.
	public static PullToRefreshLayout layout;

	// Built in the first onCreateView with the application context and the session; setMarkers
	// delegates to it.
	private ControlMarkers controlMakers;

	private static TabPerfilUser instance;

	public TabPerfilUser() {
	}

	// Lazily creates one shared fragment on first call and returns it afterwards. newInstance
	// builds a separate fragment with arguments, and that fragment is never stored here.
	public static TabPerfilUser getInstance() {
		if (instance == null) {
			instance = new TabPerfilUser();
		}
		return instance;
	}

	// Opens an Appboy session and records a screen view and a "Profile" event. When openSession
	// reports a new session, it sets mRefreshData, which onResume (always after onStart) consumes
	// to ask for new slideups once.
	@Override
	public void onStart() {
		super.onStart();

		boolean newSession = Appboy.getInstance(getActivity()).openSession(getActivity());
		Tracker easyTracker = EasyTracker.getInstance(ActivityTabHostMaterial.activity);
		easyTracker.set("&cd", "Screen: Profile Self");
		easyTracker.send(MapBuilder.createAppView().build());

		Appboy.getInstance(getActivity()).logCustomEvent("Profile");

		if (newSession) {
			mRefreshData = true;
		}

	}

	// Closes the Appboy session opened in onStart, so the two calls stay paired over the
	// fragment's visible lifetime.
	@Override
	public void onStop() {
		super.onStop();
		Appboy.getInstance(getActivity()).closeSession(getActivity());

	}

	// Registers the slideup manager for as long as the fragment is resumed; onPause unregisters
	// it. The refresh request is sent at most once per new session because the flag is cleared
	// right after.
	@Override
	public void onResume() {
		super.onResume();
		AppboySlideupManager.getInstance().registerSlideupManager(getActivity());

		if (mRefreshData) {
			Appboy.getInstance(getActivity()).requestSlideupRefresh();
			mRefreshData = false;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		AppboySlideupManager.getInstance().unregisterSlideupManager(getActivity());
	}

	// Creates a fresh fragment carrying the username under NOME_USER. Unlike getInstance, every
	// call returns a new object.
	public static TabPerfilUser newInstance(String username) {
		TabPerfilUser frag = new TabPerfilUser();
		Bundle args = new Bundle();
		args.putString(NOME_USER, username);
		frag.setArguments(args);
		return frag;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		// layout is static, so the inflated view, the adapter and the loaded pages outlive a
		// fragment instance. The first onCreateView of each instance inflates and starts loading.
		// Later calls on the same instance just bind pull-to-refresh to the same view again.
		if (layout == null || header == null) {
			layout = (PullToRefreshLayout) inflater.inflate(R.layout.tab_perfil_user, container, false);
			initViews(layout);
			initVariables();

			// The pull-to-refresh container is looked up inside the freshly inflated layout by its
			// id, not taken as the root view.
			mPullToRefreshLayout = (PullToRefreshLayout) layout.findViewById(R.id.ptr_layout);

			// Only the task list and the empty view start a pull; pulling anywhere else does not
			// call onRefreshStarted.
			ActionBarPullToRefresh.from(getActivity()).theseChildrenArePullable(R.id.listPerfil, android.R.id.empty).listener(this).setup(mPullToRefreshLayout);

			// The username has to be set before the profile request and the first page request
			// below, because the URL and the own-profile checks read it.
			this.username = session.getUsername();
			controlMakers = new ControlMarkers(ActivityTabHostMaterial.activity.getApplicationContext(), session);
			controlMakers.setFollowers();

			// offset is static and may still hold the previous instance's position, so it goes
			// back to 0 before the first page.
			offset = 0;

			// When offline, header keeps the blank view inflated in initVariables; the profile
			// widgets are neither looked up nor filled.
			if (TysdoServices.isOnline(ActivityTabHostMaterial.activity)) {
				header = layoutDadosPerfil();
			} else {
				TysdoServices.callInternetDialog(ActivityTabHostMaterial.activity);
			}
			// loadingLayout lives inside the header. It must be set before the first page request,
			// because that task's onPreExecute shows it when offset is 0.
			loadingLayout = (LinearLayout) header.findViewById(R.id.loadingLayout);

			// The header is added before setAdapter, which older ListView versions require for
			// header views.
			demoListView.addHeaderView(header);

			demoListView.setLoadingMode(loadingMode);
			// The loading view is the footer spinner shown while later pages load; the header
			// spinner is used only for the first page.
			demoListView.setLoadingView(loading);
			demoListView.setAdapter(demoListAdapter);

			if (TysdoServices.isOnline(ActivityTabHostMaterial.activity)) {
				// Starts the first page request through the adapter, which calls the listener
				// built in initVariables.
				demoListAdapter.onScrollNext();
			} else {
				TysdoServices.callInternetDialog(ActivityTabHostMaterial.activity);
			}

			configureViews();
		} else if (layout != null) {
			// The same instance is creating its view again: the static layout is reused as it is,
			// and only pull-to-refresh is bound to it again.
			mPullToRefreshLayout = (PullToRefreshLayout) layout.findViewById(R.id.ptr_layout);
			ActionBarPullToRefresh.from(getActivity()).theseChildrenArePullable(R.id.listPerfil, android.R.id.empty).listener(this).setup(mPullToRefreshLayout);
		}

		return layout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	// Detaches the static layout from its container so the next onCreateView can return it. If the
	// layout has no parent, getParent returns null and removeView throws; the catch ignores that.
	@Override
	public void onDestroyView() {
		try {
			((ViewGroup) TabPerfilUser.layout.getParent()).removeView(TabPerfilUser.layout);
		} catch (Exception e) {
		}
		super.onDestroyView();
	}

	/**
	 * 
	 * @param txtView
	 *            - View that receives the marked text
	 * @param comment
	 *            - Text to mark
	 * @param color
	 *            - android.R.color
	 */

	public void setMarkers(TextView txtView, String comment, int color) {

		try {
			controlMakers.setMarkerOnTextViewByText(ActivityTabHostMaterial.activity, txtView, comment, color, new ControlMarkers.IMarkerListner() {
				
				@Override
				public void onClickUser(User user) {
					Intent intent = new Intent(ActivityTabHostMaterial.activity, TabPerfilMaterial.class);
					intent.putExtra("username",user.getUserName());
					startActivity(intent);
				}
			});
		} catch (Exception e) {
		}

	}

	// Finds only the list. It must run before the list is given a header, adapter and loading view
	// in onCreateView.
	private void initViews(PullToRefreshLayout layout) {
		demoListView = (InfiniteScrollListView) layout.findViewById(R.id.listPerfil);
	}

	private void configureViews() {

	}

	// Rows are recycled, so every bind installs new listeners. Each listener then captures the
	// current itens and position instead of those of the item the view showed before.
	private void configureViewHolderViews(View convertView, final int position, final ListDreamViewHolder holder, final ItensPerfil itens, boolean done) {

		// Tapping the photo or its frame opens the task detail screen when online, and the
		// internet dialog otherwise.
		holder.imgPhotos.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (TysdoServices.isOnline(ActivityTabHostMaterial.activity.getApplicationContext())) {
					showDetailTask(itens.user_username, String.valueOf(itens.items_id), String.valueOf(itens.task_number), itens.items_location, position, itens.task_duration,
							itens.task_description, itens.task_location, itens.privacidade);
				} else {
					TysdoServices.callInternetDialog(ActivityTabHostMaterial.activity);
				}
			}
		});

		holder.imgFrame.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (TysdoServices.isOnline(ActivityTabHostMaterial.activity.getApplicationContext())) {
					showDetailTask(itens.user_username, String.valueOf(itens.items_id), String.valueOf(itens.task_number), itens.items_location, position, itens.task_duration,
							itens.task_description, itens.task_location, itens.privacidade);
				} else {
					TysdoServices.callInternetDialog(ActivityTabHostMaterial.activity);
				}
			}
		});

		holder.btnComment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(ActivityTabHostMaterial.activity, ActivityCommentsMaterial.class);

				ActivityCommentsMaterial.user = String.valueOf(itens.user_username);
				ActivityCommentsMaterial.taskId = String.valueOf(itens.items_id);
				ActivityCommentsMaterial.numComments = String.valueOf(itens.items_comments);
				ActivityCommentsMaterial.pos = position;
				ActivityCommentsMaterial.parent = "PerfilUser";

				startActivity(intent);

				Tracker easyTracker = EasyTracker.getInstance(ActivityTabHostMaterial.activity);
				easyTracker.set("&ec", "Action");
				easyTracker.set("&ea", "Show Comments");
				easyTracker.set("&el", "Event (Profile[Profile Self]): Show Comments");
				easyTracker.send(new HitBuilders.EventBuilder().setCategory("Action").setAction("Show Comments").setLabel("Event (Profile[Profile Self]): Show Comments")
						.build());
				Appboy.getInstance(ActivityTabHostMaterial.activity).logCustomEvent("Event (Profile[Profile Self]): Show Comments");
			}
		});

		holder.layoutCommentsDone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(ActivityTabHostMaterial.activity, ActivityCommentsMaterial.class);

				ActivityCommentsMaterial.user = String.valueOf(itens.user_username);
				ActivityCommentsMaterial.taskId = String.valueOf(itens.items_id);
				ActivityCommentsMaterial.numComments = String.valueOf(itens.items_comments);
				ActivityCommentsMaterial.pos = position;
				ActivityCommentsMaterial.parent = "PerfilUser";

				startActivity(intent);

				Tracker easyTracker = EasyTracker.getInstance(ActivityTabHostMaterial.activity);
				easyTracker.set("&ec", "Action");
				easyTracker.set("&ea", "Show Comments");
				easyTracker.set("&el", "Event (Profile[Profile Self]): Show Comments");
				easyTracker.send(new HitBuilders.EventBuilder().setCategory("Action").setAction("Show Comments").setLabel("Event (Profile[Profile Self]): Show Comments")
						.build());
				Appboy.getInstance(ActivityTabHostMaterial.activity).logCustomEvent("Event (Profile[Profile Self]): Show Comments");
			}
		});

		holder.layoutCommentsTodo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(ActivityTabHostMaterial.activity, ActivityCommentsMaterial.class);

				ActivityCommentsMaterial.user = String.valueOf(itens.user_username);
				ActivityCommentsMaterial.taskId = String.valueOf(itens.items_id);
				ActivityCommentsMaterial.numComments = String.valueOf(itens.items_comments);
				ActivityCommentsMaterial.pos = position;
				ActivityCommentsMaterial.parent = "PerfilUser";

				startActivity(intent);

				Tracker easyTracker = EasyTracker.getInstance(ActivityTabHostMaterial.activity);
				easyTracker.set("&ec", "Action");
				easyTracker.set("&ea", "Show Comments");
				easyTracker.set("&el", "Event (Profile[Profile Self]): Show Comments");
				easyTracker.send(new HitBuilders.EventBuilder().setCategory("Action").setAction("Show Comments").setLabel("Event (Profile[Profile Self]): Show Comments")
						.build());
				Appboy.getInstance(ActivityTabHostMaterial.activity).logCustomEvent("Event (Profile[Profile Self]): Show Comments");
			}
		});

		holder.btnCommentTodo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(ActivityTabHostMaterial.activity, ActivityCommentsMaterial.class);

				ActivityCommentsMaterial.user = String.valueOf(itens.user_username);
				ActivityCommentsMaterial.taskId = String.valueOf(itens.items_id);
				ActivityCommentsMaterial.numComments = String.valueOf(itens.items_comments);
				ActivityCommentsMaterial.pos = position;
				ActivityCommentsMaterial.parent = "PerfilUser";

				startActivity(intent);

				Tracker easyTracker = EasyTracker.getInstance(ActivityTabHostMaterial.activity);
				easyTracker.set("&ec", "Action");
				easyTracker.set("&ea", "Show Comments");
				easyTracker.set("&el", "Event (Profile[Profile Self]): Show Comments");
				easyTracker.send(new HitBuilders.EventBuilder().setCategory("Action").setAction("Show Comments").setLabel("Event (Profile[Profile Self]): Show Comments")
						.build());
				Appboy.getInstance(ActivityTabHostMaterial.activity).logCustomEvent("Event (Profile[Profile Self]): Show Comments");
			}
		});

		// Each of the four add buttons and layouts opens the delete confirmation, but only when
		// the fragment's username matches the session's ignoring case. Otherwise a "not yours"
		// toast is shown.
		holder.layoutAdd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (username.equalsIgnoreCase(session.getUsername())) {
					callSairDialog(itens, position);
				} else {
					Toast.makeText(ActivityTabHostMaterial.activity.getApplicationContext(), getResources().getString(R.string.delTaskNotYou), Toast.LENGTH_SHORT).show();
				}

			}
		});

		holder.layoutAddTodo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (username.equalsIgnoreCase(session.getUsername())) {
					callSairDialog(itens, position);
				} else {
					Toast.makeText(ActivityTabHostMaterial.activity.getApplicationContext(), getResources().getString(R.string.delTaskNotYou), Toast.LENGTH_SHORT).show();
				}

			}
		});

		holder.btnAdd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (username.equalsIgnoreCase(session.getUsername())) {
					callSairDialog(itens, position);
				} else {
					Toast.makeText(ActivityTabHostMaterial.activity.getApplicationContext(), getResources().getString(R.string.delTaskNotYou), Toast.LENGTH_SHORT).show();
				}

			}
		});

		holder.btnAddTodo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (username.equalsIgnoreCase(session.getUsername())) {
					callSairDialog(itens, position);
				} else {
					Toast.makeText(ActivityTabHostMaterial.activity.getApplicationContext(), getResources().getString(R.string.delTaskNotYou), Toast.LENGTH_SHORT).show();
				}

			}
		});

		// Returning true consumes the long press, so the like toggle bound to the same view does
		// not also run.
		holder.btnLike.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				callActivityLikes(position, itens);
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

		// Toggles the like using the item's current liked flag. showLikeTask updates the icon and
		// count before the server answers.
		holder.layoutLike.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (TysdoServices.isOnline(ActivityTabHostMaterial.activity.getApplicationContext())) {
					showLikeTask(holder.btnLike, itens, holder.rowLikes, String.valueOf(itens.user_username), session.getToken(), String.valueOf(itens.items_id),
							itens.items_liked);
				} else {
					TysdoServices.callInternetDialog(ActivityTabHostMaterial.activity);
				}
			}
		});

		holder.btnLike.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (TysdoServices.isOnline(ActivityTabHostMaterial.activity.getApplicationContext())) {
					showLikeTask(holder.btnLike, itens, holder.rowLikes, String.valueOf(itens.user_username), session.getToken(), String.valueOf(itens.items_id),
							itens.items_liked);
				} else {
					TysdoServices.callInternetDialog(ActivityTabHostMaterial.activity);
				}
			}
		});

		holder.btnFastAddTodo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (TysdoServices.isOnline(ActivityTabHostMaterial.activity.getApplicationContext())) {
					if (!Utils.validateString(itens.task_userstatus)) {
						showAddTask(itens, session.getUsername(), String.valueOf(itens.items_id), String.valueOf(itens.task_number), session.getToken(), itens.task_duration,
								itens.task_description, itens.task_location, "todo", false, itens.task_userstatus, itens.task_userstatus_id, holder.rlFastAddTodo,
								holder.rlFastMarkTodo);
					} else if (itens.task_userstatus.equalsIgnoreCase("todo")) {
						Utils.showAppMsg(ActivityTabHostMaterial.activity, getResources().getString(R.string.marketJaAdd), R.color.todo, R.layout.sticky_todo);
					} else if (itens.task_userstatus.equalsIgnoreCase("done")) {
						Utils.showAppMsg(ActivityTabHostMaterial.activity, getResources().getString(R.string.marketJaMark), R.color.done, R.layout.sticky_done);
					}
				} else {
					TysdoServices.callInternetDialog(ActivityTabHostMaterial.activity);
				}
			}
		});

		holder.btnFastAddDone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (TysdoServices.isOnline(ActivityTabHostMaterial.activity.getApplicationContext())) {
					if (!Utils.validateString(itens.task_userstatus)) {
						showAddTask(itens, session.getUsername(), String.valueOf(itens.items_id), String.valueOf(itens.task_number), session.getToken(), itens.task_duration,
								itens.task_description, itens.task_location, "todo", false, itens.task_userstatus, itens.task_userstatus_id, holder.rlFastAddDone, holder.rlFastMarkDone);
					} else if (itens.task_userstatus.equalsIgnoreCase("todo")) {
						Utils.showAppMsg(ActivityTabHostMaterial.activity, getResources().getString(R.string.marketJaAdd), R.color.todo, R.layout.sticky_todo);
					} else if (itens.task_userstatus.equalsIgnoreCase("done")) {
						Utils.showAppMsg(ActivityTabHostMaterial.activity, getResources().getString(R.string.marketJaMark), R.color.done, R.layout.sticky_done);
					}
				} else {
					TysdoServices.callInternetDialog(ActivityTabHostMaterial.activity);
				}
			}
		});

		holder.btnFastMarkTodo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (TysdoServices.isOnline(ActivityTabHostMaterial.activity.getApplicationContext())) {
					if (!Utils.validateString(itens.task_userstatus) || itens.task_userstatus.equalsIgnoreCase("todo")) {
						showAddTask(itens, session.getUsername(), String.valueOf(itens.items_id), String.valueOf(itens.task_number), session.getToken(), itens.task_duration,
								itens.task_description, itens.task_location, "done", true, itens.task_userstatus, itens.task_userstatus_id, holder.rlFastAddTodo, holder.rlFastMarkTodo);
					} else if (itens.task_userstatus.equalsIgnoreCase("done")) {
						Utils.showAppMsg(ActivityTabHostMaterial.activity, getResources().getString(R.string.marketJaMark), R.color.done, R.layout.sticky_done);
					}
				} else {
					TysdoServices.callInternetDialog(ActivityTabHostMaterial.activity);
				}
			}
		});

		holder.btnFastMarkDone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (TysdoServices.isOnline(ActivityTabHostMaterial.activity.getApplicationContext())) {
					if (!Utils.validateString(itens.task_userstatus) || itens.task_userstatus.equalsIgnoreCase("todo")) {
						showAddTask(itens, session.getUsername(), String.valueOf(itens.items_id), String.valueOf(itens.task_number), session.getToken(), itens.task_duration,
								itens.task_description, itens.task_location, "done", true, itens.task_userstatus, itens.task_userstatus_id, holder.rlFastAddDone, holder.rlFastMarkDone);
					} else if (itens.task_userstatus.equalsIgnoreCase("done")) {
						Utils.showAppMsg(ActivityTabHostMaterial.activity, getResources().getString(R.string.marketJaMark), R.color.done, R.layout.sticky_done);
					}
				} else {
					TysdoServices.callInternetDialog(ActivityTabHostMaterial.activity);
				}

			}
		});

		// The four surrounding layouts forward taps to their inner buttons through performClick,
		// so the larger touch area runs the same checks.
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

		// Opens the incentives screen with the task id, count, liked flag and row position. The
		// parent is passed as "Mural".
		holder.btnIncentivate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(ActivityTabHostMaterial.activity, ActivityIncentivesMaterial.class);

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

				Intent intent = new Intent(ActivityTabHostMaterial.activity, ActivityIncentivesMaterial.class);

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

	// Builds the adapter and its page listener, the footer loading view, the session, the scratch
	// list and the header view. It must run before any onScrollNext call, because the listener
	// uses demoListAdapter and the fields set here.
	private void initVariables() {

		demoListAdapter = new ListAdapterPerfil(ActivityTabHostMaterial.activity.getApplicationContext(), new ListAdapterPerfil.NewPageListener() {
			// The highest row position that has been animated. Starting at -1 lets row 0 animate
			// on its first bind.
			private int mLastPosition = -1;
			int currentPosition = -1;

			@Override
			public void onScrollNext() {

				// Runs for each page request. The callers in this fragment reach it through
				// demoListAdapter.onScrollNext() after they have reset offset as needed.
				if (TysdoServices.isOnline(ActivityTabHostMaterial.activity)) {
					new AsyncTask<Void, Void, List<ItensPerfil>>() {

						// Taken on the UI thread when the task is created. A later request makes
						// this one stale.
						private final int requestId = ++pageRequest;
						// offset is static and can be reset by a refresh or lowered by a delete
						// while this request runs. Both the URL and the next offset are therefore
						// computed from this snapshot.
						private final int requestOffset = offset;

						@Override
						protected void onPreExecute() {

							demoListAdapter.lock();
							if (showProgress) {
								showProgress = false;
							}

							// The header spinner is shown only for the first page; later pages use
							// the list's footer loading view.
							if (offset == 0) {
								loadingLayout.setVisibility(View.VISIBLE);
							}

						}

						@Override
						protected List<ItensPerfil> doInBackground(Void... params) {

							List<ItensPerfil> result = new ArrayList<ItensPerfil>();

							// The query is passed through Uri.encode so that, for example, "a b"
							// is sent as "a%20b". For offset 20 and status "done" the URL ends in
							// "limit=20&offset=20&status=done&query=".
							String url = ConstantsTysdo.URL + "/tasks/{username}/search.json?limit={limit}&offset={offset}&status={status}&query={query}"
									.replace("{username}", username).replace("{limit}", String.valueOf(SEVER_SIDE_BATCH_SIZE)).replace("{offset}", String.valueOf(requestOffset))
									.replace("{status}", status).replace("{query}", Uri.encode(query));

							// The auth token is sent as a POST form field named auth_token, not in
							// the URL.
							List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(1);
							nameValuePair.add(new BasicNameValuePair("auth_token", session.getToken()));

							// This runs on the background thread. The response is then read from
							// TysdoServices.aux and handed to getPerfilData, which replaces
							// array_itensPerfil; onPostExecute advances offset.
							TysdoServices.postRequest(url, nameValuePair);

							getPerfilData(TysdoServices.aux);

							// Copies at most one batch. A reply with 25 items yields 20 and one
							// with 7 yields 7; the other 5 of the 25 are dropped, not kept for the
							// next page.
							for (int i = 0; i < SEVER_SIDE_BATCH_SIZE; i++) {
								if (array_itensPerfil.size() > 0 && i < array_itensPerfil.size()) {
									result.add(array_itensPerfil.get(i));
								}
							}

							// Emptying the list matters when getPerfilData fails before it creates
							// a new list, for example when the JSON has no "items". The old page
							// is then not returned a second time, and the empty result ends the
							// list.
							array_itensPerfil.clear();
							return result;
						}

						@SuppressWarnings("deprecation")
						@Override
						protected void onPostExecute(List<ItensPerfil> result) {
							// A newer request has started since this one, so its page is dropped.
							if (requestId != pageRequest) {
								return;
							}
							// Hides the header spinner that onPreExecute showed for a first page.
							loadingLayout.setVisibility(View.GONE);

							// Ends the pull-to-refresh indicator for every completed page,
							// including pages not started by a pull.
							mPullToRefreshLayout.setRefreshComplete();
							if (isCancelled() || result == null || result.isEmpty()) {
								demoListAdapter.notifyEndOfList();
							} else {
								demoListAdapter.addEntriesToBottom(result);
								// The next offset counts from this request's snapshot: a request
								// made at offset 20 sets offset to 40, whatever offset was changed
								// to meanwhile.
								offset = requestOffset + SEVER_SIDE_BATCH_SIZE;
								// A short page means the server has no more. Getting 13 items for
								// a batch of 20 ends the list, while exactly 20 allows another
								// request.
								if (result.size() < SEVER_SIDE_BATCH_SIZE) {
									demoListAdapter.notifyEndOfList();
								} else {
									demoListAdapter.notifyHasMore();
								}
							}
						}

						@Override
						protected void onCancelled() {
							// loadingLayout belongs to the header, so it is hidden only when the
							// list actually has a header view.
							if (demoListView.getHeaderViewsCount() > 0) {
								loadingLayout.setVisibility(View.GONE);
							}
							demoListAdapter.notifyEndOfList();
						}
					}.execute();

				} else {
					TysdoServices.callInternetDialog(ActivityTabHostMaterial.activity);
				}
			}

			@Override
			public View getInfiniteScrollListView(final int position, View convertView, ViewGroup parent) {

				final ListDreamViewHolder holder;

				if (demoListAdapter.getCount() > 0 && position <= demoListAdapter.getCount() - 1) {
					final ItensPerfil itens = (ItensPerfil) demoListAdapter.getItem(position);

					// items_status is filled by getString in getPerfilData and may later be set to
					// "done" by showEditTask.
					boolean done = itens.items_status.equalsIgnoreCase("done");

					if (convertView == null) {

						LayoutInflater inflater = (LayoutInflater) ActivityTabHostMaterial.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						convertView = inflater.inflate(R.layout.item_mural, null);

						holder = new ListDreamViewHolder();
						ListDreamViewHolder.setItems(holder, convertView);
						holder.lntIncentiveImg.setVisibility(View.GONE);
						holder.layoutPhotoUser.setVisibility(View.GONE);
						holder.btnIncentivateTodo.setEnabled(false);

						convertView.setTag(holder);
					} else {
						holder = (ListDreamViewHolder) convertView.getTag();
					}

					// Only positions beyond the highest one already animated slide in, so
					// scrolling back does not replay the animation. The row starts one row height
					// below its place (fromY 1.0 relative to itself) and slides up over 600 ms.
					if (position > mLastPosition) {
						TranslateAnimation animation = new TranslateAnimation(
								Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
								0.0f, Animation.RELATIVE_TO_SELF, 1.0f,
								Animation.RELATIVE_TO_SELF, 0.0f);
						animation.setDuration(600);
						convertView.startAnimation(animation);
						mLastPosition = position;
					}
					
					// Hide the host's fragment while scrolling down, show it again when scrolling up
					currentPosition = position;
					// For example, with lastposition 5: binding 6 hides the host's fragment,
					// binding 5 again changes nothing, and binding 4 shows it. Binding position 0
					// or 1 always shows it.
					if(currentPosition >= lastposition && position >= 2 ){
						if(currentPosition > lastposition){
							((ActivityTabHostMaterial)ActivityTabHostMaterial.activity).hideFragment();
						}
					}else{
						((ActivityTabHostMaterial)ActivityTabHostMaterial.activity).showFragment();
					}
					lastposition = currentPosition;

					defineLayout(convertView, position, holder, itens, done);

				}

				return convertView;
			}
		});

		// Inflated without a parent because the list attaches it itself as the footer loading
		// view.
		loading = ((LayoutInflater) ActivityTabHostMaterial.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.loading_view_demo, null);

		activity = ActivityTabHostMaterial.activity;
		session = new TysdoSession(ActivityTabHostMaterial.activity);
		array_itensPerfil = new ArrayList<ItensPerfil>();
		handler = new Handler();
		// This header is the one added to the list: layoutDadosPerfil returns this same view after
		// starting the profile request on it.
		header = View.inflate(ActivityTabHostMaterial.activity, R.layout.header_item_perfil, null);

		// Static profile data, filled by the profile task and read by the follow and edit-profile
		// handlers.
		dadosPerfil = new ItensPerfil();
		session = new TysdoSession(ActivityTabHostMaterial.activity.getApplicationContext());

	}

	// Parses one page into a new array_itensPerfil. Runs on the paging task's
	// background thread.
	public void getPerfilData(String resposta) {

		// onlyCode pulls the numeric status out of the reply. Only code 2015 is handled apart; any
		// other reply is parsed as a page of items.
		int codeStatus = TysdoServices.onlyCode(resposta);

		if (codeStatus != 2015) {

			try {
				JSONObject jObj = new JSONObject(resposta);

				// getJSONArray throws when "items" is missing. The catch then leaves
				// array_itensPerfil as it was, which doInBackground emptied after the previous
				// page.
				JSONArray items = jObj.getJSONArray("items");

				// The new list replaces the field before the loop. A JSONException at item k
				// therefore still leaves items 0 to k-1 in it, and that partial page is shown.
				array_itensPerfil = new ArrayList<ItensPerfil>();

				for (int i = 0; i < items.length(); i++) {

					ItensPerfil newItem = new ItensPerfil();

					JSONObject item_obj = items.getJSONObject(i);

					newItem.items_id = item_obj.getInt("id");
					newItem.items_status = item_obj.getString("status");
					newItem.privacidade = item_obj.getBoolean("private");
					newItem.items_date = item_obj.getString("date");
					newItem.items_text = item_obj.getString("text");
					newItem.items_location = item_obj.getString("location");
					newItem.items_modified = item_obj.getString("modified");
					newItem.items_statuschanged = item_obj.getString("statuschanged");
					newItem.items_photos = item_obj.getInt("photos");
					newItem.items_comments = item_obj.getInt("comments");
					newItem.items_incentives = item_obj.getInt("incentives");
					newItem.items_likes = item_obj.getInt("likes");

					// When "liked" or "incentivised" is absent or null, the field keeps the value
					// ItensPerfil starts with.
					if (!item_obj.isNull("liked")) {
						newItem.items_liked = item_obj.getBoolean("liked");
					}

					if (!item_obj.isNull("incentivised")) {
						newItem.items_incentivised = item_obj.getInt("incentivised");
					}

					JSONObject user = item_obj.getJSONObject("user");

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

					JSONObject user_xp = user.getJSONObject("xp");

					newItem.user_xp_month = user_xp.getString("month");
					newItem.user_xp_week = user_xp.getString("week");

					// A non-empty picture array is read at indexes 0 to 3, each under its own key.
					// Fewer than four entries throws and ends the parse of the page.
					JSONArray user_picture = user.getJSONArray("picture");

					if (user_picture.length() > 0) {

						JSONObject user_picture_normal = user_picture.getJSONObject(0);
						newItem.user_picture_normal = user_picture_normal.getString("normal");

						JSONObject user_picture_small = user_picture.getJSONObject(1);
						newItem.user_picture_small = user_picture_small.getString("small");

						JSONObject user_picture_mini = user_picture.getJSONObject(2);
						newItem.user_picture_thumb = user_picture_mini.getString("thumb");

						JSONObject user_picture_thumb = user_picture.getJSONObject(3);
						newItem.user_picture_mini = user_picture_thumb.getString("mini");

					}

					JSONArray image = item_obj.getJSONArray("image");
					// With more than three entries the normal image comes from index 3 and the small
					// and mini ones from index 2. Otherwise they come from indexes 1 and 0. So a
					// non-empty array needs at least two entries.
					if (image.length() > 0) {
						if (image.length() > 3) {

							JSONObject img_normal = image.getJSONObject(3);
							newItem.task_image_normal = img_normal.getString("image");

							JSONObject img_small = image.getJSONObject(2);
							newItem.task_image_small = img_small.getString("mini");

							JSONObject img_mini = image.getJSONObject(2);
							newItem.task_image_mini = img_mini.getString("mini");
						} else {
							JSONObject img_normal = image.getJSONObject(1);
							newItem.task_image_normal = img_normal.getString("image");

							JSONObject img_small = image.getJSONObject(0);
							newItem.task_image_small = img_small.getString("mini");

							JSONObject img_mini = image.getJSONObject(0);
							newItem.task_image_mini = img_mini.getString("mini");
						}
					}

					JSONObject task = item_obj.getJSONObject("task");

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

					// Only the first brand and the first marketplace are kept. A null value skips
					// that block, and an empty array leaves the fields unset.
					if (!task.isNull("brands")) {

						JSONArray brands = task.getJSONArray("brands");

						if (brands.length() > 0) {
							JSONObject brand_obj = brands.getJSONObject(0);
							newItem.brands_id = brand_obj.getString("id");
							newItem.brands_oficial = brand_obj.getString("oficial");
							newItem.brands_name = brand_obj.getString("name");

							JSONObject brands_images = brand_obj.getJSONObject("images");

							newItem.brands_images_small = brands_images.getString("small");
						}

					}

					if (!task.isNull("marketplaces")) {

						JSONArray marketplaces = task.getJSONArray("marketplaces");

						if (marketplaces.length() > 0) {
							JSONObject marketplaces_obj = marketplaces.getJSONObject(0);
							newItem.market_id = marketplaces_obj.getString("id");
							newItem.market_blocked = marketplaces_obj.getBoolean("blocked");
							newItem.market_unblock_url = marketplaces_obj.getString("unblock_url");
							newItem.market_count = marketplaces_obj.getString("count");
							newItem.market_keyname = marketplaces_obj.getString("keyname");
							newItem.market_name = marketplaces_obj.getString("name");
						}
					}

					// Category data is read only for items without photos. defineLayout falls back
					// to categories_image_normal when the task has no image. The category image
					// array must have at least six entries, because index 5 is read.
					if (newItem.items_photos == 0) {

						JSONArray categories = task.getJSONArray("categories");

						if (categories.length() > 0) {

							JSONObject img_obj = categories.getJSONObject(0);

							newItem.categories_keyname = img_obj.getString("keyname");
							newItem.categories_title = img_obj.getString("title");
							newItem.categories_description = img_obj.getString("description");
							newItem.categories_count = img_obj.getString("count");
							newItem.categories_public = img_obj.getBoolean("public");

							JSONArray image_cat = img_obj.getJSONArray("image");

							JSONObject img_thum_obj = image_cat.getJSONObject(0);
							newItem.categories_image_thumb = img_thum_obj.getString("thumb");

							JSONObject img_mini_obj = image_cat.getJSONObject(1);
							newItem.categories_image_mini = img_mini_obj.getString("mini");

							JSONObject img_normal_obj = image_cat.getJSONObject(5);
							newItem.categories_image_normal = img_normal_obj.getString("image");

							JSONObject img_small_obj = image_cat.getJSONObject(1);
							newItem.categories_image_small = img_small_obj.getString("mini");

						} else {

							// With no category, the image URLs are set to null, so defineLayout
							// passes null to the image loader.
							newItem.categories_image_normal = null;
							newItem.categories_image_small = null;
							newItem.categories_image_mini = null;
							newItem.categories_image_thumb = null;

						}

					}

					array_itensPerfil.add(newItem);
				}

			} catch (JSONException e) {
				// A parse error is only printed; the caller continues with whatever the list
				// holds.
				e.printStackTrace();
			}
		} else {

			// If the session is marked logged in, it is logged off and ActivityInicial is started
			// before the host closes. Otherwise the host just closes.
			if (session.getLogged()) {
				session.setLogged(false);
				session.userLoggOff();
				Intent intent = new Intent(ActivityTabHostMaterial.activity, ActivityInicial.class);
				startActivity(intent);
				ActivityTabHostMaterial.finishView();
			} else {
				ActivityTabHostMaterial.finishView();
			}
		}

	}

	// Rebinds every part of a recycled row from itens. Each visibility is set in both branches so
	// that state from the view's previous item does not leak. The last block sizes the row's
	// layout_parent even when itens is null.
	public void defineLayout(View convertView, final int position, final ListDreamViewHolder holder, ItensPerfil itens, boolean done) {

		if (itens != null) {

			configureViewHolderViews(convertView, position, holder, itens, done);

			holder.lntIncentiveImg.setVisibility(View.GONE);
			holder.loadIncentive.setVisibility(View.GONE);

			if (!done) {
				holder.imgStatus.setImageResource(R.drawable.quero_flag_big);
			} else {
				holder.imgStatus.setImageResource(R.drawable.feito_flag_big);
			}

			holder.layoutPrivate.setVisibility(View.GONE);
			try {
				if (itens.privacidade) {
					holder.layoutPrivate.setVisibility(View.VISIBLE);
				} else {
					holder.layoutPrivate.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				holder.layoutPrivate.setVisibility(View.GONE);
			}

			holder.layoutAdd.setVisibility(View.GONE);
			holder.layoutAddTodo.setVisibility(View.GONE);

			if (itens.items_status.equalsIgnoreCase("done")) {
				holder.layoutDone.setVisibility(View.VISIBLE);
				holder.layoutTodo.setVisibility(View.GONE);
				if (session.getUsername().equalsIgnoreCase(itens.user_username)) {
					holder.rlFastAddDone.setVisibility(View.GONE);
					holder.rlFastMarkDone.setVisibility(View.GONE);
				} else {
					holder.rlFastAddDone.setVisibility(View.VISIBLE);
					holder.rlFastMarkDone.setVisibility(View.VISIBLE);
				}
			} else {
				holder.layoutDone.setVisibility(View.GONE);
				holder.layoutTodo.setVisibility(View.VISIBLE);

				if (session.getUsername().equalsIgnoreCase(itens.user_username)) {
					holder.rlFastAddTodo.setVisibility(View.GONE);
					holder.rlFastMarkTodo.setVisibility(View.VISIBLE);
				} else {
					holder.rlFastAddTodo.setVisibility(View.VISIBLE);
					holder.rlFastMarkTodo.setVisibility(View.VISIBLE);
				}
			}

			// The task's own image is preferred, and the category image is used when it has none.
			// TysdoApplication.isRAMBig selects which ImageUtil loader runs.
			if (itens.task_image_normal == null) {
				if (TysdoApplication.isRAMBig) {
					ImageUtil.loadUrlImageWithCallback(R.drawable.placeholder, ActivityTabHostMaterial.activity, itens.categories_image_normal, holder.imgPhotos, holder.progress);
				} else {
					ImageUtil.displayProgressImage(itens.categories_image_normal, holder.imgPhotos, holder.progress);
				}

			} else {
				if (TysdoApplication.isRAMBig) {
					ImageUtil.loadUrlImageWithCallback(R.drawable.placeholder, ActivityTabHostMaterial.activity, itens.task_image_normal, holder.imgPhotos, holder.progress);
				} else {
					ImageUtil.displayProgressImage(itens.task_image_normal, holder.imgPhotos, holder.progress);
				}

			}

			// Elapsed time since the status changed, shown in the largest whole unit: 45 minutes
			// gives "45m", 5 h 10 m gives "5h", 3 d 2 h gives "3d".
			DateTime today = new DateTime(itens.items_statuschanged);
			DateTime now = new DateTime();

			Duration duration = new Duration(today, now);

			if (duration.getStandardDays() < 1) {
				if (duration.getStandardHours() < 1) {
					holder.rowTime.setText(duration.getStandardMinutes() + "m");
				} else {
					holder.rowTime.setText(duration.getStandardHours() + "h");
				}
			} else {
				holder.rowTime.setText(duration.getStandardDays() + "d");
			}
			if (done) {
				holder.rowComments.setText(String.valueOf(itens.items_comments));
			} else {
				holder.rowCommentsTodo.setText(String.valueOf(itens.items_comments));
			}
			if (done) {
				holder.rowIncentivate.setText(String.valueOf(itens.items_incentives));
			} else {
				holder.rowIncentivateTodo.setText(String.valueOf(itens.items_incentives));
			}

			if (itens.items_location == null) {
				holder.layoutLocal.setVisibility(View.GONE);
			} else if (Utils.validateString(itens.items_location)) {
				holder.layoutLocal.setVisibility(View.VISIBLE);

				String auxLocation = String.valueOf(itens.items_location);

				int size = getResources().getInteger(R.integer.location_size_profile);

				if (Utils.validateString(itens.items_date) && done) {
					size = size + 0;
				} else {
					size = size + 8;
				}

				if (auxLocation.length() > size) {
					auxLocation = auxLocation.substring(0, size) + "...";
				}

				holder.rowLocation.setText(auxLocation);

			} else if (Utils.validateString(itens.task_location)) {
				holder.layoutLocal.setVisibility(View.VISIBLE);
				int size = getResources().getInteger(R.integer.location_size_profile);
				
				if (Utils.validateString(itens.items_date) && done) {
					size = size + 0;
				} else {
					size = size + 8;
				}

				String auxLocation = String.valueOf(itens.task_location);
				if (auxLocation.length() > size) {
					auxLocation = auxLocation.substring(0, size) + "...";
				}

				holder.rowLocation.setText(auxLocation);
			} else {
				holder.layoutLocal.setVisibility(View.GONE);
			}

			// Dates need at least the YYYY-MM-DD prefix; that prefix is reordered to DD.MM.YYYY.
			// Shorter values, null and the text "null" hide the date row.
			if (itens.items_date == null || itens.items_date.equalsIgnoreCase("null") || itens.items_date.length() < 10) {
				holder.layoutData.setVisibility(View.GONE);
			} else {
				holder.layoutData.setVisibility(View.VISIBLE);
				String date = itens.items_date.substring(8, 10) + "." + itens.items_date.substring(5, 7) + "." + itens.items_date.substring(0, 4);
				holder.rowDate.setText(date);
			}

			// Only done items show the like icon and count.
			if (itens.items_status.equalsIgnoreCase("done")) {
				if (itens.items_liked) {
					holder.btnLike.setBackgroundResource(R.drawable.icone_curtido);
				} else {
					holder.btnLike.setBackgroundResource(R.drawable.icone_curtido_inactive);
				}
				holder.rowLikes.setText(String.valueOf(itens.items_likes));
			}

			// An incentivised mark is cleared when the item has no incentives. For example,
			// incentives 0 with incentivised 1 becomes 0, and the incentive button shows as not
			// pressed.
			if (itens.items_incentives == 0 && itens.items_incentivised > 0) {
				itens.items_incentivised = 0;
			}
			itens.var_incentivou = (itens.items_incentivised == 0 ? false : true);
			if (itens.var_incentivou) {
				holder.btnIncentivateTodo.setBackgroundResource(R.drawable.incentiveted_button);
			} else {
				holder.btnIncentivateTodo.setBackgroundResource(R.drawable.incentive_button);
			}
			
			setMarkers(holder.rowTask, String.valueOf(itens.task_title), android.R.color.white);

			holder.layoutPrivate.setVisibility(View.GONE);
			try {
				if (itens.privacidade) {
					System.out.println("privacidade id: " + itens.items_id + " titulo: " + itens.task_title);
					System.out.println("privacidade id: " + itens.items_id + " privacidade: " + itens.privacidade);
					holder.layoutPrivate.setVisibility(View.VISIBLE);
				} else {
					holder.layoutPrivate.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				holder.layoutPrivate.setVisibility(View.GONE);
			}

		}

		// The photo area height is the screen width minus the item padding on both sides. For
		// example, 1080 px with 16 px padding gives 1048.
		DisplayMetrics metrics = getActivity().getResources().getDisplayMetrics();
		int width = metrics.widthPixels;
		float padding = getResources().getDimension(R.dimen.padding_item_mural);

		int dimensions = (int) (width - (padding * 2));

		holder.layout_parent.getLayoutParams().height = dimensions;
	}

	// Starts the profile request and returns at once with the same header. The header's widgets
	// are filled later in the task's onPostExecute.
	public View layoutDadosPerfil() {
		showUserProfileTask(session.getToken());
		return header;
	}

	// Asks for confirmation before deleting. dialog_Erro holds the created dialog so that both
	// button listeners can dismiss it; they run only after it has been assigned and shown.
	private void callSairDialog(ItensPerfil itens, final int position) {

		final ItensPerfil itens_aux = itens;

		AlertDialog.Builder builder = new AlertDialog.Builder(ActivityTabHostMaterial.activity);
		builder.setCancelable(true);

		builder.setTitle(getResources().getString(R.string.delTaskTitle));
		builder.setMessage(getResources().getString(R.string.delTaskMessage));

		builder.setPositiveButton(getResources().getString(R.string.commentDialogYes), new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface arg0, int arg1) {

				showDeleteTaskTask(position, username, String.valueOf(itens_aux.items_id), session.getToken());

				dialog_Erro.dismiss();
			}
		});

		builder.setNegativeButton(getResources().getString(R.string.commentDialogNo), new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface arg0, int arg1) {
				dialog_Erro.dismiss();
			}
		});

		dialog_Erro = builder.create();
		dialog_Erro.show();
	}

	// onPreExecute shows the button in the state it will take and disables it. 6000 marks
	// following and adds one follower, for example "10" becomes "11". 6001 does the reverse. The
	// error codes restore the background that matches var_following, and 2015 logs off.
	private void showFollowTask(final Button btnFollow, final TextView txtFollowersPerfil, final String userName, final String auth_token, final boolean isFollowing) {
		FollowTask task = new FollowTask(activity, userName, auth_token, isFollowing) {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				btnFollow.setBackgroundDrawable(dadosPerfil.var_following ? activity.getResources().getDrawable(R.drawable.botao) : activity.getResources().getDrawable(
						R.drawable.botao_active));
				btnFollow.setEnabled(false);
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);

				int codeStatus = TysdoServices.onlyCode(result);
				// The button is enabled again for every code, including unknown ones that fall
				// into default.
				btnFollow.setEnabled(true);

				switch (codeStatus) {
				case 6000:
					btnFollow.setText(activity.getResources().getString(R.string.btnSeguindo));
					btnFollow.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.botao_active));
					dadosPerfil.var_following = true;
					try {
						// A follower count that is not a number is left unchanged instead of
						// failing the update.
						dadosPerfil.user_followers = String.valueOf(Integer.parseInt(dadosPerfil.user_followers) + 1);
					} catch (Exception e) {
					}
					txtFollowersPerfil.setText(dadosPerfil.user_followers);
					break;
				case 6001:
					btnFollow.setText(activity.getResources().getString(R.string.btnSeguir));
					btnFollow.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.botao));
					dadosPerfil.var_following = false;
					try {
						dadosPerfil.user_followers = String.valueOf(Integer.parseInt(dadosPerfil.user_followers) - 1);
					} catch (Exception e) {
					}
					txtFollowersPerfil.setText(dadosPerfil.user_followers);
					break;
				case 2002:
					Toast.makeText(activity.getApplicationContext(), activity.getResources().getString(R.string.followUserBlocked), Toast.LENGTH_SHORT).show();
					btnFollow.setBackgroundDrawable(dadosPerfil.var_following ? activity.getResources().getDrawable(R.drawable.botao_active) : activity.getResources()
							.getDrawable(R.drawable.botao));
					break;
				case 2004:
					Toast.makeText(activity, activity.getResources().getString(R.string.followBlank), Toast.LENGTH_SHORT).show();
					btnFollow.setBackgroundDrawable(dadosPerfil.var_following ? activity.getResources().getDrawable(R.drawable.botao_active) : activity.getResources()
							.getDrawable(R.drawable.botao));
					break;
				case 6002:
					Toast.makeText(activity, activity.getResources().getString(R.string.followYourself), Toast.LENGTH_SHORT).show();
					btnFollow.setBackgroundDrawable(dadosPerfil.var_following ? activity.getResources().getDrawable(R.drawable.botao_active) : activity.getResources()
							.getDrawable(R.drawable.botao));
					break;
				case 0:
					Toast.makeText(activity.getApplicationContext(), activity.getResources().getString(R.string.followError), Toast.LENGTH_SHORT).show();
					btnFollow.setBackgroundDrawable(dadosPerfil.var_following ? activity.getResources().getDrawable(R.drawable.botao_active) : activity.getResources()
							.getDrawable(R.drawable.botao));
					break;
				case 2015:
					if (session.getLogged()) {
						session.setLogged(false);
						session.userLoggOff();
						Intent intent = new Intent(ActivityTabHostMaterial.activity, ActivityInicial.class);
						startActivity(intent);
						ActivityTabHostMaterial.finishView();
					} else {
						ActivityTabHostMaterial.finishView();
					}
					break;
				default:
					break;
				}

			}
		};
		task.execute();
	}

	private void showDeleteTaskTask(final int position, String usertask_ID, String username, String auth_token) {
		DeleteTaskTask task = new DeleteTaskTask(ActivityTabHostMaterial.activity, usertask_ID, username, auth_token) {

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);

				switch (TysdoServices.onlyCode(result)) {
				case 1009:
					Toast.makeText(ActivityTabHostMaterial.activity.getApplicationContext(), getResources().getString(R.string.delTaskRemovido), Toast.LENGTH_SHORT).show();
					// On 1009 the row is removed locally and offset moves back by one, because
					// the later tasks shift down one place on the server.
					offset = offset - 1;
					// With 40 rows loaded and offset 40, a delete leaves 39 rows and offset 39.
					// The next page then starts at the row the server now holds at index 39.
					demoListAdapter.removeItem(position);
					break;
				case 2002:
					Toast.makeText(ActivityTabHostMaterial.activity.getApplicationContext(), getResources().getString(R.string.delTaskUserBlocked), Toast.LENGTH_SHORT).show();
					break;
				case 2004:
					Toast.makeText(ActivityTabHostMaterial.activity.getApplicationContext(), getResources().getString(R.string.delTaskUsernameBlank), Toast.LENGTH_SHORT).show();
					break;
				case 4001:
					Toast.makeText(ActivityTabHostMaterial.activity.getApplicationContext(), getResources().getString(R.string.delTaskInexistente), Toast.LENGTH_SHORT).show();
					break;
				case 4002:
					Toast.makeText(ActivityTabHostMaterial.activity.getApplicationContext(), getResources().getString(R.string.delTaskIdInvalid), Toast.LENGTH_SHORT).show();
					break;
				case 2015:
					if (session.getLogged()) {
						session.setLogged(false);
						session.userLoggOff();
						Intent intent = new Intent(ActivityTabHostMaterial.activity, ActivityInicial.class);
						startActivity(intent);
						ActivityTabHostMaterial.finishView();
					} else {
						ActivityTabHostMaterial.finishView();
					}
					break;
				default:
					break;
				}

			}
		};
		task.execute();
	}

	// Opens the detail screen with the task's fields as extras. The parent is "PerfilUser" and
	// json_detail is empty.
	private void showDetailTask(String userName, String idTask, String number, String loc, int position, String duration, String text, String location, boolean privacidade) {
		Intent intent = new Intent(ActivityTabHostMaterial.activity, ActivityDetailTaskMaterial.class);
		intent.putExtra("idTask", idTask);
		intent.putExtra("number", number);
		intent.putExtra("loc", loc);
		intent.putExtra("pos", position);
		intent.putExtra("username", userName);
		intent.putExtra("parent", "PerfilUser");
		intent.putExtra("location", location);
		intent.putExtra("duration", duration);
		intent.putExtra("text", text);
		intent.putExtra("privacidade", privacidade);
		intent.putExtra("json_detail", "");
		startActivity(intent);
	}

	// Before the request, only the icon and the displayed count change (for example 4 likes shows
	// 5 when liking), and the button is disabled. 1011 and 1012 then write the new state into
	// itens. The error codes redraw the count from the unchanged items_likes and the icon from the
	// previous liked state, so a 4001 shows 4 again.
	private void showLikeTask(final Button btnLike, final ItensPerfil itens, final TextView rowLikes, final String userName, final String auth_token, final String taskid,
			final boolean liked) {
		LikeTask task = new LikeTask(ActivityTabHostMaterial.activity, userName, auth_token, taskid, liked) {

			// The count displayed during the request, so itens keeps the server-confirmed value
			// until the reply arrives.
			int likes;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				likes = itens.items_likes;
				if (liked) {
					btnLike.setBackgroundResource(R.drawable.icone_curtido_inactive);
					likes = likes - 1;
					rowLikes.setText(String.valueOf(likes));
				} else {
					btnLike.setBackgroundResource(R.drawable.icone_curtido);
					likes = likes + 1;
					rowLikes.setText(String.valueOf(likes));
				}
				btnLike.setEnabled(false);
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);

				Tracker easyTracker = EasyTracker.getInstance(ActivityTabHostMaterial.activity);

				switch (TysdoServices.onlyCode(result)) {
				case 1011:
					btnLike.setBackgroundResource(R.drawable.icone_curtido);
					itens.items_liked = true;
					itens.items_likes = itens.items_likes + 1;
					rowLikes.setText(String.valueOf(itens.items_likes));

					easyTracker.set("&ec", "Action");
					easyTracker.set("&ea", "Liking a Wish");
					easyTracker.set("&el", "Event (Profile[Profile Self]): Liking a Wish");
					easyTracker.send(new HitBuilders.EventBuilder().setCategory("Action").setAction("Liking a Wish").setLabel("Event (Profile[Profile Self]): Liking a Wish")
							.build());
					Appboy.getInstance(ActivityTabHostMaterial.activity).logCustomEvent("Event (Profile[Profile Self]): Liking a Wish");
					break;
				case 1012:
					btnLike.setBackgroundResource(R.drawable.icone_curtido_inactive);
					itens.items_liked = false;
					itens.items_likes = itens.items_likes - 1;
					rowLikes.setText(String.valueOf(itens.items_likes));

					easyTracker.set("&ec", "Action");
					easyTracker.set("&ea", "Removing Like From a Wish");
					easyTracker.set("&el", "Event (Profile[Profile Self]): Removing Like From a Wish");
					easyTracker.send(new HitBuilders.EventBuilder().setCategory("Action").setAction("Removing Like From a Wish")
							.setLabel("Event (Profile[Profile Self]): Removing Like From a Wish").build());
					Appboy.getInstance(ActivityTabHostMaterial.activity).logCustomEvent("Event (Profile[Profile Self]): Removing Like From a Wish");
					break;
				case 2002:
					Toast.makeText(ActivityTabHostMaterial.activity.getApplicationContext(), getResources().getString(R.string.likeUserBlocked), Toast.LENGTH_SHORT).show();
					if (liked) {
						btnLike.setBackgroundResource(R.drawable.icone_curtido);
						likes = itens.items_likes;
						rowLikes.setText(String.valueOf(likes));
					} else {
						btnLike.setBackgroundResource(R.drawable.icone_curtido_inactive);
						likes = itens.items_likes;
						rowLikes.setText(String.valueOf(likes));
					}
					break;
				case 2004:
					Toast.makeText(ActivityTabHostMaterial.activity.getApplicationContext(), getResources().getString(R.string.likeUsernameBlank), Toast.LENGTH_SHORT).show();
					if (liked) {
						btnLike.setBackgroundResource(R.drawable.icone_curtido);
						likes = itens.items_likes;
						rowLikes.setText(String.valueOf(likes));
					} else {
						btnLike.setBackgroundResource(R.drawable.icone_curtido_inactive);
						likes = itens.items_likes;
						rowLikes.setText(String.valueOf(likes));
					}
					break;
				case 4001:
					Toast.makeText(ActivityTabHostMaterial.activity.getApplicationContext(), getResources().getString(R.string.likeTaskInexistente), Toast.LENGTH_SHORT).show();
					if (liked) {
						btnLike.setBackgroundResource(R.drawable.icone_curtido);
						likes = itens.items_likes;
						rowLikes.setText(String.valueOf(likes));
					} else {
						btnLike.setBackgroundResource(R.drawable.icone_curtido_inactive);
						likes = itens.items_likes;
						rowLikes.setText(String.valueOf(likes));
					}
					break;
				case 4002:
					Toast.makeText(ActivityTabHostMaterial.activity.getApplicationContext(), getResources().getString(R.string.likeTaskIdInvalid), Toast.LENGTH_SHORT).show();
					if (liked) {
						btnLike.setBackgroundResource(R.drawable.icone_curtido);
						likes = itens.items_likes;
						rowLikes.setText(String.valueOf(likes));
					} else {
						btnLike.setBackgroundResource(R.drawable.icone_curtido_inactive);
						likes = itens.items_likes;
						rowLikes.setText(String.valueOf(likes));
					}
					break;
				case 2015:
					if (session.getLogged()) {
						session.setLogged(false);
						session.userLoggOff();
						Intent intent = new Intent(ActivityTabHostMaterial.activity, ActivityInicial.class);
						startActivity(intent);
						ActivityTabHostMaterial.finishView();
					} else {
						ActivityTabHostMaterial.finishView();
					}
					break;
				default:
					break;
				}
				// The button is enabled again for every reply code, after the display has been
				// settled.
				btnLike.setEnabled(true);
			}
		};
		task.execute();
	}

	// Opens the list of users who liked the task, passing its id, count, liked flag and row
	// position.
	private void callActivityLikes(int position, ItensPerfil itens) {

		Intent intent = new Intent(ActivityTabHostMaterial.activity, ActivityLikesMaterial.class);

		intent.putExtra("taskId", String.valueOf(itens.items_id));
		intent.putExtra("numLikes", String.valueOf(itens.items_likes));
		intent.putExtra("liked", itens.items_liked);
		intent.putExtra("pos", position);
		intent.putExtra("parent", "PerfilUser");
		intent.putExtra("username", itens.user_username);

		startActivity(intent);
	}

	// Finds the header widgets. It runs at the start of every profile request, because
	// changeViewStatus in onPreExecute uses these fields.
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

	// Gate for the followers, following and ranking taps: false while a profile request is
	// pending, true once it has completed.
	private boolean hasProfileData = false;

	// While loading (false), the header's main buttons are disabled and the data spinner is
	// visible; completion reverses both.
	private void changeViewStatus(boolean status) {
		btnTodoPerfil.setEnabled(status);
		btnDonePerfil.setEnabled(status);
		imgPhoto.setEnabled(status);
		btnFollow.setEnabled(status);

		hasProfileData = status;

		// INVISIBLE rather than GONE keeps the spinner's space, so the header does not shift when
		// loading ends.
		progressData.setVisibility(status ? View.INVISIBLE : View.VISIBLE);
	}

	// Installs the header listeners after each completed profile load, replacing those from the
	// previous load.
	private void configUserInfoViews() {

		btnFollowers.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (hasProfileData) {
					Intent intent = new Intent(ActivityTabHostMaterial.activity, ActivityTabFollowingsMaterial.class);
					intent.putExtra("username", username);
					// The same screen opens in followers mode with following 0 and in following
					// mode with 1.
					intent.putExtra("following", 0);
					startActivity(intent);

					Tracker easyTracker = EasyTracker.getInstance(ActivityTabHostMaterial.activity);
					easyTracker.set("&ec", "Action");
					easyTracker.set("&ea", "Show Followers");
					easyTracker.set("&el", "Event (Profile[Profile Self]): Show Followers");
					easyTracker.send(new HitBuilders.EventBuilder().setCategory("Action").setAction("Show Followers")
							.setLabel("Event (Profile[Profile Self]): Show Followers").build());
					Appboy.getInstance(ActivityTabHostMaterial.activity).logCustomEvent("Event (Profile[Profile Self]): Show Followers");
				}
			}
		});

		btnFollowing.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (hasProfileData) {
					Intent intent = new Intent(ActivityTabHostMaterial.activity, ActivityTabFollowingsMaterial.class);
					intent.putExtra("username", username);
					intent.putExtra("following", 1);
					startActivity(intent);

					Tracker easyTracker = EasyTracker.getInstance(ActivityTabHostMaterial.activity);
					easyTracker.set("&ec", "Action");
					easyTracker.set("&ea", "Show Following");
					easyTracker.set("&el", "Event (Profile[Profile Self]): Show Following");
					easyTracker.send(new HitBuilders.EventBuilder().setCategory("Action").setAction("Show Following")
							.setLabel("Event (Profile[Profile Self]): Show Following").build());
					Appboy.getInstance(ActivityTabHostMaterial.activity).logCustomEvent("Event (Profile[Profile Self]): Show Following");
				}
			}
		});

		btnRanking.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (hasProfileData) {
					Intent intent = new Intent(ActivityTabHostMaterial.activity, ActivityTabRankingMaterial.class);
					intent.putExtra("username", username);
					// The ranking screen gets the name and xp text exactly as the header currently
					// displays them.
					intent.putExtra("nome", txtNomePerfil.getText().toString());
					intent.putExtra("xp", txtPtsPerfil.getText().toString());
					startActivity(intent);
				}
			}
		});

		imgPhoto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(activity, ActivityPerfilImageMaterial.class);
				intent.putExtra("photoUrl", dadosPerfil.user_picture_normal);
				activity.startActivity(intent);
			}
		});

		btnTodoPerfil.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (status.equalsIgnoreCase("") || status.equalsIgnoreCase("done")) {
					status = "todo";
					offset = 0;
					demoListAdapter.clearEntries();
					demoListAdapter.onScrollNext();
					btnTodoPerfil.setTextColor(0x66FFFFFF);
					btnDonePerfil.setTextColor(Color.WHITE);

					Tracker easyTracker = EasyTracker.getInstance(ActivityTabHostMaterial.activity);
					easyTracker.set("&ec", "Action");
					easyTracker.set("&ea", "Show Todo Tasks");
					easyTracker.set("&el", "Event (Profile[Profile Self]): Show Todo Tasks");
					easyTracker.send(new HitBuilders.EventBuilder().setCategory("Action").setAction("Show Todo Tasks")
							.setLabel("Event (Profile[Profile Self]): Show Todo Tasks").build());
					Appboy.getInstance(ActivityTabHostMaterial.activity).logCustomEvent("Event (Profile[Profile Self]): Show Todo Tasks");
				} else {
					status = "";
					offset = 0;
					demoListAdapter.clearEntries();
					demoListAdapter.onScrollNext();
					btnTodoPerfil.setTextColor(Color.WHITE);

					Tracker easyTracker = EasyTracker.getInstance(ActivityTabHostMaterial.activity);
					easyTracker.set("&ec", "Action");
					easyTracker.set("&ea", "Show All Tasks");
					easyTracker.set("&el", "Event (Profile[Profile Self]): Show All Tasks");
					easyTracker.send(new HitBuilders.EventBuilder().setCategory("Action").setAction("Show All Tasks")
							.setLabel("Event (Profile[Profile Self]): Show All Tasks").build());
					Appboy.getInstance(ActivityTabHostMaterial.activity).logCustomEvent("Event (Profile[Profile Self]): Show All Tasks");
				}

			}
		});

		btnDonePerfil.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (status.equalsIgnoreCase("") || status.equalsIgnoreCase("todo")) {
					status = "done";
					offset = 0;
					demoListAdapter.clearEntries();
					demoListAdapter.onScrollNext();
					btnDonePerfil.setTextColor(0x66FFFFFF);
					btnTodoPerfil.setTextColor(Color.WHITE);

					Tracker easyTracker = EasyTracker.getInstance(ActivityTabHostMaterial.activity);
					easyTracker.set("&ec", "Action");
					easyTracker.set("&ea", "Show Done Tasks");
					easyTracker.set("&el", "Event (Profile[Profile Self]): Show Done Tasks");
					easyTracker.send(new HitBuilders.EventBuilder().setCategory("Action").setAction("Show Done Tasks")
							.setLabel("Event (Profile[Profile Self]): Show Done Tasks").build());
					Appboy.getInstance(ActivityTabHostMaterial.activity).logCustomEvent("Event (Profile[Profile Self]): Show Done Tasks");
				} else {
					status = "";
					offset = 0;
					demoListAdapter.clearEntries();
					demoListAdapter.onScrollNext();
					btnDonePerfil.setTextColor(Color.WHITE);

					Tracker easyTracker = EasyTracker.getInstance(ActivityTabHostMaterial.activity);
					easyTracker.set("&ec", "Action");
					easyTracker.set("&ea", "Show All Tasks");
					easyTracker.set("&el", "Event (Profile[Profile Self]): Show All Tasks");
					easyTracker.send(new HitBuilders.EventBuilder().setCategory("Action").setAction("Show All Tasks")
							.setLabel("Event (Profile[Profile Self]): Show All Tasks").build());

					Appboy.getInstance(ActivityTabHostMaterial.activity).logCustomEvent("Event (Profile[Profile Self]): Show All Tasks");
				}

			}
		});
	}

	// Hides the add area, and the mark area too when marking done, and disables both until the
	// reply. On 1007 with markAsDone, EditTask is chained on the new usertask id. On 4006 (already
	// in the viewer's list) it edits the existing userstatusId unless that entry is already done.
	// The itens parameter is typed ItensMural, and the rows pass their ItensPerfil.
	private void showAddTask(ItensMural itens, String userName, String idTask, String number, String auth_token, String duration, String text, String location, String status,
			final boolean markAsDone, String userstatus, String userstatusId, RelativeLayout rlAdd, RelativeLayout rlMark) {

		AddTask task = new AddTask(false, ActivityTabHostMaterial.activity, userName, idTask, number, auth_token, duration, text, location, status) {

			@Override
			protected void onPreExecute() {
				rlAdd.setEnabled(false);
				rlMark.setEnabled(false);
				rlAdd.setVisibility(View.GONE);
				if (markAsDone) {
					rlMark.setVisibility(View.GONE);
				}
				super.onPreExecute();
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);

				rlAdd.setEnabled(true);
				rlMark.setEnabled(true);

				int codeStatus = TysdoServices.onlyCode(result);
				DateTime now = new DateTime();
				String strNow = now.toString();
				// DateTime.toString gives ISO text starting YYYY-MM-DD, rearranged here into
				// DD.MM.YYYY for the edit request.
				String date = strNow.substring(8, 10) + "." + strNow.substring(5, 7) + "." + strNow.substring(0, 4);

				Tracker easyTracker;

				switch (codeStatus) {
				case 1007:
					if (markAsDone) {
						showEditTask(itens, auth_token, session.getUsername(), TysdoServices.onlyUsertaskId(result), status, date, text, location, rlAdd, rlMark);
					} else {
						easyTracker = EasyTracker.getInstance(ActivityTabHostMaterial.activity);
						easyTracker.set("&ec", "Action");
						easyTracker.set("&ea", "Cloned a Task (+ Button)");
						easyTracker.set("&el", "Event (Profile[Profile Self]): Cloned a Task (+ Button)");
						easyTracker.send(new HitBuilders.EventBuilder().setCategory("Action").setAction("Cloned a Task (+ Button)")
								.setLabel("Event (Profile[Profile Self]): Cloned a Task (+ Button)").build());
						Appboy.getInstance(ActivityTabHostMaterial.activity).logCustomEvent("Event (Profile[Profile Self]): Cloned a Task (+ Button)");

						Utils.showAppMsg(ActivityTabHostMaterial.activity, getResources().getString(R.string.msg_todo), R.color.todo, R.layout.sticky_todo);
					}
					break;
				case 4000:
					// When marking failed, the mark area is shown again so the user can retry; the
					// add area stays hidden.
					if (markAsDone) {
						rlMark.setVisibility(View.VISIBLE);
					}
					Toast.makeText(ActivityTabHostMaterial.activity, getResources().getString(R.string.likeTaskInexistente), Toast.LENGTH_SHORT).show();
					break;
				case 4001:
					if (markAsDone) {
						rlMark.setVisibility(View.VISIBLE);
					}
					Toast.makeText(ActivityTabHostMaterial.activity, getResources().getString(R.string.likeTaskIdInvalid), Toast.LENGTH_SHORT).show();
					break;
				case 2015:
					if (session.getLogged()) {
						session.setLogged(false);
						session.userLoggOff();
						Intent intent = new Intent(ActivityTabHostMaterial.activity, ActivityInicial.class);
						startActivity(intent);
						ActivityTabHostMaterial.finishView();
					} else {
						ActivityTabHostMaterial.finishView();
					}
					break;
				case 4006:
					if (markAsDone && !userstatus.equalsIgnoreCase("done")) {
						showEditTask(itens, auth_token, session.getUsername(), userstatusId, status, date, text, location, rlAdd, rlMark);
					} else {
						if (userstatus.equalsIgnoreCase("todo")) {
							Utils.showAppMsg(ActivityTabHostMaterial.activity, getResources().getString(R.string.marketJaAdd), R.color.todo, R.layout.sticky_todo);
						} else if (userstatus.equalsIgnoreCase("done")) {
							Utils.showAppMsg(ActivityTabHostMaterial.activity, getResources().getString(R.string.marketJaMark), R.color.done, R.layout.sticky_done);
						}
					}
					break;
				default:
					break;
				}
			}
		};
		task.execute();
	}

	// Sets the viewer's copy to the given status. On 1008 the item's status becomes "done" and
	// notifyDataSetChanged rebinds its row through defineLayout. Any other code shows the mark
	// area again.
	private void showEditTask(ItensMural itens, String auth_token, String userName, String idTask, String status, String date, String text, String location, RelativeLayout rlAdd,
			RelativeLayout rlMark) {

		EditTask task = new EditTask(ActivityTabHostMaterial.activity, auth_token, userName, idTask, status, date, text, location, false) {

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

				AppLogUtil.i("JSON_DETAIL", result);

				switch (TysdoServices.onlyCode(result)) {
				case 1008:

					Appboy.getInstance(ActivityTabHostMaterial.activity).logCustomEvent("Mark as Done");
					Utils.showAppMsg(ActivityTabHostMaterial.activity, getResources().getString(R.string.msg_done), R.color.done, R.layout.sticky_done);

					DateTime now = new DateTime();
					String strNow = now.toString();
					Log.d("dev", strNow + " " + strNow.substring(8, 10) + "." + strNow.substring(5, 7) + "." + strNow.substring(0, 4));
					String date = strNow.substring(8, 10) + "." + strNow.substring(5, 7) + "." + strNow.substring(0, 4);

					// Changing itens in place is enough, because the adapter holds this same
					// object.
					itens.items_status = "done";
					demoListAdapter.notifyDataSetChanged();

					Tracker easyTracker = EasyTracker.getInstance(ActivityTabHostMaterial.activity);
					easyTracker.set("&ec", "Action");
					easyTracker.set("&ea", "Cloned a Task (v Button)");
					easyTracker.set("&el", "Event (Profile[Profile Self]): Cloned a Task (v Button)");
					easyTracker.send(new HitBuilders.EventBuilder().setCategory("Action").setAction("Cloned a Task (v Button)")
							.setLabel("Event (Profile[Profile Self]): Cloned a Task (v Button)").build());
					Appboy.getInstance(ActivityTabHostMaterial.activity).logCustomEvent("Event (Profile[Profile Self]): Cloned a Task (v Button)");
					break;
				default:
					rlMark.setVisibility(View.VISIBLE);
					AppLogUtil.i("dev", "deu erro " + result);
					break;
				}
			}
		};
		task.execute();
	}

	// Fills the static dadosPerfil from the reply and then the header widgets. A JSONException
	// stops the parsing part way, but the widgets are still enabled and filled from whatever was
	// set. Missing name, last name and location fall back to the session's values.
	private void showUserProfileTask(String auth_token) {

		initUserInfoViews();

		UserProfileTask task = new UserProfileTask(activity, auth_token) {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				changeViewStatus(false);
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);

				if (TysdoServices.onlyCode(result) != 2015) {
					try {
						JSONObject res = new JSONObject(result);

						if (!res.isNull("following")) {
							dadosPerfil.var_following = res.getBoolean("following");
						}

						JSONObject user = res.getJSONObject("user");

						dadosPerfil.user_id = user.getInt("id");
						dadosPerfil.user_username = user.getString("username");
						dadosPerfil.user_name = user.getString("name");
						dadosPerfil.user_lastname = user.getString("lastname");
						dadosPerfil.user_birthday = user.getString("birthday");
						dadosPerfil.user_gender = user.getString("gender");
						dadosPerfil.user_language = user.getString("language");
						dadosPerfil.user_donetasks = user.getString("donetasks");
						dadosPerfil.user_todotasks = user.getString("todotasks");
						dadosPerfil.user_location = user.getString("location");
						dadosPerfil.user_followers = user.getString("followers");
						dadosPerfil.user_followings = user.getString("followings");

						JSONObject user_xp = user.getJSONObject("xp");

						dadosPerfil.user_xp_month = user_xp.getString("month");
						dadosPerfil.user_xp_week = user_xp.getString("week");

						JSONArray user_picture = user.getJSONArray("picture");

						// As in getPerfilData, a non-empty picture array must have four entries.
						if (user_picture.length() > 0) {

							JSONObject user_picture_normal = user_picture.getJSONObject(0);
							dadosPerfil.user_picture_normal = user_picture_normal.getString("normal");

							JSONObject user_picture_small = user_picture.getJSONObject(1);
							dadosPerfil.user_picture_small = user_picture_small.getString("small");

							JSONObject user_picture_mini = user_picture.getJSONObject(2);
							dadosPerfil.user_picture_thumb = user_picture_mini.getString("thumb");

							JSONObject user_picture_thumb = user_picture.getJSONObject(3);
							dadosPerfil.user_picture_mini = user_picture_thumb.getString("mini");

						}

						// The session is updated only with fields that pass Utils.validateString.
						// For the photo, the check is on the normal URL and the mini URL is the
						// one stored.
						if (!hasIntent) {

							if (Utils.validateString(dadosPerfil.user_birthday)) {
								session.setBirthday(dadosPerfil.user_birthday);
							}

							if (Utils.validateString(dadosPerfil.user_location)) {
								session.setLocation(dadosPerfil.user_location);
							}

							if (Utils.validateString(dadosPerfil.user_picture_normal)) {
								session.setPhoto(dadosPerfil.user_picture_mini);
							}

							if (Utils.validateString(dadosPerfil.user_gender)) {
								session.setGender(dadosPerfil.user_gender);
							}

							if (Utils.validateString(dadosPerfil.user_name)) {
								session.setName(dadosPerfil.user_name);

							}

							if (Utils.validateString(dadosPerfil.user_lastname)) {
								session.setLastName(dadosPerfil.user_lastname);
							}

						}

					} catch (JSONException e) {
						e.printStackTrace();
					}

					// Runs after a parse error too, so the header is never left disabled once a
					// non-2015 reply has arrived.
					changeViewStatus(true);
					configUserInfoViews();

					ImageUtil.loadUrlCircularImage(ActivityTabHostMaterial.activity, dadosPerfil.user_picture_normal, dadosPerfil.user_picture_normal, "640", imgPhoto, progressUser);

					txtFollowersPerfil.setText(dadosPerfil.user_followers);
					txtFollowingPerfil.setText(dadosPerfil.user_followings);

					// On the viewer's own profile the follow button becomes an edit-profile
					// button. On another user's profile it toggles following, using the state read
					// in this reply.
					if (username.equalsIgnoreCase(session.getUsername())) {
						btnFollow.setText(activity.getResources().getString(R.string.btn_EditarPerfil));

						btnFollow.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent = new Intent(activity, ActivityEditarPerfilMaterial.class);
								intent.putExtra("username", dadosPerfil.user_username);
								intent.putExtra("name", dadosPerfil.user_name);
								intent.putExtra("lastname", dadosPerfil.user_lastname);
								intent.putExtra("location", dadosPerfil.user_location);
								intent.putExtra("birthday", Utils.validateString(dadosPerfil.user_birthday) ? dadosPerfil.user_birthday : "");
								intent.putExtra("gender", dadosPerfil.user_gender);
								intent.putExtra("mini", dadosPerfil.user_picture_mini);
								intent.putExtra("normal", dadosPerfil.user_picture_normal);
								intent.putExtra("small", dadosPerfil.user_picture_small);
								intent.putExtra("thumb", dadosPerfil.user_picture_thumb);
								intent.putExtra("parent", "PerfilUser");
								activity.startActivity(intent);
							}
						});
					} else {
						if (dadosPerfil.var_following) {
							btnFollow.setText(activity.getResources().getString(R.string.btnSeguindo));
							btnFollow.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.botao_active));
						}
						btnFollow.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								if (TysdoServices.isOnline(activity)) {
									showFollowTask(btnFollow, txtFollowersPerfil, username, session.getToken(), dadosPerfil.var_following);
								} else {
									TysdoServices.callInternetDialog(activity);
								}
							}
						});
					}

					// The blurred background uses the small picture, and only when a normal
					// picture URL was read.
					if (dadosPerfil.user_picture_normal != null) {
						ImageUtil.displayImageBlurred(dadosPerfil.user_picture_small, imgBg);
					}

					if (!Utils.validateString(dadosPerfil.user_name)) {
						if (Utils.validateString(session.getName())) {
							dadosPerfil.user_name = session.getName();
						} else {
							dadosPerfil.user_name = "";
						}
					}

					if (!Utils.validateString(dadosPerfil.user_lastname)) {
						if (Utils.validateString(session.getLastName())) {
							dadosPerfil.user_lastname = session.getLastName();
						} else {
							dadosPerfil.user_lastname = "";
						}
					}

					txtNomePerfil.setText(dadosPerfil.user_name + " " + dadosPerfil.user_lastname);

					if (!Utils.validateString(dadosPerfil.user_location)) {
						if (Utils.validateString(session.getLocation())) {
							dadosPerfil.user_location = session.getLocation();
						} else {
							imgLocal.setVisibility(View.GONE);
							dadosPerfil.user_location = "";
						}
					}

					txtLocalPerfil.setText(dadosPerfil.user_location);
					btnTodoPerfil.setText(dadosPerfil.user_todotasks + " " + activity.getResources().getString(R.string.btnQuero));
					btnDonePerfil.setText(dadosPerfil.user_donetasks + " " + activity.getResources().getString(R.string.btnFeito));
					// The points field shows the weekly xp followed by " xp".
					txtPtsPerfil.setText(dadosPerfil.user_xp_week + " xp");

				} else {
					if (session.getLogged()) {
						session.setLogged(false);
						session.userLoggOff();
						Intent intent = new Intent(ActivityTabHostMaterial.activity, ActivityInicial.class);
						startActivity(intent);
						ActivityTabHostMaterial.finishView();
					} else {
						ActivityTabHostMaterial.finishView();
					}
				}

			}
		};
		task.execute();
	}

	// Resets the list and reloads both the first page and the header. execute runs the page task's
	// onPreExecute right away on this thread, so the header spinner it shows is hidden again at
	// the end; the pull indicator is the progress shown instead.
	@Override
	public void onRefreshStarted(View view) {
		demoListAdapter.clearEntries();
		session = new TysdoSession(ActivityTabHostMaterial.activity);
		offset = 0;
		demoListAdapter.onScrollNext();
		header = layoutDadosPerfil();

		loadingLayout.setVisibility(View.GONE);
	}

	// The limit in the request URL and the offset step in getPerfilData.
	private static final int SEVER_SIDE_BATCH_SIZE = 20;

	// Static search text, set by refreshData and encoded into {query} on each page request.
	private static String query = "";

	// Static so that refreshData and onDestroyView-independent code can reach the list built by
	// the first onCreateView.
	public static ListAdapterPerfil demoListAdapter;
	public InfiniteScrollListView demoListView;
	// Static server offset of the next page. It advances by the batch size per full page, goes
	// back to 0 on every reset and drops by one per delete.
	private static int offset = 0;
	// Counts page requests, so a reply to an older one can be told apart.
	private static int pageRequest = 0;
	private View loading;
	// Static header spinner used by the paging task and hidden by the refresh paths.
	public static LinearLayout loadingLayout;
	private boolean showProgress = true;
	private PullToRefreshLayout mPullToRefreshLayout;
	private InfiniteScrollListView.LoadingMode loadingMode = InfiniteScrollListView.LoadingMode.SCROLL_TO_BOTTOM;
	// Position of the last bound row, compared with the current one to decide whether the host's
	// fragment is hidden or shown.
	private int lastposition;
	private ImageView imgLocal;
	// Set in onStart when a new Appboy session opens, and cleared in onResume after the slideup
	// refresh request.
	private boolean mRefreshData= false;

	// Static entry point for search. It stores the query, then clears the list and asks for page
	// 0. If the adapter or loadingLayout has not been created yet, the exception is caught and
	// only the query is stored, to be used by the next page request.
	public static void refreshData(String query) {

		TabPerfilUser.query = query;

		try {
			demoListAdapter.clearEntries();
			offset = 0;
			demoListAdapter.onScrollNext();
			loadingLayout.setVisibility(View.GONE);
		} catch (Exception e) {
		}
	}

	// Holds the delete confirmation so that its button listeners can dismiss it.
	private AlertDialog dialog_Erro;
	// These header widgets are static, so each new profile load writes into the views of the
	// header that is currently shared.
	public static TextView txtNomePerfil;
	public static TextView txtLocalPerfil;
	public static ImageView imgBg;
	public static ImageView imgPhoto;
	public static ItensPerfil dadosPerfil;
	public static TextView txtFollowingPerfil;
	private ArrayList<Target> targetList = new ArrayList<Target>();
	private Target target;
}
