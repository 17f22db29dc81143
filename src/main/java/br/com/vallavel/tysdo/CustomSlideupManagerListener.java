package br.com.vallavel.tysdo;

import android.app.Activity;

import com.appboy.ui.slideups.IAppboySlideupManagerListener;

/**
 * Slide-up listener that the tab host hands to AppboySlideupManager. It keeps the activity it was
 * created for; the slide-ups themselves are left to the manager's default handling.
 */
public class CustomSlideupManagerListener implements IAppboySlideupManagerListener {

	private final Activity mActivity;

	public CustomSlideupManagerListener(Activity activity) {
		mActivity = activity;
	}
}
