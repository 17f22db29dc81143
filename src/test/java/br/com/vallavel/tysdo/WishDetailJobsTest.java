/*
 * Exercises a wish's detail screen end to end. Wishes, comments and joins are seeded through the
 * server's JSON API, then the detail is opened from the feed, a profile row, a deep link or a
 * notification, and its contents are checked. Static helpers build the Intents the app would send,
 * count comments in the server store, and find list rows and started choosers. Tests chain screens
 * by taking each started activity with startNext. Asynchronous loads are awaited with waitFor, and
 * store reads hold the store's lock.
 */
package br.com.vallavel.tysdo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.Session;
import com.facebook.widget.WebDialog;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

import br.com.vallavel.tysdo.activities.ActivityCommentsMaterial;
import br.com.vallavel.tysdo.activities.ActivityDetailTaskMaterial;
import br.com.vallavel.tysdo.activities.ActivityPerfilImageMaterial;
import br.com.vallavel.tysdo.activities.ActivityTabFollowingsMaterial;
import br.com.vallavel.tysdo.activities.ActivityTabHostMaterial;
import br.com.vallavel.tysdo.activities.TabPerfilMaterial;
import br.com.vallavel.tysdo.fragments.Fez;
import br.com.vallavel.tysdo.fragments.Quer;
import br.com.vallavel.tysdo.itens.ItensPerfil;
import tysdo.server.Store;

