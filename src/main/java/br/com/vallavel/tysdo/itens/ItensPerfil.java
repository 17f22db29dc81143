/*
 * Profile entry: every ItensMural field plus a var_following flag, which defaults to false.
 */
package br.com.vallavel.tysdo.itens;

public class ItensPerfil extends ItensMural {
	
	public boolean var_following;

}
