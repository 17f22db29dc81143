package br.com.vallavel.tysdo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

import br.com.vallavel.tysdo.activities.ActivityDetailTaskMaterial;
import br.com.vallavel.tysdo.activities.ActivityInicial;
import br.com.vallavel.tysdo.activities.ActivityTabHostMaterial;
import br.com.vallavel.tysdo.activities.AdjustmentPhotoEditionMaterial;
import br.com.vallavel.tysdo.activities.TabPerfilMaterial;
import br.com.vallavel.tysdo.app.TysdoApplication;
import br.com.vallavel.tysdo.fragments.TabMarketplaces;
import br.com.vallavel.tysdo.fragments.TabMuralModificado;
import br.com.vallavel.tysdo.fragments.TabPerfilUser;
import tysdo.server.TysdoServer;

/**
 * What the app tests share: the replacement server (one per sandbox, started before any app class
 * reads ConstantsTysdo.URL), waiting for the app's background work, accounts and what other users
 * do, made through the server's API as another client would, the host's part of starting screens,
 * the user's taps, and reading the screen.
 */
public abstract class AppTestSupport {

	protected static final TysdoServer server = TysdoServer.start(0);

	static {
		System.setProperty("tysdo.url", server.baseUrl());
		System.setProperty("tysdo.imagesearch.url", server.imageSearchUrl());
	}

	/**
	 * The host's part: Google Play services and the Play Store installed as on a phone, signed with
	 * the certificate that play-services' own signature check knows (the tab host checks them).
	 */
	@Before
	public void installPlayServices() throws Exception {
		Field known = Class.forName("com.google.android.gms.common.zzd$zzd").getDeclaredField("zzafK");
		known.setAccessible(true);
		Object cert = ((Object[]) known.get(null))[0];
		Method bytes = Class.forName("com.google.android.gms.common.zzd$zza").getDeclaredMethod("getBytes");
		bytes.setAccessible(true);
		for (String pkg : new String[] {"com.google.android.gms", "com.android.vending"}) {
			PackageInfo p = new PackageInfo();
			p.packageName = pkg;
			p.versionCode = com.google.android.gms.common.GooglePlayServicesUtil.GOOGLE_PLAY_SERVICES_VERSION_CODE;
			p.signatures = new Signature[] {new Signature((byte[]) bytes.invoke(cert))};
			p.applicationInfo = new ApplicationInfo();
			p.applicationInfo.packageName = pkg;
			p.applicationInfo.enabled = true;
			shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(p);
		}
	}

	/**
	 * Each test is a new start of the program, as in a new process: the tab host's three pages keep
	 * their fragment, view, page offset (and the profile tab its search words) in static fields, and
	 * the Facebook SDK its active session, which a new process starts without.
	 */
	@Before
	public void newProcess() throws Exception {
		TysdoApplication.madeTutorial = false;
		com.facebook.Session.setActiveSession(null);
		for (Class<?> page : new Class<?>[] {TabMuralModificado.class, TabMarketplaces.class, TabPerfilUser.class})
			for (String name : new String[] {"instance", "layout", "offset", "query"})
				try {
					Field f = page.getDeclaredField(name);
					f.setAccessible(true);
					f.set(null, f.getType() == int.class ? (Object) 0 : f.getType() == String.class ? "" : null);
				} catch (NoSuchFieldException absent) {
				}
	}

	/**
	 * The program's work ends with its test, as a process's does: the tasks it left in the background
	 * finish and what they post back runs here, not in the next test, where they would reach its
	 * session through TysdoSession's static preferences. A test that closes its screens calls this
	 * first, while they can still take the replies.
	 */
	@After
	public void finishBackgroundWork() {
		for (int i = 0; i < 10; i++) {
			backgroundTasksDone();
			if (shadowOf(Looper.getMainLooper()).isIdle()) return;
		}
	}

	/** No Facebook account (nor friends to invite) is left on the phone for the next test. */
	@After
	public void clearFacebookAccount() {
		for (String key : new String[] {"token", "id", "name", "first_name", "last_name", "email", "gender", "location"})
			System.clearProperty("simplefb.account." + key);
		System.clearProperty("simplefb.invite.friends");
	}

