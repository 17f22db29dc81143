package br.com.vallavel.tysdo.fragments;

import br.com.vallavel.tysdo.constants.ConstantsTysdo;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import br.com.vallavel.tysdo.R;
import br.com.vallavel.tysdo.TysdoServices;
import br.com.vallavel.tysdo.TysdoSession;
import br.com.vallavel.tysdo.activities.TabPerfilMaterial;
import br.com.vallavel.tysdo.listadapters.ListAdapterUsers;
import br.com.vallavel.tysdo.models.Picture;
import br.com.vallavel.tysdo.models.TaskDetailData;
import br.com.vallavel.tysdo.models.User;
import br.com.vallavel.tysdo.models.UserByTask;
import br.com.vallavel.tysdo.utils.AppLogUtil;
import br.com.vallavel.tysdo.utils.ParserUtil;
import br.com.vallavel.tysdo.utils.Services;
import br.com.vallavel.tysdo.utils.Utils;

import ca.weixiao.widget.InfiniteScrollListView;

import com.appboy.Appboy;
import com.appboy.ui.slideups.AppboySlideupManager;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.google.android.gms.analytics.HitBuilders;
import com.vallavel.framework.utils.ImageUtil;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshLayout;

@SuppressLint("InflateParams")
public class Quer extends Fragment {

	/**
	 * Static, so every Quer instance shares this buffer, and initVariables replaces it. getData
	 * fills it in the background and doInBackground empties it after copying a page out.
	 */
	private static ArrayList<TaskDetailData> originalValues;
	private ListAdapterUsers adapter;

	private TysdoSession session;
	private InfiniteScrollListView playersListView;
	/**
	 * SCROLL_TO_BOTTOM makes the list ask for the next page when the user reaches its end.
	 */
	private InfiniteScrollListView.LoadingMode loadingMode = InfiniteScrollListView.LoadingMode.SCROLL_TO_BOTTOM;
	private View loading;
	private LinearLayout loadingLayout;
	private String taskID;

	/**
	 * Page size. It is the limit sent in the request and the step added to
	 * offSet in getData.
	 */
	private static final int SEVER_SIDE_BATCH_SIZE = 20;

	/**
	 * Server offset of the next page to request. It grows by SEVER_SIDE_BATCH_SIZE only when a
	 * response carried at least one task.
	 */
	private int offSet = 0;
	private boolean showProgress = true;

	// Appboy InApp
	private boolean mRefreshData = false;

