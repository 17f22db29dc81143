/*
 * A support Fragment that shows a paged, infinitely scrolling list of the users that a given
 * username follows, with a follow or unfollow button on each row. onCreateView inflates the layout
 * and builds the adapter in initVariables, and onActivityCreated asks the adapter for the first
 * page. Each page is fetched by an AsyncTask that posts to the followings endpoint with limit and
 * offset. getData parses the response into the static originalValues buffer, and the task copies
 * up to 20 entries out of it and clears it before handing them to the adapter. Recycled rows are
 * filled by defineLayout, whose click handlers open a profile screen or run a FollowTask that
 * updates the button from the returned code. Appboy session and slideup registration follow the
 * onStart/onStop and onResume/onPause pairs.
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
public class Followings extends Fragment {

    /**
     * Page size of 20. It is the "limit" sent in the request and the step added to offSet
     * in getData.
     */
    private static final int SEVER_SIDE_BATCH_SIZE = 20;
    /**
     * Hand-off buffer between getData and doInBackground: getData appends parsed rows, the task
     * copies them out and clears it. Being static, it is shared by every instance of this class
     * and is replaced by initVariables.
     */
    private static ArrayList<ItensFriends> originalValues;
    private ListAdapterFriends adapter;
    private InfiniteScrollListView playersListView;
    private InfiniteScrollListView.LoadingMode loadingMode = InfiniteScrollListView.LoadingMode.SCROLL_TO_BOTTOM;
	private LinearLayout loadingLayout;
	/**
	 * Offset of the next page. getData adds 20 only when the response has at least one item, so
	 * after two non-empty pages it is 40 and an empty page leaves it unchanged.
	 */
	private int offSet = 0;
	private TysdoSession session;
	private View loading;
	private String username;
    private boolean showProgress = true;
    /**
     * Set in onStart when openSession returns true and consumed once in onResume, so a slideup
     * refresh is requested at most once per opened session.
     */
    private boolean mRefreshData = false;
	
    @Override
    public void onStart() {
        super.onStart();
        Utils.trackScreenAnalytics(getActivity(), "Screen: Friendship Following");
    	if (Appboy.getInstance(getActivity()).openSession(getActivity())) {
            mRefreshData = true;
    	}
    };
    
    @Override
    public void onStop() {
        super.onStop();
        Appboy.getInstance(getActivity()).closeSession(getActivity());
    }
    
    @Override
    public void onResume() {
    	super.onResume();
        // Paired with the unregister call in onPause, so the manager is bound only while the
        // fragment is resumed.
        AppboySlideupManager.getInstance().registerSlideupManager(getActivity());
        if (mRefreshData) {
            Appboy.getInstance(getActivity()).requestSlideupRefresh();
            mRefreshData = false;
    	}
    };
    
    @Override
    public void onPause() {
    	super.onPause();
        AppboySlideupManager.getInstance().unregisterSlideupManager(getActivity());
    }
    
    public static Followings newInstance() {
        return new Followings();
    }

    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    	// The inflated root is cast to PullToRefreshLayout, so list_marketplace must have that
    	// view as its root or this throws ClassCastException.
    	PullToRefreshLayout layout = (PullToRefreshLayout) inflater.inflate(R.layout.list_marketplace, container, false);
    	initViews(layout);
    	// Must run after initViews, because the adapter's page task uses loadingLayout. It must
    	// also run before setLoadingView and setAdapter below, which read loading and adapter.
    	initVariables();
    	
		Tracker easyTracker = EasyTracker.getInstance(getActivity()); 
		easyTracker.set("&cd","Marketplace");
		easyTracker.send(MapBuilder.createAppView().build());
		
		Appboy.getInstance(getActivity()).logCustomEvent("Marketplace");
			
		playersListView.setLoadingMode(loadingMode);
		playersListView.setLoadingView(loading);
	    playersListView.setAdapter(adapter);
	    
        return layout;
    }
    
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		configViews();
        // Loads the first page. onCreateView has already run at this point, so adapter is set.
        adapter.onScrollNext();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	private void initViews(PullToRefreshLayout layout) {
		playersListView = (InfiniteScrollListView) layout.findViewById(R.id.listMarket);
		loadingLayout = (LinearLayout) layout.findViewById(R.id.loadingLayout);
	}

	private void configViews() {
			
	}
	
	private void initVariables(){
		// Needs an arguments Bundle holding "username". newInstance sets none, so the caller must
		// call setArguments first; otherwise getArguments() returns null here.
		username  = getArguments().getString("username");
		originalValues = new ArrayList<ItensFriends>();
		session = new TysdoSession(getActivity());
		offSet=0;
		// Inflated with no parent and given to the list as its loading footer in onCreateView.
		loading = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.loading_view_demo,null);
		
		adapter = new ListAdapterFriends(getActivity(),new ListAdapterFriends.FriendsNewPageListener() {

	        public void onScrollNext() {
	            // When offline, no task starts and only the internet dialog is shown.
	            // loadingLayout stays as it was.
	            if(TysdoServices.isOnline(getActivity())){
		            new AsyncTask<Void, Void, List<ItensFriends>>() {
		
		                @Override
		                protected void onPreExecute() {
		                	// Runs on the UI thread before the fetch. The adapter is locked and
		                	// the spinner shown, and onPostExecute or onCancelled hides the
		                	// spinner again.
		                	adapter.lock();
		                	loadingLayout.setVisibility(View.VISIBLE);
		                }
		
		                @Override
		                protected List<ItensFriends> doInBackground(Void... params) {
		                    List<ItensFriends> result = new ArrayList<ItensFriends>();
		                    String limit = String.valueOf(SEVER_SIDE_BATCH_SIZE);
		                    String offset = "";
		                    offset = String.valueOf(offSet);
		                	String auth_token = session.getToken();
		    	    		// limit and offset travel in the query string. username and auth_token
		    	    		// go in the POST body below.
		    	    		String url = ConstantsTysdo.URL + "/friendships/"+ username + "/followings.json?limit="+limit+"&offset="+offset;
		    	    	    List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(2);
		    	    	    nameValuePair.add(new BasicNameValuePair("username", username));
		    	    	    nameValuePair.add(new BasicNameValuePair("auth_token", auth_token));
		    	    	    // The call's return value is not used. getData reads the response back
		    	    	    // from the static TysdoServices.aux field on the next line.
		    	    	    TysdoServices.postRequest(url, nameValuePair);
		                	getData(TysdoServices.aux);
		                    // Copies at most 20 parsed rows. For example, if 13 items were parsed,
		                    // 13 are returned and the adapter later treats the page as the last.
		                    for (int i = 0; i < SEVER_SIDE_BATCH_SIZE && originalValues.size()>0 && i < originalValues.size(); i++) {
		                        result.add(originalValues.get(i));
		                    }
		                    // Emptied so the next page starts from an empty buffer.
		                    originalValues.clear();
		                    return result;
		                }
		
		                @Override
		                protected void onPostExecute(List<ItensFriends> result) {
		                    // add the new data and give the adapter a new batch
		                    if (!this.isCancelled() && result != null && !result.isEmpty()) {
		                        adapter.addEntriesToBottom(result);
		                        // A short page means the server has no more rows. Exactly 20 rows
		                        // calls notifyHasMore, and the next scroll requests offset plus
		                        // 20.
		                        if (result.size() < SEVER_SIDE_BATCH_SIZE) {
		                            adapter.notifyEndOfList();
		                        } else {
		                            adapter.notifyHasMore();
		                        }
		                        loadingLayout.setVisibility(View.GONE);
		                    } else {
		                        // no more data available
		                        adapter.notifyEndOfList();
		                        loadingLayout.setVisibility(View.GONE);
		                    }
		                }
		
		                @Override
		                protected void onCancelled() {
		                    adapter.notifyEndOfList();
		                    loadingLayout.setVisibility(View.GONE);
		                }
		            }.execute();
	            }else{
	            	TysdoServices.callInternetDialog(getActivity());
	            }
	        }
	
	        // Row factory the adapter calls for each position. It reuses convertView and its
	        // ViewHolder tag when one is passed in.
	        public View getInfiniteScrollListView(int position, View convertView, ViewGroup parent) {
	            ViewHolder holder;
	            if (convertView == null) {
	                convertView = ((LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_search_facebook, null);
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
	 * Caches a row's child views in the convertView tag, so findViewById runs only when a row is
	 * first inflated.
	 */
	private static class ViewHolder {
		ProgressBar progressUser;
		ImageView imgPhotos; 
		TextView tvUsername;  
		LinearLayout rowLayout;
		TextView tvName;
		Button btnFollow;
	}
	
	/**
	  Método para popular informações do usuário na lista
	*/
    public void getData(String result){
    	
    	Activity activity = getActivity();
    	// Codes 0, 2004, 2002 and 2015 finish the host activity, but parsing below still runs.
    	// When the fragment is detached and activity is null, the check is skipped.
    	if (activity != null) switch (TysdoServices.onlyCode(result)) {
	        case 0:
	        	activity.finish();
				break;
			case 2004:
				activity.finish();
				break;
			case 2002:
				activity.finish();
				break;
			case 2015:
				activity.finish();
				break;
		}
    	
    	try {
    		// Any JSONException, such as a missing "items" key or a missing field in one item,
    		// ends parsing. Rows added before it stay in originalValues, and offSet is not
    		// advanced.
    		JSONObject dicionario  = new JSONObject(result);
    		JSONArray obj_data = dicionario.getJSONArray("items");

				for (int i = 0; i < obj_data.length(); i++) {
					ItensFriends newItem = new ItensFriends();
					JSONObject item_obj = obj_data.getJSONObject(i);
					// getBoolean, getInt and getString throw JSONException when a key is missing,
					// which aborts the rest of the page.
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
				
					JSONArray user_picture = user.getJSONArray("picture");
					// A non-empty picture array is read at indexes 0 to 3, so an array with one to
					// three entries raises JSONException and drops the current item.
					if (user_picture.length()>0){
						newItem.user_picture_normal = user_picture.getJSONObject(0).getString("normal");
						newItem.user_picture_small = user_picture.getJSONObject(1).getString("small");
						newItem.user_picture_thumb = user_picture.getJSONObject(2).getString("thumb");
						newItem.user_picture_mini = user_picture.getJSONObject(3).getString("mini");
					}
					
					originalValues.add(newItem);
				}
				
				// The offset advances by the fixed batch size, not by the number of items parsed.
				// A page of 7 items moves offSet from 20 to 40.
				if(obj_data.length()>0){
					offSet=offSet+SEVER_SIDE_BATCH_SIZE;
				}
				
			} catch (JSONException e) {
				AppLogUtil.e("devlog", e+"");
				e.printStackTrace();
			}	
    }
    
    private void initViewHolderViews(ViewHolder holder,View convertView) {
    	holder.progressUser = (ProgressBar) convertView.findViewById(R.id.progressUserPhoto); 
		holder.imgPhotos = (ImageView) convertView.findViewById(R.id.img_amigo_photo);
		holder.rowLayout = (LinearLayout) convertView.findViewById(R.id.layout_1);
		holder.tvUsername = (TextView) convertView.findViewById(R.id.txt_friend_username);
		holder.tvName = (TextView) convertView.findViewById(R.id.txt_friend_name);
		holder.btnFollow = (Button) convertView.findViewById(R.id.btn_follow_facebookList);
	}
    
    /**
     * Listeners are rebound every time a row is filled, so a recycled view always acts on the item
     * currently shown in it.
     */
    private void configureViewHolderViews(View convertView, int position,final ViewHolder holder,final ItensFriends itens) {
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

		holder.btnFollow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(TysdoServices.isOnline(getActivity())){
					// Passes the item's current following flag along with the session token. The
					// FollowTask result then sets the new state.
					showFollowTask(holder.btnFollow, itens, itens.user_username, session.getToken(), itens.following);
				}else{
					TysdoServices.callInternetDialog(getActivity());
				}
			}
		});
	}
    
	public void defineLayout(View convertView, int position,ViewHolder holder) {
		// When getItem returns null, the row keeps whatever a recycled view last showed.
		ItensFriends itens = (ItensFriends) adapter.getItem(position);

		if (itens!=null){
			configureViewHolderViews(convertView, position, holder, itens);
			// Loads the user's picture into the circular image view while progressUser is shown
			// for the load.
			ImageUtil.loadUrlCircularImage(getActivity(), itens.user_picture_normal, itens.user_picture_small, "640", holder.imgPhotos, holder.progressUser);
			String auxString =  Utils.shortString(String.valueOf(itens.user_username),getActivity().getResources().getInteger(R.integer.username_size_facebook_friends));
			holder.tvUsername.setText("@"+auxString);

			String sobrenome = itens.user_lastname;
			// A last name stored as the text "null" is shown as empty.
			if (sobrenome.equalsIgnoreCase("null")){
				sobrenome="";
			}
			// When the name is the text "null", nothing is shown. Otherwise name, a space and the
			// last name are joined, so "A" with lastname "null" gives "A " before shortening.
			String fullName = String.valueOf(itens.user_name).equalsIgnoreCase("null")? (""):(String.valueOf(itens.user_name+" "+sobrenome));
			holder.tvName.setText(Utils.shortString(fullName,getActivity().getResources().getInteger(R.integer.name_size_facebook_friends)));
			// The signed-in user's own row hides the button with INVISIBLE, which keeps its space
			// in the layout.
			if (itens.user_username.equalsIgnoreCase(session.getUsername())){
				holder.btnFollow.setVisibility(View.INVISIBLE);
			}else{
				holder.btnFollow.setVisibility(View.VISIBLE);
				holder.btnFollow.setText(itens.following ? getActivity().getResources().getString(R.string.btnSeguindo):getActivity().getResources().getString(R.string.btnSeguir));
				holder.btnFollow.setBackgroundDrawable(itens.following ? getActivity().getResources().getDrawable(R.drawable.botao_seguindo):getActivity().getResources().getDrawable(R.drawable.botao_seguir));
			}
		}
	}
    
	/**
	 * Updates the button optimistically. onPreExecute shows the opposite state's drawable and
	 * disables the button. onPostExecute re-enables it and either commits the new state on 6000 or
	 * 6001, or restores the drawable from the unchanged itens.following.
	 */
	private void showFollowTask(final Button btnFollow,final ItensFriends itens,String userName, String auth_token,boolean isFollowing) {
    	FollowTask task = new FollowTask(getActivity(), userName, auth_token,isFollowing) {
    			@Override
    			protected void onPreExecute() {
    				super.onPreExecute();
    				btnFollow.setBackgroundDrawable(itens.following ? getActivity().getResources().getDrawable(R.drawable.botao_seguir):
						getActivity().getResources().getDrawable(R.drawable.botao_seguindo));
    				btnFollow.setEnabled(false);
    			}
    			@Override
    			protected void onPostExecute(String result){
    				super.onPostExecute(result);
       				btnFollow.setEnabled(true);
       				Tracker easyTracker = EasyTracker.getInstance(getActivity()); 
    				// Result codes not handled here leave the drawable set in onPreExecute and the
    				// button text unchanged.
    				switch (TysdoServices.onlyCode(result)) {
	    				case 6000: //Seguindo Amigo
	    					try {
	     						btnFollow.setText(getActivity().getResources().getString(R.string.btnSeguindo));
	        					btnFollow.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.botao_seguindo));
	        					// Updating the item keeps later rebinding of this row consistent
	        					// and makes the next click send the new state.
	        					itens.following = true;
	        					easyTracker.set("&ec", "Action");
	        					easyTracker.set("&ea", "Following User");
	        					easyTracker.set("&el", "Event (Friendship[Following]): Following User");
	        					easyTracker.send(new HitBuilders.EventBuilder()
	        					    .setCategory("Action")
	        					    .setAction("Following User")
	        					    .setLabel("Event (Friendship[Following]): Following User")
	        					    .build());
	        					Appboy.getInstance(getActivity()).logCustomEvent("Event (Friendship[Following]): Following User");
	    	        			
	    					}catch(Exception e){}
	    					break;
	    				case 6001:  //deixando de seguir Amigo
	    					try {
	     						btnFollow.setText(getActivity().getResources().getString(R.string.btnSeguir));
	        					btnFollow.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.botao_seguir));
	        					// Mirrors the follow case: the text, drawable and item flag switch
	        					// to not following, and the unfollow event is logged.
	        					itens.following = false;
	        					easyTracker.set("&ec", "Action");
	        					easyTracker.set("&ea", "Unfollowing User");
	        					easyTracker.set("&el", "Event (Friendship[Following]): Unfollowing User");
	        					easyTracker.send(new HitBuilders.EventBuilder()
	        					    .setCategory("Action")
	        					    .setAction("Unfollowing User")
	        					    .setLabel("Event (Friendship[Following]): Unfollowing User")
	        					    .build());
	        					Appboy.getInstance(getActivity()).logCustomEvent("Event (Friendship[Following]): Unfollowing User");
	
	    					}catch(Exception e){}
	    					break;
	    				case 6002:  //Seguindo-se
	    					// The server refused a self-follow, so the drawable goes back to match
	    					// itens.following, which was never changed.
	    					Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.followYourself), Toast.LENGTH_SHORT).show();
	    					btnFollow.setBackgroundDrawable(itens.following ? getActivity().getResources().getDrawable(R.drawable.botao_seguindo):
							getActivity().getResources().getDrawable(R.drawable.botao_seguir));
	    					break;
	    				case 0: //Ocorreu um erro ao seguir
	    					// Generic failure. The toast is shown and the pre-request drawable is
	    					// restored from itens.following.
	    					Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.followError), Toast.LENGTH_SHORT).show();
	    					btnFollow.setBackgroundDrawable(itens.following ? getActivity().getResources().getDrawable(R.drawable.botao_seguindo):
							getActivity().getResources().getDrawable(R.drawable.botao_seguir));
	    					break;
	    				case 2004: //é necessário um username e token
	    					// This code and the next two are handled the same way as 0, each with
	    					// its own toast message and the drawable restored.
	    					Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.followBlank), Toast.LENGTH_SHORT).show();
	    					btnFollow.setBackgroundDrawable(itens.following ? getActivity().getResources().getDrawable(R.drawable.botao_seguindo):
							getActivity().getResources().getDrawable(R.drawable.botao_seguir));
	    					break;
	    				case 2002: // Usuário está bloqueado
	    					Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.followUserBlocked), Toast.LENGTH_SHORT).show();
	    					btnFollow.setBackgroundDrawable(itens.following ? getActivity().getResources().getDrawable(R.drawable.botao_seguindo):
							getActivity().getResources().getDrawable(R.drawable.botao_seguir));
	    					break;
	    				case 2015:
	    					Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.followNaoLogado), Toast.LENGTH_SHORT).show();
	    					btnFollow.setBackgroundDrawable(itens.following ? getActivity().getResources().getDrawable(R.drawable.botao_seguindo):
							getActivity().getResources().getDrawable(R.drawable.botao_seguir));
        					break;
    				}
    			}
			};task.execute();
    	}
}
