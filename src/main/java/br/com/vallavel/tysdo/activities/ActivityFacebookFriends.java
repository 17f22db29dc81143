/*
 * Lists the current user's Facebook friends from the backend, with a search box, page-by-page
 * loading, a follow button on each row, a follow-all action and a Facebook invite. onCreate wires
 * the views and then runs FacebookFriendsTask at offset "0". Its result is merged into
 * originalValues and the total "count" is read, then a fresh CustomAdapter is built over a copy of
 * that list. As rows are shown, the adapter fetches further pages with the same query and appends
 * them. Typing in the search box is debounced, and searchUsers then restarts the load with a new
 * query.
 */
package br.com.vallavel.tysdo.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

@SuppressLint({ "DefaultLocale", "InflateParams" })
public class ActivityFacebookFriends extends ActivityBase { 
    
    // Page size sent as the limit of every friends request. The offset of the next page is the
    // number of rows already loaded, so pages start at 0, 50, 100 and so on.
    public static final String LIMIT = "50";
    
    private ListView playersListView;
    private EditText searchBox;
    
    private TysdoSession session;
    
    private RelativeLayout btnSearch, btnInvite, btnClose, edtContainer;
    
    private CustomAdapter adapter;
    
    private LinearLayout loadingLayout;
    
    // Accumulates the friends from the initial load and the merged responses, with one entry per
    // username compared case-insensitively. searchUsers clears it before a new search.
    private ArrayList<ItensFriends> originalValues;
    
    private Handler handlerFriends;
    private SimpleFacebook mSimpleFacebook;
    
    // Total number of results reported by the server's "count" field for the current query. It
    // stays 0 when the field is missing, which turns off paging in the adapter.
    private int count = 0;
    
    // Current search term sent to the server, or "" for no filter. paginateList reuses it so that
    // later pages belong to the same search.
    private String query = "";
    
    protected TextView titleTV;

    // Number of delayed messages still pending from text changes. The handler runs the search only
    // when this count falls back to zero, which means no newer keystroke is waiting.
    private int mauricio_count = 0;
    // Set when onStart opens a new Appboy session and cleared in onResume after the slide-up
    // refresh, so the refresh happens once per session.
    private boolean mRefreshData = false;

    @Override
    public void onStop() {
        super.onStop();
        // Closes the Appboy session opened in onStart, keeping the two calls paired across start
        // and stop cycles.
        Appboy.getInstance(this).closeSession(this);
    }    

    @Override
    public void onStart() {
        super.onStart();
        // openSession returns true only when a new session begins. This drives the one-time
        // slide-up refresh in onResume.
        boolean newSession = Appboy.getInstance(this).openSession(this);
        final Tracker easyTracker = EasyTracker.getInstance(ActivityFacebookFriends.this);
        // The screen name is set on the tracker first, so the app-view hit sent next is recorded
        // under it.
        easyTracker.set("&cd", "Screen: Facebook Search");
        easyTracker.send(MapBuilder.createAppView().build());
        if (newSession) {
            mRefreshData = true;
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        mSimpleFacebook = SimpleFacebook.getInstance(this);
        AppboySlideupManager.getInstance().registerSlideupManager(this);
        // The refresh is requested only after this activity registers with the slide-up manager,
        // so a refreshed slide-up has somewhere to show.
        if (mRefreshData) {
            Appboy.getInstance(this).requestSlideupRefresh();
            mRefreshData = false;
        }
    }

    @Override
    public void onPause() {
    	super.onPause();
    	// Mirrors the registration in onResume, so slide-ups are not shown while the activity is
    	// paused.
    	AppboySlideupManager.getInstance().unregisterSlideupManager(this);
    }	

	@Override
	protected void configureActionBar() {
		super.configureActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setIcon(getResources().getDrawable(R.drawable.fundo));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// onActivityResult runs before onResume, so it fetches the instance itself. The result is
		// passed on so SimpleFacebook can finish its own request.
		mSimpleFacebook = SimpleFacebook.getInstance(this);
		mSimpleFacebook.onActivityResult(this, requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_facebook_friends);
		getSupportActionBar().setDisplayOptions(android.app.ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(R.layout.actionbar_title_facebook);
		Appboy.getInstance(this).logCustomEvent("FacebookSearch");

		// Order matters here. initViews must run before configureViews attaches listeners to the
		// views. initVariables must create the session before the first request reads its tokens.
		initViews();
		initVariables();
		configureViews();
		
		// First page at offset "0". query is still "" here, so the unfiltered friends list is
		// requested.
		if (TysdoServices.isOnline(getApplicationContext()))
		    showFacebookFriendsTask(searchBox, session.getToken(), session.getFbToken(), session.getUsername(), LIMIT, "0", query);
        else
            TysdoServices.callInternetDialog(this);
		
		titleTV.setText(getResources().getString(R.string.btnBuscarFacebook));
	}
	
	
    protected void initViews() {
        titleTV = (TextView)findViewById(R.id.mytext);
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
        // Debounce: every text change posts a delayed message; only the last one triggers the search
        handlerFriends = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Each delayed message cancels out one keystroke. If the user types "abc" quickly,
                // the count goes 1, 2, 3 and then the messages take it to 2, 1, 0, so only the
                // third message starts a search.
                mauricio_count--;
                
                if (mauricio_count == 0)
                    searchUsers();
            }
        };
    }
    
