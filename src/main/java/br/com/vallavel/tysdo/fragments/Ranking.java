/*
 * Shows a paged ranking list in a fragment, with the viewing user's name and XP in a fixed header
 * above the rows. onCreateView builds the views, then initVariables creates a ListAdapterRanking
 * whose listener does two jobs: it fetches each page on a background AsyncTask, and it binds the
 * rows. A fetch posts to the ranking URL built from offSet, then getData parses the response into
 * the static originalValues list and advances offSet. The task copies that list into its result
 * and clears it, and onPostExecute appends the rows and tells the adapter whether more pages
 * exist. The lifecycle callbacks open and close an Appboy session and register slide-ups while the
 * fragment is visible.
 */
package br.com.vallavel.tysdo.fragments;

import br.com.vallavel.tysdo.constants.ConstantsTysdo;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.vallavel.tysdo.R;
import br.com.vallavel.tysdo.TysdoServices;
import br.com.vallavel.tysdo.TysdoSession;
import br.com.vallavel.tysdo.activities.TabPerfilMaterial;
import br.com.vallavel.tysdo.itens.ItensRanking;
import br.com.vallavel.tysdo.listadapters.ListAdapterRanking;
import br.com.vallavel.tysdo.utils.AppLogUtil;

import ca.weixiao.widget.InfiniteScrollListView;

import com.appboy.Appboy;
import com.appboy.ui.slideups.AppboySlideupManager;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.vallavel.framework.utils.ImageUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshLayout;

@SuppressLint("InflateParams")
public class Ranking extends Fragment {

	/**
	 * Infinite-scroll list that holds headerRanking, the temporary loading header and the rows
	 * supplied by adapter.
	 */
	private InfiniteScrollListView playersListView;
	private InfiniteScrollListView.LoadingMode loadingMode = InfiniteScrollListView.LoadingMode.SCROLL_TO_BOTTOM;
	/**
	 * Page size used as the request limit, as the step offSet advances by, and as the threshold
	 * for deciding that the list has ended.
	 */
	private static final int SEVER_SIDE_BATCH_SIZE = 20;
	private View headerRanking, loading;
	private LinearLayout loadingLayout;
	private ListAdapterRanking adapter;
	/**
	 * Static buffer filled by getData and drained by doInBackground on every fetch, so it is
	 * shared by all instances of this fragment.
	 */
	private static ArrayList<ItensRanking> originalValues;
	private int offSet = 0;
	/**
	 * True only until the first fetch starts, so the loading view is added as a header at most
	 * once.
	 */
	private boolean showProgress = true;
	private String username, period = "week", followers = "1", xp, name;
	private TextView txtXp, txtUserName;
	private TysdoSession session;

    /**
     * Set in onStart when Appboy reports that it opened a new session, and consumed in onResume to
     * request a single slide-up refresh.
     */
    private boolean mRefreshData = false;

