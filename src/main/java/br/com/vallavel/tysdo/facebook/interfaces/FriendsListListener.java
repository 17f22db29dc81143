/*
 * Callback for a friends list delivered as a string, or an error.
 */
package br.com.vallavel.tysdo.facebook.interfaces;

public interface FriendsListListener {
	void onFriendsListReceived(String friendsList);
	void onFriendsListError(String error);
}
