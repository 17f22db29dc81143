/*
 * List adapter for marketplace tasks with infinite scroll. It owns the entry list and delegates
 * both row rendering and loading the next page to a NewPageListener. With no listener it returns
 * convertView unchanged and ignores scroll requests. Every change to the list is followed by
 * notifyDataSetChanged so the view redraws.
 */
package br.com.vallavel.tysdo.listadapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import br.com.vallavel.tysdo.constants.ConstantsTysdo;
import br.com.vallavel.tysdo.itens.ItensMarketplacesTasks;

import ca.weixiao.widget.InfiniteScrollListAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ListAdapterMarketplacesTasks extends InfiniteScrollListAdapter {
	ConstantsTysdo constant = new ConstantsTysdo();
	
	/**
	 * Callbacks supplied by the screen: onScrollNext should fetch more rows, and
	 * getInfiniteScrollListView builds each row from getItem(position).
	 */
	public static abstract class NewPageListener {
		public abstract void onScrollNext();
		public abstract View getInfiniteScrollListView(int position,
				View convertView, ViewGroup parent);
	}

	private NewPageListener newPageListener;
	private List<ItensMarketplacesTasks> entries = new ArrayList<ItensMarketplacesTasks>();
	Context context;

	public ListAdapterMarketplacesTasks(Context context,NewPageListener listener) {
		this.newPageListener = listener;
		this.context = context;
	}

	/**
	 * Reverses the incoming list in place, which changes the caller's list, then inserts it at
	 * index 0: adding [a, b] to [x] gives [b, a, x]. A null list skips the reverse but then fails
	 * in addAll.
	 */
	public void addEntriesToTop(List<ItensMarketplacesTasks> appendEntries) {
		if (appendEntries != null) {
			Collections.reverse(appendEntries);
		}
		entries.addAll(0, appendEntries);
		notifyDataSetChanged();
	}

	public void addEntriesToBottom(List<ItensMarketplacesTasks> appendEntries) {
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
		// The id is just the position, so an item's id changes when entries are inserted above it.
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
		// With no listener, the recycled view, possibly null, goes back unchanged.
		return newPageListener != null ? newPageListener
				.getInfiniteScrollListView(position, convertView, parent)
				: convertView;
	}
	
	public void updateAdded(int position,String value) {
		// Updates a row's status only when position is below getCount(); an empty list or a
		// position past the end does nothing.
		if((getCount() > 0) && (position <= getCount()-1)) {
			entries.get(position).userstatus_status = value;
			notifyDataSetChanged();
		}
		
	}
	
}
