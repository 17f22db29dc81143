// Stand-in for the paging GridView library (com.paging.gridview), which no registry serves: only the members this app
// calls. The adapter of a PagingGridView; the subclass keeps its own items.
package com.paging.gridview;

import android.widget.BaseAdapter;

public abstract class PagingBaseAdapter<T> extends BaseAdapter {

	@Override
	public abstract T getItem(int position);
}
