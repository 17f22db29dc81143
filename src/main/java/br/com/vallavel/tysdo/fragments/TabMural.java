/*
 * Shows a paged feed of other users' task items and lets the user act on each one. onCreateView
 * either builds the pull-to-refresh layout or reuses the static one, and then calls settingView.
 * settingView creates the list adapter, registers a broadcast receiver and starts the first load.
 * reloadMuralData runs an AsyncTask that posts limit, offset and token to the feed endpoint, turns
 * the response into ItensMural objects through getMuralData, and appends them to the adapter. The
 * adapter calls back into getInfiniteScrollListView for each row, which hands binding to
 * defineLayout and configureViewHolderViews. Row actions (like, add, mark done, delete, report)
 * start their own AsyncTasks that update both the model and the row views. The static offset,
 * adapter and layout are shared by every instance of the fragment.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.lorvinia.tysdo.controls.ControlMarkers;
import br.com.vallavel.mauricio.holder.ListDreamViewHolder;
import br.com.vallavel.tysdo.LoginWithFacebook;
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
import br.com.vallavel.tysdo.models.User;
import br.com.vallavel.tysdo.tasks.AddTask;
import br.com.vallavel.tysdo.tasks.DeleteTaskTask;
import br.com.vallavel.tysdo.tasks.EditTask;
import br.com.vallavel.tysdo.tasks.LikeTask;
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
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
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
 * The fragment is its own pull-to-refresh listener, so a pull gesture on the list or its empty
 * view calls onRefreshStarted, which reloads the feed from offset zero.
 */
public class TabMural extends Fragment implements OnRefreshListener {
    private static final String tag = TabMural.class.getSimpleName();

    /**
     * The single page size is used in four places: the "limit" sent to the server, the step by
     * which getMuralData advances offset, the cap applied to a parsed page in doInBackground, and
     * the threshold that decides between notifyHasMore and notifyEndOfList. For example, a page of
     * 25 items keeps paging on, while a page of 24 marks the end of the list.
     */
    private static final int SEVER_SIDE_BATCH_SIZE = 25;

    /**
     * Static, so it is shared across fragment instances and survives view recreation. It is reset
     * to 0 by settingView and getNewItensMural, and it advances only inside getMuralData after a
     * non-empty page. reloadMuralData's onPreExecute treats 0 as "nothing loaded yet" and clears
     * the adapter.
     */
    public static int offset = 0;

    /**
     * Static, and replaced with a new adapter each time settingView runs. The broadcast receiver,
     * the delete and edit callbacks and reloadMuralData all reach the current list through this
     * field instead of through the fragment instance.
     */
    public static ListAdapterMural demoListAdapter;
    private InfiniteScrollListView demoListView;
    /**
     * Static root view. It outlives a single fragment view, so onCreateView can hand back the
     * already built layout. onDestroyView detaches it from its old parent so it can be attached to
     * a new container later.
     */
    public static PullToRefreshLayout layout;

    /**
     * Created once in settingView's one-time block and used only by setMarkers to decorate the
     * task title of each row.
     */
    private ControlMarkers controlMakers;

    /**
     * Footer shown by the infinite-scroll list while a further page is loading. It is inflated
     * fresh on every settingView call.
     */
    private View loading;

    private ImageLoader imageLoader;

    /**
     * Receiver for the change broadcast. settingView registers it and onDestroyView unregisters it
     * and sets the field to null, so a second teardown does not try to unregister again.
     */
    private MyListener listener = null;
    private LinearLayout loadingLayout;
    /**
     * Position bound just before the current one. getInfiniteScrollListView compares it with the
     * new position to guess the scroll direction.
     */
    private int lastposition;
    /**
     * Backing field for getInstance. It is created lazily and is never cleared in this class.
     */
    private static TabMural instance;
    /**
     * Empty-state container. It is shown only when the first page of feed type 1 comes back empty,
     * and hidden again when the next load starts.
     */
    private RelativeLayout rlSad;
    /**
     * Together with btnContacts, this sits inside the empty state and opens one of the friend
     * onboarding screens with the "isMural" extra set.
     */
    private Button btnFacebook;
    private Button btnContacts;

    /************* Sessao ***************/
    private TysdoSession session;
    /**
     * Filled lazily in onResume and not used elsewhere in this class.
     */
    protected SimpleFacebook simpleFacebook;
    /**
     * Created in settingView. btnFacebook falls back to its login flow when the session holds no
     * Facebook token.
     */
    private LoginWithFacebook fbLogin;

    /**
     * Returns one shared fragment, creating it on the first call. newInstance, by contrast,
     * returns a new fragment on every call. Both kinds of instance share the static offset,
     * adapter and layout.
     */
    public static TabMural getInstance() {
        if (instance == null) {
            instance = new TabMural();
        }
        return instance;
    }

    /**
     * Last Picasso Target built by defineLayout. It is overwritten on every bind, so it only ever
     * refers to the most recent row. The list below is what keeps earlier targets alive.
     */
    private Target target;

    /**
     * Targets whose bitmap has not arrived yet. Each one removes itself in onBitmapLoaded or
     * onBitmapFailed.
     */
    private ArrayList<Target> targetList = new ArrayList<Target>();

    /*************************************** */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Because layout is static and reused, it has to leave its current parent before the framework
     * can attach it to another container. Any exception (no layout yet, or no parent) is
     * swallowed, so teardown always reaches the receiver step and super.onDestroyView.
     */
    @Override
    public void onDestroyView() {
        /******************* */
        try {

            ((ViewGroup) layout.getParent()).removeView(layout);
        } catch (Exception e) {
        }
        if (listener != null) {
            try {
                // unregisterReceiver throws IllegalArgumentException for a receiver that is not
                // registered. That exception is ignored, so the field is cleared in either case.
                ActivityTabHostMaterial.activity.unregisterReceiver(listener);
            } catch (IllegalArgumentException e) {
            }
            listener = null;
        }
        /******************** */
        super.onDestroyView();
    }

    /**
     * Opens an Appboy session and reports a screen view whose name depends on the session's feed
     * type: 1 gives "Wall", anything else gives "Explore". It also replaces the session object
     * with a new TysdoSession. When Appboy reports a new session, mRefreshData is set so that
     * onResume asks for a slideup refresh once.
     */
    @Override
    public void onStart() {
        super.onStart();
        boolean newSession = Appboy.getInstance(getActivity()).openSession(getActivity());
        Tracker easyTracker = EasyTracker
                .getInstance(ActivityTabHostMaterial.activity);
        session = new TysdoSession(ActivityTabHostMaterial.activity);
        easyTracker.set(
                "&cd",
                "Screen: "
                        + (session.getTipoMural() == 1 ? "Wall" : "Explore"));
        easyTracker.send(MapBuilder.createAppView().build());
        if (newSession) {
            mRefreshData = true;
        }
    }