	/** The host's part: a Facebook account on the phone, as the simple-fb stand-in reads it; returns its id. */
	protected static String facebookAccount(String prefix, String first, String last) {
		String id = prefix + System.nanoTime();
		System.setProperty("simplefb.account.token", "EAAB" + id);
		System.setProperty("simplefb.account.id", id);
		System.setProperty("simplefb.account.name", first + " " + last);
		System.setProperty("simplefb.account.first_name", first);
		System.setProperty("simplefb.account.last_name", last);
		System.setProperty("simplefb.account.email", id + "@mail.example");
		System.setProperty("simplefb.account.gender", "female");
		System.setProperty("simplefb.account.location", "Recife");
		return id;
	}

	private static final AtomicInteger seq = new AtomicInteger();

	/** A user of the server: made through users/register.json. */
	public static class Account {
		public final String username, email, password, token;

		Account(String username, String email, String password, String token) {
			this.username = username;
			this.email = email;
			this.password = password;
			this.token = token;
		}
	}

	/** Registers a new user with a unique name starting with prefix. */
	protected static Account newAccount(String prefix) {
		// fixed widths, so that no two (prefix, number) pairs give the same name
		String username = String.format("%s%03d%03d", prefix, seq.incrementAndGet(), System.nanoTime() % 1000);
		String email = username + "@mail.example";
		JsonObject r = api("POST", "/users/register.json", "username", username, "email", email,
				"password", "secret1", "auto_register", "0");
		return new Account(username, email, "secret1", r.get("auth_token").getAsString());
	}

	/** The device's saved session, as a login through the app leaves it. */
	protected static TysdoSession signIn(Account a) {
		TysdoSession session = new TysdoSession(RuntimeEnvironment.getApplication());
		session.storeAccessToken(a.token);
		session.setUsername(a.username);
		synchronized (server.store) {
			session.setId(String.valueOf(server.store.userByName(a.username).id));
		}
		session.setEmail(a.email);
		session.setLogged(true);
		session.setPrimeiraVez(false);
		return session;
	}

