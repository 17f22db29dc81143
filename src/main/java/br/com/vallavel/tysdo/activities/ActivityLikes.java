/*
 * Shows the users who liked one task and lets the current user like or unlike it. onCreate reads
 * the task and its origin from intent extras and wires an InfiniteScrollListView whose listener
 * fetches pages of likes in an AsyncTask. getLikessData parses each response into the static
 * array_ItensLikes and advances offSet, and the background step then copies and clears that list.
 * The like button runs a LikeTask that updates the header at once, then either confirms it, pushes
 * the new count to the originating screen's adapter and reloads from offset zero, or rolls the
 * display back. Appboy session and slideup registration are paired across onStart/onStop and
 * onResume/onPause.
 */
package br.com.vallavel.tysdo.activities;

import br.com.vallavel.tysdo.constants.ConstantsTysdo;
import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import br.com.vallavel.tysdo.R;
import br.com.vallavel.tysdo.TysdoServices;
import br.com.vallavel.tysdo.TysdoSession;
import br.com.vallavel.tysdo.fragments.TabMural;
import br.com.vallavel.tysdo.fragments.TabPerfilUser;
import br.com.vallavel.tysdo.itens.ItensLikes;
import br.com.vallavel.tysdo.listadapters.ListAdapterLikes;
import br.com.vallavel.tysdo.tasks.LikeTask;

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

/**
 * Needed because the row and loading views are inflated with a null parent.
 */
@SuppressLint("InflateParams")
public class ActivityLikes extends ActivityBase {

	/**
	 * The limit in the request URL. Both the offset step and the end-of-list
	 * check depend on it.
	 */
	private static final int SEVER_SIDE_BATCH_SIZE = 20;
	private InfiniteScrollListView demoListView;
	private InfiniteScrollListView.LoadingMode loadingMode = InfiniteScrollListView.LoadingMode.SCROLL_TO_BOTTOM;
	/**
	 * Footer view the list shows while a later page loads; inflated once in initVariables.
	 */
	private View loading;
	private ListAdapterLikes demoListAdapter;
	public  String	taskId;
	/**
	 * Kept as text but parsed with Integer.parseInt in several places, so it must hold an integer
	 * string.
	 */
	public  String	numLikes;
	public  boolean	liked;
	/**
	 * Index of the task in the originating list, passed to updateListLike.
	 */
	public  int		pos;
	/**
	 * onCreate replaces this default with the "parent" extra whenever an intent is present.
	 */
	public  String	parent = "Mural";
	public  String	username;
	/**
	 * Offset of the next page to request; getLikessData adds the batch size after a non-empty
	 * page, and a confirmed like or unlike resets it to 0.
	 */
	private int		offSet = 0;
	/**
	 * Working count for the immediate display in checkLiked, seeded from numLikes when a LikeTask
	 * starts.
	 */
	private int		likes = 0;
	private Button btnLike;
	private TextView txtNumLikes;
	private TextView titleTV;
	/**
	 * Static scratch list shared by every instance: getLikessData fills it with one parsed page
	 * and doInBackground copies and clears it.
	 */
	private static ArrayList<ItensLikes> array_ItensLikes;
	private TysdoSession session;
	private LinearLayout loadingLayout;
	private boolean showProgress = true;
	/**
	 * Set when onStart opens a new Appboy session and consumed once in onResume.
	 */
	private boolean mRefreshData = false;
	/**
	 * Written by getLikessData and read by doInBackground right after the parse.
	 */
	private boolean loadFailed = false;


