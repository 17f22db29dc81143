package br.com.vallavel.tysdo.activities;

import br.com.vallavel.tysdo.constants.ConstantsTysdo;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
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
import br.com.vallavel.tysdo.fragments.TabMuralModificado;
import br.com.vallavel.tysdo.fragments.TabPerfilUser;
import br.com.vallavel.tysdo.itens.ItensComments;
import br.com.vallavel.tysdo.listadapters.ListAdapterComments;
import br.com.vallavel.tysdo.models.Picture;
import br.com.vallavel.tysdo.models.TaskDetailData;
import br.com.vallavel.tysdo.models.User;
import br.com.vallavel.tysdo.models.UserByTask;
import br.com.vallavel.tysdo.tasks.AddTask;
import br.com.vallavel.tysdo.tasks.DeleteTaskTask;
import br.com.vallavel.tysdo.tasks.DetailTask;
import br.com.vallavel.tysdo.tasks.GetUsersByTask;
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
 * Lint's SimpleDateFormat warning is silenced because setDataInfo builds its date formats without
 * a Locale.
 */
@SuppressLint("SimpleDateFormat")
public class ActivityDetailTaskMaterial extends ActivityBaseMaterial {

	/**
	 * These view fields are looked up in initViews, so any method that reaches them before
	 * initViews has run sees null; loadData calls initViews first on both the market and the
	 * online path.
	 */
	private ImageView photoDetail, imgFlag, imgIncentives, icIncentives, imgDonePerson1, imgDonePerson2, imgDonePerson3, imgDonePerson4,
			imgDonePerson5, imgTodoPerson1, imgTodoPerson2, imgTodoPerson3, imgTodoPerson4, imgTodoPerson5, imgPhotoComment1, imgPhotoComment2, imgStatus;
	private TextView titleTask, locationTask, dateDurationTask, incentives, txtlikes, txtOwner, txtStatus,
			comments, descriptionTask, countIncentives, txtDonePeople, txtTodoPeople, txtIncentivesSuffix,
			countLikes, btComment, btAllComments, countComments;
	private Button btnLike, btnReload;
	private RelativeLayout btLikes, btComments, btIncentives, descContainer, dateContainer, incentiveContainer, likeContainer,
			commentContainer, locationContainer, rlShare, container_privacity, line, comment1Container, comment2Container, rlTodoContainer1, rlTodoContainer2, rlTodoContainer3, rlTodoContainer4 ,rlTodoContainer5
            , rlDoneContainer1, rlDoneContainer2, rlDoneContainer3, rlDoneContainer4 ,rlDoneContainer5, comment1line, rl_fez, rl_quer, rlStatus;
	private LinearLayout containerData, ownerContainer, whoContainer, rlTodoHas, rlTodoHasNot, rlDoneHas, rlDoneHasNot;
	private ScrollView rlParent;
    private ImageButton btShareFB, btShareEmail;
	/**
	 * Static handle on the most recently created instance, set in onCreate. finishDetail and the
	 * photo click listeners use it, so with two detail screens open it points at the newer one.
	 */
	private static ActivityBaseMaterial activity;
	private RelativeLayout btnDel, btnAdd, btnEdit, btnMarkAsDone, btnReport, btnShare;
	private InfiniteScrollListView demoListView;
	private ProgressBar progress, progressOwner, progressUserComment1, progressUserComment2, pgrTodo, pgrDone,
			pgrTodoPerson1, pgrTodoPerson2, pgrTodoPerson3, pgrTodoPerson4, pgrTodoPerson5, pgrDonePerson1,
			pgrDonePerson2, pgrDonePerson3, pgrDonePerson4, pgrDonePerson5, pgrTodoFirst, pgrDoneFirst;
	private String localization, desc, desc_html;
	private String dificuldade, categoria;
	/**
	 * True when the extras flag a marketplace task. It selects puttingDataMarket over puttingData,
	 * changes which action buttons appear and makes checkUserEditTask return false.
	 */
	private boolean market;
	/**
	 * Marker helper for comment texts, rebuilt in every initVariables with the activity as
	 * context. controlMakers below is a separate instance, made once in onCreate, that
	 * setMarkerText uses for the title and description.
	 */
	private ControlMarkers controlMarkers;
	/**
	 * Last parsed people list. Each GetUsersByTask result overwrites it, and setUsersPhoto and
	 * loadUsersPhotoData read it straight after parsing, before the other request can replace it.
	 */
	public UserByTask userBT;
	private String title, image, duration, json;
	private static final String tag = ActivityDetailTaskMaterial.class.getCanonicalName();
	/**
	 * Parsed server detail. It stays null for marketplace tasks and when the response is empty or
	 * fails to parse, which is why most fill methods check it before use.
	 */
	public TaskDetailData item;

	private TextView rowTimeComment1, txtTextComment1, rowTimeComment2, txtTextComment2, txtIncentivesLabel;

	private ImageView imgTodoFirst, imgDoneFirst, imgOwner;

	private ControlMarkers controlMakers;
	private Toolbar toolbar;

	/**
	 * The delete confirmation dialog is kept in a field so its own positive and negative handlers
	 * can dismiss it.
	 */
	private AlertDialog dialog_Erro;

	private LoginWithFacebook fbLogin;

	/**
	 * App session of the signed-in user, supplying the username, auth token, name parts and photo
	 * used by the actions below.
	 */
	private TysdoSession session;
	ProgressDialog	progressDialog;

	/**
	 * Picasso target of the latest loadImage call. The timeout runnable and the callbacks refer to
	 * this field, so they act on whichever load was started last.
	 */
	private Target target;

	/**
	 * Picasso keeps only a weak reference to a Target, so each target is held here until one of
	 * its callbacks removes it; without this the load could be collected before it finishes.
	 */
	private ArrayList<Target> targetList = new ArrayList<Target>();
	/**
	 * Page size for comment requests. setAdapters lowers it to 2 before the first page, so only
	 * the two preview comments are fetched and offSet steps by 2.
	 */
	public int SEVER_SIDE_BATCH_SIZE = 20;

	public static final String	JSON_DETAIL	= "json_detail";
	/**
	 * Static image URL last shown by puttingData. updateAdapters prefers it over a fresh
	 * getImageURL when pushing the photo back to the list row.
	 */
	public static String	newPhoto;
	/**
	 * Row index in the list screen that opened this one, sent with every write-back and to the
	 * screens opened from here.
	 */
	private int					position;
	/**
	 * Task identity and fields for AddTask and the report mail. They are filled from extras or the
	 * deep link, then overwritten from the parsed detail in showDetailTask.
	 */
	private String				strIdTask			= "";
	private String				strNumber			= "";
	private String				strUser				= "";
	private String				strLocation			= "";
	private String				strDuration			= "";
	private String				strText				= "";
	/**
	 * Text handed to the edit screen as duracao. Done tasks get their formatted date from
	 * setDataInfo; other tasks get their duration text from puttingData.
	 */
	private String				dateText			= "";
	/**
	 * Offset of the next comment page. initVariables resets it to 0 and getCommentsData advances
	 * it after each non-empty page.
	 */
	private int					offSet				= 0;
	/**
	 * liked and numLikes hold the last state and count confirmed by the server. likes is the
	 * displayed count: checkLiked changes it optimistically and restoreLiked resets it from
	 * numLikes.
	 */
	private boolean				liked				= false;
	private int					likes				= 0;
	private String				numLikes			= "";
	/**
	 * Set by either Picasso callback. The 15 second timeout in loadImage shows the reload button
	 * only while it is still false.
	 */
	private boolean				finished			= false;
	/**
	 * Set in onStart when Appboy opens a new session, so onResume asks for a slideup refresh once
	 * and then clears it.
	 */
	private boolean				mRefreshData		= false;
	public ArrayList<ItensComments>		array_ItensComments;
	public ListAdapterComments		demoListAdapter;
	/**
	 * Static name of the screen that opened this one. Write-backs compare it with Mural, Perfil,
	 * PerfilUser, Tasks and TasksSearch to choose a list adapter; Notification, set for deep
	 * links, matches none of them.
	 */
	public static String	parent;
	/**
	 * Each flag is set when the matching people request returns; afterFinish runs after both are
	 * true.
	 */
	private boolean				finishedTodo		= false;
	private boolean				finishedDone		= false;
	/**
	 * Private flag of the task. It comes from extras or the parsed detail, shows the privacy
	 * banner in configureViews and is forwarded to the edit screen.
	 */
	private boolean privacidade = false;

	@Override
	public void onStop()
	{
		super.onStop();
		// Closes the Appboy session opened in onStart, so every visible period counts as one
		// session.
		Appboy.getInstance(this).closeSession(this);
	}

	@Override
	public void onStart()
	{
		super.onStart();
		// openSession returns true only when a new session began. That result is kept in
		// mRefreshData for onResume, which runs after onStart.
		boolean newSession = Appboy.getInstance(this).openSession(this);

		Tracker easyTracker = EasyTracker.getInstance(this);
		// Records a screen view under a fixed screen name on every start, including returns from
		// other screens.
		easyTracker.set("&cd", "Screen: Task View");
		easyTracker.send(MapBuilder.createAppView().build());

		if (newSession)
		{
			mRefreshData = true;
		}
	}

	@Override
	public void onResume()
	{
        super.onResume();

        // The detail is loaded again on every resume, not only on creation, so returning from the
        // edit or comments screens redraws the task from fresh data.
        loadData();

		// The reload button is null when loadData took no path that calls initViews, such as the
		// offline dialog or an intent with neither data nor extras.
		if (btnReload != null)
		{
			btnReload.setVisibility(View.GONE);
		}

		// Slideups are allowed only while this screen is in the foreground; onPause unregisters
		// the manager again.
		AppboySlideupManager.getInstance().registerSlideupManager(this);

		if (mRefreshData)
		{
			Appboy.getInstance(this).requestSlideupRefresh();
			mRefreshData = false;
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();

		AppboySlideupManager.getInstance().unregisterSlideupManager(this);
	}

	@Override
	protected void configureActionBar() {
		super.configureActionBar();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail_task_material);
        toolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);

        // The toolbar shows only the custom action bar layout, without the default title or home
        // icon.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.actionbar_detail_material);

        session = new TysdoSession(this);

        Appboy.getInstance(this).logCustomEvent("Task View");

        // A deep-link URI takes precedence over extras. Only the owner username is needed here;
        // loadData parses the URI again for the id.
        Uri data = getIntent().getData();
        if (data != null)
        {
        	loadExternalData(data);
        }
        else if(getIntent() != null && getIntent().getExtras() != null) {
    		strUser = getIntent().getExtras().getString("username");

    	}
        System.out.println("strUser " + this.strUser);

        // Publishes this instance through the static field for finishDetail and the click
        // listeners.
        activity = this;

