/*
 * Fetches one page of marketplaces. The paging values go in the query string and the auth token
 * goes in a POST body, and the result is the response text left in TysdoServices.aux.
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

/**
 * Clase que encapsula la llamada asincrona a Servicio para obtener los markets.
 */
public class GetMarketsTask extends AsyncTask<Void, Void, String> {
	
	private String limit;
	private String offset;
	private String auth_token;

	public GetMarketsTask (Context context, String limit, String offset, String auth_token) {
		this.limit = limit;
		this.offset = offset;
		this.auth_token = auth_token;
	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected String doInBackground(Void... arg0) {	
		// Limit "20" and offset "0" give ".../marketplaces/list.json?limit=20&offset=0"; a null
		// value appears as "null".
		String url = ConstantsTysdo.URL + "/marketplaces/list.json"+"?limit="+limit+"&offset="+offset;
				
		List<NameValuePair> nameValuePairParams = new ArrayList<NameValuePair>(2);
		nameValuePairParams.add(new BasicNameValuePair("auth_token", auth_token));
		
		// The token travels in the body of this POST, not in the URL.
		TysdoServices.postRequest(url, nameValuePairParams);

		return TysdoServices.aux;
	}

	@Override
	protected void onPostExecute(String JSONResponse) {
		super.onPostExecute(JSONResponse);
	}

}
