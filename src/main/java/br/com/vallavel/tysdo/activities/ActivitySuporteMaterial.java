/*
 * Shows a support screen with two side drawers, one paging through friend search results and one
 * through notifications, plus buttons that open email, Facebook or contacts onboarding, and a
 * policy dialog. onCreate sets up the toolbar, then calls initVariables, initViews, configureViews
 * and setAdapters in that order. That order matters because the adapters built in initVariables
 * must exist before setAdapters attaches them to the lists found in initViews. Each adapter asks
 * for a page through onScrollNext, which runs an AsyncTask that fetches in the background and
 * appends the page on the UI thread, advancing an offset field inherited from the base class. Pull
 * to refresh resets that offset for whichever drawer is open and reloads from the first page,
 * while Appboy sessions open in onStart and close in onStop.
 */
package br.com.vallavel.tysdo.activities;

import br.com.vallavel.tysdo.constants.ConstantsTysdo;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import br.com.vallavel.tysdo.LoginWithFacebook;
import br.com.vallavel.tysdo.R;
import br.com.vallavel.tysdo.TysdoDialog;
import br.com.vallavel.tysdo.TysdoServices;
import br.com.vallavel.tysdo.itens.ItensFriends;
import br.com.vallavel.tysdo.itens.Notification_item;
import br.com.vallavel.tysdo.listadapters.ListAdapterFriends;
import br.com.vallavel.tysdo.listadapters.ListAdapterNotificacao;

import ca.weixiao.widget.InfiniteScrollListView;

