/*
 * Uploads a photo and form fields as a multipart HTTP POST in a background AsyncTask, showing a
 * progress dialog meanwhile. uploadPhotoWithPost stores its arguments in static fields, builds the
 * task, which copies them into its own final fields at construction, and executes it. The response
 * body is parsed as JSON, and a success code sets the static success flag and clears the
 * ImageLoader memory and disc caches.
 */
package br.com.vallavel.tysdo;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import br.com.vallavel.tysdo.utils.AppLogUtil;
import br.com.vallavel.tysdo.utils.Utils;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.InputStream;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.json.JSONException;
import org.json.JSONObject;

public class TysdoPostImage {
	 /**
	  * These fields are static; each task copies the values it needs when it is created, so a
	  * new call does not change the values of an earlier task.
	  */
	 static String json = "";
	
	 static String _url = "";
	 static Context _context = null;
	 static List<NameValuePair> _nameValuePairs;
	 /**
	  * Set to true only in onPostExecute for a success code; reset to false on each call before
	  * the task starts.
	  */
	 static boolean  success = false;
	
	/**
	 * Returns without waiting for the upload; an entry named imagedata, in any case, must hold a
	 * file path, and the others are sent as text.
	 */
	@SuppressWarnings({ "deprecation", "unused" })
	public static boolean uploadPhotoWithPost(Context context , String url,List<NameValuePair> nameValuePairs) {
		
		_url = url;
		_context = context;
		_nameValuePairs = nameValuePairs;
		
		AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
			
			private ProgressDialog progress;
			// Field initialisers run when the task is constructed, before _context is cleared
			// below, so the task keeps the context given to this call.
			private final String _url = TysdoPostImage._url;
			private final Context _context = TysdoPostImage._context;
			private final List<NameValuePair> _nameValuePairs = TysdoPostImage._nameValuePairs;
			
			@Override
			protected void onPreExecute() {
				// Runs on the thread that calls execute, before the background work, and relies on
				// the copied _context being non-null.
				progress = Utils.showProgressCustom(_context, _context.getResources().getDrawable(R.drawable.tysdo_icon), _context.getResources().getString(R.string.app_name),false,_context.getResources().getString(R.string.upload_photo_to_server));
				progress.show();
				
			}

			@Override
			protected String doInBackground(Void... params) {
				// A fresh client per upload; its connection manager is shut down in finally
				// whether the request succeeds or fails.
				HttpClient httpClient = new DefaultHttpClient();
				try {
					HttpContext localContext = new BasicHttpContext();
					HttpPost httpPost = new HttpPost(_url);
					MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
					
					for (int index = 0; index < _nameValuePairs.size(); index++) {
						if(_nameValuePairs.get(index).getName().equalsIgnoreCase("imagedata")) {
							// If the key equals to "imagedata", we use FileBody to transfer the data
				            entity.addPart(_nameValuePairs.get(index).getName(), new FileBody(new File (_nameValuePairs.get(index).getValue()), "image"));
				        } else {
				            // Normal string data
				        	entity.addPart(_nameValuePairs.get(index).getName(), new StringBody(_nameValuePairs.get(index).getValue()));
				        }
					}

					httpPost.setEntity(entity);
					HttpResponse response = httpClient.execute(httpPost, localContext);
					// The status code is only logged; the body is read for any status.
					Log.d("uploader",response.getStatusLine().getStatusCode()+"");
					InputStream inputStream = response.getEntity().getContent();
			
					return Utils.inputStreamToString(inputStream);
					
				} catch (Exception e) {
					// Any failure, such as a missing file or a network error, yields null, which
					// onPostExecute treats as no success.
					AppLogUtil.e("JSON_UPLOAD_PHOTO", e.getMessage(), e);
					return null;
				} finally {
					httpClient.getConnectionManager().shutdown();
				}
				
			}
			
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);

				if (progress != null && progress.isShowing()) {
					progress.dismiss();
				}
				
				AppLogUtil.i("SUCESS_UPLOAD_JSON",(result != null) ? result : "null");
				
				// A null or empty body leaves success false.
				if(result != null && !TextUtils.isEmpty(result)) {
					 // try parse the string to a JSON object
		            try {
		                JSONObject jObj = new JSONObject(result);
						// Only codes 1019 and 1016 count as success. getString throws when "code"
						// is missing, and that error is logged.
						if (jObj.getString("code").equalsIgnoreCase("1019") || jObj.getString("code").equalsIgnoreCase("1016")) {
							success = true;
							// Clearing both caches makes later image loads fetch again rather than
							// reuse cached copies.
							ImageLoader imageLoader = ImageLoader.getInstance();
							imageLoader.clearMemoryCache();
							imageLoader.clearDiscCache();	
						}
		                
					} catch (JSONException e) {
						AppLogUtil.e("JSON_UPLOAD_PHOTO", e.getMessage(), e);
					}
				}
			}
			
		};
		
		success = false;
		// Cleared after the task was built, so only the task's own copy of the context stays
		// referenced.
		_context = null;
		task.execute();
		return success ;
	}
}
