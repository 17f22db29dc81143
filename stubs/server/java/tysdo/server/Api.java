/*
 * Replacement for the Tysdo app's REST server (the real server can't be had), written from the
 * app's code (what its callers send and read). Not part of the app.
 *
 * Api: the 46 method+path endpoints under /api/v0.1 and the image search. Every answer is computed
 * from the Store; keys the app reads are always present. Codes are those the app's callers check.
 */
package tysdo.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import tysdo.server.Store.Category;
import tysdo.server.Store.Comment;
import tysdo.server.Store.Follow;
import tysdo.server.Store.Incentive;
import tysdo.server.Store.Like;
import tysdo.server.Store.Marketplace;
import tysdo.server.Store.Notification;
import tysdo.server.Store.Photo;
import tysdo.server.Store.Task;
import tysdo.server.Store.User;
import tysdo.server.Store.UserTask;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.function.ToLongFunction;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Api {

	/** One request: decoded path segments after /api/v0.1, query + body params, uploaded parts. */
	static final class Req {
		String method = "GET";
		final List<String> segs = new ArrayList<String>();
		final Map<String, String> params = new LinkedHashMap<String, String>();
		final Map<String, Part> parts = new LinkedHashMap<String, Part>();
		final Map<String, String> headers = new HashMap<String, String>(); // lower-case names
		final List<String> args = new ArrayList<String>(); // the '*' segments of the matched route
		int status = 200;
	}

	static final class Part {
		String name, filename, contentType;
		byte[] data;
	}

	/** An answer given early (an error code) by the look-ups signedIn, ownUsertask, shownUsertask. */
	private static final class Answer extends RuntimeException {
		final Map<String, Object> body;

		Answer(Map<String, Object> body) {
			super(null, null, false, false);
			this.body = body;
		}
	}

	private static final String[] PIC_SIZES = {"normal", "small", "thumb", "mini"};
	private static final String[] IMG_SIZES = {"mini", "thumb", "small", "normal", "image"};
	private static final String[] AVATAR_COLOURS = {"90a4ae", "f06292", "4db6ac", "ffb74d", "9575cd", "aed581"};

	private final Store s;
	private final String root;
	private final SecureRandom random = new SecureRandom();
	private long lastTime;

	Api(Store store, String root) {
		this.s = store;
		this.root = root;
	}

	Object handle(Req r) {
		synchronized (s) {
			try {
				return route(r);
			} catch (Answer a) {
				return a.body;
			}
		}
	}

	private Object route(Req r) {
		String m = r.method;
		if (is(r, "users", "login.json")) return login(r);
		if (is(r, "users", "register.json")) return register(r);
		if (is(r, "users", "validate.json")) return validate(r);
		if (is(r, "users", "forgot.json")) return forgot(r);
		if (is(r, "users", "profile.json")) return m.equals("PUT") ? saveProfile(r) : profile(r);
		if (is(r, "users", "search.json")) return searchUsers(r);
		if (is(r, "users", "recommended.json")) return recommended(r);
		if (is(r, "users", "feed.json")) return feed(r);
		if (is(r, "users", "photo.json")) return userPhoto(r);
		if (is(r, "users", "*", "info.json")) return info(r);
		if (is(r, "users", "*", "ranking.json")) return ranking(r);
		if (is(r, "tasks", "search.json")) return searchTasks(r);
		if (is(r, "tasks", "best.json")) return best(r);
		if (is(r, "tasks", "sample.json")) return sample(r);
		if (is(r, "tasks", "users.json")) return usersByTask(r);
		if (is(r, "tasks", "all.json")) return allTasks(r);
		if (is(r, "tasks", "*", "add.json")) return addTask(r);
		if (is(r, "tasks", "*", "search.json")) return userList(r);
		if (is(r, "tasks", "*", "*", "details.json"))
			return m.equals("PUT") ? editUsertask(r) : m.equals("DELETE") ? deleteUsertask(r) : detail(r);
		if (is(r, "tasks", "*", "*", "likes.json")) return m.equals("GET") ? likeList(r) : like(r, m.equals("DELETE"));
		if (is(r, "usertasks", "create.json")) return create(r);
		if (is(r, "comments", "*", "list.json")) return commentList(r);
		if (is(r, "comments", "*", "add.json")) return addComment(r);
		if (is(r, "comments", "*", "*", "details.json")) return deleteComment(r);
		if (is(r, "friendships", "contacts.json")) return contacts(r);
		if (is(r, "friendships", "invite.json")) return invite(r);
		if (is(r, "friendships", "*", "follow.json")) return follow(r, m.equals("DELETE"));
		if (is(r, "friendships", "*", "followers.json")) return followList(r, true);
		if (is(r, "friendships", "*", "followings.json")) return followList(r, false);
		if (is(r, "friendships", "*", "facebook_friends.json")) return facebookFriends(r, false);
		if (is(r, "friendships", "*", "facebook_follow_all.json")) return facebookFriends(r, true);
		// an empty {username} (no username in the session after a Facebook sign-in): the client's "//" comes as one "/"
		if (is(r, "friendships", "facebook_friends.json")) return facebookFriends(r, false);
		if (is(r, "friendships", "facebook_follow_all.json")) return facebookFriends(r, true);
		if (is(r, "tasks", "add.json")) return addTask(r);
		if (is(r, "incentives", "*", "details.json")) return m.equals("DELETE") ? unincentive(r) : incentive(r);
		if (is(r, "incentives", "*", "list.json")) return incentiveList(r);
		if (is(r, "marketplaces", "list.json")) return marketplaces(r);
		if (is(r, "marketplaces", "*", "unblock.json")) return unblock(r);
		if (is(r, "categories", "list.json")) return categoryList();
		if (is(r, "notifications", "history.json")) return history(r);
		if (is(r, "notifications", "push.json")) return push(r);
		if (is(r, "photos", "*", "add.json")) return usertaskPhoto(r);
		r.status = 404;
		return code(0, "Unknown endpoint.");
	}

	private static boolean is(Req r, String... pattern) {
		List<String> segs = r.segs;
		int n = segs.size();
		if (n > 0 && segs.get(n - 1).isEmpty() && n == pattern.length + 1) n--; // trailing slash
		if (n != pattern.length) return false;
		List<String> args = new ArrayList<String>();
		for (int i = 0; i < n; i++) {
			if (pattern[i].equals("*")) args.add(segs.get(i).trim());
			else if (!pattern[i].equals(segs.get(i))) return false;
		}
		r.args.clear();
		r.args.addAll(args);
		return true;
	}

	// ---- users --------------------------------------------------------------------------------

	private Object login(Req r) {
		String login = null, password = null;
		String auth = r.headers.get("authorization");
		if (auth != null && auth.regionMatches(true, 0, "Basic ", 0, 6)) {
			String pair;
			try {
				pair = new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8);
			} catch (IllegalArgumentException e) {
				pair = "";
			}
			int colon = pair.indexOf(':');
			login = colon < 0 ? pair : pair.substring(0, colon);
			password = colon < 0 ? "" : pair.substring(colon + 1);
		} else {
			login = str(r, "username");
			password = r.params.get("password");
		}
		login = login.trim();
		if (login.isEmpty() || login.equals("null")) return code(2000, "Enter your username or e-mail.");
		User u = s.userByName(login);
		if (u == null) u = s.userByEmail(login);
		if (u == null) return code(2005, "User not found.");
		if (u.password == null || !u.password.equals(password)) return code(2003, "Wrong password.");
		return session(u, 1001, "Welcome back!");
	}

	private Object register(Req r) {
		String email = str(r, "email");
		boolean facebook = str(r, "auto_register").equals("1") || str(r, "network").equalsIgnoreCase("facebook");
		if (facebook) {
			String facebookId = str(r, "facebook_id");
			if (facebookId.isEmpty()) return code(0, "Facebook account missing.");
			for (User u : s.users.values()) {
				if (facebookId.equals(u.facebookId)) {
					bindPendingFacebookToken(u);
					return session(u, 3001, "Welcome back!");
				}
			}
			if (s.userByEmail(email) != null) return code(2013, "This e-mail is already registered.");
			User u = newUser(r);
			u.facebookId = facebookId;
			u.email = email;
			u.name = str(r, "name");
			u.lastname = str(r, "lastname");
			u.gender = str(r, "gender");
			u.location = str(r, "location");
			String base = email.contains("@") ? email.substring(0, email.indexOf('@')) : (u.name + u.lastname);
			base = base.replaceAll("[^A-Za-z0-9_.]", "");
			if (base.length() < 3) base = "user" + base;
			if (base.length() > 16) base = base.substring(0, 16);
			String username = base;
			for (int i = 2; s.userByName(username) != null; i++) username = base + i;
			u.username = username;
			bindPendingFacebookToken(u);
			return session(u, 1003, "Account created.");
		}
		String username = str(r, "username");
		String password = r.params.get("password") == null ? "" : r.params.get("password");
		if (username.isEmpty()) return code(2004, "Enter a username.");
		if (!username.matches("[A-Za-z0-9_.]+")) return code(2006, "Use only letters, digits, '_' and '.' in the username.");
		if (username.length() < 3 || username.length() > 20) return code(2007, "The username must have 3 to 20 characters.");
		if (password.isEmpty()) return code(2009, "Enter a password.");
		if (password.length() < 4) return code(2010, "The password must have at least 4 characters.");
		if (email.isEmpty()) return code(2012, "Enter your e-mail.");
		if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return code(2014, "This e-mail is not valid.");
		User byName = s.userByName(username), byEmail = s.userByEmail(email);
		if (byName != null && byName == byEmail && password.equals(byName.password))
			return session(byName, 3001, "You already have an account: welcome back!");
		if (byName != null) return code(2008, "This username is taken.");
		if (byEmail != null) return code(2013, "This e-mail is already registered.");
		User u = newUser(r);
		u.username = username;
		u.password = password;
		u.email = email;
		return session(u, 1003, "Account created.");
	}

	private User newUser(Req r) {
		User u = new User();
		u.id = s.nextUserId++;
		String lang = r.headers.get("accept-language");
		if (lang != null && lang.trim().length() >= 2) u.language = lang.trim().substring(0, 2).toLowerCase(Locale.ROOT);
		s.users.put(u.id, u);
		return u;
	}

	/** The Facebook token that just failed users/validate.json belongs to the account signing up now. */
	private void bindPendingFacebookToken(User u) {
		if (!s.pendingFacebookTokens.isEmpty())
			s.facebookTokens.put(s.pendingFacebookTokens.remove(s.pendingFacebookTokens.size() - 1), u.id);
	}

	private Object validate(Req r) {
		String token = str(r, "auth_token");
		if (token.isEmpty()) return code(2015, "No Facebook session.");
		Integer id = s.facebookTokens.get(token);
		if (id != null && s.users.containsKey(id)) return session(s.users.get(id), 1001, "Welcome back!");
		s.pendingFacebookTokens.remove(token);
		s.pendingFacebookTokens.add(token);
		if (s.pendingFacebookTokens.size() > 20) s.pendingFacebookTokens.remove(0);
		return code(2015, "Unknown Facebook account: sign up.");
	}

	private Map<String, Object> session(User u, int code, String message) {
		byte[] b = new byte[16];
		random.nextBytes(b);
		StringBuilder token = new StringBuilder();
		for (byte x : b) token.append(String.format("%02x", x & 0xff));
		s.tokens.put(token.toString(), u.id);
		Map<String, Object> m = code(code, message);
		m.put("auth_token", token.toString());
		m.put("user", user(u, true));
		return m;
	}

	private Object forgot(Req r) {
		String login = str(r, "username");
		if (login.isEmpty()) login = str(r, "email");
		if (login.isEmpty()) return code(2000, "Enter your username or e-mail.");
		User u = s.userByName(login);
		if (u == null) u = s.userByEmail(login);
		if (u == null) return code(2005, "User not found.");
		if (u.email.isEmpty()) return code(3000, "This account has no e-mail.");
		return code(1004, "We sent you an e-mail to choose a new password.");
	}

	private Object profile(Req r) {
		User me = signedIn(r);
		return userItem(me, me, true);
	}

	private Object saveProfile(Req r) {
		User me = signedIn(r);
		if (r.params.containsKey("email") && !str(r, "email").isEmpty()) {
			User other = s.userByEmail(str(r, "email"));
			if (other != null && other != me) return code(2013, "This e-mail is already registered.");
			me.email = str(r, "email");
		}
		if (r.params.containsKey("name")) me.name = str(r, "name");
		if (r.params.containsKey("lastname")) me.lastname = str(r, "lastname");
		if (r.params.containsKey("gender")) me.gender = str(r, "gender");
		if (r.params.containsKey("language") && !str(r, "language").isEmpty()) me.language = str(r, "language");
		if (r.params.containsKey("location")) me.location = str(r, "location");
		if (r.params.containsKey("birthday")) {
			String b = str(r, "birthday");
			me.birthday = date(b) != null ? date(b) : b;
		}
		Map<String, Object> m = code(1006, "Profile saved.");
		m.put("user", user(me, true));
		return m;
	}

	private Object info(Req r) {
		User target = s.userByName(r.args.get(0));
		if (target == null) {
			r.status = 404;
			return code(2005, "User not found.");
		}
		if (badToken(r)) return notLogged();
		User viewer = me(r);
		return userItem(viewer, target, viewer == target);
	}

	private Object searchUsers(Req r) {
		User me = signedIn(r);
		String q = fold(str(r, "query"));
		List<User> found = new ArrayList<User>();
		for (User u : s.users.values()) {
			String text = fold(u.username + " " + u.name + " " + u.lastname + " " + u.name + u.lastname);
			if (q.isEmpty() || text.contains(q)) found.add(u);
		}
		Collections.sort(found, (a, b) -> a.username.compareToIgnoreCase(b.username));
		return userItems(me, page(r, found, 20));
	}

	private Object recommended(Req r) {
		final User me = signedIn(r);
		List<User> found = new ArrayList<User>();
		for (User u : s.users.values()) if (u != me && !s.isFollowing(me.id, u.id)) found.add(u);
		Collections.sort(found, (a, b) -> {
			int ta = s.usertaskCount(a.id, "todo") + s.usertaskCount(a.id, "done");
			int tb = s.usertaskCount(b.id, "todo") + s.usertaskCount(b.id, "done");
			if (ta != tb) return tb - ta;
			if (s.followerCount(a.id) != s.followerCount(b.id)) return s.followerCount(b.id) - s.followerCount(a.id);
			return a.id - b.id;
		});
		return userItems(me, found.subList(0, Math.min(20, found.size())));
	}

	/** {"following": the viewer follows u, "user": U}; the e-mail only when withEmail. */
	private Map<String, Object> userItem(User viewer, User u, boolean withEmail) {
		Map<String, Object> m = map();
		m.put("following", viewer != null && s.isFollowing(viewer.id, u.id));
		m.put("user", user(u, withEmail));
		return m;
	}

	private Object userItems(User viewer, List<User> users) {
		List<Object> items = new ArrayList<Object>();
		for (User u : users) items.add(userItem(viewer, u, false));
		return items(items);
	}

	private Object feed(Req r) {
		User me = signedIn(r);
		boolean wall = str(r, "followers").equals("1");
		List<UserTask> found = new ArrayList<UserTask>();
		for (UserTask ut : s.usertasks.values()) {
			if (!visible(ut, me)) continue;
			if (wall && ut.userId != me.id && !s.isFollowing(me.id, ut.userId)) continue;
			found.add(ut);
		}
		return usertaskItems(r, found, me);
	}

	private Object ranking(Req r) {
		User me = signedIn(r);
		User target = s.userByName(r.args.get(0));
		if (target == null) target = me;
		List<User> pool = new ArrayList<User>();
		boolean amongFollowings = str(r, "followers").equals("1");
		for (User u : s.users.values())
			if (!amongFollowings || u == target || s.isFollowing(target.id, u.id)) pool.add(u);
		boolean month = str(r, "period").equalsIgnoreCase("month");
		final Map<Integer, Integer> xp = new HashMap<Integer, Integer>();
		for (User u : pool) xp.put(u.id, month ? s.xpMonth(u.id) : s.xpWeek(u.id));
		Collections.sort(pool, (a, b) -> {
			int d = xp.get(b.id) - xp.get(a.id);
			return d != 0 ? d : a.id - b.id;
		});
		int offset = Math.max(0, intOr(str(r, "offset"), 0));
		List<Object> items = new ArrayList<Object>();
		List<User> shown = page(r, pool, 20);
		for (int i = 0; i < shown.size(); i++) {
			Map<String, Object> item = map();
			item.put("rank", String.valueOf(offset + i + 1));
			item.put("user", user(shown.get(i), false));
			items.add(item);
		}
		Map<String, Object> m = map();
		m.put("rank", String.valueOf(pool.indexOf(target) + 1));
		m.put("period", month ? "month" : "week");
		m.put("user", user(target, false));
		m.put("items", items);
		return m;
	}

	private Object userPhoto(Req r) {
		User me = signedIn(r);
		Photo p = savePhoto(r, null);
		if (p == null) return code(0, "No image received.");
		me.photoId = p.id;
		Map<String, Object> m = code(1019, "Photo saved.");
		m.put("user", user(me, true));
		return m;
	}

	private Photo savePhoto(Req r, Integer usertaskId) {
		Part part = r.parts.get("imagedata");
		if (part == null || part.data == null || part.data.length == 0) return null;
		Photo p = new Photo();
		p.id = s.nextPhotoId++;
		p.usertaskId = usertaskId;
		p.data = part.data;
		byte[] d = p.data;
		if (part.contentType != null && part.contentType.startsWith("image/")) p.contentType = part.contentType;
		else if (d.length > 3 && (d[0] & 0xff) == 0x89 && d[1] == 'P') p.contentType = "image/png";
		else if (d.length > 3 && d[0] == 'G' && d[1] == 'I' && d[2] == 'F') p.contentType = "image/gif";
		else if (d.length > 11 && d[8] == 'W' && d[9] == 'E' && d[10] == 'B') p.contentType = "image/webp";
		else p.contentType = "image/jpeg";
		s.photos.put(p.id, p);
		return p;
	}

	// ---- catalogue tasks ---------------------------------------------------------------------------

	/** Catalogue tasks outside locked stores, and wishes users wrote that have a public copy. */
	private boolean listable(Task t, User viewer) {
		if (t.marketplace != null) {
			Marketplace m = s.marketplaces.get(t.marketplace);
			if (m != null && !s.isUnlocked(viewer, m)) return false;
		}
		if (!t.usercreated) return true;
		for (UserTask ut : s.usertasks.values()) if (ut.taskId == t.id && !ut.isPrivate) return true;
		return false;
	}

	private Object searchTasks(Req r) {
		User me = signedIn(r);
		return taskItems(r, me, str(r, "marketplace").toLowerCase(Locale.ROOT), str(r, "query"));
	}

	private Object allTasks(Req r) {
		if (badToken(r)) return notLogged();
		return taskItems(r, me(r), "", "");
	}

	/** {"count", "items":[TASK]}: the listable tasks of a store ("" = any) whose words match the query. */
	private Map<String, Object> taskItems(Req r, User viewer, String market, String q) {
		List<Task> found = new ArrayList<Task>();
		for (Task t : s.tasks.values()) {
			if (!listable(t, viewer)) continue;
			if (!market.isEmpty() && !market.equals(t.marketplace)) continue;
			if (!matches(q, t.title + " " + t.description)) continue;
			found.add(t);
		}
		List<Object> items = new ArrayList<Object>();
		for (Task t : page(r, found, 20)) items.add(task(t, viewer, true));
		Map<String, Object> m = map();
		m.put("count", found.size());
		m.put("items", items);
		return m;
	}

	private Object best(Req r) {
		User me = signedIn(r);
		List<Task> found = new ArrayList<Task>();
		for (Task t : s.tasks.values()) if (listable(t, me)) found.add(t);
		final Map<Integer, Integer> users = new HashMap<Integer, Integer>();
		for (Task t : found) users.put(t.id, 0);
		for (UserTask ut : s.usertasks.values()) if (users.containsKey(ut.taskId)) users.put(ut.taskId, users.get(ut.taskId) + 1);
		Collections.sort(found, (a, b) -> {
			int d = users.get(b.id) - users.get(a.id);
			return d != 0 ? d : a.id - b.id;
		});
		List<Object> items = new ArrayList<Object>();
		for (Task t : found.subList(0, Math.min(20, found.size()))) items.add(task(t, me, true));
		return items(items);
	}

	private Object sample(Req r) {
		User me = signedIn(r);
		List<UserTask> others = new ArrayList<UserTask>(), all = new ArrayList<UserTask>();
		for (UserTask ut : s.usertasks.values()) {
			if (!visible(ut, me)) continue;
			all.add(ut);
			if (ut.userId != me.id && !ut.isPrivate) others.add(ut);
		}
		newestFirst(others, ut -> ut.modified);
		newestFirst(all, ut -> ut.modified);
		List<Object> items = new ArrayList<Object>();
		if (!others.isEmpty()) items.add(ut(others.get(0), me));
		else if (!all.isEmpty()) items.add(ut(all.get(0), me));
		return items(items);
	}

	private Object usersByTask(Req r) {
		if (badToken(r)) return notLogged();
		User viewer = me(r);
		Integer id = num(str(r, "taskid"));
		Task t = id == null ? null : s.tasks.get(id);
		if (t == null && id != null && s.usertasks.containsKey(id)) t = s.tasks.get(s.usertasks.get(id).taskId);
		String status = str(r, "status");
		List<UserTask> found = new ArrayList<UserTask>();
		if (t != null)
			for (UserTask ut : s.usertasks.values())
				if (ut.taskId == t.id && !ut.isPrivate && (status.isEmpty() || ut.status.equals(status))) found.add(ut);
		newestFirst(found, ut -> ut.statusChanged);
		List<Object> tasks = new ArrayList<Object>();
		for (UserTask ut : page(r, found, 20)) tasks.add(withOwner(ut, viewer, false));
		Map<String, Object> m = map();
		m.put("count", found.size());
		m.put("tasks", tasks);
		return m;
	}

	// ---- usertasks ----------------------------------------------------------------------------

	private Object addTask(Req r) {
		User me = me(r); // {username} in the path is the session user, which may be empty: the token decides
		if (me == null) return notLogged();
		Integer number = num(str(r, "number")), taskid = num(str(r, "taskid"));
		if (number == null && taskid == null) return code(4001, "Invalid task.");
		Task t = number == null ? null : s.tasks.get(number); // number == id
		if (t == null && taskid != null) {
			t = s.tasks.get(taskid);
			if (t == null && s.usertasks.containsKey(taskid)) t = s.tasks.get(s.usertasks.get(taskid).taskId);
		}
		if (t == null) return code(4000, "This task does not exist.");
		UserTask mine = s.usertaskOf(me.id, t.id);
		if (mine != null) {
			Map<String, Object> m = code(4006, "This task is already on your list.");
			m.put("usertask", idStatus(mine));
			return m;
		}
		Map<String, Object> m = code(1007, "Added to your list.");
		m.put("usertask", idStatus(newUsertask(me, t)));
		return m;
	}

	/** A new "todo" copy of task t on the user's list. */
	private UserTask newUsertask(User me, Task t) {
		UserTask ut = new UserTask();
		ut.id = s.nextUsertaskId++;
		ut.userId = me.id;
		ut.taskId = t.id;
		ut.location = t.location;
		ut.created = ut.modified = ut.statusChanged = now();
		s.usertasks.put(ut.id, ut);
		return ut;
	}

	private Object create(Req r) {
		User me = signedIn(r);
		String title = str(r, "title");
		if (title.isEmpty()) return code(4002, "Write your wish.");
		String keyname = str(r, "category").isEmpty() ? "todays-wish" : str(r, "category");
		if (!s.categories.containsKey(keyname)) return code(0, "Unknown category.");
		Task t = new Task();
		t.id = t.number = s.nextTaskId++;
		t.title = title;
		t.description = str(r, "description");
		t.descHtml = html(t.description);
		t.difficulty = str(r, "difficulty").isEmpty() ? "0" : str(r, "difficulty");
		t.duration = str(r, "duration").matches("\\d+") ? str(r, "duration") : "0";
		t.location = str(r, "location");
		t.categories.add(keyname);
		t.usercreated = true;
		s.tasks.put(t.id, t);
		UserTask ut = newUsertask(me, t);
		ut.status = str(r, "status").equals("done") ? "done" : "todo";
		ut.isPrivate = flag(str(r, "private"));
		String date = date(str(r, "date"));
		ut.date = date == null ? "" : date;
		Map<String, Object> m = code(4009, "Wish created.");
		m.put("usertask", idStatus(ut));
		Map<String, Object> task = map();
		task.put("id", t.id);
		task.put("number", t.number);
		m.put("task", task);
		return m;
	}

	private Object userList(Req r) {
		User me = signedIn(r);
		String name = r.args.get(0);
		User target = name.isEmpty() ? me : s.userByName(name);
		String status = str(r, "status");
		String q = str(r, "query");
		List<UserTask> found = new ArrayList<UserTask>();
		if (target != null) {
			for (UserTask ut : s.usertasks.values()) {
				if (ut.userId != target.id || !visible(ut, me)) continue;
				if (!status.isEmpty() && !ut.status.equals(status)) continue;
				Task t = s.tasks.get(ut.taskId);
				if (!matches(q, t.title + " " + t.description + " " + ut.text + " " + ut.location)) continue;
				found.add(ut);
			}
		}
		return usertaskItems(r, found, me);
	}

	/** {"items":[UT]}: a page of usertasks, the last changed first. */
	private Object usertaskItems(Req r, List<UserTask> found, User viewer) {
		newestFirst(found, ut -> ut.modified);
		List<Object> items = new ArrayList<Object>();
		for (UserTask ut : page(r, found, 20)) items.add(ut(ut, viewer));
		return items(items);
	}

	private Object detail(Req r) {
		if (badToken(r)) return notLogged();
		User viewer = me(r);
		Integer id = num(r.args.get(1));
		UserTask ut = id == null ? null : s.usertasks.get(id);
		if (ut == null || !visible(ut, viewer)) return code(4001, "This wish does not exist.");
		return withOwner(ut, viewer, true);
	}

	/** {"user": the owner (U, with e-mail when emailIfMine and it is the viewer's), "usertask": UT, "is_following"}. */
	private Map<String, Object> withOwner(UserTask ut, User viewer, boolean emailIfMine) {
		User owner = s.users.get(ut.userId);
		Map<String, Object> m = map();
		m.put("user", user(owner, emailIfMine && owner == viewer));
		m.put("usertask", ut(ut, viewer));
		m.put("is_following", viewer != null && s.isFollowing(viewer.id, owner.id));
		return m;
	}

	/** The usertask whose id is the path segment, if it is the user's; else the 4002 or 4001 answer. */
	private UserTask ownUsertask(User me, String id) {
		if (num(id) == null) throw new Answer(code(4002, "Invalid wish."));
		UserTask ut = s.usertasks.get(num(id));
		if (ut == null) throw new Answer(code(4001, "This wish does not exist."));
		if (ut.userId != me.id) throw new Answer(code(4002, "This wish is not yours."));
		return ut;
	}

	private Object editUsertask(Req r) {
		User me = signedIn(r);
		UserTask ut = ownUsertask(me, r.args.get(1));
		long now = now();
		String status = str(r, "status");
		if ((status.equals("todo") || status.equals("done")) && !status.equals(ut.status)) {
			ut.status = status;
			ut.statusChanged = now;
		}
		if (r.params.containsKey("date")) {
			String date = date(str(r, "date"));
			if (date != null) ut.date = date;
		}
		if (r.params.containsKey("text")) ut.text = str(r, "text");
		if (r.params.containsKey("location")) ut.location = str(r, "location");
		if (r.params.containsKey("private")) ut.isPrivate = flag(str(r, "private"));
		ut.modified = now;
		Map<String, Object> m = code(1008, "Wish updated.");
		m.put("usertask", ut(ut, me));
		return m;
	}

	private Object deleteUsertask(Req r) {
		User me = signedIn(r);
		final int id = ownUsertask(me, r.args.get(1)).id;
		s.usertasks.remove(id);
		s.likes.removeIf(l -> l.usertaskId == id);
		s.comments.removeIf(c -> c.usertaskId == id);
		s.incentives.removeIf(i -> i.usertaskId == id);
		s.photos.values().removeIf(p -> p.usertaskId != null && p.usertaskId == id);
		s.notifications.removeIf(n -> n.usertaskId != null && n.usertaskId == id);
		return code(1009, "Wish deleted.");
	}

	private Object usertaskPhoto(Req r) {
		User me = signedIn(r);
		if (num(r.args.get(0)) == null) return code(4001, "This wish does not exist."); // (details.json: 4002)
		UserTask ut = ownUsertask(me, r.args.get(0));
		Photo p = savePhoto(r, ut.id);
		if (p == null) return code(0, "No image received.");
		ut.photoIds.add(p.id);
		ut.modified = now();
		Map<String, Object> m = code(1016, "Photo saved.");
		m.put("usertask", ut(ut, me));
		return m;
	}

	// ---- likes, comments, incentives ---------------------------------------------------------------

	/** The usertask whose id is path segment i (else the form field), if the viewer may see it. */
	private UserTask target(Req r, int i, String field, User viewer) {
		Integer id = num(r.args.get(i));
		if (id == null) id = num(str(r, field));
		UserTask ut = id == null ? null : s.usertasks.get(id);
		return ut != null && visible(ut, viewer) ? ut : null;
	}

	/** As target, for the actions on it: the 4002 (no id) or 4001 answer when there is none. */
	private UserTask shownUsertask(Req r, int i, String field, User viewer) {
		if (num(r.args.get(i)) == null && num(str(r, field)) == null) throw new Answer(code(4002, "Invalid wish."));
		UserTask ut = target(r, i, field, viewer);
		if (ut == null) throw new Answer(code(4001, "This wish does not exist."));
		return ut;
	}

	private Object likeList(Req r) {
		UserTask ut = target(r, 1, "usertaskID", me(r));
		List<Like> found = new ArrayList<Like>();
		if (ut != null) for (Like l : s.likes) if (l.usertaskId == ut.id) found.add(0, l);
		List<Object> items = new ArrayList<Object>();
		for (Like l : page(r, found, 20)) {
			Map<String, Object> item = map();
			item.put("liked", true);
			item.put("created_at", iso(l.created));
			item.put("user", user(s.users.get(l.userId), false));
			items.add(item);
		}
		return items(items);
	}

	private Object like(Req r, boolean unlike) {
		User me = signedIn(r);
		UserTask ut = shownUsertask(r, 1, "usertaskID", me);
		Like mine = null;
		for (Like l : s.likes) if (l.usertaskId == ut.id && l.userId == me.id) mine = l;
		Map<String, Object> m;
		if (unlike) {
			if (mine == null) return code(4001, "You have not liked this wish.");
			s.likes.remove(mine);
			m = code(1012, "Unliked.");
		} else {
			if (mine != null) return code(4002, "You already like this wish.");
			Like l = new Like();
			l.userId = me.id;
			l.usertaskId = ut.id;
			l.created = now();
			s.likes.add(l);
			notify(ut.userId, me, "like", ut.id, 0);
			m = code(1011, "Liked.");
		}
		m.put("likes", likeCount(ut));
		return m;
	}

	private Object commentList(Req r) {
		UserTask ut = target(r, 0, "usertaskID", me(r));
		List<Comment> found = new ArrayList<Comment>();
		if (ut != null) for (Comment c : s.comments) if (c.usertaskId == ut.id) found.add(0, c);
		List<Object> items = new ArrayList<Object>();
		for (Comment c : page(r, found, 20)) items.add(comment(c));
		return items(items);
	}

	private Map<String, Object> comment(Comment c) {
		Map<String, Object> item = map();
		item.put("id", c.id);
		item.put("text", c.text);
		item.put("created_at", iso(c.created));
		item.put("user", user(s.users.get(c.userId), false));
		return item;
	}

	private static final Pattern MENTION = Pattern.compile("@([\\p{L}0-9_.]+)");

	private Object addComment(Req r) {
		User me = signedIn(r);
		UserTask ut = shownUsertask(r, 0, "usertaskID", me);
		String text = r.params.get("comment") == null ? "" : r.params.get("comment").trim();
		if (text.isEmpty()) return code(4002, "Write a comment.");
		Comment c = new Comment();
		c.id = s.nextCommentId++;
		c.usertaskId = ut.id;
		c.userId = me.id;
		c.text = text;
		c.created = now();
		s.comments.add(c);
		boolean ownerTold = notify(ut.userId, me, "comment", ut.id, 0);
		Set<User> mentioned = new LinkedHashSet<User>();
		Matcher mt = MENTION.matcher(text);
		while (mt.find()) {
			String word = mt.group(1).replaceAll("\\.+$", "");
			User u = s.userByName(word);
			if (u == null)
				for (User x : s.users.values()) if (x.name.equalsIgnoreCase(word) || (x.name + x.lastname).equalsIgnoreCase(word)) u = x;
			if (u != null) mentioned.add(u);
		}
		for (User u : mentioned) if (!(ownerTold && u.id == ut.userId)) notify(u.id, me, "mention", ut.id, 0);
		Map<String, Object> m = code(1013, "Comment added.");
		m.put("comment", comment(c));
		m.put("comments", commentCount(ut));
		return m;
	}

	private Object deleteComment(Req r) {
		User me = signedIn(r);
		Integer utId = num(r.args.get(0)), id = num(r.args.get(1));
		Comment found = null;
		for (Comment c : s.comments) if (id != null && c.id == id && (utId == null || c.usertaskId == utId)) found = c;
		if (found == null) return code(4001, "This comment does not exist.");
		UserTask ut = s.usertasks.get(found.usertaskId);
		if (found.userId != me.id && (ut == null || ut.userId != me.id)) return code(4002, "You cannot delete this comment.");
		s.comments.remove(found);
		Map<String, Object> m = code(1015, "Comment deleted.");
		if (ut != null) m.put("comments", commentCount(ut));
		return m;
	}

	private Object incentive(Req r) {
		User me = signedIn(r);
		UserTask ut = shownUsertask(r, 0, "usertask_id", me);
		Integer value = num(str(r, "value"));
		if (value == null || value < 1 || value > 5) return code(4002, "An incentive is worth 1 to 5 points.");
		if (ut.userId == me.id) return code(4203, "You cannot incentivise your own wish.");
		for (Incentive i : s.incentives)
			if (i.usertaskId == ut.id && i.userId == me.id) return code(4202, "You already incentivised this wish.");
		Incentive i = new Incentive();
		i.userId = me.id;
		i.usertaskId = ut.id;
		i.value = value;
		i.created = now();
		s.incentives.add(i);
		notify(ut.userId, me, "incentive", ut.id, value);
		Map<String, Object> m = code(4200, "Incentive sent.");
		m.put("points", value);
		m.put("total", incentiveTotal(ut));
		return m;
	}

	private Object unincentive(Req r) {
		User me = signedIn(r);
		UserTask ut = shownUsertask(r, 0, "usertask_id", me);
		Incentive mine = null;
		for (Incentive i : s.incentives) if (i.usertaskId == ut.id && i.userId == me.id) mine = i;
		if (mine == null) return code(4001, "You have not incentivised this wish.");
		s.incentives.remove(mine);
		Map<String, Object> m = code(4201, "Incentive removed.");
		m.put("points", 0);
		m.put("total", incentiveTotal(ut));
		return m;
	}

	private Object incentiveList(Req r) {
		UserTask ut = target(r, 0, "usertask_id", me(r));
		List<Incentive> found = new ArrayList<Incentive>();
		if (ut != null) for (Incentive i : s.incentives) if (i.usertaskId == ut.id) found.add(0, i);
		List<Object> items = new ArrayList<Object>();
		for (Incentive i : page(r, found, 20)) {
			Map<String, Object> item = map();
			item.put("created_at", iso(i.created));
			item.put("value", i.value);
			item.put("user", user(s.users.get(i.userId), false));
			items.add(item);
		}
		return items(items);
	}

	// ---- friendships ----------------------------------------------------------------------------

	private Object follow(Req r, boolean unfollow) {
		User me = signedIn(r);
		String name = r.args.get(0).isEmpty() ? str(r, "username") : r.args.get(0);
		if (name.isEmpty()) return code(2004, "Username missing.");
		User target = s.userByName(name);
		if (target == null) return code(0, "User not found.");
		if (target == me) return code(6002, "You cannot follow yourself.");
		Follow mine = null;
		for (Follow f : s.follows) if (f.followerId == me.id && f.followingId == target.id) mine = f;
		Map<String, Object> m;
		if (unfollow) {
			if (mine != null) s.follows.remove(mine);
			m = code(6001, "Unfollowed.");
		} else {
			if (mine == null) addFollow(me, target);
			m = code(6000, "Following.");
		}
		m.put("followers", s.followerCount(target.id));
		return m;
	}

	private void addFollow(User me, User target) {
		Follow f = new Follow();
		f.followerId = me.id;
		f.followingId = target.id;
		s.follows.add(f);
		notify(target.id, me, "follow", null, 0);
	}

	private Object followList(Req r, boolean followers) {
		User me = signedIn(r);
		String name = r.args.get(0).isEmpty() ? str(r, "username") : r.args.get(0);
		User target = name.isEmpty() ? me : s.userByName(name);
		List<User> found = new ArrayList<User>();
		if (target != null)
			for (Follow f : s.follows) {
				if (followers && f.followingId == target.id) found.add(0, s.users.get(f.followerId));
				if (!followers && f.followerId == target.id) found.add(0, s.users.get(f.followingId));
			}
		return userItems(me, page(r, found, Integer.MAX_VALUE)); // no limit sent = all (ControlMarkers)
	}

	private Object facebookFriends(Req r, boolean followAll) {
		User me = signedIn(r);
		if (!str(r, "facebook_token").isEmpty()) s.facebookTokens.put(str(r, "facebook_token"), me.id);
		String q = followAll ? "" : fold(str(r, "query"));
		List<User> found = new ArrayList<User>();
		for (User u : s.users.values()) {
			if (u == me || u.facebookId == null) continue;
			if (!q.isEmpty() && !fold(u.username + " " + u.name + " " + u.lastname).contains(q)) continue;
			found.add(u);
		}
		if (followAll) for (User u : found) if (!s.isFollowing(me.id, u.id)) addFollow(me, u);
		List<Object> items = new ArrayList<Object>();
		for (User u : page(r, found, 50)) {
			Map<String, Object> fb = map();
			fb.put("id", u.facebookId);
			fb.put("name", (u.name + " " + u.lastname).trim());
			fb.put("picture", picUrl(u, "normal"));
			Map<String, Object> item = map();
			item.put("username", u.username);
			item.put("is_following", s.isFollowing(me.id, u.id));
			item.put("facebook", fb);
			items.add(item);
		}
		Map<String, Object> m = followAll ? code(6000, "Following your Facebook friends.") : map();
		m.put("count", found.size());
		m.put("items", items);
		return m;
	}

	/** list = JSON text [{"email","name","phone"}...] */
	private static List<String[]> contactList(Req r) {
		List<String[]> out = new ArrayList<String[]>();
		try {
			JsonElement e = JsonParser.parseString(str(r, "list"));
			JsonArray a = e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
			for (JsonElement x : a) {
				if (!x.isJsonObject()) continue;
				JsonObject o = x.getAsJsonObject();
				String[] c = {field(o, "email"), field(o, "name"), field(o, "phone")};
				if (!c[0].isEmpty()) out.add(c);
			}
		} catch (RuntimeException bad) {
			// not JSON: no contacts
		}
		return out;
	}

	private static String field(JsonObject o, String k) {
		return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString().trim() : "";
	}

	private boolean invited(User me, String email) {
		for (Store.Invite i : s.invites) if (i.userId == me.id && i.email.equalsIgnoreCase(email)) return true;
		return false;
	}

	private Object contacts(Req r) {
		User me = signedIn(r);
		List<Object> items = new ArrayList<Object>();
		Set<String> seen = new LinkedHashSet<String>();
		for (String[] c : contactList(r)) {
			if (c[0].equalsIgnoreCase(me.email) || !seen.add(c[0].toLowerCase(Locale.ROOT))) continue;
			User u = s.userByEmail(c[0]);
			Map<String, Object> contact = map();
			contact.put("name", c[1]);
			contact.put("email", c[0]);
			contact.put("phone", c[2]);
			Map<String, Object> item = map();
			item.put("is_following", u != null && s.isFollowing(me.id, u.id));
			item.put("is_invited", invited(me, c[0]));
			item.put("username", u == null ? "" : u.username);
			item.put("contact", contact);
			items.add(item);
		}
		return items(items);
	}

	private Object invite(Req r) {
		User me = signedIn(r);
		List<Object> items = new ArrayList<Object>();
		for (String[] c : contactList(r)) {
			if (!invited(me, c[0])) {
				Store.Invite i = new Store.Invite();
				i.userId = me.id;
				i.email = c[0];
				i.name = c[1];
				s.invites.add(i);
			}
			Map<String, Object> item = map();
			item.put("is_invited", true);
			item.put("email", c[0]);
			item.put("name", c[1]);
			items.add(item);
		}
		if (items.isEmpty()) {
			Map<String, Object> m = code(0, "No e-mail to invite.");
			m.put("items", items);
			return m;
		}
		return items(items);
	}

	// ---- marketplaces, categories, notifications --------------------------------------------------

	private Object marketplaces(Req r) {
		User me = signedIn(r);
		List<Object> items = new ArrayList<Object>();
		for (Marketplace m : page(r, new ArrayList<Marketplace>(s.marketplaces.values()), 20)) {
			Map<String, Object> item = map();
			item.put("user_unblocked", s.isUnlocked(me, m));
			item.put("marketplace", marketplace(m));
			items.add(item);
		}
		return items(items);
	}

	private Object unblock(Req r) {
		User me = signedIn(r);
		Marketplace m = s.marketplaces.get(r.args.get(0).toLowerCase(Locale.ROOT));
		if (m == null) return code(6100, "This store does not exist.");
		if (m.locked && !s.isUnlocked(me, m)) {
			if (!m.code.equalsIgnoreCase(str(r, "code"))) return code(6101, "Wrong code.");
			Store.Unlock u = new Store.Unlock();
			u.userId = me.id;
			u.marketplace = m.keyname;
			s.unlocks.add(u);
		}
		return code(6102, "Store unlocked.");
	}

	private Object categoryList() {
		List<Object> list = new ArrayList<Object>();
		for (Category c : s.categories.values()) list.add(category(c));
		Map<String, Object> m = map();
		m.put("categories", list);
		return m;
	}

	/** Returns whether a notification was made (never to oneself). */
	private boolean notify(int recipientId, User actor, String type, Integer usertaskId, int points) {
		if (recipientId == actor.id) return false;
		Notification n = new Notification();
		n.id = s.nextNotificationId++;
		n.recipientId = recipientId;
		n.actorId = actor.id;
		n.type = type;
		n.usertaskId = usertaskId;
		n.points = points;
		n.created = now();
		s.notifications.add(n);
		return true;
	}

	private Object history(Req r) {
		User me = signedIn(r);
		List<Notification> found = new ArrayList<Notification>();
		for (Notification n : s.notifications) if (n.recipientId == me.id && s.users.containsKey(n.actorId)) found.add(0, n);
		List<Object> items = new ArrayList<Object>();
		for (Notification n : page(r, found, 50)) {
			Map<String, Object> item = map();
			item.put("id", n.id);
			item.put("type", n.type);
			item.put("created", iso(n.created));
			item.put("points", String.valueOf(n.points));
			item.put("user", user(s.users.get(n.actorId), false));
			UserTask ut = n.usertaskId == null ? null : s.usertasks.get(n.usertaskId);
			if (ut != null) item.put("usertask", ut(ut, me));
			items.add(item);
		}
		return items(items);
	}

	private Object push(Req r) {
		User me = signedIn(r);
		String token = str(r, "device_token");
		if (token.isEmpty()) return code(0, "Device token missing.");
		s.deviceTokens.removeIf(d -> d.token.equals(token));
		Store.DeviceToken d = new Store.DeviceToken();
		d.userId = me.id;
		d.domain = str(r, "domain");
		d.token = token;
		s.deviceTokens.add(d);
		return code(1000, "Device registered.");
	}

	// ---- image search (stand-in for the Google AJAX image search) ----------------------------------

	Object imageSearch(Req r) {
		synchronized (s) {
			String q = str(r, "q");
			int start = Math.max(0, intOr(str(r, "start"), 0));
			int rsz = Math.min(8, Math.max(1, intOr(str(r, "rsz"), 8)));
			List<Object> found = new ArrayList<Object>();
			if (!fold(q).replaceAll("[^\\p{L}0-9]", "").isEmpty()) {
				List<UserTask> uts = new ArrayList<UserTask>(s.usertasks.values());
				newestFirst(uts, ut -> ut.modified);
				for (UserTask ut : uts) {
					Task t = s.tasks.get(ut.taskId);
					if (ut.isPrivate || !matches(q, t.title + " " + t.description + " " + ut.text)) continue;
					for (int i = ut.photoIds.size() - 1; i >= 0; i--)
						found.add(imageResult(photoUrl(ut.photoIds.get(i), "image"), photoUrl(ut.photoIds.get(i), "thumb"), t.title));
				}
				for (Task t : s.tasks.values())
					if (t.art != null && matches(q, t.title + " " + t.description))
						found.add(imageResult(artUrl(t.art, "image"), artUrl(t.art, "thumb"), t.title));
			}
			List<Object> results = found.subList(Math.min(start, found.size()), Math.min(found.size(), start + rsz));
			Map<String, Object> cursor = map();
			cursor.put("estimatedResultCount", String.valueOf(found.size()));
			cursor.put("currentPageIndex", start / rsz);
			Map<String, Object> data = map();
			data.put("results", new ArrayList<Object>(results));
			data.put("cursor", cursor);
			Map<String, Object> m = map();
			m.put("responseData", data);
			m.put("responseDetails", null);
			m.put("responseStatus", 200);
			return m;
		}
	}

	private static Map<String, Object> imageResult(String url, String thumb, String title) {
		Map<String, Object> m = map();
		m.put("url", url);
		m.put("unescapedUrl", url);
		m.put("tbUrl", thumb);
		m.put("title", title);
		m.put("titleNoFormatting", title);
		return m;
	}

	// ---- JSON shapes -----------------------------------------------------------------

	/** U: user with computed counts and xp; e-mail only for the user's own sessions/profile. */
	private Map<String, Object> user(User u, boolean withEmail) {
		Map<String, Object> m = map();
		m.put("id", u.id);
		m.put("username", u.username);
		m.put("name", u.name);
		m.put("lastname", u.lastname);
		m.put("birthday", u.birthday);
		m.put("gender", u.gender);
		m.put("language", u.language);
		m.put("location", u.location);
		if (withEmail) m.put("email", u.email);
		m.put("todotasks", s.usertaskCount(u.id, "todo"));
		m.put("donetasks", s.usertaskCount(u.id, "done"));
		m.put("followers", s.followerCount(u.id));
		m.put("followings", s.followingCount(u.id));
		Map<String, Object> xp = map();
		xp.put("week", s.xpWeek(u.id));
		xp.put("month", s.xpMonth(u.id));
		m.put("xp", xp);
		Map<String, Object> pic = map();
		for (String size : PIC_SIZES) pic.put(size, picUrl(u, size));
		m.put("picture", img(pic, 4)); // PIC
		return m;
	}

	private String picUrl(User u, String size) {
		return u.photoId != null && s.photos.containsKey(u.photoId) ? photoUrl(u.photoId, size)
				: artUrl(AVATAR_COLOURS[u.id % AVATAR_COLOURS.length], size);
	}

	/** UT: a usertask as the viewer sees it. */
	private Map<String, Object> ut(UserTask ut, User viewer) {
		Map<String, Object> m = map();
		m.put("id", ut.id);
		m.put("status", ut.status);
		m.put("private", ut.isPrivate);
		m.put("date", ut.date.isEmpty() ? null : ut.date + "T00:00:00.000Z"); // the detail cuts it at 'T'; no date = null
		m.put("text", ut.text);
		m.put("location", ut.location);
		m.put("created", iso(ut.created));
		m.put("modified", iso(ut.modified));
		m.put("statuschanged", iso(ut.statusChanged));
		m.put("photos", ut.photoIds.size());
		m.put("comments", commentCount(ut));
		m.put("likes", likeCount(ut));
		boolean liked = false;
		int mine = 0;
		if (viewer != null) {
			for (Like l : s.likes) if (l.usertaskId == ut.id && l.userId == viewer.id) liked = true;
			for (Incentive i : s.incentives) if (i.usertaskId == ut.id && i.userId == viewer.id) mine = i.value;
		}
		m.put("liked", liked);
		m.put("incentives", incentiveTotal(ut));
		m.put("incentivised", mine);
		m.put("user", user(s.users.get(ut.userId), false));
		Task t = s.tasks.get(ut.taskId);
		m.put("image", ut.photoIds.isEmpty() ? artImg(t) : img(photoUrls(ut.photoIds.get(ut.photoIds.size() - 1)), 4));
		m.put("task", task(t, viewer, false));
		return m;
	}

	/** TASK; listing adds the catalogue keys image/todo/done/count (tasks/search, best, all). */
	private Map<String, Object> task(Task t, User viewer, boolean listing) {
		Map<String, Object> m = map();
		m.put("id", t.id);
		m.put("number", t.number);
		m.put("title", t.title);
		m.put("description", t.description);
		m.put("desc_html", t.descHtml);
		m.put("difficulty", t.difficulty);
		m.put("duration", t.duration);
		m.put("location", t.location);
		m.put("usercreated", t.usercreated);
		UserTask mine = viewer == null ? null : s.usertaskOf(viewer.id, t.id);
		if (mine != null) {
			Map<String, Object> st = map();
			st.put(String.valueOf(mine.id), mine.status);
			m.put("userstatus", st);
		} else {
			m.put("userstatus", new ArrayList<Object>());
		}
		Store.Brand b = t.brand == null ? null : s.brands.get(t.brand);
		if (b != null) {
			Map<String, Object> bm = map();
			bm.put("id", b.id);
			bm.put("name", b.name);
			bm.put("oficial", String.valueOf(b.oficial));
			bm.put("images", artUrls(b.colour, "small", "normal"));
			m.put("brands", Collections.singletonList(bm));
		} else {
			m.put("brands", null);
		}
		Marketplace mk = t.marketplace == null ? null : s.marketplaces.get(t.marketplace);
		m.put("marketplaces", mk == null ? null : Collections.singletonList(marketplace(mk)));
		List<Object> cats = new ArrayList<Object>();
		for (String k : t.categories) if (s.categories.containsKey(k)) cats.add(category(s.categories.get(k)));
		m.put("categories", cats);
		if (listing) {
			int todo = 0, done = 0;
			for (UserTask ut : s.usertasks.values())
				if (ut.taskId == t.id) {
					if (ut.status.equals("done")) done++;
					else todo++;
				}
			m.put("image", artImg(t));
			m.put("todo", todo);
			m.put("done", done);
			m.put("count", todo + done);
		}
		return m;
	}

	private Map<String, Object> marketplace(Marketplace mk) {
		int count = 0;
		for (Task t : s.tasks.values()) if (mk.keyname.equals(t.marketplace)) count++;
		Map<String, Object> m = map();
		m.put("id", mk.id);
		m.put("keyname", mk.keyname);
		m.put("name", mk.name);
		m.put("blocked", mk.locked);
		m.put("count", count);
		m.put("unblock_url", mk.unblockUrl);
		Map<String, Object> images = map();
		images.put("open", artUrls(mk.openColour, "normal", "small"));
		images.put("close", artUrls(mk.closeColour, "normal", "small"));
		m.put("images", images);
		return m;
	}

	/** CAT with its 6-entry CIMG. */
	private Map<String, Object> category(Category c) {
		int count = 0;
		for (Task t : s.tasks.values()) if (t.categories.contains(c.keyname)) count++;
		Map<String, Object> m = map();
		m.put("keyname", c.keyname);
		m.put("title", c.title);
		m.put("description", c.description);
		m.put("count", count);
		m.put("public", c.isPublic);
		m.put("image", img(artUrls(c.colour, IMG_SIZES), 6));
		return m;
	}

	/** IMG (4 entries), CIMG (6) or PIC (4): n copies of the one entry that has every size. */
	private static List<Object> img(Map<String, Object> urls, int n) {
		List<Object> l = new ArrayList<Object>();
		for (int i = 0; i < n; i++) l.add(new LinkedHashMap<String, Object>(urls));
		return l;
	}

	/** IMG of a task's catalogue art; [] when it has none. */
	private List<Object> artImg(Task t) {
		return t.art != null ? img(artUrls(t.art, IMG_SIZES), 4) : new ArrayList<Object>();
	}

	private Map<String, Object> photoUrls(int photoId) {
		Map<String, Object> m = map();
		for (String size : IMG_SIZES) m.put(size, photoUrl(photoId, size));
		return m;
	}

	private Map<String, Object> artUrls(String colour, String... sizes) {
		Map<String, Object> m = map();
		for (String size : sizes) m.put(size, artUrl(colour, size));
		return m;
	}

	private String photoUrl(int photoId, String size) {
		return root + "/media/photo/" + photoId + "/" + size;
	}

	private String artUrl(String colour, String size) {
		return root + "/media/art/" + colour.replace("#", "").toLowerCase(Locale.ROOT) + "/" + size + ".png";
	}

	/** Side of the generated placeholder for a size name. */
	static int pixels(String size) {
		if (size.equals("mini")) return 50;
		if (size.equals("thumb")) return 100;
		if (size.equals("small")) return 200;
		if (size.equals("normal")) return 400;
		return 640;
	}

	private static Map<String, Object> idStatus(UserTask ut) {
		Map<String, Object> m = map();
		m.put("id", ut.id);
		m.put("status", ut.status);
		return m;
	}

	// ---- counts ---------------------------------------------------------------------------------

	private int likeCount(UserTask ut) {
		int n = 0;
		for (Like l : s.likes) if (l.usertaskId == ut.id) n++;
		return n;
	}

	private int commentCount(UserTask ut) {
		int n = 0;
		for (Comment c : s.comments) if (c.usertaskId == ut.id) n++;
		return n;
	}

	private int incentiveTotal(UserTask ut) {
		int n = 0;
		for (Incentive i : s.incentives) if (i.usertaskId == ut.id) n += i.value;
		return n;
	}

	private static boolean visible(UserTask ut, User viewer) {
		return !ut.isPrivate || (viewer != null && viewer.id == ut.userId);
	}

	/** Newest first by the given time (modified or statusChanged), then the higher id first. */
	private static void newestFirst(List<UserTask> l, ToLongFunction<UserTask> time) {
		Collections.sort(l, Comparator.comparingLong(time).thenComparingInt((UserTask ut) -> ut.id).reversed());
	}

	// ---- helpers ---------------------------------------------------------------------------------

	/** The auth_token (form/query field, else header), trimmed; "" when none. */
	private static String token(Req r) {
		String token = r.params.get("auth_token");
		if (token == null || token.trim().isEmpty()) token = r.headers.get("auth_token");
		return token == null ? "" : token.trim();
	}

	private User me(Req r) {
		return s.userByToken(token(r));
	}

	/** The signed-in user, else the 2015 answer. */
	private User signedIn(Req r) {
		User me = me(r);
		if (me == null) throw new Answer(notLogged());
		return me;
	}

	/** A token was sent but is unknown (endpoints where the token is optional). */
	private boolean badToken(Req r) {
		return !token(r).isEmpty() && !token(r).equals("null") && me(r) == null;
	}

	private static Map<String, Object> notLogged() {
		return code(2015, "Please log in again.");
	}

	static Map<String, Object> code(int code, String message) {
		Map<String, Object> m = map();
		m.put("code", code);
		m.put("message", message);
		return m;
	}

	private static Map<String, Object> items(List<Object> items) {
		Map<String, Object> m = map();
		m.put("items", items);
		return m;
	}

	static Map<String, Object> map() {
		return new LinkedHashMap<String, Object>();
	}

	/** A trimmed parameter; absent, "null" and an unfilled "{placeholder}" read as "". */
	static String str(Req r, String name) {
		String v = r.params.get(name);
		if (v == null) return "";
		v = v.trim();
		if (v.equals("null") || v.matches("\\{[A-Za-z_]+\\}")) return "";
		return v;
	}

	private static Integer num(String s) {
		try {
			return Integer.valueOf(s.trim());
		} catch (RuntimeException e) {
			return null;
		}
	}

	private static int intOr(String s, int def) {
		Integer n = num(s);
		return n == null ? def : n;
	}

	private static <T> List<T> page(Req r, List<T> all, int defaultLimit) {
		int limit = intOr(str(r, "limit"), defaultLimit), offset = intOr(str(r, "offset"), 0);
		if (limit < 0) limit = defaultLimit;
		if (offset < 0) offset = 0;
		if (offset >= all.size()) return new ArrayList<T>();
		return new ArrayList<T>(all.subList(offset, (int) Math.min((long) all.size(), (long) offset + limit)));
	}

	private static boolean flag(String v) {
		return v.equals("1") || v.equalsIgnoreCase("true");
	}

	private static String two(String n) {
		return n.length() == 1 ? "0" + n : n;
	}

	/** dd.MM.yyyy (EditTask) or yyyy-MM-dd -> yyyy-MM-dd; "" -> ""; anything else -> null. */
	private static String date(String v) {
		if (v.isEmpty()) return "";
		String[] p = v.split("[-/.]");
		if (p.length != 3) return null;
		if (p[2].matches("\\d{4}") && p[1].matches("\\d{1,2}") && p[0].matches("\\d{1,2}")) return p[2] + "-" + two(p[1]) + "-" + two(p[0]);
		if (p[0].matches("\\d{4}") && p[1].matches("\\d{1,2}") && p[2].matches("\\d{1,2}")) return p[0] + "-" + two(p[1]) + "-" + two(p[2]);
		return null;
	}

	private static String html(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\n", "<br/>");
	}

	/** Lower case without accents. */
	static String fold(String text) {
		return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT);
	}

	/** Every word of the query occurs in the text (an empty query matches everything). */
	private static boolean matches(String query, String text) {
		String t = fold(text);
		for (String w : fold(query).split("[^\\p{L}0-9]+")) if (!w.isEmpty() && !t.contains(w)) return false;
		return true;
	}

	/** Strictly increasing milliseconds, so "newest first" is well defined. */
	private long now() {
		long t = System.currentTimeMillis();
		if (t <= lastTime) t = lastTime + 1;
		lastTime = t;
		return t;
	}

	private static String iso(long ms) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ROOT);
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f.format(new Date(ms));
	}
}
