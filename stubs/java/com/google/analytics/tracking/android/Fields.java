// Stand-in for Google Analytics v3 (com.google.analytics.tracking.android), which no registry serves: only the members
// this app calls. The hit parameter names the app sets.
package com.google.analytics.tracking.android;

public class Fields {

	public static final String SCREEN_NAME = "&cd";
	public static final String EVENT_CATEGORY = "&ec";
	public static final String EVENT_ACTION = "&ea";
	public static final String EVENT_LABEL = "&el";
}
