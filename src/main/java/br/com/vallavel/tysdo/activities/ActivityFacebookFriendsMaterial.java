/*
 * Shows users returned by the friends task for the signed-in account and lets the user search
 * them, follow or unfollow each one, follow all, and send Facebook invites. Each server response
 * is parsed by getData into originalValues, which is merged by case-insensitive username. A new
 * CustomAdapter built from a copy of that list is then set on the list view. The adapter asks for
 * the next page of LIMIT rows when its last row is drawn and fewer rows are loaded than the
 * server's count, reusing the shared query so later pages keep the same filter. Search-box edits
 * go through a counter and a delayed handler so that only the last pending edit starts a search.
 */
package br.com.vallavel.tysdo.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.vallavel.tysdo.R;
import br.com.vallavel.tysdo.TysdoServices;
import br.com.vallavel.tysdo.TysdoSession;
import br.com.vallavel.tysdo.itens.ItensFriends;
import br.com.vallavel.tysdo.tasks.FacebookFriendsTask;
import br.com.vallavel.tysdo.tasks.FollowAllTask;
import br.com.vallavel.tysdo.tasks.FollowTask;
import br.com.vallavel.tysdo.utils.AppLogUtil;
import br.com.vallavel.tysdo.utils.Utils;

import com.appboy.Appboy;
import com.appboy.ui.slideups.AppboySlideupManager;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.vallavel.framework.utils.ImageUtil;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.listeners.OnInviteListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({"DefaultLocale", "InflateParams"})
public class ActivityFacebookFriendsMaterial extends ActivityBaseMaterial {

    // Page size, kept as a String because the tasks take every request parameter as text; it is
    // the limit for the first load, for searches and for each page the adapter fetches.
    public static final String LIMIT = "50";
    private CustomAdapter adapter;
    private RelativeLayout btnClose;
    private RelativeLayout btnInvite;
    private RelativeLayout btnSearch;
    private RelativeLayout edtContainer;
    private Handler handlerFriends;
    private LinearLayout loadingLayout;
    private SimpleFacebook mSimpleFacebook;
    // Merged list of every row parsed so far by the activity-level getData, keyed by username;
    // adapters are built from copies of it, and updateList may append later pages to it.
    private ArrayList<ItensFriends> originalValues;
    private ListView playersListView;
    private EditText searchBox;
    private TysdoSession session;
    private Toolbar toolbar;
    protected TextView titleTV;
    // Total row count from the last response's "count" field; it is reset to 0 before each parse,
    // so a response without it leaves 0 and the adapter never paginates.
    private int count = 0;
    // Search term with spaces already encoded as %20, or empty for no filter; paginateList reads
    // it too, so every page of a result set uses the filter that started it.
    private String query = "";
    // Number of text edits whose delayed message has not yet been handled; the search runs only
    // when it drops back to 0.
    private int mauricio_count = 0;
    // Set in onStart when Appboy opens a new session, and cleared in onResume after one slide-up
    // refresh, so the refresh happens at most once per new session.
    private boolean mRefreshData = false;

    /*
     * Lifecycle Activity
     */

