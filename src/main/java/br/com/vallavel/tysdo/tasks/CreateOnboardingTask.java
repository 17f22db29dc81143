/*
 * Creates a user task in the fixed todays-wish category from a title and status. It posts title,
 * category, status, auth_token and, when available, the region to the usertasks create endpoint. A
 * progress dialog is shown in onPreExecute and dismissed in onPostExecute around the background
 * request. The outcome string is read from TysdoServices.aux after postRequest returns.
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

public class CreateOnboardingTask extends AsyncTask<Void, Void, String> {

	private Context context;
	// user input data
	private String title;
	private String status;
	private String auth_token;
	private ProgressDialog progress;

	public CreateOnboardingTask(Context context, String title,  String auth_token, String status) {
		
		this.context = context;
		this.auth_token = auth_token;
		this.title = title;
		this.status = status;
	}
	@Override
	protected void onPreExecute() {
		
		 progress = Utils.showProgressCustom(context, context.getResources().getDrawable(R.drawable.tysdo_icon), context.getResources().getString(R.string.app_name), false, context.getResources().getString(R.string.retrieve_detail_task));
		 progress.show();
	}

	@Override
	protected String doInBackground(Void... params) {
		

		String url = ConstantsTysdo.URL + "/usertasks/create.json";
		
		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(4);
		nameValuePair.add(new BasicNameValuePair("title", title));
		// The category is hardcoded rather than taken from the caller, so every task created here
		// is filed under todays-wish.
		nameValuePair.add(new BasicNameValuePair("category", "todays-wish"));
		nameValuePair.add(new BasicNameValuePair("status", status));
		nameValuePair.add(new BasicNameValuePair("auth_token", auth_token));

		// Region is optional: it is added only when validateString accepts it, and getRegion is
		// called again to supply the value.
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
