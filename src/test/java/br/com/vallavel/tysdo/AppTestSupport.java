package br.com.vallavel.tysdo;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import br.com.vallavel.tysdo.app.TysdoApplication;
import br.com.vallavel.tysdo.fragments.TabMarketplaces;
import br.com.vallavel.tysdo.fragments.TabMuralModificado;
import br.com.vallavel.tysdo.fragments.TabPerfilUser;
import tysdo.server.TysdoServer;

/**
 * What the job tests share: the replacement server (one per sandbox, started before any app class
 * reads ConstantsTysdo.URL), waiting for the app's background work, accounts made through the
 * server's API as another client would, and the host's part of starting screens.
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
	 * their fragment, view and page offset in static fields, which a new process starts without.
	 */
	@Before
	public void newProcess() throws Exception {
		TysdoApplication.madeTutorial = false;
		for (Class<?> page : new Class<?>[] {TabMuralModificado.class, TabMarketplaces.class, TabPerfilUser.class})
			for (String name : new String[] {"instance", "layout", "offset"})
				try {
					Field f = page.getDeclaredField(name);
					f.setAccessible(true);
					f.set(null, f.getType() == int.class ? (Object) 0 : null);
				} catch (NoSuchFieldException absent) {
				}
	}

	/** No Facebook account is left on the phone for the next test. */
	@After
	public void clearFacebookAccount() {
		for (String key : new String[] {"token", "id", "name", "first_name", "last_name", "email", "gender", "location"})
			System.clearProperty("simplefb.account." + key);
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
		String username = prefix + seq.incrementAndGet() + System.nanoTime() % 1000;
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
