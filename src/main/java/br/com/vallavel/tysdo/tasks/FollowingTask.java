/*
 * Fetches the list of users that a given user follows by POSTing the username and auth token to
 * the followings endpoint. onPreExecute builds a progress dialog, keeps it in the progress field
 * and shows it, and onPostExecute dismisses it. Between them, doInBackground sends the request and
 * returns the response text held in TysdoServices.aux.
 */
package br.com.vallavel.tysdo.tasks;

import br.com.vallavel.tysdo.constants.ConstantsTysdo;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import br.com.vallavel.tysdo.R;
import br.com.vallavel.tysdo.TysdoServices;
import br.com.vallavel.tysdo.utils.AppLogUtil;
import br.com.vallavel.tysdo.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class FollowingTask extends AsyncTask<Void, Void, String> {
	
	/* Progreso de la llamada al Task. */
	private ProgressDialog			progress;
	/* Contexto de la aplicación. */
	private Context 				context;
	
	/* Variables internas para autenticar */
	private String auth_token;
	private String username;
		
	/**
	 * The auth token comes before the username here, which is the reverse of FollowTask's
	 * constructor.
	 */
	public FollowingTask (Context context, String auth_token, String username) {
		this.context = context;
		this.auth_token = auth_token;
		
		this.username = username;
	}

	@Override
	protected void onPreExecute() {
		progress = Utils.showProgressCustom(context, context.getResources().getDrawable(R.drawable.tysdo_icon), 
				context.getResources().getString(R.string.app_name), 
				false, 
				context.getResources().getString(R.string.retrieve_detail_task));
		
		progress.show();
	}

	@Override
	protected String doInBackground(Void... arg0) {	
		
		String url = ConstantsTysdo.URL + "/friendships/"+username+"/followings.json";
		// Logs the full URL with the tag "cookie" before the request is sent.
		AppLogUtil.d("cookie", url+" "+username);
		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(2);
		nameValuePair.add(new BasicNameValuePair("username", username));
		nameValuePair.add(new BasicNameValuePair("auth_token", auth_token));
		
		TysdoServices.postRequest(url, nameValuePair);

		return TysdoServices.aux;
	}

	@Override
	protected void onPostExecute(String JSONResponse) {
		// Depends on onPreExecute having set progress; AsyncTask calls it first on the UI thread.
		progress.dismiss();
		super.onPostExecute(JSONResponse);
	}
}
