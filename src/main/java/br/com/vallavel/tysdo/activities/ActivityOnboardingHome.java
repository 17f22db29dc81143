/*
 * Shows an onboarding screen of suggested tasks fetched from the server and lets the user add each
 * one, or add it and mark it done. onCreate builds the views, calls readData and sets up the
 * adapter. readData posts the session token in the background, parses the reply with
 * getOnboardingData and appends up to 20 items plus a footer to the shared adapter. The static
 * btnAdicionarOnClick sends the add request through showAddTask and animates the row out; when
 * marking as done, a successful add is followed by showEditTask. Most state sits in static fields
 * filled in onCreate, so the static handlers only work once an instance has been created.
 */
package br.com.vallavel.tysdo.activities;

import br.com.vallavel.tysdo.constants.ConstantsTysdo;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.vallavel.tysdo.R;
import br.com.vallavel.tysdo.TysdoServices;
import br.com.vallavel.tysdo.TysdoSession;
import br.com.vallavel.tysdo.itens.ItensOnboarding;
import br.com.vallavel.tysdo.listadapters.ListAdapterOnboardingHome;
import br.com.vallavel.tysdo.tasks.AddTaskOnboarding;
import br.com.vallavel.tysdo.tasks.EditTask;
import br.com.vallavel.tysdo.utils.AppLogUtil;

