// Stand-in for Google Analytics v3 (com.google.analytics.tracking.android), which no registry serves: only the members
// this app calls. Analytics are not rebuilt: it takes the calls and sends nothing.
package com.google.analytics.tracking.android;

import java.util.Map;

public class Tracker {

	Tracker() {
	}

	public void set(String key, String value) {
	}

	public void send(Map<String, String> params) {
	}
}
