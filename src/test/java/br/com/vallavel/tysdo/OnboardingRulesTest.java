/*
 * Drives the first-run onboarding screens, the contacts finder and the Facebook friends list
 * through Robolectric against the test server, on the paths where the server refuses the session
 * or a follow. Each test creates accounts and signs one in. It then overwrites the stored access
 * token with "expired" just before the step meant to fail, so the steps before it load normally.
 * Each check pairs what the screen shows (toast text, button state, view visibility) with a read
 * of the server store or of follows(). The contact and Facebook row helpers come from
 * OnboardingJobsTest.
 */
package br.com.vallavel.tysdo;

import static br.com.vallavel.tysdo.OnboardingJobsTest.facebookUser;
import static br.com.vallavel.tysdo.OnboardingJobsTest.friendRow;
import static br.com.vallavel.tysdo.OnboardingJobsTest.row;
import static br.com.vallavel.tysdo.OnboardingJobsTest.rowOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import br.com.vallavel.tysdo.activities.ActivityFacebookFriendsMaterial;
import br.com.vallavel.tysdo.activities.ActivityOnboardingFriendsContactsMaterial;
import br.com.vallavel.tysdo.activities.ActivityOnboardingFriendsMaterial;
import br.com.vallavel.tysdo.activities.ActivityOnboardingHomeMaterial;
import br.com.vallavel.tysdo.activities.ActivityOnboardingTaskMaterial;
import br.com.vallavel.tysdo.activities.ActivityTabHostMaterial;
import br.com.vallavel.tysdo.itens.ItensOnboarding;
import br.com.vallavel.tysdo.itens.ItensOnboardingFriends;
import tysdo.server.Store;

/** The rules and error paths of the first-run steps and of finding friends (contacts, Facebook). */
@RunWith(RobolectricTestRunner.class)
public class OnboardingRulesTest extends AppTestSupport {

