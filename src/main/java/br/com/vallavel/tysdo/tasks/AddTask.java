/*
 * Posts a task add for a user in the background, with an optional progress dialog and an optional
 * region. The showProgress flag chosen at construction gates both creating the dialog in
 * onPreExecute and dismissing it in onPostExecute, so the two stay paired. doInBackground builds
 * the user's add URL and sends number, taskid and auth_token. It appends region when MapUtils
 * yields a string that Utils.validateString accepts. The result is read from TysdoServices.aux.
 */
package br.com.vallavel.tysdo.tasks;

import br.com.vallavel.tysdo.constants.ConstantsTysdo;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import br.com.vallavel.tysdo.R;
import br.com.vallavel.tysdo.TysdoServices;
import br.com.vallavel.tysdo.utils.AppLogUtil;
import br.com.vallavel.tysdo.utils.MapUtils;
import br.com.vallavel.tysdo.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AddTask extends AsyncTask<Void, Void, String> {

	private ProgressDialog progress;
	private Context context;
	private String auth_token;
	private String taskid;
	private String status;
	private String number;
	private String duration;
	private String text;
	private String location;
	private String username;
	/**
	 * When false, progress is never assigned and stays null, so each use of it is guarded by this
	 * flag.
	 */
	private boolean showProgress;

	public AddTask(boolean showProgress, Context context, String username, String taskid, String number, String auth_token, String duration, String text, String location, String status) {

		this.context = context;
		this.auth_token = auth_token;
		this.username = username;
		this.taskid = taskid;
		this.number = number;
		this.duration = duration;
		this.text = text;
		this.location = location;
		this.status = status;
		this.showProgress = showProgress;
	}

	@Override
	protected void onPreExecute() {
		if (showProgress) {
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
	}

	@Override
	protected String doInBackground(Void... params) {

		String url = ConstantsTysdo.URL + "/tasks/{username}/add.json";
		// username must be non-null, since String.replace throws on a null replacement.
		url = url.replace("{username}", username);
		AppLogUtil.i("cookir", url+" taskid "+taskid+" number "+number);
	
		// The initial capacity of 3 is only a sizing hint; a fourth region pair still fits because
		// ArrayList grows.
		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(3);
		nameValuePair.add(new BasicNameValuePair("number", number));
		nameValuePair.add(new BasicNameValuePair("taskid", taskid));
		nameValuePair.add(new BasicNameValuePair("auth_token", auth_token));
	

		// Region is optional: it is added only when Utils.validateString accepts it, and
		// MapUtils.getRegion is called a second time to supply the value.
		if (Utils.validateString(MapUtils.getRegion(context))) {
			nameValuePair.add(new BasicNameValuePair("region", MapUtils
					.getRegion(context)));
		}

		TysdoServices.postRequest(url, nameValuePair);
		return TysdoServices.aux;
	}

	@Override
	protected void onPostExecute(String result) {
		// Matches the guard in onPreExecute; without it, a task built with showProgress false
		// would dereference a null dialog here.
		if (showProgress) {
			progress.dismiss();
		}
		super.onPostExecute(result);
	}
}
