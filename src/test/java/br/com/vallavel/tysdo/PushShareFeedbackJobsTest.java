package br.com.vallavel.tysdo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;

import com.appboy.Appboy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import br.com.vallavel.tysdo.activities.ActivityCompartilhamentoMaterial;
import br.com.vallavel.tysdo.activities.ActivityDetailTaskMaterial;
import br.com.vallavel.tysdo.activities.ActivityTabHostMaterial;
import br.com.vallavel.tysdo.activities.FeedFragmentActivityMaterial;
import br.com.vallavel.tysdo.activities.FeedbackFragmentActivityMaterial;
import br.com.vallavel.tysdo.activities.TabPerfilMaterial;
import tysdo.server.Store;

/**
 * Push registration, receiving and opening a push, sharing settings with Facebook, feedback and
 * news, from the tab host's start.
 */
@RunWith(RobolectricTestRunner.class)
public class PushShareFeedbackJobsTest extends AppTestSupport {

	private final Application app = RuntimeEnvironment.getApplication();

	// ---- register the device for push --------------------------------------------------------------

	@Test
	public void registerForPushOnceLoggedInAndAgainForAnotherUser() {
		Account ana = newAccount("ana"), bia = newAccount("bia");
		signIn(ana);
		launch();
		Store.DeviceToken t = waitForDeviceToken(ana);
		assertEquals("gcm", t.domain);
		SharedPreferences prefs = app.getSharedPreferences("ActivityTabHostMaterial", 0);
		assertEquals(t.token, prefs.getString("registration_id", ""));
		assertEquals(ana.username, prefs.getString("username_push", ""));

		// the next start with the same user keeps the stored registration: nothing is sent
		launch();
		backgroundTasksDone();
		assertSame(t, deviceToken(ana));

		// bia logs in on the same device: the device's token is registered again, now for her
		signIn(bia);
		launch();
		Store.DeviceToken b = waitForDeviceToken(bia);
		assertEquals(t.token, b.token);
		assertEquals(bia.username, prefs.getString("username_push", ""));
		assertNull(deviceToken(ana)); // the device's token went over to bia
	}

	// ---- receive a push and open it ------------------------------------------------------------------

