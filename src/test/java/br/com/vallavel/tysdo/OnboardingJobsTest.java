/*
 * Drives the first-run screens that follow sign-up, and the friend finders for phone contacts and
 * Facebook, under Robolectric. Each screen is reached the way the app reaches it: from the
 * launcher, from the intent an earlier screen started (picked up by startNext), or built directly
 * with buildActivity. Results are then checked against the inherited server fixture. The helpers
 * here read server.store only while holding its monitor. rowOf and row locate list rows by their
 * items and scroll them into view, and PhoneBook answers the contacts queries from its static
 * rows, which must be set before the screen queries them.
 */
package br.com.vallavel.tysdo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import br.com.vallavel.tysdo.activities.ActivityFacebookFriendsMaterial;
import br.com.vallavel.tysdo.activities.ActivityInicial;
import br.com.vallavel.tysdo.activities.ActivityOnboardingFriendsContactsMaterial;
import br.com.vallavel.tysdo.activities.ActivityOnboardingFriendsFacebookMaterial;
import br.com.vallavel.tysdo.activities.ActivityOnboardingFriendsMaterial;
import br.com.vallavel.tysdo.activities.ActivityOnboardingHomeMaterial;
import br.com.vallavel.tysdo.activities.ActivityOnboardingIncentiveMaterial;
import br.com.vallavel.tysdo.activities.ActivityOnboardingTaskMaterial;
import br.com.vallavel.tysdo.activities.ActivityTabHostMaterial;
import br.com.vallavel.tysdo.app.TysdoApplication;
import br.com.vallavel.tysdo.fragments.TabMuralModificado;
import br.com.vallavel.tysdo.itens.ItensFriends;
import br.com.vallavel.tysdo.itens.ItensMural;
import br.com.vallavel.tysdo.itens.ItensOnboarding;
import br.com.vallavel.tysdo.itens.ItensOnboardingFriends;
import tysdo.server.Store;

/** The first-run steps after sign-up and finding friends from contacts and Facebook, each from its real caller. */
@RunWith(RobolectricTestRunner.class)
public class OnboardingJobsTest extends AppTestSupport {

	/**
	 * Used to build intents and, through shadowOf, to read the activities the app started.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The current tab-host controller; reopenTabHost destroys it and replaces it with a new one.
	 */
	private ActivityController<ActivityTabHostMaterial> host;

