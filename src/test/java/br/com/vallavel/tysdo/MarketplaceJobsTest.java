package br.com.vallavel.tysdo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import br.com.vallavel.tysdo.activities.ActivityDetailTaskMaterial;
import br.com.vallavel.tysdo.activities.ActivityMarketplacesTasksMaterial;
import br.com.vallavel.tysdo.activities.ActivityTabHostMaterial;
import br.com.vallavel.tysdo.activities.MarketplacesTasksSearchMaterial;
import br.com.vallavel.tysdo.itens.ItensMarketplaces;
import br.com.vallavel.tysdo.itens.ItensMarketplacesTasks;
import tysdo.server.Store;

/**
 * The marketplaces tab of the tab host, unlocking a store with a code,
 * one store's tasks, and the task catalogue search. Catalogue (stubs/server/catalog.json): stores
 * halls (locked, code HALLS2015, 2 tasks), outdoors (tasks 1-3) and city (tasks 4, 5, 12).
 */
@RunWith(RobolectricTestRunner.class)
public class MarketplaceJobsTest extends AppTestSupport {

	private final Application app = RuntimeEnvironment.getApplication();

	private ActivityController<ActivityTabHostMaterial> host;

	/** The host's part: the user leaves the program; its tab host goes, and with it the tabs' fragments. */
	@After
	public void leaveApp() {
		finishBackgroundWork();
		if (host != null) host.pause().stop().destroy();
	}

	@Test
	public void browseMarketplaces() {
		Account me = newAccount("mkb");
		signIn(me);
		ListView stores = marketplacesTab();

		View halls = store(stores, "halls"), outdoors = store(stores, "outdoors"), city = store(stores, "city");
		assertEquals(View.INVISIBLE, halls.findViewById(R.id.txtMarketNum).getVisibility());
		assertEquals(View.INVISIBLE, halls.findViewById(R.id.imgNuvem).getVisibility());
		assertEquals(View.VISIBLE, outdoors.findViewById(R.id.txtMarketNum).getVisibility());
		assertEquals("3", text(outdoors, R.id.txtMarketNum));
		assertEquals("3", text(city, R.id.txtMarketNum));

		// a locked store does not open: a tap only reveals its code row
		assertEquals(View.GONE, halls.findViewById(R.id.layoutDigitar).getVisibility());
		halls.findViewById(R.id.imgMarketPicture).performClick();
		assertEquals(View.VISIBLE, halls.findViewById(R.id.layoutDigitar).getVisibility());
		assertNull(shadowOf(app).getNextStartedActivity());

		// an open store opens its task list
		city.findViewById(R.id.imgMarketPicture).performClick();
		Intent next = shadowOf(app).peekNextStartedActivity();
		assertEquals(ActivityMarketplacesTasksMaterial.class.getName(), next.getComponent().getClassName());
		assertEquals("city", next.getStringExtra("brand"));
		assertEquals("City life", next.getStringExtra("market_name"));
	}

