// Stand-in for the Appboy marketing SDK, which no registry serves: only the members this app calls. Nothing is sent:
// sessions are tracked locally, and what the app hands over is logged; the last feedback is kept.
package com.appboy;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.lang.ref.WeakReference;

/**
 * openSession(activity) opens a session when none is open and then returns true; it returns false when one is
 * already open, and makes that activity the session's current one. closeSession(activity) closes the session only
 * when that activity is the current one, so moving from one screen to the next keeps the session open.
 */
public class Appboy {

	private static final String TAG = "Appboy";
	private static Appboy instance;

	private WeakReference<Activity> sessionActivity;
	private boolean sessionOpen;

	/** The last feedback the app handed over. */
	public String lastFeedback;
	public String lastFeedbackReplyTo;
	public boolean lastFeedbackIsBug;

	private Appboy() {
	}

	public static synchronized Appboy getInstance(Context context) {
		if (instance == null) {
			instance = new Appboy();
		}
		return instance;
	}

	public synchronized boolean openSession(Activity activity) {
		boolean opened = !sessionOpen;
		sessionOpen = true;
		sessionActivity = new WeakReference<Activity>(activity);
		if (opened) {
			Log.d(TAG, "session opened in " + activity.getClass().getSimpleName());
		}
		return opened;
	}

	public synchronized void closeSession(Activity activity) {
		Activity current = sessionActivity != null ? sessionActivity.get() : null;
		if (!sessionOpen || (current != null && current != activity)) {
			return;
		}
		sessionOpen = false;
		sessionActivity = null;
		Log.d(TAG, "session closed in " + activity.getClass().getSimpleName());
	}

	public void logCustomEvent(String eventName) {
		Log.d(TAG, "custom event: " + eventName);
	}

	public void changeUser(String userId) {
		Log.d(TAG, "user: " + userId);
	}

	/** There are no in-app messages to fetch. */
	public void requestSlideupRefresh() {
	}

	/** Keeps and logs the feedback; an empty message is not kept. */
	public void submitFeedback(String replyToEmail, String message, boolean isReportingABug) {
		if (message == null || message.trim().length() == 0) {
			return;
		}
		lastFeedbackReplyTo = replyToEmail;
		lastFeedback = message;
		lastFeedbackIsBug = isReportingABug;
		Log.i(TAG, "feedback from " + replyToEmail + (isReportingABug ? " (bug)" : "") + ": " + message);
	}
}
