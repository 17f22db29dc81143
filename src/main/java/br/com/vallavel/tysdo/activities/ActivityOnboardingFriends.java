/*
 * Shows an onboarding screen of suggested users to follow, fetched from the server, with entry
 * points to skip, to phone contacts and to Facebook friends. onCreate builds the views, an adapter
 * over the static array_itensOnboarding list and a header row. It then calls readData, which posts
 * the session token in an AsyncTask, parses the reply through getOnboardingData and, on the UI
 * thread, appends a footer and feeds the rows to the adapter. Row follow buttons store the tapped
 * item and its two buttons in fields and run a FollowTask whose reply swaps which button is shown.
 * Appboy session and slideup registration are paired across onStart/onStop and onResume/onPause.
 */
package br.com.vallavel.tysdo.activities;

import br.com.vallavel.tysdo.constants.ConstantsTysdo;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.vallavel.tysdo.LoginWithFacebook;
import br.com.vallavel.tysdo.R;
import br.com.vallavel.tysdo.TysdoServices;
import br.com.vallavel.tysdo.TysdoSession;
import br.com.vallavel.tysdo.itens.ItensOnboardingFriends;
import br.com.vallavel.tysdo.listadapters.ListAdapterOnboardingFriends;
import br.com.vallavel.tysdo.tasks.FollowTask;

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

public class ActivityOnboardingFriends extends ActivityBase {

	/**
	 * Created in initVariables and read for the auth token on each request and for the Facebook
	 * token; onCreate calls initVariables before readData, so it exists when the request runs.
	 */
	private TysdoSession session;

	private Context context;

	// Layout inicial
	private Button btnPular;
	private ListView listAdapterOnboardingFriends;
	private TextView titleTV;
	private ListAdapterOnboardingFriends adapter;
	/**
	 * Holds 20; doInBackground copies at most this many parsed users into its result list.
	 */
	private static final int SEVER_SIDE_BATCH_SIZE = 20;

	// Layout
	private static ArrayList<ItensOnboardingFriends> array_itensOnboarding;

	private LinearLayout loadingLayout;

	private LoginWithFacebook fbLogin;

	/**
	 * Overwritten by each follow or following tap with the tapped row's item and its two buttons.
	 */
	private ItensOnboardingFriends itemToFollow;
	private View turnBtnInvisible;
	private Button turnBtnVisible;

	/**
	 * Flagged as header in onCreate and added to the list before the fetch starts, so it is the
	 * first row the adapter holds.
	 */
	private ItensOnboardingFriends header;

	// Set when a new Appboy session was opened, so slideups are refreshed on resume
	private boolean mRefreshData = false;

	public interface OAuthAuthenticationListener {

		public abstract void onSuccess();

		public abstract void onFail(String error);
	}

	/**
	 * Empty body without super.onBackPressed(), so the back key does not leave this screen; the
	 * user moves on through the skip, contacts or Facebook buttons.
	 */
	@Override
	public void onBackPressed() {

	}

