package br.com.vallavel.tysdo.listadapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import ca.weixiao.widget.InfiniteScrollListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * What the infinite-scroll adapters over a list of entries share (the ListAdapterMural pattern):
 * the entries, and row views and page loading delegated to a PageListener. Each adapter names its
 * own listener type.
 */
public abstract class ListAdapterEntries<T> extends InfiniteScrollListAdapter {

	public static abstract class PageListener {
		public abstract void onScrollNext();
		public abstract View getInfiniteScrollListView(int position,
				View convertView, ViewGroup parent);
	}

	private PageListener newPageListener;
	private List<T> entries = new ArrayList<T>();
	Context context;

	ListAdapterEntries(Context context, PageListener listener) {
		this.newPageListener = listener;
		this.context = context;
	}

	public void addEntriesToBottom(List<T> appendEntries) {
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