        // Built before any loadData call because setMarkerText uses it when drawing the title and
        // market description.
        controlMakers = new ControlMarkers(getApplicationContext(), session);
        controlMakers.setFollowers();
	}


	/**
	 * Reads the owner from the third path segment and the task id from the digits of the last one.
	 * The pattern accepts one optional leading T, F or Y, then takes the digit run as group 2: a
	 * last segment of T123abc gives 123, and a segment without leading digits leaves the id at 0.
	 * Any exception, such as fewer than three segments, is swallowed and leaves the fields as they
	 * were.
	 */
	private void loadExternalData(Uri data) {
		try {
            List<String> params = data.getPathSegments();
            this.strUser = params.get(2);
            String ultimo = params.get(params.size() -1);
            System.out.println("external url data " + data);

            String expresion_regular ="^([TFY]?)(\\d+)(.*)$";
            String id = "0";

             Pattern r = Pattern.compile(expresion_regular);

             String inputStr = ultimo;
             Matcher m = r.matcher(inputStr);

            if (m.find( )) {
            	id = m.group(2);
               System.out.println("external url id " + id);
             }

            this.strIdTask = id;
            // Deep-link launches carry no list position, so parent is set to a value that no
            // write-back branch matches.
            this.parent = "Notification";

            System.out.println("strUser: "+strUser + "  strIdTask: " + strIdTask);

         } catch(Exception e) {
         }
	}


	/**
	 * Chooses how the screen is filled. A URI goes through the server detail, extras flagged
	 * MarketTask are drawn locally, other extras go through the server detail, and with neither
	 * nothing is built. Each online path checks connectivity first and shows the internet dialog
	 * instead of fetching.
	 */
	private void loadData() {
		Uri data = getIntent().getData();

        if (data != null)
        {
			loadExternalData(data);

			if (TysdoServices.isOnline(this)) {
				showDetailTask();
			} else {
				TysdoServices.callInternetDialog(this);
			}
        }
		else if(getIntent() != null && getIntent().getExtras() != null) {
			Bundle extras = getIntent().getExtras();

			System.out.println("entro loadData extras " + extras);
			System.out.println("entro loadData getIntent " + getIntent());
			System.out.println("entro loadData data " + getIntent().getData());

			strIdTask 			= extras.getString("idTask");
			strNumber 			= extras.getString("number");
			strUser 			= extras.getString("username");
			strLocation 		= extras.getString("location");
			strDuration 		= extras.getString("duration");
			strText 			= extras.getString("text");
			position 			= extras.getInt("pos");
			parent 				= extras.getString("parent");
			privacidade         = extras.getBoolean("privacidade");

			// The market path never contacts the detail service. initViews must come before
			// initVariables and configureViews because both attach listeners to the views it
			// finds.
			if (extras.getBoolean("MarketTask"))
			{
				market = extras.getBoolean("MarketTask");
				image = extras.getString("image");
				title = extras.getString("title");
				desc = extras.getString("desc");
				// desc_html is reset to null when the extra is missing, so a value from an earlier
				// resume does not survive.
				if(extras.getString("deschtml") != null){
					desc_html = extras.getString("deschtml");
				}else{
					desc_html = null;
				}
				localization = extras.getString("localization");
				duration = extras.getString("duration");
				dificuldade = extras.getString("dificuldade");
				categoria = extras.getString("categoria");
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
		}
		else {
            System.out.println("loadData external url data " + getIntent().getData());
		}
	}

	/**
	 * Connects the comment list to its adapter and starts paging. The null check covers layouts
	 * without the list view.
	 */
	private void setAdapters()
	{
		if (demoListView != null)
		{
			demoListView.setLoadingMode(InfiniteScrollListView.LoadingMode.SCROLL_TO_BOTTOM);
			demoListView.setAdapter(demoListAdapter);
			// A batch size of 2 makes the first request fetch just the two preview comments, and
			// getCommentsData advances offSet by the same 2.
			SEVER_SIDE_BATCH_SIZE = 2;
			// Requests the first page directly instead of waiting for the user to scroll to the
			// bottom.
			demoListAdapter.onScrollNext();
		}
	}

	/**
	 * Fills one of the two preview comment slots with the given item. Showing the slot also
	 * reveals the "all comments" link.
	 */
	public void putCommentData(ItensComments itens, ImageView imgPhoto, ProgressBar progressUser, TextView rowTime, TextView txtText, RelativeLayout container)
	{
	    container.setVisibility(View.VISIBLE);
	    btAllComments.setVisibility(View.VISIBLE);

	    ImageUtil.loadUrlCircularImage(this, itens.user_picture_normal, itens.user_picture_small, "640", imgPhoto, progressUser);

	    DateTime datetime = new DateTime(itens.items_created_at);
	      DateTime now = new DateTime();
	      Duration duration = new Duration(datetime, now);

	    setMarkers(controlMarkers, itens, txtText);

	    // Age is truncated to one unit: 45 minutes gives 45m, 90 minutes gives 1h, 30 hours gives
	    // 1d. Timestamps in the future give a negative duration and fall into the minutes branch.
	    if(duration.getStandardDays() < 1)
	      {
	    	  if(duration.getStandardHours() < 1)
	    	  {
	    		  rowTime.setText(duration.getStandardMinutes() + "m");
	    	  }
	    	  else
	    	  {
	    		  rowTime.setText(duration.getStandardHours() + "h");
	    	  }
	      }
	      else
	      {
	    	  rowTime.setText(duration.getStandardDays() + "d");
	      }
	}

	/**
	 * Looks up every view of the layout into fields. It runs again on each loadData, so the fields
	 * are refreshed from the same content view.
	 */
	protected void initViews()
	{
		photoDetail = ((ImageView) findViewById(R.id.img_photo_detail));
		imgFlag = ((ImageView) findViewById(R.id.img_flag));
		titleTask = ((TextView) findViewById(R.id.txt_detail_task));
		locationTask = ((TextView) findViewById(R.id.txt_location_task));
		dateDurationTask = ((TextView) findViewById(R.id.txt_date_duration));
		incentives = ((TextView) findViewById(R.id.txt_incentives));
		txtlikes = ((TextView) findViewById(R.id.txt_likes));
		comments = ((TextView) findViewById(R.id.txt_comments));
		descriptionTask = ((TextView) findViewById(R.id.txt_description_task));

		btIncentives = ((RelativeLayout) findViewById(R.id.bt_show_incentives));
		countIncentives = ((TextView) findViewById(R.id.count_incentives));
		btLikes = ((RelativeLayout) findViewById(R.id.bt_show_likes));
		countLikes = ((TextView) findViewById(R.id.count_likes));
		btnLike = ((Button) findViewById(R.id.btnLike));
		btComments = ((RelativeLayout) findViewById(R.id.bt_show_comments));
		countComments = ((TextView) findViewById(R.id.count_comments));
		btComment = ((TextView) findViewById(R.id.bt_comment));
		btAllComments = ((TextView) findViewById(R.id.txt_all_comments));

		btShareFB = (ImageButton) findViewById(R.id.btnCompartilharFacebook);
		btShareEmail = (ImageButton) findViewById(R.id.btnCompartilharEmail);
		rlShare = (RelativeLayout) findViewById(R.id.layoutCompartilhar);

		btnDel = (RelativeLayout) findViewById(R.id.btnDel);
		btnShare = (RelativeLayout) findViewById(R.id.btnShare);
		btnEdit = (RelativeLayout) findViewById(R.id.btnEdit);
		btnReport = (RelativeLayout) findViewById(R.id.btnReport);
		btnMarkAsDone = (RelativeLayout) findViewById(R.id.btnMarkAsDone);
		btnAdd = (RelativeLayout) findViewById(R.id.btnAdd);
		progress = ((ProgressBar) findViewById(R.id.progress));

		descContainer = (RelativeLayout) findViewById(R.id.container_data_location);
		dateContainer = (RelativeLayout) findViewById(R.id.date_container);
		incentiveContainer = (RelativeLayout) findViewById(R.id.incentive_container);
		likeContainer = (RelativeLayout) findViewById(R.id.likes_container);
		commentContainer = (RelativeLayout) findViewById(R.id.comments_container);
		locationContainer = (RelativeLayout) findViewById(R.id.location_container);
		containerData = (LinearLayout) findViewById(R.id.container_data);

		icIncentives = (ImageView) findViewById(R.id.ic_incentive);
		txtIncentivesLabel = (TextView) findViewById(R.id.txt_count_incentives);
		txtIncentivesSuffix = (TextView) findViewById(R.id.counts);
		imgIncentives = (ImageView) findViewById(R.id.img_incentivos);

		demoListView = (InfiniteScrollListView) findViewById(R.id.commentList);

		progressUserComment1 = (ProgressBar) findViewById(R.id.comment_1_progressUserPhoto);
		imgPhotoComment1 = (ImageView) findViewById(R.id.comment_1_imgPhotoComments);
		rowTimeComment1 = (TextView) findViewById(R.id.comment_1_txtCommentDate);
		txtTextComment1 = (TextView) findViewById(R.id.comment_1_txtCommentText);

		progressUserComment2 = (ProgressBar) findViewById(R.id.comment_2_progressUserPhoto);
		imgPhotoComment2 = (ImageView) findViewById(R.id.comment_2_imgPhotoComments);
		rowTimeComment2 = (TextView) findViewById(R.id.comment_2_txtCommentDate);
		txtTextComment2 = (TextView) findViewById(R.id.comment_2_txtCommentText);

		comment1Container = (RelativeLayout) findViewById(R.id.comment_1_container);
		comment2Container = (RelativeLayout) findViewById(R.id.comment_2_container);
		comment1line = (RelativeLayout) findViewById(R.id.comment_1_line);
		line = (RelativeLayout) findViewById(R.id.line_divisor1);
		rlParent = (ScrollView) findViewById(R.id.rlParent);
		btnReload = (Button) findViewById(R.id.reload);
		container_privacity = (RelativeLayout) findViewById(R.id.container_privacity) ;

		ownerContainer = (LinearLayout) findViewById(R.id.container_owner) ;
		imgOwner = (ImageView) findViewById(R.id.details_img_owner) ;
		txtOwner = (TextView) findViewById(R.id.details_txt_owner) ;
        rlStatus = (RelativeLayout) findViewById(R.id.detail_rl_status) ;
        imgStatus = (ImageView) findViewById(R.id.detail_img_status) ;
        txtStatus = (TextView) findViewById(R.id.detail_txt_status) ;
		progressOwner = (ProgressBar) findViewById(R.id.details_prg_owner) ;

		imgTodoPerson1 = (ImageView) findViewById(R.id.details_img_person_todo_1);
		imgTodoPerson2 = (ImageView) findViewById(R.id.details_img_person_todo_2);
		imgTodoPerson3 = (ImageView) findViewById(R.id.details_img_person_todo_3);
		imgTodoPerson4 = (ImageView) findViewById(R.id.details_img_person_todo_4);
		imgTodoPerson5 = (ImageView) findViewById(R.id.details_img_person_todo_5);
		imgTodoFirst = (ImageView) findViewById(R.id.details_img_person_todo_first);

		imgDonePerson1 = (ImageView) findViewById(R.id.details_img_person_done_1);
		imgDonePerson2 = (ImageView) findViewById(R.id.details_img_person_done_2);
		imgDonePerson3 = (ImageView) findViewById(R.id.details_img_person_done_3);
		imgDonePerson4 = (ImageView) findViewById(R.id.details_img_person_done_4);
		imgDonePerson5 = (ImageView) findViewById(R.id.details_img_person_done_5);
		imgDoneFirst = (ImageView) findViewById(R.id.details_img_person_done_first);

		pgrTodoPerson1 = (ProgressBar) findViewById(R.id.details_prg_person_todo_1);
		pgrTodoPerson2 = (ProgressBar) findViewById(R.id.details_prg_person_todo_2);
		pgrTodoPerson3 = (ProgressBar) findViewById(R.id.details_prg_person_todo_3);
		pgrTodoPerson4 = (ProgressBar) findViewById(R.id.details_prg_person_todo_4);
		pgrTodoPerson5 = (ProgressBar) findViewById(R.id.details_prg_person_todo_5);
		pgrTodoFirst = (ProgressBar) findViewById(R.id.details_prg_person_todo_first);

		pgrDonePerson1 = (ProgressBar) findViewById(R.id.details_prg_person_done_1);
		pgrDonePerson2 = (ProgressBar) findViewById(R.id.details_prg_person_done_2);
		pgrDonePerson3 = (ProgressBar) findViewById(R.id.details_prg_person_done_3);
		pgrDonePerson4 = (ProgressBar) findViewById(R.id.details_prg_person_done_4);
		pgrDonePerson5 = (ProgressBar) findViewById(R.id.details_prg_person_done_5);
		pgrDoneFirst = (ProgressBar) findViewById(R.id.details_prg_person_done_first);

		txtTodoPeople = (TextView) findViewById(R.id.txt_num_people_todo);
		txtDonePeople = (TextView) findViewById(R.id.txt_num_people_done);
		whoContainer = (LinearLayout) findViewById(R.id.who_container);

		rlTodoHas = (LinearLayout) findViewById(R.id.rl_has_todo);
		rlTodoHasNot = (LinearLayout) findViewById(R.id.rl_has_not_todo);

		rlDoneHas = (LinearLayout) findViewById(R.id.rl_has_done);
		rlDoneHasNot = (LinearLayout) findViewById(R.id.rl_has_not_done);

		rlTodoContainer1 = (RelativeLayout) findViewById(R.id.details_rl_person_todo_1);
		rlTodoContainer2 = (RelativeLayout) findViewById(R.id.details_rl_person_todo_2);
		rlTodoContainer3 = (RelativeLayout) findViewById(R.id.details_rl_person_todo_3);
		rlTodoContainer4 = (RelativeLayout) findViewById(R.id.details_rl_person_todo_4);
		rlTodoContainer5 = (RelativeLayout) findViewById(R.id.details_rl_person_todo_5);

		rlDoneContainer1 = (RelativeLayout) findViewById(R.id.details_rl_person_done_1);
		rlDoneContainer2 = (RelativeLayout) findViewById(R.id.details_rl_person_done_2);
		rlDoneContainer3 = (RelativeLayout) findViewById(R.id.details_rl_person_done_3);
		rlDoneContainer4 = (RelativeLayout) findViewById(R.id.details_rl_person_done_4);
		rlDoneContainer5 = (RelativeLayout) findViewById(R.id.details_rl_person_done_5);

		pgrTodo = (ProgressBar) findViewById(R.id.pgr_todo);
		pgrDone = (ProgressBar) findViewById(R.id.pgr_done);

		rl_fez = (RelativeLayout) findViewById(R.id.rl_fez);
		rl_quer = (RelativeLayout) findViewById(R.id.rl_quer);

		RelativeLayout container_photo = (RelativeLayout) findViewById(R.id.container_photo);
		DisplayMetrics dm = this.getResources().getDisplayMetrics();
		int width = dm.widthPixels;

		// Sets the photo container's height to the screen width in pixels, which makes the photo
		// area square on any device.
		container_photo.getLayoutParams().height = width;
	}

	/**
	 * Attaches every click handler and the privacy banner. It runs again on each rebuild
	 * (showDetailTask and afterFinish); setOnClickListener replaces the previous handler and a new
	 * ProgressDialog replaces the old one, so handlers do not pile up.
	 */
	protected void configureViews() {

		progressDialog = new ProgressDialog(this);

		if (this.item != null) {
			try {

				// The duration text is written only when the status is known. Any exception here,
				// for example a non-numeric duration in getDurationTime, ends the activity.
				if(item.getUserTask().getStatus()!= null){
					if (!Utils.validateString(item.getUserTask().getTask().getDuration()))		{
						this.dateDurationTask.setText(getResources().getString(R.string.task_duration_not_determinated));
						System.out.println("1 setting dating text if " + getResources().getString(R.string.task_duration_not_determinated));
					} else {
						System.out.println("1 setting dating text else " + getDurationTime(item.getUserTask().getTask().getDuration()));
						this.dateDurationTask.setText(getDurationTime(item.getUserTask().getTask().getDuration()));
					}
				}
			} catch (Exception e1) {
				finish();
			}
			// For server tasks, the full-size viewer opens only when getImageURL finds a URL; it
			// returns an empty string when no image is available.
			photoDetail.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					String url = getImageURL();
					if (!url.equalsIgnoreCase("")) {
						Intent intent = new Intent(activity, ActivityPerfilImageMaterial.class);
						intent.putExtra("photoUrl", url);
						activity.startActivity(intent);
					}
				}
			});
		}
		else if (photoDetail != null)
		{
			// With no parsed item the market image extra is used, and the viewer opens without
			// checking that the URL is non-empty.
			photoDetail.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					String url = image;
						Intent intent = new Intent(activity, ActivityPerfilImageMaterial.class);
						intent.putExtra("photoUrl", url );
						activity.startActivity(intent);
				}
			});

		}

		btLikes.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showScreenLikes();
			}
		});

		countLikes.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showScreenLikes();
			}
		});

		// Liking needs connectivity; the toggle direction comes from the liked field inside
		// showLikeTask.
		btnLike.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (TysdoServices.isOnline(getApplicationContext())) {
					showLikeTask(btnLike, countLikes, strUser, session.getToken(), strIdTask);
				} else {
					TysdoServices.callInternetDialog(ActivityDetailTaskMaterial.this);
				}
			}
		});

		btComments.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showScreenComments(false);
			}
		});

		countComments.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showScreenComments(false);
			}
		});

		// The comment button opens the comments screen with the keyboard shown, while the counters
		// and "all comments" open it without.
		btComment.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showScreenComments(true);
			}
		});



		btAllComments.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showScreenComments(false);
			}
		});

		// Sharing needs the parsed item. If shareOnFacebook reports that no open session exists, a
		// login starts, and its success callback calls shareOnFacebook again.
		btShareFB.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (item != null) {
					boolean needLogin = shareOnFacebook();
					if (needLogin) {
						fbLogin.loginWithFacebook();
					}
				} else {
					Utils.showAppMsg(ActivityDetailTaskMaterial.this,
							getResources().getString(R.string.createError), R.color.red_like, R.layout.sticky);
				}
			}
		});

		btShareEmail.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				String language;
				// The share link uses the pt path for any default locale whose language contains
				// pt, and en otherwise.
				if (Locale.getDefault().getLanguage().contains("pt")) { // Portuguese
					language = "pt";
				} else {
					language = "en";
				}

				String name;
				// Sender name fallback: the username when no first name is stored, the first name
				// alone when no last name is stored, otherwise first and last name joined by a
				// space.
				if (session.getName().equalsIgnoreCase("")) {
					name = session.getUsername();
				} else if (session.getLastName().equalsIgnoreCase("")) {
					name = session.getName();
				} else {
					name = session.getName() + " " + session.getLastName();
				}

				// The link is the app link string followed by /language/tasks/owner username/user
				// task id, the same shape built in shareOnFacebook and showPopupMenu.
				String link = getResources().getString(R.string.txtTysdoAppLink) +"/"+language+"/tasks/" + item.getUser().getUserName() + "/" + item.getUserTask().getId();

				Intent i = new Intent(Intent.ACTION_SEND);
				i.setType("message/rfc822");
				i.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.txtShareMessage));
				i.putExtra(Intent.EXTRA_TEXT, name + " " + getResources().getString(R.string.txtShareEmail) + " ''" + item.getUserTask().getTask().getTitle() + "'' " + getResources().getString(R.string.txtShareEmailDe) + " @" + item.getUser().getUserName() + "\n\n" + getResources().getString(R.string.txtShareMessage) + ":\n" + link);

				try {
					// The chooser lets the user pick a mail app; with none installed startActivity
					// throws and a short toast is shown instead.
					startActivity(Intent.createChooser(i, "Send mail..."));
				} catch (android.content.ActivityNotFoundException ex) {
					Toast.makeText(ActivityDetailTaskMaterial.this, "There are no email clients installed.",
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		btnDel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Deletion is confirmed in a dialog first; the dialog's positive button starts the
				// delete request.
				callSairDialog(strUser, strIdTask);
			}
		});

		btnShare.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showPopupMenu(v);
			}
		});

		// Passes the current fields to the edit screen. The category comes from the first category
		// of the task, and duracao is dateText as set by setDataInfo or puttingData.
		btnEdit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ActivityDetailTaskMaterial.this, ActivityEditarDesejoMaterial.class);
				intent.putExtra("categoria", item.getUserTask().getTask().getCategories().get(0).getTitle());
				intent.putExtra("titulo", item.getUserTask().getTask().getTitle());
				intent.putExtra("desc", item.getUserTask().getText());
				intent.putExtra("duracao", dateText);
				intent.putExtra("dif", item.getUserTask().getTask().getDifficulty());
				intent.putExtra("position", position);
				// The location extra is left out when empty, so the edit screen gets no
				// localizacao value at all.
				if (item.getUserTask().getLocation() != null && !TextUtils.isEmpty(item.getUserTask().getLocation())) {
					intent.putExtra("localizacao", item.getUserTask().getLocation());
				}
				String url;
				url = getImageURL();
				intent.putExtra("photo", url);
				intent.putExtra("status", item.getUserTask().getStatus());
				intent.putExtra("marcarFeito", false);
				intent.putExtra("username", item.getUser().getUserName());
				intent.putExtra("idTask", item.getUserTask().getId());
				intent.putExtra("number", item.getUserTask().getTask().getNumber());
				intent.putExtra("privacidade", privacidade);
				startActivity(intent);
			}
		});

		btnReport.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(Intent.ACTION_SEND);
				i.setType("message/rfc822");
				i.putExtra(Intent.EXTRA_EMAIL, new String[] { "support@mail.example" });
				i.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.emailDenunciaSubject));
				String body = getResources().getString(R.string.emailDenunciaBody);
				// The report body is a template: {x} is replaced by the task id and {criador} by
				// the owner username.
				body = body.replace("{x}", strIdTask);
				body = body.replace("{criador}", strUser);
				i.putExtra(Intent.EXTRA_TEXT, body);
				try {
					startActivity(Intent.createChooser(i, "Send mail..."));
				} catch (android.content.ActivityNotFoundException ex) {
					Toast.makeText(ActivityDetailTaskMaterial.this, "There are no email clients installed.",
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		btnMarkAsDone.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (TysdoServices.isOnline(getApplicationContext())) {
					// Marking as done goes through AddTask with status done under the signed-in
					// user, using the task fields copied from the detail.
					showAddTask(session.getUsername(), String.valueOf(strIdTask), String.valueOf(strNumber),
							session.getToken(), strDuration, strText, strLocation, "done");
				} else {
					TysdoServices.callInternetDialog(ActivityDetailTaskMaterial.this);
				}
			}
		});

		btnAdd.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (TysdoServices.isOnline(getApplicationContext())) {
					showAddTask(session.getUsername(), String.valueOf(strIdTask), String.valueOf(strNumber),
							session.getToken(), strDuration, strText, strLocation, "todo");
				} else {
					TysdoServices.callInternetDialog(ActivityDetailTaskMaterial.this);
				}

			}
		});

		btIncentives.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ActivityDetailTaskMaterial.this, ActivityIncentivesMaterial.class);
				intent.putExtra("username", strUser);
				intent.putExtra("taskId", strIdTask);
				// Opens the incentives list with the current count and liked state; the parent
				// extra tells that screen it was opened from the detail.
				intent.putExtra("numInc", String.valueOf(item.getUserTask().getIncentives()));
				intent.putExtra("liked", item.getUserTask().getLiked());
				intent.putExtra("pos",position);
				intent.putExtra("parent", "Detail");
				startActivity(intent);
			}
		});
		
		// The privacy banner is shown or hidden on every configureViews run, so a change in
		// privacidade after a reload is reflected.
		if(this.privacidade){
			container_privacity.setVisibility(View.VISIBLE);
		}else{
			container_privacity.setVisibility(View.GONE);
		}
	}

	/**
	 * Resets comment paging and recreates the comment adapter, the marker helper and the Facebook
	 * login helper. Because showDetailTask and afterFinish both call it, comments restart from
	 * offset 0 on each rebuild.
	 */
	protected void initVariables()
	{
		offSet = 0;
		array_ItensComments = new ArrayList<>();
		controlMarkers = new ControlMarkers(this, session);
		controlMarkers.setFollowers();

		demoListAdapter = new ListAdapterComments(this, new ListAdapterComments.NewPageListener()
		{

			@Override
			public void onScrollNext()
			{
                // Pages are requested only when the task has at least one comment; with zero the
                // adapter is neither fed nor told the list ended.
                if( item.getUserTask().getComments() > 0){

						if (TysdoServices.isOnline(ActivityDetailTaskMaterial.this))
						{
							new AsyncTask<Void, Void, List<ItensComments>>()
							{

								@Override
								protected void onPreExecute()
								{
									// The adapter stays locked while a page loads; onPostExecute
									// and onCancelled end it with notifyEndOfList or
									// notifyHasMore.
									demoListAdapter.lock();
								}

								@Override
								protected List<ItensComments> doInBackground(Void... params)
								{
									List<ItensComments> result = new ArrayList<ItensComments>();
									// With batch 2 and offset 0 the query asks for
									// limit=2&offset=0; the user task id appears both in the path
									// and as usertaskID.
									String url = ConstantsTysdo.URL + "/comments/"+item.getUserTask().getId()+"/list.json"+"?limit="+SEVER_SIDE_BATCH_SIZE + "&offset=" + String.valueOf(offSet) + "&usertaskID=" + item.getUserTask().getId();
									// getRequest stores the response body in the static
									// TysdoServices.aux field rather than returning it, so the
									// body is read from there on the next line.
									TysdoServices.getRequest(url);

									getCommentsData(TysdoServices.aux);

									// At most one batch is copied out of the parsed list, which is
									// then cleared so the next page starts empty.
									for (int i = 0; i < SEVER_SIDE_BATCH_SIZE; i++)
									{
										if (array_ItensComments.size() > 0 && i < array_ItensComments.size())
										{
											result.add(array_ItensComments.get(i));
										}
									}
									array_ItensComments.clear();
									return result;
								}

								@Override
								protected void onPostExecute(List<ItensComments> result)
								{
									// A page smaller than the batch marks the end: with batch 2,
									// one comment ends the list and two comments allow another
									// page.
									if (isCancelled() || result == null || result.isEmpty())
									{
										demoListAdapter.notifyEndOfList();
									}
									else
									{
										demoListAdapter.addEntriesToBottom(result);
										if (result.size() < SEVER_SIDE_BATCH_SIZE)
										{
											demoListAdapter.notifyEndOfList();
										}
										else
										{
											demoListAdapter.notifyHasMore();
										}
										// The first two adapter entries feed the preview slots
										// above the list. Failures reading them are swallowed so
										// the list still renders.
										try
										{

											ItensComments itens = (ItensComments)demoListAdapter.getItem(0);
											putCommentData(itens, imgPhotoComment1,progressUserComment1,rowTimeComment1,txtTextComment1, comment1Container);

										}catch(Exception ex)
										{}
										// When the second entry cannot be read or shown, the
										// divider between the two preview slots is hidden.
										try
										{
											ItensComments itens = (ItensComments)demoListAdapter.getItem(1);
											putCommentData(itens, imgPhotoComment2,progressUserComment2,rowTimeComment2,txtTextComment2, comment2Container);
										}catch(Exception ex)
										{
											comment1line.setVisibility(View.GONE);
										}
									}
								}

								@Override
								protected void onCancelled()
								{
									demoListAdapter.notifyEndOfList();
								}
							}.execute();
						} else
						{
							TysdoServices.callInternetDialog(ActivityDetailTaskMaterial.this);
						}
					}
			}

			// Classic view-holder reuse: a new row is inflated only when no recycled view is
			// offered, and defineLayout then fills it for the position.
			@Override
			public View getInfiniteScrollListView(final int position, View convertView, ViewGroup parent)
			{
				final LayoutInflater layoutInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				ViewHolder holder = null;
				if (convertView == null)
				{
					convertView = layoutInflater.inflate(R.layout.item_comments, null);
					holder = new ViewHolder();
					initViewHolderViews(holder, convertView);
					convertView.setTag(holder);
				}
				else
				{
					holder = (ViewHolder)convertView.getTag();
				}
				defineLayout(convertView, position, holder);
				if (convertView.getLayoutParams() != null)
				{
					String hei = String.valueOf(convertView.getLayoutParams().height);
					Log.d("devlog", hei + " hei");
				}
				return convertView;
			}
		});

        // After a successful login the share is retried at once; a login error shows a short
        // toast.
        fbLogin = new LoginWithFacebook(this, new LoginWithFacebook.LoginWithFacebookListener() {

            @Override
            public void afterLoginSuccess() {
                shareOnFacebook();
            }

            @Override
            public void afterLoginError() {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_Erro), Toast.LENGTH_SHORT)
                        .show();
            }
        });
	}

    private void setActionBarIcons(TaskDetailData item) {
        if (market) {
            btnMarkAsDone.setVisibility(View.VISIBLE);
            btnAdd.setVisibility(View.VISIBLE);
        } else {
            if (checkUserEditTask()) {
                btnDel.setVisibility(View.VISIBLE);
                btnShare.setVisibility(View.VISIBLE);
                btnEdit.setVisibility(View.VISIBLE);
                if (validateItem(item) && item.getUserTask().getStatus().equalsIgnoreCase("todo")) {
                    btnMarkAsDone.setVisibility(View.VISIBLE);
                }
            } else {
                btnReport.setVisibility(View.VISIBLE);
                btnMarkAsDone.setVisibility(View.VISIBLE);
                btnAdd.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * True when the detail holds a user task with its task, which status and task reads depend on.
     */
    private boolean validateItem(TaskDetailData item) {
        return item != null && item.getUserTask() != null && item.getUserTask().getTask() != null;
    }

    /**
     * Shares the task through a Facebook feed dialog and returns true only when no open session
     * exists and the caller must start a login. With an open session lacking publish_actions it
     * requests that permission and returns false without posting; the next click posts once the
     * permission is granted. Exceptions are printed and also return false.
     */
    private boolean shareOnFacebook() {
        boolean needLogin = false;
        String description;
        String caption;
        String picture;
        String message;
        String name;
        String link;

        String url = getImageURL();

        String language;
        if (Locale.getDefault().getLanguage().contains("pt")) { // Portuguese
            language = "pt";
        } else {
            language = "en";
        }

        link = getResources().getString(R.string.txtTysdoAppLink) +"/"+language+"/tasks/" + item.getUser().getUserName() + "/" + item.getUserTask().getId();
        caption = getResources().getString(R.string.txtTysdoApp);
        description = item.getUserTask().getTask().getDescription();
        picture = url;
        message = getResources().getString(R.string.txtShareMessage) + "\n"
                + item.getUserTask().getTask().getTitle();
        name = item.getUserTask().getTask().getTitle();

        // A cached session is reopened when there is no active one, so a user who logged in
        // earlier is not asked again.
        Session session = Session.getActiveSession();
        if (session == null) {
            session = Session.openActiveSessionFromCache(this);
        }

        try {
            if (session != null && session.isOpened()) {

                if (!session.getPermissions().contains("publish_actions")) {
                    Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(this,
                            Arrays.asList("publish_actions")).setDefaultAudience(SessionDefaultAudience.FRIENDS);

                    // Request new permissions
                    session.requestNewPublishPermissions(newPermissionsRequest);

                } else {
                    publishFeedDialog(name, message, caption, description, link, picture);
                }

            } else {
                // No open session at all: the caller starts the login, whose success callback
                // calls this method again.
                needLogin = true;
            }
        } catch (Exception ex) {

            System.out.println("facebook error publish " + ex.getMessage());
            System.out.println("facebook error publish " + ex.getCause());
        }

        return needLogin;
    }




    /**
     * Fills the screen from the parsed detail for non-market tasks. It loads the photo, flags,
     * counts, dates and owner first, then like state, comments, description and location when a
     * user task exists, and finally pushes the edited fields back to the opening list.
     */
    private void puttingData() {

        final String url = getImageURL();

        if (!url.equalsIgnoreCase("")) {
            // Remembered statically so updateAdapters reports the photo that is actually
            // displayed.
            newPhoto = url;

            // The reload button retries the same URL and hides itself; it is shown by loadImage on
            // timeout or failure.
            btnReload.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    loadImage(url);
                    btnReload.setVisibility(View.GONE);
                }
            });

            loadImage(url);
        }

        putFlags();
        setTextViewsInfo();
        setDataInfo();
        putOwnerInfo();
	    if(item.getUserTask() != null)
        {
	    	containerData.setVisibility(View.VISIBLE);
	    	setActionBarIcons(item);
	    // numLikes and liked keep the server state and likes the displayed count, which the like
	    // toggle reads and changes.
	    numLikes = String.valueOf(item.getUserTask().getLikes());
	    liked = item.getUserTask().getLiked();
	    likes = Integer.parseInt(numLikes);

	    if (liked)
	    {
	    	// A task the user already liked starts with the filled icon and the undo text;
	    	// otherwise the layout's default look stays.
	    	btnLike.setCompoundDrawables(null, null, defineBtnLikeIcon(R.drawable.icon_curtido), null);
                btnLike.setText(getResources().getString(R.string.btnlikeDesfazer));
	    }

	    // Starts comment paging, which also fills the two preview slots.
	    setAdapters();

	    //desc em html
         if (Utils.validateString(desc_html)) {
             // An HTML description passed as an extra is shown first, but the branch below then
             // replaces it or hides the container.
             descriptionTask.setText(Html.fromHtml(desc_html));
             descriptionTask.setMovementMethod(LinkMovementMethod.getInstance());
             descContainer.setVisibility(View.VISIBLE);
         }


	    // The user task's own text wins; when it is null the task's HTML description is used, and
	    // when neither is usable the description block is hidden.
	    if (item.getUserTask().getText() == null && Utils.validateString(item.getUserTask().getTask().getDescHtml())) {
			descriptionTask.setText(Html.fromHtml(item.getUserTask().getTask().getDescHtml()));
			descriptionTask.setMovementMethod(LinkMovementMethod.getInstance());
            descContainer.setVisibility(View.VISIBLE);
        }else if(Utils.validateString(item.getUserTask().getText())){
            descriptionTask.setText(Html.fromHtml(item.getUserTask().getText()));
            descriptionTask.setMovementMethod(LinkMovementMethod.getInstance());
            descContainer.setVisibility(View.VISIBLE);
        }else{
            descContainer.setVisibility(View.GONE);
        }

	    // The like container is hidden for both statuses; for done tasks the like count is still
	    // written into txtlikes.
	    if (item.getUserTask().getStatus().equalsIgnoreCase("done")) {
	    	txtlikes.setText(String.valueOf(item.getUserTask().getLikes()));
	    	likeContainer.setVisibility(View.GONE);
	    } else {
	    	likeContainer.setVisibility(View.GONE);
	    	incentives.setTextColor(Color.WHITE);
	    	icIncentives.setBackgroundResource(R.drawable.iconbanner_incentivos);
	    	// Non-done tasks show their planned duration, which is kept in dateText for the edit
	    	// screen. A missing duration gives task_duration_not_determinated; any other value must
	    	// be numeric or getDurationTime throws.
	    	String item_duration = item.getUserTask().getTask().getDuration();
	    	String sTime = Utils.validateString(item_duration) ? getDurationTime(item_duration) : getResources().getString(R.string.task_duration_not_determinated);
	    	dateText = sTime;
	    }

	    // The user task's location is preferred, then the task's location. With neither the row
	    // becomes INVISIBLE, which keeps its space in the layout.
	    if (item.getUserTask().getLocation() != null && !TextUtils.isEmpty(item.getUserTask().getLocation())) {
            locationTask.setText(item.getUserTask().getLocation());
	    	locationContainer.setVisibility(View.VISIBLE);
	    } else {
            if(item.getUserTask().getTask().getLocation() != null && !TextUtils.isEmpty(item.getUserTask().getTask().getLocation())){
                locationTask.setText(item.getUserTask().getTask().getLocation());
                locationContainer.setVisibility(View.VISIBLE);
            }else {
                locationContainer.setVisibility(View.INVISIBLE);
            }
	    }
	    }

	    // Marketplace tasks have no row in the user lists, so only non-market tasks are written
	    // back.
	    if (!market) {
	    	updateAdapters();
	    }
	}

	/**
	 * Two-stage photo load. ImageUtil.displayProgressImage loads the URL first; its completion
	 * listener shows the placeholder and reloads the image through Picasso into target, downscaled
	 * when larger than the screen. A 15 second timer cancels the Picasso request and offers the
	 * reload button if neither callback has run by then.
	 */
	private void loadImage(final String url) {

		// Both callbacks hide the spinner, drop the target from targetList and set finished, which
		// stops the timeout from firing its branch.
		target = new Target() {

			@Override
			public void onPrepareLoad(Drawable arg0) {
			}

			@Override
			public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom arg1) {
				progress.setVisibility(View.GONE);
				photoDetail.setImageBitmap(bitmap);
				targetList.remove(target);
				finished = true;
				btnReload.setVisibility(View.GONE);
			}

			@Override
			public void onBitmapFailed(Drawable arg0) {
				progress.setVisibility(View.GONE);
				targetList.remove(target);
				// On failure, devices not flagged with large RAM retry through ImageUtil;
				// large-RAM devices show the reload button instead.
				if (!TysdoApplication.isRAMBig) {
					ImageUtil.displayProgressImage(url, photoDetail, progress);
				} else {
					btnReload.setVisibility(View.VISIBLE);
				}
				finished = true;
			}
		};

		// Holds a strong reference to the target until a callback removes it.
		targetList.add(target);

		// Screen size in pixels; sizes[0] is compared with the image width and sizes[1] with its
		// height.
		final int sizes[] = Utils.getScreenInfo(this);

		final ImageLoadingListener listnerImage = new SimpleImageLoadingListener() {

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				// The placeholder replaces the first-stage image while the Picasso load runs, with
				// the spinner visible.
				photoDetail.setImageResource(R.drawable.placeholder);
				progress.setVisibility(View.VISIBLE);
				// Either dimension larger than the screen triggers a resized load; +0.5 rounds to
				// the nearest pixel, so 719.6 becomes 720. decreaseSizes shrinks only when both
				// dimensions exceed the screen and otherwise returns the original size.
				if (loadedImage.getHeight() > sizes[1] || loadedImage.getWidth() > sizes[0]) {
					float[] decreasedSizes = decreaseSizes(loadedImage.getWidth(), loadedImage.getHeight());
					ImageUtil.loadUrlImage(ActivityDetailTaskMaterial.this, imageUri, target,
							(int) (decreasedSizes[0] + 0.5), (int) (decreasedSizes[1] + 0.5));
				} else {
					ImageUtil.loadUrlImage(ActivityDetailTaskMaterial.this, imageUri, target);
				}
				// The handler is created on the thread running this callback and uses its looper
				// for the 15000 ms delay.
				Handler h = new Handler();
				h.postDelayed(new Runnable() {

					@Override
					public void run() {
						if (!finished) {
							Picasso.with(getApplicationContext()).cancelRequest(target);
							progress.setVisibility(View.GONE);
							btnReload.setVisibility(View.VISIBLE);
						}
					}
				}, 15000L);
				super.onLoadingComplete(imageUri, view, loadedImage);
			}
		};

		// Starts the first stage; everything after it happens in the listener above.
		ImageUtil.displayProgressImage(url, photoDetail, null, listnerImage);
	}

	/**
	 * Fills the screen from marketplace extras and hides the social parts (share bar, likes,
	 * comments and incentives) that a marketplace task does not have.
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
        // In market mode setActionBarIcons reads only the market flag, so the null item is not
        // touched.
        setActionBarIcons(item);
		btnReload.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				loadImage(image);
			}
		});

		loadImage(image);
		titleTask.setText(title);

		// With no location extra the row gets the not-determined text but keeps its layout
		// visibility.
		if (localization != null && !TextUtils.isEmpty(localization)) {
            locationTask.setText(localization);
            locationContainer.setVisibility(View.VISIBLE);
		} else {

			locationTask.setText(getResources().getString(R.string.task_duration_not_determinated));
		}

		// The raw duration extra is shown first and kept in dateText; the conversion below
		// replaces it when the value is numeric.
		if (duration != null) {
			System.out.println("2 setting dating text if " + duration);
            dateDurationTask.setText(duration);
			this.dateText = duration;
		} else {
			System.out.println("2 setting dating text else " + getResources().getString(R.string.task_duration_not_determinated));
			dateDurationTask.setText(getResources().getString(R.string.task_duration_not_determinated));
			this.dateText = getResources().getString(R.string.task_duration_not_determinated);
		}

		// The plain description is drawn with markers first. When no HTML description exists the
		// container is hidden, so only an HTML description ends up visible.
		setMarkerText(descriptionTask, desc, android.R.color.black);

         //desc em html
        if (Utils.validateString(desc_html)) {
            descriptionTask.setText(Html.fromHtml(desc_html));
            descriptionTask.setMovementMethod(LinkMovementMethod.getInstance());
            descContainer.setVisibility(View.VISIBLE);
        }else{
            descContainer.setVisibility(View.GONE);
        }

		String dificuldade = this.dificuldade;
		if (dificuldade.equalsIgnoreCase("0")) {
			dificuldade = getResources().getString(R.string.txtCriarFacil);
		} else if (dificuldade.equalsIgnoreCase("5")) {
			dificuldade = getResources().getString(R.string.txtCriarMedio);
		} else {
			dificuldade = getResources().getString(R.string.txtCriarDificil);
		}

		String duration = this.duration;
		// Numeric durations become a unit text such as 2 hours; non-numeric ones throw
		// NumberFormatException and keep the raw text.
		try {
			String sTime = getDurationTime(duration);
			dateText = sTime;
			System.out.println("2.1 setting dating text " + sTime);
			dateDurationTask.setText(sTime);
		} catch (NumberFormatException e) {
			// The text set above from the duration extra stays.
		}

		// The progress bars are visible only until both people requests have returned, so after
		// afterFinish calls this method again the requests are not repeated.
		if (pgrDone.getVisibility() == View.VISIBLE && pgrTodo.getVisibility() == View.VISIBLE){
			showUsersByTask(strIdTask, "todo");
			showUsersByTask(strIdTask, "done");
		}
	}

	/**
	 * Draws the text through the marker helper; tapping a marked user opens that user's profile.
	 * Exceptions are logged and leave the view as it was.
	 */
	private void setMarkerText(TextView txtView, String message, int color) {
		try {
			controlMakers.setMarkerOnTextViewByText(this, txtView, message, color, new ControlMarkers.IMarkerListner() {

				@Override
				public void onClickUser(User user) {
                    Intent intent = new Intent(ActivityDetailTaskMaterial.this, TabPerfilMaterial.class);
                    intent.putExtra("username", user.getUserName());
                    startActivity(intent);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			AppLogUtil.e(tag, e.getLocalizedMessage());
		}
	}

	private void putFlags() {
		if (item != null && item.getUserTask() != null && item.getUserTask().getStatus() != null) {
			if (item.getUserTask().getStatus().equalsIgnoreCase("done")) {
				changeStatusVisibility(R.drawable.banner_flagdone, View.VISIBLE, true);
			} else {
				changeStatusVisibility(R.drawable.banner_flagtodo, View.GONE, false);
			}
			btIncentives.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Writes the title with markers and the incentive, comment and like counters from the detail.
	 * The description written here is replaced or hidden afterwards by puttingData.
	 */
	private void setTextViewsInfo() {
		if(item != null && item.getUserTask() != null && item.getUserTask().getTask() != null) {
			String dificuldade = item.getUserTask().getTask().getDifficulty();
			if (dificuldade.equalsIgnoreCase("0")) {
				dificuldade = getResources().getString(R.string.txtCriarFacil);
			} else if (dificuldade.equalsIgnoreCase("5")) {
				dificuldade = getResources().getString(R.string.txtCriarMedio);
			} else {
				dificuldade = getResources().getString(R.string.txtCriarDificil);
			}
			setMarkerText(titleTask, item.getUserTask().getTask().getTitle(), android.R.color.black);
			incentives.setText(String.valueOf(item.getUserTask().getIncentives()) );
			comments.setText(String.valueOf(item.getUserTask().getComments()));
			setMarkerText(descriptionTask, item.getUserTask().getText(), android.R.color.black);
			countLikes.setText(String.valueOf(item.getUserTask().getLikes()));
			countComments.setText(String.valueOf(item.getUserTask().getComments()));
			countIncentives.setText(String.valueOf(item.getUserTask().getIncentives()));
		}
	}

	private void putOwnerInfo(){
        ownerContainer.setVisibility(View.VISIBLE);
        if (item != null) {
            if (item.getUserTask() != null) {
                boolean isTodo = item.getUserTask().getStatus().equalsIgnoreCase("todo");
                txtStatus.setText(getResources().getString(isTodo ? R.string.btnQuero : R.string.btnFeito));
                rlStatus.setBackgroundResource(isTodo ? R.drawable.rounded_button_pink : R.drawable.rounded_button_light_green);
                imgStatus.setBackgroundResource(isTodo ? R.drawable.icone_quero_small : R.drawable.icone_feito_small);
            }

            if(item.getUser() != null){
                final User user = item.getUser();

                try{
                    txtOwner.setText("@" + user.getUserName());
                    ImageUtil.loadUrlCircularImage(this, user.getPicture().get(0).getNormal(), user.getPicture().get(0).getSmall(), "640",
                            imgOwner, progressOwner);
                    imgOwner.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(ActivityDetailTaskMaterial.this, TabPerfilMaterial.class);
                            intent.putExtra("username", user.getUserName());
                            startActivity(intent);
                        }
                    });

                }catch(Exception e){

                }
            }
        }

    }


	/**
	 * Shows the task date when one exists, otherwise the duration. The date must contain a T; only
	 * the part before it is parsed as yyyy-MM-dd and shown as dd.MM.yyyy.
	 */
	private void setDataInfo() {

		if(item != null && item.getUserTask() != null)   {

		String data = item.getUserTask().getDate();

        if (data != null) {
		String data1 =  (String) data.subSequence(0, data.indexOf("T"));
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat dfOut = new SimpleDateFormat("dd.MM.yyyy");
        try {
            Date dateTask = df.parse(data1);
            System.out.println("3 setting dating text if try " + dfOut.format(dateTask));
            dateDurationTask.setText(dfOut.format(dateTask));

            if (item.getUserTask().getStatus().equalsIgnoreCase("done")) {
                this.dateText = dfOut.format(dateTask);
            }

        } catch (ParseException e) {
            System.out.println("3 setting dating text if catch " + data1);
            // An unparsable date part is shown raw while the date container is hidden.
            dateContainer.setVisibility(View.GONE);
            dateDurationTask.setText(data1);
            if (item.getUserTask().getStatus().equalsIgnoreCase("done")) {
                this.dateText = data1;
            }
        }
		} else {

            // Without a date the duration text is shown instead, or the not-determined text when
            // there is none; the date container is hidden in both cases.
            if (!Utils.validateString(item.getUserTask().getTask().getDuration())) {

                System.out.println("3 setting dating text if " + getResources().getString(R.string.task_duration_not_determinated));

                dateContainer.setVisibility(View.GONE);
                dateDurationTask.setText(getResources().getString(R.string.task_duration_not_determinated));

            } else {
                System.out.println("3 setting dating text else " + item.getUserTask().getTask().getDuration());
                dateContainer.setVisibility(View.GONE);
                dateDurationTask.setText(getDurationTime(item.getUserTask().getTask().getDuration()));
            }

            // A done task with no date hands the not-determined text to the edit screen.
            if (item.getUserTask().getStatus().equalsIgnoreCase("done")) {
                this.dateText = getResources().getString(R.string.task_duration_not_determinated);
            }

        }
		}

	}

	private void changeStatusVisibility(int flag, int likeVisibility, boolean liked) {
		imgFlag.setBackgroundDrawable(getResources().getDrawable(flag));
		btLikes.setVisibility(likeVisibility);
		txtIncentivesLabel
        		.setTextColor(!liked ? getResources().getColor(R.color.incentive_active_text) : getResources().getColor(
        				R.color.incentive_inactive_text));
		countIncentives.setTextColor(!liked ? getResources().getColor(R.color.incentive_active_number) : getResources()
				.getColor(R.color.incentive_inactive_number));
		txtIncentivesSuffix.setTextColor(!liked ? getResources().getColor(R.color.incentive_active_text) : getResources()
				.getColor(R.color.incentive_inactive_text));
		imgIncentives.setBackgroundResource(!liked ? R.drawable.icon_incentivos : R.drawable.icon_incentivosrecebidos);
		txtIncentivesLabel.setText(liked ? getResources().getString(R.string.like_task_incentives) : getResources()
				.getString(R.string.this_task_incentives));
	}

	/**
	 * Scales an image down keeping its aspect ratio, but only when both sides exceed the screen.
	 * It divides by the smaller of the two ratios, so one side matches the screen and the other
	 * stays at least as large. A 3000 by 4000 image on a 1080 by 1920 screen gives ratios 2.78 and
	 * 2.08 and becomes 1440 by 1920.
	 */
	private float[] decreaseSizes(float width, float height) {
		float x, y;
		float smallSizes[] = { -1, -1 };
		int[] screenInfo = Utils.getScreenInfo(this);
		if (height > screenInfo[1] && width > screenInfo[0]) {
			x = height / screenInfo[1];
			y = width / screenInfo[0];
			if (x < y) {
				width = width / x;
				height = height / x;
			} else {
				width = width / y;
				height = height / y;
			}
		}
		smallSizes[0] = width;
		smallSizes[1] = height;
		return smallSizes;
	}

	/**
	 * Picks the image URL to show. With more than three user images it takes the fourth, with two
	 * or three the second, with one the first. Without user images it takes the sixth image of the
	 * first category. Any exception, such as a short category image list, yields an empty string.
	 */
	private String getImageURL() {
		String url = "";
		try {
			if (item != null && item.getUserTask() != null)
			{
				if (item.getUserTask().getImage() != null && item.getUserTask().getImage().size() > 0)
				{
					if (item.getUserTask().getImage().size() > 3)
					{
						url = item.getUserTask().getImage().get(3).getImage();
					}
					else
					{
						url = item.getUserTask().getImage().get(item.getUserTask().getImage().size() > 1 ? 1 : 0).getImage();
					}
				}
				else if (item.getUserTask().getTask() != null && item.getUserTask().getTask().getCategories() != null && item.getUserTask().getTask().getCategories().size() > 0)
				{
					url = item.getUserTask().getTask().getCategories().get(0).getImage().get(5).getImage();
				}
			}
		}
		catch (Exception e)
		{
		}

		return url;
	}

	/**
	 * Turns a duration in seconds into one unit of text, truncating each step. Examples: 45 gives
	 * 45 seconds, 7200 gives 2 hours, 2592000 (30 days) gives 1 month, and 31536000 (365 days, 12
	 * months) gives 1 year. Non-numeric input throws NumberFormatException.
	 */
	private String getDurationTime(String duration) {
		int min = (int) (Long.parseLong(duration) / 60);
		String time = null;
		if (min < 1) {
			time = duration + " " + getResources().getString(R.string.segundos);
		} else if (min < 60) {
			time = String.valueOf(min) + " " + getResources().getString(R.string.minutos);
		} else {
			int hour = (int) (Long.parseLong(duration)) / 3600;
			if (hour < 24) {
				time = String.valueOf(hour) + " " + getResources().getString(R.string.horas);
			} else {
				int day = (int) (Long.parseLong(duration)) / 86400;
				int meses = day / 30;
				if (meses < 1) {
					time = String.valueOf(day) + " " + getResources().getString(R.string.dias);
				} else if(meses < 12) {
					time = String.valueOf(meses) + " " + getResources().getString(R.string.meses);
				} else {
					int ano = meses /12;
					time = String.valueOf(ano) + " " + getResources().getString(R.string.anos);
				}
			}
		}
		return time;
	}

	private void updateAdapters() {
        String imageURL = getImageURL();
		try {
            if (TabMuralModificado.demoListAdapter != null && parent.equalsIgnoreCase("Mural") && item != null && item.getUserTask() != null && checkUserEditTask()) {
                TabMuralModificado.demoListAdapter.updateEdited(position,
                        Utils.validateString(item.getUserTask().getLocation()) ? item.getUserTask().getLocation() : "",
                        item.getUserTask().getStatus().equalsIgnoreCase("todo") ? null : item.getUserTask().getDate(),
                        newPhoto != null ? newPhoto : imageURL);
            } else if (TabPerfilMaterial.demoListAdapter != null && parent.equalsIgnoreCase("Perfil")
                    && item != null && item.getUserTask() != null && checkUserEditTask()) {
                TabPerfilMaterial.demoListAdapter.updateEdited(position, Utils.validateString(item.getUserTask().getLocation()) ? item
                        .getUserTask().getLocation() : "", item.getUserTask().getStatus().equalsIgnoreCase("todo") ? null : item.getUserTask()
                        .getDate(), newPhoto != null ? newPhoto : imageURL);
            } else if (TabPerfilUser.demoListAdapter != null && parent.equalsIgnoreCase("PerfilUser")
                    && item != null && item.getUserTask() != null && checkUserEditTask()) {
                TabPerfilUser.demoListAdapter.updateEdited(position, Utils.validateString(item.getUserTask().getLocation()) ? item
                        .getUserTask().getLocation() : "", item.getUserTask().getStatus().equalsIgnoreCase("todo") ? null : item.getUserTask()
                        .getDate(), newPhoto != null ? newPhoto : imageURL);
            }
		} catch (Exception e) {
		}
	}

	/**
	 * Editing is allowed only outside market mode and when the session username equals the task
	 * owner, ignoring case; a fresh session object is read on each call.
	 */
	private boolean checkUserEditTask() {
		boolean edittask = false;
		if (market) {
			edittask = false;
		} else {
			TysdoSession session = new TysdoSession(ActivityDetailTaskMaterial.this);
			edittask = session.getUsername().equalsIgnoreCase(strUser);
		}
		return edittask;
	}
	
	/**
	 * Opens the likes list with the current count, liked state and row position.
	 */
	private void showScreenLikes() {
		Intent intent = new Intent(ActivityDetailTaskMaterial.this, ActivityLikesMaterial.class);
		intent.putExtra("username", strUser);
		intent.putExtra("taskId", strIdTask);
		intent.putExtra("numLikes", String.valueOf(item.getUserTask().getLikes()));
		intent.putExtra("liked", item.getUserTask().getLiked());
		intent.putExtra("pos", position);
		intent.putExtra("parent", "Detail");
		startActivity(intent);
	}

	/**
	 * The comments screen reads its input from static fields set here, not from intent extras, so
	 * they must be assigned before startActivity.
	 */
	private void showScreenComments(boolean openKeyboard) {
		Intent intent = new Intent(ActivityDetailTaskMaterial.this, ActivityCommentsMaterial.class);
		ActivityCommentsMaterial.user = String.valueOf(item.getUser().getUserName());
		ActivityCommentsMaterial.taskId = String.valueOf(item.getUserTask().getId());
		ActivityCommentsMaterial.numComments = String.valueOf(item.getUserTask().getComments());
		ActivityCommentsMaterial.parent = parent;
		ActivityCommentsMaterial.pos = position;
		ActivityCommentsMaterial.openKeyboard = openKeyboard;
		startActivity(intent);
	}

	/**
	 * Finishes the instance stored in the static field; called by other screens to close the
	 * detail.
	 */
	public static void finishDetail() {
		activity.finish();
	}

	/**
	 * Opens the edit screen in mark-as-done mode. The user task id is taken from the argument, or
	 * from usertask.id in the JSON result, and stays empty if that parse fails. Non-market tasks
	 * pass the parsed detail; market tasks pass the extras and the signed-in user.
	 */
	private void showMarkAsDoneEditScreen(String result, String id) {
		String usertask_id = "";
		if (id != null) {
			usertask_id = id;
		} else {
			try {
				JSONObject obj = new JSONObject(result);
				JSONObject usertask = obj.getJSONObject("usertask");
				usertask_id = usertask.getString("id");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		if (!market) {
			if (item != null && item.getUserTask() != null
					&& item.getUserTask().getTask() != null) {
				Intent intent = new Intent(ActivityDetailTaskMaterial.this, ActivityEditarDesejoMaterial.class);
				intent.putExtra("categoria", item.getUserTask().getTask().getCategories().get(0).getTitle());
				intent.putExtra("titulo", item.getUserTask().getTask().getTitle());
				intent.putExtra("desc", item.getUserTask().getText());
				intent.putExtra("duracao", "");
				intent.putExtra("dif", item.getUserTask().getTask().getDifficulty());
				intent.putExtra("parent", parent);
				intent.putExtra("position", position);
				if (item.getUserTask().getLocation() != null && !TextUtils.isEmpty(item.getUserTask().getLocation()))
				{
					intent.putExtra("localizacao", item.getUserTask().getLocation());
				}
				String url;
				url = getImageURL();
				intent.putExtra("photo", url);
				intent.putExtra("status", "done");
				intent.putExtra("marcarFeito", true);
				intent.putExtra("username", item.getUser().getUserName());
				intent.putExtra("idTask", usertask_id);
				intent.putExtra("privacidade", privacidade);
				startActivity(intent);
			}
		} else {

			Intent intent = new Intent(ActivityDetailTaskMaterial.this, ActivityEditarDesejoMaterial.class);
			intent.putExtra("categoria", categoria);
			intent.putExtra("titulo", title);
			intent.putExtra("desc", desc);
			intent.putExtra("duracao", "");
			intent.putExtra("dif", dificuldade);
			intent.putExtra("localizacao", localization);
			intent.putExtra("photo", image);
			intent.putExtra("status", "done");
			intent.putExtra("marcarFeito", true);
			intent.putExtra("username", session.getUsername());
			intent.putExtra("idTask", usertask_id);
			intent.putExtra("market", true);
			intent.putExtra("position", position);
			intent.putExtra("parent", parent);
			intent.putExtra("privacidade", privacidade);
			startActivity(intent);
		}
	}

	/**
	 * Enables or disables all interactive views together and shows the spinner while they are
	 * disabled, so nothing can be pressed while the detail loads.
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

	private void configureUsersPhoto(ImageView img, String username){
	}

	/**
	 * Shows the container and avatar of the i-th user in userBT. Errors such as a missing picture
	 * are printed and leave that slot hidden.
	 */
	private void loadUsersPhotoData(int i, List<ImageView> imgs, List<ProgressBar> prgs, List<RelativeLayout> containers) {
        try {
            Picture pic = userBT.getTasks().get(i).getUser().getPicture().get(0);
    		final String username = userBT.getTasks().get(i).getUser().getUserName();
    		containers.get(i).setVisibility(View.VISIBLE);
    		ImageUtil.loadUrlCircularImage(this, pic.getNormal(), pic.getSmall(), "640",imgs.get(i), prgs.get(i));
    		configureUsersPhoto(imgs.get(i), username);
        } catch (Exception ex) {
            System.out.println("Error ? " + ex.getMessage());
            System.out.println("Error ? " + ex.getCause());
        }
	}

	/**
	 * The cases fall through on purpose: a count of 3 loads slots 2, 1 and 0. Counts outside 1 to
	 * 5 load nothing.
	 */
	private void setUsersPhoto(List<ImageView> imgs, List<ProgressBar> prgs, List<RelativeLayout> containers, int cont){
		switch (cont) {
		case 5:
			int i = 4;
			loadUsersPhotoData(i, imgs, prgs, containers);
		case 4:
			i = 3;
			loadUsersPhotoData(i, imgs, prgs, containers);
		case 3:
			i = 2;
			loadUsersPhotoData(i, imgs, prgs, containers);
		case 2:
			i = 1;
			loadUsersPhotoData(i, imgs, prgs, containers);
		case 1:
			i = 0;
			loadUsersPhotoData(i, imgs, prgs, containers);
		default:
			break;
		}
	}

    private void configureWho(RelativeLayout rl_quer, final String taskID, final int tab) {
        rl_quer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
                Intent intent = new Intent(ActivityDetailTaskMaterial.this, ActivityTabFollowingsMaterial.class);
                intent.putExtra("taskID", taskID);
                intent.putExtra("following", tab);
                startActivity(intent);
			}
		});
	}

	/**
	 * Parses a people response into userBT and shows either the avatar row or the empty state. The
	 * counter shows the total as "+N", for example +12, while at most the returned users (up to
	 * five slots) get photos. With a count of zero the signed-in user's photo is placed in the
	 * first slot. An empty result string changes nothing.
	 */
	private void setUsersByTask(String result, View rlHas, View rlHasNot, TextView txtPeople, List<ImageView> imgs, List<ProgressBar> prgs, List<RelativeLayout> containers, ImageView imgFirst, ProgressBar pgrFirst) {
        if (Utils.validateString(result)) {
            try {
                userBT = (UserByTask) ParserUtil.parserJsonToObject(result, UserByTask.class);
            } catch (Exception ex) {
                AppLogUtil.e("EXCEPTION_LOAD_DATA", ex.getMessage(), ex);
            }
            if (userBT != null) {
		    whoContainer.setVisibility(View.VISIBLE);
			boolean isEmpty = (userBT.getCount() == 0);
			rlHas.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
			rlHasNot.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
			txtPeople.setText("+" + userBT.getCount());
			if (!isEmpty) {
				setUsersPhoto(imgs, prgs, containers, userBT.getTasks().size());
			} else {
                ImageUtil.loadUrlCircularImage(this, session.getPhoto(), session.getPhoto(), "640", imgFirst, pgrFirst);
                configureUsersPhoto(imgFirst, session.getUsername());
            }
		}
		}
	}

	private void showUsersByTask(final String taskID, final String status)
	{
		GetUsersByTask task = new GetUsersByTask(ActivityDetailTaskMaterial.this, taskID, status, "5")
		{
			@Override
			protected void onPostExecute(String result)
			{
				final List<ImageView>				imgs		= new ArrayList<ImageView>();
				final List<ProgressBar>			prgs		= new ArrayList<ProgressBar>();
				final List<RelativeLayout>		containers	= new ArrayList<RelativeLayout>();
				
				if (status.equalsIgnoreCase("todo")){
					finishedTodo = true;
					imgs.add(imgTodoPerson1); imgs.add(imgTodoPerson2); imgs.add(imgTodoPerson3); imgs.add(imgTodoPerson4); imgs.add(imgTodoPerson5);
					prgs.add(pgrTodoPerson1); prgs.add(pgrTodoPerson2); prgs.add(pgrTodoPerson3); prgs.add(pgrTodoPerson4); prgs.add(pgrTodoPerson5);
					containers.add(rlTodoContainer1); containers.add(rlTodoContainer2); containers.add(rlTodoContainer3); containers.add(rlTodoContainer4); containers.add(rlTodoContainer5); 
					setUsersByTask(result, rlTodoHas, rlTodoHasNot, txtTodoPeople, imgs, prgs, containers, imgTodoFirst, pgrTodoFirst);
					configureWho(rl_quer, taskID, 0);
					pgrTodo.setVisibility(View.GONE);
				} else {
					finishedDone = true;
					imgs.add(imgDonePerson1); imgs.add(imgDonePerson2); imgs.add(imgDonePerson3); imgs.add(imgDonePerson4); imgs.add(imgDonePerson5);
					prgs.add(pgrDonePerson1); prgs.add(pgrDonePerson2); prgs.add(pgrDonePerson3); prgs.add(pgrDonePerson4); prgs.add(pgrDonePerson5);
					containers.add(rlDoneContainer1); containers.add(rlDoneContainer2); containers.add(rlDoneContainer3); containers.add(rlDoneContainer4); containers.add(rlDoneContainer5);
					setUsersByTask(result, rlDoneHas, rlDoneHasNot, txtDonePeople, imgs, prgs, containers, imgDoneFirst, pgrDoneFirst);
					configureWho(rl_fez, taskID, 1);
					pgrDone.setVisibility(View.GONE);
				}
				
				
				// The response is logged in chunks of 1000 characters: 2500 characters give three
				// chunks, ending at 1000, 2000 and 2500.
				String veryLongString = result;
				int maxLogSize = 1000;
				for(int i = 0; i <= veryLongString.length() / maxLogSize; i++) {
				    int start = i * maxLogSize;
				    int end = (i+1) * maxLogSize;
				    end = end > veryLongString.length() ? veryLongString.length() : end;
				    Log.v("USERS_TASK", veryLongString.substring(start, end));
				}
				
                               
				// The screen is rebuilt only after the second of the two requests returns,
				// whichever finishes last.
				if (finishedDone && finishedTodo) {
					afterFinish();
				}
				
			}	
		};
		
		task.execute();
	}

	/**
	 * Rebuilds the screen after the people rows are loaded. Like showDetailTask it re-creates the
	 * adapters, listeners and content, then enables the views again.
	 */
	private void afterFinish() {
		initVariables();
		configureViews();
		if (market)
		{
			puttingDataMarket();
		}
		else if (this.item != null)
		{
			puttingData();
		}

		changeViewStatus(true);
	}

    /**
     * Fetches the detail of strIdTask for strUser. Views are disabled while loading; on return the
     * JSON is parsed into item, the fields used by AddTask are copied from it, and the screen is
     * built. Then the two people requests start.
     */
    private void showDetailTask() {
		initViews();

		DetailTask task = new DetailTask(ActivityDetailTaskMaterial.this, strUser, strIdTask)
		{
			@Override
			protected void onPreExecute()
			{
				super.onPreExecute();
				changeViewStatus(false);
			}

			@Override
			protected void onPostExecute(String result)
			{
				super.onPostExecute(result);
				json = result;
				if (json != null && !TextUtils.isEmpty(json)) {
					System.out.println("json result wish  " + json);
					try {
						item = (TaskDetailData) ParserUtil.parserJsonToObject(json, TaskDetailData.class);

						strNumber = item.getUserTask().getTask().getNumber();
						strDuration = item.getUserTask().getTask().getDuration();
						strText = item.getUserTask().getText();
						strLocation = item.getUserTask().getTask().getLocation();
						privacidade = item.getUserTask().getPrivacidade();

						System.out.println("DetailTask strNumber: "+strNumber);
						System.out.println("DetailTask strDuration: "+strDuration);
						System.out.println("DetailTask strText: "+strText);
						System.out.println("DetailTask strLocation: "+strLocation);

					} catch (Exception ex) {
						AppLogUtil.e("EXCEPTION_LOAD_DATA", ex.getMessage(), ex);

						try {
							// A parse failure shows a long toast; passing 1 matches
							// Toast.LENGTH_LONG. item keeps its previous value, and puttingData is
							// skipped when it is null.
							Toast.makeText(getApplicationContext(),	""+getResources().getString(R.string.mesage_error_wish), 1).show();
						}
						catch (Exception e) {
						}
					}
				}

				try {
					if(item != null)
						System.out.println("json result wish  privacidade " + privacidade);
				} catch(Exception e) {
				}

				initVariables();
				configureViews();
				if (market)
				{
					puttingDataMarket();
				}
				else if (ActivityDetailTaskMaterial.this.item != null)
				{
					puttingData();
				}

				changeViewStatus(true);

				// The people requests use the id of the underlying task, not the user task, and
				// fall back to strIdTask when no user task was parsed.
				showUsersByTask(item != null && item.getUserTask() != null ? item.getUserTask().getTask().getId() : strIdTask, "todo");
				showUsersByTask(item != null && item.getUserTask() != null ? item.getUserTask().getTask().getId() : strIdTask, "done");
			}
		};

		task.execute();
	}

	private void showAddTask(String userName, String idTask, String number, String auth_token, String duration, String text, String location, final String status) {
		System.out.println("showAddTask userName: "+userName);
		System.out.println("showAddTask idTask: "+idTask);
		System.out.println("showAddTask number: "+number);
		System.out.println("showAddTask duration: "+duration);
		System.out.println("showAddTask text: "+text);
		System.out.println("showAddTask duration: "+location);
		System.out.println("showAddTask text: "+status);

		AddTask task = new AddTask(true, ActivityDetailTaskMaterial.this, userName, idTask, number, auth_token, duration, text, location, status) {

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				switch (TysdoServices.onlyCode(result)) {
                case 1007:

                    if (market && Utils.validateString(parent)){
                        if (parent.equalsIgnoreCase("Tasks")){
                            ActivityMarketplacesTasksMaterial.demoListAdapter.updateAdded(position, "todo");
                        } else if (parent.equalsIgnoreCase("TasksSearch")){
                            MarketplacesTasksSearchMaterial.demoListAdapter.updateAdded(position, "todo");
                        }
                    }

                    if(status.equalsIgnoreCase("todo")) {

						Tracker easyTracker = EasyTracker.getInstance(ActivityDetailTaskMaterial.this);
						easyTracker.set("&ec", "Action");
						easyTracker.set("&ea", "Added a Task");
						easyTracker.set("&el", "Event (Task View): Added a Task");
						easyTracker.send(new HitBuilders.EventBuilder().
								setCategory("Action").
								setAction("Added a Task").
								setLabel("Event (Task View): Added a Task").
								build());

						Appboy.getInstance(ActivityDetailTaskMaterial.this).logCustomEvent("Event (Task View): Added a Task");

						Utils.showAppMsg(ActivityDetailTaskMaterial.this,
                                getResources().getString(R.string.msg_todo), R.color.todo, R.layout.sticky_todo);
					} else {
						// A successful done add opens the edit screen, with the new user task id
						// read from the response.
						showMarkAsDoneEditScreen(result, null);
					}

					break;
				case 2015:
					Toast.makeText(ActivityDetailTaskMaterial.this, getResources().getString(R.string.marketNaoLogado), Toast.LENGTH_SHORT)
							.show();
					break;
				case 4000:
					Toast.makeText(ActivityDetailTaskMaterial.this, getResources().getString(R.string.likeTaskInexistente), Toast.LENGTH_SHORT).show();
					break;
				case 4001:
					Toast.makeText(ActivityDetailTaskMaterial.this, getResources().getString(R.string.likeTaskIdInvalid), Toast.LENGTH_SHORT).show();
					break;
                case 4006:
                    if (status.equalsIgnoreCase("todo")) {
                        Utils.showAppMsg(ActivityDetailTaskMaterial.this,
                                getResources().getString(R.string.marketJaAdd), R.color.todo, R.layout.sticky_todo);
                    } else if (status.equalsIgnoreCase("done") && Utils.validateString(strUser) && Utils.validateString(strIdTask)) {
                        if (strUser.equalsIgnoreCase(session.getUsername())) {
                            showMarkAsDoneEditScreen(result, strIdTask);
                        } else {
                            Utils.showAppMsg(ActivityDetailTaskMaterial.this,
                                    getResources().getString(R.string.marketJaMark), R.color.done, R.layout.sticky_done);
                        }
                    } else {
						Utils.showAppMsg(ActivityDetailTaskMaterial.this, getResources()
								.getString(R.string.marketJaMark), R.color.done, R.layout.sticky_done);
					}
					break;
                }
			}
		};
		task.execute();
	}

	/**
	 * Shows the Facebook feed dialog with the given fields. A completed post with a post_id is
	 * logged to analytics and Appboy and confirmed with a toast; a cancel is silent; any other
	 * error shows the share error toast.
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
        .setOnCompleteListener(
        new WebDialog.OnCompleteListener() {

        @Override
        public void onComplete(Bundle values, FacebookException error) {
            if (error == null) {
                final String postId = values.getString("post_id");
                if (postId != null) {

                    Tracker easyTracker = EasyTracker.getInstance(ActivityDetailTaskMaterial.this);
					easyTracker.set("&ec", "Action");
					easyTracker.set("&ea", "Share on Facebook");
					easyTracker.set("&el", "Event (Task View): Share on Facebook");
					easyTracker.send(new HitBuilders.EventBuilder().
							setCategory("Action").
							setAction("Share on Facebook").
							setLabel("Event (Task View): Share on Facebook").
							build());

					Appboy.getInstance(ActivityDetailTaskMaterial.this).logCustomEvent("Event (Task View): Share on Facebook");

					Toast.makeText(ActivityDetailTaskMaterial.this, getResources().getString(R.string.txtSharePublicado), Toast.LENGTH_SHORT)
                        .show();
                }
            } else {
                if (!(error instanceof FacebookOperationCanceledException)) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.txtShareErro), Toast.LENGTH_SHORT).show();
                }
            }
        }

    }) 
    .build();
    feedDialog.show();
    }

	/**
	 * setCompoundDrawables draws with the drawable's own bounds, so they are fixed here at 55 by
	 * 50 pixels; without bounds the icon would not be visible.
	 */
	private Drawable defineBtnLikeIcon(int id) {
		Drawable image = getResources().getDrawable(id);
		image.setBounds(0, 0, 55, 50);
		return image;
	}

	/**
	 * Optimistic toggle before the server answers. A liked task drops one from likes and shows the
	 * like look; otherwise it adds one and shows the undo look. liked and numLikes are not changed
	 * here.
	 */
	private void checkLiked(TextView rowLikes) {
		if (liked) {
			likes--;
			rowLikes.setText(String.valueOf(likes));
			btnLike.setCompoundDrawables(null, null, defineBtnLikeIcon(R.drawable.icon_curtir), null);
			btnLike.setText(getResources().getString(R.string.btnlikeLikes));
			txtlikes.setText(String.valueOf(likes));
		} else {
			likes++;
			rowLikes.setText(String.valueOf(likes));
			btnLike.setCompoundDrawables(null, null, defineBtnLikeIcon(R.drawable.icon_curtido), null);
			btnLike.setText(getResources().getString(R.string.btnlikeDesfazer));
			txtlikes.setText(String.valueOf(likes));
		}
	}

	/**
	 * Reverts the button and counters to the confirmed numLikes and liked state after a refused
	 * like.
	 */
	private void restoreLiked(TextView rowLikes) {
		likes = Integer.parseInt(numLikes);
		rowLikes.setText(String.valueOf(likes));
		txtlikes.setText(String.valueOf(likes));
		btnLike.setCompoundDrawables(null, null, defineBtnLikeIcon(liked ? R.drawable.icon_curtido : R.drawable.icon_curtir), null);
		btnLike.setText(getResources().getString(liked ? R.string.btnlikeDesfazer : R.string.btnlikeLikes));
	}

	/**
	 * Writes the confirmed like count and state into the list row that opened this screen, chosen
	 * by parent.
	 */
	private void updateAdapters(boolean liked) {
		if (parent.equalsIgnoreCase("Mural") && TabMuralModificado.demoListAdapter != null) {
			TabMuralModificado.demoListAdapter.updateListLike(position, Integer.parseInt(numLikes), liked);
		} else if (parent.equalsIgnoreCase("Perfil") && TabPerfilMaterial.demoListAdapter != null) {
			TabPerfilMaterial.demoListAdapter.updateListLike(position, Integer.parseInt(numLikes), liked);
		} else if (parent.equalsIgnoreCase("PerfilUser") && TabPerfilUser.demoListAdapter != null) {
			TabPerfilUser.demoListAdapter.updateListLike(position, Integer.parseInt(numLikes), liked);
		} else if (parent.equalsIgnoreCase("Detail") && parent.equalsIgnoreCase("Mural") && TabMuralModificado.demoListAdapter != null) {
			TabMuralModificado.demoListAdapter.updateListLike(position, Integer.parseInt(numLikes), liked);
		} else if (parent.equalsIgnoreCase("Detail") && parent.equalsIgnoreCase("Perfil") && TabPerfilMaterial.demoListAdapter != null) {
			TabPerfilMaterial.demoListAdapter.updateListLike(position, Integer.parseInt(numLikes), liked);
		}
	}

	/**
	 * Sends a like or unlike, passing the current liked state to LikeTask. The UI is toggled
	 * optimistically in onPreExecute. Codes 1011 and 1012 confirm by moving numLikes by one and
	 * flipping liked; error codes 2002, 2004, 4001 and 4002 restore the confirmed state; any other
	 * code leaves the optimistic UI as it is.
	 */
	private void showLikeTask(final Button btnLike, final TextView rowLikes, String userName, String auth_token, String taskid) {
		LikeTask task = new LikeTask(ActivityDetailTaskMaterial.this, userName, auth_token, taskid, liked)
		{
			@Override
			protected void onPreExecute() {
                super.onPreExecute();

				// likes is reset from the confirmed count first, so repeated taps start from the
				// server value rather than from an earlier optimistic change.
				likes = Integer.parseInt(numLikes);
                checkLiked(rowLikes);
                // The button stays disabled until the answer arrives, which prevents a second
                // toggle based on an unconfirmed state.
                btnLike.setEnabled(false);
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				Tracker easyTracker = EasyTracker.getInstance(ActivityDetailTaskMaterial.this);
                btnLike.setEnabled(true);
                switch (TysdoServices.onlyCode(result)) {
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
                case 1011:

                    easyTracker.set("&ec", "Action");
                    easyTracker.set("&ea", "Liking a Wish");
                    easyTracker.set("&el", "Event (Task View): Liking a Wish");
                    easyTracker.send(new HitBuilders.EventBuilder().
                            setCategory("Action").
                            setAction("Liking a Wish").
                            setLabel("Event (Task View): Liking a Wish").
                            build());

                    Appboy.getInstance(ActivityDetailTaskMaterial.this).logCustomEvent("Event (Task View): Liking a Wish");

                    // The confirmed count is raised by one only after the server agrees, for
                    // example 4 becomes 5, and the opening list is updated with the same value.
                    numLikes = String.valueOf(Integer.parseInt(numLikes) + 1);
                    updateAdapters(true);
					countLikes.setText(String.valueOf(Integer.parseInt(numLikes)));
					txtlikes.setText(String.valueOf(Integer.parseInt(numLikes)));
					btnLike.setCompoundDrawables(null, null, defineBtnLikeIcon(R.drawable.icon_curtido), null);
                    btnLike.setText(getResources().getString(R.string.btnlikeDesfazer));
					liked = true;

					break;
                case 1012:

                    easyTracker.set("&ec", "Action");
                    easyTracker.set("&ea", "Removing Like From a Wish");
                    easyTracker.set("&el", "Event (Task View): Removing Like From a Wish");
                    easyTracker.send(new HitBuilders.EventBuilder().
                            setCategory("Action").
                            setAction("Liking a Wish").
                            setLabel("Event (Task View): Removing Like From a Wish").
                            build());

                    Appboy.getInstance(ActivityDetailTaskMaterial.this).logCustomEvent("Event (Task View): Removing Like From a Wish");

                    // An unlike lowers the confirmed count by one and clears liked, mirroring the
                    // 1011 branch.
                    numLikes = String.valueOf(Integer.parseInt(numLikes) - 1);
                    updateAdapters(false);
					countLikes.setText(String.valueOf(Integer.parseInt(numLikes)));
					txtlikes.setText(String.valueOf(Integer.parseInt(numLikes)));
					btnLike.setCompoundDrawables(null, null, defineBtnLikeIcon(R.drawable.icon_curtir), null);
                    btnLike.setText(getResources().getString(R.string.btnlikeLikes));
					liked = false;
					break;
				}
			}
		};
		task.execute();
	}

	/**
	 * Deletes the user task and handles the server code. 1009 removes the row from the opening
	 * list of an owned task and closes this screen; 2015 signs the user out when logged in and
	 * closes both this screen and the tab host; other known codes show a message.
	 */
	private void showDeleteTaskTask(String usertask_ID, String username, String auth_token) {
		DeleteTaskTask task = new DeleteTaskTask(ActivityDetailTaskMaterial.this, usertask_ID, username,
				auth_token) {
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				switch (TysdoServices.onlyCode(result)) {
				case 1009:
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.delTaskRemovido), Toast.LENGTH_SHORT)
							.show();

					if (TabMuralModificado.demoListAdapter != null && parent.equalsIgnoreCase("Mural") && item != null
							&& item.getUserTask() != null && checkUserEditTask()) {
						TabMuralModificado.demoListAdapter.removeItem(position);
					} else if (TabPerfilMaterial.demoListAdapter != null && parent.equalsIgnoreCase("Perfil") && item != null
							&& item.getUserTask() != null && checkUserEditTask()) {
						TabPerfilMaterial.demoListAdapter.removeItem(position);
					} else if (TabPerfilUser.demoListAdapter != null && parent.equalsIgnoreCase("PerfilUser")
							&& item != null && item.getUserTask() != null && checkUserEditTask()) {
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
					// A logged-in session is cleared and the app returns to ActivityInicial before
					// this screen and the tab host are finished.
					if (session.getLogged()) {
						session.setLogged(false);
						session.userLoggOff();
						Intent intent = new Intent(ActivityDetailTaskMaterial.this, ActivityInicial.class);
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
				}
			}
		};
		task.execute();
	}

	/**
	 * Builds the delete confirmation. The positive button starts the delete with the given owner
	 * and id and the session token; both buttons dismiss the stored dialog.
	 */
	private void callSairDialog(final String username, final String id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(true);
		builder.setTitle(getResources().getString(R.string.delTaskTitle));
		builder.setMessage(getResources().getString(R.string.delTaskMessage));
		builder.setPositiveButton(getResources().getString(R.string.commentDialogYes), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				showDeleteTaskTask(username, id, session.getToken());
				dialog_Erro.dismiss();
			}
		});
		builder.setNegativeButton(getResources().getString(R.string.commentDialogNo), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				dialog_Erro.dismiss();
			}
		});
		dialog_Erro = builder.create();
		dialog_Erro.show();
	}

	/**
	 * Parses a comments page into a fresh array_ItensComments and advances offSet. If the JSON
	 * fails midway, the comments read so far stay and the offset does not move.
	 */
	public void getCommentsData(String resposta)
	{
		try
		{
			JSONArray items = new JSONObject(resposta).getJSONArray("items");
			array_ItensComments = new ArrayList<ItensComments>();
			for (int i = 0; i < items.length(); i++)
			{
				ItensComments newItem = new ItensComments();
				JSONObject item_obj = items.getJSONObject(i);
				newItem.items_id = item_obj.getString("id");
				newItem.items_text = item_obj.getString("text");
				newItem.items_created_at = item_obj.getString("created_at");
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
				// A non-empty picture array is read by position: entries 0 to 3 must hold normal,
				// small, thumb and mini.
				JSONArray user_picture = user.getJSONArray("picture");
				if (user_picture.length() > 0)
				{
					newItem.user_picture_normal = user_picture.getJSONObject(0).getString("normal");
					newItem.user_picture_small = user_picture.getJSONObject(1).getString("small");
					newItem.user_picture_thumb = user_picture.getJSONObject(2).getString("thumb");
					newItem.user_picture_mini = user_picture.getJSONObject(3).getString("mini");
				}
				array_ItensComments.add(newItem);
			}

			// The offset advances by one batch for every non-empty page.
			if(items.length() > 0){
				offSet = offSet + SEVER_SIDE_BATCH_SIZE;
			}
		}
		catch (JSONException e)
		{
			Log.d("devlog", e + "");
			e.printStackTrace();
		}
	}

	/**
	 * Binds the holder's views once per inflated row; recycled rows reuse them through the tag.
	 */
	public void initViewHolderViews(ViewHolder holder, View convertView)
	{
		holder.progressUser = ((ProgressBar)convertView.findViewById(R.id.progressUserPhoto));
		holder.imgPhoto = ((ImageView)convertView.findViewById(R.id.imgPhotoComments));
		holder.rowTime = ((TextView)convertView.findViewById(R.id.txtCommentDate));
		holder.txtText = ((TextView)convertView.findViewById(R.id.txtCommentText));
	}

	/**
	 * Tapping a comment's avatar opens the commenter's profile.
	 */
	public void configureViewHolderViews(View convertView, int position, ViewHolder holder, final ItensComments itens)
	{
		holder.imgPhoto.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(ActivityDetailTaskMaterial.this, TabPerfilMaterial.class);
				intent.putExtra("username", itens.user_username);
				startActivity(intent);
			}
		});
	}

	public void setMarkers(ControlMarkers controlMarkers, final ItensComments itens, final TextView txtText)
	{
		final String text = "@"+String.valueOf(itens.user_username)+": "+(!itens.items_text.equalsIgnoreCase("null") ? String.valueOf(itens.items_text) : "");
		try
		{
			controlMarkers.setMarkerOnTextViewByText(this, txtText, text, R.color.blue_bar, new ControlMarkers.IMarkerListner()
			{
				@Override
				public void onClickUser(User user)
				{
					Intent intent = new Intent(ActivityDetailTaskMaterial.this, TabPerfilMaterial.class);
					intent.putExtra("username", user.getUserName());
					startActivity(intent);
				}
			});
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Fills a list row from the adapter entry at the given position, using the same avatar
	 * loading, markers and age rule as putCommentData.
	 */
	public void defineLayout(View convertView, int position, ViewHolder holder)
	{

	    ItensComments itens = (ItensComments)demoListAdapter.getItem(position);

	    if (itens != null)
	    {
	    	configureViewHolderViews(convertView, position, holder, itens);
	    	ImageUtil.loadUrlCircularImage(this, itens.user_picture_normal, itens.user_picture_small, "640", holder.imgPhoto, holder.progressUser);
	    	setMarkers(controlMarkers, itens, holder.txtText);

	      DateTime datetime = new DateTime(itens.items_created_at);
	      DateTime now = new DateTime();
	      Duration duration = new Duration(datetime, now);
	      if(duration.getStandardDays() < 1)
	      {
	    	  if(duration.getStandardHours() < 1)
	    	  {
	    		  holder.rowTime.setText(duration.getStandardMinutes() + "m");
	    	  }
	    	  else
	    	  {
	    		  holder.rowTime.setText(duration.getStandardHours() + "h");
	    	  }
	      }
	      else
	      {
	    	  holder.rowTime.setText(duration.getStandardDays() + "d");
	      }
	    }
	  }

	/**
	 * Holds the four views of a comment row so getView does not look them up again on each reuse.
	 */
	public class ViewHolder
	{
		ImageView	imgPhoto;
		ProgressBar	progressUser;
		TextView	rowTime;
		TextView	txtText;
	}

	/**
	 * Builds the share menu for the task link. Facebook and email reuse the share buttons' click
	 * handlers; the link and image entries run a one-shot AsyncTask that shares the link as text
	 * or with the downloaded photo.
	 */
	private void showPopupMenu(View v) {
		String language;
		if (Locale.getDefault().getLanguage().contains("pt")) { // Portuguese
			language = "pt";
		} else {
			language = "en";
		}

		final String link = getResources().getString(R.string.txtTysdoAppLink) +"/"+language+"/tasks/" + item.getUser().getUserName() + "/" + item.getUserTask().getId();

		String name;
		if (session.getName().equalsIgnoreCase("")) {
			name = session.getUsername();
		} else if (session.getLastName().equalsIgnoreCase("")) {
			name = session.getName();
		} else {
			name = session.getName() + " " + session.getLastName();
		}

		String description = item.getUserTask().getTask().getDescription();
		final String image_url = getImageURL();

		final Intent intent = new android.content.Intent(Intent.ACTION_SEND);

		// The file name is the last path segment of the image URL; the task receives it but names
		// the saved file by timestamp.
		String[] paths = image_url.trim().split("/");
		final String nombre_archivo = paths[paths.length-1];
		System.out.println("image_url "+image_url + " nombre_archivo "+nombre_archivo);

		// An AsyncTask runs only once, so each popup can start one link or image share; a second
		// choice from the same popup would throw IllegalStateException.
		final AsyncTask<String, Integer, Bitmap> tarea_share = new AsyncTask<String, Integer, Bitmap>() {

			String url_image = "";
			String nombre_archivo = "";
			String link_desejo = "";
			String tipo = "";

			@Override
			protected void onPreExecute() {

				progressDialog.setMessage(getResources().getString(R.string.titleloading_dialog));
				progressDialog.setIndeterminate(true);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				progressDialog.setCancelable(true);
				// Cancelling the progress dialog cancels the task, so onPostExecute is not called
				// and no chooser opens.
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						cancel(true);
					}
				});
				progressDialog.show();

				super.onPreExecute();
			}

			@Override
			protected Bitmap doInBackground(String... params) {
				Bitmap bitmap = null;
				this.url_image = params[0];
				this.nombre_archivo = params[1];
				this.link_desejo = params[2];
				this.tipo = params[3];

				// Only the image type downloads the photo; for a link share no download happens
				// and a null bitmap leads to the text branch below.
				if (tipo.equalsIgnoreCase("image")) {

					try {
						System.out.println("link "+url_image);
						URL url = new URL(url_image);
						HttpURLConnection connection = (HttpURLConnection) url.openConnection();
						connection.setDoInput(true);
						connection.connect();
						InputStream input = connection.getInputStream();
						bitmap = BitmapFactory.decodeStream(input);
						input.close();
						connection.disconnect();
						System.out.println("NO Err "+bitmap);

					} catch (IOException ex) {
						System.out.println("Err "+ex.getMessage());
						System.out.println("Err "+ex.getMessage());
					}
				}

				return bitmap;
			}

			@Override
			protected void onProgressUpdate(Integer... progress) {
				super.onProgressUpdate(progress);
				progressDialog.setIndeterminate(false);
			}

			@Override
			protected void onPostExecute(Bitmap result) {
				if (result != null) {
					try {
						final String filename = "image_shared_"+(new Date().getTime())+".png";
						// The image is written under a fixed folder in external storage, named by
						// the current time, and also registered with MediaStore before the file
						// URI is shared.
						final String path = Environment.getExternalStorageDirectory().getPath() + "/tysdosharedimages";
						final File pathfile = new File(path);
						if (!pathfile.exists()) {
							pathfile.mkdir();
						}
						File file = new File(path, filename);
					    OutputStream fOut = new FileOutputStream(file);
					    result.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
					    fOut.flush();
					    fOut.close();
					    MediaStore.Images.Media.insertImage(getContentResolver(), file.getAbsolutePath(), file.getName(), file.getName());
						File image_share = new File(path, filename);
						System.out.println("nombre_archivo "+nombre_archivo+ " existe? "+image_share.exists());
						Uri uri = Uri.fromFile(image_share);
						System.out.println("uri "+uri);
						System.out.println("image_share "+image_share);

						intent.setType("image/*");
						intent.putExtra(Intent.EXTRA_STREAM, uri);
						intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
						intent.putExtra(android.content.Intent.EXTRA_TEXT, getResources().getString(R.string.txtShareMessage) +":\n"+this.link_desejo);
						startActivity(Intent.createChooser(intent, getString(R.string.titlesharewith_image)));
						progressDialog.dismiss();

					} catch(Exception ex) {

						System.out.println("Error  publicando "+ex.getMessage());
						System.out.println("Error  publicando "+ex.getCause());
						progressDialog.dismiss();
						Toast.makeText(ActivityDetailTaskMaterial.this, getResources().getString(R.string.toast_Erro), Toast.LENGTH_SHORT).show();
					}

				} else {
					// With no bitmap, from a link share or a failed download, only the share text
					// and link are sent.
					intent.setType("text/plain");
					intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
					intent.putExtra(android.content.Intent.EXTRA_TEXT, getResources().getString(R.string.txtShareMessage) +":\n"+this.link_desejo);
					startActivity(Intent.createChooser(intent, getString(R.string.titlesharewith_link)));
					progressDialog.dismiss();

				}

			}
		};

		PopupMenu popupMenu = new PopupMenu(this, v);
		popupMenu.getMenuInflater().inflate(R.menu.popupmenu_share, popupMenu.getMenu());
		popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				String tipo;
				switch (item.getItemId()) {
					case R.id.menu1:
						btShareFB.performClick();
						break;
					case R.id.menu2:
						btShareEmail.performClick();
						break;
					case R.id.menu3:
						tipo = "link";
						// Parameters are passed in the order doInBackground reads them: URL, file
						// name, link, type.
						tarea_share.execute(image_url, nombre_archivo, link, tipo);
						break;
					case R.id.menu4:
						tipo = "image";
						tarea_share.execute(image_url, nombre_archivo, link, tipo);
						break;
				}
				return true;
			}
		});
		popupMenu.show();
	}

}
