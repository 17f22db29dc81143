/*
 * Shows recommended users to follow during onboarding and offers routes to contacts, Facebook or
 * the next onboarding step. onCreate builds the views, puts a header row into the shared static
 * list that the adapter is built with, and calls readData. readData posts the session token on a
 * background thread, parses the JSON into ItensOnboardingFriends rows, then adds them and a footer
 * to the adapter on the UI thread. A Follow or Following tap records that row's item and buttons,
 * and a FollowTask swaps the two buttons when the server answers 6000 or 6001. Lifecycle hooks
 * pair Appboy session open and close with slideup register and unregister, and request one slideup
 * refresh after a new session.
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
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Onboarding screen where the user connects with suggested users.
 * @see ActivityOnboardingIncentiveMaterial
 */

public class ActivityOnboardingFriendsMaterial extends ActivityBaseMaterial {

    /**
     * Caps how many parsed rows readData copies into its background result list; with 35 parsed
     * users the loop stops at 20, with 7 it stops at 7.
     */
    private final static int SEVER_SIDE_BATCH_SIZE = 20;
    /**
     * Static, so every instance of this screen shares it; initVariables points it at the list
     * given to the adapter, and getOnboardingData points it at a new parsed list from a background
     * thread.
     */
    private static ArrayList< ItensOnboardingFriends> array_itensOnboarding;
    private Context context;
    /**
     * Set in onStart when Appboy reports a new session and cleared in onResume after the refresh
     * request, so each new session triggers one slideup refresh.
     */
    private boolean mRefreshData = false;
    private ListView listAdapterOnboardingFriends;
    private ListAdapterOnboardingFriends adapter;
    private TysdoSession session;
    private LoginWithFacebook fbLogin;
    /**
     * Item and buttons of the most recent follow or unfollow tap; each tap overwrites them.
     */
    private ItensOnboardingFriends itemToFollow;
    /**
     * Marked as header in onCreate and placed first in the list the adapter was built with.
     */
    private ItensOnboardingFriends header;
    private TextView titleTV;
    private Toolbar toolbar;
    private View turnBtnInvisible;
    private Button turnBtnVisible;
    private Button btnPular;
    private LinearLayout loadingLayout;

    /**
     * Skips super, so pressing back neither finishes nor leaves this screen; the user moves on
     * through buttons such as skip, contacts and Facebook.
     */
    @Override
    public void onBackPressed() {
        // Do nothing!
    }

