/*
 * Shows two swipeable tabs whose fragments depend on the launch extras: when Utils.validateString
 * accepts the username extra, it pairs Followers and Followings for that user, otherwise Quer and
 * Fez for a task ID. onCreate picks the mode, then initViews, initVariables and configureViews
 * build the pager and tab strip and select the tab index passed as the following extra. The inner
 * adapter reads tipo_fragments, username and taskID from the activity each time it creates a
 * fragment or title. Appboy sessions open in onStart and close in onStop, and a new session
 * triggers one slideup refresh on the next onResume.
 */
package br.com.vallavel.tysdo.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;

import br.com.vallavel.tysdo.R;
import br.com.vallavel.tysdo.fragments.Fez;
import br.com.vallavel.tysdo.fragments.Followers;
import br.com.vallavel.tysdo.fragments.Followings;
import br.com.vallavel.tysdo.fragments.Quer;
import br.com.vallavel.tysdo.utils.Utils;

import com.appboy.Appboy;
import com.appboy.ui.slideups.AppboySlideupManager;
import com.astuetz.PagerSlidingTabStrip;

public class ActivityTabFollowingsMaterial extends ActivityBaseMaterial {

	private ViewPager pager;
	private PagerSlidingTabStrip tabs;

	public static final int FOLLOWERS = 1;
	public static final int TASKERS = 2;

	/**
	 * Chooses which fragment pair and titles the adapter produces; it is set in onCreate before
	 * the adapter is created.
	 */
	public int tipo_fragments = FOLLOWERS;

	private String username = "";

	private int tab = 0;

	private Toolbar toolbar;

	private boolean mRefreshData = false;

	private String status = "";

	private String taskID = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_tab_following_material);

		toolbar = (Toolbar) findViewById(R.id.app_bar);
		setSupportActionBar(toolbar);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setIcon(getResources().getDrawable(R.drawable.icone_procurar));
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(R.layout.actionbar_logo_material);

		// Requires the launching intent to carry extras. The username read here only decides the
		// mode, and initVariables reads it again.
		username = getIntent().getExtras().getString("username");
		System.out.println("pager : username onCreate" + username);

		if (Utils.validateString(username)){
			tipo_fragments = FOLLOWERS;

		} else {
			tipo_fragments = TASKERS;

		}

		// Inicializa view variables
		initViews();

		// Inicializa variaveis
		initVariables();

		// Configura views
		configureViews();
	}

	public void initViews(){
		pager = (ViewPager) findViewById(R.id.pager);
		tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
	}

	public void initVariables(){

		status = getIntent().getExtras().getString("status");
		taskID = getIntent().getExtras().getString("taskID");
		username = getIntent().getExtras().getString("username");
		// Defaults to tab 0 when the following extra is absent; configureViews opens the pager on
		// this index.
		tab = getIntent().getExtras().getInt("following", 0);
		System.out.println("pager : status " +status);
		System.out.println("pager : taskID " + taskID);
		System.out.println("pager : username "+username);
		System.out.println("pager : tab "+tab);

	}

	public void configureViews(){

		// The adapter is set before tabs.setViewPager, since the strip builds its tabs from the
		// pager's adapter.
		pager.setAdapter(new ScreenSlidePagerAdapter(getSupportFragmentManager()));
		tabs.setViewPager(pager);
		pager.setCurrentItem(tab);

	}

	@Override
	protected void configureActionBar() {
		super.configureActionBar();
	}

	@Override
	public void onStop() {

		super.onStop();

		Appboy.getInstance(this).closeSession(this);

	}

	@Override
	protected void onStart() {
		super.onStart();

		boolean newSession = Appboy.getInstance(this).openSession(this);

		if (newSession){

			mRefreshData = true;
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		AppboySlideupManager.getInstance().registerSlideupManager(this);

		if (mRefreshData){

			Appboy.getInstance(this).requestSlideupRefresh();

			mRefreshData = false;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		AppboySlideupManager.getInstance().unregisterSlideupManager(this);
	}

	public class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
		/**
		 * Fixed at two pages unless setCount changes it. getItem and getPageTitle map position 0
		 * to the first fragment and any other position to the second.
		 */
		private int count = 2;

		public ScreenSlidePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {

			Bundle bundle;
			// Create a new fragment instance based on type and position
			Fragment fragment;

			switch (tipo_fragments) {
			case FOLLOWERS:

				bundle = new Bundle();
				// Each fragment gets a fresh Bundle carrying only the key its mode needs: username
				// here, taskID in the TASKERS branch.
				bundle.putString("username", username);

				if (position == 0) {
					fragment = Followers.newInstance();
				} else {
					fragment = Followings.newInstance();
				}
				
				fragment.setArguments(bundle);
				break;

			case TASKERS:

				bundle = new Bundle();
				bundle.putString("taskID", taskID);

				if (position == 0) {
					fragment = Quer.newInstance();
				} else {
					fragment = Fez.newInstance();
				}
				
				fragment.setArguments(bundle);
				break;

			// Not reached from onCreate, which sets only FOLLOWERS or TASKERS. This fallback gets
			// no arguments bundle.
			default:
				fragment = Followers.newInstance();
				break;
			}

			return fragment;
		}      

		public void setCount(int count) {
			this.count = count;
		}
		@Override
		public int getCount() {
			return count;
		}

		/**
		 * Titles come from string resources chosen by mode and position; for any other mode the
		 * title stays empty.
		 */
		@Override
		public CharSequence getPageTitle(int position) {

			String header = "";

			switch (tipo_fragments) {
			case FOLLOWERS:
				header = position == 0 ? String.format(getResources().getString(R.string.txt_header_seguidores)) : String.format(getResources().getString(R.string.txt_header_seguindo));
				break;

			case TASKERS:
				header = position == 0 ? String.format(getResources().getString(R.string.txtWhoWish)) : String.format(getResources().getString(R.string.txtWhoMade));
				break;
			}

			return header;
		}

	}

}
