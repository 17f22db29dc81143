/*
 * Sends the user's profile to the profile endpoint as a PUT while a progress dialog is shown. The
 * first constructor carries only a Facebook id, and the second carries the full set of profile
 * fields. doInBackground chooses the form body by whether fb_id passes Utils.validateString. For a
 * full profile it also adds a region looked up through MapUtils.
 */
package br.com.vallavel.tysdo.tasks;

import br.com.vallavel.tysdo.constants.ConstantsTysdo;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import br.com.vallavel.tysdo.R;
import br.com.vallavel.tysdo.TysdoServices;
import br.com.vallavel.tysdo.utils.MapUtils;
import br.com.vallavel.tysdo.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SendUserProfileTask extends AsyncTask<Void, Void, String> {

	private Context context;
	private String auth_token, location, name,lastname, birthday, gender, language,email;	

	/**
	 * Stays null when the full-profile constructor is used.
	 */
	private String fb_id = null;
	private ProgressDialog progress;

	public SendUserProfileTask(Context context, String auth_token, String fb_id) {
		this.context = context;
		this.auth_token = auth_token;
		this.fb_id = fb_id;
	}

	public SendUserProfileTask(Context context, String auth_token, String location, String name,String lastname, String birthday, String gender, String language,String email) {
		this.context = context;
		this.auth_token = auth_token;
		this.location = location;
		this.name = name;
		this.lastname = lastname;
		this.birthday = birthday;
		this.gender = gender;
		this.language = language;
		this.email = email;		
	}

	@Override
	protected void onPreExecute() {
		// The dialog created here is dismissed in onPostExecute, which AsyncTask runs on the UI
		// thread after doInBackground.
		progress = Utils.showProgressCustom(context, context.getResources().getDrawable(R.drawable.tysdo_icon), context.getResources().getString(R.string.app_name), false, context.getResources().getString(R.string.retrieve_detail_task));
		progress.show();
	}

	@Override
	protected String doInBackground(Void... params) {		
		String url = ConstantsTysdo.URL + "/users/profile.json";						
		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();

		// with a Facebook id only that id is sent, otherwise the full profile
		if(Utils.validateString(fb_id)) {
			nameValuePair.add(new BasicNameValuePair("auth_token", auth_token));
			nameValuePair.add(new BasicNameValuePair("facebook_id", fb_id));	
		}
		else {
			nameValuePair.add(new BasicNameValuePair("auth_token",auth_token));
			nameValuePair.add(new BasicNameValuePair("name",name));
			nameValuePair.add(new BasicNameValuePair("lastname",lastname));
			nameValuePair.add(new BasicNameValuePair("birthday",birthday));
			nameValuePair.add(new BasicNameValuePair("gender",gender));
			nameValuePair.add(new BasicNameValuePair("language",language));
			nameValuePair.add(new BasicNameValuePair("location",location));		
			nameValuePair.add(new BasicNameValuePair("email",email));

			// The region is read from the context on the background thread and sent only when it
			// passes Utils.validateString; otherwise the form goes out without a region field and
			// a line is printed to standard output.
			final String region = MapUtils.getRegion(context);
			if(Utils.validateString(region)) {
				System.out.println("SendUserProfileTask sending region " + region);
				nameValuePair.add(new BasicNameValuePair("region",region));
			}
			else {
				System.out.println("SendUserProfileTask sending region no valido region " + region + " -----");
			}
		}		

		// Both branches use PUT on the same URL, and the reply is then read from the static
		// TysdoServices.aux.
		TysdoServices.putRequest(url, nameValuePair);
		return TysdoServices.aux;
	}	

	@Override
	protected void onPostExecute(String result) {

		progress.dismiss();	
		super.onPostExecute(result);

	}	
}
