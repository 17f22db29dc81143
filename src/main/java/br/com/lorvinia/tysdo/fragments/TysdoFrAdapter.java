/*
 * Adapts an IListnerPager to a FragmentStatePagerAdapter, which asks it for the page count and for
 * each page's fragment.
 */
package br.com.lorvinia.tysdo.fragments;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

public class TysdoFrAdapter extends FragmentStatePagerAdapter {
	
	private IListnerPager pager ;
	
	public TysdoFrAdapter(IListnerPager ipager,FragmentManager fm) {
		super(fm);
		pager = ipager;
	}

	@Override
	public Fragment getItem(int position) {
		return position < pager.getCount()?pager.getFragment(position):null;
	}

	@Override
	public int getCount() {
		int  cont=0;
		try {
			// A NullPointerException, including one from a null pager, leaves the count at zero.
			cont = pager.getCount();
			
		} catch (NullPointerException e) {
		}
		return cont;
	}
	
	public interface IListnerPager{
		public Fragment getFragment(int position);
		public int getCount();
	}
	
	
	

}
