/*
 * Plain holder for one category's count, description, keyname, title and four image variants, all
 * kept as strings.
 */
package br.com.vallavel.tysdo.itens;

public class ItensCategories {		
	public String categorie_count;
	public String categorie_description;
	public String categorie_image_mini;
	public String categorie_image_normal;
	public String categorie_image_small;
	public String categorie_image_thumb;
	public String categorie_keyname;
	public String categorie_title;	
}
