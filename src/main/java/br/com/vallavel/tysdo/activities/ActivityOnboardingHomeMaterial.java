/*
 * Shows a list of suggested tasks fetched from the server during onboarding and lets the user copy
 * each one into their own tasks, optionally marking it done. onCreate builds the views, creates
 * the adapter with a header row and calls readData. readData's background task posts to
 * /tasks/best.json, parses the reply with getOnboardingData, and then adds the parsed items and a
 * footer to the adapter. Tapping a row's button calls the static btnAdicionarOnClick, which sends
 * AddTaskOnboarding, may chain EditTask, and fades the row out, removing it when the animation
 * ends. Static fields carry the session, adapter, list and views into those static handlers, and
 * each onCreate resets them.
 */
package br.com.vallavel.tysdo.activities;

import br.com.vallavel.tysdo.constants.ConstantsTysdo;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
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

public class ActivityOnboardingHomeMaterial extends ActivityBaseMaterial {
	//Instanciar
	private static final int SEVER_SIDE_BATCH_SIZE = 20;
	private Context context;
	/**
	 * Static so the static click handler and task callbacks can reach it; each onCreate overwrites
	 * these static fields with the current instance's objects, so the most recently created
	 * instance's values are the ones used.
	 */
	private static TysdoSession session;
	private static ArrayList<ItensOnboarding> array_itensOnboarding;
	private static ListAdapterOnboardingHome adapter;
	private static LinearLayout layoutToAnimate;
	private static ItensOnboarding itemToRemove;
	private ItensOnboarding header;
	/**
	 * Set to 0 on each tap, then incremented once when the row's animation ends and once when the
	 * add request returns, so for a single tap it reaches 2 after both have finished.
	 */
	private static Integer requireAdd;
	/**
	 * Context for the server tasks and analytics calls made from the static methods.
	 */
	private static ActivityBaseMaterial activity;

    // Private
    private boolean firstTime = true;
    /**
     * Set in onStart when Appboy opens a new session and cleared in onResume, so the slideup
     * refresh is requested at most once per new session.
     */
    private boolean mRefreshData = false;

	// Private Views
	private Button btnPular;
	private static RelativeLayout layFinal;
	private static ListView listAdapterOnboardingHome;
	private TextView titleTV;
	private LinearLayout loadingLayout;
    private Toolbar toolbar;

    @Override
    protected void configureActionBar() {
        super.configureActionBar();
    }

    // Back navigation is disabled on this screen
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Open Appboy Session
        boolean newSession = Appboy.getInstance(this).openSession(this);
        // Register Google Analytics
        Tracker ga = EasyTracker.getInstance(this);
        ga.set("&cd", "Screen: Onboarding Suggested Wishes");
        ga.send(MapBuilder.createAppView().build());

        // Appboy Session Open
        if(newSession) {
            // A new session was opened: request a slideup refresh on resume
            mRefreshData = true;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Close Appboy Session
        Appboy.getInstance(this).closeSession(this);
    }
    /**
     * To assist with in-app messaging, your activity's onResume and onPause methods should have
     * the following code.
     */

    @Override
    public void onResume() {
        super.onResume();
        AppboySlideupManager.getInstance().registerSlideupManager(this);

        // onStart runs before onResume, so the flag set there is seen here; clearing it stops
        // repeat refreshes on later resumes that have no new session.
        if (mRefreshData) {
            Appboy.getInstance(this).requestSlideupRefresh();
            mRefreshData = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregisters the manager registered in onResume, keeping the two calls paired.
        AppboySlideupManager.getInstance().unregisterSlideupManager(this);
    }

    //OnCreate
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onboarding_home_material);

        toolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setIcon(getResources().getDrawable(
                R.drawable.fundo_maior));
        getSupportActionBar().setTitle(
                getResources().getString(R.string.titleActionbar));
        // Set options to display a custom view on the action bar.
        getSupportActionBar().setDisplayOptions(
                ActionBar.DISPLAY_SHOW_CUSTOM);
        // The preceding setDisplayOptions call with only DISPLAY_SHOW_CUSTOM replaces all display
        // flags at once, so the home-as-up, icon and title settings above are switched off and
        // this custom layout is what the bar shows.
        getSupportActionBar().setCustomView(
                R.layout.actionbar_tutorial_material);

