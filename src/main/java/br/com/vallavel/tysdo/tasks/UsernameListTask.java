/*
 * Lists one user's tasks filtered by status, page by page, in the background with a progress
 * dialog shown, and returns the raw reply read from TysdoServices.aux.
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

public class UsernameListTask extends AsyncTask<Void, Void, String>{

	private ProgressDialog progress;
	private Context context;
	private String username, status, limit, offset;

	public UsernameListTask(Context context, String limit, String offset, String username, String status) {
		this.context = context;
		this.limit = limit;
		this.offset = offset;
		this.username = username;
		this.status = status;
	}

	@Override
	protected void onPreExecute() {
		progress = Utils.showProgressCustom(context, context.getResources().getDrawable(R.drawable.tysdo_icon), context.getResources().getString(R.string.app_name), false, context.getResources().getString(R.string.retrieve_detail_task));
		progress.show();
	}

	@Override
	protected String doInBackground(Void... params) {
		// The replace calls bind to the string literal before the + with ConstantsTysdo.URL, so
		// only the path template is filled in. Example: username "ana", limit "10", offset "0" and
		// status "1" give /tasks/ana/search.json?limit=10&offset=0&status=1&query=. The values are
		// not encoded, and a null one makes replace throw NullPointerException.
		String url = ConstantsTysdo.URL + "/tasks/{username}/search.json?limit={limit}&offset={offset}&status={status}&query={query}".replace("{username}", username).replace("{limit}",limit).replace("{offset}",offset).replace("{status}",status).replace("{query}","");
		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(1);
		// limit and offset are sent a second time in the form body, and no auth token is sent.
		nameValuePair.add(new BasicNameValuePair("limit",limit));
		nameValuePair.add(new BasicNameValuePair("offset",offset));
		TysdoServices.postRequest(url, nameValuePair);
		return TysdoServices.aux;
	}

	protected void onPostExecute(String result){
		progress.dismiss();
		super.onPostExecute(result);
	}
}
