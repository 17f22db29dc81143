/*
 * Runs a task search in the background by posting the auth token to the search endpoint and
 * returning the raw reply; onPostExecute only logs that reply.
 */
package br.com.vallavel.tysdo.tasks;

import br.com.vallavel.tysdo.constants.ConstantsTysdo;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import br.com.vallavel.tysdo.TysdoServices;
import br.com.vallavel.tysdo.utils.AppLogUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Searches tasks page by page. query is encoded for the URL; offset and limit are placed into the URL exactly as given.
 */
public class SearchTaskTask extends AsyncTask<Void, Void, String>{

	private Context context;
	private String auth_token,limit, offset, query;
	private ProgressDialog progress;

	public SearchTaskTask(Context context, String auth_token, String limit, String offset, String query) {
		this.context = context;
		this.auth_token = auth_token;
		this.limit = limit;
		this.offset = offset;
		this.query = query;
	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected String doInBackground(Void... params) {		
		// Example: query "run fast", offset "20" and limit "10" give
		// /tasks/search.json?query=run%20fast&offset=20&limit=10, since Uri.encode turns the space
		// into %20.
		String url = ConstantsTysdo.URL + "/tasks/search.json?query=" + Uri.encode(query) + "&offset=" + offset + "&limit=" + limit;
		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(1);
		nameValuePair.add(new BasicNameValuePair("auth_token",auth_token));
		TysdoServices.postRequest(url, nameValuePair);
		return TysdoServices.aux;
	}

	protected void onPostExecute(String result){
		// super.onPostExecute is not called here; the reply is only written to the log under the
		// tag "cookir".
		AppLogUtil.i("cookir", result);
	}
}
