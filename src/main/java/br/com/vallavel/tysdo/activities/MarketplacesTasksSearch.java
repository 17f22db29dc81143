/*
 * Shows a searchable, endlessly scrolling list of marketplace tasks and lets the user add each
 * task as a to-do or mark it done. Each edit in the search box posts a delayed message, and only
 * the last pending one resets paging and asks the adapter for a page. The adapter's onScrollNext
 * runs an AsyncTask that posts to the search endpoint with query, offset and limit. getMarketData
 * parses the reply into the shared list and advances offSet, and the task hands the page to the
 * adapter. Rows are bound through defineLayout and configureViewHolderViews, whose buttons run
 * showAddTask, which may chain into showEditTask. searchId, offSet and the item list are shared
 * with background tasks under the activity's monitor, and initVariables must run before the
 * adapter or handler is used.
 */
package br.com.vallavel.tysdo.activities;

import br.com.vallavel.tysdo.constants.ConstantsTysdo;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

/**
 * The lint suppression covers the views inflated here with a null parent: the loading footer and
 * each list row.
 */
@SuppressLint("InflateParams") 
public class MarketplacesTasksSearch extends ActivityBase {

	/**
	 * Page size. The request's "limit" and the offSet step in getMarketData
	 * use it. A page with fewer items than this ends the list.
	 */
	protected static final int SEVER_SIDE_BATCH_SIZE = 20;

	/**
	 * A click hides this button and the logo and shows the search box; onCreate clicks it in code
	 * so the box is open from the start.
	 */
	protected RelativeLayout btnSearch;

	protected ImageView imgLogo;

	/**
	 * Shown or hidden after each page according to count.
	 */
	private InfiniteScrollListView demoListView;

	/**
	 * Last submitted search, with spaces already turned into %20; the background task reads it
	 * when building the URL, so the first page loaded from onCreate searches with the empty
	 * string.
	 */
	private String query = "";

	/**
	 * Static scratch list: getMarketData replaces it with the parsed page, the background task
	 * copies it out and clears it, and a new search clears it too; all three do so while holding
	 * the activity's lock.
	 */
	private static ArrayList<ItensMarketplacesTasks> array_ItensMarketplacesTasks;

	private TysdoSession session;
	
	/**
	 * Created in initVariables; onCreate attaches it to the list only after that call.
	 */
	public static ListAdapterMarketplacesTasks demoListAdapter;
	
	public ItensMarketplacesTasks ItensMarketplacesTasks;
	
	/**
	 * initViews runs after initVariables and inflates this again, so the footer given to the list
	 * in onCreate is the one from initViews.
	 */
	protected View loading;

	protected InfiniteScrollListView.LoadingMode loadingMode = InfiniteScrollListView.LoadingMode.SCROLL_TO_BOTTOM;

	/**
	 * Total taken from the "count" field of the last parsed reply; 0 hides the list after a page
	 * arrives.
	 */
	private int count;

	private EditText edt_search;

	private RelativeLayout edtContainer;

	private RelativeLayout btnClose;

	/**
	 * initVariables replaces this with a Handler subclass before configureViews adds the text
	 * listener, and the listener reads the field when it fires, so delayed posts reach that
	 * subclass.
	 */
	private Handler handler = new Handler();

	/**
	 * Offset of the next page to request: 0 for a new search, advanced by SEVER_SIDE_BATCH_SIZE
	 * per non-empty page, e.g. 0, 20, 40. While it is 0 the full-screen loadingLayout is shown.
	 */
	private int offSet = 0;
	/**
	 * Generation number of the current search; each page request captures it, and a result whose
	 * captured value no longer matches is dropped.
	 */
	private int searchId = 0;
	
	/**
	 * Number of search-box edits whose delayed message has not yet been handled.
	 */
	private int mauricio_count = 0;
	
	/**
	 * Shown only while the first page of a search is loading; later pages use the footer view
	 * instead.
	 */
	private LinearLayout loadingLayout;

