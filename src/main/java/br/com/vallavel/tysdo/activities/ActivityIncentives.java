/*
 * Lists, page by page, the users who gave incentives on the task identified by the "taskId" extra.
 * Each page is fetched in an AsyncTask: TysdoServices.getRequest issues the request, getData
 * parses the reply left in TysdoServices.aux into array_ItensIncentives and advances offSet, and
 * doInBackground copies up to one batch into its result and empties the list. onPostExecute
 * appends that batch to the adapter and tells it whether more pages may follow. Rows are built
 * with a ViewHolder, and tapping a row or its photo opens that user's profile.
 */
package br.com.vallavel.tysdo.activities;

import br.com.vallavel.tysdo.constants.ConstantsTysdo;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.com.vallavel.tysdo.R;
import br.com.vallavel.tysdo.TysdoServices;
import br.com.vallavel.tysdo.itens.ItensIncentives;
import br.com.vallavel.tysdo.listadapters.ListAdapterIncentives;

import ca.weixiao.widget.InfiniteScrollListView;

import com.appboy.Appboy;
import com.appboy.ui.slideups.AppboySlideupManager;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.vallavel.framework.utils.ImageUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("InflateParams")
public class ActivityIncentives extends ActivityBase {

	private ListAdapterIncentives demoListAdapter;
	private InfiniteScrollListView demoListView;
	/**
	 * Sent as the request limit, added to offSet after each non-empty page, and compared with the
	 * page size to decide whether more pages may exist.
	 */
	private static final int SEVER_SIDE_BATCH_SIZE = 20;
	private InfiniteScrollListView.LoadingMode loadingMode = InfiniteScrollListView.LoadingMode.SCROLL_TO_BOTTOM;
	/**
	 * Static, so it is shared by every instance of this activity; getData replaces it with each
	 * parsed page and doInBackground clears it once the batch has been copied out.
	 */
	private static ArrayList<ItensIncentives> array_ItensIncentives;
	public String taskId;
	public String parent = "Detail";
	/**
	 * Offset of the next request; 0 marks the first page, which also decides whether the
	 * full-screen loading layout is shown.
	 */
	private int offSet = 0;
	private View loading;
	private boolean showProgress = true;
	public int pos;
	private LinearLayout loadingLayout;
	private TextView txtNumLikes;
	private TextView titleTV;
	public String numInc;
	public String username;
	
	private boolean mRefreshData = false;

	
	@Override
	public void onStart() {
		super.onStart();
		
        boolean newSession = Appboy.getInstance(this).openSession(this);
        Tracker easyTracker = EasyTracker.getInstance(
                this);
        easyTracker.set(Fields.SCREEN_NAME,
                "Screen: Incentives");
        easyTracker.send(MapBuilder.createAppView()
                .build());
        
        if(newSession) {
            mRefreshData = true;
        }
	}
	
	@Override
	public void onResume() {
		super.onResume();
		AppboySlideupManager.getInstance().registerSlideupManager(this);
		
		if(mRefreshData) {
	        Appboy.getInstance(this).requestSlideupRefresh();
	        mRefreshData=false;
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		AppboySlideupManager.getInstance().unregisterSlideupManager(this);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		Appboy.getInstance(this).closeSession(this);
	}
	
	@Override
	protected void configureActionBar() {
		super.configureActionBar();
		
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setIcon(getResources().getDrawable(R.drawable.icone_procurar));
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(R.layout.actionbar_title);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_incentives);
		if (getIntent() != null) {
			taskId = getIntent().getStringExtra("taskId");
			numInc = getIntent().getStringExtra("numInc");
			pos = getIntent().getIntExtra("pos", 0);
			// getStringExtra returns null when the extra is absent, so this replaces the "Detail"
			// default in that case.
			parent = getIntent().getStringExtra("parent");
			username = getIntent().getStringExtra("username");
		}
		initViews();
		initVariables();
		configureViews();
		titleTV.setText(getResources().getString(R.string.incentives_title));
		// The leading space separates the count from whatever precedes it in the layout.
		txtNumLikes.setText(" " + numInc);
        Appboy.getInstance(this).logCustomEvent("Likes");
        demoListView.setLoadingMode(loadingMode);
		demoListView.setLoadingView(loading);
		demoListView.setAdapter(demoListAdapter);
		// Triggers the adapter's next-page handling once at startup, before the user scrolls.
		demoListAdapter.onScrollNext();
	}
	