	/**
	 * Seeds two other users with wishes, registers a new user through the login screen, then walks
	 * the four onboarding screens in order. The friends step expects both seeded users among the
	 * recommended ones, and the final feed expects ana's four wishes.
	 */
	@Test
	public void signUpRunsTheFourFirstRunStepsThenTheFeed() {
		Account ana = newAccount("ana"), bea = newAccount("bea");
		// Tasks 7 and 8 are the ones this test later finds as "Swim in the sea" and "Bake bread at
		// home".
		for (String n : new String[] {"7", "8", "1", "2"}) join(ana, n, "todo");
		for (String n : new String[] {"7", "8", "3", "4"}) join(bea, n, "todo");

		// Sign up through the register panel of the login screen the launcher opens.
		host = launch();
		// With no session, the launched host opens the login screen.
		ActivityInicial login = startNext(ActivityInicial.class);
		// The remainder keeps the suffix to at most five digits, so each run registers a fresh
		// name; for example 123456789 % 100000 = 56789.
		String me = "newbie" + System.nanoTime() % 100000;
		login.findViewById(R.id.btnCadastro).performClick();
		type(login, R.id.edt_Usuario_Registro, me);
		type(login, R.id.edt_Email_Registro, me + "@mail.example");
		type(login, R.id.edt_Senha_Registro, "secret1");
		login.findViewById(R.id.btnEntrar_Registro).performClick();
		waitForStart(ActivityTabHostMaterial.class);
		// The login screen's tab-host intent is carried out by hand. The onboarding home screen is
		// the next activity started after that.
		reopenTabHost();
		ActivityOnboardingHomeMaterial home = startNext(ActivityOnboardingHomeMaterial.class);

		// Step 1: popular wishes; one added, one marked done; each row leaves the list.
		ListView best = (ListView) home.findViewById(R.id.listAdapterOnboardingHome);
		ListAdapter rows = best.getAdapter();
		// The list counts as loaded once its last item is the footer. The count > 1 check rules
		// out a list that holds nothing but one item.
		waitFor("the popular wishes", () -> rows.getCount() > 1 && ((ItensOnboarding) rows.getItem(rows.getCount() - 1)).isFooter());
		List<String> suggested = new ArrayList<String>(), shown = new ArrayList<String>();
		// The same popular list fetched straight from the API with the app's token, so the
		// screen's order can be compared with the server's.
		for (JsonElement t : api("POST", "/tasks/best.json", "auth_token", new TysdoSession(app).getToken()).getAsJsonArray("items"))
			suggested.add(t.getAsJsonObject().get("title").getAsString());
		// Skips position 0 (the header) and the last position (the footer); with 6 items it reads
		// positions 1 to 4.
		for (int i = 1; i < rows.getCount() - 1; i++) shown.add(((ItensOnboarding) rows.getItem(i)).getTitle());
		assertTrue(((ItensOnboarding) rows.getItem(0)).isHeader());
		assertEquals(suggested, shown); // each once, in the server's order, then the footer
		row(best, rowOf(best, "Swim in the sea")).findViewById(R.id.btnAdicionar).performClick();
		idleFor(500);
		// rowOf runs again after the first row has left, so this click uses the shifted position.
		row(best, rowOf(best, "Bake bread at home")).findViewById(R.id.btnMark).performClick();
		idleFor(500);
		// The requests are asynchronous, so the test waits on the server's records rather than on
		// the screen.
		waitFor("the two wishes", () -> wish(me, 7) != null && wish(me, 8) != null && wish(me, 8).status.equals("done"));
		assertEquals("todo", wish(me, 7).status);
		assertEquals(-1, rowOf(best, "Swim in the sea"));
		assertEquals(-1, rowOf(best, "Bake bread at home"));
		home.findViewById(R.id.btnPular).performClick();

		// Step 2: the first wish; empty text is not sent, and a second one is not made.
		ActivityOnboardingTaskMaterial first = startNext(ActivityOnboardingTaskMaterial.class);
		// Clicked while the text is still empty. The wish list checked below holds only one new
		// wish, which shows that this click sent nothing.
		first.findViewById(R.id.btnCriarQuero).performClick();
		type(first, R.id.edtTask, "Learn to surf");
		first.findViewById(R.id.btnCriarQuero).performClick();
		waitFor("the first wish", () -> first.findViewById(R.id.txtEndTitle).getVisibility() == View.VISIBLE);
		// A second click after the wish exists; the disabled text field and the unchanged wish
		// list show it made nothing.
		first.findViewById(R.id.btnCriarFeito).performClick();
		idleFor(500);
		assertFalse(first.findViewById(R.id.edtTask).isEnabled());
		assertEquals(View.VISIBLE, first.findViewById(R.id.layContinuar).getVisibility());
		// The TreeSet sorts the entries, so this string does not depend on server ids or creation
		// order.
		assertEquals("[Bake bread at home:done, Learn to surf:todo, Swim in the sea:todo]", wishes(me));
		first.findViewById(R.id.btnPular).performClick();

		// Step 3: recommended users; one followed.
		ActivityOnboardingFriendsMaterial friends = startNext(ActivityOnboardingFriendsMaterial.class);
		ListView people = (ListView) friends.findViewById(R.id.listAdapterOnboardingFriends);
		// Positions above 0 are required because position 0 holds the screen's action row, not a
		// user.
		waitFor("the recommended users", () -> rowOf(people, ana.username) > 0 && rowOf(people, bea.username) > 0);
		View anaRow = row(people, rowOf(people, ana.username));
		anaRow.findViewById(R.id.btnFollow).performClick();
		// anaRow was captured before the click; the wait polls that same view for its state
		// change.
		waitFor("following ana", () -> anaRow.findViewById(R.id.btnFollowing).getVisibility() == View.VISIBLE);
		assertTrue(follows(me, ana.username));
		assertFalse(follows(me, bea.username));
		friends.findViewById(R.id.btnPular).performClick();

		// Step 4: the sample wish (the newest of another user) gets an incentive held down to 5 points.
		int museum = Integer.parseInt(join(bea, "5", "todo"));
		ActivityOnboardingIncentiveMaterial incentive = startNext(ActivityOnboardingIncentiveMaterial.class);
		View card = incentive.findViewById(R.id.layTask);
		waitFor("the sample wish", () -> visibleTexts(card).contains("Visit a museum you never went to"));
		assertTrue(visibleTexts(card).contains(bea.username));
		hold(incentive.findViewById(R.id.btn_incentivar_todo), 3000);
		// incentiveOf reads 0 until the server records the points, so the wait ends only once
		// exactly 5 is stored.
		waitFor("the incentive", () -> incentiveOf(me, museum) == 5);
		assertEquals("5", text(incentive, R.id.row_incentivar_todo));
		assertEquals(View.VISIBLE, incentive.findViewById(R.id.layContinuar).getVisibility());

		// Then the tab host, whose feed holds the wishes of the followed user and mine.
		incentive.findViewById(R.id.btnPular).performClick();
		// Skipping the last step sets this static flag.
		assertTrue(TysdoApplication.madeTutorial);
		reopenTabHost();
		// Seven items: my three wishes (bread, surf, sea) plus ana's four (7, 8, 1, 2). bea is not
		// followed, so her wishes do not count.
		waitFor("the feed", () -> TabMuralModificado.demoListAdapter != null && TabMuralModificado.demoListAdapter.getCount() == 7);
		Set<String> owners = new TreeSet<String>();
		// A TreeSet ignores order and repeated owners, leaving only the set of usernames.
		for (int i = 0; i < 7; i++) owners.add(((ItensMural) TabMuralModificado.demoListAdapter.getItem(i)).user_username);
		assertEquals(new TreeSet<String>(Arrays.asList(me, ana.username)), owners);
	}

