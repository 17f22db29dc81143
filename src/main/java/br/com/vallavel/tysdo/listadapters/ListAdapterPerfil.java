/*
 * Holds the entries of a profile feed for an infinite-scroll list, while a NewPageListener builds
 * the rows and loads further pages. Callers add pages at the top or bottom, clear the list, remove
 * entries, or patch one entry by position after a comment, like, status or edit change. Each
 * mutator calls notifyDataSetChanged so the list redraws. Row creation and next-page loading are
 * both passed to the listener when one is set.
 */
package br.com.vallavel.tysdo.listadapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import br.com.vallavel.tysdo.constants.ConstantsTysdo;
import br.com.vallavel.tysdo.itens.ItensPerfil;

import ca.weixiao.widget.InfiniteScrollListAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ListAdapterPerfil extends InfiniteScrollListAdapter {

    /**
     * Callback supplied by the screen: one method fetches the next page, the other builds each row
     * view.
     */
    public static abstract class NewPageListener {
        public abstract void onScrollNext();

        public abstract View getInfiniteScrollListView(int position, View convertView, ViewGroup parent);
    }

    /**
     * The only backing store; getCount, getItem and every update read and write this list.
     */
    private List<ItensPerfil> entries = new ArrayList<ItensPerfil>();
    private NewPageListener newPageListener;

    ConstantsTysdo constant = new ConstantsTysdo();

    Context context;

    public ListAdapterPerfil(Context c, NewPageListener newPageListener) {
        super();
        this.newPageListener = newPageListener;
        this.context = c;
    }

    public void addEntriesToTop(List<ItensPerfil> itens) {
        if (itens != null) {
            // Reverses the caller's list in place before inserting, e.g. adding [a, b] to [c]
            // gives [b, a, c].
            Collections.reverse(itens);
        }

        entries.addAll(0, itens);
        notifyDataSetChanged();
    }

    public void addEntriesToBottom(List<ItensPerfil> itens) {
        // Appends in the given order, with no reversal.
        entries.addAll(itens);
        notifyDataSetChanged();
    }

    public void clearEntries() {
        entries.clear();
        notifyDataSetChanged();
    }

    public void updateListComment(int pos, int count) {
        // Positions past the end are ignored, e.g. with 3 entries pos 3 changes nothing.
        if (( getCount() > 0 ) && (pos <= (getCount() - 1))) {
            entries.get(pos).items_comments = count;
            notifyDataSetChanged();
        }
    }

    public void updateListLike(int pos, int count, boolean liked) {
        if (( getCount() > 0 ) && (pos <= (getCount() - 1))) {
            entries.get(pos).items_likes = count;
            entries.get(pos).items_liked = liked;
            notifyDataSetChanged();
        }
    }

    public void updateListStatus(int pos, String status) {
        if (( getCount() > 0 ) && (pos <= (getCount() - 1))) {
            entries.get(pos).items_status = status;
            notifyDataSetChanged();
        }
    }

    public void updateListPerfil(int pos, String nome, String birthday, String location, String gender) {
        if (( getCount() > 0 ) && (pos <= (getCount() - 1))) {
            entries.get(pos).user_name = nome;
            entries.get(pos).user_birthday = birthday;
            entries.get(pos).user_location = location;
            entries.get(pos).user_gender = gender;
            notifyDataSetChanged();
        }
    }

    public void updateEdited(int pos, String loc, String date, String newPhoto) {
        if (( getCount() > 0 ) && (pos <= (getCount() - 1))) {
            entries.get(pos).items_location = loc;
            entries.get(pos).items_date = date;
            entries.get(pos).task_image_normal = newPhoto;
            notifyDataSetChanged();
        }
    }

    public void removeItem(int pos) {
        // Has no bounds check, so a position outside the list throws IndexOutOfBoundsException.
        entries.remove(pos);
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
        // Ids are positions, so they shift when entries are added at the top or removed.
        return position;
    }

    @Override
    public void onScrollNext() {
        if (newPageListener != null) {
            newPageListener.onScrollNext();
        }
    }

    @Override
    public View getInfiniteScrollListView(int position, View convertView, ViewGroup parent) {

        // With no listener, the recycled view is returned as is, and it may be null.
        return (newPageListener != null ) ? newPageListener.getInfiniteScrollListView(position, convertView, parent) : convertView;

    }

}
