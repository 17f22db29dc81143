// Stand-in for the Crashlytics crash-report SDK, which no registry serves: only the members this app calls.
// Crash reports are not sent; the call is taken and does nothing.
package com.crashlytics.android;

import android.content.Context;

public class Crashlytics {

	public static void start(Context context) {
	}
}
