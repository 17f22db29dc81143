/*
 * Creates a user task from a full set of form values, posting them to the usertasks create
 * endpoint in the background behind a progress dialog. doInBackground always sends title,
 * category, description, location, difficulty, status and auth_token. It adds three optional
 * pairs: private only when privacidade is true, date only when validateString accepts it, and
 * region only when MapUtils supplies an accepted value. The outcome is read from TysdoServices.aux
 * and passed to onPostExecute, which dismisses the dialog.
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

public class CreateTaskTask extends AsyncTask<Void, Void, String> {

	private Context context;
	// user input data
	private String title;
	private String category;
	private String description;
	private String location;
	private String difficulty;
	private String duration;
	private String status;
	private String date;
	private String auth_token;
	private ProgressDialog progress;;
	/**
	 * Privacy switch; only its true case reaches the request, as a private pair with the text
	 * true.
	 */
	private boolean privacidade; 

	public CreateTaskTask(Context context, String title, String category, String description, String location, String difficulty, String duration, String status, String date, String auth_token, boolean privacidade) {
		
		this.context = context;
		this.auth_token = auth_token;
		this.location = location;
		this.title = title;
		this.category = category;
		this.description = description;
		this.difficulty = difficulty;
		this.duration = duration;
		this.status = status;
		this.date = date;
		this.privacidade = privacidade;
	}

	@Override
	protected void onPreExecute() {
		
		 progress = Utils.showProgressCustom(context, context.getResources().getDrawable(R.drawable.tysdo_icon), context.getResources().getString(R.string.app_name), false, context.getResources().getString(R.string.retrieve_detail_task));
		 progress.show();
	}

	@Override
	protected String doInBackground(Void... params) {

		String url = ConstantsTysdo.URL + "/usertasks/create.json";
		
		// Capacity 10 covers the seven fixed pairs plus all three optional ones.
		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(10);
		nameValuePair.add(new BasicNameValuePair("title", title));
		nameValuePair.add(new BasicNameValuePair("category", category));
		nameValuePair.add(new BasicNameValuePair("description", description));
		nameValuePair.add(new BasicNameValuePair("location", location));
		nameValuePair.add(new BasicNameValuePair("difficulty", difficulty));
		// When false, no private pair is sent at all, rather than private=false.
		if (privacidade) {
			nameValuePair.add(new BasicNameValuePair("private", "true"));
		}
		nameValuePair.add(new BasicNameValuePair("status", status));
		// date is optional; a value that validateString rejects is simply left out of the request.
		if (Utils.validateString(date)) {
			System.out.println("date posting date : "+ date);
			nameValuePair.add(new BasicNameValuePair("date", date));
		}
		nameValuePair.add(new BasicNameValuePair("auth_token", auth_token));

		// Region follows the same optional rule, with getRegion called once for the check and
		// again for the value.
		if (Utils.validateString(MapUtils.getRegion(context))) {
			nameValuePair.add(new BasicNameValuePair("region",
					MapUtils.getRegion(context)));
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
