package br.com.vallavel.tysdo.listadapters;

import android.content.Context;

import br.com.vallavel.tysdo.itens.ItensFriends;

/**
 * Infinite-scroll adapter over friend entries. Row views and page loading are both delegated to
 * FriendsNewPageListener.
 */
public class ListAdapterFriends extends ListAdapterEntries<ItensFriends> {

	public static abstract class FriendsNewPageListener extends ListAdapterEntries.PageListener {
	}

	public ListAdapterFriends(Context context, FriendsNewPageListener listener) {
		super(context, listener);
	}
}
