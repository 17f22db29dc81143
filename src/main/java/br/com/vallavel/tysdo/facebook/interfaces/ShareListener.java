/*
 * Callback for share outcome (true means failure) and permission result with token.
 */
package br.com.vallavel.tysdo.facebook.interfaces;

public interface ShareListener {
	void onComplete(boolean erro);
	void onLogin(String access_token, boolean login);
}
