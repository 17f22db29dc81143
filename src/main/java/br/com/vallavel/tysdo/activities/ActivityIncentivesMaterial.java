/*
 * Shows a paged list of incentives for one user task, fetching 20 entries per server request as
 * the user scrolls. onCreate reads the intent extras and builds the adapter, whose listener runs
 * one AsyncTask per page. The task requests the page, getData parses the response into the shared
 * static buffer and advances offSet, then the task copies up to 20 items out and clears the
 * buffer; onPostExecute appends them and tells the adapter whether more may follow. Rows are
 * filled through ViewHolder and defineLayout, and tapping a photo or row opens a profile screen.
 * An Appboy session is opened in onStart and closed in onStop, and slideups are registered in
 * onResume and unregistered in onPause.
 */
package br.com.vallavel.tysdo.activities;

import br.com.vallavel.tysdo.constants.ConstantsTysdo;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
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
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.vallavel.framework.utils.ImageUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("InflateParams")
public class ActivityIncentivesMaterial extends ActivityBaseMaterial{

    /**
     * The limit in the request URL and the step added to offSet in
     * getData.
     */
    private static final int SEVER_SIDE_BATCH_SIZE = 20;

    private InfiniteScrollListView.LoadingMode loadingMode = InfiniteScrollListView.LoadingMode.SCROLL_TO_BOTTOM;
  
    /**
     * Static buffer that getData fills and doInBackground copies and then clears; being static, it
     * is shared by every instance of this activity, and initVariables replaces it with an empty
     * list.
     */
    private static ArrayList<ItensIncentives> array_ItensIncentives;
    public String numInc;
    public String taskId;
    public int pos;
    public String parent="Detail";
    public String username;
    private TextView txtNumLikes;
    /**
     * Offset sent with each page request. It starts at 0 in initVariables and grows by 20 in
     * getData only when a response has items. onPreExecute also checks it for 0 so the full
     * loading layout appears only for the first page.
     */
    private int offSet=0;
    private View loading;
    private ListAdapterIncentives demoListAdapter;
    private InfiniteScrollListView demoListView;
    private LinearLayout loadingLayout;
    private boolean showProgress=true;
    private TextView titleTV;
    
    /**
     * Set when onStart opens a new Appboy session and cleared in onResume, so slideups are
     * refreshed once per new session.
     */
    private boolean mRefreshData = false;

