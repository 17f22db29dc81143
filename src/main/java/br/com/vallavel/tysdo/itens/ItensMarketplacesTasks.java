/*
 * Flat record of one marketplace task as a single object, merging task, category, brand, creator
 * and marketplace fields into public string fields. ListAdapterMarketplacesTasks holds a list of
 * these and rewrites userstatus_status in place when a task's status changes.
 */
package br.com.vallavel.tysdo.itens;

public class ItensMarketplacesTasks {

	public String id, categories_count, categories_description, categories_keyname, categories_title, brands_id, brands_images_small, brands_name, brands_oficial,
	categories_photo_mini, categories_photo_normal, categories_photo_small, categories_photo_thumb, creator_birthday, creator_donetasks, creator_followers, creator_followings, 
	creator_gender, creator_id, creator_language, creator_lastname, creator_location, market_id, creator_name, creator_picture_mini, userstatus_status,market_name,
	creator_picture_normal, creator_picture_small, creator_picture_thumb, creator_todotasks, creator_username, creator_xp_month, creator_xp_week, market_description, market_difficulty, market_duration,
	market_image_close_normal, market_location, market_number, market_photo_mini, market_photo_normal, market_photo_small, market_photo_thumb, market_title, userstatus_id,
	market_count, market_image_open_normal, market_desc_html;
	
	/**
	 * Booleans default to false, so a record that was never filled reads as public, unblocked and
	 * not user-created.
	 */
	public boolean categories_public, market_blocked, market_usercreated;
	public String market_unblock_url;
	

}