	@Test
	public void friendsFromThePhoneContacts() {
		// me follows bea beforehand, so bea's contact row must show as already followed.
		Account me = newAccount("mia"), ana = newAccount("ana"), bea = newAccount("bea");
		signIn(me);
		follow(me, bea);
		// Addresses built from nanoTime belong to no account, so these contacts can only be
		// invited.
		String zoe = "zoe" + System.nanoTime() + "@mail.example", yan = "yan" + System.nanoTime() + "@mail.example";
		PhoneBook.rows = new String[][] {{"Ana Lima", ana.email}, {"Bea Reis", bea.email}, {"Zoe Prado", zoe},
				{"Yan Costa", yan}, {"Mia (me)", me.email}};
		// Registers PhoneBook under the contacts authority, so the app's ContactsContract queries
		// reach it.
		Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);

		// From the onboarding friends step (as the first-wish step opens it): "find friends in the phone book".
		ActivityOnboardingFriendsMaterial friends = Robolectric.buildActivity(ActivityOnboardingFriendsMaterial.class,
				new Intent(app, ActivityOnboardingFriendsMaterial.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).setup().get();
		ListView people = (ListView) friends.findViewById(R.id.listAdapterOnboardingFriends);
		// Row 0 of the friends list holds the action that opens the phone-book step.
		clickText(row(people, 0), friends.getString(R.string.l3_buscar_agenda));
		ActivityOnboardingFriendsContactsMaterial contacts = startNext(ActivityOnboardingFriendsContactsMaterial.class);
		ListView book = (ListView) contacts.findViewById(R.id.listAdapterOnboardingFriends);

		// Users of the app can be followed (bea already is), the others invited; one's own address is left out.
		waitFor("the contacts", () -> book.getAdapter().getCount() == 4);
		// Five phone-book rows minus my own address give the 4 rows waited for above.
		assertEquals(-1, rowOf(book, "Mia (me)"));
		assertEquals(View.VISIBLE, row(book, rowOf(book, "Bea Reis")).findViewById(R.id.btnFollowing).getVisibility());
		assertEquals(View.VISIBLE, row(book, rowOf(book, "Yan Costa")).findViewById(R.id.btnInvite).getVisibility());
		View anaRow = row(book, rowOf(book, "Ana Lima"));
		anaRow.findViewById(R.id.btnFollow).performClick();
		waitFor("following ana", () -> anaRow.findViewById(R.id.btnFollowing).getVisibility() == View.VISIBLE);
		assertTrue(follows(me.username, ana.username));
		View zoeRow = row(book, rowOf(book, "Zoe Prado"));
		zoeRow.findViewById(R.id.btnInvite).performClick();
		waitFor("zoe invited", () -> zoeRow.findViewById(R.id.btnInvited).getVisibility() == View.VISIBLE);
		// The invite button becomes INVISIBLE rather than GONE, while the invited button shows in
		// the row.
		assertEquals(View.INVISIBLE, zoeRow.findViewById(R.id.btnInvite).getVisibility());
		// Exactly one invite must exist for me, recorded with the contact's name and address.
		synchronized (server.store) {
			List<String> invited = new ArrayList<String>();
			for (Store.Invite i : server.store.invites)
				if (i.userId == server.store.userByName(me.username).id) invited.add(i.name + " <" + i.email + ">");
			assertEquals(Arrays.asList("Zoe Prado <" + zoe + ">"), invited);
		}

		// Going back finishes the contacts step and reports result code 123 to its caller.
		contacts.onBackPressed();
		assertEquals(123, shadowOf(contacts).getResultCode());
		assertTrue(contacts.isFinishing());
	}

