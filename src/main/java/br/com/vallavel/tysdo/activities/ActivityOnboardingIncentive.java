/*
 * Runs the onboarding step that asks a new user to encourage a sample wish before entering the
 * main tabs. onCreate binds the views, then fetches one sample item from the server on a
 * background task and parses the JSON into a single ItensMural, which setData then draws into the
 * shared ListDreamViewHolder row. Incentivising through TysdoManagerIncentive reveals the continue
 * layout, and the skip button leaves for ActivityTabHostMaterial. The Appboy session is opened in
 * onStart and closed in onStop, and a slideup refresh is deferred through mRefreshData until the
 * manager is registered in onResume.
 */
package br.com.vallavel.tysdo.activities;

import br.com.vallavel.tysdo.constants.ConstantsTysdo;
import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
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
public class ActivityOnboardingIncentive extends ActivityBase {

	/**
	 * Filled field by field on the background thread in getSample and read on the UI thread by
	 * setData, which runs only after doInBackground has returned; it must be created in
	 * initVariables before getSample starts.
	 */
	private ItensMural newItem;
	/**
	 * Supplies the auth token for the sample request and is handed to TysdoManagerIncentive when
	 * the incentive button is bound.
	 */
	private TysdoSession session;
	private TextView titleTV;

	private Button btnPular;

	private LinearLayout lntIncentiveImg;

	private RelativeLayout layContinuar;

	private RelativeLayout layoutSombra;
	private RelativeLayout layTask;

	/**
	 * References to the holder's row images, kept only so initViews can hide them on this screen.
	 */
	private ImageView imgMais1, imgMais2, imgMais3, imgMais4, imgMais5;

	private ProgressBar progress;

	private RelativeLayout layoutTxtBottom;

	/**
	 * Selectors for flipImage; any other value makes it return null instead of a bitmap.
	 */
	private static final int FLIP_VERTICAL = 1;
	private static final int FLIP_HORIZONTAL = 2;

	/**
	 * Binds the reused wish-row layout found in the window's decor view; setData and the Picasso
	 * target write into it.
	 */
	private ListDreamViewHolder holder;

	/**
	 * Set in onStart when Appboy reports a newly opened session, and cleared in onResume after one
	 * refresh, so each new session triggers at most one slideup refresh.
	 */
	private boolean mRefreshData = false;

	@Override
	public void onBackPressed() {
		// Back navigation is disabled during onboarding
	}
	
	/**
	 * Sends a screen view whose "&cd" value is the same label later passed to
	 * TysdoManagerIncentive, so both refer to this screen.
	 */
	@Override
	protected void onStart() {
		super.onStart();

		boolean sessionOpened = Appboy.getInstance(this).openSession(this);

		Tracker easyTracker = EasyTracker.getInstance(this);
		easyTracker.set("&cd", "Screen: " + "Onboarding Encourage a Wish");
		easyTracker.send(MapBuilder.createAppView().build());

		if (sessionOpened) {
			mRefreshData = true;
		}

	}
	
	/**
	 * Pairs with openSession in onStart so the Appboy session spans only the visible lifetime of
	 * the activity.
	 */
	@Override
	public void onStop() {
		super.onStop();
		Appboy.getInstance(this).closeSession(this);
	}

	/**
	 * The refresh is requested only after this activity is registered as the slideup host, so a
	 * slideup that arrives can be shown here.
	 */
	@Override
	public void onResume() {
		super.onResume();
		AppboySlideupManager.getInstance().registerSlideupManager(this);

		if (mRefreshData) {
			Appboy.getInstance(this).requestSlideupRefresh();
			mRefreshData = false;
		}

	}

	/**
	 * Unregisters the host registered in onResume so slideups are not shown on a paused activity.
	 */
	@Override
	public void onPause() {
		super.onPause();
		AppboySlideupManager.getInstance().unregisterSlideupManager(this);

	}

