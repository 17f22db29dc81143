/*
 * Posts content to the user's own Facebook feed, either through a feed dialog or a direct Graph
 * POST to me/feed, and to a friend's wall through a feed dialog. All state is static and shared by
 * every caller: the two listeners, the pending-share flag, the saved bundle, the popup mode and a
 * cached user id. The own-feed path runs shareFacebook, then share with the popup flag, which
 * checks for an open session and then for publish_actions. When the permission is missing, the
 * bundle is saved and the permission callback replays share with it. Results reach callers through
 * toasts and the listeners, which must be set beforehand through the setters.
 */
package br.com.vallavel.tysdo.facebook;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import br.com.vallavel.tysdo.LoginWithFacebook;
import br.com.vallavel.tysdo.R;
import br.com.vallavel.tysdo.TysdoSession;
import br.com.vallavel.tysdo.facebook.interfaces.ShareListener;
import br.com.vallavel.tysdo.facebook.interfaces.ShareToFriendWallListener;
import br.com.vallavel.tysdo.utils.Utils;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.facebook.widget.WebDialog;

import java.util.Arrays;
import java.util.List;

public class ShareFacebook {
	
	/**
	 * Receives the outcome of own-feed shares and of permission callbacks; a single static slot,
	 * so the last setShareListener call wins for all callers.
	 */
	private static ShareListener shareListener;
	private static ShareToFriendWallListener shareToFriendWallListener;
	/**
	 * sharePending, bundleParams and isOpenPopUp hold a share that is waiting for login or
	 * permission; the permission callback reads them to replay the share.
	 */
	private static boolean sharePending=false;
	private static boolean isOpenPopUp=false;
	private static TysdoSession tysdoSession;
	private static Bundle bundleParams=null;
	private static String userId=null;


	/**
	 * Builds the post bundle through Utils and always takes the dialog path (openPopUp true), with
	 * the success toast text taken from resources.
	 */
	public static void shareFacebook(
			final Context context, final String caption,
			final String description, final String link,
			final String picture, final FragmentActivity activity) {
		
		Bundle params = Utils.createBundleShareFacebook(context, caption, description, link, picture);
		
		share(params, true, activity, context.getResources().getString(R.string.txtSharePublicado));
		
	}
	
	/**
	 * Runs three checks in order: no open session starts login, missing publish_actions requests
	 * the permission, and otherwise the share goes to the dialog or the direct post according to
	 * openPopUp.
	 */
	private static void share(Bundle params, boolean openPopUp,
			final FragmentActivity context, final String shareSuccessMessage) {

		Session session = Session.getActiveSession();
		// Clears the pending state on every call, so a replay from the permission callback does
		// not leave the old bundle queued.
		sharePending=false;
		bundleParams=null;
		isOpenPopUp=openPopUp;

		if (session==null||!session.isOpened()) {
			
			sharePending=true;
			bundleParams=params;

			// Login success does nothing in this listener; only a failed login is reported, as an
			// error toast.
			LoginWithFacebook.LoginWithFacebookListener listener = new LoginWithFacebook.LoginWithFacebookListener() {

				@Override
				public void afterLoginSuccess() {
				}

				@Override
				public void afterLoginError() {
					Toast.makeText(
							context,
							context.getResources().getString(
									R.string.toast_Erro), Toast.LENGTH_SHORT)
							.show();
				}
			};
			
			LoginWithFacebook loginWithFacebook = new LoginWithFacebook(context, listener);
			loginWithFacebook.loginWithFacebook();
			
			return;
		} 
		if (!hasPublishPermission()) {
			sharePending=true;
			bundleParams=params;
			requestNewPublishPermissions(context,shareSuccessMessage);
			return;
		}
		
		if (isOpenPopUp) 
			sharePopUp(params,context,shareSuccessMessage);
		else
			share(params,context,shareSuccessMessage);
		
	}

	/**
	 * Sends an asynchronous POST to me/feed. It counts as success only when the response has a
	 * graph object and no error; the listener gets the error flag either way, and the toast shows
	 * only on success.
	 */
	private static void share(Bundle params, final FragmentActivity context,
			final String shareSuccessMessage) {
		
		Session session = Session.getActiveSession();
		
		Request request = new Request(session, "me/feed", params,
				HttpMethod.POST, new Request.Callback() {
					
					@Override
					public void onCompleted(Response response) {
						
						boolean error = true;
						if ((response.getGraphObject() != null)&&(response.getError() == null)) {
							error = false;
							Toast.makeText(context,
									shareSuccessMessage,
									Toast.LENGTH_SHORT).show();
						}
						
						if (shareListener != null) {
							shareListener.onComplete(error);
						}
					}
				});
		request.executeAsync();
	}
	
	/**
	 * Logs in first when no session is open and continues in afterLoginSuccess; with an open
	 * session it goes straight to the dialog.
	 */
	public static void shareToFriendsWall(final FragmentActivity context, final String friendId, final Bundle shareParams){
		
		Session session = Session.getActiveSession();
		
		if ((session == null)||(!session.isOpened())) {
			
			LoginWithFacebook.LoginWithFacebookListener loginWithFacebookListener = new LoginWithFacebook.LoginWithFacebookListener() {
				
				@Override
				public void afterLoginSuccess() {
					shareToFriend(context, friendId, shareParams);
				}
				
				@Override
				public void afterLoginError() {
					Toast.makeText(context, context.getResources().getString(R.string.toast_Erro), Toast.LENGTH_SHORT).show();
				}
			};
			
			LoginWithFacebook loginWithFacebook = new LoginWithFacebook(context, loginWithFacebookListener);
			loginWithFacebook.loginWithFacebook();
			
			return;
		}
		
		shareToFriend(context, friendId, shareParams);
	}