	protected void initViews() {
		txtNumLikes = (TextView) findViewById(R.id.txtNumLikes);
		demoListView = (InfiniteScrollListView) findViewById(R.id.likeList);
		titleTV = (TextView) findViewById(R.id.mytext);
		loadingLayout = (LinearLayout) findViewById(R.id.loadingLayout);
	}
	
	protected void configureViews() {
	}
	
	protected void initVariables() {
		// Initiate Data
		array_ItensIncentives = new ArrayList<ItensIncentives>();

		offSet = 0;

		loading = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.loading_view_demo, null);

		ListAdapterIncentives.NewPageListener newListener = new ListAdapterIncentives.NewPageListener() {
			@Override
			public void onScrollNext() {
				// When offline, only the internet dialog is shown; no task runs, so the adapter is
				// not locked.
				if (TysdoServices.isOnline(ActivityIncentives.this)) {
					new AsyncTask<Void, Void, List<ItensIncentives>>() {
						@Override
						protected void onPreExecute() {
							// The adapter is locked for the duration of the load; the full-screen
							// loading layout appears only for the first page, with later pages
							// using the loading view given to the list.
							demoListAdapter.lock();
							if (offSet == 0) {
								loadingLayout.setVisibility(View.VISIBLE);
							}
						}

						@Override
						protected List<ItensIncentives> doInBackground(Void... params) {
							List<ItensIncentives> result = new ArrayList<ItensIncentives>();
							String url = ConstantsTysdo.URL + "/incentives/{USERTASK_ID}/list.json?limit={LIMIT}&offset={OFFSET}";
							// For example, taskId "42" with offSet 20 gives
							// ".../incentives/42/list.json?limit=20&offset=20".
							String urlRequest = url.replace("{USERTASK_ID}", taskId).replace("{LIMIT}", SEVER_SIDE_BATCH_SIZE + "").replace("{OFFSET}", offSet + "");

							TysdoServices.getRequest(urlRequest);

							// The response is read from the static TysdoServices.aux rather than
							// from a return value; getData, still on the background thread,
							// rebuilds array_ItensIncentives and advances offSet.
							getData(TysdoServices.aux);

							// Copies at most one batch: seven parsed items give a result of seven,
							// and twenty-five would give twenty. The list is then emptied so the
							// next page starts fresh.
							for (int j = 0; j < SEVER_SIDE_BATCH_SIZE; j++) {
								if (array_ItensIncentives.size() > 0 && j < array_ItensIncentives.size()) {
									result.add(array_ItensIncentives.get(j));
								}
							}
							array_ItensIncentives.clear();

							return result;
						}

						@Override
						protected void onPostExecute(List<ItensIncentives> result) {
							// A cancelled, null or empty result ends the list and hides the
							// first-page loading layout.
							if (isCancelled() || result == null || result.isEmpty()) {
								demoListAdapter.notifyEndOfList();
								loadingLayout.setVisibility(View.GONE);
							} else {
								demoListAdapter.addEntriesToBottom(result);
								// A short page means the server has nothing more: 20 items call
								// notifyHasMore, 13 items call notifyEndOfList.
								if (result.size() < SEVER_SIDE_BATCH_SIZE) {
									demoListAdapter.notifyEndOfList();
								} else {
									demoListAdapter.notifyHasMore();
								}
								loadingLayout.setVisibility(View.GONE);
							}
						}

						@Override
						protected void onCancelled() {
							// Cancellation also ends the list, so no further page is requested.
							demoListAdapter.notifyEndOfList();
							loadingLayout.setVisibility(View.GONE);
						}
					}.execute();
				} else {
					TysdoServices.callInternetDialog(ActivityIncentives.this);
				}
			}

			@Override
			public View getInfiniteScrollListView(int position, View convertView, ViewGroup parent) {

				ViewHolder holder;

				// Check for reusable view, if not available, inflate a new one.
				if (convertView == null) {
					// Inflating with a null parent matches the InflateParams suppression on the
					// class.
					convertView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_incentives, null);

					holder = new ViewHolder();
					initViewHolderViews(holder, convertView);
					convertView.setTag(holder);

				} else {
					// Get the ViewHolder back to get fast access to the views
					holder = (ViewHolder) convertView.getTag();
				}

				defineLayout(convertView, position, holder);

				return convertView;
			}
		};
		demoListAdapter = new ListAdapterIncentives(getApplicationContext(), newListener);
	}

	/**
	 * Builds a fresh list from the "items" array of the reply. A JSONException stops parsing and
	 * is only printed: items parsed before the failure stay in the list, and offSet is not
	 * advanced.
	 */
	public void getData(String resposta) {
		try {
			JSONObject jo = new JSONObject(resposta);
			JSONArray items = jo.getJSONArray("items");
			array_ItensIncentives = new ArrayList<ItensIncentives>();

			for (int i = 0; i < items.length(); i++) {

				ItensIncentives newItem = new ItensIncentives();

				JSONObject item_obj = items.getJSONObject(i);
				newItem.items_created_at = item_obj.getString("created_at");
				newItem.items_value = item_obj.getInt("value");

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

				JSONArray user_picture = user.getJSONArray("picture");
				// When the picture array is non-empty, the four sizes are read from positions 0 to
				// 3 in order, each from its own object under its own key.
				if (user_picture.length() > 0) {
					newItem.user_picture_normal = user_picture.getJSONObject(0).getString("normal");
					newItem.user_picture_small = user_picture.getJSONObject(1).getString("small");
					newItem.user_picture_thumb = user_picture.getJSONObject(2).getString("thumb");
					newItem.user_picture_mini = user_picture.getJSONObject(3).getString("mini");
				}

				array_ItensIncentives.add(newItem);
			}

			// Advances by the full batch size whenever at least one item arrived, whatever the
			// count; seven items move offSet from 0 to 20.
			if (items.length() > 0) {
				offSet += SEVER_SIDE_BATCH_SIZE;
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Caches the row's child views in the row's tag so recycled rows skip findViewById.
	 */
	private static class ViewHolder {
		ProgressBar progressUser;
		ImageView imgPhoto;
		LinearLayout rowLayout;
		TextView txtUsername;
		TextView txtName;
		TextView txtNumInc;
	}

	private void initViewHolderViews(ViewHolder holder, View convertView) {

		holder.progressUser = (ProgressBar) convertView
				.findViewById(R.id.progressUserPhoto);
		holder.imgPhoto = (ImageView) convertView
				.findViewById(R.id.imgPhotoLikes);
		holder.rowLayout = (LinearLayout) convertView
				.findViewById(R.id.layout_1);
		holder.txtUsername = (TextView) convertView
				.findViewById(R.id.txtLikesUsername);
		holder.txtName = (TextView) convertView.findViewById(R.id.txtLikesName);
		holder.txtNumInc = (TextView) convertView
				.findViewById(R.id.txtNumIncentives);

	}

	/**
	 * Both the photo and the whole row open TabPerfilMaterial with the row's username.
	 */
	private void configureViewHolderViews(View convertView, int position,
			ViewHolder holder, final ItensIncentives itens) {

		holder.imgPhoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ActivityIncentives.this, TabPerfilMaterial.class);
				intent.putExtra("username", itens.user_username);
				startActivity(intent);
			}
		});

		holder.rowLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ActivityIncentives.this, TabPerfilMaterial.class);
				intent.putExtra("username", itens.user_username);
				startActivity(intent);
			}
		});
	}

	public void defineLayout(View convertView, int position, ViewHolder holder) {

		// Rows whose adapter item is null are returned without being filled.
		final ItensIncentives itens = (ItensIncentives) demoListAdapter.getItem(position);

		if (itens != null) {

			configureViewHolderViews(convertView, position, holder, itens);

			ImageUtil.loadUrlCircularImage(this, itens.user_picture_normal, itens.user_picture_small, "640", holder.imgPhoto, holder.progressUser);

			holder.txtUsername.setText("@" + itens.user_username);
			// A value of 3 is shown as "3x".
			holder.txtNumInc.setText(itens.items_value + "x");

			// The literal string "null", in any case, is treated as an absent value. Name "Ana"
			// with last name "null" shows "Ana " with a trailing space; a name of "null" shows
			// nothing.
			String sobrenome = itens.user_lastname;
			if (sobrenome.equalsIgnoreCase("null")) {
				sobrenome = "";
			}
			String nome = itens.user_name;
			if (!nome.equalsIgnoreCase("null")) {
				nome = nome + " " + sobrenome;
			} else {
				nome = "";
			}
			holder.txtName.setText(nome);
		}
	}
}