	@Override
	public void onStart() {
		super.onStart();
		// openSession returns true only for a new session, which is when onResume should request a
		// slideup refresh.
		boolean newSession = Appboy.getInstance(this).openSession(this);
		Tracker easyTracker = EasyTracker.getInstance(this);
		// The screen name is set before the send so the app view hit carries it.
		easyTracker.set("&cd", "Screen: Likes");
		easyTracker.send(MapBuilder.createAppView().build());

		if (newSession) {
			mRefreshData = true;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		AppboySlideupManager.getInstance().registerSlideupManager(this);

		// Cleared after one refresh so later resumes in the same session do not repeat it.
		if(mRefreshData){
			Appboy.getInstance(this).requestSlideupRefresh();
			mRefreshData = false;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Balances the registration made in onResume.
		AppboySlideupManager.getInstance().unregisterSlideupManager(this);

	}

	@Override
	public void onStop() {
		super.onStop();
		// Closes the session opened in onStart.
		Appboy.getInstance(this).closeSession(this);
	}

	@Override
	protected void configureActionBar() {
		super.configureActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setIcon(getResources().getDrawable(R.drawable.icone_procurar));

		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(R.layout.actionbar_title);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_likes);

		// Missing extras come back as null, false or 0.
		if (getIntent() != null) {
			taskId	 			= getIntent().getStringExtra("taskId");
			numLikes 			= getIntent().getStringExtra("numLikes");
			liked	 			= getIntent().getBooleanExtra("liked", false);
			pos		 			= getIntent().getIntExtra("pos", 0);
			parent   			= getIntent().getStringExtra("parent");
			username   			= getIntent().getStringExtra("username");
		}

		// Views must be found before initVariables builds the adapter whose listener uses
		// loadingLayout, and before the list is configured below.
		initViews();

		initVariables();

		configureViews();

		titleTV.setText(getResources().getString(R.string.likes_title));
		// A null numLikes shows an empty count.
		txtNumLikes.setText(numLikes);

		// Only the liked state is set here; the unliked look comes from the layout.
		if (liked) {
			btnLike.setCompoundDrawables(null,null,defineBtnLikeIcon(R.drawable.icone_curtido),null);
			btnLike.setText(getResources().getString(R.string.btnlikeDesfazer));
		}

		Appboy.getInstance(this).logCustomEvent("Likes");

		demoListView.setLoadingMode(loadingMode);
		demoListView.setLoadingView(loading);
		demoListView.setAdapter(demoListAdapter);
		// Asks for the first page right away, with offSet still 0 from initVariables.
		demoListAdapter.onScrollNext();
	}

	protected void initViews() {

		txtNumLikes = (TextView) findViewById(R.id.txtNumLikes);
		btnLike     = (Button) findViewById(R.id.btnLikeLikes);
		demoListView= (InfiniteScrollListView) findViewById(R.id.likeList);
		titleTV = (TextView) findViewById(R.id.mytext);
		loadingLayout = (LinearLayout) findViewById(R.id.loadingLayout);
	}

	protected void configureViews(){
	}

	protected void initVariables() {
		array_ItensLikes = new ArrayList<ItensLikes>();
		session = new TysdoSession(this);

		offSet = 0;

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Null parent, hence the SuppressLint on the class.
		loading = inflater.inflate(R.layout.loading_view_demo, null);

		ListAdapterLikes.NewPageListener newListener = new ListAdapterLikes.NewPageListener() {

			@Override
			public void onScrollNext() {

				// When offline no request starts and only the connection dialog is shown.
				if (TysdoServices.isOnline(ActivityLikes.this)) {
					final AsyncTask<Void, Void, List<ItensLikes>> task = new AsyncTask<Void, Void, List<ItensLikes>>() {

						@Override
						protected void onPreExecute() {
							// Every path through onPostExecute and onCancelled ends with
							// notifyHasMore or notifyEndOfList after this lock.
							demoListAdapter.lock();
							// The full-screen spinner is only for the first page; later pages rely
							// on the footer view.
							if (offSet == 0) {
								loadingLayout.setVisibility(View.VISIBLE);
							}
						}

						@Override
						protected List<ItensLikes> doInBackground(Void... arg0) {

							List<ItensLikes> result = new ArrayList<ItensLikes>();
							// With a batch of 20 the offsets go 0, 20, 40 and so on.
							String url = ConstantsTysdo.URL + "/tasks/"+username+"/"+taskId+"/likes.json?limit=" + SEVER_SIDE_BATCH_SIZE + "&offset=" + offSet;

							// The response body is read back from TysdoServices.aux, and
							// getLikessData both parses it and advances offSet.
							TysdoServices.getRequest(url);
							getLikessData(TysdoServices.aux);
							// A parse failure returns null, which onPostExecute treats as "has
							// more" so a later scroll retries the same offset.
							if (loadFailed) {
								array_ItensLikes.clear();
								return null;
							}

							// Copies at most one batch; for example 13 parsed items give a result
							// of 13.
							for (int i = 0; i < SEVER_SIDE_BATCH_SIZE; i++) {
								if (array_ItensLikes.size() > 0 && i < array_ItensLikes.size()) {
									result.add(array_ItensLikes.get(i));
								} else {
									break;
								}
							}

							// Cleared so the next page does not carry over these items.
							array_ItensLikes.clear();

							return result;
						}

						@Override
						protected void onPostExecute(List<ItensLikes> result) {

							if (!isCancelled() && result != null && !result.isEmpty()) {
								demoListAdapter.addEntriesToBottom(result);

								// A short page ends the list: 13 items means end of list. Exactly
								// 20 means has more, and if the next request returns nothing, the
								// empty result falls into the last branch and ends the list.
								if (result.size() < SEVER_SIDE_BATCH_SIZE) {
									demoListAdapter.notifyEndOfList();
								} else {
									demoListAdapter.notifyHasMore();
								}
								loadingLayout.setVisibility(View.GONE);
							} else if (!isCancelled() && result == null) {
								demoListAdapter.notifyHasMore();
								loadingLayout.setVisibility(View.GONE);
							} else {
								demoListAdapter.notifyEndOfList();
								loadingLayout.setVisibility(View.GONE);
							}
						}

						@Override
						protected void onCancelled() {
							demoListAdapter.notifyEndOfList();
							loadingLayout.setVisibility(View.GONE);
						}

					};
					task.execute();
				} else {
					TysdoServices.callInternetDialog(ActivityLikes.this);
				}
			}

			@Override
			public android.view.View getInfiniteScrollListView( int position,
					View convertView, ViewGroup parent) {

				ViewHolder holder;

				// A new row is inflated only when there is no recycled view; the ViewHolder tag
				// spares repeated findViewById calls.
				if (convertView == null) {
					convertView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_likes, null);
					holder = new ViewHolder();
					initViewHolderViews(holder, convertView);
					convertView.setTag(holder);
				}else {
					holder = (ViewHolder) convertView.getTag();
				}

				defineLayout(convertView, position, holder);

				return convertView;
			}

		};

		demoListAdapter = new ListAdapterLikes(getApplicationContext(), newListener);
	}

