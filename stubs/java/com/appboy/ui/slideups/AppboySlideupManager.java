// Stand-in for the Appboy UI SDK's slide-up manager, which no registry serves: only the members this app calls.
// There are no in-app messages, so it shows nothing: it takes the calls and does nothing.
package com.appboy.ui.slideups;

import android.app.Activity;

public class AppboySlideupManager {

	private static AppboySlideupManager instance;

	private AppboySlideupManager() {
	}

	public static synchronized AppboySlideupManager getInstance() {
		if (instance == null) {
			instance = new AppboySlideupManager();
		}
		return instance;
	}

	public void registerSlideupManager(Activity activity) {
	}

	public void unregisterSlideupManager(Activity activity) {
	}

	public void setCustomSlideupManagerListener(IAppboySlideupManagerListener listener) {
	}
}
