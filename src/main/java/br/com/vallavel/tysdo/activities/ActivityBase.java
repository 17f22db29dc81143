package br.com.vallavel.tysdo.activities;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;

import br.com.vallavel.tysdo.R;

/**
 * Base of the screens that use the classic action bar. onCreate configures the action bar before
 * the subclass sets its layout, so the custom view (and ids such as R.id.mytext in it) can be
 * found from the subclass's initViews. Subclasses override configureActionBar, call super first
 * and then turn home/up back on and set their own custom view.
 */
public class ActivityBase extends ActionBarActivity {

	protected ActionBar actionBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		configureActionBar();
	}

	/**
	 * Shows only the custom view R.layout.actionbar_title. It can run more than once (some
	 * subclasses call it again after setContentView); each run gives the same result.
	 */
	protected void configureActionBar() {
		actionBar = getSupportActionBar();

		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setCustomView(R.layout.actionbar_title);
	}
}
