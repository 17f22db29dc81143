package br.com.vallavel.tysdo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

import br.com.vallavel.tysdo.activities.ActivityInicial;
import br.com.vallavel.tysdo.activities.ActivityOnboardingFriendsMaterial;
import br.com.vallavel.tysdo.activities.ActivityOnboardingHomeMaterial;
import br.com.vallavel.tysdo.activities.ActivityOnboardingIncentiveMaterial;
import br.com.vallavel.tysdo.activities.ActivityOnboardingTaskMaterial;
import br.com.vallavel.tysdo.activities.ActivityTabHostMaterial;
import br.com.vallavel.tysdo.app.TysdoApplication;
import br.com.vallavel.tysdo.fragments.TabMuralModificado;
import br.com.vallavel.tysdo.itens.ItensMural;
import br.com.vallavel.tysdo.itens.ItensOnboarding;
import br.com.vallavel.tysdo.itens.ItensOnboardingFriends;
import tysdo.server.Store;

/** The first-run jobs after sign-up (JOBS.md 43-46), each from the program's start. */
@RunWith(RobolectricTestRunner.class)
public class OnboardingJobsTest extends AppTestSupport {

	private final Application app = RuntimeEnvironment.getApplication();
	private ActivityController<ActivityTabHostMaterial> host;

	@Before
	public void freshStart() throws Exception {
		AccountJobsTest.freshProcess();
	}

