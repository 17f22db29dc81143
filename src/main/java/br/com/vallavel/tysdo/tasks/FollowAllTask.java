/*
 * Asks the server to make a user follow all of their Facebook friends by POSTing the Facebook
 * token and the app auth token to a per-user endpoint. onPreExecute shows a progress dialog on the
 * UI thread, doInBackground sends the POST, and onPostExecute dismisses the dialog. The task's
 * result is the text in the shared static field TysdoServices.aux, read right after the request.
 */
package br.com.vallavel.tysdo.tasks;

import br.com.vallavel.tysdo.constants.ConstantsTysdo;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import br.com.vallavel.tysdo.R;
import br.com.vallavel.tysdo.TysdoServices;
import br.com.vallavel.tysdo.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class FollowAllTask extends AsyncTask<Void, Void, String> 
{	
	/* Progreso de la llamada al Task. */
	private ProgressDialog			progress;
	/* Contexto de la aplicación. */
	private Context 				context;
	
	/* Variables internas para autenticar */
	private String auth_token;
	private String facebook_token;
	private String username;
        
	
	/**
	 * The Facebook token comes before the auth token here, which is the reverse of the field
	 * declarations, so callers must pass them in this order.
	 */
	public FollowAllTask(Context context, String facebook_token, String auth_token, String username) 
	{
		this.context = context;
		this.auth_token = auth_token;
                this.facebook_token = facebook_token;
		this.username = username;
	}

	@Override
	protected void onPreExecute() 
	{
		progress = Utils.showProgressCustom(context, context.getResources().getDrawable(R.drawable.tysdo_icon), 
				context.getResources().getString(R.string.app_name), 
				false, 
				context.getResources().getString(R.string.retrieve_detail_task));
		
		progress.show();
	}

	@Override
	protected String doInBackground(Void... arg0) 
	{	
		// The username is concatenated into the path as given, with no encoding.
		String url = ConstantsTysdo.URL + "/friendships/"+username+"/facebook_follow_all.json";
		
		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(2);
		nameValuePair.add(new BasicNameValuePair("facebook_token", facebook_token));
		nameValuePair.add(new BasicNameValuePair("auth_token", auth_token));
		
		TysdoServices.postRequest(url, nameValuePair);

		return TysdoServices.aux;
	}

	@Override
	protected void onPostExecute(String JSONResponse) 
	{
		// Dismisses the dialog that onPreExecute created; AsyncTask runs the two in that order on
		// the UI thread.
		progress.dismiss();
		super.onPostExecute(JSONResponse);
	}

}
