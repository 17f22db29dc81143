/*
 * Asks the server on a background thread whether a marked username exists, by posting the
 * session's token and username to that user's info endpoint. On the UI thread it then hands the
 * response body to the listener on HTTP 200, and otherwise calls erro.
 */
package br.com.lorvinia.tysdo.task;

import br.com.vallavel.tysdo.constants.ConstantsTysdo;
import android.os.AsyncTask;

import br.com.vallavel.tysdo.TysdoServices;
import br.com.vallavel.tysdo.TysdoSession;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ExistUserMarked extends AsyncTask<Void,Void,String> {
	
	private IExistMarker listner ;
	private TysdoSession session;
	private String userMarked;
	
	/**
	 * Metodo para criar e executar a task
	 * @param session
	 * @param userMarked
	 * @param listner
	 */
	public static void create(TysdoSession session,String userMarked,IExistMarker listner){
		new ExistUserMarked(session,userMarked,listner).execute();
	}
	
	
	public ExistUserMarked(TysdoSession session,String userMarked,IExistMarker listner){
		this.listner = listner;
		this.session = session;
		this.userMarked = userMarked;
	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected String doInBackground(Void... arg0) {
		List<NameValuePair> nameValuePair;
		
		// The name goes straight into the path: "ana" gives ConstantsTysdo.URL +
		// "/users/ana/info.json".
		String uri = ConstantsTysdo.URL + "/users/"+userMarked+"/info.json";
		nameValuePair = new ArrayList<NameValuePair>(2);
		nameValuePair.add(new BasicNameValuePair("auth_token",session.getToken()));
		nameValuePair.add(new BasicNameValuePair("username",session.getUsername()));
		
		
		// postRequest leaves the status and the body in static fields of TysdoServices, which are
		// read right after the call.
		TysdoServices.postRequest(uri, nameValuePair);
		String resposta;
		if(TysdoServices.status_resposta == HttpStatus.SC_OK){
			resposta = TysdoServices.aux;
		}else{
			resposta = null ;
		}
		return resposta;
	}
	
	@Override
	protected void onPostExecute(String result) {
		// Exceptions thrown by either listener method are caught and dropped here.
		try {
			if(result == null){
				listner.erro();
			}else{
				listner.user(result);
			}
		} catch (Exception e) {
		}
	}
	
	
	/** Interface para retornar o resultado da task via listner  **/
	public interface IExistMarker{
		void user(String result);
		
		void erro();
	}

}
