package br.com.vallavel.tysdo.listadapters;

import android.content.Context;

import br.com.vallavel.tysdo.itens.ItensLikes;

/**
 * Infinite-scroll adapter over like entries. Row views and page loading are both delegated to
 * NewPageListener.
 */
public class ListAdapterLikes extends ListAdapterEntries<ItensLikes> {

	public static abstract class NewPageListener extends ListAdapterEntries.PageListener {
	}

	public ListAdapterLikes(Context context, NewPageListener listener) {
		super(context, listener);
	}
}
