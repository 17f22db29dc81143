/*
 * Toggles a like on one user's task: the same URL and form fields go out as a DELETE when liked is
 * true and as a POST otherwise, and the raw reply is returned to onPostExecute.
 */
package br.com.vallavel.tysdo.tasks;

import br.com.vallavel.tysdo.constants.ConstantsTysdo;
import android.content.Context;
import android.os.AsyncTask;

import br.com.vallavel.tysdo.TysdoServices;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class LikeTask extends AsyncTask<Void, Void, String>{

	private Context context;
	private String username, auth_token, taskid;
	private boolean liked;

	public LikeTask(Context context, String username,String auth_token, String taskid, boolean liked)
	{
		this.context = context;
		this.auth_token = auth_token;
		this.username = username;
		this.taskid = taskid;
		this.liked = liked;
	}

	protected void onPreExecute(){

	}

	protected String doInBackground(Void... params)
	{
		// username and taskid go unencoded into the path and are also sent as the form fields
		// username and usertaskID, e.g. user "ana" with task "42" gives /tasks/ana/42/likes.json.
		String url = ConstantsTysdo.URL + "/tasks/" + username + "/" + taskid + "/likes.json";
		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(3);
		nameValuePair.add(new BasicNameValuePair("username",username));
		nameValuePair.add(new BasicNameValuePair("usertaskID",taskid));
		nameValuePair.add(new BasicNameValuePair("auth_token",auth_token));
		// an already liked task is unliked
		if(liked){
			TysdoServices.deleteRequest(url, nameValuePair);
		}
		else{
			TysdoServices.postRequest(url, nameValuePair);
		}
		return TysdoServices.aux;
	}

	protected void onPostExecute(String result){
		super.onPostExecute(result);
	}
}
