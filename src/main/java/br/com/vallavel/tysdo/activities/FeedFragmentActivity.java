/*
 * Shows the Appboy news feed from the com_appboy_feed_activity_material layout under an action bar
 * with an up button and the actionbar_logo custom view.
 */
package br.com.vallavel.tysdo.activities;

import android.os.Bundle;
import android.support.v7.app.ActionBar;

import br.com.vallavel.tysdo.R;

/**
 * Activity que exibe o feed de notícias do Appboy.
 */
public class FeedFragmentActivity extends AppboyFragmentActivity {

    @Override
    protected void configureActionBar(){
        super.configureActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setIcon(getResources().getDrawable(R.drawable.icone_procurar));
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.actionbar_logo);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.com_appboy_feed_activity_material);
        // Called after setContentView, so the action bar is set up once the layout exists.
        configureActionBar();
    }



}
