/*
 * Finds which of the phone's email contacts are on the service and lets the user follow them or
 * send invites. readData reads every email row from the contacts provider in an AsyncTask and
 * posts the rows as a JSON list with the session token. Back on the UI thread, getOnboardingData
 * turns the reply into rows with a follow, following, invite or invited status, appended to the
 * static list shared with the adapter. Follow and invite taps record the tapped row and its
 * buttons in fields, then run FollowTask or InviteTask, whose replies swap the row's buttons. On
 * back, a caller flagged isMural gets its mural feed reloaded if a follow succeeded.
 */
package br.com.vallavel.tysdo.activities;

import br.com.vallavel.tysdo.constants.ConstantsTysdo;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.vallavel.tysdo.R;
import br.com.vallavel.tysdo.TysdoServices;
import br.com.vallavel.tysdo.TysdoSession;
import br.com.vallavel.tysdo.constants.ConstantsJSONOnboardingFriends;
import br.com.vallavel.tysdo.fragments.TabMuralModificado;
import br.com.vallavel.tysdo.itens.ItensOnboardingFriends;
import br.com.vallavel.tysdo.listadapters.ListAdapterOnboardingFriends;
import br.com.vallavel.tysdo.tasks.FollowTask;
import br.com.vallavel.tysdo.tasks.InviteTask;

