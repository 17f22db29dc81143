/*
 * Shows one user's profile screen: a header with that user's data and a follow or edit button, a
 * paged list of the user's tasks, a friend list in the left drawer and a paged notification list.
 * onCreate wires the views and builds the three paged adapters in initVariables. It then loads the
 * header through the user info task and the first task page through the adapter's onScrollNext.
 * Each page runs in an AsyncTask that posts with the session token, parses the response and tells
 * its adapter whether more rows remain. Row buttons start like, add, edit and delete tasks, and
 * the header's follow button starts a follow task; their result codes drive toasts, counters and
 * analytics events.
 */
package br.com.vallavel.tysdo.activities;

import br.com.vallavel.tysdo.constants.ConstantsTysdo;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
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
import br.com.vallavel.mauricio.holder.ListDreamViewHolder;
import br.com.vallavel.tysdo.LoginWithFacebook;
import br.com.vallavel.tysdo.R;
import br.com.vallavel.tysdo.TysdoManagerIncentive;
import br.com.vallavel.tysdo.TysdoServices;
import br.com.vallavel.tysdo.TysdoSession;
import br.com.vallavel.tysdo.app.TysdoApplication;
import br.com.vallavel.tysdo.itens.ItensFriends;
import br.com.vallavel.tysdo.itens.ItensPerfil;
import br.com.vallavel.tysdo.itens.Notification_item;
import br.com.vallavel.tysdo.listadapters.ListAdapterFriends;
import br.com.vallavel.tysdo.listadapters.ListAdapterNotificacao;
import br.com.vallavel.tysdo.listadapters.ListAdapterPerfil;
import br.com.vallavel.tysdo.models.User;
import br.com.vallavel.tysdo.tasks.AddTask;
import br.com.vallavel.tysdo.tasks.DeleteTaskTask;
import br.com.vallavel.tysdo.tasks.EditTask;
import br.com.vallavel.tysdo.tasks.FollowTask;
import br.com.vallavel.tysdo.tasks.LikeTask;
import br.com.vallavel.tysdo.tasks.UserInfoTask;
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
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.net.URLEncoder;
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
 * Profile activity that is also the pull-to-refresh listener for both pullable lists;
 * onRefreshStarted decides from the drawer state which of them to reload.
 */
