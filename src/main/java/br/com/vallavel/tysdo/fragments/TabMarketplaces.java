/*
 * Shows a server-paged list of marketplaces with pull-to-refresh, and lets the user unlock a
 * locked store by typing a code into a dialog. onCreateView inflates the static layout and builds
 * the adapter in initVariables. The adapter's NewPageListener fetches a page of limit=20 at the
 * current offSet in an AsyncTask. getMarketsData parses the response into the static
 * array_ItensMarketplaces and advances offSet by 20 when the page is non-empty. onPostExecute
 * appends the page and tells the adapter whether more may follow. Refresh and a successful unlock
 * both reset offSet to 0 and reload from the first page.
 */
package br.com.vallavel.tysdo.fragments;

import br.com.vallavel.tysdo.constants.ConstantsTysdo;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.vallavel.tysdo.R;
import br.com.vallavel.tysdo.TysdoServices;
import br.com.vallavel.tysdo.TysdoSession;
import br.com.vallavel.tysdo.activities.ActivityInicial;
import br.com.vallavel.tysdo.activities.ActivityMarketplacesTasksMaterial;
import br.com.vallavel.tysdo.activities.ActivityTabHostMaterial;
import br.com.vallavel.tysdo.app.TysdoApplication;
import br.com.vallavel.tysdo.itens.ItensMarketplaces;
import br.com.vallavel.tysdo.listadapters.ListAdapterMarketplaces;
import br.com.vallavel.tysdo.tasks.UnblockMarketTask;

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

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

/**
 * Implementing OnRefreshListener lets the pull-to-refresh setup in onCreateView hand the gesture
 * to onRefreshStarted of this instance.
 */
@SuppressLint("InflateParams")
public class TabMarketplaces extends Fragment implements OnRefreshListener{

	/**
	 * Used both as the limit query parameter and as the end-of-list test: a page with fewer than
	 * 20 items tells the adapter there are no more pages.
	 */
	private static final int SEVER_SIDE_BATCH_SIZE = 20;
	
	/**
	 * Filled lazily by getInstance; newInstance ignores it and always builds a separate object.
	 */
	private static TabMarketplaces instance = null;
	private InfiniteScrollListView demoListView;
	/**
	 * The adapter asks for the next page when the user scrolls to the bottom of the list.
	 */
	private InfiniteScrollListView.LoadingMode loadingMode = InfiniteScrollListView.LoadingMode.SCROLL_TO_BOTTOM;
	private View loading;
	private ListAdapterMarketplaces demoListAdapter;
	private LinearLayout loadingLayout;
	/**
	 * Static, so the inflated view outlives a single fragment instance; onCreateView returns the
	 * existing one, and onDestroyView detaches it from its parent so it can be attached again.
	 */
	public static PullToRefreshLayout layout;
	
	private TysdoSession session;
	private TysdoCustomDialog mDialog;
	/**
	 * Sent as the offset query parameter, e.g. the third page goes out as limit=20&offset=40. When
	 * it is 0, onPreExecute also shows the full-screen loadingLayout.
	 */
	private int offSet = 0;
	