	/**
	 * Results map as follows: a post_id goes to onSuccess, or to the txtShareErro message when no
	 * wall listener is set; no error and no post_id reports nothing; a cancel goes to onCancel;
	 * other errors go to onError with error.toString().
	 */
	private static void shareToFriend(final FragmentActivity context, final String friendId, final Bundle shareParams) {
		
		WebDialog webDialog = (new WebDialog.FeedDialogBuilder(context, Session
				.getActiveSession(), configureBundle(friendId, shareParams))).setOnCompleteListener(new WebDialog.OnCompleteListener() {

			@Override
			public void onComplete(Bundle values, FacebookException error) {
				
				if (error == null) {
					
					final String postId = values.getString("post_id");
	                
					if (postId != null) {
						
						if (shareToFriendWallListener != null) {
							shareToFriendWallListener.onSuccess();
						}else{
							
							String msg = context.getResources().getString(R.string.txtShareErro);
							callOnFBPostToFriendWallErrorListener(msg);
						}
					}
				} else if (error instanceof FacebookOperationCanceledException) {
					
					if (shareToFriendWallListener != null) {
						shareToFriendWallListener.onCancel();
					}
				} else {
					
					callOnFBPostToFriendWallErrorListener(error.toString());
				}
			}
		}).build();
		
		webDialog.show();
	}
	
	/**
	 * Writes "from" and "to" into the caller's own bundle and returns that same object. "from"
	 * takes whatever userId holds now, because the request started by requestMyUserID only updates
	 * it once it completes.
	 */
	private static Bundle configureBundle(String friendId, Bundle shareParams) {
		
		requestMyUserID();
		
		shareParams.putString("from", userId);
		shareParams.putString("to", friendId);
		
		return shareParams;
	}

	private static void requestMyUserID() {
		
		Session session = Session.getActiveSession();
		
		if ((session != null)&&(session.isOpened())) {
			
			Request request = Request.newMeRequest(session, new Request.GraphUserCallback() {
				
				@Override
				public void onCompleted(GraphUser user, Response response) {
					
					// Ignores the reply if the active session changed while the request was in
					// flight, or if no user came back.
					if ((session == Session.getActiveSession())&&(user != null)) {
						
						userId = user.getId();
					}
				}
			});
			
			Request.executeBatchAsync(request);
		}
	}

	private static void callOnFBPostToFriendWallErrorListener(String error) {
		
		if (shareToFriendWallListener != null) {
			shareToFriendWallListener.onError(error);
		}
	}

	/**
	 * Opens the feed dialog for the user's own feed; only a returned post_id counts as posted.
	 */
	private static void sharePopUp(Bundle params,final FragmentActivity context,
			final String shareSuccessMessage) {
		
		WebDialog feedDialog = (new WebDialog.FeedDialogBuilder(context,
				Session.getActiveSession(), params))
				.build();
		feedDialog
				.setOnCompleteListener(new WebDialog.OnCompleteListener() {

					@Override
					public void onComplete(Bundle values,
							FacebookException error) {
						// Starts as failure, so the Cancel button, the "x" close and network
						// errors all report true to the listener.
						boolean erro=true;

						if (error == null) {
							// When the story is posted, show the success message.
							final String postId = values
									.getString("post_id");
							if (postId != null) {
								erro=false;

								Toast.makeText(context,
										shareSuccessMessage,
										Toast.LENGTH_SHORT).show();

							} else {
								// User clicked the Cancel button
								erro=true;
							
							}
						} else if (error instanceof FacebookOperationCanceledException) {
							// User clicked the "x" button
							erro=true;

						} else {
							// Generic, ex: network error
							erro=true;

						}
						
						if (shareListener!=null)
							shareListener.onComplete(erro);
					}

				});
		feedDialog.show();
	}

	/**
	 * Returns false when there is no active session.
	 */
	private static boolean hasPublishPermission() {
		Session session = Session.getActiveSession();
		return session != null
				&& session.getPermissions().contains("publish_actions");
	}

	/**
	 * Does nothing unless the session is open. The callback sends onLogin with the token and true
	 * whatever the resulting state, and replays the share only when the permission is now granted
	 * and a saved bundle is pending.
	 */
	private static void requestNewPublishPermissions(
			final FragmentActivity context, final String shareSuccessMessage) {
		Session session = Session.getActiveSession();
		List<String> PERMISSIONS = Arrays.asList("publish_actions");

		if (session != null && session.isOpened()) {
			Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(
					context, PERMISSIONS);

			newPermissionsRequest.setCallback(new Session.StatusCallback() {

				@Override
				public void call(Session session, SessionState state,
						Exception exception) {

					if (shareListener != null) {
						shareListener.onLogin(session.getAccessToken(), true);
					}

					if (hasPublishPermission()&&sharePending && bundleParams!=null)
						share(bundleParams,isOpenPopUp,context,shareSuccessMessage);
				}
			});

			session.requestNewPublishPermissions(newPermissionsRequest);
		}
	}
	
	/**
	 * Creates the TysdoSession once and caches it statically; the token is read anew on each call.
	 */
	public static String getAccesstoken(FragmentActivity context){
		if (tysdoSession==null){
			tysdoSession= new TysdoSession(context);
		}
		
		String accessToken= tysdoSession.getFbToken();
		
		return accessToken;
	}
		
	/**
	 * Replaces the single static listener used by every share.
	 */
	public static void setShareListener(ShareListener listener){
		
		shareListener = listener;
	}
	
	/**
	 * Replaces the static listener used by friend-wall posts.
	 */
	public static void setShareToFriendWallListener(ShareToFriendWallListener listener){
		
		shareToFriendWallListener = listener;
	}

}