@SuppressLint({"InflateParams", "ClickableViewAccessibility"})
public class TabPerfilMaterial extends ActivityBaseDefaultMaterial implements
        OnRefreshListener {
    // Built in initVariables and rebuilt on each pull refresh. It supplies the signed-in username
    // and auth token that every request and every own-profile check uses. It stays null until
    // initVariables runs, so onStart relies on onCreate having run first.
    private TysdoSession session;

    // True when the screen was opened with extras. showUserInfoTask reads it to skip copying
    // profile fields into the session, even when the extra names the signed-in user.
    private boolean hasIntent = false;
    private boolean showProgress = true;
    // Next page offset for the task list; reset to 0 before each fresh load and advanced by
    // getPerfilData, then set from the request's own offset when its page is shown.
    private int offset = 0;

    //Public
    public static ListAdapterPerfil demoListAdapter;
    // Header data filled by showUserInfoTask and read by the follow task and the header click
    // handlers. Each initVariables replaces it with a fresh object.
    public static ItensPerfil dadosPerfil;
    // Static header views looked up in initUserInfoViews, so whichever profile screen ran that
    // lookup last owns them.
    public static TextView txtNomePerfil, txtLocalPerfil;
    public static ImageView imgPhoto, imgBg;
    // This screen's own list and profile. Another profile screen opened on top replaces the two
    // shared fields above, so onResume puts these back.
    private ListAdapterPerfil ownListAdapter;
    private ItensPerfil ownDadosPerfil;


    // Set by changeViewStatus. While it is false, that is while user info is loading, the
    // followers, following and ranking handlers ignore taps.
    private boolean hasProfileData = false;

    private LoginWithFacebook fbLogin;
    // Used by both pullable lists. The friends and notification page tasks and the user info task
    // end the refresh spinner on it.
    private PullToRefreshLayout mPullToRefreshLayout;
    private Toolbar toolbar;

    // Page size shared by the three paged lists; a page with fewer rows than this is treated as
    // the last. The request URL and the offset steps use it too.
    private static final int SEVER_SIDE_BATCH_SIZE = 20;
    
    private static final String tag = TabPerfilMaterial.class
            .getCanonicalName();
    public static boolean editou = false;
    private Activity activity;
    // Holds the delete confirmation so that its button listeners, created before the dialog
    // exists, can dismiss it.
    private AlertDialog dialog_Erro;
    private Bundle extras;
    private InfiniteScrollListView demoListView;
    private Button btnContacts, btnTodoPerfil, btnDonePerfil,
            btnFacebook, btnFollow;
    private RelativeLayout rlSad, btnFollowing, btnFollowers, btnRanking;
    private ImageView imgLocal;
    // Renders task titles with clickable user markers; see setMarkers.
    private ControlMarkers controlMakers;
    private LinearLayout loadingLayout, notificationLoadingLayout;
    private String tagTrack;
    // Latest Picasso target created by defineLayout. Only targetList keeps earlier ones reachable.
    private Target target;
    private ArrayList<Target> targetList = new ArrayList<Target>();
    private TextView  titleTV, txtFollowingPerfil,
            txtPtsPerfil, txtFollowersPerfil;
    private String username = "", status = "", query = "";
    private ProgressBar progressData, progressUser;
    private View header, loading;

    // Search debounce handler created in initVariables; its handleMessage runs the search.
    private Handler handler;
    // Number of debounce messages still pending; afterTextChanged raises it and handleMessage
    // lowers it.
    protected int count = 0;

    // Set in onStart when the Appboy session is new, and cleared in onResume after it asks for
    // fresh slideups, so that request runs once per new session.
    private boolean mRefreshData = false;
    // All three lists load their next page when scrolled to the bottom.
    private InfiniteScrollListView.LoadingMode loadingMode = InfiniteScrollListView.LoadingMode.SCROLL_TO_BOTTOM;
    private Handler mHandler = new Handler();

    // While the search box is open, the first back press clears it, closes it and restores the
    // title and search button. The screen closes only when the box is already hidden.
    @Override
    public void onBackPressed() {
        if (edtSearchContainer.getVisibility() == View.VISIBLE) {
            if (searchBox.getText().toString().length() > 0)
                searchBox.setText("");
            edtSearchContainer.setVisibility(View.GONE);
            btnSearch.setVisibility(View.VISIBLE);
            titleTV.setVisibility(View.VISIBLE);
        } else
            super.onBackPressed();
    }

    // Runs after onCreate, so session and username are already set. tagTrack becomes "Profile
    // Self" or "Profile Other" by a case-insensitive username match, and it labels every analytics
    // event sent from this screen.
    @Override
    public void onStart() {
        super.onStart();
        boolean newSession = Appboy.getInstance(this).openSession(this);

        Tracker easyTracker = EasyTracker.getInstance(this);

        tagTrack = username.equalsIgnoreCase(session.getUsername()) ? "Profile Self"
                : "Profile Other";
        easyTracker.set("&cd","Screen: " + tagTrack);
        easyTracker.send(MapBuilder
                .createAppView()
                .build());

        // Drawer setup is repeated on every start, not only once in onCreate.
        configureDrawer();

        if( newSession ) {
            mRefreshData = true;
        }
    }

    // Closes the Appboy session opened in onStart, so opens and closes stay paired for each
    // visible period.
    @Override
    public void onStop() {
        super.onStop();

        Appboy.getInstance( this ).closeSession( this );
    }

    // Registers for in-app slideups only while in the foreground; onPause unregisters.
    @Override
    public void onResume() {
        super.onResume();
        AppboySlideupManager slideup = AppboySlideupManager.getInstance();
        slideup.registerSlideupManager(this);

        // Every callback here that reads demoListAdapter or dadosPerfil sees whichever screen
        // wrote them last, so they are restored before this screen's list can scroll or refresh
        // again.
        demoListAdapter = ownListAdapter;
        dadosPerfil = ownDadosPerfil;

        if( mRefreshData ) {
            Appboy.getInstance(this).requestSlideupRefresh();
            mRefreshData = false;
        }

    }

    // Mirrors onResume by removing this activity from the slideup manager.
    @Override
    public void onPause() {
        super.onPause();

        AppboySlideupManager manager = AppboySlideupManager.getInstance();
        manager.unregisterSlideupManager( this );
    }

    // The order matters. initViews finds the lists, initVariables builds the adapters, header and
    // session, and only after both can configureViews, setAdapters and the pull-to-refresh setup
    // use them. Loading starts only at the end, once the header is attached.
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView( R.layout.tab_perfil_material );

        toolbar = (Toolbar)findViewById( R.id.app_bar );
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled( true );
        getSupportActionBar().setHomeButtonEnabled( true );
        getSupportActionBar().setIcon(getResources().getDrawable(R.drawable.icone_procurar));

        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.actionbar_material);
        // Runs after setCustomView so that findViewById can reach the title view inside the custom
        // action bar layout.
        initViews();

        initVariables();
        // Takes the adapter and data that initVariables just stored in the static fields as this
        // screen's own, for onResume to restore.
        ownListAdapter = demoListAdapter;
        ownDadosPerfil = dadosPerfil;


        configureViews();

        setAdapters();

        //Setup Pull refresh layout
        mPullToRefreshLayout = (PullToRefreshLayout) findViewById( R.id.ptr_layout );
        // Both the task list and the notification list can start a pull refresh, with this
        // activity as the listener.
        ActionBarPullToRefresh.from( this )
                .theseChildrenArePullable(new int[]{R.id.listPerfil, R.id.lv_ultimas_mauricio_notification} )
                .listener( this )
                .setup( mPullToRefreshLayout );

        mDrawerLayout.setDrawerShadow( R.drawable.drawer_shadow, Gravity.START);
        mDrawerLayout.setDrawerListener( mDrawerToggle );

        changeActionBarLeftViewStatus( titleTV );

        Appboy.getInstance(this).logCustomEvent( "Profile" );

        // With extras, the profile comes from the "username" extra, and a value that
        // Utils.validateString rejects becomes "". Without extras it is the signed-in user.
        Intent i = getIntent();
        if (i.getExtras() != null) {
            extras = i.getExtras();
            username = extras.getString("username");

            if( !Utils.validateString( username ) ) {
                username = "";
            }

            hasIntent = true;
        } else {
            username = session.getUsername();
        }

        // The markers helper is created after username is known and before any row is bound,
        // because defineLayout calls setMarkers on each row.
        controlMakers = new ControlMarkers(getApplicationContext(), session);
        controlMakers.setFollowers();

        titleTV.setText( Utils.shortString("@" + username, 15) );

        // When offline, header keeps the bare layout inflated in initVariables, so no user info
        // task runs and initUserInfoViews is not called.
        if (TysdoServices.isOnline(this)) {
            header = layoutDadosPerfil();
        } else {
            TysdoServices.callInternetDialog(this);
        }

        // Both layouts contain a view with id loadingLayout. Looking it up on the header gives the
        // task list spinner, while initViews took the notification spinner from the activity
        // layout.
        loadingLayout = (LinearLayout) header.findViewById( R.id.loadingLayout );

        // The header is added before setAdapter, which older ListView versions require.
        demoListView.addHeaderView(header);
        demoListView.setLoadingMode(loadingMode);
        demoListView.setLoadingView(loading);
        demoListView.setAdapter(demoListAdapter);

        // Starts the first task page. Because offset is still 0, the page task's onPreExecute
        // shows loadingLayout.
        if (TysdoServices.isOnline(this)) {
            demoListAdapter.onScrollNext();
        } else {
            TysdoServices.callInternetDialog(this);
        }
    }

    /**
     * Metodo responsável pela criação dos markers de usuários
     */
    public void setMarkers(TextView txtView, String message, int color) {
        // ControlMarkers formats the title with clickable user markers. Tapping a user opens a new
        // instance of this screen with that username as an extra, so hasIntent is true there. Any
        // exception thrown while marking is swallowed.
        try {
            controlMakers.setMarkerOnTextViewByText( this , txtView, message, color,
                    new ControlMarkers.IMarkerListner() {
                        @Override
                        public void onClickUser(User user) {
                            Intent intent = new Intent(TabPerfilMaterial.this,
                                    TabPerfilMaterial.class);
                            intent.putExtra("username", user.getUserName());
                            startActivity(intent);
                        }
                    });
        } catch (Exception e) {
        }
    }

    // Binds the drawer, the friend and notification lists, the task list, the title and the
    // empty-state view that the notification loader toggles.
    @Override
    protected void initViews() {
        super.initViews();

        // Looked up while the header is not yet attached, so it resolves to the notification
        // spinner in the activity layout.
        notificationLoadingLayout = (LinearLayout) findViewById( R.id.loadingLayout );

        mDrawerLayout 		= (DrawerLayout)findViewById( R.id.drawer_layout );
        friendsListView 	= (InfiniteScrollListView) findViewById(R.id.left_drawer);
        notificationsListView = (InfiniteScrollListView) findViewById( R.id.lv_ultimas_mauricio_notification );
        demoListView 		= (InfiniteScrollListView) findViewById( R.id.listPerfil);

        titleTV 			= (TextView) findViewById( R.id.mytext );

        btnFacebook 		= (Button) findViewById( R.id.btn_facebook);
        btnContacts 		= (Button) findViewById( R.id.btn_contacts);
        rlSad				= (RelativeLayout) findViewById( R.id.sad_container );

    }
    // Adds the search, close, Facebook and contacts listeners on top of the base setup.
    @Override
    protected void configureViews() {
        super.configureViews();

        searchBox.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                // Debounce: each edit raises count and posts a delayed message to the handler from
                // initVariables. handleMessage lowers count and searches only when it reaches
                // zero, that is two seconds after the last edit. Example: three quick edits make
                // count 3, the first two deliveries leave 2 and 1, and only the third, at 0,
                // reloads.
                count++;
                handler.postDelayed(null, 2000);
            }
        });

        // Swaps the title and search button for the search box; onBackPressed reverses this.
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                edtSearchContainer.setVisibility(View.VISIBLE);
                titleTV.setVisibility(View.GONE);

                btnSearch.setVisibility(View.GONE);
            }
        });

        btnClose.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // Clearing non-empty text fires afterTextChanged, so the list reloads with an
                // empty query after the two-second delay, while the box stays open.
                if (searchBox.getText().toString().length() > 0)
                    searchBox.setText("");
            }
        });

        btnFacebook.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                // With a stored Facebook token it goes straight to the Facebook friends
                // onboarding, with request code 123. With an empty token it runs the login first,
                // and the login's success callback in initVariables opens the same screen.
                if (!session.getFbToken().equalsIgnoreCase("")) {
                    Intent intent = new Intent(TabPerfilMaterial.this,
                            ActivityOnboardingFriendsFacebookMaterial .class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("isMural", false);
                    startActivityForResult(intent, 123);
                } else {
                    fbLogin.loginWithFacebook();
                }
            }
        });

        btnContacts.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                // Contacts onboarding uses the same flags, extra and request code as the Facebook
                // path.
                Intent intent = new Intent(TabPerfilMaterial.this,
                        ActivityOnboardingFriendsContactsMaterial.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("isMural", false);
                startActivityForResult(intent, 123);
            }
        });
    }

    // Rebinds every handler of a recycled row to the current item and position, so a listener
    // never acts on the item the row showed before. defineLayout calls it on each bind.
    private void configureViewHolderViews( View convertView, final int position, final ListDreamViewHolder holder, final ItensPerfil itens, boolean done) {

        holder.imgPhotos.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


                // Photo and frame taps both open the task detail, passing the row position and
                // privacy flag along with the task fields.
                if (TysdoServices.isOnline(getApplicationContext())) {
                    showDetailTask(itens.user_username, String.valueOf(itens.items_id),
                            String.valueOf(itens.task_number), itens.items_location, position, itens.task_duration, itens.task_description, itens.task_location,
                            itens.privacidade);

                } else {
                    TysdoServices.callInternetDialog(TabPerfilMaterial.this);
                }
            }
        });

        holder.imgFrame.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


                if (TysdoServices.isOnline(getApplicationContext())) {
                    showDetailTask(itens.user_username, String.valueOf(itens.items_id),
                            String.valueOf(itens.task_number), itens.items_location, position, itens.task_duration, itens.task_description, itens.task_location,
                            itens.privacidade);

                } else {
                    TysdoServices.callInternetDialog(TabPerfilMaterial.this);
                }
            }
        });


        holder.btnComment.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Row data reaches the comments screen through its static fields, not intent
                // extras, so they are set before startActivity. Four row views repeat this same
                // block.
                Intent intent = new Intent(TabPerfilMaterial.this,
                        ActivityCommentsMaterial.class);

                ActivityCommentsMaterial.user = String
                        .valueOf(itens.user_username);
                ActivityCommentsMaterial.taskId = String
                        .valueOf(itens.items_id);
                ActivityCommentsMaterial.numComments = String
                        .valueOf(itens.items_comments);
                ActivityCommentsMaterial.pos = position;
                ActivityCommentsMaterial.parent = "Perfil";
                startActivity(intent);

                // The first getInstance result is discarded; the tracker used is obtained from
                // activity, the same instance held in the activity field.
                EasyTracker.getInstance(TabPerfilMaterial.this);
                Tracker easyTracker = EasyTracker.getInstance(activity);
                easyTracker.set("&ec","Action");
                easyTracker.set("&ea","Show Comments");
                easyTracker.set("&el", "Event (Profile[" + tagTrack + "]): Show Comments");
                easyTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Action")
                        .setAction("Show Comments")
                        .setLabel("Event (Profile[" + tagTrack + "]): Show Comments")
                        .build());

                Appboy.getInstance(TabPerfilMaterial.this).logCustomEvent("Event (Profile["+tagTrack+"]): Show Comments");

            }
        });
        holder.layoutCommentsDone.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(TabPerfilMaterial.this,
                        ActivityCommentsMaterial.class);

                ActivityCommentsMaterial.user = String
                        .valueOf(itens.user_username);
                ActivityCommentsMaterial.taskId = String
                        .valueOf(itens.items_id);
                ActivityCommentsMaterial.numComments = String
                        .valueOf(itens.items_comments);
                ActivityCommentsMaterial.pos = position;
                ActivityCommentsMaterial.parent = "Perfil";

                startActivity(intent);

                Tracker easyTracker = EasyTracker.getInstance(TabPerfilMaterial.this);
                easyTracker.set("&ec","Action");
                easyTracker.set("&ea","Show Comments");
                easyTracker.set("&el", "Event (Profile[" + tagTrack + "]): Show Comments");
                easyTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Action")
                        .setAction("Show Comments")
                        .setLabel("Event (Profile[" + tagTrack + "]): Show Comments")
                        .build());

                Appboy.getInstance(TabPerfilMaterial.this).logCustomEvent("Event (Profile["+tagTrack+"]): Show Comments");
            }
        });
        holder.layoutCommentsTodo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(TabPerfilMaterial.this,
                        ActivityCommentsMaterial.class);

                ActivityCommentsMaterial.user = String
                        .valueOf(itens.user_username);
                ActivityCommentsMaterial.taskId = String
                        .valueOf(itens.items_id);
                ActivityCommentsMaterial.numComments = String
                        .valueOf(itens.items_comments);
                ActivityCommentsMaterial.pos = position;
                ActivityCommentsMaterial.parent = "Perfil";
                startActivity(intent);

                Tracker easyTracker = EasyTracker.getInstance(TabPerfilMaterial.this);
                easyTracker.set("&ec","Action");
                easyTracker.set("&ea","Show Comments");
                easyTracker.set("&el", "Event (Profile[" + tagTrack + "]): Show Comments");
                easyTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Action")
                        .setAction("Show Comments")
                        .setLabel("Event (Profile[" + tagTrack + "]): Show Comments")
                        .build());

                Appboy.getInstance(TabPerfilMaterial.this).logCustomEvent("Event (Profile["+tagTrack+"]): Show Comments");
            }
        });
        holder.btnCommentTodo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(TabPerfilMaterial.this,
                        ActivityCommentsMaterial.class);

                ActivityCommentsMaterial.user = String
                        .valueOf(itens.user_username);
                ActivityCommentsMaterial.taskId = String
                        .valueOf(itens.items_id);
                ActivityCommentsMaterial.numComments = String
                        .valueOf(itens.items_comments);
                ActivityCommentsMaterial.pos = position;
                ActivityCommentsMaterial.parent = "Perfil";
                startActivity(intent);

                Tracker easyTracker = EasyTracker.getInstance(TabPerfilMaterial.this);
                easyTracker.set("&ec","Action");
                easyTracker.set("&ea","Show Comments");
                easyTracker.set("&el", "Event (Profile[" + tagTrack + "]): Show Comments");
                easyTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Action")
                        .setAction("Show Comments")
                        .setLabel("Event (Profile[" + tagTrack + "]): Show Comments")
                        .build());

                Appboy.getInstance(TabPerfilMaterial.this).logCustomEvent("Event (Profile["+tagTrack+"]): Show Comments");
            }
        });

        holder.layoutAdd.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {

                // On one's own profile every add button asks to delete the task. On another user's
                // profile it opens the report menu. The match is a case-insensitive username
                // comparison.
                if (username.equalsIgnoreCase(session.getUsername())) {
                    callSairDialog(itens, position);
                    return;
                } else {
                    showPopupMenu(v, itens);
                }

            }
        });

        holder.layoutAddTodo.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {

                if (username.equalsIgnoreCase(session.getUsername())) {
                    callSairDialog(itens, position);
                    return;
                } else {
                    showPopupMenu(v, itens);
                }

            }
        });

        holder.btnAdd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (username.equalsIgnoreCase(session.getUsername())) {
                    callSairDialog(itens, position);
                    return;
                } else {
                    showPopupMenu(v, itens);
                }
            }
        });

        holder.btnAddTodo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (username.equalsIgnoreCase(session.getUsername())) {
                    callSairDialog(itens, position);
                    return;
                } else {
                    showPopupMenu(v, itens);
                }
            }
        });

        // A long press opens the list of likers and returns true, so it does not also count as a
        // like tap.
        holder.btnLike.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View arg0) {
                callActivityLikes(position, itens);
                return true;
            }
        });

        holder.layoutLike.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View arg0) {
                callActivityLikes(position, itens);
                return true;
            }
        });

        holder.layoutLike.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {

                // The like toggle is chosen from items_liked as it was when the tap happened;
                // showLikeTask flips the icon and count before the request returns.
                if (TysdoServices.isOnline(getApplicationContext())) {
                    showLikeTask(holder.btnLike, itens, holder.rowLikes,
                            String.valueOf(itens.user_username),
                            session.getToken(),
                            String.valueOf(itens.items_id), itens.items_liked);
                } else {
                    TysdoServices.callInternetDialog(TabPerfilMaterial.this);
                }

            }
        });

        holder.btnLike.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (TysdoServices.isOnline(getApplicationContext())) {
                    showLikeTask(holder.btnLike, itens, holder.rowLikes,
                            String.valueOf(itens.user_username),
                            session.getToken(),
                            String.valueOf(itens.items_id), itens.items_liked);
                } else {
                    TysdoServices.callInternetDialog(TabPerfilMaterial.this);
                }
            }
        });

        holder.btnFastAddTodo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (TysdoServices.isOnline(getApplicationContext())) {
                    if (!Utils.validateString(itens.task_userstatus)) {
                        showAddTask(
                                session.getUsername(),
                                String.valueOf(itens.items_id),
                                String.valueOf(itens.task_number),
                                session.getToken(),
                                itens.task_duration,
                                itens.task_description,
                                itens.task_location,
                                "todo",
                                false,
                                itens.task_userstatus,
                                itens.task_userstatus_id,
                                holder.rlFastAddTodo,
                                holder.rlFastMarkTodo);
                    } else {
                        if(itens.task_userstatus.equalsIgnoreCase("todo")){
                            Utils.showAppMsg( TabPerfilMaterial.this, getResources().getString(R.string.marketJaAdd), R.color.todo, R.layout.sticky_todo);
                        }else if(itens.task_userstatus.equalsIgnoreCase("done")){
                            Utils.showAppMsg( TabPerfilMaterial.this, getResources().getString(R.string.marketJaMark), R.color.done, R.layout.sticky_done);
                        }
                    }
                } else{
                    TysdoServices.callInternetDialog(TabPerfilMaterial.this);
                }


            }
        });

        holder.btnFastAddDone.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (TysdoServices.isOnline(getApplicationContext())) {
                    if (!Utils.validateString(itens.task_userstatus)) {
                        showAddTask(
                                session.getUsername(),
                                String.valueOf(itens.items_id),
                                String.valueOf(itens.task_number),
                                session.getToken(),
                                itens.task_duration,
                                itens.task_description,
                                itens.task_location,
                                "todo",
                                false,
                                itens.task_userstatus,
                                itens.task_userstatus_id,
                                holder.rlFastAddDone, holder.rlFastMarkDone);
                    } else {
                        if(itens.task_userstatus.equalsIgnoreCase("todo")){
                            Utils.showAppMsg( TabPerfilMaterial.this, getResources().getString(R.string.marketJaAdd), R.color.todo, R.layout.sticky_todo);
                        }else if(itens.task_userstatus.equalsIgnoreCase("done")){
                            Utils.showAppMsg( TabPerfilMaterial.this, getResources().getString(R.string.marketJaMark), R.color.done, R.layout.sticky_done);
                        }
                    }
                } else {
                    TysdoServices.callInternetDialog(TabPerfilMaterial.this);
                }


            }
        });

        holder.btnFastMarkTodo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (TysdoServices.isOnline(getApplicationContext())) {
                    if (!Utils.validateString(itens.task_userstatus) || itens.task_userstatus.equalsIgnoreCase("todo")) {
                        showAddTask(
                                session.getUsername(),
                                String.valueOf(itens.items_id),
                                String.valueOf(itens.task_number),
                                session.getToken(),
                                itens.task_duration,
                                itens.task_description,
                                itens.task_location,
                                "done",
                                true,
                                itens.task_userstatus,
                                itens.task_userstatus_id,
                                holder.rlFastAddTodo, holder.rlFastMarkTodo);
                    } else {
                        if(itens.task_userstatus.equalsIgnoreCase("done")){
                            Utils.showAppMsg( TabPerfilMaterial.this, getResources().getString(R.string.marketJaMark), R.color.done, R.layout.sticky_done);
                        }
                    }
                } else {
                    TysdoServices.callInternetDialog(TabPerfilMaterial.this);
                }


            }
        });


        holder.btnFastMarkDone.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (TysdoServices.isOnline(getApplicationContext())) {
                    if (!Utils.validateString(itens.task_userstatus) || itens.task_userstatus.equalsIgnoreCase("todo")) {
                        showAddTask(
                                session.getUsername(),
                                String.valueOf(itens.items_id),
                                String.valueOf(itens.task_number),
                                session.getToken(),
                                itens.task_duration,
                                itens.task_description,
                                itens.task_location,
                                "done",
                                true,
                                itens.task_userstatus,
                                itens.task_userstatus_id,
                                holder.rlFastAddDone, holder.rlFastMarkDone);
                    } else {
                        if(itens.task_userstatus.equalsIgnoreCase("done")){
                            Utils.showAppMsg( TabPerfilMaterial.this, getResources().getString(R.string.marketJaMark), R.color.done, R.layout.sticky_done);
                        }
                    }
                } else {
                    TysdoServices.callInternetDialog(TabPerfilMaterial.this);
                }
            }
        });

        // The container layouts forward taps to their buttons, so both the larger area and the
        // icon run the same checks.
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


        // Incentive screens get parent "Mural" here, while the other screens opened from rows get
        // "Perfil".
        holder.btnIncentivate.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TabPerfilMaterial.this,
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
                Intent intent = new Intent(TabPerfilMaterial.this,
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

    // Builds the debounce handler, the Facebook login, the three paged adapters, the shared
    // loading view, the header and the session. onCreate runs it before anything that reads these
    // fields.
    @Override
    protected void initVariables() {
        super.initVariables();
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Runs two seconds after each edit. Only the message that brings count back to
                // zero reloads: it hides the keyboard, takes the box text as the query, clears the
                // list and fetches from offset 0.
                count--;
                if (count == 0) {
                    MyUtils.hideKeyboard(getApplicationContext(), searchBox);
                    query = searchBox.getText().toString();
                    demoListAdapter.clearEntries();
                    offset = 0;
                    demoListAdapter.onScrollNext();
                    loadingLayout.setVisibility(View.GONE);
                }
            }
        };

        // Success continues to the Facebook friends onboarding, the same screen the button opens
        // when a token already exists; failure shows the generic error toast.
        fbLogin = new LoginWithFacebook(this, new LoginWithFacebook.LoginWithFacebookListener() {

            @Override
            public void afterLoginSuccess() {
                Intent intent = new Intent(TabPerfilMaterial.this, ActivityOnboardingFriendsFacebookMaterial.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("isMural", false);
                startActivityForResult(intent, 123);
            }

            @Override
            public void afterLoginError() {
                Toast.makeText(TabPerfilMaterial.this, getResources().getString(R.string.toast_Erro), Toast.LENGTH_SHORT).show();
            }
        });

        // Friend list adapter, paged by offSetFriends and filtered by queryFriends.
        friendsAdapter = new ListAdapterFriends(getApplicationContext() , new ListAdapterFriends.FriendsNewPageListener() {

            private int mLastPosition  =-1;

            @Override
            public void onScrollNext() {


                new AsyncTask<Void, Void, List<ItensFriends>>() {



                    @Override
                    protected void onPreExecute() {
                        // Locks the adapter while this page is in flight.
                        friendsAdapter.lock();
                        // The loading header is added once, for the first page, and only on API
                        // level 11 and up. It is removed once a page load returns.
                        if(primeiroProgress) {

                            if (Build.VERSION.SDK_INT >= 11) {
                                friendsListView.addHeaderView(loading);
                            }
                            primeiroProgress = false;
                        }
                    }


                    @Override
                    protected List<ItensFriends> doInBackground(Void... arg0) {

                        List<ItensFriends> result = new ArrayList<ItensFriends>();
                        // followers=1 and the current offSetFriends select which page of the user
                        // search is requested.
                        String Url = ConstantsTysdo.URL + "/users/search.json?query=" + queryFriends + "&offset=" + offSetFriends+"&followers=1";

                        List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(2);
                        nameValuePair.add(new BasicNameValuePair("auth_token", session.getToken()));

                        TysdoServices.postRequest(Url,nameValuePair);

                        // The response is read from the shared aux field after postRequest
                        // returns, then getData turns it into array_ItensFriends.
                        getData(TysdoServices.aux);


                        // Copies at most 20 rows from the start of the parsed array, then clears
                        // the array so the next page starts empty. Example: 27 parsed rows give 20
                        // here.
                        for (int i = 0; i < SEVER_SIDE_BATCH_SIZE && array_ItensFriends.size()>0 && i<array_ItensFriends.size(); i++) {
                            result.add(array_ItensFriends.get(i));
                        }
                        array_ItensFriends.clear();
                        return result;
                    }

                    @SuppressLint("NewApi")
                    @Override
                    protected void onPostExecute(List<ItensFriends> result) { // serve pra mudar o status dos itens do grid quando novos dados são carregados
                        // A full page of 20 advances offSetFriends by 20 and allows another load;
                        // a shorter, empty or cancelled page ends the list. Example: pages of 20
                        // and then 13 leave offSetFriends at 20 and stop.
                        if (!isCancelled()&& result!=null && !result.isEmpty()) {
                            friendsAdapter.addEntriesToBottom(result);
                            if (result.size() < SEVER_SIDE_BATCH_SIZE) {
                                friendsAdapter.notifyEndOfList();
                            } else {
                                offSetFriends+=SEVER_SIDE_BATCH_SIZE;
                                friendsAdapter.notifyHasMore();
                            }


                            friendsListView.removeHeaderView(loading);
                            mPullToRefreshLayout.setRefreshComplete();
                        } else {
                            mPullToRefreshLayout.setRefreshComplete();
                            friendsAdapter.notifyEndOfList();
                            friendsListView.removeHeaderView(loading);
                        }
                    }
                    // Cancellation also ends the list and the pull refresh, so no spinner is left
                    // running.
                    @Override
                    protected void onCancelled() {
                        friendsAdapter.notifyEndOfList();
                        mPullToRefreshLayout.setRefreshComplete();
                    }


                }.execute();


            }

            // Standard holder reuse: a new row is inflated and tagged only when convertView is
            // null.
            @Override
            public View getInfiniteScrollListView(int position,
                                                  View convertView, ViewGroup arg2) {

                SearchViewHolder holder;

                if (convertView == null) {

                    convertView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_search_tysdo, null);
                    holder = new SearchViewHolder();
                    initSearchViewHolderViews(convertView, holder);
                    convertView.setTag(holder);
                } else {
                    holder = (SearchViewHolder) convertView.getTag();
                }

                defineSearchLayout( convertView, position, holder );


                return convertView;
            }
        });
        // Notification adapter, paged by offSetNotification, with the empty-state view rlSad shown
        // for an empty first page.
        notificationsAdapter = new ListAdapterNotificacao( getApplicationContext(), new ListAdapterNotificacao.NotificationNewPageListener() {

            @Override
            public void onScrollNext() {

                // When offline it ends any pull refresh at once and shows the connection dialog
                // instead of loading.
                if( TysdoServices.isOnline( TabPerfilMaterial.this )) {
                    new AsyncTask<Void, Void, List<Notification_item>>() {


                        @Override
                        protected void onPreExecute() {
                            notificationsAdapter.lock();
                            // The full-screen spinner is shown only for the first page; later
                            // pages rely on the list's loading view.
                            if( offSetNotification == 0) {
                                notificationLoadingLayout.setVisibility(View.VISIBLE);
                            }

                            rlSad.setVisibility(View.GONE);
                        }


                        @Override
                        protected List<Notification_item> doInBackground(Void... arg0) {

                            List<Notification_item> result = new ArrayList<Notification_item>();
                            // getNotificationsData fills array_Notification_item on this
                            // background thread.
                            getNotificationsData();
                            // Unlike the friend list, rows are copied from index
                            // offSetNotification onward. Example: offSetNotification 20 with 45
                            // parsed rows copies indices 20 to 39; with only 20 parsed rows
                            // nothing is copied and the list ends.
                            for (int i = offSetNotification + 0; i < SEVER_SIDE_BATCH_SIZE
                                    + offSetNotification
                                    && array_Notification_item.size() > 0
                                    && i < array_Notification_item.size(); i++) {
                                result.add(array_Notification_item.get(i));
                            }

                            array_Notification_item.clear();


                            return result;
                        }

                        @SuppressLint("NewApi")
                        @Override
                        protected void onPostExecute(List<Notification_item> result) { // serve pra mudar o status dos itens do grid quando novos dados são carregados
                            // The spinner and the pull refresh end for every result, before the
                            // page is examined.
                            notificationLoadingLayout.setVisibility(View.GONE);
                            mPullToRefreshLayout.setRefreshComplete();

                            if (!isCancelled() && result != null && !result.isEmpty()) {
                                notificationsAdapter.addEntriesToBottom(result);
                                if (result.size() < SEVER_SIDE_BATCH_SIZE) {
                                    notificationsAdapter.notifyEndOfList();
                                } else {
                                    // A full page of 20 moves the start index on by 20 for the
                                    // next call.
                                    offSetNotification = offSetNotification + SEVER_SIDE_BATCH_SIZE;
                                    notificationsAdapter.notifyHasMore();
                                }

                                notificationLoadingLayout.setVisibility(View.GONE);
                            } else {
                                notificationsAdapter
                                        .notifyEndOfList();
                                // An empty or failed first page shows the empty-state view;
                                // onPreExecute hides it again on the next attempt.
                                if (offSetNotification == 0) {
                                    rlSad.setVisibility(View.VISIBLE);
                                }
                                notificationLoadingLayout.setVisibility(View.GONE);
                            }

                        }

                        @Override
                        protected void onCancelled() {
                            notificationsAdapter.notifyEndOfList();
                            notificationLoadingLayout.setVisibility(View.GONE);
                        }

                    }.execute();

                }else {
                    mPullToRefreshLayout.setRefreshComplete();
                    TysdoServices.callInternetDialog(TabPerfilMaterial.this);
                }
            }

            @Override
            public View getInfiniteScrollListView(int position,
                                                  View convertView, ViewGroup arg2) {



                NotificationsViewHolder holder;

                if (convertView == null) {

                    convertView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.mauricio_notification_item, null);
                    holder = new NotificationsViewHolder();
                    initNotificationsViewHolderViews( holder, convertView );
                    convertView.setTag(holder);
                } else {
                    holder = (NotificationsViewHolder) convertView.getTag();
                }

                defineNotificationsLayout( convertView, position, holder );

                return convertView;
            }

        });
        offset = 0;
        // Profile task adapter. Its pages follow the offset, status and query fields, so every
        // filter or search change resets offset and clears entries before calling onScrollNext.
        demoListAdapter = new ListAdapterPerfil(getApplicationContext(), new ListAdapterPerfil.NewPageListener() {


            // Highest position animated so far; rows at or below it appear without sliding in.
            int mLastPosition =-1;
            // The most recent page task. onPostExecute compares against it so that only the newest
            // request touches the list.
            AsyncTask<Void, Void, List<ItensPerfil>> pageTask;
            
            @Override
            public void onScrollNext() {

                //IF is online
                if (TysdoServices.isOnline(TabPerfilMaterial.this)) {
                    new AsyncTask<Void, Void, List<ItensPerfil>>() {
                        int requestOffset;

                        @Override
                        protected void onPreExecute() {
                            // Locks the adapter and records this task as the latest before any
                            // work, so an earlier task still running will find itself replaced.
                            demoListAdapter.lock();
                            pageTask = this;
                            // The offset is captured here on the UI thread, so a later reset of
                            // offset changes neither this request's URL nor the offset it sets on
                            // completion.
                            requestOffset = offset;
                            if (offset == 0) {
                                loadingLayout.setVisibility(View.VISIBLE);
                            }
                        }

                        @Override
                        protected List<ItensPerfil> doInBackground(Void... arg0) {


                            List<ItensPerfil> result = new ArrayList<ItensPerfil>();

                            try {
                                ArrayList<ItensPerfil> array_itensPerfil;

                                // The placeholders are filled below. Status "" sends an empty
                                // status, which selects all tasks, and only the query is
                                // URL-encoded. Example: query "a b" becomes "a+b".
                                String Url = ConstantsTysdo.URL + "/tasks/{username}/search.json?"
                                        + "limit={limit}&offset={offset}"
                                        + "&status={status}&query={query}";

                                Url = Url.replace("{username}", username)
                                        .replace("{limit}", String.valueOf(SEVER_SIDE_BATCH_SIZE))
                                        .replace("{offset}", String.valueOf(requestOffset))
                                        .replace("{status}", status)
                                        .replace("{query}", URLEncoder.encode(query, "UTF-8"));

                                List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(1);
                                nameValuePair.add(new BasicNameValuePair("auth_token", session.getToken()));

                                // The token goes in the POST body as auth_token, while paging and
                                // filters go in the URL.
                                TysdoServices.postRequest(Url, nameValuePair);

                                // onPostExecute sets offset to requestOffset + 20 if the page was
                                // non-empty. A null return makes the size() check below throw. The
                                // catch then sets result to null, and onPostExecute ends the list.
                                array_itensPerfil = getPerfilData(TysdoServices.aux);
                                // Copies at most 20 rows; a parsed array that is empty leaves
                                // result empty.
                                for (int i = 0; i < SEVER_SIDE_BATCH_SIZE && array_itensPerfil.size() > 0
                                        && i < array_itensPerfil.size(); i++) {
                                    result.add(array_itensPerfil.get(i));
                                }
                            } catch (Exception e) {
                                // Any exception while building, sending or parsing gives null, and
                                // onPostExecute treats null as the end of the list.
                                result = null;
                            }

                            return result;
                        }


                        @SuppressLint("NewApi")
                        @Override
                        protected void onPostExecute(List<ItensPerfil> result) { // serve pra mudar o status dos itens do grid quando novos dados são carregados
                            // A request replaced by a newer one leaves the list alone.
                            if (pageTask != this) {
                                return;
                            }
                            // The spinner is hidden only by the current request.
                            loadingLayout.setVisibility(View.GONE);

                            if (!isCancelled() && result != null && !result.isEmpty()) {
                                demoListAdapter.addEntriesToBottom(result);
                                // Example: requestOffset 40 with 20 rows sets offset to 60 and
                                // allows another page; 7 rows also set 60 but end the list.
                                offset = requestOffset + SEVER_SIDE_BATCH_SIZE;
                                if (result.size() < SEVER_SIDE_BATCH_SIZE) {
                                    demoListAdapter.notifyEndOfList();
                                } else {
                                    demoListAdapter.notifyHasMore();
                                }
                            } else {
                                demoListAdapter.notifyEndOfList();
                            }

                        }

                        // Cancellation ends the list and hides the spinner, whichever task is
                        // latest.
                        @Override
                        protected void onCancelled() {
                            demoListAdapter.notifyEndOfList();
                            loadingLayout.setVisibility(View.GONE);
                        }

                    }.execute();
                } else {
                    //Call a dialog to warn me about the internet use
                    TysdoServices.callInternetDialog(TabPerfilMaterial.this);
                }
            }

            @Override
            public View getInfiniteScrollListView(int position,
                                                  View convertView, ViewGroup arg2) {

                // A position beyond the adapter's count returns convertView exactly as passed in,
                // with nothing bound.
                if (demoListAdapter.getCount() > 0 && position <= demoListAdapter.getCount() - 1) {
                    final ItensPerfil itens = (ItensPerfil) demoListAdapter.getItem(position);
                    final boolean done = itens.items_status
                            .equalsIgnoreCase("done");


                    ListDreamViewHolder holder;

                    // Per-row setup happens only when the row is inflated. It hides the five
                    // incentive images and the user photo, because every row on this screen
                    // belongs to the same user.
                    if (convertView == null) {
                        convertView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                                .inflate(R.layout.item_mural, null);

			            /*==============Define TRACKED TASKS HOLDER===============*/
                        holder = new ListDreamViewHolder();

                        ListDreamViewHolder.setItems(holder, convertView);

                        hiddenIncentive(holder);

                        holder.layoutPhotoUser.setVisibility(View.GONE);

                        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.rlInfoDream
                                .getLayoutParams();
                        // With the user photo hidden, the info block gets a fixed left margin of
                        // 15 pixels.
                        lp.leftMargin = 15;
                        holder.rlInfoDream.setLayoutParams(lp);

                        convertView.setTag(holder);
                    } else {
                        holder = (ListDreamViewHolder) convertView.getTag();
                    }


                    // New rows slide up from one row height below over 600 ms. Scrolling back up
                    // does not replay the animation, because mLastPosition only grows.
                    if (position > mLastPosition) {
                        TranslateAnimation animation = new TranslateAnimation(
                                Animation.RELATIVE_TO_SELF, 0.0f,Animation.RELATIVE_TO_SELF,
                                0.0f, Animation.RELATIVE_TO_SELF, 1.0f,Animation.RELATIVE_TO_SELF,
                                0.0f);
                        animation.setDuration(600);
                        convertView.startAnimation(animation);
                        mLastPosition = position;
                    }

                    // Binds data and listeners for the current item after the holder is ready,
                    // whether it is new or recycled.
                    defineLayout(convertView, position, holder, itens, done);


                    // The incentive button is set after defineLayout, passing tagTrack so its
                    // events carry this screen's label.
                    TysdoManagerIncentive.setButton(
                            getApplicationContext(),
                            holder.btnIncentivateTodo, session, holder,
                            itens, tagTrack);

                }

                return convertView;

            }
        });

        // One inflated loading view is shared as the loading view of all three lists and as the
        // friend list's first-page header.
        loading = ((LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.loading_view_demo, null);
        activity = this;

        // Offline, this bare header is what onCreate attaches; online, showUserInfoTask fills it.
        header = View.inflate(this, R.layout.header_item_perfil, null);

        // A fresh, empty profile object that onCreate captures as this screen's own.
        dadosPerfil = new ItensPerfil();

        session = new TysdoSession( getApplicationContext() );
    }
    private void setAdapters() {
        // The friend list gets its header before its adapter; the notification list has no header.
        friendsListView.addHeaderView(headerFriends);
        friendsListView.setLoadingMode(loadingMode);
        friendsListView.setLoadingView(loading);
        friendsListView.setAdapter(friendsAdapter);

        notificationsListView.setLoadingMode(loadingMode);
        notificationsListView.setLoadingView(loading);
        notificationsListView.setAdapter(notificationsAdapter);
    }




    // Turns a task page response into rows. Required keys and array indices are read strictly, so
    // one missing key or short array in any item throws JSONException and the method returns null
    // for the whole page rather than skipping that item.
    public ArrayList<ItensPerfil> getPerfilData(String resposta) {
        try {

            JSONObject jObj = new JSONObject(resposta);

            JSONArray items = jObj.getJSONArray("items");
            ArrayList<ItensPerfil> array_itensPerfil = new ArrayList<ItensPerfil>();

            for (int i = 0; i < items.length(); i++) {
                ItensPerfil newItem = new ItensPerfil();

                JSONObject item_obj = items.getJSONObject(i);
                newItem.items_id = item_obj.getInt("id");
                newItem.items_status = item_obj.getString("status");
                newItem.privacidade = item_obj.getBoolean("private");
                newItem.items_date = item_obj.getString("date");
                newItem.items_text = item_obj.getString("text");
                newItem.items_location = item_obj.getString("location");
                newItem.items_modified = item_obj.getString("modified");
                newItem.items_statuschanged = item_obj
                        .getString("statuschanged");
                newItem.items_photos = item_obj.getInt("photos");
                newItem.items_comments = item_obj.getInt("comments");
                newItem.items_incentives = item_obj.getInt("incentives");
                newItem.items_likes	  = item_obj.getInt("likes");

                // liked and incentivised are optional; when absent or null the row keeps whatever
                // values a new ItensPerfil starts with.
                if (!item_obj.isNull("liked"))
                    newItem.items_liked	  = item_obj.getBoolean("liked");

                if( !item_obj.isNull( "incentivised" ) ) {
                    newItem.items_incentivised	  = item_obj.getInt("incentivised");
                }

                // Each row carries a full copy of the owner's user object, with counters, xp and
                // pictures, even though they repeat across rows.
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
                // A non-empty picture array needs at least four entries. Index 0 fills the normal
                // picture, 1 small, 2 thumb and 3 mini, whatever the local variable names say.
                // With fewer than four entries, getJSONObject throws and the page fails.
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
                // An empty image array leaves all three task image fields unset, which later makes
                // defineLayout fall back to the category image.
                JSONArray image_1 = item_obj.getJSONArray("image");
                // para pegar as fotos dos itens done
                if (image_1.length() > 0) {
                    // With more than three image entries, the full photo comes from index 3 and both
                    // small and mini come from index 2. Otherwise they come from index 1 and index
                    // 0. Example: a two-entry array gives normal from [1] and small and mini from
                    // [0].
                    if (image_1.length() > 3) {
                        JSONObject img_normal = image_1.getJSONObject(3);
                        newItem.task_image_normal = img_normal
                                .getString("image");
                        JSONObject img_small = image_1.getJSONObject(2);
                        newItem.task_image_small = img_small.getString("mini");
                        JSONObject img_mini = image_1.getJSONObject(2);
                        newItem.task_image_mini = img_mini.getString("mini");
                    } else {
                        JSONObject img_normal = image_1.getJSONObject(1);
                        newItem.task_image_normal = img_normal
                                .getString("image");
                        JSONObject img_small = image_1.getJSONObject(0);
                        newItem.task_image_small = img_small.getString("mini");
                        JSONObject img_mini = image_1.getJSONObject(0);
                        newItem.task_image_mini = img_mini.getString("mini");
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
                    String userstatusJson = task.getJSONObject("userstatus").toString();

                    // Text before the first colon, stripped of quotes and the opening brace, is
                    // the viewer's usertask id.
                    String id =  userstatusJson.substring(0, userstatusJson.indexOf(":"));



                    newItem.task_userstatus_id = id.replace(":","").replace("\"","").replace("{","");

                    String status;

                    // Text from the first colon to the end, stripped of the colon, quotes and
                    // closing brace, is the viewer's status.
                    status = userstatusJson.substring(userstatusJson.indexOf(":"), userstatusJson.length());


                    newItem.task_userstatus = status.replace(":","").replace("\"","").replace("}","");
                } catch(Exception e) {
                    // A missing userstatus throws JSONException, and an empty object {} makes
                    // indexOf return -1 so substring throws. Both land here, and the empty strings
                    // mean the viewer has no status for this task.
                    newItem.task_userstatus = "";
                    newItem.task_userstatus_id = "";
                }

                // Only the first brand and the first marketplace are kept; a null or absent key
                // skips them.
                if( !task.isNull( "brands" ) ) {
                    JSONArray brands = task.getJSONArray( "brands" );
                    if( brands.length() > 0 ) {
                        JSONObject brand_obj = brands.getJSONObject( 0 );

                        newItem.brands_id = brand_obj.getString( "id" );
                        newItem.brands_oficial = brand_obj.getString( "oficial" );
                        newItem.brands_name = brand_obj.getString( "name" );

                        JSONObject brands_images = brand_obj.getJSONObject( "images" );
                        newItem.brands_images_small = brands_images.getString( "small" );
                    }
                }

                if( !task.isNull( "marketplaces" ) ) {
                    JSONArray marketplaces = task.getJSONArray("marketplaces");
                    if( marketplaces.length() > 0 ) {
                        JSONObject marketplaces_obj = marketplaces.getJSONObject( 0 );

                        newItem.market_id = marketplaces_obj.getString( "id" );
                        newItem.market_blocked = marketplaces_obj.getBoolean( "blocked" );
                        newItem.market_unblock_url = marketplaces_obj.getString( "unblock_url" );
                        newItem.market_count = marketplaces_obj.getString( "count" );
                        newItem.market_keyname = marketplaces_obj.getString( "keyname" );
                        newItem.market_name = marketplaces_obj.getString( "name" );
                    }
                }

                // Category data is read only for rows without photos. A non-empty categories array
                // must have image entries at indices 0, 1 and 5, which give thumb, mini, image and
                // mini again. Otherwise the page fails to parse.
                if (newItem.items_photos == 0) {
                    JSONArray categories = task.getJSONArray("categories");
                    if (categories.length() > 0) {
                        JSONObject img_obj = categories.getJSONObject(0);
                        newItem.categories_keyname = img_obj
                                .getString("keyname");
                        newItem.categories_title = img_obj.getString("title");
                        newItem.categories_description = img_obj
                                .getString("description");
                        newItem.categories_count = img_obj.getString("count");
                        newItem.categories_public = img_obj
                                .getBoolean("public");

                        JSONArray image = img_obj.getJSONArray("image");

                        JSONObject img_thum_obj = image.getJSONObject(0);
                        newItem.categories_image_thumb = img_thum_obj
                                .getString("thumb");

                        JSONObject img_mini_obj = image.getJSONObject(1);
                        newItem.categories_image_mini = img_mini_obj
                                .getString("mini");

                        JSONObject img_normal_obj = image.getJSONObject(5);
                        newItem.categories_image_normal = img_normal_obj
                                .getString("image");

                        JSONObject img_small_obj = image.getJSONObject(1);
                        newItem.categories_image_small = img_small_obj
                                .getString("mini");
                    } else {
                        // With no category, the category images are set to null explicitly.
                        newItem.categories_image_normal = null;
                        newItem.categories_image_small = null;
                        newItem.categories_image_mini = null;
                        newItem.categories_image_thumb = null;
                    }
                }
                array_itensPerfil.add( newItem );

            }

            return array_itensPerfil;
        } catch (JSONException e) {
            // The stack trace is printed and null is returned, which the page task treats as the
            // end of the list.
            e.printStackTrace();
            return null;
        }
    }

    // Hides the photo spinner and applies size as the overlay spinner's minimum height. It then
    // makes the incentive overlay as tall as imgPhotos on the first global layout pass that gives
    // the photo a height.
    private void setIncentiveSize(final ProgressBar progress, int size,
                                  final ImageView imgPhotos,
                                  final LinearLayout lntIncentiveImg,
                                  final ProgressBar loadIncentive) {

        // The photo spinner is hidden first, since this runs once the image has loaded or failed.
        progress.setVisibility(View.GONE);

        loadIncentive.setMinimumHeight(size);

        // The overlay's own LayoutParams object is edited in place and reapplied in the listener.
        final android.view.ViewGroup.LayoutParams params = lntIncentiveImg
                .getLayoutParams();

        ViewTreeObserver Treeob = imgPhotos
                .getViewTreeObserver();

        Treeob.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener stays attached until a layout pass reports a positive height, so a
                // photo not yet measured is retried on later passes.
                if (imgPhotos.getHeight() > 0)
                    imgPhotos.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // Returning when the heights already match avoids requesting another layout when
                // nothing changed.
                if (params.height == imgPhotos.getHeight()) return;
                params.height = imgPhotos.getHeight();
                lntIncentiveImg.setLayoutParams(params);
            }
        });

    }

    /**
     * Metodo responsável por popular informações nas views
     *
     * @param convertView View principal
     * @param position    Posição a ser definido o objeto
     * @param holder      ViewHolder que sera reutilizado
     * @param itens       objeto responsável pelas informações
     * @param done        indica se a task esta em done
     */
    public void defineLayout(View convertView, int position, final ListDreamViewHolder holder,
                                final ItensPerfil itens, boolean done) {

        // With null itens it skips all data binding and only resizes the row block at the end.
        if (itens != null) {

            // Listeners are rebound on every bind, since recycled rows would otherwise act on
            // their previous item.
            configureViewHolderViews(convertView, position, holder, itens, done);

            if (!done) {
                holder.imgStatus.setImageResource(R.drawable.quero_flag_big);
            } else {
                holder.imgStatus.setImageResource(R.drawable.feito_flag_big);
            }
            // The private badge is reset before it is decided, so a recycled row never keeps the
            // previous item's badge.
            holder.layoutPrivate.setVisibility(View.GONE);
            try {
                if (itens.privacidade) {
                    holder.layoutPrivate.setVisibility(View.VISIBLE);
                } else {
                    holder.layoutPrivate.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                holder.layoutPrivate.setVisibility(View.GONE);
            }

            // The add areas are hidden on every row; deletion and reporting are reached through
            // the other add buttons.
            holder.layoutAdd.setVisibility(View.GONE);
            holder.layoutAddTodo.setVisibility(View.GONE);

            if (itens.items_status.equalsIgnoreCase("done")) {

                holder.layoutDone.setVisibility(View.VISIBLE);
                holder.layoutTodo.setVisibility(View.GONE);

                if (session.getUsername().equalsIgnoreCase(itens.user_username)) {
                    holder.rlFastAddDone.setVisibility(View.GONE);
                    holder.rlFastMarkDone.setVisibility(View.GONE);
                } else if (!Utils.validateString(itens.task_userstatus)) {
                    holder.rlFastAddDone.setVisibility(View.VISIBLE);
                    holder.rlFastMarkDone.setVisibility(View.VISIBLE);
                } else if (itens.task_userstatus.equalsIgnoreCase("todo")) {
                    holder.rlFastAddDone.setVisibility(View.GONE);
                    holder.rlFastMarkDone.setVisibility(View.VISIBLE);
                } else if (itens.task_userstatus.equalsIgnoreCase("done")) {
                    holder.rlFastAddDone.setVisibility(View.GONE);
                    holder.rlFastMarkDone.setVisibility(View.GONE);
                }
            } else {
                holder.layoutDone.setVisibility(View.GONE);
                holder.layoutTodo.setVisibility(View.VISIBLE);

                if (session.getUsername().equalsIgnoreCase(itens.user_username)) {
                    holder.rlFastAddTodo.setVisibility(View.GONE);
                    holder.rlFastMarkTodo.setVisibility(View.VISIBLE);
                } else if (!Utils.validateString(itens.task_userstatus)) {
                    holder.rlFastAddTodo.setVisibility(View.VISIBLE);
                    holder.rlFastMarkTodo.setVisibility(View.VISIBLE);
                } else if (itens.task_userstatus.equalsIgnoreCase("todo")) {
                    holder.rlFastAddTodo.setVisibility(View.GONE);
                    holder.rlFastMarkTodo.setVisibility(View.VISIBLE);
                } else if (itens.task_userstatus.equalsIgnoreCase("done")) {
                    holder.rlFastAddTodo.setVisibility(View.GONE);
                    holder.rlFastMarkTodo.setVisibility(View.GONE);
                }
            }

            // A new Target is made per bind and kept in targetList when handed to Picasso, because
            // Picasso holds targets only weakly. Without that strong reference it could be collected before the
            // image arrives. Each target removes itself once it has loaded or failed.
            target = new Target() {
                // Shows the spinner and a placeholder while Picasso loads the category image into
                // this target.
                @Override
                public void onPrepareLoad(Drawable arg0) {
                    holder.progress.setVisibility(View.VISIBLE);
                    holder.imgPhotos.setImageResource(R.drawable.placeholder);
                }

                @Override
                public void onBitmapLoaded(Bitmap loadedImage, Picasso.LoadedFrom arg1) {

                    // The incentive overlay is sized from the bitmap height, and the bitmap is set
                    // afterwards.
                    setIncentiveSize(holder.progress,
                            loadedImage.getHeight(), holder.imgPhotos,
                            holder.lntIncentiveImg,
                            holder.loadIncentive);
                    holder.imgPhotos.setImageBitmap(loadedImage);
                    // Removing itself from targetList on load or failure releases the strong
                    // reference taken when the load started.
                    targetList.remove(this);

                }

                @Override
                public void onBitmapFailed(Drawable arg0) {
                    holder.progress.setVisibility(View.GONE);
                    targetList.remove(this);

                }

            };


            // Listener for the progress-image path used when isRAMBig is false. It sizes the
            // overlay from the bitmap and view heights before passing the result to the default
            // handling.
            ImageLoadingListener listnerImage = new SimpleImageLoadingListener() {

                @Override
                public void onLoadingComplete(String imageUri, View view,
                                              Bitmap loadedImage) {

                    holder.loadIncentive.setMinimumHeight(loadedImage.getHeight());
                    ViewGroup.LayoutParams params = holder.lntIncentiveImg.getLayoutParams();
                    params.height = view.getHeight();
                    holder.lntIncentiveImg.setLayoutParams(params);

                    super.onLoadingComplete(imageUri, view, loadedImage);
                };
            };

            // Rows without a task photo show the first category image instead. isRAMBig picks
            // Picasso with a Target, or the progress loader with listnerImage.
            if (itens.task_image_normal == null) {

                if (TysdoApplication.isRAMBig) {
                    targetList.add(target);
                    ImageUtil.loadUrlImage(this, itens.categories_image_normal,
                            target);
                } else {
                    ImageUtil.displayProgressImage(itens.categories_image_normal,
                            holder.imgPhotos, holder.progress, listnerImage);
                }

            } else {
                // Success and failure both hide the spinner and resize the overlay to the photo
                // view's current height.
                com.squareup.picasso.Callback callback = new com.squareup.picasso.Callback() {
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

                        setIncentiveSize(holder.progress, holder.imgPhotos.getHeight(),
                                holder.imgPhotos, holder.lntIncentiveImg, holder.loadIncentive);

                    }

                };

                // On the Picasso path, the spinner is shown here, before the load, and the
                // callback hides it.
                if (TysdoApplication.isRAMBig) {
                    holder.progress.setVisibility(View.VISIBLE);
                    ImageUtil.loadUrlImageWithCallback(this, itens.task_image_normal,
                            holder.imgPhotos, callback);
                } else {
                    ImageUtil.displayProgressImage(itens.task_image_normal,
                            holder.imgPhotos, holder.progress, listnerImage);
                }
            }

            // The age label uses the largest whole unit, truncated. Example: 90 minutes ago gives
            // "1h", 30 hours gives "1d", and under an hour gives minutes.
            DateTime today = new DateTime(itens.items_statuschanged);
            DateTime now = new DateTime();
            Duration duration = new Duration(today, now);

            if (duration.getStandardDays() < 1) {
                if (duration.getStandardHours() < 1) {
                    holder.rowTime.setText(duration.getStandardMinutes() + "m");
                } else {
                    holder.rowTime.setText(duration.getStandardHours() + "h");
                }
            } else {
                holder.rowTime.setText(duration.getStandardDays() + "d");
            }

            if (done)
                holder.rowComments.setText(String.valueOf(itens.items_comments));
            else
                holder.rowCommentsTodo.setText(String.valueOf(itens.items_comments));

            if (done)
                holder.rowIncentivate.setText(String.valueOf(itens.items_incentives));
            else
                holder.rowIncentivateTodo.setText(String.valueOf(itens.items_incentives));


            // The item's own location wins over the task's location; if neither passes
            // Utils.validateString, the location row is hidden.
            if (itens.items_location == null) {
                holder.layoutLocal.setVisibility(View.GONE);
            } else if (Utils.validateString(itens.items_location)) {
                holder.layoutLocal.setVisibility(View.VISIBLE);
                //tamanho da string para caso nao tenha data
                int size = getResources().getInteger(R.integer.location_size_profile);

                size = size + (Utils.validateString(itens.items_date) && done ? 0 : 8);

                String auxLocation = String.valueOf(itens.items_location);
                if (auxLocation.length() > size) {
                    auxLocation = auxLocation.substring(0, size) + "...";
                }
                holder.rowLocation.setText(auxLocation);
            } else if (Utils.validateString(itens.task_location)) {
                holder.layoutLocal.setVisibility(View.VISIBLE);
                //tamanho da string para caso nao tenha data
                int size = getResources().getInteger(R.integer.location_size_profile);
                size = size + (Utils.validateString(itens.items_date) && done ? 0 : 8);
                String auxLocation = String.valueOf(itens.task_location);
                if (auxLocation.length() > size) {
                    auxLocation = auxLocation.substring(0, size) + "...";
                }
                holder.rowLocation.setText(auxLocation);
            } else {
                holder.layoutLocal.setVisibility(View.GONE);
            }
            // The date needs at least 10 characters, in the form yyyy-MM-dd, and is shown as
            // dd.MM.yyyy. A null, "null" or shorter value hides the date row.
            if (itens.items_date == null || itens.items_date.equalsIgnoreCase("null")
                    || itens.items_date.length() < 10) {
                holder.layoutData.setVisibility(View.GONE);

            } else {
                holder.layoutData.setVisibility(View.VISIBLE);


                String date = itens.items_date.substring(8, 10) + "."
                        + itens.items_date.substring(5, 7) + "."
                        + itens.items_date.substring(0, 4);

                holder.rowDate.setText(date);
            }

            // Like state and count are drawn only on done rows that have a like button.
            if (itens.items_status.equalsIgnoreCase("done")) {
                if (holder.btnLike != null) {
                    if (itens.items_liked) {
                        holder.btnLike
                                .setBackgroundResource(R.drawable.icone_curtido);
                    } else {
                        holder.btnLike
                                .setBackgroundResource(R.drawable.icone_curtido_inactive);
                    }
                    holder.rowLikes.setText(String.valueOf(itens.items_likes));
                }
            }

            // Marca se voce incentivou ou nao
            if (itens.items_incentives == 0 && itens.items_incentivised > 0) {
                // This reset writes back into the row item, so the next bind reads the corrected
                // value.
                itens.items_incentivised = 0;
            }

            // Example: incentives 0 with incentivised 1 resets to 0, so var_incentivou is false;
            // incentives 3 with incentivised 1 gives true.
            itens.var_incentivou = itens.items_incentivised != 0;

            // The title goes through the markers helper, so user markers in it become tappable
            // links to their profiles.
            setMarkers(holder.rowTask, String.valueOf(itens.task_title),
                    android.R.color.white);

            // The private badge is decided a second time, with the same result as the earlier
            // block.
            holder.layoutPrivate.setVisibility(View.GONE);
            try {
                if (itens.privacidade) {
                    System.out.println("privacidade id: " + itens.items_id
                            + " titulo: " + itens.task_title);
                    System.out.println("privacidade id: " + itens.items_id
                            + " privacidade: " + itens.privacidade);
                    holder.layoutPrivate.setVisibility(View.VISIBLE);
                } else {
                    holder.layoutPrivate.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                holder.layoutPrivate.setVisibility(View.GONE);
            }


        }

        // Runs even for a null item: the row's main block gets a height equal to the screen width
        // minus the padding on both sides. Example: a width of 1080 px with 24 px padding gives
        // 1032 px.
        DisplayMetrics metrics = getResources().getDisplayMetrics();

        int width = metrics.widthPixels;

        float padding_pixels = getResources().getDimension(R.dimen.padding_item_mural);
        holder.layout_parent.getLayoutParams().height =  (int) (width - (2 * padding_pixels));

    }

    /**
     * Metodo responsável pela criação do cabeçalho da página de perfil
     *
     * @return data wrapped in view
     */
    public View layoutDadosPerfil() {

        // Starts the user info request and returns the header at once; the header's views fill in
        // when the task completes.
        showUserInfoTask(session.getToken(), username);

        return header;
    }

    /**
     * Method responsible to create popup with option to report
     *
     * @param v      refer to view
     * @param itens  task shown in the row
     */
    private void showPopupMenu(View v, ItensPerfil itens) {

        // Anchors the report menu at the tapped view. The chosen item is recognised by its title
        // text, not by its menu id.
        PopupMenu popupMenu = new PopupMenu(TabPerfilMaterial.this, v);
        popupMenu.getMenuInflater().inflate(R.menu.popupmenu_mural, popupMenu.getMenu());

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {

                String title = (String) item.getTitle();

                // The popupAdd item only writes a debug log; every other item opens an email
                // report.
                if (title.equalsIgnoreCase(getResources().getString(
                        R.string.popupAdd))) {
                    AppLogUtil.d("devlog", "oit");
                } else {
                    // Call intent to send a email
                    AppLogUtil.d("devlog", "oit");

                    // The message/rfc822 type limits the chooser to email apps. The report goes to
                    // a fixed support address, with the subject and body taken from string
                    // resources.
                    Intent i = new Intent(Intent.ACTION_SEND);
                    i.setType("message/rfc822");
                    i.putExtra(Intent.EXTRA_EMAIL,
                            new String[] { "support@service.example" }
                    );
                    i.putExtra(Intent.EXTRA_SUBJECT,getResources().getString(R.string.emailDenunciaSubject));

                    // The body resource's {x} and {criador} placeholders are filled with the task
                    // number and the creator's username.
                    String body = getResources().getString(R.string.emailDenunciaBody);
                    body = body.replace("{x}", String.valueOf(itens.task_number));
                    body = body.replace("{criador}", itens.user_username);

                    i.putExtra(Intent.EXTRA_TEXT,body);
                    // When no app can take the intent, the chooser start throws and a toast tells
                    // the user.
                    try {
                        startActivity(Intent.createChooser(i, "Send mail..."));
                    } catch (ActivityNotFoundException ex) {
                        Toast.makeText(TabPerfilMaterial.this, "There are no email clients installed.",
                                Toast.LENGTH_SHORT).show();
                    }

                }
                return true;
            }
        });
        popupMenu.show();
    }

    // Asks for confirmation before deleting one of the viewer's own tasks; Yes starts the delete
    // task for that row.
    private void callSairDialog(final ItensPerfil itens, final int position) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setCancelable(true);

        builder.setTitle(getResources().getString(R.string.delTaskTitle));

        builder.setMessage(getResources().getString(R.string.delTaskMessage));

        builder.setPositiveButton(
                getResources().getString(R.string.commentDialogYes),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {

                        // Passes the profile username, then the item id, then the session token.
                        // On success the delete task removes the row at the bind-time position.
                        showDeleteTaskTask(position, username,
                                String.valueOf(itens.items_id),
                                session.getToken());
                        dialog_Erro.dismiss();

                    }
                });

        builder.setNegativeButton(
                getResources().getString(R.string.commentDialogNo),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        dialog_Erro.dismiss();
                    }
                }
        );

        // The dialog is stored in dialog_Erro before show, so both button listeners can dismiss
        // it.
        dialog_Erro = builder.create();

        dialog_Erro.show();
    }

    // Sends a follow or unfollow for the shown profile, and keeps the button, the followers count
    // and dadosPerfil.var_following in step with the result code.
    private void showFollowTask(final Button btnFollow,
                                final TextView txtFollowersPerfil,
                                String userName, String auth_token, boolean isFollowing) {

        FollowTask task = new FollowTask( activity,  userName,  auth_token,  isFollowing) {


            protected void onPreExecute() {
                super.onPreExecute();
                // Before the request, the background shows the opposite of the current state, and
                // the button stays disabled until the result returns.
                btnFollow
                        .setBackgroundDrawable(dadosPerfil.var_following ? activity
                                .getResources().getDrawable(R.drawable.botao)
                                : activity
                                .getResources()
                                .getDrawable(R.drawable.botao_active));
                btnFollow.setEnabled(false);
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                btnFollow.setEnabled(true);

                Tracker easyTracker = EasyTracker.getInstance(TabPerfilMaterial.this);

                // 6000 means now following and 6001 means no longer following. The other listed
                // codes show a toast and restore the background that matches var_following.
                int codeStatus = TysdoServices.onlyCode(result);
                switch (codeStatus) {
                    case 6000:
                        easyTracker.set("&ec","Action");
                        easyTracker.set("&ea","Following User");
                        easyTracker.set("&el", "Event (Profile[" + tagTrack + "]): Following User");
                        easyTracker.send(new HitBuilders.EventBuilder()
                                .setCategory("Action")
                                .setAction("Following User")
                                .setLabel("Event (Profile[" + tagTrack + "]): Following User")
                                .build());

                        Appboy.getInstance(TabPerfilMaterial.this).logCustomEvent("Event (Profile["+tagTrack+"]): Following User");

                        btnFollow
                                .setText(activity.getResources().getString(
                                        R.string.btnSeguindo));
                        btnFollow
                                .setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.botao_active));

                        // The stored flag flips only on success, so the next tap sends the correct
                        // direction.
                        dadosPerfil.var_following = true;

                        // Followers is kept as text. If it does not parse as an integer, the
                        // exception is swallowed and the old text is shown again.
                        try {
                            dadosPerfil.user_followers = String
                                    .valueOf(Integer
                                            .parseInt(dadosPerfil.user_followers) + 1);
                        } catch (Exception e) {
                        }

                        txtFollowersPerfil.setText(dadosPerfil.user_followers);

                        break;
                    case 6001:
                        easyTracker.set("&ec","Action");
                        easyTracker.set("&ea","Unfollowing User");
                        easyTracker.set("&el", "Event (Profile[" + tagTrack + "]): Unfollowing User");
                        easyTracker.send(new HitBuilders.EventBuilder()
                                .setCategory("Action")
                                .setAction("Unfollowing User")
                                .setLabel("Event (Profile["+tagTrack+"]): Unfollowing User")
                                .build());

                        Appboy.getInstance(TabPerfilMaterial.this).logCustomEvent("Event (Profile["+tagTrack+"]): Unfollowing User");

                        btnFollow
                                .setText(activity.getResources().getString(
                                        R.string.btnSeguir));
                        btnFollow
                                .setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.botao));

                        dadosPerfil.var_following = false;

                        try {
                            dadosPerfil.user_followers = String
                                    .valueOf(Integer
                                            .parseInt(dadosPerfil.user_followers) - 1);
                        } catch (Exception e) {
                        }
                        txtFollowersPerfil.setText(dadosPerfil.user_followers);

                        break;
                    // Error codes reset only the background, because the optimistic step changed
                    // only the background and not the text.
                    case 2004:
                        Toast.makeText(activity,
                                activity.getResources().getString(R.string.followBlank),
                                Toast.LENGTH_SHORT).show();

                        btnFollow
                                .setBackgroundDrawable(dadosPerfil.var_following ? activity
                                        .getResources().getDrawable(R.drawable.botao_active)
                                        : activity.getResources().getDrawable(R.drawable.botao));
                        break;
                    case 2002:
                        Toast.makeText( activity.getApplicationContext(),
                                activity.getResources().getString( R.string.followUserBlocked ),
                                Toast.LENGTH_SHORT).show();

                        btnFollow
                                .setBackgroundDrawable(dadosPerfil.var_following ? activity
                                        .getResources().getDrawable(R.drawable.botao_active)
                                        : activity.getResources().getDrawable(R.drawable.botao));
                        break;
                    case 6002:
                        Toast.makeText(activity,
                                activity.getResources().getString(R.string.followYourself),
                                Toast.LENGTH_SHORT).show();

                        btnFollow
                                .setBackgroundDrawable(dadosPerfil.var_following ? activity
                                        .getResources().getDrawable(R.drawable.botao_active)
                                        : activity.getResources().getDrawable(R.drawable.botao));
                        break;
                    case 2015:
                        Toast.makeText(activity,
                                activity.getResources().getString(R.string.followNaoLogado),
                                Toast.LENGTH_SHORT).show();

                        btnFollow
                                .setBackgroundDrawable(dadosPerfil.var_following ? activity
                                        .getResources().getDrawable(R.drawable.botao_active)
                                        : activity.getResources().getDrawable(R.drawable.botao));
                        break;
                    case 0:
                        Toast.makeText(activity.getApplicationContext(),
                                activity.getResources().getString( R.string.followError ),
                                Toast.LENGTH_SHORT).show();

                        btnFollow
                                .setBackgroundDrawable(dadosPerfil.var_following ? activity
                                        .getResources().getDrawable(R.drawable.botao_active)
                                        : activity.getResources().getDrawable(R.drawable.botao));
                        break;
                }
            }
        };

        task.execute();
    }

    // Deletes one of the viewer's tasks and reports each known result code with a toast.
    private void showDeleteTaskTask(final int position, String userName,
                                    String auth_token, String usertask_ID) {

        DeleteTaskTask task = new DeleteTaskTask(this, userName, auth_token, usertask_ID){
            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);

                int codeStatus = TysdoServices.onlyCode(result);

                switch (codeStatus) {
                    // Only 1009 removes the row. The position is the one captured when the row was
                    // bound, so it indexes the adapter as it was then.
                    case 1009:
                        Toast.makeText(getApplicationContext(),
                                getResources().getString(R.string.delTaskRemovido),
                                Toast.LENGTH_SHORT).show();
                        demoListAdapter.removeItem(position);

                        break;
                    case 2004:
                        Toast.makeText(getApplicationContext(),
                                getResources().getString(R.string.delTaskUsernameBlank),
                                Toast.LENGTH_SHORT).show();
                        break;
                    case 2002:
                        Toast
                                .makeText( getApplicationContext(),
                                        getResources().getString(R.string.delTaskUserBlocked),
                                        Toast.LENGTH_SHORT).show();

                        break;
                    case 4001:
                        Toast
                                .makeText( getApplicationContext(),
                                        getResources().getString(R.string.delTaskInexistente),
                                        Toast.LENGTH_SHORT).show();

                        break;
                    case 4002:
                        Toast
                                .makeText( getApplicationContext(),
                                        getResources().getString(R.string.delTaskIdInvalid),
                                        Toast.LENGTH_SHORT).show();
                        break;
                }
            }

        };

        task.execute();
    }

    // Opens task detail with the row's fields and parent "Perfil". json_detail is sent empty.
    private void showDetailTask(final String userName, String idTask,
                                String number, String loc, final int position, final String duration, final String text, final String location, final boolean privacidade) {

        Intent intent = new Intent(TabPerfilMaterial.this,
                ActivityDetailTaskMaterial.class);
        intent.putExtra("idTask", idTask);
        intent.putExtra("number", number);
        intent.putExtra("loc", loc);
        intent.putExtra("pos", position);
        intent.putExtra("username", userName);
        intent.putExtra("parent", "Perfil");
        intent.putExtra("location", location);
        intent.putExtra("duration", duration);
        intent.putExtra("text", text);
        intent.putExtra("privacidade", privacidade);

        // json_detail is always sent as "".
        intent.putExtra("json_detail", "");
        startActivity(intent);
    }


    // Looks up the header views before the user info task starts, so its callbacks can write to
    // them. Both onCreate and a pull refresh call it through showUserInfoTask.
    private void initUserInfoViews() {
        btnTodoPerfil = (Button) header.findViewById(R.id.btnQueroPerfil);
        btnDonePerfil = (Button) header.findViewById(R.id.btnFeitoPerfil);
        txtFollowersPerfil = (TextView) header.findViewById(R.id.txt_seguir);
        txtFollowingPerfil = (TextView) header.findViewById(R.id.txt_seguindo);
        imgPhoto = (ImageView) header.findViewById(R.id.img_perfil);
        progressUser = (ProgressBar) header.findViewById(R.id.progressUserPhoto);
        progressData = (ProgressBar) header.findViewById(R.id.progressUserData);
        btnFollow = (Button) header.findViewById(R.id.btn_seguir);
        imgBg = (ImageView) header.findViewById(R.id.img_bg_perfil);
        txtNomePerfil = (TextView) header
                .findViewById(R.id.txt_nome_perfil);
        txtLocalPerfil = (TextView) header
                .findViewById(R.id.txt_local_perfil);
        txtPtsPerfil = (TextView) header.findViewById(R.id.txt_pontuacao);
        imgLocal = (ImageView) header.findViewById(R.id.img_local_perfil);

        btnFollowers = (RelativeLayout) header
                .findViewById(R.id.layout_seguidores);
        btnFollowing = (RelativeLayout) header
                .findViewById(R.id.layout_seguindo);
        btnRanking = (RelativeLayout) header.findViewById(R.id.layout_pontuacao);
    }

    // One switch for the loading state: false disables the header buttons and shows the data
    // spinner, true reverses both and sets hasProfileData.
    private void changeViewStatus( boolean status ) {
        btnTodoPerfil.setEnabled( status );
        btnDonePerfil.setEnabled( status );
        imgPhoto.setEnabled( status );
        btnFollow.setEnabled( status );

        hasProfileData = status;
        progressData.setVisibility(status ? View.INVISIBLE : View.VISIBLE);
    }

    // Called after each user info result, replacing the previous header listeners.
    private void configUserInfoViews() {

        btnFollowers.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (hasProfileData) {
                    Intent intent = new Intent(TabPerfilMaterial.this,
                            ActivityTabFollowingsMaterial.class);
                    intent.putExtra("username", username);
                    // The same screen opens with following 0 for followers and following 1 for
                    // followings.
                    intent.putExtra("following", 0);
                    startActivity(intent);

                    Tracker easyTracker = EasyTracker.getInstance(TabPerfilMaterial.this);
                    easyTracker.set("&ec","Action");
                    easyTracker.set("&ea","Show Followers");
                    easyTracker.set("&el", "Event (Profile[" + tagTrack + "]): Show Followers");
                    easyTracker.send(new HitBuilders.EventBuilder()
                            .setCategory("Action")
                            .setAction("Show Followers")
                            .setLabel("Event (Profile[" + tagTrack + "]): Show Followers")
                            .build());

                    Appboy.getInstance(TabPerfilMaterial.this).logCustomEvent("Event (Profile["+tagTrack+"]): Show Followers");
                }
            }
        });

        btnFollowing.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (hasProfileData) {
                    Intent intent = new Intent(TabPerfilMaterial.this,
                            ActivityTabFollowingsMaterial.class);
                    intent.putExtra("username", username);
                    intent.putExtra("following", 1);
                    startActivity(intent);

                    Tracker easyTracker = EasyTracker.getInstance(TabPerfilMaterial.this);
                    easyTracker.set("&ec","Action");
                    easyTracker.set("&ea","Show Following");
                    easyTracker.set("&el", "Event (Profile[" + tagTrack + "]): Show Following");
                    easyTracker.send(new HitBuilders.EventBuilder()
                            .setCategory("Action")
                            .setAction("Show Following")
                            .setLabel("Event (Profile[" + tagTrack + "]): Show Following")
                            .build());

                    Appboy.getInstance(TabPerfilMaterial.this).logCustomEvent("Event (Profile["+tagTrack+"]): Show Following");
                }
            }
        });

        btnRanking.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (hasProfileData) {
                    Intent intent = new Intent(TabPerfilMaterial.this,
                            ActivityTabRankingMaterial.class);
                    intent.putExtra("username", username);
                    // The ranking screen gets the name and xp as currently shown in the header,
                    // not from dadosPerfil.
                    intent.putExtra("nome", txtNomePerfil.getText().toString());
                    intent.putExtra("xp", txtPtsPerfil.getText().toString());
                    startActivity(intent);
                }
            }
        });

        // The photo tap has no hasProfileData check; before user info loads it passes whatever
        // user_picture_normal holds.
        imgPhoto.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity,
                        ActivityPerfilImageMaterial.class);
                intent.putExtra("photoUrl", dadosPerfil.user_picture_normal);
                activity.startActivity(intent);
            }
        });

        btnTodoPerfil.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Each filter button toggles: from "" or the other filter it selects its own
                // status, and from its own status it returns to "" for all. Each change resets
                // offset, clears the list and loads again.
                if (status.equalsIgnoreCase("") || status.equalsIgnoreCase("done")) {
                    status = "todo";
                    offset = 0;
                    demoListAdapter.clearEntries();
                    demoListAdapter.onScrollNext();
                    // 0x66FFFFFF is white at about 40 percent opacity, marking the active filter;
                    // -1 is opaque white.
                    btnTodoPerfil.setTextColor(0x66FFFFFF);
                    btnDonePerfil.setTextColor(-1);

                    Tracker easyTracker = EasyTracker.getInstance(TabPerfilMaterial.this);
                    easyTracker.set("&ec","Action");
                    easyTracker.set("&ea","Show Todo Tasks");
                    easyTracker.set("&el", "Event (Profile[" + tagTrack + "]): Show Todo Tasks");
                    easyTracker.send(new HitBuilders.EventBuilder()
                            .setCategory("Action")
                            .setAction("Show Todo Tasks")
                            .setLabel("Event (Profile[" + tagTrack + "]): Show Todo Tasks")
                            .build());

                    Appboy.getInstance(TabPerfilMaterial.this).logCustomEvent("Event (Profile["+tagTrack+"]): Show Todo Tasks");
                }
                else
                {
                    status = "";
                    offset = 0;
                    demoListAdapter.clearEntries();
                    demoListAdapter.onScrollNext();
                    btnTodoPerfil.setTextColor( -1 );

                    Tracker easyTracker = EasyTracker.getInstance(TabPerfilMaterial.this);
                    easyTracker.set("&ec","Action");
                    easyTracker.set("&ea","Show All Tasks");
                    easyTracker.set("&el", "Event (Profile[" + tagTrack + "]): Show All Tasks");
                    easyTracker.send(new HitBuilders.EventBuilder()
                            .setCategory("Action")
                            .setAction("Show All Tasks")
                            .setLabel("Event (Profile[" + tagTrack + "]): Show All Tasks")
                            .build());

                    Appboy.getInstance(TabPerfilMaterial.this).logCustomEvent("Event (Profile["+tagTrack+"]): Show All Tasks");
                }

            }
        });
        btnDonePerfil.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (status.equalsIgnoreCase("") || status.equalsIgnoreCase("todo")) {
                    status = "done";
                    offset = 0;
                    demoListAdapter.clearEntries();
                    demoListAdapter.onScrollNext();
                    btnDonePerfil.setTextColor(0x66FFFFFF);
                    btnTodoPerfil
                            .setTextColor(-1);

                    Tracker easyTracker = EasyTracker.getInstance(TabPerfilMaterial.this);
                    easyTracker.set("&ec","Action");
                    easyTracker.set("&ea","Show Done Tasks");
                    easyTracker.set("&el", "Event (Profile[" + tagTrack + "]): Show Done Tasks");
                    easyTracker.send(new HitBuilders.EventBuilder()
                            .setCategory("Action")
                            .setAction("Show Done Tasks")
                            .setLabel("Event (Profile[" + tagTrack + "]): Show Done Tasks")
                            .build());

                    Appboy.getInstance(TabPerfilMaterial.this).logCustomEvent("Event (Profile["+tagTrack+"]): Show Done Tasks");
                }
                else
                {
                    status = "";
                    offset = 0;
                    demoListAdapter.clearEntries();
                    demoListAdapter.onScrollNext();
                    btnDonePerfil.setTextColor(-1);

                    Tracker easyTracker = EasyTracker.getInstance(TabPerfilMaterial.this);
                    easyTracker.set("&ec","Action");
                    easyTracker.set("&ea","Show All Tasks");
                    easyTracker.set("&el", "Event (Profile[" + tagTrack + "]): Show All Tasks");
                    easyTracker.send(new HitBuilders.EventBuilder()
                            .setCategory("Action")
                            .setAction("Show All Tasks")
                            .setLabel("Event (Profile[" + tagTrack + "]): Show All Tasks")
                            .build());

                    Appboy.getInstance(TabPerfilMaterial.this).logCustomEvent("Event (Profile["+tagTrack+"]): Show All Tasks");
                }
            }
        });

    }

    // Loads the profile header. The parameter username shadows the field, but both hold the same
    // value at every call site.
    private void showUserInfoTask(String auth_token, final String username) {


        initUserInfoViews();

        // While loading, changeViewStatus(false) disables the header controls and shows the
        // spinner.
        UserInfoTask task = new UserInfoTask(activity, auth_token, username){
            protected void onPreExecute() {
                super.onPreExecute();
                changeViewStatus(false);
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                // Ends any pull refresh as soon as the result arrives, before parsing.
                mPullToRefreshLayout.setRefreshComplete();
                // If parsing fails part way, fields already written stay in dadosPerfil and the
                // rest of the method still runs with them.
                try {
                    JSONObject res = new JSONObject(result);

                    // following is optional; when absent or null the previous var_following value
                    // is kept.
                    if ( !res.isNull( "following" ) ) {
                        dadosPerfil.var_following = res.getBoolean( "following" );
                    }

                    JSONObject user = res.getJSONObject( "user" );
                    dadosPerfil.user_id = user.getInt( "id" );
                    dadosPerfil.user_username = user.getString( "username" );
                    dadosPerfil.user_name = user.getString( "name" );
                    dadosPerfil.user_lastname = user.getString( "lastname" );
                    dadosPerfil.user_birthday = user.getString( "birthday" );
                    dadosPerfil.user_gender = user.getString( "gender" );
                    dadosPerfil.user_language = user.getString( "language" );
                    dadosPerfil.user_donetasks = user.getString( "donetasks" );
                    dadosPerfil.user_todotasks = user.getString( "todotasks" );
                    dadosPerfil.user_location = user.getString( "location" );
                    dadosPerfil.user_followers = user.getString( "followers" );
                    dadosPerfil.user_followings = user.getString( "followings" );


                    JSONObject user_xp = user.getJSONObject( "xp" );

                    dadosPerfil.user_xp_month = user_xp.getString( "month" );
                    dadosPerfil.user_xp_week = user_xp.getString( "week" );

                    // As in getPerfilData, a non-empty picture array needs four entries; fewer
                    // throws and ends parsing here.
                    JSONArray user_picture = user.getJSONArray( "picture" );
                    if( user_picture.length() > 0 ) {
                        JSONObject user_picture_normal = user_picture.getJSONObject( 0 );

                        dadosPerfil.user_picture_normal = user_picture_normal.getString( "normal" );
                        JSONObject user_picture_small = user_picture.getJSONObject( 1 );
                        dadosPerfil.user_picture_small = user_picture_small.getString( "small" );

                        JSONObject user_picture_mini = user_picture.getJSONObject( 2 );
                        dadosPerfil.user_picture_thumb = user_picture_mini.getString( "thumb" );

                        JSONObject user_picture_thumb = user_picture.getJSONObject( 3 );
                        dadosPerfil.user_picture_mini = user_picture_thumb.getString( "mini" );
                    }

                    // Session fields are refreshed only for the signed-in user's own profile
                    // opened without extras, and only with values that pass Utils.validateString.
                    if( !hasIntent && session.getUsername().equalsIgnoreCase(username) ) {
                        if( Utils.validateString( dadosPerfil.user_birthday ) ) {
                            session.setBirthday( dadosPerfil.user_birthday );
                        }
                        if( Utils.validateString( dadosPerfil.user_location ) ) {
                            session.setLocation( dadosPerfil.user_location );
                        }
                        if( Utils.validateString( dadosPerfil.user_picture_normal ) ) {
                            session.setPhoto( dadosPerfil.user_picture_normal );
                        }
                        if( Utils.validateString( dadosPerfil.user_gender ) ) {
                            session.setGender( dadosPerfil.user_gender );
                        }
                        if( Utils.validateString( dadosPerfil.user_name ) ) {
                            session.setName( dadosPerfil.user_name );
                        }
                        if( Utils.validateString( dadosPerfil.user_lastname ) ) {
                            session.setLastName( dadosPerfil.user_lastname );
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Re-enables the header and attaches its listeners after every result, whether or
                // not parsing succeeded.
                changeViewStatus(true);
                configUserInfoViews();

                // The normal picture URL is passed twice, together with a size of 640, to the
                // circular image loader.
                ImageUtil.loadUrlCircularImage(TabPerfilMaterial.this,
                        dadosPerfil.user_picture_normal, dadosPerfil.user_picture_normal,
                        "640", imgPhoto, progressUser);

                txtFollowersPerfil.setText( dadosPerfil.user_followers );
                txtFollowingPerfil.setText( dadosPerfil.user_followings );

                // On one's own profile the button opens the profile editor with the current header
                // data. Otherwise it toggles following.
                if( username.equalsIgnoreCase(session.getUsername() ) ) {
                    btnFollow.setText( activity.getResources().getString( R.string.btn_EditarPerfil ) );
                    btnFollow.setOnClickListener( new View.OnClickListener() {
                        @Override
                        public void onClick( View view ) {
                            Intent intent = new Intent( activity, ActivityEditarPerfilMaterial.class );
                            intent.putExtra( "username", dadosPerfil.user_username );
                            intent.putExtra( "name", dadosPerfil.user_name );
                            intent.putExtra( "lastname", dadosPerfil.user_lastname );
                            intent.putExtra( "location", dadosPerfil.user_location );
                            intent.putExtra( "birthday", dadosPerfil.user_birthday );
                            intent.putExtra( "gender", dadosPerfil.user_gender );
                            intent.putExtra( "mini", dadosPerfil.user_picture_mini );
                            intent.putExtra( "normal", dadosPerfil.user_picture_normal );
                            intent.putExtra( "small", dadosPerfil.user_picture_small );
                            intent.putExtra( "thumb", dadosPerfil.user_picture_thumb );
                            activity.startActivity( intent );
                        }
                    } );
                } else {
                    // Only the following state is styled here; a not-following button keeps its
                    // layout text and background.
                    if( dadosPerfil.var_following ) {
                        btnFollow.setText( activity.getResources().getString( R.string.btnSeguindo ));
                        btnFollow.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.botao_active));
                    }

                    btnFollow.setOnClickListener( new View.OnClickListener() {
                        @Override
                        public void onClick( View v ) {
                            if ( TysdoServices.isOnline( activity ) ) {
                                // The follow direction comes from var_following at tap time, which
                                // showFollowTask updates after each success.
                                showFollowTask( btnFollow, txtFollowersPerfil, username,
                                        session.getToken(), dadosPerfil.var_following );
                            } else {
                                TysdoServices.callInternetDialog( activity );
                            }
                        }
                    } );
                }

                // The blurred background uses the small picture, but only when the normal picture
                // is set.
                if( dadosPerfil.user_picture_normal != null ) {
                    ImageUtil.displayImageBlurred( dadosPerfil.user_picture_small, imgBg );
                }

                // Missing name parts fall back to the session values on one's own profile,
                // otherwise to "", so the header never shows "null".
                if( !Utils.validateString( dadosPerfil.user_name ) ) {
                    if( username.equalsIgnoreCase(session.getUsername()) &&
                            Utils.validateString( session.getName() ) ) {
                        dadosPerfil.user_name = session.getName();
                    } else {
                        dadosPerfil.user_name = "";
                    }
                }
                if( !Utils.validateString( dadosPerfil.user_lastname ) ) {
                    if( username.equalsIgnoreCase(session.getUsername()) &&
                            Utils.validateString( session.getLastName() ) ) {
                        dadosPerfil.user_lastname = session.getLastName();
                    } else {
                        dadosPerfil.user_lastname = "";
                    }
                }
                txtNomePerfil.setText( dadosPerfil.user_name + " " + dadosPerfil.user_lastname );

                if( !Utils.validateString( dadosPerfil.user_location ) ) {
                    if( username.equalsIgnoreCase(session.getUsername()) &&
                            Utils.validateString( session.getLocation() ) ) {
                        dadosPerfil.user_location = session.getLocation();
                    } else {
                        // Without a location from the server or the session, the pin icon is
                        // hidden. Nothing here shows it again.
                        imgLocal.setVisibility( View.GONE );
                        dadosPerfil.user_location = "";
                    }
                }
                txtLocalPerfil.setText( dadosPerfil.user_location );

                // The filter buttons carry the counts from the profile, for example "12 " followed
                // by the btnQuero text.
                btnTodoPerfil.setText(dadosPerfil.user_todotasks + " "
                        + activity.getResources().getString(R.string.btnQuero));

                btnDonePerfil.setText( dadosPerfil.user_donetasks + " "
                        + activity.getResources().getString(R.string.btnFeito));

                // Shows the weekly xp, not the monthly one.
                txtPtsPerfil.setText( dadosPerfil.user_xp_week + " xp" );
            }

        };

        task.execute();
    }

    private void showLikeTask( final Button btnLike, ItensPerfil itens,
                               final TextView rowLikes, final String userName,
                               final String auth_token, final String taskid, final boolean liked ) {
        // Flips the like state on screen at once, then settles it from the result code. Known
        // error codes undo the optimistic change.
        LikeTask task = new LikeTask( this, userName, auth_token, taskid, liked ) {
            // Local count used for the optimistic display, starting from the stored items_likes.
            int	likes;

            protected void onPreExecute() {
                super.onPreExecute();

                // Example: 5 likes and not yet liked show 6 at once; unliking from 5 shows 4.
                likes = itens.items_likes;
                if( liked ) {
                    btnLike.setBackgroundResource(R.drawable.icone_curtido_inactive);
                    likes--;
                    rowLikes.setText( String.valueOf(
                            likes ) );
                } else {
                    btnLike.setBackgroundResource(R.drawable.icone_curtido);
                    likes++;
                    rowLikes.setText(String.valueOf(
                            likes ) );
                }

                // The button stays disabled until the result arrives, which blocks a second toggle
                // in flight.
                btnLike.setEnabled(false);

            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);

                Tracker easyTracker = EasyTracker.getInstance(TabPerfilMaterial.this);
                // Success codes update the row item itself, with 1011 for liked and 1012 for
                // unliked, counting from the stored items_likes rather than the local count.
                switch (TysdoServices.onlyCode(result)) {
                    case 1011:
                        btnLike.setBackgroundResource(R.drawable.icone_curtido);
                        itens.items_liked = true;
                        itens.items_likes = itens.items_likes + 1;
                        rowLikes.setText(String.valueOf(
                                itens.items_likes) );

                        easyTracker.set("&ec","Action");
                        easyTracker.set("&ea", "Liking a Wish");
                        easyTracker.set("&el", "Event (Profile[" + tagTrack + "]): Liking a Wish");
                        easyTracker.send(new HitBuilders.EventBuilder()
                                .setCategory("Action")
                                .setAction("Liking a Wish")
                                .setLabel("Event (Profile[" + tagTrack + "]): Liking a Wish")
                                .build());

                        Appboy.getInstance(TabPerfilMaterial.this).logCustomEvent("Event (Profile["+tagTrack+"]): Liking a Wish");
                        break;
                    case 1012:
                        btnLike.setBackgroundResource(R.drawable.icone_curtido_inactive);
                        itens.items_liked = false;
                        itens.items_likes = itens.items_likes - 1;
                        rowLikes.setText(String.valueOf(
                                itens.items_likes) );

                        easyTracker.set("&ec","Action");
                        easyTracker.set("&ea", "Removing Like From a Wish");
                        easyTracker.set("&el", "Event (Profile[" + tagTrack + "]): Removing Like From a Wish");
                        easyTracker.send(new HitBuilders.EventBuilder()
                                .setCategory("Action")
                                .setAction("Removing Like From a Wish")
                                .setLabel("Event (Profile[" + tagTrack + "]): Removing Like From a Wish")
                                .build());

                        Appboy.getInstance(TabPerfilMaterial.this).logCustomEvent("Event (Profile["+tagTrack+"]): Removing Like From a Wish");
                        break;
                    // Errors undo the optimistic step. Example: 5 likes, not liked, shows 6 and
                    // then goes back to 5 on code 2004.
                    case 2004:
                        Toast.makeText(getApplicationContext(),
                                getResources().getString(R.string.likeUsernameBlank),
                                Toast.LENGTH_SHORT).show();
                        if( !liked ) {
                            btnLike.setBackgroundResource(R.drawable.icone_curtido_inactive);
                            likes--;
                            rowLikes.setText( String.valueOf(
                                    likes ) );
                        } else {
                            btnLike.setBackgroundResource(R.drawable.icone_curtido);
                            likes++;
                            rowLikes.setText(String.valueOf(
                                    likes ) );
                        }
                        break;
                    case 2002:
                        Toast.makeText(getApplicationContext(),
                                getResources().getString(R.string.likeUserBlocked),
                                Toast.LENGTH_SHORT).show();
                        if( !liked ) {
                            btnLike.setBackgroundResource(R.drawable.icone_curtido_inactive);
                            likes--;
                            rowLikes.setText( String.valueOf(
                                    likes ) );
                        } else {
                            btnLike.setBackgroundResource(R.drawable.icone_curtido);
                            likes++;
                            rowLikes.setText(String.valueOf(
                                    likes ) );
                        }
                        break;
                    case 4001:
                        Toast.makeText(getApplicationContext(),
                                getResources().getString(R.string.likeTaskInexistente),
                                Toast.LENGTH_SHORT).show();
                        if( !liked ) {
                            btnLike.setBackgroundResource(R.drawable.icone_curtido_inactive);
                            likes--;
                            rowLikes.setText(String.valueOf(
                                    likes ) );
                        } else {
                            btnLike.setBackgroundResource(R.drawable.icone_curtido);
                            likes++;
                            rowLikes.setText( String.valueOf(
                                    likes ) );
                        }
                        break;
                    case 4002:
                        Toast.makeText( getApplicationContext(),
                                getResources().getString(R.string.likeTaskIdInvalid),
                                Toast.LENGTH_SHORT).show();
                        if( !liked ) {
                            btnLike.setBackgroundResource(R.drawable.icone_curtido_inactive);
                            likes--;
                            rowLikes.setText( String.valueOf(
                                    likes ) );
                        } else {
                            btnLike.setBackgroundResource(R.drawable.icone_curtido);
                            likes++;
                            rowLikes.setText(String.valueOf(
                                    likes ) );
                        }
                        break;
                }

                // Re-enabled for every code, including ones not listed, which leave the optimistic
                // display in place.
                btnLike.setEnabled( true );

            }
        };

        task.execute();
    }

    private void callActivityLikes(int position, ItensPerfil itens) {
        // Long press on like opens the likers list with parent "Perfil".
        Intent intent = new Intent(this,
                ActivityLikesMaterial.class);
        intent.putExtra("taskId", String.valueOf(itens.items_id));
        intent.putExtra("numLikes", String.valueOf(itens.items_likes));
        intent.putExtra("liked", itens.items_liked);
        intent.putExtra("pos", position);
        intent.putExtra("parent", "Perfil");
        intent.putExtra("username", itens.user_username);
        startActivity(intent);
    }

    private void showAddTask(final String userName, String idTask,
                             String number, String auth_token, String duration, String text, String location, String status, boolean markAsDone, String userstatus, String userstatusId, final RelativeLayout rlAdd, final RelativeLayout rlMark) {

        AddTask task = new AddTask( false, this, userName, idTask, number, auth_token, duration, text, location, status ) {

            // The buttons are disabled and the add area hidden at once. The mark area is hidden
            // only when marking done.
            protected void onPreExecute() {
                rlAdd.setEnabled(false);
                rlMark.setEnabled(false);
                rlAdd.setVisibility( View.GONE );
                if(markAsDone)
                    rlMark.setVisibility( View.GONE );
                super.onPreExecute();
            };

            protected void onPostExecute(final String result) {

                super.onPostExecute(result);

                rlAdd.setEnabled(true);
                rlMark.setEnabled(true);

                int codeStatus = TysdoServices.onlyCode(result);


                // Today as dd.MM.yyyy, taken from the ISO text of DateTime.toString, for the edit
                // request.
                DateTime now = new DateTime();

                String strNow = now.toString();
                String date = strNow.substring(8, 10) + "."
                        + strNow.substring(5, 7) + "."
                        + strNow.substring(0, 4);

                switch (codeStatus) {
                    case 1007:
                        if(markAsDone) {
                            showEditTask(auth_token,
                                    session.getUsername(),
                                    TysdoServices.onlyUsertaskId(result),
                                    status,
                                    date,
                                    text, location, rlAdd, rlMark);
                        } else {

                            Tracker easyTracker = EasyTracker.getInstance(TabPerfilMaterial.this);
                            easyTracker.set("&ec","Action");
                            easyTracker.set("&ea", "Cloned a Task (+ Button)");
                            easyTracker.set("&el", "Event (Profile[" + tagTrack + "]): Cloned a Task (+ Button)");
                            easyTracker.send(new HitBuilders.EventBuilder()
                                    .setCategory("Action")
                                    .setAction("Cloned a Task (+ Button)")
                                    .setLabel("Event (Profile[" + tagTrack + "]): Cloned a Task (+ Button)")
                                    .build());

                            Appboy.getInstance(TabPerfilMaterial.this).logCustomEvent("Event (Profile["+tagTrack+"]): Cloned a Task (+ Button)");

                            Utils.showAppMsg(TabPerfilMaterial.this,
                                    getResources().getString(R.string.msg_todo),
                                    R.color.todo,
                                    R.layout.sticky_todo);
                        }
                        break;
                    // On 4000 and 4001 the hidden areas come back so the user can try again.
                    case 4000:
                        rlAdd.setVisibility( View.VISIBLE );
                        if(markAsDone)
                            rlMark.setVisibility( View.VISIBLE );
                        Toast.makeText(TabPerfilMaterial.this,
                                getResources().getString( R.string.likeTaskInexistente ),
                                Toast.LENGTH_SHORT).show();
                        break;
                    case 4001:
                        rlAdd.setVisibility( View.VISIBLE );
                        if(markAsDone)
                            rlMark.setVisibility( View.VISIBLE );
                        Toast.makeText(TabPerfilMaterial.this,
                                getResources().getString( R.string.likeTaskIdInvalid ),
                                Toast.LENGTH_SHORT).show();
                        break;
                    // 4006 is handled by reusing the viewer's existing usertask id from
                    // getPerfilData. It edits to done when marking and the status is not already
                    // done; otherwise it shows the matching notice.
                    case 4006:
                        if(markAsDone && !userstatus.equalsIgnoreCase("done")) {
                            showEditTask(auth_token,
                                    session.getUsername(),
                                    userstatusId,
                                    status,
                                    date,
                                    text, location, rlAdd, rlMark);
                        } else {
                            if(userstatus.equalsIgnoreCase("todo")){
                                Utils.showAppMsg( TabPerfilMaterial.this, getResources().getString(R.string.marketJaAdd), R.color.todo, R.layout.sticky_todo);
                            }else if(userstatus.equalsIgnoreCase("done")){
                                Utils.showAppMsg( TabPerfilMaterial.this, getResources().getString(R.string.marketJaMark), R.color.done, R.layout.sticky_done);
                            }
                        }
                        break;
                    // 2015 signs the user out if still marked logged in, opens the first screen
                    // and finishes the tab host. When not logged in it only finishes the tab host.
                    case 2015:
                        if(session.getLogged()) {
                            session.setLogged(false);
                            session.userLoggOff();
                            Intent intent = new Intent(TabPerfilMaterial.this, ActivityInicial.class);
                            startActivity(intent);

                            ActivityTabHostMaterial.finishView();
                        } else {
                            ActivityTabHostMaterial.finishView();
                        }
                        break;
                }
            }
        };

        task.execute();
    }



    // Changes a usertask's status and date. Only code 1008 counts as success; any other code
    // restores both quick-action areas.
    private void showEditTask(String auth_token, String userName,
                              String idTask, final String status, final String date, final String text, final String location, final RelativeLayout rlAdd, final RelativeLayout rlMark) {

        EditTask task = new EditTask(this, auth_token, userName, idTask, status, date, text, location, false){
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The quick-action areas are disabled only while the edit runs; their visibility
                // was already changed by showAddTask.
                rlAdd.setEnabled(false);
                rlMark.setEnabled(false);
            }

            @Override
            protected void onPostExecute(final String result) {
                super.onPostExecute(result);
                rlAdd.setEnabled(true);
                rlMark.setEnabled(true);

                AppLogUtil.i("JSON_DETAIL", result);
                int codeStatus = TysdoServices.onlyCode(result);

                switch (codeStatus) {
                    // Success logs both a plain "Mark as Done" event and the labelled event, and
                    // shows the done notice.
                    case 1008:
                        Appboy.getInstance(TabPerfilMaterial.this).logCustomEvent("Mark as Done");

                        Utils.showAppMsg(TabPerfilMaterial.this,
                                getResources().getString(R.string.msg_done),
                                R.color.done,
                                R.layout.sticky_done);

                        Tracker easyTracker = EasyTracker.getInstance(TabPerfilMaterial.this);

                        easyTracker.set("&ec","Action");
                        easyTracker.set("&ea", "Cloned a Task (v Button)");
                        easyTracker.set("&el", "Event (Profile[" + tagTrack + "]): Cloned a Task (v Button)");
                        easyTracker.send(new HitBuilders.EventBuilder()
                                .setCategory("Action")
                                .setAction("Cloned a Task (v Button)")
                                .setLabel("Event (Profile[" + tagTrack + "]): Cloned a Task (v Button)")
                                .build());

                        Appboy.getInstance(TabPerfilMaterial.this).logCustomEvent("Event (Profile["+tagTrack+"]): Cloned a Task (v Button)");
                        break;
                    // Any other code, including 0, brings the quick actions back and logs the raw
                    // result.
                    default:
                        rlAdd.setVisibility( View.VISIBLE );
                        rlMark.setVisibility( View.VISIBLE );
                        AppLogUtil.i("devlog", "deu erro " + result);
                        break;
                }
            }

        };

        task.execute();
    }

    // Hides the five incentive images, run once per newly inflated row.
    private void hiddenIncentive(ListDreamViewHolder holder) {
        Utils.visibleView(holder.imgMais1, false);
        Utils.visibleView(holder.imgMais2, false);
        Utils.visibleView(holder.imgMais3, false);
        Utils.visibleView(holder.imgMais4, false);
        Utils.visibleView(holder.imgMais5, false);
    }

    // Pull refresh: with the right drawer closed it reloads the tasks and the header; with it open
    // it reloads the notifications.
    @Override
    public void onRefreshStarted(View view) {


        if(!mDrawerLayout.isDrawerOpen(mRightDrawerView)) {
            // The task list is cleared and offset reset before onScrollNext, so the first page
            // replaces the old rows.
            demoListAdapter.clearEntries();
            // A new session object is built from the tab host's activity, so a changed token or
            // user is picked up.
            session = new TysdoSession(ActivityTabHostMaterial.activity);
            offset = 0;
            demoListAdapter.onScrollNext();
            // Reruns the user info task on the same header view; its onPostExecute ends the pull
            // refresh.
            header = layoutDadosPerfil();

            // The spinner is hidden right after the page task's onPreExecute showed it, so the
            // pull indicator alone shows progress.
            loadingLayout.setVisibility( View.GONE );
        }else{
            // Resetting the start index and clearing entries makes the next notification load
            // start again from index 0.
            offSetNotification = 0;
            firstTimeNotification = true;
            notificationsAdapter.clearEntries();
            notificationsAdapter.onScrollNext();
            notificationLoadingLayout.setVisibility(View.GONE);
        }
    }

}
