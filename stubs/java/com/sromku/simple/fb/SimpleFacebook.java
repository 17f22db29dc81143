// Stand-in for the Simple Facebook library (com.sromku.simple.fb), which no registry serves: only the members this app
// calls. It runs over the real Facebook SDK 3.23.1 but never reaches Facebook: the account comes from system properties.
package com.sromku.simple.fb;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.Session;
import com.sromku.simple.fb.entities.Location;
import com.sromku.simple.fb.entities.Profile;
import com.sromku.simple.fb.listeners.OnInviteListener;
import com.sromku.simple.fb.listeners.OnLoginListener;
import com.sromku.simple.fb.listeners.OnProfileListener;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The Facebook account is the one named by the system properties simplefb.account.* (token, id, name,
 * first_name, last_name, email, gender, location, username). login opens a real com.facebook.Session with
 * that token as the active session, with no network; without a token it fails. The friends an invite reaches
 * are the comma-separated ids of simplefb.invite.friends. Listeners are called back at once, on the calling
 * thread.
 */
public class SimpleFacebook {

	private static final String TAG = "SimpleFacebook";
	private static final String ACCOUNT = "simplefb.account.";
	private static final String INVITE_FRIENDS = "simplefb.invite.friends";

	private static SimpleFacebook instance;
	private static SimpleFacebookConfiguration configuration = new SimpleFacebookConfiguration.Builder().build();

	private final Context context;

	private SimpleFacebook(Context context) {
		this.context = context;
	}

	public static synchronized SimpleFacebook getInstance(Activity activity) {
		if (instance == null) {
			instance = new SimpleFacebook(activity.getApplicationContext());
		}
		return instance;
	}

	/** The instance an earlier getInstance(Activity) made, or null before that. */
	public static synchronized SimpleFacebook getInstance() {
		return instance;
	}

	public static void setConfiguration(SimpleFacebookConfiguration simpleFacebookConfiguration) {
		configuration = simpleFacebookConfiguration;
	}

	public void login(OnLoginListener onLoginListener) {
		String token = account("token");
		if (token == null) {
			onLoginListener.onFail("No Facebook account to sign in (system property " + ACCOUNT + "token is not set)");
			return;
		}
		try {
			Session session = Session.getActiveSession();
			if (session == null || !session.isOpened() || !token.equals(session.getAccessToken())) {
				// setActiveSession closes the session it replaces.
				session = newSession();
				List<String> permissions = new ArrayList<String>();
				for (Permission permission : configuration.permissions) {
					permissions.add(permission.graphName);
				}
				Session.setActiveSession(session);
				session.open(AccessToken.createFromExistingAccessToken(token, null, null, null, permissions), null);
			}
		} catch (RuntimeException e) {
			onLoginListener.onException(e);
			return;
		}
		onLoginListener.onLogin();
	}

	public void getProfile(OnProfileListener onProfileListener) {
		Session session = Session.getActiveSession();
		if (session == null || !session.isOpened()) {
			onProfileListener.onFail("Not logged in to Facebook");
			return;
		}
		String location = account("location");
		onProfileListener.onComplete(new Profile(account("id"), account("name"), account("first_name"),
				account("last_name"), account("email"), account("gender"), account("username"),
				location != null ? new Location(location) : null));
	}

	public void invite(String message, OnInviteListener onInviteListener, String data) {
		List<String> invitedFriends = new ArrayList<String>();
		String friends = System.getProperty(INVITE_FRIENDS, "");
		for (String id : friends.split(",")) {
			if (id.trim().length() > 0) {
				invitedFriends.add(id.trim());
			}
		}
		if (invitedFriends.isEmpty()) {
			onInviteListener.onCancel();
			return;
		}
		Log.i(TAG, "invite \"" + message + "\" sent to " + invitedFriends);
		onInviteListener.onComplete(invitedFriends, UUID.randomUUID().toString());
	}

	/** No Facebook activity is ever started, so no result belongs here. */
	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		return false;
	}

	/** The active Facebook session; when there is none, a new, not yet opened one becomes active. */
	public Session getSession() {
		Session session = Session.getActiveSession();
		if (session == null) {
			session = newSession();
			Session.setActiveSession(session);
		}
		return session;
	}

	private Session newSession() {
		return new Session.Builder(context).setApplicationId(configuration.appId).build();
	}

	private static String account(String field) {
		String value = System.getProperty(ACCOUNT + field);
		return value != null && value.length() > 0 ? value : null;
	}
}