	@Test
	public void facebookFriendsFromTheOnboardingAfterSigningInToFacebook() {
		Account carla = facebookUser("carla"), dani = facebookUser("dani"), eva = facebookUser("eva");
		TysdoSession session = signIn(eva); // signed up with Facebook, but this phone has no Facebook session
		// With the first-run flag set, the launched host starts the onboarding screens; the first
		// two are skipped to reach the friends step.
		session.setPrimeiraVez(true);
		// Points the phone's Facebook account at eva's Facebook id and e-mail.
		phoneFacebookAccount(eva);
		host = launch();
		startNext(ActivityOnboardingHomeMaterial.class).findViewById(R.id.btnPular).performClick();
		startNext(ActivityOnboardingTaskMaterial.class).findViewById(R.id.btnPular).performClick();
		ActivityOnboardingFriendsMaterial friends = startNext(ActivityOnboardingFriendsMaterial.class);
		ListView people = (ListView) friends.findViewById(R.id.listAdapterOnboardingFriends);
		clickText(row(people, 0), friends.getString(R.string.l3_conectar_facebook));
		waitForStart(ActivityOnboardingFriendsFacebookMaterial.class);
		// Connecting stores the token that the Facebook library reports in the session, and the
		// server token still belongs to eva.
		assertEquals(System.getProperty("simplefb.account.token"), session.getFbToken());
		synchronized (server.store) {
			assertEquals(eva.username, server.store.userByToken(session.getToken()).username);
		}

		ActivityOnboardingFriendsFacebookMaterial fb = startNext(ActivityOnboardingFriendsFacebookMaterial.class);
		ListView list = (ListView) fb.findViewById(R.id.listAdapterOnboardingFacebook);
		waitFor("the Facebook friends", () -> rowOf(list, carla.username) >= 0 && rowOf(list, dani.username) >= 0);
		// The signed-in user never appears among her own Facebook friends.
		assertEquals(-1, rowOf(list, eva.username));
		View daniRow = row(list, rowOf(list, dani.username));
		daniRow.findViewById(R.id.btnFollow).performClick();
		waitFor("following dani", () -> daniRow.findViewById(R.id.btnFollowing).getVisibility() == View.VISIBLE);
		assertTrue(follows(eva.username, dani.username));
		assertFalse(follows(eva.username, carla.username));
	}

