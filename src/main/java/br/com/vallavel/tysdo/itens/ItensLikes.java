/*
 * Plain record of one like: the liking user's profile, pictures and creation time, plus the
 * items_liked flag.
 */
package br.com.vallavel.tysdo.itens;

public class ItensLikes {
	public String user_birthday, user_gender, user_language, user_lastname, user_location, user_name, user_username,
	user_picture_small, user_picture_mini, user_picture_thumb, user_picture_normal, user_todotasks, user_donetasks, items_created_at;
	public int user_id;
	public boolean items_liked;
}
