/*
 * Shows a bottom menu with a create-wish button and ties Appboy's session and slideup lifecycle to
 * this fragment. The session opens on start. The slideup manager is registered on resume, and a
 * slideup refresh is requested only when onStart opened a new session. It is unregistered on
 * pause, and the session closes on stop. A click logs the same event to Google Analytics and
 * Appboy, then opens the create-wish activity.
 */
package br.com.vallavel.tysdo.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import br.com.vallavel.tysdo.R;
import br.com.vallavel.tysdo.activities.ActivityCriarDesejoMaterial;

import com.appboy.Appboy;
import com.appboy.ui.slideups.AppboySlideupManager;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Tracker;
import com.google.android.gms.analytics.HitBuilders;

public class BottomMenuFragment extends Fragment implements View.OnClickListener {

	/**
	 * Set in onStart when openSession reports a new session, then used once and cleared in
	 * onResume, so a plain resume does no refresh.
	 */
	private boolean mRefreshData = false;

	@Override
	public void onStart() {
		super.onStart();

		if (Appboy.getInstance(getActivity()).openSession(getActivity())) {
			mRefreshData = true;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with the unregister call in onPause, so slideups show only while the fragment is
		// resumed.
		AppboySlideupManager.getInstance().registerSlideupManager(getActivity());
		if (mRefreshData) {
			Appboy.getInstance(getActivity()).requestSlideupRefresh();
			mRefreshData = false;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		AppboySlideupManager.getInstance().unregisterSlideupManager(getActivity());
	}

	@Override
	public void onStop() {
		super.onStop();
		Appboy.getInstance(getActivity()).closeSession(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The fragment is the click listener for the button, so the clicks arrive in onClick.
		View view = inflater.inflate(R.layout.fragment_button_create_task, container, false);
		ImageButton btnCreateWish = (ImageButton) view.findViewById(R.id.btn_criar_desejo);
		btnCreateWish.setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		// Only the create-wish button is handled; any other id is ignored.
		switch (v.getId()) {
		case R.id.btn_criar_desejo:
		{
			// The event is logged before the activity starts, so every tap is counted even if the
			// new screen is left at once.
			Tracker easyTracker = EasyTracker.getInstance(getActivity());

			//Analytics
			easyTracker.send(new HitBuilders.EventBuilder()
					.setCategory("Action")
					.setAction("Create Usertask")
					.setLabel("Event: Create Usertask")
					.build());

			//AppBoy
			Appboy.getInstance(getActivity()).logCustomEvent("Event: Create Usertask");

			Intent intent = new Intent(getActivity(), ActivityCriarDesejoMaterial.class);
			startActivity(intent);
		}
		break;
		default:
			break;
		}
	}
}
