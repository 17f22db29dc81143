/*
 * Sends requests to the tysdo server over HTTP and turns JSON replies into single values. Each
 * request method stores the response body in the static field aux and, for the Apache client
 * calls, the HTTP status in status_resposta, returning nothing; callers read aux afterwards and
 * pass it to codeStatus or the only* parsers. notifications is the one method that runs its
 * request on a worker thread and waits for it, returning the body directly. Because these fields
 * are static and shared by every call, each request overwrites the previous result, and on most
 * failures aux keeps whatever it held before. isOnline and callInternetDialog check connectivity
 * and tell the user when it is missing.
 */
package br.com.vallavel.tysdo;

import br.com.vallavel.tysdo.constants.ConstantsTysdo;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;
import android.util.Log;

import br.com.vallavel.tysdo.utils.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class TysdoServices {
	/**
	 * HTTP status of the last request made through the Apache client; 0 until a response arrives,
	 * and not touched by getRequestWithParam.
	 */
	public static int status_resposta = 0;
	/**
	 * Set by notifications from codeStatus; stays -1 unless a code is actually parsed.
	 */
	public static int code_status = -1;
	/**
	 * Body of the last successful response, or "fail" where a method sets it on an early failure;
	 * read by codeStatus and by callers right after each request.
	 */
	public static String aux = "";
	private static Bitmap bitmap;

	/**
	 * Resgate as notificações presentes no servidor do tysdo
	 * @param limit - ignorado, o limite usado é sempre 50
	 * @param offset - numero de notificações anteriores
	 * @param auth_token
	 * @param Context
	 * @return String json 
	 */
	public static  String notifications(String limit, String offset, final String auth_token, Context context) {
	  // The limit argument is not used; the query always asks for 50 items from offset, so offset
	  // "20" gives limit=50&offset=20.
	  final String url = ConstantsTysdo.URL + "/notifications/history.json?limit=" + "50" + "&offset=" + offset;
	  // Preset before the thread starts so that if postRequest fails without writing aux, this
	  // method returns "fail" instead of an earlier response body.
	  aux = "fail";
	  Thread thread = new Thread() {
			@Override
			public void run() {
		        // The token travels in the POST form body, not in the query string.
		        List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(4);
		    	nameValuePair.add(new BasicNameValuePair("auth_token", auth_token));	
		    	postRequest(url, nameValuePair);				
				code_status = codeStatus(false,false);
			}
	  };
	  thread.start();
	  String result;
	  try {
			// join makes the call synchronous for the caller: it blocks until the worker finishes,
			// so aux holds this request's body when it is read below.
			thread.join();
			// With both flags false, codeStatus only tries to parse aux and returns -1, so
			// code_status ends as -1 here.
			code_status = codeStatus(false,false);
			result = aux;
		} catch (InterruptedException e1) {
			e1.printStackTrace();
			Log.d("TysdoException", "erro: " + e1);	
			// Interruption while waiting returns "fail", even though the worker thread may still
			// write aux afterwards.
			result = "fail";
		}
	  return result;
	}
	/**
	 * Requisição POST com autenticação básica (email e senha)
	 * @param String url
	 * @param String login
	 * @param String senha
	 */
	public static void basicAuthentication(String url, String login, String senha) {
		// Sends a POST with no body, authenticating with an HTTP Basic header; the status goes to
		// status_resposta and the body to aux.
		HttpClient httpClient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(url);
		// String.valueOf turns a null login or password into the text "null" rather than failing.
		String credentials = String.valueOf(login) + ":" + String.valueOf(senha);
		// NO_WRAP keeps the encoded credentials on a single line; the default Base64 flags would
		// add a line break, which does not belong inside a header value.
		String base64EncodedCredentials = Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP);
	    httpPost.addHeader("Authorization", "Basic " + base64EncodedCredentials);
		try {
			HttpResponse response = httpClient.execute(httpPost);
			HttpEntity entity = response.getEntity();
			InputStream is = entity.getContent();
			status_resposta = response.getStatusLine().getStatusCode();
			aux = Utils.convertStreamToString(is);
			Log.d("Http Response", "login " + status_resposta);
		} catch (ClientProtocolException e) {
			Log.d("TysdoException", "erro: " + e);
			e.printStackTrace();
		} catch (IOException e) {
			Log.d("TysdoException", "erro: " + e);
			e.printStackTrace();
		}
	}

	/**
	 * Método de retorno de resposta POST, colocamos os parametros e a URL da requisição
	 * o retorno fica na String aux
	 * @param url
	 * @param nameValuePair
	 */
	public static void postRequest(String url, List<NameValuePair> nameValuePair){
		// A url rejected by Utils.validateString skips the request entirely, leaving aux and
		// status_resposta as they were.
		if (Utils.validateString(url)) {
			HttpClient httpClient = new DefaultHttpClient();
			HttpPost httpPost = null;
			try {
				if(url.contains("https://") || url.contains("http://")){
					httpPost = new HttpPost(url);
				}else{
					httpPost = new HttpPost("https://"+url);
				}
			    // Asks the server to answer in the device's language code, such as "pt" or "en".
			    httpPost.addHeader("Accept-Language", Locale.getDefault().getLanguage());
			    httpPost.addHeader("Content-Encoding", "UTF-8");
			}catch (RuntimeException e) {
				Log.d("TysdoException", "erro: " + e);
				// A malformed url makes the HttpPost constructor throw an
				// IllegalArgumentException; aux becomes "fail" and nothing is sent.
				aux = "fail";
				return;
			}catch (Exception e) {			
			}
			try {
				// Parameters are sent form-encoded in UTF-8 as name=value pairs joined by &.
				httpPost.setEntity(new UrlEncodedFormEntity(nameValuePair, "utf-8"));
			} catch (UnsupportedEncodingException e) {
				Log.d("TysdoException", "erro: " + e);
				e.printStackTrace();
			}catch (RuntimeException e) {			
			}catch (Exception e) {			
			}
			try {
				HttpResponse response = httpClient.execute(httpPost);
				HttpEntity entity = response.getEntity();
				InputStream is = entity.getContent();
				status_resposta = response.getStatusLine().getStatusCode();
				// Reached only when a response arrives; on a network error aux and status_resposta
				// keep their earlier values.
				aux = Utils.convertStreamToString(is);
			} catch (ClientProtocolException e) {
				Log.d("TysdoException", "erro: " + e);
				e.printStackTrace();
			} catch (IOException e) {
				Log.d("TysdoException", "erro: " + e);
				e.printStackTrace();
			}catch (RuntimeException e) {			
			}catch (Exception e) {			
			}
		}
	}

	/**
	 * Método de retorno de resposta GET, colocamos a URL da requisição
	 * o retorno fica na String aux
	 * @param url
	 */
	public static void getRequest(String url){
		// Unlike postRequest, the url is used as given, with no scheme added and no validity
		// check, and the HttpGet is built outside the try, so a malformed url throws to the
		// caller.
		HttpClient httpClient = new DefaultHttpClient();
		HttpGet httpGet = new HttpGet(url);
	    httpGet.addHeader("Accept-Language", Locale.getDefault().getLanguage());
		try {
			HttpResponse response = httpClient.execute(httpGet);
			HttpEntity entity = response.getEntity();
			InputStream is = entity.getContent();
			status_resposta = response.getStatusLine().getStatusCode();
			aux = Utils.convertStreamToString(is);
	        Log.d("Http Response", "login " + status_resposta);
		} catch (ClientProtocolException e) {
			Log.d("TysdoException", "erro: " + e);	
			e.printStackTrace();
		} catch (IOException e) {
			Log.d("TysdoException", "erro: " + e);	
			e.printStackTrace();
		}catch (RuntimeException e) {			
		}catch (Exception e) {			
		}
	}

	/**
	 * Método de retorno de resposta GET, colocamos os parametros e a URL da requisição
	 * o retorno fica na String aux
	 * @param url
	 * @param param - cabeçalhos da requisição
	 */
	public static void getRequestWithParam(Context cont, String url, HashMap<String, String> param){
		// Uses HttpURLConnection instead of the Apache client and passes each map entry as a
		// request header; status_resposta is not updated by this path.
		try {
			// For an error status getInputStream throws and the exception is caught below, so aux
			// changes only on a successful response.
			InputStream is = openGetHttpConnection(cont, url, param);
	        aux = Utils.convertStreamToString(is);
		} catch (ClientProtocolException e) {
			Log.d("TysdoException", "erro: " + e);	
			e.printStackTrace();
		} catch (IOException e) {
			Log.d("TysdoException", "erro: " + e);	
			e.printStackTrace();
		}catch (RuntimeException e) {			
		}catch (Exception e) {			
		}
	}

	/**
	 * Opens a GET and returns the body stream for the caller to read; each key of param becomes
	 * one request header, and a null or empty map sends none. For HTTP error statuses
	 * HttpURLConnection.getInputStream throws an IOException instead of returning the error body.
	 */
	public static InputStream openGetHttpConnection(Context cont, String paramUrl, HashMap<String, String> param) throws Exception {
	    URL url = new URL(paramUrl);
        URLConnection conn = url.openConnection();
        // The cast holds only for http or https urls; another scheme yields a different connection
        // type and a ClassCastException.
        HttpURLConnection httpConn = (HttpURLConnection) conn;
        httpConn.setRequestMethod("GET");
        // headers must be set before connecting
        if (param != null && param.size() > 0) {
        	Iterator<String> it = param.keySet().iterator();
        	while (it.hasNext()) {
        		String paramName = it.next();
        		String paramValue = param.get(paramName);
        		conn.addRequestProperty(paramName, paramValue);
        	}
        }
        httpConn.connect();
        return httpConn.getInputStream();
	}

	/**
	 * Método de retorno de resposta PUT, colocamos os parametros e a URL da requisição
	 * o retorno fica na String aux
	 * @param url
	 * @param nameValuePair
	 */
	public static void putRequest(String url, List<NameValuePair> nameValuePair){
		// Same steps as postRequest but with PUT, and without the scheme prefix or the validity
		// check on url.
		HttpClient httpClient = new DefaultHttpClient();
		HttpPut httpPut = null;
		try {
			httpPut = new HttpPut(url);
	        httpPut.addHeader("Accept-Language", Locale.getDefault().getLanguage());
		    httpPut.addHeader("Content-Encoding", "UTF-8");
		}catch (RuntimeException e) {
			Log.d("TysdoException", "erro: " + e);
			aux = "fail";
			return;
		}catch (Exception e) {			
		}
		try {
			httpPut.setEntity(new UrlEncodedFormEntity(nameValuePair, "utf-8"));
		} catch (UnsupportedEncodingException e) {
			Log.d("TysdoException", "erro: " + e);	
			e.printStackTrace();
		}catch (RuntimeException e) {			
		}catch (Exception e) {			
		}
		try {
			HttpResponse response = httpClient.execute(httpPut);
			HttpEntity entity = response.getEntity();
			InputStream is = entity.getContent();
			status_resposta = response.getStatusLine().getStatusCode();
			aux = Utils.convertStreamToString(is);
	        Log.d("Http Response", "login " + status_resposta);
		} catch (ClientProtocolException e) {
			Log.d("TysdoException", "erro: " + e);	
			e.printStackTrace();
		} catch (IOException e) {
			Log.d("TysdoException", "erro: " + e);	
			e.printStackTrace();
		}catch (RuntimeException e) {			
		}catch (Exception e) {			
		}
	}

	/**
	 * Método de retorno de resposta DELETE, colocamos os parametros e a URL da requisição
	 * o retorno fica na String aux
	 * @param url
	 * @param nameValuePair
	 */
	public static void deleteRequest(String url, List<NameValuePair> nameValuePair){
		HttpClient httpClient = new DefaultHttpClient();
		// A DELETE that carries the parameters as a form body, like POST and PUT; it is built
		// outside any try, so a malformed url throws to the caller.
		TysdoHttpDeleteWithBody httpDelete = new TysdoHttpDeleteWithBody(url);
		httpDelete.addHeader("Accept-Language", Locale.getDefault().getLanguage());
		httpDelete.addHeader("Content-Encoding", "UTF-8");
		try {
			httpDelete.setEntity(new UrlEncodedFormEntity(nameValuePair, "utf-8"));
		} catch (UnsupportedEncodingException e) {
			Log.d("TysdoException", "erro: " + e);	
			e.printStackTrace();
		}
		try {
			HttpResponse response = httpClient.execute(httpDelete);
			HttpEntity entity = response.getEntity();
			InputStream is = entity.getContent();
			status_resposta = response.getStatusLine().getStatusCode();
			aux = Utils.convertStreamToString(is);
	        Log.d("Http Response", "login " + status_resposta);
		} catch (ClientProtocolException e) {
			Log.d("TysdoException", "erro: " + e);	
			e.printStackTrace();
		} catch (IOException e) {
			Log.d("TysdoException", "erro: " + e);	
			e.printStackTrace();
		}
	}

	
	/**
	 * Parses aux as JSON and, only when possuiStatus is true, returns its "code" value as an int,
	 * so {"code":"401"} gives 401; possuiToken is not read. It returns -1 when the flag is false,
	 * aux is not a JSON object or "code" is missing, while a code that is not a whole number makes
	 * parseInt throw a NumberFormatException that is not caught here.
	 */
	public static int codeStatus(boolean possuiToken, boolean possuiStatus){
		int codeStatus = -1;
		JSONObject jObj;
		try {
			jObj = new JSONObject(aux);
			
			if (possuiStatus) {
				String code = jObj.getString("code");
				codeStatus = Integer.parseInt(code);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return codeStatus;
	}
	
	/**
	 * Returns true when the active network is connected or connecting, and false when there is no
	 * active network; getActiveNetworkInfo needs the ACCESS_NETWORK_STATE permission.
	 */
	public static boolean isOnline(Context cont) {
        ConnectivityManager cm = (ConnectivityManager) cont.getSystemService
          (Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
                return true;
        }
        return false;
	}
	
	/**
	 * The dialog cannot be cancelled, so the only way to close it is the button. The button
	 * dismisses its own dialog.
	 */
	public static void callInternetDialog(final Context cont) {
        // Builds and shows the dialog at once, so it must run on the UI thread with an Activity
        // context; an application context cannot show a dialog window.
        AlertDialog.Builder builder = new AlertDialog.Builder(cont);
        builder.setCancelable(false);
        builder.setTitle(cont.getResources().getString(R.string.txtConnexaoFalha));
        builder.setMessage(cont.getResources().getString(R.string.txtConnexaoFalhaText));
        builder.setPositiveButton(cont.getResources().getString(R.string.txtConnexaoFalhaOk), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
        AlertDialog dialogErro = builder.create();
        dialogErro.show();
	}
	
	/**
	 * Returns "code" as an int, or -1 if result is null, not JSON or lacks the key; getString also
	 * accepts a JSON number, so {"code":200} gives 200.
	 */
	public static int onlyCode(String result){
		int codeStatus = -1;
		JSONObject jObj = null;
		try {
			jObj = new JSONObject(result);
			String code = jObj.getString("code");
			codeStatus = Integer.parseInt(code);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}	
	return codeStatus;
	}
	
	/**
	 * Same pattern for "points", so {"points":"15"} gives 15; unlike onlyCode, a null result is
	 * not caught here.
	 */
	public static int onlyPoints(String result){
		int codeStatus = -1;
		JSONObject jObj = null;
		try {
			jObj = new JSONObject(result);
			String code = jObj.getString("points");
			codeStatus = Integer.parseInt(code);
		} catch (JSONException e) {
			e.printStackTrace();
		}	
	return codeStatus;
	}
	
	/**
	 * Reads "total" the same way, giving -1 when the key is missing or result is not JSON.
	 */
	public static int onlyTotal(String result){
		int codeStatus = -1;
		JSONObject jObj = null;
		try {
			jObj = new JSONObject(result);
			String code = jObj.getString("total");
			codeStatus = Integer.parseInt(code);
		} catch (JSONException e) {
			e.printStackTrace();
		}	
	return codeStatus;
	}
	
	/**
	 * Reads the nested usertask.id, so {"usertask":{"id":7}} gives "7"; the empty string is
	 * returned when either level is missing.
	 */
	public static String onlyUsertaskId(String result){
		String usertaskId = "";
		JSONObject jObj = null;
		try {
			jObj = new JSONObject(result);
			usertaskId = jObj.getJSONObject("usertask").getString("id");
		} catch (JSONException e) {
			e.printStackTrace();
		}	
	return usertaskId;
	}
	
	/**
	 * Returns auth_token as text, or the empty string when the key is absent or result is not
	 * JSON.
	 */
	public static String onlyToken(String result) {
		String auth_token = "";
		JSONObject jObj = null;
		try {
			jObj = new JSONObject(result);
			auth_token = jObj.getString("auth_token");
		} catch (JSONException e) {
			e.printStackTrace();
		}	
	return auth_token;
	}
}