	@Override
	protected void onStart() {
		super.onStart();
		if (Appboy.getInstance(this).openSession(this)) {
			mRefreshData = true;
		}

		// Reports a screen view for this onboarding step each time the activity starts.
		Tracker easyTracker = EasyTracker.getInstance(this);
		easyTracker.set("&cd", "Screen: Onboarding Connect With Suggested Users");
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
		// The refresh is requested at most once per new session: the flag is cleared right after,
		// so later resumes in the same session only re-register the manager.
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
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setIcon(getResources().getDrawable(R.drawable.fundo_maior));
		getSupportActionBar().setTitle(getResources().getString(R.string.titleActionbar));
		// Show only the custom view
		getSupportActionBar().setDisplayOptions(16);
		getSupportActionBar().setCustomView(R.layout.actionbar_tutorial);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_onboarding_friends);
		// Order matters: initViews must fill btnPular and titleTV before configViews and setText
		// use them, and initVariables must create header and adapter before they are touched
		// below.
		initViews();
		initVariables();
		configViews();
		titleTV.setText(getResources().getString(R.string.titleActionbarFriends));
		header.setHeader(true);
		array_itensOnboarding.add(header);
		listAdapterOnboardingFriends.setAdapter(adapter);
		readData();
	}

	private void initViews() {
		btnPular = (Button) findViewById(R.id.btnPular);
		listAdapterOnboardingFriends = (ListView) findViewById(R.id.listAdapterOnboardingFriends);

		titleTV = (TextView) findViewById(R.id.mytext);
		loadingLayout = (LinearLayout) findViewById(R.id.loadingLayout);
	}

	private void configViews() {
		btnPular.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				btnPularOnClick(v);
			}
		});
	}

	private void initVariables() {

		context = this;
		session = new TysdoSession(this);
		array_itensOnboarding = new ArrayList<ItensOnboardingFriends>();
		// The adapter gets separate layouts for the header, ordinary rows and footer, together
		// with the list it displays.
		adapter = new ListAdapterOnboardingFriends(ActivityOnboardingFriends.this, R.layout.header_item_onboarding_friends, R.layout.item_onboarding_friends, R.layout.footer_item_onboarding_friends,
				array_itensOnboarding);
		header = new ItensOnboardingFriends();
		// A successful Facebook login opens the Facebook friends screen, the same target
		// onbtnFacebookClick uses when a token is already stored; a failed login only shows an
		// error toast.
		fbLogin = new LoginWithFacebook(this, new LoginWithFacebook.LoginWithFacebookListener() {

			@Override
			public void afterLoginSuccess() {
				Intent intent = new Intent(ActivityOnboardingFriends.this, ActivityOnboardingFriendsFacebookMaterial.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}

			@Override
			public void afterLoginError() {
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_Erro), Toast.LENGTH_SHORT).show();
			}
		});
	}

	// Evento do button follow
	public void btnFollowOnClick(View v) {

		// Expects the tapped view to carry its row item as tag and to sit directly inside a
		// RelativeLayout that also holds btnFollowing, otherwise the casts fail; isFollowing false
		// matches a row that shows its follow button.
		itemToFollow = (ItensOnboardingFriends) v.getTag();
		turnBtnInvisible = v;
		turnBtnVisible = (Button) ((RelativeLayout) v.getParent()).findViewById(R.id.btnFollowing);

		showFollowTask(itemToFollow, false);
	}

	// Evento do button following
	public void btnFollowingOnClick(View v) {

		// Mirror of btnFollowOnClick: the button to reveal is btnFollow and isFollowing is true.
		itemToFollow = (ItensOnboardingFriends) v.getTag();
		turnBtnInvisible = v;
		turnBtnVisible = (Button) ((RelativeLayout) v.getParent()).findViewById(R.id.btnFollow);

		showFollowTask(itemToFollow, true);
	}

	// Le os dados
	public void readData() {

		// Offline, no request is made and only the connectivity dialog appears.
		if (TysdoServices.isOnline(this)) {
			new AsyncTask<Void, Void, List<ItensOnboardingFriends>>() {
				@Override
				protected void onPreExecute() { }

				@Override
				protected List<ItensOnboardingFriends> doInBackground(Void... params) {
					List<ItensOnboardingFriends> result = new ArrayList<ItensOnboardingFriends>();

					List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(1);
					nameValuePair.add(new BasicNameValuePair("auth_token", session.getToken()));

					// The reply is read from TysdoServices.aux right after this call, so parsing
					// runs on the same background thread once the post has finished.
					TysdoServices.postRequest(ConstantsTysdo.URL + "/users/recommended.json", nameValuePair);

					array_itensOnboarding = new ArrayList<ItensOnboardingFriends>();
					getOnboardingData(TysdoServices.aux);

					// Copies the first parsed users up to SEVER_SIDE_BATCH_SIZE: with 35 parsed, i
					// runs 0 to 19 and 20 are copied; with 5 parsed, only i 0 to 4 pass the size
					// check.
					for (int i = 0; i < SEVER_SIDE_BATCH_SIZE; i++) {
						if(array_itensOnboarding.size() > 0 && i < array_itensOnboarding.size()) {
							result.add(array_itensOnboarding.get(i));
						}
					}
					return result;
				}

				@Override
				protected void onPostExecute(List<ItensOnboardingFriends> result) {
					try {	
						// Runs on the UI thread: a footer row is appended to array_itensOnboarding
						// as left by getOnboardingData, and every entry, footer included, is
						// handed to adapter.add.
						ItensOnboardingFriends footer = new ItensOnboardingFriends();
						footer.setFooter(true);
						array_itensOnboarding.add(footer);
						
						for(ItensOnboardingFriends item : array_itensOnboarding) {
							adapter.add(item);
						}
					} catch (Exception e) { }
					// Reached whether or not adding rows threw, so the loading area is hidden even
					// when the reply could not be used.
					loadingLayout.setVisibility(View.GONE);
					super.onPostExecute(result);
				}
			}.execute();
		} else {
			TysdoServices.callInternetDialog(this);
		}
	}

	public void getOnboardingData(String resposta) {
		JSONObject json_obj;
		try {
			json_obj = new JSONObject(resposta);
			JSONArray items = json_obj.getJSONArray("items");
			array_itensOnboarding = new ArrayList<ItensOnboardingFriends>();
			for (int i = 0; i < items.length(); i++) {

				ItensOnboardingFriends newItem = new ItensOnboardingFriends();

				JSONObject item_obj = items.getJSONObject(i);
				newItem.setFollow(item_obj.getBoolean("following"));

				JSONObject item_user = item_obj.getJSONObject("user");
				newItem.setId(item_user.getInt("id"));
				newItem.setUsername(item_user.getString("username"));
				newItem.setTodo(item_user.getString("todotasks"));
				newItem.setDone(item_user.getString("donetasks"));

				JSONArray image = item_user.getJSONArray("picture");
				// Only the first picture's normal URL is used; an empty picture array leaves the
				// image unset.
				if (image.length() > 0) {
					newItem.setImage(image.getJSONObject(0).getString("normal"));
				}

				array_itensOnboarding.add(newItem);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void showFollowTask(ItensOnboardingFriends item, boolean isFollowing) {
		final View btnToHide = turnBtnInvisible;
		final Button btnToShow = turnBtnVisible;
		// Sends the row's username with the session token; isFollowing carries the row's current
		// state to the task.
		FollowTask task = new FollowTask(this, item.getUsername(), session.getToken(), isFollowing) {

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);

				// Codes 6000 and 6001 are both treated as success and swap the visible button; any
				// other code leaves the row unchanged and shows a long error toast.
				switch (TysdoServices.onlyCode(result)) {
					case 6000:
					case 6001:
						// The buttons were captured when this task started, so the result lands on
						// the row that was clicked.
						btnToHide.setVisibility(View.INVISIBLE);
						btnToShow.setVisibility(View.VISIBLE);
						break;
					default:
						Toast.makeText(ActivityOnboardingFriends.this.context, getResources().getString(R.string.toast_Erro), Toast.LENGTH_LONG).show();
						break;
				}
			}
		};
		task.execute();
	}

	public void btnPularOnClick(View v) {
		// With CLEAR_TOP, if the incentive screen is already in the task, the activities above it
		// are closed instead of a new copy being stacked.
		Intent intent = new Intent(ActivityOnboardingFriends.this, ActivityOnboardingIncentiveMaterial.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	public void btnAgendaOnClick(View v) {
		Intent intent = new Intent(ActivityOnboardingFriends.this, ActivityOnboardingFriendsContactsMaterial.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	public void onbtnFacebookClick(View v) {
		// A non-empty stored Facebook token skips the login; otherwise loginWithFacebook runs, and
		// its success callback from initVariables opens the same screen.
		if (!session.getFbToken().equalsIgnoreCase("")) {
			Intent intent = new Intent(ActivityOnboardingFriends.this, ActivityOnboardingFriendsFacebookMaterial.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		} else {
			fbLogin.loginWithFacebook();
		}
	}

	/**
	 * Same flow as onbtnFacebookClick, kept as a separate handler.
	 */
	public void onbtnFacebookClickLogged(View v) {
		if (!session.getFbToken().equalsIgnoreCase("")) {
			Intent intent = new Intent(ActivityOnboardingFriends.this, ActivityOnboardingFriendsFacebookMaterial.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			startActivity(intent);
		} else {
			fbLogin.loginWithFacebook();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
}
