package br.com.vallavel.tysdo.tasks;

import br.com.vallavel.tysdo.constants.ConstantsTysdo;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import br.com.vallavel.tysdo.TysdoServices;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Fetches the followers of username and hands the raw response to the listener.
 */
public class FollowersTask extends AsyncTask<Void, Void, String> {
	/**
	 * Builds the task and executes it at once. AsyncTask requires execute to be called on the UI
	 * thread.
	 */
	public static void create(Context context, String auth_token, String username, IFolowerListner lisnter) {
		new FollowersTask( context,  auth_token, username, lisnter).execute();
	}
	
	// interface onde entregar os dados do task
	public interface IFolowerListner {
		/**
		 * Called on the UI thread with the string read from TysdoServices.aux.
		 */
		void folowers(String response);
	}
	private IFolowerListner  lisnter;
	
		/* Progreso de la llamada al Task. */
	private ProgressDialog			progress;
	/* Contexto de la aplicación. */
	private Context 				context;
	
	/* Variables internas para autenticar */
	private String auth_token;
	private String username;
		
	public FollowersTask (Context context, String auth_token, String username, IFolowerListner lisnter) {
		this.lisnter = lisnter;
		this.context = context;
		this.auth_token = auth_token;
		
		this.username = username;
	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected String doInBackground(Void... arg0) {	
		
		String url = ConstantsTysdo.URL + "/friendships/"+username+"/followers.json";
		
		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(2);
		nameValuePair.add(new BasicNameValuePair("username", username));
		nameValuePair.add(new BasicNameValuePair("auth_token", auth_token));		

		TysdoServices.postRequest(url, nameValuePair);

		return TysdoServices.aux;
	}

	@Override
	protected void onPostExecute(String JSONResponse) {
		// Any exception from the listener, including a null listener, is caught and logged. The caller
		// gets no signal.
		try {
			lisnter.folowers(JSONResponse);
		} catch(Exception e) {
			// registra o erro
			Log.e("FollowersTask", "Error delivering followers response", e);
		}
	}
}
