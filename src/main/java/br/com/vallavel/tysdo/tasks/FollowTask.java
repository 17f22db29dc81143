/*
 * Toggles a follow relationship with another user. A single URL serves both directions, and
 * isFollowing picks DELETE to unfollow or POST to follow. The task's result is the value left in
 * the shared static field TysdoServices.aux after the request.
 */
package br.com.vallavel.tysdo.tasks;

import br.com.vallavel.tysdo.constants.ConstantsTysdo;
import android.content.Context;
import android.os.AsyncTask;

import br.com.vallavel.tysdo.TysdoServices;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class FollowTask extends AsyncTask<Void, Void, String> {
	
	/* Contexto de la aplicación. */
	private Context 				context;
	
	/**
	 * Holds the caller's current state, not the wanted one: true means the request will remove the
	 * follow.
	 */
	private boolean					isFollowing;
	
	/* Variables internas para autenticar */
	private String auth_token;
	private String username;	
	
	public FollowTask (Context context, String username, String auth_token, boolean isFollowing) {
		this.context = context;
		this.auth_token = auth_token;
		
		this.username = username;
		
		this.isFollowing = isFollowing;
	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected String doInBackground(Void... arg0) {	
		
		String url = ConstantsTysdo.URL + "/friendships/"+username+"/follow.json";
		
		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(2);
		// The target username goes both into the path and into the body.
		nameValuePair.add(new BasicNameValuePair("username", username));
		nameValuePair.add(new BasicNameValuePair("auth_token", auth_token));
		
		// ya siguiendo: deja de seguir; si no, pasa a seguir
		if(isFollowing)
			TysdoServices.deleteRequest(url, nameValuePair);
		else 
			TysdoServices.postRequest(url, nameValuePair);

		return TysdoServices.aux;
	}

	@Override
	protected void onPostExecute(String JSONResponse) {

		super.onPostExecute(JSONResponse);
	}
}
