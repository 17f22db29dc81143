// Stand-in for the ActionBar-PullToRefresh library (uk.co.senab.actionbarpulltorefresh), which no registry serves: only
// the members this app calls. A FrameLayout that turns a pull-down on a pullable view into a refresh.
package uk.co.senab.actionbarpulltorefresh.library;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

/**
 * A downward drag that starts on one of the pullable views (found by id inside this layout) while that view
 * is scrolled to its top takes the gesture from the children; once it is PULL_DISTANCE_DP long, a progress
 * bar shows at the top and the listener's onRefreshStarted(view) is called. The bar stays until
 * setRefreshComplete(). No new pull starts while a refresh is showing.
 */
public class PullToRefreshLayout extends FrameLayout {

	private static final int PULL_DISTANCE_DP = 64;

	private final int touchSlop;
	private final float pullDistance;
	private int[] pullableIds = new int[0];
	private OnRefreshListener listener;
	private boolean refreshing;
	private ProgressBar progressHeader;

	private View pullView;
	private boolean pulling;
	private float startX;
	private float startY;

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		pullDistance = PULL_DISTANCE_DP * context.getResources().getDisplayMetrics().density;
	}

	void setup(int[] pullableIds, OnRefreshListener listener) {
		this.pullableIds = pullableIds;
		this.listener = listener;
	}

	public void setRefreshComplete() {
		refreshing = false;
		if (progressHeader != null) {
			progressHeader.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			pulling = false;
			startX = ev.getX();
			startY = ev.getY();
			pullView = refreshing ? null : findPullableViewAt(startX, startY);
			break;
		case MotionEvent.ACTION_MOVE:
			if (pullView != null) {
				float dy = ev.getY() - startY;
				float dx = Math.abs(ev.getX() - startX);
				if (!pulling) {
					if (dy > touchSlop && dy > dx) {
						pulling = true;
						// The children lose the gesture, as when a parent intercepts it.
						MotionEvent cancel = MotionEvent.obtain(ev);
						cancel.setAction(MotionEvent.ACTION_CANCEL);
						super.dispatchTouchEvent(cancel);
						cancel.recycle();
					} else if (-dy > touchSlop || dx > touchSlop) {
						pullView = null;
					}
				}
				if (pulling && dy >= pullDistance) {
					View pulled = pullView;
					pullView = null;
					startRefresh(pulled);
				}
			}
			if (pulling) {
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			boolean consumed = pulling;
			pulling = false;
			pullView = null;
			if (consumed) {
				return true;
			}
			break;
		default:
			if (pulling) {
				return true;
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	private View findPullableViewAt(float x, float y) {
		if (listener == null) {
			return null;
		}
		Rect rect = new Rect();
		for (int id : pullableIds) {
			View view = findViewById(id);
			if (view == null || !view.isShown()) {
				continue;
			}
			view.getDrawingRect(rect);
			if (view != this) {
				offsetDescendantRectToMyCoords(view, rect);
			}
			if (rect.contains((int) x, (int) y) && !view.canScrollVertically(-1)) {
				return view;
			}
		}
		return null;
	}

	private void startRefresh(View view) {
		refreshing = true;
		if (progressHeader == null) {
			progressHeader = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal);
			progressHeader.setIndeterminate(true);
			addView(progressHeader, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
		}
		progressHeader.setVisibility(View.VISIBLE);
		listener.onRefreshStarted(view);
	}
}
