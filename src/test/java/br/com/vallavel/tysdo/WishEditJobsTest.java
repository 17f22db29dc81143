package br.com.vallavel.tysdo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Spinner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import br.com.vallavel.tysdo.activities.ActivityCriarDesejoMaterial;
import br.com.vallavel.tysdo.activities.ActivityDetailTaskMaterial;
import br.com.vallavel.tysdo.activities.ActivityEditarDesejoMaterial;
import br.com.vallavel.tysdo.activities.ActivityPerfilImageMaterial;
import br.com.vallavel.tysdo.activities.ActivityTabHostMaterial;
import br.com.vallavel.tysdo.activities.ImageSearchActivityMaterial;
import br.com.vallavel.tysdo.app.TysdoApplication;
import br.com.vallavel.tysdo.fragments.TabMuralModificado;
import br.com.vallavel.tysdo.fragments.TabPerfilUser;
import tysdo.server.Store;

/**
 * Create a wish, edit it or mark it done, add a photo to it, and pick the photo
 * from the camera, the gallery or the image search, cropped. Bitmaps are decoded as on a phone
 * (native graphics): Picasso, which the crop screen loads with, reads an image's bounds and then
 * rewinds the stream, which the legacy decoder's whole-file reads do not allow.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WishEditJobsTest extends AppTestSupport {

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Today as the screens show it, and as the server keeps it. */
	static final String TODAY = new SimpleDateFormat("dd.MM.yyyy").format(new Date());
	static final String ISO_TODAY = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

	/** My wish on the server, by its title (null when there is none). */
	static Store.UserTask myWish(Account a, String title) {
		synchronized (server.store) {
			Store.User u = server.store.userByName(a.username);
			for (Store.UserTask ut : server.store.usertasks.values())
				if (ut.userId == u.id && server.store.tasks.get(ut.taskId).title.equals(title)) return ut;
			return null;
		}
	}

	/** A wish of mine, written through the server's API (set-up). */
	static Store.UserTask createWish(Account a, String title, String status, boolean privado) {
		api("POST", "/usertasks/create.json", "title", title, "category", "fun", "description", "", "location", "Recife",
				"difficulty", "0", "status", status, "private", privado ? "true" : "", "auth_token", a.token);
		return myWish(a, title);
	}

	static byte[] photoBytes(Store.UserTask ut) {
		synchronized (server.store) {
			return server.store.photos.get(ut.photoIds.get(ut.photoIds.size() - 1)).data;
		}
	}

	private ActivityController<ActivityTabHostMaterial> host;

	/** The tab host, as a new process starts it for me, with its lists loaded. */
	ActivityTabHostMaterial tabHost(Account me) throws Exception {
		signIn(me);
		host = launch();
		waitFor("the lists", () -> TabPerfilUser.demoListAdapter.getCount() > 0);
		return host.get();
	}

	@After
	public void leaveTheApp() {
		finishBackgroundWork();
		if (host != null) host.pause().stop().destroy();
	}

	/** Pull to refresh on one of the tab host's lists. */
	static void pull(ActivityTabHostMaterial host, Class<?> tab) {
		for (Fragment f : host.getSupportFragmentManager().getFragments()) {
			if (f instanceof TabMuralModificado && tab == TabMuralModificado.class) ((TabMuralModificado) f).onRefreshStarted(null);
			if (f instanceof TabPerfilUser && tab == TabPerfilUser.class) ((TabPerfilUser) f).onRefreshStarted(null);
		}
	}

	static View row(BaseAdapter adapter, int i) {
		return adapter.getView(i, null, new FrameLayout(app()));
	}

	/** What each row of a list shows. */
	static List<String> rows(BaseAdapter adapter) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) rows.add(visibleTexts(row(adapter, i)));
		return rows;
	}

	static boolean showsDone(View row) {
		return row.findViewById(R.id.layoutDone).getVisibility() == View.VISIBLE;
	}

	/** The photo dialog of a wish screen: one of its options, and the request it sent. */
	static IntentForResult photoOption(Activity screen, int option) {
		screen.findViewById(R.id.btnDesejoFoto).performClick();
		ShadowDialog.getLatestDialog().findViewById(option).performClick();
		return shadowOf(screen).getNextStartedActivityForResult();
	}

	/** The wish screen shows the picked photo (not the placeholder) in its holder. */
	static void showsPickedPhoto(Activity screen) {
		ImageView holder = (ImageView) screen.findViewById(R.id.imgDesejoFoto);
		waitFor("the picked photo", () -> {
			idleFor(300);
			return holder.getVisibility() == View.VISIBLE && holder.getDrawable() != null
					&& shadowOf(holder.getDrawable()).getCreatedFromResId() != R.drawable.placeholder;
		});
	}

	/** BottomMenuFragment's button → create screen; the wishes show in my profile and in the feed. */
	@Test
	public void createWishesFromTheBottomMenu() throws Exception {
		Account me = newAccount("criar");
		createWish(me, "Fly a kite", "todo", false);
		ActivityTabHostMaterial host = tabHost(me);
		host.findViewById(R.id.btn_criar_desejo).performClick();
		ActivityCriarDesejoMaterial criar = startNext(ActivityCriarDesejoMaterial.class);
		Spinner categoria = (Spinner) criar.findViewById(R.id.spnDesejoCategoria);
		waitFor("the categories", () -> categoria.getCount() == 6);
		assertEquals("Today's wish", categoria.getSelectedItem());

		// A title of spaces is refused.
		type(criar, R.id.edtDesejoTitulo, "   ");
		criar.findViewById(R.id.btnSalvarDesejo).performClick();
		assertEquals(string(R.string.desejo_titulo_vazio), ShadowToast.getTextOfLatestToast());
		assertFalse(criar.isFinishing());

		type(criar, R.id.edtDesejoTitulo, "Climb the Pico da Neblina");
		categoria.setSelection(1); // Travel
		type(criar, R.id.edtDesejoDescricao, "The highest mountain of Brazil");
		type(criar, R.id.edtDesejoLocal, "Amazonas");
		criar.findViewById(R.id.rbDesejoDificil).performClick();
		criar.findViewById(R.id.rbDesejoFeito).performClick();
		criar.findViewById(R.id.chkDesejoPrivado).performClick();
		assertTrue(visibleTexts(criar).contains(TODAY));
		criar.findViewById(R.id.btnSalvarDesejo).performClick();
		waitFor("the wish created", criar::isFinishing);
		assertEquals(string(R.string.msg_done), ShadowToast.getTextOfLatestToast());

		// The second one: to do, public; the date picked before choosing "Quero" is not sent.
		host.findViewById(R.id.btn_criar_desejo).performClick();
		ActivityCriarDesejoMaterial secondCreate = startNext(ActivityCriarDesejoMaterial.class);
		waitFor("the categories", () -> ((Spinner) secondCreate.findViewById(R.id.spnDesejoCategoria)).getCount() == 6);
		type(secondCreate, R.id.edtDesejoTitulo, " Learn to surf ");
		secondCreate.findViewById(R.id.rbDesejoFeito).performClick();
		secondCreate.findViewById(R.id.rbDesejoQuero).performClick();
		secondCreate.findViewById(R.id.btnSalvarDesejo).performClick();
		waitFor("the wish created", secondCreate::isFinishing);
		assertEquals(string(R.string.msg_todo), ShadowToast.getTextOfLatestToast());

		Store.UserTask done = myWish(me, "Climb the Pico da Neblina"), todo = myWish(me, "Learn to surf");
		synchronized (server.store) {
			Store.Task t = server.store.tasks.get(done.taskId);
			assertEquals("[travel] The highest mountain of Brazil Amazonas 10", t.categories + " " + t.description + " " + t.location + " " + t.difficulty);
			assertEquals("done " + ISO_TODAY + " true",
					done.status + " " + done.date + " " + done.isPrivate);
			t = server.store.tasks.get(todo.taskId);
			assertEquals("[todays-wish] 0 todo  false", t.categories + " " + t.difficulty + " " + todo.status + " " + todo.date + " " + todo.isPrivate);
		}

		pull(host, TabPerfilUser.class);
		waitFor("my profile", () -> TabPerfilUser.demoListAdapter.getCount() == 3);
		List<String> profile = rows(TabPerfilUser.demoListAdapter);
		assertTrue(profile.get(0), profile.get(0).contains("Learn to surf"));
		assertTrue(profile.get(1), profile.get(1).contains("Climb the Pico da Neblina") && profile.get(1).contains("Amazonas"));
		assertTrue(showsDone(row(TabPerfilUser.demoListAdapter, 1)));
		pull(host, TabMuralModificado.class);
		waitFor("the feed", () -> TabMuralModificado.demoListAdapter.getCount() == 3);
		assertTrue(rows(TabMuralModificado.demoListAdapter).toString().contains("Climb the Pico da Neblina"));
		assertTrue(rows(TabMuralModificado.demoListAdapter).get(0).contains("Learn to surf"));
	}

	/**
	 * From my profile's rows, the detail's edit button (privacy off, new text and place) and
	 * its mark-done button (today's date, a text, privacy on); the profile rows show the change.
	 */
	@Test
	public void editAWishAndMarkAnotherDone() throws Exception {
		Account me = newAccount("editar");
		Store.UserTask a = createWish(me, "Plant a tree", "todo", true);
		Store.UserTask b = createWish(me, "Run a marathon", "todo", false);
		ActivityTabHostMaterial host = tabHost(me);
		waitFor("my two wishes", () -> TabPerfilUser.demoListAdapter.getCount() == 2);

		// Row 1 is the older wish, a: edit it.
		row(TabPerfilUser.demoListAdapter, 1).findViewById(R.id.img_photo).performClick();
		Intent toDetail = shadowOf(app()).getNextStartedActivity();
		assertEquals(ActivityDetailTaskMaterial.class.getName(), toDetail.getComponent().getClassName());
		ActivityController<ActivityDetailTaskMaterial> dc = Robolectric.buildActivity(ActivityDetailTaskMaterial.class, toDetail).setup();
		loaded(dc.get()).findViewById(R.id.btnEdit).performClick();
		ActivityEditarDesejoMaterial editar = startNext(ActivityEditarDesejoMaterial.class);
		assertTrue(visibleTexts(editar).contains("Plant a tree"));
		assertTrue(((CheckBox) editar.findViewById(R.id.chkDesejoPrivado)).isChecked());
		type(editar, R.id.edtDesejoTexto, "A mango tree in the garden");
		type(editar, R.id.edtDesejoLocal, "Olinda");
		editar.findViewById(R.id.chkDesejoPrivado).performClick();
		editar.findViewById(R.id.btnSalvarDesejo).performClick();
		waitFor("the wish saved", editar::isFinishing);
		assertEquals(string(R.string.desejo_atualizado), ShadowToast.getTextOfLatestToast());
		synchronized (server.store) {
			assertEquals("todo  A mango tree in the garden Olinda false", a.status + " " + a.date + " " + a.text + " " + a.location + " " + a.isPrivate);
		}
		dc.pause().resume(); // back on the detail, which reloads
		waitFor("the detail reloaded", () -> visibleTexts(dc.get()).contains("A mango tree in the garden"));
		assertTrue(visibleTexts(row(TabPerfilUser.demoListAdapter, 1)).contains("Olinda"));

		// Row 0 is b: mark it done.
		row(TabPerfilUser.demoListAdapter, 0).findViewById(R.id.img_photo).performClick();
		ActivityDetailTaskMaterial detail = loaded(startNext(ActivityDetailTaskMaterial.class));
		detail.findViewById(R.id.btnMarkAsDone).performClick();
		waitForStart(ActivityEditarDesejoMaterial.class);
		ActivityEditarDesejoMaterial marcar = startNext(ActivityEditarDesejoMaterial.class);
		assertTrue(visibleTexts(marcar).contains(TODAY));
		type(marcar, R.id.edtDesejoTexto, "42 km in 4 hours");
		marcar.findViewById(R.id.chkDesejoPrivado).performClick();
		marcar.findViewById(R.id.btnSalvarDesejo).performClick();
		waitFor("the wish marked done", marcar::isFinishing);
		assertEquals(string(R.string.msg_done), ShadowToast.getTextOfLatestToast());
		synchronized (server.store) {
			assertEquals("done " + ISO_TODAY + " 42 km in 4 hours true",
					b.status + " " + b.date + " " + b.text + " " + b.isPrivate);
		}
		assertTrue(showsDone(row(TabPerfilUser.demoListAdapter, 0)));
		assertTrue(visibleTexts(row(TabPerfilUser.demoListAdapter, 0)).contains(TODAY));
		assertFalse(showsDone(row(TabPerfilUser.demoListAdapter, 1)));
	}

	/**
	 * The detail's edit screen, a photo from the gallery, cropped; it is
	 * uploaded to photos/{id}/add.json and the detail shows it.
	 */
	@Test
	public void addAPhotoToAWish() throws Exception {
		Account me = newAccount("fotodesejo");
		Store.UserTask ut = createWish(me, "Paint a picture", "todo", false);
		signIn(me);
		Intent fromProfile = new Intent(app(), ActivityDetailTaskMaterial.class).putExtra("idTask", String.valueOf(ut.id))
				.putExtra("number", String.valueOf(ut.taskId)).putExtra("pos", 0).putExtra("username", me.username)
				.putExtra("parent", "PerfilUser").putExtra("privacidade", false);
		ActivityController<ActivityDetailTaskMaterial> dc = Robolectric.buildActivity(ActivityDetailTaskMaterial.class, fromProfile).setup();
		loaded(dc.get()).findViewById(R.id.btnEdit).performClick();
		ActivityEditarDesejoMaterial editar = startNext(ActivityEditarDesejoMaterial.class);

		IntentForResult gallery = photoOption(editar, R.id.photo_gallery);
		assertEquals(Intent.ACTION_GET_CONTENT + " image/*", gallery.intent.getAction() + " " + gallery.intent.getType());
		Uri picked = Uri.parse("content://media/external/images/media/4242");
		shadowOf(app().getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png(640, 480)));
		shadowOf(editar).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));
		crop(editar);
		showsPickedPhoto(editar);
		File cropped = new File(TysdoApplication.cropPath);

		editar.findViewById(R.id.btnSalvarDesejo).performClick();
		waitFor("the wish saved", editar::isFinishing);
		assertArrayEquals(Files.readAllBytes(cropped.toPath()), photoBytes(ut));

		dc.pause().resume();
		waitFor("the detail reloaded", () -> {
			dc.get().findViewById(R.id.img_photo_detail).performClick();
			Intent full = shadowOf(app()).getNextStartedActivity();
			return full != null && full.getComponent().getClassName().equals(ActivityPerfilImageMaterial.class.getName())
					&& full.getStringExtra("photoUrl").endsWith("/media/photo/" + ut.photoIds.get(0) + "/image");
		});
	}

	/**
	 * A photo for a new wish: on the create screen a camera shot is cropped and
	 * shown; then a photo found by words replaces it, and goes up with the new wish.
	 */
	@Test
	public void pickCropOrSearchAPhotoForANewWish() throws Exception {
		Account me = newAccount("foto");
		signIn(me);
		ActivityCriarDesejoMaterial criar = Robolectric.buildActivity(ActivityCriarDesejoMaterial.class).setup().get();

		// The camera writes its shot to the MediaStore row the app gave it.
		IntentForResult camera = photoOption(criar, R.id.photo_camera);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		Uri row = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try (Cursor c = app().getContentResolver().query(row, new String[] {MediaStore.Images.Media.DATA}, null, null, null)) {
			c.moveToFirst();
			File shot = new File(c.getString(0));
			shot.getParentFile().mkdirs();
			Files.write(shot.toPath(), png(800, 600));
		}
		shadowOf(criar).receiveResult(camera.intent, Activity.RESULT_OK, null);
		crop(criar);
		showsPickedPhoto(criar);
		String fromCamera = TysdoApplication.cropPath;

		IntentForResult search = photoOption(criar, R.id.photo_search);
		ImageSearchActivityMaterial busca = Robolectric.buildActivity(ImageSearchActivityMaterial.class, search.intent).setup().get();
		type(busca, R.id.searchBox, "sunrise");
		idleFor(2000); // the search waits until typing stops
		GridView grid = (GridView) busca.findViewById(R.id.gvImageResult);
		waitFor("the images found", () -> grid.getAdapter().getCount() == 1);
		grid.performItemClick(null, 0, 0);
		crop(busca);
		assertTrue(busca.isFinishing());
		shadowOf(criar).receiveResult(search.intent, shadowOf(busca).getResultCode(), shadowOf(busca).getResultIntent());
		showsPickedPhoto(criar);
		File found = new File(TysdoApplication.cropPath);
		assertFalse(found.getPath().equals(fromCamera));

		type(criar, R.id.edtDesejoTitulo, "See the sunrise");
		criar.findViewById(R.id.btnSalvarDesejo).performClick();
		waitFor("the wish created", criar::isFinishing);
		Store.UserTask ut = myWish(me, "See the sunrise");
		assertEquals(1, ut.photoIds.size());
		assertArrayEquals(Files.readAllBytes(found.toPath()), photoBytes(ut));
	}
}