    @Override
    public void onStop() {
        // Closes the Appboy session opened in onStart, keeping the open and close calls paired
        // with the fragment's start and stop.
        super.onStop();
        Appboy.getInstance(getActivity()).closeSession(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers the slideup manager for this activity. onPause unregisters it, so slideups are
        // only attached while the fragment is resumed.
        AppboySlideupManager.getInstance().registerSlideupManager(getActivity());

        // Consumes the flag set in onStart, so a slideup refresh is requested at most once per new
        // Appboy session and not on every resume.
        if (mRefreshData) {
            Appboy.getInstance(getActivity()).requestSlideupRefresh();
            mRefreshData = false;
        }
        // The Facebook helper is fetched only once per fragment instance and kept for later
        // resumes.
        if (this.simpleFacebook == null) {
            this.simpleFacebook = SimpleFacebook.getInstance(ActivityTabHostMaterial.activity);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume. Slideups are detached while the fragment is
        // paused.
        AppboySlideupManager.getInstance().unregisterSlideupManager(
                getActivity());
    }

    /**
     * Set by onStart when Appboy opens a new session, and cleared by onResume after it requests
     * the slideup refresh.
     */
    private boolean mRefreshData = false;
    /**
     * Drives the empty-state logic. A successful page sets it to false, and so does showing the
     * empty state. onPreExecute sets it back to true (hiding the empty state) whenever it is
     * false, so every load starts with it true.
     */
    private boolean firstLoad = true;

    /**
     * Confirmation dialog built in callSairDialog. It is kept in a field so that both dialog
     * buttons can dismiss it.
     */
    private AlertDialog dialog_Erro;
    /**
     * The pull-to-refresh view found inside layout. reloadMuralData calls setRefreshComplete on it
     * after every load so the refresh indicator stops.
     */
    private PullToRefreshLayout mPullToRefreshLayout;
    /**
     * Load currently running. reloadMuralData cancels it before starting a new one, so only the
     * latest request delivers a page to the adapter.
     */
    private AsyncTask<Void, Void, List<ItensMural>> muralTask;

    /**
     * There are three outcomes. With no layout and the tutorial done, the view is inflated and
     * settingView(false) runs. With an existing layout, the fields of this instance are looked up
     * again and settingView(true) runs. With no layout and the tutorial not done, the method
     * returns null and the fragment shows no view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // First build. settingView(false) runs the one-time setup (Facebook login, image loader,
        // session, markers) before the adapter is created.
        if ((layout == null) && TysdoApplication.madeTutorial) {
            layout = (PullToRefreshLayout) inflater.inflate(R.layout.tab_mural,
                    container, false);
            demoListView = ((InfiniteScrollListView) layout
                    .findViewById(android.R.id.list));
            loadingLayout = ((LinearLayout) layout
                    .findViewById(R.id.loadingLayout));
            btnFacebook = ((Button) layout.findViewById(R.id.btn_facebook));
            btnContacts = ((Button) layout.findViewById(R.id.btn_contacts));
            rlSad = (RelativeLayout) layout.findViewById(R.id.sad_container);
            settingView(false);

            configureViews();

            // pullToRefresh init

            mPullToRefreshLayout = (PullToRefreshLayout) layout
                    .findViewById(R.id.ptr_layout);

            // Now setup the PullToRefreshLayout
            ActionBarPullToRefresh.from(getActivity())
                    // Mark All Children as pullable
                    .theseChildrenArePullable(android.R.id.list,
                            android.R.id.empty).listener(this)
                    .setup(mPullToRefreshLayout);

        } else if (layout != null) {
            // The static layout already exists, but this fragment instance may be new, so every
            // view field and the pull-to-refresh setup are bound again against the reused layout.
            demoListView = ((InfiniteScrollListView) layout
                    .findViewById(android.R.id.list));
            loadingLayout = ((LinearLayout) layout
                    .findViewById(R.id.loadingLayout));
            btnFacebook = ((Button) layout.findViewById(R.id.btn_facebook));
            btnContacts = ((Button) layout.findViewById(R.id.btn_contacts));
            rlSad = (RelativeLayout) layout.findViewById(R.id.sad_container);
            // pullToRefresh init
            mPullToRefreshLayout = (PullToRefreshLayout) layout
                    .findViewById(R.id.ptr_layout);

            // Now setup the PullToRefreshLayout
            ActionBarPullToRefresh.from(getActivity())
                    // Mark All Children as pullable
                    .theseChildrenArePullable(android.R.id.list,
                            android.R.id.empty).listener(this)
                    .setup(mPullToRefreshLayout);

            // Passing true still rebuilds the adapter, registers a receiver and starts a load from
            // offset 0. The one-time block inside settingView is skipped only when fbLogin already
            // exists on this instance.
            settingView(true);
            configureViews();

        }
        // This is null in the case where neither branch ran.
        return layout;
    }

    // create a Fragment Instance
    public static TabMural newInstance() {
        // Unlike getInstance, this creates a separate fragment each time. The static offset,
        // adapter and layout are still shared with other instances.
        return new TabMural();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Wires the two empty-state buttons. Both open an onboarding screen with "isMural" set and
     * request code 123. These are plain listener assignments, so calling this again on a reused
     * layout simply replaces the previous listeners.
     */
    private void configureViews() {
        btnFacebook.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // When a Facebook token is stored, the friends screen opens directly. Otherwise
                // fbLogin runs, and its afterLoginSuccess callback opens the same screen.
                if (!session.getFbToken().equalsIgnoreCase("")) {
                    Intent intent = new Intent(ActivityTabHostMaterial.activity,
                            ActivityOnboardingFriendsFacebookMaterial.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("isMural", true);
                    startActivityForResult(intent, 123);
                } else {
                    fbLogin.loginWithFacebook();
                }
            }
        });
        btnContacts.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The contacts path needs no login and always opens the contacts onboarding
                // screen.
                Intent intent = new Intent(ActivityTabHostMaterial.activity,
                        ActivityOnboardingFriendsContactsMaterial.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("isMural", true);
                startActivityForResult(intent, 123);
            }
        });

    }

    /**
     * Prepares the list for a fresh feed. It sets the loading footer, runs the one-time setup when
     * needed, resets offset, registers the change receiver, installs a new adapter whose callbacks
     * bind rows and request further pages, and starts the first load (or shows the no-internet
     * dialog).
     */
    private void settingView(boolean hasLayout) {
        LayoutInflater infalter = (LayoutInflater) TysdoApplication.instance
                .getApplicationContext().getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent, so the view has no layout params until the list attaches it
        // as its loading view.
        this.loading = infalter.inflate(br.com.vallavel.tysdo.R.layout.loading_view_demo, null);
        demoListView.setLoadingView(loading);
        // One-time setup, run when the layout is being built for the first time or a new instance
        // reuses it.
        if (!hasLayout || fbLogin == null) {
            // After a successful login, the Facebook friends onboarding screen opens. After a
            // failed login, a short error toast is shown.
            fbLogin = new LoginWithFacebook(ActivityTabHostMaterial.activity,
                    new LoginWithFacebook.LoginWithFacebookListener() {

                @Override
                public void afterLoginSuccess() {
                    Intent intent = new Intent(ActivityTabHostMaterial.activity,
                            ActivityOnboardingFriendsFacebookMaterial.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("isMural", true);
                    startActivityForResult(intent, 123);
                }

                @Override
                public void afterLoginError() {
                    Toast.makeText(
                            ActivityTabHostMaterial.activity,
                            getResources().getString(
                                    br.com.vallavel.tysdo.R.string.toast_Erro),
                            Toast.LENGTH_SHORT).show();
                }
            });
            // Initializes the global Universal Image Loader instance with the default
            // configuration built from the application context.
            imageLoader = ImageLoader.getInstance();
            imageLoader.init(ImageLoaderConfiguration
                    .createDefault(ActivityTabHostMaterial.activity.getApplicationContext()));

            // The marker control is given this session and is asked to load followers right away,
            // so titles can be decorated by the time rows are bound.
            session = new TysdoSession(ActivityTabHostMaterial.activity);
            controlMakers = new ControlMarkers(ActivityTabHostMaterial.activity
                    .getApplicationContext(), session);
            controlMakers.setFollowers();

            Appboy.getInstance(ActivityTabHostMaterial.activity.getApplicationContext()).logCustomEvent("Wall");
        }

        // Starting at zero makes the load below clear any entries and request the first page.
        offset = 0;

        demoListView.setFastScrollEnabled(true);

        listener = new MyListener();
        // Receives the change broadcast on the activity's context. Each broadcast clears the list
        // and reloads it through getNewItensMural.
        ActivityTabHostMaterial.activity.registerReceiver(listener, new IntentFilter("br.com.vallavel.tysdo.CHANGE"));

        // The adapter's page listener is where all row behaviour lives. onScrollNext fetches the
        // next page when the list reaches its end, and getInfiniteScrollListView inflates or
        // recycles a row and then binds it.
        demoListAdapter = new ListAdapterMural(
                ActivityTabHostMaterial.activity.getApplicationContext(),
                new ListAdapterMural.NewPageListener() {
                    // Highest position animated so far. Only rows beyond it slide in. For example,
                    // after scrolling down to row 10 and back to row 5, row 5 is not animated
                    // again.
                    private int mLastPosition = -1;
                    int currentPosition = -1;

                    @Override
                    public void onScrollNext() {
                        // Next page is requested with SCROLL_TO_BOTTOM, so onPostExecute appends
                        // to the existing entries instead of clearing them.
                        AppLogUtil.d(tag, "OnScroll");
                        if (TysdoServices
                                .isOnline(ActivityTabHostMaterial.activity)) {
                            reloadMuralData(
                                    InfiniteScrollListView.LoadingMode.SCROLL_TO_BOTTOM,
                                    null);
                        } else {
                            TysdoServices
                                    .callInternetDialog(ActivityTabHostMaterial.activity);
                        }
                    }

                    @Override
                    public View getInfiniteScrollListView(int position, View convertView, ViewGroup parent) {

                        // Only positions inside the current item count are bound. Any other
                        // position returns convertView untouched, which may be null.
                        if ((demoListAdapter.getCount() > 0)
                                && (position <= demoListAdapter.getCount() - 1)) {

                            ItensMural itens = (ItensMural) demoListAdapter.getItem(position);
                            boolean done = false;

                            if (itens.items_status.equalsIgnoreCase("done")) {
                                done = true;
                            }

                            ListDreamViewHolder holder;
                            // A new row gets a freshly inflated view with its holder stored in the
                            // tag. A recycled row takes its holder back from the tag and first
                            // stops any incentive animation and spinner left over from the item it
                            // showed before.
                            if (convertView == null) {
                                LayoutInflater layoutInflater = (LayoutInflater) TysdoApplication.instance
                                        .getApplicationContext()
                                        .getSystemService(
                                                Context.LAYOUT_INFLATER_SERVICE);

                                convertView = layoutInflater.inflate(
                                        R.layout.item_mural, null);

                                holder = new ListDreamViewHolder();
                                ListDreamViewHolder.setItems(holder, convertView);
                                convertView.setTag(holder);
                            } else {
                                holder = (ListDreamViewHolder) convertView
                                        .getTag();
                                TysdoManagerIncentive man = new TysdoManagerIncentive(
                                        TabMural.this.getActivity(),
                                        holder.btnIncentivateTodo,
                                        session,
                                        holder,
                                        itens,
                                        null,
                                        (session.getTipoMural() == 1 ? "Wall"
                                                : "Explorer"));
                                man.cancelAnimation();
                                holder.loadIncentive.setVisibility(View.GONE);
                            }

                            // Recycled rows can still show the previous item's incentive images,
                            // so all five and their strip are hidden before the new item is bound.
                            hiddenIncentive(holder);

                            // Failures while configuring the incentive button are logged and not
                            // rethrown, so the rest of the row still gets bound.
                            try {
                                TysdoManagerIncentive.setButton(
                                        ActivityTabHostMaterial.activity
                                                .getApplicationContext(),
                                        holder.btnIncentivateTodo, session,
                                        holder, itens,
                                        (session.getTipoMural() == 1 ? "Wall"
                                                : "Explorer"));
                            } catch (Exception e) {
                                AppLogUtil.e(tag,
                                        "Error (IDUSer)= "
                                                + e.getLocalizedMessage());
                            }

                            try {
                                // Users cannot incentivize their own item, so the button is
                                // disabled when the item's owner id equals the session id. A
                                // session id that is not a number throws, is logged, and leaves
                                // the button's enabled state as it was.
                                if (itens.user_id == Integer.valueOf(session
                                        .getId()))
                                    holder.btnIncentivateTodo.setEnabled(false);
                                else
                                    holder.btnIncentivateTodo.setEnabled(true);
                            } catch (Exception e) {
                                AppLogUtil.e(tag,
                                        "Error (IDUSer)= "
                                                + e.getLocalizedMessage());
                            }

                            if (position > mLastPosition) {
                                // Slides the row up from one full height of itself below to its
                                // resting place over 600 ms. Because mLastPosition moves forward,
                                // each position animates at most once per adapter.
                                TranslateAnimation animation = new TranslateAnimation(
                                        TranslateAnimation.RELATIVE_TO_SELF,
                                        0.0f, TranslateAnimation.RELATIVE_TO_SELF,
                                        0.0f,
                                        TranslateAnimation.RELATIVE_TO_SELF,
                                        1.0f,
                                        TranslateAnimation.RELATIVE_TO_SELF,
                                        0.0f);
                                animation.setDuration(600);
                                convertView.startAnimation(animation);
                                mLastPosition = position;
                                TysdoManagerIncentive man = new TysdoManagerIncentive(
                                        TabMural.this.getActivity(),
                                        holder.btnIncentivateTodo,
                                        session,
                                        holder,
                                        itens,
                                        null,
                                        (session.getTipoMural() == 1 ? "Wall"
                                                : "Explorer"));
                                man.cancelAnimation();
                            }

                            currentPosition = position;

                            try {

                                // Scroll direction is guessed from successive positions. For
                                // example, with lastposition 7, binding 6 shows the tab fragment
                                // and binding 8 hides it, and any position below 2 always shows
                                // it. A NullPointerException here, such as when the activity is
                                // missing, is ignored.
                                if ((currentPosition < lastposition)
                                        || (position < 2)) {// Scrolling up
                                    ((ActivityTabHostMaterial) ActivityTabHostMaterial.activity)
                                            .showFragment();
                                } else if (currentPosition > lastposition) {// Srolling
                                    // down
                                    ((ActivityTabHostMaterial) ActivityTabHostMaterial.activity)
                                            .hideFragment();
                                }

                            } catch (NullPointerException e) {
                            }

                            // Recorded after the comparison, so the next bind compares against
                            // this row.
                            lastposition = currentPosition;

                            defineLayout(convertView, position, holder, itens,
                                    done);
                        }

                        return convertView;
                    }
                });

        // The new adapter replaces any earlier one on the list, which is why offset is reset above
        // before the load starts.
        demoListView.setAdapter(demoListAdapter);

        // First page load. When offline, only the connection dialog appears and the list stays
        // empty until a refresh.
        if (TysdoServices
                .isOnline(ActivityTabHostMaterial.activity.getApplicationContext())) {
            reloadMuralData(InfiniteScrollListView.LoadingMode.SCROLL_TO_BOTTOM, null);
        } else {
            TysdoServices.callInternetDialog(ActivityTabHostMaterial.activity);
        }
    }

    /*
      * (non-Javadoc)
      *
      * @see android.support.v4.app.Fragment#onActivityResult(int, int,
      * android.content.Intent)
      */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A result code of 123 triggers a reload in SCROLL_TO_TOP mode. In that mode onPostExecute
        // clears the entries before adding the page and selects near the top.
        if (resultCode == 123) {
            reloadMuralData(InfiniteScrollListView.LoadingMode.SCROLL_TO_TOP, null);
        }
    }

    /**
     * Converts one feed response into items and returns null when the body cannot be parsed. A
     * response code of 2015 logs the user off and finishes the host view. Every key read with
     * getString, getInt or getJSONObject is required, so one missing field throws JSONException
     * and drops the whole page, not just that item.
     */
    public ArrayList<ItensMural> getMuralData(String resposta) {
        int codeStatus = TysdoServices.onlyCode(resposta);

        Utils.LongLog("MURAL", resposta);

        // Any code other than 2015 is parsed as a feed, including error codes. Such a body without
        // "items" makes getJSONArray throw, and the method returns null.
        if (codeStatus != 2015) {
            try {
                JSONObject jObj = new JSONObject(resposta);
                JSONArray items = jObj.getJSONArray("items");
                ArrayList<ItensMural> array_itensMural = new ArrayList<ItensMural>();

                for (int i = 0; i < items.length(); i++) {
                    ItensMural newItem = new ItensMural();

                    JSONObject item_obj = items.getJSONObject(i);
                    newItem.items_id = item_obj.getInt("id");
                    newItem.items_status = item_obj.getString("status");
                    newItem.items_date = item_obj.getString("date");
                    newItem.items_text = item_obj.getString("text");
                    newItem.items_location = item_obj.getString("location");
                    newItem.items_modified = item_obj.getString("modified");
                    newItem.items_statuschanged = item_obj
                            .getString("statuschanged");
                    newItem.items_photos = item_obj.getInt("photos");
                    newItem.items_comments = item_obj.getInt("comments");
                    newItem.items_incentives = item_obj.getInt("incentives");
                    newItem.items_likes = item_obj.getInt("likes");
                    newItem.items_liked = item_obj.getBoolean("liked");
                    newItem.items_incentivised = item_obj
                            .getInt("incentivised");

                    // Owner details come from the nested "user" object. Count fields such as
                    // followers and tasks are kept as strings, not numbers.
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

                    JSONArray user_picture = user.getJSONArray("picture");
                    // A non-empty picture array is read at indexes 0 to 3, so it must hold at
                    // least four entries. Three entries or fewer throws and drops the page.
                    if (user_picture.length() > 0) {
                        JSONObject user_picture_normal = user_picture
                                .getJSONObject(0);
                        newItem.user_picture_normal = user_picture_normal
                                .getString("normal");

                        JSONObject user_picture_small = user_picture
                                .getJSONObject(1);
                        newItem.user_picture_small = user_picture_small
                                .getString("small");

                        JSONObject user_picture_mini = user_picture
                                .getJSONObject(2);
                        newItem.user_picture_thumb = user_picture_mini
                                .getString("thumb");

                        JSONObject user_picture_thumb = user_picture
                                .getJSONObject(3);
                        newItem.user_picture_mini = user_picture_thumb
                                .getString("mini");
                    }

                    JSONArray image_1 = item_obj.getJSONArray("image");
                    if (image_1.length() > 0) {

                        // When there are more than three image entries, index 3 gives "image" and
                        // index 2 gives "mini" for both the small and the mini field. Otherwise
                        // index 1 and index 0 are used in the same way.
                        if (image_1.length() > 3) {

                            JSONObject img_normal = image_1.getJSONObject(3);
                            newItem.task_image_normal = img_normal
                                    .getString("image");

                            JSONObject img_small = image_1.getJSONObject(2);
                            newItem.task_image_small = img_small
                                    .getString("mini");

                            JSONObject img_mini = image_1.getJSONObject(2);
                            newItem.task_image_mini = img_mini
                                    .getString("mini");
                        } else {
                            // With one to three image entries, index 1 is required for the normal
                            // image, so an array of exactly one entry throws and drops the page.
                            JSONObject img_normal = image_1.getJSONObject(1);
                            newItem.task_image_normal = img_normal
                                    .getString("image");

                            JSONObject img_small = image_1.getJSONObject(0);
                            newItem.task_image_small = img_small
                                    .getString("mini");

                            JSONObject img_mini = image_1.getJSONObject(0);
                            newItem.task_image_mini = img_mini
                                    .getString("mini");
                        }
                    }

                    JSONObject task = item_obj.getJSONObject("task");
                    newItem.task_number = task.getInt("number");
                    newItem.task_id = task.getInt("id");
                    newItem.task_title = task.getString("title");
                    newItem.task_description = task.getString("description");
                    newItem.task_desc_html = task.getString("desc_html");
                    newItem.task_difficulty = task.getString("difficulty");
                    newItem.task_duration = task.getString("duration");
                    newItem.task_location = task.getString("location");

                    try {
                        String userstatusJson = task.getJSONObject("userstatus")
                                .toString();
                        String id = userstatusJson.substring(0,
                                userstatusJson.indexOf(":"));
                        newItem.task_userstatus_id = id.replace(":", "")
                                .replace("\"", "").replace("{", "");
                        String status = userstatusJson.substring(
                                userstatusJson.indexOf(":"), userstatusJson.length());

                        newItem.task_userstatus = status.replace(":", "")
                                .replace("\"", "").replace("}", "");

                    } catch (Exception e) {
                        newItem.task_userstatus = "";
                        newItem.task_userstatus_id = "";
                    }
                    // Only the first brand is used, and only when "brands" is present and not
                    // null. A missing or null array leaves the brand fields unset.
                    if (!task.isNull("brands")) {

                        JSONArray brands = task.getJSONArray("brands");

                        if (brands.length() > 0) {
                            JSONObject brand_obj = brands.getJSONObject(0);
                            newItem.brands_id = brand_obj.getString("id");
                            newItem.brands_oficial = brand_obj
                                    .getString("oficial");
                            newItem.brands_name = brand_obj.getString("name");

                            JSONObject brands_images = brand_obj
                                    .getJSONObject("images");
                            newItem.brands_images_small = brands_images
                                    .getString("small");

                        }
                    }
                    // Only the first marketplace is read, under the same presence rule as brands.
                    if (!task.isNull("marketplaces")) {

                        JSONArray marketplaces = task.getJSONArray("marketplaces");

                        if (marketplaces.length() > 0) {
                            JSONObject marketplaces_obj = marketplaces
                                    .getJSONObject(0);

                            newItem.market_id = marketplaces_obj.getString("id");
                            newItem.market_blocked = marketplaces_obj
                                    .getBoolean("blocked");
                            newItem.market_unblock_url = marketplaces_obj
                                    .getString("unblock_url");
                            newItem.market_count = marketplaces_obj
                                    .getString("count");
                            newItem.market_keyname = marketplaces_obj
                                    .getString("keyname");
                            newItem.market_name = marketplaces_obj
                                    .getString("name");
                        }

                    }

                    // Category data is read only for items with no photos, and for those items
                    // "categories" is required. Items with photos skip this block, so their
                    // category fields remain unset.
                    if (newItem.items_photos == 0) {
                        JSONArray categories = task
                                .getJSONArray("categories");

                        if (categories.length() > 0) {
                            JSONObject img_obj = categories.getJSONObject(0);
                            newItem.categories_keyname = img_obj
                                    .getString("keyname");
                            newItem.categories_title = img_obj
                                    .getString("title");
                            newItem.categories_description = img_obj
                                    .getString("description");
                            newItem.categories_count = img_obj
                                    .getString("count");
                            newItem.categories_public = img_obj
                                    .getBoolean("public");

                            // The category image array needs entries 0 and 1. The normal image
                            // comes from index 5's "image" when that entry exists, and otherwise
                            // from index 2's "normal", so arrays with fewer than three entries
                            // throw.
                            JSONArray image = img_obj.getJSONArray("image");
                            JSONObject img_thum_obj = image.getJSONObject(0);
                            newItem.categories_image_thumb = img_thum_obj.getString("thumb");

                            JSONObject img_mini_obj = image.getJSONObject(1);
                            newItem.categories_image_mini = img_mini_obj.getString("mini");

                            try {
                                JSONObject img_normal_obj = image.getJSONObject(5);
                                newItem.categories_image_normal = img_normal_obj.getString("image");
                            } catch (Exception e) {
                                JSONObject img_normal_obj = image.getJSONObject(2);
                                newItem.categories_image_normal = img_normal_obj.getString("normal");
                            }
                            JSONObject img_small_obj = image.getJSONObject(1);
                            newItem.categories_image_small = img_small_obj.getString("mini");

                        } else {

                            // With no category, the image fields are null, so defineLayout passes
                            // a null URL to the image loader for this item.
                            newItem.categories_image_normal = null;
                            newItem.categories_image_small = null;
                            newItem.categories_image_mini = null;
                            newItem.categories_image_thumb = null;
                        }
                    }

                    array_itensMural.add(newItem);
                }
                // The offset moves by the fixed batch size, not by the number parsed, and only
                // after the whole page parsed. For example, at offset 25 a page of 25 items or a
                // page of 10 items both move it to 50, while an empty page leaves it at 25.
                if (items.length() > 0)
                    offset += SEVER_SIDE_BATCH_SIZE;
                return array_itensMural;
            } catch (JSONException e) {
                e.printStackTrace();

            }
        } else {
            // Code 2015 always finishes the host view. The user is logged off and sent to the
            // initial screen only while the session is still marked as logged in.
            if (session.getLogged()) {
                session.setLogged(false);
                session.userLoggOff();
                Intent intent = new Intent(ActivityTabHostMaterial.activity,
                        ActivityInicial.class);
                startActivity(intent);
                ActivityTabHostMaterial.finishView();
            } else {
                ActivityTabHostMaterial.finishView();
            }
        }

        // Reached after a JSONException and after the 2015 branch. reloadMuralData treats null as
        // "no page" and marks the end of the list.
        return null;

    }

    /**
     * Hides the spinner and gives loadIncentive a minimum height of size. It then makes the
     * incentive strip as tall as imgPhotos after layout. The listener is added on every call and
     * removed after its first layout pass, so the strip takes the photo height once laid out.
     */
    private void setIncentiveSize(final ProgressBar progress, final int size,
                                  final ImageView imgPhotos, final LinearLayout lntIncentiveImg,
                                  final ProgressBar loadIncentive) {
        progress.setVisibility(View.GONE);
        loadIncentive.setMinimumHeight(size);
        final ViewGroup.LayoutParams params = lntIncentiveImg.getLayoutParams();
        ViewTreeObserver treeOb = imgPhotos.getViewTreeObserver();
        treeOb.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // Here you can get the size
                params.height = imgPhotos
                        .getHeight();
                lntIncentiveImg.setLayoutParams(params);
                imgPhotos.getViewTreeObserver().removeGlobalOnLayoutListener(this);

            }
        });

    }

    /**
     * Called on every bind. All listeners are set again each time, so a recycled row's handlers
     * always capture the position and item of its current binding instead of an earlier one.
     */
    private void configureViewHolderViews(final View convertView,
                                          final int position, final ListDreamViewHolder holder,
                                          ItensMural itens, boolean done) {

        // A long press on the like button or its layout opens the list of likers. A short press
        // toggles the like through setLike.
        holder.btnLike.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                callActivityLike(position, itens);
                return true;
            }
        });

        holder.layoutLike.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                callActivityLike(position, itens);
                return true;
            }
        });

        holder.layoutLike.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setLike(holder, itens);
            }
        });

        holder.btnLike.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setLike(holder, itens);
            }
        });

        // The photo and its frame both open the task detail screen when online. Offline, the
        // connection dialog appears instead.
        holder.imgPhotos.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (TysdoServices
                        .isOnline(ActivityTabHostMaterial.activity.getApplicationContext())) {
                    showDetailTask(itens.user_username,
                            String.valueOf(itens.items_id),
                            String.valueOf(itens.task_number),
                            itens.items_location, position,
                            itens.task_duration, itens.task_description,
                            itens.task_location);
                    AppLogUtil.d(tag, String.valueOf(itens.items_id));
                } else {
                    TysdoServices
                            .callInternetDialog(ActivityTabHostMaterial.activity);
                }
            }
        });

        holder.imgFrame.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (TysdoServices
                        .isOnline(ActivityTabHostMaterial.activity.getApplicationContext())) {
                    showDetailTask(itens.user_username,
                            String.valueOf(itens.items_id),
                            String.valueOf(itens.task_number),
                            itens.items_location, position,
                            itens.task_duration, itens.task_description,
                            itens.task_location);
                } else {
                    TysdoServices
                            .callInternetDialog(ActivityTabHostMaterial.activity);
                }
            }
        });

        // Tapping the owner's photo opens that user's profile, identified by username.
        holder.imgUserPhotos.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActivityTabHostMaterial.activity,
                        TabPerfilMaterial.class);
                intent.putExtra("username", itens.user_username);
                startActivity(intent);
            }
        });

        holder.btnComment.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                callComments(position, itens);
            }
        });

        holder.layoutCommentsDone.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                callComments(position, itens);
            }
        });

        holder.layoutCommentsTodo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                callComments(position, itens);
            }
        });

        holder.btnCommentTodo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                callComments(position, itens);
            }
        });

        // Each of the four add controls branches on ownership. On the user's own item it offers
        // deletion through callSairDialog. On anyone else's item it opens the popup menu with the
        // report option.
        holder.layoutAdd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String username = itens.user_username;
                if (username.equalsIgnoreCase(session.getUsername())) {
                    callSairDialog(itens, position);
                } else {
                    showPopupMenu(v, itens);
                }
            }
        });

        holder.layoutAddTodo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String username = itens.user_username;
                if (username.equalsIgnoreCase(session.getUsername())) {
                    callSairDialog(itens, position);
                } else {
                    showPopupMenu(v, itens);
                }
            }
        });

        holder.btnAdd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String username = itens.user_username;
                if (username.equalsIgnoreCase(session.getUsername())) {
                    callSairDialog(itens, position);
                } else {
                    showPopupMenu(v, itens);
                }
            }
        });

        holder.btnAddTodo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String username = itens.user_username;
                if (username.equalsIgnoreCase(session.getUsername())) {
                    callSairDialog(itens, position);
                } else {
                    showPopupMenu(v, itens);
                }
            }
        });

        // --------------------------- Mais Feito Start -----------------------//

        holder.btnFastAddTodo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (TysdoServices
                        .isOnline(ActivityTabHostMaterial.activity.getApplicationContext())) {
                    if (!Utils.validateString(itens.task_userstatus)) {
                        showAddTask(itens, session.getUsername(),
                                String.valueOf(itens.items_id),
                                String.valueOf(itens.task_number),
                                session.getToken(), itens.task_duration,
                                itens.task_description, itens.task_location,
                                "todo", false, itens.task_userstatus,
                                itens.task_userstatus_id, holder.rlFastAddTodo,
                                holder.rlFastMarkTodo);
                    } else if (itens.task_userstatus.equalsIgnoreCase("todo")) {
                        Utils.showAppMsg(
                                ActivityTabHostMaterial.activity,
                                getResources().getString(R.string.marketJaAdd),
                                R.color.todo, R.layout.sticky_todo);
                    } else if (itens.task_userstatus.equalsIgnoreCase("done")) {
                        Utils.showAppMsg(
                                ActivityTabHostMaterial.activity,
                                getResources().getString(R.string.marketJaMark),
                                R.color.done, R.layout.sticky_done);
                    }
                } else {
                    TysdoServices
                            .callInternetDialog(ActivityTabHostMaterial.activity);
                }
            }
        });

        holder.btnFastAddDone.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (TysdoServices
                        .isOnline(ActivityTabHostMaterial.activity.getApplicationContext())) {
                    if (!Utils.validateString(itens.task_userstatus)) {
                        showAddTask(itens, session.getUsername(),
                                String.valueOf(itens.items_id),
                                String.valueOf(itens.task_number),
                                session.getToken(), itens.task_duration,
                                itens.task_description, itens.task_location,
                                "todo", false, itens.task_userstatus,
                                itens.task_userstatus_id, holder.rlFastAddDone,
                                holder.rlFastMarkDone);
                    } else if (itens.task_userstatus.equalsIgnoreCase("todo")) {
                        Utils.showAppMsg(
                                ActivityTabHostMaterial.activity,
                                getResources().getString(R.string.marketJaAdd),
                                R.color.todo, R.layout.sticky_todo);
                    } else if (itens.task_userstatus.equalsIgnoreCase("done")) {
                        Utils.showAppMsg(
                                ActivityTabHostMaterial.activity,
                                getResources().getString(R.string.marketJaMark),
                                R.color.done, R.layout.sticky_done);
                    }
                } else {
                    TysdoServices
                            .callInternetDialog(ActivityTabHostMaterial.activity);
                }
            }
        });

        holder.btnFastMarkTodo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (TysdoServices
                        .isOnline(ActivityTabHostMaterial.activity.getApplicationContext())) {
                    if (Utils.validateString(itens.task_userstatus)
                            && !itens.task_userstatus
                            .equalsIgnoreCase("todo")) {
                        if (itens.task_userstatus.equalsIgnoreCase("done")) {
                            Utils.showAppMsg(
                                    ActivityTabHostMaterial.activity,
                                    getResources().getString(
                                            R.string.marketJaMark),
                                    R.color.done, R.layout.sticky_done);
                        }
                    } else {
                        showAddTask(itens, session.getUsername(),
                                String.valueOf(itens.items_id),
                                String.valueOf(itens.task_number),
                                session.getToken(), itens.task_duration,
                                itens.task_description, itens.task_location,
                                "done", true, itens.task_userstatus,
                                itens.task_userstatus_id, holder.rlFastAddTodo,
                                holder.rlFastMarkTodo);
                    }
                } else {
                    TysdoServices
                            .callInternetDialog(ActivityTabHostMaterial.activity);
                }
            }
        });

        holder.btnFastMarkDone.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (TysdoServices
                        .isOnline(ActivityTabHostMaterial.activity.getApplicationContext())) {
                    if (Utils.validateString(itens.task_userstatus)
                            && !itens.task_userstatus
                            .equalsIgnoreCase("todo")) {
                        if (itens.task_userstatus.equalsIgnoreCase("done")) {
                            Utils.showAppMsg(
                                    ActivityTabHostMaterial.activity,
                                    getResources().getString(
                                            R.string.marketJaMark),
                                    R.color.done, R.layout.sticky_done);
                        }
                    } else {
                        showAddTask(itens, session.getUsername(),
                                String.valueOf(itens.items_id),
                                String.valueOf(itens.task_number),
                                session.getToken(), itens.task_duration,
                                itens.task_description, itens.task_location,
                                "done", true, itens.task_userstatus,
                                itens.task_userstatus_id, holder.rlFastAddDone,
                                holder.rlFastMarkDone);
                    }
                } else {
                    TysdoServices
                            .callInternetDialog(ActivityTabHostMaterial.activity);
                }
            }
        });

        // The four fast-action containers forward their clicks to the matching buttons, so the
        // container and the button run the same checks.
        holder.rlFastAddDone.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                holder.btnFastAddDone.performClick();
            }
        });

        holder.rlFastAddTodo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                holder.btnFastAddTodo.performClick();
            }
        });

        holder.rlFastMarkDone.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                holder.btnFastMarkDone.performClick();
            }
        });

        holder.rlFastMarkTodo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                holder.btnFastMarkTodo.performClick();
            }
        });

        holder.btnIncentivate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the incentives screen with the item id, its incentive count as a string,
                // its like state, its position and its owner's username.
                Intent intent = new Intent(ActivityTabHostMaterial.activity,
                        ActivityIncentivesMaterial.class);
                intent.putExtra("taskId", String.valueOf(itens.items_id));
                intent.putExtra("numInc", String.valueOf(itens.items_incentives));
                intent.putExtra("liked", itens.items_liked);
                intent.putExtra("pos", position);
                intent.putExtra("parent", "Mural");
                intent.putExtra("username", itens.user_username);
                startActivity(intent);
            }
        });

        holder.layoutIncentivate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActivityTabHostMaterial.activity,
                        ActivityIncentivesMaterial.class);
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

    /**
     * Binds one row's visible state from its item. It sets the listeners, the status flag, which
     * fast-action rows are visible, the photo and profile images, elapsed time, counters,
     * location, date, like state and title markers. A null item leaves the row as it was.
     */
    public void defineLayout(final View convertView, final int position,
                             final ListDreamViewHolder holder, final ItensMural itens,
                             boolean done) {
        if (itens != null) {
            configureViewHolderViews(convertView, position, holder, itens, done);

            if (!done) {

                holder.imgStatus.setImageResource(R.drawable.quero_flag_big);
            } else {

                holder.imgStatus.setImageResource(R.drawable.feito_flag_big);
            }

            // Both add containers are hidden on every bind, before the layout-specific visibility
            // below is applied.
            holder.layoutAdd.setVisibility(View.GONE);
            holder.layoutAddTodo.setVisibility(View.GONE);

            if (itens.items_status.equalsIgnoreCase("done")) {
                holder.layoutDone.setVisibility(View.VISIBLE);
                holder.layoutTodo.setVisibility(View.GONE);

                if (session.getUsername().equalsIgnoreCase(itens.user_username)) {
                    holder.rlFastAddDone.setVisibility(View.GONE);
                    holder.rlFastMarkDone.setVisibility(View.GONE);
                } else {
                    if (!Utils.validateString(itens.task_userstatus)) {
                        holder.rlFastAddDone.setVisibility(View.VISIBLE);
                        holder.rlFastMarkDone.setVisibility(View.VISIBLE);
                    } else if (itens.task_userstatus
                            .equalsIgnoreCase("todo")) {
                        holder.rlFastAddDone.setVisibility(View.GONE);
                        holder.rlFastMarkDone.setVisibility(View.VISIBLE);
                    } else if (itens.task_userstatus
                            .equalsIgnoreCase("done")) {
                        holder.rlFastAddDone.setVisibility(View.GONE);
                        holder.rlFastMarkDone.setVisibility(View.GONE);
                    }
                }
            } else {
                holder.layoutDone.setVisibility(View.GONE);
                holder.layoutTodo.setVisibility(View.VISIBLE);

                if (session.getUsername().equalsIgnoreCase(itens.user_username)) {
                    holder.rlFastAddTodo.setVisibility(View.GONE);
                    holder.rlFastMarkTodo.setVisibility(View.VISIBLE);
                } else {
                    if (!Utils.validateString(itens.task_userstatus)) {
                        holder.rlFastAddTodo.setVisibility(View.VISIBLE);
                        holder.rlFastMarkTodo.setVisibility(View.VISIBLE);
                    } else if (itens.task_userstatus
                            .equalsIgnoreCase("todo")) {
                        holder.rlFastAddTodo.setVisibility(View.GONE);
                        holder.rlFastMarkTodo.setVisibility(View.VISIBLE);
                    } else if (itens.task_userstatus
                            .equalsIgnoreCase("done")) {
                        holder.rlFastAddTodo.setVisibility(View.GONE);
                        holder.rlFastMarkTodo.setVisibility(View.GONE);
                    }
                }
            }

            // Used on the path that does not use Picasso. Once the image is loaded, the incentive
            // strip is resized to the image view's height and the spinner is given the bitmap's
            // height as its minimum height.
            ImageLoadingListener listnerImage = new SimpleImageLoadingListener() {

                @Override
                public void onLoadingComplete(String imageUri, View view,
                                              Bitmap loadedImage) {
                    holder.loadIncentive.setMinimumHeight(loadedImage.getHeight());

                    ViewGroup.LayoutParams params = holder.lntIncentiveImg
                            .getLayoutParams();

                    params.height = (view.getHeight());
                    holder.lntIncentiveImg.setLayoutParams(params);
                    super.onLoadingComplete(imageUri, view, loadedImage);
                }
            };

            // Picasso target for category images. It shows the placeholder and spinner while
            // loading, and on success sizes the incentive strip from the bitmap's height and sets
            // the bitmap.
            target = new Target() {

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                    holder.progress.setVisibility(View.VISIBLE);
                    holder.imgPhotos
                            .setImageResource(R.drawable.placeholder);
                }

                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom arg1) {

                    setIncentiveSize(holder.progress, bitmap.getHeight(),
                            holder.imgPhotos, holder.lntIncentiveImg,
                            holder.loadIncentive);

                    holder.imgPhotos.setImageBitmap(bitmap);
                    targetList.remove(this);
                }

                @Override
                public void onBitmapFailed(Drawable placeHolderDrawable) {
                    holder.progress.setVisibility(View.GONE);
                    targetList.remove(this);
                }
            };
            // targetList keeps a reference to each Target handed to Picasso until its own callback
            // removes it. Picasso holds targets weakly, so a Target referenced from nowhere else
            // could be collected before its bitmap arrives.
            // An item with no task photo shows its category image instead. For items with photos
            // == 0 this field stays unset while parsing, and the category image was read in its
            // place.
            if (itens.task_image_normal == null) {
                // Either path first puts the placeholder in the view. The first path hands the
                // category image to Picasso through the retained target. The other path uses the
                // progress-aware loader with listnerImage.
                if (TysdoApplication.isRAMBig) {
                    holder.imgPhotos
                            .setImageResource(R.drawable.placeholder);

                    targetList.add(target);
                    ImageUtil.loadUrlImage(
                            ActivityTabHostMaterial.activity, itens.categories_image_normal,
                            target);
                } else {
                    holder.imgPhotos
                            .setImageResource(R.drawable.placeholder);

                    ImageUtil.displayProgressImage(
                            itens.categories_image_normal, holder.imgPhotos,
                            holder.progress, listnerImage);

                }
            } else {
                // Success and error both hide the spinner and resize the incentive strip to
                // imgPhotos' current height, so the strip follows the photo even when loading
                // fails.
                Callback callback = new Callback() {

                    @Override
                    public void onSuccess() {
                        holder.progress.setVisibility(View.GONE);

                        setIncentiveSize(holder.progress,
                                holder.imgPhotos.getHeight(),
                                holder.imgPhotos,
                                holder.lntIncentiveImg,
                                holder.loadIncentive);

                    }

                    @Override
                    public void onError() {
                        holder.progress.setVisibility(View.GONE);

                        setIncentiveSize(holder.progress,
                                holder.imgPhotos.getHeight(),
                                holder.imgPhotos,
                                holder.lntIncentiveImg,
                                holder.loadIncentive);
                    }

                };
                if (TysdoApplication.isRAMBig) {
                    holder.imgPhotos
                            .setImageResource(R.drawable.placeholder);
                    holder.progress.setVisibility(View.VISIBLE);
                    ImageUtil.loadUrlImageWithCallback(
                            ActivityTabHostMaterial.activity,
                            itens.task_image_normal, holder.imgPhotos,
                            callback);
                } else {
                    holder.imgPhotos
                            .setImageResource(R.drawable.placeholder);

                    ImageUtil.displayProgressImage(itens.task_image_normal,
                            holder.imgPhotos, holder.progress, listnerImage);

                }
            }

            // popular foto do perfil.
            if (itens.user_picture_normal != null) {
                // Drawn only when the owner has pictures, because the normal picture field is set
                // only for a non-empty picture array.
                ImageUtil.loadUrlCircularImage(
                        ActivityTabHostMaterial.activity,
                        itens.user_picture_normal, itens.user_picture_small,
                        "640", holder.imgUserPhotos, holder.progressPerfil);
            }

            // Elapsed time since the status changed is shown in whole units, rounded down. For
            // example, 45 minutes shows "45m", 90 minutes shows "1h", and 50 hours shows "2d".
            final DateTime today = new DateTime(itens.items_statuschanged);
            final DateTime now = new DateTime();

            final Duration duration = new Duration(today, now);
            if (duration.getStandardDays() < 1) {
                if (duration.getStandardHours() < 1) {
                    holder.rowTime.setText(duration.getStandardMinutes()
                            + "m");
                } else {
                    holder.rowTime.setText(duration.getStandardHours() + "h");
                }
            } else {
                holder.rowTime.setText(duration.getStandardDays() + "d");
            }

            if (done) {
                holder.rowComments.setText(String
                        .valueOf(itens.items_comments));
            } else {
                holder.rowCommentsTodo.setText(String
                        .valueOf(itens.items_comments));
            }

            holder.rowUsername.setText(String.valueOf(itens.user_username));
            if (done) {
                holder.rowIncentivate.setText(String
                        .valueOf(itens.items_incentives));
            } else {
                holder.rowIncentivateTodo.setText(String
                        .valueOf(itens.items_incentives));
            }

            if (itens.items_location == null) {
                holder.layoutLocal.setVisibility(View.GONE);
            } else if (Utils.validateString(itens.items_location)) {
                holder.layoutLocal.setVisibility(View.VISIBLE);

                int size = getActivity().getResources().getInteger(
                        R.integer.location_size_wall);
                size += Utils.validateString(itens.items_date) && done ? 0 : 8;
                String auxLocation = String.valueOf(itens.items_location);

                if (auxLocation.length() > size)
                    auxLocation = auxLocation.substring(0, size) + "...";

                holder.rowLocation.setText(auxLocation);
            } else if (Utils.validateString(itens.task_location)) {
                holder.layoutLocal.setVisibility(View.VISIBLE);

                int size = getActivity().getResources().getInteger(
                        R.integer.location_size_wall);
                size += Utils.validateString(itens.items_date) && done ? 0 : 8;
                String auxLocation = String.valueOf(itens.task_location);

                if (auxLocation.length() > size)
                    auxLocation = auxLocation.substring(0, size) + "...";

                holder.rowLocation.setText(auxLocation);
            } else
                holder.layoutLocal.setVisibility(View.GONE);

            // A date shows only on done rows and is rearranged from year-month-day order
            // (characters 0-3, 5-6, 8-9) into day.month.year. A string shorter than ten characters
            // leaves the date row's visibility as it was.
            if (!done) {
                holder.layoutData.setVisibility(View.GONE);
            } else {
                if (!Utils.validateString(itens.items_date)) {
                    holder.layoutData.setVisibility(View.GONE);
                } else if (itens.items_date.toString().equalsIgnoreCase(
                        "null")) {
                    holder.layoutData.setVisibility(View.GONE);
                } else {
                    if (itens.items_date.length() >= 10) {
                        holder.layoutData.setVisibility(View.VISIBLE);
                        String date = itens.items_date.substring(8, 10) + "."
                                + itens.items_date.substring(5, 7) + "."
                                + itens.items_date.substring(0, 4);
                        holder.rowDate.setText(date);
                    }
                }
            }

            // Like state and count exist only on done rows. The icon reflects the item's liked
            // flag and the count shows items_likes.
            if (itens.items_status.equalsIgnoreCase("done")
                    && holder.btnLike != null) {

                // Liked
                if (itens.items_liked) {
                    holder.btnLike
                            .setBackgroundResource(R.drawable.icone_curtido);
                } else {
                    holder.btnLike
                            .setBackgroundResource(R.drawable.icone_curtido_inactive);
                }

                holder.rowLikes.setText(String.valueOf(itens.items_likes));
            }
            // A positive incentivised value with zero incentives is reset to 0, so var_incentivou
            // is true only when the item has incentives.
            if (itens.items_incentives == 0 && itens.items_incentivised > 0) {
                itens.items_incentivised = 0;
            }

            itens.var_incentivou = (itens.items_incentivised != 0);

            // The title goes through the marker control, which also attaches a profile-opening
            // action for the users it marks.
            setMarkers(holder.rowTask, String.valueOf(itens.task_title),
                    android.R.color.white);
        }

    }

    /**
     * Any exception from the marker control, including a null control, is swallowed. In that case
     * the text view keeps whatever it showed before.
     */
    public void setMarkers(TextView txtView, String message, int color) {
        try {
            controlMakers.setMarkerOnTextViewByText(
                    ActivityTabHostMaterial.activity, txtView, message, color,
                    new ControlMarkers.IMarkerListner() {

                        @Override
                        public void onClickUser(User user) {
                            Intent intent = new Intent(
                                    ActivityTabHostMaterial.activity,
                                    TabPerfilMaterial.class);
                            intent.putExtra("username", user.getUserName());
                            startActivity(intent);
                        }
                    });
        } catch (Exception e) {
        }

    }

    /**
     * Cancelable yes/no dialog. Yes starts the delete request for this item with the session
     * token. Both buttons dismiss the dialog through the dialog_Erro field.
     */
    private void callSairDialog(final ItensMural itens, final int position) {

        android.app.AlertDialog.Builder builder = new AlertDialog.Builder(
                ActivityTabHostMaterial.activity);
        builder.setCancelable(true);
        builder.setTitle(getResources().getString(R.string.delTaskTitle));
        builder.setMessage(getResources().getString(R.string.delTaskMessage));
        builder.setPositiveButton(
                getResources().getString(R.string.commentDialogYes),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showDeleteTaskTask(position, itens.user_username,
                                String.valueOf(itens.items_id),
                                session.getToken());
                        dialog_Erro.dismiss();
                    }

                });
        builder.setNegativeButton(
                getResources().getString(R.string.commentDialogNo),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog_Erro.dismiss();
                    }

                });

        dialog_Erro = builder.create();
        dialog_Erro.show();

    }

    /**
     * The menu comes from popupmenu_mural. Only an item whose title differs from the popupAdd
     * string acts: it builds a report email with the task number and owner username substituted
     * into the body template.
     */
    @SuppressLint("NewApi")
    private void showPopupMenu(View v, final ItensMural itens) {
        PopupMenu popupMenu = new PopupMenu(
                ActivityTabHostMaterial.activity, v);
        popupMenu.getMenuInflater().inflate(R.menu.popupmenu_mural,
                popupMenu.getMenu());
        popupMenu
                .setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        String title = (String) item.getTitle();

                        if (!title.equalsIgnoreCase(getResources().getString(
                                R.string.popupAdd))) {
                            Intent i = new Intent(Intent.ACTION_SEND);
                            i.setType("message/rfc822");
                            i.putExtra(
                                    Intent.EXTRA_EMAIL,
                                    new String[]{"support@wishwall.example"});
                            i.putExtra(
                                    Intent.EXTRA_SUBJECT,
                                    getResources().getString(
                                            R.string.emailDenunciaSubject));
                            String body = getResources().getString(
                                    R.string.emailDenunciaBody);
                            // The body template's {x} and {criador} placeholders are replaced with
                            // the task number and the owner's username.
                            body = body.replace("{x}",
                                    String.valueOf(itens.task_number));
                            body = body.replace("{criador}", itens.user_username);
                            i.putExtra(Intent.EXTRA_TEXT, body);
                            try {
                                // Shown through a chooser. When no app can send it,
                                // ActivityNotFoundException is caught and a toast is shown
                                // instead.
                                startActivity(Intent.createChooser(i, "Send mail..."));
                            } catch (ActivityNotFoundException ex) {
                                Toast.makeText(
                                        ActivityTabHostMaterial.activity,
                                        "There are no email clients installed.",
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                        return true;

                    }
                });
        popupMenu.show();

    }

    /*
     * Requisicao Show Delete Task
     */

    private void showDeleteTaskTask(final int position, final String usertask_ID,
                                    final String username, final String auth_token) {

        // The result is routed by code. 1009 removes the row at the position captured when the row
        // was bound, 2015 logs the user off or finishes the view, and the listed error codes show
        // toasts. Other codes change nothing.
        DeleteTaskTask task = new DeleteTaskTask(
                ActivityTabHostMaterial.activity, usertask_ID, username,
                auth_token) {

            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                switch (TysdoServices.onlyCode(result)) {
                    case 1009:
                        Toast.makeText(
                                ActivityTabHostMaterial.activity
                                        .getApplicationContext(),
                                getResources().getString(
                                        R.string.delTaskRemovido),
                                Toast.LENGTH_SHORT).show();

                        // The position is the one captured at bind time. If the list has changed
                        // since then, this index refers to whatever item now sits there.
                        demoListAdapter.removeItem(position);

                        break;
                    case 2002:// Erro de permissao
                        Toast.makeText(
                                ActivityTabHostMaterial.activity
                                        .getApplicationContext(),
                                getResources().getString(
                                        R.string.delTaskUserBlocked),
                                Toast.LENGTH_SHORT).show();
                        break;
                    case 2004:
                        Toast.makeText(
                                ActivityTabHostMaterial.activity
                                        .getApplicationContext(),
                                getResources().getString(
                                        R.string.delTaskUsernameBlank),
                                Toast.LENGTH_SHORT).show();
                        break;
                    case 2015:
                        if (session.getLogged()) {
                            session.setLogged(false);
                            session.userLoggOff();
                            Intent intent = new Intent(
                                    ActivityTabHostMaterial.activity,
                                    ActivityInicial.class);
                            startActivity(intent);
                            ActivityTabHostMaterial.finishView();
                        } else {
                            ActivityTabHostMaterial.finishView();
                        }
                        break;

                    case 4001:
                        Toast.makeText(
                                ActivityTabHostMaterial.activity
                                        .getApplicationContext(),
                                getResources().getString(
                                        R.string.delTaskInexistente),
                                Toast.LENGTH_SHORT).show();
                        break;

                    case 4002:
                        Toast.makeText(
                                ActivityTabHostMaterial.activity
                                        .getApplicationContext(),
                                getResources().getString(
                                        R.string.delTaskIdInvalid),
                                Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        break;
                }
            }

        };
        task.execute(new Void[0]);
    }

    /**
     * Opens the detail screen with the item's identifiers, location, duration and description as
     * extras, and an empty "json_detail".
     */
    private void showDetailTask(String username, String idTask, String number,
                                String loc, int position, String duration, String description,
                                String location) {
        Intent intent = new Intent(ActivityTabHostMaterial.activity,
                ActivityDetailTaskMaterial.class);
        intent.putExtra("idTask", idTask);
        intent.putExtra("number", number);
        intent.putExtra("loc", loc);
        intent.putExtra("pos", position);
        intent.putExtra("username", username);
        intent.putExtra("parent", "Mural");
        intent.putExtra("location", location);
        intent.putExtra("duration", duration);
        intent.putExtra("text", description);
        intent.putExtra("json_detail", "");
        startActivity(intent);


    }

    /*
     * Requisicao LikeTask
     */

    private void showLikeTask(final Button btnLike, final ItensMural itens,
                              final TextView rowLikes, final String userName, final String auth_token,
                              final String taskid, final boolean liked) {
        // Likes are shown optimistically. onPreExecute flips the icon and shows the count moved by
        // one from items_likes, and disables the button until the reply arrives. For example, with
        // 4 likes and liked false, the row shows 5 at once: code 1011 makes the model 5, an error
        // code shows 4 again, and an unhandled code leaves 5 on screen.
        LikeTask task = new LikeTask(ActivityTabHostMaterial.activity, userName,
                auth_token, taskid, liked) {

            // Working copy of the count for the optimistic display only. The model's items_likes
            // changes only on 1011 or 1012.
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

            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                int codeStatus = TysdoServices.onlyCode(result);
                Tracker easyTracker = EasyTracker
                        .getInstance(ActivityTabHostMaterial.activity);

                switch (codeStatus) {
                    case 1011:

                        // The server confirmed a like, so the model's flag and count are updated
                        // and the count shown is rebuilt from the model. The action is then
                        // reported to analytics and Appboy.
                        btnLike.setBackgroundResource(R.drawable.icone_curtido);
                        itens.items_liked = true;
                        itens.items_likes++;
                        rowLikes.setText(String.valueOf(itens.items_likes));
                        easyTracker.set("&ec", "Action");
                        easyTracker.set("&ea", "Liking a Wish");
                        easyTracker.set("&el", "Event ("
                                + (session.getTipoMural() == 1 ? "Wall"
                                : "Explorer") + "): Liking a Wish");
                        easyTracker
                                .send(new HitBuilders.EventBuilder()
                                        .setCategory("Action")
                                        .setAction("Liking a Wish")
                                        .setLabel(
                                                "Event ("
                                                        + (session
                                                        .getTipoMural() == 1 ? "Wall"
                                                        : "Explorer")
                                                        + "): Liking a Wish")
                                        .build());

                        Appboy.getInstance(ActivityTabHostMaterial.activity)
                                .logCustomEvent(
                                        "Event ("
                                                + (session.getTipoMural() == 1 ? "Wall"
                                                : "Explorer")
                                                + "): Liking a Wish");

                        break;
                    case 1012:
                        btnLike.setBackgroundResource(R.drawable.icone_curtido_inactive);
                        itens.items_liked = false;
                        itens.items_likes--;
                        rowLikes.setText(String.valueOf(itens.items_likes));
                        easyTracker.set("&ec", "Action");
                        easyTracker.set("&ea", "Removing Like From a Wish");
                        easyTracker.set("&el", "Event ("
                                + (session.getTipoMural() == 1 ? "Wall"
                                : "Explorer") + "): Removing Like From a Wish");
                        easyTracker
                                .send(new HitBuilders.EventBuilder()
                                        .setCategory("Action")
                                        .setAction("Removing Like From a Wish")
                                        .setLabel(
                                                "Event ("
                                                        + (session
                                                        .getTipoMural() == 1 ? "Wall"
                                                        : "Explorer")
                                                        + "): Removing Like From a Wish")
                                        .build());

                        Appboy.getInstance(ActivityTabHostMaterial.activity)
                                .logCustomEvent(
                                        "Event ("
                                                + (session.getTipoMural() == 1 ? "Wall"
                                                : "Explorer")
                                                + "): Removing Like From a Wish");
                        break;

                    case 2002:// Erro de permissao
                        Toast.makeText(
                                ActivityTabHostMaterial.activity
                                        .getApplicationContext(),
                                getResources().getString(R.string.likeUserBlocked),
                                Toast.LENGTH_SHORT).show();
                        // Error codes undo the optimistic step. A like removed in onPreExecute is
                        // counted back, and a like added there is taken away.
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
                        Toast.makeText(
                                ActivityTabHostMaterial.activity
                                        .getApplicationContext(),
                                getResources().getString(R.string.likeUsernameBlank),
                                Toast.LENGTH_SHORT).show();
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
                            Intent intent = new Intent(
                                    ActivityTabHostMaterial.activity,
                                    ActivityInicial.class);
                            startActivity(intent);
                            ActivityTabHostMaterial.finishView();
                        } else {
                            ActivityTabHostMaterial.finishView();
                        }

                        break;
                    case 4001:
                        Toast.makeText(
                                ActivityTabHostMaterial.activity
                                        .getApplicationContext(),
                                getResources().getString(
                                        R.string.likeTaskInexistente),
                                Toast.LENGTH_SHORT).show();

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
                        Toast.makeText(
                                ActivityTabHostMaterial.activity
                                        .getApplicationContext(),
                                getResources().getString(R.string.likeTaskIdInvalid),
                                Toast.LENGTH_SHORT).show();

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
                    default:
                        break;
                }
                // The button is re-enabled for every result code, including unhandled ones.
                btnLike.setEnabled(true);
            }
        };
        task.execute(new Void[0]);

    }

    /*
     * Requisicao Add Task Mural
     */

    private void showAddTask(final ItensMural itens, final String userName,
                             final String idTask, final String number, final String auth_token,
                             final String duration, final String text, final String location,
                             final String status, final boolean markAsDone, final String userstatus,
                             final String userstatusId, final RelativeLayout rlAdd,
                             final RelativeLayout rlMark) {

        // Adds this task to the user's list with the given status. onPreExecute disables both
        // fast-action rows and hides the add row, plus the mark row when marking as done. The date
        // string passed to the edit step is today in day.month.year order, built from the ISO text
        // of the current time.
        AddTask task = new AddTask(false, ActivityTabHostMaterial.activity,
                userName, idTask, number, auth_token, duration, text, location,
                status) {

            @Override
            protected void onPreExecute() {
                rlAdd.setEnabled(false);
                rlMark.setEnabled(false);
                rlAdd.setVisibility(View.GONE);
                if (markAsDone) {
                    rlMark.setVisibility(View.GONE);
                }
                super.onPreExecute();
            }

            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                rlAdd.setEnabled(true);
                rlMark.setEnabled(true);
                int codeStatus = TysdoServices.onlyCode(result);
                DateTime now = new DateTime();
                String strNow = now.toString();
                String date = strNow.substring(8, 10) + "."
                        + strNow.substring(5, 7) + "."
                        + strNow.substring(0, 4);
                switch (codeStatus) {
                    case 1007:
                        if (markAsDone) {
                            showEditTask(itens, auth_token,
                                    session.getUsername(),
                                    TysdoServices.onlyUsertaskId(result),
                                    status, date, text, location, rlAdd, rlMark);
                        } else {
                            Tracker easyTracker = EasyTracker
                                    .getInstance(ActivityTabHostMaterial.activity);

                            easyTracker.set("&ec", "Action");
                            easyTracker.set("&ea", "Cloned a Task (+ Button)");
                            easyTracker
                                    .set("&el", "Event ("
                                            + (session.getTipoMural() == 1 ? "Wall"
                                            : "Explorer")
                                            + "): Cloned a Task (+ Button)");
                            easyTracker
                                    .send(new HitBuilders.EventBuilder()
                                            .setCategory("Action")
                                            .setAction("Cloned a Task (+ Button)")
                                            .setLabel(
                                                    "Event ("
                                                            + (session
                                                            .getTipoMural() == 1 ? "Wall"
                                                            : "Explorer")
                                                            + "): Cloned a Task (+ Button)")
                                            .build());
                            Appboy.getInstance(ActivityTabHostMaterial.activity)
                                    .logCustomEvent(
                                            "Event ("
                                                    + (session.getTipoMural() == 1 ? "Wall"
                                                    : "Explorer")
                                                    + "): Cloned a Task (+ Button)");
                            Utils.showAppMsg(ActivityTabHostMaterial.activity,
                                    getResources().getString(
                                            R.string.msg_todo),
                                    R.color.todo, R.layout.sticky_todo);
                        }
                        break;
                    case 2015:
                        if (session.getLogged()) {
                            session.setLogged(false);
                            session.userLoggOff();
                            Intent intent = new Intent(
                                    ActivityTabHostMaterial.activity,
                                    ActivityInicial.class);
                            startActivity(intent);
                            ActivityTabHostMaterial.finishView();
                        } else {
                            ActivityTabHostMaterial.finishView();
                        }
                        break;

                    // On 4000 and 4001 the hidden rows come back, so the user can retry, and an
                    // error toast is shown.
                    case 4000:
                        rlAdd.setVisibility(View.VISIBLE);
                        if (markAsDone) {
                            rlMark.setVisibility(View.VISIBLE);
                        }
                        Toast.makeText(
                                ActivityTabHostMaterial.activity,
                                getResources().getString(
                                        R.string.likeTaskInexistente),
                                Toast.LENGTH_SHORT).show();
                        break;

                    case 4001:
                        rlAdd.setVisibility(View.VISIBLE);
                        if (markAsDone) {
                            rlMark.setVisibility(View.VISIBLE);
                        }
                        Toast.makeText(
                                ActivityTabHostMaterial.activity,
                                getResources().getString(
                                        R.string.likeTaskIdInvalid),
                                Toast.LENGTH_SHORT).show();
                        break;

                    // On 4006, a mark-as-done request whose status is not yet "done" goes on to
                    // edit the existing user-task id parsed from the item. Otherwise the matching
                    // already-added or already-marked message is shown.
                    case 4006:
                        if (markAsDone
                                && !userstatus.equalsIgnoreCase("done")) {
                            showEditTask(itens, auth_token,
                                    session.getUsername(), userstatusId,
                                    status, date, text, location, rlAdd, rlMark);
                        } else if (userstatus.equalsIgnoreCase("todo")) {
                            Utils.showAppMsg(ActivityTabHostMaterial.activity,
                                    getResources().getString(
                                            R.string.marketJaAdd),
                                    R.color.todo, R.layout.sticky_todo);
                        } else if (userstatus.equalsIgnoreCase("done")) {
                            Utils.showAppMsg(ActivityTabHostMaterial.activity,
                                    getResources().getString(
                                            R.string.marketJaMark),
                                    R.color.done, R.layout.sticky_done);
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        task.execute(new Void[0]);
    }

    /*
     * Request Edit Task (Mural) (Tranformar TO DO em DONE)
     */

    private void showEditTask(final ItensMural itens, final String auth_token,
                              final String userName, final String idTask, final String status,
                              final String date, final String text, final String location,
                              final RelativeLayout rlAdd, final RelativeLayout rlMark) {
        // Edits a user task to the given status and date. Both fast-action rows are disabled while
        // it runs and enabled again when it finishes.
        EditTask task = new EditTask(ActivityTabHostMaterial.activity,
                auth_token, userName, idTask, status, date, text, location,
                false) {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                rlAdd.setEnabled(false);
                rlMark.setEnabled(false);
            }

            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                rlAdd.setEnabled(true);
                rlMark.setEnabled(true);
                AppLogUtil.i("JSON_DETAIL", result);
                switch (TysdoServices.onlyCode(result)) {
                    // A 1008 answer changes only the model's status to done (the item's own status
                    // for the user's item, the user's status on another user's item) and refreshes
                    // the list, so the next bind draws the done layout. Any other answer brings
                    // both rows back.
                    case 1008:
                        Appboy.getInstance(ActivityTabHostMaterial.activity)
                                .logCustomEvent("Mark as Done");
                        Utils.showAppMsg(ActivityTabHostMaterial.activity,
                                getResources().getString(R.string.msg_done),
                                R.color.done, R.layout.sticky_done);
                        DateTime now = new DateTime();
                        now.toString();
                        if (session.getUsername().equalsIgnoreCase(itens.user_username)) itens.items_status = "done";
                        else itens.task_userstatus = "done";
                        // Redraws every visible row, so this row is bound again from the updated
                        // model.
                        demoListAdapter.notifyDataSetChanged();

                        Tracker easyTracker = EasyTracker
                                .getInstance(ActivityTabHostMaterial.activity);

                        easyTracker.set("&ec", "Action");
                        easyTracker.set("&ea", "Cloned a Task (v Button)");
                        easyTracker.set("&el", "Event ("
                                + (session.getTipoMural() == 1 ? "Wall"
                                : "Explorer") + "): Cloned a Task (v Button)");
                        easyTracker
                                .send(new HitBuilders.EventBuilder()
                                        .setCategory("Action")
                                        .setAction("Cloned a Task (v Button)")
                                        .setLabel(
                                                "Event ("
                                                        + (session
                                                        .getTipoMural() == 1 ? "Wall"
                                                        : "Explorer")
                                                        + "): Cloned a Task (v Button)")
                                        .build());
                        Appboy.getInstance(ActivityTabHostMaterial.activity)
                                .logCustomEvent(
                                        "Event ("
                                                + (session.getTipoMural() == 1 ? "Wall"
                                                : "Explorer")
                                                + "): Cloned a Task (v Button)");
                        break;
                    default:
                        rlAdd.setVisibility(View.VISIBLE);
                        rlMark.setVisibility(View.VISIBLE);
                        AppLogUtil.i("daneil", "deu erro " + result);
                        break;
                }
            }
        };
        task.execute(new Void[0]);
    }

    /**
     * Opens the likes screen with the item id, like count, like state, position and owner
     * username.
     */
    private void callActivityLike(final int position, final ItensMural itens) {
        Intent intent = new Intent(ActivityTabHostMaterial.activity,
                ActivityLikesMaterial.class);
        intent.putExtra("taskId", String.valueOf(itens.items_id));
        intent.putExtra("numLikes", String.valueOf(itens.items_likes));
        intent.putExtra("liked", itens.items_liked);
        intent.putExtra("pos", position);
        intent.putExtra("parent", "Mural");
        intent.putExtra("username", itens.user_username);
        startActivity(intent);
    }

    /**
     * Sends the current liked flag, so showLikeTask knows which direction the toggle goes.
     * Offline, only the connection dialog appears.
     */
    private void setLike(final ListDreamViewHolder holder,
                         final ItensMural itens) {
        if (TysdoServices
                .isOnline(ActivityTabHostMaterial.activity.getApplicationContext())) {
            showLikeTask(holder.btnLike, itens, holder.rowLikes,
                    String.valueOf(itens.user_username), session.getToken(),
                    String.valueOf(itens.items_id), itens.items_liked);
        } else {
            TysdoServices
                    .callInternetDialog(ActivityTabHostMaterial.activity);
        }
    }

    /**
     * Hides all five incentive images and their strip.
     */
    private void hiddenIncentive(ListDreamViewHolder holder) {
        Utils.visibleView(holder.imgMais1, false);
        Utils.visibleView(holder.imgMais2, false);
        Utils.visibleView(holder.imgMais3, false);
        Utils.visibleView(holder.imgMais4, false);
        Utils.visibleView(holder.imgMais5, false);
        Utils.visibleView(holder.lntIncentiveImg, false);
    }

    /**
     * The comment screen receives its data through static fields set on ActivityCommentsMaterial
     * before it starts, and no extras are put on the intent. The event is then reported to
     * analytics and Appboy.
     */
    private void callComments(final int position, final ItensMural itens) {
        Intent intent = new Intent(ActivityTabHostMaterial.activity,
                ActivityCommentsMaterial.class);
        ActivityCommentsMaterial.user = String.valueOf(itens.user_username);
        ActivityCommentsMaterial.taskId = String.valueOf(itens.items_id);
        ActivityCommentsMaterial.numComments = String
                .valueOf(itens.items_comments);
        ActivityCommentsMaterial.pos = position;
        ActivityCommentsMaterial.parent = "Mural";
        startActivity(intent);
        Tracker easyTracker = EasyTracker
                .getInstance(ActivityTabHostMaterial.activity);

        easyTracker.set("&ec", "Action");
        easyTracker.set("&ea", "Show Comments");
        easyTracker.set("&el", "Event ("
                + (session.getTipoMural() == 1 ? "Wall" : "Explorer")
                + "): Show Comments");
        easyTracker
                .send(new HitBuilders.EventBuilder()
                        .setCategory("Action")
                        .setAction("Show Comments")
                        .setLabel(
                                "Event ("
                                        + (session.getTipoMural() == 1 ? "Wall"
                                        : "Explorer")
                                        + "): Show Comments").build());
        Appboy.getInstance(ActivityTabHostMaterial.activity).logCustomEvent(
                "Event ("
                        + (session.getTipoMural() == 1 ? "Wall" : "Explorer")
                        + "): Show Comments");

    }

    /**
     * Handles only the change action: it clears the adapter and reloads from the top through
     * getNewItensMural.
     */
    protected class MyListener extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("br.com.vallavel.tysdo.CHANGE")) {
                demoListAdapter.clearEntries();
                getNewItensMural();

            }
        }

    }

    /**
     * Every caller in this class passes a null stopPosition. The loading mode decides whether a
     * finished page is appended (SCROLL_TO_BOTTOM) or replaces the list and selects near the top
     * (any other mode).
     */
    private void reloadMuralData(
            final InfiniteScrollListView.LoadingMode loadingMode,
            final InfiniteScrollListView.StopPosition stopPosition) {
        if (muralTask != null) {
            // Cancelling with interrupt lets doInBackground's isCancelled checks discard a stale
            // page, so only this newest task fills the adapter.
            muralTask.cancel(true);
        }
        muralTask = new AsyncTask<Void, Void, List<ItensMural>>() {
            ProgressDialog progress;

            @Override
            protected void onPreExecute() {
                // Locks the adapter while the page loads and shows a progress dialog. With offset
                // 0, the existing entries are cleared first. If a previous load left firstLoad
                // false, the empty state is hidden and the list background restored.
                demoListAdapter.lock();
                progress = Utils
                        .showProgressCustom(
                                ActivityTabHostMaterial.activity,
                                getResources()
                                        .getDrawable(R.drawable.tysdo_icon),
                                getResources().getString(
                                        R.string.app_name),
                                true,
                                getResources().getString(
                                        R.string.retrieve_detail_task));
                if (offset == 0) {
                    demoListAdapter.clearEntries();
                }
                if (!firstLoad)
                    try {
                        rlSad.setVisibility(View.GONE);
                        demoListView
                                .setBackgroundResource(R.color.light_grey);
                        firstLoad = true;
                    } catch (Exception e) {
                    }
            }

            @Override
            protected List<ItensMural> doInBackground(Void... params) {

                // The feed type from the session becomes the followers query value. Limit, offset
                // and token travel as POST parameters.
                String restPath = ConstantsTysdo.URL + "/users/feed.json?followers=";

                // Variaveis que sao enviadas no post para a mensagem
                restPath += session.getTipoMural();
                Log.d(tag, "" + session.getTipoMural());
                List<NameValuePair> nameValuePair = new ArrayList<>(
                        2);
                nameValuePair.add(new BasicNameValuePair("limit", String
                        .valueOf(SEVER_SIDE_BATCH_SIZE)));
                nameValuePair.add(new BasicNameValuePair("offset", String
                        .valueOf(offset)));
                nameValuePair.add(new BasicNameValuePair("auth_token",
                        session.getToken()));
                // The response body is read from TysdoServices.aux after postRequest returns, then
                // parsed unless the task was cancelled meanwhile. Parsing advances offset on this
                // background thread.
                TysdoServices.postRequest(restPath, nameValuePair);
                List<ItensMural> list = isCancelled() ? null : getMuralData(TysdoServices.aux);
                // Cancelled, unparseable and empty results all come back as null. A page larger
                // than the batch size is cut to its first 25 items.
                if (isCancelled() || list == null) {
                    list = null;
                } else if (list.size() > 0) {
                    if (list.size() > SEVER_SIDE_BATCH_SIZE) {
                        list = list.subList(0, SEVER_SIDE_BATCH_SIZE);
                    }
                } else {
                    list = null;
                }
                return list;
            }

            @Override
            protected void onPostExecute(List<ItensMural> result) {
                loadingLayout.setVisibility(View.GONE);
                mPullToRefreshLayout.setRefreshComplete();

                // A missing page ends paging. The empty state appears only when nothing has loaded
                // yet (offset still 0, since empty pages do not advance it) and the feed type is
                // 1.
                if (isCancelled() || result == null || result.isEmpty()) {
                    demoListAdapter.notifyEndOfList();

                    loadingLayout.setVisibility(View.GONE);

                    if (firstLoad) {
                        if ((offset == 0)
                                && (session.getTipoMural() == 1)) {
                            rlSad.setVisibility(View.VISIBLE);
                            demoListView
                                    .setBackgroundResource(android.R.color.white);
                            rlSad.setBackgroundResource(android.R.color.white);
                            firstLoad = false;
                        }
                    }
                } else {
                    firstLoad = false;
                    InfiniteScrollListView.StopPosition stopPos = stopPosition;
                    if (stopPos == null) {
                        stopPos = InfiniteScrollListView.StopPosition.REMAIN_UNCHANGED;
                    }
                    // Any mode other than SCROLL_TO_BOTTOM replaces the list and forces
                    // START_OF_LIST, so a refresh shows only the new page from the top.
                    if (loadingMode != InfiniteScrollListView.LoadingMode.SCROLL_TO_BOTTOM) {
                        stopPos = InfiniteScrollListView.StopPosition.START_OF_LIST;
                        demoListAdapter.clearEntries();
                    }
                    demoListAdapter.addEntriesToBottom(result);
                    // A full page of 25 keeps infinite scrolling on. A short page tells the list
                    // there is nothing more to fetch.
                    if (result.size() < SEVER_SIDE_BATCH_SIZE) {
                        demoListAdapter.notifyEndOfList();
                    } else {
                        demoListAdapter.notifyHasMore();
                    }
                    loadingLayout.setVisibility(View.GONE);
                    demoListAdapter.unlock();
                    int losLength;
                    switch (loadingMode) {

                        case SCROLL_TO_TOP:
                            switch (stopPos) {
                                // After a refresh, the selection moves to row 1 when the page was
                                // full and to row 0 otherwise. For example, 25 items select 1, and
                                // 12 items select 0.
                                case START_OF_LIST:
                                    losLength = result.size();
                                    demoListView
                                            .setSelection(losLength >= SEVER_SIDE_BATCH_SIZE ? 1
                                                    : 0);
                                    break;
                                case END_OF_LIST:
                                    demoListView.setSelection(1);
                                    demoListView
                                            .smoothScrollToPosition(demoListAdapter
                                                    .getCount());
                                    break;
                                case REMAIN_UNCHANGED:
                                    demoListView.setSelection(result
                                            .size());
                                    break;
                            }
                            break;
                        default:
                            // For appended pages, the list scrolls only when a stop position was
                            // given. With the null passed by every caller here, the scroll
                            // position is left as it was.
                            if (stopPos != InfiniteScrollListView.StopPosition.REMAIN_UNCHANGED) {
                                demoListView
                                        .smoothScrollToPosition(stopPosition == InfiniteScrollListView.StopPosition.START_OF_LIST ? 0
                                                : result.size() < SEVER_SIDE_BATCH_SIZE ? demoListAdapter
                                                .getCount()
                                                : demoListAdapter
                                                .getCount() - 2);
                            }
                            break;
                    }
                }
                // Runs for both empty and non-empty results, so the list redraws after every load
                // that reaches onPostExecute.
                demoListAdapter.notifyDataSetChanged();
            }

            @Override
            protected void onCancelled() {
                // A cancelled load hides the loading row and marks the end of the list. The
                // adapter is not unlocked here.
                loadingLayout.setVisibility(View.GONE);
                demoListAdapter.notifyEndOfList();
            }
        };
        muralTask.execute();
    }

    @Override
    public void onRefreshStarted(View view) {
        // A pull gesture takes the same path as the change broadcast: clear, reset offset, and
        // reload from the top.
        getNewItensMural();
    }

    /**
     * When online, it clears the list, builds a fresh session so the request reads current session
     * values, resets offset to 0 and reloads in SCROLL_TO_TOP mode. When offline, it only shows
     * the connection dialog and leaves the list untouched.
     */
    private void getNewItensMural() {
        if (TysdoServices
                .isOnline(ActivityTabHostMaterial.activity)) {
            demoListAdapter.clearEntries();
            session = new TysdoSession(ActivityTabHostMaterial.activity);
            offset = 0;
            reloadMuralData(InfiniteScrollListView.LoadingMode.SCROLL_TO_TOP, null);

        } else {
            TysdoServices
                    .callInternetDialog(ActivityTabHostMaterial.activity);
        }
    }
}
