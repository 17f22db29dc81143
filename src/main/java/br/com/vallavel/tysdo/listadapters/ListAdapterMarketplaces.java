package br.com.vallavel.tysdo.listadapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import br.com.vallavel.tysdo.itens.ItensMarketplaces;

import ca.weixiao.widget.InfiniteScrollListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Infinite-scroll adapter over marketplace entries. Row views and page loading are both delegated to
 * NewPageListener.
 */
public class ListAdapterMarketplaces extends InfiniteScrollListAdapter {
	
	public static abstract class NewPageListener {
		public abstract void onScrollNext();
		public abstract View getInfiniteScrollListView(int position,
				View convertView, ViewGroup parent);
	}

	private NewPageListener newPageListener;
	private List<ItensMarketplaces> entries = new ArrayList<ItensMarketplaces>();
	Context context;

	public ListAdapterMarketplaces(Context context,NewPageListener listener) {
		this.newPageListener = listener;
		this.context = context;
	}

	public void addEntriesToBottom(List<ItensMarketplaces> appendEntries) {
		entries.addAll(appendEntries);
		notifyDataSetChanged();
	}

	public void clearEntries() {
		entries.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return entries.size();
	}

	@Override
	public Object getItem(int position) {
		return entries.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions.
		return position;
	}

	@Override
	public void onScrollNext() {
		if (newPageListener != null) {
			newPageListener.onScrollNext();
		}
	}

	@Override
	public View getInfiniteScrollListView(int position, View convertView,
			ViewGroup parent) {
		// With no listener, the recycled view is returned unchanged and may be null.
		return newPageListener != null ? newPageListener
				.getInfiniteScrollListView(position, convertView, parent)
				: convertView;
	}
}