	/** A request to the replacement server; pairs are form fields (or query fields for GET). */
	protected static JsonObject api(String method, String path, String... pairs) {
		try {
			StringBuilder form = new StringBuilder();
			for (int i = 0; i < pairs.length; i += 2) {
				if (form.length() > 0) form.append('&');
				form.append(URLEncoder.encode(pairs[i], "UTF-8")).append('=')
						.append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
			}
			String url = server.baseUrl() + path;
			if (method.equals("GET") && form.length() > 0) url += (url.contains("?") ? "&" : "?") + form;
			HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
			c.setRequestMethod(method);
			if (!method.equals("GET")) {
				c.setDoOutput(true);
				c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				try (OutputStream o = c.getOutputStream()) {
					o.write(form.toString().getBytes("UTF-8"));
				}
			}
			InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0; ) b.write(buf, 0, n);
			return JsonParser.parseString(b.toString("UTF-8")).getAsJsonObject();
		} catch (Exception e) {
			throw new RuntimeException(method + " " + path, e);
		}
	}

	/** Another client writes a wish for owner; returns its usertask id. */
	protected static int wish(Account owner, String title, String status) {
		return api("POST", "/usertasks/create.json", "auth_token", owner.token, "title", title, "status", status)
				.getAsJsonObject("usertask").get("id").getAsInt();
	}

	/** Another client: who adds task number to their own list (todo) and, for "done", marks it done; returns the usertask id. */
	protected static String join(Account who, String number, String status) {
		String id = api("POST", "/tasks/" + who.username + "/add.json", "number", number, "auth_token", who.token)
				.getAsJsonObject("usertask").get("id").getAsString();
		if (status.equals("done"))
			api("PUT", "/tasks/" + who.username + "/" + id + "/details.json", "status", "done", "date", "02.01.2016", "auth_token", who.token);
		return id;
	}

	/** Another client: who follows whom. */
	protected static void follow(Account who, Account whom) {
		api("POST", "/friendships/" + whom.username + "/follow.json", "auth_token", who.token, "username", whom.username);
	}

	/** Server state: does the user who follow the user whom? */
	protected static boolean follows(String who, String whom) {
		synchronized (server.store) {
			return server.store.isFollowing(server.store.userByName(who).id, server.store.userByName(whom).id);
		}
	}

	/** Runs the main looper and waits (up to 20 s) for the app's background work to make cond true. */
	protected static void waitFor(String what, Callable<Boolean> cond) {
		long end = System.currentTimeMillis() + 20000;
		try {
			while (true) {
				shadowOf(Looper.getMainLooper()).idle();
				if (Boolean.TRUE.equals(cond.call())) return;
				if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
				Thread.sleep(20);
			}
		} catch (RuntimeException | Error e) {
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Waits for the background tasks started so far: AsyncTask.execute runs them one after another. */
	protected static void backgroundTasksDone() {
		CountDownLatch done = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		waitFor("the background tasks", () -> done.await(10, TimeUnit.MILLISECONDS));
	}

	/** Lets the main looper's clock run on (the app's delayed posts: debounces, animations). */
	protected static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** The host's part: starts the activity that the app asked for last, with the app's Intent. */
	protected static <T extends Activity> T startNext(Class<T> expected) {
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (next == null || next.getComponent() == null || !next.getComponent().getClassName().equals(expected.getName())) {
			fail("expected the app to start " + expected.getSimpleName() + " but it started " + next);
		}
		return Robolectric.buildActivity(expected, next).setup().get();
	}

	/**
	 * Waits for the app's background work to ask for an activity of this class (the next one it
	 * asked for, so that an older request left unstarted fails the test instead of passing the wait).
	 */
	protected static void waitForStart(Class<? extends Activity> expected) {
		waitFor("the app to start " + expected.getSimpleName(), () -> {
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
			return next != null && next.getComponent() != null && next.getComponent().getClassName().equals(expected.getName());
		});
	}

	/** Android starts the manifest's launcher, the tab host; its first frames let the pager make its tabs. */
	protected static ActivityController<ActivityTabHostMaterial> launch() {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		ActivityController<ActivityTabHostMaterial> host = Robolectric.buildActivity(ActivityTabHostMaterial.class, intent).setup();
		idleFor(100);
		return host;
	}

	/** The launcher with nobody logged in opens the login screen. */
	protected static ActivityInicial landing() {
		launch();
		return startNext(ActivityInicial.class);
	}

	/** A tap on a user (a photo, a name, an @mention) opens their profile with this Intent. */
	protected static TabPerfilMaterial openProfile(Account a) {
		Intent tap = new Intent(RuntimeEnvironment.getApplication(), TabPerfilMaterial.class).putExtra("username", a.username);
		return Robolectric.buildActivity(TabPerfilMaterial.class, tap).setup().get();
	}

	/** The list of a pager's page: the fragment of that class (and, if given, with that "followers" argument). */
	protected static ListView page(FragmentActivity a, Class<?> fragment, String followers) {
		for (Fragment f : a.getSupportFragmentManager().getFragments())
			if (fragment.isInstance(f) && f.getView() != null
					&& (followers == null || followers.equals(f.getArguments().getString("followers"))))
				return (ListView) f.getView().findViewById(R.id.listMarket);
		throw new AssertionError("no page " + fragment.getSimpleName());
	}

	/** The wish's detail once it shows the wish and who wants / did it. */
	protected static ActivityDetailTaskMaterial loaded(ActivityDetailTaskMaterial d) {
		waitFor("the detail and who wants / did it", () -> d.item != null && !shown(d, R.id.pgr_todo) && !shown(d, R.id.pgr_done));
		return d;
	}

	// ---- the user's part: taps and typing --------------------------------------------------------

	protected static void click(Activity a, int id) {
		assertTrue(a.findViewById(id).performClick());
	}

	protected static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Press, keep the finger down for ms, lift: the touch events a phone sends (an incentive's button). */
	protected static void hold(View v, long ms) {
		touch(v, MotionEvent.ACTION_DOWN);
		idleFor(ms);
		touch(v, MotionEvent.ACTION_UP);
		idleFor(2000); // the "+" flies to the button, then the value is sent
	}

	private static void touch(View v, int action) {
		long now = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(now, now, action, v.getWidth() / 2f, v.getHeight() / 2f, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/** Taps the shown view under root that shows this text. */
	protected static void clickText(View root, String text) {
		View v = find(root, x -> x instanceof TextView && x.isShown() && text.equals(((TextView) x).getText().toString()));
		assertNotNull("no " + text + " in " + visibleTexts(root), v);
		assertTrue(v.performClick());
	}

	/** Taps the link (a clickable span: an @mention, the terms) with this text in a text view. */
	protected static void tapLink(TextView tv, String link) {
		Spanned text = (Spanned) tv.getText();
		for (ClickableSpan span : text.getSpans(0, text.length(), ClickableSpan.class)) {
			if (text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString().equals(link)) {
				span.onClick(tv);
				return;
			}
		}
		fail("no link " + link + " in " + text);
	}

	/** Taps the item with this title in the popup menu shown last. */
	protected static void choose(String title) {
		shadowOf(Looper.getMainLooper()).idle();
		ListView menu = null;
		for (View w : windows()) if (w.getClass().getName().contains("PopupDecorView")) menu = (ListView) find(w, ListView.class::isInstance);
		assertNotNull("no popup menu shown", menu);
		for (int i = 0; i < menu.getChildCount(); i++) {
			if (visibleTexts(menu.getChildAt(i)).trim().equals(title)) {
				menu.performItemClick(menu.getChildAt(i), i, menu.getItemIdAtPosition(i));
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		fail("no item " + title + " in the popup");
	}

	/** The user opens the action bar's overflow menu and taps the item with this title. */
	protected static void chooseInMenu(Activity a, int title) {
		idleFor(100);
		View overflow = find(a.findViewById(R.id.app_bar), x -> x.getClass().getName().contains("OverflowMenuButton"));
		assertNotNull("no overflow button in the action bar", overflow);
		assertTrue(overflow.performClick());
		idleFor(100);
		choose(a.getString(title));
		idleFor(100);
	}

	@SuppressWarnings("unchecked")
	private static List<View> windows() {
		try {
			Class<?> global = Class.forName("android.view.WindowManagerGlobal");
			Field views = global.getDeclaredField("mViews");
			views.setAccessible(true);
			return (List<View>) views.get(global.getMethod("getInstance").invoke(null));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	// ---- the device's part: photos --------------------------------------------------------------

	/** A PNG as the phone's camera or gallery holds it. */
	protected static byte[] png(int w, int h) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", out);
		return out.toByteArray();
	}

	/** The host's part for the crop screen the app asked for: open it, press Save, hand back its result. */
	protected static void crop(Activity screen) {
		IntentForResult req = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(AdjustmentPhotoEditionMaterial.class.getName(), req.intent.getComponent().getClassName());
		AdjustmentPhotoEditionMaterial crop = Robolectric.buildActivity(AdjustmentPhotoEditionMaterial.class, req.intent).setup().get();
		// Picasso hands over its decoded images in 200 ms batches.
		waitFor("the photo to crop", () -> {
			idleFor(300);
			return crop.findViewById(R.id.btnSave).isEnabled();
		});
		crop.findViewById(R.id.btnSave).performClick();
		assertTrue(crop.isFinishing());
		shadowOf(screen).receiveResult(req.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
	}

	// ---- reading the screen ----------------------------------------------------------------------

	protected static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	protected static boolean shown(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** Does the screen show this text (a message, a label)? */
	protected static boolean shows(Activity a, int text) {
		return visibleTexts(a).contains(a.getString(text));
	}

	/** The first view of v's tree that is what the test looks for, or null. */
	protected static View find(View v, Predicate<View> what) {
		if (what.test(v)) return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = find(((ViewGroup) v).getChildAt(i), what);
			if (found != null) return found;
		}
		return null;
	}

	/** The texts a screen shows, one per line. */
	public static String visibleTexts(Activity a) {
		return visibleTexts(a.getWindow().getDecorView());
	}

	/** The texts a view tree shows (visible TextViews, buttons and fields), one per line. */
	public static String visibleTexts(View v) {
		StringBuilder sb = new StringBuilder();
		collect(v, sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			if (t != null && t.toString().trim().length() > 0) sb.append(t.toString().trim()).append('\n');
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), sb);
		}
	}
}