	@Override
	public void onStart() {
		super.onStart();
		Utils.trackScreenAnalytics(getActivity(), "Screen: Friendship Followers");

		// AppBoyInApp
		if (Appboy.getInstance(getActivity()).openSession(getActivity())) {
			// Set only when openSession returns true. onResume then asks for one slideup refresh
			// and clears the flag, so each opened session triggers at most one refresh.
			mRefreshData = true;
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// AppBoyInApp
		Appboy.getInstance(getActivity()).closeSession(getActivity());
	}

	@Override
	public void onResume() {
		super.onResume();
		// AppBoyInApp
		AppboySlideupManager.getInstance().registerSlideupManager(getActivity());

		// onResume runs after onStart, so a session opened in onStart is seen here on the same
		// visit.
		if (mRefreshData) {
			Appboy.getInstance(getActivity()).requestSlideupRefresh();
			mRefreshData = false;
		}

	}

	public void onPause() {
		super.onPause();
		// AppBoyInApp
		AppboySlideupManager.getInstance().unregisterSlideupManager(getActivity());
	}

	public static Quer newInstance() {
		Quer fragment = new Quer();
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		PullToRefreshLayout ptrLayout = (PullToRefreshLayout) inflater.inflate(R.layout.list_marketplace, container, false);

		// initViews must run first so loadingLayout is assigned before any request shows or hides
		// it. initVariables creates the adapter that is attached to the list below.
		initViews(ptrLayout);
		initVariables();

		// trackAnalytics
		Tracker tracker = EasyTracker.getInstance(getActivity());
		tracker.set("&cd", "Marketplace");
		tracker.send(MapBuilder.createAppView().build());
		// AppBoy Track
		Appboy.getInstance(getActivity()).logCustomEvent("Marketplace");

		playersListView.setLoadingMode(loadingMode);
		playersListView.setLoadingView(loading);
		playersListView.setAdapter(adapter);

		return ptrLayout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// By now onCreateView has built the adapter and list, so the first page can be requested.
		configViews();
		// Run the initial page request
		adapter.onScrollNext();

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	private void initViews(PullToRefreshLayout ptrLayout) {

		playersListView = (InfiniteScrollListView) ptrLayout.findViewById(R.id.listMarket);
		loadingLayout = (LinearLayout) ptrLayout.findViewById(R.id.loadingLayout);
	}

	private void configViews() {
	}

	private void initVariables() {
		// Requires a "taskID" string in the fragment arguments. The value is inserted into every
		// page URL.
		taskID = getArguments().getString("taskID");
		originalValues = new ArrayList<TaskDetailData>();
		session = new TysdoSession(getActivity());
		offSet = 0;
		// Footer view handed to the list as its loading view. It is separate from loadingLayout,
		// which the AsyncTask shows and hides.
		loading = ((LayoutInflater) this.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.loading_view_demo, null);

		adapter = new ListAdapterUsers(getActivity(), new ListAdapterUsers.UsersNewPageListener() {

			@Override
			public void onScrollNext() {

				// When offline, no request runs and the internet dialog is shown instead.
				if (TysdoServices.isOnline(getActivity())) {
					new AsyncTask<Void, Void, List<TaskDetailData>>() {
						@Override
						protected void onPreExecute() {
							// Runs on the UI thread before the request. It locks the adapter and
							// shows loadingLayout, which onPostExecute or onCancelled hides again.
							adapter.lock();
							loadingLayout.setVisibility(View.VISIBLE);
						}

						@Override
						protected List<TaskDetailData> doInBackground(Void... params) {
							List<TaskDetailData> result = new ArrayList<TaskDetailData>();

							String limitFB = SEVER_SIDE_BATCH_SIZE + "";
							String offsetDB = offSet + "";

							String token = session.getToken();
							String SERVER_SIDE_URL = ConstantsTysdo.URL + "/tasks/users.json?taskid={TASKID}&status={STATUS}&limit={LIMIT}&offset={OFFSET}";

							SERVER_SIDE_URL = SERVER_SIDE_URL.replace("{TASKID}", taskID).replace("{STATUS}", "todo").replace("{LIMIT}", limitFB).replace("{OFFSET}", offsetDB);

							TysdoServices.getRequest(SERVER_SIDE_URL);
							// getData parses the response into originalValues and may move offSet
							// forward before the page is copied below.
							getData(TysdoServices.aux);

							// Copies at most SEVER_SIDE_BATCH_SIZE entries. If the response held 7
							// tasks, 7 are copied. The buffer is then cleared so the next page
							// starts empty.
							for (int i = 0; i < SEVER_SIDE_BATCH_SIZE && originalValues.size() > 0 && i < originalValues.size(); i++) {
								result.add(originalValues.get(i));
							}

							originalValues.clear();

							return result;
						}

						@Override
						protected void onPostExecute(final List<TaskDetailData> result) {

							// A cancelled task, a null result or an empty page all mark the end of
							// the list.
							if (isCancelled() || result == null || result.isEmpty()) {
								adapter.notifyEndOfList();
								loadingLayout.setVisibility(View.GONE);
							} else {
								adapter.addEntriesToBottom(result);
								// A short page means the server has nothing further. For example,
								// 12 results is fewer than 20, so it ends the list. Exactly 20
								// results means notifyHasMore, so the next scroll asks for offset
								// +20.
								if (result.size() < SEVER_SIDE_BATCH_SIZE) {
									adapter.notifyEndOfList();
								} else {
									adapter.notifyHasMore();
								}
								loadingLayout.setVisibility(View.GONE);
							}
						}

						@Override
						protected void onCancelled() {
							adapter.notifyEndOfList();
							loadingLayout.setVisibility(View.GONE);
						}
					}.execute();
				} else {
					TysdoServices.callInternetDialog(getActivity());
				}

			}

			@Override
			public View getInfiniteScrollListView(int position, View convertView, ViewGroup parent) {
				ViewHolder holder = null;
				if (convertView == null) {
					convertView = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_search_facebook, null);
					holder = new ViewHolder();
					initViewHolderViews(holder, convertView);

					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				defineLayout(convertView, position, holder);

				return convertView;
			}

		});
	}

	/**
	 * Runs on the AsyncTask's background thread. Status codes 0, 2015, 2004 and 2002 finish the
	 * host activity if one is attached, but parsing still goes on afterward.
	 */
	public void getData(String list) {
		int codeStatus = TysdoServices.onlyCode(list);
		Activity activity = getActivity();
		if (activity != null) switch (codeStatus) {

		case 0:
			activity.finish();
			break;
		case 2015:
			activity.finish();
			break;
		case 2004:
			activity.finish();
			break;
		case 2002:
			activity.finish();
			break;
		default:
			break;
		}

		UserByTask userBT = null;

		try {
			// A parse failure is logged and leaves userBT null, so nothing is buffered and offSet
			// stays the same.
			userBT = (UserByTask) ParserUtil.parserJsonToObject(list, UserByTask.class);
		} catch (Exception ex) {
			AppLogUtil.e("EXCEPTION_LOAD_DATA", ex.getMessage(), ex);
		}

		if (userBT != null) {
			for (int i = 0; i < userBT.getTasks().size(); i++) {
				originalValues.add(userBT.getTasks().get(i));
			}

			// offSet advances by a full batch whenever any task arrived. After 7 results at offset
			// 0, the next request uses offset 20.
			if (userBT.getTasks().size() > 0)
				offSet = offSet + SEVER_SIDE_BATCH_SIZE;

		}
	}

	private void initViewHolderViews(ViewHolder holder, View convertView) {
		holder.progressUser = (ProgressBar) convertView.findViewById(R.id.progressUserPhoto);
		holder.imgPhotos = (ImageView) convertView.findViewById(R.id.img_amigo_photo);
		holder.rowLayout = (LinearLayout) convertView.findViewById(R.id.layout_1);
		holder.tvUsername = (TextView) convertView.findViewById(R.id.txt_friend_username);
		holder.tvName = (TextView) convertView.findViewById(R.id.txt_friend_name);
		holder.btnFollow = (Button) convertView.findViewById(R.id.btn_follow_facebookList);
	}

	/**
	 * Listeners are set again on every bind because recycled rows must point at the current item
	 * and user.
	 */
	private void configureViewHolderViews(View convertView, int position, final ViewHolder holder, final TaskDetailData itens) {
		final User user = itens.getUser();

		holder.imgPhotos.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent taskDetail = new Intent(getActivity(), TabPerfilMaterial.class);
				taskDetail.putExtra("username", user.getUserName());

				startActivity(taskDetail);
			}
		});

