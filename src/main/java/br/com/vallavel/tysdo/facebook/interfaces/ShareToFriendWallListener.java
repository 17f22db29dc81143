/*
 * Callback for a friend-wall post's success, cancellation or error message.
 */
package br.com.vallavel.tysdo.facebook.interfaces;

public interface ShareToFriendWallListener {
	
	void onSuccess();
	void onCancel();
	void onError(String error);
	
}