        //InitViews
        initViews();

        //Inicializar variáveis
        initVariables();

        //Configurar views
		configViews();

		// Setar Text Actionbar
		titleTV.setText(getResources().getString(R.string.titleActionbar));

		// initViews and initVariables must run before this: the adapter needs
		// array_itensOnboarding, and header and listAdapterOnboardingHome stay null until they
		// run.
		adapter = new ListAdapterOnboardingHome(this, R.layout.header_item_onboarding_home, R.layout.item_onboarding_home, R.layout.footer_item_onboarding_friends, array_itensOnboarding);
		// The header entry is flagged and put into the list given to the adapter before the
		// adapter is attached and before readData runs.
		header.setHeader(true);
		array_itensOnboarding.add(header);
		listAdapterOnboardingHome.setAdapter(adapter);
		// Starts the network load; loadingLayout stays visible until the loaded entries are added
		// to the adapter.
		readData();
	}// Fim OnCreate

    //Métodos
    private void initViews(){
        titleTV = (TextView) findViewById(R.id.mytext);
        layFinal = (RelativeLayout) findViewById(R.id.layFinal);
        btnPular = (Button) findViewById(R.id.btnPular);
        listAdapterOnboardingHome = (ListView) findViewById(R.id.listAdapterOnboardingHome);
        loadingLayout = (LinearLayout) findViewById(R.id.loadingLayout);
    }

	/**
	 * Relies on initViews having already found btnPular.
	 */
	private void configViews(){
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
		activity = this;
	}

	/**
	 * Called for a row's button; v must carry the row's ItensOnboarding as its tag. The add
	 * request starts before the animation, so both run in parallel, and markAsDone is passed on to
	 * decide whether an EditTask follows.
	 */
	public static void btnAdicionarOnClick(final LinearLayout ll, View v, final boolean markAsDone){
		requireAdd = 0;
		itemToRemove = (ItensOnboarding) v.getTag();
		// Kept in a final local because itemToRemove is static, and a second tap before this
		// animation ends would overwrite it.
		final ItensOnboarding tappedItem = itemToRemove;
		showAddTask(itemToRemove, markAsDone);
		layoutToAnimate = ll;
		// Fades from opaque to clear and slides up by half the row's own height, both over 400 ms;
		// fillAfter keeps the row in its faded end state until it is removed.
		AnimationSet animSet = new AnimationSet(true);
	    animSet.setFillAfter(true);
	    animSet.setFillEnabled(true);
	    final AlphaAnimation alpha = new AlphaAnimation(1.0F, 0.0F);
        alpha.setDuration(400);
        animSet.addAnimation(alpha);
        final TranslateAnimation slide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -0.5f);
        slide.setDuration(400);
        animSet.addAnimation(slide);
        layoutToAnimate.startAnimation(animSet);
        // The slide has the same 400 ms duration as the fade, so its end coincides with the end of
        // the fade.
        slide.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// The item captured when this row was tapped is removed when its animation ends.
				adapter.remove(tappedItem);
				requireAdd ++;
				// With one header and one footer row in the adapter, a count of 2 means every item
				// row is gone; the list is then hidden and layFinal is shown instead.
				if (adapter.getCount() <= 2){
					listAdapterOnboardingHome.setVisibility(View.GONE);
					layFinal.setVisibility(View.VISIBLE);
				}
			}
		});             
	}
	/**
	 * CLEAR_TOP closes any activities above ActivityOnboardingTaskMaterial if it is already in the
	 * task; otherwise a new one is started.
	 */
	public void btnPularOnClick(View v) {
		Intent intent = new Intent(this, ActivityOnboardingTaskMaterial.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	public void readData() {
		if (firstTime) {
			firstTime = false;
			// When offline nothing is loaded, and because firstTime is already false, a later
			// readData call will not retry.
			if (TysdoServices.isOnline(this)) {
				new AsyncTask<Void, Void, List<ItensOnboarding>>() {

					@Override
					protected void onPreExecute() {
					}

					@Override
					protected List<ItensOnboarding> doInBackground(Void... params) {
						List<ItensOnboarding> result = new ArrayList<ItensOnboarding>();
						List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(2);
						// The session's auth_token is the only parameter sent.
						nameValuePair.add(new BasicNameValuePair("auth_token", session.getToken()));
						TysdoServices.postRequest(ConstantsTysdo.URL + "/tasks/best.json", nameValuePair);
						// Parses the text held in TysdoServices.aux after the post and replaces
						// array_itensOnboarding with a new list; this runs on the background
						// thread.
						getOnboardingData(TysdoServices.aux);
						// Copies at most SEVER_SIDE_BATCH_SIZE entries: with 35 parsed items
						// result holds 20, and with none it stays empty.
						for (int i = 0; i < SEVER_SIDE_BATCH_SIZE && array_itensOnboarding.size() > 0 && i < array_itensOnboarding.size(); i++) {
							result.add(array_itensOnboarding.get(i));
						}
						return result;
					}

					@Override
					protected void onPostExecute(List<ItensOnboarding> result) {
						// Runs on the UI thread, so the adapter can be changed here.
						ItensOnboarding footer = new ItensOnboarding();
						footer.setFooter(true);
						array_itensOnboarding.add(footer);
						// Adds every entry of array_itensOnboarding, footer included, after the
						// header. The returned result is not read here. The size is taken first.
						for (int i = 0, n = array_itensOnboarding.size(); i < n; i++) {
							adapter.add(array_itensOnboarding.get(i));
						}
						// Hidden only after the entries are in the adapter.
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
	 * Builds a new list from the reply's items array and assigns it to array_itensOnboarding, so
	 * the header added in onCreate is not in it. Any JSONException, such as a missing key or an
	 * image index past an array's end, reaches the outer catch, which drops every item parsed so
	 * far and leaves an empty list.
	 */
	public void getOnboardingData(String resposta) {
		JSONObject jObj;
		try {
			jObj = new JSONObject(resposta);
			JSONArray items = jObj.getJSONArray("items");
			array_itensOnboarding = new ArrayList<ItensOnboarding>();
			for (int i = 0; i < items.length(); i++) {
				ItensOnboarding newItem = new ItensOnboarding();
				JSONObject item_obj = items.getJSONObject(i);
				// Setar os itens

				newItem.setHeader(false);
				newItem.setId(item_obj.getInt("id"));
				newItem.setNumber(item_obj.getInt("number"));
				newItem.setTitle(item_obj.getString("title"));
				newItem.setLocalization(item_obj.getString("location"));
				newItem.setDuration(item_obj.getString("duration"));
				newItem.setText(item_obj.getString("description"));
				// The server value and the localized txtTodo text are joined with a space; the
				// done field gets txtDone the same way.
				newItem.setTodo(item_obj.getString("todo") + " " + getResources().getString(R.string.txtTodo));
				newItem.setDone(item_obj.getString("done") + " " + getResources().getString(R.string.txtDone));

				// userstatus is read as one key/value pair. For {"57":"abc"}, the text before the
				// first colon, {"57", gives id 57, and the text from the colon on, :"abc"}, gives
				// status abc, once quotes, colons and braces are stripped. A missing key, or an
				// empty object where indexOf returns -1 and substring throws, falls to the catch
				// and leaves both values empty.
				try {
					JSONObject userstatus = item_obj.getJSONObject("userstatus");

					String userstatusJson = userstatus.toString();
					String id = userstatusJson
							.substring(0, userstatusJson.indexOf(":"));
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

				// When image has entries, its fourth entry is read, so an array of 1 to 3 entries
				// throws and empties the whole list through the outer catch. With no images, the
				// mini key of the first category's second image entry is used, and the image stays
				// unset when there are no categories.
				JSONArray image = item_obj.getJSONArray("image");
				if (image.length() > 0) {
					JSONObject img_image = image.getJSONObject(3);
					newItem.setImage(img_image.getString("image"));
				} else {
					JSONArray categories = item_obj.getJSONArray("categories");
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
			array_itensOnboarding = new ArrayList<ItensOnboarding>();
		}

	}

	/**
	 * Sends the copy request for item; the overridden onPostExecute runs on the UI thread after
	 * the reply arrives and increments requireAdd whatever the code is.
	 */
	private static void showAddTask(final ItensOnboarding item, final boolean markAsDone){
		AddTaskOnboarding task = new AddTaskOnboarding(activity, session.getUsername(),
				Integer.toString(item.getId()), Integer.toString(item.getNumber()),
				session.getToken(), item.getDuration(), item.getText(), item.getLocalization()) {

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// Only codes 1007 and 4006 are acted on; any other code does nothing beyond the
				// counter.
				int codeStatus = TysdoServices.onlyCode(result);
				requireAdd ++;
				Tracker ga = EasyTracker.getInstance(activity);
				switch(codeStatus){
		    	case 1007:
		    		// Without markAsDone the copy is only logged to Google Analytics and Appboy;
		    		// with it, the new task id is read from the reply and passed to showEditTask.
		    		if(!markAsDone){
		    			// Register Google Analytics
		    	        ga.set("&ec", "Action");
		    	        ga.set("&ea", "Cloned a Task (+ Button)");
		    	        ga.set("&el", "Event (Onboarding): Cloned a Task (+ Button)");
		    			ga.send(new HitBuilders.EventBuilder()
		    				.setCategory("Action")
		    				.setAction("Cloned a Task (+ Button)")
		    				.setLabel("Event (Onboarding): Cloned a Task (+ Button)")
		    				.build());

                        // Appboy Analytics
		    			Appboy.getInstance(activity).logCustomEvent("Event (Onboarding): Cloned a Task (+ Button)");
		    		}
		    		else{
		    			showEditTask(item, TysdoServices.onlyUsertaskId(result));
		    		}
		    		break;
		    	case 4006:
		    		if(!markAsDone){
	    			ga = EasyTracker.getInstance(activity);
		    				ga.set("&ec", "Action");
		    				ga.set("&ea", "Cloned a Task (+ Button)");
		    				ga.set("&el", "Event (Onboarding): Cloned a Task (+ Button)");
		    				ga.send(new HitBuilders.EventBuilder()
		    					.setCategory("Action")
		    					.setAction("Cloned a Task (+ Button)")
		    					.setLabel("Event (Onboarding): Cloned a Task (+ Button)")
		    					.build());

                            // Appboy Analytics
		    				Appboy.getInstance(activity).logCustomEvent("Event (Onboarding): Cloned a Task (+ Button)");
		    		}
	    			else{
	    				// For 4006 the id comes from the userstatus id parsed for this item, not
	    				// from the reply.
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
	
	private static void showEditTask(final ItensOnboarding itens, final String idTask) {
		// Joda's DateTime.toString gives ISO 8601 text that starts with yyyy-MM-dd, so substrings
		// 8-10, 5-7 and 0-4 are day, month and year, joined as dd.MM.yyyy.
		DateTime now = new DateTime();
    	String strNow = now.toString();
		// Sends status "done" with today's date for idTask, together with the item's text and
		// location.
		EditTask task = new EditTask(activity, session.getToken(),
				session.getUsername(), idTask, "done", strNow.substring(8, 10) + "." + strNow.substring(5, 7) + "." + strNow.substring(0, 4), itens.getText(), itens.getLocalization(), false) {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				AppLogUtil.i("JSON_DETAIL", result);

				// Code 1008 logs the v-button copy event; every other reply is only written to the
				// log.
				switch (TysdoServices.onlyCode(result))	{
				case 1008:
					// Register Google Analytics
		    	    EasyTracker ga = EasyTracker.getInstance(activity);
		    	    ga = EasyTracker.getInstance(activity);
		    		ga.set("&ec", "Action");
		    		ga.set("&ea", "Cloned a Task (v Button)");
		    		ga.set("&el", "Event (Onboarding): Cloned a Task (v Button)");
		    		ga.send(new HitBuilders.EventBuilder()
		    			.setCategory("Action")
		    			.setAction("Cloned a Task (v Button)")
		    			.setLabel("Event (Onboarding): Cloned a Task (v Button)")
		    			.build());

		    		// Appboy Analytics
                    Appboy.getInstance(activity).logCustomEvent("Event (Onboarding): Cloned a Task (v Button)");
					break;
				default:
					AppLogUtil.i("ravelo", "deu erro "+result);
					break;
				}	
			}
		};
		task.execute();
	}
}
