/*
 * Fetches one page of incentives on a user task. The task id and paging values are filled into a
 * URL template, and the auth token is passed in a map, together with the context, to
 * TysdoServices.getRequestWithParam. The response text comes back through TysdoServices.aux.
 */
package br.com.vallavel.tysdo.tasks;

import br.com.vallavel.tysdo.constants.ConstantsTysdo;
import android.content.Context;
import android.os.AsyncTask;

import br.com.vallavel.tysdo.TysdoServices;

import java.util.HashMap;

public class GetIncentivesTask extends AsyncTask<Void, Void, String> {
	/* Variables internas para autenticar */
	private String limit;
	private String offset;
	private String usertaskId;
	private String username;
	private String auth_token;

	private Context	context;

	public GetIncentivesTask (Context context, String auth_token, String limit, String offset, String usertaskId, String username) {
		this.limit = limit;
		this.offset = offset;
		this.usertaskId = usertaskId;
		this.username = username;
		this.auth_token = auth_token;
		this.context = context;
	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected String doInBackground(Void... arg0) {	
		String url = ConstantsTysdo.URL + "/incentives/{USERTASK_ID}/list.json?limit={LIMIT}&offset={OFFSET}";

		// String.replace throws NullPointerException if usertaskId, limit or offset is null. With
		// id "7", limit "20" and offset "40", the URL ends in
		// "/incentives/7/list.json?limit=20&offset=40".
		url = url.replace("{USERTASK_ID}", usertaskId);
		url = url.replace("{LIMIT}", limit);
		url = url.replace("{OFFSET}", offset);

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("auth_token", auth_token);

		TysdoServices.getRequestWithParam(context, url, map);

		return TysdoServices.aux;
	}

	@Override
	protected void onPostExecute(String JSONResponse) {
		super.onPostExecute(JSONResponse);
	}
}