	@Test
	public void facebookFriendsFromTheDrawerFollowOneThenAll() {
		Account carla = facebookUser("carla"), dani = facebookUser("dani"), fia = facebookUser("fia");
		// Setting the token directly marks the phone as already signed in to Facebook.
		signIn(fia).setFbToken("EAAB" + fia.username); // signed up with Facebook on this phone
		host = launch();
		host.get().findViewById(R.id.searchFacebook).performClick();
		ActivityFacebookFriendsMaterial fb = startNext(ActivityFacebookFriendsMaterial.class);
		// This screen's list uses the framework id android.R.id.list.
		ListView list = (ListView) fb.findViewById(android.R.id.list);
		waitFor("the Facebook friends", () -> friendRow(list, carla.username) != null && friendRow(list, dani.username) != null);
		assertNull(friendRow(list, fia.username));
		Button follow = (Button) friendRow(list, carla.username).findViewById(R.id.btn_follow_facebookList);
		assertEquals(fb.getString(R.string.btnSeguir), follow.getText().toString());
		follow.performClick();
		waitFor("following carla", () -> follow.getText().toString().equals(fb.getString(R.string.btnSeguindo)));
		assertTrue(follows(fia.username, carla.username));
		assertFalse(follows(fia.username, dani.username));

		// "Follow all" is found by its text anywhere in the window.
		clickText(fb.getWindow().getDecorView(), fb.getString(R.string.l3_seguir_todos));
		waitFor("following all", () -> follows(fia.username, dani.username) && fb.getString(R.string.btnSeguindo)
				.equals(((Button) friendRow(list, dani.username).findViewById(R.id.btn_follow_facebookList)).getText().toString()));
		// Covers every user in the store with a facebookId, including those made by other tests,
		// so "follow all" must reach each of them.
		synchronized (server.store) {
			Store.User me = server.store.userByName(fia.username);
			for (Store.User u : server.store.users.values())
				if (u.facebookId != null && u != me) assertTrue(u.username, server.store.isFollowing(me.id, u.id));
		}
	}

	@Test
	public void inviteFacebookFriends() {
		signIn(facebookUser("gil")).setFbToken("EAABgil");
		ActivityOnboardingFriendsFacebookMaterial onboarding = Robolectric.buildActivity(ActivityOnboardingFriendsFacebookMaterial.class,
				new Intent(app, ActivityOnboardingFriendsFacebookMaterial.class).putExtra("isMural", false)).setup().get();
		ActivityFacebookFriendsMaterial search = Robolectric.buildActivity(ActivityFacebookFriendsMaterial.class).setup().get();

		// The property is read when the button is clicked, so each click sees the value set just
		// before it.
		System.setProperty("simplefb.invite.friends", ""); // the Facebook dialog closed with nobody picked
		onboarding.findViewById(R.id.btn_invite).performClick();
		// No friends picked means no toast at all.
		assertNull(ShadowToast.getLatestToast());

		System.setProperty("simplefb.invite.friends", "1001,1002,1003");
		onboarding.findViewById(R.id.btn_invite).performClick();
		// {x} is replaced with the number picked: three ids give "3".
		assertEquals(onboarding.getString(R.string.messageInvite).replace("{x}", "3"), ShadowToast.getTextOfLatestToast());
		System.setProperty("simplefb.invite.friends", "1004,1005");
		search.findViewById(R.id.btnInvite).performClick();
		assertEquals(search.getString(R.string.messageInvite).replace("{x}", "2"), ShadowToast.getTextOfLatestToast());
	}

	/** The host's part of FLAG_ACTIVITY_CLEAR_TOP: the tab host below the asking screen is finished, a new one made. */
	private void reopenTabHost() {
		// getNextStartedActivity also consumes the intent, so a later startNext sees the activity
		// started after it.
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(ActivityTabHostMaterial.class.getName(), next.getComponent().getClassName());
		assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		// The old host is destroyed before the new one is made, as a clear-top start finishes the
		// activities above its target.
		host.pause().stop().destroy();
		// Built from the very intent the app sent, so its extras and flags reach the new host.
		host = Robolectric.buildActivity(ActivityTabHostMaterial.class, next).setup();
	}

	/** A user's wishes on the server, "title:status", sorted. */
	private static String wishes(String username) {
		synchronized (server.store) {
			int id = server.store.userByName(username).id;
			Set<String> out = new TreeSet<String>();
			for (Store.UserTask ut : server.store.usertasks.values())
				if (ut.userId == id) out.add(server.store.tasks.get(ut.taskId).title + ":" + ut.status);
			return out.toString();
		}
	}

	/** The points a user gave a wish (0: none). */
	private static int incentiveOf(String username, int usertaskId) {
		synchronized (server.store) {
			int id = server.store.userByName(username).id;
			// Returns the first matching incentive's value; without one the loop ends and 0 is
			// returned.
			for (Store.Incentive i : server.store.incentives) if (i.userId == id && i.usertaskId == usertaskId) return i.value;
			return 0;
		}
	}