	@Test
	public void unblockMarketplaceWithCode() {
		Account me = newAccount("mku");
		signIn(me);
		ListView stores = marketplacesTab();
		Dialog dialog = codeDialog(stores, "halls");
		EditText code = (EditText) dialog.findViewById(R.id.edtCod);

		// a wrong code: the server says so (6101), the dialog stays, nothing unlocks
		code.setText("HALLS2014");
		dialog.findViewById(R.id.btnEnviar).performClick();
		waitFor("wrong-code toast", () -> string(R.string.marketCodeWrong).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(dialog.isShowing());
		assertFalse(unlocked(me, "halls"));

		// the right code: unlocked (6102), the dialog closes and the list reloads with the store open
		code.setText("HALLS2015");
		dialog.findViewById(R.id.btnEnviar).performClick();
		waitFor("unlocked toast", () -> string(R.string.marketUnblock).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(dialog.isShowing());
		assertTrue(unlocked(me, "halls"));
		waitFor("halls open in the reloaded list", () -> {
			View row = store(stores, "halls");
			return row != null && row.findViewById(R.id.txtMarketNum).getVisibility() == View.VISIBLE;
		});
		View reloaded = store(stores, "halls");
		assertEquals("2", text(reloaded, R.id.txtMarketNum));
		reloaded.findViewById(R.id.imgMarketPicture).performClick();
		assertEquals("halls", shadowOf(app).getNextStartedActivity().getStringExtra("brand"));
	}

	@Test
	public void eachLockedStoreUnlocksWithItsOwnCode() {
		Store.Marketplace city = server.store.marketplaces.get("city");
		synchronized (server.store) {
			city.locked = true;
			city.code = "CITY2016";
		}
		try {
			Account me = newAccount("mkc");
			signIn(me);
			Dialog dialog = codeDialog(marketplacesTab(), "city");
			((EditText) dialog.findViewById(R.id.edtCod)).setText("CITY2016");
			dialog.findViewById(R.id.btnEnviar).performClick();
			waitFor("unlocked toast", () -> string(R.string.marketUnblock).equals(ShadowToast.getTextOfLatestToast()));
			assertTrue(unlocked(me, "city"));
			assertFalse(unlocked(me, "halls"));
		} finally {
			synchronized (server.store) {
				city.locked = false;
				city.code = "";
			}
		}
	}

	@Test
	public void marketplaceTasksSearchAddAndMarkDone() {
		Account me = newAccount("mkt");
		signIn(me);
		store(marketplacesTab(), "outdoors").findViewById(R.id.imgMarketPicture).performClick();
		ActivityMarketplacesTasksMaterial screen = startNext(ActivityMarketplacesTasksMaterial.class);
		ListView tasks = (ListView) screen.findViewById(R.id.listMarket);
		waitFor("the store's 3 tasks", () -> tasks.getAdapter().getCount() == 3);
		assertEquals("Outdoors", text(screen, R.id.tv_categoria));

		// search by words: "from the" matches tasks 1 and 3, not 2
		screen.findViewById(R.id.btnSearch).performClick();
		search(screen, "from the");
		waitFor("2 results", () -> tasks.getAdapter().getCount() == 2 && row(tasks, "Camp under the stars") != null);
		assertNull(row(tasks, "Run a 10 km race"));

		// "+" adds a task to my list (todo)
		View camp = row(tasks, "Camp under the stars");
		camp.findViewById(R.id.rl_add_fast_todo).performClick();
		waitFor("added", () -> shows(screen, R.string.msg_todo));
		assertEquals("todo", mine(me, 3).status);
		camp = row(tasks, "Camp under the stars");
		assertEquals(View.GONE, camp.findViewById(R.id.rl_add_fast_todo).getVisibility());
		assertEquals(View.VISIBLE, camp.findViewById(R.id.img_status).getVisibility());
		idleFor(2000); // the message's 1.5 s pass, so the next one shows

		// "v" adds a task and marks it done
		row(tasks, "Watch the sunrise from a mountain top").findViewById(R.id.rl_mark_fast_todo).performClick();
		waitFor("marked done", () -> shows(screen, R.string.msg_done));
		Store.UserTask sunrise = mine(me, 1);
		assertEquals("done", sunrise.status);
		assertEquals(new org.joda.time.LocalDate().toString(), sunrise.date);
		View done = row(tasks, "Watch the sunrise from a mountain top");
		assertEquals(View.GONE, done.findViewById(R.id.rl_mark_fast_todo).getVisibility());
		assertEquals(View.GONE, done.findViewById(R.id.rl_add_fast_todo).getVisibility());
		assertNull(mine(me, 2));

		// words that match nothing in this store give an empty list
		search(screen, "karaoke");
		waitFor("no results", () -> tasks.getAdapter().getCount() == 0);
	}

	@Test
	public void searchCatalogueAndOpenDetail() {
		Account me = newAccount("mks");
		signIn(me);
		join(me, "8", "todo");
		marketplacesTab();
		host.get().findViewById(R.id.btnSearch).performClick();
		MarketplacesTasksSearchMaterial screen = startNext(MarketplacesTasksSearchMaterial.class);
		ListView tasks = (ListView) screen.findViewById(R.id.listMarket);

		// it opens with an empty query: the catalogue (and wishes others made public) but the locked store's tasks
		waitFor("the catalogue", () -> titles(tasks).contains("Run a 10 km race"));
		assertTrue(titles(tasks).contains("Bake bread at home"));
		assertFalse(titles(tasks).contains("Sing karaoke with friends"));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.edtSearchContainer).getVisibility());

		// words that match nothing: the list is hidden
		search(screen, "xylophone");
		waitFor("no results", () -> tasks.getVisibility() == View.GONE);

		search(screen, "your");
		waitFor("the results", () -> tasks.getVisibility() == View.VISIBLE && row(tasks, "Bake bread at home") != null);
		assertFalse(titles(tasks).contains("Run a 10 km race"));
		assertNotNull(row(tasks, "Cook a three course dinner"));
		assertNotNull(row(tasks, "Visit a museum you never went to"));

		// a task already on my list shows its flag and only "v"; "v" marks my own usertask done
		View bread = row(tasks, "Bake bread at home");
		assertEquals(View.VISIBLE, bread.findViewById(R.id.img_status).getVisibility());
		assertEquals(View.GONE, bread.findViewById(R.id.rl_add_fast_todo).getVisibility());
		bread.findViewById(R.id.rl_mark_fast_todo).performClick();
		waitFor("marked done", () -> shows(screen, R.string.msg_done));
		assertEquals("done", mine(me, 8).status);

		// a row opens the task's detail, drawn from the row, with the people who did that task
		int did = 0;
		synchronized (server.store) {
			for (Store.UserTask ut : server.store.usertasks.values()) if (ut.taskId == 8 && ut.status.equals("done")) did++;
		}
		String people = "+" + did;
		row(tasks, "Bake bread at home").findViewById(R.id.layoutItemMarketTask).performClick();
		ActivityDetailTaskMaterial detail = startNext(ActivityDetailTaskMaterial.class);
		waitFor("who did it", () -> people.equals(text(detail, R.id.txt_num_people_done)));
		String shown = visibleTexts(detail);
		assertTrue(shown, shown.contains("Bake bread at home"));
		assertTrue(shown, shown.contains("Knead, wait and bake your own bread."));
	}

