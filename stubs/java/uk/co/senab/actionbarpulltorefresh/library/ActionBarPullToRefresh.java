// Stand-in for the ActionBar-PullToRefresh library (uk.co.senab.actionbarpulltorefresh), which no registry serves: only
// the members this app calls. Binds the pullable view ids and the listener to a PullToRefreshLayout.
package uk.co.senab.actionbarpulltorefresh.library;

import android.app.Activity;

import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class ActionBarPullToRefresh {

	/** The activity is not needed here: the progress indicator is drawn by the layout itself. */
	public static SetupWizard from(Activity activity) {
		return new SetupWizard();
	}

	public static class SetupWizard {
		private int[] pullableIds = new int[0];
		private OnRefreshListener listener;

		private SetupWizard() {
		}

		public SetupWizard theseChildrenArePullable(int... viewIds) {
			pullableIds = viewIds != null ? viewIds.clone() : new int[0];
			return this;
		}

		public SetupWizard listener(OnRefreshListener listener) {
			this.listener = listener;
			return this;
		}

		public void setup(PullToRefreshLayout layout) {
			layout.setup(pullableIds, listener);
		}
	}
}
