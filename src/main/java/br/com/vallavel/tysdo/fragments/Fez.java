/*
 * Shows a paged, infinitely scrolling list of users who have a given task with status "done", each
 * row with a photo, names and a follow button. The fragment creates a ListAdapterUsers whose page
 * listener fetches one page on a background AsyncTask. getData parses the response into the shared
 * originalValues buffer and advances offSet, and the task moves that buffer into the adapter. Row
 * rendering uses a ViewHolder, and defineLayout binds each TaskDetailData. The follow button goes
 * through Services.showFollowTask, whose result code decides how the button and the item's
 * following flag change. Appboy sessions and in-app slideups are opened and closed in step with
 * the fragment's start/stop and resume/pause callbacks.
 */
package br.com.vallavel.tysdo.fragments;

import br.com.vallavel.tysdo.constants.ConstantsTysdo;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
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
import br.com.vallavel.tysdo.listadapters.ListAdapterUsers;
import br.com.vallavel.tysdo.models.Picture;
import br.com.vallavel.tysdo.models.TaskDetailData;
import br.com.vallavel.tysdo.models.User;
import br.com.vallavel.tysdo.models.UserByTask;
import br.com.vallavel.tysdo.utils.AppLogUtil;
import br.com.vallavel.tysdo.utils.ParserUtil;
import br.com.vallavel.tysdo.utils.Services;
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

import uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshLayout;

/**
 * Fragment whose list is filled one server page at a time: the first page is requested from
 * onActivityCreated, and later pages are requested when the adapter asks for the next page.
 */
@SuppressLint("InflateParams")
public class Fez extends Fragment {
	
	/**
	 * Supplies the auth token for requests and the logged-in username used to hide the follow
	 * button on the user's own row.
	 */
	private TysdoSession session;
	private InfiniteScrollListView playersListView;
	/**
	 * Makes the list ask for the next page only when the user scrolls to the bottom.
	 */
	private InfiniteScrollListView.LoadingMode loadingMode = InfiniteScrollListView.LoadingMode.SCROLL_TO_BOTTOM;
	private ListAdapterUsers adapter;
	/**
	 * The limit sent in the request URL. The end-of-list check compares page
	 * size against this value.
	 */
	private static final int SEVER_SIDE_BATCH_SIZE = 20;
	private LinearLayout loadingLayout;
	/**
	 * Static, so one buffer is shared by every instance. It is filled by getData and emptied at
	 * the end of each background load.
	 */
	private static ArrayList<TaskDetailData> originalValues;
	/**
	 * Offset sent with the next page request. It grows by SEVER_SIDE_BATCH_SIZE after each
	 * non-empty page: 0, then 20, then 40.
	 */
	private int offSet = 0; 
	private View loading; 
	private String taskID;
    private boolean showProgress = true;
    /**
     * Set in onStart when Appboy opens a new session and consumed once in onResume, so slideups
     * are refreshed only once per new session.
     */
    private boolean mRefreshData = false;
    