    public void searchUsers() {
        final String searchString = searchBox.getText().toString();
        final String toencodeString = searchBox.getText().toString();
        String encodedString = "";
        final int textLength = searchString.length();
        // Only spaces are percent-encoded and every other character is copied unchanged, so "ana
        // maria" becomes "ana%20maria".
        if (toencodeString.toString().contains(" ")) {
            for (int x = 0 ; x < toencodeString.length(); x++)
                if (toencodeString.charAt(x) == ' ')
                    encodedString += "%20";
                else
                    encodedString += toencodeString.charAt(x);   
        }
        else
            encodedString = searchString;
        // The length is measured on the raw text. Two characters or fewer clear the filter: "jo"
        // gives query "" and reloads the full list, while "joa" searches for "joa".
        if (textLength > 2) {
            query = encodedString;
        }
        else {
            query = "";
        }
        // The list is emptied and an empty adapter is installed right away, so old rows vanish
        // while the new search loads. With zero rows, getView never triggers paging.
        originalValues.clear();
        adapter = new CustomAdapter(this, originalValues, count);
        playersListView.setAdapter(adapter);
        
        if (TysdoServices.isOnline(this))
            showFacebookFriendsTask(searchBox, session.getToken(), session.getFbToken(), session.getUsername(), LIMIT, "0", query);
        else
            TysdoServices.callInternetDialog(this);
    
    }

