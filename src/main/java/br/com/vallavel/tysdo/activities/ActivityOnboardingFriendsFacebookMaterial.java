/*
 * Same screen as the action-bar version, built on a Toolbar: it lists the user's Facebook friends
 * who have accounts here, with follow, unfollow and invite actions. onCreate installs the Toolbar
 * as the support action bar, builds the views and adapter, then readData posts the session tokens
 * in the background and getOnboardingData parses the reply into the static list behind the
 * adapter. Follow clicks store their row and buttons in fields that showFollowTask copies before
 * running a FollowTask, whose success callback swaps the buttons and flips the row status. Back
 * press resets and reloads the TabMuralModificado feed when opened from the mural and a follow
 * succeeded.
 */
package br.com.vallavel.tysdo.activities;

import br.com.vallavel.tysdo.constants.ConstantsTysdo;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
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
import br.com.vallavel.tysdo.utils.AppLogUtil;

import com.appboy.Appboy;
import com.appboy.ui.slideups.AppboySlideupManager;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.listeners.OnInviteListener;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityOnboardingFriendsFacebookMaterial extends ActivityBaseMaterial {

    private ListAdapterOnboardingFriends adapter;
    private ListView listAdapterOnboardingFriends;
    /**
     * Static, so all instances share the field; each onCreate replaces it with a new list that is
     * also given to that instance's adapter, and parsing appends to whichever list it holds at
     * that time.
     */
    private static ArrayList<ItensOnboardingFriends> array_itensOnboarding;
    private Button btnPular, btnInvite;
    /**
     * Lets the anonymous follow callback show its error toast against this activity.
     */
    private Context context;
    private ProgressDialog progress;
    private TysdoSession session;
    private TextView titleTV, txtNoFriends;
    private LinearLayout llListContainer, loadingLayout;

    /**
     * These three hold the row of the latest follow click. showFollowTask copies the buttons, and
     * its callback hides the copy of turnBtnInvisible and shows the copy of turnBtnVisible.
     */
    private ItensOnboardingFriends itemToFollow;
    private View turnBtnInvisible;
    private Button turnBtnVisible;
    private SimpleFacebook mSimpleFacebook;
    /**
     * Only true when the intent carries the extra "isMural" set to true; read only on back press.
     */
    private boolean isMural = false;
    /**
     * Becomes true on the first successful follow or unfollow and stays true for the life of the
     * activity.
     */
    boolean hasFollowing = false;

    /**
     * Installed as the support action bar in onCreate; every getSupportActionBar call there
     * depends on that happening first.
     */
    private Toolbar toolbar;

    @Override
    protected void configureActionBar() {
        // All action bar setup for this version is in onCreate, after the Toolbar exists.
        super.configureActionBar();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // True only when a new Appboy session starts; onResume uses it through mRefreshData.
        boolean newSession = Appboy.getInstance(this).openSession(this);
        Tracker tracker = EasyTracker.getInstance(this);
        tracker.set(Fields.SCREEN_NAME, "Screen: Onboarding Connect with Facebook Contacts");
        tracker.send(MapBuilder.createAppView().build());

        if (newSession) {
            mRefreshData = true;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with the openSession in onStart.
        Appboy.getInstance(this).closeSession(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // onActivityResult runs before onResume, so it fetches the instance itself.
        mSimpleFacebook = SimpleFacebook.getInstance(this);
        // Slideups are registered only between onResume and onPause, so they show only while this
        // screen is in front.
        AppboySlideupManager.getInstance().registerSlideupManager(this);

        if (mRefreshData) {
            // Clearing the flag means each new session triggers one slideup refresh.
            Appboy.getInstance(this).requestSlideupRefresh();
            mRefreshData = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        AppboySlideupManager.getInstance().unregisterSlideupManager(this);
    }

    /**
     * Written in onStart and read and cleared in the next onResume.
     */
    private boolean mRefreshData = false;

    /**
     * Facebook
     */

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        mSimpleFacebook = SimpleFacebook.getInstance(this);
        // Forwards results so SimpleFacebook can complete its dialogs and call the invite
        // listener.
        mSimpleFacebook.onActivityResult(this, requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        Intent returnIntent = new Intent();

        // The caller always receives result code 123 on back press.
        setResult(123, returnIntent);

        if (isMural) {
            if (hasFollowing) {
                // Clearing entries and resetting offset to 0 before onScrollNext reloads the mural
                // from its first page, so new follows can show up there.
                TabMuralModificado.demoListAdapter.clearEntries();
                TabMuralModificado.offset = 0;
                TabMuralModificado.demoListAdapter.onScrollNext();
            }
        }

        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_onboarding_facebook_material);

        toolbar = (Toolbar) findViewById(R.id.app_bar);
        // Must come before the getSupportActionBar calls below, which use this Toolbar as the
        // action bar.
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        getSupportActionBar().setIcon(getResources().getDrawable(R.drawable.fundo_maior));
        getSupportActionBar().setTitle(getResources().getString(R.string.titleActionbar));
        // 16 = show custom view
        getSupportActionBar().setDisplayOptions(16);
        getSupportActionBar().setCustomView(R.layout.actionbar_tutorial_material);

        // Views must be found before initVariables and configViews use them, and the adapter must
        // exist before setAdapter below.
        initViews();
        initVariables();
        configViews();

        titleTV.setText(getResources().getString(R.string.titleActionbarFriendsFacebook));
        llListContainer.setBackgroundResource(R.drawable.bg_bluetotal);
        listAdapterOnboardingFriends.setAdapter(adapter);
        // Called after setAdapter, so rows parsed later appear in a list already attached to the
        // ListView.
        readData();

        if (getIntent().getExtras() != null) {
            // With no extras, isMural keeps its default false.
            isMural = getIntent().getExtras().getBoolean("isMural", false);
        }

        ///////desabilitando botão Pular
        btnPular.setVisibility(View.GONE);
    }

    private void initViews() {
        titleTV = (TextView) findViewById(R.id.mytext);
        llListContainer = (LinearLayout) findViewById(R.id.layOnboardingFacebook);
        listAdapterOnboardingFriends = (ListView) findViewById(R.id.listAdapterOnboardingFacebook);
        btnPular = (Button) findViewById(R.id.btnPular);
        btnInvite = (Button) findViewById(R.id.btn_invite);
        loadingLayout = (LinearLayout) findViewById(R.id.loadingLayout);
        txtNoFriends = (TextView) findViewById(R.id.txt_no_friends);
    }

    private void initVariables() {
        context = this;
        session = new TysdoSession(this);

        // This same list backs the adapter, so rows appear by appending here and calling
        // notifyDataSetChanged.
        array_itensOnboarding = new ArrayList<ItensOnboardingFriends>();
        adapter = new ListAdapterOnboardingFriends(this
                , R.layout.header_item_onboarding_friends
                , R.layout.item_onboarding_friends_facebook
                , R.layout.footer_item_onboarding_friends
                , array_itensOnboarding);
    }

    private void configViews() {
        btnInvite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a completed invite produces a toast; fail and exception are logged and
                // cancel is ignored.
                OnInviteListener onInviteListener = new OnInviteListener() {
                    @Override
                    public void onFail(String reason) {
                        AppLogUtil.w("OnboardingFacebook", reason);
                    }

                    @Override
                    public void onException(Throwable throwable) {
                        AppLogUtil.w("OnboardingFacebook", "Bad thing happened", throwable);
                    }

                    @Override
                    public void onComplete(List<String> invitedFriends, String requestId) {
                        String message = getResources().getString(R.string.messageInvite);
                        // "{x}" in the message is replaced by the invite count, so 2 invited
                        // friends shows "2".
                        message = message.replace("{x}",String.valueOf(invitedFriends.size()));
                        toast(message);
                    }

                    @Override
                    public void onCancel() {

                    }
                };

                // Uses the instance set in onResume, which always runs before a click can happen.
                mSimpleFacebook.invite("I invite you to use this app", onInviteListener, null);
            }
        });
    }

    private void toast(String text) {
        int duration = Toast.LENGTH_SHORT;
        Toast.makeText(getApplicationContext(), text, duration).show();
    }

    public void btnFollowOnClick(View v) {
        // The row item comes from the button's tag, and the partner "following" button is looked
        // up through their common RelativeLayout parent.
        itemToFollow = (ItensOnboardingFriends) v.getTag();
        turnBtnInvisible = v;
        turnBtnVisible = (Button) ((RelativeLayout) v.getParent()).findViewById(R.id.btnFollowing);

        // false means follow; btnFollowingOnClick passes true to unfollow.
        showFollowTask(itemToFollow, false);
    }

    public void btnFollowingOnClick(View v) {
        itemToFollow = (ItensOnboardingFriends) v.getTag();
        turnBtnInvisible = v;
        turnBtnVisible = (Button) ((RelativeLayout) v.getParent()).findViewById(R.id.btnFollow);

        showFollowTask(itemToFollow, true);
    }

    public void readData() {
        if (TysdoServices.isOnline(this)) {
            // The request runs in doInBackground off the UI thread; onPostExecute does the parsing
            // and view changes on the UI thread.
            AsyncTask<Void, Void, List<ItensOnboardingFriends>> tarefa = new AsyncTask<Void, Void, List<ItensOnboardingFriends>>() {

                private String resposta;

                @Override
                protected void onPreExecute() {
                }

                @Override
                protected List<ItensOnboardingFriends> doInBackground(Void... arg0) {

                    List<ItensOnboardingFriends> result = new ArrayList<ItensOnboardingFriends>();
                    String url = ConstantsTysdo.URL + "/friendships/{username}/facebook_friends.json";
                    // For username "x" the URL ends in "/friendships/x/facebook_friends.json".
                    url = url.replace("{username}", session.getUsername());
                    List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(2);
                    nameValuePair.add(new BasicNameValuePair("auth_token", session.getToken()));
                    nameValuePair.add(new BasicNameValuePair("facebook_token", session.getFbToken()));

                    // The body comes back through the static TysdoServices.aux instead of a return
                    // value.
                    TysdoServices.postRequest(url, nameValuePair);

                    // Keeps TysdoServices.aux, read right after postRequest returns. It is parsed
                    // in onPostExecute.
                    resposta = TysdoServices.aux;

                    // Items are added straight to array_itensOnboarding. This list stays empty
                    // and onPostExecute does not read it.
                    return result;
                }


                @Override
                protected void onPostExecute(List<ItensOnboardingFriends> itens) {

                    // Appends parsed rows to array_itensOnboarding; notifyDataSetChanged then
                    // redraws the list.
                    getOnboardingData(resposta);
                    adapter.notifyDataSetChanged();

                    // The empty-state text shows only when the adapter has no rows after parsing.
                    if (adapter.getCount() == 0) {
                        txtNoFriends.setVisibility(View.VISIBLE);
                    }

                    // The loading layout hides in every case once the reply is handled.
                    loadingLayout.setVisibility(View.GONE);

                    super.onPostExecute(itens);
                }
            };

            tarefa.execute();
        } else {
            TysdoServices.callInternetDialog(this);
        }
    }

    public void getOnboardingData(String resposta) {


        try {
            // Expects an object with an "items" array; a missing key or wrong type throws
            // JSONException.
            JSONObject obj_top = new JSONObject(resposta);
            JSONArray obj_array_contact = obj_top.getJSONArray("items");

            for (int i = 0; i < obj_array_contact.length(); i++) {
                ItensOnboardingFriends newItem = new ItensOnboardingFriends();
                JSONObject item_obj = obj_array_contact.getJSONObject(i);
                // An entry such as
                // {"is_following":false,"username":"x","facebook":{"name":"N","picture":"P"}}
                // yields a row for "x" with STATUS_FOLLOW.
                boolean isFollowing = item_obj.getBoolean("is_following");
                String usernameTysdo = item_obj.getString("username");


                newItem.setByContacts(true);
                newItem.setUsernameTysdo(usernameTysdo);
                // The status picks the button the row starts with: follow or following.
                if (isFollowing == true) {
                    newItem.setStatus(ConstantsJSONOnboardingFriends.STATUS_FOLLOWING);
                } else {
                    newItem.setStatus(ConstantsJSONOnboardingFriends.STATUS_FOLLOW);
                }

                JSONObject item_contact = item_obj.getJSONObject("facebook");
                newItem.setUsername(item_contact.getString("name"));
                newItem.setImage(item_contact.getString("picture"));
                // Each row ends with byFacebook true and byContacts false.
                newItem.setByFacebook(true);
                newItem.setByContacts(false);

                array_itensOnboarding.add(newItem);
            }
        } catch (JSONException e) {
            // Parsing stops at the first bad entry, but earlier rows stay in the list.
            e.printStackTrace();
        }
    }


    private void showFollowTask(final ItensOnboardingFriends item, boolean hasFollowed) {
        // Final copies keep this task tied to the clicked row's buttons even if another click
        // overwrites the fields before the reply arrives.
        final View btnInvisible = turnBtnInvisible;
        final Button btnVisible = turnBtnVisible;

        FollowTask follow = new FollowTask(this, item.getUsernameTysdo(), session.getToken(), hasFollowed) {
            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                // 6000 and 6001 are the only success codes; anything else shows the error toast
                // and changes nothing.
                switch (TysdoServices.onlyCode(result)) {

                    case 6000:
                    case 6001:

                        // The swap is done on the views directly and the status is flipped, so
                        // STATUS_FOLLOWING becomes STATUS_FOLLOW and the other way round; this
                        // version makes no adapter call here.
                        btnInvisible.setVisibility(View.INVISIBLE);
                        btnVisible.setVisibility(View.VISIBLE);
                        item.setStatus
                                (item.getStatus() == ConstantsJSONOnboardingFriends.STATUS_FOLLOWING ? ConstantsJSONOnboardingFriends.STATUS_FOLLOW
                                        : ConstantsJSONOnboardingFriends.STATUS_FOLLOWING);

                        hasFollowing = true;

                        break;

                    default:
                        // ERRO
                        Toast.makeText(context, getResources().getString(R.string.toast_Erro), Toast.LENGTH_LONG).show();
                        break;
                }
            }
        };
        follow.execute();
    }

    public void btnPularOnClick(View v) {
        // The skip button is hidden in onCreate; this handler only shows a "Pular" toast.
        Toast.makeText(this, "Pular", Toast.LENGTH_LONG).show();
    }

}
