/*
 * Posts an unblock code for one marketplace in the background with a progress dialog shown, and
 * returns the raw reply read from TysdoServices.aux.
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

public class UnblockMarketTask extends AsyncTask<Void, Void, String> {

	private ProgressDialog progress;
	private Context context;
	private String code, keyname, auth_token;

	public UnblockMarketTask(Context context, String code, String keyname, String auth_token) {
		this.context = context;
		this.code = code;
		this.keyname = keyname;
		this.auth_token = auth_token;
	}

	@Override
	protected void onPreExecute() {
		progress = Utils.showProgressCustom(context, context.getResources().getDrawable(R.drawable.tysdo_icon), context.getResources().getString(R.string.app_name), false, context.getResources().getString(R.string.retrieve_detail_task));
		progress.show();
	}

	@Override
	protected String doInBackground(Void... params) {
		// keyname is lower-cased for the path, e.g. "Store" gives
		// /marketplaces/store/unblock.json, and it is not URL-encoded; a null keyname throws
		// NullPointerException on the background thread.
		String url = ConstantsTysdo.URL + "/marketplaces/" + keyname.toLowerCase() + "/unblock.json";

		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(2);
		// The code and the token travel in the form body, not in the URL.
		nameValuePair.add(new BasicNameValuePair("code",code));
		nameValuePair.add(new BasicNameValuePair("auth_token",auth_token));

		TysdoServices.postRequest(url, nameValuePair);
		return TysdoServices.aux;
	}

	protected void onPostExecute(String result){
		// Closes the dialog opened in onPreExecute before the reply goes to the superclass.
		progress.dismiss();
		super.onPostExecute(result);
	}
}
