/*
 * Shows the comments of one task in a list that loads 20 at a time, lets the user post comments
 * with "@" completion, and lets the task owner or the comment author delete one. onCreate finds
 * the views, creates the session and the list adapter, then asks for the first page. Each page is
 * fetched by an AsyncTask built in the adapter's page listener: the response is parsed by
 * getCommentsData into the static array_ItensComments, copied out and appended to the adapter. The
 * public static fields (taskId, user, numComments, pos, parent, openKeyboard) are the screen's
 * inputs; numComments is also changed here after a successful post or delete. After either,
 * reloadComments restarts paging from offset 0 and updateAdapters pushes the new count into the
 * list of the screen named by parent.
 */
package br.com.vallavel.tysdo.activities;

import br.com.vallavel.tysdo.constants.ConstantsTysdo;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MultiAutoCompleteTextView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.lorvinia.tysdo.controls.ControlMarkers;
import br.com.lorvinia.tysdo.models.Follower;
import br.com.vallavel.tysdo.R;
import br.com.vallavel.tysdo.TysdoServices;
import br.com.vallavel.tysdo.TysdoSession;
import br.com.vallavel.tysdo.fragments.TabMuralModificado;
import br.com.vallavel.tysdo.fragments.TabPerfilUser;
import br.com.vallavel.tysdo.itens.ItensComments;
import br.com.vallavel.tysdo.itens.ItensFriends;
import br.com.vallavel.tysdo.listadapters.ListAdapterComments;
import br.com.vallavel.tysdo.listadapters.SpinnerAdapterAutocompleteFriend;
import br.com.vallavel.tysdo.models.User;
import br.com.vallavel.tysdo.tasks.DeleteCommentTask;
import br.com.vallavel.tysdo.tasks.PostCommentTask;
import br.com.vallavel.tysdo.utils.AppLogUtil;

import ca.weixiao.widget.InfiniteScrollListView;

import com.appboy.Appboy;
import com.appboy.ui.slideups.AppboySlideupManager;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.vallavel.framework.utils.ImageUtil;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.Duration;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The public static fields outlive any single instance, so a value from an earlier opening of this
 * screen stays until something assigns it again.
 */
@SuppressLint("InflateParams")
public class ActivityCommentsMaterial extends ActivityBaseMaterial {

	/**
	 * Compared, ignoring case, with the session username to decide whether a long press may delete
	 * any comment.
	 */
	public static String user = "";
	/**
	 * Kept as a decimal string and parsed with Integer.parseInt wherever it is used; a value of
	 * "0" stops any page from loading.
	 */
	public static String numComments = "0";
	/**
	 * Scratch list: getCommentsData replaces it with the parsed page, and the load task copies it
	 * out and clears it.
	 */
	public static ArrayList<ItensComments> array_ItensComments;
	/**
	 * Used twice in the page URL and passed to both the post and delete tasks.
	 */
	public static String taskId;
	/**
	 * Row index handed to the parent screen's updateListComment.
	 */
	public static int pos;
	/**
	 * Selects which screen's list adapter updateAdapters updates; "Detail" defers to
	 * ActivityDetailTaskMaterial.parent.
	 */
	public static String parent = "Mural";
	public static boolean openKeyboard = false;	
	/**
	 * The page size shared by the loop, the end-of-list test, the URL limit and the
	 * offset step.
	 */
	private static final int SEVER_SIDE_BATCH_SIZE = 20;
	
