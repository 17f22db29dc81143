/*
 * Shows a paged feed of task items in a pull-to-refresh list with infinite scroll, and lets the
 * user like, comment on, add, mark done, report or delete each item. reloadMuralData runs an
 * AsyncTask that posts limit, offset and auth_token to the feed URL. getMuralData parses the reply
 * into ItensMural objects, and onPostExecute appends them to the static adapter. The adapter's
 * NewPageListener asks for the next page and builds each row through defineLayout and
 * configureViewHolderViews. Row actions open other screens or run Like, Add, Edit or Delete tasks,
 * whose results update the item in place. The layout, the adapter and the paging offset are
 * static, so every instance shares them; settingView must run before any load because it creates
 * the adapter and registers the CHANGE receiver that triggers reloads.
 */
package br.com.vallavel.tysdo.fragments;

import br.com.vallavel.tysdo.constants.ConstantsTysdo;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.PopupMenu.OnMenuItemClickListener;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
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
import br.com.lorvinia.tysdo.controls.ControlMarkers.IMarkerListner;
import br.com.vallavel.mauricio.holder.ListDreamViewHolder;
import br.com.vallavel.tysdo.LoginWithFacebook;
import br.com.vallavel.tysdo.LoginWithFacebook.LoginWithFacebookListener;
import br.com.vallavel.tysdo.R;
import br.com.vallavel.tysdo.TysdoManagerIncentive;
import br.com.vallavel.tysdo.TysdoServices;
import br.com.vallavel.tysdo.TysdoSession;
import br.com.vallavel.tysdo.activities.ActivityCommentsMaterial;
import br.com.vallavel.tysdo.activities.ActivityDetailTaskMaterial;
import br.com.vallavel.tysdo.activities.ActivityIncentivesMaterial;
import br.com.vallavel.tysdo.activities.ActivityInicial;
import br.com.vallavel.tysdo.activities.ActivityLikesMaterial;
import br.com.vallavel.tysdo.activities.ActivityOnboardingFriendsContactsMaterial;
import br.com.vallavel.tysdo.activities.ActivityOnboardingFriendsFacebookMaterial;
import br.com.vallavel.tysdo.activities.ActivityTabHostMaterial;
import br.com.vallavel.tysdo.activities.TabPerfilMaterial;
import br.com.vallavel.tysdo.app.TysdoApplication;
import br.com.vallavel.tysdo.itens.ItensMural;
import br.com.vallavel.tysdo.listadapters.ListAdapterMural;
import br.com.vallavel.tysdo.listadapters.ListAdapterMural.NewPageListener;
import br.com.vallavel.tysdo.models.User;
import br.com.vallavel.tysdo.tasks.AddTask;
import br.com.vallavel.tysdo.tasks.DeleteTaskTask;
import br.com.vallavel.tysdo.tasks.EditTask;
import br.com.vallavel.tysdo.tasks.LikeTask;
import br.com.vallavel.tysdo.utils.AppLogUtil;
import br.com.vallavel.tysdo.utils.Utils;

import ca.weixiao.widget.InfiniteScrollListView;
import ca.weixiao.widget.InfiniteScrollListView.LoadingMode;
import ca.weixiao.widget.InfiniteScrollListView.StopPosition;

import com.appboy.Appboy;
import com.appboy.ui.slideups.AppboySlideupManager;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.google.android.gms.analytics.HitBuilders.EventBuilder;
import com.vallavel.framework.utils.ImageUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso.LoadedFrom;
import com.squareup.picasso.Target;
import com.sromku.simple.fb.SimpleFacebook;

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
 * Fragment for the feed tab; it is also the pull-to-refresh listener, so a pull gesture goes
 * through onRefreshStarted to a reload from offset 0.
 */
public class TabMuralModificado extends Fragment implements OnRefreshListener {
    private PullToRefreshLayout mPullToRefreshLayout;

    /**
     * Page size for the feed. It is the "limit" parameter and the step added to
     * offset after each loaded page.
     */
    private static final int SEVER_SIDE_BATCH_SIZE = 25;
    private static final String tag = TabMuralModificado.class.getSimpleName();

    /**
     * Lazily created shared instance returned by getInstance; newInstance builds separate
     * fragments and never sets this field.
     */
    private static TabMuralModificado instance;
    /**
     * Static, so every instance and the adapter callbacks share one paging position. It is reset
     * to 0 in settingView, getNewItensMural and onActivityResult, and advanced only in
     * onPostExecute of a load that delivered a page.
     */
    public static int offset = 0;

    /**
     * The feed list, looked up again from the static layout in every onCreateView, so each
     * instance points at the same view.
     */
    private InfiniteScrollListView demoListView;
    /**
     * Static and replaced by every settingView call. MyListener, the delete and edit tasks and the
     * load task all reach the list through this field, so they always act on the most recently
     * created adapter.
     */
    public static ListAdapterMural demoListAdapter;
    private View loading;
    /**
     * The feed load in flight. reloadMuralData cancels it before starting the next one, so at most
     * one load started here is running.
     */
    private AsyncTask<Void, Void, List<ItensMural>> muralTask;
    /**
     * The delete confirmation dialog. Its own button handlers dismiss it through this field, which
     * is why callSairDialog assigns it before calling show.
     */
    private AlertDialog dialog_Erro;
    /**
     * Broadcast receiver registered in settingView and unregistered in onDestroyView; null means
     * no receiver is registered from this instance.
     */
    private MyListener listener = null;
    private TysdoSession session;
    private ControlMarkers controlMakers;
    /**
     * Position of the row drawn just before the current one. getInfiniteScrollListView compares it
     * with the new position to guess the scroll direction.
     */
    private int lastposition;
    private Target target;
    private ArrayList<Target> targetList = new ArrayList<Target>();
    protected SimpleFacebook simpleFacebook;
    private Button btnFacebook;
    private Button btnContacts;
    private LoginWithFacebook fbLogin;
    /**
     * Loading panel hidden when a load finishes, is cancelled or comes back empty.
     */
    private LinearLayout loadingLayout;
    
