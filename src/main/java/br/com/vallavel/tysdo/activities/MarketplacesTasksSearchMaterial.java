/*
 * Runs a searchable, paged list of tasks, then lets the user add a task as to-do or mark it done
 * from its row. Typing in the search box is debounced through a counter and a Handler, and
 * handleMessage starts a new search. It bumps searchId, resets offSet and clears the buffer and
 * adapter. Each page is fetched by an AsyncTask built in onScrollNext, whose request uses query,
 * offSet and SEVER_SIDE_BATCH_SIZE. getMarketData parses the response into the shared buffer and
 * advances offSet, and doInBackground copies the buffer into the page under the same lock. Row
 * buttons run AddTask, optionally chained into EditTask, and update the item's status so a redraw
 * shows the new flags.
 */
package br.com.vallavel.tysdo.activities;

import br.com.vallavel.tysdo.constants.ConstantsTysdo;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.vallavel.tysdo.R;
import br.com.vallavel.tysdo.TysdoServices;
import br.com.vallavel.tysdo.TysdoSession;
import br.com.vallavel.tysdo.itens.ItensMarketplacesTasks;
import br.com.vallavel.tysdo.listadapters.ListAdapterMarketplacesTasks;
import br.com.vallavel.tysdo.tasks.AddTask;
import br.com.vallavel.tysdo.tasks.EditTask;
import br.com.vallavel.tysdo.utils.AppLogUtil;
import br.com.vallavel.tysdo.utils.Utils;

import ca.weixiao.widget.InfiniteScrollListView;

import com.appboy.Appboy;
import com.appboy.ui.slideups.AppboySlideupManager;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.vallavel.framework.utils.ImageUtil;
import com.vallavel.framework.utils.MyUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("InflateParams")
public class MarketplacesTasksSearchMaterial extends ActivityBaseMaterial {

	/**
	 * Page size for the search. It is the "limit" in the request URL and the
	 * step getMarketData adds to offSet.
	 */
	protected static final int SEVER_SIDE_BATCH_SIZE = 20;

	/**
	 * Passed to the list view in onCreate; it makes the list ask for the next page when the user
	 * scrolls to the bottom.
	 */
	protected InfiniteScrollListView.LoadingMode loadingMode = InfiniteScrollListView.LoadingMode.SCROLL_TO_BOTTOM;
	protected View loading;
	protected RelativeLayout btnSearch;
	protected ImageView imgLogo;

	/**
	 * Replaced in initVariables by a Handler whose handleMessage runs the debounced search. The
	 * text watcher reads this field on each change, so it always posts to the replacement.
	 */
	private Handler handler = new Handler();
	/**
	 * Offset of the next page to request. It is reset to 0 for each new search and raised by one
	 * page size in getMarketData after a non-empty page. It is 0 only for the first page, which is
	 * when the full-screen loading layout is shown.
	 */
	private int offSet = 0;
	/**
	 * Search generation. Each new search increments it, and each page task captures the value at
	 * start. A page whose captured value no longer matches is dropped, so results from an earlier
	 * query never reach the current list.
	 */
	private int searchId = 0;
	/**
	 * Text sent as the query parameter. Its spaces are already replaced by %20 in handleMessage.
	 */
	private String query = "";
	private RelativeLayout btnClose;

	/**
	 * Static and public, and created anew in initVariables on each onCreate.
	 */
	public static ListAdapterMarketplacesTasks demoListAdapter;
	private InfiniteScrollListView demoListView;

	private EditText edt_search;
	/**
	 * Number of text changes whose delayed message is still pending. The search runs only when
	 * handleMessage brings it back to zero.
	 */
	private int mauricio_count = 0;
	/**
	 * Buffer shared between getMarketData, which fills or replaces it, and doInBackground, which
	 * drains it. Both touch it while holding the activity's lock.
	 */
	private static ArrayList<ItensMarketplacesTasks> array_ItensMarketplacesTasks;
	public ItensMarketplacesTasks ItensMarketplacesTasks;

	/**
	 * Total taken from the "count" field of the last parsed response. onPostExecute hides the list
	 * when it is 0.
	 */
	private int count;
	private TysdoSession session;

	/**
	 * Set when onStart opens a new Appboy session. onResume consumes it once to request a slideup
	 * refresh.
	 */
	private boolean mRefreshData = false;
	private RelativeLayout edtContainer;
	private LinearLayout loadingLayout;

	private Toolbar toolbar;

