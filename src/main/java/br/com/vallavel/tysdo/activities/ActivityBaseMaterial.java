package br.com.vallavel.tysdo.activities;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

/**
 * Base of the Toolbar screens. The Material theme has no action bar until the subclass calls
 * setSupportActionBar(toolbar) after its layout is inflated, so configureActionBar does nothing
 * here and must not touch getSupportActionBar().
 *
 * It is also the LocationListener that MapUtils registers with the LocationManager; the updates
 * are not used, so the callbacks are empty.
 */
public class ActivityBaseMaterial extends ActionBarActivity implements LocationListener {

	/**
	 * Hook kept for the subclasses, which override it and call super.
	 */
	protected void configureActionBar() {
	}

	@Override
	public void onLocationChanged(Location location) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