	/**
	 * Creates the fragment on the first call and returns that same object on every later call.
	 */
	public static TabMarketplaces getInstance() {
		if(instance ==null){
			instance = new TabMarketplaces();
		}
		return instance;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// openSession reports whether a new Appboy session began; the flag set below makes
		// onResume request a slideup refresh only in that case.
		boolean newSession = Appboy.getInstance(getActivity()).openSession(getActivity());
		
		String easytracker = "Marketplace"; 
		// Reports a screen view named "Marketplace" through the &cd screen-name field.
		Tracker easyTracker =  EasyTracker.getInstance(ActivityTabHostMaterial.activity); 
		easyTracker.set("&cd", easytracker);
		easyTracker.send(MapBuilder.createAppView().build());
		
		Appboy.getInstance(getActivity()).logCustomEvent("Marketplace");
		
		if(newSession) {
			mRefreshData = true;
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		AppboySlideupManager.getInstance().registerSlideupManager(getActivity());
		
   	 	// The flag is cleared after one request, so later resumes within the same session do not
   	 	// ask again.
   	 	if(mRefreshData) {
   	 		
   		 Appboy.getInstance(getActivity()).requestSlideupRefresh();
   		 mRefreshData = false;
   	 }
	}
	@Override
	public void onPause() {
		super.onPause();
		// Pairs with the registration in onResume, so slideups are only bound while the fragment
		// is in the foreground.
		AppboySlideupManager.getInstance().unregisterSlideupManager(getActivity());
	}
	@Override
	public void onStop() {
		super.onStop();
		// Closes the session opened in onStart.
		Appboy.getInstance(getActivity()).closeSession(getActivity());
	}
	/**
	 * Static scratch list: getMarketsData fills it from one response, doInBackground copies it
	 * into the result and then clears it.
	 */
	private static ArrayList<ItensMarketplaces> array_ItensMarketplaces;
	
	public static TabMarketplaces newInstance() {
		return new TabMarketplaces();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState)
	{
		// The layout is static. A new instance of this fragment inflates and wires up its own, and
		// its later calls reuse it. If it is still null and the tutorial has not been done, this
		// method returns null.
		if((layout == null || demoListAdapter == null) && TysdoApplication.madeTutorial){
			layout = (PullToRefreshLayout) inflater.inflate(R.layout.list_marketplace, container, false);
			initViews(layout);
			initVariables();
			configViews();
			demoListView.setLoadingMode(loadingMode);
			demoListView.setLoadingView(loading);
			demoListView.setAdapter(demoListAdapter);
			// Asks for the first page right away instead of waiting for a scroll.
			demoListAdapter.onScrollNext();
			
			//funções do pull to refresh
			mPullToRefreshLayout = (PullToRefreshLayout) layout.findViewById(R.id.ptr_layout);
	        ActionBarPullToRefresh
	        .from(getActivity())
	        .theseChildrenArePullable(R.id.listMarket, android.R.id.empty)
	        .listener(this)
	        .setup(mPullToRefreshLayout);
		}else if(layout != null){
			//funções do pull to refresh
			mPullToRefreshLayout = (PullToRefreshLayout) layout.findViewById(R.id.ptr_layout);
	        ActionBarPullToRefresh
	        .from(getActivity())
	        .theseChildrenArePullable(R.id.listMarket, android.R.id.empty)
	        .listener(this)
	        .setup(mPullToRefreshLayout);
		}
		return layout;
	}
	
	@Override
	public void onDestroyView() {
		// Detaching the shared layout lets the next onCreateView attach it again. Any exception,
		// such as a null layout or one with no parent, is swallowed.
		try{
			((ViewGroup)layout.getParent()).removeView(layout);
		}catch (Exception e) {
		}
		
		super.onDestroyView();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	/**
	 * onPostExecute calls setRefreshComplete on it after every page load, not only after pulls.
	 */
	private PullToRefreshLayout mPullToRefreshLayout;
	private boolean mRefreshData = false;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	private void initViews(PullToRefreshLayout layout) {
		demoListView = (InfiniteScrollListView) layout.findViewById(R.id.listMarket);
		loadingLayout = (LinearLayout) layout.findViewById(R.id.loadingLayout);
	}
	private void configViews() {
	}
	/**
	 * Resets the list state: empty scratch list, offSet 0, and a new adapter whose listener both
	 * loads pages and binds rows.
	 */
	private void initVariables() {
		array_ItensMarketplaces = new ArrayList<ItensMarketplaces>();
		session = new TysdoSession(ActivityTabHostMaterial.activity);
		offSet = 0;
		//define um loading layout diferente
		loading = ((LayoutInflater) ActivityTabHostMaterial.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.loading_view_demo, null);
		demoListAdapter = new ListAdapterMarketplaces(ActivityTabHostMaterial.activity.getApplicationContext(), new ListAdapterMarketplaces.NewPageListener()
		{
			// Position of the row bound last; compared with lastposition to tell whether the user
			// is scrolling up or down.
			int currentPosition = -1;
			
			
			public void onScrollNext() {
				
				// When offline, no task runs; only the connection dialog is shown.
				if(TysdoServices.isOnline(ActivityTabHostMaterial.activity)){
					new AsyncTask<Void, Void, List<ItensMarketplaces>>(){
						protected void onPreExecute() {
							demoListAdapter.lock();//locks the ListAdapter while doing something
							// Only the first page gets the full-screen loader; later pages use the
							// footer loading view set on the list.
							if(offSet == 0){
								loadingLayout.setVisibility(View.VISIBLE);
							}
						};
						@Override
						protected List<ItensMarketplaces> doInBackground(Void... params) {
							
							List<ItensMarketplaces> result = new ArrayList<ItensMarketplaces>();
							
							// With offSet 20 this becomes
							// …/marketplaces/list.json?limit=20&offset=20, with the token sent as
							// a POST field.
							String url = ConstantsTysdo.URL + "/marketplaces/list.json?limit="+SEVER_SIDE_BATCH_SIZE+"&offset="+offSet;
							
							List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(2);
							nameValuePair.add(new BasicNameValuePair("auth_token", session.getToken()));
							// postRequest leaves the response in the static TysdoServices.aux,
							// which the next line parses. The two calls must stay together on this
							// thread.
							TysdoServices.postRequest(url, nameValuePair);
							getMarketsData(TysdoServices.aux);
							// Copies at most 20 entries, in server order; if parsing produced
							// nothing, the result is empty.
							for(int i = 0; i < SEVER_SIDE_BATCH_SIZE; i++){
								if(array_ItensMarketplaces.size()>0 && i < array_ItensMarketplaces.size()){
									result.add(array_ItensMarketplaces.get(i));
								}
							}
							// Cleared so that the next page cannot return these items again.
							array_ItensMarketplaces.clear();
							return result;
						}
						protected void onPostExecute(List<ItensMarketplaces> result)
						{
							mPullToRefreshLayout.setRefreshComplete();
							// An empty page or a cancelled task ends the list and hides the
							// loader.
							if(isCancelled() || result == null || result.isEmpty()){
								demoListAdapter.notifyEndOfList();
								loadingLayout.setVisibility(View.GONE);
							}
							else{
								demoListAdapter.addEntriesToBottom(result);
								// Example: a page of 13 items ends the list, while a page of
								// exactly 20 allows another request even if the next one comes
								// back empty.
								if(result.size() < SEVER_SIDE_BATCH_SIZE){
									demoListAdapter.notifyEndOfList();
								}else{
									demoListAdapter.notifyHasMore();
								}
								loadingLayout.setVisibility(View.GONE);
							}
						}
						protected void onCancelled()
						{
							demoListAdapter.notifyEndOfList();
							loadingLayout.setVisibility(View.GONE);
						}
					}.execute();
				}else{
					TysdoServices.callInternetDialog(ActivityTabHostMaterial.activity);
				}
				
			}
			
			@Override
			public View getInfiniteScrollListView(int position, View convertView,
					ViewGroup parent) {
				ViewHolder holder;
				if (convertView == null) {
					convertView = ((LayoutInflater) ActivityTabHostMaterial.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_marketplace, null);
					holder = new ViewHolder();
					initViewHolderViews(holder, convertView);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				// A smaller position than the last one bound means scrolling up, which shows the
				// host's fragment. A larger one means scrolling down, which hides it. An equal
				// position changes nothing.
				currentPosition = position;
				if(currentPosition < lastposition){
		            //show fragment
		            ((ActivityTabHostMaterial)ActivityTabHostMaterial.activity).showFragment();
		        }
		        if(currentPosition > lastposition){
		            //hide fragment
		            ((ActivityTabHostMaterial)ActivityTabHostMaterial.activity).hideFragment();
		        }
		        lastposition = currentPosition;
		        defineLayout(convertView, position, holder);
				
				return convertView;
			}
		});
	}
	/**
	 * Starts at 0, the int default.
	 */
	private int lastposition;
	
	/**
	 * Response code 2015 skips parsing and leaves the activity. A logged-in user is logged off and
	 * sent to ActivityInicial first; otherwise the activity only finishes.
	 */
	public void getMarketsData(String resposta){
		if(TysdoServices.onlyCode(resposta) != 2015){
			try {
				
				JSONObject json = new JSONObject(resposta);
				JSONArray markets = json.getJSONArray("items");
				// A new list replaces the static one, so only this response's items are kept.
				array_ItensMarketplaces = new ArrayList<ItensMarketplaces>();
				for(int i = 0; i< markets.length(); i++){
					ItensMarketplaces newItem = new ItensMarketplaces();
					JSONObject item_obj = markets.getJSONObject(i);
					// A missing key throws JSONException. The list then keeps the items parsed
					// before the failure, and offSet is not advanced.
					newItem.user_unblocked = item_obj.getBoolean("user_unblocked");
					JSONObject market = item_obj.getJSONObject("marketplace");
					newItem.market_id = market.getString("id");
					newItem.market_keyname = market.getString("keyname");
					newItem.market_name = market.getString("name");
					newItem.market_blocked = market.getBoolean("blocked");
					newItem.market_count = market.getString("count");
					newItem.market_unblock_url = market.getString("unblock_url");
					JSONObject images = market.getJSONObject("images");
					newItem.market_image_open_normal = images.getJSONObject("open").getString("normal");
					newItem.market_image_close_normal = images.getJSONObject("close").getString("normal");
					array_ItensMarketplaces.add(newItem);
				}
				// offSet moves only when the page had items, so an empty page leaves the next
				// request at the same offset.
				if(markets.length() > 0){
					offSet += SEVER_SIDE_BATCH_SIZE;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else{
			if(session.getLogged()){
	   	 		session.setLogged(false);
	   	 		session.userLoggOff();
	   	 		
	   	 		Intent intent = new Intent(ActivityTabHostMaterial.activity, ActivityInicial.class);
	   	 		startActivity(intent);
	   	 		ActivityTabHostMaterial.finishView();
	   	 		
	   	 	}else{
				ActivityTabHostMaterial.finishView();
	   	 	}
		}
	}
	
	/**
	 * Sizes each row's image and cloud container to half the screen width, e.g. a 1080-pixel-wide
	 * screen gives them a height of 540. parent and parent_maior point to the same rl_nuvem view.
	 */
	private void initViewHolderViews(ViewHolder holder, View view) {
		holder.progress = (ProgressBar) view.findViewById(R.id.progress);
		holder.imgPhotos = (ImageView) view.findViewById(R.id.imgMarketPicture);
		holder.layoutLer = (RelativeLayout) view.findViewById(R.id.layoutLer);
		holder.imgDivider = (ImageView) view.findViewById(R.id.imgDivider);
		holder.imgNuvem = (ImageView) view.findViewById(R.id.imgNuvem);
		holder.layoutDigitar = (RelativeLayout) view.findViewById(R.id.layoutDigitar);
		holder.txtMarketNum = (TextView) view.findViewById(R.id.txtMarketNum);
		holder.parent = (RelativeLayout) view.findViewById(R.id.rl_nuvem);
		holder.parent_maior = (RelativeLayout) view.findViewById(R.id.rl_nuvem);
		//Define 50% tamaho da view da imagem da loja
		DisplayMetrics metrics = getActivity().getResources().getDisplayMetrics();
		int width = metrics.widthPixels;
		holder.imgPhotos.getLayoutParams().height = (width/2);
		holder.parent_maior.getLayoutParams().height = (width/2);
		
	}
	
	private static class ViewHolder {
		ProgressBar progress;
		ImageView imgPhotos;
		RelativeLayout layoutLer;
		ImageView imgDivider;
		ImageView imgNuvem;
		RelativeLayout layoutDigitar;
		TextView txtMarketNum;
		RelativeLayout parent;
		RelativeLayout parent_maior;
	}
	 
	/**
	 * Listeners are set again on every bind, so a recycled row acts for the item it currently
	 * shows.
	 */
	private void configureViewHolderViews(View view, final int position,
			final ViewHolder holder, final ItensMarketplaces itens) {
		
		//apenas feedback visual
		holder.layoutLer.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			}
		});
		
		// Opens the unlock dialog with the open image and the store keyname, or the connection
		// dialog when offline.
		holder.layoutDigitar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(TysdoServices.isOnline(ActivityTabHostMaterial.activity)){
					showDialog(itens.market_image_open_normal, itens.market_keyname);
				}else{
					TysdoServices.callInternetDialog(ActivityTabHostMaterial.activity);
				}
				
			}
		});
		
		// Tapping a locked store only reveals the code-entry bar and its divider. Tapping an
		// unlocked one opens its task list.
		if(!itens.user_unblocked){
			holder.imgPhotos.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					holder.layoutDigitar.setVisibility(View.VISIBLE);
					holder.imgDivider.setVisibility(View.VISIBLE);
				}
			});
		}else{
			holder.imgPhotos.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The task screen receives the store keyname as "brand" and its display name
					// as "market_name".
					Intent it = new Intent(ActivityTabHostMaterial.activity, ActivityMarketplacesTasksMaterial.class);
					it.putExtra("brand", itens.market_keyname);
					it.putExtra("market_name", itens.market_name);
					getActivity().startActivity(it);
					
					String easyevent = "Event: Selected Marketplace "+itens.market_name;
					String easytracker = "Action";
					
					Tracker easyTracker =  EasyTracker.getInstance(ActivityTabHostMaterial.activity); 
					easyTracker.set("&ec", easytracker);
					easyTracker.set("&ea", easyevent);
					easyTracker.set("&el", "Event: Selected Marketplace "+itens.market_name);
					// The selection is logged twice to analytics, through the tracker fields and
					// as an event hit, and once more to Appboy below.
					easyTracker.send(new HitBuilders.EventBuilder().setCategory(easytracker).setAction(easyevent).setLabel("Event: Selected Marketplace "+itens.market_name).build());
					 
					Appboy.getInstance(ActivityTabHostMaterial.activity).logCustomEvent("Event: Selected Marketplace "+itens.market_name);
				}
			});
		}
		
	}
	/**
	 * Binds one row from the adapter's item at that position; a null item leaves the recycled row
	 * unchanged. Unlocked stores show the open image, the cloud and the count; locked ones show
	 * the closed image with the cloud and count hidden.
	 */
	public void defineLayout(View view, final int position,
			final ViewHolder holder){
		ItensMarketplaces itens = (ItensMarketplaces) demoListAdapter.getItem(position);
		if(itens != null){
			configureViewHolderViews(view, position, holder, itens);
			
			ImageUtil.loadUrlImageWithCallback(ActivityTabHostMaterial.activity,
				itens.user_unblocked?itens.market_image_open_normal:itens.market_image_close_normal,
				holder.imgPhotos, holder.progress);
			
			holder.imgNuvem.setVisibility(itens.user_unblocked?View.VISIBLE:View.INVISIBLE);
			holder.txtMarketNum.setVisibility(!itens.user_unblocked?View.INVISIBLE:View.VISIBLE);
			holder.txtMarketNum.setText(String.valueOf(itens.market_count));
		}
	}
	
	/**
	 * Keeps the dialog in mDialog so the unlock task can dismiss it when the code is accepted.
	 */
	public void showDialog(String url, String keyname) {
		mDialog = new TysdoCustomDialog(ActivityTabHostMaterial.activity, url, keyname);
		mDialog.show();
	}
	
	/**
	 * Unlock dialog: shows the store image passed as url, takes a code, and sends it with keyname.
	 */
	class TysdoCustomDialog extends Dialog {

		private ProgressDialog mSpinner;
		private LinearLayout mContent;
		private String url;
		// The store this dialog unlocks.
		private String keyname;
		
		public TysdoCustomDialog(Context context, String url, String keyname) {
			super(context);
			this.url = url;
			this.keyname = keyname;
		}
		
		/**
		 * Sizes in dp, picked in onCreate by orientation. Example: portrait at density 2.0 gives
		 * 310 × 2 + 0.5 = 620.5, which truncates to 620 pixels per side.
		 */
		private final float[] DIMENSIONS_LANDSCAPE = { 460, 260 };
		private final float[] DIMENSIONS_PORTRAIT = { 310, 310 }; 
		private final FrameLayout.LayoutParams FILL = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, 
		        ViewGroup.LayoutParams.WRAP_CONTENT); 

		
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			mSpinner = new ProgressDialog(getContext());
			mSpinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
			mSpinner.setMessage("Loading...");
			
			mContent = new LinearLayout(getContext());
			mContent.setOrientation(LinearLayout.VERTICAL);
			mContent.setBackgroundColor(Color.WHITE);
			// setUpTitle calls requestWindowFeature, which Android only accepts before content is
			// added, so it has to run before addContentView below.
			setUpTitle();
			setUpWebView();
			Display display = getWindow().getWindowManager().getDefaultDisplay();
			final float scale = getContext().getResources().getDisplayMetrics().density;
			float[] dimensions = (display.getWidth() < display.getHeight()) ? DIMENSIONS_PORTRAIT : DIMENSIONS_LANDSCAPE;
			
			addContentView(mContent, new FrameLayout.LayoutParams((int) (dimensions[0] * scale + 0.5f), (int) (dimensions[1] * scale + 0.5f)));
			
			//Remove os cookies
			CookieSyncManager.createInstance(getContext());
	    	
			// All WebView cookies are removed each time the dialog is created.
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.removeAllCookie();
		}
		
		private void setUpTitle() {
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.CENTER;
			
			// Added with no image, so it only occupies the top of the column.
			ImageView imgV = new ImageView(getContext());
			imgV.setLayoutParams(params);
			
			mContent.addView(imgV);
		}
		
		private void setUpWebView() {
			// The dialog_marketplace layout supplies the store image, the code field and the two
			// buttons.
			View header = View.inflate(getContext(), R.layout.dialog_marketplace, null);
			ImageView imgBG = (ImageView) header.findViewById(R.id.imgMarketPicture);
			ImageUtil.loadUrlImage(ActivityTabHostMaterial.activity, url, imgBG);
			
			final EditText edtCod = (EditText) header.findViewById(R.id.edtCod);
			
			Button cancelar = (Button) header.findViewById(R.id.btnCancelar);
			cancelar.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					hide();
					dismiss();
				}
			});
			Button enviar = (Button) header.findViewById(R.id.btnEnviar);
			enviar.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					if(TysdoServices.isOnline(ActivityTabHostMaterial.activity)){
						// Sends the typed code with this dialog's keyname; the reply is handled in
						// showUnblockMarketTask.
						unblockMarket(edtCod.getText().toString(), keyname);
					}else{
						TysdoServices.callInternetDialog(ActivityTabHostMaterial.activity);
					}
					
				}
			});
			
			
			header.setVerticalScrollBarEnabled(false);
			header.setHorizontalScrollBarEnabled(false);
			header.setLayoutParams(FILL);
			
			mContent.addView(header);
		}
	}
	
	/**
	 * Uses the session's token for the request.
	 */
	public void unblockMarket(String code, String keyname){
		showUnblockMarketTask(code, keyname, session.getToken());
	}
	private void showUnblockMarketTask(String code, String keyname, String auth_token) {
		
		UnblockMarketTask task = new UnblockMarketTask(ActivityTabHostMaterial.activity, code, keyname, auth_token) {
			
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// Each known code shows its toast; any other code does nothing. On 6102 the dialog
				// closes and the list reloads from offset 0, so the store's new state is shown.
				switch (TysdoServices.onlyCode(result)) {
				 case 2015:
					 Toast.makeText(ActivityTabHostMaterial.activity, TabMarketplaces.this.getResources().getString(R.string.marketNaoLogado), Toast.LENGTH_SHORT).show();
				 break;
				 case 6100:
					 Toast.makeText(ActivityTabHostMaterial.activity, TabMarketplaces.this.getResources().getString(R.string.marketInexistente), Toast.LENGTH_SHORT).show();
					 break;
				 case 6101:
					 Toast.makeText(ActivityTabHostMaterial.activity, TabMarketplaces.this.getResources().getString(R.string.marketCodeWrong), Toast.LENGTH_SHORT).show();
					 break;
				 case 6102:
					 Toast.makeText(ActivityTabHostMaterial.activity, TabMarketplaces.this.getResources().getString(R.string.marketUnblock), Toast.LENGTH_SHORT).show();
					 mDialog.dismiss();
					 offSet = 0;
					 demoListAdapter.clearEntries();
					 demoListAdapter.onScrollNext();
					 break;

				 default:
					 break;
				}
			}
			
			
		};
		task.execute();
	}
	/**
	 * Pull-to-refresh drops all entries and reloads from the first page.
	 */
	@Override
	public void onRefreshStarted(View view) {
		//Pull to Refresh chamado quando o pull for disparado
		demoListAdapter.clearEntries();
		offSet = 0;
		demoListAdapter.onScrollNext();
		// With offSet at 0, onPreExecute would show the full-screen loader. Hiding it after the
		// reload is requested leaves the pull-to-refresh bar, which onPostExecute completes, as
		// the indicator.
		loadingLayout.setVisibility(View.GONE);
	}
}
