/*
 * Adds or removes an incentive on a user task and records an analytics event for the action.
 * incentivated holds the caller's current state and picks the branch: true sends a DELETE with no
 * value, and false sends a POST with the value both in the query and in the body. Each branch then
 * sends an EasyTracker event whose label includes trackWho. The class is abstract, so it runs
 * through a subclass, and it returns the text that TysdoServices.aux holds after the request.
 */
package br.com.vallavel.tysdo.tasks;

import br.com.vallavel.tysdo.constants.ConstantsTysdo;
import android.content.Context;
import android.os.AsyncTask;

import br.com.vallavel.tysdo.TysdoServices;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Tracker;
import com.google.android.gms.analytics.HitBuilders;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public abstract class IncentiveTask extends AsyncTask<Void, Void, String> {
	/* Contexto de la aplicación. */
	protected Context context;

	/* Variables internas para autenticar */
	protected String auth_token;
	protected String value;
	protected String taskid;
	/**
	 * True means an incentive already exists, and the task then sends the DELETE.
	 */
	protected boolean incentivated;
	private String trackWho;


	public IncentiveTask(Context context, String taskid, String auth_token, String value, boolean incentivated, String trackWho) {
		this.context = context;
		this.auth_token = auth_token;
		this.value = value;
		this.taskid = taskid;
		this.incentivated = incentivated;
		this.trackWho = trackWho;
	}

	@Override
	protected void onPreExecute() {

	}

	@Override
	protected String doInBackground(Void... arg0) {
		// For taskid "42" and value "5", the POST goes to ".../incentives/42/details.json?value=5"
		// with a body of value=5, usertask_id=42 and the auth token. The DELETE uses the same path
		// with no query.
		String url_post = ConstantsTysdo.URL + "/incentives/"+taskid+"/details.json?value="+value;
		String url_delete = ConstantsTysdo.URL + "/incentives/"+taskid+"/details.json";

		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(3);
		if(!incentivated)
			nameValuePair.add(new BasicNameValuePair("value", value));
		nameValuePair.add(new BasicNameValuePair("usertask_id", taskid));	
		nameValuePair.add(new BasicNameValuePair("auth_token", auth_token));

		if(incentivated) {
			TysdoServices.deleteRequest(url_delete, nameValuePair);
			// The analytics event is set and sent from the background thread once the request call
			// has returned.
			Tracker tracker = EasyTracker.getInstance(context);
			tracker.set("&ec", "Action");
			tracker.set("&ea", "Add Incentives");
			tracker.set("&el", "Event ("+trackWho+"): Add Incentives");

			tracker.send(
					new HitBuilders.EventBuilder()
							.setCategory("Action")
							.setAction("Add Incentives")
							.setLabel("Event ("+trackWho+"): Add Incentives").build());
						
		} else {
			TysdoServices.postRequest(url_post, nameValuePair);
			Tracker tracker = EasyTracker.getInstance(context);
			tracker.set("&ec", "Action");
			tracker.set("&ea", "Remove Incentives");
			tracker.set("&el", "Event ("+trackWho+"): Remove Incentives");
			
			tracker.send(
					new HitBuilders.EventBuilder()
							.setCategory("Action")
							.setAction("Remove Incentives")
							.setLabel("Event ("+trackWho+"): Remove Incentives").build());
		}


		return TysdoServices.aux;
	}

	@Override
	protected void onPostExecute(String JSONResponse) {
		super.onPostExecute(JSONResponse);
	}


}
