/*
 * Sends a delete request for a user task through TysdoServices.deleteRequest, with auth_token as
 * its only parameter. It builds the details URL from its two placeholders, logs it under TaskLog,
 * and returns TysdoServices.aux. No dialog is shown.
 */
package br.com.vallavel.tysdo.tasks;

import br.com.vallavel.tysdo.constants.ConstantsTysdo;
import android.content.Context;
import android.os.AsyncTask;

import br.com.vallavel.tysdo.TysdoServices;
import br.com.vallavel.tysdo.utils.AppLogUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class DeleteTaskTask extends AsyncTask<Void, Void, String> {

	private String usertask_id;
	private String username;
	private String auth_token;

	public DeleteTaskTask(Context context, String usertask_id, String username, String auth_token) {

		this.usertask_id = usertask_id;
		this.username = username;
		this.auth_token = auth_token;
	}

	@Override
	protected void onPreExecute() {
	

	}

	@Override
	protected String doInBackground(Void... params) {

		String url = ConstantsTysdo.URL + "/tasks/{username}/{usertask_id}/details.json";
		url = url.replace("{usertask_id}", username);
		url = url.replace("{username}", usertask_id);
		
		// Logs the final URL after both substitutions, so the exact path sent can be checked in
		// the log.
		AppLogUtil.d("TaskLog", url);
		
		// Capacity 1 matches the single auth_token pair.
		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(1);
		nameValuePair.add(new BasicNameValuePair("auth_token", auth_token));
	
		TysdoServices.deleteRequest(url, nameValuePair);
		// The return value comes from the static field, not from deleteRequest itself, so it
		// reflects whatever that call left there.
		return TysdoServices.aux;
	}

	@Override
	protected void onPostExecute(String result) {
		

		super.onPostExecute(result);
	}

}
