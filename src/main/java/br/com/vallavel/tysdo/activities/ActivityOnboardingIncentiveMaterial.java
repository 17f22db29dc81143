/*
 * Shows an onboarding step in which the user encourages a sample wish. onCreate sets up the custom
 * action bar and views, then getSample posts the session token to the tasks/sample endpoint on a
 * background AsyncTask and parses the first returned item into the shared newItem. setData then
 * fills the ListDreamViewHolder row from newItem on the UI thread. Tapping the incentive button,
 * wired through TysdoManagerIncentive, swaps the bottom text for the continue layout, while the
 * skip button broadcasts a change action, marks the tutorial as done and opens
 * ActivityTabHostMaterial. The lifecycle methods open and close an Appboy session, register
 * slideups and record a screen view through EasyTracker.
 */
package br.com.vallavel.tysdo.activities;

import br.com.vallavel.tysdo.constants.ConstantsTysdo;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.vallavel.mauricio.holder.ListDreamViewHolder;
import br.com.vallavel.tysdo.R;
import br.com.vallavel.tysdo.TysdoManagerIncentive;
import br.com.vallavel.tysdo.TysdoServices;
import br.com.vallavel.tysdo.TysdoSession;
import br.com.vallavel.tysdo.app.TysdoApplication;
import br.com.vallavel.tysdo.itens.ItensMural;
import br.com.vallavel.tysdo.utils.Utils;

import com.appboy.Appboy;
import com.appboy.ui.slideups.AppboySlideupManager;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.vallavel.framework.utils.ImageUtil;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ClickableViewAccessibility")
public class ActivityOnboardingIncentiveMaterial extends ActivityBaseMaterial{

	private Toolbar toolbar;
	private TextView titleTV;
	private Button btnPular;	

	/**
	 * Row views reused from the wish list; all display work in setData goes through this holder,
	 * so it must be built in initViews before getSample can finish.
	 */
	private ListDreamViewHolder holder;
	private ProgressBar progress;
	private RelativeLayout layContinuar;
	private RelativeLayout layoutTxtBottom;
	private RelativeLayout layTask;
	private LinearLayout lntIncentiveImg;

	/**
	 * The five image views are copied from the holder only so they can be hidden together at
	 * startup.
	 */
	private ImageView imgMais1;
	private ImageView imgMais2;
	private ImageView imgMais3;
	private ImageView imgMais4;
	private ImageView imgMais5;
	private RelativeLayout layoutSombra;

	/**
	 * Single item shared between threads: doInBackground writes its fields and setData reads them
	 * after onPostExecute, so it is created in initVariables before getSample starts the task.
	 */
	private ItensMural newItem;

	private TysdoSession session;
	
	/**
	 * Accepted type values for flipImage; any other value makes it return null.
	 */
	private static final int FLIP_VERTICAL = 1;
	private static final int FLIP_HORIZONTAL = 2;

	/**
	 * Set in onStart when Appboy opens a new session and consumed in onResume, which runs after
	 * onStart, so at most one slideup refresh is requested per new session.
	 */
	private boolean mRefreshData = false;
	
	/**
	 * Back presses are ignored, leaving the skip button and the continue layout as the ways
	 * forward from this step.
	 */
	@Override
    public void onBackPressed() {
    }

	@Override
	protected void onStart() {
		super.onStart();
		// openSession returns true only when a new session begins, which decides whether onResume
		// asks for fresh slideups.
		boolean newSession = Appboy.getInstance(this).openSession(this);
		Tracker easyTracker = EasyTracker.getInstance(this);
        easyTracker.set("&cd", "Screen: Onboarding Encourage a Wish");
        easyTracker.send(MapBuilder.createAppView().build());
        // If a new session was opened, set the refresh flag.
        if (newSession) {
            mRefreshData = true;
        }
	}