import com.appboy.Appboy;
import com.appboy.ui.slideups.AppboySlideupManager;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityOnboardingFriendsContactsMaterial extends ActivityBaseMaterial {

	private Toolbar toolbar;

	private TysdoSession session;

	private Context context;

	// Layout inicial
	private Button btnPular;
	private ListView listAdapterOnboardingFriends;
	private TextView titleTV;
	private ListAdapterOnboardingFriends adapter;

	// Layout
	private static ArrayList<ItensOnboardingFriends> array_itensOnboarding;
	/**
	 * Only the display name and address columns are requested from the email table; each email row
	 * becomes one entry, so a contact with two addresses is sent as two entries.
	 */
	private static final String[] PROJECTION = new String[] { ContactsContract.CommonDataKinds.Email.DISPLAY_NAME, ContactsContract.CommonDataKinds.Email.DATA };
	public static final String SORT_ORDER = ContactsContract.Data.DATA1 + " ASC";

	private LinearLayout llListContainer;
	/**
	 * Read from the isMural extra in onCreate; stays false when the intent has no extras.
	 */
	private boolean isMural = false;
	/**
	 * Becomes true after any successful follow or unfollow; together with isMural it decides in
	 * onBackPressed whether the mural is reloaded.
	 */
	boolean hasFollowing = false;

	private ItensOnboardingFriends itemToFollow;
	private View turnBtnInvisible;
	private Button turnBtnVisible;
	/**
	 * The invited marker of the tapped row, looked up next to the invite button by
	 * btnInviteOnClick.
	 */
	private LinearLayout turnBtnInvitedVisible;

	// Set when a new Appboy session was opened, so slideups are refreshed on resume
	private boolean mRefreshData = false;

	@Override
	protected void onStart() {
		super.onStart();
		mRefreshData = Appboy.getInstance(this).openSession(this);

		Tracker easyTracker = EasyTracker.getInstance(this);
		easyTracker.set("&cd", "Screen: Onboarding Connect with Contacts");
		easyTracker.send(MapBuilder.createAppView().build());
	}

	@Override
	public void onStop() {
		super.onStop();
		Appboy.getInstance(this).closeSession(this);
	}

	@Override
	public void onResume() {
		super.onResume();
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
	public void onBackPressed() {
		// Result code 123 with an empty intent is set before finish, so a caller that started this
		// screen for a result receives it.
		Intent intent = new Intent();
		setResult(123, intent);

		// Only when opened from the mural and after at least one successful follow: the mural
		// adapter is emptied, its static offset reset to 0 and onScrollNext called, so the feed is
		// fetched again.
		if (isMural && hasFollowing) {
			TabMuralModificado.demoListAdapter.clearEntries();
			TabMuralModificado.offset = 0;
			TabMuralModificado.demoListAdapter.onScrollNext();
		}

		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_onboarding_friends_material);

		toolbar = (Toolbar) findViewById(R.id.app_bar);
		// The toolbar becomes the support action bar first, so the getSupportActionBar() calls
		// below configure it.
		setSupportActionBar(toolbar);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setIcon(getResources().getDrawable(R.drawable.fundo_maior));
		getSupportActionBar().setTitle(getResources().getString(R.string.titleActionbar));
		// Show only the custom view
		getSupportActionBar().setDisplayOptions(16);
		getSupportActionBar().setCustomView(R.layout.actionbar_tutorial_material);

		// initViews fills titleTV, llListContainer and the list view, and initVariables creates
		// the adapter, both before they are used below.
		initViews();
		initVariables();
		titleTV.setText(getResources().getString(R.string.titleActionbarFriendsContacts));
		llListContainer.setBackgroundResource(R.drawable.bg_bluetotal);

		listAdapterOnboardingFriends.setAdapter(adapter);

		// readData returns as soon as its task is started; isMural, read next, is only consulted
		// on back press.
		readData();

		if (getIntent().getExtras() != null) {
			isMural = getIntent().getExtras().getBoolean("isMural", false);
		}

		// The skip button from the shared layout is hidden on this screen.
		btnPular.setVisibility(View.GONE);
	}

	private void initViews() {
		titleTV = (TextView) findViewById(R.id.mytext);
		llListContainer = (LinearLayout) findViewById(R.id.layOnboardingFriends);

		listAdapterOnboardingFriends = (ListView) findViewById(R.id.listAdapterOnboardingFriends);
		btnPular = (Button) findViewById(R.id.btnPular);
	}

	private void initVariables() {
		context = this;
		session = new TysdoSession(this);
		array_itensOnboarding = new ArrayList<ItensOnboardingFriends>();
		// Rows use the contacts layout; this list is never replaced afterwards, which is why
		// getOnboardingData can append to it and readData only needs notifyDataSetChanged.
		adapter = new ListAdapterOnboardingFriends(ActivityOnboardingFriendsContactsMaterial.this, R.layout.header_item_onboarding_friends, R.layout.item_onboarding_friends_contacts,
				R.layout.footer_item_onboarding_friends, array_itensOnboarding);
	}

	// Evento do button follow
	public void btnFollowOnClick(View v) {

		// Expects the tag to be the row item and the parent a RelativeLayout holding btnFollowing;
		// isFollowing false matches a row showing its follow button.
		itemToFollow = (ItensOnboardingFriends) v.getTag();
		turnBtnInvisible = v;
		turnBtnVisible = (Button) ((RelativeLayout) v.getParent()).findViewById(R.id.btnFollowing);

		showFollowTask(itemToFollow, false);
	}

	// Evento do button following
	public void btnFollowingOnClick(View v) {

		// Mirror of btnFollowOnClick: reveals btnFollow and passes isFollowing true.
		itemToFollow = (ItensOnboardingFriends) v.getTag();
		turnBtnInvisible = v;
		turnBtnVisible = (Button) ((RelativeLayout) v.getParent()).findViewById(R.id.btnFollow);

		showFollowTask(itemToFollow, true);
	}

	public void btnInviteOnClick(View v) {
		// Expects the parent RelativeLayout to contain a LinearLayout btnInvited, which is shown
		// once the invite succeeds.
		itemToFollow = (ItensOnboardingFriends) v.getTag();
		turnBtnInvisible = v;
		turnBtnInvitedVisible = (LinearLayout) ((RelativeLayout) v.getParent()).findViewById(R.id.btnInvited);

		showInviteTask(itemToFollow);
	}

	// Le os dados do Aparelho
	public void readData() {

		// Se tem conexão com a internet
		if (TysdoServices.isOnline(this)) {

			// Executa a request para obter os contatos do aparelho com base no
			// endereço de e-mail cadastrado
			new AsyncTask<Void, Void, List<ItensOnboardingFriends>>() {
				private String resposta;

				@Override
				protected void onPreExecute() {
				}

				@Override
				protected List<ItensOnboardingFriends> doInBackground(Void... params) {
					try {
						ContentResolver cr = context.getContentResolver();
						Cursor cur = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, PROJECTION, null, null, null);
						cur.getColumnIndex(ContactsContract.CommonDataKinds.Email.CONTACT_ID);
						int nameIndex = cur.getColumnIndex(ContactsContract.CommonDataKinds.Email.DISPLAY_NAME);
						int emailIndex = cur.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA);

						JSONArray list = new JSONArray();

						// With an empty cursor the loop is skipped and an empty JSON array is
						// still posted.
						if (cur.getCount() > 0) {
							while (cur.moveToNext()) {
								String name = cur.getString(nameIndex);
								String address = cur.getString(emailIndex);
								// Each row becomes an object with email, name and an always empty
								// phone; showInviteTask builds entries of the same shape.
								JSONObject obj = new JSONObject();
								obj.put("email", address);
								obj.put("name", name);
								obj.put("phone", "");
								list.put(obj);
							}
						}
						// The cursor is closed before the network call, so it is not held open
						// during the post.
						cur.close();

						ArrayList<ItensOnboardingFriends> result = new ArrayList<ItensOnboardingFriends>();

						List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(2);
						nameValuePair.add(new BasicNameValuePair("auth_token", session.getToken()));
						// The whole contacts list travels as one form field named list holding the
						// serialized JSON array.
						nameValuePair.add(new BasicNameValuePair("list", list.toString()));

						TysdoServices.postRequest(ConstantsTysdo.URL + "/friendships/contacts.json", nameValuePair);

						// The response is parsed in onPostExecute, which appends to the same list
						// given to the adapter. The returned result stays empty.
						resposta = TysdoServices.aux;

						return result;

					} catch (Exception e) {
						// Any exception here leaves resposta null, which onPostExecute reports
						// with an error toast.
						return new ArrayList<>();
					}
				}

				@Override
				protected void onPostExecute(List<ItensOnboardingFriends> result) {
					// resposta is set only after the post completes; null means the background
					// work failed before that point.
					if (resposta != null) {
						getOnboardingData(resposta);
					} else {
						Toast.makeText(context, getResources().getString(R.string.toast_Erro), Toast.LENGTH_LONG).show();
					}
					// The parsed rows were added straight into the adapter's list, so the adapter
					// is told to redraw.
					adapter.notifyDataSetChanged();
					super.onPostExecute(result);
				}
			}.execute();

		} else {
			TysdoServices.callInternetDialog(this);
		}
	}

	// Pega os dados dos contatos retornados pelo servidor e define o status
	// de cada um (seguir, seguindo, convidar ou convidado)
	public void getOnboardingData(String resposta) {
		JSONObject json_obj;
		try {
			json_obj = new JSONObject(resposta);
			// Each item needs is_following, is_invited, username and a contact with name and
			// email; a missing key throws, ends the loop with earlier rows kept, and shows an
			// error toast.
			JSONArray items = json_obj.getJSONArray("items");
			for (int i = 0; i < items.length(); i++) {
				ItensOnboardingFriends newItem = new ItensOnboardingFriends();
				JSONObject item_obj = items.getJSONObject(i);
				boolean isFollowing = item_obj.getBoolean("is_following");
				boolean isInvited = item_obj.getBoolean("is_invited");
				String usernameTysdo = item_obj.getString("username");

				newItem.setByContacts(true);
				newItem.setUsernameTysdo(usernameTysdo);

				// An empty username selects the invite states and a non-empty one the follow
				// states: username "" with is_invited true gives STATUS_INVITED, while username
				// "abc" with is_following false gives STATUS_FOLLOW and is_invited is ignored.
				if (usernameTysdo.length() <= 0) {
					if (isInvited) {
						newItem.setStatus(ConstantsJSONOnboardingFriends.STATUS_INVITED);
					} else {
						newItem.setStatus(ConstantsJSONOnboardingFriends.STATUS_INVITE);
					}
				} else {
					if (isFollowing) {
						newItem.setStatus(ConstantsJSONOnboardingFriends.STATUS_FOLLOWING);
					} else {
						newItem.setStatus(ConstantsJSONOnboardingFriends.STATUS_FOLLOW);
					}
				}

				JSONObject item_contact = item_obj.getJSONObject("contact");
				// The contact's display name goes into username, while the service account name
				// stays in usernameTysdo for follow requests.
				newItem.setUsername(item_contact.getString("name"));
				newItem.setEmail(item_contact.getString("email"));

				array_itensOnboarding.add(newItem);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(context, getResources().getString(R.string.toast_Erro), Toast.LENGTH_LONG).show();
		}
	}

	private void showFollowTask(final ItensOnboardingFriends item, boolean isFollowing) {
		// The buttons are copied into locals so that this task's result lands on the tapped row
		// even if another tap overwrites the fields meanwhile.
		final View btnInvisible = turnBtnInvisible;
		final Button btnVisible = turnBtnVisible;
		// Follow requests use usernameTysdo, the account name from the server, not the contact
		// name shown in the row.
		FollowTask task = new FollowTask(this, item.getUsernameTysdo(), session.getToken(), isFollowing) {

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);

				switch (TysdoServices.onlyCode(result)) {
					case 6000:
					case 6001:
						btnInvisible.setVisibility(View.INVISIBLE);
						btnVisible.setVisibility(View.VISIBLE);
						hasFollowing = true;
						// After success the stored status flips: STATUS_FOLLOWING becomes
						// STATUS_FOLLOW, and any other status becomes STATUS_FOLLOWING.
						item.setStatus(item.getStatus() == ConstantsJSONOnboardingFriends.STATUS_FOLLOWING ? ConstantsJSONOnboardingFriends.STATUS_FOLLOW : ConstantsJSONOnboardingFriends.STATUS_FOLLOWING);
						break;
					default:
						Toast.makeText(ActivityOnboardingFriendsContactsMaterial.this.context, getResources().getString(R.string.toast_Erro), Toast.LENGTH_LONG).show();
						break;
				}
			}
		};
		task.execute();
	}

	private void showInviteTask(final ItensOnboardingFriends item) {
		final View btnInvisible = turnBtnInvisible;
		final LinearLayout btnInvitedVisible = turnBtnInvitedVisible;
		// Builds a one-entry list in the same shape readData uploads, so InviteTask sends a single
		// contact.
		JSONArray list = new JSONArray();
		JSONObject obj = new JSONObject();
		try {
			obj.put("email", item.getEmail());
			obj.put("name", item.getUsername());
			obj.put("phone", "");
		} catch (JSONException e) {
			// A failed put is only printed; obj is still added with whatever keys were set.
			e.printStackTrace();
		}
		list.put(obj);

		InviteTask task = new InviteTask(list.toString(), session.getToken()) {
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);

				try {
					JSONObject json_obj = new JSONObject(result);
					JSONArray items = json_obj.getJSONArray("items");
					// Only the first reply item is checked; is_invited false leaves the row
					// unchanged without a message, and a parse error is only printed.
					JSONObject itemInner = items.getJSONObject(0);

					boolean isInvited = itemInner.getBoolean("is_invited");

					if (isInvited) {
						btnInvisible.setVisibility(View.INVISIBLE);
						btnInvitedVisible.setVisibility(View.VISIBLE);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		task.execute();
	}

	public void btnPularOnClick(View v) {
		// Only shows a toast; the skip button is hidden in onCreate.
		Toast.makeText(this, "Pular", Toast.LENGTH_LONG).show();
	}
}
