/*
 * Shows the comments of one task in an infinitely scrolling list, loads them page by page from the
 * server, and lets the user post and delete comments. The public static fields (taskId, pos, user,
 * numComments, parent, openKeyboard) are read as this screen's inputs. onCreate builds the
 * adapter, and its onScrollNext callback fetches one page in an AsyncTask, parses it through
 * getCommentsData into array_ItensComments and hands it to the adapter. Posting or deleting a
 * comment changes numComments by one, reloads the list from offset zero through reloadComments,
 * and writes the new count into the list of the screen named by parent. An '@' tokenizer on the
 * input box drives friend autocompletion, and ControlMarkers turns the shown comment texts into
 * clickable profile links.
 */
package br.com.vallavel.tysdo.activities;

import br.com.vallavel.tysdo.constants.ConstantsTysdo;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MultiAutoCompleteTextView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.lorvinia.tysdo.controls.ControlMarkers;
import br.com.lorvinia.tysdo.models.Follower;
import br.com.vallavel.tysdo.R;
import br.com.vallavel.tysdo.TysdoServices;
import br.com.vallavel.tysdo.TysdoSession;
import br.com.vallavel.tysdo.fragments.TabMural;
import br.com.vallavel.tysdo.fragments.TabPerfilUser;
import br.com.vallavel.tysdo.itens.ItensComments;
import br.com.vallavel.tysdo.itens.ItensFriends;
import br.com.vallavel.tysdo.listadapters.ListAdapterComments;
import br.com.vallavel.tysdo.listadapters.SpinnerAdapterAutocompleteFriend;
import br.com.vallavel.tysdo.models.User;
import br.com.vallavel.tysdo.tasks.DeleteCommentTask;
import br.com.vallavel.tysdo.tasks.PostCommentTask;
import br.com.vallavel.tysdo.utils.AppLogUtil;

import ca.weixiao.widget.InfiniteScrollListView;

import com.appboy.Appboy;
import com.appboy.ui.slideups.AppboySlideupManager;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.vallavel.framework.utils.ImageUtil;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.Duration;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Silences the lint warning for the inflate calls below that pass a null parent view.
 */
@SuppressLint("InflateParams")
public class ActivityComments extends ActivityBase {
	
	/**
	 * The limit in the list URL and the offSet step in getCommentsData. A page
	 * with fewer items than this marks the end of the list.
	 */
	private static final int SEVER_SIDE_BATCH_SIZE = 20;
	/**
	 * Log tag used when setting markers on a comment fails.
	 */
	private static final String tag = ActivityComments.class.getSimpleName();

	/**
	 * Scratch buffer shared by every instance because it is static: getCommentsData fills it with
	 * one parsed page, then doInBackground copies up to one batch into its result and clears it.
	 */
	public static ArrayList<ItensComments> array_ItensComments;
	/**
	 * Index of the task in the opener's list, passed to updateListComment so that row's count
	 * changes.
	 */
	public static int pos;
	/**
	 * Task whose comments are shown; it goes into the list URL and into the post and delete tasks.
	 */
	public static String taskId;
	/**
	 * Compared case-insensitively with the session username on long click; a match lets the
	 * current user delete any comment in the list.
	 */
	public static String user = "";
	/**
	 * Comment count kept as text and parsed with Integer.parseInt on each use, so it must hold a
	 * decimal integer; while it is "0", onScrollNext requests nothing.
	 */
	public static String numComments = "0";
	/**
	 * Name of the opening screen (Mural, Perfil, PerfilUser or Detail); updateAdapters picks which
	 * static list adapter to update from it.
	 */
	public static String parent = "Mural";
	/**
	 * When true, onCreate gives the comment box focus as soon as the screen is built.
	 */
	public static boolean openKeyboard = false;

	private ListAdapterComments demoListAdapter;
	private InfiniteScrollListView demoListView;
	private ImageView iconSend;
	private LinearLayout loadingLayoutComment;
	private MultiAutoCompleteTextView edtComment;
	private RelativeLayout btnSendComment;
	private TextView txtNumComments;
	private View loading;
	private TysdoSession session;
	protected Follower follower;

	/**
	 * Tells the list to ask for the next page once it is scrolled to the bottom.
	 */
	private InfiniteScrollListView.LoadingMode loadingMode = InfiniteScrollListView.LoadingMode.SCROLL_TO_BOTTOM;

