/*
 * Shows one task in detail. It gets the task from a deep-link URI or from intent extras, fetches
 * its JSON through DetailTask and parses it into TaskDetailData. From that it fills the photo,
 * status flag, counts, description, location and a paged preview of comments; market tasks skip
 * the fetch and are filled from extras alone. Buttons start the likes, comments, incentives, edit,
 * delete, report and share flows. The like, add and delete requests run as async tasks whose
 * result codes update this view and the list adapter of the calling tab, chosen by the static
 * parent string and position. The order initViews, initVariables, configureViews, then puttingData
 * or puttingDataMarket must hold, because each step uses fields set by the one before.
 */
package br.com.vallavel.tysdo.activities;

import br.com.vallavel.tysdo.constants.ConstantsTysdo;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.PopupMenu;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import br.com.lorvinia.tysdo.controls.ControlMarkers;
import br.com.vallavel.tysdo.LoginWithFacebook;
import br.com.vallavel.tysdo.R;
import br.com.vallavel.tysdo.TysdoServices;
import br.com.vallavel.tysdo.TysdoSession;
import br.com.vallavel.tysdo.app.TysdoApplication;
import br.com.vallavel.tysdo.fragments.TabMural;
import br.com.vallavel.tysdo.fragments.TabPerfilUser;
import br.com.vallavel.tysdo.itens.ItensComments;
import br.com.vallavel.tysdo.listadapters.ListAdapterComments;
import br.com.vallavel.tysdo.models.TaskDetailData;
import br.com.vallavel.tysdo.models.User;
import br.com.vallavel.tysdo.tasks.AddTask;
import br.com.vallavel.tysdo.tasks.DeleteTaskTask;
import br.com.vallavel.tysdo.tasks.DetailTask;
import br.com.vallavel.tysdo.tasks.LikeTask;
import br.com.vallavel.tysdo.utils.AppLogUtil;
import br.com.vallavel.tysdo.utils.ParserUtil;
import br.com.vallavel.tysdo.utils.Utils;

import ca.weixiao.widget.InfiniteScrollListView;

import com.appboy.Appboy;
import com.appboy.ui.slideups.AppboySlideupManager;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.SessionDefaultAudience;
import com.facebook.widget.WebDialog;
import com.facebook.widget.WebDialog.OnCompleteListener;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.google.android.gms.analytics.HitBuilders;
import com.vallavel.framework.utils.ImageUtil;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.joda.time.DateTime;
import org.joda.time.Duration;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * setDataInfo builds SimpleDateFormat instances without a Locale, and this annotation silences the
 * lint warning about that for the whole class.
 */
@SuppressLint("SimpleDateFormat")
public class ActivityDetailTask extends ActivityBase  {

    public static final String JSON_DETAIL = "json_detail";

    /**
     * Log tag passed to AppLogUtil when setMarkerText fails.
     */
    private static final String tag = ActivityDetailTask.class.getCanonicalName();

    /**
     * Raw response string from DetailTask. It is kept after parsing, and parsing is skipped when
     * it is null or empty.
     */
    private String json;

    /**
     * Parsed task detail, null until DetailTask returns and normally null on the market path. Some
     * methods null-check it, but the share, edit, likes, comments and incentives handlers
     * dereference it directly, so they depend on a loaded item.
     */
    public TaskDetailData item;

    private ProgressBar progress;

    private ImageView icIncentives,
                      photoDetail,
                      imgIncentives,
                      imgFlag,
                      imgPhotoComment1,
                      imgPhotoComment2;

    private Button btnLike ;

    private TextView titleTask,
                     locationTask,
                     dateDurationTask,
                     incentives,
                     txtlikes,
                     comments,
                     descriptionTask,
                     countIncentives,
                     countLikes,
                     countComments,
                     btComment,
                     btAllComments,
                     txtIncentivesLabel,
                     rowTimeComment1,
                     txtTextComment1,
                     rowTimeComment2,
                     txtTextComment2,
                     txtIncentivesSuffix;

    private ProgressBar progressUserComment1,
                        progressUserComment2;

    private RelativeLayout btLikes,
                           btIncentives,
                           btComments,
                           incentiveContainer,
                           likeContainer,
                           commentContainer,
                           descContainer,
                           locationContainer,
                           dateContainer,
                           comment1Container,
                           comment2Container,
                           comment1line,
                           btnEdit,
                           btnShare,
                           btnMarkAsDone,
                           btnReport,
                           btnDel,
                           btnAdd,
                           line;

    private ImageButton btShareFB,
                        btShareEmail;

    private LinearLayout containerData;
    private RelativeLayout rlShare;

    private ScrollView rlParent;

    /**
     * Picasso holds only weak references to a Target, so each pending target is kept here until
     * onBitmapLoaded or onBitmapFailed removes it. Without this list the target could be
     * garbage-collected before its callback runs.
     */
    private ArrayList<Target> targetList = new ArrayList<Target>();

    private String categoria;

    private String image,
                   title,
                   desc,
                   desc_html,
                   localization,
                   duration,
                   dificuldade;

    /**
     * Set only when the extras carry MarketTask=true. It sends loadData and showDetailTask to
     * puttingDataMarket, makes checkUserEditTask return false and picks the market branches in
     * setActionBarIcons and showMarkAsDoneEditScreen.
     */
    private boolean market;
    /**
     * Points to the most recently created instance. The photo click listeners use it as the
     * Context, and finishDetail uses it so other screens can close this one.
     */
    private static ActivityBase activity;

    /**
     * Marker helper built in initVariables from the activity context. The comment rows use it
     * through setMarkers, while setMarkerText uses controlMakers, which onCreate builds from the
     * application context.
     */
    private ControlMarkers controlMarkers;

    /**
     * Scratch buffer for one page of comments. getCommentsData fills it on the background thread,
     * the paging task copies it into its result and then clears it.
     */
    public ArrayList<ItensComments> array_ItensComments;

    public  ListAdapterComments demoListAdapter;

    private InfiniteScrollListView demoListView;

    private LoginWithFacebook fbLogin;

    private TysdoSession session;

    private Target target;

    /**
     * Comment page size. It serves as the request's limit and as the step by which offSet
     * advances. setAdapters lowers it to 2 before the first request, so the screen pulls two
     * comments per page.
     */
    public int SEVER_SIDE_BATCH_SIZE = 20;


    /**
     * Identifiers for the add, like, delete and report requests. They come from extras or the deep
     * link, and showDetailTask refreshes number, duration, text and location from the parsed task.
     */
    private String strIdTask = "",
                   strNumber = "",
                   strUser = "",
                   strLocation = "",
                   strDuration = "",
                   strText = "";

    /**
     * Date or duration text that the edit and mark-as-done flows pass on as "duracao".
     * setDataInfo, puttingData and puttingDataMarket each set it in different cases.
     */
    private String dateText = "";
    /**
     * Comment paging offset. initVariables resets it to 0 and getCommentsData advances it.
     */
    private int offSet = 0;
    /**
     * The confirmed like state. Only the success codes in showLikeTask and the value loaded in
     * puttingData change it.
     */
    private boolean liked = false;
    /**
     * The like count shown on screen. checkLiked changes it before the server answers, and
     * restoreLiked resets it from numLikes.
     */
    private int likes = 0;
    /**
     * Name of the screen that opened this one, such as "Mural", "Perfil", "PerfilUser" or
     * "Notification". It chooses which tab adapter receives edits, likes and removals. Because it
     * is static, each new detail screen overwrites it.
     */
    public static String parent;
    /**
     * Server-confirmed like count kept as a string. It is parsed whenever the shown count must be
     * rebuilt, and it changes only on like success codes.
     */
    private String numLikes ="";
    /**
     * Set by the Picasso target callbacks. The 15-second timer in loadImage reads it to decide
     * whether to cancel the request and show the reload button.
     */
    private boolean finished = false;
    /**
     * Last image URL shown by puttingData. updateAdapters prefers it over the current getImageURL
     * result when updating the caller's row.
     */
    public static String newPhoto;
    private boolean mRefreshData = false;
    private Button btnReloadDetail;

    /**
     * Index of this task in the caller's list, read from the "pos" extra. Every adapter update and
     * removal targets this index.
     */
    private int position;

    /**
     * Created in configureViews and used by the share task in showPopupMenu, so configureViews
     * must have run before the share menu opens.
     */
    ProgressDialog progressDialog;
    /**
     * Confirmation dialog for deleting the task. Both of its buttons dismiss it through this
     * field.
     */
    private AlertDialog dialog_Erro;
    private ControlMarkers controlMakers;


