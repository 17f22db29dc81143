package br.com.vallavel.tysdo.listadapters;

import android.content.Context;

import br.com.vallavel.tysdo.itens.ItensIncentives;

/**
 * Infinite-scroll adapter over incentive entries. Row views and page loading are both delegated to
 * NewPageListener.
 */
public class ListAdapterIncentives extends ListAdapterEntries<ItensIncentives> {

	public static abstract class NewPageListener extends ListAdapterEntries.PageListener {
	}

	public ListAdapterIncentives(Context context, NewPageListener listener) {
		super(context, listener);
	}
}
