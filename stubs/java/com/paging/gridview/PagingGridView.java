// Stand-in for the paging GridView library (com.paging.gridview), which no registry serves: only the members this app
// calls. A GridView that asks its Pagingable listener for more items when it is scrolled to its last item.
package com.paging.gridview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.List;

/**
 * onLoadMoreItems() is called when the last item shows while the grid has more items and no load is under
 * way. A load ends with onFinishLoading(...) or when the adapter's data change (the new page arrived).
 */
public class PagingGridView extends GridView {

	public interface Pagingable {
		void onLoadMoreItems();
	}

	private Pagingable pagingableListener;
	private boolean hasMoreItems;
	private boolean loading;
	private ListAdapter observedAdapter;

	private final DataSetObserver pageArrived = new DataSetObserver() {
		@Override
		public void onChanged() {
			loading = false;
		}

		@Override
		public void onInvalidated() {
			loading = false;
		}
	};

	public PagingGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (totalItemCount > 0 && visibleItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
					loadMoreItems();
				}
			}
		});
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (observedAdapter != null) {
			observedAdapter.unregisterDataSetObserver(pageArrived);
		}
		observedAdapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(pageArrived);
		}
		loading = false;
		super.setAdapter(adapter);
	}

	public void setHasMoreItems(boolean hasMoreItems) {
		this.hasMoreItems = hasMoreItems;
	}

	public void setPagingableListener(Pagingable pagingableListener) {
		this.pagingableListener = pagingableListener;
	}

	/** Ends the load under way; newItems (may be null) are already in this app's adapter, which keeps its own list. */
	public void onFinishLoading(boolean hasMoreItems, List<?> newItems) {
		this.hasMoreItems = hasMoreItems;
		loading = false;
	}

	private void loadMoreItems() {
		if (!hasMoreItems || loading || pagingableListener == null) {
			return;
		}
		loading = true;
		pagingableListener.onLoadMoreItems();
	}
}