import com.appboy.Appboy;
import com.appboy.ui.slideups.AppboySlideupManager;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.google.android.gms.analytics.HitBuilders;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityOnboardingHome extends ActivityBase {

	private TextView titleTV;
	private Button btnPular;
	private LinearLayout loadingLayout;

	/**
	 * Static so the static click handler and the task callbacks can reach them; each onCreate
	 * overwrites them with the newest instance's views and data.
	 */
	private static RelativeLayout layFinal;
	private static ListView listAdapterOnboardingHome;
	private static LinearLayout layoutItem;
	/**
	 * Set to 2 at start, reset to 0 on each add tap, then raised once when the row animation ends
	 * and once when the add request returns.
	 */
	private static Integer requireAdd;

	private Context context;
	private static TysdoSession session;
	private static ActivityBase activity;
	private static ArrayList<ItensOnboarding> array_itensOnboarding;

	private static ListAdapterOnboardingHome adapter;
	private ItensOnboarding header;
	/**
	 * Last item tapped for adding; a later tap overwrites it.
	 */
	private static ItensOnboarding itemToRemove;
	/**
	 * Holds 20. This is the cap on items taken from the server response.
	 */
	private static final int SEVER_SIDE_BATCH_SIZE = 20;
	/**
	 * Guards readData so the server list is loaded at most once per instance.
	 */
	private boolean firstTime = true;
	/**
	 * Set in onStart when Appboy opens a new session and consumed in onResume, which runs after
	 * it.
	 */
	private boolean mRefreshData = false;;

	@Override
	protected void configureActionBar() {
		super.configureActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setIcon(getResources().getDrawable(R.drawable.fundo_maior));
		getSupportActionBar().setTitle(
				getResources().getString(R.string.titleActionbar));
		// setDisplayOptions replaces the whole option mask with DISPLAY_SHOW_CUSTOM, so the custom
		// tutorial layout set next is what the bar shows.
		getSupportActionBar().setDisplayOptions(
				getSupportActionBar().DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(R.layout.actionbar_tutorial);
	}

	/**
	 * Back is swallowed, leaving btnPular as the on-screen way forward.
	 */
	@Override
	public void onBackPressed() {

	}

	@Override
	protected void onStart() {
		super.onStart();

		// openSession reports whether a new session began; the slide-up refresh is deferred to
		// onResume, where the slide-up manager is registered.
		boolean newSession = Appboy.getInstance(this).openSession(this);
		final Tracker easyTracker = EasyTracker.getInstance(ActivityOnboardingHome.this);
		easyTracker.set("&cd", "Screen: Onboarding Suggested Wishes");
		easyTracker.send(MapBuilder.createAppView().build());

		if (newSession) {
			mRefreshData = true;
		}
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
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_onboarding_home);
		this.initViews();
		this.initVariables();
		this.configViews();

		titleTV.setText(getResources().getString(R.string.titleActionbar));

		readData();

		// The adapter is built over the current list, and the header is appended after it, so the
		// header is the first row before any server items arrive.
		adapter = new ListAdapterOnboardingHome(this,
				R.layout.header_item_onboarding_home,
				R.layout.item_onboarding_home,
				R.layout.footer_item_onboarding_friends, array_itensOnboarding);

		header.setHeader(true);
		array_itensOnboarding.add(header);
		listAdapterOnboardingHome.setAdapter(adapter);
	}

	private void initViews() {
		titleTV = (TextView) findViewById(R.id.mytext);
		layFinal = (RelativeLayout) findViewById(R.id.layFinal);
		btnPular = (Button) findViewById(R.id.btnPular);
		listAdapterOnboardingHome = (ListView) findViewById(R.id.listAdapterOnboardingHome);
		loadingLayout = (LinearLayout) findViewById(R.id.loadingLayout);

	}

	private void configViews() {
		btnPular.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				btnPularOnClick(v);
			}
		});
	}

	private void initVariables() {
		context = this;
		session = new TysdoSession(this);
		array_itensOnboarding = new ArrayList<ItensOnboarding>();
		requireAdd = 2;
		header = new ItensOnboarding();
		activity = ActivityOnboardingHome.this;

	}

	/**
	 * Starts the add request for the item tagged on v, then fades row ll out while sliding it up
	 * by half its height over 400 ms, and removes the item from the adapter when the slide ends.
	 * markAsDone makes the add chain into an edit that marks the task done.
	 */
	public static void btnAdicionarOnClick(final LinearLayout ll, View v,
			final boolean markAsDone) {
		requireAdd = 0;
		itemToRemove = (ItensOnboarding) v.getTag();
		// Captured as final because the static itemToRemove can be overwritten by another tap
		// before this animation ends.
		final ItensOnboarding removedItem = itemToRemove;
		showAddTask(itemToRemove, markAsDone);
		layoutItem = ll;

		AnimationSet animSet = new AnimationSet(true);
		// Fill-after keeps the row invisible between the end of the animation and its removal, so
		// it does not flash back.
		animSet.setFillAfter(true);
		animSet.setFillEnabled(true);

		AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.0f);
		alpha.setDuration(400);
		animSet.addAnimation(alpha);

		Animation slide = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				-0.5f);

		slide.setDuration(400);
		animSet.addAnimation(slide);

		layoutItem.startAnimation(animSet);

		slide.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {

				adapter.remove(removedItem);

				// The adapter count covers the header and footer rows as well, which is why the
				// final screen shows at two or fewer.
				requireAdd++;
				// Only header and footer left: show the final screen
				if (adapter.getCount() <= 2) {
					listAdapterOnboardingHome.setVisibility(View.GONE);
					layFinal.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	/**
	 * CLEAR_TOP drops any activities above an existing instance of the target.
	 */
	public void btnPularOnClick(View v) {
		Intent intent = new Intent(this, ActivityOnboardingTaskMaterial.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	/**
	 * Does nothing after the first call; when offline it shows the connection dialog, and since
	 * firstTime is already false, this instance never retries.
	 */
	public void readData() {
		if (firstTime) {
			firstTime = false;
			if (TysdoServices.isOnline(this)) {
				new AsyncTask<Void, Void, List<ItensOnboarding>>() {

					@Override
					protected void onPreExecute() {
					}

					@Override
					protected List<ItensOnboarding> doInBackground(
							Void... params) {
						List<ItensOnboarding> result = new ArrayList<ItensOnboarding>();

						List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(
								2);
						nameValuePair.add(new BasicNameValuePair("auth_token",
								session.getToken()));

						// The reply body is read from the static TysdoServices.aux after this call
						// returns, not from a return value.
						TysdoServices.postRequest(
								ConstantsTysdo.URL + "/tasks/best.json", nameValuePair);
						getOnboardingData(TysdoServices.aux);
						// Copies at most SEVER_SIDE_BATCH_SIZE parsed items: 35 items give 20
						// rows, 5 give 5, and an empty or unparsable reply gives none.
						for (int i = 0; i < SEVER_SIDE_BATCH_SIZE; i++) {

							if (array_itensOnboarding.size() > 0) {
								if (i < array_itensOnboarding.size()) {
									result.add(array_itensOnboarding.get(i));
								} else {
									break;
								}
							} else {
								break;
							}

						}
						return result;
					}

					@Override
					protected void onPostExecute(List<ItensOnboarding> result) {
						// The footer goes after the items, giving the adapter header, items,
						// footer in that order.
						ItensOnboarding footer = new ItensOnboarding();
						footer.setFooter(true);
						result.add(footer);
						for (int i = 0; i < result.size(); i++) {
							adapter.add(result.get(i));
						}
						loadingLayout.setVisibility(View.GONE);
						super.onPostExecute(result);
					}
				}.execute();
			} else {
				TysdoServices.callInternetDialog(this);
			}
		}
	}

	/**
	 * Replaces the static list with items parsed from the JSON "items" array; on a JSONException
	 * the stack trace is printed and the items parsed so far are kept.
	 */
	public void getOnboardingData(String resposta) {
		array_itensOnboarding = new ArrayList<ItensOnboarding>();
		try {
			JSONObject jObj = new JSONObject(resposta);

			JSONArray items = jObj.getJSONArray("items");

			for (int i = 0; i < items.length(); i++) {
				ItensOnboarding newItem = new ItensOnboarding();

				JSONObject item_obj = items.getJSONObject(i);

				newItem.setHeader(false);

				newItem.setId(item_obj.getInt("id"));
				newItem.setNumber(item_obj.getInt("number"));
				newItem.setTitle(item_obj.getString("title"));
				newItem.setLocalization(item_obj.getString("location"));
				newItem.setDuration(item_obj.getString("duration"));
				newItem.setText(item_obj.getString("description"));
				// Counts from the server get a localized suffix appended for display.
				newItem.setTodo(item_obj.getString("todo") + " "
						+ getResources().getString(R.string.txtTodo));
				newItem.setDone(item_obj.getString("done") + " "
						+ getResources().getString(R.string.txtDone));
				// For userstatus {"57":"done"}, the text before the first colon, {"57", is
				// stripped to the id 57, and the text from the colon on, :"done"}, is stripped to
				// the status done.
				try {
					// "userstatus" is an object whose first key is the
					// usertask id and whose value is the status
					JSONObject userstatus = item_obj
							.getJSONObject("userstatus");
					String userstatusJson = userstatus.toString();

					String id = userstatusJson.substring(0,
							userstatusJson.indexOf(":"));
					newItem.setUserstatusId(id.replace(":", "")
							.replace("\"", "").replace("{", ""));

					String status = userstatusJson.substring(
							userstatusJson.indexOf(":"), userstatusJson.length());
					newItem.setUserstatus(status.replace(":", "")
							.replace("\"", "").replace("}", ""));

				} catch (Exception e) {
					newItem.setUserstatus("");
					newItem.setUserstatusId("");
				}

				// Uses the "image" field of the item's fourth image entry, or else the "mini"
				// field of the second image of its first category; with neither, no image is set.
				JSONArray image = item_obj.getJSONArray("image");

				if (image.length() > 0) {
					JSONObject img_image = image.getJSONObject(3);
					newItem.setImage(img_image.getString("image"));
				} else {
					JSONArray categories = item_obj
							.getJSONArray("categories");

					if (categories.length() > 0) {
						JSONObject img_obj = categories.getJSONObject(0);
						JSONArray image1 = img_obj.getJSONArray("image");
						JSONObject img_mini = image1.getJSONObject(1);
						newItem.setImage(img_mini.getString("mini"));
					}
				}

				array_itensOnboarding.add(newItem);

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Sends the add request for the item with the session user and token. The callback counts the
	 * reply towards requireAdd and acts on its status code: without markAsDone it logs an
	 * analytics and Appboy event, and with markAsDone it calls showEditTask.
	 */
	private static void showAddTask(final ItensOnboarding item,
			final boolean markAsDone) {

		final AddTaskOnboarding task = new AddTaskOnboarding(activity,
				session.getUsername(), Integer.toString(item.getId()),
				Integer.toString(item.getNumber()), session.getToken(),
				item.getDuration(), item.getText(), item.getLocalization()) {

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// onlyCode pulls the status code out of the response; codes other than 1007 and
				// 4006 are ignored.
				int codeStatus = TysdoServices.onlyCode(result);
				requireAdd++;

				Tracker easyTracker = EasyTracker.getInstance(activity);

				switch (codeStatus) {
				case 1007:
					if (!markAsDone) {
						easyTracker.set("&ec", "Action");
						easyTracker.set("&ea", "Cloned a Task (+ Button)");
						easyTracker.set("&el", "Event (Onboarding): Cloned a Task (+ Button)");
						easyTracker.send(new HitBuilders.EventBuilder()
							.setCategory("Action").setAction("Cloned a Task (+ Button)")
							.setLabel("Event (Onboarding): Cloned a Task (+ Button)")
							.build());
						Appboy.getInstance(activity).logCustomEvent("Event (Onboarding): Cloned a Task (+ Button)");
					} else {
						// On 1007 the usertask id to edit comes from the add response.
						showEditTask(item,
								TysdoServices.onlyUsertaskId(result));
					}
					break;

				case 4006:

					if (!markAsDone) {
						easyTracker = EasyTracker.getInstance(activity);
						easyTracker.set("&ec", "Action");
						easyTracker.set("&ea", "Cloned a Task (+ Button)");
						easyTracker.set("&el", "Event (Onboarding): Cloned a Task (+ Button)");
						easyTracker.send(new HitBuilders.EventBuilder()
							.setCategory("Action").setAction("Cloned a Task (+ Button)")
							.setLabel("Event (Onboarding): Cloned a Task (+ Button)")
							.build());
						Appboy.getInstance(activity).logCustomEvent("Event (Onboarding): Cloned a Task (+ Button)");
					} else {
						// On 4006 the usertask id parsed earlier from the item's userstatus is
						// used instead.
						showEditTask(item, item.getUserstatusId());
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
	 * Sends an edit that sets the given usertask to "done" with today's date and the item's text
	 * and location, then logs a "v Button" event on code 1008 or the raw response otherwise.
	 */
	private static void showEditTask(ItensOnboarding itens, String idTask) {

		final DateTime now = new DateTime();
		// DateTime.toString gives an ISO form starting yyyy-MM-dd, so characters 8–9 are the day,
		// 5–6 the month and 0–3 the year.
		String strNow = now.toString();

		// Date passed as dd.MM.yyyy
		EditTask task = new EditTask(activity, session.getToken(),
				session.getUsername(), idTask, "done",
				strNow.substring(8, 10) + "." + strNow.substring(5, 7) + "."
						+ strNow.substring(0, 4), itens.getText(),
				itens.getLocalization(), false) {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				Tracker easyTracker;

				AppLogUtil.i("JSON_DETAIL", result);
				int codeStatus = TysdoServices.onlyCode(result);

				switch (codeStatus) {
				case 1008:
					easyTracker = EasyTracker.getInstance(activity);
					easyTracker = EasyTracker.getInstance(activity);
					easyTracker.set("&ec", "Action");
					easyTracker.set("&ea", "Cloned a Task (v Button)");
					easyTracker.set("&el", "Event (Onboarding): Cloned a Task (v Button)");
					easyTracker.send(new HitBuilders.EventBuilder()
						.setCategory("Action").setAction("Cloned a Task (v Button)")
						.setLabel("Event (Onboarding): Cloned a Task (v Button)")
						.build());
					Appboy.getInstance(activity).logCustomEvent("Event (Onboarding): Cloned a Task (v Button)");
					break;

				default:
					AppLogUtil.i("jdoe", "deu erro " + result);
					break;
				}
			}
		};

		task.execute();
	}
}