	@Test
	public void signUpRunsTheFourFirstRunStepsThenTheFeed() {
		Account ana = newAccount("ana"), bea = newAccount("bea");
		addWishes(ana, 7, 8, 1, 2);
		addWishes(bea, 7, 8, 3);

		// Sign up through the register panel of the login screen the launcher opens.
		host = Robolectric.buildActivity(ActivityTabHostMaterial.class,
				app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
		ActivityInicial login = startNext(ActivityInicial.class);
		String me = "newbie" + System.nanoTime() % 100000;
		login.findViewById(R.id.btnCadastro).performClick();
		((EditText) login.findViewById(R.id.edt_Usuario_Registro)).setText(me);
		((EditText) login.findViewById(R.id.edt_Email_Registro)).setText(me + "@mail.example");
		((EditText) login.findViewById(R.id.edt_Senha_Registro)).setText("secret1");
		login.findViewById(R.id.btnEntrar_Registro).performClick();
		waitFor("the sign-up", () -> shadowOf(app).peekNextStartedActivity() != null);
		reopenTabHost();
		ActivityOnboardingHomeMaterial home = startNext(ActivityOnboardingHomeMaterial.class);

		// Step 1: popular wishes; one added, one marked done; each row leaves the list.
		ListView best = (ListView) home.findViewById(R.id.listAdapterOnboardingHome);
		waitFor("the popular wishes", () -> rowOf(best, "Swim in the sea") > 0 && rowOf(best, "Bake bread at home") > 0);
		row(best, rowOf(best, "Swim in the sea")).findViewById(R.id.btnAdicionar).performClick();
		idleFor(500);
		row(best, rowOf(best, "Bake bread at home")).findViewById(R.id.btnMark).performClick();
		idleFor(500);
		waitFor("the two wishes", () -> wish(me, 7) != null && wish(me, 8) != null && wish(me, 8).status.equals("done"));
		assertEquals("todo", wish(me, 7).status);
		assertEquals(-1, rowOf(best, "Swim in the sea"));
		assertEquals(-1, rowOf(best, "Bake bread at home"));
		home.findViewById(R.id.btnPular).performClick();

		// Step 2: the first wish; empty text is not sent, and a second one is not made.
		ActivityOnboardingTaskMaterial first = startNext(ActivityOnboardingTaskMaterial.class);
		first.findViewById(R.id.btnCriarQuero).performClick();
		((EditText) first.findViewById(R.id.edtTask)).setText("Learn to surf");
		first.findViewById(R.id.btnCriarQuero).performClick();
		waitFor("the first wish", () -> first.findViewById(R.id.txtEndTitle).getVisibility() == View.VISIBLE);
		first.findViewById(R.id.btnCriarFeito).performClick();
		idleFor(500);
		assertFalse(first.findViewById(R.id.edtTask).isEnabled());
		assertEquals(View.VISIBLE, first.findViewById(R.id.layContinuar).getVisibility());
		assertEquals("[Bake bread at home:done, Learn to surf:todo, Swim in the sea:todo]", wishes(me));
		first.findViewById(R.id.btnPular).performClick();

		// Step 3: recommended users; one followed.
		ActivityOnboardingFriendsMaterial friends = startNext(ActivityOnboardingFriendsMaterial.class);
		ListView people = (ListView) friends.findViewById(R.id.listAdapterOnboardingFriends);
		waitFor("the recommended users", () -> rowOf(people, ana.username) > 0 && rowOf(people, bea.username) > 0);
		View anaRow = row(people, rowOf(people, ana.username));
		anaRow.findViewById(R.id.btnFollow).performClick();
		waitFor("following ana", () -> anaRow.findViewById(R.id.btnFollowing).getVisibility() == View.VISIBLE);
		assertTrue(follows(me, ana.username));
		assertFalse(follows(me, bea.username));
		friends.findViewById(R.id.btnPular).performClick();

		// Step 4: the sample wish (the newest of another user) gets an incentive held down to 5 points.
		int museum = api("POST", "/tasks/" + bea.username + "/add.json", "number", "5", "auth_token", bea.token)
				.getAsJsonObject("usertask").get("id").getAsInt();
		ActivityOnboardingIncentiveMaterial incentive = startNext(ActivityOnboardingIncentiveMaterial.class);
		View card = incentive.findViewById(R.id.layTask);
		waitFor("the sample wish", () -> visibleTexts(card).contains("Visit a museum you never went to"));
		assertTrue(visibleTexts(card).contains(bea.username));
		View hold = incentive.findViewById(R.id.btn_incentivar_todo);
		hold.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
		idleFor(3000);
		hold.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
		idleFor(2000);
		waitFor("the incentive", () -> incentiveOf(me, museum) == 5);
		assertEquals("5", ((TextView) incentive.findViewById(R.id.row_incentivar_todo)).getText().toString());
		assertEquals(View.VISIBLE, incentive.findViewById(R.id.layContinuar).getVisibility());

		// Then the tab host, whose feed holds the wishes of the followed user and mine.
		incentive.findViewById(R.id.btnPular).performClick();
		assertTrue(TysdoApplication.madeTutorial);
		reopenTabHost();
		waitFor("the feed", () -> TabMuralModificado.demoListAdapter != null && TabMuralModificado.demoListAdapter.getCount() == 7);
		Set<String> owners = new TreeSet<String>();
		for (int i = 0; i < 7; i++) owners.add(((ItensMural) TabMuralModificado.demoListAdapter.getItem(i)).user_username);
		assertEquals(new TreeSet<String>(Arrays.asList(me, ana.username)), owners);
	}

	/** The host's part of FLAG_ACTIVITY_CLEAR_TOP: the tab host below the asking screen is finished, a new one made. */
	private void reopenTabHost() {
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(ActivityTabHostMaterial.class.getName(), next.getComponent().getClassName());
		assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		host.pause().stop().destroy();
		host = Robolectric.buildActivity(ActivityTabHostMaterial.class, next).setup();
	}

	private static void addWishes(Account a, int... numbers) {
		for (int n : numbers) api("POST", "/tasks/" + a.username + "/add.json", "number", "" + n, "auth_token", a.token);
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
			for (Store.Incentive i : server.store.incentives) if (i.userId == id && i.usertaskId == usertaskId) return i.value;
			return 0;
		}
	}

	private static boolean follows(String who, String whom) {
		synchronized (server.store) {
			return server.store.isFollowing(server.store.userByName(who).id, server.store.userByName(whom).id);
		}
	}

	private static Store.UserTask wish(String username, int taskId) {
		synchronized (server.store) {
			Store.User u = server.store.userByName(username);
			return u == null ? null : server.store.usertaskOf(u.id, taskId);
		}
	}

	/** The position of the row whose item has this title (or username), -1 if none. */
	private static int rowOf(ListView list, String name) {
		ListAdapter a = list.getAdapter();
		for (int i = 0; a != null && i < a.getCount(); i++) {
			Object item = a.getItem(i);
			String s = item instanceof ItensOnboarding ? ((ItensOnboarding) item).getTitle()
					: item instanceof ItensOnboardingFriends ? ((ItensOnboardingFriends) item).getUsername() : null;
			if (name.equals(s)) return i;
		}
		return -1;
	}

	/** The row view at a position, scrolled into view as a user would. */
	private static View row(ListView list, int position) {
		list.setSelection(position);
		shadowOf(list).populateItems();
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}
}
