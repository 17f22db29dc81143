/*
 * Shows, in an infinite-scroll list, the followers of the user named by the "username" argument,
 * loading them in pages of 20 and letting the viewer follow or unfollow each one from its row.
 * initVariables builds the adapter with a listener, and onActivityCreated calls
 * adapter.onScrollNext() to request the first page. Each page request POSTs in an AsyncTask;
 * getData parses the reply into the static originalValues buffer and advances offSet, and the task
 * copies that buffer into the adapter and empties it. Rows are bound through
 * getInfiniteScrollListView, defineLayout and configureViewHolderViews; the follow button runs
 * showFollowTask, which updates the row's item when the server confirms. Appboy sessions and
 * slideups are opened and closed in the start/stop and resume/pause callbacks.
 */
package br.com.vallavel.tysdo.fragments;

import br.com.vallavel.tysdo.constants.ConstantsTysdo;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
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
import br.com.vallavel.tysdo.activities.TabPerfilMaterial;
import br.com.vallavel.tysdo.itens.ItensFriends;
import br.com.vallavel.tysdo.listadapters.ListAdapterFriends;
import br.com.vallavel.tysdo.tasks.FollowTask;
import br.com.vallavel.tysdo.utils.AppLogUtil;
import br.com.vallavel.tysdo.utils.Utils;

import ca.weixiao.widget.InfiniteScrollListView;

import com.appboy.Appboy;
import com.appboy.ui.slideups.AppboySlideupManager;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.google.android.gms.analytics.HitBuilders;
import com.vallavel.framework.utils.ImageUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshLayout;

@SuppressLint("InflateParams")
public class Followers extends Fragment {

    /**
     * List found by R.id.listMarket in the inflated layout; onCreateView gives it its loading
     * mode, loading view and adapter.
     */
    private InfiniteScrollListView playersListView;
    /**
     * Progress area made visible when a page request starts and hidden again on every way the
     * request can finish, including cancellation.
     */
    private LinearLayout loadingLayout;
    /**
     * Footer view inflated in initVariables and handed to the list as its loading view, so it must
     * exist before onCreateView calls setLoadingView.
     */
    private View loading;
    /**
     * Holds the loaded rows. Each fetch locks it first and ends with addEntriesToBottom plus
     * notifyHasMore or notifyEndOfList; defineLayout reads rows back with getItem.
     */
    private ListAdapterFriends adapter;
    /**
     * Passed to the list in onCreateView, so more pages are requested when the user scrolls to the
     * bottom.
     */
    private InfiniteScrollListView.LoadingMode loadingMode = InfiniteScrollListView.LoadingMode.SCROLL_TO_BOTTOM;
    /**
     * Page size the paging decisions compare against. It is the "limit" sent with the
     * request.
     */
    private static final int SEVER_SIDE_BATCH_SIZE = 20;
    /**
     * Supplies the auth token for page and follow requests, and the viewer's own username that
     * hides the follow button on their own row.
     */
    private TysdoSession session;
    /**
     * Value sent as the "offset" query parameter. initVariables resets it to 0 and getData moves
     * it forward after a non-empty page.
     */
    private int offSet = 0;
    /**
     * Static, so one buffer is shared by every Followers instance. getData appends parsed items to
     * it, doInBackground copies up to one page out of it and then clears it.
     */
    private static ArrayList<ItensFriends> originalValues;
    /**
     * User whose followers are listed, read from the fragment arguments; it goes into both the URL
     * path and the POST body.
     */
    private String username;
    private boolean showProgress = true;
    /**
     * Set in onStart when Appboy opens a new session and cleared in onResume after one slideup
     * refresh, so each new session triggers exactly one refresh.
     */
    private boolean mRefreshData = false;