	private static Store.UserTask wish(String username, int taskId) {
		synchronized (server.store) {
			Store.User u = server.store.userByName(username);
			// Returns null rather than failing while the user does not exist on the server.
			return u == null ? null : server.store.usertaskOf(u.id, taskId);
		}
	}

	/** A user who signed up with Facebook (users/register.json with a Facebook id), named "<Prefix> Souza". */
	static Account facebookUser(String prefix) {
		// The id is made unique with nanoTime and also forms the e-mail's local part, which
		// phoneFacebookAccount reads back.
		String fbId = prefix + System.nanoTime();
		// Capitalises the prefix: "carla" becomes "Carla".
		String name = Character.toUpperCase(prefix.charAt(0)) + prefix.substring(1);
		JsonObject r = api("POST", "/users/register.json", "auto_register", "1", "network", "facebook",
				"facebook_id", fbId, "email", fbId + "@mail.example", "name", name, "lastname", "Souza");
		// The account has an empty password and the token the registration returned.
		return new Account(r.getAsJsonObject("user").get("username").getAsString(), fbId + "@mail.example", "", r.get("auth_token").getAsString());
	}

	/** The phone's Facebook account (the simple-fb stand-in's settings): the one this user signed up with. */
	private static void phoneFacebookAccount(Account a) {
		facebookAccount("eva", "Eva", "Souza");
		System.setProperty("simplefb.account.id", a.email.substring(0, a.email.indexOf('@'))); // its Facebook id
		System.setProperty("simplefb.account.email", a.email);
	}

	/** The row of the Facebook friends list for this username, scrolled into view; null if none. */
	static View friendRow(ListView list, String username) {
		// Checks for a null adapter so that polling before the list loads returns null, then
		// scrolls the match into view through row.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
			if (username.equals(((ItensFriends) list.getAdapter().getItem(i)).username)) return row(list, i);
		return null;
	}

	/**
	 * The position of the row whose item has this title, name or username, -1 if none (the names of
	 * the users other tests made repeat: Facebook friends are found by username).
	 */
	static int rowOf(ListView list, String name) {
		ListAdapter a = list.getAdapter();
		for (int i = 0; a != null && i < a.getCount(); i++) {
			Object item = a.getItem(i);
			// ItensOnboarding items match by title; ItensOnboardingFriends items match by either
			// username. Items of any other type never match.
			if (item instanceof ItensOnboarding ? name.equals(((ItensOnboarding) item).getTitle())
					: item instanceof ItensOnboardingFriends && (name.equals(((ItensOnboardingFriends) item).getUsername())
							|| name.equals(((ItensOnboardingFriends) item).getUsernameTysdo()))) return i;
		}
		return -1;
	}

	/** The row view at a position, scrolled into view as a user would. */
	static View row(ListView list, int position) {
		// setSelection scrolls the list, and populateItems makes Robolectric lay out the rows that
		// are now visible.
		list.setSelection(position);
		shadowOf(list).populateItems();
		// Child views are indexed from the first visible row: position 12 with row 10 first
		// visible gives child 2.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** The phone's address book as the contacts provider serves its e-mail rows (the host's part). */
	public static class PhoneBook extends ContentProvider {
		/**
		 * Static, so a test sets it before the screen queries; the default is empty and yields an
		 * empty cursor.
		 */
		static String[][] rows = {}; // name, e-mail

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// The cursor takes the caller's projection; any URI other than the e-mail URI gets it
			// with no rows.
			MatrixCursor c = new MatrixCursor(projection);
			if (!uri.equals(ContactsContract.CommonDataKinds.Email.CONTENT_URI)) return c;
			for (String[] r : rows) {
				Object[] row = new Object[projection.length];
				// DISPLAY_NAME gets the name, DATA the address, every other column null; a
				// projection of DATA and _ID gives the address and null.
				for (int i = 0; i < projection.length; i++)
					row[i] = projection[i].equals(ContactsContract.CommonDataKinds.Email.DISPLAY_NAME) ? r[0]
							: projection[i].equals(ContactsContract.CommonDataKinds.Email.DATA) ? r[1] : null;
				c.addRow(row);
			}
			return c;
		}

		/**
		 * The provider only answers queries; the write methods change nothing and report nothing
		 * done.
		 */
		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
