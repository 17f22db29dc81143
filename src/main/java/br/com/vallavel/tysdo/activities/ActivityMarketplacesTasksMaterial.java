/*
 * Shows a paged, searchable list of tasks for one marketplace and lets the user add a task as
 * to-do or mark it done from its row. onCreate reads the brand and marketplace name from the
 * intent, then runs initVariables, initViews and configureViews in that order, because the handler
 * and listeners use the fields those steps set. Each page runs in an AsyncTask that posts to the
 * search endpoint and parses the JSON in getMarketData into the shared static item list. It then
 * hands up to SEVER_SIDE_BATCH_SIZE items to the adapter. Typing restarts paging after a
 * two-second pause, and searchId discards pages fetched for an older query. Row buttons call
 * showAddTask, which may chain showEditTask, and both update the item's userstatus fields so the
 * row redraws correctly.
 */
package br.com.vallavel.tysdo.activities;

import br.com.vallavel.tysdo.constants.ConstantsTysdo;
import android.app.Activity;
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
import android.view.inputmethod.InputMethodManager;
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

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The static activity, item list and adapter fields are replaced by each instance's initVariables,
 * so finishClass and the paging code act on the most recently created screen.
 */
public class ActivityMarketplacesTasksMaterial extends ActivityBaseMaterial {
	
	private LinearLayout loadingLayout;
	/**
	 * Read from the "market_name" extra and shown as the header text in tv_categoria.
	 */
	private String market_name;
	/**
	 * Set in initVariables so the static finishClass can close this screen from elsewhere; it
	 * holds the latest instance only.
	 */
	private static Activity activity;

    protected TysdoSession session;
    protected View loading;
    /**
     * When the list is scrolled to the bottom it asks for the next page, which reaches the
     * adapter's NewPageListener.onScrollNext defined in initVariables.
     */
    protected InfiniteScrollListView.LoadingMode loadingMode = InfiniteScrollListView.LoadingMode.SCROLL_TO_BOTTOM;
    protected RelativeLayout btnSearch;
	/**
	 * Page size. It is the "limit" sent in doInBackground and the step added to
	 * offSet in getMarketData. onPostExecute also compares against it to decide whether more pages
	 * exist.
	 */
	protected static final int SEVER_SIDE_BATCH_SIZE = 20;
	
    private Bundle extras;
    private InfiniteScrollListView demoListView;
    /**
     * Scratch buffer for one page. getMarketData replaces it with freshly parsed items,
     * doInBackground copies them into its result and then clears it, all under the activity lock.
     */
    private static ArrayList<ItensMarketplacesTasks> array_ItensMarketplacesTasks;
    /**
     * Created in initVariables; handleMessage clears it for a new search, and each page task
     * appends to it in onPostExecute.
     */
    public static ListAdapterMarketplacesTasks demoListAdapter;
    
    private EditText edt_search;
    /**
     * Replaced in initVariables, before the text watcher that posts to it is registered, so every
     * keystroke post reaches the debouncing handleMessage.
     */
    private Handler handler = new Handler();
    /**
     * offSet is the offset of the next page sent to the server; it advances by 20 per non-empty
     * page and a new search resets it to 0. mauricio_count is the number of debounce messages
     * still pending.
     */
    private int offSet = 0, mauricio_count;
    /**
     * Generation number of the current search; each page task takes a copy when it is created and
     * drops its page if the number has changed.
     */
    private int searchId = 0;
    private RelativeLayout btnClose;
    private RelativeLayout edtContainer;
    /**
     * Marketplace filter from the "brand" extra; it is lowercased before each request and sent as
     * the marketplace parameter.
     */
    private String brand = "";
    /**
     * Current search text with spaces already turned into %20; the empty string lists all tasks of
     * the marketplace.
     */
    private String query = "";
	private TextView tv_categoria;
    private Toolbar toolbar;
    
    @Override
    protected void onStart() {
     super.onStart();

     // openSession returns true only when a new session started; that flag is kept in mRefreshData
     // until onResume uses it.
     boolean newSession = Appboy.getInstance(this).openSession(this);
     
   // Get a tracker object.
   		Tracker easyTracker = EasyTracker.getInstance(this);
   		// The screen name is set on the tracker first, so the app view hit sent next is recorded
   		// for this screen.
   		easyTracker.set("&cd", "Screen: Marketplace List");	
   		easyTracker.send(MapBuilder.createAppView().build());
     
     if (newSession) {
         // A new session was opened: refresh slideups on resume.
         mRefreshData = true;
       }
    }

   @Override
   public void onStop() {
     super.onStop();

    		 // Closes the session opened in onStart, so open and close stay paired over the
    		 // activity's visible lifetime.
    		 Appboy.getInstance(this).closeSession(this);
   }
   
private boolean mRefreshData;
  
