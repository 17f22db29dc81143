package br.com.vallavel.tysdo.activities;

import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;

import br.com.vallavel.tysdo.R;

/**
 * Toolbar-based version of the web image search: the search, the paging grid and the edit of a
 * picked result are ImageSearchActivity's; only the layout and its toolbar differ.
 */
public class ImageSearchActivityMaterial extends ImageSearchActivity {

    /**
     * The Material theme has no action bar before the toolbar is installed, which happens once the
     * layout is inflated (setContentViewSearch).
     */
    @Override
    protected void configureActionBar() {
    }

    @Override
    protected void setContentViewSearch() {
        setContentView(R.layout.activity_search_material);

        // The Toolbar must be installed as the support action bar before getSupportActionBar() is
        // used below, and the custom view (search box and buttons) must be in place before
        // setupViews looks them up.
        setSupportActionBar((Toolbar) findViewById(R.id.app_bar));

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setIcon(getResources().getDrawable(R.drawable.fundo));
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.actionbar_image_search_material);
    }
}
