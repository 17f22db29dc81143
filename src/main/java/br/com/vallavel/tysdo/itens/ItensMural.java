/*
 * Flat record of one feed entry that merges the posting user, the task, its creator, category,
 * brand and marketplace into public fields. ListAdapterMural keeps a list of these and edits some
 * fields in place (comment and like counts, liked flag, status, location, date and
 * task_image_normal) instead of rebuilding the entry. ItensPerfil reuses all of it and adds a
 * following flag.
 */
package br.com.vallavel.tysdo.itens;

public class ItensMural {
	public String user_birthday,
	user_gender, user_language, user_location,
	user_name, user_username, user_donetasks, user_lastname,
	task_location, items_modified, task_title, task_description,
	task_duration, task_userstatus, task_userstatus_id,
	task_difficulty, task_image_normal, task_image_thumb,
	task_image_mini, task_image_small, items_date,
	items_location, user_todotasks, task_desc_html, items_status,
	items_statuschanged, items_text, user_picture_small, user_picture_mini, user_picture_thumb, user_picture_normal;
	public String user_followings, user_followers, user_xp_month, user_xp_week;
	
	public String categories_keyname, categories_title, categories_description, categories_count, brands_id, brands_name, brands_oficial,
	brands_images_small, creator_birthday,
	creator_gender, creator_language, creator_location,
	creator_name, creator_username, creator_donetasks,
	creator_followings, creator_followers, creator_lastname, creator_id,
	creator_picture_small, creator_picture_mini, creator_picture_thumb,
	creator_picture_normal, creator_todotasks,creator_xp_month, creator_xp_week;

	/**
	 * Counters such as items_comments and items_likes are ints, unlike the string counters above,
	 * so ListAdapterMural can assign new totals directly.
	 */
	public int task_id, task_number,
	user_id, items_id, items_comments, items_incentives, items_incentivised, items_likes, task_count, items_photos;
	public boolean task_usercreated, privacidade, items_liked, categories_public;
	
	public String categories_image_small, categories_image_thumb, categories_image_normal, categories_image_mini;
	
	public String market_id, market_count, market_keyname, market_name, market_unblock_url, market_images_open_normal, market_images_close_normal;
	
	public boolean market_blocked;
	
	/**
	 * Starts at 0 for every new entry; no code shown here changes it.
	 */
	public int var_counter = 0;
	/**
	 * Starts false for every new entry; no code shown here changes it.
	 */
	public boolean var_incentivou = false;
	
}