	@Override
	protected void configureActionBar() {
		super.configureActionBar();

		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);

		actionBar.setIcon(getResources().getDrawable(R.drawable.fundo_maior));

		getSupportActionBar().setTitle(
				getResources().getString(R.string.titleActionbar));

		// setDisplayOptions(int) replaces every display flag of the support bar with
		// DISPLAY_SHOW_CUSTOM alone, so the support bar shows the actionbar_tutorial custom view
		// rather than the title set just above.
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(R.layout.actionbar_tutorial);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_onboarding_incentive);

		// Order matters: configViews needs btnPular from initViews, and getSample needs newItem
		// and session from initVariables.
		initViews();
		initVariables();
		configViews();
		titleTV.setText(getResources().getString(R.string.titleActionbarIncentive));

		getSample();
	}

	/**
	 * Shows only the to-do variant of the row by hiding the done, add and fast to-do layouts.
	 */
	private void initViews() {
		btnPular = (Button) findViewById(R.id.btnPular);
		titleTV = (TextView) findViewById(R.id.mytext);

		holder = new ListDreamViewHolder();
		ListDreamViewHolder.setItems(holder, getWindow().getDecorView());
		holder.layoutDone.setVisibility(View.GONE);
		holder.layoutTodo.setVisibility(View.VISIBLE);
		holder.layoutAddTodo.setVisibility(View.GONE);
		holder.layoutFastTodo.setVisibility(View.GONE);

		progress = (ProgressBar) findViewById(R.id.progress);

		layContinuar = (RelativeLayout) findViewById(R.id.layContinuar);

		layoutSombra = (RelativeLayout) findViewById(R.id.layoutSombra);
		layoutTxtBottom = (RelativeLayout) findViewById(R.id.layoutTxtBottom);

		layTask = (RelativeLayout) findViewById(R.id.layTask);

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

	/**
	 * The skip button takes the same exit path as finishing the onboarding.
	 */
	private void configViews() {
		btnPular.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				btnTabHostOnClick(v);
			}
		});

	}

	/**
	 * Mirrors by scaling one axis by -1, returning a new bitmap of the same size with filtering
	 * on; for example FLIP_HORIZONTAL on a 200x100 bitmap yields a 200x100 left-right mirror,
	 * while a type of 3 returns null.
	 */
	public Bitmap flipImage(Bitmap src, int type) {
		Matrix matrix = new Matrix();
		if (type == FLIP_VERTICAL) {
			matrix.preScale(1.0f, -1.0f);
		} else if (type == FLIP_HORIZONTAL) {
			matrix.preScale(-1.0f, 1.0f);
		} else {
			return null;
		}

		return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(),
				matrix, true);
	}

	/**
	 * Broadcasts the "br.com.vallavel.tysdo.CHANGE" action, marks the tutorial as done in the
	 * application-wide flag, then opens the tab host. FLAG_ACTIVITY_CLEAR_TOP finishes whatever
	 * sits above an existing tab host instance in the task.
	 */
	public void btnTabHostOnClick(View v) {

		Intent i = new Intent();
		i.setAction("br.com.vallavel.tysdo.CHANGE");
		sendBroadcast(i);

		TysdoApplication.madeTutorial = true;

		Intent intent = new Intent(this, ActivityTabHostMaterial.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	/**
	 * When offline it only shows the connection dialog, so no request is made and setData is never
	 * called.
	 */
	public void getSample() {
		if (TysdoServices.isOnline(this)) {
			AsyncTask<Void, Void, ItensMural> populate = new AsyncTask<Void, Void, ItensMural>() {

				@Override
				protected void onPreExecute() {
					progress.setVisibility(View.VISIBLE);
				}

				@Override
				protected ItensMural doInBackground(Void... params) {
					List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(2);
					nameValuePair.add(new BasicNameValuePair("auth_token", session.getToken()));
					// postRequest's result is not returned; the response body is read from the
					// static TysdoServices.aux right after the call.
					TysdoServices.postRequest(ConstantsTysdo.URL + "/tasks/sample.json",nameValuePair);
					String response = TysdoServices.aux;

					// A JSONException stops parsing at the failing key, leaving earlier fields set
					// and later ones at their previous values; newItem is still returned, so
					// setData runs with partial data.
					try {

						JSONObject jObj = new JSONObject(response);

						JSONArray items = jObj.getJSONArray("items");
						// Only the first element of "items" is used; an empty array throws here
						// and is caught below.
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
						// A non-empty picture array must hold at least four entries, read by index
						// 0 to 3 with one key each; a shorter array throws and ends the parse.
						if (user_picture.length() > 0) {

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
						// A non-empty task image array must hold at least three entries, otherwise
						// the parse stops here.
						if (image_1.length() > 0) {

							JSONObject img_normal = image_1.getJSONObject(0);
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
						newItem.task_description = task
								.getString("description");
						newItem.task_desc_html = task.getString("desc_html");
						newItem.task_difficulty = task.getString("difficulty");

						newItem.task_duration = task.getString("duration");
						newItem.task_location = task.getString("location");

						// isNull covers both a missing key and JSON null, and only the first brand
						// is read.
						if (!task.isNull("brands")) {
							JSONArray brands = task.getJSONArray("brands");
							if (brands.length() > 0) {
								JSONObject brand_obj = brands.getJSONObject(0);

								newItem.brands_id = brand_obj.getString("id");
								newItem.brands_oficial = brand_obj
										.getString("oficial");
								newItem.brands_name = brand_obj
										.getString("name");

								JSONObject brands_images = brand_obj
										.getJSONObject("images");
								newItem.brands_images_small = brands_images
										.getString("small");
							}
						}

						if (!task.isNull("marketplaces")) {
							JSONArray marketplaces = task
									.getJSONArray("marketplaces");

							if (marketplaces.length() > 0) {
								JSONObject marketplaces_obj = marketplaces
										.getJSONObject(0);

								newItem.market_id = marketplaces_obj
										.getString("id");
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

						// Category data is read only when the item has no photos, giving setData a
						// fallback picture. For example, with photos 0 and an empty categories
						// array, all four category image URLs are set to null.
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

								// The category image array is read by index 0 to 3 and must have
								// at least four entries.
								JSONArray image = img_obj.getJSONArray("image");
								JSONObject img_thum_obj = image.getJSONObject(0);

								newItem.categories_image_thumb = img_thum_obj
										.getString("thumb");

								JSONObject img_mini_obj = image.getJSONObject(1);

								newItem.categories_image_mini = img_mini_obj
										.getString("mini");

								JSONObject img_normal_obj = image
										.getJSONObject(2);

								newItem.categories_image_normal = img_normal_obj
										.getString("normal");

								JSONObject img_small_obj = image
										.getJSONObject(3);

								newItem.categories_image_small = img_small_obj
										.getString("small");

							} else {
								newItem.categories_image_normal = null;
								newItem.categories_image_small = null;
								newItem.categories_image_mini = null;
								newItem.categories_image_thumb = null;
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

					return newItem;
				}

				@Override
				protected void onPostExecute(ItensMural result) {
					progress.setVisibility(View.GONE);

					setData();
				}
			};
			populate.execute();
		} else {
			TysdoServices.callInternetDialog(this);
		}
	}

	public void setData() {
		holder.imgStatus.setImageResource(R.drawable.quero_flag_big);

		// Each global layout pass copies layoutSombra's layout width and height onto the photo
		// view so the photo covers the shadow area; the listener stays attached and repeats on
		// every pass.
		ViewTreeObserver shadowObserver = layoutSombra.getViewTreeObserver();
		shadowObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				holder.imgPhotos.getLayoutParams().height = layoutSombra
						.getLayoutParams().height;
				holder.imgPhotos.getLayoutParams().width = layoutSombra
						.getLayoutParams().width;
			}
		});

		// Picasso callbacks: the spinner and placeholder show while loading, and the spinner hides
		// on both success and failure.
		Target target = new Target() {
		    @Override
		    public void onPrepareLoad(Drawable placeHolder) {
		    	holder.progress.setVisibility(View.VISIBLE);
				holder.imgPhotos.setImageResource(R.drawable.placeholder);	
		    }
			
			@Override
			public void onBitmapLoaded(Bitmap loadedImage, Picasso.LoadedFrom arg1) {
				holder.progress.setVisibility(View.GONE);
				
				
				// The minimum height is set from the bitmap's pixel height, and after the next
				// layout the incentive container takes the photo view's measured height.
				holder.loadIncentive.setMinimumHeight(loadedImage.getHeight());
				final ViewGroup.LayoutParams params = holder.lntIncentiveImg
						.getLayoutParams();
				holder.imgPhotos.setImageBitmap(loadedImage);
				ViewTreeObserver treeOb = holder.imgPhotos
						.getViewTreeObserver();
				treeOb.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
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

		// The task image is preferred; without one the category image chosen during parsing is
		// loaded instead.
		if (newItem.task_image_normal == null) {
			ImageUtil.loadUrlImage(this, newItem.categories_image_normal,
					target);
		} else {
			ImageUtil.loadUrlImage(this, newItem.task_image_normal, target);
		}

		if (newItem.user_picture_normal != null) {

			ImageUtil.loadUrlCircularImage(this, newItem.user_picture_normal,
					newItem.user_picture_small, "640", holder.imgUserPhotos,
					holder.progressPerfil);
		}

		holder.rowCommentsTodo.setText(String.valueOf((newItem.items_comments)));
		holder.rowUsername.setText(String.valueOf((newItem.user_username)));
		holder.rowIncentivateTodo.setText(String.valueOf(newItem.items_incentives));

		// Hidden both for a Java null and for the literal text "null" that org.json's getString
		// returns for a JSON null. Longer text is cut to 10 characters, so "Sao Paulo, Brazil"
		// shows as "Sao Paulo,...".
		if (newItem.items_location == null) {
			holder.layoutLocal.setVisibility(View.GONE);

		} else {
			if (newItem.items_location.toString().equalsIgnoreCase("null")) {
				holder.layoutLocal.setVisibility(View.GONE);
			} else {
				holder.layoutLocal.setVisibility(View.VISIBLE);
				String auxLocation = String.valueOf(newItem.items_location);
				if (auxLocation.length() > 10) {
					auxLocation = auxLocation.substring(0, 10) + "...";
				}
				holder.rowLocation.setText(auxLocation);
			}
		}

		holder.layoutData.setVisibility(View.GONE);

		// An item with zero incentives cannot be marked as incentivised, so the flag is cleared
		// before the icon is chosen; any non-zero value selects the incentivised icon.
		if (newItem.items_incentives == 0 && newItem.items_incentivised > 0) {
			newItem.items_incentivised = 0;
		}

		newItem.var_incentivou = newItem.items_incentivised != 0 ? true: false;

		if(newItem.var_incentivou){
			holder.btnIncentivateTodo.setBackgroundResource(R.drawable.icone_incentivado);
		}else{
			holder.btnIncentivateTodo.setBackgroundResource(R.drawable.icone_incentivar);
		}

		// Both callbacks reveal the continue layout; a click also hides the shadow overlay
		// immediately.
		TysdoManagerIncentive.setButton(getApplicationContext(), holder.btnIncentivateTodo, session, holder, newItem,
				new TysdoManagerIncentive.ITysdoManager() {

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
	 * INVISIBLE keeps the bottom text's space in the layout while the continue layout replaces it.
	 */
	public void showFinalMsg() {
		layoutTxtBottom.setVisibility(View.INVISIBLE);
		layContinuar.setVisibility(View.VISIBLE);
	}

}