	@Override
	public void onStart(){
        super.onStart();
        Utils.trackScreenAnalytics(getActivity(), "Screen: Friendship Followers");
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
	 * The slideup manager is registered here and unregistered in onPause, so it is bound only
	 * while the fragment is resumed.
	 */
	@Override
    public void onResume()
    {
        super.onResume();
        // Registers a slideup controller to display in-app messages
        AppboySlideupManager.getInstance().registerSlideupManager(getActivity());
        if (mRefreshData) {
            // Triggers the display of in-app messages
            Appboy.getInstance(getActivity()).requestSlideupRefresh();
            mRefreshData = false;
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        AppboySlideupManager.getInstance().unregisterSlideupManager(getActivity());
    }

	
	/**
	 * Sets no arguments, yet initVariables reads "taskID" from getArguments(), so the fragment's
	 * arguments must hold that key before it is created.
	 */
	public static Fez newInstance() {

		Fez fragment = new Fez();
		return fragment;
	}

	/**
	 * initVariables must run before setAdapter, because that is where adapter and the loading view
	 * are created.
	 */
	@Override
	public View onCreateView(LayoutInflater inflate, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		PullToRefreshLayout layout = (PullToRefreshLayout) inflate.inflate(R.layout.list_marketplace, container, false);

		initViews(layout);
		initVariables();
		
		// Start the analytics tracking on the fragment
		Tracker easyTracker = EasyTracker.getInstance(getActivity());
        easyTracker.set("&cd", "Marketplace");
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

		// Loads the first page right away instead of waiting for a scroll to the bottom.
		adapter.onScrollNext();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	private void initViews(PullToRefreshLayout layout) {
		playersListView = (InfiniteScrollListView)layout.findViewById(R.id.listMarket);  
		loadingLayout = (LinearLayout) layout.findViewById(R.id.loadingLayout);
	}
	
	private void configViews() {
	}
	
	private void initVariables() {
		
		// Variables initialization
		Bundle bundle = this.getArguments();
		// Arguments must be present and hold "taskID", because it is substituted into every page
		// URL.
		taskID = bundle.getString("taskID");
		originalValues = new ArrayList<TaskDetailData>();
		session = new TysdoSession(getActivity());
		offSet = 0;
		
		/*
		 * Loading view shown by the list while a page loads
		 */
		loading = ((LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.loading_view_demo, null);
		// The adapter calls back into this listener both to load pages and to build each row view.
		adapter = new ListAdapterUsers(getActivity(), new ListAdapterUsers.UsersNewPageListener() {
			@Override
			public void onScrollNext() {
				// When offline, no request is made and only the connectivity dialog is shown.
				if (TysdoServices.isOnline(getActivity())) {
					( new AsyncTask<Void, Void, List<TaskDetailData>>() {
						@Override
						protected void onPreExecute() {
							// Locks the adapter while a page is in flight. Each path through
							// onPostExecute or onCancelled then calls notifyEndOfList or
							// notifyHasMore.
							adapter.lock();
							loadingLayout.setVisibility(View.VISIBLE);
						}
						
						@Override
						protected List<TaskDetailData> doInBackground( Void... params ) {  
							 
							List<TaskDetailData> result = new ArrayList<TaskDetailData>();
							String limit = String.valueOf(SEVER_SIDE_BATCH_SIZE);
							
							// Read on the background thread. getData advances offSet only after
							// this URL has been built.
							String offset =  String.valueOf(offSet); 
							String auth_token = session.getToken(); 
							String pathUrl=ConstantsTysdo.URL + "/tasks/users.json?taskid={TASKID}&status={STATUS}&limit={LIMIT}&offset={OFFSET}";
		        			// The status is always "done" and the limit is
		        			// SEVER_SIDE_BATCH_SIZE as text.
		        			pathUrl=pathUrl.replace("{TASKID}", taskID).replace("{STATUS}", "done").replace("{LIMIT}", limit).replace("{OFFSET}", offset);
		        			
									// The response body is not returned here; it is read
									// afterwards from TysdoServices.aux.
									TysdoServices.getRequest(pathUrl);
									
								 
								// Parses the response into originalValues and, if it is non-empty,
								// advances offSet for the next request.
								getData(TysdoServices.aux);
				
								// Copies at most the first SEVER_SIDE_BATCH_SIZE buffered entries.
								// With 13 entries, i = 0..12 are added and the rest of the loop
								// adds nothing.
								for (int i = 0; i < SEVER_SIDE_BATCH_SIZE; i++)
									if (originalValues.size() > 0 && originalValues.size() > i)
										result.add(originalValues.get(i));
								
								// Empties the shared buffer so the next page starts from nothing.
								originalValues.clear();
							return result;
						}

						@Override
						protected void onPostExecute( List<TaskDetailData> result ) {
							// A non-empty page is appended, and its size alone decides whether
							// more pages exist.
							if (!isCancelled() && result != null && !result.isEmpty()) {
								adapter.addEntriesToBottom(result);
								
								// A short page ends paging. With 13 entries, 13 < 20, so
								// notifyEndOfList is called. Exactly 20 keeps paging open even if
								// nothing is left.
								if (result.size() < SEVER_SIDE_BATCH_SIZE)
									adapter.notifyEndOfList();
								else 
									adapter.notifyHasMore();
									
								loadingLayout.setVisibility(View.GONE);
							} else {
								// A null or empty page also ends the list, so a failed parse stops
								// further loading.
								adapter.notifyEndOfList();
								loadingLayout.setVisibility(View.GONE);
							}
						}
						
						@Override
						protected void onCancelled() {
							// A cancelled load also ends the list, so no further page is
							// requested.
							adapter.notifyEndOfList();
							loadingLayout.setVisibility(View.GONE);
						}

					}).execute();

					
				}else {
					// No page is loaded and paging state is left untouched, so the adapter stays
					// as it was.
					TysdoServices.callInternetDialog(getActivity());
				}
				
				
			}

			@SuppressWarnings("static-access")
			@Override
			public View getInfiniteScrollListView(int position,
					View convertView, ViewGroup parent) {
				/*
				 * Holder pattern implementation
				 */
				
				ViewHolder holder = null;
				// Inflates and caches the row's child views only for a new row. A recycled row
				// reuses the holder stored in its tag.
				if (convertView == null) {
					convertView = ((LayoutInflater) getActivity()
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
							.inflate(R.layout.item_search_facebook, null);
					holder = new ViewHolder();
					
					/*
					 * Activity's views initialization
					 */	
					initViewHolderViews(holder, convertView);
					/*
					 * Setting holder as the view tag in order to recycle it
					 */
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
	 * First checks the response code: 0, 2002, 2004 and 2015 finish the host activity. Parsing
	 * still runs after that check.
	 */
	public void getData(String result) {
		
		Activity activity = getActivity();
		// Nothing is finished when the fragment is detached, because getActivity() is then null.
		if (activity != null) switch (TysdoServices.onlyCode(result)) {
			case 0:	
				activity.finish();
				break;
		case 2002:
			activity.finish();
			break;
		case 2004:
			activity.finish();
			break;
		case 2015:
			activity.finish();
			break;

		default:
			break;
		}


		// A parse exception is logged and leaves userBT null, so nothing is buffered and the page
		// comes out empty.
		UserByTask userBT = null;
		try {
			userBT = (UserByTask) ParserUtil.parserJsonToObject(result, UserByTask.class);
		} catch (Exception ex) {
			AppLogUtil.e("EXCEPTION_LOAD_DATA", ex.getMessage(), ex);
		}
		if (userBT != null){

			// Appends every parsed task to originalValues. Trimming to the batch size happens
			// later in doInBackground.
			for (int i = 0; i < userBT.getTasks().size(); i++)
				originalValues.add(userBT.getTasks().get(i));
			
			// Advances the offset only for a non-empty page, so an empty reply repeats the same
			// offset if called again.
			if (userBT.getTasks().size() > 0)
				offSet += SEVER_SIDE_BATCH_SIZE;
		}
	}
	
	/**
	 * Caches a row's child views in the row's tag so recycled rows skip findViewById.
	 */
	private static class ViewHolder {
		ImageView imgPhotos;
		TextView tvUsername, tvName;
		Button btnFollow;
		ProgressBar progressUser;
		LinearLayout rowLayout;
	}
	
	private void initViewHolderViews(ViewHolder holder, View convertView) {
		holder.progressUser = (ProgressBar) convertView.findViewById(R.id.progressUserPhoto);
		holder.imgPhotos = (ImageView) convertView.findViewById(R.id.img_amigo_photo);
		holder.rowLayout = (LinearLayout) convertView.findViewById(R.id.layout_1);
		holder.tvUsername = (TextView) convertView.findViewById(R.id.txt_friend_username);
		holder.tvName = (TextView) convertView.findViewById(R.id.txt_friend_name);
		holder.btnFollow = (Button) convertView.findViewById(R.id.btn_follow_facebookList);
	}
	
	/**
	 * Photo and row clicks both open TabPerfilMaterial with the row user's username. The follow
	 * button sends the item's current following state so the service can toggle it.
	 */
	private void configureViewHolderViews(View convertView, final int position, final ViewHolder holder,
			final TaskDetailData itens) {
		final User user = itens.getUser();
		holder.imgPhotos.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				// Iniciando a atividade do Perfil do Seguidor
				Intent intentProfile = new Intent(getActivity(), TabPerfilMaterial.class);
				intentProfile.putExtra("username", user.getUserName());
				startActivity(intentProfile);
			}
		});

		holder.rowLayout.setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// Iniciando a atividade do Perfil do Seguidor
						Intent intentProfile = new Intent(
								getActivity(),
								TabPerfilMaterial.class);
						intentProfile.putExtra(
								"username",
								user.getUserName());
						startActivity(intentProfile);
					}
				});
		holder.btnFollow.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				// When offline, no follow request is sent and the button is left unchanged.
				if (TysdoServices.isOnline(getActivity())) {
					
					showFollowTask(holder.btnFollow, itens, user.getUserName(), session.getToken(),itens.isFollowing());
					
				}else{
					
					TysdoServices.callInternetDialog(getActivity());
					
				}

			}
		});
	}
	
	
	/**
	 * Binds the adapter item at position to the holder's views. A null item leaves the recycled
	 * row as it was.
	 */
	public void defineLayout(View convertView, int position, final ViewHolder holder) {
		final TaskDetailData itens = (TaskDetailData) adapter.getItem(position);
		Drawable drawable;
		if (itens != null) {
			
			configureViewHolderViews(convertView, position , holder, itens);

			final User user = itens.getUser();
			// Only the first picture is used, so each user must have at least one picture.
			Picture pic = user.getPicture().get(0);
	
			
	
			/*
			 *  Definição do Circular ImageView com as imagens normal e pequena do usuário
			 */
			
			ImageUtil.loadUrlCircularImage(getActivity(),pic.getNormal(), pic.getSmall(), "640", holder.imgPhotos, holder.progressUser);
	
			// The username is prefixed with "@" and shortened to the length given by an integer
			// resource.
			holder.tvUsername.setText("@"+ Utils.shortString(String.valueOf(user.getUserName()), getActivity().getResources().getInteger(R.integer.username_size_facebook_friends)));
			
			
			/*
			 *  Concatenação da String para padronização do Textview do nome do Usuário;
			 */
			String sobrenome;
			if (Utils.validateString(user.getLastName())) {
				sobrenome = user.getLastName();
			} else {
				sobrenome = "";
			}
			String result;
			// String.valueOf yields "null" both for a null name and for the literal text "null",
			// and either gives an empty name. A name "Ana" with an invalid last name gives "Ana "
			// before shortening.
			if(String.valueOf(user.getName()).equalsIgnoreCase("null")){
				result="";
			}else{
				
				result=String.valueOf(user.getName()) + " "
						+ sobrenome;
			}
			holder.tvName.setText(Utils.shortString(result,getActivity().getResources().getInteger(R.integer.name_size_facebook_friends)));
	
			// Compared case-insensitively with the session user, so a user sees no follow button
			// on their own row.
			if (user.getUserName().equalsIgnoreCase(session.getUsername())) {
				holder.btnFollow.setVisibility(View.INVISIBLE);
			} else {
				
				holder.btnFollow.setVisibility(View.VISIBLE);
				
				/*
				 *  Alterando os Text do Button de acordo com o o status do usuário (IS_FOLLOWING).
				 */
				
				holder.btnFollow.setText((itens.isFollowing()?getActivity().getResources().getString(R.string.btnSeguindo):getActivity().getResources().getString(R.string.btnSeguir)));
				
				/*
				 *  Alterando a cor do Button de acordo com o o status do usuário (IS_FOLLOWING).
				 */
				drawable = (itens.isFollowing() ? getActivity().getResources().getDrawable(R.drawable.rounded_button_light_green) : getActivity().getResources().getDrawable(R.drawable.botao_seguir));
				
				// The same following flag chooses both the button text above and this background.
				holder.btnFollow.setBackgroundDrawable(drawable);
				
			}
			
			}
	}
	
	/**
	 * Applies a confirmed follow or unfollow to the button and to the item, then reports it. For
	 * evento "Following" the action is "Following User" and the label is "Event
	 * (Friendship[Followers]): Following User".
	 */
	private void followSuccess(Button btnFollow, String evento, int strId, int drawableId, boolean isFollowing, TaskDetailData itens) {
		Tracker easyTracker = EasyTracker.getInstance(getActivity());
		btnFollow.setText(getActivity().getResources().getString(strId));
		btnFollow.setBackgroundDrawable(getActivity().getResources().getDrawable(drawableId));
		itens.setFollowing(isFollowing);
		
		easyTracker.set("&ec", "Action");
        easyTracker.set("&ea", evento + " User");
        easyTracker.set("&el", "Event (Friendship[Followers]): " + evento + " User");
        
        // The same action and label are also sent as a HitBuilders event, and the label is logged
        // as an Appboy custom event.
        easyTracker.send(new HitBuilders.EventBuilder()
			        .setCategory("Action")
			        .setAction(evento + " User")
			        .setLabel("Event (Friendship[Followers]): " + evento + " User")
			        .build()
        );
        Appboy.getInstance(getActivity()).logCustomEvent("Event (Friendship[Followers]): " + evento + " User");
		
	}
	
	/**
	 * Runs the follow or unfollow call through Services and updates the button from the result
	 * code.
	 */
	private void showFollowTask(final Button btnFollow, final TaskDetailData itens, String userName, String auth_token, boolean isFollowing) {

		Services.showFollowTask(getActivity(), userName, auth_token, isFollowing, new Services.TaskListener() {

			@Override
			public void onPre() {
				Drawable drawable;

				// Shows the background of the state being requested while the button is disabled:
				// a followed user gets the "botao" look.
				drawable = (itens.isFollowing() ? getResources().getDrawable(R.drawable.botao) : getResources().getDrawable(R.drawable.rounded_button_light_green));
				
				btnFollow.setBackgroundDrawable(drawable);
				
				btnFollow.setEnabled(false);
			}

			@Override
			public void onPos(String result) {

				Drawable drawable;
				
				btnFollow.setEnabled(true);
				
				// Login or session failure codes restore the background that matches the unchanged
				// following flag. Codes 6000 and 6001 confirm the new state, and any other code
				// leaves the background set in onPre.
				switch (TysdoServices.onlyCode(result)) {
				
				case 2015:
				case 6002:
				case 2004:
				case 2002:	
				case 0:
					Toast.makeText(getActivity(), getResources().getString(R.string.followNaoLogado), Toast.LENGTH_SHORT).show();
					
					// itens.isFollowing() has not changed at this point, so this puts back the
					// background from before onPre.
					drawable = (itens.isFollowing() ? getResources().getDrawable(R.drawable.rounded_button_light_green) : getResources().getDrawable(R.drawable.botao));
					
					btnFollow.setBackgroundDrawable(drawable);
					break;
				
				case 6000:
					// 6000 confirms a follow: the text becomes btnSeguindo, the background light
					// green, and the item is marked as followed.
					followSuccess(btnFollow, "Following", R.string.btnSeguindo, R.drawable.rounded_button_light_green, true, itens);
					break;
				case 6001:
					followSuccess(btnFollow, "Unfollowing", R.string.btnSeguir, R.drawable.botao, false, itens);
					break;
				// An unknown code changes neither the item's flag nor the button text, but the
				// button is still re-enabled.
				default:
					
					break;
				}

			}
		});

	}

}
