/*
 * Loads the category list with a plain GET that carries no parameters or token, and returns the
 * response text that the request leaves in TysdoServices.aux.
 */
package br.com.vallavel.tysdo.tasks;

import br.com.vallavel.tysdo.constants.ConstantsTysdo;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import br.com.vallavel.tysdo.TysdoServices;

public class GetCategoriesTask extends AsyncTask<Void, Void, String> {
	
	/* Progreso de la llamada al Task. */
	private ProgressDialog			progress;
	/* Contexto de la aplicación. */
	private Context 				context;

	public GetCategoriesTask (Context context) {
		this.context = context;
	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected String doInBackground(Void... arg0) {	
		String url = ConstantsTysdo.URL + "/categories/list.json";
		
		// The call's own return value is ignored; the result is picked up from the static field on
		// the next line.
		TysdoServices.getRequest(url);

		return TysdoServices.aux;
	}

	@Override
	protected void onPostExecute(String JSONResponse) {
		super.onPostExecute(JSONResponse);
	}
}