		holder.rowLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent taskDetail = new Intent(getActivity(), TabPerfilMaterial.class);
				taskDetail.putExtra("username", user.getUserName());

				startActivity(taskDetail);
			}
		});

		holder.btnFollow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (TysdoServices.isOnline(getActivity())) {

					// Passes the item's current following flag, so the service can tell whether to
					// follow or unfollow.
					showFollowTask(holder.btnFollow, itens, user.getUserName(), session.getToken(), itens.isFollowing());
				} else {
					TysdoServices.callInternetDialog(getActivity());
				}
			}
		});
	}

	public void defineLayout(View convertView, int position, final ViewHolder holder) {

		// A null item leaves the recycled row showing whatever it held before.
		final TaskDetailData itens = (TaskDetailData) adapter.getItem(position);

		if (itens != null) {

			configureViewHolderViews(convertView, position, holder, itens);

			final User user = itens.getUser();

			// Only the first picture of the user is used.
			Picture pic = user.getPicture().get(0);
			ImageUtil.loadUrlCircularImage(getActivity(), pic.getNormal(), pic.getSmall(), "640", holder.imgPhotos, holder.progressUser);

			// The username is cut to the length set in an integer resource and shown with an "@"
			// prefix.
			String auxString = Utils.shortString(String.valueOf(user.getUserName()), getActivity().getResources().getInteger(R.integer.username_size_facebook_friends));
			holder.tvUsername.setText("@" + auxString);

			String sobrenome;

			if (Utils.validateString(user.getLastName())) {
				sobrenome = user.getLastName();
			} else {
				sobrenome = "";
			}

			// If getName stringifies to "null", the name line is empty. Otherwise it is name, a
			// space and the last name, so a user "Ana" with no valid last name shows "Ana ".
			String nome = !String.valueOf(user.getName()).equalsIgnoreCase("null") ? String.valueOf(user.getName() + " " + sobrenome) : "";
			auxString = Utils.shortString(nome, getActivity().getResources().getInteger(R.integer.name_size_facebook_friends));
			holder.tvName.setText(auxString);

			// The session user's own row hides the follow button with INVISIBLE, which keeps the
			// row layout the same.
			if (user.getUserName().equalsIgnoreCase(session.getUsername())) {
				holder.btnFollow.setVisibility(View.INVISIBLE);
			} else {
				holder.btnFollow.setVisibility(View.VISIBLE);
				holder.btnFollow.setText(itens.isFollowing() ? getActivity().getResources().getString(R.string.btnSeguindo) : getActivity().getResources()
						.getString(R.string.btnSeguir));
				holder.btnFollow
						.setBackgroundDrawable(itens.isFollowing() ? getActivity().getResources().getDrawable(R.drawable.rounded_button_light_green) : getActivity()
								.getResources().getDrawable(R.drawable.botao_seguir));
			}

		}

	}

	/**
	 * Called only after the server confirms the change. Storing the new flag in itens keeps later
	 * binds and clicks showing the right state. The rest sends the action to analytics and Appboy.
	 */
	private void followSuccess(final Button btnFollow, final String event, int successFollow, int btnBackground, boolean follow, final TaskDetailData itens) {

		// GoogleAnalytics Event
		Tracker tracker = EasyTracker.getInstance(getActivity());
		btnFollow.setText(getActivity().getResources().getString(successFollow));
		btnFollow.setBackgroundDrawable(getActivity().getResources().getDrawable(btnBackground));
		itens.setFollowing(follow);

		// Google Analytics
		tracker.set("&ec", "Action");
		tracker.set("&ea", event + " User");
		tracker.set("&el", "Event (Friendship[Followers]): " + event + " User");
		tracker.send(new HitBuilders.EventBuilder().setCategory("Action").setAction(event + " User").setLabel("Event (Friendship[Followers]): " + event + " User").build());

		// AppBoy Event
		Appboy.getInstance(getActivity()).logCustomEvent("Event (Friendship[Followers]): " + event + " User");
	}

	private void showFollowTask(final Button btnFollow, final TaskDetailData itens, String userName, String auth_token, boolean isFollowing) {
		Services.showFollowTask(getActivity(), userName, auth_token, isFollowing, new Services.TaskListener() {

			@Override
			public void onPre() {
				// Before the request, the button shows the background of the state it is moving to
				// and is disabled against repeat taps.
				btnFollow.setBackgroundDrawable(itens.isFollowing() ? getResources().getDrawable(R.drawable.botao) : getResources().getDrawable(
						R.drawable.rounded_button_light_green));
				btnFollow.setEnabled(false);
			}

			@Override
			public void onPos(String result) {
				btnFollow.setEnabled(true);
				int codeStatus = TysdoServices.onlyCode(result);
				// The listed error codes show a toast and restore the background matching the
				// unchanged flag. 6000 confirms a follow and 6001 an unfollow. Any other code
				// leaves the background set in onPre.
				switch (codeStatus) {
				case 2015:
				case 6002:
				case 2004:
				case 2002:
				case 0:
					Toast.makeText(getActivity(), getResources().getString(R.string.followNaoLogado), Toast.LENGTH_SHORT).show();
					btnFollow.setBackgroundDrawable(itens.isFollowing() ? getResources().getDrawable(R.drawable.rounded_button_light_green) : getResources()
							.getDrawable(R.drawable.botao));
					break;
				case 6000:
					followSuccess(btnFollow, "Following", R.string.btnSeguindo, R.drawable.rounded_button_light_green, true, itens);
					break;
				case 6001:
					followSuccess(btnFollow, "Unfollowing", R.string.btnSeguir, R.drawable.botao, false, itens);
					break;

				default:
					break;
				}
			}

		});
	}

	/**
	 * Caches a row's child views so recycled rows skip repeated findViewById calls.
	 */
	private static class ViewHolder {
		ImageView imgPhotos;
		TextView tvUsername, tvName;
		LinearLayout rowLayout;
		Button btnFollow;
		ProgressBar progressUser;
	}
}