	private InfiniteScrollListView demoListView;	
	private View loading;	
	private ListAdapterComments demoListAdapter;
	private RelativeLayout btnSendComment;
	private MultiAutoCompleteTextView edtComment;
	private TextView txtNumComments;
	private TextView titleTV;
	private LinearLayout loadingLayoutComment;
	private ImageView iconSend;
	private Toolbar toolbar;
	private InfiniteScrollListView.LoadingMode loadingMode = InfiniteScrollListView.LoadingMode.SCROLL_TO_BOTTOM;
	private ControlMarkers controlMarkers;
	private int offSet = 0;
	/**
	 * Most recent page-load task; reloadComments checks its status to avoid clearing the list
	 * while a page is still in flight.
	 */
	private AsyncTask<Void, Void, List<ItensComments>> loadTask;
	/**
	 * Set when a reload is asked for during a running load; onCancelled consumes it and starts the
	 * reload.
	 */
	private boolean reloadPending = false;
	boolean showProgress = true;
	private TysdoSession session;
	private static final String tag = ActivityCommentsMaterial.class.getSimpleName();
	private boolean mRefreshData = false;
	protected Follower follower;
	
	// App Boy
	@Override
	public void onStart() {
	    super.onStart();
	    // openSession's result is kept in mRefreshData so that onResume, which runs after onStart,
	    // requests a slide-up refresh once and then clears the flag.
	    boolean newSession = Appboy.getInstance(this).openSession(this);
     	Tracker easyTracker = EasyTracker.getInstance(this);

     	// The screen name is set before send so the app-view hit carries it.
     	easyTracker.set("&cd", "Screen: Comments");
     	easyTracker.send(MapBuilder.createAppView().build());
	    if (newSession) {
	      mRefreshData = true;
	    }
	  }

	  @Override
	  public void onResume() {
	    super.onResume();

	    // Registered here and unregistered in onPause, so slide-ups are only attached while the
	    // screen is in the foreground.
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
	  public void onStop() {
	    super.onStop();
	    // Closes the session opened in onStart.
	    Appboy.getInstance(this).closeSession(this);
	  }
    // App Boy end

	@Override
    protected void configureActionBar()
    {
		super.configureActionBar();
    }
    
	@Override	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_comments_material);

		toolbar = (Toolbar) findViewById(R.id.app_bar);
   	 
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setIcon(getResources().getDrawable(R.drawable.icone_procurar));
        
	    // Passing one flag sets the whole display-option mask, so after this call only the
	    // custom-view option is on.
	    getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
	    
	    getSupportActionBar().setCustomView(R.layout.actionbar_title);		
		
		Log.d("devuser", user);
		// Order matters: configureViews builds the autocomplete adapter with session, and onCreate
		// later uses demoListAdapter, and both are created in initVariables.
		initViews();
		initVariables();
		configureViews();
		
		if(openKeyboard){
			edtComment.requestFocus();
			edtComment.setFocusable(true);
			edtComment.setFocusableInTouchMode(true);
		}

		titleTV.setText(getResources().getString(R.string.comment_title));
		txtNumComments.setText(numComments);
		
		Appboy.getInstance(this).logCustomEvent("Comments");
		
