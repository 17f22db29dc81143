/*
 * Starts a password reset for a username by POSTing it to the users forgot endpoint, with no auth
 * token attached. A progress dialog is shown from onPreExecute until onPostExecute, around the
 * request. The task's result is the response text read from TysdoServices.aux.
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

public class ForgotPasswordTask extends AsyncTask<Void, Void, String> {

	/* Progreso de la llamada al Task. */
	private ProgressDialog			progress;
	/* Contexto de la aplicación. */
	private Context 				context;
	
	/* Variables internas para autenticar */
	private String username;
        
	
	/**
	 * onPreExecute builds a dialog from this context and its resources, so the context must be one
	 * that can show a dialog.
	 */
	public ForgotPasswordTask(Context context, String username) 
	{
		this.context = context;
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
		String url = ConstantsTysdo.URL + "/users/forgot.json";
		
		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(1);
		// The body carries only the username; no other field identifies the account.
		nameValuePair.add(new BasicNameValuePair("username", username));
				
		TysdoServices.postRequest(url, nameValuePair);

		return TysdoServices.aux;
	}

	@Override
	protected void onPostExecute(String JSONResponse) 
	{
		progress.dismiss();
		super.onPostExecute(JSONResponse);
	}

}
