/*
 * Lists the users linked to a task with a given status through a GET. The task id, status and
 * limit are filled into a URL template, and the result is the text from TysdoServices.aux.
 */
package br.com.vallavel.tysdo.tasks;

import br.com.vallavel.tysdo.constants.ConstantsTysdo;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import br.com.vallavel.tysdo.TysdoServices;

public class GetUsersByTask extends AsyncTask<Void, Void, String> {

	/* Progreso de la llamada al Task. */
	private ProgressDialog			progress;
	/* Contexto de la aplicación. */
	private Context 				context;

	private String taskID;
	private String status;
	private String limit;

	public GetUsersByTask (Context context,String taskID, String status, String limit) {
		this.context = context;
		this.taskID = taskID;
		this.status = status;
		this.limit = limit;
	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected String doInBackground(Void... arg0) {	
		String url = ConstantsTysdo.URL + "/tasks/users.json?taskid={TASKID}&status={STATUS}&limit={LIMIT}";

		// A null task id returns an empty string without making any request, but a null status or
		// limit still makes String.replace throw NullPointerException. With taskid "7", status
		// "done" and limit "10", the URL ends in "users.json?taskid=7&status=done&limit=10".
		if(taskID == null){
			return "";
		}else{
			url = url.replace("{TASKID}", taskID);
			url = url.replace("{STATUS}", status);
			url = url.replace("{LIMIT}", limit);
		}

		System.out.println("url persoas "+url);

		TysdoServices.getRequest(url);

		return TysdoServices.aux;
	}

	@Override
	protected void onPostExecute(String JSONResponse) {

		super.onPostExecute(JSONResponse);
	}
}