	// Wires the search toggle, the invite button and the debounced search box.
	protected void configureViews() {    	
        btnSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opening search swaps the title and search button for the edit field. Closing
				// swaps them back but leaves the typed text and the current query as they are.
				btnSearch.setVisibility(View.GONE);
				edtContainer.setVisibility(View.VISIBLE);
				titleTV.setVisibility(View.GONE);
			}});
        
        btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				edtContainer.setVisibility(View.GONE);
				btnSearch.setVisibility(View.VISIBLE);
				titleTV.setVisibility(View.VISIBLE);
			}});
        
        btnInvite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Failures and exceptions are only logged, and a cancel does nothing. Only a
				// completed invite gives the user feedback.
				OnInviteListener onInviteListener = new OnInviteListener() {
					@Override
					public void onFail(String reason) {
						AppLogUtil.w("FriendInvite", reason);
					}

					@Override
					public void onException(Throwable throwable) {
						AppLogUtil.w("FriendInvite", "Bad thing happened", throwable);
					}

					@Override
					public void onComplete(List<String> invitedFriends, String requestId) {
                        String message = getResources().getString(R.string.messageInvite);
                        // The message resource has a "{x}" placeholder, which is replaced by the
                        // number of invited friends: three invitees turn "{x}" into "3".
                        message = message.replace("{x}", String.valueOf(invitedFriends.size()));
                        toast(message);
                    }

					@Override
					public void onCancel() {}
				};
				String template = "I invite you to use this app";
				// Uses the SimpleFacebook instance fetched in onResume or onActivityResult.
				mSimpleFacebook.invite(template, onInviteListener, null);
			}
		});
         
        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int counter) {
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int counter, int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                mauricio_count++;
                // Posting a null runnable sends a message with no callback. Handler dispatch
                // therefore falls through to handleMessage after 500 ms, giving one message per
                // text change.
                handlerFriends.postDelayed(null, 500);
            }
        });
    }
    
    // Finds the first entry whose username matches ignoring case and replaces it in place, keeping
    // its position. If none matches, the item is appended. For example, "Ana" already at index 4
    // and a new "ana" means index 4 is overwritten and the size stays the same. The scan is linear
    // for each item.
    private void verifyList(List<ItensFriends> temp, ItensFriends newItem) {
        int x = 0;
        boolean y = false;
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
    
    // Adapter for one result set. friends backs the rows, temp stages a parsed page before it is
    // appended, totalListItems is the loaded row count used as the next offset, count is the
    // server total, and loadingPage stops overlapping page requests.
    private class CustomAdapter extends BaseAdapter {
        private List<ItensFriends> friends;
        private List<ItensFriends> temp;
        private int totalListItems;
        private int count;
        private TysdoSession session;
        private boolean loadingPage;

        /**
         * friendsList is kept by reference, not copied. totalListItems starts at its size at
         * construction.
         */
        public CustomAdapter(Context context, ArrayList<ItensFriends> friendsList, int count) {
            this.friends         = friendsList;
            this.totalListItems = friendsList.size();
            this.count = count;
            session             = new TysdoSession(context);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are inflated only when there is no recycled view. The ViewHolder stored as the
            // tag saves repeating the findViewById calls on reuse.
            if (convertView == null) {
                final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.item_search_facebook, null);
                holder = new ViewHolder();
                initViewHolderViews(holder, convertView);
                convertView.setTag(holder);
            } else
                holder = (ViewHolder) convertView.getTag();
            
            // Rebinds every time, because a recycled row may have shown a different friend.
            defineLayout(convertView, position, holder);
              
            // Last loaded row shown and more results available: load the next page
            if (((position + 1) == totalListItems) && (totalListItems < count) && !loadingPage)
                paginateList();
            
            return convertView;
        }
        
        /**
         * Requests the page that starts after the loaded rows. With 120 results, the first 50 rows
         * make row 49 request offset "50", then row 99 requests "100". At 120 rows totalListItems
         * is no longer below count, so paging stops.
         */
        private void paginateList() {
            loadingPage = true;
            FacebookFriendsTask task = new FacebookFriendsTask(ActivityFacebookFriends.this, session.getToken(), session.getFbToken(), session.getUsername(), LIMIT, String.valueOf(totalListItems), query) {
                @Override
                protected void onPostExecute(String result) {
                    super.onPostExecute(result);
                    // Cleared before the staleness check so that the flag never stays set after a
                    // request finishes.
                    loadingPage = false;
                    // If a newer search has replaced this adapter while the request was running,
                    // the page is dropped so it does not mix into the new result set.
                    if (CustomAdapter.this != ActivityFacebookFriends.this.adapter)
                        return;
                    CustomAdapter.this.getData(result);
                    CustomAdapter.this.updateList();
                    ArrayList<ItensFriends> searchResults = null;
                    searchResults = new ArrayList<ItensFriends>(originalValues);
                }
            };
            task.execute();
        }
        
        /**
         * Inserts the staged items at consecutive positions starting at the previous row count, in
         * both friends and originalValues. It then empties temp, takes the new size as the next
         * offset, and tells the list to redraw.
         */
        private void updateList() {
            int count = totalListItems;
            for (ItensFriends friend : temp) {
                friends.add(count, friend);
                originalValues.add(count, friend);
                count++;
            }
            temp.clear();
            totalListItems = friends.size();
            notifyDataSetChanged();
        }
        
        /**
         * Expects an "items" array whose entries have "username", "is_following" and a "facebook"
         * object with "name" and "picture". Duplicates within the page are merged by verifyList.
         * On a JSON error, the items parsed before the failure stay in temp.
         */
        public void getData(String resposta) {
            if (temp == null)
                temp = new ArrayList<ItensFriends>();
            try {
                final JSONObject jObj = new JSONObject(resposta);
                final JSONArray items = jObj.getJSONArray("items");
                for (int i = 0; i < items.length(); i++) {
                    final ItensFriends newItem = new ItensFriends();
                    final JSONObject item_obj = items.getJSONObject(i);
                    newItem.username                    = item_obj.getString("username");
                    newItem.following                = item_obj.getBoolean("is_following");
                    final JSONObject facebook            = item_obj.getJSONObject("facebook");
                    newItem.nome          = facebook.getString("name");
                    newItem.photo_normal = facebook.getString("picture");
                    verifyList(temp, newItem);
                }
            } catch (final JSONException e) {
                e.printStackTrace();
            }
        }
        
        @Override
        public int getCount() {
            // Reads the live list size, while totalListItems changes only in the constructor and
            // updateList.
            return friends.size();
        }
        @Override
        public ItensFriends getItem(int position) {
            return friends.get(position);
        }
        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so row ids do not tell items apart.
            return 0;
        }
    }
    
    // Looks up each row subview once, when the row is inflated.
    private void initViewHolderViews(ViewHolder holder, View convertView) {
        holder.progressUser         = (ProgressBar) convertView.findViewById(R.id.progressUserPhoto);
        holder.imgPhotos            = (ImageView) convertView.findViewById(R.id.img_amigo_photo);
        holder.rowLayout          = (LinearLayout) convertView.findViewById(R.id.layout_1);
        holder.tvUsername             = (TextView) convertView.findViewById(R.id.txt_friend_username);
        holder.tvName               = (TextView) convertView.findViewById(R.id.txt_friend_name);
        holder.btnFollow             = (Button) convertView.findViewById(R.id.btn_follow_facebookList);
    } 
    
    // Listeners are reattached on every bind because holders are reused across positions. Each
    // closure captures the item for the current position, so a click acts on the friend being
    // shown.
    private void configureViewHolderViews(View convertView, final int position, final ViewHolder holder, final ItensFriends itens) {
        // The photo and the row both open the profile screen, passing the friend's username as the
        // "username" extra.
        holder.imgPhotos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent intent = new Intent(ActivityFacebookFriends.this, TabPerfilMaterial.class);
                intent.putExtra("username",  itens.username);
                startActivity(intent);
            }
        });
        
        holder.rowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent intent = new Intent(ActivityFacebookFriends.this, TabPerfilMaterial.class);
                intent.putExtra("username",  itens.username);
                startActivity(intent);
            }
        });
        
        holder.btnFollow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the item's current following flag to FollowTask along with the button, so
                // the result handler can redraw this row's button.
                if (TysdoServices.isOnline(getApplicationContext()))
                    showFollowTask(holder.btnFollow, itens, itens.username, ActivityFacebookFriends.this.session.getToken(), itens.following);
                else
                    TysdoServices.callInternetDialog(ActivityFacebookFriends.this);
            }
        });
    }
    

    // Binds through the activity's current adapter field, not the adapter that called it.
    public void defineLayout(View convertView, final int position, final ViewHolder holder) {
        if (adapter.getCount() > 0) {
            final ItensFriends itens = adapter.getItem(position);
            if (itens != null) {
                
                configureViewHolderViews(convertView, position, holder, itens);

                ImageUtil.loadUrlCircularImage(this, itens.photo_normal, itens.photo_small, "640", holder.imgPhotos, holder.progressUser); 
                
                String auxString = Utils.shortString(String.valueOf(itens.username), getResources().getInteger(R.integer.username_size_facebook_friends));
                holder.tvUsername.setText("@" + auxString);
                // String.valueOf turns a missing name into "null", so both a null name and the
                // literal text "null" display as an empty name.
                auxString = String.valueOf(!String.valueOf(itens.nome).equalsIgnoreCase("null") ? itens.nome : "");
                // Username and name are shortened to lengths taken from integer resources. The
                // username is shown with a leading "@".
                auxString = Utils.shortString(String.valueOf(auxString), getResources().getInteger(R.integer.name_size_facebook_friends));
                holder.tvName.setText(auxString);
                // Button image and label both follow the item's following flag, so a follow result
                // written into the item shows up on the next bind.
                holder.btnFollow.setBackgroundDrawable(itens.following? getResources().getDrawable(R.drawable.botao_seguindo) : getResources().getDrawable(R.drawable.botao_seguir));
                holder.btnFollow.setText(itens.following? getResources().getString(R.string.btnSeguindo) : getResources().getString(R.string.btnSeguir));
            }
        }
    }
    
    // Holds the subviews of one row, attached as the row's tag.
    private static class ViewHolder {
        ImageView imgPhotos;
        TextView tvUsername;
        TextView tvName;
        LinearLayout rowLayout;
        Button btnFollow;
        ProgressBar progressUser;
    }   
        
    // Parses the same response shape as the adapter's getData but merges straight into
    // originalValues, replacing entries with the same username ignoring case. On a JSON error, the
    // items parsed before it are kept.
    public void getData(String resposta) {
        try {
            final JSONObject jObj = new JSONObject(resposta);
            final JSONArray items = jObj.getJSONArray("items");
            for (int i = 0; i < items.length(); i++) {
                final ItensFriends newItem = new ItensFriends();
                final JSONObject item_obj = items.getJSONObject(i);
                newItem.username                    = item_obj.getString("username");
                newItem.following                = item_obj.getBoolean("is_following");
                final JSONObject facebook            = item_obj.getJSONObject("facebook");
                newItem.nome          = facebook.getString("name");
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
        } catch (final JSONException e) {
            e.printStackTrace();
        }
    }
    
    // Runs the follow-all request when online and otherwise shows the no-connection dialog.
    public void onBtnFollowAllClick(View v) {
        if (TysdoServices.isOnline(getApplicationContext()))
            showFollowAllTask(session.getFbToken(), session.getToken(), session.getUsername());
        else
            TysdoServices.callInternetDialog(this);
    }
    
    private void toast(String message) {
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }
    
    // Loads one page at the given offset and installs a fresh adapter for the merged results. Both
    // onCreate and searchUsers call it with offset "0".
    private void showFacebookFriendsTask(EditText searchBox, String auth_token, String fb_auth_token, String username, String limit, String offset, String query) {
        FacebookFriendsTask task = new FacebookFriendsTask(this, auth_token, fb_auth_token, username, limit, offset, query) {
            
            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                Utils.LongLog("FB" , result);
                // The loading view is hidden whatever the response was, including one that fails
                // to parse.
                loadingLayout.setVisibility(View.GONE);
                getData(result);
                ArrayList<ItensFriends> searchResults = null;
                // The adapter gets a copy, so the rows it appends during paging go into its own
                // list rather than sharing this one.
                searchResults = new ArrayList<ItensFriends>(originalValues);
                // Reset before parsing so that a response without "count" leaves paging turned
                // off.
                count = 0;
                try {
                    final JSONObject jObj = new JSONObject(result);
                    count = jObj.getInt("count");
                }
                catch (final JSONException e) {
                    e.printStackTrace();
                }
                adapter = new CustomAdapter(ActivityFacebookFriends.this, searchResults, count);
                playersListView.setAdapter(adapter);
            }
            
        };
        task.execute();
    }
    
    private void showFollowAllTask(String facebook_token, String auth_token, String username) {
        FollowAllTask task = new FollowAllTask(this, facebook_token, auth_token, username) {
            
            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                // The follow-all response is parsed as a friends list. Its entries replace earlier
                // ones with the same username, which updates their following flags, and the list
                // is rebuilt from the merged values.
                getData(result);
                count = 0;
                try {
                    final JSONObject jObj = new JSONObject(result);
                    count = jObj.getInt("count");
                }
                catch (final JSONException e) {
                    e.printStackTrace();
                }
                adapter = new CustomAdapter(ActivityFacebookFriends.this, new ArrayList<ItensFriends>(originalValues), count);
                playersListView.setAdapter(adapter);
            }
        };
        task.execute();
    }
    
    // onPreExecute redraws the button from the item's state and disables it, so it cannot be
    // tapped again while the request runs. onPostExecute enables it again and acts on the returned
    // status code.
    private void showFollowTask(Button btnFollow, ItensFriends itens, String userName, String auth_token, boolean isFollowing) {
        FollowTask task = new FollowTask(this, userName, auth_token, isFollowing) {
            
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                btnFollow.setBackgroundDrawable(itens.following ? getResources().getDrawable(R.drawable.botao_seguindo) : getResources().getDrawable(R.drawable.botao_seguir));
                btnFollow.setText(itens.following ? getResources().getString(R.string.btnSeguindo) : getResources().getString(R.string.btnSeguir));
                btnFollow.setEnabled(false);
            }
            
            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                btnFollow.setEnabled(true);
                // The code returned by TysdoServices.onlyCode selects the branch. The listed error
                // codes show their message and redraw the unchanged state. Any code not listed
                // leaves the button as it was drawn in onPreExecute.
                final int codeStatus = TysdoServices.onlyCode(result);
                
                switch (codeStatus) {
                case 2002:
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.followUserBlocked), Toast.LENGTH_SHORT).show();
                    btnFollow.setText(itens.following ? getResources().getString(R.string.btnSeguindo) : getResources().getString(R.string.btnSeguir));
                    btnFollow.setBackgroundDrawable(itens.following ? getResources().getDrawable(R.drawable.botao_seguindo) : getResources().getDrawable(R.drawable.botao_seguir));
                    break;

                case 2004:
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.followBlank), Toast.LENGTH_SHORT).show();
                    btnFollow.setText(itens.following ? getResources().getString(R.string.btnSeguindo) : getResources().getString(R.string.btnSeguir));
                    btnFollow.setBackgroundDrawable(itens.following ? getResources().getDrawable(R.drawable.botao_seguindo) : getResources().getDrawable(R.drawable.botao_seguir));
                    break;

                case 0:
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.followError), Toast.LENGTH_SHORT).show();
                    btnFollow.setText(itens.following ? getResources().getString(R.string.btnSeguindo) : getResources().getString(R.string.btnSeguir));
                    btnFollow.setBackgroundDrawable(itens.following ? getResources().getDrawable(R.drawable.botao_seguindo) : getResources().getDrawable(R.drawable.botao_seguir));
                    break;
                    
                case 2015:
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.followNaoLogado), Toast.LENGTH_SHORT).show();
                    btnFollow.setText(itens.following ? getResources().getString(R.string.btnSeguindo) : getResources().getString(R.string.btnSeguir));
                    btnFollow.setBackgroundDrawable(itens.following ? getResources().getDrawable(R.drawable.botao_seguindo) : getResources().getDrawable(R.drawable.botao_seguir));
                    break;

                case 6002:
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.followYourself), Toast.LENGTH_SHORT).show();
                    btnFollow.setText(itens.following ? getResources().getString(R.string.btnSeguindo) : getResources().getString(R.string.btnSeguir));
                    btnFollow.setBackgroundDrawable(itens.following ? getResources().getDrawable(R.drawable.botao_seguindo) : getResources().getDrawable(R.drawable.botao_seguir));
                    break;

                case 6000:                    
                        // Only this branch and the next one change the item's flag. Later binds of
                        // the row then show the new follow state.
                        btnFollow.setText(getResources().getString(R.string.btnSeguindo));
                        btnFollow.setBackgroundDrawable(getResources().getDrawable(R.drawable.botao_seguindo));
                        itens.following = true;
                    break;

                case 6001:
                        btnFollow.setText(getResources().getString(R.string.btnSeguir));
                        btnFollow.setBackgroundDrawable(getResources().getDrawable(R.drawable.botao_seguir));
                        itens.following = false;
                    break;
                }
            }
        };
        task.execute();
    }
}
