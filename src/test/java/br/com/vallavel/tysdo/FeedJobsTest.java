/*
 * Robolectric tests that drive the feed tab of the tab host as a user would. Each test seeds
 * accounts, wishes, follows, likes or incentives on the in-process server, signs in, launches the
 * app, then taps, holds, scrolls and pulls real views, checking both the screen and the server's
 * store. The helpers at the end find feed rows through the feed fragment's static layout and
 * adapter, fake gestures with touch events and frames, and read the store under its lock. The
 * tests share the controller and host fields that start sets and leaveApp tears down, and waitFor
 * polls until asynchronous loads land.
 */
package br.com.vallavel.tysdo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import br.com.vallavel.tysdo.activities.ActivityDetailTaskMaterial;
import br.com.vallavel.tysdo.activities.ActivityIncentivesMaterial;
import br.com.vallavel.tysdo.activities.ActivityInicial;
import br.com.vallavel.tysdo.activities.ActivityLikesMaterial;
import br.com.vallavel.tysdo.activities.ActivityTabHostMaterial;
import br.com.vallavel.tysdo.activities.TabPerfilMaterial;
import br.com.vallavel.tysdo.fragments.TabMuralModificado;
import br.com.vallavel.tysdo.itens.ItensMural;
import tysdo.server.Store;

