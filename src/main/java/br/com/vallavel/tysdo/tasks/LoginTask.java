/*
 * Logs in with basic authentication against the users login endpoint while a progress dialog is
 * shown, and returns the raw reply read from TysdoServices.aux.
 */
package br.com.vallavel.tysdo.tasks;

import br.com.vallavel.tysdo.constants.ConstantsTysdo;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import br.com.vallavel.tysdo.R;
import br.com.vallavel.tysdo.TysdoServices;
import br.com.vallavel.tysdo.utils.Utils;

public class LoginTask extends AsyncTask<Void, Void, String> {

	private ProgressDialog progress;	
	private Context context;
	private String login, senha;

	public LoginTask(Context context, String login, String senha) {
		this.context = context;
		this.login = login;
		this.senha = senha;
	}

	@Override
	protected void onPreExecute() {
		// progress is created here and dismissed in onPostExecute; AsyncTask runs this on the UI
		// thread before doInBackground, so the dismiss finds it set.
		progress = Utils.showProgressCustom(context, context.getResources().getDrawable(R.drawable.tysdo_icon), context.getResources().getString(R.string.app_name), false, context.getResources().getString(R.string.retrieve_detail_task));
		progress.show();
	}

	@Override
	protected String doInBackground(Void... params) {
		String url = ConstantsTysdo.URL + "/users/login.json";
		// There is no form body: login and senha go straight to basicAuthentication.
		TysdoServices.basicAuthentication(url, login, senha);
		return TysdoServices.aux;
	}

	protected void onPostExecute(String result){
		progress.dismiss();
		super.onPostExecute(result);
	}
}