    @Override
    public void onStop() {
        super.onStop();
        // Closes the Appboy session that onStart opens, keeping the open and close calls paired
        // across the activity's visible lifetime.
        Appboy.getInstance(this).closeSession(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        boolean newSession = Appboy.getInstance(this).openSession(this);
        Tracker easyTracker = EasyTracker.getInstance(this);

        // Sets the screen-name field on the tracker before the app-view hit is sent, so the hit is
        // reported under this screen.
        easyTracker.set("&cd", "Screen: Task View");
        easyTracker.send(MapBuilder
                        .createAppView()
                        .build()
        );
        // The refresh flag is set only when the openSession call above returns true. onResume
        // consumes it once.
        if( newSession) {
            mRefreshData = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the task is fetched again each time the user comes back to this
        // screen, for example after editing it.
        loadData();
        // btnReloadDetail is bound in initViews, which loadData does not reach when offline or
        // without data, so it may still be null here.
        if (btnReloadDetail != null) {
            btnReloadDetail.setVisibility(View.GONE);
        }

        // Registers for in-app slideups while visible. onPause unregisters, and the two calls must
        // stay balanced.
        AppboySlideupManager.getInstance().registerSlideupManager(this);

        if(mRefreshData) {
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
        // Shows only the custom view in the action bar and replaces it with the actionbar_detail
        // layout.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.actionbar_detail);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_task);

        session = new TysdoSession(this);

        // Logs the view event once per creation, apart from the analytics screen hit sent in
        // onStart.
        Appboy.getInstance(this).logCustomEvent("Task View");

        // A URI means the screen came from a deep link. Otherwise only the username is read here,
        // because loadData reads the full set of extras on each resume.
        Uri data = getIntent().getData();
        if (data != null) {

            loadExternalData(data);

        } else if (getIntent() != null && getIntent().getExtras() != null ) {

            strUser  = getIntent().getExtras().getString("username");
        }



        System.out.println("strUser " +strUser);



        // Stores this instance for finishDetail and the photo listeners. A later detail screen
        // replaces it.
        activity = this;
        // Follower data is requested here so that markers in the title and description can be
        // resolved. Data loading itself waits for onResume.
        controlMakers = new ControlMarkers(getApplicationContext(),session);
        controlMakers.setFollowers();
    }

    /**
     * Reads the owner from path segment 2 and the task id from the last segment. For a path
     * /en/tasks/someuser/T42x the segments are [en, tasks, someuser, T42x], giving strUser
     * "someuser" and id "42". Any exception, such as fewer than three segments, is caught, and the
     * fields keep their previous values.
     */
    private void loadExternalData(Uri data) {
        try {

            List<String> params = data.getPathSegments();
            strUser = params.get(2);
            String ultimo = params.get(params.size()-1);
            System.out.println("external url data "+data);

            // Last path segment: optional type letter followed by the task id
            String expresion_regular = "^([TFY]?)(\\d+)(.*)$";
            String id = "0";
            Pattern r = Pattern.compile(expresion_regular);
            Matcher m = r.matcher(ultimo);
            // The pattern allows one leading T, F or Y, then takes the first run of digits as
            // group 2 and ignores the rest. With no digits the id stays "0".
            if (m.find( )) {
                id = m.group(2);
                System.out.println("external url id " +id);
            }
            strIdTask = id;
            // "Notification" matches no tab name in updateAdapters, so tasks opened from a link
            // never update a tab list.
            parent = "Notification";

            System.out.println("strUser: "+strUser + "  strIdTask: "+strIdTask);

        }catch(Exception e){

        }
    }


    /**
     * Does nothing if the layout has no comment list. Otherwise it loads further pages when the
     * list is scrolled to the bottom, lowers the batch to 2, and calls onScrollNext once to fetch
     * the first page at once.
     */
    private void setAdapters() {
        if (demoListView != null) {
            demoListView.setLoadingMode(InfiniteScrollListView.LoadingMode.SCROLL_TO_BOTTOM);
            demoListView.setAdapter(demoListAdapter);
            SEVER_SIDE_BATCH_SIZE = 2;
            demoListAdapter.onScrollNext();
        }
    }


    /**
     * Fills one of the two preview comment slots and reveals it together with the "all comments"
     * link. The age label uses days when at least one day old, hours when at least one hour old,
     * and minutes otherwise.
     */
    public void  putCommentData (ItensComments itens,ImageView imgPhoto,ProgressBar progressUser,TextView  rowTime, TextView txtText,RelativeLayout container){

        container.setVisibility(View.VISIBLE);
        btAllComments.setVisibility(View.VISIBLE);

        ImageUtil.loadUrlCircularImage(this,itens.user_picture_normal,itens.user_picture_small, "640",imgPhoto,progressUser);
        // Joda parses the created_at string as an ISO instant. The Duration up to now gives the
        // age: 90 minutes gives standardDays 0 and standardHours 1, so the label is "1h"; 25 hours
        // gives "1d".
        DateTime today = new DateTime(itens.items_created_at);
        DateTime now = new DateTime();
        Duration  duration = new Duration(today, now);

        setMarkers(controlMarkers,itens,txtText);

        if (duration.getStandardDays() < 1) {

            if (duration.getStandardHours() < 1) {
                rowTime.setText(duration.getStandardMinutes() + "m");

            } else {
                rowTime.setText(duration.getStandardHours() + "h");
            }
        } else {
            rowTime.setText(duration.getStandardDays() + "d");
        }

    }

    /**
     * Binds every view field. It must run before configureViews, changeViewStatus or any putting
     * method, which is why showDetailTask calls it first and the market path calls it before the
     * others.
     */
    protected void initViews() {

            photoDetail         = (ImageView) findViewById(R.id.img_photo_detail);
            imgFlag             = (ImageView) findViewById(R.id.img_flag);
            titleTask           = (TextView) findViewById(R.id.txt_detail_task);
            locationTask        = (TextView) findViewById(R.id.txt_location_task);
            dateDurationTask    = (TextView) findViewById(R.id.txt_date_duration);
            incentives          = (TextView) findViewById(R.id.txt_incentives);
            txtlikes            = (TextView) findViewById(R.id.txt_likes);
            comments            = (TextView) findViewById(R.id.txt_comments);
            descriptionTask     = (TextView) findViewById(R.id.txt_description_task);
            btIncentives        = (RelativeLayout) findViewById(R.id.bt_show_incentives);
            countIncentives     = (TextView) findViewById(R.id.count_incentives);
            btLikes             = (RelativeLayout) findViewById(R.id.bt_show_likes);
            countLikes          = (TextView) findViewById(R.id.count_likes);
            btnLike             = (Button) findViewById(R.id.btnLike);
            btComments          = (RelativeLayout) findViewById(R.id.bt_show_comments);
            countComments       = (TextView) findViewById(R.id.count_comments);
            btComment           = (TextView) findViewById(R.id.bt_comment);
            btAllComments       = (TextView) findViewById(R.id.txt_all_comments);
            btShareFB           = (ImageButton) findViewById(R.id.btnCompartilharFacebook);
            btShareEmail        = (ImageButton) findViewById(R.id.btnCompartilharEmail);
            rlShare             = (RelativeLayout) findViewById(R.id.layoutCompartilhar);
            btnDel              = (RelativeLayout) findViewById(R.id.btnDel);
            btnShare            = (RelativeLayout) findViewById(R.id.btnShare);
            btnEdit             = (RelativeLayout) findViewById(R.id.btnEdit);
            btnReport           = (RelativeLayout) findViewById(R.id.btnReport);
            btnMarkAsDone       = (RelativeLayout) findViewById(R.id.btnMarkAsDone);
            btnAdd              = (RelativeLayout) findViewById(R.id.btnAdd);
            progress            = (ProgressBar) findViewById(R.id.progress);
            descContainer       = (RelativeLayout) findViewById(R.id.container_data_location);
            dateContainer       = (RelativeLayout) findViewById(R.id.date_container);
            incentiveContainer  = (RelativeLayout) findViewById(R.id.incentive_container);
            likeContainer       = (RelativeLayout) findViewById(R.id.likes_container);
            commentContainer    = (RelativeLayout) findViewById(R.id.comments_container);
            locationContainer   = (RelativeLayout) findViewById(R.id.location_container);
            containerData       = (LinearLayout) findViewById(R.id.container_data);
            icIncentives        = (ImageView) findViewById(R.id.ic_incentive);
            txtIncentivesLabel  = (TextView) findViewById(R.id.txt_count_incentives);
            txtIncentivesSuffix = (TextView) findViewById(R.id.counts);
            imgIncentives       = (ImageView) findViewById(R.id.img_incentivos);
            demoListView        = (InfiniteScrollListView) findViewById(R.id.commentList);
            progressUserComment1 = (ProgressBar)findViewById(R.id.comment_1_progressUserPhoto);
            imgPhotoComment1    = (ImageView) findViewById(R.id.comment_1_imgPhotoComments);
            rowTimeComment1     = (TextView) findViewById(R.id.comment_1_txtCommentDate);
            txtTextComment1     = (TextView) findViewById(R.id.comment_1_txtCommentText);
            progressUserComment2 = (ProgressBar)findViewById(R.id.comment_2_progressUserPhoto);
            imgPhotoComment2    = (ImageView) findViewById(R.id.comment_2_imgPhotoComments);
            rowTimeComment2     = (TextView) findViewById(R.id.comment_2_txtCommentDate);
            txtTextComment2     = (TextView) findViewById(R.id.comment_2_txtCommentText);
            comment1Container   = (RelativeLayout) findViewById(R.id.comment_1_container);
            comment2Container   = (RelativeLayout) findViewById(R.id.comment_2_container);
            comment1line        = (RelativeLayout) findViewById(R.id.comment_1_line);
            line                = (RelativeLayout) findViewById(R.id.line_divisor1);
            rlParent            = (ScrollView) findViewById(R.id.rlParent);
            btnReloadDetail     = (Button) findViewById(R.id.reload);

    }

    /**
     * Creates the share progress dialog and attaches all click handlers; it needs initViews to
     * have run. With an item, it shows the task duration when a status is present and links the
     * photo to the full-screen viewer.
     */
    protected void configureViews() {

        progressDialog = new ProgressDialog(ActivityDetailTask.this);

        if (item != null) {

            try {
                if (item.getUserTask().getStatus() != null) {
                    // A duration failing Utils.validateString shows the "not determined" text.
                    // Otherwise the duration is read as seconds and formatted by getDurationTime.
                    if (!Utils.validateString(item.getUserTask().getTask().getDuration())) {
                        dateDurationTask.setText(getResources().getString(R.string.task_duration_not_determinated));
                    }  else {
                        dateDurationTask.setText(getDurationTime(item.getUserTask().getTask().getDuration()));
                    }
                }
            } catch (Exception e) {
                // Any exception while reading the item, for example a null user task or task,
                // closes the screen.
                finish();
            }

            photoDetail.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    // An empty URL means getImageURL found no image or failed, and then the tap
                    // does nothing.
                    String url = getImageURL();

                    if (!url.equalsIgnoreCase("")) {
                        Intent intent = new Intent(ActivityDetailTask.activity, ActivityPerfilImageMaterial.class);
                        intent.putExtra("photoUrl", url);
                        ActivityDetailTask.activity.startActivity(intent);
                    }
                }
            });

        } else {
            // The market path has no item, so the photo opens the image URL taken from the extras,
            // without an empty check.
            photoDetail.setOnClickListener(new OnClickListener() {
               public void onClick(View v) {
                        String url = image;
                        Intent intent = new Intent(ActivityDetailTask.activity, ActivityPerfilImageMaterial.class);
                        intent.putExtra("photoUrl", url);
                        ActivityDetailTask.activity.startActivity(intent);
               }
            });

        }

        btLikes.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                showScreenLikes();
            }
        });

        countLikes.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                showScreenLikes();
            }
        });

        btnLike.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {

                // The like request runs only when online; otherwise the shared no-internet dialog
                // appears and the count is left alone.
                if (TysdoServices.isOnline(getApplicationContext())) {

                    showLikeTask(btnLike,countLikes, strUser, session.getToken(), strIdTask);

                } else {
                    TysdoServices.callInternetDialog(ActivityDetailTask.this);
                }
            }
        });

        btComments.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {

                // false opens the comments screen without the keyboard. Only btComment passes
                // true, to start typing at once.
                showScreenComments(false);
            }
        });

        countComments.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {

                showScreenComments(false);
            }
        });

        btComment.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {

                showScreenComments(true);
            }
        });

        btAllComments.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {

                showScreenComments(false);
            }
        });

        btShareFB.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {

                if (item != null) {
                    // shareOnFacebook returns true only when there is no open Facebook session.
                    // The login helper then runs, and its success callback calls shareOnFacebook
                    // again.
                    boolean needLogin = shareOnFacebook();

                    if (needLogin) {
                        fbLogin.loginWithFacebook();
                    }

                } else {
                    Utils.showAppMsg(ActivityDetailTask.this, getResources().getString(R.string.createError),
                                                              R.color.red_like,R.layout.sticky);
                }
            }
        });

        btShareEmail.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {

                String language = "";

                // Any default language code containing "pt" selects the Portuguese link path;
                // every other language uses "en".
                if (Locale.getDefault().getLanguage().contains("pt")) {
                    language = "pt";
                } else {
                    language = "en";
                }

                String name = "";

                // Builds the sender's display name: the username when the first name is empty, the
                // first name alone when the last name is empty, and both names otherwise.
                if (session.getName().equalsIgnoreCase("")) {
                    name = session.getUsername();
                } else if (session.getLastName().equalsIgnoreCase("")) {
                    name = session.getName();
                } else {
                    name = session.getName() + " " + session.getLastName();
                }

                // The web link has the form appLink/lang/tasks/owner/userTaskId, for example
                // appLink/en/tasks/someuser/123, which is the path shape loadExternalData reads
                // back.
                String link = getResources().getString(R.string.txtTysdoAppLink) + "/" + language + "/tasks/" + item.getUser().getUserName() + "/" + item.getUserTask().getId();

                final Intent i = new Intent(Intent.ACTION_SEND);

                // The message/rfc822 type limits the chooser to mail-capable apps. When none
                // exists, ActivityNotFoundException leads to the toast below.
                i.setType("message/rfc822");
                i.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.txtShareMessage));
                i.putExtra(Intent.EXTRA_TEXT, name + " " + getResources().getString(R.string.txtShareEmail) + " ''" + item.getUserTask().getTask().getTitle() + "'' " + getResources().getString(R.string.txtShareEmailDe) + " @" + item.getUser().getUserName() + "\n\n" + getResources().getString(R.string.txtShareMessage) + ":\n" + link);
                try {
                    ActivityDetailTask.this.startActivity(Intent.createChooser(i, "Send mail..."));

                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(ActivityDetailTask.this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
                }

            }
        });

        btnDel.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {

                // Nothing is deleted here. The confirmation dialog starts the request only when
                // the user answers yes.
                callSairDialog(strUser,strIdTask);

            }
        });

        btnShare.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {

               showPopupMenu(v);

            }
        });


        btnEdit.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {

                Intent intent = new Intent(ActivityDetailTask.this, ActivityEditarDesejoMaterial.class);
                // get(0) needs the task to have at least one category. dateText carries whatever
                // setDataInfo or puttingData last put there.
                intent.putExtra("categoria", item.getUserTask().getTask().getCategories().get(0).getTitle());
                intent.putExtra("titulo", item.getUserTask().getTask().getTitle());
                intent.putExtra("desc", item.getUserTask().getText());
                intent.putExtra("duracao", dateText);
                intent.putExtra("dif", item.getUserTask().getTask().getDifficulty());
                intent.putExtra("position", position);

                // The location extra is added only when non-empty, so the edit screen can tell
                // whether a location exists.
                if (item.getUserTask().getLocation() != null && !TextUtils.isEmpty(item.getUserTask().getLocation())) {
                    intent.putExtra("localizacao", item.getUserTask().getLocation());
                }
                String url = getImageURL();
                intent.putExtra("photo", url);
                intent.putExtra("status",item.getUserTask().getStatus());
                intent.putExtra("marcarFeito", false);
                intent.putExtra("username", item.getUser().getUserName());
                intent.putExtra("idTask", item.getUserTask().getId());
                intent.putExtra("number", item.getUserTask().getTask().getNumber());

                startActivity(intent);
            }
        });

        btnReport.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {


                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("message/rfc822");
                i.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@app.example"});
                i.putExtra(Intent.EXTRA_SUBJECT, ActivityDetailTask.this.getResources().getString(R.string.emailDenunciaSubject));

                String body = ActivityDetailTask.this.getResources().getString(R.string.emailDenunciaBody);

                // The report template has {x} and {criador} placeholders, filled with the task id
                // and the owner's username.
                body = body.replace("{x}",strIdTask);
                body = body.replace("{criador}",strUser);
                i.putExtra(Intent.EXTRA_TEXT, body);


                try {
                    ActivityDetailTask.this.startActivity(Intent.createChooser(i, "Send mail..."));
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(ActivityDetailTask.this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        btnMarkAsDone.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {

                if (TysdoServices.isOnline(getApplicationContext())) {

                    showAddTask( session.getUsername(),
                                 String.valueOf(strIdTask),
                                 String.valueOf(strNumber),
                                 session.getToken(), strDuration, strText, strLocation,"done");
                } else {
                    TysdoServices.callInternetDialog(ActivityDetailTask.this);
                }
            }
        });

        btnAdd.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {

                if (TysdoServices.isOnline(getApplicationContext())) {
                    showAddTask(session.getUsername(),
                            String.valueOf(strIdTask),
                            String.valueOf(strNumber),
                            session.getToken(), strDuration, strText, strLocation,"todo");

                } else {
                    TysdoServices.callInternetDialog(ActivityDetailTask.this);
                }
            }
        });

        btIncentives.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                    Intent intent = new Intent(ActivityDetailTask.this, ActivityIncentivesMaterial.class);
                    intent.putExtra("username", strUser);
                    intent.putExtra("taskId", strIdTask);
                    // The incentive count goes as a string and the liked flag as a boolean.
                    // "Detail" tells the incentives screen that it was opened from here.
                    intent.putExtra("numInc", String.valueOf(item.getUserTask().getIncentives()));
                    intent.putExtra("liked", item.getUserTask().getLiked());
                    intent.putExtra("pos", position);
                    intent.putExtra("parent", "Detail");
                    startActivity(intent);
            }
        });
    }

    /**
     * Resets comment paging and builds the comments adapter, whose page listener fetches pages and
     * whose view callback binds rows, plus the Facebook login helper. showDetailTask calls it
     * after each fetch, so each reload starts paging again from offset 0.
     */
    protected void initVariables() {

         offSet = 0;
         array_ItensComments = new ArrayList<ItensComments>();
         controlMarkers = new ControlMarkers(ActivityDetailTask.this,session);
         controlMarkers.setFollowers();



            demoListAdapter = new ListAdapterComments(ActivityDetailTask.this,
                    new ListAdapterComments.NewPageListener() {

                        @Override
                        public void onScrollNext() {
                            // A task with zero comments never makes a request, so the list stays
                            // empty and the preview slots stay hidden.
                            if (item.getUserTask().getComments() > 0) {
                                if (TysdoServices.isOnline(ActivityDetailTask.this)) {
                                    AsyncTask<Void, Void, List<ItensComments>> dummyTask = new AsyncTask<Void, Void, List<ItensComments>>() {
                                        @Override
                                        protected void onPreExecute() {
                                            // Locks the adapter for the duration of the request.
                                            // Each path below then ends with either notifyHasMore
                                            // or notifyEndOfList.
                                            demoListAdapter.lock();
                                        }

                                        @Override
                                        protected List<ItensComments> doInBackground(Void... params) {
                                            List<ItensComments> result = new ArrayList<ItensComments>();

                                            // The request runs on the background thread. With the
                                            // batch lowered to 2 and offSet at 4, the query
                                            // carries limit=2&offset=4. getRequest leaves the
                                            // response in TysdoServices.aux, which getCommentsData
                                            // parses into the shared buffer.
                                            String url = ConstantsTysdo.URL + "/comments/"+item.getUserTask().getId()+"/list.json?limit=" + SEVER_SIDE_BATCH_SIZE + "&offset=" + String.valueOf(offSet) + "&usertaskID="+item.getUserTask().getId();
                                            TysdoServices.getRequest(url);
                                            getCommentsData(TysdoServices.aux);

                                            // Copies at most one batch from the buffer and then
                                            // clears it, so comments from this page do not carry
                                            // over into the next one.
                                            for (int i = 0;
                                                 i < SEVER_SIDE_BATCH_SIZE && array_ItensComments.size() > 0 && i < array_ItensComments.size();
                                                 i++) {
                                                result.add(array_ItensComments.get(i));
                                            }

                                            array_ItensComments.clear();

                                            return result;
                                        }

                                        @Override
                                        protected void onPostExecute(List<ItensComments> result) {
                                            if (!isCancelled() && result != null && !result.isEmpty()) {

                                                demoListAdapter.addEntriesToBottom(result);
                                                // A short page marks the end. With a batch of 2, one
                                                // returned comment ends the list, while two allow
                                                // another fetch on the next scroll to the bottom.
                                                if (result.size() < SEVER_SIDE_BATCH_SIZE) {
                                                    demoListAdapter.notifyEndOfList();

                                                } else {
                                                    demoListAdapter.notifyHasMore();

                                                }
                                                // The first two adapter entries fill the preview
                                                // slots. If the second cannot be filled, for example
                                                // when there is only one comment, the catch hides
                                                // the line under the first preview.
                                                try {
                                                    ItensComments itens = (ItensComments)demoListAdapter.getItem(0);
                                                    putCommentData(itens,imgPhotoComment1,progressUserComment1,rowTimeComment1,txtTextComment1,comment1Container);

                                                }catch (Exception e){

                                                }
                                                try {
                                                    ItensComments itens = (ItensComments)demoListAdapter.getItem(1);
                                                    putCommentData(itens,imgPhotoComment2,progressUserComment2,rowTimeComment2,txtTextComment2,comment2Container);

                                                }catch (Exception e){
                                                    comment1line.setVisibility(View.GONE);

                                                }

                                            }else{
                                                // An empty or null page also ends the list, so the
                                                // adapter stops asking for more.
                                                demoListAdapter.notifyEndOfList();
                                            }
                                        }

                                        @Override
                                        protected void onCancelled() {
                                            // A cancelled fetch ends the list as well, so the
                                            // adapter does not wait for data that will never
                                            // arrive.
                                            demoListAdapter.notifyEndOfList();

                                        }
                                    };
                                    dummyTask.execute();

                                } else {
                                    TysdoServices.callInternetDialog(ActivityDetailTask.this);
                                }
                            }
                        }

                        @Override
                        public View getInfiniteScrollListView(int position, final View convertView, final ViewGroup parent) {
                            final ActivityDetailTask.ViewHolder holder;

                            LayoutInflater layoutInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                            View view;
                            if (convertView == null) {
                                view = layoutInflater.inflate(R.layout.item_comments, null);
                                holder = new ActivityDetailTask.ViewHolder();
                                initViewHolderViews(holder, view);
                                view.setTag(holder);
                            } else {
                                view   = convertView;
                                holder = (ActivityDetailTask.ViewHolder)view.getTag();
                            }

                            defineLayout(view, position, holder);

                            // Only logs the row height for debugging and does not change the
                            // layout.
                            if (view.getLayoutParams() != null) {

                                String s =  String.valueOf(view.getLayoutParams().height);
                                Log.d("dev",s+" hei");

                            }

                            return view;
                        }
                    });


        fbLogin = new LoginWithFacebook(ActivityDetailTask.this, new LoginWithFacebook.LoginWithFacebookListener() {

            @Override
            public void afterLoginSuccess() {

                // After a successful login the share is tried again, which may now ask for publish
                // permission or open the feed dialog.
                shareOnFacebook();
            }

            @Override
            public void afterLoginError() {

                Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_Erro), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void setActionBarIcons(TaskDetailData item) {
        if (market) {

            btnMarkAsDone.setVisibility(View.VISIBLE);
            btnAdd.setVisibility(View.VISIBLE);

        } else if (checkUserEditTask()) {

            btnDel.setVisibility(View.VISIBLE);
            btnShare.setVisibility(View.VISIBLE);
            btnEdit.setVisibility(View.VISIBLE);

            if (validateItem(item) && item.getUserTask().getStatus().equalsIgnoreCase("todo")) {
                btnMarkAsDone.setVisibility(View.VISIBLE);
            }
        }
        else
        {
                btnReport.setVisibility(View.VISIBLE);
                btnMarkAsDone.setVisibility(View.VISIBLE);
                btnAdd.setVisibility(View.VISIBLE);
        }
    }

    private boolean validateItem(TaskDetailData item) {
        // True when item, its user task and the task are all non-null, which makes reading the
        // status or task fields safe from null errors.
        return item != null && item.getUserTask() != null && item.getUserTask().getTask() != null;
    }

    /**
     * Builds the share content from the loaded item, so it needs item to be set. A closed session
     * returns true so the caller starts a login. A session without publish_actions asks for that
     * permission and returns false without sharing, so the user has to share again. Only a session
     * that has the permission opens the feed dialog.
     */
    private boolean shareOnFacebook() {
        boolean needLogin = false;

        String url = getImageURL();

        String language = "";

        if (Locale.getDefault().getLanguage().contains("pt")) {
            language = "pt";
        } else {
            language = "en";
        }

        String link = getResources().getString(R.string.txtTysdoAppLink) + "/" + language + "/tasks/" + item.getUser().getUserName() + "/" + item.getUserTask().getId();
        String caption = getResources().getString(R.string.txtTysdoApp);
        String description = item.getUserTask().getTask().getDescription();
        String picture = url;
        String message = getResources().getString(R.string.txtShareMessage) + "\n" + item.getUserTask().getTask().getTitle();
        String name = item.getUserTask().getTask().getTitle();

        // Tries the current session first and then a cached one, so a user who logged in earlier
        // need not log in again.
        Session session = Session.getActiveSession();
        if (session == null) {
            session = Session.openActiveSessionFromCache(this);
        }

        if (session == null
                || session.isOpened() == false) {
            needLogin = true;
        } else {

            if (!session.getPermissions().contains("publish_actions")) {
                Session.NewPermissionsRequest newPermissionsRequest = new Session
                        .NewPermissionsRequest(this, Arrays.asList("publish_actions"))
                        .setDefaultAudience(SessionDefaultAudience.FRIENDS);
                session.requestNewPublishPermissions(newPermissionsRequest);

            } else {

                publishFeedDialog(name, message, caption, description, link, picture);

            }
        }

        return needLogin;
    }

    /**
     * Takes one of three routes. A deep link is parsed and fetched when online. A normal launch
     * reads all extras and then fills directly from the extras for market tasks, or fetches when
     * online. An intent with neither data nor extras only logs.
     */
    private void loadData() {

        Uri data = getIntent().getData();
        if (data != null) {

            loadExternalData(data);
            if (TysdoServices.isOnline(this)) {

                showDetailTask();

            } else {
                TysdoServices.callInternetDialog(this);
            }

        } else if (getIntent() != null && getIntent().getExtras() != null) {


            Bundle extras = getIntent().getExtras();

            System.out.println("entro loadData extras "+extras);
            System.out.println("entro loadData getIntent "+getIntent());
            System.out.println("entro loadData data "+getIntent().getData());

            // getString returns null for keys that are missing, so strNumber, strDuration, strText
            // and strLocation may stay null until showDetailTask fills them from the parsed task.
            this.strIdTask = extras.getString("idTask");
            this.strNumber = extras.getString("number");
            this.strUser = extras.getString("username");
            this.strLocation = extras.getString("location");
            this.strDuration = extras.getString("duration");
            this.strText = extras.getString("text");
            this.position = extras.getInt("pos");
            // Overwrites the static parent on every resume, so adapter updates follow the screen
            // that started this particular intent.
            this.parent = extras.getString("parent");

            // market is assigned only when the flag is true, so once set during this activity's
            // life it stays true.
            if (extras.getBoolean("MarketTask")) {
                this.market = extras.getBoolean("MarketTask");
                this.image = extras.getString("image");
                this.title = extras.getString("title");
                this.desc = extras.getString("desc");

                if (extras.getString("deschtml") != null) {
                    this.desc_html = extras.getString("deschtml");
                } else {
                    this.desc_html = null;
                }

                this.localization = extras.getString("localization");
                this.duration = extras.getString("duration");
                this.dificuldade = extras.getString("dificuldade");
                this.categoria = extras.getString("categoria");

                // The market path needs no network. It sets up views, variables and handlers, then
                // shows the extras directly.
                initViews();
                initVariables();
                configureViews();
                puttingDataMarket();

            } else {

                if (TysdoServices.isOnline(this)) {

                    showDetailTask();

                } else {
                    TysdoServices.callInternetDialog(this);
                }
            }


        }else{
            System.out.println("loadData external url data "+getIntent().getData());



        }

    }


    /**
     * Fills the screen from a loaded item; item must be non-null and initViews must have run. It
     * loads the photo, flags, texts and date, and when a user task exists it also sets the
     * buttons, like state, comment paging, description and location. Non-market tasks then pass
     * the current values to the caller's list.
     */
    private void puttingData() {

        final String url = getImageURL();

        if (!url.equalsIgnoreCase("")) {
            // Records the shown URL for updateAdapters and lets the reload button retry the same
            // URL after a timeout or failure.
            newPhoto = url;
            btnReloadDetail.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    loadImage(url);
                    btnReloadDetail.setVisibility(View.GONE);
                }
            });

            loadImage(url);
        }

        putFlags();

        setTextViewsInfo();

        setDataInfo();

        if (item.getUserTask() != null) {

            containerData.setVisibility(View.VISIBLE);

            setActionBarIcons(item);

            numLikes = String.valueOf(item.getUserTask().getLikes());
            liked = item.getUserTask().getLiked();

            // Both like counters start from the server value. liked decides the starting icon and
            // label.
            likes = Integer.parseInt(numLikes);

            // Only the liked state changes the button. An unliked task keeps the icon and label
            // from the layout.
            if (liked) {
                btnLike.setCompoundDrawables(null, null, defineBtnLikeIcon(R.drawable.icon_curtido), null);
                btnLike.setText(getResources().getString(R.string.btnlikeDesfazer));
            }


            setAdapters();

            // desc_html comes from the market extras and stays null on a normal fetch, so this
            // branch mostly matters when the screen is reopened.
            if ( Utils.validateString(desc_html) ) {
                descriptionTask.setText(Html.fromHtml(desc_html));
                descriptionTask.setMovementMethod(LinkMovementMethod.getInstance());
                descContainer.setVisibility(View.VISIBLE);
            }

            // Description priority is the task's HTML description when the user task has no own
            // text, then the user's text rendered as HTML, otherwise nothing. This overrides the
            // marker text that setTextViewsInfo set earlier.
            if (item.getUserTask().getText() == null && Utils.validateString( item.getUserTask().getTask().getDescHtml()) )  {
                descriptionTask.setText( Html.fromHtml(item.getUserTask().getTask().getDescHtml()) );
                descriptionTask.setMovementMethod(LinkMovementMethod.getInstance());
                descContainer.setVisibility(View.VISIBLE);
            }
            else  if (Utils.validateString( item.getUserTask().getText()) ) {
                descriptionTask.setText( Html.fromHtml(item.getUserTask().getText()) );
                descriptionTask.setMovementMethod(LinkMovementMethod.getInstance());
                descContainer.setVisibility(View.VISIBLE);
            }
            else  {
                descContainer.setVisibility(View.GONE);
            }

            // For tasks that are not done, dateText becomes the formatted task duration, which the
            // edit screen receives as "duracao". Done tasks keep the date that setDataInfo stored.
            if (item.getUserTask().getStatus().equalsIgnoreCase("done")) {
                txtlikes.setText(String.valueOf(item.getUserTask().getLikes()));
                likeContainer.setVisibility(View.GONE);
            } else {
                likeContainer.setVisibility(View.GONE);
                incentives.setTextColor(Color.WHITE);
                icIncentives.setBackgroundResource(R.drawable.iconbanner_incentivos);
                String time =  Utils.validateString(item.getUserTask().getTask().getDuration())
                        ? getDurationTime(item.getUserTask().getTask().getDuration().toString())
                        : getResources().getString(R.string.task_duration_not_determinated);
                dateText = time;
            }


            // Location priority is the user task's own location, then the task's default one. With
            // neither, the row turns INVISIBLE, keeping its space in the layout.
            if ((item.getUserTask().getLocation() != null  && !TextUtils.isEmpty(item.getUserTask().getLocation()))) {
                locationTask.setText(item.getUserTask().getLocation());
                locationContainer.setVisibility(View.VISIBLE);

            } else if ((item.getUserTask().getTask().getLocation() != null  && !TextUtils.isEmpty(item.getUserTask().getTask().getLocation()))) {
                locationTask.setText(item.getUserTask().getTask().getLocation());
                locationContainer.setVisibility(View.VISIBLE);
            }
            else {
                locationContainer.setVisibility(View.INVISIBLE);
            }

        }

        if (!market) {
            updateAdapters();
        }

    }

    /**
     * Loads the task photo in two stages. ImageUtil first fetches the URL with a listener; when
     * that completes, the placeholder and spinner appear and Picasso loads the image again into a
     * target, scaled down if it is larger than the screen. A 15-second timer cancels a Picasso
     * load that has not finished and offers the reload button.
     */
    private void loadImage(final String url) {

        target = new Target() {
            @Override
            public void onPrepareLoad(Drawable arg0) {
            }

            @Override
            public void onBitmapLoaded(Bitmap bmp, Picasso.LoadedFrom loaded) {
                progress.setVisibility(View.GONE);
                photoDetail.setImageBitmap(bmp);
                // Drops the strong reference once Picasso has delivered, since the target is no
                // longer needed.
                targetList.remove(target);
                finished = true;
                btnReloadDetail.setVisibility(View.GONE);

            }

            @Override
            public void onBitmapFailed(Drawable arg0) {
                progress.setVisibility(View.GONE);
                targetList.remove(target);

                // On a Picasso failure the image is loaded once more through ImageUtil when
                // TysdoApplication.isRAMBig is false. When it is true the reload button is shown
                // so the user can retry.
                if (!TysdoApplication.isRAMBig) {
                    ImageUtil.displayProgressImage(url, photoDetail,progress);

                }else{

                    btnReloadDetail.setVisibility(View.VISIBLE);
                }
                finished = true;
            }
        };

        // Added before the request starts, so the target is strongly held for the whole load.
        targetList.add(target);

        // Going by the comparisons below, index 0 holds the screen width and index 1 the screen
        // height.
        final int[] sizes = Utils.getScreenInfo(this);

        ImageLoadingListener listnerImage = new SimpleImageLoadingListener(){

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                photoDetail.setImageResource(R.drawable.placeholder);
                progress.setVisibility(View.VISIBLE);

                // Scales down when either side is larger than the screen. decreaseSizes changes
                // the size only when both sides are larger; otherwise it returns the original
                // size. The +0.5 rounds each float to the nearest int.
                if (loadedImage.getHeight() > sizes[1] || loadedImage.getWidth() > sizes[0]) {

                    float[] decreasedSizes = decreaseSizes(loadedImage.getWidth(), loadedImage.getHeight());
                    ImageUtil.loadUrlImage(ActivityDetailTask.this,imageUri,target,(int)(decreasedSizes[0] + 0.5), (int)(decreasedSizes[1] + 0.5) );

                }
                else {
                    ImageUtil.loadUrlImage(ActivityDetailTask.this,imageUri,target);
                }

                // The timer checks finished 15 seconds after this load starts and only acts while
                // the Picasso callbacks have not yet run.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!finished) {
                            Picasso.with(getApplicationContext()).cancelRequest(target);
                            progress.setVisibility(View.GONE);
                            btnReloadDetail.setVisibility(View.VISIBLE);

                        }
                    }
                }, 15000);

                super.onLoadingComplete(imageUri, view, loadedImage);
            }

        };

        ImageUtil.displayProgressImage(url, photoDetail,null,listnerImage);
    }

    /**
     * Fills the screen for a market task from extras alone. All social parts (share bar, likes,
     * comments, incentives) and the loading spinner are hidden. The buttons come from
     * setActionBarIcons, then the photo, title, location, duration and description are shown.
     */
    private void puttingDataMarket() {

        containerData.setVisibility(View.VISIBLE);
        rlShare.setVisibility(View.GONE);
        btLikes.setVisibility(View.GONE);
        btComments.setVisibility(View.GONE);
        btIncentives.setVisibility(View.GONE);
        btAllComments.setVisibility(View.GONE);
        incentiveContainer.setVisibility(View.GONE);
        likeContainer.setVisibility(View.GONE);
        commentContainer.setVisibility(View.GONE);
        progress.setVisibility(View.GONE);
        line.setVisibility(View.GONE);
        rlParent.setBackgroundResource(R.color.light_grey);

        // item is normally null here, and with market set the first branch of setActionBarIcons
        // runs without reading it.
        setActionBarIcons(item);

        btnReloadDetail.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                loadImage(image);
            }
        });


        loadImage(image);

        titleTask.setText(title);


        if ((localization != null  && !TextUtils.isEmpty(localization))) {
            locationTask.setText(localization);
            locationContainer.setVisibility(View.VISIBLE);

        } else {
            locationTask.setText(getResources().getString(R.string.task_duration_not_determinated));
        }

        // A missing duration shows the "not determined" text and also stores that same text in
        // dateText for the edit screen.
        if (duration != null){

            dateDurationTask.setText(duration);
            dateText = duration;

        } else {

            dateDurationTask.setText(getResources().getString(R.string.task_duration_not_determinated));
            dateText = getResources().getString(R.string.task_duration_not_determinated);
        }

        // Shows the plain description with tappable user markers. HTML from desc_html, when
        // present, replaces it right after.
        setMarkerText(descriptionTask, desc, android.R.color.black);

        if ( Utils.validateString(desc_html) ) {
            descriptionTask.setText(Html.fromHtml(desc_html));
            descriptionTask.setMovementMethod(LinkMovementMethod.getInstance());
            descContainer.setVisibility(View.VISIBLE);

        } else {
            descContainer.setVisibility(View.GONE);
        }

        String difficulty = "";

        // Difficulty codes map as "0" to easy, "5" to medium, and any other value to hard.
        if(dificuldade.equalsIgnoreCase("0")){
            difficulty = getResources().getString(R.string.txtCriarFacil);
        } else if(dificuldade.equalsIgnoreCase("5")){
            difficulty = getResources().getString(R.string.txtCriarMedio);
        } else {
            difficulty = getResources().getString(R.string.txtCriarDificil);
        }

        // When a duration is given, overwrites the duration text set above with the formatted
        // value, and that becomes dateText.
        String time =  duration != null ? getDurationTime(duration) : dateText;
        dateText = time;

        dateDurationTask.setText(time);
    }

    /**
     * Renders text through controlMakers, so tapping a marked user opens that user's profile. Any
     * exception from the marker helper is printed and logged, and the text view is left as it was.
     */
    private void setMarkerText(TextView txtView, String message, int color) {
        try {
            controlMakers.setMarkerOnTextViewByText(ActivityDetailTask.this, txtView, message, color, new ControlMarkers.IMarkerListner() {
                @Override
                public void onClickUser(User user) {
                    Intent intent = new Intent(ActivityDetailTask.this, TabPerfilMaterial.class);
                    intent.putExtra("username", user.getUserName());
                    ActivityDetailTask.this.startActivity(intent);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            AppLogUtil.e(tag,e.getLocalizedMessage());
        }
    }

    private void putFlags() {
        if (item != null && item.getUserTask() != null && item.getUserTask().getStatus() != null ) {
            if (item.getUserTask().getStatus().equalsIgnoreCase("done")) {
                changeStatusVisibility(R.drawable.banner_flagdone, View.VISIBLE, true);
            } else {
                changeStatusVisibility(R.drawable.banner_flagtodo, View.GONE, false);
            }

            btIncentives.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills the title and description through the marker helper and writes the incentive, comment
     * and like counts into both the summary and button counters. It does nothing when item, user
     * task or task is null.
     */
    private void setTextViewsInfo() {
        if (item != null && item.getUserTask() != null && item.getUserTask().getTask() != null ) {
            String difficulty = "";

            if(item.getUserTask().getTask().getDifficulty().equalsIgnoreCase("0")){
                difficulty = getResources().getString(R.string.txtCriarFacil);
            } else if(item.getUserTask().getTask().getDifficulty().equalsIgnoreCase("5")){
                difficulty = getResources().getString(R.string.txtCriarMedio);
            } else {
                difficulty = getResources().getString(R.string.txtCriarDificil);
            }

            setMarkerText(titleTask, item.getUserTask().getTask().getTitle(), android.R.color.black);
            incentives.setText(String.valueOf(item.getUserTask().getIncentives()));
            comments.setText(String.valueOf(item.getUserTask().getComments()));

            setMarkerText(descriptionTask, item.getUserTask().getText(), android.R.color.black);
            countLikes.setText(String.valueOf(item.getUserTask().getLikes()));
            countComments.setText(String.valueOf(item.getUserTask().getComments()));
            countIncentives.setText(String.valueOf(item.getUserTask().getIncentives()));
        }
    }

    /**
     * With a timestamp, the part before "T" is parsed as yyyy-MM-dd and shown as dd.MM.yyyy. If
     * parsing fails, the raw date part is shown. Without a timestamp, the task duration or "not
     * determined" is shown. Only done tasks copy the shown value into dateText.
     */
    private void setDataInfo() {
        if (item != null && item.getUserTask() != null) {
            String data =  item.getUserTask().getDate();
            if ( data != null) {

                String data1 =(String) data.subSequence(0,data.indexOf("T"));
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                SimpleDateFormat dfOut = new SimpleDateFormat("dd.MM.yyyy");
                Date dateTask;

                try {

                    dateTask = df.parse(data1);
                    dateDurationTask.setText(dfOut.format(dateTask));

                    if (item.getUserTask().getStatus().equalsIgnoreCase("done")) {

                        dateText = dfOut.format(dateTask);
                    }

                } catch (ParseException e) {

                    dateDurationTask.setText(data1);

                    if (item.getUserTask().getStatus().equalsIgnoreCase("done")) {

                        dateText = data1;
                    }

                }

            } else {

                if (!Utils.validateString(item.getUserTask().getTask().getDuration())) {

                    dateDurationTask.setText(getResources().getString(R.string.task_duration_not_determinated));
                }  else {

                    dateDurationTask.setText(getDurationTime(item.getUserTask().getTask().getDuration()));
                }

                if (item.getUserTask().getStatus().equalsIgnoreCase("done")) {

                    dateText = getResources().getString(R.string.task_duration_not_determinated);
                }

            }
        }
    }

    /**
     * The third argument is true for done tasks (see putFlags). True gives the inactive incentive
     * colors, the received icon and the like_task_incentives label; false gives the active colors
     * and the this_task_incentives label.
     */
    private void changeStatusVisibility(int flag, int likeVisibility, boolean liked) {

        // Sets the flag drawable as the background, not as the image, so it fills the view bounds.
        imgFlag.setBackgroundDrawable(getResources().getDrawable(flag));
        btLikes.setVisibility(likeVisibility);
        txtIncentivesLabel.setTextColor(!liked ? getResources().getColor(R.color.incentive_active_text) : getResources().getColor(R.color.incentive_inactive_text));
        countIncentives.setTextColor(!liked ? getResources().getColor(R.color.incentive_active_number) : getResources().getColor(R.color.incentive_inactive_number));
        txtIncentivesSuffix.setTextColor(!liked ? getResources().getColor(R.color.incentive_active_text) : getResources().getColor(R.color.incentive_inactive_text));
        imgIncentives.setBackgroundResource(!liked ? R.drawable.icon_incentivos : R.drawable.icon_incentivosrecebidos);
        txtIncentivesLabel.setText(liked ? getResources().getString(R.string.like_task_incentives) : getResources().getString(R.string.this_task_incentives));
    }

    /**
     * Changes the size only when both sides are larger than the screen, and divides by the smaller
     * of the two ratios. For a 1080x1920 screen and a 2160x5760 image, x is 3 and y is 2, so both
     * sides are divided by 2 to give 1080x2880. The width then fits while the height stays larger
     * than the screen.
     */
    private float[] decreaseSizes(float width, float height) {
        float [] smallSizes = {-1.0f, -1.0f};

        int [] screenInfo = Utils.getScreenInfo(this);

        if (height > screenInfo[1] && width > screenInfo[0]) {

            float x = height / screenInfo[1];
            float y = width / screenInfo[0];

            if (x < y) {
                width = width / x;
                height = height / x;
            }
            else {
                width = width / y;
                height = height / y;
            }

        }

        smallSizes[0] = width;
        smallSizes[1] = height;

        return(smallSizes);
    }

    /**
     * Returns "" when there is no item or user task, or when any lookup throws. The category
     * fallback reads entry 5 of the first category's image list, so a shorter list ends in the
     * catch and yields "".
     */
    private String getImageURL() {
        String url = "";

        try {

            if (item != null
             && item.getUserTask() != null ) {

                if (item.getUserTask().getImage() != null
                && item.getUserTask().getImage().size() > 0) {

                    // More than three image sizes means index 3 is used, otherwise index 1, or
                    // index 0 when there is only one.
                    if(item.getUserTask().getImage().size() > 3) {
                        // Example: five image entries give index 3, two entries give index 1, and
                        // one entry gives index 0.
                        url = item.getUserTask().getImage().get(3).getImage();
                    } else {
                        url = item.getUserTask().getImage().get(item.getUserTask().getImage().size() > 1 ? 1 : 0).getImage();
                    }

                } else if (item.getUserTask().getTask() != null
                        && item.getUserTask().getTask().getCategories() != null
                        && item.getUserTask().getTask().getCategories().size() > 0) {

                    url = item.getUserTask().getTask().getCategories().get(0).getImage().get(5).getImage();
                }

            }

        }catch (Exception e){
        }

        return url;

    }

    /**
     * Formats a duration in seconds using the largest whole unit, with 30-day months and 12-month
     * years. "45" stays as 45 seconds, "90" gives 1 minute, "7200" gives 2 hours, "3000000" gives
     * 34 days and so 1 month, and "40000000" gives 462 days, 15 months and so 1 year. Text that is
     * not a number throws NumberFormatException.
     */
    private String getDurationTime(String duration) {

        int min = (int) (Long.parseLong(duration) / 60);
        String time = "";

        if (min < 1) {

            time = duration + " " + getResources().getString(R.string.segundos);

        } else if (min < 60) {

            time = String.valueOf(min) + " " + getResources().getString(R.string.minutos);

        } else {

            int hour = (int) Long.parseLong(duration) / 3600;

            if(hour < 24) {

                time = String.valueOf(hour) + " " + getResources().getString(R.string.horas);

            } else {

                int day = (int) Long.parseLong(duration) / 86400;
                int meses = day / 30;

                if(meses < 1){

                    time = String.valueOf(day) + " " + getResources().getString(R.string.dias);

                } else if (meses < 12){

                    time = String.valueOf(meses) + " " + getResources().getString(R.string.meses);

                }else{

                    int ano = meses / 12;
                    time = String.valueOf(ano) + " " + getResources().getString(R.string.anos);
                }
            }
        }
        return time;
    }

    private void updateAdapters() {
        String imageURL = getImageURL();

        try {
            if (TabMural.demoListAdapter != null
                    && parent.equalsIgnoreCase("Mural")
                    && item != null
                    && item.getUserTask() != null
                    && checkUserEditTask()) {

                TabMural.demoListAdapter.updateEdited(position,
                        Utils.validateString(item.getUserTask().getLocation()) ? item.getUserTask().getLocation() : "",
                        !item.getUserTask().getStatus().equalsIgnoreCase("todo") ? item.getUserTask().getDate() : null,
                        newPhoto != null ? newPhoto : imageURL);

            } else if (TabPerfilMaterial.demoListAdapter != null
                    && parent.equalsIgnoreCase("Perfil")
                    && item != null
                    && item.getUserTask() != null
                    && checkUserEditTask()) {

                TabPerfilMaterial.demoListAdapter.updateEdited(position,
                        Utils.validateString(item.getUserTask().getLocation()) ? item.getUserTask().getLocation() : "",
                        !item.getUserTask().getStatus().equalsIgnoreCase("todo") ? item.getUserTask().getDate() : null,
                        newPhoto != null ? newPhoto : imageURL);

            } else if (TabPerfilUser.demoListAdapter != null
                    && parent.equalsIgnoreCase("PerfilUser")
                    && item != null
                    && item.getUserTask() != null
                    && checkUserEditTask()) {

                TabPerfilUser.demoListAdapter.updateEdited(position,
                        Utils.validateString(item.getUserTask().getLocation()) ? item.getUserTask().getLocation() : "",
                        !item.getUserTask().getStatus().equalsIgnoreCase("todo") ? item.getUserTask().getDate() : null,
                        newPhoto != null ? newPhoto : imageURL);
            }

        } catch (Exception e ) {
        }

    }

    /**
     * The owner is the session user whose username matches strUser, ignoring case. Market tasks
     * never count as owned, which keeps edit and delete hidden for them.
     */
    private boolean checkUserEditTask() {
        boolean result = false;
        if (market) {
            result = false;

        } else {
            TysdoSession session = new TysdoSession(this);
            result = session.getUsername().equalsIgnoreCase(strUser) ? true : false;
        }
        return result;
    }

    /**
     * Opens the likes list with the owner, task id, count, liked flag and list position. It needs
     * a loaded item.
     */
    private void showScreenLikes() {
        Intent intent = new Intent(this, ActivityLikesMaterial.class);

        intent.putExtra("username", strUser);
        intent.putExtra("taskId", strIdTask);
        intent.putExtra("numLikes", String.valueOf(item.getUserTask().getLikes()));
        intent.putExtra("liked", item.getUserTask().getLiked());
        intent.putExtra("pos", position);
        intent.putExtra("parent", "Detail");
        startActivity(intent);
    }

    /**
     * The comments screen reads its inputs from static fields that are set just before it starts,
     * not from intent extras, so the assignments must come before startActivity.
     */
    private void showScreenComments(boolean openKeyboard) {
        Intent intent = new Intent(this, ActivityCommentsMaterial.class);

        ActivityCommentsMaterial.user = String.valueOf(item.getUser().getUserName());
        ActivityCommentsMaterial.taskId = String.valueOf(item.getUserTask().getId());
        ActivityCommentsMaterial.numComments = String.valueOf(item.getUserTask().getComments());
        ActivityCommentsMaterial.parent = parent;
        ActivityCommentsMaterial.pos = position;
        ActivityCommentsMaterial.openKeyboard = openKeyboard;

        startActivity(intent);
    }

    /**
     * Finishes the instance that onCreate last stored, so another screen can close the detail
     * view.
     */
    public static void finishDetail() {
        activity.finish();
    }

    /**
     * Opens the edit screen in mark-as-done mode. The user-task id is taken from the argument when
     * given, else from usertask.id in the response JSON, and it stays "" if that parse fails.
     * Normal tasks send the loaded item's values; market tasks send the extras and the session
     * username.
     */
    private void showMarkAsDoneEditScreen(String result, String id) {
        String usertask_id = "";

        if (id != null) {
            usertask_id = id;
        } else {
            JSONObject jObject;

            try {
                jObject = new JSONObject(result);

                JSONObject jObjectUserData = jObject.getJSONObject("usertask");
                usertask_id = jObjectUserData.getString("id");

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        if (!market) {

            if (item != null  && item.getUserTask() != null  && item.getUserTask().getTask() != null) {

                Intent intent = new Intent(ActivityDetailTask.this, ActivityEditarDesejoMaterial.class);
                intent.putExtra("categoria", item.getUserTask().getTask().getCategories().get(0).getTitle());
                intent.putExtra("titulo", item.getUserTask().getTask().getTitle());
                intent.putExtra("desc", item.getUserTask().getText());
                // The duration goes out empty in mark-as-done mode, unlike the edit button, which
                // sends dateText.
                intent.putExtra("duracao", "");
                intent.putExtra("dif", item.getUserTask().getTask().getDifficulty());
                intent.putExtra("parent", ActivityDetailTask.parent);
                intent.putExtra("position", position);

                if (item.getUserTask().getLocation() != null && !TextUtils.isEmpty(item.getUserTask().getLocation())) {
                    intent.putExtra("localizacao", item.getUserTask().getLocation());
                }
                String url = getImageURL();

                intent.putExtra("photo", url);
                intent.putExtra("status","done");
                intent.putExtra("marcarFeito", true);
                intent.putExtra("username", item.getUser().getUserName());
                intent.putExtra("idTask", usertask_id);

                startActivity(intent);

            }

        } else {
            Intent intent = new Intent(ActivityDetailTask.this, ActivityEditarDesejoMaterial.class);
            intent.putExtra("categoria", categoria);
            intent.putExtra("titulo", title);
            intent.putExtra("desc", desc);
            intent.putExtra("duracao", "");
            intent.putExtra("dif", dificuldade);

            intent.putExtra("localizacao", localization);
            intent.putExtra("photo", image);
            intent.putExtra("status","done");
            intent.putExtra("marcarFeito", true);
            intent.putExtra("username", session.getUsername());
            intent.putExtra("idTask", usertask_id);
            intent.putExtra("market", true);
            intent.putExtra("position", position);
            intent.putExtra("parent", ActivityDetailTask.parent);

            startActivity(intent);
        }
    }

    /**
     * Turns off every interactive control and shows the spinner while a fetch runs, then turns
     * them back on. This keeps handlers that need the item from running before it is loaded.
     */
    private void changeViewStatus(boolean status) {
        photoDetail.setEnabled(status);
        btLikes.setEnabled(status);
        countLikes.setEnabled(status);
        btComments.setEnabled(status);
        countComments.setEnabled(status);
        btAllComments.setEnabled(status);
        btShareFB.setEnabled(status);
        btShareEmail.setEnabled(status);
        btnDel.setEnabled(status);
        btnShare.setEnabled(status);
        btnEdit.setEnabled(status);
        btnReport.setEnabled(status);
        btnMarkAsDone.setEnabled(status);
        btnAdd.setEnabled(status);
        progress.setVisibility(status ? View.GONE : View.VISIBLE);
    }

    /**
     * Fetches the task. Views are bound first so that onPreExecute can disable them. The result is
     * parsed into item, the fields used by add and mark-as-done are copied from it, then paging,
     * handlers and content are set up. Controls are re-enabled whether or not parsing worked.
     */
    private void showDetailTask() {

        initViews();

        DetailTask task = new DetailTask(this, strUser, strIdTask) {

            protected void onPreExecute() {
                super.onPreExecute();
                changeViewStatus(false);
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);

                json = result;

                if (json != null
                 && !TextUtils.isEmpty(json)) {

                    try {

                        item = (TaskDetailData) ParserUtil.parserJsonToObject(json, TaskDetailData.class);

                        // Takes the number, duration, text and location for the add and
                        // mark-as-done requests from the parsed task, replacing any values from
                        // the extras.
                        strNumber = item.getUserTask().getTask().getNumber();
                        strDuration = item.getUserTask().getTask().getDuration();
                        strText = item.getUserTask().getText();
                        strLocation = item.getUserTask().getTask().getLocation();
                        System.out.println("DetailTask strNumber: " + strNumber);
                        System.out.println("DetailTask strDuration: " + strDuration);
                        System.out.println("DetailTask strText: " + strText);
                        System.out.println("DetailTask strLocation: " + strLocation);

                    } catch (Exception ex) {

                        AppLogUtil.e("EXCEPTION_LOAD_DATA", ex.getMessage(), ex);

                        try {

                            // The literal 1 equals Toast.LENGTH_LONG. The nested catch keeps a
                            // failure to show the toast from stopping the setup that follows.
                            Toast.makeText(getApplicationContext(), "" + getResources().getString(R.string.mesage_error_wish), 1).show();

                        } catch (Exception e) {
                        }
                    }
                }

                // Runs even when parsing failed. Handlers are attached anyway, but puttingData is
                // skipped because item is null.
                initVariables();
                configureViews();

                if (market) {

                    puttingDataMarket();

                } else if (item != null) {

                    puttingData();

                }

                changeViewStatus(true);
            }
        };
        task.execute();


    }

    private void showAddTask(String userName, String idTask, String number, String auth_token,String duration, String text, String location,final String status) {

        System.out.println("showAddTask userName: " + userName);
        System.out.println("showAddTask idTask: " + idTask);
        System.out.println("showAddTask number: " + number);
        System.out.println("showAddTask duration: " + duration);
        System.out.println("showAddTask text: " + text);
        System.out.println("showAddTask duration: " + location);
        System.out.println("showAddTask text: " + status);


        AddTask task = new AddTask(true, ActivityDetailTask.this, userName, idTask, number, auth_token, duration, text, location,status ) {

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);

                switch(TysdoServices.onlyCode(result)){
                    case 1007:
                        // Only a market task whose parent is "TasksSearch" updates a list. The
                        // "Tasks" parent is excluded outright, and any other parent changes
                        // nothing.
                        if (market && Utils.validateString(ActivityDetailTask.parent) && !ActivityDetailTask.parent.equalsIgnoreCase("Tasks")) {
                                if (ActivityDetailTask.parent.equalsIgnoreCase("TasksSearch")) {
                                    MarketplacesTasksSearchMaterial.demoListAdapter.updateAdded(position, "todo");
                                }
                        }

                        if (status.equalsIgnoreCase("todo")) {

                            Tracker easyTracker = EasyTracker.getInstance(ActivityDetailTask.this);

                            easyTracker.set("&ec", "Action");
                            easyTracker.set("&ea","Added a Task");
                            easyTracker.set("&el", "Event (Task View): Added a Task" );
                            easyTracker.send(new HitBuilders.EventBuilder()
                                            .setCategory("Action")
                                            .setAction("Added a Task")
                                            .setLabel("Event (Task View): Added a Task")
                                            .build()
                            );

                            Appboy.getInstance(ActivityDetailTask.this).logCustomEvent("Event (Task View): Added a Task");
                            Utils.showAppMsg(ActivityDetailTask.this, getResources().getString(R.string.msg_todo),R.color.todo,R.layout.sticky_todo);


                        } else {

                            // With a null id, showMarkAsDoneEditScreen reads the new user-task id
                            // from this response.
                            showMarkAsDoneEditScreen(result, null);
                        }

                        break;
                    case 2015:

                        Toast.makeText(ActivityDetailTask.this, getResources().getString(R.string.marketNaoLogado), Toast.LENGTH_SHORT).show();
                        break;
                    case 4000:

                        Toast.makeText(ActivityDetailTask.this, getResources().getString(R.string.likeTaskInexistente), Toast.LENGTH_SHORT).show();
                        break;

                    case 4001:

                        Toast.makeText(ActivityDetailTask.this, getResources().getString(R.string.likeTaskIdInvalid), Toast.LENGTH_SHORT).show();
                        break;

                    case 4006:

                        if (status.equalsIgnoreCase("todo")) {
                            Utils.showAppMsg(ActivityDetailTask.this, getResources().getString(R.string.marketJaAdd), R.color.todo, R.layout.sticky_todo);

                        } else if (status.equalsIgnoreCase("done") && Utils.validateString(strUser) && Utils.validateString(strIdTask)) {

                            if (strUser.equalsIgnoreCase(session.getUsername())) {
                                showMarkAsDoneEditScreen(result,strIdTask);
                            } else {
                                Utils.showAppMsg(ActivityDetailTask.this, getResources().getString(R.string.marketJaMark), R.color.done, R.layout.sticky_done);
                            }

                        } else {
                            Utils.showAppMsg(ActivityDetailTask.this, getResources().getString(R.string.marketJaMark), R.color.done, R.layout.sticky_done);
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
     * Opens the Facebook feed dialog with the given fields on the active session. A post_id in the
     * result means a story was posted, which is logged to analytics and Appboy and confirmed with
     * a toast. A user cancel is silent, and any other error shows the share-error toast.
     */
    private void publishFeedDialog(String name, String message, String caption, String description, String link, String picture) {
        Bundle params = new Bundle();

        params.putString("name", name);
        params.putString("caption", caption);
        params.putString("description", description);
        params.putString("link", link);
        params.putString("picture", picture);
        params.putString("message", message);

        WebDialog feedDialog = (new WebDialog.FeedDialogBuilder(this, Session.getActiveSession(), params))
                .setOnCompleteListener(new OnCompleteListener() {

                    @Override
                    public void onComplete(Bundle values, FacebookException error) {
                        if (error == null) {
                            // When the story is posted, report the success
                            final String postId = values.getString("post_id");
                            if (postId != null) {

                                Tracker easyTracker = EasyTracker.getInstance(ActivityDetailTask.this);

                                easyTracker.set("&ec", "Action");
                                easyTracker.set("&ea","Share on Facebook");
                                easyTracker.set("&el", "Event (Task View): Share on Facebook" );
                                easyTracker.send(new HitBuilders.EventBuilder()
                                                .setCategory("Action")
                                                .setAction("Share on Facebook")
                                                .setLabel("Event (Task View): Share on Facebook")
                                                .build()
                                );

                                Appboy.getInstance(ActivityDetailTask.this).logCustomEvent("Event (Task View): Share on Facebook");

                                Toast.makeText(ActivityDetailTask.this, getResources().getString(R.string.txtSharePublicado), Toast.LENGTH_SHORT).show();

                            }
                        } else if (!(error instanceof FacebookOperationCanceledException)) {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.txtShareErro), Toast.LENGTH_SHORT).show();

                        }
                    }

                })
                .build();
        feedDialog.show();
    }

    /**
     * setCompoundDrawables draws with the drawable's own bounds, unlike the WithIntrinsicBounds
     * variant. Without setBounds the icon would have empty bounds and would not appear.
     */
    private Drawable defineBtnLikeIcon(int id) {
        Drawable image = getResources().getDrawable(id);

        image.setBounds(0, 0, 55, 50);
        return image;
    }

    /**
     * Toggles the shown state before the server answers. From liked, it lowers the count by one
     * and shows the like label; otherwise it raises it by one and shows the undo label. For
     * example, numLikes "5" with liked false shows 6 at once. liked itself is left unchanged until
     * a success code arrives.
     */
    private void checkLiked(TextView rowLikes) {
        if (liked) {
            likes--;
            rowLikes.setText(String.valueOf(likes));
            btnLike.setCompoundDrawables(null, null, defineBtnLikeIcon(R.drawable.icon_curtir), null);
            btnLike.setText(getResources().getString(R.string.btnlikeLikes));
            txtlikes.setText(String.valueOf(likes));
        }else{
            likes++;
            rowLikes.setText(String.valueOf(likes));
            btnLike.setCompoundDrawables(null, null, defineBtnLikeIcon(R.drawable.icon_curtido), null);
            btnLike.setText(getResources().getString(R.string.btnlikeDesfazer));
            txtlikes.setText(String.valueOf(likes));

        }
    }

    /**
     * Shows the current liked state and the last count confirmed by the server.
     */
    private void restoreLiked(TextView rowLikes) {
        // Used by the error codes in showLikeTask to undo checkLiked. liked and numLikes are still
        // unchanged at that point, so this brings back the last confirmed state.
        likes = Integer.parseInt(numLikes);
        rowLikes.setText(String.valueOf(likes));
        txtlikes.setText(String.valueOf(likes));
        btnLike.setCompoundDrawables(null, null, defineBtnLikeIcon(liked ? R.drawable.icon_curtido : R.drawable.icon_curtir), null);
        btnLike.setText(getResources().getString(liked ? R.string.btnlikeDesfazer : R.string.btnlikeLikes));
    }

    /**
     * Sends the confirmed count and like flag to the row at position in the list of the calling
     * tab, chosen by parent. It dereferences the matching adapter without a null check.
     */
    private void updateAdapters(boolean liked) {
        if (parent.equalsIgnoreCase("Mural")) {
            TabMural.demoListAdapter.updateListLike(position, Integer.parseInt(numLikes), liked);

        } else if (parent.equalsIgnoreCase("Perfil")) {
            TabPerfilMaterial.demoListAdapter.updateListLike(position, Integer.parseInt(numLikes), liked);

        } else if (parent.equalsIgnoreCase("PerfilUser")) {
            TabPerfilUser.demoListAdapter.updateListLike(position, Integer.parseInt(numLikes), liked);

        }else if (parent.equalsIgnoreCase("Detail") && parent.equalsIgnoreCase("Mural")) {
            TabMural.demoListAdapter.updateListLike(position, Integer.parseInt(numLikes), liked);

        }else if (parent.equalsIgnoreCase("Detail") && parent.equalsIgnoreCase("Perfil")){
             TabPerfilMaterial.demoListAdapter.updateListLike(position, Integer.parseInt(numLikes), liked);
        }
    }

    /**
     * Sends a like toggle for the task. The current liked flag goes with the request, and the
     * reply code decides the final state. Before sending, the shown count is reset from numLikes
     * and toggled, and the button is disabled so another tap cannot start a second request until
     * the reply arrives.
     */
    private void showLikeTask(final Button btnLike, final TextView rowLikes, String userName, String auth_token, String taskid) {


        LikeTask task = new LikeTask(this, userName, auth_token, taskid,liked) {

            protected void onPreExecute() {
                super.onPreExecute();

                likes = Integer.parseInt(numLikes);
                checkLiked(rowLikes);
                btnLike.setEnabled(false);

            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);

                Tracker easyTracker = EasyTracker.getInstance(ActivityDetailTask.this);

                btnLike.setEnabled(true);
                int valueLikes;

                // Going by the handling below, 1011 counts as a new like and 1012 as a removed
                // one. Only these two change numLikes and liked. Codes 2002, 2004, 4001 and 4002
                // restore the shown state; any other code leaves the state from onPreExecute.
                switch(TysdoServices.onlyCode(result)){
                    case 1011:
                        easyTracker.set("&ec", "Action");
                        easyTracker.set("&ea","Liking a Wish");
                        easyTracker.set("&el", "Event (Task View): Liking a Wish" );
                        easyTracker.send(new HitBuilders.EventBuilder()
                                        .setCategory("Action")
                                        .setAction("Liking a Wish")
                                        .setLabel("Event (Task View): Liking a Wish")
                                        .build()
                        );

                        Appboy.getInstance(ActivityDetailTask.this).logCustomEvent("Event (Task View): Liking a Wish");

                        // Raises the confirmed count by one, for example "5" to "6", before the
                        // tab's list and both counters are updated from it.
                        numLikes = String.valueOf(Integer.parseInt(numLikes) + 1);
                        updateAdapters(true);

                        valueLikes = Integer.parseInt(numLikes);
                        countLikes.setText(String.valueOf(valueLikes));
                        txtlikes.setText(String.valueOf(valueLikes));
                        btnLike.setCompoundDrawables(null, null, defineBtnLikeIcon(R.drawable.icon_curtido), null);
                        btnLike.setText(getResources().getString(R.string.btnlikeDesfazer));
                        liked = true;
                        break;

                    case 1012:

                        easyTracker.set("&ec", "Action");
                        easyTracker.set("&ea","Removing Like From a Wish");
                        easyTracker.set("&el", "Event (Task View): Removing Like From a Wish" );
                        easyTracker.send(new HitBuilders.EventBuilder()
                                        .setCategory("Action")
                                        .setAction("Removing Like From a Wish")
                                        .setLabel("Event (Task View): Removing Like From a Wish")
                                        .build()
                        );

                        Appboy.getInstance(ActivityDetailTask.this).logCustomEvent("Event (Task View): Removing Like From a Wish");

                        // Lowers the confirmed count by one, for example "6" to "5", before the
                        // tab's list and both counters are updated from it.
                        numLikes = String.valueOf(Integer.parseInt(numLikes) - 1);
                        updateAdapters(false);

                        valueLikes = Integer.parseInt(numLikes);
                        countLikes.setText(String.valueOf(valueLikes));
                        txtlikes.setText(String.valueOf(valueLikes));
                        btnLike.setCompoundDrawables(null, null, defineBtnLikeIcon(R.drawable.icon_curtir), null);
                        btnLike.setText(getResources().getString(R.string.btnlikeLikes));
                        liked = false;

                        break;

                    case 2002:

                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.likeUserBlocked), Toast.LENGTH_SHORT).show();
                        restoreLiked(rowLikes);
                        break;

                    case 2004:

                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.likeUsernameBlank), Toast.LENGTH_SHORT).show();
                        restoreLiked(rowLikes);
                        break;

                    case 4001:

                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.likeTaskInexistente), Toast.LENGTH_SHORT).show();
                        restoreLiked(rowLikes);
                        break;

                    case 4002:

                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.likeTaskIdInvalid), Toast.LENGTH_SHORT).show();
                        restoreLiked(rowLikes);
                        break;

                    default:
                        break;

                }
            }
        };
        task.execute();
    }

    /**
     * Sends the delete request. 1009 shows a toast, removes the row at position from the calling
     * tab's list when the session user owns the task, and closes the screen. 2015 logs out a
     * logged-in session and returns to the start screen, or else just closes, and in both cases
     * closes the tab host. Other listed codes only show toasts.
     */
    private void showDeleteTaskTask(String usertask_ID, String username, String auth_token) {


        DeleteTaskTask task = new DeleteTaskTask(this, usertask_ID, username, auth_token) {

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);

                switch(TysdoServices.onlyCode(result)){
                    case 1009:

                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.delTaskRemovido), Toast.LENGTH_SHORT).show();

                        // A row is removed only when the parent tab's adapter exists, the name
                        // matches and the session user owns the task. Otherwise the lists keep the
                        // row until they reload.
                        if (TabMural.demoListAdapter != null
                         && parent.equalsIgnoreCase("Mural")
                         && item != null
                         && item.getUserTask() != null
                         && checkUserEditTask()) {

                            TabMural.demoListAdapter.removeItem(position);

                        } else if (TabPerfilMaterial.demoListAdapter != null
                                && parent.equalsIgnoreCase("Perfil")
                                && item != null
                                && item.getUserTask() != null
                                && checkUserEditTask()) {

                            TabPerfilMaterial.demoListAdapter.removeItem(position);

                        } else if (TabPerfilUser.demoListAdapter != null
                                && parent.equalsIgnoreCase("PerfilUser")
                                && item != null
                                && item.getUserTask() != null
                                && checkUserEditTask()) {

                            TabPerfilUser.demoListAdapter.removeItem(position);
                        }

                        finish();

                        break;

                    case 2002:

                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.delTaskUserBlocked), Toast.LENGTH_SHORT).show();
                        break;

                    case 2004:

                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.delTaskUsernameBlank), Toast.LENGTH_SHORT).show();
                        break;

                    case 2015:
                        if( session.getLogged() ) {
                            session.setLogged(false);
                            session.userLoggOff();
                            Intent intent = new Intent(ActivityDetailTask.this, ActivityInicial.class);
                            startActivity(intent);
                            finish();
                            ActivityTabHostMaterial.finishView();
                        } else {
                            finish();
                        }

                        ActivityTabHostMaterial.finishView();
                        break;

                    case 4001:

                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.delTaskInexistente), Toast.LENGTH_SHORT).show();
                        break;

                    case 4002:

                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.delTaskIdInvalid), Toast.LENGTH_SHORT).show();
                        break;

                    default:
                        break;

                }
            }
        };
        task.execute();
    }

    /**
     * Asks for confirmation before deleting. Only the positive button sends the request with the
     * session token, and both buttons dismiss the dialog through dialog_Erro.
     */
    private void callSairDialog(final String username, final String id) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setTitle(getResources().getString(R.string.delTaskTitle));
        builder.setMessage(getResources().getString(R.string.delTaskMessage));

        builder.setPositiveButton(getResources().getString(R.string.commentDialogYes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                showDeleteTaskTask(username, id,session.getToken());
                dialog_Erro.dismiss();
            }
        });

        builder.setNegativeButton(getResources().getString(R.string.commentDialogNo), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                dialog_Erro.dismiss();

            }
        });

        dialog_Erro = builder.create();
        dialog_Erro.show();
    }

    /**
     * Parses one page of comments from the response into a new buffer list, including each
     * commenter's profile fields and picture sizes when the picture array is not empty. The offset
     * advances only after the whole page parses. On a JSONException, the comments parsed so far
     * stay in the buffer and the offset is not moved.
     */
    public void  getCommentsData(String resposta){

        try {


            JSONObject json = null;
            JSONArray items = null;
            JSONObject item_obj = null;
            JSONObject user = null;

            json = new JSONObject(resposta);
            items = json.getJSONArray("items");

            array_ItensComments = new ArrayList<ItensComments>();

            for (int i = 0; i < items.length(); i++) {

                ItensComments newItem = new ItensComments();

                item_obj = items.getJSONObject(i);

                newItem.items_id = item_obj.getString("id");
                newItem.items_text = item_obj.getString("text");
                newItem.items_created_at = item_obj.getString("created_at");

                user = item_obj.getJSONObject("user");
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

                // A non-empty picture array is read at indexes 0 to 3 as the normal, small, thumb
                // and mini sizes. Any missing index throws JSONException into the catch below.
                if (user_picture.length() > 0) {
                    newItem.user_picture_normal = user_picture.getJSONObject(0).getString("normal");
                    newItem.user_picture_small = user_picture.getJSONObject(1).getString("small");
                    newItem.user_picture_thumb = user_picture.getJSONObject(2).getString("thumb");
                    newItem.user_picture_mini = user_picture.getJSONObject(3).getString("mini");
                }

                array_ItensComments.add(newItem);
            }

            // The offset moves by SEVER_SIDE_BATCH_SIZE for each non-empty page. It starts at 0
            // again in initVariables.
            if ( items.length() > 0 ) {
                offSet  += SEVER_SIDE_BATCH_SIZE;
            }

        } catch (JSONException e) {
            Log.d("dev",""+e);
            e.printStackTrace();
        }
    }

    /**
     * Holds the four views of one comment row, so a recycled row does not have to look them up
     * again.
     */
    public class ViewHolder {
        ProgressBar progressUser;
        ImageView imgPhoto;
        TextView  rowTime;
        TextView txtText;

    }

    /**
     * Looks up the row's views once, when the row is inflated, and stores them in the holder.
     */
    public void initViewHolderViews(ActivityDetailTask.ViewHolder holder, View convertView) {
        holder.progressUser     = (ProgressBar)convertView.findViewById(R.id.progressUserPhoto);
        holder.imgPhoto         = (ImageView) convertView.findViewById(R.id.imgPhotoComments);
        holder.rowTime          = (TextView) convertView.findViewById(R.id.txtCommentDate);
        holder.txtText          = (TextView) convertView.findViewById(R.id.txtCommentText);
    }

    /**
     * Sets the photo tap on every bind, so a recycled row opens the profile of the commenter it
     * now shows and not the one it showed before.
     */
    public void configureViewHolderViews(View convertView,int position,ActivityDetailTask.ViewHolder holder ,final ItensComments itens){

        holder.imgPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(ActivityDetailTask.this, TabPerfilMaterial.class);
                intent.putExtra("username", itens.user_username);
                startActivity(intent);

            }
        });
    }

    public void setMarkers(final ControlMarkers controlMarkers, final ItensComments itens,TextView txtText){
        String text = "@"+String.valueOf(itens.user_username) + ": "
                +  ((!itens.items_text.equalsIgnoreCase("null")) ? String.valueOf(itens.items_text) : "");

        try {
            controlMarkers.setMarkerOnTextViewByText(ActivityDetailTask.this, txtText, text, R.color.blue_bar, new ControlMarkers.IMarkerListner() {
                @Override
                public void onClickUser(User user) {
                    Intent intent = new Intent(ActivityDetailTask.this, TabPerfilMaterial.class);
                    intent.putExtra("username", user.getUserName());
                    ActivityDetailTask.this.startActivity(intent);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds a recycled or new row to the comment at position. A null entry leaves the row as it
     * was. The age label uses the same day, hour and minute rule as putCommentData.
     */
    public void defineLayout(final View convertView, int position, ViewHolder holder) {
        final ItensComments itens = (ItensComments) demoListAdapter.getItem(position);
        if (itens == null) {
            return;
        }

        configureViewHolderViews(convertView, position, holder, itens);

        //ProfilePicture
        ImageUtil.loadUrlCircularImage(ActivityDetailTask.this,itens.user_picture_normal,itens.user_picture_small,"640", holder.imgPhoto, holder.progressUser);
        setMarkers(controlMarkers,itens,holder.txtText);


        DateTime today = new DateTime(itens.items_created_at);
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

    }

    /**
     * Builds a share popup with four choices. The first two reuse the Facebook and email buttons
     * through performClick; the last two run a task that shares the link as text or downloads the
     * photo and shares it as an image file. It needs a loaded item for the link and description.
     */
    private void showPopupMenu(View v){
        String language = "";
        if (Locale.getDefault().getLanguage().contains("pt")) {
            language = "pt";
        } else {
            language = "en";
        }

        final String link = getResources().getString(R.string.txtTysdoAppLink) + "/" + language + "/tasks/" + item.getUser().getUserName() + "/" + item.getUserTask().getId();

        String name = "";
        final String image_url;

        if (session.getName().equalsIgnoreCase("")) {
            name = session.getUsername();
        } else if (session.getLastName().equalsIgnoreCase("")) {
            name = session.getName();
        } else {
            name = session.getName() + " " + session.getLastName();
        }

        final String description = item.getUserTask().getTask().getDescription();
        image_url = getImageURL();
        final Intent intent = new Intent(Intent.ACTION_SEND);

        // The file name is the last "/" segment of the image URL: a path a/b/c.jpg gives "c.jpg".
        // An empty URL gives an empty name.
        String[] paths = image_url.trim().split("/");
        final String nombre_archivo = paths[paths.length-1];
        System.out.println("image_url "+image_url+ " nombre_archivo "+nombre_archivo);

        // A new task is built on each call because an AsyncTask instance can run only once. The
        // popup closes after one choice, so one choice per popup means one execute.
        final AsyncTask<String,Integer,Bitmap> tarea_share = new AsyncTask<String, Integer, Bitmap>() {
            String url_image = "";
            String nombre_archivo = "";
            String link_desejo = "";
            String tipo   = "";

            @Override
            protected void onPreExecute() {
                progressDialog.setMessage(getResources().getString(R.string.titleloading_dialog));
                progressDialog.setIndeterminate(true);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setCancelable(true);
                progressDialog.setOnCancelListener(new OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Cancelling the progress dialog cancels the task. AsyncTask then skips
                        // onPostExecute, so no chooser opens.
                        cancel(true);
                    }
                });
                progressDialog.show();

                super.onPreExecute();
            }

            @Override
            protected Bitmap doInBackground(String... params) {

                Bitmap mBitmap = null;
                url_image       = params[0];
                nombre_archivo  = params[1];
                link_desejo     = params[2];

                tipo = params[3];

                // Only the "image" choice downloads. "link" returns a null bitmap, which leads
                // onPostExecute into the plain-text branch.
                if (tipo.equalsIgnoreCase("image")) {
                    try {
                        System.out.println("link "+url_image);
                        URL url = new URL(url_image);
                        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                        try {
                            connection.setDoInput(true);
                            connection.connect();
                            InputStream input = connection.getInputStream();
                            try {
                                // decodeStream returns null for data it cannot decode, which also
                                // falls back to the plain-text share.
                                mBitmap = BitmapFactory.decodeStream(input);
                            } finally {
                                input.close();
                            }
                        } finally {
                            connection.disconnect();
                        }
                        System.out.println("NO Err " + mBitmap);
                    } catch (IOException e) {
                        System.out.println("Err " + e.getMessage());
                        System.out.println("Err " + e.getMessage());
                        mBitmap = null;

                    }
                }
                return mBitmap;
            }



            @Override
            protected void onProgressUpdate(Integer... progress) {
                super.onProgressUpdate(progress);

                progressDialog.setIndeterminate(false);
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                if (bitmap != null) {
                    try{

                        // The current time in milliseconds makes each file name unique. Files go
                        // into a tysdosharedimages folder on external storage, and mkdir creates
                        // it on first use.
                        final String filename = "image_shared_"+new Date().getTime()+".png";
                        final String path = Environment.getExternalStorageDirectory().getPath() + "/tysdosharedimages";
                        final File pathfile = new File(path);

                        if(!pathfile.exists()){
                            pathfile.mkdir();
                        }

                        File file = new File(path,filename);
                        OutputStream fOut = new FileOutputStream(file);
                        try {
                            // Compress as JPEG at full quality
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
                            fOut.flush();
                        } finally {
                            fOut.close();
                        }

                        // Adding the file to gallery
                        MediaStore.Images.Media.insertImage(getContentResolver(),file.getAbsolutePath(),file.getName(),file.getName());
                        File image_share = new File(path,filename);
                        Uri uri = null;

                        System.out.println("nombre_archivo "+nombre_archivo+ " existe? " +image_share.exists());

                        uri = Uri.fromFile(image_share);
                        System.out.println("uri "+uri);
                        System.out.println("image_share "+image_share);

                        intent.setType("image/*");
                        intent.putExtra(Intent.EXTRA_STREAM,uri);

                        intent.putExtra(Intent.EXTRA_SUBJECT, "");
                        intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.txtShareMessage) + ":\n" +link_desejo );
                        startActivity(Intent.createChooser(intent, getString(R.string.titlesharewith_image)));

                        progressDialog.dismiss();

                    }catch (Exception e){
                        System.out.println("Error  publicando " + e.getMessage());
                        System.out.println("Error  publicando " + e.getCause());
                        progressDialog.dismiss();
                        // Any failure while saving or sharing the file drops the stream extra and
                        // shares the link as plain text, so the user still gets a share chooser.
                        intent.removeExtra(Intent.EXTRA_STREAM);
                        intent.setType("text/plain");
                        intent.putExtra(Intent.EXTRA_SUBJECT, "");
                        intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.txtShareMessage) + ":\n" +link_desejo);
                        startActivity(Intent.createChooser(intent, getString(R.string.titlesharewith_link)));

                    }
                }else{

                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_SUBJECT, "");
                    intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.txtShareMessage) + ":\n" +link_desejo);
                    startActivity(Intent.createChooser(intent, getString(R.string.titlesharewith_link)));
                    progressDialog.dismiss();
                }
            }
        };

        // Options are read from the popupmenu_share menu resource. Returning true marks each click
        // as handled.
        PopupMenu popupMenu = new PopupMenu(this, v);
        //añadir las opciones del menú a popu menú
        popupMenu.getMenuInflater().inflate(R.menu.popupmenu_share, popupMenu.getMenu());

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                String tipo = "";
                switch (menuItem.getItemId()){
                    case R.id.menu1:
                        btShareFB.performClick();
                        break;
                    case R.id.menu2:
                        btShareEmail.performClick();
                        break;
                    case R.id.menu3:
                        tipo = "link";
                        tarea_share.execute(image_url,nombre_archivo,link,tipo);
                        break;
                    case R.id.menu4:
                        tipo = "image";
                        tarea_share.execute(image_url,nombre_archivo,link,tipo);

                        break;
                }

                return true;
            }
        });
        popupMenu.show();
    }
}