    /**
     * Records the screen view and opens an Appboy session that onStop closes again.
     */
    @Override
    public void onStart() {
        super.onStart();
        Utils.trackScreenAnalytics(getActivity(), "Screen: Friendship Followers");

        // Appboy: StartSession
        if (Appboy.getInstance(getActivity()).openSession(getActivity())) {
            mRefreshData = true;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        Appboy.getInstance(getActivity()).closeSession(getActivity());
    }

    /**
     * Registers for Appboy slideups while the fragment is in the foreground. onPause undoes the
     * registration.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Appboy: Register for Slideups
        AppboySlideupManager.getInstance().registerSlideupManager(getActivity());

        // Appboy: Refresh data
        if (mRefreshData) {
            Appboy.getInstance(getActivity()).requestSlideupRefresh();
            mRefreshData = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Appboy: Unregister for Slideups
        AppboySlideupManager.getInstance().unregisterSlideupManager(getActivity());
    }

    /**
     * Returns a fragment with no arguments. initVariables reads "username" from getArguments(), so
     * a caller must attach a Bundle with that key before the view is created.
     */
    public static Followers newInstance() {
        return new Followers();
    }


    /**
     * Inflates the pull-to-refresh root that holds the list. initViews and initVariables must run
     * before the list setup below, because they create playersListView, loading and adapter, which
     * would otherwise still be null. It also sends a Google Analytics app view and an Appboy
     * custom event, both under the name "Marketplace".
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        PullToRefreshLayout mPullToRefreshLayout = (PullToRefreshLayout) inflater.inflate(
                R.layout.list_marketplace, container, false);

        initViews(mPullToRefreshLayout);
        initVariables();

        // Google Analytics
        Tracker easyTracker = EasyTracker.getInstance(getActivity());
        easyTracker.set("&cd", "Marketplace");
        easyTracker.send(MapBuilder.createAppView().build());

        // Appboy: Logging Custom Event
        Appboy.getInstance(getActivity()).logCustomEvent("Marketplace");

        playersListView.setLoadingMode(loadingMode);
        playersListView.setLoadingView(loading);
        playersListView.setAdapter(adapter);

        return mPullToRefreshLayout;
    }


    /**
     * Runs after onCreateView, so the adapter already exists when adapter.onScrollNext() is
     * called. That call is what starts the first page load, at offset 0.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        configViews();
        adapter.onScrollNext();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    // ------------------------------------------------ Friends Followers API: Start
    private void initViews(PullToRefreshLayout mPullToRefreshLayout) {
        playersListView = (InfiniteScrollListView) mPullToRefreshLayout.findViewById(R.id.listMarket);
        loadingLayout = (LinearLayout) mPullToRefreshLayout.findViewById(R.id.loadingLayout);
    }

    private void configViews() {
    }

    /**
     * Prepares the per-view state. It reads the username argument, resets the shared buffer and
     * the offset, inflates the loading footer and builds the adapter whose listener loads pages
     * and creates rows.
     */
    private void initVariables() {

        // Throws if the fragment was added without arguments, because getArguments() is then null.
        username = getArguments().getString("username");

        // A fresh list replaces whatever the static buffer held, including items another instance
        // had left in it.
        originalValues = new ArrayList<>();

        session = new TysdoSession(getActivity());
        offSet = 0;

        loading = ((LayoutInflater) getActivity().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.loading_view_demo, null);

        // The adapter calls back into this listener for two things: onScrollNext when another page
        // is wanted, and getInfiniteScrollListView to build each row.
        adapter = new ListAdapterFriends(getActivity(),
                new ListAdapterFriends.FriendsNewPageListener() {

                    @Override
                    public void onScrollNext() {
                        // When offline, no task is started and only the internet dialog is shown.
                        if (TysdoServices.isOnline(getActivity())) {
                            // Loads the next page of followers
                            new AsyncTask<Void, Void, List<ItensFriends>>() {

                                @Override
                                protected void onPreExecute() {
                                    // The adapter is locked before the request starts. Each
                                    // completion path below then calls notifyHasMore or
                                    // notifyEndOfList.
                                    adapter.lock();
                                    loadingLayout.setVisibility(View.VISIBLE);
                                }

                                @Override
                                protected List<ItensFriends> doInBackground(Void... params) {
                                    // Runs off the main thread. It reads offSet and the session
                                    // token as they are at the moment the task starts.
                                    List<ItensFriends> result = new ArrayList<>();

                                    // RequestURL
                                    String limit = String.valueOf(SEVER_SIDE_BATCH_SIZE);
                                    String offset = String.valueOf(offSet);

                                    String auth_token = session.getToken();
                                    // For a first page the URL ends in
                                    // followers.json?limit=20&offset=0; after a non-empty page the
                                    // next request carries offset=20.
                                    String url = ConstantsTysdo.URL + "/friendships/" + username + "/followers.json?limit=" + limit + "&offset=" + offset;

                                    // POST OS DADOS
                                    List<NameValuePair> nameValuePair = new ArrayList<>(2);
                                    nameValuePair.add(new BasicNameValuePair("username", username));
                                    nameValuePair.add(new BasicNameValuePair("auth_token", auth_token));

                                    // The reply is not taken from a return value. It is read from
                                    // TysdoServices.aux on the next line, so getData must run
                                    // directly after this call.
                                    TysdoServices.postRequest(url, nameValuePair);

                                    // Result
                                    getData(TysdoServices.aux);

                                    // Copies at most 20 buffered items. If getData parsed 25, the
                                    // first 20 go to the adapter and the remaining 5 are dropped
                                    // by the clear below; if it parsed 0, nothing is copied.
                                    for (int i = 0; i < SEVER_SIDE_BATCH_SIZE && originalValues.size() > 0 && i < originalValues.size(); i++) {
                                        result.add(originalValues.get(i));
                                    }

                                    // Empties the buffer so the next page starts from nothing.
                                    originalValues.clear();
                                    return result;
                                }

                                @Override
                                protected void onPostExecute(List<ItensFriends> result) {
                                    // With 20 items the adapter is told more may follow; with 13
                                    // the list is marked ended. An empty or null result, or a
                                    // cancelled task, also marks it ended.
                                    if (!isCancelled() && result != null && !result.isEmpty()) {
                                        adapter.addEntriesToBottom(result);
                                        if (result.size() < SEVER_SIDE_BATCH_SIZE) {
                                            adapter.notifyEndOfList();
                                        } else {
                                            adapter.notifyHasMore();
                                        }
                                        loadingLayout.setVisibility(View.GONE);
                                    } else {
                                        adapter.notifyEndOfList();
                                        loadingLayout.setVisibility(View.GONE);
                                    }
                                }

                                // Cancellation ends paging and hides the progress area, the same
                                // as an empty page.
                                @Override
                                protected void onCancelled() {
                                    adapter.notifyEndOfList();
                                    loadingLayout.setVisibility(View.GONE);
                                }
                            }.execute();

                        } else {
                            TysdoServices.callInternetDialog(getActivity());
                        }
                    }

                    // Recycles row views: a new row is inflated and given a ViewHolder stored as
                    // its tag, while a reused row gets its holder back from the tag. defineLayout
                    // rebinds the holder on every call, because a reused view may have shown a
                    // different position before.
                    @Override
                    public View getInfiniteScrollListView(int position,
                                                          View convertView, ViewGroup parent) {
                        ViewHolder holder;
                        if (convertView == null) {
                            convertView = ((LayoutInflater) getActivity().getSystemService(
                                    Context.LAYOUT_INFLATER_SERVICE))
                                    .inflate(R.layout.item_search_facebook, null);

                            holder = new ViewHolder();
                            initViewHolderViews(holder, convertView);

                            convertView.setTag(holder);
                        } else {
                            holder = (ViewHolder) convertView.getTag();
                        }
                        defineLayout(convertView, position, holder);
                        return convertView;
                    }

                });
    }

    /**
     * Turns a followers JSON reply into ItensFriends objects appended to originalValues, then
     * advances offSet if the page had items. The result codes 0, 2002, 2004 and 2015 finish the
     * hosting activity when one is attached, but parsing still continues after the switch.
     */
    public void getData(String result) {
        final Activity activity = getActivity();
        switch (TysdoServices.onlyCode(result)) {
            case 0:
                if (activity != null) activity.finish();
                break;
            case 2002:
                if (activity != null) activity.finish();
                break;
            case 2004:
                if (activity != null) activity.finish();
                break;
            case 2015:
                if (activity != null) activity.finish();
                break;
            default:
                break;
        }

        try {
            // A missing key or a wrong type anywhere in the reply throws JSONException and lands
            // in the catch. Items parsed before the failing one stay in originalValues, and offSet
            // is not advanced.
            JSONObject data = new JSONObject(result);

            JSONArray items = data.getJSONArray("items");

            int i;
            for (i = 0; i < items.length(); i++) {
                ItensFriends newItem = new ItensFriends();
                JSONObject item_obj = items.getJSONObject(i);

                // Each entry holds a "following" flag for the viewer, plus a nested "user" object
                // with the profile fields read below.
                newItem.following = item_obj.getBoolean("following");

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
                newItem.user_followers = user.getString("followers");
                newItem.user_followings = user.getString("followings");

                JSONObject user_xp = user.getJSONObject("xp");

                newItem.user_xp_month = user_xp.getString("month");
                newItem.user_xp_week = user_xp.getString("week");

                // Reads the picture array in a fixed order: index 0 for normal, 1 for small, 2 for
                // thumb and 3 for mini. An empty array leaves all four picture fields unset.
                JSONArray user_picture = user.getJSONArray("picture");

                if (user_picture.length() > 0) {
                    newItem.user_picture_normal = user_picture.getJSONObject(0).getString("normal");
                    newItem.user_picture_small = user_picture.getJSONObject(1).getString("small");
                    newItem.user_picture_thumb = user_picture.getJSONObject(2).getString("thumb");
                    newItem.user_picture_mini = user_picture.getJSONObject(3).getString("mini");
                }

                originalValues.add(newItem);
            }

            if (items.length() > 0) {
                // The offset moves by SEVER_SIDE_BATCH_SIZE, the limit in the request, only when
                // the page had items. An empty page keeps the same offset.
                offSet = offSet + SEVER_SIDE_BATCH_SIZE;
            }

        } catch (JSONException e) {
            // Parse failures are only logged, and the method returns normally, so doInBackground
            // goes on to use whatever was buffered.
            AppLogUtil.e("Followers", "" + e);
            e.printStackTrace();
        }

    }

    /**
     * Looks up the row's child views once, when the row is created, so later binds skip
     * findViewById.
     */
    private void initViewHolderViews(ViewHolder holder, View convertView) {
        holder.progressUser = (ProgressBar) convertView.findViewById(R.id.progressUserPhoto);
        holder.imgPhotos = (ImageView) convertView.findViewById(R.id.img_amigo_photo);
        holder.rowLayout = (LinearLayout) convertView.findViewById(R.id.layout_1);
        holder.tvUsername = (TextView) convertView.findViewById(R.id.txt_friend_username);
        holder.tvName = (TextView) convertView.findViewById(R.id.txt_friend_name);
        holder.btnFollow = (Button) convertView.findViewById(R.id.btn_follow_facebookList);
    }

    /**
     * Click listeners are set again on every bind, because the holder is reused across positions.
     * Each listener captures the current row's item, so profile taps and the follow button act on
     * the user now shown in the row.
     */
    private void configureViewHolderViews(View convertView, final int position, final ViewHolder holder, final ItensFriends itens) {
        holder.imgPhotos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), TabPerfilMaterial.class);
                intent.putExtra("username", itens.user_username);
                startActivity(intent);
            }
        });

        holder.rowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), TabPerfilMaterial.class);
                intent.putExtra("username", itens.user_username);
                startActivity(intent);
            }
        });

        // Passes the item's current following state to the follow task. When offline, the internet
        // dialog is shown instead.
        holder.btnFollow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TysdoServices.isOnline(getActivity())) {
                    showFollowTask(holder.btnFollow, itens, itens.user_username, session.getToken(), itens.following);
                } else {
                    TysdoServices.callInternetDialog(getActivity());
                }
            }
        });
    }

    /**
     * Fills one row from the adapter item at the given position. A null item leaves the recycled
     * view as it was.
     */
    @SuppressWarnings("deprecation")
    public void defineLayout(View convertView, final int position, final ViewHolder holder) {

        final ItensFriends itens = (ItensFriends) adapter.getItem(position);

        if (itens != null) {

            configureViewHolderViews(convertView, position, holder, itens);

            // Loads the profile picture as a circle from the normal and small URLs, using the
            // holder's progress bar while loading.
            ImageUtil.loadUrlCircularImage(getActivity(),
                    itens.user_picture_normal,
                    itens.user_picture_small,
                    "640",
                    holder.imgPhotos,
                    holder.progressUser);

            // The username is cut to the length held in an integer resource, then shown with a
            // leading "@".
            String auxString = Utils.shortString(String.valueOf(itens.user_username), getActivity().getResources().getInteger(R.integer.username_size_facebook_friends));
            holder.tvUsername.setText("@" + auxString);

            // The literal text "null", which is what a JSON null becomes when read with getString,
            // is treated as empty. For example, name "Ana" with lastname "null" displays "Ana ",
            // and name "null" displays an empty string whatever the lastname.
            String sobrenome = itens.user_lastname;
            if (sobrenome.equalsIgnoreCase("null")) sobrenome = "";

            String nome = "";
            if (!String.valueOf(itens.user_name).equalsIgnoreCase("null")) {
                nome = String.valueOf(itens.user_name).concat(" ").concat(sobrenome);
            }

            holder.tvName.setText(Utils.shortString(nome, getActivity().getResources().getInteger(R.integer.name_size_facebook_friends)));

            // The viewer's own row keeps its button space but hides the button, using INVISIBLE
            // rather than GONE. The username comparison ignores case.
            if (itens.user_username.equalsIgnoreCase(session.getUsername())) {
                holder.btnFollow.setVisibility(View.INVISIBLE);
            } else {
                holder.btnFollow.setVisibility(View.VISIBLE);

                // Button text and background both follow itens.following: the "following" look
                // when true, the "follow" look when false.
                holder.btnFollow.setText(itens.following ? getActivity().getResources().getString(R.string.btnSeguindo) : getActivity().getResources().getString(R.string.btnSeguir));
                holder.btnFollow.setBackgroundDrawable(itens.following ? getActivity().getResources().getDrawable(R.drawable.botao_seguindo) : getActivity().getResources().getDrawable(R.drawable.botao_seguir));
            }
        }
    }

    /**
     * Caches the row's child views. It is stored as the row view's tag by
     * getInfiniteScrollListView.
     */
    private static class ViewHolder {
        ProgressBar progressUser;
        ImageView imgPhotos;
        LinearLayout rowLayout;
        TextView tvUsername;
        TextView tvName;
        Button btnFollow;
    }

    /**
     * Runs a FollowTask for one row and updates that row's button and item from the server's
     * result code.
     */
    private void showFollowTask(final Button btnFollow, final ItensFriends itens, String userName, String auth_token, final boolean isFollowing) {

        FollowTask task = new FollowTask(getActivity(), userName, auth_token, isFollowing) {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                // Shows the opposite state at once, while itens.following is still unchanged, and
                // disables the button so a second tap cannot start another request before this one
                // finishes.
                btnFollow.setBackgroundDrawable(itens.following ? getActivity().getResources().getDrawable(R.drawable.botao_seguir) : getActivity().getResources().getDrawable(R.drawable.botao_seguindo));
                btnFollow.setEnabled(false);
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                // Re-enables the button whatever the result.
                btnFollow.setEnabled(true);

                Tracker easyTracker = EasyTracker.getInstance(getActivity());
                int codeStatus = TysdoServices.onlyCode(result);
                // Error codes show a toast and restore the background from the still-unchanged
                // itens.following. The code 6000 marks the user as followed and 6001 as
                // unfollowed: each updates the text, the background and the item, then logs
                // analytics events.
                switch (codeStatus) {
                    case 2004:
                        Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.followBlank), Toast.LENGTH_SHORT).show();
                        btnFollow.setBackgroundDrawable(itens.following ? getActivity().getResources().getDrawable(R.drawable.botao_seguindo) : getActivity().getResources().getDrawable(R.drawable.botao_seguir));
                        break;

                    case 2002:
                        Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.followUserBlocked), Toast.LENGTH_SHORT).show();
                        btnFollow.setBackgroundDrawable(itens.following ? getActivity().getResources().getDrawable(R.drawable.botao_seguindo) : getActivity().getResources().getDrawable(R.drawable.botao_seguir));
                        break;

                    case 2015:
                        Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.followNaoLogado), Toast.LENGTH_SHORT).show();
                        btnFollow.setBackgroundDrawable(itens.following ? getActivity().getResources().getDrawable(R.drawable.botao_seguindo) : getActivity().getResources().getDrawable(R.drawable.botao_seguir));
                        break;

                    case 6002:
                        Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.followYourself), Toast.LENGTH_SHORT).show();
                        btnFollow.setBackgroundDrawable(itens.following ? getActivity().getResources().getDrawable(R.drawable.botao_seguindo) : getActivity().getResources().getDrawable(R.drawable.botao_seguir));
                        break;

                    case 6000:
                        try {
                            btnFollow.setText(getActivity().getResources().getString(R.string.btnSeguindo));
                            btnFollow.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.botao_seguindo));
                            // Updating the item as well keeps later rebinds of this row, and the
                            // next tap, in step with the server.
                            itens.following = true;

                            // Google Analytics
                            easyTracker.set("&ec", "Action");
                            easyTracker.set("&ea", "Following User");
                            easyTracker.set("&el", "Event (Friendship[Followers]): Following User");
                            easyTracker.send(new HitBuilders.EventBuilder()
                                    .setCategory("Action")
                                    .setAction("Following User")
                                    .setLabel("Event (Friendship[Followers]): Following User")
                                    .build());

                            // Appboy: Logging Custom Event
                            Appboy.getInstance(getActivity()).logCustomEvent("Event (Friendship[Followers]): Following User");
                        } catch (Exception e) {
                        }
                        break;

                    case 6001:
                        try {
                            btnFollow.setText(getResources().getString(R.string.btnSeguir));
                            btnFollow.setBackgroundDrawable(getResources().getDrawable(R.drawable.botao_seguir));
                            // After this, a later tap passes false as isFollowing to the next
                            // FollowTask.
                            itens.following = false;

                            // Google Analytics
                            easyTracker.set("&ec", "Action");
                            easyTracker.set("&ea", "Unfollowing User");
                            easyTracker.set("&el", "Event (Friendship[Followers]): Unfollowing User");
                            easyTracker.send(new HitBuilders.EventBuilder()
                                    .setCategory("Action")
                                    .setAction("Unfollowing User")
                                    .setLabel("Event (Friendship[Followers]): Unfollowing User")
                                    .build());

                            // Appboy: Logging Custom Event
                            Appboy.getInstance(getActivity()).logCustomEvent("Event (Friendship[Followers]): Unfollowing User");
                        } catch (Exception e) {
                        }
                        break;

                    // Code 0 shows the generic follow error and puts the background back to match
                    // the unchanged item.
                    case 0:
                        Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.followError), Toast.LENGTH_SHORT).show();
                        btnFollow.setBackgroundDrawable(itens.following ? getActivity().getResources().getDrawable(R.drawable.botao_seguindo) : getActivity().getResources().getDrawable(R.drawable.botao_seguir));
                        break;
                }
            }
        };

        task.execute();
    }


    // ------------------------------------------------ Friends Followers API: Done

}