	private Drawable defineBtnLikeIcon(int id){
		Drawable image = getResources().getDrawable(id);
		// setCompoundDrawables draws with the drawable's own bounds, so they must be set here (55
		// by 50 pixels).
		image.setBounds( 0, 0, 55, 50);
		return image;
	}

	/**
	 * Pushes numLikes and the new liked state into the originating screen's static adapter at pos
	 * so that list matches on return. For "Detail" the detail screen's own parent picks the list,
	 * and any other value updates nothing.
	 */
	private void updateAdapters(boolean liked) {
		if (parent.equalsIgnoreCase("Mural")) {
			TabMural.demoListAdapter.updateListLike(pos, Integer.parseInt(numLikes), liked);

		} else if (parent.equalsIgnoreCase("Perfil")) {
			TabPerfilMaterial.demoListAdapter.updateListLike(pos, Integer.parseInt(numLikes), liked);

		} else if (parent.equalsIgnoreCase("PerfilUser")) {
			TabPerfilUser.demoListAdapter.updateListLike(pos, Integer.parseInt(numLikes), liked);

		} else if (parent.equalsIgnoreCase("Detail") && ActivityDetailTaskMaterial.parent.equalsIgnoreCase("Mural")) {
			TabMural.demoListAdapter.updateListLike(pos, Integer.parseInt(numLikes), liked);

		} else if (parent.equalsIgnoreCase("Detail") && ActivityDetailTaskMaterial.parent.equalsIgnoreCase("Perfil")) {
			TabPerfilMaterial.demoListAdapter.updateListLike(pos, Integer.parseInt(numLikes), liked);

		}
	}

