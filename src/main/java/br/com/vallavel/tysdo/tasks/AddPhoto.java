/*
 * Posts a number for a task to a user's add endpoint on a background thread while a progress
 * dialog is shown. onPreExecute builds and shows the dialog. doInBackground fills the username
 * into the URL template and sends number, taskid and auth_token as name-value pairs. onPostExecute
 * dismisses that same dialog. The returned string is whatever TysdoServices.aux holds once
 * postRequest returns.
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

public class AddPhoto extends AsyncTask<Void, Void, String> {

	private ProgressDialog progress;
	private Context context;
	private String auth_token;
	private String taskid;
	private String number;
	private String username;

	public AddPhoto( Context context, String username, String taskid, String number, String auth_token) {

		this.context = context;
		this.username = username;
		this.taskid = taskid;
		this.number = number;
		this.auth_token = auth_token;
	}

	@Override
	protected void onPreExecute() {

		// Runs on the UI thread before doInBackground. The dialog is kept in a field because
		// onPostExecute must dismiss this same instance.
		progress = Utils
				.showProgressCustom(
						context,
						context.getResources().getDrawable(
								R.drawable.tysdo_icon),
						context.getResources()
								.getString(R.string.app_name),
						false,
						context.getResources().getString(
								R.string.retrieve_detail_task));
		progress.show();
	}

	@Override
	protected String doInBackground(Void... params) {

		String url = ConstantsTysdo.URL + "/tasks/{username}/add.json";
		// Example: username u1 turns .../tasks/{username}/add.json into .../tasks/u1/add.json. A
		// null username makes String.replace throw.
		url = url.replace("{username}", username);
		AppLogUtil.i("cookir", url+" taskid "+taskid+" number "+number);
	
		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(3);
		nameValuePair.add(new BasicNameValuePair("number", number));
		nameValuePair.add(new BasicNameValuePair("taskid", taskid));
		nameValuePair.add(new BasicNameValuePair("auth_token", auth_token));

		TysdoServices.postRequest(url, nameValuePair);
		// postRequest's outcome is not returned directly; the static TysdoServices.aux is read
		// after the call and handed to onPostExecute.
		return TysdoServices.aux;
	}

	@Override
	protected void onPostExecute(String result) {
	
		progress.dismiss();
		
		super.onPostExecute(result);
	}

}
