/*
 * Fetches one page of comments for a user task with a GET and returns the response text stored in
 * TysdoServices.aux.
 */
package br.com.vallavel.tysdo.tasks;

import br.com.vallavel.tysdo.constants.ConstantsTysdo;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import br.com.vallavel.tysdo.TysdoServices;

public class GetCommentsTask extends AsyncTask<Void, Void, String> {
	
	/* Progreso de la llamada al Task. */
	private ProgressDialog			progress;
	/* Contexto de la aplicación. */
	private Context 				context;

	private String usertaskId;
	private String limit;
	private String offset;
	
	public GetCommentsTask (Context context, String limit, String offset, String usertaskId) {
		this.context = context;
		this.limit = limit;
		this.offset = offset;
		this.usertaskId = usertaskId;
	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected String doInBackground(Void... arg0) {			
		// usertaskId goes into both the path and the usertaskID query parameter, and no value is
		// encoded. For limit "10", offset "0" and id "7", the URL ends in
		// "/comments/7/list.json?limit=10&offset=0&usertaskID=7".
		String url = ConstantsTysdo.URL + "/comments/"+usertaskId+"/list.json?limit="+limit+"&offset="+offset+"&usertaskID="+usertaskId;
		
		TysdoServices.getRequest(url);

		return TysdoServices.aux;
	}

	@Override
	protected void onPostExecute(String JSONResponse) {
		super.onPostExecute(JSONResponse);
	}
}
