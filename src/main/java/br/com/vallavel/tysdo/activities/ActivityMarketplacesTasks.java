/*
 * Shows a searchable, paged list of marketplace tasks for the brand passed in the launching
 * intent, and lets the user add each task as to-do or mark it done from its row. Typing in the
 * search box is debounced through a Handler; when edits stop, the paging state (offSet, searchId
 * and the static staging list) is reset and the adapter's page callback fetches page one again.
 * Each page is fetched by an AsyncTask that posts to the search endpoint, parses the JSON into the
 * staging list under the activity's lock, and hands at most SEVER_SIDE_BATCH_SIZE items to the
 * adapter. Row buttons run AddTask, which for mark-as-done chains into EditTask, then update the
 * item's status and refresh the list.
 */
package br.com.vallavel.tysdo.activities;

import br.com.vallavel.tysdo.constants.ConstantsTysdo;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import com.google.android.gms.analytics.HitBuilders;
import com.vallavel.framework.utils.ImageUtil;
import com.vallavel.framework.utils.MyUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "InflateParams", "DefaultLocale" })
public class ActivityMarketplacesTasks extends ActivityBase {
	
	private InfiniteScrollListView demoListView;
    protected InfiniteScrollListView.LoadingMode loadingMode = InfiniteScrollListView.LoadingMode.SCROLL_TO_BOTTOM;
    // Held in a static field and replaced by initVariables on each onCreate; its NewPageListener
    // supplies both page loading and row views.
    public static ListAdapterMarketplacesTasks demoListAdapter;
    protected View loading;
    // Replaced in initVariables by a Handler whose handleMessage runs the search; the text watcher
    // reads this field each time it fires, so it posts to that replacement.
    private Handler handler = new Handler();
    // Server offset of the next page: getMarketData advances it by SEVER_SIDE_BATCH_SIZE after a
    // non-empty page, and a new search resets it to 0.
    private int offSet = 0;
    // Generation number of the current search; a page task remembers the value it started with and
    // drops its result if a newer search has bumped it.
    private int searchId = 0;
    // Static staging list shared between the parser and the page task; it is reset, filled, copied
    // and cleared only inside blocks synchronized on the activity.
    private static ArrayList<ItensMarketplacesTasks> array_ItensMarketplacesTasks;
    protected TysdoSession session;
	// Page size used both as the request limit and as the offSet step, so consecutive pages line
	// up.
	protected static final int SEVER_SIDE_BATCH_SIZE = 20;
	
	protected RelativeLayout btnSearch;
	private Bundle extras;
	// Marketplace filter from the intent's "brand" extra, lowercased before each request.
	private String brand = "";
	// URL-encoded search text; it stays empty until the first debounced search, so the first page
	// is requested with an empty query.
	private String query = "";
	private EditText edt_search;
	private RelativeLayout btnClose, edtContainer;
	private LinearLayout loadingLayout;
	// Number of text edits whose delayed message has not been handled yet; the search runs only
	// when it drops back to zero.
	private int mauricio_count = 0;
	
	private boolean mRefreshData = false;
	
	@Override
	protected void onStart() {
	    super.onStart();
	    boolean newSession = Appboy.getInstance(this).openSession(this);
	    Tracker easyTracker = EasyTracker.getInstance(this);
        // The screen name is set on the tracker before the app view is sent, so the hit carries
        // it.
        easyTracker.set("&cd", "Screen: Marketplace List");
        easyTracker.send(MapBuilder.createAppView().build());
        
        // IMPORTANT: Be sure to call the openSession() method on the SDK first, which will return a boolean
        // that indicates whether the user sessions should be refreshed.
        if (newSession) {
          // onResume runs after onStart, consumes this flag and clears it, so a slide-up refresh
          // is requested at most once per new session.
          mRefreshData = true;
        }
	}
	
	@Override
	public void onStop() {
	  super.onStop();
	  // Closes the session opened in onStart, keeping the two calls paired.
	  Appboy.getInstance(this).closeSession(this);
	}
	
	@Override
	public void onResume() {
	  super.onResume();
	  
	  // Register the Slideup Manager as a listener for Slideup messages
	  AppboySlideupManager.getInstance().registerSlideupManager(this);
	  
	  // Request a Slideup Refresh if the session was refreshed.
	  if (mRefreshData == true) {
	    Appboy.getInstance(this).requestSlideupRefresh();
	    // Cleared so later resumes within the same session don't request another refresh.
	    mRefreshData = false;
	  }
	}
	
	@Override
	public void onPause() {
	  super.onPause();
	  // Pairs with the registration in onResume so the manager never holds a paused activity.
	  AppboySlideupManager.getInstance().unregisterSlideupManager(this);
	}
	