	@Test
	public void receivePushesAndOpenThem() throws Exception {
		Account me = newAccount("me"), bia = newAccount("bia");
		api("PUT", "/users/profile.json", "auth_token", bia.token, "name", "Bia", "lastname", "Lima", "location", "Porto");
		String wish = String.valueOf(wish(bia, "Ver a aurora boreal", "todo"));
		TysdoSession session = signIn(me);
		NotificationManager nm = app.getSystemService(NotificationManager.class);

		// a message without text posts nothing, but the unread badge is set
		push("Tysdo", "", null);
		assertEquals(0, shadowOf(nm).size());
		assertTrue(session.getNotification());

		// someone commented on bia's wish: the notification opens the wish
		push("Novo comentário", "@bia comentou: que lindo", "{\"controller\":\"usertask\",\"data\":{\"username\":\"" + bia.username + "\",\"usertaskID\":\"" + wish + "\"}}");
		Notification n = shadowOf(nm).getNotification(1234);
		assertEquals("Novo comentário", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("@bia comentou: que lindo", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals("ticker", n.tickerText.toString());
		n.contentIntent.send();
		ActivityDetailTaskMaterial d = loaded(startNext(ActivityDetailTaskMaterial.class));
		assertTrue(visibleTexts(d), visibleTexts(d).contains("Ver a aurora boreal"));
		assertEquals("GCM", ActivityDetailTaskMaterial.parent);

		// bia follows me: the notification, which replaces the last one, opens her profile
		push("Novo seguidor", "@bia começou a seguir você", "{\"controller\":\"profile\",\"data\":{\"username\":\"" + bia.username + "\"}}");
		assertEquals(1, shadowOf(nm).size());
		n = shadowOf(nm).getNotification(1234);
		assertEquals("Novo seguidor", n.extras.getString(Notification.EXTRA_TITLE));
		n.contentIntent.send();
		TabPerfilMaterial profile = startNext(TabPerfilMaterial.class);
		ListView list = (ListView) profile.findViewById(R.id.listPerfil);
		waitFor("bia's profile", () -> visibleTexts(list).contains("Bia Lima"));

		// a message with no custom data opens the tab host, with the unread badge on
		push("Tysdo", "Novidades para você", null);
		shadowOf(nm).getNotification(1234).contentIntent.send();
		ActivityTabHostMaterial host = startNext(ActivityTabHostMaterial.class);
		assertEquals(R.drawable.icon_notif_active, shadowOf(host.findViewById(R.id.imgNotification).getBackground()).getCreatedFromResId());
		assertTrue(session.getNotification());
	}

	// ---- sharing settings ------------------------------------------------------------------------------

	@Test
	public void sharingSettingsShowMeAndConnectFacebook() {
		Account me = newAccount("ana");
		api("PUT", "/users/profile.json", "auth_token", me.token, "name", "Ana", "lastname", "Souza", "location", "Natal");
		TysdoSession session = signIn(me);
		ActivityTabHostMaterial host = launch().get();
		waitFor("my profile in the session", () -> "Souza".equals(session.getLastName()));
		chooseInMenu(host, R.string.btnCompartilhamento);
		ActivityCompartilhamentoMaterial a = startNext(ActivityCompartilhamentoMaterial.class);
		assertEquals("Ana Souza", text(a, R.id.txt_user_name));
		assertEquals(me.email, text(a, R.id.txt_email));
		ImageView photo = (ImageView) a.findViewById(R.id.imagePerfilImg);
		waitFor("my photo", () -> shadowOf(photo.getDrawable()).getCreatedFromResId() != R.drawable.avatar_blank);
		assertEquals(View.VISIBLE, a.findViewById(R.id.imagePerfil).getVisibility());

		// no Facebook account on the phone: the login fails and the app says so
		ShadowToast.reset();
		clickText(a.getWindow().getDecorView(), a.getString(R.string.l3_facebook));
		waitFor("the error", () -> app.getString(R.string.toast_Erro).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", session.getFbToken());

		// with one, Facebook connects and the screen shows that account
		String fb = facebookAccount("caio", "Caio", "Lima");
		clickText(a.getWindow().getDecorView(), a.getString(R.string.l3_facebook));
		waitFor("the Facebook account", () -> text(a, R.id.txt_user_name).equals("Caio Lima"));
		assertEquals(fb + "@mail.example", text(a, R.id.txt_email));
		assertEquals(System.getProperty("simplefb.account.token"), session.getFbToken());
		synchronized (server.store) {
			Store.User u = server.store.userByToken(session.getToken());
			assertEquals(fb, u.facebookId);
			assertEquals(u.id, (int) server.store.facebookTokens.get(session.getFbToken()));
		}
	}

	// ---- feedback ------------------------------------------------------------------------------------------

	@Test
	public void sendFeedbackOrCancelIt() {
		signIn(newAccount("fb"));
		ActivityTabHostMaterial host = launch().get();
		Appboy appboy = Appboy.getInstance(app);
		chooseInMenu(host, R.string.btnSuporte);
		FeedbackFragmentActivityMaterial f = startNext(FeedbackFragmentActivityMaterial.class);
		String message = "O app fecha ao curtir " + System.nanoTime();
		type(f, R.id.com_appboy_feedback_message, message);
		type(f, R.id.com_appboy_feedback_email, "ana@mail.example");
		((CheckBox) f.findViewById(R.id.com_appboy_feedback_is_bug)).performClick();
		assertTrue(f.findViewById(R.id.btnSend).performClick());
		assertTrue(f.isFinishing());
		assertEquals(message, appboy.lastFeedback);
		assertEquals("ana@mail.example", appboy.lastFeedbackReplyTo);
		assertTrue(appboy.lastFeedbackIsBug);

		// cancel closes the screen and sends nothing
		chooseInMenu(host, R.string.btnSuporte);
		FeedbackFragmentActivityMaterial g = startNext(FeedbackFragmentActivityMaterial.class);
		type(g, R.id.com_appboy_feedback_message, "Deixa pra lá");
		assertTrue(g.findViewById(R.id.btnCancel).performClick());
		assertTrue(g.isFinishing());
		assertEquals(message, appboy.lastFeedback);
	}

	// ---- the news screen -------------------------------------------------------------------------------------------

	@Test
	public void newsOpens() {
		signIn(newAccount("news"));
		chooseInMenu(launch().get(), R.string.btnNoticias);
		FeedFragmentActivityMaterial news = startNext(FeedFragmentActivityMaterial.class);
		assertTrue(visibleTexts(news), visibleTexts(news).contains(app.getString(R.string.l3_feed_vazio)));
	}

	// ---- the host's part and look-ups ------------------------------------------------------------------------------

	/**
	 * GCM's part: the message arrives as the system delivers it (the RECEIVE broadcast to the app),
	 * then the service the app's receiver started runs.
	 */
	static void push(String title, String message, String custom) {
		Application app = RuntimeEnvironment.getApplication();
		Intent gcm = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
				.setPackage(app.getPackageName()).putExtra("from", "YOUR_GCM_SENDER_ID")
				.putExtra("title", title).putExtra("message", message).putExtra("ticker", "ticker");
		if (custom != null) gcm.putExtra("custom", custom);
		app.sendBroadcast(gcm);
		idleFor(0);
		Intent started = shadowOf(app).getNextStartedService();
		assertNotNull("the receiver started no service", started);
		assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
		Robolectric.buildIntentService(GcmIntentService.class, started).create().handleIntent().destroy();
	}

	/** The server's entry for a's device token, or null. */
	static Store.DeviceToken deviceToken(Account a) {
		synchronized (server.store) {
			int id = server.store.userByName(a.username).id;
			for (Store.DeviceToken d : server.store.deviceTokens) if (d.userId == id) return d;
		}
		return null;
	}

	/** Waits until the server holds a's device token and the app has stored its registration. */
	static Store.DeviceToken waitForDeviceToken(Account a) {
		waitFor("the device token of " + a.username, () -> deviceToken(a) != null);
		backgroundTasksDone();
		return deviceToken(a);
	}
}
