/*
 * Serializable record of one user shown in a friends list, with profile, counters, pictures and a
 * following flag; counts are kept as strings.
 */
package br.com.vallavel.tysdo.itens;

import java.io.Serializable;

public class ItensFriends implements Serializable{
	public String user_birthday, user_followings, user_gender, user_language, user_lastname, user_location, user_name, user_todotasks, user_donetasks, items_id, items_created_at, items_text, user_followers, user_xp_month, user_xp_week,
	user_picture_small, user_picture_mini, user_picture_thumb, user_picture_normal, user_username, username, nome, photo_normal, photo_mini, photo_small, photo_thumb ;
	public int user_id;
	public boolean following;
	
	/**
	 * Returns user_username alone, so any widget that renders items through toString shows just
	 * the username, or "null" if it was never set.
	 */
	@Override
	public String toString() {
		return this.user_username;
	}
}
