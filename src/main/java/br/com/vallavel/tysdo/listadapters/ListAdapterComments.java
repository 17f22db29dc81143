package br.com.vallavel.tysdo.listadapters;

import android.content.Context;

import br.com.vallavel.tysdo.itens.ItensComments;

/**
 * Infinite-scroll adapter over comment entries. Row views and page loading are both delegated to
 * NewPageListener.
 */
public class ListAdapterComments extends ListAdapterEntries<ItensComments> {

	public static abstract class NewPageListener extends ListAdapterEntries.PageListener {
	}

	public ListAdapterComments(Context context, NewPageListener listener) {
		super(context, listener);
	}
}