	private Toolbar toolbar;
	
    
    @Override
    public void onStart() {
      super.onStart();

      boolean newSession = Appboy.getInstance(this).openSession(this);
      
      Tracker easyTracker = EasyTracker.getInstance(this);
      easyTracker.set("&cd", "Screen: Incentives");
      easyTracker.send(MapBuilder.createAppView().build());
      
      // openSession reports whether a new session began; resuming an existing session leaves the
      // flag unchanged.
      if (newSession) {
        mRefreshData = true;
      }
      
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
    public void onStop() {
      super.onStop();
      Appboy.getInstance(this).closeSession(this);
    }  


	@Override
	protected void configureActionBar() {
		super.configureActionBar();
	}

  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    
    setContentView(R.layout.list_incentives_material);

		toolbar = (Toolbar) findViewById(R.id.app_bar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setIcon(getResources().getDrawable(R.drawable.icone_procurar));
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(R.layout.actionbar_title_material);
		
		
    
	    // getStringExtra gives null for a missing key, so an intent without "parent" replaces the
	    // "Detail" default with null; pos falls back to 0.
	    if (getIntent() != null) {
	    	taskId = getIntent().getStringExtra("taskId");
	    	numInc = getIntent().getStringExtra("numInc");
	    	pos = getIntent().getIntExtra("pos", 0);
	    	parent = getIntent().getStringExtra("parent");
	    	username = getIntent().getStringExtra("username");
	    }
    
    initViews();
    initVariables();
    configureViews();
    
	titleTV.setText(getResources().getString(R.string.incentives_title));
    // A missing "numInc" extra is shown as " null".
    txtNumLikes.setText(" "+ numInc);
    
    Appboy.getInstance(this).logCustomEvent("Likes");
    
    demoListView.setLoadingMode(loadingMode);
    demoListView.setLoadingView(loading);
    demoListView.setAdapter(demoListAdapter);
    // Asks the adapter for the first page at once instead of waiting for a scroll to reach the
    // bottom.
    demoListAdapter.onScrollNext();
    
  }
  
  protected void initViews() {
	  txtNumLikes = (TextView) findViewById(R.id.txtNumLikes);
      demoListView = (InfiniteScrollListView) findViewById(R.id.likeList);
      titleTV = (TextView) findViewById(R.id.mytext);
      
	    loadingLayout = (LinearLayout)findViewById(R.id.loadingLayout);
  }
  
  protected void configureViews() {
    
  }
  
  protected void initVariables() {
	  
	array_ItensIncentives = new ArrayList<ItensIncentives>();
	offSet=0;
	
	// Inflated with a null parent, which the class-level InflateParams suppression covers.
	loading = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.loading_view_demo, null);
	
    ListAdapterIncentives.NewPageListener newListener = new ListAdapterIncentives.NewPageListener() {
      
      @Override
      public void onScrollNext() {
    	  
	      // When offline, no task starts and only the internet dialog is shown.
	      if(TysdoServices.isOnline(ActivityIncentivesMaterial.this)){
	    	  
	    	  new AsyncTask<Void, Void, List<ItensIncentives>>() {

		        @Override
		        protected void onPreExecute() {
		          // Each of onPostExecute and onCancelled ends with notifyEndOfList or
		          // notifyHasMore once this page is done.
		          demoListAdapter.lock();
		          if(offSet==0){ //Apenas na primeira execuçao
		        	  loadingLayout.setVisibility(LinearLayout.VISIBLE);
		          }
		        }

		      @Override
		      protected List<ItensIncentives> doInBackground(Void... unused) {
		        
		        List<ItensIncentives> result = new ArrayList<ItensIncentives>();
		        
	            /* get incentives page */
	            String url =ConstantsTysdo.URL + "/incentives/{USERTASK_ID}/list.json?limit={LIMIT}&offset={OFFSET}";
	            TysdoServices.getRequest(url.replace("{USERTASK_ID}",taskId)
	            						    .replace("{LIMIT}", SEVER_SIDE_BATCH_SIZE+"")
	            						    .replace("{OFFSET}", offSet+""));
	            // The response body is read back from TysdoServices.aux after getRequest returns,
	            // and getData also advances offSet for the next page.
	            getData(TysdoServices.aux);
		        
		        // Copies at most 20 items. If the server returns 25, only the first 20 are kept.
		        // If parsing failed, the buffer is empty and the result is empty too.
		        for(int i=0; i<SEVER_SIDE_BATCH_SIZE; i++){
		          if(array_ItensIncentives.size()>0 && i<array_ItensIncentives.size()){
		        	  result.add(array_ItensIncentives.get(i));
		          }
		        }
		        // Clearing keeps the next page from seeing this page's items.
		        array_ItensIncentives.clear();
		        
		        return result;
		        
		      }

		      @Override
		      protected void onPostExecute(List<ItensIncentives> result) {
		        // An empty result is treated as the end of the list, and the loading layout is
		        // hidden on this path as well.
		        if (isCancelled() || result==null||result.isEmpty()) {
		          demoListAdapter.notifyEndOfList();
			      loadingLayout.setVisibility(LinearLayout.GONE);
		          return;
		        }

		        demoListAdapter.addEntriesToBottom(result);

		        // A short page, such as 13 items, ends the list. A full page of 20 asks for more,
		        // and if the next request comes back empty, the branch above ends the list.
		        if (result.size() < SEVER_SIDE_BATCH_SIZE) {
		          demoListAdapter.notifyEndOfList();
		        } else {
		          demoListAdapter.notifyHasMore();
		        }
		        loadingLayout.setVisibility(LinearLayout.GONE);
		      }

		      @Override
		      protected void onCancelled() {
		        demoListAdapter.notifyEndOfList();
		        loadingLayout.setVisibility(LinearLayout.GONE);
		      }
		    }.execute();
	      }else{
	    	  TysdoServices.callInternetDialog(ActivityIncentivesMaterial.this);
	      }
      }

      @Override
      public View getInfiniteScrollListView(int position, View convertView, ViewGroup parent) {

          ViewHolder viewHolder;
          
            // A null convertView means a new row must be inflated and its holder built; otherwise
            // the holder comes back from the recycled row's tag.
            if (convertView == null) {
                convertView = ((LayoutInflater) ActivityIncentivesMaterial.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_incentives, null);
                viewHolder = new ViewHolder();
                initViewHolderViews(viewHolder, convertView);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
        defineLayout(convertView, position, viewHolder);

        return convertView;
      }
    };
    
    demoListAdapter = new ListAdapterIncentives(this.getApplicationContext(), newListener);
  }

	/**
	 * Parses the "items" array into a new list that replaces the static buffer. Any missing key
	 * throws JSONException, which stops the loop; the items parsed so far stay in the buffer and
	 * offSet is not advanced.
	 */
	public void getData(String resposta){
		try {
			JSONObject json = new JSONObject(resposta);
			
			JSONArray items = json.getJSONArray("items");
			array_ItensIncentives = new ArrayList<ItensIncentives>();
			int i=0;
			
			while(i < items.length()) {
				ItensIncentives newItem = new ItensIncentives();
				
				JSONObject item_obj = items.getJSONObject(i);
				
				newItem.items_created_at= item_obj.getString("created_at");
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
				
                // A non-empty picture array is expected to hold four objects in order: normal,
                // small, thumb and mini. Fewer entries throw JSONException and end the parse in
                // the catch below.
                if(user_picture.length()>0){
                    newItem.user_picture_normal = user_picture.getJSONObject(0).getString("normal");
                    newItem.user_picture_small = user_picture.getJSONObject(1).getString("small");
                    newItem.user_picture_thumb = user_picture.getJSONObject(2).getString("thumb");
                    newItem.user_picture_mini = user_picture.getJSONObject(3).getString("mini");
                 }
			
                array_ItensIncentives.add(newItem);
                i++;
			}
			
			 // The offset grows by the fixed batch size, not by the number of items parsed.
			 if(items.length()>0){offSet=offSet+SEVER_SIDE_BATCH_SIZE;}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }
    
	/**
	 * Caches the row's child views. It is stored as the row's tag so that recycled rows skip the
	 * findViewById calls.
	 */
	private static class ViewHolder {
	      ProgressBar progressUser;
	      ImageView imgPhoto;
	      TextView txtName;
	      TextView txtUsername;
	      LinearLayout rowLayout;
	      TextView txtNumInc;
	    }
	
    private void initViewHolderViews(ViewHolder viewHolder, View convertView) {        	
        viewHolder.progressUser = (ProgressBar) convertView.findViewById(R.id.progressUserPhoto);
        viewHolder.imgPhoto = (ImageView) convertView.findViewById(R.id.imgPhotoLikes);
        
        viewHolder.rowLayout = (LinearLayout) convertView.findViewById(R.id.layout_1);
        
        viewHolder.txtUsername = (TextView) convertView.findViewById(R.id.txtLikesUsername);
        viewHolder.txtName = (TextView) convertView.findViewById(R.id.txtLikesName);
        viewHolder.txtNumInc = (TextView) convertView.findViewById(R.id.txtNumIncentives);
    }
    
    /**
     * Both the photo and the whole row open TabPerfilMaterial with the item's username. Listeners
     * are set again on each bind, so a recycled row points at its current item.
     */
    private void configureViewHolderViews(View convertView, final int position, ViewHolder viewHolder, final ItensIncentives itens) {
    
            
            viewHolder.imgPhoto.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					 Intent intent = new Intent(ActivityIncentivesMaterial.this, TabPerfilMaterial.class);
						intent.putExtra("username", itens.user_username);
						startActivity(intent);
					
				}
			});
            
