/*
 * Fetches one page of likes on a user's task with a GET that carries no token, and returns the
 * response text from TysdoServices.aux.
 */
package br.com.vallavel.tysdo.tasks;

import br.com.vallavel.tysdo.constants.ConstantsTysdo;
import android.content.Context;
import android.os.AsyncTask;

import br.com.vallavel.tysdo.TysdoServices;

public class GetLikesTask extends AsyncTask<Void, Void, String> {
	
	private String usertaskId;
	private String limit;
	private String offset;
	private String username;
	
	public GetLikesTask (Context context, String limit, String offset, String usertaskId, String username) {
		this.limit = limit;
		this.offset = offset;
		this.usertaskId = usertaskId;
		this.username = username;
	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected String doInBackground(Void... arg0) {			
		// Built by plain concatenation, so a null part appears as "null". Username "ana", id "7",
		// limit "20" and offset "0" give ".../tasks/ana/7/likes.json?limit=20&offset=0".
		String url = ConstantsTysdo.URL + "/tasks/"+username+"/"+usertaskId+"/likes.json?limit="+limit+"&offset="+offset;
		
		TysdoServices.getRequest(url);

		return TysdoServices.aux;
	}

	@Override
	protected void onPostExecute(String JSONResponse) {
		super.onPostExecute(JSONResponse);
	}
}
