/*
 * Drives the account screens from start to finish under Robolectric. Each test first builds state
 * on the test server through AppTestSupport (newAccount, signIn, follow, wish, facebookAccount).
 * It then taps and types on ActivityInicial or the tab host and runs the main looper until the
 * app's background requests have answered. Finally it checks both the screen and server.store,
 * reading the store under its lock because the server handles the app's requests while the test
 * thread runs. The app's requests for a new screen are only recorded: waitForStart peeks at the
 * recorded Intent, and startNext consumes it and builds that activity from it.
 */
package br.com.vallavel.tysdo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import br.com.vallavel.tysdo.activities.ActivityInicial;
import br.com.vallavel.tysdo.activities.ActivityOnboardingFriendsFacebookMaterial;
import br.com.vallavel.tysdo.activities.ActivityOnboardingHomeMaterial;
import br.com.vallavel.tysdo.activities.ActivityTabHostMaterial;
import br.com.vallavel.tysdo.fragments.TabMuralModificado;
import tysdo.server.Store;

/** Sign up, log in, forgot password, terms, saved session, log off, Facebook. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest extends AppTestSupport {

	/**
	 * TysdoSession objects built on this context read the preferences the app itself wrote, which
	 * is how each test checks the saved session.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void signUpWithTheForm() {
		// The account exists before the form is filled, so the second submit gets the server's
		// username-taken answer.
		Account taken = newAccount("taken");
		ActivityInicial a = landing();
		click(a, R.id.btnCadastro);
		// Lets the panel's delayed posts run on the looper clock before its fields are typed into.
		idleFor(400);
		// A suffix from 0 to 99999, for example "ana42817", keeps this name apart from the
		// accounts newAccount makes.
		String name = "ana" + System.nanoTime() % 100000;
		type(a, R.id.edt_Usuario_Registro, name);
		type(a, R.id.edt_Senha_Registro, "secret9");
		// The e-mail is still blank, so the form stops on its own check and sends nothing; the
		// message is there at once, with no wait.
		click(a, R.id.btnEntrar_Registro);
		assertEquals(a.getString(R.string.error_email_blank), text(a, R.id.message_email_register));

		type(a, R.id.edt_Usuario_Registro, taken.username);
		type(a, R.id.edt_Email_Registro, name + "@mail.example");
		click(a, R.id.btnEntrar_Registro);
		// This submit does go to the server, so the looper runs until the field's message is
		// filled.
		waitFor("the server's answer", () -> text(a, R.id.message_user_register).length() > 0);
		assertEquals("This username is taken.", text(a, R.id.message_user_register));
		// The taken answer empties the username field, which is why it is typed again before the
		// last submit.
		assertEquals("", text(a, R.id.edt_Usuario_Registro));

		type(a, R.id.edt_Usuario_Registro, name);
		click(a, R.id.btnEntrar_Registro);
		// The tab host request is only peeked here; startNext consumes it at the end.
		waitForStart(ActivityTabHostMaterial.class);
		Store.User u;
		synchronized (server.store) {
			u = server.store.userByName(name);
			assertEquals(name + "@mail.example", u.email);
			assertEquals("secret9", u.password);
		}
		TysdoSession session = new TysdoSession(app);
		assertTrue(session.getLogged());
		assertEquals(name, session.getUsername());
		// The server maps the saved token to the new user's id, so the session holds the token the
		// server issued for this account.
		assertEquals(u.id, (int) server.store.tokens.get(session.getToken()));
		assertTrue(a.isFinishing());
		startNext(ActivityTabHostMaterial.class);
		startNext(ActivityOnboardingHomeMaterial.class); // the first run
		// Read after the onboarding request, the first-run flag has been turned off.
		assertFalse(session.getPrimeiraVez());
	}

	@Test
	public void logInWithTheForm() {
		Account me = newAccount("login");
		ActivityInicial a = landing();
		click(a, R.id.btnLogin);
		idleFor(400);
		click(a, R.id.btnEntrar_Login);
		// An empty submit is caught by the form's blank-user check, with no request.
		assertEquals(a.getString(R.string.error_user_blank), text(a, R.id.message_user_login));

		type(a, R.id.edt_Usuario_LoginL, me.username);
		type(a, R.id.edt_Senha_LoginL, "wrong1");
		click(a, R.id.btnEntrar_Login);
		waitFor("the server's answer", () -> text(a, R.id.message_password_login).length() > 0);
		assertEquals("Wrong password.", text(a, R.id.message_password_login));
		// A wrong password empties only the password field; the username stays.
		assertEquals("", text(a, R.id.edt_Senha_LoginL));

		// This submit uses the keyboard's Done action instead of the button, so the editor action
		// is checked to log in as well.
		type(a, R.id.edt_Senha_LoginL, me.password);
		((EditText) a.findViewById(R.id.edt_Senha_LoginL)).onEditorAction(EditorInfo.IME_ACTION_DONE);
		waitForStart(ActivityTabHostMaterial.class);
		TysdoSession session = new TysdoSession(app);
		assertTrue(session.getLogged());
		assertEquals(me.username, session.getUsername());
		assertEquals(me.email, session.getEmail());
		synchronized (server.store) {
			Store.User u = server.store.userByName(me.username);
			// The session keeps the server's numeric id as text.
			assertEquals(String.valueOf(u.id), session.getId());
			assertEquals(u.id, (int) server.store.tokens.get(session.getToken()));
		}
		assertTrue(a.isFinishing());
		startNext(ActivityTabHostMaterial.class);
	}

	@Test
	public void forgotPassword() {
		Account me = newAccount("forgot");
		ActivityInicial a = landing();
		click(a, R.id.btnLogin);
		idleFor(400);
		click(a, R.id.btnEsqueci_Login);
		assertEquals(View.VISIBLE, a.findViewById(R.id.esqueci).getVisibility());

		// Prefixing "nobody" gives a name that no account in this test has.
		type(a, R.id.edt_Usuario_Esqueci, "nobody" + me.username);
		click(a, R.id.btnEntrar_Esqueci);
		waitFor("the server's answer", () -> text(a, R.id.message_user_forgot).length() > 0);
		assertEquals("User not found.", text(a, R.id.message_user_forgot));

		// The forgot field accepts the e-mail as well as the username.
		type(a, R.id.edt_Usuario_Esqueci, me.email);
		click(a, R.id.btnEntrar_Esqueci);
		// Success shows as the send button turning disabled; by then the text and button show the
		// "sent" strings and the earlier error is cleared.
		waitFor("the mail sent", () -> !a.findViewById(R.id.btnEntrar_Esqueci).isEnabled());
		assertEquals(a.getString(R.string.msg_SendEmail_sent), text(a, R.id.txtEsqueci));
		assertEquals(a.getString(R.string.btn_EsqueciSenha_sent), text(a, R.id.btnEntrar_Esqueci));
		assertEquals("", text(a, R.id.message_user_forgot));
	}

	@Test
	public void termsAndPrivacyPolicy() {
		ActivityInicial a = landing();
		click(a, R.id.btnCadastro);
		idleFor(400);
		TextView links = (TextView) a.findViewById(R.id.txtTermos);
		// tapLink fires the span whose text equals the string; each link opens a TysdoDialog whose
		// WebView loads that page.
		tapLink(links, a.getString(R.string.strTermos));
		assertEquals(a.getString(R.string.urlTerms), shownPage());
		tapLink(links, a.getString(R.string.strPolitica));
		assertEquals(a.getString(R.string.urlPolitica), shownPage());

		// Logged in, the same two pages are reached from the tab host's overflow menu.
		signIn(newAccount("terms"));
		ActivityTabHostMaterial host = launch().get();
		chooseInMenu(host, R.string.btnTermos);
		assertEquals(host.getString(R.string.urlTerms), shownPage());
		chooseInMenu(host, R.string.btnPoliticaPrivacidade);
		assertEquals(host.getString(R.string.urlPolitica), shownPage());
	}

	@Test
	public void savedSessionAtLaunch() {
		Account me = newAccount("saved"), friend = newAccount("friend");
		follow(me, friend);
		wish(friend, "Climb a volcano", "todo");
		wish(friend, "Learn the violin", "todo");
		signIn(me);
		ActivityTabHostMaterial host = launch().get();
		// The feed's adapter and layout are static fields of the fragment, reset by newProcess, so
		// the test reads the feed through them.
		waitFor("the feed", () -> TabMuralModificado.demoListAdapter.getCount() == 2);
		// Lets the list lay out its rows before their texts are read.
		idleFor(100);
		String shown = visibleTexts(TabMuralModificado.layout);
		assertTrue(shown, shown.contains(friend.username) && shown.contains("Learn the violin"));
		// With a saved session the launcher stays on the tab host and asks for no login screen.
		assertNull(shadowOf(app).peekNextStartedActivity());
		assertFalse(host.isFinishing());
	}

	@Test
	public void logOff() {
		Account me = newAccount("logoff");
		TysdoSession session = signIn(me);
		ActivityTabHostMaterial host = launch().get();
		chooseInMenu(host, R.string.btnSair);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(host.getString(R.string.dialogSairText), shadowOf(confirm).getMessage().toString());
		confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Runs what is already queued on the looper without moving its clock.
		idleFor(0);
		assertTrue(session.getLogged());

		chooseInMenu(host, R.string.btnSair);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idleFor(0);
		assertFalse(session.getLogged());
		// After log-off the token and username read back as empty strings.
		assertEquals("", session.getToken());
		assertEquals("", session.getUsername());
		assertFalse(session.getPrimeiraVez());
		assertTrue(host.isFinishing());
		Intent next = shadowOf(app).peekNextStartedActivity();
		// The login screen is asked for with NO_HISTORY.
		assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_NO_HISTORY) != 0);
		startNext(ActivityInicial.class);
	}

	@Test
	public void forcedLogOffWhenTheServerForgetsTheSession() {
		Account me = newAccount("expired");
		TysdoSession session = signIn(me);
		synchronized (server.store) {
			// With its token gone from the server's map the saved session is refused, and the tab
			// host logs the device off by itself and asks for ActivityInicial.
			server.store.tokens.remove(me.token);
		}
		ActivityTabHostMaterial host = launch().get();
		waitForStart(ActivityInicial.class);
		assertFalse(session.getLogged());
		assertEquals("", session.getToken());
		assertTrue(host.isFinishing());
		startNext(ActivityInicial.class);
	}

	@Test
	public void signInWithFacebookOnTheLoginScreen() throws Exception {
		// Sets the simplefb.account.* system properties that the Facebook sign-in reads; fb is the
		// account's id.
		String fb = facebookAccount("bia", "Bia", "Souza");
		ActivityInicial a = landing();
		click(a, R.id.btn_LoginFacebook_Inicial);
		waitForStart(ActivityTabHostMaterial.class);
		TysdoSession session = new TysdoSession(app);
		assertTrue(session.getLogged());
		assertEquals(System.getProperty("simplefb.account.token"), session.getFbToken());
		Store.User u;
		synchronized (server.store) {
			u = server.store.userByToken(session.getToken());
			assertEquals(fb, u.facebookId);
			assertEquals("Souza", u.lastname);
			assertEquals("Recife", u.location);
			// The e-mail and location come from the values facebookAccount set.
			assertEquals(fb + "@mail.example", u.email);
			assertEquals(u.id, (int) server.store.facebookTokens.get(session.getFbToken()));
		}
		assertTrue(a.isFinishing());
		startNext(ActivityTabHostMaterial.class);

		// the same Facebook account again, after a log-off and a new start: users/validate.json knows it
		session.userLoggOff();
		// Clears the pages' static state and the Facebook active session, so the second tap signs
		// in again from nothing.
		newProcess();
		ActivityInicial again = landing();
		click(again, R.id.btn_LoginFacebook_Inicial);
		// The session's username changes only once users/validate.json has answered.
		waitFor("the validated session", () -> u.username.equals(session.getUsername()));
		assertEquals(String.valueOf(u.id), session.getId());
		synchronized (server.store) {
			assertEquals(u.id, (int) server.store.tokens.get(session.getToken()));
			// Only one stored user holds this Facebook id, so the second sign-in reused the
			// account instead of making another.
			assertEquals(1, count(fb));
		}
		startNext(ActivityTabHostMaterial.class);
	}

	@Test
	public void signInWithFacebookInsideTheApp() {
		TysdoSession session = signIn(newAccount("lonely"));
		String fb = facebookAccount("caio", "Caio", "Lima");
		launch();
		// The new account follows nobody, so the feed is empty and shows the container with the
		// Facebook button.
		waitFor("the empty feed", () -> TabMuralModificado.layout.findViewById(R.id.sad_container).getVisibility() == View.VISIBLE);
		assertTrue(TabMuralModificado.layout.findViewById(R.id.btn_facebook).performClick());
		waitForStart(ActivityOnboardingFriendsFacebookMaterial.class);
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(ActivityOnboardingFriendsFacebookMaterial.class.getName(), next.getComponent().getClassName());
		// The isMural extra marks the friends onboarding as opened from the feed.
		assertTrue(next.getBooleanExtra("isMural", false));
		assertEquals(System.getProperty("simplefb.account.token"), session.getFbToken());
		synchronized (server.store) {
			Store.User u = server.store.userByToken(session.getToken());
			// The Facebook id and name are attached to the user who was already logged in, found
			// by the session token.
			assertEquals(fb, u.facebookId);
			assertEquals("Caio", u.name);
			assertEquals(u.id, (int) server.store.facebookTokens.get(session.getFbToken()));
		}
	}

	// ---- the host's part ------------------------------------------------------------------------

	private static int count(String facebookId) {
		// A scan over every stored user; the caller holds the store's lock.
		int n = 0;
		for (Store.User u : server.store.users.values()) if (facebookId.equals(u.facebookId)) n++;
		return n;
	}

	/** The page the dialog shown last (TysdoDialog) loads. */
	static String shownPage() {
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d instanceof TysdoDialog);
		assertTrue(d.isShowing());
		// The first WebView in the dialog's view tree; its shadow records the last URL loaded.
		WebView web = (WebView) find(d.getWindow().getDecorView(), WebView.class::isInstance);
		String url = shadowOf(web).getLastLoadedUrl();
		// Dismissed, so the screen under it takes the next tap.
		d.dismiss();
		return url;
	}
}