	@Override
	protected void configureActionBar() {
		super.configureActionBar();
		// Together with the next line, turns on the home button as an up affordance.
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setIcon(getResources().getDrawable(R.drawable.fundo));
		// 16 = DISPLAY_SHOW_CUSTOM
		getSupportActionBar().setDisplayOptions(16);
		getSupportActionBar().setCustomView(R.layout.actionbar_task_search);
	}

	/**
	 * Set in onStart when a new session is opened; onResume consumes it so slideups are refreshed
	 * once per new session, not on every resume.
	 */
	private boolean mRefreshData = false;

	@Override
	public void onStart() {
		super.onStart();
		boolean newSession = Appboy.getInstance(this).openSession(this);
		Tracker easyTracker = EasyTracker.getInstance(this);
		// Sets the screen name for the tracker and then sends an app-view hit with it.
		easyTracker.set("&cd", "Screen: Marketplace List");
		easyTracker.send(MapBuilder.createAppView().build());
		if (newSession) {
			mRefreshData = true;
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// Closes the session opened in onStart, keeping the two calls paired across start and
		// stop.
		Appboy.getInstance(this).closeSession(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registered here and unregistered in onPause, so slideups only show while this screen is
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
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_marketplace_tasks_search);

		// Order matters: initVariables builds the handler, list and adapter, initViews finds the
		// views, and configureViews wires listeners that use both.
		initVariables();
		initViews();
		configureViews();

		btnSearch.performClick();

		demoListView.setLoadingMode(loadingMode);
		demoListView.setLoadingView(loading);
		demoListView.setAdapter(demoListAdapter);
		// Requests the first page at once, using the empty query.
		demoListAdapter.onScrollNext();
	}

	protected void initViews() {

		loading = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.loading_view_demo, null);

		btnSearch = (RelativeLayout) findViewById(R.id.btnSearch);
		demoListView = (InfiniteScrollListView) findViewById(R.id.listMarket);
		edt_search = (EditText) findViewById(R.id.searchBox);
		btnClose = (RelativeLayout) findViewById(R.id.btnClose);
		edtContainer = (RelativeLayout) findViewById(R.id.edtSearchContainer);

		imgLogo = (ImageView) findViewById(R.id.logo);
		loadingLayout = (LinearLayout) findViewById(R.id.loadingLayout);
	}
	