   @Override
   public void onResume() {
     super.onResume();

     // Slideups can show while this activity is in the foreground; onPause unregisters it again.
     AppboySlideupManager.getInstance().registerSlideupManager(this);
     // onStart runs before onResume, so a session opened there triggers one slideup refresh here,
     // and clearing the flag stops a repeat on the next resume.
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
    protected void configureActionBar()
	    {
		super.configureActionBar();
	    }
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // The layout has to be set before the toolbar and the views found in initViews can be
	    // looked up.
	    setContentView(R.layout.list_marketplace_tasks_material);
	    
	    toolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);  
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setIcon(getResources().getDrawable(R.drawable.fundo));
        // setDisplayOptions replaces every display flag with this single one, leaving only the
        // custom view that is set next visible.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.actionbar_task_marketplaces_search_material);
	    
	    Intent intent = getIntent();
	    // The brand extra drives the request filter, and market_name sets the header text.
	    if(intent != null){
		    	extras = intent.getExtras();
		    	brand = extras.getString("brand");
		    	market_name = extras.getString("market_name");
		    	System.out.println("brand search marketplace " + brand);
		    }
	    
	    Appboy.getInstance(this).logCustomEvent("All Tasks");
	    
	    // configureViews would hit null views if it ran before initViews, and the adapter used
	    // just below is created in initVariables.
	    initVariables();
	    initViews();
	    configureViews();
	    