	@Override
	public void onStart() {
		super.onStart();
		// onStart runs before onResume, so a new session seen here is acted on in the onResume
		// that follows.
		boolean newSession = Appboy.getInstance(this).openSession(this);
		Tracker easyTracker = EasyTracker.getInstance(this);
		// The screen name is set on the tracker before the app view is sent, so the hit carries
		// it.
		easyTracker.set("&cd", "Screen: Marketplace List");
		easyTracker.send(MapBuilder.createAppView().build());
		if (newSession) {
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
		// Paired with the unregister in onPause, so slideups are only shown while this activity is
		// in the foreground.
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
	protected void configureActionBar() {
		super.configureActionBar();
	}

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// The calls below depend on their order. initVariables creates the adapter and the search
		// handler, initViews finds the views, and configureViews attaches listeners to those
		// views.
		super.onCreate(savedInstanceState);

		setContentView(R.layout.list_marketplace_tasks_search_material);
		toolbar = (Toolbar) findViewById(R.id.app_bar);

		setSupportActionBar(toolbar);
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setIcon(getResources().getDrawable(R.drawable.fundo));
		
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(R.layout.actionbar_task_search_material);
		initVariables();
		initViews();
		configureViews();
		
		// Opens the search box at once, hiding the search button and the logo.
		btnSearch.performClick();

		demoListView.setLoadingMode(loadingMode);
		demoListView.setLoadingView(loading);
		// The adapter already exists here because initVariables created it earlier in onCreate.
		demoListView.setAdapter(demoListAdapter);

		// Loads the first page while query is still empty, before the user has typed anything.
		demoListAdapter.onScrollNext();

	}

	protected void initViews() {
		// Replaces the loading view inflated in initVariables. This later instance is the one
		// handed to the list view in onCreate.
		loading = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.loading_view_demo, null);
		btnSearch = (RelativeLayout) findViewById(R.id.btnSearch);
		demoListView = (InfiniteScrollListView) findViewById(R.id.listMarket);
		edt_search = (EditText) findViewById(R.id.searchBox);
		btnClose = (RelativeLayout) findViewById(R.id.btnClose);
		edtContainer = (RelativeLayout) findViewById(R.id.edtSearchContainer);
		imgLogo = (ImageView) findViewById(R.id.logo);
		loadingLayout = (LinearLayout) findViewById(R.id.loadingLayout);
	}