	/**
	 * Shows the opposite of the current liked state without changing liked itself. For example,
	 * with likes 5 and liked true it shows 4 and the unliked button.
	 */
	private void checkLiked(TextView rowLikes) {
		if (liked) {
			likes--;
			rowLikes.setText(String.valueOf(likes));
			btnLike.setCompoundDrawables(null,null,defineBtnLikeIcon(R.drawable.icone_curtido_inactive),null);
			btnLike.setText(getResources().getString(R.string.btnlikeLikes));
		} else {
			likes++;
			rowLikes.setText(String.valueOf(likes));
			btnLike.setCompoundDrawables(null,null,defineBtnLikeIcon(R.drawable.icone_curtido),null);
			btnLike.setText(getResources().getString(R.string.btnlikeDesfazer));

		}
	}

	/**
	 * Any missing key or wrong type throws JSONException, which marks the whole page as failed.
	 */
	public void getLikessData(String resposta) {

		loadFailed = false;
		try {
			JSONObject json = new JSONObject(resposta);
			JSONArray items = json.getJSONArray("items");
			// Replaces the list only after "items" is found, so a response without it leaves the
			// previous list in place.
			array_ItensLikes = new ArrayList<ItensLikes>();

			for (int i = 0; i < items.length(); i++) {
				ItensLikes newItem = new ItensLikes();
				JSONObject item_obj = items.getJSONObject(i);

				newItem.items_liked = item_obj.getBoolean("liked");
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

				JSONArray user_picture = user.getJSONArray("picture");

				// A non-empty picture array must hold at least four objects in the order normal,
				// small, thumb, mini. With one to three entries the lookup throws and the page
				// fails.
				if (user_picture.length() > 0) {
					newItem.user_picture_normal = user_picture.getJSONObject(0).getString("normal");
					newItem.user_picture_small  = user_picture.getJSONObject(1).getString("small");
					newItem.user_picture_thumb  = user_picture.getJSONObject(2).getString("thumb");
					newItem.user_picture_mini   = user_picture.getJSONObject(3).getString("mini");
				}

				array_ItensLikes.add(newItem);

			}

			// Advances by the batch size, not the item count, so 13 items still move offSet from 0
			// to 20.
			if (items.length() > 0) {
				offSet += SEVER_SIDE_BATCH_SIZE;
			}

		} catch (JSONException e) {
			loadFailed = true;
			e.printStackTrace();
		}
	}

	/**
	 * Runs checkLiked with liked flipped, so the display moves back. For example, liked false with
	 * 6 shown as liked becomes 5 with the unliked button, and liked is then restored.
	 */
	private void revertLiked(TextView rowLikes) {
		liked = !liked;
		checkLiked(rowLikes);
		liked = !liked;
	}

	private void initViewHolderViews(ViewHolder holder, View convertView) {
		holder.progressUser =(ProgressBar)convertView.findViewById(R.id.progressUserPhoto);
		holder.imgPhoto 	= (ImageView) convertView.findViewById(R.id.imgPhotoLikes);
		holder.rowLayout	= (LinearLayout) convertView.findViewById(R.id.layout_1);
		holder.txtUsername 	= (TextView) convertView.findViewById(R.id.txtLikesUsername);
		holder.txtName 		= (TextView) convertView.findViewById(R.id.txtLikesName);

	}

