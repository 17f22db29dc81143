/*
 * Shows the users who liked one task, loaded page by page from the server, and lets the current
 * user like or unlike that task from the same screen. onCreate reads the task, its owner, the like
 * count, the liked flag, the row position and the calling screen from the Intent, then builds an
 * infinite-scroll list. The list's listener fetches pages through an AsyncTask, parses them into a
 * shared static buffer and hands a copy of each page to the adapter. The like button runs a
 * LikeTask that updates the count and button at once, then on the server's answer either confirms,
 * reloads the list from offset 0 and updates the calling screen's adapter, or reverts.
 */
package br.com.vallavel.tysdo.activities;

import br.com.vallavel.tysdo.constants.ConstantsTysdo;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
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
import br.com.vallavel.tysdo.fragments.TabMuralModificado;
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
 * 
 * O ActivityLikesMaterial apresenta todos os usuarios que curtiram determinado
 * Desafio.
 * 
 * 
 */
@SuppressLint("InflateParams")
public class ActivityLikesMaterial extends ActivityBaseMaterial {

	/**
	 * Sent as the page limit and also used as the end-of-list test, since a page shorter than this
	 * ends the list; offSet grows by this amount per non-empty page.
	 */
	private static final int SEVER_SIDE_BATCH_SIZE = 20;
	private InfiniteScrollListView demoListView;
	private InfiniteScrollListView.LoadingMode loadingMode = InfiniteScrollListView.LoadingMode.SCROLL_TO_BOTTOM;
	private ListAdapterLikes demoListAdapter;
	/**
	 * Filled by getLikessData and emptied by doInBackground after each page is copied out; being
	 * static, it is shared by every instance of this activity.
	 */
	private static ArrayList<ItensLikes> array_ItensLikes;
	private TextView txtNumLikes;
	private View loading;

	/**
	 * Owner username and taskId build the likes URL; numLikes is parsed with Integer.parseInt in
	 * several places, so a non-numeric extra throws NumberFormatException there.
	 */
	public String taskId;
	public String numLikes;
	public String username;
	private Button btnLike;
	public boolean liked;

	private TysdoSession session;
	private TextView titleTV;
	private Toolbar toolbar;
	/**
	 * Chooses which screen's adapter updateAdapters notifies, matched case-insensitively against
	 * Mural, Perfil, PerfilUser and Detail; onCreate replaces the default with the Intent extra.
	 */
	public String parent = "Mural";
	/**
	 * Row index of this task in the calling screen's list, passed to updateListLike.
	 */
	public int pos;
	/**
	 * Offset of the next page to request; 0 also means the first page, which shows the full-screen
	 * loading layout.
	 */
	private int offSet = 0;
	/**
	 * Working copy of the count used only for the instant display in checkLiked; reloaded from
	 * numLikes before each like request.
	 */
	private int likes = 0;
	private LinearLayout loadingLayout;
	
