package br.com.vallavel.tysdo.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;

import br.com.vallavel.tysdo.R;
import br.com.vallavel.tysdo.fragments.Ranking;

import com.appboy.Appboy;
import com.appboy.ui.slideups.AppboySlideupManager;
import com.astuetz.PagerSlidingTabStrip;

/**
 * Two-tab pager with the weekly ranking of the user: among the people the user follows, and
 * among everyone. The user's name and xp, given by the profile that opened it, head each page.
 */
public class ActivityTabRankingMaterial extends ActivityBaseMaterial {

	private ViewPager pager;
	private PagerSlidingTabStrip tabs;

	private Toolbar toolbar;

	private boolean mRefreshData = false;

	private String username = "";

	private String nome = "";

	private String xp = "";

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

		// The profile screens send all three as text: "nome" and "xp" are what their header shows.
		username = getIntent().getStringExtra("username");
		nome = getIntent().getStringExtra("nome");
		xp = getIntent().getStringExtra("xp");

	}

	/**
	 * Must run after initVariables, since the pages are built from username, nome and xp.
	 */
	public void configureViews(){

		pager.setAdapter(new ScreenSlidePagerAdapter(getSupportFragmentManager()));
		tabs.setViewPager(pager);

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

		// mRefreshData is set only when openSession returns true, and onResume consumes it once.
		if (Appboy.getInstance(this).openSession(this)){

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
		 * Page 0 ranks the user among the people followed ("followers" = "1"), page 1 among
		 * everyone ("0").
		 */
		private int count = 2;

		public ScreenSlidePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {

			Bundle bundle = new Bundle();
			bundle.putString("username", username);
			bundle.putString("name", nome);
			bundle.putString("xp", xp);
			bundle.putString("followers", position == 0 ? "1" : "0");

			Fragment fragment = Ranking.newInstance();
			fragment.setArguments(bundle);

			return fragment;
		}

		@Override
		public int getCount() {
			return count;
		}

		@Override
		public CharSequence getPageTitle(int position) {

			return position == 0 ? getResources().getString(R.string.txt_header_ranking_amigos) : getResources().getString(R.string.txt_header_ranking_todos);
		}

	}

}
