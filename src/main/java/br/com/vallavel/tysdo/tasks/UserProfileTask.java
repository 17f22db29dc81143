/*
 * Requests the current user's profile by posting the auth token, plus a region when one is
 * available, to the profile endpoint, then logs the raw reply. It uses the same URL as
 * SendUserProfileTask, but with POST instead of PUT.
 */
package br.com.vallavel.tysdo.tasks;

import br.com.vallavel.tysdo.constants.ConstantsTysdo;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import br.com.vallavel.tysdo.TysdoServices;
import br.com.vallavel.tysdo.utils.AppLogUtil;
import br.com.vallavel.tysdo.utils.MapUtils;
import br.com.vallavel.tysdo.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class UserProfileTask extends AsyncTask<Void, Void, String> {

	private ProgressDialog progress;
	private Context context;
	private String auth_token;

	public UserProfileTask(Context context, String auth_token) {
		this.context = context;
		this.auth_token = auth_token;
	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected String doInBackground(Void... params) {		
		String url = ConstantsTysdo.URL + "/users/profile.json";
		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();

		nameValuePair.add(new BasicNameValuePair("auth_token",auth_token));

		// MapUtils.getRegion runs on the background thread; the region is added only when
		// Utils.validateString accepts it, and either way a line goes to standard output.
		final String region = MapUtils.getRegion(context);
		if(Utils.validateString(region)) {
			System.out.println("SendUserProfileTask sending region " + region);
			nameValuePair.add(new BasicNameValuePair("region",region));
		} else {
			System.out.println("SendUserProfileTask sending region no valido region " + region + " -----");
		}		

		TysdoServices.postRequest(url, nameValuePair);
		return TysdoServices.aux;
	}	

	@Override
	protected void onPostExecute(String result) {

		// The reply is logged after super under the tag "cookir".
		super.onPostExecute(result);
		AppLogUtil.i("cookir", result);
	}	
}