/**
 * The feed (tab 0 of the tab host) and what is done on a wish from it, each from the program's
 * start: the saved session, then the launcher Intent. Other users act through the server's API.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedJobsTest extends AppTestSupport {

	/**
	 * Kept so that teardown can take the activity through its lifecycle and so that a test can
	 * recreate it.
	 */
	private ActivityController<ActivityTabHostMaterial> controller;
	/**
	 * The activity on screen; it must be reassigned after a recreate, because the controller then
	 * holds a new instance.
	 */
	private ActivityTabHostMaterial host;

	@After
	public void leaveApp() {
		// Background work is finished before the activity is paused, stopped and destroyed, in
		// that order; the null check covers a test that failed before start.
		finishBackgroundWork();
		if (controller != null) controller.pause().stop().destroy();
	}

	// ---- the feed ---------------------------------------------------------------------------------

	@Test
	public void feedShowsEmptyStatePagesAsItScrollsRefreshesOnPullAndSwitchesToExplore() {
		Account me = newAccount("wall"), friend = newAccount("fr"), stranger = newAccount("st");
		// Twenty-six wishes is one more than the first page of 25, so scrolling to the end of that
		// page must load a second page holding exactly the last one (25 + 1 = 26).
		for (int i = 0; i < 26; i++) wish(friend, "Wall wish " + i, "todo");
		wish(stranger, "Explore wish", "todo");

		start(me);
		// The empty-state view shows because the new account follows nobody yet.
		View sad = TabMuralModificado.layout.findViewById(R.id.sad_container);
		waitFor("the empty wall", () -> sad.getVisibility() == View.VISIBLE);
		assertEquals(0, rows(feed()));

		// The follow is made after the feed loaded, so only a pull can bring the friend's wishes
		// in.
		follow(me, friend);
		pull(feed());
		waitFor("the first page", () -> TabMuralModificado.demoListAdapter.getCount() == 25);
		assertEquals(View.GONE, sad.getVisibility());
		// The newest wish comes first: the last one created, index 25, is at position 0.
		assertEquals("Wall wish 25", title(0));

		feed().setSelection(24); // the user scrolls to the end of the page
		waitFor("the second page", () -> TabMuralModificado.demoListAdapter.getCount() == 26);
		assertTrue(visibleTexts(row("Wall wish 0", friend)).contains("Wall wish 0"));

		tap(host.findViewById(R.id.btnType));
		choose(host.getString(R.string.explore));
		waitFor("the explore feed", () -> title(0).equals("Explore wish"));
		assertEquals(0, new TysdoSession(host).getTipoMural());
		assertEquals(host.getString(R.string.explore), text(host, R.id.btnType));
	}

	// ---- likes ------------------------------------------------------------------------------------

	@Test
	public void likeAndUnlikeADoneWishAndSeeWhoLikedIt() {
		Account me = newAccount("me"), friend = newAccount("fr"), other = newAccount("ot");
		int done = wish(friend, "Climbed a mountain", "done");
		wish(friend, "Learn the piano", "todo");
		// Another user's like is seeded through the API so that my tap brings the count from 1 to
		// 2.
		api("POST", "/tasks/" + friend.username + "/" + done + "/likes.json", "auth_token", other.token,
				"username", friend.username, "usertaskID", String.valueOf(done));
		follow(me, friend);
		start(me);

		// A wish still to do shows no like button, so only the done wish can be liked.
		assertFalse("a wish still wanted has no like", row("Learn the piano", friend).findViewById(R.id.btn_like).isShown());
		tap(row("Climbed a mountain", friend).findViewById(R.id.btn_like));
		waitFor("my like", () -> likers(done) == 2);
		assertEquals("2", rowText("Climbed a mountain", friend, R.id.row_likes));

		row("Climbed a mountain", friend).findViewById(R.id.btn_like).performLongClick(); // a long press
		ActivityLikesMaterial likes = startNext(ActivityLikesMaterial.class);
		ListView likers = (ListView) likes.findViewById(R.id.likeList);
		waitFor("who liked", () -> rows(likers) == 2);
		String shown = visibleTexts(likes);
		assertTrue(shown, shown.contains("@" + me.username) && shown.contains("@" + other.username));

		tap(likes.findViewById(R.id.btnLikeLikes)); // unlike from the likes screen
		waitFor("the unlike", () -> likers(done) == 1);
		waitFor("the list again", () -> rows(likers) == 1);
		assertEquals("1", text(likes, R.id.txtNumLikes));
		likes.finish();
		// The row count is read after the likes screen finishes, so the feed must pick up a change
		// made on another screen.
		assertEquals("the feed row gets the new count", "1", rowText("Climbed a mountain", friend, R.id.row_likes));
	}

	// ---- incentives ---------------------------------------------------------------------------------

	@Test
	public void holdToGiveAnIncentiveTapToTakeItBackAndSeeTheIncentives() {
		Account me = newAccount("me"), friend = newAccount("fr"), other = newAccount("ot");
		int marathon = wish(friend, "Run a marathon", "todo");
		int painted = wish(friend, "Painted a wall", "done");
		int mine = wish(me, "My own wish", "todo");
		// A value of 4 is what the incentives screen later shows as "4x".
		api("POST", "/incentives/" + painted + "/details.json?value=4", "auth_token", other.token,
				"value", "4", "usertask_id", String.valueOf(painted));
		follow(me, friend);
		start(me);

		// A 3000 ms hold gives an incentive of 5, and a 50 ms hold removes it again, as the
		// following steps check.
		hold(row("Run a marathon", friend).findViewById(R.id.btn_incentivar_todo), 3000);
		waitFor("my incentive", () -> incentive(me, marathon) != null);
		assertEquals(5, incentive(me, marathon).value);
		assertEquals("5", rowText("Run a marathon", friend, R.id.row_incentivar_todo));

		hold(row("Run a marathon", friend).findViewById(R.id.btn_incentivar_todo), 50); // a tap takes it back
		waitFor("the incentive taken back", () -> incentive(me, marathon) == null);
		assertEquals("0", rowText("Run a marathon", friend, R.id.row_incentivar_todo));

		View own = row("My own wish", me).findViewById(R.id.btn_incentivar_todo);
		// The button on one's own wish is disabled; hold is used next rather than tap because tap
		// asserts the view is enabled.
		assertFalse("no incentive on one's own wish", own.isEnabled());
		hold(own, 3000);
		// Nothing may reach the server even after a long hold on the disabled button.
		assertNull(incentive(me, mine));

		tap(row("Painted a wall", friend).findViewById(R.id.layout_incentivo));
		ActivityIncentivesMaterial list = startNext(ActivityIncentivesMaterial.class);
		ListView givers = (ListView) list.findViewById(R.id.likeList);
		waitFor("the incentives", () -> rows(givers) == 1);
		String shown = visibleTexts(list);
		assertTrue(shown, shown.contains("@" + other.username) && shown.contains("4x"));
	}

	// ---- add to my list / mark done ---------------------------------------------------------------

	@Test
	public void addSomeonesWishMarkOneDoneAndMarkOneAlreadyOnMyList() {
		Account me = newAccount("me"), friend = newAccount("fr");
		int japan = wish(friend, "Visit Japan", "todo"), books = wish(friend, "Read ten books", "todo");
		follow(me, friend);
		start(me);

		tap(row("Visit Japan", friend).findViewById(R.id.btn_add_fast_todo));
		waitFor("Japan on my list", () -> "todo".equals(myStatus(me, japan)));
		waitFor("the added message", () -> shows(host, R.string.msg_todo));
		// Once the wish is on my list, its add button section is hidden.
		assertFalse(row("Visit Japan", friend).findViewById(R.id.rl_add_fast_todo).isShown());
		idleFor(3000); // the message goes away

		tap(row("Read ten books", friend).findViewById(R.id.btn_mark_fast_todo));
		waitFor("the books done", () -> "done".equals(myStatus(me, books)));
		waitFor("the done message", () -> shows(host, R.string.msg_done));
		View booksRow = row("Read ten books", friend);
		// The row is the friend's wish, so it keeps its to-do layout even though my own copy is
		// now done.
		assertTrue("the friend's wish is still one to do", booksRow.findViewById(R.id.layoutTodo).isShown());
		assertFalse("done by me: no mark", booksRow.findViewById(R.id.rl_mark_fast_todo).isShown());

		// A pull brings my own copies into the feed, and they share titles with the friend's
		// wishes.
		pull(feed());
		waitFor("my copies in the feed", () -> position("Visit Japan", me) >= 0);
		View japanRow = row("Visit Japan", friend);
		assertFalse("already on my list: no add", japanRow.findViewById(R.id.rl_add_fast_todo).isShown());
		// Marking the friend's wish done changes my existing to-do copy of Japan instead of adding
		// another one.
		tap(japanRow.findViewById(R.id.btn_mark_fast_todo));
		waitFor("my copy of Japan done", () -> "done".equals(myStatus(me, japan)));
		synchronized (server.store) {
			assertEquals(2, server.store.usertaskCount(server.store.userByName(me.username).id, "done"));
			assertEquals(0, server.store.usertaskCount(server.store.userByName(me.username).id, "todo"));
		}
	}

	// ---- delete my own wish -------------------------------------------------------------------------

	@Test
	public void deleteMyOwnWishAfterTheConfirmation() {
		Account me = newAccount("me");
		int old = wish(me, "Old wish", "todo"), keep = wish(me, "Keep this one", "done");
		start(me);

		// On one's own wish this button opens the delete confirmation.
		tap(row("Old wish", me).findViewById(R.id.btn_add_todo));
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(host.getString(R.string.delTaskTitle), shadowOf(confirm).getTitle().toString());
		tap(confirm.getButton(DialogInterface.BUTTON_NEGATIVE)); // changed my mind
		idleFor(500);
		// After the negative answer the wish must still be on the server.
		assertTrue(exists(old));

		tap(row("Old wish", me).findViewById(R.id.btn_add_todo));
		tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
		waitFor("the row removed", () -> position("Old wish", me) == -1);
		assertEquals(host.getString(R.string.delTaskRemovido), ShadowToast.getTextOfLatestToast());
		assertFalse(exists(old));
		assertTrue(position("Keep this one", me) >= 0 && exists(keep));
	}

	// ---- report -------------------------------------------------------------------------------------

	@Test
	public void reportSomeonesWishByEmail() {
		Account me = newAccount("me"), friend = newAccount("fr");
		int rude = wish(friend, "A rude wish", "done");
		follow(me, friend);
		start(me);
		int number;
		// The task number behind the wish is read before any tap, since the report e-mail quotes
		// it.
		synchronized (server.store) { number = server.store.tasks.get(server.store.usertasks.get(rude).taskId).number; }

		tap(row("A rude wish", friend).findViewById(R.id.btn_add));
		choose(host.getString(R.string.popupAdd)); // the other item of the "+" popup does nothing
		// The "+" item starts no activity and makes no copy of the wish for me.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertNull(myStatus(me, rude));

		tap(row("A rude wish", friend).findViewById(R.id.btn_add));
		choose(host.getString(R.string.popupDenunciar));
		// The report goes through an activity chooser that wraps an ACTION_SEND e-mail Intent.
		Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals(host.getString(R.string.emailDenunciaSubject), mail.getStringExtra(Intent.EXTRA_SUBJECT));
		// The expected body is the string resource with {x} replaced by the task number and
		// {criador} by the creator's username.
		assertEquals(host.getString(R.string.emailDenunciaBody).replace("{x}", String.valueOf(number))
				.replace("{criador}", friend.username), mail.getStringExtra(Intent.EXTRA_TEXT));
	}

	// ---- notifications (right drawer) ---------------------------------------------------------------

	@Test
	public void notificationHistoryClearsTheBadgeAndOpensTheWishOrTheProfile() {
		Account me = newAccount("me"), friend = newAccount("fr");
		int surf = wish(me, "Learn to surf", "todo");
		follow(friend, me);
		// A value of 3 is what the notification row shows as "+3 xp".
		api("POST", "/incentives/" + surf + "/details.json?value=3", "auth_token", friend.token,
				"value", "3", "usertask_id", String.valueOf(surf));
		// The session's notification flag is set after sign-in, so the badge starts in its active
		// state.
		signIn(me).setNotification(true); // as the push service leaves it
		start(me);
		View badge = host.findViewById(R.id.imgNotification);
		// The badge is checked by the drawable resource its background was built from.
		assertEquals(R.drawable.icon_notif_active, shadowOf(badge.getBackground()).getCreatedFromResId());

		tap(host.findViewById(R.id.btnNotifications));
		frames(1000); // the right drawer slides open
		ListView list = (ListView) host.findViewById(R.id.lv_ultimas_mauricio_notification);
		// Both the adapter count and the laid-out children are awaited, because the rows are read
		// with getChildAt below.
		waitFor("the notifications", () -> rows(list) == 2 && list.getChildCount() >= 2);
		assertEquals(R.drawable.icon_notif_inactive, shadowOf(badge.getBackground()).getCreatedFromResId());
		assertFalse(new TysdoSession(host).getNotification());
		// The incentive, posted after the follow, is the latest and comes first; the follow
		// notification comes second.
		String incentiveRow = visibleTexts(list.getChildAt(0)), followRow = visibleTexts(list.getChildAt(1));
		assertTrue(incentiveRow, incentiveRow.contains(host.getString(R.string.notificationLast))
				&& incentiveRow.contains("@" + friend.username + " " + host.getString(R.string.notificationIncentive))
				&& incentiveRow.contains("+3 xp"));
		assertTrue(followRow, followRow.contains("@" + friend.username + " " + host.getString(R.string.notificationFollow)));

		tap(list.getChildAt(0).findViewById(R.id.layoutNotifications));
		Intent wish = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ActivityDetailTaskMaterial.class.getName(), wish.getComponent().getClassName());
		// The wish detail gets the usertask id as a string together with its owner's username.
		assertEquals(String.valueOf(surf), wish.getStringExtra("idTask"));
		assertEquals(me.username, wish.getStringExtra("username"));
		tap(list.getChildAt(1).findViewById(R.id.layoutNotifications));
		Intent profile = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(TabPerfilMaterial.class.getName(), profile.getComponent().getClassName());
		assertEquals(friend.username, profile.getStringExtra("username"));

		// opening the drawer again, and a pull to refresh in it, ask the server again
		tap(host.findViewById(R.id.btnNotifications));
		// That tap closes the open drawer, so the follower added next can only come in when the
		// drawer is opened again.
		frames(1000);
		follow(newAccount("fs"), me);
		tap(host.findViewById(R.id.btnNotifications));
		frames(1000);
		waitFor("the new follower", () -> rows(list) == 3);
		follow(newAccount("ft"), me);
		// The host's refresh callback is called directly with the drawer's list, in place of a
		// drag gesture.
		host.onRefreshStarted(list);
		waitFor("the follower a pull brings", () -> rows(list) == 4);
	}

	// ---- user search (left drawer) ------------------------------------------------------------------

	@Test
	public void searchUsersFromThreeLettersAndFollowOneFromTheResults() {
		// Both accounts are made from the same "qzk" argument, and the search must find exactly
		// these two.
		Account me = newAccount("me"), first = newAccount("qzk"), second = newAccount("qzk");
		start(me);
		tap(host.findViewById(R.id.btnSearch)); // on the feed tab it opens the left drawer
		frames(1000);
		ListView found = (ListView) host.findViewById(R.id.friends_lv);
		EditText box = (EditText) found.findViewById(R.id.searchBox);

		box.setText("qzk");
		// The test idles 2100 ms after typing before any result is expected; the same wait after
		// "qz" shows that no search ran.
		idleFor(2100);
		waitFor("the users found", () -> rows(found) == 2 && visibleTexts(found).contains("@" + second.username));
		View firstRow = null;
		// The row is found by its text, since the test does not rely on the order of the results.
		for (int i = 0; i < found.getChildCount(); i++)
			if (visibleTexts(found.getChildAt(i)).contains("@" + first.username)) firstRow = found.getChildAt(i);
		TextView followButton = (TextView) firstRow.findViewById(R.id.btn_follow_tysdoList);
		tap(followButton);
		waitFor("the follow", () -> follows(me.username, first.username));
		// The follow is also shown on the row's button, whose text becomes the "following" label.
		waitFor("the button", () -> followButton.getText().toString().equals(host.getString(R.string.btnSeguindo)));
		// Following one result must not follow the other one.
		assertFalse(follows(me.username, second.username));

		box.setText("qz"); // two letters: the results go, nothing is searched
		idleFor(2100);
		assertEquals(0, rows(found));
	}

	// ---- rules and error paths under the feed ------------------------------------------------------

	@Test
	public void aWishGoneSinceTheFeedLoadedIsRefusedAndAnEndedSessionLogsOff() {
		Account me = newAccount("me"), friend = newAccount("fr");
		int done = wish(friend, "Gone done wish", "done"), todo = wish(friend, "Gone todo wish", "todo");
		follow(me, friend);
		start(me);
		// Waiting for the row makes sure the feed was loaded before the wishes are deleted on the
		// server.
		row("Gone todo wish", friend); // the feed is shown, then both wishes are deleted elsewhere
		api("DELETE", "/tasks/" + friend.username + "/" + done + "/details.json", "auth_token", friend.token);
		api("DELETE", "/tasks/" + friend.username + "/" + todo + "/details.json", "auth_token", friend.token);

		// The baseline toast count lets each refusal be told apart: one more toast for the like,
		// two for the incentive.
		int toasts = ShadowToast.shownToastCount();
		tap(row("Gone done wish", friend).findViewById(R.id.btn_like));
		waitFor("the like refused", () -> ShadowToast.shownToastCount() == toasts + 1);
		assertEquals(host.getString(R.string.likeTaskInexistente), ShadowToast.getTextOfLatestToast());
		// The like count shown on the row goes back to 0 once the server refuses the like.
		assertEquals("the like count is put back", "0", rowText("Gone done wish", friend, R.id.row_likes));
		hold(row("Gone todo wish", friend).findViewById(R.id.btn_incentivar_todo), 3000);
		waitFor("the incentive refused", () -> ShadowToast.shownToastCount() == toasts + 2);
		assertEquals(host.getString(R.string.incentiveTaskInexistente), ShadowToast.getTextOfLatestToast());
		assertEquals("the count is put back", "0", rowText("Gone todo wish", friend, R.id.row_incentivar_todo));

		// Removing the token ends the session on the server side, so the next feed request fails
		// and sends the app to the start screen with the logged flag cleared.
		synchronized (server.store) { server.store.tokens.remove(me.token); } // the server ends the session
		pull(feed());
		waitForStart(ActivityInicial.class);
		assertFalse(new TysdoSession(host).getLogged());
	}

	@Test
	public void theFeedStillRefreshesAfterTheScreenIsRebuilt() {
		// The feed is rebuilt by recreating the activity, and it must still refresh on a pull
		// afterwards.
		Account me = newAccount("me"), friend = newAccount("fr");
		wish(friend, "Before the turn", "todo");
		follow(me, friend);
		start(me);
		row("Before the turn", friend);
		controller.recreate(); // the phone is turned
		// The controller now holds a new activity instance, so host is read again.
		host = controller.get();
		wish(friend, "After the turn", "todo");
		// feed() reads the fragment's static layout, so this pull also checks that the field
		// points at the rebuilt screen's list.
		pull(feed());
		row("After the turn", friend);
	}

	// ---- the host's part and look-ups ---------------------------------------------------------------

	/** The saved session as a form login leaves it, then the launcher Intent. */
	private void start(Account a) {
		// The session is saved before launch, so the app opens straight onto the tab host and not
		// the login.
		signIn(a);
		controller = launch();
		host = controller.get();
	}

	private static ListView feed() {
		// The list is looked up through the fragment's static layout field, so it follows
		// whichever fragment instance last set it.
		return (ListView) TabMuralModificado.layout.findViewById(android.R.id.list);
	}

	private static String title(int position) {
		// An empty string past the end lets waitFor poll title(0) before the first load without
		// throwing.
		if (position >= TabMuralModificado.demoListAdapter.getCount()) return "";
		return ((ItensMural) TabMuralModificado.demoListAdapter.getItem(position)).task_title;
	}

	/**
	 * Rows are matched on both title and owner, since my copy and the friend's wish can share a
	 * title; -1 means the row is not loaded.
	 */
	private static int position(String title, Account owner) {
		for (int i = 0; i < TabMuralModificado.demoListAdapter.getCount(); i++) {
			ItensMural it = (ItensMural) TabMuralModificado.demoListAdapter.getItem(i);
			if (it.task_title.equals(title) && it.user_username.equals(owner.username)) return i;
		}
		return -1;
	}

	/** The user scrolls the feed to the wish's row. */
	private static View row(String title, Account owner) {
		// The row is waited for in the adapter first, because loads are asynchronous.
		waitFor("the row of " + title, () -> position(title, owner) >= 0);
		int p = position(title, owner);
		ListView list = feed();
		// ListView only has child views for visible rows, so the list is scrolled to the row and
		// the main looper is idled to lay it out. The child index is the adapter position minus
		// the first visible one; for example position 30 with 28 first visible gives child 2.
		list.setSelection(p);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		View row = list.getChildAt(p - list.getFirstVisiblePosition());
		assertNotNull(row);
		return row;
	}

	private static String rowText(String title, Account owner, int id) {
		return ((TextView) row(title, owner).findViewById(id)).getText().toString();
	}

	/** The screen's frames for ms: the display draws the window every 16 ms (a drawer slides open). */
	private void frames(long ms) {
		// The whole window is drawn into an off-screen bitmap of its own size, once per 16 ms
		// step. With 1000 ms that makes 63 steps (t = 0, 16, … 992), which lets drawer animations
		// advance as on a device.
		View screen = host.getWindow().getDecorView();
		android.graphics.Canvas canvas = new android.graphics.Canvas(
				android.graphics.Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), android.graphics.Bitmap.Config.ARGB_8888));
		for (long t = 0; t < ms; t += 16) {
			idleFor(16);
			screen.draw(canvas);
		}
	}

	/** A tap on a view the user can see and use. */
	private static void tap(View v) {
		// Unlike a bare performClick, this fails the test when the view is hidden or disabled.
		assertTrue(v + " is not shown", v.isShown() && v.isEnabled());
		v.performClick();
	}

	/** Pull-to-refresh: a finger dragged down the list from near its top. */
	private static void pull(View list) {
		// Events go to the fragment's root layout, not the list, so the pull-to-refresh wrapper
		// around the list receives them.
		View frame = TabMuralModificado.layout;
		// The drag starts 20 px from the top and moves three steps of 40 dp each; at density 2 a
		// step is 80 px, so the finger ends at y = 260.
		float x = list.getWidth() / 2f, y = 20, step = 40 * list.getResources().getDisplayMetrics().density;
		long t = SystemClock.uptimeMillis();
		frame.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// The moves are 10 ms apart and the up event comes at 40 ms, so the whole gesture lasts 40
		// ms.
		for (int i = 1; i <= 3; i++) frame.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x, y + i * step, 0));
		frame.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x, y + 3 * step, 0));
	}

	/** The rows of a list's own adapter (without the header and the loading footer). */
	private static int rows(ListView list) {
		android.widget.ListAdapter a = list.getAdapter();
		// Feed lists carry a header and a loading footer, so the wrapping adapter is unwrapped to
		// count only the data rows.
		if (a instanceof android.widget.HeaderViewListAdapter) a = ((android.widget.HeaderViewListAdapter) a).getWrappedAdapter();
		return a.getCount();
	}

	// ---- the server's state ---------------------------------------------------------------------------

	private static int likers(int usertask) {
		synchronized (server.store) {
			int n = 0;
			// Every like in the store that points at this usertask is counted, whoever gave it.
			for (Store.Like l : server.store.likes) if (l.usertaskId == usertask) n++;
			return n;
		}
	}

	private static Store.Incentive incentive(Account giver, int usertask) {
		synchronized (server.store) {
			// The giver is resolved to its store id; the first incentive from that user on that
			// usertask is returned, or null when there is none.
			int id = server.store.userByName(giver.username).id;
			for (Store.Incentive i : server.store.incentives) if (i.userId == id && i.usertaskId == usertask) return i;
			return null;
		}
	}

	/** The status of my copy of the task behind someone's wish, or null. */
	private static String myStatus(Account me, int usertask) {
		synchronized (server.store) {
			// The task behind someone's usertask is looked up, then my own usertask for that same
			// task; null means the wish is not on my list at all.
			Store.UserTask mine = server.store.usertaskOf(server.store.userByName(me.username).id,
					server.store.usertasks.get(usertask).taskId);
			return mine == null ? null : mine.status;
		}
	}

	private static boolean exists(int usertask) {
		// A deleted wish is gone from the store's usertask map, so presence of its key is the
		// check.
		synchronized (server.store) { return server.store.usertasks.containsKey(usertask); }
	}
}
