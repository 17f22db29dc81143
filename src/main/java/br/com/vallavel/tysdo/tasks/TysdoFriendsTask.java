/*
 * Searches users in the background with a progress dialog on screen: it posts the auth token to
 * the user search endpoint, then dismisses the dialog and logs the raw reply.
 */
package br.com.vallavel.tysdo.tasks;

import br.com.vallavel.tysdo.constants.ConstantsTysdo;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import br.com.vallavel.tysdo.R;
import br.com.vallavel.tysdo.TysdoServices;
import br.com.vallavel.tysdo.utils.AppLogUtil;
import br.com.vallavel.tysdo.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class TysdoFriendsTask extends AsyncTask<Void, Void, String>{

	private Context context;
	private String auth_token,limit, offset, query;
	private ProgressDialog progress;

	public TysdoFriendsTask(Context context, String auth_token, String limit, String offset, String query) {
		this.context = context;
		this.auth_token = auth_token;
		this.limit = limit;
		this.offset = offset;
		this.query = query;
	}

	@Override
	protected void onPreExecute() {
		progress = Utils.showProgressCustom(context, context.getResources().getDrawable(R.drawable.tysdo_icon), context.getResources().getString(R.string.app_name), false, context.getResources().getString(R.string.retrieve_detail_task));
		progress.show();
	}

	@Override
	protected String doInBackground(Void... params) {		
		// query (URL-encoded) and offset go into the URL; only the token goes in the body.
		String url = ConstantsTysdo.URL + "/users/search.json?query=" + Uri.encode(query) + "&offset=" + offset + "&followers=1"; 
		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(2);
		nameValuePair.add(new BasicNameValuePair("auth_token",auth_token));
		TysdoServices.postRequest(url, nameValuePair);
		return TysdoServices.aux;
	}

	protected void onPostExecute(String result){
		// Dismissed before super and the log call; progress was set in onPreExecute, which
		// AsyncTask runs first.
		progress.dismiss();
		super.onPostExecute(result);
		AppLogUtil.i("cookir", result);
	}
}