    /**
     * Creates the shared instance on first call and returns the same one afterwards. The check is
     * not synchronized, so callers are expected to be on the main thread.
     */
    public static TabMuralModificado getInstance() {
        if(instance == null) {
            instance = new TabMuralModificado();
        }
        return instance;
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    
    @Override  
    public void onDestroyView() {
       // The CHANGE receiver registered in settingView is released with the view.
       if (listener != null) {
           try {
               // Android throws IllegalArgumentException when the receiver is not registered; it
               // is swallowed so the rest of the view teardown still runs.
               ActivityTabHostMaterial.activity.unregisterReceiver(listener);
           } catch (IllegalArgumentException e) {
           }
           // Cleared so that a second onDestroyView does not try to unregister again.
           listener = null;
       }
       // The static layout outlives this view. It must be detached from its old container, or the
       // next onCreateView could not return it into a new parent, since a view cannot have two
       // parents. Any failure, such as a null layout or no parent, is ignored.
       try{
           ((ViewGroup)layout.getParent()).removeView(layout);  
       }catch(Exception e){
       }  
       super.onDestroyView();  
    }  
    @Override
    public void onStart() {
        super.onStart();  
        // openSession reports whether a new Appboy session began. That flag is kept in
        // mRefreshData so the next onResume asks for slideup messages once.
        boolean newSession = Appboy.getInstance(getActivity()).openSession(getActivity());
        Tracker easyTracker = EasyTracker.getInstance(ActivityTabHostMaterial.activity);
        // The session is rebuilt on every start so the screen name follows the current tipoMural:
        // 1 is tracked as "Wall", any other value as "Explore".
        session = new TysdoSession(ActivityTabHostMaterial.activity);
        easyTracker.set("&cd", "Screen: " + ((session.getTipoMural() == 1) ? "Wall" : "Explore"));
        easyTracker.send(MapBuilder.createAppView().build());
        if (newSession) mRefreshData = true;
    }
    @Override
    public void onStop() {
        super.onStop();
        // Closes the Appboy session opened in onStart.
        Appboy.getInstance(getActivity()).closeSession(getActivity());
    }
    
    /**
     * Set in onStart when a new Appboy session began; onResume consumes it and clears it, so the
     * slideup refresh is requested once per session.
     */
    private boolean mRefreshData=false;
    @Override
    public void onResume() {
        super.onResume();
        // The slideup manager stays registered only between onResume and onPause.
        AppboySlideupManager.getInstance().registerSlideupManager(getActivity());
        if(mRefreshData) {
            Appboy.getInstance(getActivity()).requestSlideupRefresh();
            mRefreshData = false;
        }
        // Fetched once per instance and kept across later resumes.
        if (simpleFacebook == null)
        	simpleFacebook = SimpleFacebook.getInstance(ActivityTabHostMaterial.activity);
    }
    @Override
    public void onPause() {
        super.onPause();
        AppboySlideupManager.getInstance().unregisterSlideupManager(getActivity());
    }
    
    /**
     * Static, so the view tree inflated by the first instance is reused by every later instance
     * and every view recreation; onDestroyView detaches it from its parent each time.
     */
    public static PullToRefreshLayout layout; 
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, 
            @Nullable Bundle savedInstanceState) {
        // A new layout is inflated only when none exists yet and TysdoApplication.madeTutorial is
        // true. If the layout is null and the tutorial flag is false, neither branch builds
        // anything and onCreateView returns null.
        if(layout == null && TysdoApplication.madeTutorial) {
            layout = (PullToRefreshLayout) inflater.inflate (R.layout.tab_mural, container, false);
            demoListView = (InfiniteScrollListView) layout.findViewById(android.R.id.list);
            loadingLayout = (LinearLayout) layout.findViewById(R.id.loadingLayout);
            btnFacebook = (Button) layout.findViewById(R.id.btn_facebook);
            btnContacts = (Button) layout.findViewById(R.id.btn_contacts);
            rlSad = (RelativeLayout) layout.findViewById(R.id.sad_container);
            
            // The child views must be looked up before settingView runs, because settingView calls
            // setLoadingView and setAdapter on demoListView. settingView(false) also creates
            // fbLogin, the session and the markers for this first inflate.
            settingView(false);
            
            configureViews();
            
            mPullToRefreshLayout = (PullToRefreshLayout)layout.findViewById(R.id.ptr_layout);
            // Pulling on the list or on the empty view starts a refresh, and this fragment
            // receives the callback in onRefreshStarted.
            ActionBarPullToRefresh.from(getActivity())
            .theseChildrenArePullable(new int[]{android.R.id.list, android.R.id.empty})
            .listener(this)
            .setup(mPullToRefreshLayout);
        }
        else {
            // Reuse path: a new instance starts with null view fields, so each child is looked up
            // again in the shared layout and the pull-to-refresh setup is repeated for this
            // listener.
            if(layout != null) {
                demoListView = (InfiniteScrollListView) layout.findViewById(android.R.id.list);
                loadingLayout = (LinearLayout) layout.findViewById(R.id.loadingLayout);
                btnFacebook = (Button) layout.findViewById(R.id.btn_facebook);
                btnContacts = (Button) layout.findViewById(R.id.btn_contacts);
                rlSad = (RelativeLayout) layout.findViewById(R.id.sad_container);
                 mPullToRefreshLayout = (PullToRefreshLayout)layout.findViewById(R.id.ptr_layout);
                ActionBarPullToRefresh.from(getActivity())
                .theseChildrenArePullable(new int[]{android.R.id.list, android.R.id.empty})
                .listener(this)
                .setup(mPullToRefreshLayout);
                // Even with a reused layout, settingView builds a new adapter, resets offset to 0
                // and starts a new first-page load. fbLogin and the other helpers are recreated
                // only if this instance has none yet.
                settingView(true);
                configureViews();
            }
        }
        // Null when no layout exists and the tutorial has not been completed.
        return layout;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
    
    /**
     * Gives a fresh fragment without touching the shared instance used by getInstance.
     */
    public static TabMuralModificado newInstance() {
        return new TabMuralModificado();
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       
    }
    
    private void configureViews() {
        // With a non-empty Facebook token, the button opens the Facebook friends onboarding
        // directly. Otherwise it starts a login, and the login's success callback in settingView
        // opens the same screen.
        btnFacebook.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				  if (!session.getFbToken().equalsIgnoreCase("")) {
                      Intent intent = new Intent(ActivityTabHostMaterial.activity, ActivityOnboardingFriendsFacebookMaterial.class);
                      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                      intent.putExtra("isMural", true);
                      // Request code 123. onActivityResult checks the result code against 123 and
                      // ignores the request code.
                      startActivityForResult(intent, 123);
				    } else fbLogin.loginWithFacebook();
			}
		});
        btnContacts.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			      // The contacts onboarding needs no login, so it opens straight away with the
			      // same flags and extras as the Facebook path.
			      Intent intent = new Intent(ActivityTabHostMaterial.activity, ActivityOnboardingFriendsContactsMaterial.class);
		          intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		          intent.putExtra("isMural", true);
			      startActivityForResult(intent, 123);
			}
		});
    }
    
    /**
     * Prepares the list for a fresh feed. It sets the loading footer and, when needed, creates the
     * login helper, image loader, session and markers. It then resets offset, registers the CHANGE
     * receiver, attaches a new adapter and starts the first load. demoListView and
     * ActivityTabHostMaterial.activity must already be set.
     */
    private void settingView(boolean hasLayout) {
        LayoutInflater inflater = (LayoutInflater) TysdoApplication.instance.getApplicationContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with the application context and no parent, then handed to the list as its
        // loading footer.
        loading = inflater.inflate(R.layout.loading_view_demo, null);
        demoListView.setLoadingView(loading);
        // Login, image loader, session, markers and the Wall event are set up only on the first
        // inflate, or for a new instance that reuses the layout. A reused layout keeps the objects
        // made then.
        if(!hasLayout || fbLogin == null) {
        	// On success the Facebook friends onboarding opens for a result with code 123; on
        	// error a short toast is shown.
        	fbLogin = new LoginWithFacebook(ActivityTabHostMaterial.activity, new LoginWithFacebookListener() {
				
				@Override
				public void afterLoginSuccess() {
					Intent intent = new Intent(ActivityTabHostMaterial.activity, ActivityOnboardingFriendsFacebookMaterial.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("isMural", true);
                    startActivityForResult(intent, 123);
                    
				}
				
				@Override
				public void afterLoginError() {
					Toast.makeText(ActivityTabHostMaterial.activity, getResources().getString(R.string.toast_Erro), Toast.LENGTH_SHORT).show();
				}
			});
            // Universal Image Loader is initialised with its default configuration from the
            // application context.
            imageLoader =  ImageLoader.getInstance();
            imageLoader.init(ImageLoaderConfiguration.createDefault(ActivityTabHostMaterial.activity.getApplicationContext()));
            session = new TysdoSession(ActivityTabHostMaterial.activity);
            // controlMakers is used later by setMarkers to render task titles; setFollowers is
            // called as soon as it is created.
            controlMakers = new ControlMarkers(ActivityTabHostMaterial.activity.getApplicationContext(), session);
            controlMakers.setFollowers();
            Appboy.getInstance(ActivityTabHostMaterial.activity.getApplicationContext()).logCustomEvent("Wall");
        }
        // The offset is static, so this reset also moves any other instance back to the first page
        // before the load below.
        offset = 0;
        demoListView.setFastScrollEnabled(true);
        // A new receiver is made on each call; onDestroyView unregisters whichever one this field
        // holds at that time.
        listener = new MyListener();
        ActivityTabHostMaterial.activity.registerReceiver(listener, new IntentFilter("br.com.vallavel.tysdo.CHANGE"));
        // The adapter delegates both paging and row building to this listener. onScrollNext
        // fetches the next page, and getInfiniteScrollListView builds or recycles each row view.
        demoListAdapter = new ListAdapterMural(ActivityTabHostMaterial.activity.getApplicationContext(), new NewPageListener() {
            // Highest position animated so far by this adapter, so each position slides in only
            // the first time it appears. For example, after rows 0 to 5 are drawn the value is 5,
            // and scrolling back to row 3 does not animate it.
            private int mLastPosition = -1;
            int currentPosition = -1;
            @Override
            public void onScrollNext() {
                AppLogUtil.d(tag, "OnScroll");
                // SCROLL_TO_BOTTOM with the current offset appends the next page below the rows
                // already shown.
                if(TysdoServices.isOnline(ActivityTabHostMaterial.activity)) reloadMuralData(LoadingMode.SCROLL_TO_BOTTOM, null);
                else TysdoServices.callInternetDialog(ActivityTabHostMaterial.activity);
            }
            
            @Override
            public View getInfiniteScrollListView(int position, View convertView, ViewGroup parent) {
                ListDreamViewHolder holder;
                
                // For an empty adapter or a position past the end, the row is left as given and
                // convertView is returned unchanged, possibly null.
                if((demoListAdapter.getCount() <= 0) || (position > (demoListAdapter.getCount() - 1))) {
                } else {
                    final ItensMural itens = (ItensMural) demoListAdapter.getItem(position);
                    
                    final boolean done = itens.items_status.equalsIgnoreCase("done");
                    
                    // A new row is inflated from item_mural, and ListDreamViewHolder binds its
                    // child views and is stored as the view's tag. A recycled row reuses its
                    // holder instead.
                    if (convertView == null) {
                        LayoutInflater layoutInflater = (LayoutInflater) TysdoApplication.instance.getApplicationContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
                        convertView = layoutInflater.inflate(R.layout.item_mural, null);
                        holder = new ListDreamViewHolder();
                        ListDreamViewHolder.setItems(holder, convertView);
                        convertView.setTag(holder);
                    } else {
                        holder = (ListDreamViewHolder) convertView.getTag();
                        // A recycled holder may still carry an incentive animation from the item
                        // it showed before, so a manager is built only to cancel it, and the
                        // incentive spinner is hidden.
                        TysdoManagerIncentive man = new TysdoManagerIncentive(getActivity(), holder.btnIncentivateTodo, session, holder, itens ,null, (session.getTipoMural()==1) ? "Wall" : "Explorer");
                        man.cancelAnimation();
                        holder.loadIncentive.setVisibility(View.GONE);
                    }
                    // The five extra incentive images and the incentive strip start hidden on
                    // every draw, before setButton sets up the incentive button.
                    hiddenIncentive(holder);
                    
                    try {
                        // Errors from setButton are logged and the row is still built.
                        TysdoManagerIncentive.setButton(ActivityTabHostMaterial.activity.getApplicationContext(), holder.btnIncentivateTodo, session, holder, itens ,(session.getTipoMural()==1) ? "Wall" : "Explorer");
                    } catch(Exception e) {
                        AppLogUtil.e(tag, "Error (IDUSer)= " + e.getLocalizedMessage());
                    }
                    
                    try {
                        // The incentive button is disabled on the viewer's own items. If the
                        // session id does not parse as an integer, the error is logged and the
                        // button keeps the state left by the recycled row.
                        if (itens.user_id == Integer.valueOf(session.getId())) {
                            holder.btnIncentivateTodo.setEnabled(false);
                        } else {
                            holder.btnIncentivateTodo.setEnabled(true);
                        }
                    } catch(Exception e) {
                        AppLogUtil.e(tag, "Error (IDUSer)= " + e.getLocalizedMessage());
                    }
                    
                    // Check if this position was just recently added
                    if (position > mLastPosition) {
                        TranslateAnimation animation = new TranslateAnimation(
                                Animation.RELATIVE_TO_SELF, 0.0f, 
                                Animation.RELATIVE_TO_SELF, 0.0f,
                                Animation.RELATIVE_TO_SELF, 1.0f,
                                Animation.RELATIVE_TO_SELF, 0.0f);
                        // The row starts one full row height below its place (fromY 1.0 relative
                        // to itself) and slides up to 0 in 600 ms.
                        animation.setDuration(600);                    
                        convertView.startAnimation(animation);
                        mLastPosition = position;
                        // Newly reached rows also get any leftover incentive animation cancelled.
                        TysdoManagerIncentive man = new TysdoManagerIncentive(getActivity(), holder.btnIncentivateTodo, session, holder, itens ,null, (session.getTipoMural()==1) ? "Wall" : "Explorer");
                        man.cancelAnimation();
                    }
                    
                    // Veirifca se o usuario vai descendo ou subindo ta lista 
                    currentPosition = position; 
                    // A position lower than the previous one, or one of the first two rows, shows
                    // the tab host fragment; a higher position hides it; an equal position changes
                    // nothing. For example, with a previous position of 7, drawing 8 hides it,
                    // while drawing 6 or 1 shows it. A NullPointerException, such as from a null
                    // activity, is ignored.
                    try {
                        if (currentPosition < lastposition || position < 2){
                            ((ActivityTabHostMaterial)ActivityTabHostMaterial.activity).showFragment();
                        }else if(currentPosition > lastposition){
                            ((ActivityTabHostMaterial)ActivityTabHostMaterial.activity).hideFragment();
                        }
                        
                    } catch(NullPointerException e) { 
                    } 
                    // Stored only after the comparison, so the next draw compares against this
                    // row.
                    lastposition = currentPosition; 
                    // defineLayout also rebinds every click listener for this row, so recycled
                    // views never act on an earlier item.
                    defineLayout(convertView, position, holder, itens, done);
                }
                return convertView;
            }
        });
        // The adapter is attached before the first load so that the load's lock, clear and append
        // calls act on the adapter the list shows.
        demoListView.setAdapter(demoListAdapter);
        // When offline, only the connectivity dialog is shown and nothing loads until a refresh or
        // a CHANGE broadcast.
        if(TysdoServices.isOnline(ActivityTabHostMaterial.activity.getApplicationContext())) reloadMuralData(LoadingMode.SCROLL_TO_BOTTOM, null);
        else TysdoServices.callInternetDialog(ActivityTabHostMaterial.activity);
        
    }
    
    /**
     * Receives the CHANGE broadcast registered in settingView and reloads the feed from the first
     * page.
     */
    protected class MyListener extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("br.com.vallavel.tysdo.CHANGE")) {
                // The list is emptied before getNewItensMural checks connectivity, so when offline
                // the feed stays empty behind the internet dialog.
                demoListAdapter.clearEntries();
                getNewItensMural();                    
            }
        }
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == 123) {
            offset = 0;
            reloadMuralData(LoadingMode.SCROLL_TO_TOP, null);
        }
    }
    
    /**
     * Parses a feed reply into items in response order. It returns null when any required key is
     * missing or has the wrong type, so one bad item loses the whole page. It also returns null
     * for status code 2015, after logging the user off or closing the tab host. reloadMuralData
     * calls it from doInBackground.
     */
    public ArrayList<ItensMural> getMuralData(String resposta) {
        // onlyCode takes the status code from the raw reply before any JSON parsing, so code 2015
        // is handled even if the body has no items.
        int codeStatus = TysdoServices.onlyCode(resposta);
        Utils.LongLog("MURAL", resposta);
        if(codeStatus != 2015) {
            try {
                JSONObject jObj = new JSONObject(resposta);
                // A reply without an "items" array throws here and the method returns null.
                JSONArray items = jObj.getJSONArray("items");
                
                ArrayList<ItensMural> array_itensMural = new ArrayList<ItensMural>();
                for (int i = 0; i < items.length(); i++) {
                    ItensMural newItem = new ItensMural();
                    
                    JSONObject item_obj = items.getJSONObject(i);
                    // Each getInt, getString and getBoolean throws when its key is missing, so
                    // every field read here is required. brands, marketplaces and categories are
                    // the only optional parts.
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
                    newItem.items_liked = item_obj.getBoolean("liked");
                    newItem.items_incentivised = item_obj.getInt("incentivised");
                    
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
                    
                    // A non-empty picture array is read by index: 0 gives "normal", 1 gives
                    // "small", 2 gives "thumb" and 3 gives "mini". It must hold at least four
                    // entries; fewer throws JSONException and the page is lost. With an empty
                    // array the picture fields keep their defaults, and defineLayout skips the
                    // avatar when the normal picture is null.
                    JSONArray user_picture = user.getJSONArray("picture");
                    if(user_picture.length() > 0) {
                        JSONObject user_picture_normal = user_picture.getJSONObject(0);
                        newItem.user_picture_normal = user_picture_normal.getString("normal");
                        JSONObject user_picture_small = user_picture.getJSONObject(1);
                        newItem.user_picture_small = user_picture_small.getString("small");
                        JSONObject user_picture_mini = user_picture.getJSONObject(2);
                        newItem.user_picture_thumb = user_picture_mini.getString("thumb");
                        JSONObject user_picture_thumb = user_picture.getJSONObject(3);
                        newItem.user_picture_mini = user_picture_thumb.getString("mini");
                    }
                    
                    // With an empty image array, task_image_normal is not set here, and
                    // defineLayout then falls back to the category image.
                    JSONArray image = item_obj.getJSONArray("image");
                    if(image.length() > 0) {
                        // More than three image entries reads indexes 3 and 2; otherwise indexes 1
                        // and 0 are read. Each branch needs its highest index to exist, or the
                        // batch is lost.
                        if(image.length() > 3) {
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
                    
                    // The task object and all eight fields read from it are required.
                    JSONObject task = item_obj.getJSONObject("task");
                    newItem.task_number = task.getInt("number");
                    newItem.task_id = task.getInt("id");
                    newItem.task_title = task.getString("title");
                    newItem.task_description = task.getString("description");
                    newItem.task_desc_html = task.getString("desc_html");
                    newItem.task_difficulty = task.getString("difficulty");
                    newItem.task_duration = task.getString("duration");
                    newItem.task_location = task.getString("location");
                    
                    // userstatus is read as a single id:status pair from its JSON text
                    try {
                        String userstatusJson = task.getJSONObject("userstatus").toString();
                        String id = userstatusJson.substring(0, userstatusJson.indexOf(":"));
                        newItem.task_userstatus_id = id.replace(":", "").replace("\"", "").replace("{", "");
                        String status = userstatusJson.substring(userstatusJson.indexOf(":"), userstatusJson.length());
                        newItem.task_userstatus = status.replace(":", "").replace("\"", "").replace("}", "");
                    } catch(Exception e) {
                        newItem.task_userstatus = "";
                        newItem.task_userstatus_id = "";
                    }
                    //task brands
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

                    //task marketplaces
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
                    // Categories are read only for items with no photos; for those items the
                    // "categories" array becomes required, and a missing one loses the page.
                    if (newItem.items_photos == 0) {
                        JSONArray categories = task.getJSONArray("categories");
                        if(categories.length() > 0) {
                            JSONObject img_obj = categories.getJSONObject(0);
                            newItem.categories_keyname = img_obj.getString("keyname");
                            newItem.categories_title = img_obj.getString("title");
                            newItem.categories_description = img_obj.getString("description");
                            newItem.categories_count = img_obj.getString("count");
                            newItem.categories_public = img_obj.getBoolean("public");
                            
                            // The category image array needs at least three entries: index 0 gives
                            // the thumb and index 1 the mini. Normal comes from index 5 "image" if
                            // that entry exists, otherwise from index 2 "normal". For example,
                            // with four entries the index 5 read throws and the fallback reads
                            // index 2.
                            JSONArray image2 = img_obj.getJSONArray("image");
                            JSONObject img_thum_obj = image2.getJSONObject(0);
                            newItem.categories_image_thumb = img_thum_obj.getString("thumb");
                            
                            JSONObject img_mini_obj = image2.getJSONObject(1);
                            newItem.categories_image_mini = img_mini_obj.getString("mini");
                            
                            JSONObject img_normal_obj = null;
                            try {
                                img_normal_obj = image2.getJSONObject(5);
                                newItem.categories_image_normal = img_normal_obj.getString("image");
                            } catch(Exception e) {
                                img_normal_obj = image2.getJSONObject(2);
                                newItem.categories_image_normal = img_normal_obj.getString("normal");
                            }
                            
                            // The small category image reads the same index 1 "mini" entry as
                            // categories_image_mini.
                            JSONObject img_small_obj = image2.getJSONObject(1);
                            newItem.categories_image_small = img_small_obj.getString("mini");
                        } else {
                            newItem.categories_image_normal = null;
                            newItem.categories_image_small = null;
                            newItem.categories_image_mini = null;
                            newItem.categories_image_thumb = null;
                        }
                    }
                    array_itensMural.add(newItem);
                }
                
                return array_itensMural;
            } catch (JSONException e) {
                // The stack trace is printed and control falls through to return null, which the
                // load treats as an empty page.
                e.printStackTrace();              
            }
        } else {
            // For code 2015 with a logged-in session, the session is cleared and the start screen
            // ActivityInicial opens. In both cases the tab host is finished.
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
        
        return null;
    }
    
    /**
     * Initialised in settingView; rows load images through ImageUtil and do not read this field.
     */
    private ImageLoader imageLoader;
    /**
     * Called once an image has loaded. It hides the spinner, gives loadIncentive at least the
     * image height, and makes the incentive strip as tall as imgPhotos currently measures. For
     * example, a 600 px bitmap gives loadIncentive a minimum height of 600.
     */
    private void setIncentiveSize(ProgressBar progress, int height, ImageView imgPhotos, LinearLayout lntIncentiveImg, ProgressBar loadIncentive) {
        progress.setVisibility(View.GONE);
        loadIncentive.setMinimumHeight(height);
        ViewGroup.LayoutParams params = lntIncentiveImg.getLayoutParams();
        params.height = imgPhotos.getHeight();
        lntIncentiveImg .setLayoutParams(params);
    }
    
    /**
     * Rebinds every click target on each draw, capturing this row's item and position, so a
     * recycled holder never keeps listeners for an earlier item. Several views share the same
     * handler to enlarge the tap area.
     */
    private void configureViewHolderViews(final View convertView, final int position, final ListDreamViewHolder holder, final ItensMural itens, final boolean done) {
        // A long press on the like icon or its area opens the list of likers; a short tap goes
        // through setLike to toggle the like.
        holder.btnLike.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                callActivityLike(position, itens);
                return true;
            }
        });
        holder.layoutLike.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                callActivityLike(position, itens);
                return true;
            }
        });
        holder.layoutLike.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setLike(holder, itens);
            }
        });
        holder.btnLike.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setLike(holder, itens);
            }
        });
        // The photo and its frame open the task detail screen only when online; otherwise the
        // internet dialog is shown.
        holder.imgPhotos.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TysdoServices.isOnline(ActivityTabHostMaterial.activity.getApplicationContext())) {
                    showDetailTask(itens.user_username, String.valueOf(itens.items_id), String.valueOf(itens.task_number), itens.items_location, position, itens.task_duration, itens.task_description, itens.task_location, itens.privacidade);
                    AppLogUtil.d(tag, String.valueOf(itens.items_id));
                } else {
                    TysdoServices.callInternetDialog(ActivityTabHostMaterial.activity);
                }
            }
        });
        holder.imgFrame.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TysdoServices.isOnline(ActivityTabHostMaterial.activity.getApplicationContext())) {
                    showDetailTask(itens.user_username, String.valueOf(itens.items_id), String.valueOf(itens.task_number), itens.items_location, position, itens.task_duration, itens.task_description, itens.task_location, itens.privacidade);
                } else {
                    TysdoServices.callInternetDialog(ActivityTabHostMaterial.activity);
                }
            }
        });
        // The avatar opens the author's profile by username, without a connectivity check.
        holder.imgUserPhotos.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActivityTabHostMaterial.activity, TabPerfilMaterial.class);
                intent.putExtra("username", itens.user_username);
                startActivity(intent);
            }
        });
        
        holder.btnComment.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                callComments(position, itens);
            }
        });
        holder.layoutCommentsDone.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                callComments(position, itens);
            }
        });
        holder.layoutCommentsTodo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                callComments(position, itens);
            }
        });
        holder.btnCommentTodo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                callComments(position, itens);
            }
        });
        // The four add targets behave the same way: on the viewer's own item, matched by username
        // ignoring case, they open the delete confirmation; on other users' items they open the
        // report menu.
        holder.layoutAdd.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itens.user_username.equalsIgnoreCase(session.getUsername())) {
                    callSairDialog(itens, position);
                } else {
                    showPopupMenu(v, itens);
                }
            }
        });
        holder.layoutAddTodo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itens.user_username.equalsIgnoreCase(session.getUsername())) {
                    callSairDialog(itens, position);
                } else {
                    showPopupMenu(v, itens);
                }
            }
        });
        holder.btnAdd.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itens.user_username.equalsIgnoreCase(session.getUsername())) {
                    callSairDialog(itens, position);
                } else {
                    showPopupMenu(v, itens);
                }
            }
        });
        holder.btnAddTodo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itens.user_username.equalsIgnoreCase(session.getUsername())) {
                    callSairDialog(itens, position);
                } else {
                    showPopupMenu(v, itens);
                }
            }
        });
        holder.btnFastAddTodo.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if(TysdoServices.isOnline(ActivityTabHostMaterial.activity.getApplicationContext())) {
                    if(!Utils.validateString(itens.task_userstatus)) showAddTask(itens, session.getUsername(), String.valueOf(itens.items_id), String.valueOf(itens.task_number), session.getToken(), itens.task_duration, itens.task_description, itens.task_location, "todo", false, itens.task_userstatus, itens.task_userstatus_id, holder.rlFastAddTodo, holder.rlFastMarkTodo);
                    else if(itens.task_userstatus.equalsIgnoreCase("todo")) Utils.showAppMsg(ActivityTabHostMaterial.activity, getResources().getString(R.string.marketJaAdd), R.color.todo, R.layout.sticky_todo);
                    else if(itens.task_userstatus.equalsIgnoreCase("done")) Utils.showAppMsg(ActivityTabHostMaterial.activity, getResources().getString(R.string.marketJaMark), R.color.done, R.layout.sticky_done);
                } else TysdoServices.callInternetDialog(ActivityTabHostMaterial.activity);
            }
        });
        
        holder.btnFastAddDone.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if(TysdoServices.isOnline(ActivityTabHostMaterial.activity.getApplicationContext())) {
                    if(!Utils.validateString(itens.task_userstatus)) showAddTask(itens, session.getUsername(), String.valueOf(itens.items_id), String.valueOf(itens.task_number), session.getToken(), itens.task_duration, itens.task_description, itens.task_location, "todo", false, itens.task_userstatus, itens.task_userstatus_id, holder.rlFastAddDone, holder.rlFastMarkDone);
                    else if(itens.task_userstatus.equalsIgnoreCase("todo")) Utils.showAppMsg(ActivityTabHostMaterial.activity, getResources().getString(R.string.marketJaAdd), R.color.todo, R.layout.sticky_todo);
                    else if(itens.task_userstatus.equalsIgnoreCase("done")) Utils.showAppMsg(ActivityTabHostMaterial.activity, getResources().getString(R.string.marketJaMark), R.color.done, R.layout.sticky_done);
                } else TysdoServices.callInternetDialog(ActivityTabHostMaterial.activity);
            }
        });
        
        holder.btnFastMarkTodo.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if(TysdoServices.isOnline(ActivityTabHostMaterial.activity.getApplicationContext())) {
                    if(!Utils.validateString(itens.task_userstatus) || Utils.validateString(itens.task_userstatus) && itens.task_userstatus.equalsIgnoreCase("todo")) showAddTask(itens, session.getUsername(), String.valueOf(itens.items_id), String.valueOf(itens.task_number), session.getToken(), itens.task_duration, itens.task_description, itens.task_location, "done", true, itens.task_userstatus, itens.task_userstatus_id, holder.rlFastAddTodo, holder.rlFastMarkTodo);
                    else if(itens.task_userstatus.equalsIgnoreCase("done")) Utils.showAppMsg(ActivityTabHostMaterial.activity, getResources().getString(R.string.marketJaMark), R.color.done, R.layout.sticky_done);
                } else TysdoServices.callInternetDialog(ActivityTabHostMaterial.activity);
            }
        });
        
        holder.btnFastMarkDone.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if(TysdoServices.isOnline(ActivityTabHostMaterial.activity.getApplicationContext())) {
                    if(!Utils.validateString(itens.task_userstatus) || Utils.validateString(itens.task_userstatus) && itens.task_userstatus.equalsIgnoreCase("todo")) showAddTask(itens, session.getUsername(), String.valueOf(itens.items_id), String.valueOf(itens.task_number), session.getToken(), itens.task_duration, itens.task_description, itens.task_location, "done", true, itens.task_userstatus, itens.task_userstatus_id, holder.rlFastAddDone, holder.rlFastMarkDone);
                    else if(itens.task_userstatus.equalsIgnoreCase("done")) Utils.showAppMsg(ActivityTabHostMaterial.activity, getResources().getString(R.string.marketJaMark), R.color.done, R.layout.sticky_done);
                } else TysdoServices.callInternetDialog(ActivityTabHostMaterial.activity);
            }
        });
        
        // Each wrapper layout forwards its tap to its inner button, so the whole area is tappable
        // while the decision logic stays in the button listeners.
        holder.rlFastAddDone.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.btnFastAddDone.performClick();
            }
        });
        holder.rlFastAddTodo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.btnFastAddTodo.performClick();
            }
        });
        holder.rlFastMarkDone.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.btnFastMarkDone.performClick();
            }
        });
        holder.rlFastMarkTodo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.btnFastMarkTodo.performClick();
            }
        }); 
        
        // The incentive button and its layout open the incentives screen with the item id and
        // incentive count as strings, the liked flag, the row position and "Mural" as parent.
        holder.btnIncentivate.setOnClickListener(new OnClickListener() {
            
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
        
        holder.layoutIncentivate.setOnClickListener(new OnClickListener() {
            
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
    
    
    public void defineLayout(View convertView, final int position, final ListDreamViewHolder holder, final ItensMural itens, final boolean done) {
      
    	
        if(itens != null) {
        	configureViewHolderViews(convertView, position, holder, itens, done);
        	
        	
            // The flag image follows the precomputed done flag.
            if (!done) { // if it's ToDO
                holder.imgStatus.setImageResource(R.drawable.quero_flag_big);
            } else {
                holder.imgStatus.setImageResource(R.drawable.feito_flag_big);
            }
            
            // Private items show the badge and every other item hides it; the same step is
            // repeated near the end of this method.
            holder.layoutPrivate.setVisibility(View.GONE);
            try {
            	if(itens.privacidade) {
                	System.out.println("privacidade id: "+itens.items_id+" titulo: " +itens.task_title);
                	System.out.println("privacidade id: "+itens.items_id+" privacidade: " +itens.privacidade);
                	holder.layoutPrivate.setVisibility(View.VISIBLE);
                }else holder.layoutPrivate.setVisibility(View.GONE);
            }catch (Exception e) {
            	holder.layoutPrivate.setVisibility(View.GONE);
            }
            // The add layouts are hidden on every draw, although their click listeners stay bound.
            holder.layoutAdd.setVisibility(View.GONE);
            holder.layoutAddTodo.setVisibility(View.GONE);
            // difine o layout com base no item feito ou todo
            if (itens.items_status.equalsIgnoreCase("done")) {
                holder.layoutDone.setVisibility(View.VISIBLE);
                holder.layoutTodo.setVisibility(View.GONE);
                
                if(session.getUsername().equalsIgnoreCase(itens.user_username)) { // eu sou o criador da tarefa
                        holder.rlFastAddDone.setVisibility(View.GONE);
                        holder.rlFastMarkDone.setVisibility(View.GONE);
                } else { // nao sou eu o criador da tarefa
                    if(!Utils.validateString(itens.task_userstatus)) { // id do usuario logado nao validado. (ele nao tem essa tarefa em lugar nenhum)
                        holder.rlFastAddDone.setVisibility(View.VISIBLE);
                        holder.rlFastMarkDone.setVisibility(View.VISIBLE);
                    } else { // user ja fez alterações com essa tarefa no userstatus
                        if(itens.task_userstatus.equalsIgnoreCase("todo")) { // todo
                            holder.rlFastAddDone.setVisibility(View.GONE);
                            holder.rlFastMarkDone.setVisibility(View.VISIBLE);
                        } else if(itens.task_userstatus.equalsIgnoreCase("done")) { // done
                            holder.rlFastAddDone.setVisibility(View.GONE);
                            holder.rlFastMarkDone.setVisibility(View.GONE);
                        }
                    }
                }
            } else {
                holder.layoutDone.setVisibility(View.GONE);
                holder.layoutTodo.setVisibility(View.VISIBLE);
                
                if(session.getUsername().equalsIgnoreCase(itens.user_username)) { // eu sou o criador da tarefa
                    holder.rlFastAddTodo.setVisibility(View.GONE);
                    holder.rlFastMarkTodo.setVisibility(View.VISIBLE);
                } else { // nao sou eu o criador da tarefa
                    if(!Utils.validateString(itens.task_userstatus)) { // id do usuario logado nao validado. (ele nao tem essa tarefa em lugar nenhum)
                        holder.rlFastAddTodo.setVisibility(View.VISIBLE);
                        holder.rlFastMarkTodo.setVisibility(View.VISIBLE);
                    } else { // user ja fez alterações com essa tarefa no userstatus
                        if(itens.task_userstatus.equalsIgnoreCase("todo")) { // todo
                            holder.rlFastAddTodo.setVisibility(View.GONE);
                            holder.rlFastMarkTodo.setVisibility(View.VISIBLE);
                        } else if(itens.task_userstatus.equalsIgnoreCase("done")) { // done
                            holder.rlFastAddTodo.setVisibility(View.GONE);
                            holder.rlFastMarkTodo.setVisibility(View.GONE);
                        }
                    }
                }
            }
            
            // Used on the low-memory path. When the image finishes, the incentive strip is sized
            // from the bitmap and the view height, then the default handling runs.
            ImageLoadingListener listnerImage = new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    holder.loadIncentive.setMinimumHeight(loadedImage.getHeight());
                    ViewGroup.LayoutParams params = holder.lntIncentiveImg.getLayoutParams();
                    params.height = view.getHeight();
                    holder.lntIncentiveImg .setLayoutParams(params);
                    
                    super.onLoadingComplete(imageUri, view, loadedImage);
                }
            };
            
            
            // The field holds only the latest Target. targetList keeps each one handed to Picasso
            // reachable until it reports back, as Picasso keeps Targets only weakly.
            target = new Target() {  
                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                        holder.progress.setVisibility(View.VISIBLE);
                        holder.imgPhotos.setImageResource(R.drawable.placeholder);
                }  
                @Override
                public void onBitmapLoaded(Bitmap loadedImage, LoadedFrom from) {  
                    setIncentiveSize(holder.progress, loadedImage.getHeight(), holder.imgPhotos, holder.lntIncentiveImg, holder.loadIncentive);
                    holder.imgPhotos.setImageBitmap(loadedImage);
                    targetList.remove(this);
                }  
                @Override
                public void onBitmapFailed(Drawable errorDrawable) {
                    holder.progress.setVisibility(View.GONE);
                    targetList.remove(this);
                }  
            };
            
            
            // without a task image the category image is shown
            if(itens.task_image_normal == null) {
                
                // isRAMBig picks the loader. With it set, the category image goes to a Target that
                // sizes the strip and sets the bitmap itself. Without it, displayProgressImage
                // loads into the view and uses listnerImage.
                if(TysdoApplication.isRAMBig) {
                    holder.imgPhotos.setImageResource(R.drawable.placeholder);
                    // Added before the load starts, so the Target is still held when one of its
                    // callbacks fires; both callbacks remove it again.
                    targetList.add(target);
                    ImageUtil.loadUrlImage(ActivityTabHostMaterial.activity, itens.categories_image_normal, target);
                } else {
                    holder.imgPhotos.setImageResource(R.drawable.placeholder);
                    ImageUtil.displayProgressImage(itens.categories_image_normal, holder.imgPhotos, holder.progress, listnerImage);
                }
            } else {
           
              
                // Success and error are handled the same way: the spinner is hidden and the strip
                // is sized from the image view's current height.
                Callback callback = new Callback() {
                  public void onSuccess() {
                      holder.progress.setVisibility(View.GONE);
                      setIncentiveSize(holder.progress, holder.imgPhotos.getHeight(), holder.imgPhotos, holder.lntIncentiveImg, holder.loadIncentive);
                  }
                  public void onError() {
                      holder.progress.setVisibility(View.GONE);
                      setIncentiveSize(holder.progress, holder.imgPhotos.getHeight(), holder.imgPhotos, holder.lntIncentiveImg, holder.loadIncentive);
                  }
              };
                
                
                // Same RAM switch as for category images; the task photo path shows the spinner
                // itself and loads straight into imgPhotos with the callback.
                if(TysdoApplication.isRAMBig) {
                    holder.imgPhotos.setImageResource(R.drawable.placeholder);
                    holder.progress.setVisibility(View.VISIBLE);
                    ImageUtil.loadUrlImageWithCallback(ActivityTabHostMaterial.activity, itens.task_image_normal, holder.imgPhotos, callback);
                } else {
                    holder.imgPhotos.setImageResource(R.drawable.placeholder);
                    ImageUtil.displayProgressImage(itens.task_image_normal, holder.imgPhotos, holder.progress, listnerImage);
                }
            }
            // Setando imagem de perfil do usuario
            if(itens.user_picture_normal != null) {
                // The avatar loads only when a normal picture URL exists; the small URL and "640"
                // are passed to loadUrlCircularImage as given.
                ImageUtil.loadUrlCircularImage(ActivityTabHostMaterial.activity, itens.user_picture_normal, itens.user_picture_small, "640", holder.imgUserPhotos, holder.progressPerfil);
            }
            
            // Setando contagem de tempo
            DateTime today = new DateTime(itens.items_statuschanged);
            DateTime now = new DateTime();
            Duration duration = new Duration(today, now);
            if (duration.getStandardDays() < 1)
                if (duration.getStandardHours() < 1)
                    holder.rowTime.setText(duration.getStandardMinutes()+"m");
                else
                    holder.rowTime.setText(duration.getStandardHours()+"h");
            else
                holder.rowTime.setText(duration.getStandardDays()+"d");
            
            if(done) 
                holder.rowComments.setText(String.valueOf(itens.items_comments));
            else 
                holder.rowCommentsTodo.setText(String.valueOf(itens.items_comments));
            
            // Setando nome do criador da tarefa
            holder.rowUsername.setText(String.valueOf(itens.user_username));
                        
            // numero inventivode
            if (done) holder.rowIncentivate.setText(String.valueOf(itens.items_incentives));
            else holder.rowIncentivateTodo.setText(String.valueOf(itens.items_incentives));
            
            // Setando local onde foi feito a tarefa
            if(itens.items_location == null) {
            	holder.layoutLocal.setVisibility(View.GONE);
            } else {
            	if(Utils.validateString(itens.items_location)) {
            		holder.layoutLocal.setVisibility(View.VISIBLE);
            		int size = getActivity().getResources().getInteger(R.integer.location_size_wall);
                    size += Utils.validateString(itens.items_date) && done ? 0 : 8;
                    String auxLocation = String.valueOf(itens.items_location);
                    if(auxLocation.length() > size)  auxLocation = auxLocation.substring(0, size) + "...";
                    holder.rowLocation.setText(auxLocation);
            	} else if(Utils.validateString(itens.task_location)) {
            		holder.layoutLocal.setVisibility(View.VISIBLE);
            		int size = getActivity().getResources().getInteger(R.integer.location_size_wall);
                    size += Utils.validateString(itens.items_date) && done ? 0 : 8;
                    String auxLocation = String.valueOf(itens.task_location);
                    if(auxLocation.length() > size)  auxLocation = auxLocation.substring(0, size) + "...";
                    holder.rowLocation.setText(auxLocation);
                } else { 
            		holder.layoutLocal.setVisibility(View.GONE);
            	}
            }
            
            // Setando data do feito ou quando vai ser o todo
            
            if(itens.items_date == null || itens.items_date.equalsIgnoreCase("null") || itens.items_date.length() < 10) {
            	holder.layoutData.setVisibility(View.GONE);
            } else {
            	// The date is taken as year-month-day by position: characters 0 to 3 are the year,
            	// 5 to 6 the month and 8 to 9 the day. They are shown as day.month.year. Values
            	// that are null, the text "null", or shorter than 10 characters hide the date row.
            	holder.layoutData.setVisibility(View.VISIBLE);
            	String date = String.valueOf(itens.items_date.substring(8, 10)+"."+itens.items_date.substring(5, 7)+"."+itens.items_date.substring(0, 4));
            	holder.rowDate.setText(date);
            }
            
            // Setando numero de likes do feito
            if(itens.items_status.equalsIgnoreCase("done")) {
                // Only done items show likes; the icon follows items_liked and the counter
                // items_likes.
                if (holder.btnLike != null) {
                    if(itens.items_liked) holder.btnLike.setBackgroundResource(R.drawable.icone_curtido);
                    else holder.btnLike.setBackgroundResource(R.drawable.icone_curtido_inactive);
                    holder.rowLikes.setText(String.valueOf(itens.items_likes));
                }
            }

            // no incentives means nothing was incentivised
            if(itens.items_incentives == 0 && itens.items_incentivised > 0) itens.items_incentivised = 0;
            // Example: with 0 incentives and incentivised 3, incentivised is reset to 0, so
            // var_incentivou becomes false.
            itens.var_incentivou = itens.items_incentivised != 0;
            
            // Setando nome da tarefa
            
            setMarkers(holder.rowTask, String.valueOf(itens.task_title), android.R.color.white);
            
            // The privacy badge is set again with the same rule as at the top of this method.
            holder.layoutPrivate.setVisibility(View.GONE);
            try {
                if(itens.privacidade) {
                	System.out.println("privacidade id: "+itens.items_id+" titulo: " +itens.task_title);
                	System.out.println("privacidade id: "+itens.items_id+" privacidade: " +itens.privacidade);
                	holder.layoutPrivate.setVisibility(View.VISIBLE);
                }else holder.layoutPrivate.setVisibility(View.GONE);
            }catch (Exception e) {
            	holder.layoutPrivate.setVisibility(View.GONE);
            }
            
        }
        //set square listview
        int width = getActivity().getResources().getDisplayMetrics().widthPixels;
        // The row height is the screen width minus the item padding on both sides, so the card is
        // as tall as its inner width. For example, a 1080 px screen with 24 px padding gives 1032
        // px. This runs even for a null item, so the holder must not be null.
        float padding_pixels = getResources().getDimension(R.dimen.padding_item_mural);
        holder.layout_parent.getLayoutParams().height = (int) (width - 2 * padding_pixels);
    }
    
    
    /**
     * Renders the text into the TextView through ControlMarkers; a tap on a user marker opens that
     * user's profile. Any exception, such as controlMakers not yet created, is ignored and the
     * text is left as it was.
     */
    public void setMarkers(TextView txtView, String message, int color) {
        try {
            controlMakers.setMarkerOnTextViewByText(ActivityTabHostMaterial.activity, txtView, message, color, new IMarkerListner() {
                @Override
                public void onClickUser(User user) {
                    Intent intent = new Intent(ActivityTabHostMaterial.activity, TabPerfilMaterial.class);
                    intent.putExtra("username", user.getUserName());
                    startActivity(intent);
                }
            });
        }catch (Exception e) {
        }
        
    }
    
    /**
     * Asks the owner to confirm deleting the item. Yes starts the delete for this row's position,
     * and both buttons close the dialog through dialog_Erro.
     */
    private void callSairDialog(final ItensMural itens, final int position) {
        android.app.AlertDialog.Builder builder = new AlertDialog.Builder(ActivityTabHostMaterial.activity);
        builder.setCancelable(true);
        builder.setTitle(getResources().getString(R.string.delTaskTitle));
        builder.setMessage(getResources().getString(R.string.delTaskMessage));
        builder.setPositiveButton(getResources().getString(R.string.commentDialogYes),
                new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
                showDeleteTaskTask(position, itens.user_username, String.valueOf(itens.items_id), session.getToken());
                dialog_Erro.dismiss();
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.commentDialogNo),  new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
                dialog_Erro.dismiss();
            }
        });
        dialog_Erro = builder.create();
        dialog_Erro.show();
    }
    
    /**
     * Every menu entry except the one titled popupAdd opens an email chooser with a report
     * subject. The body has {x} replaced by the task number and {criador} by the author's
     * username. The popupAdd entry does nothing here.
     */
    @SuppressLint("NewApi")
    private void showPopupMenu(View v, final ItensMural itens) {
        PopupMenu popupMenu = new PopupMenu(ActivityTabHostMaterial.activity, v);
        popupMenu.getMenuInflater().inflate(R.menu.popupmenu_mural, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                String title = (String) item.getTitle();
                if(!title.equalsIgnoreCase(getResources().getString(R.string.popupAdd))) {
                    Intent i = new Intent(Intent.ACTION_SEND);
                    i.setType("message/rfc822");
                    i.putExtra(Intent.EXTRA_EMAIL, new String[] { "support@app-backend.example" });
                    i.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.emailDenunciaSubject));
                    String body = getResources().getString(R.string.emailDenunciaBody);
                    body = body.replace("{x}", String.valueOf(itens.task_number));
                    body = body.replace("{criador}", itens.user_username);
                    i.putExtra(Intent.EXTRA_TEXT   , body);
                    try {
                        // With no app able to handle the mail intent, a toast is shown instead.
                        startActivity(Intent.createChooser(i, "Send mail..."));
                    } catch (ActivityNotFoundException ex) {
                        Toast.makeText(ActivityTabHostMaterial.activity, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
                    }
                }
                return true;
            }
        });
        popupMenu.show();
    }
    
    /**
     * Deletes an item on the server. On code 1009 it shows a toast and removes the row at the
     * position captured when the dialog was built. Other known codes only show a toast. Code 2015
     * clears the session and closes the tab host. Unknown codes are ignored.
     */
    private void showDeleteTaskTask(final int position, final String usertask_ID, final String username, final String auth_token) {
        DeleteTaskTask task = new DeleteTaskTask(ActivityTabHostMaterial.activity, usertask_ID, username, auth_token) {
            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                int codeStatus = TysdoServices.onlyCode(result);
                switch (codeStatus) {
                case 1009:
                    Toast.makeText(ActivityTabHostMaterial.activity.getApplicationContext(), 
                            getResources().getString(R.string.delTaskRemovido), Toast.LENGTH_SHORT).show();
                    demoListAdapter.removeItem(position);
                    break;
                case 2002:
                    Toast.makeText(ActivityTabHostMaterial.activity.getApplicationContext(), 
                            getResources().getString(R.string.delTaskUserBlocked), Toast.LENGTH_SHORT).show();
                    break;
                case 2004:
                    Toast.makeText(ActivityTabHostMaterial.activity.getApplicationContext(), 
                            getResources().getString(R.string.delTaskUsernameBlank), Toast.LENGTH_SHORT).show();
                    break;
                case 4001:
                    Toast.makeText(ActivityTabHostMaterial.activity.getApplicationContext(), 
                            getResources().getString(R.string.delTaskInexistente), Toast.LENGTH_SHORT).show();
                    break;
                case 4002:
                    Toast.makeText(ActivityTabHostMaterial.activity.getApplicationContext(), 
                            getResources().getString(R.string.delTaskIdInvalid), Toast.LENGTH_SHORT).show();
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
    
    /**
     * Opens the task detail screen with all data as extras; json_detail is sent empty.
     */
    private void showDetailTask(String userName, String idTask, String number, String loc, int position, String duration, String text, String location, boolean privacidade) {
        Intent intent = new Intent(ActivityTabHostMaterial.activity, ActivityDetailTaskMaterial.class);
        intent.putExtra("idTask", idTask);
        intent.putExtra("number", number);
        intent.putExtra("loc", loc);
        intent.putExtra("pos", position);
        intent.putExtra("username", userName);
        intent.putExtra("parent", "Mural");
        intent.putExtra("location", location);
        intent.putExtra("duration", duration);
        intent.putExtra("text", text);
        intent.putExtra("privacidade", privacidade);
        intent.putExtra("json_detail", "");
        startActivity(intent);
    }
    
    /**
     * Toggles a like optimistically. onPreExecute flips the icon, shows items_likes plus or minus
     * one, and disables the button until the reply arrives. Codes 1011 and 1012 commit the new
     * state into the item; error codes put the icon back and undo the displayed change. For
     * example, 10 likes not yet liked shows 11, then returns to 10 on code 2002.
     */
    private void showLikeTask(final Button btnLike, final ItensMural itens, final TextView rowLikes, final String userName, final String auth_token, final String taskid, final boolean liked) {
        LikeTask task = new LikeTask(ActivityTabHostMaterial.activity, userName, auth_token, taskid, liked) {
            int likes;
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                
                likes = itens.items_likes;
                
                if (liked) {
                    btnLike.setBackgroundResource(R.drawable.icone_curtido_inactive);
                    likes--;
                    rowLikes.setText(String.valueOf(likes));
                } else {
                    btnLike.setBackgroundResource(R.drawable.icone_curtido);
                    likes++;
                    rowLikes.setText(String.valueOf(likes));
                }
                btnLike.setEnabled(false);
                
            }
            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                int codeStatus = TysdoServices.onlyCode(result);
                Tracker easyTracker = EasyTracker.getInstance(ActivityTabHostMaterial.activity);
                switch (codeStatus) {
                // The item's state changes only here: 1011 sets liked and adds one to the stored
                // count, 1012 clears it and subtracts one. Each is then reported to analytics and
                // Appboy.
                case 1011:
                    btnLike.setBackgroundResource(R.drawable.icone_curtido);
                    itens.items_liked = true;
                    itens.items_likes = itens.items_likes + 1;
                    rowLikes.setText(String.valueOf(itens.items_likes));
                    easyTracker.set("&ec", "Action");
                    easyTracker.set("&ea", "Liking a Wish");
                    easyTracker.set("&el","Event (" + ((session.getTipoMural() == 1) ? "Wall" : "Explorer") + "): Liking a Wish");
                    easyTracker.send(new EventBuilder()
                    .setCategory("Action")
                    .setAction("Liking a Wish")
                    .setLabel("Event (" + ((session.getTipoMural() == 1) ? "Wall" : "Explorer") + "): Liking a Wish")
                    .build());
                    Appboy.getInstance(ActivityTabHostMaterial.activity).logCustomEvent("Event (" + ((session.getTipoMural() == 1) ? "Wall" : "Explorer") + "): Liking a Wish");

                    break;
                case 1012:
                    btnLike.setBackgroundResource(R.drawable.icone_curtido_inactive);
                    itens.items_liked = false;
                    itens.items_likes = itens.items_likes - 1;
                    rowLikes.setText(String.valueOf(itens.items_likes));
                    easyTracker.set("&ec", "Action");
                    easyTracker.set("&ea", "Removing Like From a Wish");
                    easyTracker.set("&el","Event (" + ((session.getTipoMural() == 1) ? "Wall" : "Explorer") + "): Removing Like From a Wish");
                    easyTracker.send(new EventBuilder()
                    .setCategory("Action")
                    .setAction("Removing Like From a Wish")
                    .setLabel("Event (" + ((session.getTipoMural() == 1) ? "Wall" : "Explorer") + "): Removing Like From a Wish")
                    .build());
                    Appboy.getInstance(ActivityTabHostMaterial.activity).logCustomEvent("Event (" + ((session.getTipoMural() == 1) ? "Wall" : "Explorer") + "): Removing Like From a Wish");

                    break;
                    
                // Codes 2002, 2004, 4001 and 4002 show a toast and undo the optimistic change from
                // onPreExecute.
                case 2002:
                    Toast.makeText(ActivityTabHostMaterial.activity.getApplicationContext(), 
                            getResources().getString(R.string.likeUserBlocked), Toast.LENGTH_SHORT).show();
                    
                    if (liked) {
                        btnLike.setBackgroundResource(R.drawable.icone_curtido);
                        likes++;
                        rowLikes.setText(String.valueOf(likes));
                    } else {
                        btnLike.setBackgroundResource(R.drawable.icone_curtido_inactive);
                        likes--;
                        rowLikes.setText(String.valueOf(likes));
                    }
                    
                    break;
                case 2004:
                    Toast.makeText(ActivityTabHostMaterial.activity.getApplicationContext(), 
                            getResources().getString(R.string.likeUsernameBlank), Toast.LENGTH_SHORT).show();
                    
                    if (liked) {
                        btnLike.setBackgroundResource(R.drawable.icone_curtido);
                        likes++;
                        rowLikes.setText(String.valueOf(likes));
                    } else {
                        btnLike.setBackgroundResource(R.drawable.icone_curtido_inactive);
                        likes--;
                        rowLikes.setText(String.valueOf(likes));
                    }
                    break;
                case 4001:
                    Toast.makeText(ActivityTabHostMaterial.activity.getApplicationContext(), 
                            getResources().getString(R.string.likeTaskInexistente), Toast.LENGTH_SHORT).show();
                    
                    if (liked) {
                        btnLike.setBackgroundResource(R.drawable.icone_curtido);
                        likes++;
                        rowLikes.setText(String.valueOf(likes));
                    } else {
                        btnLike.setBackgroundResource(R.drawable.icone_curtido_inactive);
                        likes--;
                        rowLikes.setText(String.valueOf(likes));
                    }
                    
                    break;
                case 4002:
                    Toast.makeText(ActivityTabHostMaterial.activity.getApplicationContext(), 
                            getResources().getString(R.string.likeTaskIdInvalid), Toast.LENGTH_SHORT).show();
                    
                    if (liked) {
                        btnLike.setBackgroundResource(R.drawable.icone_curtido);
                        likes++;
                        rowLikes.setText(String.valueOf(likes));
                    } else {
                        btnLike.setBackgroundResource(R.drawable.icone_curtido_inactive);
                        likes--;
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
                // The button is enabled again after every reply code.
                btnLike.setEnabled(true);
            }
        };
        task.execute();
    }
    
    private void showAddTask(final ItensMural itens, final String userName, final String idTask, final String number, final String auth_token, final String duration,
            final String text, final String location, final String status, final boolean markAsDone, final String userstatus, final String userstatusId, final RelativeLayout rlAdd, final RelativeLayout rlMark) {
    	AddTask task = new AddTask(false,ActivityTabHostMaterial.activity, userName, idTask, number, auth_token, duration, text, location, status) {
            @Override
            protected void onPreExecute() {
                rlAdd.setEnabled(false);
                rlMark.setEnabled(false);
                rlAdd.setVisibility(View.GONE);
                if (markAsDone) rlMark.setVisibility(View.GONE);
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
                // Joda's DateTime.toString is ISO 8601, so characters 0 to 3, 5 to 6 and 8 to 9
                // give year, month and day, reordered here to day.month.year for the edit request.
                final String date = String.valueOf(strNow.substring(8, 10)+"."+strNow.substring(5, 7)+"."+strNow.substring(0, 4));
                switch (codeStatus) {
                case 1007:
                    if(markAsDone) showEditTask(itens, auth_token, session.getUsername(), TysdoServices.onlyUsertaskId(result), status, date, text, location, rlAdd, rlMark);
                    else {
                        Tracker easyTracker = EasyTracker.getInstance(ActivityTabHostMaterial.activity);
                        easyTracker.set("&ec", "Action");
                        easyTracker.set("&ea", "Cloned a Task (+ Button)");
                        easyTracker.set("&el","Event (" + ((session.getTipoMural() == 1) ? "Wall" : "Explorer") + "): Cloned a Task (+ Button)");
                        easyTracker.send(new EventBuilder()
                        .setCategory("Action")
                        .setAction("Cloned a Task (+ Button)")
                        .setLabel("Event (" + ((session.getTipoMural() == 1) ? "Wall" : "Explorer") + "): Cloned a Task (+ Button)")
                        .build());
                        Appboy.getInstance(ActivityTabHostMaterial.activity).logCustomEvent("Event (" + ((session.getTipoMural() == 1) ? "Wall" : "Explorer") + "): Cloned a Task (+ Button)");
                    	
                    	Utils.showAppMsg(ActivityTabHostMaterial.activity, getResources().getString(R.string.msg_todo), R.color.todo, R.layout.sticky_todo);
                    }
                    break;
                case 4000:
                    rlAdd.setVisibility(View.VISIBLE);
                    if (markAsDone) rlMark.setVisibility(View.VISIBLE);
                    Toast.makeText(ActivityTabHostMaterial.activity, 
                            getResources().getString(R.string.likeTaskInexistente), Toast.LENGTH_SHORT).show();
                    break;
                case 4001:
                    rlAdd.setVisibility(View.VISIBLE);
                    if (markAsDone) rlMark.setVisibility(View.VISIBLE);
                    Toast.makeText(ActivityTabHostMaterial.activity, 
                            getResources().getString(R.string.likeTaskIdInvalid), Toast.LENGTH_SHORT).show();
                    break;
                case 4006:
                    // When marking done and the viewer's status is not yet done, the existing
                    // entry is edited to done using userstatusId. Otherwise the matching sticky
                    // message is shown.
                    if(markAsDone && !userstatus.equalsIgnoreCase("done")) showEditTask(itens, auth_token, session.getUsername(), userstatusId, status, date, text, location, rlAdd, rlMark);
                    else if(userstatus.equalsIgnoreCase("todo")) Utils.showAppMsg(ActivityTabHostMaterial.activity, getResources().getString(R.string.marketJaAdd), R.color.todo, R.layout.sticky_todo);
                    else if(userstatus.equalsIgnoreCase("done")) Utils.showAppMsg(ActivityTabHostMaterial.activity, getResources().getString(R.string.marketJaMark), R.color.done, R.layout.sticky_done);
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
    
    /**
     * Sets the given status and date on an existing usertask. Code 1008 updates the item as
     * described below. Any other code shows both controls again and logs the reply.
     */
    private void showEditTask(final ItensMural itens, final String auth_token, final String userName, final String idTask, final String status, final String date,
            final String text, final String location, final RelativeLayout rlAdd, final RelativeLayout rlMark) {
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
                AppLogUtil.i("JSON_DETAIL",result);
                int codeStatus = TysdoServices.onlyCode(result);
                switch (codeStatus) {
                // 1008 flips the user's own item, or the user's status on another user's item, to
                // done in place, and the adapter redraw reruns defineLayout with the new status.
                case 1008:
                	Appboy.getInstance(ActivityTabHostMaterial.activity).logCustomEvent("Mark as Done");
                	Utils.showAppMsg(ActivityTabHostMaterial.activity, getResources().getString(R.string.msg_done), R.color.done, R.layout.sticky_done);
                    DateTime now = new DateTime();
                    String strNow = now.toString();
                    if (session.getUsername().equalsIgnoreCase(itens.user_username)) itens.items_status = "done";
                    else itens.task_userstatus = "done";
                    demoListAdapter.notifyDataSetChanged();
                    
                    Tracker easyTracker = EasyTracker.getInstance(ActivityTabHostMaterial.activity);
                    easyTracker.set("&ec", "Action");
                    easyTracker.set("&ea", "Cloned a Task (v Button)");
                    easyTracker.set("&el","Event (" + ((session.getTipoMural() == 1) ? "Wall" : "Explorer") + "): Cloned a Task (v Button)");
                    easyTracker.send(new EventBuilder()
                    .setCategory("Action")
                    .setAction("Cloned a Task (v Button)")
                    .setLabel("Event (" + ((session.getTipoMural() == 1) ? "Wall" : "Explorer") + "): Cloned a Task (v Button)")
                    .build());
                    Appboy.getInstance(ActivityTabHostMaterial.activity).logCustomEvent("Event (" + ((session.getTipoMural() == 1) ? "Wall" : "Explorer") + "): Cloned a Task (v Button)");
                    break;
                default:
                    rlAdd.setVisibility(View.VISIBLE);
                	rlMark.setVisibility(View.VISIBLE);
                	AppLogUtil.i("tester", "deu erro "+result);
                	break;
                }
            }
        };
        task.execute();
    }
    /**
     * Opens the likers screen with the item id and like count as strings, the liked flag, the
     * position and "Mural" as parent.
     */
    private void callActivityLike(int position, ItensMural itens) {
        Intent intent = new Intent(ActivityTabHostMaterial.activity, ActivityLikesMaterial.class);
        intent.putExtra("taskId", String.valueOf(itens.items_id));
        intent.putExtra("numLikes", String.valueOf(itens.items_likes));
        intent.putExtra("liked", itens.items_liked);
        intent.putExtra("pos", position);
        intent.putExtra("parent", "Mural");
        intent.putExtra("username", itens.user_username);
        startActivity(intent);
    }
    
    /**
     * The current items_liked is sent as the liked flag, so the request asks for the opposite
     * state. The item's author username and the session token go with it.
     */
    private void setLike(final ListDreamViewHolder holder, final ItensMural itens) {
        if(TysdoServices.isOnline(ActivityTabHostMaterial.activity.getApplicationContext())) {
            showLikeTask(holder.btnLike, itens, holder.rowLikes, String.valueOf(itens.user_username), session.getToken(), String.valueOf(itens.items_id), itens.items_liked);
        } else
            TysdoServices.callInternetDialog(ActivityTabHostMaterial.activity);
    }
    
    /**
     * Hides the five extra incentive images and the incentive strip.
     */
    private void hiddenIncentive(final ListDreamViewHolder holder) {
        Utils.visibleView(holder.imgMais1, false);
        Utils.visibleView(holder.imgMais2, false);
        Utils.visibleView(holder.imgMais3, false);
        Utils.visibleView(holder.imgMais4, false);
        Utils.visibleView(holder.imgMais5, false);
        Utils.visibleView(holder.lntIncentiveImg, false);
    }
    
    /**
     * The comments screen receives its data through static fields that are set before
     * startActivity, not through intent extras. The visit is then reported to analytics and
     * Appboy.
     */
    private void callComments(int position, ItensMural itens) {
        Intent intent = new Intent(ActivityTabHostMaterial.activity, ActivityCommentsMaterial.class);
        ActivityCommentsMaterial.user = String.valueOf(itens.user_username);
        ActivityCommentsMaterial.taskId = String.valueOf(itens.items_id);
        ActivityCommentsMaterial.numComments = String.valueOf(itens.items_comments);
        ActivityCommentsMaterial.pos = position;
        ActivityCommentsMaterial.parent = "Mural";
        startActivity(intent);
        Tracker easyTracker = EasyTracker.getInstance(ActivityTabHostMaterial.activity);
        easyTracker.set("&ec", "Action");
        easyTracker.set("&ea", "Show Comments");
        easyTracker.set("&el","Event (" + ((session.getTipoMural() == 1) ? "Wall" : "Explorer") + "): Show Comments");
        easyTracker.send(new EventBuilder()
        .setCategory("Action")
        .setAction("Show Comments")
        .setLabel("Event (" + ((session.getTipoMural() == 1) ? "Wall" : "Explorer") + "): Show Comments")
        .build());
        Appboy.getInstance(ActivityTabHostMaterial.activity).logCustomEvent("Event (" + ((session.getTipoMural() == 1) ? "Wall" : "Explorer") + "): Show Comments");
        
    }
    
    /**
     * Panel shown instead of the list when the first page of the Wall feed (tipoMural 1) comes
     * back empty.
     */
    private RelativeLayout rlSad;
    /**
     * Starts true and turns false after a load that showed items or the empty panel. The next load
     * then hides the panel and sets it back to true, so an empty first page can show the panel
     * again.
     */
    private boolean firstLoad = true;
    
    /**
     * Starts one feed load using the shared offset. loadingMode decides whether the page is
     * appended or replaces the list. The adapter, the list view, the loading views and the session
     * must already be set up by settingView.
     */
    private void reloadMuralData(final LoadingMode loadingMode,
            final StopPosition stopPosition) {
        if (muralTask != null) {
            // cancel(true) may interrupt the running request. A cancelled task gets onCancelled
            // instead of onPostExecute.
            muralTask.cancel(true);
        }
        muralTask = new AsyncTask<Void, Void, List<ItensMural>>() {
            private ProgressDialog progress;
            @Override
            protected void onPreExecute() {
                // The adapter stays locked during the load and is unlocked in onPostExecute after
                // a page has been added.
                demoListAdapter.lock();
                progress = Utils.showProgressCustom(ActivityTabHostMaterial.activity
                        , getResources().getDrawable(R.drawable.tysdo_icon)
                        ,getResources().getString(R.string.app_name)
                        ,true
                        ,getResources().getString(R.string.retrieve_detail_task));
                // At offset 0 the old rows are cleared before the request, so a refresh starts
                // from an empty list.
                if (offset == 0) {
                    demoListAdapter.clearEntries();
                }
                
                if(!firstLoad) {
                    try {
                        rlSad.setVisibility(View.GONE);
                        demoListView.setBackgroundResource(R.color.light_grey);
                        firstLoad = true;
                    } catch(Exception e) {}
                    
                }
                
            }
            @Override
            protected List<ItensMural> doInBackground(Void... params) {

                // The feed endpoint gets tipoMural as its followers parameter, and the page is
                // chosen by limit and offset. For example, at offset 50 the request asks for items
                // 50 to 74. The reply is read from the static TysdoServices.aux after postRequest
                // returns.
                String url = ConstantsTysdo.URL + "/users/feed.json?followers=" + session.getTipoMural();
                Log.d(tag, "" +session.getTipoMural());
                List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(2);
                nameValuePair.add(new BasicNameValuePair("limit", String.valueOf(SEVER_SIDE_BATCH_SIZE)));
                nameValuePair.add(new BasicNameValuePair("offset", String.valueOf(offset)));
                nameValuePair.add(new BasicNameValuePair("auth_token", session.getToken()));
                TysdoServices.postRequest(url, nameValuePair);
                System.out.println("privacidade url "+ url);
                System.out.println("privacidade limit "+ SEVER_SIDE_BATCH_SIZE);
                System.out.println("privacidade offset "+ offset);
                List<ItensMural> result = getMuralData(TysdoServices.aux);
                // A cancelled task or a reply that could not be parsed gives null, which
                // onPostExecute treats as the end of the list.
                if (isCancelled() || result == null) {
                    return null;
                }
                // An empty page also gives null, and more items than the batch size are cut back
                // to it. For example, 30 items become the first 25.
                if (result.size() > 0) {
                    if (result.size() > SEVER_SIDE_BATCH_SIZE) {
                        return result.subList(0, SEVER_SIDE_BATCH_SIZE + 0);
                    } else {
                        return result;
                    }
                } else {
                    return null;
                }
            }
            
            @Override
            protected void onPostExecute(List<ItensMural> result) {
                // The loading panel and the pull-to-refresh spinner are cleared whatever the
                // result.
                loadingLayout.setVisibility(View.GONE);
                mPullToRefreshLayout.setRefreshComplete();
                // With no items the adapter is told the list has ended. The empty panel appears
                // only for the Wall feed, at offset 0, when no earlier load in this state showed
                // items.
                if (isCancelled() || result == null || result.isEmpty()) {
                    demoListAdapter.notifyEndOfList();
                    loadingLayout.setVisibility(View.GONE);
                    if(firstLoad && offset == 0 && session.getTipoMural() == 1) {
                        rlSad.setVisibility(View.VISIBLE);
                        demoListView.setBackgroundResource(android.R.color.white);
                        rlSad.setBackgroundResource(android.R.color.white);
                        firstLoad = false;
                    }
                } else {
                    firstLoad = false;
                    // The offset moves forward only here, on the main thread, so a cancelled load
                    // cannot advance it after a reset. The step is SEVER_SIDE_BATCH_SIZE, the
                    // "limit" sent in the request.
                    offset += SEVER_SIDE_BATCH_SIZE;
                    
                    // The only caller passes a null stop position, so it starts as
                    // REMAIN_UNCHANGED.
                    StopPosition stopPos = stopPosition;
                    if (stopPos == null) {
                        stopPos = StopPosition.REMAIN_UNCHANGED;
                    }
                    // Any mode other than SCROLL_TO_BOTTOM replaces the list with this page and
                    // targets the start of the list.
                    if (loadingMode != LoadingMode.SCROLL_TO_BOTTOM) {
                        stopPos = StopPosition.START_OF_LIST;
                        demoListAdapter.clearEntries();
                    }
                    demoListAdapter.addEntriesToBottom(result);
                    // A full page means more may follow. For example, 25 items call notifyHasMore,
                    // while 7 items call notifyEndOfList so no further scroll loads are asked for.
                    if (result.size() < SEVER_SIDE_BATCH_SIZE) {
                        demoListAdapter.notifyEndOfList();
                    } else {
                        demoListAdapter.notifyHasMore();
                    }
                    loadingLayout.setVisibility(View.GONE);
                    demoListAdapter.unlock();
                    // For SCROLL_TO_TOP the stop position was forced to START_OF_LIST just above,
                    // so the selection lands on row 1 after a full page and on row 0 otherwise.
                    if (loadingMode == LoadingMode.SCROLL_TO_TOP) {
                        switch (stopPos) {
                        case START_OF_LIST:
                            demoListView.setSelection(result.size() >= SEVER_SIDE_BATCH_SIZE ? 1 : 0);
                            break;
                        case END_OF_LIST:
                            demoListView.setSelection(1);
                            demoListView.smoothScrollToPosition(demoListAdapter.getCount());
                            break;
                        case REMAIN_UNCHANGED:
                            demoListView.setSelection(result.size());
                            break;
                        }
                    } else if (stopPos != StopPosition.REMAIN_UNCHANGED) {
                        // Reached only for SCROLL_TO_BOTTOM with a non-null stop position. Every
                        // call in this class passes null, so appended pages keep the current
                        // scroll position.
                        demoListView.smoothScrollToPosition(stopPosition == StopPosition.START_OF_LIST ? 0 : (result.size() < SEVER_SIDE_BATCH_SIZE ? demoListAdapter.getCount() : demoListAdapter.getCount() - 2));
                    }
                }
                // Every path ends with a redraw, including empty results.
                demoListAdapter.notifyDataSetChanged();
            }
            @Override
            protected void onCancelled() {
                // A cancelled load hides the loading panel and marks the end of the list.
                loadingLayout.setVisibility(View.GONE);
                demoListAdapter.notifyEndOfList();
            }
        };
        muralTask.execute();
    }
    
    /**
     * When online, it clears the list, reloads the session so a changed tipoMural is picked up,
     * resets offset and loads the first page, replacing the list. When offline, only the internet
     * dialog is shown.
     */
    private void getNewItensMural() {
        if(TysdoServices.isOnline(ActivityTabHostMaterial.activity)) {
    		demoListAdapter.clearEntries();
    		session = new TysdoSession(ActivityTabHostMaterial.activity);
    		offset = 0;
    		
    		reloadMuralData(LoadingMode.SCROLL_TO_TOP, null);
    	} else TysdoServices.callInternetDialog(ActivityTabHostMaterial.activity);
    }
    @Override
    public void onRefreshStarted(View view) {
        getNewItensMural();
    }
}
