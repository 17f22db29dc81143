/*
 * List adapter with infinite scroll for feed entries. It owns the entry list, delegates row
 * rendering and next-page loading to a NewPageListener, and offers update methods that change one
 * entry's fields in place before refreshing the view. Positions given to these methods are list
 * indexes, so removeItem or addEntriesToTop shift the entries that callers may still refer to by
 * their old position.
 */
package br.com.vallavel.tysdo.listadapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import br.com.vallavel.tysdo.constants.ConstantsTysdo;
import br.com.vallavel.tysdo.itens.ItensMural;

import ca.weixiao.widget.InfiniteScrollListAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ListAdapterMural extends InfiniteScrollListAdapter{
	ConstantsTysdo constant = new ConstantsTysdo();
	
	public static abstract class NewPageListener {
		public abstract void onScrollNext();
		public abstract View getInfiniteScrollListView(int position,
				View convertView, ViewGroup parent);
	}

	private NewPageListener newPageListener;
	private List<ItensMural> entries = new ArrayList<ItensMural>();
	Context context;

	public ListAdapterMural(Context context,NewPageListener listener) {
		this.newPageListener = listener;
		this.context = context;
	}

	/**
	 * The incoming list is reversed in place, so the caller's list changes, and then placed in
	 * front: [a, b] added to [x] gives [b, a, x].
	 */
	public void addEntriesToTop(List<ItensMural> appendEntries) {
		if (appendEntries != null) {
			Collections.reverse(appendEntries);
		}
		entries.addAll(0, appendEntries);
		notifyDataSetChanged();
	}

	public void addEntriesToBottom(List<ItensMural> appendEntries) {
		entries.addAll(appendEntries);
		notifyDataSetChanged();
	}

	public void clearEntries() {
		entries.clear();
		notifyDataSetChanged();
	}

	/**
	 * Overwrites the comment count only when position is below getCount(); with 3 entries,
	 * position 3 is ignored.
	 */
	public void updateListComment(int position,int value) {
		if((getCount() > 0) && (position <= getCount()-1)) {
			entries.get(position).items_comments = value;
			notifyDataSetChanged();
		}
		
	}
	
	/**
	 * Sets the like count and liked flag together, so the counter and the heart state change in
	 * one redraw.
	 */
	public void updateListLike(int position,int value,boolean islike) {
		if((getCount() > 0) && (position <= getCount()-1)) {
			entries.get(position).items_likes = value;
			entries.get(position).items_liked = islike;
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Has no bounds check, unlike its neighbours, so an out-of-range position throws
	 * IndexOutOfBoundsException.
	 */
	public void updateListStatus(int position,String status) {
		entries.get(position).items_status = status;		
		notifyDataSetChanged();
		
	}
	
	/**
	 * Replaces location, date and task_image_normal together after an edit; a position past the
	 * end is ignored.
	 */
	public void updateEdited(int position,String loc,String date,String newPhoto) {
		if((getCount() > 0) && (position <= getCount()-1)) {
			entries.get(position).items_location = loc;
			entries.get(position).items_date = date;
			entries.get(position).task_image_normal = newPhoto;
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Removing shifts every later entry up by one, so removing 1 from [a, b, c] puts c at position
	 * 1.
	 */
	public void removeItem(int position) {
		entries.remove(position);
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
		// The id equals the position, so it moves whenever entries are inserted or removed above.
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
		// With no listener, the recycled view, possibly null, goes back as the row.
		return newPageListener != null ? newPageListener
				.getInfiniteScrollListView(position, convertView, parent)
				: convertView;
	}
}