	@Override
	protected void configureActionBar() {
		super.configureActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setIcon(getResources().getDrawable(R.drawable.fundo));
		// setDisplayOptions replaces every display flag at once, so only the custom view set next
		// is shown.
		getSupportActionBar().setDisplayOptions(getSupportActionBar().DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(R.layout.actionbar_task_search);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_marketplace_tasks);
		Intent intent = getIntent();
        if (intent != null) {
            extras = intent.getExtras();
            // Reads the filter sent by the caller; when there is no intent the field keeps its
            // empty default.
            brand = extras.getString("brand");
        }
        Appboy.getInstance(this).logCustomEvent("All Tasks");
		// initVariables must run first: it builds the adapter and the search Handler that
		// initViews, configureViews and the calls below depend on.
		initVariables();
		initViews();
		configureViews();
		demoListView.setLoadingMode(loadingMode);
		demoListView.setLoadingView(loading); // used for later pages, determines the loading “view” users see when loading more listview entries from the server
		demoListView.setAdapter(demoListAdapter);
		// Starts the first page request with an empty query and offSet 0.
		demoListAdapter.onScrollNext(); // used for first page
		// Runs the search button's listener at once, so the screen opens with the search field
		// already shown.
		btnSearch.performClick();
	}
	
	protected void initViews () {
		demoListView = (InfiniteScrollListView) findViewById(R.id.listMarket);
		loading = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.loading_view_demo, null);
		btnSearch = (RelativeLayout) findViewById(R.id.btnSearch);
		demoListView = (InfiniteScrollListView) findViewById(R.id.listMarket);
		edt_search = (EditText) findViewById(R.id.searchBox);
		btnClose = (RelativeLayout) findViewById(R.id.btnClose);
		edtContainer = (RelativeLayout) findViewById(R.id.edtSearchContainer);
		loadingLayout = (LinearLayout) findViewById(R.id.loadingLayout);
	}
	
	protected void configureViews () {
		
		btnClose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clearing the text counts as an edit, so the watcher schedules a new search with
				// an empty query.
				edt_search.setText("");
			}
		});
		
		btnSearch.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
					// The button and the edit container swap places; nothing in this file hides
					// the container again.
					btnSearch.setVisibility(View.GONE);
					edtContainer.setVisibility(View.VISIBLE);
			}
		});
		
		edt_search.addTextChangedListener(new TextWatcher() {	
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			public void beforeTextChanged(CharSequence s, int start, int count,	int after) {}	
			public void afterTextChanged(Editable s) {
				// Debounce: each edit adds one and posts one delayed message, and each message
				// removes one. Typing "ab" quickly gives 1 then 2; the first message brings it to
				// 1 and does nothing, the second brings it to 0 and searches.
				mauricio_count ++;
				// a null callback makes the delayed message reach handleMessage, which runs the search
				handler.postDelayed(null, 2000);
			}
		});
		
		demoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				
				// Ignores positions outside the adapter's entries, so getItem is only called for a
				// loaded task.
				if(demoListAdapter.getCount() > 0 && position <= demoListAdapter.getCount() - 1) {
					
					ItensMarketplacesTasks itens = (ItensMarketplacesTasks) demoListAdapter.getItem(position);
					Intent intent = new Intent(ActivityMarketplacesTasks.this, ActivityDetailTaskMaterial.class);
					intent.putExtra("MarketTask", true);
					// The detail screen gets the marketplace photo, or the category photo when the
					// task has none; the rows use the same fallback.
					if (itens.market_photo_normal != null) 
						intent.putExtra("image", itens.market_photo_normal);
					else 
						intent.putExtra("image", itens.categories_photo_normal);

					intent.putExtra("title", itens.market_title);
					intent.putExtra("localization", itens.market_location);
					intent.putExtra("duration", itens.market_duration);
					intent.putExtra("desc", itens.market_description);
					intent.putExtra("deschtml", itens.market_desc_html);
					intent.putExtra("dificuldade", itens.market_difficulty);
					intent.putExtra("idTask", itens.market_id);
					intent.putExtra("number", itens.market_number);
					intent.putExtra("location", itens.market_location);
					intent.putExtra("duration", itens.market_duration);
					intent.putExtra("text", itens.market_description);
					intent.putExtra("userstatus_id", itens.userstatus_id);
					intent.putExtra("pos", position);
					intent.putExtra("parent", "Tasks");
					startActivity(intent);
				}
			}
		});
	}
	
	protected void initVariables () {
		handler = new Handler(){
			// Runs on the main thread two seconds after each edit; only the message that brings
			// the counter to zero starts a search.
			public void handleMessage(android.os.Message msg) {
				mauricio_count --;
				if(mauricio_count == 0){
					MyUtils.hideKeyboard(getApplicationContext(), edt_search);
					String searchString;
					try {
						// URLEncoder turns spaces into "+", which is swapped for "%20" so the
						// query survives in the URL; "a b" becomes "a%20b". The fallback only
						// replaces spaces.
						searchString = URLEncoder.encode(edt_search.getText().toString(), "UTF-8").replace("+", "%20");
					} catch (UnsupportedEncodingException e) {
						searchString = edt_search.getText().toString().replace(" ", "%20");
					}
					// Bumping searchId under the same lock the page task uses to check it
					// guarantees an in-flight page for the old query sees the change and drops its
					// data.
					synchronized (ActivityMarketplacesTasks.this) {
						searchId++;
						offSet = 0;
						array_ItensMarketplacesTasks.clear();
					}
					// The adapter is emptied before the new first page is requested, so old rows
					// don't stay above the new results.
					demoListAdapter.clearEntries();
					query = searchString;
					demoListAdapter.onScrollNext(); // used for first page
				}
			}
		};
        // Paging starts at offset 0 with an empty staging list each time the activity is created.
        offSet = 0;
        array_ItensMarketplacesTasks = new ArrayList<ItensMarketplacesTasks>();
	    session = new TysdoSession(this);
	    loading = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.loading_view_demo, null);
	    demoListAdapter = new ListAdapterMarketplacesTasks(getApplicationContext(), new ListAdapterMarketplacesTasks.NewPageListener() {

			@Override
			public void onScrollNext() {
				// Offline, no task runs and the dialog is shown instead.
				if (TysdoServices.isOnline(ActivityMarketplacesTasks.this))
			    { 
					// Captured before the task starts; both doInBackground and onPostExecute
					// compare it to the live searchId to detect a newer search.
					final int taskSearchId = searchId;
					AsyncTask <Void, Void, List<ItensMarketplacesTasks>> getMarketTasks = new AsyncTask<Void, Void, List<ItensMarketplacesTasks>>() {
					
						@Override
						protected void onPreExecute() {
							// Locks the adapter so scrolling doesn't ask for another page while
							// this one loads.
							demoListAdapter.lock();	
							Utils.showProgressCustom(ActivityMarketplacesTasks.this, getResources().getDrawable(R.drawable.tysdo_icon),
									getResources().getString(R.string.app_name), true, getResources().getString(R.string.retrieve_detail_task));
							// The full loading layout is shown only for a first page; later pages
							// rely on the list's loading view.
							if (offSet == 0)
								loadingLayout.setVisibility(View.VISIBLE);
						}
						
						@Override
				        protected List<ItensMarketplacesTasks> doInBackground(Void... params) {
								
								List<ItensMarketplacesTasks> result = new ArrayList<ItensMarketplacesTasks>();	
								// Lowercases the field itself, so every later request uses the
								// lowercased value too.
								brand = brand.toLowerCase();
								String limit = String.valueOf(SEVER_SIDE_BATCH_SIZE);
								String offset = String.valueOf(offSet);
								String market = brand;
								
								// query is already URL-encoded by the search handler; limit and
								// offset page through results, e.g. limit 20, offset 40 asks for
								// the third page.
								String url = ConstantsTysdo.URL + "/tasks/search.json?query=" + query
										+ "&limit=" + limit
										+ "&offset=" + offset
										+ "&marketplace=" + market;
								
					    		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(1);
					    		// The session token is posted as a form field rather than put in
					    		// the URL.
					    		nameValuePair.add(new BasicNameValuePair("auth_token", session.getToken()));
					    		
					    		// The response body is not returned here; it is read from
					    		// TysdoServices.aux right after, inside the lock.
					    		TysdoServices.postRequest(url, nameValuePair);
					    		synchronized (ActivityMarketplacesTasks.this) {
					    		// A newer search has reset paging, so this page belongs to an old query.
					    		if (taskSearchId != searchId)
					    			return null;
					    		// Parses into a fresh staging list and advances offSet by
					    		// SEVER_SIDE_BATCH_SIZE when items came back.
					    		getMarketData(TysdoServices.aux);
				    		
								// At most SEVER_SIDE_BATCH_SIZE items are copied out. The request
								// limit and the offSet step in getMarketData use the same
								// constant, so pages neither skip nor repeat rows.
								for (int i = 0; i < SEVER_SIDE_BATCH_SIZE; i++) {
									if (array_ItensMarketplacesTasks.size() > 0) {
										if (i < array_ItensMarketplacesTasks.size())
										result.add(array_ItensMarketplacesTasks.get(i));
									} else {
										break;
									}
								}
							
								// Emptied so the next page starts from a blank staging list.
								array_ItensMarketplacesTasks.clear();	
								return result;
								}
				        }
			
						@Override
						protected void onCancelled() {
							// Marks the list finished and restores the search field and loading
							// layout so the screen isn't left waiting.
							demoListAdapter.notifyEndOfList();
							edt_search.setEnabled(true);
							loadingLayout.setVisibility(View.GONE);
						}
					
				        protected void onPostExecute(List<ItensMarketplacesTasks> result) {
				        	// A page of an older query leaves the current list untouched.
				        	if (taskSearchId != searchId)
				        		return;
				        	// A null result means the page was dropped as stale; an empty one
				        	// means the server had no more rows. Either way the list is told there
				        	// is nothing more.
				        	if (isCancelled() || result == null || result.isEmpty())
					        {
				        		demoListAdapter.notifyEndOfList();
				        		loadingLayout.setVisibility(View.GONE);
				        		return;
					        }
				          
				          demoListAdapter.addEntriesToBottom(result);
				          
				          // A short page ends paging: 7 items is below 20, so no further request
				          // is made; exactly 20 lets the list ask for the next page.
				          if (result.size() < SEVER_SIDE_BATCH_SIZE) {
				            demoListAdapter.notifyEndOfList();
				          } else {
				            demoListAdapter.notifyHasMore();
				          }
				          loadingLayout.setVisibility(View.GONE);
				        }
				    };
				    getMarketTasks.execute();
				} else {
					TysdoServices.callInternetDialog(ActivityMarketplacesTasks.this);
				}
			}
			
			@Override
			public View getInfiniteScrollListView(int position, View convertView, ViewGroup parent) {
				ViewHolder holder;
				
				// Outside the loaded range, convertView is returned unchanged, which may be null.
				if(demoListAdapter.getCount() > 0 && position <= demoListAdapter.getCount() - 1) {

					// Row layouts are inflated only once; a recycled view reuses the ViewHolder
					// stored in its tag.
					if(convertView == null) {
						convertView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_marketplacetasks, null);

						holder = new ViewHolder();

						initViewHolderViews(holder, convertView);					
						convertView.setTag(holder);
					} else 
						holder = (ViewHolder) convertView.getTag();

					// Binds data and listeners again on every call, since a recycled row may
					// belong to a different task.
					defineLayout(convertView, position, holder);
				} 
				return convertView;
			}
			
	    });
		
	}
	
	
	// Parses a search response into a new staging list, one ItensMarketplacesTasks per entry of
	// "items", then moves offSet forward. On a JSONException the stack trace is printed, items
	// parsed before the failing one stay in the list, and offSet is not advanced.
	public void getMarketData(final String resposta) {   
		try {
			JSONObject jObj = new JSONObject(resposta);
			JSONArray items = jObj.getJSONArray("items");
			ItensMarketplacesTasks newItem;
			// Assigns a new list to the static field, so whatever it held before this call is
			// discarded.
			array_ItensMarketplacesTasks = new ArrayList<ItensMarketplacesTasks>();
			
			for(int i=0; i<items.length(); i++) {
			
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
				
				// Every item must carry an "image" array, even an empty one, or the parse stops
				// with a JSONException; an empty array leaves all three photo fields null.
				JSONArray image_1 = item_obj.getJSONArray("image");
				if(image_1.length() > 0) {	
					
					// With more than three images, the normal photo comes from index 3 and the mini
					// from index 2. Otherwise they come from index 1 (index 0 when there is only one)
					// and index 0.
					if(image_1.length() > 3) {
						JSONObject img_normal = image_1.getJSONObject(3);
						newItem.market_photo_normal = img_normal.getString("image");
						JSONObject img_small = image_1.getJSONObject(2);
						newItem.market_photo_small= img_small.getString("mini");
						JSONObject img_mini = image_1.getJSONObject(2);
						newItem.market_photo_mini = img_mini.getString("mini");
				
					} else {
						JSONObject img_normal = image_1.getJSONObject(image_1.length() > 1 ? 1 : 0);
						newItem.market_photo_normal = img_normal.getString("image");
						JSONObject img_small = image_1.getJSONObject(0);
						newItem.market_photo_small= img_small.getString("mini");
						JSONObject img_mini = image_1.getJSONObject(0);
						newItem.market_photo_mini = img_mini.getString("mini");
					}
				} 
				
				// Only the first category is read; its photos supply the fallback image when the
				// task has no photo of its own.
				JSONArray categories_array = item_obj.getJSONArray("categories");
				if (categories_array.length()>0) {
					
					JSONObject categories = categories_array.getJSONObject(0);
					
					newItem.categories_keyname = categories.getString("keyname");
					newItem.categories_title = categories.getString("title");
					newItem.categories_description = categories.getString("description");
					newItem.categories_count = categories.getString("count");
					newItem.categories_public = categories.getBoolean("public");
					
					JSONArray categories_images = categories.getJSONArray("image");
					if (categories_images.length()>0) {
						
						JSONObject categories_images_thumb = categories_images.getJSONObject(0);
						newItem.categories_photo_thumb = categories_images_thumb.getString("thumb");
						
						// Reading index 1 needs at least two category images; with only one,
						// getJSONObject throws and parsing stops at this item.
						JSONObject categories_images_mini = categories_images.getJSONObject(1);
						newItem.categories_photo_mini = categories_images_mini.getString("mini");
						
						// Index 5 with key "image" is tried first; if that entry or key is
						// missing, any exception falls back to index 2 with key "normal".
						try {
							JSONObject img_normal_obj = categories_images.getJSONObject(5);
							newItem.categories_photo_normal = img_normal_obj.getString("image");
						} catch (Exception e) {
							JSONObject img_normal_obj = categories_images.getJSONObject(2);
							newItem.categories_photo_normal = img_normal_obj.getString("normal");
						}
							
						JSONObject categories_images_small = categories_images.getJSONObject(1);
						newItem.categories_photo_small = categories_images_small.getString("mini");
					}
				}
				
				// The server sends an array when the user has no status for the task and an object
				// otherwise; any other type leaves both fields unset.
				Object userstatusValue = item_obj.get("userstatus");
				if (userstatusValue instanceof JSONArray) {
				    newItem.userstatus_id = null;
				    newItem.userstatus_status = null;
				} else if (userstatusValue instanceof JSONObject) {
				    
					JSONObject userstatus = (JSONObject) userstatusValue;
	
					String strUserstatus = userstatus.toString();
					
					int abreChaves = strUserstatus.indexOf("{");
					strUserstatus = strUserstatus.substring(abreChaves, strUserstatus.length() - 1);
					int doisPontos = strUserstatus.indexOf(":");
					
					newItem.userstatus_id = strUserstatus.substring(abreChaves + 2, doisPontos - 1);
					newItem.userstatus_status = strUserstatus.substring(doisPontos + 2, strUserstatus.length() - 1);
				}
				
				// A null "marketplaces" value leaves the marketplace fields null; otherwise the
				// first entry is read, including market_id, which is sent as the task id.
				if (!item_obj.isNull("marketplaces")) {
			
					JSONArray market_array = item_obj.getJSONArray("marketplaces");
					JSONObject market = market_array.getJSONObject(0);
					newItem.market_id = market.getString("id");
					newItem.market_name = market.getString("name");
					newItem.market_blocked = market.getBoolean("blocked");
					newItem.market_name = market.getString("name");
					newItem.market_count = market.getString("count");
					newItem.market_unblock_url = market.getString("unblock_url");
				}
				
				// Brand data is optional: null or empty "brands" leaves the brand fields null, and
				// only the first brand is read.
				if(!item_obj.isNull("brands")) {
			
					JSONArray brands = item_obj.getJSONArray("brands");
					if(brands.length() > 0) {
			
						JSONObject brand = brands.getJSONObject(0); 
						newItem.brands_id = brand.getString("id");
						newItem.brands_oficial = brand.getString("oficial");
						newItem.brands_name = brand.getString("name");
			
						JSONObject brands_images = brand.getJSONObject("images");
						newItem.brands_images_small = brands_images.getString("small");
					}
				}
				
				array_ItensMarketplacesTasks.add(newItem);
			}
			// An empty page leaves offSet unchanged, so a retry asks for the same offset.
			if (items.length() > 0)
				offSet += SEVER_SIDE_BATCH_SIZE;
	      } catch (JSONException e) {
			e.printStackTrace();
		}
	} 
	
	// Runs once per inflated row; the cached views spare findViewById on every bind.
	private void initViewHolderViews(ViewHolder holder, View convertView) {

		holder.txtMarketTaskName = (TextView) convertView.findViewById(R.id.txtMarketTaskName);
		holder.imgPhoto = (ImageView) convertView.findViewById(R.id.imgTaskImage);
		holder.imgFlag = (ImageView) convertView.findViewById(R.id.img_status);
		holder.progress =  (ProgressBar) convertView.findViewById(R.id.progressUserPhoto);
		holder.btnAdd =  (Button) convertView.findViewById(R.id.btn_add_fast_todo);
		holder.btnMark =  (Button) convertView.findViewById(R.id.btn_mark_fast_todo);
		holder.rlAdd = (RelativeLayout)convertView.findViewById(R.id.rl_add_fast_todo);
		holder.rlMark = (RelativeLayout)convertView.findViewById(R.id.rl_mark_fast_todo);
		holder.itemMarketTask = (RelativeLayout) convertView.findViewById(R.id.layoutItemMarketTask);
	}

	private void configureViewHolderViews(View convertView, final int position, final ViewHolder holder, final ItensMarketplacesTasks itens) {

		holder.imgPhoto.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent(ActivityMarketplacesTasks.this, ActivityDetailTaskMaterial.class);
				intent.putExtra("MarketTask", true);
				if (itens.market_photo_normal != null) 
					intent.putExtra("image", itens.market_photo_normal);
				else 
					intent.putExtra("image", itens.categories_photo_normal);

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
				intent.putExtra("parent", "Tasks");
				
				startActivity(intent);
			}
		});

		holder.btnAdd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(TysdoServices.isOnline(ActivityMarketplacesTasks.this)) {
				 showAddTask(holder, itens, session.getUsername(), String.valueOf(itens.market_id), 
						 String.valueOf(itens.market_number), session.getToken(), itens.market_duration, itens.market_description, itens.market_location, 
						 "todo", false, itens.userstatus_status, itens.userstatus_id, holder.btnAdd);  
				} else {
					TysdoServices.callInternetDialog(ActivityMarketplacesTasks.this);
				}
			}
		});

		holder.btnMark.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(TysdoServices.isOnline(ActivityMarketplacesTasks.this)) {
					showAddTask(holder, itens, session.getUsername(), String.valueOf(itens.market_id), 
							String.valueOf(itens.market_number), session.getToken(), itens.market_duration, itens.market_description, itens.market_location, 
							"done", true, itens.userstatus_status, itens.userstatus_id, holder.btnAdd);
				} else {
					TysdoServices.callInternetDialog(ActivityMarketplacesTasks.this);
				}
			}
		});
		
		holder.rlAdd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(TysdoServices.isOnline(ActivityMarketplacesTasks.this)) {
				 showAddTask(holder, itens, session.getUsername(), String.valueOf(itens.market_id), 
						 String.valueOf(itens.market_number), session.getToken(), itens.market_duration, itens.market_description, itens.market_location, 
						 "todo", false, itens.userstatus_status, itens.userstatus_id, holder.btnAdd);  
				} else {
					TysdoServices.callInternetDialog(ActivityMarketplacesTasks.this);
				}
			}
		});

		holder.rlMark.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(TysdoServices.isOnline(ActivityMarketplacesTasks.this)) {
					showAddTask(holder, itens, session.getUsername(), String.valueOf(itens.market_id), 
							String.valueOf(itens.market_number), session.getToken(), itens.market_duration, itens.market_description, itens.market_location, 
							"done", true, itens.userstatus_status, itens.userstatus_id, holder.btnAdd);
				} else {
					TysdoServices.callInternetDialog(ActivityMarketplacesTasks.this);
				}
			}
		});
		
		
		holder.itemMarketTask.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ActivityMarketplacesTasks.this, ActivityDetailTaskMaterial.class);
				intent.putExtra("MarketTask", true);
				if (itens.market_photo_normal != null) 
					intent.putExtra("image", itens.market_photo_normal);
				else 
					intent.putExtra("image", itens.categories_photo_normal);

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
				intent.putExtra("parent", "Tasks");
				
				startActivity(intent);
			}
		});
	}

	// Fills a row from the adapter item at the given position and sets which add, mark and flag
	// views show from the user's status; a null item leaves the row as it was.
	public void defineLayout( View convertView, final int position, final ViewHolder holder) {

		ItensMarketplacesTasks itens = (ItensMarketplacesTasks) demoListAdapter.getItem(position);
		
		if (itens != null) {

			configureViewHolderViews(convertView, position, holder, itens);
			
			holder.txtMarketTaskName.setText(itens.market_title);
			// Loads the marketplace photo, or the category photo when it is null, showing the
			// row's progress bar while it loads.
			ImageUtil.loadUrlImageWithCallback(this, itens.market_photo_normal != null ? itens.market_photo_normal : itens.categories_photo_normal, 
					holder.imgPhoto, holder.progress);

			// Status "done" hides both actions and shows the done flag; any other status hides
			// only add and shows the to-do flag.
			if (itens.userstatus_status != null) {
				holder.imgFlag.setVisibility(View.VISIBLE);
				if (itens.userstatus_status.equalsIgnoreCase("done")) {
					holder.rlAdd.setVisibility(View.GONE);
					holder.rlMark.setVisibility(View.GONE);
					holder.imgFlag.setImageDrawable(getResources().getDrawable(R.drawable.feito_flag_big));
				} else {
					holder.rlAdd.setVisibility(View.GONE);
					holder.rlMark.setVisibility(View.VISIBLE);
					holder.imgFlag.setImageDrawable(getResources().getDrawable(R.drawable.quero_flag_big));
				}
			} else {
				// No status: both actions show and the flag hides; btnAdd is made visible again
				// because a recycled row may have hidden it after an earlier add.
				holder.imgFlag.setVisibility(View.GONE);
				holder.rlAdd.setVisibility(View.VISIBLE);
				holder.btnAdd.setVisibility(View.VISIBLE);
				holder.rlMark.setVisibility(View.VISIBLE);
			}
		}
	}
	
	// Row views cached in the row's tag by getInfiniteScrollListView.
	private static class ViewHolder {
		TextView txtMarketTaskName;
		ImageView imgPhoto; 
		ImageView imgFlag;
		ProgressBar progress;
		Button btnAdd, btnMark;
		RelativeLayout rlAdd, rlMark, itemMarketTask;
	}
	
	// Creates the user's task through AddTask and reacts to the response code. userstatus and
	// userstatusId are the item's status at bind time and are used only when the server says the
	// task already exists.
	private void showAddTask (final ViewHolder holder, final ItensMarketplacesTasks itens,
			final String userName, final String idTask, final String number, final String auth_token,
			final String duration, final String text, final String location, 
			final String status, final boolean markAsDone, final String userstatus, final String userstatusId, final View view) {

		AddTask task = new AddTask(false, ActivityMarketplacesTasks.this, userName, idTask, number, auth_token,
				duration, text, location, status) {

			@Override
			protected void onPreExecute() {
				
				// All four controls are disabled while the request runs so one row cannot send two
				// requests at once.
				holder.rlAdd.setEnabled(false);
				holder.rlMark.setEnabled(false);
				holder.btnAdd.setEnabled(false);
				holder.btnMark.setEnabled(false);
				
				super.onPreExecute();
				
			}

            protected void onPostExecute(String result) {
            	
            	super.onPostExecute(result);
            	
            	holder.rlAdd.setEnabled(true);
				holder.rlMark.setEnabled(true);
				holder.btnAdd.setEnabled(true);
				holder.btnMark.setEnabled(true);
				
				// Every branch below is chosen by this numeric code from the response.
				int codeStatus = TysdoServices.onlyCode(result);
				
				DateTime now = new DateTime();
				
				String strNow = now.toString();
				// Rearranges the year-month-day prefix of the ISO text from DateTime.toString into
				// day.month.year, the date form passed to EditTask.
				String date = strNow.substring(8,10) + "." + strNow.substring(5,7) + "." + strNow.substring(0,4);
				
				switch (codeStatus) {
				// Created: the new user task id is saved on the item before anything else, because
				// marking done needs it.
				case 1007:
					
					itens.userstatus_id = TysdoServices.onlyUsertaskId(result);
					// Marking as done takes two requests: AddTask creates the task, then EditTask
					// sets its status with the returned id.
					if(markAsDone)
						showEditTask(holder, itens, auth_token, session.getUsername(), TysdoServices.onlyUsertaskId(result), status, date, text, location, view);
					else {
						
						String key = "Event (Marketplace List): Added a Task (+ Button)";
						// Google Analytics
						Tracker easyTracker = EasyTracker.getInstance(ActivityMarketplacesTasks.this);
						easyTracker.set("&ec", "Action");
						easyTracker.set("&ea", "Added a Task (+ Button)");
						easyTracker.set("&el", key);
						easyTracker.send(new HitBuilders.EventBuilder()
						  .setCategory("Action")
						  .setAction("Added a Task (+ Button)")
						  .setLabel(key)
						  .build());
						
						Appboy.getInstance(ActivityMarketplacesTasks.this).logCustomEvent(key);
						
						Utils.showAppMsg(ActivityMarketplacesTasks.this, getResources().getString(R.string.msg_todo), R.color.todo, R.layout.sticky_todo);
						holder.btnAdd.setVisibility(View.GONE);
						itens.userstatus_status = "todo";
					}
					// Redraws the list so defineLayout reflects the new status; when marking done,
					// this runs before the EditTask result arrives.
					demoListAdapter.notifyDataSetChanged();
					
					break;
				// The session is rejected: a logged-in user is logged out and sent to the initial
				// screen, and the tab host is closed in both cases.
				case 2015:
					
					if(session.getLogged()) {
						session.setLogged(false);
						session.userLoggOff();
						
						Intent intent = new Intent(ActivityMarketplacesTasks.this, ActivityInicial.class);
						startActivity(intent);
						ActivityTabHostMaterial.finishView();
					} else {
						ActivityTabHostMaterial.finishView();
					}
					break;
				case 4000:
					Toast.makeText(ActivityMarketplacesTasks.this, getResources().getString(R.string.likeTaskInexistente), Toast.LENGTH_SHORT).show();
					break;
				case 4001:
					Toast.makeText(ActivityMarketplacesTasks.this, getResources().getString(R.string.likeTaskIdInvalid), Toast.LENGTH_SHORT).show();
					break;
				// The task already exists for the user; the bind-time status decides whether to
				// finish marking it done or only to report it.
				case 4006:
					
					// With no known status, nothing is shown and the list isn't refreshed.
					if(Utils.validateString(userstatus)) {
						
						if(markAsDone && !userstatus.equalsIgnoreCase("done"))
							showEditTask(holder, itens, auth_token, session.getUsername(), userstatusId, status, date, text, location, view);
						else if(userstatus.equalsIgnoreCase("todo"))
							Utils.showAppMsg(ActivityMarketplacesTasks.this, getResources().getString(R.string.marketJaAdd), R.color.todo, R.layout.sticky_todo);
						else if(userstatus.equalsIgnoreCase("done"))
							Utils.showAppMsg(ActivityMarketplacesTasks.this, getResources().getString(R.string.marketJaMark), R.color.done, R.layout.sticky_done);
						
						demoListAdapter.notifyDataSetChanged();
					} 
					break;
					// Any other code, including one that couldn't be read, shows the generic
					// creation error.
					default:
						Utils.showAppMsg(ActivityMarketplacesTasks.this, 
								getResources().getString(R.string.createError), R.color.red_like, R.layout.sticky);
						break;
				}	
            }
        };
        
        task.execute();
	}
	
	// Updates an existing user task to the given status and date through EditTask; on success the
	// row shows the task as done.
	private void showEditTask(final ViewHolder holder, final ItensMarketplacesTasks itens, final String auth_token, 
			final String userName, final String idTask, final String status, final String date, final String text, final String location, final View view) {

		EditTask task = new EditTask(ActivityMarketplacesTasks.this, auth_token, session.getUsername(), idTask,
				status, date, text, location, false) {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// Controls are disabled for the same reason as in showAddTask, here after the
				// parent's onPreExecute runs.
				holder.rlAdd.setEnabled(false);
				holder.rlMark.setEnabled(false);
				holder.btnAdd.setEnabled(false);
				holder.btnMark.setEnabled(false);
			}

            protected void onPostExecute(String result) {
            	
            	super.onPostExecute(result);
            	
            	holder.rlAdd.setEnabled(true);
				holder.rlMark.setEnabled(true);
				holder.btnAdd.setEnabled(true);
				holder.btnMark.setEnabled(true);
				
				AppLogUtil.i("JSON_DETAIL", result);
				
				int codeStatus = TysdoServices.onlyCode(result);

				switch (codeStatus) {
				// Marked done: both actions are hidden right away and the item's status is set, so
				// later binds of this row stay done.
				case 1008:
					Appboy.getInstance(ActivityMarketplacesTasks.this).logCustomEvent("Mark as Done");
					Utils.showAppMsg(ActivityMarketplacesTasks.this, getResources().getString(R.string.msg_done), R.color.done, R.layout.sticky_done);
					holder.rlAdd.setVisibility(View.GONE);
					holder.rlMark.setVisibility(View.GONE);
					itens.userstatus_status = "done";
					String key = "Event (Marketplace List): Added a Task (v Button)";
					// Google Analytics
					Tracker easyTracker = EasyTracker.getInstance(ActivityMarketplacesTasks.this);
					easyTracker.set("&ec", "Action");
					easyTracker.set("&ea", "Added a Task (v Button)");
					easyTracker.set("&el", key);
					easyTracker.send(new HitBuilders.EventBuilder()
					  .setCategory("Action")
					  .setAction("Added a Task (v Button)")
					  .setLabel(key)
					  .build());
					
					Appboy.getInstance(ActivityMarketplacesTasks.this).logCustomEvent(key);
					demoListAdapter.notifyDataSetChanged();
					break;
					default:
						Utils.showAppMsg(ActivityMarketplacesTasks.this, getResources().getString(R.string.createError), R.color.red_like,
								R.layout.sticky);
						break;
				}
			}
        };
        
        task.execute();
	}
}
