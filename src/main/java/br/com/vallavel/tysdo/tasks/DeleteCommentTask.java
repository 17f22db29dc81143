/*
 * Sends a request through TysdoServices.deleteRequest to the comment's details path, with
 * auth_token as its only pair. It runs without any dialog and returns whatever TysdoServices.aux
 * holds afterwards.
 */
package br.com.vallavel.tysdo.tasks;

import br.com.vallavel.tysdo.constants.ConstantsTysdo;
import android.content.Context;
import android.os.AsyncTask;

import br.com.vallavel.tysdo.TysdoServices;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class DeleteCommentTask extends AsyncTask<Void, Void, String> {

	private String usertaskID;
	private String commentID;
	private String auth_token;

	public DeleteCommentTask(Context context, String usertaskID, String commentID, String auth_token) {

		this.usertaskID = usertaskID;
		this.commentID = commentID;
		this.auth_token = auth_token;
	}

	@Override
	protected void onPreExecute() {
	

	}

	@Override
	protected String doInBackground(Void... params) {

		// The ids are concatenated as they are. Example: usertaskID 12 and commentID 7 give
		// .../comments/12/7/details.json, and a null id would appear as the text null.
		String url = ConstantsTysdo.URL + "/comments/"+usertaskID+"/"+commentID+"/details.json";
		
		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(2);
		nameValuePair.add(new BasicNameValuePair("auth_token", auth_token));
	
		TysdoServices.deleteRequest(url, nameValuePair);
		return TysdoServices.aux;
	}

	@Override
	protected void onPostExecute(String result) {
		

		super.onPostExecute(result);
	}

}
