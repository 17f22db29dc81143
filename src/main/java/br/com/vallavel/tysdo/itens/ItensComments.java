/*
 * Plain record of one comment: its id, text and creation time plus the author's profile and
 * picture fields.
 */
package br.com.vallavel.tysdo.itens;

public class ItensComments {
	public String items_created_at, items_text, items_id, user_birthday, user_donetasks, user_gender, user_language, user_lastname, user_location, user_name, user_todotasks, user_username,
	user_picture_small, user_picture_mini, user_picture_thumb, user_picture_normal;
	public int user_id;
}
