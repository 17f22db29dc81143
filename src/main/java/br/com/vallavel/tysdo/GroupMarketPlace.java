/*
 * Hosts the marketplace screens inside one ActivityGroup and keeps a stack of the views shown, so
 * back() can step through them. The static group field gives other code access to the current
 * instance.
 */
package br.com.vallavel.tysdo;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import br.com.vallavel.tysdo.fragments.TabMarketplaces;

import java.util.ArrayList;

public class GroupMarketPlace extends ActivityGroup {
	
	/**
	 * Views in display order; the last entry is the one on screen.
	 */
	private ArrayList<View> history;
	public static GroupMarketPlace group;
		
	public void Reset() {
		history = new ArrayList<View>();
		Intent intent = new Intent(this,TabMarketplaces.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		View view = getLocalActivityManager().startActivity("MarketPlace",intent).getDecorView();
		replaceView(view);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		history = new ArrayList<View>();
		group = this;
		Intent intent = new Intent(this,TabMarketplaces.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		View view = getLocalActivityManager().startActivity("MarketPlace",intent).getDecorView();
		replaceView(view);
	}
	
	public void replaceView(View v) {
		history.add(v);
		setContentView(v);
	}
	
	public void back() {
		// A size of 3 or more pops back to the previous view, a size of 1 finishes, and sizes 0
		// and 2 rebuild a single fresh marketplace root.
		if(history.size() > 2) {
			
			history.remove(history.size()-1);
			setContentView(history.get(history.size()-1));
			
		}else if(history.size() == 1){
			
			finish();
		}else{

			history = new ArrayList<View>();
			group = this;
			Intent intent = new Intent(this,TabMarketplaces.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			View view = getLocalActivityManager().startActivity("MarketPlace",intent).getDecorView();
			replaceView(view);
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back presses go to the parent activity, not to this stack.
		getParent().onBackPressed();
	}
	
	

}
