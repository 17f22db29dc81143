// Stand-in for the weixiao infinite-scroll list library (ca.weixiao.widget), which no registry serves: only the members
// this app calls. A ListView that asks its InfiniteScrollListAdapter for the next page at its loading end.
package ca.weixiao.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * When the list shows its last row (SCROLL_TO_BOTTOM) or its first row (SCROLL_TO_TOP), it calls
 * adapter.onScrollNext() once and shows the loading view as a footer (or header) until the adapter is
 * told how the page ended. An empty list asks for nothing: the app fetches the first page itself.
 */
public class InfiniteScrollListView extends ListView {

	public enum LoadingMode {
		SCROLL_TO_TOP, SCROLL_TO_BOTTOM
	}

	public enum StopPosition {
		START_OF_LIST, END_OF_LIST, REMAIN_UNCHANGED
	}

	private LoadingMode loadingMode = LoadingMode.SCROLL_TO_BOTTOM;
	private View loadingView;
	private View shownLoadingView;
	private boolean shownAsHeader;
	private InfiniteScrollListAdapter infiniteAdapter;
	private boolean checkPosted;

	public InfiniteScrollListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				postLoadingEndCheck();
			}
		});
	}

	public void setLoadingView(View loadingView) {
		hideLoadingView();
		this.loadingView = loadingView;
	}

	public void setLoadingMode(LoadingMode loadingMode) {
		hideLoadingView();
		this.loadingMode = loadingMode;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		hideLoadingView();
		if (infiniteAdapter != null && infiniteAdapter.getListView() == this) {
			infiniteAdapter.setListView(null);
		}
		infiniteAdapter = adapter instanceof InfiniteScrollListAdapter ? (InfiniteScrollListAdapter) adapter : null;
		if (infiniteAdapter != null) {
			infiniteAdapter.setListView(this);
		}
		super.setAdapter(adapter);
	}

	// onScroll also runs inside layout passes, so the check (which may add a footer) runs afterwards.
	private void postLoadingEndCheck() {
		if (checkPosted || infiniteAdapter == null) {
			return;
		}
		checkPosted = true;
		post(new Runnable() {
			@Override
			public void run() {
				checkPosted = false;
				checkLoadingEnd();
			}
		});
	}

	private void checkLoadingEnd() {
		InfiniteScrollListAdapter adapter = infiniteAdapter;
		if (adapter == null || adapter.getListView() != this || !adapter.wantsNextPage() || adapter.getCount() == 0) {
			return;
		}
		int visible = getChildCount();
		if (visible == 0) {
			return;
		}
		int first = getFirstVisiblePosition();
		boolean atLoadingEnd = loadingMode == LoadingMode.SCROLL_TO_TOP ? first == 0 : first + visible >= getCount();
		if (!atLoadingEnd) {
			return;
		}
		adapter.startPage();
		showLoadingView();
		adapter.onScrollNext();
	}

	private void showLoadingView() {
		View view = loadingView;
		// The app may share one loading view between lists or add it as a header itself: it is shown only if free.
		if (view == null || shownLoadingView != null || view.getParent() != null || isHeaderOrFooter(view)) {
			return;
		}
		shownAsHeader = loadingMode == LoadingMode.SCROLL_TO_TOP;
		if (shownAsHeader) {
			addHeaderView(view, null, false);
		} else {
			addFooterView(view, null, false);
		}
		shownLoadingView = view;
	}

	void hideLoadingView() {
		View view = shownLoadingView;
		if (view == null) {
			return;
		}
		shownLoadingView = null;
		if (shownAsHeader) {
			removeHeaderView(view);
		} else {
			removeFooterView(view);
		}
	}

	private boolean isHeaderOrFooter(View view) {
		if (!(getAdapter() instanceof HeaderViewListAdapter)) {
			return false;
		}
		HeaderViewListAdapter wrapper = (HeaderViewListAdapter) getAdapter();
		int count = wrapper.getCount();
		int headers = wrapper.getHeadersCount();
		int footers = wrapper.getFootersCount();
		for (int i = 0; i < headers; i++) {
			if (wrapper.getView(i, null, this) == view) {
				return true;
			}
		}
		for (int i = count - footers; i < count; i++) {
			if (wrapper.getView(i, null, this) == view) {
				return true;
			}
		}
		return false;
	}
}