            viewHolder.rowLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					 Intent intent = new Intent(ActivityIncentivesMaterial.this, TabPerfilMaterial.class);
						intent.putExtra("username", itens.user_username);
						startActivity(intent);
					
				}
			});
            
            
            
    }
    
	/**
	 * Looks up the item by list position; when the adapter returns null, the row's views are left
	 * as they are.
	 */
	public void defineLayout(View convertView, final int position, ViewHolder viewHolder ) {
		final ItensIncentives itens = (ItensIncentives) demoListAdapter.getItem(position);
		
	    if(itens!=null){
	    	configureViewHolderViews(convertView, position, viewHolder, itens);
	    	
	        // Passes both picture URLs and the row's progress bar to ImageUtil, which draws the
	        // photo into imgPhoto.
	        ImageUtil.loadUrlCircularImage(this, itens.user_picture_normal, itens.user_picture_small, "640", viewHolder.imgPhoto, viewHolder.progressUser);
	        
	        viewHolder.txtUsername.setText("@"+itens.user_username);
	        // The incentive count is shown with a trailing x, for example 3 becomes "3x".
	        viewHolder.txtNumInc.setText(itens.items_value+"x");
	        String sobrenome = itens.user_lastname;
	        // The literal string "null" from JSON counts as empty. For example, name "Ana" with
	        // lastname "null" shows "Ana ", and a name of "null" shows blank whatever the last
	        // name is.
	        if(sobrenome.equalsIgnoreCase("null")){sobrenome="";}
	        viewHolder.txtName.setText(itens.user_name.equalsIgnoreCase("null")?"":itens.user_name+" "+sobrenome);
	        }

	}
    
}