    @Override
    public void onStop() {
        super.onStop();
        Appboy.getInstance(this).closeSession(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // openSession returns true only when a new session started, which is what arms the
        // slide-up refresh for onResume.
        boolean newSession = Appboy.getInstance(this).openSession(this);
        Tracker easyTracker = EasyTracker.getInstance(this);
        easyTracker.set("&cd", "Screen: Facebook Search");
        easyTracker.send(MapBuilder.createAppView().build());
        if(newSession) {
            mRefreshData = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The instance is fetched again on every resume because the invite button and
        // onActivityResult both use it and it is bound to this activity.
        mSimpleFacebook = SimpleFacebook.getInstance(this);
        // Registration here pairs with unregistration in onPause, so slide-ups are shown only
        // while the screen is in the foreground.
        AppboySlideupManager.getInstance().registerSlideupManager(this);
        if(mRefreshData) {
            Appboy.getInstance(this).requestSlideupRefresh();
            mRefreshData = false;
        }
    }
    
    @Override
    public void onPause() {
        super.onPause();
        AppboySlideupManager.getInstance().unregisterSlideupManager(this);
    }

    protected void configureActionBar() {
        super.configureActionBar();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // onActivityResult can arrive before onResume, so the instance is fetched here as well
        // before the login or invite result is forwarded to it.
        mSimpleFacebook = SimpleFacebook.getInstance(this);
        mSimpleFacebook.onActivityResult(this, requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @SuppressWarnings("deprecation")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_facebook_friends_material);

        toolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true); 
        getSupportActionBar().setHomeButtonEnabled(true); 
        getSupportActionBar().setIcon(getResources().getDrawable(R.drawable.fundo));
        
        getSupportActionBar().setDisplayOptions(android.app.ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.actionbar_title_facebook_material);
        
        Appboy.getInstance(this).logCustomEvent("FacebookSearch");
        // The order matters: configureViews attaches listeners to the views found by initViews,
        // and it uses the handler and session created by initVariables.
        initViews();
        initVariables();
        configureViews();
        // The first load uses the empty query, so it lists rows without any filter from offset 0;
        // when offline only the dialog is shown and the list stays empty.
        if (TysdoServices.isOnline(getApplicationContext())) {
            showFacebookFriendsTask(searchBox, session.getToken(), session.getFbToken(), session.getUsername(), LIMIT, "0", query);
        } else {
            TysdoServices.callInternetDialog(this);
        }
        titleTV.setText(getResources().getString(R.string.btnBuscarFacebook));
    }

    protected void initViews() {
        titleTV = (TextView) findViewById(R.id.mytext);
        searchBox = (EditText) findViewById(R.id.searchBox);
        playersListView = (ListView) findViewById(android.R.id.list);
        btnInvite = (RelativeLayout) findViewById(R.id.btnInvite);
        btnSearch = (RelativeLayout) findViewById(R.id.btnSearch);
        btnClose = (RelativeLayout) findViewById(R.id.btnClose);
        edtContainer = (RelativeLayout) findViewById(R.id.edtSearchContainer);
        loadingLayout = (LinearLayout) findViewById(R.id.loadingLayout);
    }

    protected void initVariables() {
        session = new TysdoSession(this);
        originalValues = new ArrayList<ItensFriends>();
        // Edits are debounced. afterTextChanged increments the counter and posts a message delayed
        // by 500 ms. Each message decrements the counter here, so typing "abc" quickly queues
        // three messages, and only the third, arriving with the counter at 0, runs searchUsers.
        this.handlerFriends = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                mauricio_count--;
                if (mauricio_count == 0) {
                    searchUsers();
                }
            }

        };
    }

    public void searchUsers() {
        // textLength is taken before encoding, so the three-character minimum applies to what the
        // user typed, not to the %20-expanded form.
        String encodedQuery = searchBox.getText().toString();
        String text = searchBox.getText().toString();
        int textLength = encodedQuery.length();
        
        // Each space becomes %20 and every other character is copied unchanged; for example "ana
        // b" becomes "ana%20b".
        if(text.toString().contains(" ")){
            encodedQuery = "";
            for(int x=0;x<text.length();x++){
                if(text.charAt(x) == ' ')
                    encodedQuery= encodedQuery + "%20";
                else   
                    encodedQuery= encodedQuery + text.charAt(x);
            }
        }
        
        // Terms of one or two characters clear the filter; for example "ab" searches with "",
        // while "abc" searches with "abc".
        if (textLength > 2) {
            query = encodedQuery;
        } else
            query = "";
        // Previous results are dropped so that the new response is not merged into rows from the
        // old query.
        originalValues.clear();
        adapter = new CustomAdapter(this, originalValues, count);
        if (TysdoServices.isOnline(this)) {
            showFacebookFriendsTask(searchBox, session.getToken(), session.getFbToken(), session.getUsername(), LIMIT, "0", query);
        } else {
            TysdoServices.callInternetDialog(this);
        }
    }

    protected void configureViews() {

        // Tapping search swaps the toolbar title for the search field, and btnClose below swaps
        // them back; the current text and its results stay as they are.
        btnSearch.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                btnSearch.setVisibility(View.GONE);
                edtContainer.setVisibility(View.VISIBLE);
                titleTV.setVisibility(View.GONE);
            }

        });

        btnClose.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                edtContainer.setVisibility(View.GONE);
                btnSearch.setVisibility(View.VISIBLE);
                titleTV.setVisibility(View.VISIBLE);
            }

        });

        btnInvite.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Only onComplete gives feedback to the user; failures and exceptions are only
                // logged and cancel does nothing.
                OnInviteListener onInviteListener = new OnInviteListener() {

                    @Override
                    public void onException(Throwable throwable) {
                        AppLogUtil.w("fbinvite", "Bad thing happened", throwable);
                    }

                    @Override
                    public void onFail(String reason) {
                        AppLogUtil.w("fbinvite", reason);
                    }

                    @Override
                    public void onCancel() {
                        
                    }

                    @Override
                    public void onComplete(List<String> invitedFriends, String requestId) {
                        String message = getResources().getString(R.string.messageInvite);
                        // The "{x}" placeholder in the resource is replaced by the number of
                        // invited friends, so inviting 3 people shows the message with 3.
                        message = message.replace("{x}", String.valueOf(invitedFriends.size()));
                        toast(message);
                    }

                };
                mSimpleFacebook.invite("I invite you to use this app", onInviteListener, null);
            }

        });

        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The increment must happen before the post so that the counter is already above
                // zero when the matching message is handled.
                mauricio_count++;
                handlerFriends.postDelayed(null, 500);
            }

        });
    }

    // Upsert by case-insensitive username: the first match is replaced in place and keeps its
    // position, otherwise the item is appended. For example, with "Ana" already in temp, a new
    // "ana" replaces it. The scan is linear, so a page costs up to items × list size comparisons.
    private void verifyList(List<ItensFriends> temp, ItensFriends newItem) {
        boolean y = false;
        int x = 0;
        for (int j = 0; j < temp.size(); j++) {
            if (temp.get(j).username.equalsIgnoreCase(newItem.username)) {
                x = j;
                y = true;
                break;
            }
        }

        if (y)
            temp.set(x, newItem);
        else
            temp.add(newItem);
    }

    // Looked up only once per inflated row; the holder is stored as the view's tag so that
    // recycled rows skip findViewById.
    private void initViewHolderViews(ViewHolder holder, View convertView) {
        holder.progressUser = (ProgressBar) convertView.findViewById(R.id.progressUserPhoto);
        holder.imgPhotos = (ImageView) convertView.findViewById(R.id.img_amigo_photo);
        holder.rowLayout = (LinearLayout) convertView.findViewById(R.id.layout_1);
        holder.tvUsername = (TextView) convertView.findViewById(R.id.txt_friend_username);
        holder.tvName = (TextView) convertView.findViewById(R.id.txt_friend_name);
        holder.btnFollow = (Button) convertView.findViewById(R.id.btn_follow_facebookList);
    }

    // Listeners are attached again on every bind, so a recycled row always acts on the item it
    // currently shows, which is captured here as final.
    private void configureViewHolderViews(View convertView, int position, final ViewHolder holder, final ItensFriends itens) {
        holder.imgPhotos.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                Intent intent = new Intent(ActivityFacebookFriendsMaterial.this, TabPerfilMaterial.class);
                intent.putExtra("username", itens.username);
                startActivity(intent);
            }
        });

        holder.rowLayout.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                Intent intent = new Intent(ActivityFacebookFriendsMaterial.this, TabPerfilMaterial.class);
                intent.putExtra("username", itens.username);
                startActivity(intent);
            }
        });

        holder.btnFollow.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // The button's own state is passed in, so the task receives the current following
                // flag of the row being tapped.
                if (TysdoServices.isOnline(getApplicationContext())) {
                    showFollowTask(holder.btnFollow, itens, itens.username, session.getToken(), itens.following);
                } else {
                    TysdoServices.callInternetDialog(ActivityFacebookFriendsMaterial.this);
                }
            }

        });
    }

    @SuppressWarnings("deprecation")
    public void defineLayout(View convertView, int position, ViewHolder holder) {
        // The guard keeps getItem from being called on an empty list.
        if (adapter.getCount() > 0) {
            ItensFriends itens = adapter.getItem(position);

            if (itens != null) {
                configureViewHolderViews(convertView, position, holder, itens);
                
                // The circular photo is loaded with photo_normal and photo_small, and the row's
                // progress bar is passed in for the image utility to manage while the image loads.
                ImageUtil.loadUrlCircularImage(
                        ActivityFacebookFriendsMaterial.this,
                        itens.photo_normal, 
                        itens.photo_small, 
                        "640", 
                        holder.imgPhotos, 
                        holder.progressUser);
                
                // Usernames are cut to a length taken from an integer resource and shown with an
                // "@" prefix.
                String auxString = Utils.shortString(String.valueOf(itens.username), getResources().getInteger(R.integer.username_size_facebook_friends));
                holder.tvUsername.setText("@" + auxString);

                // A null name becomes the text "null" through String.valueOf, and a JSON value
                // that reads "null" looks the same; both are shown as an empty name.
                auxString = Utils.shortString((String.valueOf(itens.nome).equalsIgnoreCase("null") ? "" : String.valueOf(itens.nome)), getResources().getInteger(R.integer.name_size_facebook_friends));
                holder.tvName.setText(auxString);
                
                // The button's look and label follow the item's following flag, so a recycled row
                // never keeps the state of the item it showed before.
                holder.btnFollow.setBackgroundDrawable((itens.following ? getResources().getDrawable(R.drawable.botao_seguindo) : getResources().getDrawable(R.drawable.botao_seguir)));
                holder.btnFollow.setText((itens.following ? getResources().getString(R.string.btnSeguindo) : getResources().getString(R.string.btnSeguir)));
            }
        }
    }

    // Expects an object with an "items" array whose entries hold username, is_following and a
    // facebook object with name and picture. Each entry is merged into originalValues the same way
    // verifyList merges into a list.
    public void getData(String resposta) {
        try {
            JSONObject obj = new JSONObject(resposta);
            JSONArray items = obj.getJSONArray("items");
            for (int i = 0; i < items.length(); i++) {

                ItensFriends newItem = new ItensFriends();
                JSONObject item_obj = items.getJSONObject(i);
                newItem.username = item_obj.getString("username");
                newItem.following = item_obj.getBoolean("is_following");
                JSONObject facebook = item_obj.getJSONObject("facebook");
                newItem.nome = facebook.getString("name");
                newItem.photo_normal = facebook.getString("picture");

                int x = 0;
                boolean y = false;

                for (int j = 0; j < originalValues.size(); j++) {
                    if (originalValues.get(j).username.equalsIgnoreCase(newItem.username)) {
                        x = j;
                        y = true;
                        break;
                    }
                }

                if (y)
                    originalValues.set(x, newItem);
                else
                    originalValues.add(newItem);

            }
        } catch (JSONException e) {
            // A malformed entry or a missing key stops the parse there; entries merged before it
            // stay in originalValues.
            e.printStackTrace();
        }
    }

    public void onBtnFollowAllClick(View v) {
        if (TysdoServices.isOnline(getApplicationContext())) {
            showFollowAllTask(session.getFbToken(), session.getToken(), session.getUsername());
        } else {
            TysdoServices.callInternetDialog(this);
        }
    }

    private void toast(String message) {
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }

    // Runs the friends request; on completion it hides the loading view, merges the rows, and
    // replaces the adapter with one built from a snapshot of originalValues and the server's total
    // count.
    private void showFacebookFriendsTask(EditText searchBox2, String auth_token, String fb_auth_token, String username, String limit, String offset, String query) {
        FacebookFriendsTask task = new FacebookFriendsTask(this, auth_token, fb_auth_token, username, limit, offset, query) {
            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);

                Utils.LongLog("FB", result);
                
                loadingLayout.setVisibility(View.GONE);
                getData(result);
                // The adapter gets a copy, so later clears of originalValues in searchUsers do not
                // empty the list that is on screen.
                ArrayList<ItensFriends> searchResults = new ArrayList<ItensFriends>(originalValues);

                count = 0;
                try {
                    JSONObject jObj = new JSONObject(result);
                    count = jObj.getInt("count");
                } catch (JSONException e3) {
                    e3.printStackTrace();
                }
                adapter = new CustomAdapter(ActivityFacebookFriendsMaterial.this, searchResults, count);
                playersListView.setAdapter(adapter);
            }
        };

        task.execute();
    }

    // Follow-all returns a list in the same shape as the friends response, so it goes through the
    // same merge, and following flags that changed overwrite the matching rows by username.
    private void showFollowAllTask(String facebook_token, String auth_token, String username) {
        FollowAllTask task = new FollowAllTask(this, facebook_token, auth_token, username) {

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);

                getData(result);

                count = 0;
                try {
                    JSONObject jObj = new JSONObject(result);
                    count = jObj.getInt("count");
                } catch (JSONException e3) {
                    e3.printStackTrace();
                }

                // The adapter gets its own copy of originalValues.
                adapter = new CustomAdapter(ActivityFacebookFriendsMaterial.this, new ArrayList<ItensFriends>(originalValues), count);
                playersListView.setAdapter(adapter);
            }

        };

        task.execute();
    }

    // Follow and unfollow share one task; the result code decides the button's final state, and
    // itens.following is changed only on success, so the row stays right after it is rebound.
    private void showFollowTask(final Button btnFollow, final ItensFriends itens, String userName, String auth_token, boolean isFollowing) {
        FollowTask task = new FollowTask(this, userName, auth_token, isFollowing) {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Shows the item's current state and disables the button until the request ends,
                // so repeated taps cannot start overlapping requests for the same row.
                btnFollow.setBackgroundDrawable((itens.following ? getResources().getDrawable(R.drawable.botao_seguindo) : getResources().getDrawable(R.drawable.botao_seguir)));
                btnFollow.setText((itens.following ? getResources().getString(R.string.btnSeguindo) : getResources().getString(R.string.btnSeguir)));
                btnFollow.setEnabled(false);
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                btnFollow.setEnabled(true);
                
                // Each code in the cases below has its own handling. 6000 and 6001 set the new
                // state. The other listed codes show the message resource for that code and
                // restore the label from the unchanged flag. Any other code leaves the button as
                // it is.
                int codeStatus = TysdoServices.onlyCode(result);

                switch (codeStatus) {
                    case 0:
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.followError), Toast.LENGTH_SHORT).show();
                        btnFollow.setText((itens.following ? getResources().getString(R.string.btnSeguindo) : getResources().getString(R.string.btnSeguir)));
                        btnFollow.setBackgroundDrawable((itens.following ? getResources().getDrawable(R.drawable.botao_seguindo) : getResources().getDrawable(R.drawable.botao_seguir)));
                        break;

                    case 2002:
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.followUserBlocked), Toast.LENGTH_SHORT).show();
                        btnFollow.setText((itens.following ? getResources().getString(R.string.btnSeguindo) : getResources().getString(R.string.btnSeguir)));
                        btnFollow.setBackgroundDrawable((itens.following ? getResources().getDrawable(R.drawable.botao_seguindo) : getResources().getDrawable(R.drawable.botao_seguir)));
                        break;

                    case 2004:
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.followBlank), Toast.LENGTH_SHORT).show();
                        btnFollow.setText((itens.following ? getResources().getString(R.string.btnSeguindo) : getResources().getString(R.string.btnSeguir)));
                        btnFollow.setBackgroundDrawable((itens.following ? getResources().getDrawable(R.drawable.botao_seguindo) : getResources().getDrawable(R.drawable.botao_seguir)));
                        break;

                    case 6000:
                        btnFollow.setText(getResources().getString(R.string.btnSeguindo));
                        btnFollow.setBackgroundDrawable(getResources().getDrawable(R.drawable.botao_seguindo));
                        itens.following = true;
                        break;

                    case 6001:
                        btnFollow.setText(getResources().getString(R.string.btnSeguir));
                        btnFollow.setBackgroundDrawable(getResources().getDrawable(R.drawable.botao_seguir));
                        itens.following = false;
                        break;

                    case 6002:
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.followYourself), Toast.LENGTH_SHORT).show();
                        btnFollow.setText((itens.following ? getResources().getString(R.string.btnSeguindo) : getResources().getString(R.string.btnSeguir)));
                        btnFollow.setBackgroundDrawable((itens.following ? getResources().getDrawable(R.drawable.botao_seguindo) : getResources().getDrawable(R.drawable.botao_seguir)));
                        break;

                    case 2015:
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.followNaoLogado), Toast.LENGTH_SHORT).show();
                        btnFollow.setText((itens.following ? getResources().getString(R.string.btnSeguindo) : getResources().getString(R.string.btnSeguir)));
                        btnFollow.setBackgroundDrawable((itens.following ? getResources().getDrawable(R.drawable.botao_seguindo) : getResources().getDrawable(R.drawable.botao_seguir)));
                        break;
                }
            }

        };

        task.execute();
    }

    // Holds a row's child views so that getView can reuse them from the row's tag.
    private static class ViewHolder {
        Button btnFollow;
        ImageView imgPhotos;
        ProgressBar progressUser;
        TextView tvName;
        TextView tvUsername;
        LinearLayout rowLayout;
    }

    // List adapter with lazy paging: friends holds the rows shown, totalListItems is the number
    // loaded so far, count is the server's total, and loading blocks a second page request while
    // one is in flight.
    private class CustomAdapter extends BaseAdapter {
        /**
         * Buffer for a fetched page; its getData fills it, updateList drains it.
         */
        private List<ItensFriends> temp;
        private List<ItensFriends> friends;
        /**
         * The adapter keeps its own session so that paginateList can read the same tokens and
         * username the first request used.
         */
        private TysdoSession session;
        private int count;
        private int totalListItems;
        private boolean loading;


        public CustomAdapter(Context context, ArrayList<ItensFriends> items, int count) {
            
            friends = items;
            // Taken once here and updated only by updateList, so it tells how far paging has gone,
            // not how many rows an outside caller may have added.
            totalListItems = items.size();
            this.count = count;
            session = new TysdoSession(context);
        }

        /**
         * Reuses convertView and its holder when Android passes one back, and inflates a new row
         * only when none is given.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = ((LayoutInflater) ActivityFacebookFriendsMaterial.this.getSystemService("layout_inflater")).inflate(R.layout.item_search_facebook, null);
                
                holder = new ViewHolder();
                initViewHolderViews(holder, convertView);
                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            defineLayout(convertView, position, holder);
            
            // Drawing the last loaded row triggers the next page. For example, with count 120 and
            // 50 rows loaded, position 49 requests offset 50; with 100 loaded, position 99
            // requests offset 100; with 120 loaded, the check fails and no more requests are made.
            if ((position + 1) == this.totalListItems && this.totalListItems < count && !this.loading) {
                paginateList();
            }
            
            return convertView;
        }
        
        /**
         * The offset is the number of rows already loaded, and the limit is LIMIT, so pages follow
         * one another with no gap and no overlap as long as the server order does not change.
         */
        private void paginateList() {
            FacebookFriendsTask task = new FacebookFriendsTask(ActivityFacebookFriendsMaterial.this, session.getToken(), session.getFbToken(), session.getUsername(), LIMIT, String.valueOf(this.totalListItems), query) {
                
                @Override
                protected void onPostExecute(String result) {
                    super.onPostExecute(result);
                    // loading is cleared before the merge and update, so the next visit to the
                    // last row may start the following page.
                    CustomAdapter.this.loading = false;
                    // This calls the adapter's own getData, which fills temp; the activity's
                    // method with the same name would merge into originalValues instead.
                    CustomAdapter.this.getData(result);
                    CustomAdapter.this.updateList();
                    new ArrayList<ItensFriends>(originalValues);
                }
            };

            // Set before execute so that the getView calls which happen while the request is
            // running cannot start the same page twice.
            this.loading = true;
            task.execute();
        }
        
        /**
         * Must run only after getData has filled temp for the page that just arrived.
         */
        private void updateList() {
            // New rows go in at the adapter's old size, which is the end of friends. They are
            // also appended to originalValues when this adapter is current and keeps its own copy.
            int count = this.totalListItems;
            for (ItensFriends friend : temp) {
                this.friends.add(count, friend);
                if (adapter == this && originalValues != this.friends) {
                    originalValues.add(friend);
                }
                count++;
            }
            // the loaded page has been appended; keep it from being added again with the next page
            temp.clear();
            // Moving totalListItems to the new size shifts the trigger row in getView to the new
            // last row.
            this.totalListItems = this.friends.size();
            this.notifyDataSetChanged();
        }

        /**
         * Parses a page into temp, which is created on first use; duplicates by username within
         * the page are merged through verifyList, not against rows already in friends.
         */
        public void getData(String resposta) {
            
            if (this.temp == null) {
                this.temp = new ArrayList<ItensFriends>();
            }
            
            try {
                JSONObject obj = new JSONObject(resposta);
                JSONArray items = obj.getJSONArray("items");
                for (int i = 0; i < items.length(); i++) {

                    ItensFriends newItem = new ItensFriends();
                    JSONObject item_obj = items.getJSONObject(i);
                    newItem.username = item_obj.getString("username");
                    newItem.following = item_obj.getBoolean("is_following");
                    JSONObject facebook = item_obj.getJSONObject("facebook");
                    newItem.nome = facebook.getString("name");
                    newItem.photo_normal = facebook.getString("picture");

                    verifyList(this.temp, newItem);

                }
            } catch (JSONException e) {
                // As in the activity's parser, a bad entry ends the page early and keeps the
                // entries parsed before it.
                e.printStackTrace();
            }
        }

        @Override
        public int getCount() {
            return friends.size();
        }

        @Override
        public ItensFriends getItem(int position) {
            return friends.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }
    }
}