	@Override
	public void onStop() {
		super.onStop();
		// Closing in onStop pairs with the open in onStart, so each visible period of the screen
		// is one Appboy session.
		Appboy.getInstance(this).closeSession(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registered in onResume and unregistered in onPause, so slideups only appear while this
		// activity is in the foreground.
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
    protected void configureActionBar() {
        super.configureActionBar();
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_onboarding_incentive_material);
		
		toolbar = (Toolbar)findViewById(R.id.app_bar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setIcon(this.getResources().getDrawable(R.drawable.fundo_maior));
		getSupportActionBar().setTitle(getResources().getString(R.string.titleActionbar));
		// Passing only DISPLAY_SHOW_CUSTOM replaces the whole option set, so the bar shows the
		// custom actionbar_tutorial_material view; titleTV is looked up inside that view.
		getSupportActionBar().setDisplayOptions( android.support.v7.app.ActionBar.DISPLAY_SHOW_CUSTOM );
		getSupportActionBar().setCustomView(R.layout.actionbar_tutorial_material);
		
		
		// Order matters: views must exist before initVariables and configViews use them, and
		// getSample must come last because its result is drawn into these views.
		initViews();
		initVariables();
		configViews();
		
		titleTV.setText(getResources().getString(R.string.titleActionbarIncentive));

		getSample();

	}

	@SuppressWarnings("deprecation")
	private void initViews() {
		btnPular                       = (Button)findViewById(R.id.btnPular);
		titleTV = (TextView)findViewById(R.id.mytext);
		holder = new ListDreamViewHolder();
		
		// The holder's view fields are read immediately below, so this binding has to come before
		// any holder access.
		ListDreamViewHolder.setItems(holder, getWindow().getDecorView());
		
		// Only the to-do version of the row is shown; the done, add and fast-add parts are hidden
		// for this sample.
		holder.layoutDone.setVisibility(View.GONE);
		holder.layoutTodo.setVisibility(View.VISIBLE);
		
		holder.layoutAddTodo.setVisibility(View.GONE);
		holder.layoutFastTodo.setVisibility(View.GONE);
		
		progress                = (ProgressBar)findViewById(R.id.progress);
		layContinuar            = (RelativeLayout)findViewById(R.id.layContinuar);
		layoutSombra            = (RelativeLayout)findViewById(R.id.layoutSombra);
		layoutTxtBottom         = (RelativeLayout)findViewById(R.id.layoutTxtBottom);
		layTask                 = (RelativeLayout)findViewById(R.id.layTask);

		imgMais1 = holder.imgMais1;
		imgMais2 = holder.imgMais2;		
		imgMais3 = holder.imgMais3;
		imgMais4 = holder.imgMais4;
		imgMais5 = holder.imgMais5;
		
		Utils.visibleView(imgMais1, false);
		Utils.visibleView(imgMais2, false);
		Utils.visibleView(imgMais3, false);
		Utils.visibleView(imgMais4, false);
		Utils.visibleView(imgMais5, false);
		
		Utils.visibleView(lntIncentiveImg, false);
		
	}

	private void initVariables() {
		newItem = new ItensMural();
		session = new TysdoSession(this);

		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
	}

	private void configViews() {
		// The skip button leaves the tutorial through the same path as btnTabHostOnClick.
		btnPular.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				btnTabHostOnClick(v);
			}
		});
	}

	/**
	 * Builds a mirrored copy by pre-scaling one axis by -1: type 1 flips top to bottom, type 2
	 * flips left to right, and a 640x480 source yields a 640x480 result with filtering on.
	 */
	public Bitmap flipImage(Bitmap src, int type) {
		Matrix matrix = new Matrix();

        if (type == FLIP_VERTICAL) {
        	matrix.preScale(1.0f, -1.0f);
		} 
        else if (type == FLIP_HORIZONTAL) {
			matrix.preScale(-1.0f, 1.0f);
		} 
        else {
			return null;
		}

        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
    }
	
	
	public void btnTabHostOnClick(View v) {
		
		Intent i = new Intent();
		// Announces the change through a broadcast before leaving, then sets the static
		// madeTutorial flag so the application sees the tutorial as completed.
		i.setAction("br.com.vallavel.tysdo.CHANGE");
		sendBroadcast(i);

		TysdoApplication.madeTutorial = true;
		Intent intent = new Intent(this,ActivityTabHostMaterial.class);
		// With CLEAR_TOP, if the tab host is already in the back stack the activities above it are
		// finished instead of a second tab host being stacked.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
		startActivity(intent);
	}




	public void getSample()
    {
		
		// When offline no request is made and setData never runs, so the row stays as initViews
		// left it while the dialog is shown.
		if (TysdoServices.isOnline(this)) {	
			// onPreExecute and onPostExecute run on the UI thread and toggle the progress bar
			// around the request, which runs in doInBackground off the UI thread.
			new AsyncTask<Void, Void, ItensMural>() {

				@Override
				protected void onPreExecute() {
					progress.setVisibility(View.VISIBLE);
				}

				@Override
				protected ItensMural doInBackground(Void... params) {
					List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(2);

					nameValuePair.add(new BasicNameValuePair("auth_token", session.getToken()));

					// The response body is read from TysdoServices.aux after postRequest returns,
					// not from a return value.
					TysdoServices.postRequest(ConstantsTysdo.URL + "/tasks/sample.json", nameValuePair);

					String response = TysdoServices.aux;
					// Any missing key or short array throws JSONException, which is caught; fields
					// parsed before the failure keep their values and newItem is still returned,
					// so setData runs with a partly filled item.
					try
					{
						JSONObject jObj = new JSONObject(response);

						JSONArray items = jObj.getJSONArray("items");

						// Only the first element of items is used as the sample.
						JSONObject item_obj = items.getJSONObject(0);

						newItem.items_id = item_obj.getInt("id");

						newItem.items_status = item_obj.getString("status");

						newItem.items_date = item_obj.getString("date");

						newItem.items_text = item_obj.getString("text");

						newItem.items_location = item_obj.getString("location");

						newItem.items_modified = item_obj.getString("modified");

						newItem.items_statuschanged = item_obj.getString("statuschanged");

						newItem.items_photos = item_obj.getInt("photos");

						newItem.items_comments = item_obj.getInt("comments");

						newItem.items_incentives = item_obj.getInt("incentives");

						newItem.items_likes = item_obj.getInt("likes");

						JSONObject user =item_obj.getJSONObject("user");

						newItem.user_id = user.getInt("id");

						newItem.user_username = user.getString("username");

						newItem.user_name = user.getString("name");

						newItem.user_lastname = user.getString("lastname");

						newItem.user_birthday=   user.getString("birthday");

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

						// A non-empty picture array is read as four one-key objects in fixed
						// order: normal, small, thumb, mini; fewer than four entries ends parsing
						// through the catch.
						if(user_picture.length() > 0)
						{
							JSONObject user_picture_normal = user_picture.getJSONObject(0);

							newItem.user_picture_normal = user_picture_normal.getString("normal");

							JSONObject user_picture_small = user_picture.getJSONObject(1);

							newItem.user_picture_small = user_picture_small.getString("small");

							JSONObject user_picture_mini = user_picture.getJSONObject(2);

							newItem.user_picture_thumb = user_picture_mini.getString("thumb");

							JSONObject user_picture_thumb = user_picture.getJSONObject(3);

							newItem.user_picture_mini = user_picture_thumb.getString("mini");

						}

						JSONArray image_1 = item_obj.getJSONArray("image");

						// Task images are read as normal, small and mini at positions 0 to 2; when
						// the array is empty task_image_normal stays unset and setData falls back
						// to the category image.
						if(image_1.length() > 0)
						{
							JSONObject img_normal=  image_1.getJSONObject(0);

							newItem.task_image_normal = img_normal.getString("normal");

							JSONObject img_small = image_1.getJSONObject(1);

							newItem.task_image_small = img_small.getString("small");

							JSONObject img_mini = image_1.getJSONObject(2);

							newItem.task_image_mini = img_mini.getString("mini");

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

						// Brands and marketplaces may be JSON null, so isNull is checked before
						// getJSONArray, and only the first entry of each is kept.
						if(!task.isNull("brands"))
						{
							JSONArray brands = task.getJSONArray("brands");

							if(brands.length() > 0)
							{
								JSONObject brand_obj = brands.getJSONObject(0);

								newItem.brands_id = brand_obj.getString("id");

								newItem.brands_oficial = brand_obj.getString("oficial");

								newItem.brands_name = brand_obj.getString("name");

								JSONObject brands_images = brand_obj.getJSONObject("images");

								newItem.brands_images_small = brands_images.getString("small");

							}
						}




						if(!task.isNull("marketplaces"))
						{

							JSONArray marketplaces =task.getJSONArray("marketplaces");

							if(marketplaces.length() > 0)
							{
								JSONObject marketplaces_obj = marketplaces.getJSONObject(0);

								newItem.market_id = marketplaces_obj.getString("id");

								newItem.market_blocked = marketplaces_obj.getBoolean("blocked");

								newItem.market_unblock_url = marketplaces_obj.getString("unblock_url");

								newItem.market_count = marketplaces_obj.getString("count");

								newItem.market_keyname = marketplaces_obj.getString("keyname");

								newItem.market_name = marketplaces_obj.getString("name");

							}
						}

					// Category data is parsed only when the item has no photos, which is the case
					// where setData may need the category image instead of a task image.
					if(newItem.items_photos == 0)
					{
							JSONArray categories = task.getJSONArray("categories");

						if(categories.length() > 0)
						{
							JSONObject img_obj = categories.getJSONObject(0);

							newItem.categories_keyname      = img_obj.getString("keyname");

							newItem.categories_title        = img_obj.getString("title");

							newItem.categories_description  = img_obj.getString("description");

							newItem.categories_count        = img_obj.getString("count");

							newItem.categories_public       = img_obj.getBoolean("public");

							JSONArray image = img_obj.getJSONArray("image");

							JSONObject img_thum_obj = image.getJSONObject(0);

							newItem.categories_image_thumb = img_thum_obj.getString("thumb");

							JSONObject img_mini_obj = image.getJSONObject(1);

							newItem.categories_image_mini = img_mini_obj.getString("mini");

							JSONObject img_normal_obj = image.getJSONObject(2);

							newItem.categories_image_normal = img_normal_obj.getString("normal");

							JSONObject img_small_obj = image.getJSONObject(3);

							newItem.categories_image_small = img_small_obj.getString("small");
						}else
						{
							// With no categories the image URLs are cleared so setData passes null
							// instead of a stale URL.
							newItem.categories_image_normal = null;
							newItem.categories_image_small = null;
							newItem.categories_image_mini = null;
							newItem.categories_image_thumb = null;
						}

					}
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}

					return newItem;
				}

				@Override
				protected void onPostExecute(ItensMural result) {
					progress.setVisibility(View.GONE);
					setData();

				}
			}.execute();
		}
		else
		{
			TysdoServices.callInternetDialog(this);
		}
		
		
    }
	

	/////////////////////////////////////////////
	////// SetData TodoList ////////////////////
	public void setData(){

		holder.imgStatus.setImageResource(R.drawable.quero_flag_big);


		// Keeps imgPhotos the same size as the shadow overlay; the listener stays registered, so
		// the copy repeats on every layout pass.
		ViewTreeObserver shadowObserver =layoutSombra.getViewTreeObserver();
		shadowObserver.addOnGlobalLayoutListener(new  ViewTreeObserver.OnGlobalLayoutListener() {

			public void onGlobalLayout(){

				holder.imgPhotos.getLayoutParams().height = layoutSombra.getLayoutParams().height;		
				holder.imgPhotos.getLayoutParams().width = layoutSombra.getLayoutParams().width;		

			}
		});


		// Picasso target that drives the row's image progress bar and resizes lntIncentiveImg once
		// the bitmap is in place.
		Target target = new Target() {

			@SuppressWarnings("deprecation")
			@Override
			public void onPrepareLoad(Drawable placeHolderDrawable) {


				holder.progress.setVisibility(View.VISIBLE);

				holder.imgPhotos.setImageResource(R.drawable.placeholder);

			}

			@SuppressLint("NewApi") 
			@Override
			public void onBitmapLoaded(Bitmap loadedImage, Picasso.LoadedFrom from) {



				holder.progress.setVisibility(View.GONE);

				// The incentive area is given at least the bitmap's pixel height, so it is not
				// shorter than the loaded image.
				holder.loadIncentive.setMinimumHeight(loadedImage.getHeight());

				final ViewGroup.LayoutParams params = holder.lntIncentiveImg.getLayoutParams();

				holder.imgPhotos.setImageBitmap(loadedImage);


				ViewTreeObserver treeOb =holder.imgPhotos.getViewTreeObserver();
				// The image view's height is only known after layout, so lntIncentiveImg is
				// resized to match it in this callback when it has changed.
				treeOb.addOnGlobalLayoutListener(new  ViewTreeObserver.OnGlobalLayoutListener() {

					public void onGlobalLayout(){

						// Setting the layout params triggers another layout pass; without this
						// equality check the listener would resize on every pass.
						if (params.height == holder.imgPhotos.getHeight()) return;
						params.height = holder.imgPhotos.getHeight();
						holder.lntIncentiveImg.setLayoutParams(params);

					}
				});

			}
			@Override
			public void onBitmapFailed(Drawable errorDrawable) {
				holder.progress.setVisibility(View.GONE);
			}


		};	


		// A task image takes priority; otherwise the category image is used, which is only parsed
		// when the item has no photos.
		if(newItem.task_image_normal == null)
		{
			ImageUtil.loadUrlImage(ActivityOnboardingIncentiveMaterial.this, newItem.categories_image_normal, target);
		}
		else
		{
			ImageUtil.loadUrlImage(ActivityOnboardingIncentiveMaterial.this, newItem.task_image_normal, target);
		}




		// The circular user picture is loaded only when the picture array was present, with
		// holder.progressPerfil as its progress indicator.
		if(newItem.user_picture_normal != null)
		{
		 ImageUtil.loadUrlCircularImage(ActivityOnboardingIncentiveMaterial.this, newItem.user_picture_normal, newItem.user_picture_small, "640", holder.imgUserPhotos,holder.progressPerfil);
		}

		holder.rowCommentsTodo.setText(String.valueOf(newItem.items_comments));

		holder.rowUsername.setText(String.valueOf(newItem.user_username));

		holder.rowIncentivateTodo.setText(String.valueOf(newItem.items_incentives));

		// The location can also arrive as the text "null", so both cases hide the location row.
		if(newItem.items_location == null)
		{
			holder.layoutLocal.setVisibility(View.GONE);
		}else if(newItem.items_location.toString().equalsIgnoreCase("null"))
		{
			holder.layoutLocal.setVisibility(View.GONE);
		}
		else
		{
			holder.layoutLocal.setVisibility(View.VISIBLE);

			String auxLocation = String.valueOf(newItem.items_location);

			// Long locations are cut to 10 characters plus an ellipsis; "Sao Paulo, Brazil" (17
			// characters) becomes "Sao Paulo,...".
			if(auxLocation.length() > 10)
			{
				auxLocation = auxLocation.substring(0,10)+"...";
			}

			holder.rowLocation.setText(auxLocation);
		}

		holder.layoutData.setVisibility(View.GONE);


		// A positive incentivised flag is reset when the item has zero incentives, so the button
		// cannot show as already incentivised with a count of 0.
		if(newItem.items_incentives == 0 && newItem.items_incentivised > 0)
			newItem.items_incentivised = 0;


		newItem.var_incentivou = newItem.items_incentivised != 0 ? true : false;

		if(newItem.var_incentivou)
		{
			holder.btnIncentivateTodo.setBackgroundResource(R.drawable.icone_incentivado);
		}else
		{
			holder.btnIncentivateTodo.setBackgroundResource(R.drawable.icone_incentivar);
		}

		// Both callbacks end in showFinalMsg, so either the animation finishing or the click
		// reveals the continue layout; a click also hides the shadow overlay.
		TysdoManagerIncentive.setButton(getApplicationContext(), holder.btnIncentivateTodo, session, holder, newItem, new TysdoManagerIncentive.ITysdoManager() {

			@Override
			public void onFinishAnimation() {
				showFinalMsg();			
			}

			@Override
			public void onClick() {
				showFinalMsg();
				layoutSombra.setVisibility(View.INVISIBLE);

			}
		}, "Onboarding Encourage a Wish");



		holder.rowTask.setText(String.valueOf(newItem.task_title));
	}


	/**
	 * Uses INVISIBLE rather than GONE for the bottom text, so it keeps its space and the layout
	 * does not shift when the continue layout appears.
	 */
	public void showFinalMsg(){

		layoutTxtBottom.setVisibility(View.INVISIBLE);
		layContinuar.setVisibility(View.VISIBLE);

	}

}
