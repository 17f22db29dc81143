package br.com.vallavel.tysdo.activities;

import com.appboy.Appboy;
import com.appboy.ui.slideups.AppboySlideupManager;

/**
 * Opens and closes the Appboy session and registers the slide-up manager with the lifecycle of
 * the screen, so its subclasses need not do it themselves.
 */
public class AppboyFragmentActivity extends ActivityBase {

    /**
     * Set in onStart when a new session opens; onResume then asks once for new slide-ups.
     */
    private boolean mRefreshData = false;

    @Override
    protected void onStart() {
        super.onStart();

        if (Appboy.getInstance(this).openSession(this)) {
            mRefreshData = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        AppboySlideupManager.getInstance().registerSlideupManager(this);

        if (mRefreshData) {
            Appboy.getInstance(this).requestSlideupRefresh();
            mRefreshData = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        AppboySlideupManager.getInstance().unregisterSlideupManager(this);
    }

    @Override
    protected void onStop() {
        super.onStop();

        Appboy.getInstance(this).closeSession(this);
    }
}