/**
 * A wish's detail, its comments, @mentions, who wants / did it, its photo and sharing. Native
 * graphics: the image share saves the photo with MediaStore.insertImage, which decodes it with ImageDecoder.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WishDetailJobsTest extends AppTestSupport {

	/** ids of a wish another user made: [usertask id, task id] */
	static String[] wish(Account owner, String title, String location, String status, String date) {
		// The create call answers with both the new usertask and its task. Index 0 is the usertask
		// id, used by comment, links and the detail Intent. Index 1 is the task id that join
		// takes.
		JsonObject r = api("POST", "/usertasks/create.json", "title", title, "category", "todays-wish", "location", location,
				"status", status, "date", date, "auth_token", owner.token);
		return new String[] {r.getAsJsonObject("usertask").get("id").getAsString(), r.getAsJsonObject("task").get("id").getAsString()};
	}

	static void comment(Account who, String usertaskId, String text) {
		// Fails the test unless the add call answers code 1013, so a seeded comment that was not
		// stored stops the test at once.
		assertEquals(1013, api("POST", "/comments/" + usertaskId + "/add.json", "comment", text, "auth_token", who.token).get("code").getAsInt());
	}

	static ActivityDetailTaskMaterial openDeepLink(String url) {
		// The BROWSABLE category makes the Intent look like a link opened from a browser.
		// Resolving it first asserts the manifest routes such URLs to the detail screen, before
		// the screen is built from the same Intent.
		Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addCategory(Intent.CATEGORY_BROWSABLE);
		Application app = RuntimeEnvironment.getApplication();
		assertEquals(ActivityDetailTaskMaterial.class.getName(), app.getPackageManager().resolveActivity(view, 0).activityInfo.name);
		return Robolectric.buildActivity(ActivityDetailTaskMaterial.class, view).setup().get();
	}

	/** The Intent a profile row builds (TabPerfilMaterial.showDetailTask). */
	static ActivityDetailTaskMaterial openFromProfile(Account owner, String usertaskId) {
		// The extras copy those of a profile row: the usertask id, the owner's username, position
		// 0, parent Perfil and an empty json_detail. The built screen is passed through loaded
		// before it is returned.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ActivityDetailTaskMaterial.class);
		i.putExtra("idTask", usertaskId);
		i.putExtra("username", owner.username);
		i.putExtra("pos", 0);
		i.putExtra("parent", "Perfil");
		i.putExtra("json_detail", "");
		return loaded(Robolectric.buildActivity(ActivityDetailTaskMaterial.class, i).setup().get());
	}

	static ListView commentList(ActivityCommentsMaterial c) {
		return (ListView) c.findViewById(R.id.commentList);
	}

	/**
	 * Scans every stored comment under the store's lock and counts those whose usertask matches. A
	 * non-numeric id makes parseInt throw.
	 */
	static int comments(String usertaskId) {
		synchronized (server.store) {
			int n = 0;
			for (Store.Comment c : server.store.comments) if (c.usertaskId == Integer.parseInt(usertaskId)) n++;
			return n;
		}
	}

	static void longPress(ListView list, int position) {
		// Calls the list's long-click listener directly, with the index as both position and row
		// id. getChildAt only covers rows that are laid out, so the position must be on screen.
		// Idling the main looper lets a dialog posted by the listener appear.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(position), position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void sendComment(ActivityCommentsMaterial c, String text) {
		((TextView) c.findViewById(R.id.edtComment)).setText(text);
		// Only sets the text and clicks send. The result comes back asynchronously, so callers
		// wait on the list or on a toast.
		c.findViewById(R.id.btnSendComment).performClick();
	}

	/** The rows a Quer / Fez list shows, by @username. */
	static View row(ListView list, String username) {
		// Matches the row whose username view reads "@" plus the name, for example "@fan". Rows
		// without that view are skipped, and null means no laid-out row matched.
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView u = (TextView) list.getChildAt(i).findViewById(R.id.txt_friend_username);
			if (u != null && u.getText().toString().equals("@" + username)) return list.getChildAt(i);
		}
		return null;
	}

	/** The chooser the app starts next: its title, and the Intent it offers. */
	static Intent chooser(int title) {
		// A one-element array lets the lambda keep the Intent it polled. Each poll consumes the
		// next started activity, so activities started before the chooser are passed over.
		final Intent[] next = new Intent[1];
		waitFor("a chooser", () -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_CHOOSER, next[0].getAction());
		// A title of 0 skips the title check, as the e-mail share needs.
		if (title != 0) assertEquals(string(title), String.valueOf(next[0].getCharSequenceExtra(Intent.EXTRA_TITLE)));
		Intent offered = next[0].getParcelableExtra(Intent.EXTRA_INTENT);
		// The wrapped Intent must be ACTION_SEND, and it is returned so the caller can check its
		// type and extras.
		assertEquals(Intent.ACTION_SEND, offered.getAction());
		return offered;
	}

	// ---- a wish's detail, from the feed and from a link --------------------------------------------

	@Test
	public void seeWishDetailFromFeedAndLink() {
		Account me = newAccount("me"), owner = newAccount("own"), fan = newAccount("fan"), doer = newAccount("doer");
		String[] done = wish(owner, "Correr a maratona", "Rio", "done", "2015-03-01");
		String[] w = wish(owner, "Ver a aurora com @" + fan.username, "Tromso", "todo", "");
		comment(doer, w[0], "Fui em 2014");
		comment(fan, w[0], "Que lindo");
		comment(owner, w[0], "Vamos juntos @" + fan.username);
		join(fan, w[1], "todo");
		join(doer, w[1], "done");
		follow(me, owner);
		signIn(me);

		// the feed row's photo opens the detail
		ActivityTabHostMaterial host = launch().get();
		// The feed loads asynchronously. Waiting for the title makes sure img_photo_1 belongs to a
		// loaded row.
		waitFor("the feed", () -> visibleTexts(host).contains("Ver a aurora"));
		host.getWindow().getDecorView().findViewById(R.id.img_photo_1).performClick();
		ActivityDetailTaskMaterial d = loaded(startNext(ActivityDetailTaskMaterial.class));
		// The second preview slot appearing marks the comment preview as filled.
		waitFor("the comment preview", () -> shown(d, R.id.comment_2_container));
		String t = visibleTexts(d);
		assertTrue(t, t.contains("Ver a aurora com @" + fan.username) && t.contains("Tromso") && t.contains("@" + owner.username));
		// Of the three comments the preview shows the two newest, newest first: the owner's on
		// top, the fan's below. The doer's oldest comment is left out while the count still reads
		// 3.
		assertEquals("3", text(d, R.id.count_comments));
		assertEquals("@" + owner.username + ": Vamos juntos @" + fan.username, text(d, R.id.comment_1_txtCommentText));
		assertEquals("@" + fan.username + ": Que lindo", text(d, R.id.comment_2_txtCommentText));
		assertFalse(t.contains("Fui em 2014"));
		assertEquals("+2", text(d, R.id.txt_num_people_todo));
		assertEquals("+1", text(d, R.id.txt_num_people_done));
		assertTrue(shown(d, R.id.details_rl_person_todo_2) && !shown(d, R.id.details_rl_person_todo_3) && shown(d, R.id.details_rl_person_done_1));
		assertTrue("another's wish: report, no delete", shown(d, R.id.btnReport) && !shown(d, R.id.btnDel));

		// a link .../en/tasks/{owner}/T{id} opens a done wish with its date
		ActivityDetailTaskMaterial link = loaded(openDeepLink("https://service.example/en/tasks/" + owner.username + "/T" + done[0]));
		// The link's last segment is T followed by the usertask id. The done wish's date
		// 2015-03-01 shows as 01.03.2015.
		t = visibleTexts(link);
		assertTrue(t, t.contains("Correr a maratona") && t.contains("01.03.2015") && t.contains("Rio"));
		// parent is static, so it holds the value set by the screen opened last, here the link's
		// Notification.
		assertEquals("Notification", ActivityDetailTaskMaterial.parent);

		// a link to a wish that is gone: the app says it could not load it
		ShadowToast.reset();
		// The pt path with an id that no seeded wish has makes the load fail, and the failure is
		// reported by toast.
		openDeepLink("https://service.example/pt/tasks/" + owner.username + "/999999");
		waitFor("the error toast", () -> string(R.string.mesage_error_wish).equals(ShadowToast.getTextOfLatestToast()));

		// offline, a link opens the screen with the no-connection message
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// With no active network the screen shows the no-connection text in an alert dialog.
		openDeepLink("https://service.example/en/tasks/" + owner.username + "/T" + done[0]);
		assertEquals(string(R.string.txtConnexaoFalhaText), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	// ---- reading, posting and deleting comments --------------------------------------------------

	@Test
	public void readPostAndDeleteComments() {
		Account me = newAccount("me"), owner = newAccount("own"), fan = newAccount("fan");
		String[] w = wish(owner, "Aprender a tocar violino", "Porto", "todo", "");
		comment(fan, w[0], "Que lindo");
		comment(owner, w[0], "Obrigado @" + fan.username);
		signIn(me);
		// the owner's profile (as a tap on the owner opens it), its row's photo, then the detail's "comment"
		TabPerfilMaterial p = openProfile(owner);
		// Profile rows arrive asynchronously, so the click waits until a row photo exists.
		waitFor("the owner's wishes", () -> p.findViewById(R.id.listPerfil).findViewById(R.id.img_photo_1) != null);
		p.findViewById(R.id.listPerfil).findViewById(R.id.img_photo_1).performClick();
		ActivityDetailTaskMaterial d = loaded(startNext(ActivityDetailTaskMaterial.class));
		// Opened from a profile row, the detail records Perfil as its parent.
		assertEquals("Perfil", ActivityDetailTaskMaterial.parent);
		d.findViewById(R.id.bt_comment).performClick();
		ActivityCommentsMaterial c = startNext(ActivityCommentsMaterial.class);
		// Both comments must be in the adapter and drawn before the count and texts are checked.
		waitFor("the comments", () -> commentList(c).getCount() == 2 && visibleTexts(c).contains("@" + fan.username + ": Que lindo"));
		assertTrue(visibleTexts(c).contains("@" + owner.username + ": Obrigado @" + fan.username));
		assertEquals("2", text(c, R.id.txtNumComments));

		// An empty comment is stopped in the app with a toast, and the store still holds 2
		// comments.
		sendComment(c, "");
		assertEquals(string(R.string.commentVazio), ShadowToast.getTextOfLatestToast());
		assertEquals(2, comments(w[0]));

		sendComment(c, "Eu também, @" + owner.username);
		waitFor("my comment", () -> commentList(c).getCount() == 3 && visibleTexts(c).contains("@" + me.username + ": Eu também, @" + owner.username));
		assertEquals("3", text(c, R.id.txtNumComments));
		// After a successful post the input field is cleared.
		assertEquals("", text(c, R.id.edtComment));
		assertEquals(3, comments(w[0]));
		// The post also updates the comment count held in the profile screen's static adapter, row
		// 0.
		assertEquals("the profile's row shows the new count", 3, ((ItensPerfil) TabPerfilMaterial.demoListAdapter.getItem(0)).items_comments);

		// the fan's comment is neither mine nor on my wish: a long press offers nothing
		longPress(commentList(c), 2);
		// The list is newest first: row 0 is mine, row 1 the owner's and row 2 the fan's. The
		// absence of any dialog shows the long press on row 2 was ignored.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// my own comment (the newest, on top): asked, then deleted
		longPress(commentList(c), 0);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(string(R.string.commentDialogTitle), shadowOf(ask).getMessage().toString());
		// Confirming deletes the comment on the server, and the list and count drop back to 2.
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor("the list without my comment", () -> commentList(c).getCount() == 2 && !visibleTexts(c).contains("Eu também"));
		assertEquals("2", text(c, R.id.txtNumComments));
		assertEquals(2, comments(w[0]));
	}

	// ---- opening a user from an @mention --------------------------------------------------------------

	@Test
	public void openUserFromMention() {
		Account me = newAccount("me"), owner = newAccount("own"), fan = newAccount("fan");
		String[] w = wish(owner, "Subir o Everest com @" + fan.username, "Nepal", "todo", "");
		comment(owner, w[0], "Vem também @" + me.username);
		signIn(me);
		// Opening the detail as a profile row would skips the feed.
		ActivityDetailTaskMaterial d = openFromProfile(owner, w[0]);
		waitFor("the comment preview", () -> shown(d, R.id.comment_1_container));

		// tapLink fires the @mention span in the wish's text. It must open a profile whose
		// username extra is the fan's, and whose Follow button shows the profile is another
		// user's.
		tapLink((TextView) d.findViewById(R.id.txt_detail_task), "@" + fan.username);
		TabPerfilMaterial fanProfile = startNext(TabPerfilMaterial.class);
		assertEquals(fan.username, fanProfile.getIntent().getStringExtra("username"));
		waitFor("the fan's profile", () -> visibleTexts(fanProfile).contains("@" + fan.username) && visibleTexts(fanProfile).contains(string(R.string.btnSeguir)));

		// a mention of myself in a comment opens my own profile (its button edits it)
		tapLink((TextView) d.findViewById(R.id.comment_1_txtCommentText), "@" + me.username);
		// A mention of the signed-in user opens a profile with my username, and its button reads
		// edit profile.
		TabPerfilMaterial mine = startNext(TabPerfilMaterial.class);
		assertEquals(me.username, mine.getIntent().getStringExtra("username"));
		waitFor("my profile", () -> visibleTexts(mine).contains(string(R.string.btn_EditarPerfil)));
	}

	// ---- who wants it and who did it, with follow buttons ----------------------------------------

	@Test
	public void whoWantsAndWhoDidWithFollow() {
		Account me = newAccount("me"), owner = newAccount("own"), fan = newAccount("fan"), doer = newAccount("doer");
		String[] w = wish(owner, "Plantar uma arvore", "Recife", "todo", "");
		join(fan, w[1], "todo");
		join(doer, w[1], "done");
		join(me, w[1], "done");
		signIn(me);
		ActivityDetailTaskMaterial d = openFromProfile(owner, w[0]);
		assertEquals("+2", text(d, R.id.txt_num_people_todo));

		d.findViewById(R.id.rl_quer).performClick();
		ActivityTabFollowingsMaterial quer = startNext(ActivityTabFollowingsMaterial.class);
		assertEquals(0, quer.getIntent().getIntExtra("following", -1));
		// Takes the list shown on the Quer page of the pager.
		ListView wants = page(quer, Quer.class, null);
		waitFor("who wants it", () -> row(wants, owner.username) != null && row(wants, fan.username) != null);
		Button follow = (Button) row(wants, fan.username).findViewById(R.id.btn_follow_facebookList);
		assertEquals(string(R.string.btnSeguir), follow.getText().toString());
		follow.performClick();
		// The label turns to Following only after the follow completes, so the test waits for it
		// before checking the server through follows.
		waitFor("following the fan", () -> follow.getText().toString().equals(string(R.string.btnSeguindo)));
		assertTrue(follows(me.username, fan.username));

		d.findViewById(R.id.rl_fez).performClick();
		ActivityTabFollowingsMaterial fez = startNext(ActivityTabFollowingsMaterial.class);
		ListView did = page(fez, Fez.class, null);
		waitFor("who did it", () -> row(did, doer.username) != null && row(did, me.username) != null);
		assertEquals(1, ((ViewPager) fez.findViewById(R.id.pager)).getCurrentItem());
		assertEquals("my own row has no follow button", View.INVISIBLE, row(did, me.username).findViewById(R.id.btn_follow_facebookList).getVisibility());
		assertEquals(View.VISIBLE, row(did, doer.username).findViewById(R.id.btn_follow_facebookList).getVisibility());
	}

	// ---- the photo full screen ---------------------------------------------------------------------

	@Test
	public void photoFullScreen() {
		Account me = newAccount("me"), owner = newAccount("own");
		String[] w = wish(owner, "Nadar com golfinhos", "Noronha", "todo", "");
		signIn(me);
		ActivityDetailTaskMaterial d = openFromProfile(owner, w[0]);
		d.findViewById(R.id.img_photo_detail).performClick();
		ActivityPerfilImageMaterial photo = startNext(ActivityPerfilImageMaterial.class);
		String url = photo.getIntent().getStringExtra("photoUrl");
		// The URL starts at the server root, that is, the API base with /api/v0.1 removed, and
		// ends in /image.png. For example, a base of host/api/v0.1 gives the prefix host.
		assertTrue(url, url.startsWith(server.baseUrl().replace("/api/v0.1", "")) && url.endsWith("/image.png"));
		// The progress view going away marks the download as finished, after which the image view
		// must hold a drawable.
		waitFor("the photo", () -> !shown(photo, R.id.progress));
		assertNotNull(((ImageView) photo.findViewById(R.id.imgPhotoPerfil)).getDrawable());
	}

	// ---- sharing my wish (opened from a notification) --------------------------------------------

	@Test
	public void shareMyWishOpenedFromANotification() throws Exception {
		Account owner = newAccount("own"), fan = newAccount("fan");
		String[] w = wish(owner, "Conhecer Lisboa", "Lisboa", "todo", "");
		// The fan's comment gives the owner a notification to open from the tab host.
		comment(fan, w[0], "Boa viagem");
		signIn(owner);
		ActivityTabHostMaterial host = launch().get();
		host.findViewById(R.id.btnNotifications).performClick();
		// The notifications layout exists only once the list has loaded, hence the wait for a
		// non-null view.
		waitFor("the notification", () -> host.findViewById(R.id.layoutNotifications) != null);
		host.findViewById(R.id.layoutNotifications).performClick();
		ActivityDetailTaskMaterial d = loaded(startNext(ActivityDetailTaskMaterial.class));
		assertEquals(w[0], d.getIntent().getStringExtra("idTask"));
		assertTrue("my own wish: delete, share, edit", shown(d, R.id.btnDel) && shown(d, R.id.btnShare) && shown(d, R.id.btnEdit) && !shown(d, R.id.btnReport));
		// The shared link for a wish is the owner's username, then the bare usertask id.
		String link = "https://service.example/en/tasks/" + owner.username + "/" + w[0];

		d.findViewById(R.id.btnCompartilharEmail).performClick();
		// The e-mail chooser is checked without a title.
		Intent mail = chooser(0);
		assertEquals("message/rfc822", mail.getType());
		assertEquals(string(R.string.txtShareMessage), mail.getStringExtra(Intent.EXTRA_SUBJECT));
		String body = mail.getStringExtra(Intent.EXTRA_TEXT);
		// The body quotes the title between doubled single quotes, names the owner, and ends with
		// a colon, a newline and the link.
		assertTrue(body, body.contains("''Conhecer Lisboa''") && body.contains("@" + owner.username) && body.endsWith(":\n" + link));

		d.findViewById(R.id.btnShare).performClick();
		// choose picks the entry by its text from the popup the share button opens.
		choose(string(R.string.popupShareLink));
		Intent text = chooser(R.string.titlesharewith_link);
		assertEquals("text/plain", text.getType());
		assertEquals(string(R.string.txtShareMessage) + ":\n" + link, text.getStringExtra(Intent.EXTRA_TEXT));

		d.findViewById(R.id.btnShare).performClick();
		choose(string(R.string.popupShareImage));
		Intent image = chooser(R.string.titlesharewith_image);
		assertEquals("image/*", image.getType());
		Uri file = image.getParcelableExtra(Intent.EXTRA_STREAM);
		// The shared image is a file under tysdosharedimages whose name starts with image_shared_.
		// A non-zero length shows the photo was written.
		assertTrue(file.getPath(), file.getPath().contains("/tysdosharedimages/image_shared_") && new File(file.getPath()).length() > 0);
		assertEquals(string(R.string.txtShareMessage) + ":\n" + link, image.getStringExtra(Intent.EXTRA_TEXT));

		// Facebook: the device is signed in to Facebook with the right to publish; the real SDK's feed dialog opens
		// on the wish (its page comes from Facebook, which this sandbox cannot reach)
		Session fb = new Session.Builder(RuntimeEnvironment.getApplication()).setApplicationId("123").build();
		// The active session is opened with publish_actions granted before the share button is
		// clicked.
		Session.setActiveSession(fb);
		fb.open(AccessToken.createFromExistingAccessToken("fb-token", null, null, null, Arrays.asList("publish_actions")), null);
		d.findViewById(R.id.btnCompartilharFacebook).performClick();
		// Idles the main looper so the dialog posted by the click is created.
		shadowOf(Looper.getMainLooper()).idle();
		Dialog feed = ShadowDialog.getLatestDialog();
		assertTrue(String.valueOf(feed), feed instanceof WebDialog);
		// Searches the dialog's view tree for the WebView that loads the feed page.
		WebView web = (WebView) find(feed.getWindow().getDecorView(), WebView.class::isInstance);
		String url = shadowOf(web).getLastLoadedUrl();
		// The loaded URL must target the feed dialog and carry the wish link, URL-encoded.
		assertTrue(url, url.contains("dialog/feed") && url.contains(Uri.encode(link)));
		// the page Facebook would show ends, once posted, on the redirect the SDK reads
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "fbconnect://success?post_id=1_2");
		// Feeding the success redirect to the WebViewClient completes the dialog, and the app
		// reports it with the published toast.
		assertEquals(string(R.string.txtSharePublicado), ShadowToast.getTextOfLatestToast());
	}

	// ---- the rules under comments -------------------------------------------------------------

	@Test
	public void commentRules() {
		Account owner = newAccount("own"), fan = newAccount("fan");
		String[] w = wish(owner, "Fazer um bolo", "Casa", "todo", "");
		comment(fan, w[0], "Quero provar");
		TysdoSession session = signIn(owner);
		ActivityDetailTaskMaterial d = openFromProfile(owner, w[0]);
		// bt_show_comments also opens the comments screen.
		d.findViewById(R.id.bt_show_comments).performClick();
		ActivityCommentsMaterial c = startNext(ActivityCommentsMaterial.class);
		waitFor("the comment", () -> commentList(c).getCount() == 1);

		// the wish's owner may delete anyone's comment
		longPress(commentList(c), 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor("no comments", () -> "0".equals(text(c, R.id.txtNumComments)));
		assertEquals(0, comments(w[0]));
		assertEquals(0, commentList(c).getCount());

		// spaces pass the app's check; the server refuses them (4002)
		sendComment(c, "   ");
		// The refusal comes back as the commentInvalid toast, and nothing is stored.
		waitFor("commentInvalid", () -> string(R.string.commentInvalid).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, comments(w[0]));

		// the first comment of a wish with none: the count goes from 0 to 1 and the list loads it
		sendComment(c, "Primeiro");
		// From zero comments the list must reload to show the new one, and the count must read 1.
		waitFor("the first comment", () -> commentList(c).getCount() == 1);
		assertEquals("1", text(c, R.id.txtNumComments));

		// a session the server no longer knows (2015)
		session.storeAccessToken("expired");
		// storeAccessToken swaps in a token the server does not know. The post is refused with
		// commentNaoLogado, and the store keeps its single comment.
		sendComment(c, "Segundo");
		waitFor("commentNaoLogado", () -> string(R.string.commentNaoLogado).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, comments(w[0]));
	}
}
