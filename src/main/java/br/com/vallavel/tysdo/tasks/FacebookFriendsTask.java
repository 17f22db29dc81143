package br.com.vallavel.tysdo.tasks;

import br.com.vallavel.tysdo.constants.ConstantsTysdo;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import br.com.vallavel.tysdo.TysdoServices;
import br.com.vallavel.tysdo.utils.AppLogUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Lists the Facebook friends of username. Paging and search go in the query string, and both
 * tokens go in the POST body.
 */
public class FacebookFriendsTask extends AsyncTask<Void, Void, String> {

	/* Progreso de la llamada al Task. */
	private ProgressDialog			progress;
	/* Contexto de la aplicación. */
	private Context 				context;
	
	/* Variables internas para peticion */
	private String auth_token;
	private String fb_auth_token;
	
	private String username;
	private String limit;
	String offset;
	String query;

	public FacebookFriendsTask(Context context, String auth_token, String fb_auth_token, String username, String limit, String offset, String query) {
		this.context = context;
		this.auth_token = auth_token;
		this.fb_auth_token = fb_auth_token;
		
		this.username =		username;
		this.limit =		limit;
		this.offset =		offset;
		this.query =		query;
	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected String doInBackground(Void... arg0) {	
		
		String url = ConstantsTysdo.URL + "/friendships/{username}/facebook_friends.json";
		// String.replace throws NullPointerException when username is null.
		url = url.replace("{username}", username);
		
		// Paging values are appended as given; query is URL-encoded, keeping the "%20" its callers put
		// for spaces. For example, limit "20", offset "0" and
		// query "ana" give "?limit=20&offset=0&query=ana&allusers=0". A null value appears as
		// "null".
		String params = "?limit=";
		params += limit;
		params += "&offset="+offset;
		params += "&query="+Uri.encode(query, "%");
		params += "&allusers=0";
		
		AppLogUtil.i("cookir", url+params);
		
		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(1);
		nameValuePair.add(new BasicNameValuePair("auth_token", auth_token));
		nameValuePair.add(new BasicNameValuePair("facebook_token", fb_auth_token));
		
		TysdoServices.postRequest(url+params, nameValuePair);

		return TysdoServices.aux;
	}

	@Override
	protected void onPostExecute(String JSONResponse) {
		super.onPostExecute(JSONResponse);
		AppLogUtil.i("cookir", JSONResponse);
	}
}
