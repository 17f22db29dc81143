/*
 * Fetches a task's details for a user by posting to the task details path in the background, with
 * no dialog. The constructor opens a TysdoSession, whose token is read at request time as
 * auth_token. Region is added only when MapUtils returns a string that validateString accepts. The
 * response string is taken from TysdoServices.aux and handed unchanged to onPostExecute, which
 * only calls the superclass.
 */
package br.com.vallavel.tysdo.tasks;

import br.com.vallavel.tysdo.constants.ConstantsTysdo;
import android.content.Context;
import android.os.AsyncTask;

import br.com.vallavel.tysdo.TysdoServices;
import br.com.vallavel.tysdo.TysdoSession;
import br.com.vallavel.tysdo.utils.MapUtils;
import br.com.vallavel.tysdo.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class DetailTask extends AsyncTask<Void, Void, String> {
	private Context context;
	private String userName;
	private String idTask;

	private TysdoSession session;

	public DetailTask(Context context, String userName, String idTask) {
		this.context = context;
		this.userName = userName;
		this.idTask = idTask;
		// The session is created on the constructing thread and kept so doInBackground can read
		// the token later.
		session = new TysdoSession(context);
	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected String doInBackground(Void... params) {
		String url = ConstantsTysdo.URL + "/tasks/{user_name}/{id_task}/details.json";

		System.out.println("userName: " + userName + "  id_task: " + idTask);

		// Example: userName u1 and idTask 42 give .../tasks/u1/42/details.json. Both must be
		// non-null, or replace throws.
		url = url.replace("{user_name}", userName).replace("{id_task}", idTask);

		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
		nameValuePair.add(new BasicNameValuePair("auth_token", session
				.getToken()));

		// getRegion is called once here, and the result is reused for both the check and the pair.
		String region = MapUtils.getRegion(context);
		if (Utils.validateString(region)) {
			System.out.println("EditTask sending region " + region);
			nameValuePair.add(new BasicNameValuePair("region", region));
		} else {
			System.out.println("SendUserProfileTask sending region no valido region " + region + " -----");
		}

		System.out.println("json result wish url " + url);

		TysdoServices.postRequest(url, nameValuePair);
		return TysdoServices.aux;
	}

	@Override
	protected void onPostExecute(String result) {

		super.onPostExecute(result);
	}
}
