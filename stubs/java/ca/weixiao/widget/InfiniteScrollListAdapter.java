// Stand-in for the weixiao infinite-scroll list library (ca.weixiao.widget), which no registry serves: only the members
// this app calls. The adapter side: it keeps the paging state that InfiniteScrollListView reads.
package ca.weixiao.widget;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Rows come from getInfiniteScrollListView. A page is "under way" from the moment the list asks for it
 * (or the app calls lock()) until notifyHasMore(), notifyEndOfList() or unlock(); meanwhile the list asks
 * for no other page. After notifyEndOfList() the list asks for none until a later notifyHasMore().
 */
public abstract class InfiniteScrollListAdapter extends BaseAdapter {

	private boolean pageUnderWay;
	private boolean endOfList;
	private InfiniteScrollListView listView;

	public abstract void onScrollNext();

	public abstract View getInfiniteScrollListView(int position, View convertView, ViewGroup parent);

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getInfiniteScrollListView(position, convertView, parent);
	}

	/** A page request has started: the list asks for no other until a notify* call or unlock(). */
	public void lock() {
		pageUnderWay = true;
	}

	public void unlock() {
		pageDone();
	}

	/** The last page has arrived: no further page is asked for until notifyHasMore(). */
	public void notifyEndOfList() {
		endOfList = true;
		pageDone();
	}

	public void notifyHasMore() {
		endOfList = false;
		pageDone();
	}

	private void pageDone() {
		pageUnderWay = false;
		final InfiniteScrollListView view = listView;
		if (view == null) {
			return;
		}
		if (Looper.myLooper() == Looper.getMainLooper()) {
			view.hideLoadingView();
		} else {
			view.post(new Runnable() {
				@Override
				public void run() {
					view.hideLoadingView();
				}
			});
		}
	}

	boolean wantsNextPage() {
		return !pageUnderWay && !endOfList;
	}

	void startPage() {
		pageUnderWay = true;
	}

	InfiniteScrollListView getListView() {
		return listView;
	}

	void setListView(InfiniteScrollListView listView) {
		this.listView = listView;
	}
}
