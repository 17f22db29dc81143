package br.com.vallavel.tysdo.tasks;

import br.com.vallavel.tysdo.constants.ConstantsTysdo;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import br.com.vallavel.tysdo.TysdoServices;
import br.com.vallavel.tysdo.utils.MapUtils;
import br.com.vallavel.tysdo.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Updates one task with a PUT carrying status, date, text, location, privacy and, when available,
 * region.
 */
public class EditTask extends AsyncTask<Void, Void, String> {
	
	/* Progreso de la llamada al Task. */
	private ProgressDialog			progress;
	/* Contexto de la aplicación. */
	private Context 				context;
	
	/* Variables internas para peticion */
	private String auth_token;
	private String idtask;
	private String status;
	private String date;
	private String text;
	private String location;
	private String username;
	
	private boolean privacidade;
	
	/**
	 * @param context contexto de la aplicación.
	 * @param username usuario dueño de la tarea.
	 * @param idtask id de la tarea a editar. 
	 * @param auth_token token de autenticación.
	 * @param status estado de la tarea.
	 * @param text texto de la tarea.
	 * @param location lugar de la tarea.
	 */
	public EditTask (Context context, String auth_token, String username, String idtask, String status, String date, String text, String location, boolean privacidade) {
		this.context = context;
		this.auth_token = auth_token;
		this.idtask = idtask;
		this.status = status;
		this.date = date;
		this.text = text;
		this.location = location;
		this.username = username;
		this.privacidade = privacidade;
	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected String doInBackground(Void... arg0) {	
		String url = ConstantsTysdo.URL + "/tasks/{user_name}/{id_task}/details.json";
		// Both placeholders are filled only when username and idtask both pass
		// Utils.validateString. Otherwise the URL keeps its literal braces.
		if(Utils.validateString(username) && Utils.validateString(idtask)){
			url = url.replace("{user_name}", username);
			url = url.replace("{id_task}", idtask);
		}
		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
		
		nameValuePair.add(new BasicNameValuePair("status", status));
		nameValuePair.add(new BasicNameValuePair("date", date));
		nameValuePair.add(new BasicNameValuePair("text", text));
		nameValuePair.add(new BasicNameValuePair("location", location));
		nameValuePair.add(new BasicNameValuePair("auth_token", auth_token));
		
		// The private field is always sent: "1" when private, an empty string when not.
		if (privacidade) {
			System.out.println("private to server 1");
			nameValuePair.add(new BasicNameValuePair("private", "1"));
		} else {
			System.out.println("private to server ");
			nameValuePair.add(new BasicNameValuePair("private", ""));
		}
		// Region is optional. When it fails Utils.validateString, the parameter is left out rather
		// than sent empty.
		String region = MapUtils.getRegion(context);
		if(Utils.validateString(region))
		{
			System.out.println("EditTask sending region "+region+"");
			nameValuePair.add(new BasicNameValuePair("region", region));
		}else{
			System.out.println("SendUserProfileTask sending region no valido region "+region+" -----");
		}
		
	
		
		// The response is not returned by the call. It is read afterwards from the static
		// TysdoServices.aux.
		TysdoServices.putRequest(url, nameValuePair);

		return TysdoServices.aux;
	}
	
	@Override
	protected void onPostExecute(String JSONResponse) {

		super.onPostExecute(JSONResponse);
	}
}
