package br.com.vallavel.tysdo.listadapters;

import android.content.Context;

import br.com.vallavel.tysdo.itens.ItensRanking;

/**
 * Infinite-scroll adapter over ranking entries. Row views and page loading are both delegated to
 * RankingNewPageListener.
 */
public class ListAdapterRanking extends ListAdapterEntries<ItensRanking> {

	public static abstract class RankingNewPageListener extends ListAdapterEntries.PageListener {
	}

	public ListAdapterRanking(Context context, RankingNewPageListener listener) {
		super(context, listener);
	}
}