	/**
	 * Context for the Intents that start activities, and the source of the started-activity queue
	 * checked at the end.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/** A session the server no longer knows (code 2015): the steps show nothing and make nothing. */
	@Test
	public void firstRunStepsWithASessionTheServerRefuses() {
		Account me = newAccount("old");
		// The phone keeps a signed-in session, but every request now carries a token the server
		// rejects.
		signIn(me).storeAccessToken("expired");

		ActivityOnboardingHomeMaterial home = Robolectric.buildActivity(ActivityOnboardingHomeMaterial.class,
				new Intent(app, ActivityOnboardingHomeMaterial.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).setup().get();
		// The loading layout turning GONE marks the end of the request, so the adapter's items are
		// final only after this wait.
		waitFor("the popular wishes", () -> home.findViewById(R.id.loadingLayout).getVisibility() == View.GONE);
		ListView best = (ListView) home.findViewById(R.id.listAdapterOnboardingHome);
		// An empty adapter passes as well; any item that is present must have no title.
		for (int i = 0; i < best.getAdapter().getCount(); i++) assertNull(((ItensOnboarding) best.getAdapter().getItem(i)).getTitle());

		ActivityOnboardingTaskMaterial first = Robolectric.buildActivity(ActivityOnboardingTaskMaterial.class).setup().get();
		type(first, R.id.edtTask, "Fly a kite");
		first.findViewById(R.id.btnCriarQuero).performClick();
		waitFor("the error", () -> first.getString(R.string.createError).equals(ShadowToast.getTextOfLatestToast()));
		// The end title stays hidden, so the screen did not move past the task step.
		assertEquals(View.GONE, first.findViewById(R.id.txtEndTitle).getVisibility());
		// The store is shared with the server's thread, so it is read under its own lock; no task
		// with the typed title exists, so the refused create left nothing behind.
		synchronized (server.store) {
			for (Store.Task t : server.store.tasks.values()) assertFalse(t.title.equals("Fly a kite"));
		}

		ActivityOnboardingFriendsMaterial friends = Robolectric.buildActivity(ActivityOnboardingFriendsMaterial.class).setup().get();
		waitFor("the recommended users", () -> friends.findViewById(R.id.loadingLayout).getVisibility() == View.GONE);
		ListView people = (ListView) friends.findViewById(R.id.listAdapterOnboardingFriends);
		// The friends step follows the home step's pattern: wait for loading to end, then every
		// recommended user present has no username.
		for (int i = 0; i < people.getAdapter().getCount(); i++) assertNull(((ItensOnboardingFriends) people.getAdapter().getItem(i)).getUsername());
	}

	/** Contacts: "following" undoes a follow; a refused follow shows an error and changes nothing. */
	@Test
	public void contactsUnfollowAndARefusedFollow() {
		Account me = newAccount("nia"), ana = newAccount("ana"), bea = newAccount("bea");
		TysdoSession session = signIn(me);
		// Following bea first makes her contact row start in the "following" state, so the click
		// on btnFollowing below is an unfollow.
		follow(me, bea);
		// The static rows are set before the provider is registered and before the activity
		// starts, so the activity's first contacts query sees exactly these two.
		OnboardingJobsTest.PhoneBook.rows = new String[][] {{"Ana Lima", ana.email}, {"Bea Reis", bea.email}};
		Robolectric.setupContentProvider(OnboardingJobsTest.PhoneBook.class, ContactsContract.AUTHORITY);
		ActivityOnboardingFriendsContactsMaterial contacts = Robolectric.buildActivity(ActivityOnboardingFriendsContactsMaterial.class,
				new Intent(app, ActivityOnboardingFriendsContactsMaterial.class).putExtra("isMural", false)).setup().get();
		ListView book = (ListView) contacts.findViewById(R.id.listAdapterOnboardingFriends);
		waitFor("the contacts", () -> book.getAdapter().getCount() == 2);

		View beaRow = row(book, rowOf(book, "Bea Reis"));
		beaRow.findViewById(R.id.btnFollowing).performClick();
		// The row shows btnFollow again only after the unfollow succeeds; follows() then confirms
		// it on the server.
		waitFor("bea unfollowed", () -> beaRow.findViewById(R.id.btnFollow).getVisibility() == View.VISIBLE);
		assertFalse(follows(me.username, bea.username));

		// The token is broken only after the unfollow, so only the next follow is refused.
		session.storeAccessToken("expired");
		View anaRow = row(book, rowOf(book, "Ana Lima"));
		anaRow.findViewById(R.id.btnFollow).performClick();
		waitFor("the error", () -> contacts.getString(R.string.toast_Erro).equals(ShadowToast.getTextOfLatestToast()));
		// After the refusal the row still offers btnFollow instead of switching to "following".
		assertEquals(View.VISIBLE, anaRow.findViewById(R.id.btnFollow).getVisibility());
		assertFalse(follows(me.username, ana.username));
	}

	/** Facebook friends: the search filters from the third letter on; a refused follow says why. */
	@Test
	public void facebookFriendsSearchAndARefusedFollow() {
		Account carla = facebookUser("carla"), dani = facebookUser("dani");
		Account hugo = facebookUser("hugo");
		TysdoSession session = signIn(hugo);
		// The Facebook token is on the session before setup(), which starts the first load of
		// friends.
		session.setFbToken("EAABhugo");
		ActivityFacebookFriendsMaterial fb = Robolectric.buildActivity(ActivityFacebookFriendsMaterial.class).setup().get();
		ListView list = (ListView) fb.findViewById(android.R.id.list);
		waitFor("the Facebook friends", () -> friendRow(list, carla.username) != null && friendRow(list, dani.username) != null);

		fb.findViewById(R.id.btnSearch).performClick();
		EditText search = (EditText) fb.findViewById(R.id.searchBox);
		search.setText(carla.username);
		// The idle time after each change lets the search run before the wait begins.
		idleFor(500);
		// The full username narrows the list to carla's row alone.
		waitFor("the search", () -> list.getAdapter().getCount() == 1 && friendRow(list, carla.username) != null);
		search.setText("ca"); // two letters: no filter
		idleFor(500);
		// Dani's row coming back shows the filter was dropped, not just that carla still matches.
		waitFor("the whole list", () -> friendRow(list, dani.username) != null && friendRow(list, carla.username) != null);

		// Broken after the list has loaded, so only the follow request is refused.
		session.storeAccessToken("expired");
		Button follow = (Button) friendRow(list, dani.username).findViewById(R.id.btn_follow_facebookList);
		follow.performClick();
		// The button is enabled again once the response arrives; waiting on that together with the
		// toast makes sure the request has finished.
		waitFor("the refusal", () -> follow.isEnabled() && fb.getString(R.string.followNaoLogado).equals(ShadowToast.getTextOfLatestToast()));
		// A refused follow leaves the button labelled btnSeguir.
		assertEquals(fb.getString(R.string.btnSeguir), follow.getText().toString());
		assertFalse(follows(hugo.username, dani.username));
	}

	/**
	 * Signing in to Facebook first (the drawer's Facebook friends) fails without an account on the
	 * phone. (An e-mail another user has, 2013, is the same LoginWithFacebook path that
	 * AccountRulesTest.facebookEmailTakenInsideTheApp takes.)
	 */
	@Test
	public void facebookSignInFailures() {
		// No Facebook token is set on this session.
		signIn(newAccount("ivo"));
		ActivityTabHostMaterial host = launch().get();
		host.findViewById(R.id.searchFacebook).performClick(); // no Facebook account on the phone
		assertEquals(host.getString(R.string.toast_Erro), ShadowToast.getTextOfLatestToast());
		// Nothing is queued as started, so the failed click opened no screen.
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
