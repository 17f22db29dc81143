/*
 * Callback reporting an id on success, or an error message.
 */
package br.com.vallavel.tysdo.facebook.interfaces;

public interface LoggedUserActionsListener {
	
	void onSuccess(String id);
	void onError(String error);
}
