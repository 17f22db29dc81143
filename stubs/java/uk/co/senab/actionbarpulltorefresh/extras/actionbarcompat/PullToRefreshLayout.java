// Stand-in for the ActionBar-PullToRefresh library (uk.co.senab.actionbarpulltorefresh), which no registry serves: only
// the members this app calls. The ActionBarCompat flavour of the layout; it behaves as the library one.
package uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat;

import android.content.Context;
import android.util.AttributeSet;

public class PullToRefreshLayout extends uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout {

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