	    demoListView.setLoadingMode(loadingMode);
	    demoListView.setLoadingView(loading);
	    demoListView.setAdapter(demoListAdapter);
	    // Loads the first page at offset 0 straight away, without waiting for a scroll.
	    demoListAdapter.onScrollNext();
	}
		
	protected void initViews() {
		demoListView = (InfiniteScrollListView) findViewById(R.id.listMarket);
		// This loading footer replaces the one inflated in initVariables, and it is the one passed
		// to setLoadingView in onCreate.
		loading = ((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.loading_view_demo, null);
		this.btnSearch = (RelativeLayout) findViewById(R.id.btnSearch);
		this.demoListView = (InfiniteScrollListView) findViewById(R.id.listMarket);
		this.edt_search = (EditText) findViewById(R.id.searchBox);
		this.btnClose = (RelativeLayout) findViewById(R.id.btnClose);
		this.edtContainer = (RelativeLayout) findViewById(R.id.edtSearchContainer);
		this.loadingLayout = (LinearLayout) findViewById(R.id.loadingLayout);
		tv_categoria = (TextView) findViewById(R.id.tv_categoria);
	}

	protected void configureViews() {
		tv_categoria.setText(market_name);
		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the text fires afterTextChanged, so two seconds later the list reloads
				// with an empty query and shows the unfiltered marketplace list again.
				edt_search.setText("");
				
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(edt_search.getWindowToken(), 0);
				
				// Restores the header state that btnSearch's listener swaps out.
				btnSearch.setVisibility(View.VISIBLE);
				edtContainer.setVisibility(View.GONE);
				tv_categoria.setVisibility(View.VISIBLE);
			}
		});
		
		btnSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hides the search button and the title and shows the edit box; btnClose reverses
				// each of these changes.
				btnSearch.setVisibility(View.GONE);
				edtContainer.setVisibility(View.VISIBLE);
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(edtContainer, InputMethodManager.SHOW_IMPLICIT);
				tv_categoria.setVisibility(View.GONE);
			}
		});
				
		this.edt_search.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start,int count, int after) {}

			@Override
			public void afterTextChanged(Editable s) {
				// Counts keystrokes whose delayed message is still pending. Typing two letters
				// quickly gives 1 then 2. The first message brings the count back to 1 and does
				// nothing, and the second brings it to 0 and starts the search.
				mauricio_count += 1;
				// A null runnable delivers an empty message to handleMessage, which runs the search
				// only when no newer keystroke is pending.
				handler.postDelayed(null, 2000);
			}
		});
		
		demoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// Ignores clicks when the list is empty or when the position is past the last
				// item.
				if(demoListAdapter.getCount()>0){
					if (position <= demoListAdapter.getCount()-1){
						ItensMarketplacesTasks itens = ((ItensMarketplacesTasks)demoListAdapter.getItem(position));
						// The detail screen receives the item's fields as extras; userstatus_id is
						// null when the item has no user status.
						Intent intent = new Intent(ActivityMarketplacesTasksMaterial.this, ActivityDetailTaskMaterial.class);
						intent.putExtra("MarketTask", true);
						// Items without a marketplace photo fall back to the category's normal
						// photo, the same choice defineLayout makes for the row image.
						if(itens.market_photo_normal != null)
								intent.putExtra("image", itens.market_photo_normal);
						else
							intent.putExtra("image", itens.categories_photo_normal);
						intent.putExtra("title", itens.market_title);
						intent.putExtra("localization", itens.market_location);
						intent.putExtra("duration", itens.market_duration);
						intent.putExtra("desc", itens.market_description);
						intent.putExtra("deschtml", itens.market_desc_html);
						intent.putExtra("dificuldade", itens.market_difficulty);
						intent.putExtra("idTask", itens.id);
						intent.putExtra("number", itens.market_number);
						intent.putExtra("location", itens.market_location);
						intent.putExtra("duration", itens.market_duration);
						intent.putExtra("text", itens.market_description);
						intent.putExtra("userstatus_id", itens.userstatus_id);
						intent.putExtra("pos", position);
						intent.putExtra("parent", "Tasks");
						System.out.println("status_user userstatus_id: " + itens.userstatus_id);
						System.out.println("status_user userstatus_status: " + itens.userstatus_status);
						startActivity(intent);
					}
				}
			}
		});
	}

	@Override
	public void onBackPressed() {
		// A visible search box is closed first through btnClose's reset, so back leaves the screen
		// only when search is hidden.
		if(edtContainer.getVisibility()==View.VISIBLE && btnClose!=null){
			btnClose.performClick();
		}
		else super.onBackPressed();
	}
	    
	 protected void initVariables() {
		 activity = ActivityMarketplacesTasksMaterial.this;
		 
		 // Runs once per debounce message. Only the message that brings the pending count to zero
		 // starts a search, so a search fires two seconds after the last keystroke.
		 handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					mauricio_count -= 1;
					if(mauricio_count == 0){
						String searchString = edt_search.getText().toString();
						if(edt_search.getText().toString().contains(" ")){
							// Spaces are escaped here. The other characters are URL-encoded
							// when the URL is built.
							searchString = edt_search.getText().toString().replace(" ", "%20");
						}
						
						// The reset holds the same activity lock that doInBackground holds while
						// checking searchId and parsing. A page task therefore either finishes its
						// parse before the reset, or sees the new searchId and returns null.
						synchronized (ActivityMarketplacesTasksMaterial.this) {
							searchId++;
							offSet = 0;
							array_ItensMarketplacesTasks.clear();
						}
						// Clears the rows on screen, then loads page one of the new query through
						// the same onScrollNext path that scrolling uses.
						demoListAdapter.clearEntries();
						query = searchString;
						demoListAdapter.onScrollNext();
					}
				}
			};
			
		 // Starting at 0 makes the first onScrollNext fetch the first page.
		 offSet = 0;
		 array_ItensMarketplacesTasks = new ArrayList<ItensMarketplacesTasks>();
		 session = new TysdoSession(this);
		 loading = ((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.loading_view_demo, null);
		 // The listener gives the adapter both the page loader and the row view factory.
		 demoListAdapter = new ListAdapterMarketplacesTasks(getApplicationContext(), new ListAdapterMarketplacesTasks.NewPageListener() {
			 
			 @Override
			 public void onScrollNext() {
				
			 	// When offline, no request is made and a connectivity dialog is shown instead.
			 	if(TysdoServices.isOnline(ActivityMarketplacesTasksMaterial.this)) new AsyncTask<Void, Void, List<ItensMarketplacesTasks>>() {
			 		// Copied on the UI thread when the task is created, and compared with searchId
			 		// later to detect a query that changed in the meantime.
			 		final int taskSearchId = searchId;

			 		@Override
			 		protected void onPreExecute() {
			 			demoListAdapter.lock();
			 			Utils.showProgressCustom(ActivityMarketplacesTasksMaterial.this, getResources().getDrawable(R.drawable.ic_launcher),
						 			getResources().getString(R.string.app_name), true,
						 			getResources().getString(R.string.retrieve_detail_task));
			 			// Only the first page of a query shows the full loading layout; later
			 			// pages leave it hidden.
			 			if(offSet==0){
			 				loadingLayout.setVisibility(View.VISIBLE);
			 				
			 			}
			 		}

			 		@Override
			 		protected List<ItensMarketplacesTasks> doInBackground(Void... params) {
			 			final List<ItensMarketplacesTasks> result = new ArrayList<ItensMarketplacesTasks>();
				 		// Lowercasing again on every page does no harm. The marketplace value goes
				 		// into the URL as it is, without Uri.encode.
				 		brand = brand.toLowerCase();
				    	String limit = String.valueOf(SEVER_SIDE_BATCH_SIZE);
				    	String offset = String.valueOf(offSet);
				    	String market = brand;
				    	// Uri.encode with "%" allowed keeps the %20 inserted by handleMessage
				    	// while encoding other reserved characters. The query "red car" is sent as
				    	// red%20car rather than red%2520car, and a second page asks for
				    	// limit=20&offset=20.
				    	String url = ConstantsTysdo.URL + "/tasks/search.json?query=" + Uri.encode(query, "%") + "&limit=" + limit + "&offset=" + offset + "&marketplace=" + market;
				 		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(1);
				 		nameValuePair.add(new BasicNameValuePair("auth_token", session.getToken()));
				 		// The token travels in the POST body, and the response text is then read
				 		// from the static TysdoServices.aux.
				 		TysdoServices.postRequest(url, nameValuePair);
				 		System.out.println("url marketplace " + url);
			 			synchronized (ActivityMarketplacesTasksMaterial.this) {
			 			// A newer search has reset paging, so this page belongs to an old query.
			 			if (taskSearchId != searchId)
			 				return null;
			 			// Parses into array_ItensMarketplacesTasks and advances offSet by 20 when
			 			// the page had items. Doing this inside the lock keeps a search reset from
			 			// clearing the list while it is being copied.
			 			getMarketData(TysdoServices.aux);

			 			// Copies at most SEVER_SIDE_BATCH_SIZE items. If parsing failed before any
			 			// item was read, the list is empty and an empty result is returned.
			 			for (int i = 0; i < SEVER_SIDE_BATCH_SIZE && array_ItensMarketplacesTasks.size() > 0 && i < array_ItensMarketplacesTasks.size(); i++) {
			 				result.add(array_ItensMarketplacesTasks.get(i));
			 			}
			 			
			 			// Clear the used results
			 			array_ItensMarketplacesTasks.clear();

			 			return result;
			 			
			 			}
			 		}

			 		@Override
			 		protected void onPostExecute(List<ItensMarketplacesTasks> result) {
			 			// A page of an older query leaves the current list untouched.
			 			if (taskSearchId != searchId)
			 				return;
			 			MyUtils.hideKeyboard(getApplicationContext(), edt_search);
			 			// A page shorter than SEVER_SIDE_BATCH_SIZE is the last one: 13 items end
			 			// the list, while 20 items allow another request at the advanced offSet.
			 			// An empty result also ends the list.
			 			if (!isCancelled() && result != null && !result.isEmpty()) {
			 				demoListAdapter.addEntriesToBottom(result);
			 				if (result.size()<SEVER_SIDE_BATCH_SIZE) {
			 					demoListAdapter.notifyEndOfList();
			 				} else {
			 					demoListAdapter.notifyHasMore();
			 				}
			 				loadingLayout.setVisibility(View.GONE);
			 			} else {
			 				demoListAdapter.notifyEndOfList();
			 				loadingLayout.setVisibility(View.GONE);
			 			}
			 		}

			 		@Override
			 		protected void onCancelled() {
			 			// Cancellation ends paging and enables the search box again.
			 			demoListAdapter.notifyEndOfList();
			 			edt_search.setEnabled(true);
			 			loadingLayout.setVisibility(View.GONE);
			 		}
			 	}.execute();
			 	else{
			 		TysdoServices.callInternetDialog(ActivityMarketplacesTasksMaterial.this);
			 	}
			 }
			 
			 @Override
			 public View getInfiniteScrollListView(int position, View convertView, ViewGroup parent) {
			 	
				 // Rows are built only for positions within the adapter's items; otherwise
				 // convertView is returned unchanged and may be null.
				 if(demoListAdapter.getCount()>0){
						if (position <= demoListAdapter.getCount()-1){
							ViewHolder holder = null;
							
							// Recycled rows reuse the ViewHolder stored in their tag, so
							// findViewById runs only once per inflated row.
							if(convertView == null) {
								LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				    			convertView = inflater.inflate(R.layout.item_marketplacetasks, null);
				    			holder = new ViewHolder();
				        		initViewHolderViews(holder, convertView);		
				        		convertView.setTag(holder);
				 			} else {
				 				holder = (ViewHolder) convertView.getTag();
				 			}
						
							defineLayout(convertView, position, holder);
						}
				 }
				 return convertView;
			 }
	    
		 });
	 }
	
	 public static void finishClass(){
			// Finishes the most recently created instance, and does nothing before any instance
			// has run initVariables.
			if(activity!=null) activity.finish();
	 }
	 
	 /**
	  * Parses one search response into a new array_ItensMarketplacesTasks and advances offSet when
	  * any item came back. A required key missing from an item raises a JSONException, which is
	  * caught here. Items parsed before it stay in the list, the rest of the page is dropped and
	  * offSet does not advance. doInBackground calls this while holding the activity lock that the
	  * search reset also takes.
	  */
	 public void getMarketData(String resposta) {
		 
		 try {
				JSONObject jObj = new JSONObject(resposta);
				
				JSONArray items = jObj.getJSONArray("items");
				// Assigns a new list instead of clearing the old one, so the parsed page replaces
				// whatever the field held.
				array_ItensMarketplacesTasks = new ArrayList<ItensMarketplacesTasks>();

				for (int i = 0; i < items.length(); i++) {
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
					
					//----------- Images
					JSONArray image_1 = item_obj.getJSONArray("image");
					// An empty image array leaves all three market photo fields null, so the row
					// and detail screens fall back to the category photo.
					if(image_1.length()>0){
						
						// With more than three images, the normal image comes from index 3 and the
						// small and mini images from index 2. Otherwise they come from index 1
						// (index 0 when there is only one) and index 0.
						if(image_1.length()>3){
							
							JSONObject img_normal = image_1.getJSONObject(3);
							newItem.market_photo_normal = img_normal.getString("image");
							
							JSONObject img_small = image_1.getJSONObject(2);
							newItem.market_photo_small = img_small.getString("mini");
							
							JSONObject img_mini = image_1.getJSONObject(2);
							newItem.market_photo_mini = img_mini.getString("mini");
							
						}else{
					
							JSONObject img_normal = image_1.getJSONObject(image_1.length() > 1 ? 1 : 0);
							newItem.market_photo_normal = img_normal.getString("image");
							
							JSONObject img_small = image_1.getJSONObject(0);
							newItem.market_photo_small = img_small.getString("mini");
							
							JSONObject img_mini = image_1.getJSONObject(0);
							newItem.market_photo_mini = img_mini.getString("mini");
							
						}
					}
					
					//---------- Categories
					JSONArray categories_array = item_obj.getJSONArray("categories");
					// Only the first category is read.
					if(categories_array.length()>0){
						JSONObject categories = categories_array.getJSONObject(0);
						newItem.categories_keyname = categories.getString("keyname");
						newItem.categories_title = categories.getString("title");
						newItem.categories_description = categories.getString("description");
						newItem.categories_count = categories.getString("count");
						newItem.categories_public = categories.getBoolean("public");
						
						JSONArray categories_images = categories.getJSONArray("image");
						// The thumb comes from index 0, and mini and small from index 1, so this
						// array needs at least two entries. With only one, getJSONObject(1) throws
						// and the catch in getMarketData ends the page parse.
						if(categories_images.length()>0){
							JSONObject categories_images_thumb = categories_images.getJSONObject(0);
							newItem.categories_photo_thumb = categories_images_thumb.getString("thumb");
							
							JSONObject categories_images_mini = categories_images.getJSONObject(1);
							newItem.categories_photo_mini = categories_images_mini.getString("mini");
							
							// Index 5 with key "image" is tried first. Any exception there, such
							// as an array of fewer than six entries or a missing key, falls back
							// to key "normal" at index 2.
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
					
					//----------- UserStatus
					Object userstatusValue = item_obj.get("userstatus");
					 // An array, such as an empty one, means the user has no status for this task,
					 // so both fields stay null and the row shows its add and mark controls.
					 if (userstatusValue instanceof JSONArray) {
						 
						 newItem.userstatus_id = null;
						 newItem.userstatus_status = null;
						 
					 }else if (userstatusValue instanceof JSONObject){
						 
						 // Read the single "id":"status" pair from the object's text form
						 JSONObject userstatus =  (JSONObject) userstatusValue;
						 String strUserstatus = userstatus.toString();
						 int abreChaves = strUserstatus.indexOf("{");
						 strUserstatus = strUserstatus.substring(abreChaves, strUserstatus.length()-1);
						 int doisPontos = strUserstatus.indexOf(":");
						 newItem.userstatus_id = strUserstatus.substring(abreChaves + 2, doisPontos-1);
						 newItem.userstatus_status = strUserstatus.substring(doisPontos + 2, strUserstatus.length()-1);
					 }
					 
					 //---------- Marketplaces
					 if(!item_obj.isNull("marketplaces")){
						 JSONArray market_array = item_obj.getJSONArray("marketplaces");
						 JSONObject market = market_array.getJSONObject(0);
							newItem.market_id = market.getString("id");
							newItem.market_name = market.getString("name");
							newItem.market_blocked = market.getBoolean("blocked");
							newItem.market_name = market.getString("name");
							newItem.market_count = market.getString("count");
							newItem.market_unblock_url = market.getString("unblock_url");
					 }
					
					//----------- Brands
					if(!item_obj.isNull("brands")){
						// Only the first brand is read, and its "images" entry is an object keyed
						// by size rather than an array.
						JSONArray brands = item_obj.getJSONArray("brands");
						if(brands.length()>0){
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
				
				// The offset advances by the page size, not by the item count, so a page of 13
				// moves it from 20 to 40. A page with no items leaves it unchanged.
				if(items.length()>0) offSet += SEVER_SIDE_BATCH_SIZE;
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
	 }

	/**
 * User interface
 */
	private static class ViewHolder {
		/**
		 * rlAdd and btnAdd start a to-do add, and rlMark and btnMark mark the task as done. Each
		 * pair triggers the same action in configureViewHolderViews.
		 */
		RelativeLayout rlAdd;
		RelativeLayout rlMark;
		TextView txtMarketTaskName;
		ImageView imgPhoto;
		ImageView imgFlag;
		ProgressBar progress;
		Button btnAdd;
		Button btnMark;
		RelativeLayout itemMarketTask;
	}
	
	/**
	 * Called once per inflated row; the holder is then stored as the row's tag.
	 */
	private void initViewHolderViews(ViewHolder holder, View convertView) {
		holder.txtMarketTaskName = (TextView) convertView.findViewById(R.id.txtMarketTaskName);
		holder.imgPhoto = (ImageView) convertView.findViewById(R.id.imgTaskImage);
		holder.imgFlag = (ImageView) convertView.findViewById(R.id.img_status);
		holder.progress = (ProgressBar) convertView.findViewById(R.id.progressUserPhoto);
		holder.btnAdd = (Button)convertView.findViewById(R.id.btn_add_fast_todo);
		holder.btnMark = (Button)convertView.findViewById(R.id.btn_mark_fast_todo);
		holder.rlAdd = (RelativeLayout)convertView.findViewById(R.id.rl_add_fast_todo);
		holder.rlMark = (RelativeLayout)convertView.findViewById(R.id.rl_mark_fast_todo);
		holder.itemMarketTask = (RelativeLayout)convertView.findViewById(R.id.layoutItemMarketTask);
	}
	
	/**
	 * Attaches every listener again on each bind, so a recycled row acts on the item at its
	 * current position rather than the one it showed before.
	 */
	private void configureViewHolderViews(final View convertView, final int position,
			final ViewHolder holder, final ItensMarketplacesTasks itens) {
		// Opens the detail screen with the same extras as a list item click, plus the category
		// title.
		holder.imgPhoto.setOnClickListener(new View.OnClickListener() {
        	@Override
			public void onClick(View v) {
        		Intent intent = new Intent(ActivityMarketplacesTasksMaterial.this, ActivityDetailTaskMaterial.class);
        		intent.putExtra("MarketTask", true);
        		if(itens.market_photo_normal != null)
					intent.putExtra("image", itens.market_photo_normal);
        		else
        			intent.putExtra("image", itens.categories_photo_normal);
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
				intent.putExtra("parent", "Tasks");
				System.out.println("status_user userstatus_id: " + itens.userstatus_id);
				System.out.println("status_user userstatus_status: " + itens.userstatus_status);
				startActivity(intent);
        		}
        });
		
		holder.btnAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The item's userstatus fields are read when the click happens, so they include
				// any changes made by earlier requests on this item.
				if(TysdoServices.isOnline(ActivityMarketplacesTasksMaterial.this))showAddTask(holder, itens, session.getUsername(), String.valueOf(itens.market_id), String.valueOf(itens.market_number), session.getToken(), itens.market_duration, itens.market_description, itens.market_location, "todo", false, itens.userstatus_status, itens.userstatus_id, holder.btnAdd);
				else{
					TysdoServices.callInternetDialog(ActivityMarketplacesTasksMaterial.this);
				}
			}          	
        });
		
		holder.btnMark.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(TysdoServices.isOnline(ActivityMarketplacesTasksMaterial.this))showAddTask(holder, itens, session.getUsername(), String.valueOf(itens.market_id), String.valueOf(itens.market_number), session.getToken(), itens.market_duration, itens.market_description, itens.market_location, "done", true, itens.userstatus_status, itens.userstatus_id, holder.btnAdd);
				else{
					TysdoServices.callInternetDialog(ActivityMarketplacesTasksMaterial.this);
				}
			}          	
        });
		
		holder.rlAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(TysdoServices.isOnline(ActivityMarketplacesTasksMaterial.this))showAddTask(holder, itens, session.getUsername(), String.valueOf(itens.market_id), String.valueOf(itens.market_number), session.getToken(), itens.market_duration, itens.market_description, itens.market_location, "todo", false, itens.userstatus_status, itens.userstatus_id, holder.btnAdd);
				else{
					TysdoServices.callInternetDialog(ActivityMarketplacesTasksMaterial.this);
				}
			}          	
        });
		
		holder.rlMark.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(TysdoServices.isOnline(ActivityMarketplacesTasksMaterial.this))showAddTask(holder, itens, session.getUsername(), String.valueOf(itens.market_id), String.valueOf(itens.market_number), session.getToken(), itens.market_duration, itens.market_description, itens.market_location, "done", true, itens.userstatus_status, itens.userstatus_id, holder.btnAdd);
				else{
					TysdoServices.callInternetDialog(ActivityMarketplacesTasksMaterial.this);
				}
			}          	
        });
		
		// A click on the row body opens the same detail screen as a click on the photo.
		holder.itemMarketTask.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ActivityMarketplacesTasksMaterial.this, ActivityDetailTaskMaterial.class);
				intent.putExtra("MarketTask", true);
				if(itens.market_photo_normal != null)
						intent.putExtra("image", itens.market_photo_normal);
				else
					intent.putExtra("image", itens.categories_photo_normal);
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
				intent.putExtra("parent", "Tasks");
				System.out.println("status_user userstatus_id: " + itens.userstatus_id);
				System.out.println("status_user userstatus_status: " + itens.userstatus_status);
				startActivity(intent);
        		}
        });
	}
	
	public void defineLayout(View convertView, int position, ViewHolder holder) { 
		// Every listener and view state is set from the item at this position; a null item leaves
		// the row as it was recycled.
		ItensMarketplacesTasks itens = (ItensMarketplacesTasks)demoListAdapter.getItem(position);
		
		if(itens != null) {	
			configureViewHolderViews(convertView, position, holder, itens);
			holder.txtMarketTaskName.setText(itens.market_title);
			// Uses the same marketplace-then-category photo fallback as the detail intents.
			ImageUtil.loadUrlImageWithCallback(this, itens.market_photo_normal!=null?itens.market_photo_normal:itens.categories_photo_normal, holder.imgPhoto, holder.progress);
			
			// Three states: "done" hides both the add and mark controls; any other status shows
			// only mark; no status hides the flag and shows both controls.
			if(itens.userstatus_status!=null){
				holder.imgFlag.setVisibility(View.VISIBLE);
				if(itens.userstatus_status.equalsIgnoreCase("done")){
					holder.rlAdd.setVisibility(View.GONE);
					holder.rlMark.setVisibility(View.GONE);
					holder.imgFlag.setImageDrawable(getResources().getDrawable(R.drawable.feito_flag_big));
				}else{
					holder.rlAdd.setVisibility(View.GONE);
					holder.rlMark.setVisibility(View.VISIBLE);
					holder.imgFlag.setImageDrawable(getResources().getDrawable(R.drawable.quero_flag_big));
				}
			}else{
				holder.imgFlag.setVisibility(View.GONE);
				holder.rlAdd.setVisibility(View.VISIBLE);
				// btnAdd is reset too, because the to-do path in showAddTask hides it directly on
				// the holder and a recycled row may still carry that state.
				holder.btnAdd.setVisibility(View.VISIBLE);
				holder.rlMark.setVisibility(View.VISIBLE);
			}
		}		
	}
	
	/**
	 * Posts an add request for the item. The convertView parameter receives the row's btnAdd from
	 * the listeners and is only passed on to showEditTask.
	 */
	private void showAddTask(final ViewHolder holder, final ItensMarketplacesTasks itens, final String userName, final String idTask, final String number, final String auth_token, 
			final String duration, final String text, final String location, final String status, final boolean markAsDone, final String userstatus, final String userstatusId, final View convertView) {
		
		AddTask task = new AddTask(false, this, userName, idTask, number, auth_token, duration, text, location, status) {
			@Override
			protected void onPreExecute() {
				// All four controls stay disabled until the reply arrives, which blocks a second
				// request from the same row.
				holder.rlAdd.setEnabled(false);
				holder.rlMark.setEnabled(false);
				holder.btnAdd.setEnabled(false);
				holder.btnMark.setEnabled(false);
				super.onPreExecute();
			}

			@Override
			protected void onPostExecute(final String result) {
				super.onPostExecute(result);
				holder.rlAdd.setEnabled(true);
				holder.rlMark.setEnabled(true);
				holder.btnAdd.setEnabled(true);
				holder.btnMark.setEnabled(true);
				// The reply code decides the outcome below; each branch changes the item object,
				// so the next redraw of its row shows the result.
				int codeStatus = TysdoServices.onlyCode(result);
				
				// today's date as dd.MM.yyyy
				DateTime now = new DateTime();
				String strNow = now.toString();
				// DateTime.toString gives ISO form yyyy-MM-ddTHH:mm…, so chars 8 and 9 are the
				// day, 5 and 6 the month and 0 to 3 the year. They are joined as dd.MM.yyyy for
				// EditTask.
				String date = strNow.substring(8, 10)+"."+strNow.substring(5, 7)+"."+strNow.substring(0, 4);
				
				switch (codeStatus) {
				case 1007:
					itens.userstatus_id = TysdoServices.onlyUsertaskId(result);
					if(markAsDone) showEditTask(holder, itens, auth_token, session.getUsername(), TysdoServices.onlyUsertaskId(result), status, date, text, location, convertView);
					else{
						// Get a tracker object.
	            		Tracker easyTracker = EasyTracker.getInstance(ActivityMarketplacesTasksMaterial.this);
	            		easyTracker.set("&ec", "Action");  
	            		easyTracker.set("&ea", "Added a Task (+ Button)");
	            		easyTracker.set("&el", "Event (Marketplace List): Added a Task (+ Button)");
	            		easyTracker.send(new HitBuilders.EventBuilder()
		            		.setCategory("Action")
		            		.setAction("Added a Task (+ Button)")
		            		.setLabel("Event (Marketplace List): Added a Task (+ Button)").build());
	            		Appboy.getInstance(ActivityMarketplacesTasksMaterial.this).logCustomEvent("Event (Marketplace List): Added a Task (+ Button)");
						
						Utils.showAppMsg(ActivityMarketplacesTasksMaterial.this, getResources().getString(R.string.msg_todo), R.color.todo, R.layout.sticky_todo);
						holder.btnAdd.setVisibility(View.GONE);
						itens.userstatus_status = "todo";
					}
					demoListAdapter.notifyDataSetChanged();
					break;

				case 2015:
					// If the session is logged in, it is ended locally and the start screen opens;
					// in both cases the tab host is finished.
					if(session.getLogged()){
						session.setLogged(false);
						session.userLoggOff();
						// Go to login Screen
			    		Intent intent = new Intent(ActivityMarketplacesTasksMaterial.this, ActivityInicial.class);
			    		startActivity(intent);
						ActivityTabHost.finishView();
					}else{
						ActivityTabHost.finishView();
					}
					break;
					
				case 4000:
					Toast.makeText(ActivityMarketplacesTasksMaterial.this, getResources().getString(R.string.likeTaskInexistente), Toast.LENGTH_SHORT).show();
					break;
					
				case 4001:
					Toast.makeText(ActivityMarketplacesTasksMaterial.this, getResources().getString(R.string.likeTaskIdInvalid), Toast.LENGTH_SHORT).show();
					break;
					
				case 4006:
					// Uses the status the row had when it was clicked. A mark request on a task
					// that is not done edits the existing usertask to done; otherwise a message
					// says the task is already added or already done. With no status string,
					// nothing is shown.
					if(Utils.validateString(userstatus)){
						if(markAsDone && !userstatus.equalsIgnoreCase("done")){
							showEditTask(holder, itens, auth_token, session.getUsername(), userstatusId, status, date, text, location, convertView);
						}else if(userstatus.equalsIgnoreCase("todo")){
							Utils.showAppMsg(ActivityMarketplacesTasksMaterial.this, getResources().getString(R.string.marketJaAdd), R.color.todo, R.layout.sticky_todo);
						}else if(userstatus.equalsIgnoreCase("done")){
							Utils.showAppMsg(ActivityMarketplacesTasksMaterial.this, getResources().getString(R.string.marketJaMark), R.color.done, R.layout.sticky_done);
						}
						demoListAdapter.notifyDataSetChanged();
					}
					break;
				

				default:
					// Any other code shows the generic creation error and leaves the item
					// unchanged.
					Utils.showAppMsg(ActivityMarketplacesTasksMaterial.this, getResources().getString(R.string.createError), R.color.red_like, R.layout.sticky);
					break;
				}
			}
		};
		task.execute();
	}
	
	/**
	 * Sends an edit that sets usertask idAvaliation to the given status with date dateAtt; the
	 * user name comes from the session, not from the userName parameter.
	 */
	private void showEditTask(final ViewHolder holder, final ItensMarketplacesTasks itens, final String auth_token, final String userName, final String idAvaliation,
			final String status, final String dateAtt, final String text, final String local, final View convertView) {
		EditTask task = new EditTask(this, auth_token, session.getUsername(), idAvaliation, status, dateAtt, text, local, false) {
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
				switch (TysdoServices.onlyCode(result)) {
				// With this code the row hides its add and mark controls and the item is stored as
				// done, so defineLayout shows the done flag on the next redraw.
				case 1008:
					Appboy.getInstance(ActivityMarketplacesTasksMaterial.this).logCustomEvent("Mark as Done");
					Utils.showAppMsg(ActivityMarketplacesTasksMaterial.this, getResources().getString(R.string.msg_done), R.color.done, R.layout.sticky_done);
					holder.rlAdd.setVisibility(View.GONE);
					holder.rlMark.setVisibility(View.GONE);
					itens.userstatus_status = "done";
					// Get a tracker object.
            		Tracker easyTracker = EasyTracker.getInstance(ActivityMarketplacesTasksMaterial.this);
            		easyTracker.set("&ec", "Action");  
            		easyTracker.set("&ea", "Added a Task (v Button)");
            		easyTracker.set("&el", "Event (Marketplace List): Added a Task (v Button)");
            		easyTracker.send(new HitBuilders.EventBuilder()
	            		.setCategory("Action")
	            		.setAction("Added a Task (v Button)")
	            		.setLabel("Event (Marketplace List): Added a Task (v Button)").build());
            		Appboy.getInstance(ActivityMarketplacesTasksMaterial.this).logCustomEvent("Event (Marketplace List): Added a Task (v Button)");
					demoListAdapter.notifyDataSetChanged();
					break;

				default:
					// Any other reply leaves the item's status unchanged and shows the generic
					// error.
					Utils.showAppMsg(ActivityMarketplacesTasksMaterial.this, getResources().getString(R.string.createError), R.color.red_like, R.layout.sticky);
					break;
				}
			}
		};
		task.execute();
	}
}
