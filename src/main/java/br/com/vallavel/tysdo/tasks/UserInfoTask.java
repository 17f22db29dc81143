/*
 * Fetches one user's info by posting the auth token and username to that user's info endpoint in
 * the background; onPostExecute logs the raw reply under the tag "cookir".
 */
package br.com.vallavel.tysdo.tasks;

import br.com.vallavel.tysdo.constants.ConstantsTysdo;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import br.com.vallavel.tysdo.TysdoServices;
import br.com.vallavel.tysdo.utils.AppLogUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class UserInfoTask extends AsyncTask<Void, Void, String> {

	private ProgressDialog progress;
	private Context context;
	private String auth_token, username;

	public UserInfoTask(Context context, String auth_token, String username) {
		this.context = context;
		this.auth_token = auth_token;
		this.username = username;
	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected String doInBackground(Void... params) {
		// username goes unencoded into the path and is sent again as a form field, e.g. "ana"
		// gives /users/ana/info.json.
		String url = ConstantsTysdo.URL + "/users/" + username + "/info.json";						
		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(2);

		nameValuePair.add(new BasicNameValuePair("auth_token",auth_token));
		nameValuePair.add(new BasicNameValuePair("username",username));

		TysdoServices.postRequest(url, nameValuePair);
		// The reply is read from the static TysdoServices.aux once postRequest returns.
		return TysdoServices.aux;
	}

	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		AppLogUtil.i("cookir", result);
	}	
}