	private boolean showProgress = true;
	/**
	 * Set when onStart opens a new Appboy session and consumed once by the following onResume to
	 * request a slideup refresh.
	 */
	private boolean mRefreshData = false;
	/**
	 * Set by getLikessData when parsing throws, so doInBackground returns null instead of a page.
	 */
	private boolean loadFailed = false;
	@Override
	public void onStart() {
		super.onStart();
		// Start activity session with Appboy.
		boolean newSession = Appboy.getInstance(this).openSession(this);

		// Get Google Analytics easy tracker
		Tracker easyTracker = EasyTracker.getInstance(this);
		easyTracker.set("&cd", "Screen: Likes");
		// Tell Google Analytics the user has started a new session with the app
		easyTracker.send(MapBuilder.createAppView().build());
		// onStart runs before onResume, so the flag is ready for the refresh check there.
		if (newSession) {
			mRefreshData = true;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Register with AppboySlideupManager to display slideups in your app.
		AppboySlideupManager.getInstance().registerSlideupManager(this);

		if (mRefreshData) {
			Appboy.getInstance(this).requestSlideupRefresh();
			mRefreshData = false;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Unregister AppboySlideupManager to prevent receiving in-app messages in this activity.
		AppboySlideupManager.getInstance().unregisterSlideupManager(this);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// Stop activity session with Appboy.
		Appboy.getInstance(this).closeSession(this);
	}

	@Override
	protected void configureActionBar() {
		super.configureActionBar();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_likes_material);

		toolbar = (Toolbar) findViewById(R.id.app_bar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setIcon(
				getResources().getDrawable(R.drawable.icone_procurar));
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(R.layout.actionbar_title_material);

		// Each extra falls back to the getter's default when absent: false for liked and 0 for
		// pos.
		if (getIntent() != null) {
			taskId = getIntent().getStringExtra("taskId");
			numLikes = getIntent().getStringExtra("numLikes");
			liked = getIntent().getBooleanExtra("liked", false);
			pos = getIntent().getIntExtra("pos", 0);
			parent = getIntent().getStringExtra("parent");
			username = getIntent().getStringExtra("username");
		}

		// initViews must run first because the views it finds are used below; initVariables
		// creates the adapter and the loading footer that the list setup at the end of onCreate
		// needs.
		initViews();
		initVariables();
		configureViews();
		titleTV.setText(getResources().getString(R.string.likes_title));
		txtNumLikes.setText(numLikes);

		// Only the liked state is set here; otherwise the button keeps the appearance from the
		// layout.
		if (liked) {
			btnLike.setCompoundDrawables(null, null, defineBtnLikeIcon(R.drawable.icone_curtido),null);
			btnLike.setText(getResources().getString(R.string.btnlikeDesfazer));
		}
		//AppBoy Custom Values
		Appboy.getInstance(this).logCustomEvent("Likes");

		demoListView.setLoadingMode(loadingMode);
		demoListView.setLoadingView(loading);
		demoListView.setAdapter(demoListAdapter);
		// Requests the first page right away instead of waiting for the user to scroll.
		demoListAdapter.onScrollNext();
	}

	/**
	 * Inicializa as variaveis globais do layout.
	 */
	protected void initViews() {
		txtNumLikes = (TextView) findViewById(R.id.txtNumLikes);
		btnLike = (Button) findViewById(R.id.btnLikeLikes);
		demoListView = (InfiniteScrollListView) findViewById(R.id.likeList);
		titleTV = (TextView) findViewById(R.id.mytext);
		this.loadingLayout = (LinearLayout) findViewById(R.id.loadingLayout);
	}

	/**
	 * Configura os elementos do layout.
	 */
	protected void configureViews() {
	}

	/**
	 * Inicializa as variaveis globais da classe.
	 */
	protected void initVariables() {
		// A fresh buffer and offset 0 make every onCreate start from the first page.
		array_ItensLikes = new ArrayList<ItensLikes>();
		session = new TysdoSession(this);
		offSet = 0;

		LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent, which is why the class suppresses the InflateParams lint
		// warning; it becomes the list's footer loading view.
		loading = inflater.inflate(R.layout.loading_view_demo, null);

		ListAdapterLikes.NewPageListener newListener = new ListAdapterLikes.NewPageListener() {

			@Override
			public void onScrollNext() {
                // When offline, only the dialog is shown, no request starts and the adapter is not
                // locked.
                if (TysdoServices.isOnline(ActivityLikesMaterial.this)) {
                    new AsyncTask<Void, Void, List<ItensLikes>>() {
                        @Override
                        protected void onPreExecute() {
                            // Locks the adapter while this page loads, and for the first page
                            // covers the screen with the loading layout instead of relying on the
                            // footer.
                            demoListAdapter.lock();
                            if (offSet == 0) {
                                loadingLayout.setVisibility(View.VISIBLE);
                            }
                        }

                        @Override
                        protected List<ItensLikes> doInBackground(Void... params) {
                            List<ItensLikes> result = new ArrayList<ItensLikes>();
                            // For example, username "ana", taskId "42" and offSet 20 give
                            // ConstantsTysdo.URL + "/tasks/ana/42/likes.json?limit=20&offset=20".
                            String url = ConstantsTysdo.URL + "/tasks/"
                                    + username + "/" + taskId
                                    + "/likes.json?limit=" + SEVER_SIDE_BATCH_SIZE
                                    + "&offset=" + offSet;
                            // The response body is read back from TysdoServices.aux
                            TysdoServices.getRequest(url);
                            // Parses the response into array_ItensLikes and advances offSet when
                            // the page had items.
                            getLikessData(TysdoServices.aux);
                            // On a parse failure the buffer is dropped and null signals the
                            // failure to onPostExecute.
                            if (loadFailed) {
                                array_ItensLikes.clear();
                                return null;
                            }

                            // Copies at most one batch; for example, a response with 7 items
                            // yields a 7-item page.
                            for (int i = 0; i < SEVER_SIDE_BATCH_SIZE
                                    && i < array_ItensLikes.size()
                                    && array_ItensLikes.size() > 0; i++) {
                                result.add(array_ItensLikes.get(i));
                            }
                            // Emptied so no items carry over into the next page.
                            array_ItensLikes.clear();
                            return result;
                        }

                        @Override
                        protected void onPostExecute(List<ItensLikes> result) {
                            // Three outcomes: a non-empty page is appended, null (parse failure)
                            // keeps the list open, and an empty page or a cancelled task ends the
                            // list.
                            if (!isCancelled() && result != null && !result.isEmpty()) {
                                demoListAdapter.addEntriesToBottom(result);
                                // A full page of 20 means more may follow; for example, 7 items
                                // means this was the last page.
                                if (result.size() < SEVER_SIDE_BATCH_SIZE) {
                                    demoListAdapter.notifyEndOfList();
                                } else {
                                    demoListAdapter.notifyHasMore();
                                }
                                loadingLayout.setVisibility(View.GONE);
                            } else if (!isCancelled() && result == null) {
                                // Leaves the list marked as having more, so a later scroll can
                                // retry the page that failed to parse.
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
                    }.execute();

                } else {
                    TysdoServices.callInternetDialog(ActivityLikesMaterial.this);
                }

            }

			@Override
			public View getInfiniteScrollListView(int position,
					View convertView, ViewGroup parent) {

				ViewHolder holder;

				if (convertView == null) {
					LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
					convertView = inflater.inflate(R.layout.item_likes, null);

					holder = new ViewHolder();

					initViewHolderViews(holder, convertView);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}

				defineLayout(convertView, position, holder);

				return convertView;
			}

		};

		// The listener above holds the fetch and row-binding logic; the adapter calls it when it
		// needs a page or a row view.
		demoListAdapter = new ListAdapterLikes(getApplicationContext(), newListener);
	}
	
	/**
	 * setCompoundDrawables draws using the drawable's own bounds, so a fixed 55 by 50 box is set
	 * before returning it.
	 */
	private Drawable defineBtnLikeIcon(int id){
		Drawable image = getResources().getDrawable(id);
		image.setBounds(0, 0, 55, 50);
		return image;
	}

	/**
	 * Pushes the new count and liked state into the list this screen was opened from; for Detail
	 * it follows ActivityDetailTaskMaterial.parent, so Detail opened from Perfil updates
	 * TabPerfilMaterial, and an unmatched parent updates nothing.
	 */
	private void updateAdapters(boolean liked) {
		if (parent.equalsIgnoreCase("Mural")) {
			TabMuralModificado.demoListAdapter.updateListLike(pos,
					Integer.parseInt(numLikes), liked);
		} else if (parent.equalsIgnoreCase("Perfil")) {
			TabPerfilMaterial.demoListAdapter.updateListLike(pos,
					Integer.parseInt(numLikes), liked);
		} else if (parent.equalsIgnoreCase("PerfilUser")) {
			TabPerfilUser.demoListAdapter.updateListLike(pos,
					Integer.parseInt(numLikes), liked);
		} else if (parent.equalsIgnoreCase("Detail")
				&& ActivityDetailTaskMaterial.parent.equalsIgnoreCase("Mural")) {
			TabMuralModificado.demoListAdapter.updateListLike(pos,
					Integer.parseInt(numLikes), liked);
		} else if (parent.equalsIgnoreCase("Detail")
				&& ActivityDetailTaskMaterial.parent.equalsIgnoreCase("Perfil")) {
			TabPerfilMaterial.demoListAdapter.updateListLike(pos,
					Integer.parseInt(numLikes), liked);
		}
	}

	/**
	 * Shows the state that a toggle would produce without changing liked itself: liked lowers the
	 * count and shows the like label, not liked raises it and shows the undo label; for example,
	 * numLikes "5" and liked false display 6.
	 */
	private void checkLiked(TextView rowLikes) {
		if (liked) {
			likes--;
			rowLikes.setText(String.valueOf(likes));
			btnLike.setCompoundDrawables(null, null, defineBtnLikeIcon(R.drawable.icone_curtido_inactive),null);
			btnLike.setText(getResources().getString(R.string.btnlikeLikes));
		} else {
			likes++;
			rowLikes.setText(String.valueOf(likes));
			btnLike.setCompoundDrawables(null, null, defineBtnLikeIcon(R.drawable.icone_curtido),null);
			btnLike.setText(getResources().getString(R.string.btnlikeDesfazer));
		}

	}

	/**
	 * Reverts the instant change by running checkLiked as if liked were the opposite, then
	 * restoring it; for example, 6 shown after an optimistic like goes back to 5 while liked stays
	 * false.
	 */
	private void undoLiked(TextView rowLikes) {
		liked = !liked;
		checkLiked(rowLikes);
		liked = !liked;
	}

	/**
	 * Builds a fresh list of ItensLikes from the response's "items" array; any missing key or
	 * wrong type throws JSONException, which marks the whole page as failed.
	 */
	public void getLikessData(String resposta) {

		loadFailed = false;
		try {
			JSONObject root_likes = new JSONObject(resposta);
			JSONArray array_items_likes = root_likes.getJSONArray("items");

			array_ItensLikes = new ArrayList<ItensLikes>();

			for (int i = 0; i < array_items_likes.length(); i++) {
				ItensLikes itens_like = new ItensLikes();

				JSONObject items_obj = array_items_likes.getJSONObject(i);
				itens_like.items_liked = items_obj.getBoolean("liked");
				itens_like.items_created_at = items_obj.getString("created_at");

				JSONObject user_obj = items_obj.getJSONObject("user");
				itens_like.user_id = user_obj.getInt("id");
				itens_like.user_username = user_obj.getString("username");
				itens_like.user_name = user_obj.getString("name");
				itens_like.user_lastname = user_obj.getString("lastname");
				itens_like.user_birthday = user_obj.getString("birthday");
				itens_like.user_gender = user_obj.getString("gender");
				itens_like.user_language = user_obj.getString("language");
				itens_like.user_donetasks = user_obj.getString("donetasks");
				itens_like.user_todotasks = user_obj.getString("todotasks");
				itens_like.user_location = user_obj.getString("location");

				JSONArray user_picture = user_obj.getJSONArray("picture");

				// A non-empty picture array must hold four entries in the order normal, small,
				// thumb and mini; fewer than four throws JSONException and fails the page.
				if (user_picture.length() > 0) {
					itens_like.user_picture_normal = user_picture.getJSONObject(0).getString("normal");
					itens_like.user_picture_small = user_picture.getJSONObject(1).getString("small");
					itens_like.user_picture_thumb = user_picture.getJSONObject(2).getString("thumb");
					itens_like.user_picture_mini = user_picture.getJSONObject(3).getString("mini");
				}

				array_ItensLikes.add(itens_like);
			}

			// offSet advances by the full batch size, not by the item count, and an empty page
			// leaves it unchanged.
			if (array_items_likes.length() > 0){
				offSet = offSet + SEVER_SIDE_BATCH_SIZE;
			}

		} catch (JSONException e) {
			loadFailed = true;
			e.printStackTrace();
		}

	}

	/**
	 * Caches the row's child views so a recycled row does not search for them again.
	 */
	private static class ViewHolder {
		ProgressBar progressUser;
		ImageView imgPhoto;
		LinearLayout rowLayout;
		TextView txtUsername;
		TextView txtName;
	}

	private void initViewHolderViews(ViewHolder holder, View convertView) {
		holder.progressUser = (ProgressBar) convertView.findViewById(R.id.progressUserPhoto);
		holder.imgPhoto = (ImageView) convertView.findViewById(R.id.imgPhotoLikes);
		holder.rowLayout = (LinearLayout) convertView.findViewById(R.id.layout_1);
		holder.txtUsername = (TextView) convertView.findViewById(R.id.txtLikesUsername);
		holder.txtName = (TextView) convertView.findViewById(R.id.txtLikesName);
	}

	/**
	 * Both the photo and the whole row open TabPerfilMaterial for that user; listeners are set on
	 * every bind, so a recycled row always opens the user it currently shows.
	 */
	private void configureViewHolderViews(View convertView, int position,
			ViewHolder holder, final ItensLikes itens) {

		holder.imgPhoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ActivityLikesMaterial.this,TabPerfilMaterial.class);
				intent.putExtra("username", itens.user_username);
				startActivity(intent);
			}
		});

		holder.rowLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ActivityLikesMaterial.this,TabPerfilMaterial.class);
				intent.putExtra("username", itens.user_username);
				startActivity(intent);
			}
		});
	}

	/**
	 * A null item leaves the recycled row showing whatever it last displayed.
	 */
	public void defineLayout(View convertView, int position, ViewHolder holder) {
		final ItensLikes itens = (ItensLikes) demoListAdapter.getItem(position);

		if (itens != null) {
			configureViewHolderViews(convertView, position, holder, itens);

			ImageUtil.loadUrlCircularImage(this,itens.user_picture_normal, itens.user_picture_small,
					"640",holder.imgPhoto, holder.progressUser);

			holder.txtUsername.setText("@" + itens.user_username);

			// The literal text "null" is treated as no value; for example, name "Ana" with
			// lastname "null" shows "Ana ", and name "null" shows an empty name.
			String sobrenome = itens.user_lastname;
			if(sobrenome.equalsIgnoreCase("null"))
				sobrenome = "";

			holder.txtName.setText(!itens.user_name.equalsIgnoreCase("null") ? itens.user_name + " " + sobrenome : "");

		}
	}

	// Método executado quando botao de likes for clicado
	public void onLikeClick(View v) {
		// Offline taps only show the connection dialog and leave the like state untouched.
		if (TysdoServices.isOnline(getApplicationContext())){
			showLikeTask(btnLike, txtNumLikes, username, session.getToken(),
					taskId);
		} else {
			TysdoServices.callInternetDialog(this);
		} 
	} 

	private void showLikeTask(final Button btnLike, final TextView rowLikes,
			String userName, String auth_token, String taskid) {

		// The current liked flag is passed so the task knows which direction it is requesting.
		LikeTask task = new LikeTask(this, userName, auth_token, taskid, liked) {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// Applies the change on screen before the answer arrives and disables the button
				// so a second tap cannot start another request meanwhile.
				likes = Integer.parseInt(numLikes);
				checkLiked(rowLikes);
				btnLike.setEnabled(false);
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				btnLike.setEnabled(true);

				// Codes 1011 and 1012 are handled as a confirmed like and unlike; the others
				// listed show a message and revert; any other code leaves the instant display
				// while numLikes and liked stay unchanged.
				switch (TysdoServices.onlyCode(result)) {
				case 1011:
					// The count is derived from numLikes, not from likes; for example, "5" becomes
					// "6", and that value goes to the calling screen and the counter.
					numLikes = String.valueOf(Integer.parseInt(numLikes) + 1);
					updateAdapters(true);
					txtNumLikes.setText(String.valueOf(Integer.parseInt(numLikes)));
					btnLike.setCompoundDrawables(null, null, defineBtnLikeIcon(R.drawable.icone_curtido),null);
					btnLike.setText(getResources().getString(R.string.btnlikeDesfazer));
					liked = true;
					// Reloads the list from the first page so the current user's entry appears or
					// disappears.
					offSet = 0;
					demoListAdapter.clearEntries();//limpa a lista de itens
					showProgress = true;
					demoListAdapter.onScrollNext();
					break;

				case 1012:
					// Mirrors the like case in the other direction; for example, "6" becomes "5"
					// and the list is reloaded from offset 0.
					numLikes = String.valueOf(Integer.parseInt(numLikes) - 1);
					updateAdapters(false);
					txtNumLikes.setText(String.valueOf(Integer.parseInt(numLikes)));
					btnLike.setCompoundDrawables(null, null, defineBtnLikeIcon(R.drawable.icone_curtido_inactive),null);
					btnLike.setText(getResources().getString(R.string.btnlikeLikes));
					liked = false;
					offSet = 0;
					demoListAdapter.clearEntries();//limpa a lista de itens
					showProgress = true;
					demoListAdapter.onScrollNext();
					break;

				// Each error code shows its own message and then reverts the instant change with
				// undoLiked.
				case 2004:
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.likeUsernameBlank),Toast.LENGTH_SHORT).show();
					undoLiked(rowLikes);
					break;

				case 4001:
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.likeTaskInexistente),Toast.LENGTH_SHORT).show();
					undoLiked(rowLikes);
					break;

				case 4002:
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.likeTaskIdInvalid),Toast.LENGTH_SHORT).show();
					undoLiked(rowLikes);
					break;

				case 2002:
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.likeUserBlocked),Toast.LENGTH_SHORT).show();
					undoLiked(rowLikes);
					break;
				}
			}
		};

		task.execute();
	}
}
