package br.com.vallavel.tysdo.listadapters;

import android.content.Context;

import br.com.vallavel.tysdo.itens.ItensMarketplaces;

/**
 * Infinite-scroll adapter over marketplace entries. Row views and page loading are both delegated to
 * NewPageListener.
 */
public class ListAdapterMarketplaces extends ListAdapterEntries<ItensMarketplaces> {

	public static abstract class NewPageListener extends ListAdapterEntries.PageListener {
	}

	public ListAdapterMarketplaces(Context context, NewPageListener listener) {
		super(context, listener);
	}
}
