/*
 * Drives the profile screens in Robolectric against the server store and checks two rules: the
 * edit-profile checks and the refusal to follow oneself. Each test creates and signs in an
 * account, then opens that account's profile. It waits for the loaded button or count before
 * clicking. It then checks both the latest toast and the server's stored state.
 */
package br.com.vallavel.tysdo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import br.com.vallavel.tysdo.activities.ActivityEditarPerfilMaterial;
import br.com.vallavel.tysdo.activities.TabPerfilMaterial;

/** The rules under the profile screens: the edit-profile checks in their order, and no following oneself. */
@RunWith(RobolectricTestRunner.class)
public class ProfileRulesTest extends AppTestSupport {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void editProfileChecksNameEmailBirthdayPlaceAndGenderInThatOrder() {
		Account me = newAccount("me");
		signIn(me);
		TabPerfilMaterial profile = openProfile(me);
		// The button's label becomes the edit-profile text only once the profile has loaded as the
		// signed-in user's own, so the click waits for that label.
		waitFor("my profile", () -> text(profile, R.id.btn_seguir).equals(app.getString(R.string.btn_EditarPerfil)));
		profile.findViewById(R.id.btn_seguir).performClick();
		ActivityEditarPerfilMaterial edit = startNext(ActivityEditarPerfilMaterial.class);
		EditText name = (EditText) edit.findViewById(R.id.edtNomeEdit);
		EditText email = (EditText) edit.findViewById(R.id.edtUserEmail);

		// Each row holds the name, the e-mail, whether to pick a birthday, and the resource name
		// of the toast expected on Save. Each row fills in what the previous one lacked, so the
		// next check is reached. For example, "Ana" with an empty e-mail gives edtEditarNome,
		// while "Ana Souza" with an empty e-mail gives edtEditarEmail.
		String[][] steps = {
				{"Ana", "", "", "edtEditarNome"},
				{"Ana Souza", "", "", "edtEditarEmail"},
				{"Ana Souza", me.email, "", "edtEditarNascimento"},
				{"Ana Souza", me.email, "pick", "edtEditarLocal"}};
		for (String[] step : steps) {
			name.setText(step[0]);
			email.setText(step[1]);
			// Only the last row opens the date picker and accepts its preset date. Idling the main
			// looper lets the date callback fill the field before Save is clicked.
			if (step[2].equals("pick")) {
				edit.findViewById(R.id.edtUserNascimento).performClick();
				DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
				date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
				shadowOf(Looper.getMainLooper()).idle();
			}
			edit.findViewById(R.id.btnSave).performClick();
			// The resource name doubles as the assertion message and is turned into a string id by
			// getIdentifier. A misspelt name gives id 0, and getString then throws.
			assertEquals(step[3], app.getString(app.getResources().getIdentifier(step[3], "string", app.getPackageName())),
					ShadowToast.getTextOfLatestToast());
		}
		// With the place typed, gender is the one check left, so its toast appears.
		type(edit, R.id.edtUserLocal, "Olinda");
		edit.findViewById(R.id.btnSave).performClick();
		assertEquals(app.getString(R.string.edtEditarSexo), ShadowToast.getTextOfLatestToast());

		// No check passed, so the screen stays open, and the name stored for the user is still
		// empty.
		assertFalse(edit.isFinishing());
		synchronized (server.store) {
			assertEquals("", server.store.userByName(me.username).name);
		}
	}

	@Test
	public void followingOneselfIsRefused() {
		Account me = newAccount("me");
		signIn(me).setUsername(""); // as a Facebook sign-up leaves the session
		TabPerfilMaterial profile = openProfile(me); // my own photo tapped in a list
		// The follower count reading 0 marks the profile as loaded. With the session's username
		// empty, the button shows Follow, not edit.
		waitFor("my profile", () -> text(profile, R.id.txt_seguir).equals("0"));
		Button btnFollow = (Button) profile.findViewById(R.id.btn_seguir);
		assertEquals(app.getString(R.string.btnSeguir), btnFollow.getText().toString());

		btnFollow.performClick();
		// The refusal toast may arrive after the click returns, hence the wait. Afterwards the
		// label, the count and the store's follower count must all be unchanged.
		waitFor("refusal", () -> app.getString(R.string.followYourself).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(app.getString(R.string.btnSeguir), btnFollow.getText().toString());
		assertEquals("0", text(profile, R.id.txt_seguir));
		synchronized (server.store) {
			assertEquals(0, server.store.followerCount(server.store.userByName(me.username).id));
		}
	}
}
