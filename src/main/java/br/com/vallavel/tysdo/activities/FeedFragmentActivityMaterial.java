package br.com.vallavel.tysdo.activities;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;

import br.com.vallavel.tysdo.R;

/**
 * Activity que exibe o feed de notícias do Appboy, com a Toolbar como action bar.
 */
public class FeedFragmentActivityMaterial extends AppboyFragmentActivityMaterial {

    private Toolbar toolbar;

    /**
     * Left to the base class, because the toolbar set-up happens in onCreate after the layout is
     * inflated.
     */
    @Override
    protected void configureActionBar(){
        super.configureActionBar();
    }


    /**
     * Shows the Appboy feed layout, with the app's logo as the toolbar's custom view.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.com_appboy_feed_activity_material);

        // The Toolbar must be installed as the support action bar before getSupportActionBar() is
        // used, since the theme has no action bar of its own.
        toolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setIcon(getResources().getDrawable(R.drawable.icone_procurar));
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.actionbar_logo_material);
    }



}
