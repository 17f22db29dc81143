/*
 * Registers a user through the register endpoint, either from Facebook data held in TysdoSession
 * or from a typed login and password. The constructor chooses the path from type. For facebook, it
 * copies id, name, email, last name, gender and location from the session and sets auto_register
 * to 1. Otherwise, it keeps the given login, password and email with auto_register 0.
 * doInBackground sends email and auto_register plus the fields of the chosen path, and the result
 * comes from TysdoServices.aux. A progress dialog spans the request.
 */
package br.com.vallavel.tysdo.tasks;

import br.com.vallavel.tysdo.constants.ConstantsTysdo;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import br.com.vallavel.tysdo.R;
import br.com.vallavel.tysdo.TysdoServices;
import br.com.vallavel.tysdo.TysdoSession;
import br.com.vallavel.tysdo.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CreateLoginTask extends AsyncTask<Void, Void, String> {

	// create/login
	private Context context;
	private ProgressDialog progress;
	private String login;
	private String senha;
	private String email;
	private String auto_register;
	private String type;

	// facebook registration data
	private String fb_id;
	private String last_name;
	private String name;
	private String gender;
	private String location;
	private TysdoSession session;

	public CreateLoginTask(Context context, String login,
			String password, String email, String type) {

		this.session = new TysdoSession(context);
		this.context = context;

		// type must be non-null, since equals is called on it. Any value other than facebook takes
		// the password path, and for facebook the login, password and email arguments are ignored.
		if (type.equals("facebook")) {

			this.fb_id = session.getId();
			this.name = session.getName();
			this.email = session.getEmail();
			this.last_name = session.getLastName();
			this.gender = session.getGender();
			this.location = session.getLocation();
			this.auto_register = "1";
			this.type = type;

		} else {
			this.login = login;
			this.senha = password;
			this.email = email;
			this.auto_register = "0";
			this.type = type;
		}

	}

	@Override
	protected void onPreExecute() {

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

	@Override
	protected String doInBackground(Void... params) {

		String url = ConstantsTysdo.URL + "/users/register.json";

		// Capacity 2 is only a hint; the list grows to four or eight pairs depending on the
		// branch.
		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(2);
		nameValuePair.add(new BasicNameValuePair("email", email));
		nameValuePair.add(new BasicNameValuePair("auto_register", auto_register));

		// Same test as in the constructor, so the fields read here are exactly the ones set on
		// that branch.
		if (type.equals("facebook")) {
			nameValuePair.add(new BasicNameValuePair("network", type));
			nameValuePair.add(new BasicNameValuePair("facebook_id", fb_id));
			nameValuePair.add(new BasicNameValuePair("name", name));
			nameValuePair.add(new BasicNameValuePair("lastname", last_name));
			nameValuePair.add(new BasicNameValuePair("gender", gender));
			nameValuePair.add(new BasicNameValuePair("location", location));
		} else {
			nameValuePair.add(new BasicNameValuePair("username", login));
			nameValuePair.add(new BasicNameValuePair("password", senha));
		}

		TysdoServices.postRequest(url, nameValuePair);
		return TysdoServices.aux;
	}

	@Override
	protected void onPostExecute(String result) {
		progress.dismiss();
		super.onPostExecute(result);
	}

}