import com.appboy.Appboy;
import com.appboy.ui.slideups.AppboySlideupManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class ActivitySuporteMaterial extends ActivityBaseDefaultMaterial implements OnRefreshListener {

	private Button btnFacebook;
	private Button btnContacts;
	
	private RelativeLayout rlSad;

	private LoginWithFacebook fbLogin;

	private PullToRefreshLayout mPullToRefreshLayout;

	private Toolbar toolbar;

	/**
	 * Set in onStart when Appboy reports a new session and consumed in onResume, so a slideup
	 * refresh is requested once per new session rather than on every resume.
	 */
	private boolean mRefreshData = false;

	@Override
    public void onStart() {

        super.onStart();

        // A true result marks this start as a new session, which onResume turns into a single
        // slideup refresh.
        boolean sessionOpened = Appboy.getInstance(this).openSession(this);

        configureDrawer();

        if (sessionOpened){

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

        // Paired with the unregister in onPause, so the registration covers the time the activity
        // is in the foreground.
        AppboySlideupManager.getInstance().registerSlideupManager(this);

        if (mRefreshData){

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
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_suporte_material);
		
		toolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setIcon(getResources().getDrawable(R.drawable.icone_procurar));
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);    
        getSupportActionBar().setCustomView(R.layout.actionbar_material);
		
		// Inicialização de variáveis
		initVariables();
		
		// Inicialização do layout
		initViews();
		
		// Configuração do layout
		configureViews();
		
		// Must come after initVariables and initViews, because it attaches the adapters created in
		// initVariables to the list views looked up in initViews.
		setAdapters();
		
		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
		mDrawerLayout.setDrawerListener(mDrawerToggle);

		mPullToRefreshLayout = (PullToRefreshLayout)findViewById(R.id.ptr_layout);

		// Both drawer lists can start the pull gesture, and onRefreshStarted then decides which
		// one reloads by checking which drawer is open.
		ActionBarPullToRefresh.from(this)
				.theseChildrenArePullable(new int[]{R.id.left_drawer, R.id.lv_ultimas_mauricio_notification})
				.listener(this)
				.setup(mPullToRefreshLayout);
	}

	@Override
	protected void initViews() {
		super.initViews();

		loadingLayout = (LinearLayout)findViewById(R.id.loadingLayout);
		mDrawerLayout = (DrawerLayout)findViewById(R.id.drawer_layout);
		friendsListView = (InfiniteScrollListView)findViewById(R.id.left_drawer);
		notificationsListView = (InfiniteScrollListView)findViewById(R.id.lv_ultimas_mauricio_notification);
		btnFacebook = (Button) findViewById(R.id.btn_facebook);
		btnContacts = (Button) findViewById(R.id.btn_contacts);
		rlSad = (RelativeLayout) findViewById(R.id.sad_container);
	}

	@Override
	protected void configureViews() {
		super.configureViews();
		
		btnFacebook.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// A non-empty stored token goes straight to the Facebook friends onboarding. An
				// empty one starts the login first, and afterLoginSuccess then opens the same
				// screen with the same flag, extra and request code.
				if (!session.getFbToken().equalsIgnoreCase(""))
				{
				Intent intent;

				intent = new Intent(ActivitySuporteMaterial.this, ActivityOnboardingFriendsFacebookMaterial.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("isMural", false);
				
				// Request code 123 is used by every onboarding launch in this class, whether from
				// either button or the login callback.
				startActivityForResult(intent, 123);
				} else {
					fbLogin.loginWithFacebook();
				}

			}
		});
		
		btnContacts.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent;

				intent = new Intent(ActivitySuporteMaterial.this,
						ActivityOnboardingFriendsContactsMaterial.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("isMural", false);
				
				startActivityForResult(intent, 123);
			}
		});
		
	}
	
	@Override
	protected void initVariables() {
		super.initVariables();
		
		// Cria nova instância do FACEBOOK
		fbLogin = new LoginWithFacebook(ActivitySuporteMaterial.this,
				new LoginWithFacebook.LoginWithFacebookListener() {

					@Override
					public void afterLoginSuccess() {
						
						Intent intent;
						intent = new Intent(ActivitySuporteMaterial.this,
								ActivityOnboardingFriendsFacebookMaterial.class);
						
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("isMural", false);
						
						startActivityForResult(intent, 123);					
						
					}

					@Override
					public void afterLoginError() {
						Toast.makeText(
								ActivitySuporteMaterial.this,
								getResources().getString(
										R.string.toast_Erro), 0).show();
					}
				});
		
		
		// Friends are fetched page by page from the user search endpoint using queryFriends and
		// offSetFriends from the base class, and offSetFriends advances only after a full page
		// comes back.
		friendsAdapter = new ListAdapterFriends(getApplicationContext(), new ListAdapterFriends.FriendsNewPageListener() {
           
			@Override
           public void onScrollNext() {            	
               new AsyncTask<Void, Void, List<ItensFriends>>() {
            	   
                   @Override
                   protected void onPreExecute() {
                       // Every load starts with lock, and onPostExecute or onCancelled always ends
                       // it with notifyEndOfList or notifyHasMore.
                       friendsAdapter.lock();
                       
                       // The loading header is added only for the first page, and only on API 11
                       // or above. It is removed once a page load returns.
                       if (primeiroProgress) {
	                    	if (Build.VERSION.SDK_INT >= 11) {
	                            friendsListView.addHeaderView(loading);
	                        }
	                        primeiroProgress = false;
                        }
                   }
                   
                   @Override
                   protected List<ItensFriends> doInBackground(Void... params) {
                       List<ItensFriends> result = new ArrayList<ItensFriends>();
                       
            			// The offset travels in the query string, so the server returns the page
            			// starting there. For example, with a batch size of 10, the third request
            			// asks for offset 20.
            			final String url = ConstantsTysdo.URL + "/users/search.json?query=" + queryFriends + "&offset=" + offSetFriends + "&followers=1";

           		        final List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(2);
           		        nameValuePair.add(new BasicNameValuePair("auth_token", session.getToken()));
           		        
           		        TysdoServices.postRequest(url,nameValuePair);
           		        
           		        // getData reads TysdoServices.aux right after postRequest, so it relies on
           		        // that static field being filled by the request just made; the two calls
           		        // must stay in this order.
           		        getData(TysdoServices.aux);

                       // Copies at most SEVER_SIDE_BATCH_SIZE items from the start of the parsed
                       // list. With a batch of 10 and 4 parsed friends, result holds 4, which
                       // onPostExecute treats as the last page.
                       for(int i = 0; i < SEVER_SIDE_BATCH_SIZE; i++) {
                    	   if(array_ItensFriends.size() > 0) {
                    		   if (i < array_ItensFriends.size()){
                    			   result.add(array_ItensFriends.get(i));
                    		   }
                    	   }
                    	   
                       }
                       
                        // Emptying the shared list here means the next page's parse starts from
                        // nothing.
                        array_ItensFriends.clear();
                       
                       return result;
                   }

                   @Override
                   protected void onPostExecute(List<ItensFriends> result) {
                	   
                	 // Runs on every completion, so a pull to refresh that triggered this load
                	 // stops its indicator whether or not rows arrived.
                	 mPullToRefreshLayout.setRefreshComplete();
                	 
                       if (isCancelled() || result == null || result.isEmpty()) {
                           friendsAdapter.notifyEndOfList();
                           // The loading header is removed on both branches, so it never outlives
                           // the first page load.
                           friendsListView.removeHeaderView(loading);
                       } else {
                           

                           friendsAdapter.addEntriesToBottom(result);
                           

                           // A short page means the server has nothing more. A full page moves the
                           // offset by SEVER_SIDE_BATCH_SIZE for the next request.
                           if (result.size() < SEVER_SIDE_BATCH_SIZE) {
                               friendsAdapter.notifyEndOfList();
                           } else {
							
				               offSetFriends+=SEVER_SIDE_BATCH_SIZE;

                               friendsAdapter.notifyHasMore();
                           }
                           
                           friendsListView.removeHeaderView(loading);
                       }
                   }
                   
                   @Override
                   protected void onCancelled() {
                       friendsAdapter.notifyEndOfList();
                   }
                   
               }.execute();
           }


           // Recycles convertView through a SearchViewHolder kept in its tag and inflates
           // item_search_tysdo only when no view is passed in; defineSearchLayout then fills the
           // row for this position.
           @Override
           public View getInfiniteScrollListView(int position, View convertView, ViewGroup parent) {

        	   ActivityBaseDefaultMaterial.SearchViewHolder holder;

        	   if (convertView == null) {
					LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					convertView = inflater.inflate(R.layout.item_search_tysdo, null);

					holder = new ActivityBaseDefaultMaterial.SearchViewHolder();
					initSearchViewHolderViews(convertView, holder);
					convertView.setTag(holder);

				} else {
					holder = (ActivityBaseDefaultMaterial.SearchViewHolder) convertView.getTag();
				}

				defineSearchLayout(convertView, position, holder);

				return convertView;
  
           }    
		});
		
		notificationsAdapter = new ListAdapterNotificacao(getApplicationContext(), new ListAdapterNotificacao.NotificationNewPageListener() {
           
			@Override
           public void onScrollNext() {            	
				// When offline no task runs: the refresh indicator is stopped and a connectivity
				// dialog is shown instead.
				if (TysdoServices.isOnline(ActivitySuporteMaterial.this)) {
	               new AsyncTask<Void, Void, List<Notification_item>>() {
	            	   
	                   @Override
	                   protected void onPreExecute() {
	                	   notificationsAdapter.lock();
	                	   // Hides the empty-state view before loading; onPostExecute shows it
	                	   // again only when nothing has loaded at offset 0.
	                	   rlSad.setVisibility(View.GONE);
	                   }
	                   
	                   @Override
	                   protected List<Notification_item> doInBackground(Void... params) {
	                       List<Notification_item> result = new ArrayList<Notification_item>();
	                       
	                   	   // The loop below reads array_Notification_item right after this call,
	                   	   // so that list holds the data the page is cut from.
	                   	   getNotificationsData();
	           		       
		                       // Unlike the friends page, this slices the full list by offset.
		                       // With a batch of 10 and offset 10, indices 10 to 19 are copied,
		                       // and if the list has 14 items only 10 to 13 are, giving a short
		                       // page that ends the list.
		                       for (int i = offSetNotification + 0; i < SEVER_SIDE_BATCH_SIZE + offSetNotification; i++) {
		                    	   if(array_Notification_item.size() > 0) {
		                    		   if (i < array_Notification_item.size()) {
		                    			   result.add(array_Notification_item.get(i));
		                    		   }
		                    			
		                    	   }
		                           
		                       }
		                   
		                       // Clearing the list means each page load rebuilds it through
		                       // getNotificationsData before slicing.
		                       array_Notification_item.clear();
		                       
	                       return result;
	                       
	                   }
	
	                   @Override
	                   protected void onPostExecute(List<Notification_item> result) {
	                 	   
	                	 mPullToRefreshLayout.setRefreshComplete();
	                 	 
	                       // An empty result also covers an offset past the end of the list. In
	                       // either case the empty-state view is shown if no page has loaded yet.
	                       if (isCancelled() || result == null || result.isEmpty()) {
	                           notificationsAdapter.notifyEndOfList();
	                           loadingLayout.setVisibility(View.GONE);
	                           if (offSetNotification == 0) {
                           	       rlSad.setVisibility(View.VISIBLE);
	                           }
	                       } else {
	                           
	                           notificationsAdapter.addEntriesToBottom(result);
	                           
	                           // A page shorter than the batch marks the end. A full one moves the
	                           // offset so the next scroll slices the following range.
	                           if (result.size() < SEVER_SIDE_BATCH_SIZE) {
	                               notificationsAdapter.notifyEndOfList();
	                           } else {
					               offSetNotification+=SEVER_SIDE_BATCH_SIZE;
	
	                               notificationsAdapter.notifyHasMore();
	                           }
	                           
	                           // loadingLayout is hidden on every outcome, including cancellation
	                           // below.
	                           loadingLayout.setVisibility(View.GONE);
	                           
	                       }
	                   }
	                   
	                   @Override
	                   protected void onCancelled() {
	                       notificationsAdapter.notifyEndOfList();
	                       loadingLayout.setVisibility(View.GONE);
	                       
	                   }
	                   
	               }.execute();
	           } else {
	        	   mPullToRefreshLayout.setRefreshComplete();
	        	   TysdoServices.callInternetDialog(ActivitySuporteMaterial.this);
	           }
           }
           
           // Same holder pattern as the friends rows, with NotificationsViewHolder, the
           // mauricio_notification_item layout and defineNotificationsLayout.
           @Override
           public View getInfiniteScrollListView(int position, View convertView,
                   ViewGroup parent) {
        	   NotificationsViewHolder holder;

           	if (convertView == null) {
					LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					convertView = inflater.inflate(R.layout.mauricio_notification_item, null);

					holder = new NotificationsViewHolder();
					initNotificationsViewHolderViews(holder, convertView);
					convertView.setTag(holder);

				} else {
					holder = (NotificationsViewHolder) convertView.getTag();
				}

				/*
				 * Define os conteúdos do layout de acordo com a posição no
				 * adaptador
				 */
           	
				defineNotificationsLayout(convertView, position, holder);

				return convertView;
           }    
		});
		
	}
	
	/**
	 * Headers and the loading view are set before setAdapter, which older ListView versions
	 * require for addHeaderView. Only the friends list gets headerFriends.
	 */
	private void setAdapters() {
		friendsListView.addHeaderView(headerFriends);
		
		friendsListView.setLoadingMode(loadingMode);
		friendsListView.setLoadingView(loading);
		friendsListView.setAdapter(friendsAdapter);
		
		notificationsListView.setLoadingMode(loadingMode);
		notificationsListView.setLoadingView(loading);
		notificationsListView.setAdapter(notificationsAdapter);
	}
	
	/**
	 * Opens a chooser for apps that handle the send intent, with a fixed recipient and subject. If
	 * no app can handle it, a toast is shown instead of letting ActivityNotFoundException escape.
	 */
	public void onbtnProblemaClick (View v) {
	    Intent i = new Intent(Intent.ACTION_SEND);    
	    i.setType("message/rfc822");
	    i.putExtra(Intent.EXTRA_EMAIL  , new String[]{"support@sample.example"});
	    i.putExtra(Intent.EXTRA_SUBJECT, "Ol\u00ef\u00bf\u00bd, Equipe Sample");
	    try {
	        startActivity(Intent.createChooser(i, "Send mail..."));
	    } catch (ActivityNotFoundException ex) {
	        Toast.makeText(ActivitySuporteMaterial.this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
	    }
	}
	
	/**
	 * Builds the same email intent, recipient and subject as onbtnProblemaClick.
	 */
	public void onbtnSugestoesClick (View v) {
	    Intent i = new Intent(Intent.ACTION_SEND);    
	    i.setType("message/rfc822");
	    i.putExtra(Intent.EXTRA_EMAIL  , new String[]{"support@sample.example"});
	    i.putExtra(Intent.EXTRA_SUBJECT, "Ol\u00ef\u00bf\u00bd, Equipe Sample");
	    try {
	        startActivity(Intent.createChooser(i, "Send mail..."));
	    } catch (ActivityNotFoundException ex) {
	        Toast.makeText(ActivitySuporteMaterial.this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
	    }
	}
	
	public void onbtnBlogClick (View v) {
	}
	
	public void onbtnAjudaClick (View v) {
	}
	
	/**
	 * Shows the policy URL from resources in a TysdoDialog; both listener callbacks are empty, so
	 * the dialog's outcome is not acted on.
	 */
	public void onbtnPrivacidadeClick (View v) {
		TysdoDialog.OAuthDialogListener listener = new TysdoDialog.OAuthDialogListener() {
		    	@Override
		        public void onComplete(String code) { 
		    	}
				@Override
				public void onError(String error) { }
				
			};

		    TysdoDialog mDialog = new TysdoDialog(this, getResources().getString(R.string.urlPolitica), listener);
		    mDialog.show();
	}
	
	public void onbtnSobreClick (View v) {
	}
	
	/**
	 * Reloads only the drawer that is open, checking the right one first; with neither open, no
	 * load starts.
	 */
	@Override
	public void onRefreshStarted(View view) {
		
		if (mDrawerLayout.isDrawerOpen(mRightDrawerView)){

			// Resetting to 0 makes the load fetch the first slice and lets the empty-state check
			// in onPostExecute apply again.
			offSetNotification = 0;
			firstTimeNotification = true;
			notificationsAdapter.clearEntries();
			notificationsAdapter.onScrollNext();
		} else if (mDrawerLayout.isDrawerOpen(mLeftDrawerView)){
			offSetFriends = 0;
			// Entries are cleared before onScrollNext so the fresh first page replaces the old
			// rows instead of being appended below them.
			friendsAdapter.clearEntries();
			friendsAdapter.onScrollNext();
		}

	}

}
