/*
 * Makes @-mentions in a text clickable and turns each clicked name into a User handed to an
 * IMarkerListner. setFollowers loads the session user's followers in the background into the
 * shared follower field. Clicks that come before that field is filled, or that name someone not
 * among the followers, are checked with the server through ExistUserMarked. A click on the session
 * user's own name is answered locally with a User holding only that name. The listener is called
 * only when a non-null User is found.
 */
package br.com.lorvinia.tysdo.controls;

import android.content.Context;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import br.com.lorvinia.tysdo.models.Follower;
import br.com.lorvinia.tysdo.models.Item;
import br.com.lorvinia.tysdo.task.ExistUserMarked;
import br.com.vallavel.tysdo.TysdoSession;
import br.com.vallavel.tysdo.models.User;
import br.com.vallavel.tysdo.tasks.FollowersTask;
import br.com.vallavel.tysdo.utils.AppLogUtil;

import com.google.gson.Gson;
import com.vallavel.framework.utils.MyUtils;

import java.util.List;

import org.json.JSONObject;

public class ControlMarkers {
	/**
	 * Filled by the setFollowers callback and read by span clicks; it stays null until the
	 * followers response parses.
	 */
	protected Follower follower;
	private TysdoSession session;
	protected static final String tag = ControlMarkers.class.getSimpleName();
	private Context context;

	public ControlMarkers(Context context, TysdoSession session) {
		super();
		this.context = context;
		this.session = session;
	}

	/**
	 * Metodo responsavel por chamar o task Followers
	 */
	public void setFollowers() {
		FollowersTask.create(context, session.getToken(),
				session.getUsername(),new FollowersTask.IFolowerListner() {
					@Override
					public void folowers(String result) {
						Gson gson = new Gson();
						try {
							// The field is replaced only when Gson parses the result; on failure
							// the previous value is kept and the stack trace printed.
							follower = gson.fromJson(result, Follower.class);
						} catch (Exception e) {
							e.printStackTrace();
						}
						
					}
				});
	}

	/***
	 * Metodo para setar o texto do textview tornando clicaveis os usuarios
	 * marcados no texto.
	 ****
	 */
	public void setMarkerOnTextViewByText(Context context, TextView txtView,
			String value, int cor,final IMarkerListner listner) throws Exception {
		
		txtView.setFocusable(true);
		txtView.setClickable(true);
		txtView.setLongClickable(true);
		// LinkMovementMethod routes taps to the clickable spans; without it the marked names show
		// in color but do not react.
		txtView.setMovementMethod(LinkMovementMethod.getInstance());

			txtView.setText(setMarkersOnText(context, value, cor,listner));
		
	}

	/****
	 * Metodo responsavel por trocar a cor dos marcadores no texto recebido.
	 */
	private SpannableString setMarkersOnText(Context context, String value,
			int cor,final IMarkerListner listner) throws Exception {
		
			SpannableString txtStr = null ;
			try {
				txtStr = MyUtils.changeTextColorMarked(context, value,
						value.length(), context.getResources().getColor(cor),
						new MyUtils.MyClickableSpan.IListnerSpan() {
							
							@Override
							public void onClick(String msgValue) {
								List<Item> items = follower != null ? follower.getItems() : null;
								User user = null ;
								// For example "@Ana" becomes "ana", so matching against the
								// session user and the followers ignores case.
								String userMarked = msgValue.replace("@", "").toLowerCase();
								//verifica se o usuario clicado é o proprio usuario
								if(userMarked.equals(session.getUsername().toLowerCase())){
									user = new User();
									user.setName(session.getUsername());
								}else{
									/*** verifica se o usuario marcado esta entre os followers ***/
									if (items != null)
										user = verifyFollowersUsers(items, userMarked,user);
								}
								
								if(user != null){
									userOk(listner,user);
								}else{
									verifyUser(listner, userMarked);
								}
							}

						});
			} catch (Exception e) {
				// Any failure is rethrown as a plain Exception that keeps only the message.
				throw new Exception("Exception "+e.getLocalizedMessage());
			}
		return txtStr;
	}
	
	

	private void verifyUser( final IMarkerListner listner,final String userMarked) {
		ExistUserMarked.create(session,userMarked, new ExistUserMarked.IExistMarker() {
			
			@Override
			public void user(String result) {
				Gson gson = new Gson();
				User user = null;
				try {
					JSONObject obj = new JSONObject(result);
					String jsonUser = obj.getString("user");
					// A response without a "user" key, or with malformed JSON, leaves user null,
					// and userOk then skips the listener.
					user = gson.fromJson(jsonUser, User.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
				userOk(listner, user);
			}
			
			@Override
			public void erro() {
				
			}
		});
	}

	private void userOk(final IMarkerListner listner, User user) {
		if(user!= null){
			try {
				listner.onClickUser(user);
			} catch (Exception e) {
				AppLogUtil.e(tag, e.getLocalizedMessage());
			}
		}
	}

	/****
	 * Metodo para verificar se o usuario marcado esta entre os followers
	 * 
	 *****/
	private User verifyFollowersUsers(List<Item> items, String value,User user) {
		int size = items.size();
		for (int ind = 0; ind < size; ind++) {
			// The caller passes user as null, so the loop stops at the first case-insensitive
			// match; an item whose user or name is null would throw here.
			if (items.get(ind).getUser().getName().toLowerCase().equals(value)) {
				user = items.get(ind).getUser();
			}
			if (user != null)
				break;
		}
		return user;
	}

	/***
	 * Interface responsavel por retornar o usuario marcado que foi clicado.
	 ***/
	public interface IMarkerListner {
		void onClickUser(User u);
	}
}