	/**
	 * Server offset of the next page: getCommentsData adds the batch size after each non-empty
	 * page, and reloadComments resets it to 0, so after two pages it is 40.
	 */
	private int offSet = 0;

	/**
	 * Latest page load; reloadComments checks its status so a running load is cancelled before the
	 * list starts over.
	 */
	private AsyncTask<Void, Void, List<ItensComments>> loadTask;
	/**
	 * Set when reloadComments had to cancel a running load; that load's onCancelled clears it and
	 * calls reloadComments again once the task has stopped.
	 */
	private boolean reloadPending = false;

	private TextView titleTV;
	private ControlMarkers controlMarkers;
	boolean showProgress = true;

	public ActivityComments() {
		super();
	}

	@Override
	public void onStart() {
		super.onStart();

		// This sends the session to Appboy, starting analytics collection
		boolean sessionOpened = Appboy.getInstance(this).openSession(this);
		// Send a screen view
		// with this activity and the Custom Dimension name.
		Tracker easyTracker = EasyTracker.getInstance(this);
		// Sets the screen name on the tracker so the app view sent next is recorded under it.
		easyTracker.set("&cd", "Screen: Comments");

		easyTracker.send(MapBuilder.createAppView().build());

		// The result of the openSession call above decides whether onResume asks for a slideup
		// refresh.
		if (sessionOpened) {
			mRefreshData = true;

		}
	}

	/**
	 * Set in onStart when Appboy opens a new session and consumed once in onResume.
	 */
	private boolean mRefreshData = false;

	@Override
	public void onResume() {
		super.onResume();
		// Registered here and unregistered in onPause, so the slideup manager is bound to this
		// activity only while it is in the foreground.
		AppboySlideupManager.getInstance().registerSlideupManager(this);
		if (mRefreshData) {
			Appboy.getInstance(this).requestSlideupRefresh();
			// Cleared so the refresh is requested only once per opened session.
			mRefreshData = false;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		AppboySlideupManager.getInstance().unregisterSlideupManager(this);
	}

	@Override
	public void onStop() {
		super.onStop();

		// This closes your session with Appboy, ending analytics collection
		Appboy.getInstance(this).closeSession(this);

	}

	/**
	 * Extends the base action bar setup with up navigation, a drawable icon and a custom title
	 * layout.
	 */
	protected void configureActionBar() {
		super.configureActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setIcon(getResources().getDrawable(R.drawable.icone_procurar));
		// 16 = DISPLAY_SHOW_CUSTOM
		getSupportActionBar().setDisplayOptions(16);
		getSupportActionBar().setCustomView(R.layout.actionbar_title);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_comments);
		// Logs the user value passed in.
		Log.d("jordan", user);

		// Order matters: initVariables creates the session and demoListAdapter that configureViews
		// and the list setup below use, and initViews must find the views first.
		initViews();
		initVariables();
		configureViews();

		if (openKeyboard) {
			edtComment.requestFocus();
			edtComment.setFocusable(true);
			edtComment.setFocusableInTouchMode(true);
		}

		titleTV.setText(getResources().getString(R.string.comment_title));
		txtNumComments.setText(numComments);

		Appboy.getInstance(this).logCustomEvent("Comments");

		demoListView.setLoadingMode(loadingMode);
		demoListView.setLoadingView(loading);

		demoListView.setAdapter(demoListAdapter);
		// Asks for the first page straight away instead of waiting for a scroll.
		demoListAdapter.onScrollNext();

	}

	protected void initViews() {
		edtComment = (MultiAutoCompleteTextView) findViewById(R.id.edtComment);
		btnSendComment = (RelativeLayout) findViewById(R.id.btnSendComment);
		demoListView = (InfiniteScrollListView) findViewById(R.id.commentList);
		// Inflated without a parent because the list itself shows it as its loading view.
		loading = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.loading_view_demo, null);
		txtNumComments = (TextView) findViewById(R.id.txtNumComments);
		iconSend = (ImageView) findViewById(R.id.icon_send);
		loadingLayoutComment = (LinearLayout) findViewById(R.id.loadingLayoutComments);