	protected void configureViews() {

		// Clearing the text also fires afterTextChanged, so the close button starts a new, empty
		// search two seconds later.
		btnClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				edt_search.setText("");
			}
		});

		btnSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				btnSearch.setVisibility(View.GONE);
				edtContainer.setVisibility(View.VISIBLE);
				imgLogo.setVisibility(View.GONE);
			}
		});

		// Debounce, e.g. typing "car" quickly: three edits raise the counter to 3, and their
		// messages arrive two seconds after each edit. The first two bring it down to 2 and 1, and
		// only the third, at 0, searches.
		edt_search.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

				mauricio_count++;

				// a null runnable makes the handler call handleMessage after the delay
				handler.postDelayed(null, 2000);
			}
		});
	}
	
	protected void initVariables() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				mauricio_count--;

				// only the last pending edit triggers the search
				if (mauricio_count == 0) {

					// Hides the keyboard once the search is actually submitted, not on each
					// keystroke.
					MyUtils.hideKeyboard(getApplicationContext(), edt_search);

					String searchString = edt_search.getText().toString();

					// Spaces are encoded by hand: "red car" becomes "red%20car". Every other
					// character is URL-encoded when the URL is built.
					if (edt_search.getText().toString().contains(" ")) {
						searchString = edt_search.getText().toString().replace(" ", "%20");
					}
					
					// The background task parses under the same lock, so a page in flight either
					// finishes before this reset or sees the new searchId and returns null without
					// touching the list or offSet.
					synchronized (MarketplacesTasksSearch.this) {
						searchId++;
						offSet = 0;
						array_ItensMarketplacesTasks.clear();
					}
					// The adapter is cleared on the UI thread, outside the lock, before the new
					// query is stored and loaded.
					demoListAdapter.clearEntries();
					query = searchString;
					demoListAdapter.onScrollNext();
				}
			};
		};
		array_ItensMarketplacesTasks = new ArrayList<ItensMarketplacesTasks>();
		session = new TysdoSession(this);
		offSet = 0;
		loading = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.loading_view_demo, null);
				
		// The listener supplies both the paging logic (onScrollNext) and the row views
		// (getInfiniteScrollListView).
		demoListAdapter = new ListAdapterMarketplacesTasks(getApplicationContext(), new ListAdapterMarketplacesTasks.NewPageListener() {

			@Override
			public void onScrollNext() {
				// When offline, no request is made and a connection dialog is shown instead.
				if (TysdoServices.isOnline(MarketplacesTasksSearch.this)) {
					// Captured on the UI thread before the task starts so doInBackground and
					// onPostExecute can both compare it with the current searchId.
					final int taskSearchId = searchId;
					new AsyncTask<Void, Void, List<ItensMarketplacesTasks>>() {

						@Override
						protected void onPreExecute() {
							demoListAdapter.lock();
							if(offSet == 0){
								loadingLayout.setVisibility(View.VISIBLE);
							}
						}

						@Override
						protected List<ItensMarketplacesTasks> doInBackground( Void... params) {

							List<ItensMarketplacesTasks> result = new ArrayList<ItensMarketplacesTasks>();

							// Uri.encode leaves '%' unescaped, so the %20 added by the handler
							// reaches the server as is; e.g. "red car" is sent as red%20car, not
							// red%2520car. offSet is read here outside the lock.
							String url = ConstantsTysdo.URL + "/tasks/search.json?query="
									+ Uri.encode(query, "%")
									+ "&offset="
									+ offSet
									+ "&limit="
									+ SEVER_SIDE_BATCH_SIZE;

							List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(1);
							// The session token travels as a POST parameter, not in the URL.
							nameValuePair.add(new BasicNameValuePair("auth_token", session.getToken()));

							// The reply is read afterwards from the static TysdoServices.aux
							// rather than from a return value.
							TysdoServices.postRequest(url, nameValuePair);
							synchronized (MarketplacesTasksSearch.this) {
							// A newer search has reset paging, so this page belongs to an old query.
							if (taskSearchId != searchId)
								return null;
							// Replaces array_ItensMarketplacesTasks with the parsed page and
							// advances offSet when the page is not empty.
							getMarketData(TysdoServices.aux);

							// Copies at most SEVER_SIDE_BATCH_SIZE items, then clears the scratch
							// list so the next page starts empty.
							for (int i = 0; i < SEVER_SIDE_BATCH_SIZE && array_ItensMarketplacesTasks.size() > 0 && i < array_ItensMarketplacesTasks.size(); i++) {
								result.add(array_ItensMarketplacesTasks.get(i));
							}
							array_ItensMarketplacesTasks.clear();

							return result;
							}
						}

						@Override
						protected void onPostExecute( List<ItensMarketplacesTasks> result) {
							// A page of an older query leaves the current list untouched.
							if (taskSearchId != searchId)
								return;
							// A short page ends the list, e.g. 7 items calls notifyEndOfList,
							// while exactly 20 calls notifyHasMore so the next scroll asks for the
							// following offset; null or empty also ends the list.
							if (!isCancelled() && result != null && !result.isEmpty()) {
								demoListAdapter.addEntriesToBottom(result);
								if (result.size() < SEVER_SIDE_BATCH_SIZE) {
									demoListAdapter.notifyEndOfList();
								} else {
									demoListAdapter.notifyHasMore();
								}
							} else {
								demoListAdapter.notifyEndOfList();
								loadingLayout.setVisibility(View.GONE);
							}
							// Uses the server's total from the last reply, not the number of rows
							// shown.
							if (count == 0) {
								demoListView.setVisibility(View.GONE);
							} else {
								demoListView.setVisibility(View.VISIBLE);
							}
							// Hidden on every path through onPostExecute that gets past the
							// stale-result check, whether or not items arrived.
							loadingLayout.setVisibility(View.GONE);
						}

						@Override
						protected void onCancelled() {

							demoListAdapter.notifyEndOfList();
							loadingLayout.setVisibility(View.GONE);
						}

					}.execute();
				} else {
					TysdoServices.callInternetDialog(MarketplacesTasksSearch.this);
				}
			}


			@Override
			public View getInfiniteScrollListView(int position, View convertView, ViewGroup parent) {
				// Only positions inside the adapter get a bound row; otherwise convertView is
				// returned unchanged.
				if (demoListAdapter.getCount() > 0 && position <= demoListAdapter.getCount() - 1) {

					ViewHolder holder = null;
					// Reuses the holder stored in a recycled row's tag, so the child views are
					// looked up only once per inflated row.
					if (convertView == null) {

						convertView = ((LayoutInflater) getSystemService( LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_marketplacetasks, null);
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
	
	/**
	 * Parses one search reply: "count" sets the total, and each entry of "items" becomes an
	 * ItensMarketplacesTasks in a new list. A JSONException on item k stops parsing, keeps the k
	 * items already added and skips the offSet step.
	 */
	public void getMarketData(String resposta) {
		try {

			ItensMarketplacesTasks newItem;
			JSONObject jObj = new JSONObject(resposta);
			// The total arrives as a string and is parsed to int.
			count = Integer.parseInt(jObj.getString("count"));

			JSONArray items = jObj.getJSONArray("items");
			// Assigns a fresh list instead of clearing the old one; the caller reads the field
			// again after this returns.
			array_ItensMarketplacesTasks = new ArrayList<ItensMarketplacesTasks>();

			for (int i = 0; i < items.length(); i++) {
				newItem = new ItensMarketplacesTasks();
				JSONObject item_obj = items.getJSONObject(i);

				newItem.market_number = item_obj.getString("number");
				newItem.market_title = item_obj.getString("title");
				newItem.market_description = item_obj.getString("description");
				newItem.market_desc_html = item_obj.getString("desc_html");
				newItem.market_difficulty = item_obj.getString("difficulty");
				newItem.market_duration = item_obj.getString("duration");
				newItem.market_location = item_obj.getString("location");
				newItem.market_usercreated = item_obj.getBoolean("usercreated");

				JSONArray image_1 = item_obj.getJSONArray("image");
				// With more than three images, index 3 holds "image" and index 2 holds "mini".
				// Otherwise index 1 (index 0 when there is only one) holds "image" and index 0
				// holds "mini". Small and mini both read the same entry.
				if (image_1.length() > 0) {
					if (image_1.length() > 3) {
						JSONObject img_normal = image_1.getJSONObject(3);
						newItem.market_photo_normal = img_normal.getString("image");

						JSONObject img_small = image_1.getJSONObject(2);
						newItem.market_photo_small = img_small.getString("mini");

						JSONObject img_mini = image_1.getJSONObject(2); 
						newItem.market_photo_mini = img_mini.getString("mini");

					} else {
						JSONObject img_normal = image_1.getJSONObject(image_1.length() > 1 ? 1 : 0);
						newItem.market_photo_normal = img_normal.getString("image");

						JSONObject img_small = image_1.getJSONObject(0);
						newItem.market_photo_small = img_small.getString("mini");

						JSONObject img_mini = image_1.getJSONObject(0);
						newItem.market_photo_mini = img_mini.getString("mini");
					}

				}
				// Only the first category is used; an empty array leaves all category fields
				// unset.
				JSONArray categories_array = item_obj.getJSONArray("categories");
				if (categories_array.length() > 0) {
					JSONObject categories = categories_array.getJSONObject(0);
					newItem.categories_keyname = categories.getString("keyname");
					newItem.categories_title = categories.getString("title");
					newItem.categories_description = categories.getString("description");
					newItem.categories_count = categories.getString("count");
					newItem.categories_public = categories.getBoolean("public");
					JSONArray categories_images = categories.getJSONArray("image");
					
					
					// Thumb comes from index 0, and mini and small both come from index 1. Normal
					// comes from index 5's "image" if reading it succeeds, otherwise from index
					// 2's "normal".
					if (categories_images.length() > 0) {
						JSONObject categories_images_thumb = categories_images.getJSONObject(0);
						newItem.categories_photo_thumb = categories_images_thumb.getString("thumb");

						JSONObject categories_images_mini = categories_images.getJSONObject(1);
						newItem.categories_photo_mini = categories_images_mini.getString("mini");
						try{
							JSONObject img_normal_obj = categories_images.getJSONObject(5);
							newItem.categories_photo_normal = img_normal_obj.getString("image");
						}catch(Exception e){
							JSONObject img_normal_obj = categories_images.getJSONObject(2);
							newItem.categories_photo_normal = img_normal_obj.getString("normal");
						}
						JSONObject categories_images_small = categories_images.getJSONObject(1);
						newItem.categories_photo_small = categories_images_small.getString("mini");
					}
					
				}
				
				// A JSONArray here means the user has no status for the task and leaves both
				// fields null; an object carries the user's task id and status.
				Object userstatusValue = item_obj.get("userstatus");

				if (userstatusValue instanceof JSONArray) {
					newItem.userstatus_id = null;

					newItem.userstatus_status = null;

				} else if (userstatusValue instanceof JSONObject) {

					// the object holds a single "id":"status" pair
					JSONObject userstatus = (JSONObject) userstatusValue;
					String strUserstatus = userstatus.toString();
					int abreChaves = strUserstatus.indexOf("{");
					strUserstatus = strUserstatus.substring(abreChaves,
							(strUserstatus.length() - 1));
					int doisPontos = strUserstatus.indexOf(":");
					newItem.userstatus_id = strUserstatus.substring(
							abreChaves + 2, doisPontos - 1);

					newItem.userstatus_status = strUserstatus.substring(
							doisPontos + 2, strUserstatus.length() - 1);
				}
				
				// isNull is true for a missing key or JSON null, so either leaves the marketplace
				// fields unset; otherwise only the first entry is read.
				if (!item_obj.isNull("marketplaces")) {
					JSONArray market_array = item_obj
							.getJSONArray("marketplaces");
					JSONObject market = market_array.getJSONObject(0);

					newItem.market_id = market.getString("id");

					newItem.market_name = market.getString("name");
					newItem.market_blocked = market.getBoolean("blocked");
					newItem.market_name = market.getString("name");
					newItem.market_count = market.getString("count");
					newItem.market_unblock_url = market.getString("unblock_url");
					
				}
	
				// Only the first brand is read, and its images object must hold a "small" entry.
				if (!item_obj.isNull("brands")) {
					JSONArray brands = item_obj.getJSONArray("brands");
					if (brands.length() > 0) {
						JSONObject brand_obj = brands.getJSONObject(0);

						newItem.brands_id = brand_obj.getString("id");
						newItem.brands_oficial = brand_obj.getString("oficial");
						newItem.brands_name = brand_obj.getString("name");
						JSONObject brands_images = brand_obj
								.getJSONObject("images");
						newItem.brands_images_small = brands_images
								.getString("small");

					}
				} 
				array_ItensMarketplacesTasks.add(newItem);
			}
			// An empty page leaves offSet where it is, so asking again would repeat the same
			// offset.
			if (items.length() > 0)
				offSet = offSet + SEVER_SIDE_BATCH_SIZE;
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Holds a row's child views; it is stored in the row's tag and reused when the row is
	 * recycled.
	 */
	private static class ViewHolder {

		TextView txtMarketTaskName;
		RelativeLayout itemMarketTask;
		ImageView imgPhoto;
		ImageView imgFlag;
		ProgressBar progress;
		Button btnAdd;
		Button btnMark;
		RelativeLayout rlAdd;
		RelativeLayout rlMark;
	}

	private void initViewHolderViews(ViewHolder holder, View convertView) {
		holder.txtMarketTaskName = (TextView) convertView
				.findViewById(R.id.txtMarketTaskName);

		holder.imgPhoto = (ImageView) convertView
				.findViewById(R.id.imgTaskImage);
		
		holder.imgFlag = (ImageView) convertView.findViewById(R.id.img_status);
		holder.progress = (ProgressBar) convertView
				.findViewById(R.id.progressUserPhoto);

		holder.btnAdd = (Button) convertView
				.findViewById(R.id.btn_add_fast_todo);

		holder.btnMark = (Button) convertView
				.findViewById(R.id.btn_mark_fast_todo);

		holder.rlAdd = (RelativeLayout) convertView
				.findViewById(R.id.rl_add_fast_todo);
		
		holder.rlMark = (RelativeLayout) convertView
				.findViewById(R.id.rl_mark_fast_todo);
		holder.itemMarketTask = (RelativeLayout) convertView
				.findViewById(R.id.layoutItemMarketTask);
	}


	private void configureViewHolderViews(View convertView, final int position,
			final ViewHolder holder, final ItensMarketplacesTasks itens) {

		holder.imgPhoto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(MarketplacesTasksSearch.this,
						ActivityDetailTaskMaterial.class);
				intent.putExtra("MarketTask", true);
				// Falls back to the category's normal image when the task has none.
				if (itens.market_photo_normal != null) {
					intent.putExtra("image", itens.market_photo_normal);
				} else {
					intent.putExtra("image", itens.categories_photo_normal);
				}
				intent.putExtra("title", itens.market_title);
				intent.putExtra("localization", itens.market_location);
				intent.putExtra("duration", itens.market_duration);
				intent.putExtra("desc", itens.market_description);
				intent.putExtra("deschtml", itens.market_desc_html);
				intent.putExtra("dificuldade", itens.market_difficulty);
				intent.putExtra("idTask", itens.market_id);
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
			public void onClick(View v) {
				if (TysdoServices.isOnline(MarketplacesTasksSearch.this)) {
					
					// Every one of the four buttons passes holder.btnAdd as the view argument.
					showAddTask(holder, itens, session.getUsername(), String
							.valueOf(itens.market_id),
							String.valueOf(itens.market_number), session
									.getToken(), itens.market_duration,
							itens.market_description, itens.market_location,
							"todo", false, itens.userstatus_status,
							itens.userstatus_id, holder.btnAdd); 
				} else {
					TysdoServices.callInternetDialog(MarketplacesTasksSearch.this);
				}
			}
		});

		holder.btnMark.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (TysdoServices.isOnline(MarketplacesTasksSearch.this)) {
					showAddTask(holder, itens, session.getUsername(), String
							.valueOf(itens.market_id),
							String.valueOf(itens.market_number), session.getToken(),
							itens.market_duration, itens.market_description,
							itens.market_location, "done", true,
							itens.userstatus_status, itens.userstatus_id,
							holder.btnAdd);
				} else {
					TysdoServices.callInternetDialog(MarketplacesTasksSearch.this);
				}
			}
		});

		holder.rlAdd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (TysdoServices.isOnline(MarketplacesTasksSearch.this)) {
					showAddTask(holder, itens, session.getUsername(), String
							.valueOf(itens.market_id),
							String.valueOf(itens.market_number), session.getToken(),
							itens.market_duration, itens.market_description,
							itens.market_location, "todo", false,
							itens.userstatus_status, itens.userstatus_id,
							holder.btnAdd);
				} else {
					TysdoServices.callInternetDialog(MarketplacesTasksSearch.this);
				}
			}
		});

		holder.rlMark.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (TysdoServices.isOnline(MarketplacesTasksSearch.this)) {
					showAddTask(holder, itens, session.getUsername(), String
							.valueOf(itens.market_id),
							String.valueOf(itens.market_number), session.getToken(),
							itens.market_duration, itens.market_description,
							itens.market_location, "done", true,
							itens.userstatus_status, itens.userstatus_id,
							holder.btnAdd);
				} else {
					TysdoServices.callInternetDialog(MarketplacesTasksSearch.this);
				}
			}
		});

		holder.itemMarketTask.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(MarketplacesTasksSearch.this,
						ActivityDetailTaskMaterial.class);
				intent.putExtra("MarketTask", true);
				if (itens.market_photo_normal != null) {
					intent.putExtra("image", itens.market_photo_normal);
				} else {
					intent.putExtra("image", itens.categories_photo_normal);
				}
				intent.putExtra("title", itens.market_title);
				intent.putExtra("localization", itens.market_location);
				intent.putExtra("duration", itens.market_duration);
				intent.putExtra("desc", itens.market_description);
				intent.putExtra("deschtml", itens.market_desc_html);
				intent.putExtra("dificuldade", itens.market_difficulty);
				intent.putExtra("idTask", itens.market_id);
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
	 * Binds a row in one of three states. With no status, add and mark are shown and the flag
	 * hidden. With "done", both are hidden and the done flag shown. Any other status shows only
	 * mark with the want flag. Each branch sets every visibility it depends on because rows are
	 * recycled.
	 */
	public void defineLayout(View convertView, final int position,
			ViewHolder holder) {
		final ItensMarketplacesTasks itens = (ItensMarketplacesTasks) demoListAdapter
				.getItem(position);

		if (itens != null) {
			configureViewHolderViews(convertView, position, holder, itens);

			holder.txtMarketTaskName.setText(itens.market_title);

			// Uses the task's mini image, or the category's mini image when the task has none.
			String url = itens.market_photo_mini != null ? itens.market_photo_mini : itens.categories_photo_mini;
			ImageUtil.loadUrlImageWithCallback(MarketplacesTasksSearch.this, url, holder.imgPhoto, holder.progress);

			if (itens.userstatus_status != null) {
				holder.imgFlag.setVisibility(View.VISIBLE);
				if (itens.userstatus_status.equalsIgnoreCase("done")) {
					holder.rlAdd.setVisibility(View.GONE);
					holder.rlMark.setVisibility(View.GONE);
					holder.imgFlag.setImageDrawable(getResources().getDrawable(
							R.drawable.feito_flag_big));
				} else {
					holder.rlAdd.setVisibility(View.GONE);
					holder.rlMark.setVisibility(View.VISIBLE);
					holder.imgFlag.setImageDrawable(getResources().getDrawable(
							R.drawable.quero_flag_big));
				}
			} else {
				holder.imgFlag.setVisibility(View.GONE);
				holder.rlAdd.setVisibility(View.VISIBLE);
				holder.btnAdd.setVisibility(View.VISIBLE);
				holder.rlMark.setVisibility(View.VISIBLE);
			}

		}
	}	

	/**
	 * Runs AddTask with the row's buttons disabled and re-enables them when it ends. Code 1007
	 * (created) stores the new usertask id and then either chains into showEditTask or marks the
	 * item as to-do. Code 2015 logs the user off, 4000 and 4001 show toasts, 4006 reacts to the
	 * status already known, and any other code only re-enables the buttons.
	 */
	private void showAddTask(final ViewHolder holder,
			final ItensMarketplacesTasks itens, String userName, String idTask,
			String number, final String auth_token, String duration,
			final String text, final String location, final String status,
			final boolean markAsDone, final String userstatus,
			final String userstatusId, final View view) {
		AddTask task = new AddTask(false, this, userName, idTask, number,
				auth_token, duration, text, location, status) {
			@Override
			protected void onPreExecute() {
				holder.rlAdd.setEnabled(false);
				holder.rlMark.setEnabled(false);
				holder.btnAdd.setEnabled(false);
				holder.btnMark.setEnabled(false);
				// The buttons are disabled before the base class runs its own setup.
				super.onPreExecute();
			};

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				holder.rlAdd.setEnabled(true);
				holder.rlMark.setEnabled(true);
				holder.btnAdd.setEnabled(true);
				holder.btnMark.setEnabled(true);
				int codeStatus = TysdoServices.onlyCode(result); 
				DateTime now = new DateTime();
				String strNow = now.toString();
				// dd.MM.yyyy
				String date = strNow.substring(8, 10) + "."
						+ strNow.substring(5, 7) + "."
						+ strNow.substring(0, 4);
				switch (codeStatus) {
				case 1007:
					// The id is stored on the item so later detail screens and edits can refer to
					// the created usertask.
					itens.userstatus_id = TysdoServices.onlyUsertaskId(result);
					if (markAsDone) {
						showEditTask(holder, itens, auth_token, session.getUsername(),
								TysdoServices.onlyUsertaskId(result), status, date, text,
								location, view);
					} else {
						Utils.showAppMsg(MarketplacesTasksSearch.this,
								getResources().getString(R.string.msg_todo),
								R.color.todo, R.layout.sticky_todo);
						
					
						holder.btnAdd.setVisibility(View.GONE);
						itens.userstatus_status = "todo";
					}
					// Rebinding makes defineLayout show the new status on the row.
					demoListAdapter.notifyDataSetChanged();
					break;

				case 2015:
					// If the user was logged in, the session is cleared and the initial screen
					// started before the tab host is finished; otherwise only the tab host is
					// finished.
					if (session.getLogged()) {
						session.setLogged(false);
						session.userLoggOff();
						Intent intent = new Intent(MarketplacesTasksSearch.this,ActivityInicial.class);					
						 startActivity(intent);				
					 	ActivityTabHostMaterial.finishView();
					} else {
						ActivityTabHostMaterial.finishView();
					}
					break;
				case 4000:
					Toast.makeText(
							MarketplacesTasksSearch.this,
							getResources().getString(
									R.string.likeTaskInexistente),
							Toast.LENGTH_SHORT).show();
					break;
				case 4001:
					Toast.makeText(MarketplacesTasksSearch.this,
							getResources().getString(R.string.likeTaskIdInvalid),
							Toast.LENGTH_SHORT).show();
					break;
				case 4006:
					// Only a status that passes Utils.validateString leads to a message or an
					// edit; otherwise this code only refreshes the list.
					if(Utils.validateString(userstatus)){ 
						// Marking done a task that is not yet done goes on to the edit, using the
						// usertask id the row already holds.
						if (markAsDone && !userstatus.equalsIgnoreCase("done")) {
							showEditTask(holder, itens, auth_token, session
									.getUsername(), userstatusId, status, date,
									text, location, view);
						}
						else if (userstatus.equalsIgnoreCase("todo")) {
							Utils.showAppMsg(MarketplacesTasksSearch.this,
									getResources().getString(
											R.string.marketJaAdd), R.color.todo,
									R.layout.sticky_todo);
						} else if (userstatus.equalsIgnoreCase("done")) {
							Utils.showAppMsg(MarketplacesTasksSearch.this,
									getResources().getString(
											R.string.marketJaMark), R.color.done,
									R.layout.sticky_done);
						}
					}
					demoListAdapter.notifyDataSetChanged();
					break;
				}

			};

		};
		task.execute();
	}

	/**
	 * Runs EditTask on an existing usertask; the shown callers always pass status "done". Code
	 * 1008 logs a custom event, shows the done message, hides add and mark and sets the item's
	 * status to "done". Any other code is only logged.
	 */
	private void showEditTask(final ViewHolder holder,
			final ItensMarketplacesTasks itens, String auth_token,
			String userName, String idTask, String status, String date,
			String text, String location, final View view) {
		EditTask task = new EditTask(this, auth_token, userName, idTask,
				status, date, text, location, false) {
			@Override
			protected void onPreExecute() {
				// Unlike in showAddTask, the base class setup runs before the buttons are
				// disabled.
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
				switch (TysdoServices.onlyCode(result)) {
				case 1008:
					Appboy.getInstance(MarketplacesTasksSearch.this).logCustomEvent(
							"Mark as Done");
					
					Utils.showAppMsg(MarketplacesTasksSearch.this,
							getResources().getString(R.string.msg_done),
							R.color.done, R.layout.sticky_done);
					holder.rlAdd.setVisibility(View.GONE);
					holder.rlMark.setVisibility(View.GONE);
					itens.userstatus_status = "done";
					// Rebinding shows the done flag for the item, since its status is now "done".
					demoListAdapter.notifyDataSetChanged();
					break;
				default:
					AppLogUtil.i("devlog", "deu erro " + result);
					break;
				}

			};

		};
		task.execute();
	}

}
