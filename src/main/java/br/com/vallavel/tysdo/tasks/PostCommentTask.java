/*
 * Posts a comment for one user task in the background and returns the raw reply read from
 * TysdoServices.aux.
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

public class PostCommentTask extends AsyncTask<Void, Void, String> {

	private String usertaskID,comment,auth_token;
	
	public PostCommentTask(Context context, String usertaskID, String comment, String auth_token) {
		this.usertaskID = usertaskID;
		this.comment = comment;
		this.auth_token = auth_token;
	}

	@Override
	protected void onPreExecute() {
		
	}

	@Override
	protected String doInBackground(Void... params) {
		
		// usertaskID appears twice, in the path and as a query parameter, while comment and
		// auth_token travel in the form body; e.g. ID "7" gives /comments/7/add.json?usertaskID=7,
		// with the ID not URL-encoded.
		String url = ConstantsTysdo.URL + "/comments/" + usertaskID + "/add.json?usertaskID=" + usertaskID;
		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(2);					
		nameValuePair.add(new BasicNameValuePair("comment",comment));
		nameValuePair.add(new BasicNameValuePair("auth_token",auth_token));
		TysdoServices.postRequest(url, nameValuePair);
		return TysdoServices.aux;
	}
	
	protected void onPostExecute(String result){
		super.onPostExecute(result);
	}

}