		titleTV = (TextView) findViewById(R.id.mytext);

	}

	protected void configureViews() {

		demoListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, android.view.View view, int position, long id) {
				
				// Positions outside the adapter's items are ignored.
				if (position < 0 || position >= demoListAdapter.getCount()) return false;
								
				ItensComments itens = (ItensComments) demoListAdapter.getItem(position);
				if (itens == null) return false;
				// Deletion is offered when the session user matches either the user field or the
				// comment's author, both compared case-insensitively.
				if (user.equalsIgnoreCase(session.getUsername()) || itens.user_username.equalsIgnoreCase(session.getUsername())) {

						deleteCommentDialog(itens.items_id);
					
				}
				// Returning false leaves the long click unconsumed.
				return false;
			}
		});

		edtComment.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				// Switches the send icon to its active drawable while the box holds any text.
				if (edtComment.length() > 0) {
					iconSend.setBackgroundResource(R.drawable.icon_send_active);
				} else {
					iconSend.setBackgroundResource(R.drawable.icon_send);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			};
		});

		btnSendComment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onSendCommentClick(v);

			}
		});
		
		// The friend autocomplete adapter starts from an empty list and also receives the session.
		List<ItensFriends> FOLLOWINGS = new ArrayList<ItensFriends>();
		SpinnerAdapterAutocompleteFriend adapter = new SpinnerAdapterAutocompleteFriend(this, FOLLOWINGS, session);
		edtComment.setAdapter(adapter);
		// Treats a space-separated word starting with '@' as the only text that autocompletion may
		// replace.
		edtComment.setTokenizer(new MultiAutoCompleteTextView.Tokenizer() {

			public int findTokenStart(CharSequence text, int cursor) {
				System.out.println("findTokenStart text: " + text + "  cursor: " + cursor);
				// Search backward from the cursor for the preceding space
				int i = cursor;
				// Example: for "hi @an" with the cursor at 6, i stops at 3, where '@' sits, so the
				// token is "@an"; for "hi an" the word does not start with '@', so the cursor
				// itself is returned and the token is empty.
				while (i > 0 && text.charAt(i - 1) != ' ') {
					i--;
				}

				// Only start a token before the cursor when the word begins with @
				if (cursor > i && text.charAt(i) != '@') {

					return cursor;
				}
				System.out.println("findTokenStart text: " + text + "  i: " + i);
				return i;
			}

			// Returns the index of the first space at or after the cursor, or the text length when
			// no space follows.
			public int findTokenEnd(CharSequence text, int cursor) {
				int i = cursor;
				int len = text.length();
				while (i < len) {
					if (text.charAt(i) == ' ') {
						return i;
					} else {
						i++;
					}
				}
				return len;
			}

			// Returns the completed mention with one trailing space, so typing goes on in a new
			// word; for Spanned text the spans are copied onto a new SpannableString so its
			// formatting is kept.
			public CharSequence terminateToken(CharSequence text) {

				int i = text.length();

				while (i > 0 && text.charAt(i - 1) == ' ') {
					i--;
				}

				if (i > 0 && text.charAt(i - 1) == ' ') {
					return text;
				} else {
					if (text instanceof Spanned) {
						SpannableString sp = new SpannableString(text + " ");
						TextUtils.copySpansFrom((Spanned) text, 0, text.length(), Object.class, sp, 0);
						return sp;
					} else {
						return text + " ";

					}
				}

			}

		});
	}

	/**
	 * Resets the offset and the scratch buffer and creates the session before ControlMarkers and
	 * the adapter, both of which depend on it.
	 */
	protected void initVariables() {

		offSet = 0;
		array_ItensComments = new ArrayList<ItensComments>();
		session = new TysdoSession(this);
		controlMarkers = new ControlMarkers(getApplicationContext(), session);
		controlMarkers.setFollowers();


		demoListAdapter = new ListAdapterComments(getApplicationContext(), new ListAdapterComments.NewPageListener() {
			@Override
			public void onScrollNext() {

				// With a count of zero, no page request is made at all.
				if (Integer.parseInt(numComments) > 0) {
					if (TysdoServices.isOnline(getApplicationContext())) {
						loadTask = new AsyncTask<Void, Void, List<ItensComments>>() {
							protected void onPreExecute() {
								// Causes the Observer to pause issuing
								// onScrollNext() callbacks while
								// we're busy already loading another batch of
								// items.
								demoListAdapter.lock();
								// The full loading layout is shown only for the first page; later
								// pages rely on the list's own loading view.
								if (offSet == 0) loadingLayoutComment.setVisibility(View.VISIBLE);
							};

							@Override
							protected List<ItensComments> doInBackground(Void... args) {
								List<ItensComments> result = new ArrayList<ItensComments>();

								// Example with offset 20:
								// ".../comments/<taskId>/list.json?limit=20&offset=20&usertaskID=<taskId>".
								String url = ConstantsTysdo.URL + "/comments/" + taskId + "/list.json?limit=" + String.valueOf(SEVER_SIDE_BATCH_SIZE) + "&offset=" + String.valueOf(offSet) + "&usertaskID=" + taskId;
								// Runs on the background thread; the response is then read from
								// the static TysdoServices.aux and parsed into
								// array_ItensComments, which also advances offSet.
								TysdoServices.getRequest(url);
								getCommentsData(TysdoServices.aux);

								// Copies at most one batch out of the shared buffer, then clears
								// it for the next page.
								for (int i = 0; i < SEVER_SIDE_BATCH_SIZE; i++) {
									if (array_ItensComments.size() > 0 && i < array_ItensComments.size()) result.add(array_ItensComments.get(i));
								}
								array_ItensComments.clear();
								return result;
							}

							protected void onPostExecute(List<ItensComments> result) {
								// A cancelled load or an empty page ends the list; otherwise the
								// page size decides whether more may follow.
								if (!isCancelled() && result != null && !result.isEmpty()) {
									demoListAdapter.addEntriesToBottom(result);

									// Example: a page of 20 items marks more to come; a page of 7
									// marks the end.
									if (result.size() < SEVER_SIDE_BATCH_SIZE) {
										demoListAdapter.notifyEndOfList();
									} else {
										demoListAdapter.notifyHasMore();
									}
									loadingLayoutComment.setVisibility(View.GONE);
								} else {
									demoListAdapter.notifyEndOfList();
									loadingLayoutComment.setVisibility(View.GONE);
								}
							}

							// Runs on the UI thread after a cancel from reloadComments; when a
							// reload is pending, loadTask is cleared first so the new
							// reloadComments call does not see this task and defer again.
							protected void onCancelled() {
								demoListAdapter.notifyEndOfList();
								loadingLayoutComment.setVisibility(View.GONE);
								if (reloadPending) {
									reloadPending = false;
									loadTask = null;
									reloadComments();
								}
							}
						}.execute();
					} else
						TysdoServices.callInternetDialog(ActivityComments.this);
				}
			}
			
			@Override
			public View getInfiniteScrollListView(int position, View convertView, ViewGroup parent) {
				LayoutInflater layoutInflater = (LayoutInflater) ActivityComments.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				ViewHolder holder;

				if (convertView == null) {
					convertView = (View) layoutInflater.inflate(R.layout.item_comments, null);
					holder = new ViewHolder();
					initViewHolderViews(holder, convertView);
					convertView.setTag(holder); // ViewHolder object is set as a
												// tag to
												// the view
				} else {
					holder = (ViewHolder) convertView.getTag(); // Get back
																// ViewHolder
																// object which
																// is stored as
																// tag
				}

				defineLayout(convertView, position, holder);
				return convertView;
			}
		});

	}

	/**
	 * Replaces array_ItensComments with the parsed "items" of one response; on a JSONException the
	 * items parsed so far stay in the buffer and offSet does not move.
	 */
	public void getCommentsData(String resposta) {
		try {
			JSONObject json = new JSONObject(resposta);
			JSONArray items = json.getJSONArray("items");
			
			array_ItensComments  = new ArrayList<ItensComments>();
			
			for (int i = 0; i < items.length(); i++) {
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

				// The picture array is read by position: normal, small, thumb and mini at indexes
				// 0 to 3, and only when it is non-empty.
				JSONArray user_picture = user.getJSONArray("picture");
				
				if (user_picture.length() > 0) {
					newItem.user_picture_normal = user_picture.getJSONObject(0).getString("normal");
					newItem.user_picture_small = user_picture.getJSONObject(1).getString("small");
					newItem.user_picture_thumb = user_picture.getJSONObject(2).getString("thumb");
					newItem.user_picture_mini = user_picture.getJSONObject(3).getString("mini");
				}

				array_ItensComments.add(newItem);
			}
			// offSet moves only after a non-empty page, so an empty page leaves it where it was.
			if (items.length() > 0) {
				offSet += SEVER_SIDE_BATCH_SIZE;
			}
		} catch (JSONException e) {
			Log.d("jordan", "" + e);
			e.printStackTrace();
		}

	}
	
	/**
	 * Looks up each row's views once, when the row is first inflated.
	 */
	private void initViewHolderViews(ViewHolder holder, View convertView) {
		holder.progressUser = (ProgressBar)convertView.findViewById(R.id.progressUserPhoto);
		holder.imgPhoto = (ImageView)convertView.findViewById(R.id.imgPhotoComments);
		holder.rowTime = (TextView)convertView.findViewById(R.id.txtCommentDate);
		holder.txtText = (TextView)convertView.findViewById(R.id.txtCommentText);
	}
	
	/**
	 * The listener is set again on every bind because rows are recycled, so a click always opens
	 * the profile of the comment now shown in that row.
	 */
	private void configureViewHolderViews(View convertView, int position, ViewHolder holder, final ItensComments itens) {
		holder.imgPhoto.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(ActivityComments.this, TabPerfilMaterial.class);
				intent.putExtra("username", itens.user_username);
				startActivity(intent);
			}
		});
	}

	
	private void setMarkers(final ItensComments itens, TextView txtText){
		
		String aux = "null";
		String message = "@" + String.valueOf(itens.user_username) + ": " + ((!itens.items_text.equalsIgnoreCase(aux)) ? String.valueOf(itens.items_text) : "");
		
		try {
			controlMarkers.setMarkerOnTextViewByText(this, txtText, message, R.color.blue_bar, new ControlMarkers.IMarkerListner() {
				
				@Override
				public void onClickUser(User user) {

					Intent intent = new Intent(ActivityComments.this, TabPerfilMaterial.class);
					intent.putExtra("username", user.getUserName());
					startActivity(intent);

				}

			});
		} catch (Exception e) {
			
			e.printStackTrace();	
			AppLogUtil.e(tag, e.getLocalizedMessage());
			
		}
		
	}

	/**
	 * Binds one row: photo click, circular photo, marked text and the comment's age.
	 */
	public void defineLayout(final View convertView, int position, ViewHolder holder) {

		ItensComments itens = (ItensComments) demoListAdapter.getItem(position);
		if (itens == null) {
			return;
		}
		
		configureViewHolderViews(convertView, position, holder, itens);
		
		ImageUtil.loadUrlCircularImage(ActivityComments.this, itens.user_picture_normal, itens.user_picture_small, "640", holder.imgPhoto, holder.progressUser);

		setMarkers(itens, holder.txtText);

		// The age is truncated to whole units: 30 minutes shows "30m", 90 minutes shows "1h", and
		// 50 hours shows "2d".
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
	 * Writes the new count into the opener's list: for Detail, ActivityDetailTaskMaterial.parent
	 * names the screen behind the detail. A null count is treated as "0" first.
	 */
	private void updateAdapters(){
		
		if (numComments == null) numComments = "0";
		
		if (parent.equalsIgnoreCase("Mural") && TabMural.demoListAdapter != null) {
			TabMural.demoListAdapter.updateListComment(pos, Integer.parseInt(numComments));
		} else if (parent.equalsIgnoreCase("Perfil") && TabPerfilMaterial.demoListAdapter != null) {
			TabPerfilMaterial.demoListAdapter.updateListComment(pos, Integer.parseInt(numComments));
		} else if (parent.equalsIgnoreCase("PerfilUser") && TabPerfilUser.demoListAdapter != null) {
			TabPerfilUser.demoListAdapter.updateListComment(pos, Integer.parseInt(numComments));
		} else if (parent.equalsIgnoreCase("Detail") && ActivityDetailTaskMaterial.parent.equalsIgnoreCase("Mural") && TabMural.demoListAdapter != null) {
			TabMural.demoListAdapter.updateListComment(pos, Integer.parseInt(numComments));
		} else if (parent.equalsIgnoreCase("Detail") && ActivityDetailTaskMaterial.parent.equalsIgnoreCase("Perfil") && TabPerfilMaterial.demoListAdapter != null) {
			TabPerfilMaterial.demoListAdapter.updateListComment(pos, Integer.parseInt(numComments));
		} else if (parent.equalsIgnoreCase("Detail") && ActivityDetailTaskMaterial.parent.equalsIgnoreCase("PerfilUser") && TabPerfilUser.demoListAdapter != null) {
			TabPerfilUser.demoListAdapter.updateListComment(pos, Integer.parseInt(numComments));
		}
		
	}

	/**
	 * While a load is running, it is cancelled without interrupting its thread and the reload is
	 * deferred to onCancelled; otherwise the list restarts from offset 0 with its entries cleared.
	 */
	private void reloadComments() {
		if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
			reloadPending = true;
			loadTask.cancel(false);
			return;
		}
		offSet = 0;
		demoListAdapter.clearEntries();
		showProgress = true;
		demoListAdapter.onScrollNext();
	}

	/**
	 * Only an exactly empty box is rejected with a toast; any other text is posted when the device
	 * is online.
	 */
	public void onSendCommentClick(View v) {
		
		if (edtComment.getText().toString().equalsIgnoreCase("")) {
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.commentVazio), android.widget.Toast.LENGTH_SHORT).show();
		} else if (TysdoServices.isOnline(getApplicationContext())) {
			showPostCommentTask(btnSendComment, edtComment.getText().toString(), taskId, session.getToken());
		} else
			TysdoServices.callInternetDialog(ActivityComments.this);

	}

	/**
	 * Asks for confirmation before deleting; the yes button checks connectivity again before
	 * starting the delete task.
	 */
	public void deleteCommentDialog(String commentID) {
		final String commentIDAux = commentID;

		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case DialogInterface.BUTTON_POSITIVE:

					if (TysdoServices.isOnline(getApplicationContext()))
						showDeleteCommentTask(commentIDAux, taskId, session.getToken());
					else
						TysdoServices.callInternetDialog(ActivityComments.this);
					break;

				case DialogInterface.BUTTON_NEGATIVE:
					// No button clicked
					break;
				}
			}
		};

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getResources().getString(R.string.commentDialogTitle)).setPositiveButton(getResources().getString(R.string.commentDialogYes), dialogClickListener)
				.setNegativeButton(getResources().getString(R.string.commentDialogNo), dialogClickListener).show();
	}
	
	/**
	 * Disables the send button for the duration of the post, so repeated taps start no second
	 * request, and enables it again when the result arrives.
	 */
	private void showPostCommentTask(final RelativeLayout btn, String comment, String idTask, String auth_token){
		
		PostCommentTask task = new PostCommentTask(this, idTask, comment, auth_token){

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				
				btn.setEnabled(false);
			}
			
			@Override
			protected void onPostExecute(String result) {
				
				super.onPostExecute(result);
				
				btn.setEnabled(true);
				
				// Code 1013 clears the box, adds one to the count and reloads; 2015 and 4002 show
				// the commentNaoLogado and commentInvalid messages; any other code changes nothing
				// beyond the button.
				switch (TysdoServices.onlyCode(result)) {
				case 1013:
					edtComment.setText("");

					// updateList

					numComments = String.valueOf(Integer.parseInt(numComments) + 1);

					txtNumComments.setText(numComments);

					reloadComments();

					try {
						// Exceptions from updating the opener's list are caught so they do not
						// break this handler.
						updateAdapters();
					} catch (Exception e) {

					}
					break;
				case 2015:
					Toast.makeText(ActivityComments.this.getApplicationContext(), ActivityComments.this.getResources().getString(R.string.commentNaoLogado), android.widget.Toast.LENGTH_SHORT).show();
					break;
				case 4002:
					Toast.makeText(ActivityComments.this.getApplicationContext(), ActivityComments.this.getResources().getString(R.string.commentInvalid), android.widget.Toast.LENGTH_SHORT).show();
					break;

				}
			}
			
		};
		
		task.execute();
		
	}
	
	/**
	 * On code 1015 the count drops by one, for example "4" to "3", the list reloads and the
	 * opener's count is updated; other codes change nothing.
	 */
	private void showDeleteCommentTask(String commentID, String idTask, String auth_token){
		
		DeleteCommentTask task = new DeleteCommentTask(this, idTask, commentID, auth_token){

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				
				switch (TysdoServices.onlyCode(result)) {
				case 1015:
					// updateList
					numComments = String.valueOf(Integer.parseInt(numComments) - 1);

					txtNumComments.setText(numComments);

					reloadComments();

					updateAdapters();
					break;
				}
				
			}
			
		};
		
		task.execute();		
		
	}
	
	/**
	 * Holds one row's views, attached to the row as its tag so recycled rows skip the lookups.
	 */
	private static class ViewHolder{
		public ImageView imgPhoto;
		public ProgressBar progressUser;
		public TextView rowTime;
		public TextView txtText;
	}

}
