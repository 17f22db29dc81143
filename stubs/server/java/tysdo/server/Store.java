/*
 * Replacement for the Tysdo app's REST server (the real server can't be had), written from the
 * app's code (what its callers send and read). Not part of the app.
 *
 * Store: everything the server keeps in memory, as plain public collections, so a test can check
 * the server's side of what it did. Lock the store (synchronized (server.store) { ... }) while reading:
 * request handlers change it under the same lock.
 */
package tysdo.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Store {

	// ---- model ------------------------------------------------------------------------------

	public static class User {
		public int id;
		public String username = "", email = "", password; // password null: Facebook-only account
		public String name = "", lastname = "", birthday = "", gender = "", language = "pt", location = "";
		public String facebookId; // set by the Facebook sign-up
		public Integer photoId;   // uploaded profile photo (users/photo.json), null = placeholder
	}

	public static class Category {
		public String keyname, title = "", description = "", colour = "888888";
		public boolean isPublic = true;
	}

	public static class Brand {
		public String id, name = "", colour = "888888";
		public boolean oficial;
	}

	public static class Marketplace {
		public String id, keyname, name = "", code = "", unblockUrl = "";
		public String openColour = "2e7d32", closeColour = "616161";
		public boolean locked; // locked until a user sends the right code (unlocks are per user)
	}

	public static class Task {
		public int id, number;
		public String title = "", description = "", descHtml = "", difficulty = "0", duration = "0", location = "";
		public List<String> categories = new ArrayList<String>(); // category keynames
		public String marketplace; // keyname or null
		public String brand;       // brand id or null
		public String art;         // catalogue art colour (hex) or null
		public boolean usercreated;
	}

	/** A user's copy of a task ("wish"). */
	public static class UserTask {
		public int id, userId, taskId;
		public String status = "todo", date = "", text = "", location = "";
		public boolean isPrivate;
		public long created, modified, statusChanged;
		public List<Integer> photoIds = new ArrayList<Integer>();
	}

	public static class Follow {
		public int followerId, followingId;
	}

	public static class Like {
		public int userId, usertaskId;
		public long created;
	}

	public static class Comment {
		public int id, usertaskId, userId;
		public String text = "";
		public long created;
	}

	public static class Incentive {
		public int userId, usertaskId, value;
		public long created;
	}

	public static class Photo {
		public int id;
		public Integer usertaskId; // null for a profile photo
		public String contentType = "image/jpeg";
		public byte[] data;
	}

	public static class Invite {
		public int userId;
		public String email = "", name = "";
	}

	public static class DeviceToken {
		public int userId;
		public String domain = "", token = "";
	}

	public static class Unlock {
		public int userId;
		public String marketplace;
	}

	/** type: like, comment, mention, follow, incentive. */
	public static class Notification {
		public int id, recipientId, actorId;
		public String type;
		public Integer usertaskId; // null for follow
		public int points;
		public long created;
	}

	// ---- state ------------------------------------------------------------------------------

	public final Map<Integer, User> users = new LinkedHashMap<Integer, User>();
	/** auth_token -> user id */
	public final Map<String, Integer> tokens = new LinkedHashMap<String, Integer>();
	/** Facebook access token -> user id (learnt at Facebook sign-up and from facebook_token params) */
	public final Map<String, Integer> facebookTokens = new LinkedHashMap<String, Integer>();
	/** Facebook tokens that failed users/validate.json, waiting for the Facebook sign-up that follows */
	public final List<String> pendingFacebookTokens = new ArrayList<String>();
	public final Map<String, Category> categories = new LinkedHashMap<String, Category>();
	public final Map<String, Brand> brands = new LinkedHashMap<String, Brand>();
	public final Map<String, Marketplace> marketplaces = new LinkedHashMap<String, Marketplace>();
	public final Map<Integer, Task> tasks = new LinkedHashMap<Integer, Task>();
	public final Map<Integer, UserTask> usertasks = new LinkedHashMap<Integer, UserTask>();
	public final List<Follow> follows = new ArrayList<Follow>();
	public final List<Like> likes = new ArrayList<Like>();
	public final List<Comment> comments = new ArrayList<Comment>();
	public final List<Incentive> incentives = new ArrayList<Incentive>();
	public final Map<Integer, Photo> photos = new LinkedHashMap<Integer, Photo>();
	public final List<Invite> invites = new ArrayList<Invite>();
	public final List<DeviceToken> deviceTokens = new ArrayList<DeviceToken>();
	public final List<Unlock> unlocks = new ArrayList<Unlock>();
	public final List<Notification> notifications = new ArrayList<Notification>();

	int nextUserId = 1, nextTaskId = 1, nextUsertaskId = 10001, nextCommentId = 1, nextPhotoId = 1, nextNotificationId = 1;

	// ---- look-ups and counts ------------------------------------------------------------------

	public User userByName(String username) {
		if (username == null || username.isEmpty()) return null;
		for (User u : users.values()) if (u.username.equalsIgnoreCase(username)) return u;
		return null;
	}

	public User userByEmail(String email) {
		if (email == null || email.isEmpty()) return null;
		for (User u : users.values()) if (u.email.equalsIgnoreCase(email)) return u;
		return null;
	}

	public User userByToken(String token) {
		Integer id = token == null ? null : tokens.get(token);
		return id == null ? null : users.get(id);
	}

	public UserTask usertaskOf(int userId, int taskId) {
		for (UserTask ut : usertasks.values()) if (ut.userId == userId && ut.taskId == taskId) return ut;
		return null;
	}

	public boolean isFollowing(int followerId, int followingId) {
		for (Follow f : follows) if (f.followerId == followerId && f.followingId == followingId) return true;
		return false;
	}

	public int followerCount(int userId) {
		int n = 0;
		for (Follow f : follows) if (f.followingId == userId) n++;
		return n;
	}

	public int followingCount(int userId) {
		int n = 0;
		for (Follow f : follows) if (f.followerId == userId) n++;
		return n;
	}

	public int usertaskCount(int userId, String status) {
		int n = 0;
		for (UserTask ut : usertasks.values()) if (ut.userId == userId && ut.status.equals(status)) n++;
		return n;
	}

	public boolean isUnlocked(User viewer, Marketplace m) {
		if (!m.locked) return true;
		if (viewer == null) return false;
		for (Unlock u : unlocks) if (u.userId == viewer.id && u.marketplace.equals(m.keyname)) return true;
		return false;
	}

	/** Experience points since a moment: incentive points received + 10 per wish marked done. */
	public int xp(int userId, long since) {
		int xp = 0;
		for (Incentive i : incentives) {
			UserTask ut = usertasks.get(i.usertaskId);
			if (ut != null && ut.userId == userId && i.created >= since) xp += i.value;
		}
		for (UserTask ut : usertasks.values())
			if (ut.userId == userId && ut.status.equals("done") && ut.statusChanged >= since) xp += 10;
		return xp;
	}

	private static final long DAY = 24L * 3600 * 1000;

	public int xpWeek(int userId) {
		return xp(userId, System.currentTimeMillis() - 7 * DAY);
	}

	public int xpMonth(int userId) {
		return xp(userId, System.currentTimeMillis() - 30 * DAY);
	}

	// ---- catalogue (read-only data the app only lists) ------------------------------------------

	/** Finds the catalogue: system property tysdo.server.catalog, stubs/server/catalog.json, or beside the classes. */
	static File findCatalog() {
		String prop = System.getProperty("tysdo.server.catalog");
		if (prop != null && new File(prop).isFile()) return new File(prop);
		File f = new File("stubs/server/catalog.json");
		if (f.isFile()) return f;
		try {
			File dir = new File(Store.class.getProtectionDomain().getCodeSource().getLocation().toURI());
			for (int i = 0; i < 5 && dir != null; i++, dir = dir.getParentFile()) {
				f = new File(dir, "stubs/server/catalog.json");
				if (f.isFile()) return f;
				f = new File(dir, "catalog.json");
				if (f.isFile()) return f;
			}
		} catch (Exception e) {
			// no code source: fall through
		}
		throw new IllegalStateException("catalog.json not found (set -Dtysdo.server.catalog=<path>)");
	}

	void loadCatalog(File file) throws IOException {
		JsonObject root;
		Reader in = new InputStreamReader(Files.newInputStream(file.toPath()), StandardCharsets.UTF_8);
		try {
			root = JsonParser.parseReader(in).getAsJsonObject();
		} finally {
			in.close();
		}
		for (JsonElement e : arr(root, "categories")) {
			JsonObject o = e.getAsJsonObject();
			Category c = new Category();
			c.keyname = s(o, "keyname", "");
			c.title = s(o, "title", c.keyname);
			c.description = s(o, "description", "");
			c.colour = s(o, "colour", c.colour);
			c.isPublic = !o.has("public") || o.get("public").getAsBoolean();
			categories.put(c.keyname, c);
		}
		for (JsonElement e : arr(root, "brands")) {
			JsonObject o = e.getAsJsonObject();
			Brand b = new Brand();
			b.id = s(o, "id", "");
			b.name = s(o, "name", "");
			b.colour = s(o, "colour", b.colour);
			b.oficial = o.has("oficial") && o.get("oficial").getAsBoolean();
			brands.put(b.id, b);
		}
		for (JsonElement e : arr(root, "marketplaces")) {
			JsonObject o = e.getAsJsonObject();
			Marketplace m = new Marketplace();
			m.id = s(o, "id", "");
			m.keyname = s(o, "keyname", "");
			m.name = s(o, "name", m.keyname);
			m.locked = o.has("locked") && o.get("locked").getAsBoolean();
			m.code = s(o, "code", "");
			m.unblockUrl = s(o, "unblock_url", "");
			m.openColour = s(o, "open_colour", m.openColour);
			m.closeColour = s(o, "close_colour", m.closeColour);
			marketplaces.put(m.keyname, m);
		}
		for (JsonElement e : arr(root, "tasks")) {
			JsonObject o = e.getAsJsonObject();
			Task t = new Task();
			t.id = o.has("id") ? o.get("id").getAsInt() : nextTaskId;
			t.number = t.id;
			t.title = s(o, "title", "");
			t.description = s(o, "description", "");
			t.descHtml = s(o, "desc_html", t.description);
			t.difficulty = s(o, "difficulty", "0");
			t.duration = s(o, "duration", "0");
			t.location = s(o, "location", "");
			for (JsonElement c : arr(o, "categories")) t.categories.add(c.getAsString());
			t.marketplace = s(o, "marketplace", null);
			t.brand = s(o, "brand", null);
			t.art = s(o, "art", null);
			tasks.put(t.id, t);
			nextTaskId = Math.max(nextTaskId, t.id + 1);
		}
	}

	private static JsonArray arr(JsonObject o, String key) {
		return o.has(key) && o.get(key).isJsonArray() ? o.getAsJsonArray(key) : new JsonArray();
	}

	private static String s(JsonObject o, String key, String def) {
		return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : def;
	}
}