	// ---- rules and error paths ----

	@Test
	public void unblockWithAnExpiredSessionSaysNotLoggedIn() {
		Account me = newAccount("mkx");
		signIn(me);
		ListView stores = marketplacesTab();
		synchronized (server.store) {
			server.store.tokens.remove(me.token); // the session ends on the server
		}
		Dialog dialog = codeDialog(stores, "halls");
		((EditText) dialog.findViewById(R.id.edtCod)).setText("HALLS2015");
		dialog.findViewById(R.id.btnEnviar).performClick();
		waitFor("not-logged toast", () -> string(R.string.marketNaoLogado).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(dialog.isShowing());
		assertFalse(unlocked(me, "halls"));
	}

	@Test
	public void storeTasksAlreadyMineShowTheirStatusAndMarkingEditsMine() {
		Account me = newAccount("mko");
		signIn(me);
		String race = join(me, "2", "todo");
		join(me, "3", "done");
		store(marketplacesTab(), "outdoors").findViewById(R.id.imgMarketPicture).performClick();
		ActivityMarketplacesTasksMaterial screen = startNext(ActivityMarketplacesTasksMaterial.class);
		ListView tasks = (ListView) screen.findViewById(R.id.listMarket);
		waitFor("the store's 3 tasks", () -> row(tasks, "Camp under the stars") != null && row(tasks, "Run a 10 km race") != null);

		View todo = row(tasks, "Run a 10 km race"), done = row(tasks, "Camp under the stars");
		View none = row(tasks, "Watch the sunrise from a mountain top");
		assertEquals(View.VISIBLE, todo.findViewById(R.id.img_status).getVisibility());
		assertEquals(View.GONE, todo.findViewById(R.id.rl_add_fast_todo).getVisibility());
		assertEquals(View.VISIBLE, todo.findViewById(R.id.rl_mark_fast_todo).getVisibility());
		assertEquals(View.GONE, done.findViewById(R.id.rl_mark_fast_todo).getVisibility());
		assertEquals(View.GONE, none.findViewById(R.id.img_status).getVisibility());
		assertEquals(View.VISIBLE, none.findViewById(R.id.rl_add_fast_todo).getVisibility());

		// "v" on a task already on my list: the server answers 4006 and the app edits my usertask
		todo.findViewById(R.id.rl_mark_fast_todo).performClick();
		waitFor("marked done", () -> shows(screen, R.string.msg_done));
		Store.UserTask mine = mine(me, 2);
		assertEquals(race, String.valueOf(mine.id));
		assertEquals("done", mine.status);
	}

	// ---- the host's part and reading the screen ----

	/** Starts the program (launcher Intent) and goes to tab 1 through the tab strip. */
	private ListView marketplacesTab() {
		host = launch();
		ViewGroup strip = (ViewGroup) ((ViewGroup) host.get().findViewById(R.id.tabs)).getChildAt(0);
		strip.getChildAt(1).performClick();
		ListView stores = (ListView) host.get().findViewById(R.id.listMarket);
		waitFor("the 3 stores", () -> stores.getAdapter().getCount() == 3 && store(stores, "city") != null);
		return stores;
	}

	/** Taps a locked store, then its code row: the code dialog. */
	private static Dialog codeDialog(ListView stores, String keyname) {
		View locked = store(stores, keyname);
		locked.findViewById(R.id.imgMarketPicture).performClick();
		locked.findViewById(R.id.layoutDigitar).performClick();
		return ShadowDialog.getLatestDialog();
	}

	/** The row on screen of the store with this keyname. */
	private static View store(ListView list, String keyname) {
		for (int i = 0; i < list.getChildCount(); i++) {
			Object item = list.getItemAtPosition(list.getFirstVisiblePosition() + i);
			if (item instanceof ItensMarketplaces && keyname.equals(((ItensMarketplaces) item).market_keyname)) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	/** The titles of the task list's rows, as the adapter holds them. */
	private static List<String> titles(ListView list) {
		List<String> t = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getItemAtPosition(i);
			if (item instanceof ItensMarketplacesTasks) t.add(((ItensMarketplacesTasks) item).market_title);
		}
		return t;
	}

	/** The row on screen that shows this task title. */
	private static View row(ListView list, String title) {
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView name = (TextView) list.getChildAt(i).findViewById(R.id.txtMarketTaskName);
			if (name != null && title.equals(name.getText().toString())) return list.getChildAt(i);
		}
		return null;
	}

	/** Types into the search box and lets the 2 s debounce pass. */
	private static void search(Activity screen, String words) {
		type(screen, R.id.searchBox, words);
		idleFor(2100);
	}

	private static boolean unlocked(Account a, String keyname) {
		synchronized (server.store) {
			return server.store.isUnlocked(server.store.userByName(a.username), server.store.marketplaces.get(keyname));
		}
	}

	private static Store.UserTask mine(Account a, int taskId) {
		synchronized (server.store) {
			return server.store.usertaskOf(server.store.userByName(a.username).id, taskId);
		}
	}
}