	protected void configureViews() {
		btnClose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clearing the text fires afterTextChanged, so closing the box also starts a new
				// search with an empty query.
				edt_search.setText("");
			}
		});
		
		btnSearch.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Swaps the search button and the logo for the text box container.
				btnSearch.setVisibility(View.GONE);
				edtContainer.setVisibility(View.VISIBLE);
				imgLogo.setVisibility(View.GONE);
			}
		});

		edt_search.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Every change schedules a delayed message; only the last one triggers the search
				mauricio_count++;
				// Raises the pending counter and posts one delayed message for this change. Three
				// quick keystrokes raise it to 3, and handleMessage lowers it once per message, so
				// only the third message, about two seconds after the last keystroke, reaches 0.
				handler.postDelayed(null, 2000);
			}
		});
	}

	protected void initVariables() {
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				// Each delayed message undoes one increment from afterTextChanged. If the counter
				// is not yet 0, a later change is still pending and this message does nothing
				// more.
				mauricio_count--;

				if (mauricio_count == 0) {
					MyUtils.hideKeyboard(getApplicationContext(), edt_search);
					String searchString = edt_search.getText().toString();

					// Spaces are encoded here. Every other character is URL-encoded when the URL is
					// built.
					if (edt_search.getText().toString().contains(" ")) {
						// For example "red car" becomes "red%20car". The "%" is left untouched by
						// Uri.encode(query, "%") in doInBackground, so the server receives %20.
						searchString = edt_search.getText().toString().replace(" ", "%20");
					}
					
					// Uses the same lock as the check in doInBackground. A page task whose request
					// is still running sees the new searchId once it takes the lock, and returns
					// null instead of filling the buffer.
					synchronized (MarketplacesTasksSearchMaterial.this) {
						searchId++;
						offSet = 0;
					
						array_ItensMarketplacesTasks.clear();
					}
					// Clears the rows already shown before the first page of the new query is
					// requested.
					demoListAdapter.clearEntries();
					
					// query is set before onScrollNext, so the new task's request uses the new
					// text with offSet already at 0.
					query = searchString;
					demoListAdapter.onScrollNext();

				}
			}

		};

		array_ItensMarketplacesTasks = new ArrayList<ItensMarketplacesTasks>();
		session = new TysdoSession(this);

		offSet = 0;

		loading = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.loading_view_demo, null);

		demoListAdapter = new ListAdapterMarketplacesTasks(getApplicationContext(), new
				ListAdapterMarketplacesTasks.NewPageListener() {
					@Override
					public void onScrollNext() {

						// When offline, no task starts and the internet dialog is shown instead.
						if (TysdoServices.isOnline(MarketplacesTasksSearchMaterial.this)){
							// Captured before the task starts. The checks in doInBackground and
							// onPostExecute compare it with the current searchId.
							final int taskSearchId = searchId;
							new AsyncTask<Void, Void, List<ItensMarketplacesTasks>>() {
								@Override
								protected void onPreExecute() {
									// Locks the adapter before the request. notifyEndOfList or
									// notifyHasMore later tells it whether more pages follow.
									demoListAdapter.lock();
									
									// Only the first page of a search shows the full-screen
									// loading layout. Later pages rely on the loading view at the
									// bottom of the list.
									if(offSet == 0){
										loadingLayout.setVisibility(View.VISIBLE);
									}
								}

								@Override
								protected List<ItensMarketplacesTasks> doInBackground(Void... params) {

									List<ItensMarketplacesTasks> result = new ArrayList<ItensMarketplacesTasks>();
									// Built from the current query and offSet at the moment the
									// task runs in the background.
									String url = ConstantsTysdo.URL + "/tasks/search.json?query=" + Uri.encode(query, "%") + "&offset="+ offSet + "&limit=" + SEVER_SIDE_BATCH_SIZE;
									List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(1);
									nameValuePair.add(new BasicNameValuePair("auth_token", session.getToken()));
									// The response is read afterwards from TysdoServices.aux,
									// which getMarketData parses.
									TysdoServices.postRequest(url, nameValuePair);
									synchronized (MarketplacesTasksSearchMaterial.this) {
									// A newer search has reset paging, so this page belongs to an old query.
									if (taskSearchId != searchId)
										return null;

									// Parses the response into the buffer and advances offSet when
									// the page has items.
									getMarketData(TysdoServices.aux);

									// Copies at most one page size of items from the buffer into
									// the result.
									for (int i = 0; i < SEVER_SIDE_BATCH_SIZE && array_ItensMarketplacesTasks.size() > 0	&& i < array_ItensMarketplacesTasks.size(); i++) {
										result.add(array_ItensMarketplacesTasks.get(i));
									}

									// Emptied so the next page starts from an empty buffer.
									array_ItensMarketplacesTasks.clear();
									return result;
									}
								}

								@Override
								protected void onPostExecute(List<ItensMarketplacesTasks> result) {
									// A page of an older query leaves the current list untouched.
									if (taskSearchId != searchId)
										return;

									// A null or empty result, including the one returned for a
									// stale search, ends paging.
									if (isCancelled() || result == null
											|| result.isEmpty()) {
										demoListAdapter.notifyEndOfList();

										loadingLayout.setVisibility(View.GONE);

									} else {
										demoListAdapter.addEntriesToBottom(result);
										// A page shorter than the page size is taken as the last
										// one. For example 45 matches arrive as 20, 20 and 5, and
										// the page of 5 ends the list.
										if (result.size() < SEVER_SIDE_BATCH_SIZE) {
											demoListAdapter.notifyEndOfList();

										} else {
											// A full page lets the list request another when the
											// user reaches the bottom.
											demoListAdapter.notifyHasMore();
										}

									}

									// count comes from the last response that was parsed. If
									// parsing failed before reading it, the previous value stays.
									if (count == 0) {
										demoListView.setVisibility(View.GONE);

									} else {
										demoListView.setVisibility(View.VISIBLE);

									}
									// Hidden in every branch, so the first-page spinner never
									// stays up after a page finishes.
									loadingLayout.setVisibility(View.GONE);
								}

								@Override
								protected void onCancelled() {
									// A cancelled task also ends paging and removes the spinner.
									demoListAdapter.notifyEndOfList();
									// update UI about cancel
									loadingLayout.setVisibility(View.GONE);
								}

							}.execute();

						} else {
							TysdoServices.callInternetDialog(MarketplacesTasksSearchMaterial.this);
						}
					}

					@SuppressWarnings("deprecation")
					@Override
					public View getInfiniteScrollListView(int position,
							View convertView, ViewGroup parent) {
						// This is the duplicated inflater for this listview.
						ViewHolder holder;

						// A row is built only for a position inside the adapter's data. Otherwise
						// convertView is returned unchanged.
						if (demoListAdapter.getCount() > 0	&& position <= demoListAdapter.getCount() - 1) {

							// New rows get a ViewHolder stored as their tag. Recycled rows reuse
							// the tag so their views are not searched again.
							if (convertView == null) {

								convertView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_marketplacetasks, null);
								holder = new ViewHolder();
								initViewHolderViews(holder, convertView);

								// Bind the ViewHolder object
								// with the convertView.
								convertView.setTag(holder);

							} else {
								// Get the ViewHolder back to
								// get fast access to the
								// TextView and Button.
								holder = (ViewHolder) convertView.getTag();
							}

							// Rebinds data and listeners on every call, so a recycled row always
							// shows its current item.
							defineLayout(convertView, position, holder);

						}

						return convertView;
					}

				});

	}

	/**
	 * Parses one page of search results from the JSON text in resposta. The buffer is replaced by
	 * a new list and filled with one item per entry of "items". A JSONException stops the parse at
	 * the catch. Items read before the failure stay in the buffer, and offSet is not advanced.
	 */
	public void getMarketData(String resposta){

		try {
			JSONObject jObj = new JSONObject(resposta);
			// "count" is read as a string and converted to an int.
			count = Integer.parseInt(jObj.getString("count"));

			JSONArray items = jObj.getJSONArray("items");

			// This rebinds the static buffer to a new list rather than clearing the old one.
			array_ItensMarketplacesTasks = new ArrayList<ItensMarketplacesTasks>();
			for(int i = 0; i < items.length(); i++){
				ItensMarketplacesTasks newItem = new ItensMarketplacesTasks();

				JSONObject item_obj = items.getJSONObject(i);
				newItem.id = item_obj.getString("id");
				newItem.market_number = item_obj.getString("number");
				newItem.market_title = item_obj.getString("title");
				newItem.market_description = item_obj.getString("description");
				newItem.market_desc_html = item_obj.getString("desc_html");
				newItem.market_difficulty = item_obj.getString("difficulty");
				newItem.market_duration = item_obj.getString("duration");
				newItem.market_location = item_obj.getString("location");
				newItem.market_usercreated = item_obj.getBoolean("usercreated");

				JSONArray image_1 = item_obj.getJSONArray("image");

				// Where each image size sits depends on how many entries the array has. Arrays
				// with more than three entries use positions 3 and 2; shorter ones use 1 (0 when
				// there is only one) and 0.
				if (image_1.length() > 0){

					if(image_1.length() > 3){
						JSONObject img_normal = image_1.getJSONObject(3); //NORMAL
						newItem.market_photo_normal = img_normal.getString("image");

						JSONObject img_small = image_1.getJSONObject(2); //MINI
						newItem.market_photo_small = img_small.getString("mini");

						JSONObject img_mini = image_1.getJSONObject(2); //MINI
						newItem.market_photo_mini = img_mini.getString("mini");
					} else {

						// For example, an array of two entries gives the normal image from index 1
						// and the small and mini images from index 0.
						JSONObject img_normal = image_1.getJSONObject(image_1.length() > 1 ? 1 : 0); //NORMAL
						newItem.market_photo_normal = img_normal.getString("image");

						JSONObject img_small = image_1.getJSONObject(0); //MINI
						newItem.market_photo_small = img_small.getString("mini");

						JSONObject img_mini = image_1.getJSONObject(0); //MINI
						newItem.market_photo_mini = img_mini.getString("mini");
					}

				}

				JSONArray categories_array = item_obj.getJSONArray("categories");

				if (categories_array.length() > 0){

					JSONObject categories = categories_array.getJSONObject(0);
					newItem.categories_keyname = categories.getString("keyname");
					newItem.categories_title = categories.getString("title");
					newItem.categories_description = categories.getString("description");
					newItem.categories_count = categories.getString("count");
					newItem.categories_public = categories.getBoolean("public");

					JSONArray categories_images = categories.getJSONArray("image");

					if(categories_images.length() > 0){
						// Needs at least two entries, because index 1 is read below without a
						// length check. A one-entry array throws and ends the parse of the whole
						// page.
						JSONObject categories_images_thumb = categories_images.getJSONObject(0); //THUMB
						newItem.categories_photo_thumb = categories_images_thumb.getString("thumb");

						JSONObject categories_images_mini = categories_images.getJSONObject(1); //MINI
						newItem.categories_photo_mini = categories_images_mini.getString("mini");

						try {
							// Uses the "image" key at index 5 when present. Any exception, such as
							// a shorter array, falls back to the "normal" key at index 2.
							JSONObject img_normal_obj = categories_images.getJSONObject(5); //NORMAL
							newItem.categories_photo_normal = img_normal_obj.getString("image");
						} catch (Exception e) {
							JSONObject img_normal_obj = categories_images.getJSONObject(2); //NORMAL
							newItem.categories_photo_normal = img_normal_obj.getString("normal");
						}

						JSONObject categories_images_small = categories_images.getJSONObject(1); //SMALL
						newItem.categories_photo_small = categories_images_small.getString("mini");
					}

				}

				// get throws when "userstatus" is absent, which ends the whole parse. A value that
				// is neither an array nor an object leaves both fields unset.
				Object userstatusValue = item_obj.get("userstatus");

				if ((userstatusValue instanceof JSONArray)){

					// An array means the user has no status for this task.
					newItem.userstatus_id = null;
					newItem.userstatus_status = null;

				} else if ((userstatusValue instanceof JSONObject)) {

					// The object holds a single "id": "status" pair, read from its string form
					JSONObject userstatus = (JSONObject) userstatusValue;
					String strUserstatus = userstatus.toString();

					int abreChaves = strUserstatus.indexOf("{");
					strUserstatus = strUserstatus.substring(abreChaves, strUserstatus.length() - 1);
					int doisPontos = strUserstatus.indexOf(":");

					newItem.userstatus_id = strUserstatus.substring(abreChaves + 2, doisPontos - 1);
					newItem.userstatus_status = strUserstatus.substring(doisPontos + 2, strUserstatus.length() - 1);

				}

				// Only the first marketplace is read, and a present but empty array throws.
				if (!item_obj.isNull("marketplaces")){
					JSONArray market_array = item_obj.getJSONArray("marketplaces");

					JSONObject market = market_array.getJSONObject(0);
					newItem.market_id = market.getString("id");
					newItem.market_name = market.getString("name");
					newItem.market_blocked = market.getBoolean("blocked");
					newItem.market_name = market.getString("name");
					newItem.market_count = market.getString("count");
					newItem.market_unblock_url = market.getString("unblock_url");

				}

				if (!item_obj.isNull("brands")){
					JSONArray brands = item_obj.getJSONArray("brands");

					if (brands.length() > 0){
						// Only the first brand is read. The brand must have an "images" object
						// with a "small" entry.
						JSONObject brand_obj = brands.getJSONObject(0);
						newItem.brands_id = brand_obj.getString("id");
						newItem.brands_oficial = brand_obj.getString("oficial");
						newItem.brands_name = brand_obj.getString("name");

						JSONObject brands_images = brand_obj.getJSONObject("images");
						newItem.brands_images_small = brands_images.getString("small");
					}

				}

				array_ItensMarketplacesTasks.add(newItem);

			}

			// The step is the "limit" in the request. An empty page leaves the offset
			// where it was.
			if (items.length() > 0){
				offSet += SEVER_SIDE_BATCH_SIZE;
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}		

	}

	/**
	 * Acquire the reference for every view inside the ViewHolder
	 * object.
	 * @param holder
	 * @param convertView
	 */
	private void initViewHolderViews(ViewHolder holder, View convertView){
		holder.txtMarketTaskName = (TextView) convertView.findViewById(R.id.txtMarketTaskName);
		holder.imgPhoto = (ImageView) convertView.findViewById(R.id.imgTaskImage);
		holder.imgFlag = (ImageView) convertView.findViewById(R.id.img_status);
		holder.progress = (ProgressBar) convertView.findViewById(R.id.progressUserPhoto);
		
		holder.btnAdd = (Button) convertView.findViewById(R.id.btn_add_fast_todo);
		holder.btnMark = (Button) convertView.findViewById(R.id.btn_mark_fast_todo);
		holder.rlAdd = (RelativeLayout) convertView.findViewById(R.id.rl_add_fast_todo);
		holder.rlMark = (RelativeLayout) convertView.findViewById(R.id.rl_mark_fast_todo);
		holder.itemMarketTask = (RelativeLayout) convertView.findViewById(R.id.layoutItemMarketTask);
	}

	/**
	 * Assign the click behavior to the views of a row. Called
	 * from defineLayout when the row is bound.
	 * @param convertView
	 * @param position
	 * @param holder
	 * @param itens this is the object that is holding the data for populating the view.
	 */
	private void configureViewHolderViews(View convertView, final int position, final ViewHolder holder, final ItensMarketplacesTasks itens){
		// Listeners are set again on each bind, so the final fields point at the item currently
		// shown in this row.
		holder.imgPhoto.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent(MarketplacesTasksSearchMaterial.this, ActivityDetailTaskMaterial.class);
				intent.putExtra("MarketTask", true);
				
				// Falls back to the category's normal image when the task has no image of its own.
				if(itens.market_photo_normal != null){
					intent.putExtra("image", itens.market_photo_normal);
					
				}else{
					intent.putExtra("image", itens.categories_photo_normal);
					
				}
				intent.putExtra("title", itens.market_title);
				intent.putExtra("localization", itens.market_location);
				intent.putExtra("duration", itens.market_duration);
				intent.putExtra("desc", itens.market_description);
				intent.putExtra("deschtml", itens.market_desc_html);
				intent.putExtra("dificuldade", itens.market_difficulty);
				intent.putExtra("idTask", itens.id);
				intent.putExtra("number", itens.market_number);
				intent.putExtra("categoria", itens.categories_title);
				intent.putExtra("location", itens.market_location);
				intent.putExtra("duration", itens.market_duration);
				intent.putExtra("text", itens.market_description);
				intent.putExtra("userstatus_id", itens.userstatus_id);
				intent.putExtra("pos", position);
				intent.putExtra("parent", "TasksSearch");
				startActivity(intent);
				
			}
		});
		
		holder.btnAdd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				if (TysdoServices.isOnline(MarketplacesTasksSearchMaterial.this)){
					// Status and usertask id are passed as they were when the row was bound. The
					// 4006 branch of showAddTask decides from these values.
					showAddTask(holder, itens, session.getUsername(), String.valueOf(itens.market_id), 
							String.valueOf(itens.market_number), session.getToken(), itens.market_duration, itens.market_description, itens.market_location, "todo", false, itens.userstatus_status, itens.userstatus_id, holder.btnAdd);
				} else {

					TysdoServices.callInternetDialog(MarketplacesTasksSearchMaterial.this);

				}
			}
		});

		holder.btnMark.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				if (TysdoServices.isOnline(MarketplacesTasksSearchMaterial.this)){
					showAddTask(holder, itens, session.getUsername(), String.valueOf(itens.market_id), 
							String.valueOf(itens.market_number), session.getToken(), itens.market_duration, itens.market_description, itens.market_location, "done", true, itens.userstatus_status, itens.userstatus_id, holder.btnAdd);

				} else {

					TysdoServices.callInternetDialog(MarketplacesTasksSearchMaterial.this);

				}
			}
		});

		holder.rlAdd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				if (TysdoServices.isOnline(MarketplacesTasksSearchMaterial.this)){
					showAddTask(holder, itens, session.getUsername(), String.valueOf(itens.market_id), 
							String.valueOf(itens.market_number), session.getToken(), itens.market_duration, itens.market_description, itens.market_location, "todo", false, itens.userstatus_status, itens.userstatus_id, holder.btnAdd);
				} else {

					TysdoServices.callInternetDialog(MarketplacesTasksSearchMaterial.this);

				}
			}
		});

		holder.rlMark.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				if (TysdoServices.isOnline(MarketplacesTasksSearchMaterial.this)){
					showAddTask(holder, itens, session.getUsername(), String.valueOf(itens.market_id), 
							String.valueOf(itens.market_number), session.getToken(), itens.market_duration, itens.market_description, itens.market_location, "done", true, itens.userstatus_status, itens.userstatus_id, holder.btnAdd);

				} else {

					TysdoServices.callInternetDialog(MarketplacesTasksSearchMaterial.this);

				}
			}
		});

		holder.itemMarketTask.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent(MarketplacesTasksSearchMaterial.this, ActivityDetailTaskMaterial.class);
				intent.putExtra("MarketTask", true);
				
				if(itens.market_photo_normal != null){
					intent.putExtra("image", itens.market_photo_normal);
					
				}else{
					intent.putExtra("image", itens.categories_photo_normal);
					
				}
				intent.putExtra("title", itens.market_title);
				intent.putExtra("localization", itens.market_location);
				intent.putExtra("duration", itens.market_duration);
				intent.putExtra("desc", itens.market_description);
				intent.putExtra("deschtml", itens.market_desc_html);
				intent.putExtra("dificuldade", itens.market_difficulty);
				intent.putExtra("idTask", itens.id);
				intent.putExtra("number", itens.market_number);
				intent.putExtra("categoria", itens.categories_title);
				intent.putExtra("location", itens.market_location);
				intent.putExtra("duration", itens.market_duration);
				intent.putExtra("text", itens.market_description);
				intent.putExtra("userstatus_id", itens.userstatus_id);
				intent.putExtra("pos", position);
				intent.putExtra("parent", "TasksSearch");
				startActivity(intent);
				
			}
			
		});
	}

	/**
	 * Fills a row from the adapter item at position and wires its listeners. A null item leaves
	 * the row as it was.
	 */
	public void defineLayout(View convertView, final int position,	ViewHolder holder) {
		final ItensMarketplacesTasks itens = (ItensMarketplacesTasks) demoListAdapter.getItem(position);

		if(itens!=null)
		{
			configureViewHolderViews(convertView, position, holder, itens);

			holder.txtMarketTaskName.setText(itens.market_title);
			
			// Uses the task's mini image, or the category's mini image when the task has none.
			ImageUtil.loadUrlImageWithCallback(MarketplacesTasksSearchMaterial.this, 
					itens.market_photo_mini != null ? itens.market_photo_mini : itens.categories_photo_mini, holder.imgPhoto, holder.progress);

			if (itens.userstatus_status != null){

				holder.imgFlag.setVisibility(View.VISIBLE);

				// A done task hides both buttons. Any other status keeps only the mark button and
				// shows the to-do flag.
				if (itens.userstatus_status.equalsIgnoreCase("done")){

					holder.rlAdd.setVisibility(View.GONE);
					holder.rlMark.setVisibility(View.GONE);
					holder.imgFlag.setImageDrawable(getResources().getDrawable(R.drawable.feito_flag_big));

				} else {
					holder.rlAdd.setVisibility(View.GONE);
					holder.rlMark.setVisibility(View.VISIBLE);
					holder.imgFlag.setImageDrawable(getResources().getDrawable(R.drawable.quero_flag_big));

				}

			} else {

				holder.imgFlag.setVisibility(View.GONE);
				holder.rlAdd.setVisibility(View.VISIBLE);
				// btnAdd is made visible again here, because a successful add hides it and the row
				// may be recycled.
				holder.btnAdd.setVisibility(View.VISIBLE);
				holder.rlMark.setVisibility(View.VISIBLE);

			}


		}
	}

	/**
	 * Instances of this class has references to the views inside the
	 * row, optimizing the way that we load and recycle listViews entries.
	 *
	 */
	private static class ViewHolder{
		TextView txtMarketTaskName;
		ImageView imgPhoto;
		ImageView imgFlag;
		ProgressBar progress;
		
		Button btnAdd;
		Button btnMark;
		
		RelativeLayout rlAdd;
		RelativeLayout rlMark;
		RelativeLayout itemMarketTask;
		
	}

	/**
	 * Runs AddTask for one row, and handles the result on the UI thread by its numeric code. Later
	 * steps depend on that code: staying on to-do, chaining EditTask to mark done, logging off, or
	 * showing a message. Any other code only re-enables the controls.
	 */
	private void showAddTask(final ViewHolder holder, final ItensMarketplacesTasks itens, String userName, String idTask, String number, final String auth_token, String duration, final String text,
			final String location, final String status, final boolean markAsDone, final String userstatus, final String userstatusId, final View view) {
		AddTask task = new AddTask(false, MarketplacesTasksSearchMaterial.this, userName, idTask, number, auth_token, duration, text,
				location, status) {
			@Override
			protected void onPreExecute() {
				// Disables all four add and mark controls while the request runs, so a second tap
				// cannot start another request.
				holder.rlAdd.setEnabled(false);
				holder.rlMark.setEnabled(false);
				holder.btnAdd.setEnabled(false);
				holder.btnMark.setEnabled(false);
				super.onPreExecute();
			}

			@Override
			protected void onPostExecute(String result) {
				// The controls are enabled again before the code is examined, so they come back
				// for every code.
				super.onPostExecute(result);
				
				holder.rlAdd.setEnabled(true);
				holder.rlMark.setEnabled(true);
				holder.btnAdd.setEnabled(true);
				holder.btnMark.setEnabled(true);
				
				int codeStatus = TysdoServices.onlyCode(result);
				
				DateTime now = new DateTime();
				String strNow = now.toString();
				
				// DateTime.toString gives an ISO string with year, month and day at 0-3, 5-6 and
				// 8-9. They are rearranged as day.month.year for EditTask.
				String date = strNow.substring(8, 10) + "." + strNow.substring(5, 7) + "." + strNow.substring(0, 4);

				switch (codeStatus) {

				case 1007:
			            
					// The new usertask id is stored on the item, so later detail screens receive
					// it.
					itens.userstatus_id = TysdoServices.onlyUsertaskId(result);
					
					if (markAsDone){

						// Marking done takes a second request. The task is first added, then
						// edited to the "done" status with the new id.
						showEditTask(holder, itens, auth_token, session.getUsername(), 
								TysdoServices.onlyUsertaskId(result), status, date, text, location, view);

						
					} else {
						
						// Aqui vou lidar com a splash na act atual
						Utils.showAppMsg(MarketplacesTasksSearchMaterial.this, getResources().getString(R.string.msg_todo), R.color.todo, R.layout.sticky_todo);
						holder.btnAdd.setVisibility(View.GONE);

						itens.userstatus_status = "todo";
						
						
					}
					
		        	demoListAdapter.notifyDataSetChanged();
		        	

					break;

				case 2015:
					// When the session is logged in it is logged off and the initial screen is
					// opened. The tab host is finished in both cases.
					if (session.getLogged()) {
						session.setLogged(false);
						session.userLoggOff();
						Intent intent = new Intent(MarketplacesTasksSearchMaterial.this, ActivityInicial.class);
						startActivity(intent);
						ActivityTabHostMaterial.finishView();
					} else {
						ActivityTabHostMaterial.finishView();
					}

					break;

				case 4000:
					Toast.makeText(MarketplacesTasksSearchMaterial.this, getResources().getString(R.string.likeTaskInexistente), Toast.LENGTH_SHORT).show();
					break;

				case 4001:
					Toast.makeText(MarketplacesTasksSearchMaterial.this, getResources().getString(R.string.likeTaskIdInvalid), Toast.LENGTH_SHORT).show();
					break;

				case 4006:
					
					// This branch uses the status captured when the row was bound. Nothing happens
					// for it when that status is empty.
					if(Utils.validateString(userstatus)){
						
						if (markAsDone){

							if (!userstatus.equalsIgnoreCase("done")){

								// An existing to-do entry is moved to done with its known usertask
								// id, with no new add.
								showEditTask(holder, itens, auth_token, session.getUsername(), 
										userstatusId, status, date, text, location, view);
								
							}else{
								
								Utils.showAppMsg(MarketplacesTasksSearchMaterial.this, getResources().getString(R.string.marketJaMark), R.color.done, R.layout.sticky_done);
								
							}

						}else{
							
							if(userstatus.equalsIgnoreCase("todo")){
								
								Utils.showAppMsg(MarketplacesTasksSearchMaterial.this, getResources().getString(R.string.marketJaAdd), R.color.todo, R.layout.sticky_todo);

							}else if(userstatus.equalsIgnoreCase("done")){
								
								Utils.showAppMsg(MarketplacesTasksSearchMaterial.this, getResources().getString(R.string.marketJaMark), R.color.done, R.layout.sticky_done);

								
							}
							
						}
						
					}

					demoListAdapter.notifyDataSetChanged();

					break;

				}
			}

		};

		task.execute();

	}

	/**
	 * Runs EditTask to set a usertask's status, using the date built in showAddTask. It disables
	 * the row's controls while the request runs and enables them again when it ends. Only code
	 * 1008 changes the item. Any other code is logged.
	 */
	private void showEditTask(final ViewHolder holder, final ItensMarketplacesTasks itens, String auth_token, final String userName, String idTask, String status, final String date, final String text,
			final String location, final View view) {
		
		EditTask task = new EditTask(MarketplacesTasksSearchMaterial.this, auth_token, userName, idTask, status, date, text, location, false) {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				
				holder.rlAdd.setEnabled(false);
				holder.rlMark.setEnabled(false);
				holder.btnAdd.setEnabled(false);
				holder.btnMark.setEnabled(false);
			}
			
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				
				holder.rlAdd.setEnabled(true);
				holder.rlMark.setEnabled(true);
				holder.btnAdd.setEnabled(true);
				holder.btnMark.setEnabled(true);

				AppLogUtil.i("JSON_DETAIL", result);

				int codeStatus = TysdoServices.onlyCode(result);
				switch (codeStatus) {

				case 1008:
					
					Appboy.getInstance(MarketplacesTasksSearchMaterial.this).logCustomEvent("Mark as Done");
					
					Utils.showAppMsg(MarketplacesTasksSearchMaterial.this, getResources().getString(R.string.msg_done), R.color.done, R.layout.sticky_done);
					
					// Both buttons are hidden at once, and the status "done" makes later binds of
					// this row hide them too.
					holder.rlAdd.setVisibility(View.GONE);
					holder.rlMark.setVisibility(View.GONE);
					
					itens.userstatus_status = "done";
					
					demoListAdapter.notifyDataSetChanged();

					break;

				default:
					// On failure the item keeps its previous status, so the row still offers the
					// mark button.
					AppLogUtil.i("EDIT_TASK", "deu erro " + result);	
			}
			}
		};

		task.execute();

	}
	
	
}