    @Override
    protected void onStart() {
        super.onStart();

        //initialize the Android SDK and try to open a new session
        boolean newSession = Appboy.getInstance(this).openSession(this);

        //GA
        Tracker easyTracker = EasyTracker.getInstance(this);
        easyTracker.set(Fields.SCREEN_NAME, "Screen: Onboarding Connect With Suggested Users");
        easyTracker.send(MapBuilder.createAppView().build());

        // Appboy
        if(newSession){
            // onStart runs before onResume, so the next onResume sees this flag.
            mRefreshData = true;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Closes the Appboy session opened in onStart, keeping open and close paired per start and
        // stop.
        Appboy.getInstance(this).closeSession(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        AppboySlideupManager.getInstance().registerSlideupManager(this);

        if(mRefreshData){
            Appboy.getInstance(this).requestSlideupRefresh();
            mRefreshData = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Undoes the registration made in onResume.
        AppboySlideupManager.getInstance().unregisterSlideupManager(this);
    }

    @Override
    protected void configureActionBar() {
        super.configureActionBar();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_onboarding_friends_material);

        //Toolbar
        toolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setIcon(getResources().getDrawable(R.drawable.fundo_maior));
        getSupportActionBar().setTitle(getResources().getString(R.string.titleActionbar));
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.actionbar_tutorial_material);
        //initViews
        initViews();
        //initVariables
        initVariables();
        //configViews
        configViews();

        // The init order matters: initViews fills btnPular and titleTV for configViews and this
        // line, and initVariables creates the header, list and adapter used just below.
        titleTV.setText(getResources().getString(R.string.titleActionbarFriends));

        header.setHeader(true);
        array_itensOnboarding.add(header);
        // Bound while the list holds only the header; readData adds the other rows later.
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
            @Override
            public void onClick(View v) {
                btnPularOnClick(v);
            }
        });
    }

    private void initVariables() {
        context = this;
        session = new TysdoSession(this);
        array_itensOnboarding = new ArrayList<>();
        // Receives the list holding the header; because the static field is later pointed at the
        // parsed list, parsed rows reach the adapter through add.
        adapter = new ListAdapterOnboardingFriends(this, R.layout.header_item_onboarding_friends, R.layout.item_onboarding_friends, R.layout.footer_item_onboarding_friends, array_itensOnboarding);
        header = new ItensOnboardingFriends();

        fbLogin = new LoginWithFacebook(this, new LoginWithFacebook.LoginWithFacebookListener() {

            @Override
            public void afterLoginSuccess() {
                // On login success, opens the same Facebook friends screen that onbtnFacebookClick
                // opens when a token is already stored.
                Intent intent = new Intent(ActivityOnboardingFriendsMaterial.this, ActivityOnboardingFriendsFacebookMaterial.class);
                // CLEAR_TOP clears any activities above an existing instance of the target in the
                // task.
                intent.addFlags(intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }

            @Override
            public void afterLoginError() {
                Toast.makeText(getApplicationContext(),getResources().getString(R.string.toast_Erro), Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void btnFollowOnClick(View view) {
        // The button's tag holds the row item, and the sibling Following button is found through
        // the parent RelativeLayout; false is passed as isFollowing.
        itemToFollow = (ItensOnboardingFriends) view.getTag();
        turnBtnInvisible = view;
        turnBtnVisible = (Button)((RelativeLayout)view.getParent()).findViewById(R.id.btnFollowing);
        showFollowTask(itemToFollow,false);
    }

    public void btnFollowingOnClick(View view) {
        // Mirror of btnFollowOnClick: on success hides Following and shows Follow, passing true as
        // isFollowing.
        itemToFollow = (ItensOnboardingFriends) view.getTag();
        turnBtnInvisible = view;
        turnBtnVisible = (Button)((RelativeLayout)view.getParent()).findViewById(R.id.btnFollow);
        showFollowTask(itemToFollow,true);
    }

    public void readData(){
        // When offline no request is made and loadingLayout stays visible.
        if (TysdoServices.isOnline(this) == true) {
            new AsyncTask<Void, Void, List<ItensOnboardingFriends>>() {
                @Override
                protected void onPreExecute() {
                }
                @Override
                protected List<ItensOnboardingFriends> doInBackground(Void... params) {
                    List<ItensOnboardingFriends> result = new ArrayList<>();
                    List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(1);
                    nameValuePair.add(new BasicNameValuePair("auth_token", session.getToken()));
                    // Blocks this background thread; TysdoServices.aux is read right after it
                    // returns and handed to the parser.
                    TysdoServices.postRequest(ConstantsTysdo.URL + "/users/recommended.json", nameValuePair);
                    getOnboardingData(TysdoServices.aux);
                    // Copies at most SEVER_SIDE_BATCH_SIZE parsed rows into result; for example 35
                    // rows give 20, 7 give 7, and an empty list gives none.
                    for (int i = 0; i < SEVER_SIDE_BATCH_SIZE && array_itensOnboarding.size() > 0
                            && i < array_itensOnboarding.size(); i++) {
                        result.add(array_itensOnboarding.get(i));
                    }
                    return result;
                }
                @Override
                protected void onPostExecute(List<ItensOnboardingFriends> result) {
                    try {
                        ItensOnboardingFriends footer = new ItensOnboardingFriends();
                        footer.setFooter(true);
                        // The footer is appended after all parsed users, so it is the last row
                        // added; the loop passes every parsed row, not only the batch in result.
                        array_itensOnboarding.add(footer);
                        for (ItensOnboardingFriends item : array_itensOnboarding) {
                            adapter.add(item);
                        }
                    } catch (Exception ex) {
                    }
                    // Runs whether or not the rows were added, since any exception above is caught
                    // and ignored.
                    loadingLayout.setVisibility(View.GONE);
                    super.onPostExecute(result);
                }
            }.execute();
        }
        else{
            TysdoServices.callInternetDialog(this);
        }
    }

    public  void getOnboardingData(String resposta){
        try {
            // A fresh list on each call, so a load never appends to earlier rows; on a
            // JSONException the rows parsed before the failing entry stay in it.
            array_itensOnboarding = new ArrayList<>();
            JSONObject obj = new JSONObject(resposta);
            JSONArray items = obj.getJSONArray("items");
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
                // Only the first picture's normal URL is used; with an empty array the item gets
                // no image.
                if (image.length() > 0) {
                    JSONObject image_object = image.getJSONObject(0);
                    String item_image_url = image_object.getString("normal");
                    newItem.setImage(item_image_url);
                }
                array_itensOnboarding.add(newItem);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void showFollowTask(ItensOnboardingFriends item, boolean isFollowing) {
        // Copied into finals because a later tap overwrites turnBtnInvisible and turnBtnVisible
        // while this task may still run.
        final View btnToHide = turnBtnInvisible;
        final Button btnToShow = turnBtnVisible;
        FollowTask task = new FollowTask(ActivityOnboardingFriendsMaterial.this, item.getUsername(), session.getToken(), isFollowing) {

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                // Codes 6000 and 6001 both count as success; any other code leaves the buttons
                // unchanged and shows a long error toast.
                switch (TysdoServices.onlyCode(result)) {
                    case 6000: // seguindo
                    case 6001: // deixou de seguir

                        // The buttons were captured when this task was started, so each task
                        // swaps the buttons of its own row.
                        btnToHide.setVisibility(View.INVISIBLE);
                        btnToShow.setVisibility(View.VISIBLE);
                        break;
                    default:
                        Toast.makeText(context, getResources().getString(R.string.toast_Erro), Toast.LENGTH_LONG).show();
                }
            }
        };
        task.execute();
    }

    public void btnPularOnClick(View view) {
        // Moves on to ActivityOnboardingIncentiveMaterial, also with CLEAR_TOP; follow requests
        // already sent are unaffected.
        Intent intent = new Intent(ActivityOnboardingFriendsMaterial.this, ActivityOnboardingIncentiveMaterial.class);
        intent.addFlags(intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    public void btnAgendaOnClick(View view) {
        // Opens ActivityOnboardingFriendsContactsMaterial with the same CLEAR_TOP flag.
        Intent intent = new Intent(ActivityOnboardingFriendsMaterial.this, ActivityOnboardingFriendsContactsMaterial.class);
        intent.addFlags(intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    public void onbtnFacebookClick(View view) {
        // A non-empty stored Facebook token skips login; an empty one starts loginWithFacebook,
        // whose success callback opens the same screen and whose failure shows a short error
        // toast.
        if (!session.getFbToken().equalsIgnoreCase("")) {
            Intent intent = new Intent(ActivityOnboardingFriendsMaterial.this, ActivityOnboardingFriendsFacebookMaterial.class);
            intent.addFlags(intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else {
            fbLogin.loginWithFacebook();
        }

    }

    public void onbtnFacebookClickLogged(View view) {

        // Same token check and targets as onbtnFacebookClick.
        if (!session.getFbToken().equalsIgnoreCase("")) {
            Intent intent = new Intent(ActivityOnboardingFriendsMaterial.this, ActivityOnboardingFriendsFacebookMaterial.class);
            intent.addFlags(intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else {
            fbLogin.loginWithFacebook();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * onSuccess takes no data; onFail carries an error string.
     */
    public interface OAuthAuthenticationListener {
        public abstract void onSuccess();

        public abstract void onFail(String error);
    }
}
