/*
 * Checks edge cases of push registration, push payloads and the sharing screen, reusing the push,
 * deviceToken and waitForDeviceToken helpers of PushShareFeedbackJobsTest. Registration state is
 * read from the tab host's SharedPreferences file. Notifications are read through the shadow
 * NotificationManager under id 1234.
 */
package br.com.vallavel.tysdo;

import static br.com.vallavel.tysdo.PushShareFeedbackJobsTest.deviceToken;
import static br.com.vallavel.tysdo.PushShareFeedbackJobsTest.push;
import static br.com.vallavel.tysdo.PushShareFeedbackJobsTest.waitForDeviceToken;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import br.com.vallavel.tysdo.activities.ActivityCompartilhamentoMaterial;
import br.com.vallavel.tysdo.activities.ActivityInicial;
import br.com.vallavel.tysdo.activities.ActivityTabHostMaterial;
import tysdo.server.Store;

/** The rules under push registration, push payloads and the sharing settings. */
@RunWith(RobolectricTestRunner.class)
public class PushShareRulesTest extends AppTestSupport {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void pushRegistrationNeedsALoginAndIsRenewedAfterAnUpdate() {
		// This is the preferences file where the tab host keeps registration_id and appVersion.
		// With nobody signed in, a launch goes to ActivityInicial and stores no registration.
		SharedPreferences prefs = app.getSharedPreferences("ActivityTabHostMaterial", 0);
		launch();
		backgroundTasksDone();
		assertEquals(ActivityInicial.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertEquals("", prefs.getString("registration_id", ""));

		Account ana = newAccount("ana");
		signIn(ana);
		launch();
		Store.DeviceToken first = waitForDeviceToken(ana);
		// appVersion records the versionCode the registration was made under, which is 1 for the
		// package as installed.
		assertEquals(1, prefs.getInt("appVersion", 0));

		// the app is updated: a registration stored by the old versionCode is not trusted
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
		launch();
		// This is a reference comparison. The first DeviceToken object must be replaced by a new
		// server entry, which shows the app registered again instead of reusing the stored id.
		waitFor("a new registration", () -> deviceToken(ana) != first);
		backgroundTasksDone();
		// After the new registration the stored appVersion follows the raised versionCode, 2.
		assertEquals(2, prefs.getInt("appVersion", 0));
	}

	@Test
	public void pushDataTheAppCannotUseOpensTheTabHost() throws Exception {
		signIn(newAccount("me"));
		NotificationManager nm = app.getSystemService(NotificationManager.class);
		// These are two payloads the app cannot route: malformed JSON, and a controller other than
		// usertask or profile. Both must open the tab host with the notification flag set to true.
		for (String custom : new String[] {"{not json", "{\"controller\":\"ranking\",\"data\":{\"username\":\"x\"}}"}) {
			push("Tysdo", "Olá", custom);
			// push posts each message under id 1234, which replaces the previous notification, so
			// fetching that id gives the one just sent.
			shadowOf(nm).getNotification(1234).contentIntent.send();
			Intent next = shadowOf(app).getNextStartedActivity();
			assertEquals(ActivityTabHostMaterial.class.getName(), next.getComponent().getClassName());
			assertTrue(next.getBooleanExtra("notification", false));
		}
	}

	@Test
	public void sharingSettingsShowOnlyWhatTheSessionHas() {
		TysdoSession session = signIn(newAccount("lima"));
		// The last name is set before the screen is built, so the screen sees it while it sets up.
		session.setLastName("Lima");
		ActivityCompartilhamentoMaterial a = Robolectric.buildActivity(ActivityCompartilhamentoMaterial.class,
				new Intent(app, ActivityCompartilhamentoMaterial.class)).setup().get();
		assertEquals("", text(a, R.id.txt_user_name)); // a last name alone is not shown
		assertEquals(session.getEmail(), text(a, R.id.txt_email));
		// No photo is loaded for this session, so the photo view is left INVISIBLE, keeping its
		// space in the layout.
		assertEquals(View.INVISIBLE, a.findViewById(R.id.imagePerfil).getVisibility());

		// e-mail: a chooser of e-mail apps
		clickText(a.getWindow().getDecorView(), a.getString(R.string.l3_email));
		// The e-mail option starts a chooser, read here as the next started activity. Its wrapped
		// Intent must have the message/rfc822 type.
		Intent chooser = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("message/rfc822", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());

		// Facebook already connected: the option does nothing
		session.storeAccessToken("EAABold", "1", "", "", "", "", session.getEmail(), "");
		// A device account is in place, so a login started by the option could succeed. The
		// unchanged token and the empty name show that nothing was started.
		facebookAccount("other", "Outra", "Pessoa");
		ShadowToast.reset();
		clickText(a.getWindow().getDecorView(), a.getString(R.string.l3_facebook));
		// Idling for a second lets any posted work run first. A null latest toast after the reset
		// shows no error was reported either.
		idleFor(1000);
		assertEquals("EAABold", session.getFbToken());
		assertEquals("", text(a, R.id.txt_user_name));
		assertNull(ShadowToast.getTextOfLatestToast());
	}
}
