/*
 * Plain record of one incentive: the giving user's profile and pictures, when it was created, and
 * its integer value.
 */
package br.com.vallavel.tysdo.itens;

public class ItensIncentives {
	public String user_birthday, user_gender, user_language, user_lastname, user_location, user_name, user_username, user_todotasks, user_donetasks, 
	items_created_at, user_picture_small, user_picture_mini, user_picture_thumb, user_picture_normal;
	public int user_id, items_value;
}
