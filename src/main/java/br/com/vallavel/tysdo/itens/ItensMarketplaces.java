/*
 * Plain record of one marketplace's name, image, unlock link and blocked or unlocked flags.
 */
package br.com.vallavel.tysdo.itens;

public class ItensMarketplaces {

	public String market_unblock_url, market_count, market_id, market_image_close_normal, market_image_open_normal, market_name, market_keyname;
	public boolean user_unblocked, market_blocked;
	
}
