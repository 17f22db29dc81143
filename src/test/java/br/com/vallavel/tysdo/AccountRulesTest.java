/*
 * Covers the error paths of ActivityInicial's forms. Blank fields are caught by the form itself,
 * with no request. Each server error code is shown in the message view under the field it
 * concerns. The file also checks the offline guard, that the terms links act only in the register
 * panel, and the Facebook answer for an e-mail already taken, both on the login screen and inside
 * the app. As in the account flows, state is set up through AppTestSupport and the looper is run
 * until the server's answers arrive.
 */
package br.com.vallavel.tysdo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import br.com.vallavel.tysdo.activities.ActivityInicial;
import br.com.vallavel.tysdo.activities.ActivityTabHostMaterial;
import br.com.vallavel.tysdo.fragments.TabMuralModificado;
import tysdo.server.Store;

/** The rules and error paths under sign-up and log-in: each server code on its field, the guards, Facebook errors. */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest extends AppTestSupport {

	private final Application app = RuntimeEnvironment.getApplication();

	/** users/register.json: every code the form gets marks its own field with the server's text. */
	@Test
	public void registerCodesMarkTheirFields() {
		// Supplies an e-mail already registered and a full set of credentials for the
		// duplicate-registration case.
		Account old = newAccount("old");
		ActivityInicial a = landing();
		click(a, R.id.btnCadastro);
		idleFor(400);
		type(a, R.id.edt_Usuario_Registro, "new");
		type(a, R.id.edt_Email_Registro, "new@mail.example");
		click(a, R.id.btnEntrar_Registro);
		// A blank password is caught locally.
		assertEquals(a.getString(R.string.error_password_blank), text(a, R.id.message_password_register));
		type(a, R.id.edt_Usuario_Registro, "");
		click(a, R.id.btnEntrar_Registro);
		assertEquals(a.getString(R.string.error_user_blank), text(a, R.id.message_user_register));
		// With the username and password both blank, only the username message shows and the
		// password message is cleared.
		assertEquals("", text(a, R.id.message_password_register));

		// Each call submits, waits for the named field's message and checks that it contains a
		// part of the server's text.
		register(a, "bad name!", "new@mail.example", "secret1", R.id.message_user_register, "Use only letters");
		register(a, "ab", "new@mail.example", "secret1", R.id.message_user_register, "3 to 20 characters");
		register(a, "newname", "new@mail.example", "abc", R.id.message_password_register, "at least 4");
		register(a, "newname", "new@mail", "secret1", R.id.message_email_register, "not valid");
		register(a, "newname", old.email, "secret1", R.id.message_email_register, "already registered");
		// The e-mail-taken answer empties the e-mail field.
		assertEquals("", text(a, R.id.edt_Email_Registro));

		// the same account once more (3001): logged in
		type(a, R.id.edt_Usuario_Registro, old.username);
		type(a, R.id.edt_Email_Registro, old.email);
		type(a, R.id.edt_Senha_Registro, old.password);
		click(a, R.id.btnEntrar_Registro);
		waitForStart(ActivityTabHostMaterial.class);
		TysdoSession session = new TysdoSession(app);
		assertTrue(session.getLogged());
		synchronized (server.store) {
			// The token resolves to the same stored user as the old name, so the duplicate submit
			// logged that account in.
			assertEquals(server.store.userByName(old.username), server.store.userByToken(session.getToken()));
		}
	}

	private static void register(ActivityInicial a, String user, String email, String password, int field, String message) {
		type(a, R.id.edt_Usuario_Registro, user);
		type(a, R.id.edt_Email_Registro, email);
		type(a, R.id.edt_Senha_Registro, password);
		click(a, R.id.btnEntrar_Registro);
		waitFor("the server's answer", () -> text(a, field).length() > 0);
		// The actual message is the assertion text, so a failure shows what the server said.
		assertTrue(text(a, field), text(a, field).contains(message));
	}

	/** users/login.json and users/forgot.json: the user-field codes, a blank password, a blank forgot field (sent bare). */
	@Test
	public void loginAndForgotUserErrors() {
		Account me = newAccount("who");
		ActivityInicial a = landing();
		click(a, R.id.btnLogin);
		idleFor(400);
		type(a, R.id.edt_Usuario_LoginL, me.username);
		click(a, R.id.btnEntrar_Login);
		// The username is set and the password blank, so the form stops on the password.
		assertEquals(a.getString(R.string.error_password_blank), text(a, R.id.message_password_login));

		// The "x" prefix gives a name no account has.
		type(a, R.id.edt_Usuario_LoginL, "x" + me.username);
		type(a, R.id.edt_Senha_LoginL, me.password);
		click(a, R.id.btnEntrar_Login);
		waitFor("the server's answer", () -> text(a, R.id.message_user_login).length() > 0);
		assertEquals("User not found.", text(a, R.id.message_user_login));
		assertEquals("", text(a, R.id.message_password_login));
		// Joined, the two fields check in one assertion that user-not-found empties both.
		assertEquals("", text(a, R.id.edt_Usuario_LoginL) + text(a, R.id.edt_Senha_LoginL));

		click(a, R.id.btnEsqueci_Login);
		// The blank forgot field is still sent; the server's text appears, and the button stays
		// enabled for another try.
		click(a, R.id.btnEntrar_Esqueci);
		waitFor("the server's answer", () -> text(a, R.id.message_user_forgot).length() > 0);
		assertEquals("Enter your username or e-mail.", text(a, R.id.message_user_forgot));
		assertTrue(a.findViewById(R.id.btnEntrar_Esqueci).isEnabled());
		// Back closes the forgot panel without leaving the activity, so no screen is asked for.
		a.onBackPressed();
		assertEquals(View.GONE, a.findViewById(R.id.esqueci).getVisibility());
		assertNull(shadowOf(app).peekNextStartedActivity());
	}

	/** Offline, the forms ask nothing of the server and say so. */
	@Test
	public void offlineGuard() {
		Account me = newAccount("offline");
		ActivityInicial a = landing();
		// With no active network, the app's connectivity check fails before any request.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		click(a, R.id.btnLogin);
		idleFor(400);
		type(a, R.id.edt_Usuario_LoginL, me.username);
		type(a, R.id.edt_Senha_LoginL, me.password);
		// The token count before and after shows that the login never reached the server.
		int tokens;
		synchronized (server.store) {
			tokens = server.store.tokens.size();
		}
		click(a, R.id.btnEntrar_Login);
		// The dialog is there right after the click, with no wait.
		assertEquals(a.getString(R.string.txtConnexaoFalhaText),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Gives any queued work time to send a request before the count is compared.
		idleFor(100);
		synchronized (server.store) {
			assertEquals(tokens, server.store.tokens.size());
		}
	}

	/** The terms and policy links act only while the register panel is open. */
	@Test
	public void termsLinksOnlyInTheRegisterPanel() {
		ActivityInicial a = landing();
		TextView tv = (TextView) a.findViewById(R.id.txtTermos);
		Spanned text = (Spanned) tv.getText();
		// Every clickable span is fired while the register panel is closed; none opens a
		// TysdoDialog.
		for (ClickableSpan span : text.getSpans(0, text.length(), ClickableSpan.class)) span.onClick(tv);
		assertFalse(ShadowDialog.getLatestDialog() instanceof TysdoDialog);
	}

	/** A Facebook e-mail that a form account already has (2013): the login screen reopens the form prefilled. */
	@Test
	public void facebookEmailTakenOnTheLoginScreen() {
		Account form = newAccount("form");
		facebookAccount("dup", "Duda", "Reis");
		// Overrides the e-mail facebookAccount set, so the Facebook account's e-mail matches the
		// form account's.
		System.setProperty("simplefb.account.email", form.email);
		ActivityInicial a = landing();
		click(a, R.id.btn_LoginFacebook_Inicial);
		// The answer reopens the register panel with the e-mail filled in and the server's message
		// under it, and saves no session.
		waitFor("the register form", () -> text(a, R.id.message_email_register).length() > 0);
		assertEquals("This e-mail is already registered.", text(a, R.id.message_email_register));
		assertEquals(form.email, text(a, R.id.edt_Email_Registro));
		assertEquals(View.VISIBLE, a.findViewById(R.id.cadastro).getVisibility());
		assertFalse(new TysdoSession(app).getLogged());
	}

	/** The same answer inside the app (the empty feed's Facebook button) is an error toast; the session stays. */
	@Test
	public void facebookEmailTakenInsideTheApp() {
		Account form = newAccount("form");
		String fb = facebookAccount("dup", "Duda", "Reis");
		System.setProperty("simplefb.account.email", form.email);
		signIn(form);
		launch();
		waitFor("the empty feed", () -> TabMuralModificado.layout.findViewById(R.id.sad_container).getVisibility() == View.VISIBLE);
		TabMuralModificado.layout.findViewById(R.id.btn_facebook).performClick();
		waitFor("the error toast", () -> app.getString(R.string.toast_Erro).equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(app).peekNextStartedActivity());
		synchronized (server.store) {
			// No user took the Facebook id, and the session token still belongs to the form
			// account.
			for (Store.User u : server.store.users.values()) assertFalse(fb.equals(u.facebookId));
			assertEquals(server.store.userByName(form.username), server.store.userByToken(new TysdoSession(app).getToken()));
		}
	}

	/** Any other answer inside the app (no Facebook id: the server's code 0) is the same error toast. */
	@Test
	public void facebookAnswerWithNoOutcomeInsideTheApp() {
		facebookAccount("noid", "Nina", "Lopes");
		// With the id property cleared, the Facebook account has no id.
		System.clearProperty("simplefb.account.id");
		signIn(newAccount("form"));
		launch();
		waitFor("the empty feed", () -> TabMuralModificado.layout.findViewById(R.id.sad_container).getVisibility() == View.VISIBLE);
		TabMuralModificado.layout.findViewById(R.id.btn_facebook).performClick();
		waitFor("the error toast", () -> app.getString(R.string.toast_Erro).equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(app).peekNextStartedActivity());
	}
}