    @Override
    public void onStart() {
        super.onStart();
        if(Appboy.getInstance(getActivity()).openSession(getActivity())) {
            mRefreshData = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        AppboySlideupManager.getInstance().registerSlideupManager(getActivity());
        if(mRefreshData) {
            Appboy.getInstance(getActivity()).requestSlideupRefresh();
            mRefreshData = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so slide-ups are only shown while the fragment
        // is resumed.
        AppboySlideupManager.getInstance().unregisterSlideupManager(getActivity());
    }

    @Override
    public void onStop() {
        super.onStop();
        Appboy.getInstance(getActivity()).closeSession(getActivity());
    }

	/**
	 * Returns a fragment with no arguments; the caller must call setArguments with "username",
	 * "name", "xp" and "followers" before the view is created, because initVariables reads them.
	 */
	public static Ranking newInstance() {
		return new Ranking();
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		PullToRefreshLayout layout = (PullToRefreshLayout) inflater.inflate(
				R.layout.list_marketplace, container, false);
		// headerRanking has to be inflated before initViews, which looks up txtXp and txtUserName
		// inside it.
		headerRanking = View.inflate(getActivity(), R.layout.header_ranking,
				null);
		initViews(layout);
		playersListView.addHeaderView(headerRanking);
		// Runs after initViews because it writes into the header TextViews, and it creates adapter
		// and loading, which the setLoadingView and setAdapter calls below depend on.
		initVariables();
		// ////////////////////GOOGLE ANALYTICS//////////////////////////
		Tracker easyTracker = EasyTracker.getInstance(getActivity());
		easyTracker.set("&cd", "Marketplace");
		easyTracker.send(MapBuilder.createAppView().build());
		//////////////////////////////////////////////////////////////
        Appboy.getInstance(getActivity()).logCustomEvent("Marketplace");
		playersListView.setLoadingMode(loadingMode);
		playersListView.setLoadingView(loading);
		playersListView.setAdapter(adapter);
		// Starts the first page request (offset 0) directly instead of waiting for a scroll.
		adapter.onScrollNext();
		return layout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		configViews();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	private void initViews(PullToRefreshLayout layout) {
		playersListView = (InfiniteScrollListView) layout
				.findViewById(R.id.listMarket);
		loadingLayout = (LinearLayout) layout.findViewById(R.id.loadingLayout);
		txtXp = (TextView) headerRanking.findViewById(R.id.txtPtsRanking);
		txtUserName = (TextView) headerRanking
				.findViewById(R.id.txtNameRanking);
	}

	private void configViews() {

	}

	private void initVariables() {
		// The four argument values are used unchanged; followers overwrites its default of "1",
		// while period always stays "week".
		username = getArguments().getString("username");
		name = getArguments().getString("name");
		xp = getArguments().getString("xp");
		followers = getArguments().getString("followers");
		txtUserName.setText(name);
		txtXp.setText(xp);
		originalValues = new ArrayList<ItensRanking>();
		session = new TysdoSession(getActivity());
		// Resetting offSet and creating a new originalValues lets a recreated view start paging
		// again from the first page.
		offSet = 0;
		loading = ((LayoutInflater) getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.loading_view_demo, null);
		adapter = new ListAdapterRanking(getActivity(),
				new ListAdapterRanking.RankingNewPageListener() {
					@Override
					public void onScrollNext() {

						if (TysdoServices.isOnline(getActivity())) {
							new AsyncTask<Void, Void, List<ItensRanking>>() {
								@Override
								protected void onPreExecute() {
									// Called before every request, ahead of the notifyHasMore or
									// notifyEndOfList call in onPostExecute or onCancelled.
									adapter.lock();
									if (showProgress) {
										// On API levels below 11 the loading header is never
										// added; showProgress is still cleared.
										if (Build.VERSION.SDK_INT >= 11) {
											playersListView
													.addHeaderView(loading);
										}
										showProgress = false;
									}
								}

								@Override
								protected List<ItensRanking> doInBackground(
										Void... params) {

									List<ItensRanking> result = new ArrayList<ItensRanking>();
									String limit = String.valueOf(SEVER_SIDE_BATCH_SIZE);
									// offset starts at 0 and grows by SEVER_SIDE_BATCH_SIZE in
									// getData only when a page has items, e.g. 0, 20, 40; limit is
									// the same batch size.
									String offset = String.valueOf(offSet);
									String auth_token = session.getToken();

									// For example, with offSet 40 the query becomes
									// followers=1&limit=20&offset=40&period=week, after the
									// user_name placeholder has been replaced with username.
									String url = ConstantsTysdo.URL + "/users/{user_name}/ranking.json?followers={followers}&limit={limit}&offset={offset}&period={period}";
									url = url
											.replace("{user_name}",
													username)
											.replace("{limit}", limit)
											.replace("{offset}", offset)
											.replace("{period}", period)
											.replace("{followers}", followers);

									List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(
											1);
									// add the auth_token
									nameValuePair
											.add(new BasicNameValuePair(
													"auth_token", auth_token));
									// The token is sent as a form pair, not in the URL; the
									// response is then read from TysdoServices.aux and handed to
									// getData.
									TysdoServices.postRequest(url,
											nameValuePair);
									getData(TysdoServices.aux);
									// Copies at most SEVER_SIDE_BATCH_SIZE parsed items, then
									// clears the shared buffer so the next fetch starts empty.
									for (int i = 0; i < SEVER_SIDE_BATCH_SIZE
											&& originalValues.size() > 0
											&& i < originalValues.size(); i++) {
										result.add(originalValues.get(i));

									}
									originalValues.clear();
									return result;
								}

								@Override
								protected void onPostExecute(
										List<ItensRanking> result) {
									// A full page of 20 leaves paging open. A short page, such as
									// 7 items, appends those items and ends the list. An empty or
									// null result ends the list without adding rows.
									if (!isCancelled() && result != null
											&& !result.isEmpty()) {
										adapter.addEntriesToBottom(result);
										if (result.size() < SEVER_SIDE_BATCH_SIZE) {
											adapter.notifyEndOfList();
										} else {
											adapter.notifyHasMore();
										}
										playersListView.removeHeaderView(loading);
									} else {
										adapter.notifyEndOfList();
										if (playersListView
												.getHeaderViewsCount() > 0) {
											// Any exception from removing the loading header is
											// swallowed, so removing it again does nothing.
											try {
												playersListView
														.removeHeaderView(loading);
											} catch (Exception e) {
											}
										}
									}
								}

								@Override
								protected void onCancelled() {
									adapter.notifyEndOfList();
									if (playersListView.getHeaderViewsCount() > 0) {
										try {
											playersListView
													.removeHeaderView(loading);
										} catch (Exception e) {
										}
									}
								}
							}.execute();
						} else {
							TysdoServices.callInternetDialog(getActivity());
						}

					}

					@Override
					public View getInfiniteScrollListView(int position,
							View convertView, ViewGroup parent) {
						// Rows are bound only for positions inside the adapter's count; any other
						// position returns convertView unchanged.
						if (adapter.getCount() > 0
								&& position <= adapter.getCount() - 1) {
							ViewHolder holder;
							// A new row view is created only when there is nothing to recycle, and
							// its ViewHolder is kept in the tag so recycled rows skip the lookups.
							if (convertView == null) {
								convertView = ((LayoutInflater) getActivity()
										.getSystemService(
												Context.LAYOUT_INFLATER_SERVICE))
										.inflate(R.layout.item_ranking, null);
								holder = new ViewHolder();
								initViewHolderViews(holder, convertView);
								convertView.setTag(holder);
							} else {
								holder = (ViewHolder) convertView.getTag();
							}
							defineLayout(convertView, position, holder);
						}
						return convertView;

					}

				});

	}

	public void getData(String stream) {

		// Whatever code onlyCode returns, the switch always reaches the default branch, so every
		// stream is parsed as JSON.
		int onlyCode = TysdoServices.onlyCode(stream);

		try {
			switch (onlyCode) {
			default:
				JSONObject jObj = new JSONObject(stream);

				JSONArray items = jObj.getJSONArray("items");
				for (int i = 0; i < items.length(); i++) {
					ItensRanking newItem = new ItensRanking();

					// rank and user are read from the top-level object rather than from the item,
					// so every item in a page carries the same viewer rank and viewer user data.
					newItem.var_rank = jObj.getString("rank");

					JSONObject user = jObj.getJSONObject("user");
					newItem.user_id = user.getString("id");
					newItem.user_username = user.getString("username");
					newItem.user_name = user.getString("name");
					newItem.user_lastname = user.getString("lastname");
					newItem.user_location = user.getString("location");

					JSONObject user_xp = user.getJSONObject("xp");
					newItem.user_xp_week = user_xp.getString("week");
					newItem.user_xp_month = user_xp.getString("month");

					JSONArray user_picture = user.getJSONArray("picture");

					// When the picture array is non-empty, indexes 0 to 3 are expected to hold the
					// normal, small, thumb and mini URLs in that order.
					if (user_picture.length() > 0) {
						newItem.user_picture_normal = user_picture
								.getJSONObject(0).getString("normal");
						newItem.user_picture_small = user_picture
								.getJSONObject(1).getString("small");
						newItem.user_picture_thumb = user_picture
								.getJSONObject(2).getString("thumb");
						newItem.user_picture_mini = user_picture
								.getJSONObject(3).getString("mini");
					}

					// The fields starting with items_ come from the i-th entry of "items" and
					// describe the ranked player shown in that row.
					JSONObject item_obj = items.getJSONObject(i);
					newItem.items_rank = item_obj.getString("rank");

					JSONObject item_user = item_obj.getJSONObject("user");
					newItem.items_user_id = item_user.getString("id");
					newItem.items_user_username = item_user
							.getString("username");
					newItem.items_user_name = item_user.getString("name");
					newItem.items_user_lastname = item_user
							.getString("lastname");
					newItem.items_user_location = item_user
							.getString("location");

					JSONObject item_user_xp = item_user.getJSONObject("xp");
					newItem.items_user_xp_week = item_user_xp.getString("week");
					newItem.items_user_xp_month = item_user_xp
							.getString("month");

					JSONArray item_user_picture = item_user
							.getJSONArray("picture");

					if (item_user_picture.length() > 0) {
						newItem.items_user_picture_normal = item_user_picture
								.getJSONObject(0).getString("normal");
						newItem.items_user_picture_small = item_user_picture
								.getJSONObject(1).getString("small");
						newItem.items_user_picture_thumb = item_user_picture
								.getJSONObject(2).getString("thumb");
						newItem.items_user_picture_mini = item_user_picture
								.getJSONObject(3).getString("mini");
					}

					originalValues.add(newItem);
				}
				// offSet moves forward only when a page had items, e.g. 0 to 20 after one full
				// page, so an empty page leaves it unchanged. A JSONException partway through
				// leaves the items added before it in originalValues.
				if (items.length() > 0)
					this.offSet += SEVER_SIDE_BATCH_SIZE;
			}
		} catch (JSONException e) {
			AppLogUtil.e("RankingLog", "" + e);
			e.printStackTrace();
		}

	}

	private static class ViewHolder {
		ProgressBar progressPhotos, progressUser;
		ImageView imgPhotosUser, imgPhotos, imgLocation, imgFirst;
		TextView tvRanking, tvName, tvXp, tvSemana, tvMes, tvRankingUser,
				tvLocation;
		RelativeLayout rlDados;
		LinearLayout rlWeekMonth;

	}

	private void initViewHolderViews(ViewHolder holder, View convertView) {
		// These three views are looked up in headerRanking, not in the row, so every holder points
		// at the same header views.
		holder.progressUser = (ProgressBar) headerRanking
				.findViewById(R.id.progressUserPhoto);
		holder.imgPhotosUser = (ImageView) headerRanking
				.findViewById(R.id.img_userPhoto_ranking);
		holder.tvRankingUser = (TextView) headerRanking
				.findViewById(R.id.txtRank);

		// inflating the views from item_ranking.xml
		holder.progressPhotos = (ProgressBar) convertView
				.findViewById(R.id.progressUserPhoto);
		holder.imgPhotos = (ImageView) convertView
				.findViewById(R.id.img_userPhoto_ranking);
		holder.tvName = (TextView) convertView
				.findViewById(R.id.txtNameRanking);
		holder.tvXp = (TextView) convertView.findViewById(R.id.txtPtsRanking);
		holder.rlDados = (RelativeLayout) convertView
				.findViewById(R.id.rlRankingDados);
		holder.rlWeekMonth = (LinearLayout) convertView
				.findViewById(R.id.rlRankingWeekMonth);
		holder.tvSemana = (TextView) convertView
				.findViewById(R.id.txtRankingSemana);
		holder.tvMes = (TextView) convertView.findViewById(R.id.txtRankingMes);
		holder.tvLocation = (TextView) convertView
				.findViewById(R.id.txt_local_task);
		holder.imgLocation = (ImageView) convertView.findViewById(R.id.img_local);
		holder.tvRanking = (TextView) convertView.findViewById(R.id.txtRank);
		holder.imgFirst = (ImageView) convertView.findViewById(R.id.iv_bg);

	}

	private void configureViewHolderViews(View convertView, final int position,
			ViewHolder holder, final ItensRanking itens) {
		
		// Tapping the row's photo opens TabPerfilMaterial for that row's player, passing the
		// username as the "username" extra.
		holder.imgPhotos.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), TabPerfilMaterial.class);
				intent.putExtra("username", itens.items_user_username);
				startActivity(intent);
			}
		});

		// Tapping anywhere else on the row toggles its selection, and notifyDataSetChanged rebinds
		// the rows so defineLayout can swap the two detail panels.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				itens.items_selected = !itens.items_selected;
				adapter.notifyDataSetChanged();
			}
		});

	}

	public void defineLayout(View convertView, final int position,
			ViewHolder holder) {

		// The listeners are re-attached on every bind, so a recycled view always acts on the item
		// now at its position.
		ItensRanking itens = (ItensRanking) adapter.getItem(position);

		if (itens != null) {
			configureViewHolderViews(convertView, position, holder, itens);

			// Because of the header-view lookups in initViewHolderViews, each bind also rewrites
			// the header's photo and rank with the viewer data stored on this item.
			ImageUtil.loadUrlCircularImage(getActivity(),
					itens.user_picture_normal, itens.user_picture_small, "640",
					holder.imgPhotosUser, holder.progressUser);
			holder.tvRankingUser.setText(itens.var_rank);

			ImageUtil.loadUrlCircularImage(getActivity(),
					itens.items_user_picture_normal, itens.items_user_picture_small, "640",
					holder.imgPhotos, holder.progressPhotos);

			holder.tvRanking.setText(itens.items_rank);
			
			// Only rank "1" gets the first-place background; every other rank gets the
			// placeholder.
			holder.imgFirst.setImageResource(itens.items_rank.equalsIgnoreCase("1") ? R.drawable.position_first : R.drawable.position_placeholder);

			String sobrenome = itens.items_user_lastname;
			// A last name stored as the text "null" is shown as empty.
			if(sobrenome.equalsIgnoreCase("null"))
				sobrenome = "";
			
			// If the first name is the text "null", the row shows "@" plus the username. Otherwise
			// it shows the first name followed by the last name.
			holder.tvName
					.setText(!String.valueOf(itens.items_user_name)
							.equalsIgnoreCase("null") ? String
							.valueOf(itens.items_user_name + " " + sobrenome)
							: "@" + itens.items_user_username);

			holder.tvXp.setText(itens.items_user_xp_week + " xp");
			
			
			// The location text and its icon are hidden when the location is the text "null".
			// INVISIBLE keeps the space they take, so the row layout does not shift.
			if(itens.items_user_location.equalsIgnoreCase("null")){
				holder.tvLocation.setVisibility(View.INVISIBLE);
				holder.imgLocation.setVisibility(View.INVISIBLE);
			}else{
				holder.tvLocation.setVisibility(View.VISIBLE);
				holder.imgLocation.setVisibility(View.VISIBLE);
				holder.tvLocation.setText(itens.items_user_location);
			}

			// CONTROLE VIEWS ITEM CLICADO E NÃO CLICADO
			holder.rlDados.setVisibility(itens.items_selected ? 8 : 0);
			// 8 and 0 are View.GONE and View.VISIBLE: a selected row shows the weekly and monthly
			// panel in place of the default data panel.
			holder.rlWeekMonth.setVisibility(itens.items_selected ? 0 : 8);

			// The week and month lines use localized labels followed by the raw XP values, e.g.
			// the label, a space, "120" and " xp".
			holder.tvSemana.setText(getResources().getString(
					R.string.txtRankingSemana)
					+ " " + itens.items_user_xp_week + " xp");
			holder.tvMes.setText(getResources().getString(
					R.string.txtRankingMes)
					+ " " + itens.items_user_xp_month + " xp");
		}
	}

}
