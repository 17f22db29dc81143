package br.com.vallavel.tysdo;

import android.app.Activity;

import com.appboy.ui.slideups.IAppboySlideupManagerListener;

/**
 * Slide-up listener that the tab host hands to AppboySlideupManager. The slide-ups themselves are
 * left to the manager's default handling.
 */
public class CustomSlideupManagerListener implements IAppboySlideupManagerListener {

	public CustomSlideupManagerListener(Activity activity) {
	}
}
