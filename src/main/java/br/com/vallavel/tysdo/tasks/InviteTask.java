/*
 * Posts a list string and an auth token to the friendship invite endpoint on a background thread,
 * then hands the raw reply to onPostExecute, which adds nothing beyond the AsyncTask default.
 */
package br.com.vallavel.tysdo.tasks;

import br.com.vallavel.tysdo.constants.ConstantsTysdo;
import android.os.AsyncTask;

import br.com.vallavel.tysdo.TysdoServices;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class InviteTask extends AsyncTask<Void, Void, String>{

	private String auth_token, list;
	
	public InviteTask(String list, String auth_token){
		this.auth_token = auth_token;
		this.list = list;
	}
	
	protected void onPreExecute(){
		
	}
	
	@Override
	protected String doInBackground(Void... params) {
		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(2);
		nameValuePair.add(new BasicNameValuePair("list", list));
		nameValuePair.add(new BasicNameValuePair("auth_token", auth_token));
		TysdoServices.postRequest(ConstantsTysdo.URL + "/friendships/invite.json", nameValuePair);
		// The reply is read from the static TysdoServices.aux after the post returns, not taken
		// from a return value.
		return TysdoServices.aux;
	}
	
	protected void onPostExecute(String result){
		super.onPostExecute(result);
	}
}