		demoListView.setLoadingMode(loadingMode);
		demoListView.setLoadingView(loading);
		demoListView.setAdapter(demoListAdapter);
		// Starts the first request; offSet was reset to 0 in initVariables.
		demoListAdapter.onScrollNext();
	}
	
	protected void initViews() {
		edtComment = (MultiAutoCompleteTextView) findViewById(R.id.edtComment);
		btnSendComment = (RelativeLayout) findViewById(R.id.btnSendComment);
		demoListView = (InfiniteScrollListView) findViewById(R.id.commentList);
		LayoutInflater inflater =	(LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent because the list takes it as its loading view.
		loading = inflater.inflate(R.layout.loading_view_demo, null);
		txtNumComments =(TextView) findViewById(R.id.txtNumComments);
		iconSend = (ImageView) findViewById(R.id.icon_send);
		

		loadingLayoutComment = (LinearLayout) findViewById(R.id.loadingLayoutComments);
		titleTV = (TextView) findViewById(R.id.mytext);
		
	}	
	
	protected void configureViews() {
		demoListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()  {
            public boolean onItemLongClick(AdapterView<?> parent, View view,int position, long id) {

                // Positions outside the adapter's entries are ignored.
                if(position>=0 && position< demoListAdapter.getCount()){


                    ItensComments itens = (ItensComments)demoListAdapter.getItem(position);

                    // The task owner or the comment author may delete the comment
                    if(itens!=null){
                        if (user.equalsIgnoreCase(session.getUsername()) || itens.user_username.equalsIgnoreCase(session.getUsername()))
                            deleteCommentDialog(itens.items_id);
                    }

                }

                // Returning false reports the long press as not handled.
                return false;
            }
        });

		edtComment.addTextChangedListener(new TextWatcher() {
			@Override public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Switches the send icon between its active and idle drawable as the field goes
				// from empty to non-empty and back.
				if(edtComment.length()>0){
					iconSend.setBackgroundResource(R.drawable.icon_send_active) ;
				}else{
					iconSend.setBackgroundResource(R.drawable.icon_send);
				}
				
			}
			@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {							
			}	
			@Override public void afterTextChanged(Editable s) {	
			}
		});
		
		btnSendComment.setOnClickListener(new View.OnClickListener() {
			 @Override public void onClick(View v) {
				 onSendCommentClick(v);
			 }
		 });
				
		List<ItensFriends> FOLLOWINGS = new ArrayList<ItensFriends>(); 
				
		// The adapter starts from an empty list; the tokenizer below decides which typed text it
		// is asked to complete.
		SpinnerAdapterAutocompleteFriend adapter = new SpinnerAdapterAutocompleteFriend(this, FOLLOWINGS, session);
		edtComment.setAdapter(adapter);

		edtComment.setTokenizer(new MultiAutoCompleteTextView.Tokenizer() {
			@Override
			public int findTokenStart(CharSequence text, int cursor) {
				System.out.println("findTokenStart text: "+text+"  cursor: "+cursor);
			       // Walks back from the cursor to just after the previous space. For "hi @jo"
			       // with cursor 6, i stops at 3 where '@' sits, so 3 is returned and "@jo" is
			       // completed; for "hi jo" the start is 'j', so the cursor itself is returned and
			       // nothing is completed. The cursor <= i test also stops charAt from reading
			       // past the end when the cursor sits right after a space.
			       int i = cursor;
			        while (i > 0 && text.charAt(i - 1) != ' ') {
			            i--;
			        }
			        // Only tokens starting with '@' are completed
			        if (cursor <= i || text.charAt(i) == '@') {
			            System.out.println("findTokenStart text: "+text+"  i: "+i);
			            cursor = i;
			        }
			        return cursor;
			}
			
			@Override
			public int findTokenEnd(CharSequence text, int cursor) {
		        // Returns the index of the first space at or after the cursor, or the text length
		        // if there is none; for "@jo rest" with cursor 1 that is 3.
		        int i = cursor;
		        int len = text.length();

		        while (i < len) {
		            if (text.charAt(i) == ' ') {
		                return i;
		            } else {
		                i++;
		            }
		        }

		        return i;
			}
			
			@Override
			public CharSequence terminateToken(CharSequence text) {
		        // Returns the chosen text followed by one space so typing can go on; for Spanned
		        // text the spans are copied onto the new SpannableString so they survive the
		        // change.
		        int i = text.length();

		        while (i > 0 && text.charAt(i - 1) == ' ') {
		            i--;
		        }

		        if (i > 0 && text.charAt(i - 1) == ' ') {
		            return text;
		        } else {
		            if (text instanceof Spanned) {
		                SpannableString sp = new SpannableString(text + " ");
		                TextUtils.copySpansFrom((Spanned) text, 0, text.length(),
		                        Object.class, sp, 0);
		                return sp;
		            } else {
		                return text + " ";
		            }
		        }
			}
		});
	}
	
	protected void initVariables() {
		// Resets paging so a fresh instance always starts at the first page, whatever earlier
		// instances left in the static state.
		offSet = 0;
		array_ItensComments = new ArrayList<ItensComments>();
		session = new TysdoSession(this);
		controlMarkers = new ControlMarkers(getApplicationContext(), session);
		
 		controlMarkers.setFollowers();
		
		demoListAdapter = new ListAdapterComments(getApplicationContext(), new ListAdapterComments.NewPageListener() {
			
			@Override
			public void onScrollNext() {
				// Throws NumberFormatException if numComments is not a decimal integer.
				if(Integer.parseInt(numComments)>0){
					if(TysdoServices.isOnline(getApplicationContext())){
						loadTask = new AsyncTask<Void, Void, List<ItensComments>>(){
							@Override
							protected void onPreExecute() {
								// Every completion path below (post-execute and cancel) calls
								// notifyEndOfList or notifyHasMore after this lock.
								demoListAdapter.lock();
								// Only the first page shows the full loading layout; later pages
								// rely on the list's own loading view.
								if(offSet == 0) loadingLayoutComment.setVisibility(View.VISIBLE);
							}

							@Override
							protected List<ItensComments> doInBackground(Void... params) {
								List<ItensComments> result = new ArrayList<ItensComments>();
								// With taskId "T" and offSet 20 this requests
								// ".../comments/T/list.json?limit=20&offset=20&usertaskID=T".
								String url = ConstantsTysdo.URL + "/comments/"+taskId+"/list.json?limit="+String.valueOf(SEVER_SIDE_BATCH_SIZE)+"&offset="+String.valueOf(offSet)+"&usertaskID="+taskId;
								TysdoServices.getRequest(url);
								// The response body is read from TysdoServices.aux after the
								// request; getCommentsData also advances offSet from this
								// background thread.
								getCommentsData(TysdoServices.aux);
								// Copies at most one page out of the shared list, fewer if the
								// parse stopped early.
								for (int i = 0; i < SEVER_SIDE_BATCH_SIZE && array_ItensComments.size()>0 && i<array_ItensComments.size(); i++) {
							        result.add(array_ItensComments.get(i));									
								}			
								// Cleared so a later page never re-adds these entries.
								array_ItensComments.clear();
								return result;
							}

							@Override
							protected void onPostExecute(List<ItensComments> result) {
								// An empty page, including one whose parse failed, ends the list.
								if (isCancelled() || result==null || result.isEmpty()) {
									demoListAdapter.notifyEndOfList();
									loadingLayoutComment.setVisibility(View.GONE);
									return;
								}

								demoListAdapter.addEntriesToBottom(result);									
																				
								// A full page of 20 means more may follow; a page of 7 ends the
								// list.
								if (result.size() < SEVER_SIDE_BATCH_SIZE) {
									demoListAdapter.notifyEndOfList();
								} else {
									demoListAdapter.notifyHasMore();
								}
								loadingLayoutComment.setVisibility(View.GONE);
							}							

							@Override
							protected void onCancelled() {
								demoListAdapter.notifyEndOfList();
								loadingLayoutComment.setVisibility(View.GONE);
								if (reloadPending) {
									reloadPending = false;
									loadTask = null;
									reloadComments();
								}
							}	
						}.execute();		
					}else{
						TysdoServices.callInternetDialog(ActivityCommentsMaterial.this);
					}
					
				}	
			}
			
			@Override
			public View getInfiniteScrollListView(int position, View convertView,ViewGroup parent) {
				LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				// Reuses the row's ViewHolder so findViewById runs only when a new row is
				// inflated.
				ViewHolder holder;
				if (convertView == null) {		
					convertView = layoutInflater.inflate(R.layout.item_comments, null);
						holder = new ViewHolder();
					initViewHolderViews(holder, convertView);
					convertView.setTag(holder);
				}else{
					holder = (ViewHolder) convertView.getTag();
				}				
							
				defineLayout(convertView, position, holder);
								
				return convertView;
			}
		});
	}
	
	/**
	 * Parses one page response into array_ItensComments. A JSONException stops the loop, leaving
	 * only the items parsed before it and offSet unchanged; if it is thrown before the list is
	 * replaced, the list keeps its earlier contents.
	 */
	public void getCommentsData(String resposta){
		try {

	        JSONObject json = new JSONObject(resposta);
	     	JSONArray items = json.getJSONArray("items");
	     	array_ItensComments = new ArrayList<ItensComments>();
	     
	        for (int i=0; i<items.length(); i++){
	        	ItensComments newItem = new ItensComments();

	    		JSONObject item_obj = items.getJSONObject(i);
	    		// For a JSON null, getString returns the text "null", which setMarkers later
	    		// checks for in items_text.
	    		newItem.items_id = item_obj.getString("id"); 
	    		newItem.items_text = item_obj.getString("text");
	    		newItem.items_created_at = item_obj.getString("created_at"); 
	    		    		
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
	    		
				JSONArray user_picture = user.getJSONArray("picture");
				
				// When any pictures exist, four are read from indexes 0 to 3 under the keys
				// normal, small, thumb and mini; a shorter array throws and ends the parse.
				if(user_picture.length()>0){
					    JSONObject picture_n = user_picture.getJSONObject(0);
					    newItem.user_picture_normal = picture_n.getString("normal");
					    JSONObject picture_s = user_picture.getJSONObject(1);
					    newItem.user_picture_small = picture_s.getString("small");
					    JSONObject picture_t = user_picture.getJSONObject(2);
					    newItem.user_picture_thumb = picture_t.getString("thumb");
					    JSONObject picture_m = user_picture.getJSONObject(3);
					    newItem.user_picture_mini = picture_m.getString("mini");
				}
					 
				array_ItensComments.add(newItem);
	        }
	        
	        if(items.length()>0){
	        	// The offset advances by SEVER_SIDE_BATCH_SIZE, the limit in the request URL, only
	        	// when the page held items, so pages are fetched at offsets 0, 20, 40 and so on.
	        	// A failed parse leaves the offset unchanged.
	        	offSet += SEVER_SIDE_BATCH_SIZE;
	        }
	        
	    } catch (JSONException e) {
	    	Log.d("devuser", e+"");
			e.printStackTrace();
		}
				
	}
	
	/**
	 * Caches the row's child views so binding does not search the layout again.
	 */
	private static class ViewHolder{
		ProgressBar progressUser;
		ImageView imgPhoto;								
		TextView  rowTime;
		TextView  txtText;								 
		
	}
	
	private void initViewHolderViews(ViewHolder holder, View convertView){	
		holder.progressUser = (ProgressBar)convertView.findViewById(R.id.progressUserPhoto);
		holder.imgPhoto = (ImageView)convertView.findViewById(R.id.imgPhotoComments);	
		holder.rowTime = (TextView)convertView.findViewById(R.id.txtCommentDate);
		holder.txtText = (TextView) convertView.findViewById(R.id.txtCommentText);
	}
	
	/**
	 * The listener is set on every bind because rows are recycled, so each row's photo opens the
	 * profile of the comment currently shown in it.
	 */
	private void configureViewHolderViews(View convertView, int position, ViewHolder holder, final ItensComments itens){
		// Register OnClickListener
		holder.imgPhoto.setOnClickListener(new View.OnClickListener() {
						
			public void onClick(View v) {
				
				Intent intent = new Intent(ActivityCommentsMaterial.this, TabPerfilMaterial.class);
				intent.putExtra("username", itens.user_username);
				startActivity(intent);
			}
		}); 
	}

	private void setMarkers(ItensComments itens, TextView txtText) {

		String message = "@" + String.valueOf(itens.user_username) + ": " + (itens.items_text.equalsIgnoreCase("null") ? "" : String.valueOf(itens.items_text));
		
		try {
			controlMarkers.setMarkerOnTextViewByText(this, txtText, message, R.color.blue_bar, new ControlMarkers.IMarkerListner() {
				
				@Override
				public void onClickUser(User user) {
					Intent intent = new Intent(ActivityCommentsMaterial.this, TabPerfilMaterial.class);
					intent.putExtra("username", user.getUserName());
					startActivity(intent);				
				}
			});
			
		} catch (Exception e) {
			e.printStackTrace();
			AppLogUtil.e(tag, e.getLocalizedMessage());		
		}	
	}
	
	/**
	 * Fills a recycled row from the adapter item at position and shows the comment's age in the
	 * largest whole unit.
	 */
	public void defineLayout(View convertView, int position, ViewHolder holder){
		ItensComments itens = (ItensComments) demoListAdapter.getItem(position);  
		if(itens!=null){ 
			configureViewHolderViews(convertView, position, holder, itens);
			
			ImageUtil.loadUrlCircularImage(this, itens.user_picture_normal, itens.user_picture_small , "640", holder.imgPhoto, holder.progressUser);
		   
			setMarkers(itens, holder.txtText);
			
			DateTime today = new DateTime(itens.items_created_at);
			DateTime now = new DateTime();
			Duration duration = new Duration(today,now);

            // Created 40 minutes ago shows "40m", 3 hours 20 minutes shows "3h", and 50 hours
            // shows "2d".
            if(duration.getStandardDays() < 1){

                if(duration.getStandardHours() < 1){
                    holder.rowTime.setText(duration.getStandardMinutes()+"m");
                }else{
                    holder.rowTime.setText(duration.getStandardHours()+"h");
                }

            }else{
                holder.rowTime.setText(duration.getStandardDays()+"d");
            }
		}   
	}

	/**
	 * Only the first matching branch runs; if the matching screen's adapter is null, no list is
	 * updated.
	 */
	private void updateAdapters() {

        // A null count is treated as "0" so parseInt below has a number to read.
        if (numComments == null)
            numComments = "0";

		if(parent.equalsIgnoreCase("Mural") && TabMuralModificado.demoListAdapter != null){
			TabMuralModificado.demoListAdapter.updateListComment(pos, Integer.parseInt(numComments));
		}
        else if(parent.equalsIgnoreCase("Perfil") && TabPerfilMaterial.demoListAdapter != null){
			TabPerfilMaterial.demoListAdapter.updateListComment(pos, Integer.parseInt(numComments));
		}
        else if(parent.equalsIgnoreCase("PerfilUser") && TabPerfilUser.demoListAdapter != null){
			TabPerfilUser.demoListAdapter.updateListComment(pos, Integer.parseInt(numComments));
		}
        else if(parent.equalsIgnoreCase("Detail") && ActivityDetailTaskMaterial.parent.equalsIgnoreCase("Mural") && TabMuralModificado.demoListAdapter != null){
			TabMuralModificado.demoListAdapter.updateListComment(pos,  Integer.parseInt(numComments));
		}
        else if(parent.equalsIgnoreCase("Detail") && ActivityDetailTaskMaterial.parent.equalsIgnoreCase("Perfil") && TabPerfilMaterial.demoListAdapter != null){
			TabPerfilMaterial.demoListAdapter.updateListComment(pos,  Integer.parseInt(numComments));
		}
        else if(parent.equalsIgnoreCase("Detail") && ActivityDetailTaskMaterial.parent.equalsIgnoreCase("PerfilUser") && TabPerfilUser.demoListAdapter != null){
			TabPerfilUser.demoListAdapter.updateListComment(pos,  Integer.parseInt(numComments));
		}

	}

	/**
	 * Restarts the list from offset 0. If a load is still running, it is cancelled without
	 * interrupting its thread and the restart is left to onCancelled, so a late page cannot land
	 * in the cleared list.
	 */
	private void reloadComments() {
		if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
			reloadPending = true;
			loadTask.cancel(false);
			return;
		}
		offSet = 0;
		demoListAdapter.clearEntries();
		showProgress = true;
		// Nothing loads if numComments is now "0", so the list stays empty.
		demoListAdapter.onScrollNext();
	}

	public void onSendCommentClick(View v) {
	    // Only the exact empty string is rejected; text made of spaces is still posted.
	    if (edtComment.getText().toString().equalsIgnoreCase(""))
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.commentVazio), Toast.LENGTH_SHORT).show();
		else {  	
          if (TysdoServices.isOnline(getApplicationContext())) {
            	showPostCommentTask(btnSendComment, edtComment.getText().toString(), taskId, session.getToken());
          }
		  else
            TysdoServices.callInternetDialog(ActivityCommentsMaterial.this);
		}
	}
	
	public void deleteCommentDialog(final String commentID)
    {
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which)
            {
		        // Only the positive button acts; deletion also needs the device to be online.
		        switch (which){
		        case DialogInterface.BUTTON_POSITIVE:
                    if (TysdoServices.isOnline(getApplicationContext())) {
                        showDeleteCommentTask(commentID, taskId, session.getToken());
                    }

                    else
                        TysdoServices.callInternetDialog(ActivityCommentsMaterial.this);
                    break;
		
		        case DialogInterface.BUTTON_NEGATIVE:
		            break;
		        }
		    }
		};

		AlertDialog.Builder builder = new AlertDialog.Builder(ActivityCommentsMaterial.this);
		builder.setMessage(getResources().getString(R.string.commentDialogTitle)).
		        setPositiveButton(getResources().getString(R.string.commentDialogYes), dialogClickListener).
		        setNegativeButton(getResources().getString(R.string.commentDialogNo), dialogClickListener).show();
	}
	
	private void showPostCommentTask(final RelativeLayout btn, String comment, String idTask, String auth_token) {
		PostCommentTask task = new PostCommentTask(this, idTask, comment, auth_token) {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// The send button stays disabled while the post is in flight, which blocks a
				// second tap from posting the same text again, and is re-enabled when it ends.
				btn.setEnabled(false);
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				btn.setEnabled(true);
				// Codes other than the three cases below change nothing on screen.
				switch (TysdoServices.onlyCode(result)) {
				// On a successful post, the count is raised before the reload, which starts again
				// from the first page (once a running page load has ended) and includes the new
				// comment.
				case 1013:
					edtComment.setText("");
					numComments = String.valueOf(Integer.parseInt(numComments)+1);
					txtNumComments.setText(numComments);
					reloadComments();
					// Any exception from updating the other screen's list is discarded; this
					// screen's count and list have already been updated.
					try{
						updateAdapters();
					}catch(Exception e){
						
					}
					break; 
				// 2015 shows the commentNaoLogado message and 4002 the commentInvalid message; the
				// typed text is kept in both cases.
				case 2015:
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.commentNaoLogado),Toast.LENGTH_SHORT).show();
					break;
				case 4002:
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.commentInvalid),Toast.LENGTH_SHORT).show();
					break;
				}
			}
		};
		task.execute();
	}
	
	private void showDeleteCommentTask(String commentID, String idTask, String auth_token) {
		DeleteCommentTask task = new DeleteCommentTask(this, idTask, commentID, auth_token) {

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				switch (TysdoServices.onlyCode(result)) {
				case 1015:
					// Lowers the count before the reload, so deleting the last comment leaves "0"
					// and the reload shows an empty list.
					numComments = String.valueOf(Integer.parseInt(numComments)-1);
					txtNumComments.setText(numComments);
					reloadComments();
					// Unlike the post path, exceptions here are not caught.
					updateAdapters();
					break;
				}
			}
		};
		task.execute();
	}

}
