/*
 * Exercises the profile screens end to end. Each test makes its data through the server API and
 * helpers, signs a user in, opens the real tab or activity and waits on what the views show.
 * Changes made on screen (follow, edit) are then checked again through follows() or the server
 * store, which is read under its lock. titles() and row() read ListViews past their header rows,
 * so profile headers and ranking headers never mix into row checks. The edit test drives the date
 * dialog, gender list, gallery result and crop in turn, then inspects the uploaded image bytes.
 */
package br.com.vallavel.tysdo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import br.com.vallavel.tysdo.activities.ActivityEditarPerfilMaterial;
import br.com.vallavel.tysdo.activities.ActivityTabFollowingsMaterial;
import br.com.vallavel.tysdo.activities.ActivityTabHostMaterial;
import br.com.vallavel.tysdo.activities.ActivityTabRankingMaterial;
import br.com.vallavel.tysdo.activities.TabPerfilMaterial;
import br.com.vallavel.tysdo.fragments.Followers;
import br.com.vallavel.tysdo.fragments.Followings;
import br.com.vallavel.tysdo.fragments.Ranking;
import br.com.vallavel.tysdo.fragments.TabPerfilUser;
import br.com.vallavel.tysdo.itens.ItensPerfil;
import br.com.vallavel.tysdo.itens.ItensRanking;

import tysdo.server.Store;

