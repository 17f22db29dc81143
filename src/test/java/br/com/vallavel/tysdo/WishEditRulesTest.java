package br.com.vallavel.tysdo;

import static br.com.vallavel.tysdo.WishEditJobsTest.app;
import static br.com.vallavel.tysdo.WishEditJobsTest.createWish;
import static br.com.vallavel.tysdo.WishEditJobsTest.photoOption;
import static br.com.vallavel.tysdo.WishEditJobsTest.myWish;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import br.com.vallavel.tysdo.activities.ActivityCriarDesejoMaterial;
import br.com.vallavel.tysdo.activities.ActivityEditarDesejoMaterial;
import br.com.vallavel.tysdo.activities.AdjustmentPhotoEditionMaterial;
import br.com.vallavel.tysdo.activities.ImageSearchActivityMaterial;
import tysdo.server.Store;

/** The rules and error answers that creating and editing a wish, and finding its photo, rest on. */
@RunWith(RobolectricTestRunner.class)
public class WishEditRulesTest extends AppTestSupport {

	/**
	 * Create: any answer but 4009 shows createError and leaves Save usable; a crop left with Back
	 * leaves the wish without a photo.
	 */
	@Test
	public void createErrorsAndACancelledCrop() {
		Account me = newAccount("criarerro");
		TysdoSession session = signIn(me);
		ActivityCriarDesejoMaterial criar = Robolectric.buildActivity(ActivityCriarDesejoMaterial.class).setup().get();
		type(criar, R.id.edtDesejoTitulo, "Sail to Fernando de Noronha");

		session.storeAccessToken("expired"); // the server answers 2015
		criar.findViewById(R.id.btnSalvarDesejo).performClick();
		waitFor("the answer", () -> string(R.string.createError).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(criar.isFinishing());
		assertTrue(criar.findViewById(R.id.btnSalvarDesejo).isEnabled());

		IntentForResult camera = photoOption(criar, R.id.photo_camera);
		shadowOf(criar).receiveResult(camera.intent, Activity.RESULT_OK, null);
		IntentForResult req = shadowOf(criar).getNextStartedActivityForResult();
		AdjustmentPhotoEditionMaterial crop = Robolectric.buildActivity(AdjustmentPhotoEditionMaterial.class, req.intent).setup().get();
		crop.onBackPressed();
		shadowOf(criar).receiveResult(req.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());

		session.storeAccessToken(me.token);
		criar.findViewById(R.id.btnSalvarDesejo).performClick();
		waitFor("the wish created", criar::isFinishing);
		Store.UserTask ut = myWish(me, "Sail to Fernando de Noronha");
		assertTrue(ut.photoIds.isEmpty());
	}

	/** Edit: no id → nothing sent; 2015, 4001 and 4002 answers → their messages, Save usable again. */
	@Test
	public void editErrorAnswers() {
		Account me = newAccount("editarerro"), other = newAccount("outro");
		Store.UserTask mine = createWish(me, "Learn to juggle", "todo", false);
		Store.UserTask theirs = createWish(other, "Learn to juggle", "todo", false);
		TysdoSession session = signIn(me);

		assertEquals(string(R.string.likeTaskIdInvalid), save(edit(""), null));
		ActivityEditarDesejoMaterial editar = edit(String.valueOf(mine.id));
		type(editar, R.id.edtDesejoTexto, "Three balls");
		session.storeAccessToken("expired");
		assertEquals(string(R.string.marketNaoLogado), save(editar, "2015"));
		session.storeAccessToken(me.token);
		api("DELETE", "/tasks/" + me.username + "/" + mine.id + "/details.json", "auth_token", me.token);
		assertEquals(string(R.string.likeTaskInexistente), save(editar, "4001"));
		assertEquals(string(R.string.likeTaskIdInvalid), save(edit(String.valueOf(theirs.id)), "4002"));
		synchronized (server.store) {
			assertEquals("", theirs.text);
		}
	}

	/** The edit screen as the detail's edit button opens it. */
	private static ActivityEditarDesejoMaterial edit(String idTask) {
		Intent i = new Intent(app(), ActivityEditarDesejoMaterial.class).putExtra("titulo", "Learn to juggle").putExtra("idTask", idTask)
				.putExtra("status", "todo").putExtra("marcarFeito", false).putExtra("privacidade", false);
		return Robolectric.buildActivity(ActivityEditarDesejoMaterial.class, i).setup().get();
	}

	/** Presses Save; returns the message shown, once the answer (code, or none sent) is in. */
	private static String save(ActivityEditarDesejoMaterial editar, String code) {
		ShadowToast.reset();
		editar.findViewById(R.id.btnSalvarDesejo).performClick();
		waitFor("the answer " + code, () -> ShadowToast.getTextOfLatestToast() != null);
		assertFalse(editar.isFinishing());
		assertTrue(editar.findViewById(R.id.btnSalvarDesejo).isEnabled());
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * The image search sends nothing for an empty box (keyboard search, or the clear button after
	 * words), while words are sent at once: the searches that follow an empty one reach the server
	 * without an empty one before them.
	 */
	@Test
	public void anEmptyImageSearchSendsNothing() throws Exception {
		signIn(newAccount("busca"));
		ActivityCriarDesejoMaterial criar = Robolectric.buildActivity(ActivityCriarDesejoMaterial.class).setup().get();
		IntentForResult req = photoOption(criar, R.id.photo_search);
		ImageSearchActivityMaterial busca = Robolectric.buildActivity(ImageSearchActivityMaterial.class, req.intent).setup().get();
		EditText box = (EditText) busca.findViewById(R.id.searchBox);
		GridView grid = (GridView) busca.findViewById(R.id.gvImageResult);

		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		box.setText("camp under the stars");
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitFor("the images found", () -> grid.getAdapter().getCount() == 1);
		busca.findViewById(R.id.btnClose).performClick();
		assertEquals(0, grid.getAdapter().getCount());
		idleFor(2000); // the box's change, once typing has stopped, searches again: empty
		assertEquals(0, grid.getAdapter().getCount());
		String next = "kite" + System.nanoTime();
		box.setText(next);
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitFor("the next search", () -> imageSearches().contains("q=" + next));
		String sent = imageSearches();
		assertTrue(sent, sent.contains("q=camp") && !sent.matches("(?s).*[?&]q=(&|\\n).*"));
	}

	/** The image searches the server got, one a line. */
	private static String imageSearches() {
		StringBuilder sb = new StringBuilder();
		synchronized (server.requests) {
			for (String r : server.requests) if (r.contains("/ajax/services/search/images")) sb.append(r).append('\n');
		}
		return sb.toString();
	}
}
