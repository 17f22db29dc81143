// Stand-in for Google Analytics v3 (com.google.analytics.tracking.android), which no registry serves: only the members
// this app calls. The app-wide tracker; like Tracker, it takes the calls and sends nothing.
package com.google.analytics.tracking.android;

import android.content.Context;

public class EasyTracker extends Tracker {

	private static EasyTracker instance;

	private EasyTracker() {
	}

	public static synchronized EasyTracker getInstance(Context context) {
		if (instance == null) {
			instance = new EasyTracker();
		}
		return instance;
	}
}
