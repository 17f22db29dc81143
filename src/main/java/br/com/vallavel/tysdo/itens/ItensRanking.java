/*
 * Plain record of one ranking row with user and items_user profile fields; rank and XP values are
 * kept as strings.
 */
package br.com.vallavel.tysdo.itens;

public class ItensRanking {

	public String user_id, user_lastname, user_location, user_name, user_username, user_picture_small, user_picture_mini, user_picture_thumb, user_picture_normal,
	user_xp_month, user_xp_week, items_rank, items_user_username, items_user_id, items_user_lastname, items_user_location, items_user_name, items_user_picture_mini, items_user_picture_normal, 
	items_user_picture_small, items_user_picture_thumb, items_user_xp_month, var_rank, items_user_xp_week;

	/**
	 * Starts false for every new row.
	 */
	public boolean items_selected = false;
}
