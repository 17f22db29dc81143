/*
 * Posts an auth token and a type to the server's user validation endpoint on a background thread,
 * with a non-cancelable progress dialog on screen while it runs. onPreExecute builds and shows the
 * dialog only when a context was given, doInBackground sends the two form pairs through
 * TysdoServices.postRequest, and onPostExecute dismisses the dialog.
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

public class ValidateTask extends AsyncTask<Void, Void, String> {

	private String auth_token;
	private String type;
	private ProgressDialog progress;
	private Context context;

	public ValidateTask(Context context, String auth_token, String type) {
		this.context = context;
		this.auth_token = auth_token;
		this.type = type;
	}

	@Override
	protected void onPreExecute() {
		if (context != null) {
			progress = Utils.showProgressCustom(
					context,
					context.getResources().getDrawable(R.drawable.tysdo_icon),
					context.getResources().getString(R.string.app_name),
					false,
					context.getResources().getString(
							R.string.retrieve_detail_task));

			progress.show();
		}
	}

	@Override
	protected String doInBackground(Void... params) {
		String requestUrl = ConstantsTysdo.URL + "/users/validate.json";

		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(2);
		nameValuePair.add(new BasicNameValuePair("auth_token", auth_token));
		nameValuePair.add(new BasicNameValuePair("type", type));

		TysdoServices.postRequest(requestUrl, nameValuePair);
		// The response is read from the static TysdoServices.aux after postRequest returns, so it
		// relies on postRequest having stored it there and on no other request replacing it in
		// between.
		return TysdoServices.aux;
	}

	@Override
	protected void onPostExecute(String result) {
		try {
			if (progress != null && progress.isShowing()) {
				progress.dismiss();
			}
		} catch (Exception e) {
			// Ignored: the dialog may no longer be attached to a window.
		} finally {
			// Cleared even when dismiss throws, so a later call never touches a stale dialog.
			progress = null;
		}

		super.onPostExecute(result);
	}

}