/**
 * My profile tab, another user's profile, follow and unfollow,
 * followers and followings, ranking and editing my profile, each from its real caller against the
 * replacement server.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest extends AppTestSupport {

	/**
	 * Context for Intents, string lookups, the content resolver and the started-activity queue.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/** The task titles a profile list holds (rows below the header). */
	private static List<String> titles(ListView list) {
		List<String> t = new ArrayList<String>();
		// The adapter's count includes header rows, so starting at the header count walks only
		// data positions; for example, one header and three wishes give a count of 4 and positions
		// 1 to 3.
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
			Object item = list.getItemAtPosition(i);
			// Items of other types are skipped, so only wish rows count.
			if (item instanceof ItensPerfil) t.add(((ItensPerfil) item).task_title);
		}
		return t;
	}

	@Test
	public void myProfileTabShowsHeaderAndMyWishesAllTodoDoneAndSearched() {
		Account me = newAccount("me");
		// The profile is set on the server before signIn, so the header gets its name, lastname
		// and location from the server.
		api("PUT", "/users/profile.json", "auth_token", me.token, "name", "Ana", "lastname", "Souza", "location", "Recife");
		wish(me, "Visit Lisbon", "todo");
		wish(me, "Run a marathon", "done");
		wish(me, "Visit Rome", "todo");
		follow(newAccount("fan"), me);
		// Both calls use the prefix "fan" yet count as two followers, which txt_seguir checks as
		// "2".
		follow(newAccount("fan"), me);
		follow(me, newAccount("star"));
		TysdoSession session = signIn(me);

		ActivityTabHostMaterial host = launch().get();
		View tab = TabPerfilUser.layout;
		ListView list = (ListView) tab.findViewById(R.id.listPerfil);
		// One done wish gives 10 xp; the ranking test shows the same rate.
		waitFor("my profile", () -> visibleTexts(tab).contains("10 xp") && titles(list).size() == 3);
		String header = visibleTexts(tab);
		assertTrue(header, header.contains("Ana Souza\nRecife\n"));
		assertEquals("2", text(tab, R.id.txt_seguir));
		assertEquals("1", text(tab, R.id.txt_seguindo));
		assertTrue(header, header.contains("2 " + app.getString(R.string.btnQuero) + "\n1 " + app.getString(R.string.btnFeito)));
		// Newest first: the reverse of the order the wishes were created.
		assertEquals(Arrays.asList("Visit Rome", "Run a marathon", "Visit Lisbon"), titles(list));
		assertEquals("Recife", session.getLocation());
		// The photo URL starts at the server root, with the "/api/v0.1" path removed.
		assertTrue(session.getPhoto(), session.getPhoto().startsWith(server.baseUrl().replace("/api/v0.1", "")));

		tab.findViewById(R.id.btnQueroPerfil).performClick();
		waitFor("my todo wishes", () -> titles(list).equals(Arrays.asList("Visit Rome", "Visit Lisbon")));
		tab.findViewById(R.id.btnFeitoPerfil).performClick();
		waitFor("my done wishes", () -> titles(list).equals(Arrays.asList("Run a marathon")));
		// A second click on the done filter turns it off and brings back all three wishes.
		tab.findViewById(R.id.btnFeitoPerfil).performClick();
		waitFor("all my wishes", () -> titles(list).size() == 3);

		((ViewPager) host.findViewById(R.id.pager)).setCurrentItem(2);
		host.findViewById(R.id.btnSearch).performClick();
		// The words are typed in the other order and in lower case.
		type(host, R.id.searchBox, "lisbon visit");
		idleFor(2000);
		// "Visit Rome" also holds "visit" but not "lisbon", so every word must match, in any order
		// and ignoring case.
		waitFor("searched wishes", () -> titles(list).equals(Arrays.asList("Visit Lisbon")));
	}

	@Test
	public void anotherUsersProfileShowsTheirWishes() {
		Account me = newAccount("me");
		Account bia = newAccount("bia");
		api("PUT", "/users/profile.json", "auth_token", bia.token, "name", "Bia", "lastname", "Lima", "location", "Porto");
		wish(bia, "Climb Everest", "todo");
		wish(bia, "Swim with dolphins", "done");
		wish(bia, "Write a book", "todo");
		api("POST", "/usertasks/create.json", "auth_token", bia.token, "title", "Secret wish", "status", "todo", "private", "true");
		follow(me, bia);
		signIn(me);

		ActivityController<TabPerfilMaterial> biaScreen = Robolectric.buildActivity(TabPerfilMaterial.class,
				new Intent(app, TabPerfilMaterial.class).putExtra("username", bia.username)).setup();
		TabPerfilMaterial profile = biaScreen.get();
		ListView list = (ListView) profile.findViewById(R.id.listPerfil);
		// " xp" appearing marks that the header has loaded along with the rows.
		waitFor("bia's profile", () -> titles(list).size() == 3 && visibleTexts(list).contains(" xp"));
		String header = visibleTexts(list);
		assertTrue(header, header.contains("Bia Lima\nPorto\n"));
		assertTrue(header, header.contains(app.getString(R.string.btnSeguindo)));
		assertTrue(header, header.contains("3 " + app.getString(R.string.btnQuero) + "\n1 " + app.getString(R.string.btnFeito)));
		assertEquals(Arrays.asList("Write a book", "Swim with dolphins", "Climb Everest"), titles(list));

		profile.findViewById(R.id.btnQueroPerfil).performClick();
		waitFor("bia's todo wishes", () -> titles(list).equals(Arrays.asList("Write a book", "Climb Everest")));

		// another profile opened on top (a marked @name), then back: the filters act on bia's list
		Account cai = newAccount("cai");
		wish(cai, "Learn Greek", "done");
		// Bia's screen is paused as it would be when another screen opens over it.
		biaScreen.pause();
		ListView caiList = (ListView) openProfile(cai).findViewById(R.id.listPerfil);
		waitFor("cai's profile", () -> titles(caiList).equals(Arrays.asList("Learn Greek")));
		biaScreen.resume();
		profile.findViewById(R.id.btnFeitoPerfil).performClick();
		// After resume, the done filter acts on bia's list.
		waitFor("bia's done wishes", () -> titles(list).equals(Arrays.asList("Swim with dolphins")));
		// Cai's list is unchanged, so the two screens do not share one list.
		assertEquals(Arrays.asList("Learn Greek"), titles(caiList));
	}

	@Test
	public void followAndUnfollowFromAProfileUpdatesTheCount() {
		Account me = newAccount("me");
		Account cai = newAccount("cai");
		// One follower beforehand makes the count start at 1, go to 2 on follow and back to 1 on
		// unfollow.
		follow(newAccount("fan"), cai);
		signIn(me);

		TabPerfilMaterial profile = openProfile(cai);
		waitFor("cai's profile", () -> text(profile, R.id.txt_seguir).equals("1"));
		Button btnFollow = (Button) profile.findViewById(R.id.btn_seguir);
		assertEquals(app.getString(R.string.btnSeguir), btnFollow.getText().toString());

		btnFollow.performClick();
		waitFor("following cai", () -> btnFollow.getText().toString().equals(app.getString(R.string.btnSeguindo)));
		assertEquals("2", text(profile, R.id.txt_seguir));
		assertTrue(follows(me.username, cai.username));

		btnFollow.performClick();
		waitFor("unfollowed cai", () -> btnFollow.getText().toString().equals(app.getString(R.string.btnSeguir)));
		assertEquals("1", text(profile, R.id.txt_seguir));
		assertFalse(follows(me.username, cai.username));
	}

	/** The row of a list that shows text. */
	private static View row(ListView list, String text) {
		// Only laid-out children are searched.
		for (int i = 0; i < list.getChildCount(); i++)
			if (visibleTexts(list.getChildAt(i)).contains(text) && i >= list.getHeaderViewsCount()) return list.getChildAt(i);
		throw new AssertionError("no row with " + text + " in\n" + visibleTexts(list));
	}

	@Test
	public void followersAndFollowingsFromAProfile() {
		Account me = newAccount("me");
		Account dan = newAccount("dan");
		Account eva = newAccount("eva");
		Account fay = newAccount("fay");
		Account gus = newAccount("gus");
		api("PUT", "/users/profile.json", "auth_token", eva.token, "name", "Eva", "lastname", "Reis");
		follow(me, dan);
		follow(eva, dan);
		follow(dan, fay);
		follow(dan, gus);
		follow(me, gus);
		signIn(me);

		TabPerfilMaterial profile = openProfile(dan);
		waitFor("dan's profile", () -> text(profile, R.id.txt_seguir).equals("2"));
		profile.findViewById(R.id.layout_seguidores).performClick();
		ActivityTabFollowingsMaterial lists = startNext(ActivityTabFollowingsMaterial.class);
		ListView followers = page(lists, Followers.class, null);
		waitFor("dan's followers", () -> followers.getAdapter().getCount() == 2 && visibleTexts(followers).contains("Eva Reis"));
		String rows = visibleTexts(followers);
		assertTrue(rows, rows.contains("Eva Reis\n@" + eva.username + "\n" + app.getString(R.string.btnSeguir)));
		assertTrue(rows, rows.contains("@" + me.username + "\n"));
		// My own row carries no follow label after my username.
		assertFalse(rows, rows.contains("@" + me.username + "\n" + app.getString(R.string.btnSeguir)));

		Button followEva = (Button) row(followers, eva.username).findViewById(R.id.btn_follow_facebookList);
		followEva.performClick();
		waitFor("following eva", () -> followEva.getText().toString().equals(app.getString(R.string.btnSeguindo)));
		assertTrue(follows(me.username, eva.username));

		((ViewPager) lists.findViewById(R.id.pager)).setCurrentItem(1);
		ListView followings = page(lists, Followings.class, null);
		waitFor("dan's followings", () -> followings.getAdapter().getCount() == 2);
		rows = visibleTexts(followings);
		assertTrue(rows, rows.contains("@" + gus.username + "\n" + app.getString(R.string.btnSeguindo)));
		// The labels follow my own follows: gus is btnSeguindo, fay is btnSeguir.
		assertTrue(rows, rows.contains("@" + fay.username + "\n" + app.getString(R.string.btnSeguir)));
	}

	@Test
	public void rankingOfTheWeekAndMonthAmongFriendsAndEveryone() {
		Account me = newAccount("me");
		Account hal = newAccount("hal");
		Account ivo = newAccount("ivo");
		api("PUT", "/users/profile.json", "auth_token", me.token, "name", "Ana", "lastname", "Souza");
		api("PUT", "/users/profile.json", "auth_token", hal.token, "name", "Hal", "lastname", "Melo");
		api("PUT", "/users/profile.json", "auth_token", ivo.token, "name", "Ivo", "lastname", "Dias");
		wish(me, "Run a marathon", "done");
		wish(hal, "Swim a mile", "done");
		wish(hal, "Bake bread", "done");
		int old = wish(hal, "Plant a tree", "done");
		synchronized (server.store) {
			// Moving this wish's status change back ten days keeps it in hal's month but not his
			// week: 20 xp for the week, 30 for the month.
			server.store.usertasks.get(old).statusChanged -= 10 * 24 * 3600 * 1000L;
		}
		// Ivo gets 10 × 10 = 100 xp but is not followed, so he must appear only in the ranking
		// among everyone.
		for (int i = 0; i < 10; i++) wish(ivo, "Stranger wish " + i, "done");
		follow(me, hal);
		signIn(me);

		TabPerfilMaterial profile = openProfile(me);
		waitFor("my profile", () -> text(profile, R.id.txt_pontuacao).equals("10 xp"));
		profile.findViewById(R.id.layout_pontuacao).performClick();
		ActivityTabRankingMaterial ranking = startNext(ActivityTabRankingMaterial.class);
		ListView friends = page(ranking, Ranking.class, "1");
		waitFor("ranking among friends", () -> friends.getAdapter().getCount() == 3);
		String rows = visibleTexts(friends);
		// The first block is my own place (2, 10 xp), then the rows by weekly xp: hal with 20,
		// then me with 10.
		assertTrue(rows, rows.startsWith("2\nAna Souza\n10 xp\n1\nHal Melo\n20 xp\n2\nAna Souza\n10 xp\n"));
		assertFalse(rows, rows.contains("Ivo"));

		row(friends, "Hal Melo").performClick();
		// The expanded row for hal shows his week (20) and month (30) totals.
		waitFor("hal's week and month", () -> visibleTexts(friends).contains("Hal Melo\n" + app.getString(R.string.txtRankingSemana)
				+ " 20 xp\n" + app.getString(R.string.txtRankingMes) + " 30 xp\n"));
		((ViewPager) ranking.findViewById(R.id.pager)).setCurrentItem(1);
		ListView everyone = page(ranking, Ranking.class, "0");
		waitFor("ranking among everyone", () -> everyone.getAdapter().getCount() > 3);
		List<String> xps = new ArrayList<String>();
		// Weekly xp must never rise down the list; starting at MAX_VALUE lets the first row pass.
		int previous = Integer.MAX_VALUE;
		for (int i = everyone.getHeaderViewsCount(); i < everyone.getAdapter().getCount(); i++) {
			ItensRanking r = (ItensRanking) everyone.getItemAtPosition(i);
			xps.add(r.items_user_name + " " + r.items_user_xp_week);
			assertTrue(xps.toString(), Integer.parseInt(r.items_user_xp_week) <= previous);
			previous = Integer.parseInt(r.items_user_xp_week);
		}
		assertTrue(xps.toString(), xps.contains("Ivo 100"));
	}

	@Test
	public void editMyProfileWithANewPhoto() throws Exception {
		Account me = newAccount("me");
		api("PUT", "/users/profile.json", "auth_token", me.token, "name", "Ana", "location", "Recife");
		TysdoSession session = signIn(me);
		launch();
		View tab = TabPerfilUser.layout;
		waitFor("my profile", () -> visibleTexts(tab).contains("Recife"));
		// On my own tab this button opens the profile editor.
		tab.findViewById(R.id.btn_seguir).performClick();
		ActivityEditarPerfilMaterial edit = startNext(ActivityEditarPerfilMaterial.class);
		assertEquals("Ana", ((EditText) edit.findViewById(R.id.edtNomeEdit)).getText().toString());
		assertEquals(me.email, ((EditText) edit.findViewById(R.id.edtUserEmail)).getText().toString());
		String email = "new." + me.email;

		edit.findViewById(R.id.btnSave).performClick();
		// Saving with nothing typed is refused at once with the edtEditarNome message.
		assertEquals(app.getString(R.string.edtEditarNome), ShadowToast.getTextOfLatestToast());

		// The full name is split at its first word: the server stores "Ana" as name and "Maria
		// Souza" as lastname.
		type(edit, R.id.edtNomeEdit, "Ana Maria Souza");
		type(edit, R.id.edtUserEmail, email);
		type(edit, R.id.edtUserLocal, "Olinda");
		edit.findViewById(R.id.edtUserNascimento).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// The month is zero-based: 2 becomes March, stored as 1990-03-15.
		date.updateDate(1990, 2, 15);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the date callback before the gender dialog is opened.
		shadowOf(Looper.getMainLooper()).idle();
		edit.findViewById(R.id.edtUserSexo).performClick();
		// Item 1 of the gender list is saved as "female".
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);

		edit.findViewById(R.id.imgUserPhoto).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.photo_gallery).performClick();
		Intent gallery = shadowOf(edit).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		Uri picked = Uri.parse("content://media/external/images/media/7");
		// A 120×80 PNG is served for the picked Uri, so the activity can read it through the
		// content resolver.
		shadowOf(app.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png(120, 80)));
		shadowOf(edit).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
		// The square crop happens here; the check at the end relies on it.
		crop(edit);

		edit.findViewById(R.id.btnSave).performClick();
		// The activity finishes once both the profile and the photo are saved.
		waitFor("profile and photo saved", edit::isFinishing);
		assertEquals(app.getString(R.string.profile_updated_success), ShadowToast.getTextOfLatestToast());
		assertEquals("Ana Maria Souza", TabPerfilUser.txtNomePerfil.getText().toString());
		assertEquals("Olinda", TabPerfilUser.txtLocalPerfil.getText().toString());
		// The session also takes the new lastname and e-mail.
		assertEquals("Maria Souza", session.getLastName());
		assertEquals(email, session.getEmail());
		byte[] photo;
		synchronized (server.store) {
			Store.User u = server.store.userByName(me.username);
			assertEquals(Arrays.asList("Ana", "Maria Souza", email, "1990-03-15", "Olinda", "female"),
					Arrays.asList(u.name, u.lastname, u.email, u.birthday, u.location, u.gender));
			// The photo bytes are copied out under the lock and decoded after it.
			photo = server.store.photos.get(u.photoId).data;
		}
		java.awt.image.BufferedImage uploaded = javax.imageio.ImageIO.read(new ByteArrayInputStream(photo));
		// The 120×80 source comes back with equal sides.
		assertEquals("square crop", uploaded.getWidth(), uploaded.getHeight());
	}

	@Test
	public void editingOnlyThePlaceKeepsMyBirthday() {
		Account me = newAccount("me");
		api("PUT", "/users/profile.json", "auth_token", me.token, "name", "Ana", "lastname", "Souza",
				"birthday", "1991-05-29", "gender", "female", "location", "Recife");
		signIn(me);
		launch();
		View tab = TabPerfilUser.layout;
		waitFor("my profile", () -> visibleTexts(tab).contains("Recife"));
		tab.findViewById(R.id.btn_seguir).performClick();
		ActivityEditarPerfilMaterial edit = startNext(ActivityEditarPerfilMaterial.class);
		type(edit, R.id.edtUserLocal, "Olinda");
		edit.findViewById(R.id.btnSave).performClick();
		waitFor("profile saved", edit::isFinishing);
		synchronized (server.store) {
			Store.User u = server.store.userByName(me.username);
			// Changing only the place keeps the birthday set earlier through the API.
			assertEquals(Arrays.asList("1991-05-29", "Olinda"), Arrays.asList(u.birthday, u.location));
		}
	}
}