	private void configureViewHolderViews(View convertView, int position, ViewHolder holder, final ItensLikes itens) {

		// Listeners are set on every bind so a recycled row opens the profile of its current item,
		// whether the photo or the row is tapped.
		holder.imgPhoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ActivityLikes.this, TabPerfilMaterial.class);
				intent.putExtra("username", itens.user_username);
				startActivity(intent);
			}
		});

		holder.rowLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ActivityLikes.this, TabPerfilMaterial.class);
				intent.putExtra("username", itens.user_username);
				startActivity(intent);
			}
		});
	}

	public void defineLayout(View convertView, int position, ViewHolder holder) {

		ItensLikes itens = (ItensLikes) demoListAdapter.getItem(position);

		if (itens != null) {
			configureViewHolderViews(convertView, position, holder, itens);

			ImageUtil.loadUrlCircularImage(this, itens.user_picture_normal, itens.user_picture_small, "640", holder.imgPhoto, holder.progressUser);

			holder.txtUsername.setText("@"+itens.user_username);

			// org.json getString turns a JSON null into the text "null", which is blanked here.
			String sobrenome = itens.user_lastname;
			if (sobrenome.equalsIgnoreCase("null")) {
				sobrenome = "";
			}

			// When the first name is "null" the whole name is blank, even if a last name exists.
			String nome = itens.user_name.equalsIgnoreCase("null") ? "" : String.valueOf(itens.user_name + " " + sobrenome);
			holder.txtName.setText(nome);

		}
	}

	public void onLikeClick(View v) {
		if (TysdoServices.isOnline(getApplicationContext())) {
			// The request carries the session token, the task owner's username and the task id.
			showLikeTask(btnLike, txtNumLikes, username, session.getToken(), taskId);
		} else {
			TysdoServices.callInternetDialog(this);
		}
	}

	private static class ViewHolder {
		ProgressBar progressUser;
		ImageView 	imgPhoto;
		TextView 	txtName;
		TextView 	txtUsername;
		LinearLayout rowLayout;
	}

	private void showLikeTask(final Button btnLike, final TextView rowLikes, String userName, String auth_token, String taskid) {

		// The current liked state goes to LikeTask; the local fields change only once the result
		// code arrives.
		LikeTask task = new LikeTask(this, userName, auth_token, taskid, liked) {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// Updates the display before the server answers, and the button stays disabled
				// until onPostExecute so a second request cannot start.
				likes = Integer.parseInt(numLikes);
				checkLiked(rowLikes);
				btnLike.setEnabled(false);
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);

				btnLike.setEnabled(true);

				switch (TysdoServices.onlyCode(result)) {
				case 1011://Liked
					// The confirmed count comes from numLikes, not from the working likes value.
					numLikes = String.valueOf(Integer.parseInt(numLikes) + 1);
					updateAdapters(true);
					txtNumLikes.setText(String.valueOf(Integer.parseInt(numLikes)));
					btnLike.setCompoundDrawables(null,null,defineBtnLikeIcon(R.drawable.icone_curtido),null);
					btnLike.setText(getResources().getString(R.string.btnlikeDesfazer));
					liked = true;

					// Reloads the likers from offset 0 so the list reflects the change.
					offSet = 0;
					demoListAdapter.clearEntries();
					showProgress = true;
					demoListAdapter.onScrollNext();
					break;
				case 1012://Unliked
					numLikes = String.valueOf(Integer.parseInt(numLikes) - 1);
					updateAdapters(false);
					txtNumLikes.setText(String.valueOf(Integer.parseInt(numLikes)));
					btnLike.setCompoundDrawables(null,null,defineBtnLikeIcon(R.drawable.icone_curtido_inactive),null);
					btnLike.setText(getResources().getString(R.string.btnlikeLikes));
					liked = false;

					offSet = 0;
					demoListAdapter.clearEntries();
					showProgress = true;
					demoListAdapter.onScrollNext();
					break;
				case 2002: // User blocked
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.likeUserBlocked) , Toast.LENGTH_SHORT).show();
					revertLiked(rowLikes);
					break;
				case 2004: // Username is blank
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.likeUsernameBlank) , Toast.LENGTH_SHORT).show();
					revertLiked(rowLikes);
					break;
				case 4001: // task Id not exists
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.likeTaskInexistente) , Toast.LENGTH_SHORT).show();
					revertLiked(rowLikes);
					break;
				case 4002: // Invalid task id
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.likeTaskIdInvalid), Toast.LENGTH_SHORT).show();
					revertLiked(rowLikes);
					break;

				// Any other code keeps the immediate display while liked and numLikes stay
				// unchanged.
				default:
					break;
				}

			}

		};
		task.execute();
	}
}
