package br.com.vallavel.tysdo.tasks;

import br.com.vallavel.tysdo.constants.ConstantsTysdo;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import br.com.vallavel.tysdo.TysdoServices;
import br.com.vallavel.tysdo.utils.MapUtils;
import br.com.vallavel.tysdo.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AddTaskOnboarding extends AsyncTask<Void, Void, String> {

	private Context context;
	private String auth_token;
	private String taskid;
	private String number;
	private String duration;
	private String text;
	private String location;
	private String username;
	SharedPreferences sharedPref;
	private static final String SHARED = "Tysdo_Preferences";

	public AddTaskOnboarding(Context context,String username, String taskid, String number, String auth_token, String duration, String text, String location) {

		this.context = context;
		this.auth_token = auth_token;
		this.username = username;
		this.taskid = taskid;
		this.number = number;
		this.duration = duration;
		this.text = text;
		this.location = location;
		  // Preferences are opened at construction, on the caller's thread, so doInBackground can
		  // read the saved username later.
		  sharedPref =  context.getSharedPreferences(SHARED, Context.MODE_PRIVATE);
	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected String doInBackground(Void... params) {

		String url = ConstantsTysdo.URL + "/tasks/{username}/add.json";
		
		// fall back to the stored user name
		if (username == null) {
			// When no name is stored, the default passed to getString is returned instead, and it
			// replaces the field for onPostExecute too.
			username = sharedPref.getString("username", "");
			
		}
		
		if (username != null) {
			// Skipped for a null name, which leaves the {username} placeholder in the URL.
			url = url.replace("{username}", username);
		}
	
		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(3);
		nameValuePair.add(new BasicNameValuePair("number", number));
		nameValuePair.add(new BasicNameValuePair("taskid", taskid));
		nameValuePair.add(new BasicNameValuePair("auth_token", auth_token));
	

		if (Utils.validateString(MapUtils.getRegion(context))) {
			nameValuePair.add(new BasicNameValuePair("region", MapUtils
					.getRegion(context)));
		}

		TysdoServices.postRequest(url, nameValuePair);
		return TysdoServices.aux;
	}

	@Override
	protected void onPostExecute(String result) {
		
		showEditTask(auth_token, username, taskid, "todo", duration, text, location);
		
		super.onPostExecute(result);
	}
	
	
	/**
	 * Builds and starts a fresh EditTask on each call, since an AsyncTask instance can be executed
	 * only once.
	 */
	private void showEditTask(String auth_token, String userName,
			String idTask, String status, String date, String text, String location) {
		EditTask mTaskEdit = new EditTask(context,  auth_token, userName, idTask, status, date, text, location, false);
		mTaskEdit.execute();
	}
}
