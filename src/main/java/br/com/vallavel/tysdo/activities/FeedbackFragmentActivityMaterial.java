/*
 * Hosts the feedback form fragment under a toolbar action bar, wires the layout's cancel and send
 * buttons to the click listeners held in static fields of AppboyFeedbackFragment, and closes the
 * activity when the fragment reports feedback finished. The two buttons are kept in public static
 * fields that onCreate sets and onDestroy clears, but only while they still hold this instance's
 * views.
 */
package br.com.vallavel.tysdo.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.RelativeLayout;

import br.com.vallavel.tysdo.R;
import br.com.vallavel.tysdo.fragments.AppboyFeedbackFragment;

public class FeedbackFragmentActivityMaterial extends AppboyFragmentActivityMaterial {

    /**
     * Shared by every instance of the activity; onCreate points it at the current layout's view.
     */
    public static RelativeLayout mCancelButton;
    public static RelativeLayout mSendButton;

    private Toolbar toolbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.appboy_feedback_activity_material);

        // Get the Toolbar and render it
        toolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setIcon(getResources().getDrawable(R.drawable.icone_procurar));
        // Replaces the whole display-option mask with DISPLAY_SHOW_CUSTOM, so the custom view set
        // next is what the bar shows.
        getSupportActionBar().setDisplayOptions(android.support.v7.app.ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.actionbar_feedback_material);

        setTitle("Feedback");

        mCancelButton = (RelativeLayout) findViewById(R.id.btnCancel);
        mSendButton = (RelativeLayout) findViewById(R.id.btnSend);

        // The listeners are read from the fragment class at this moment; if those static fields
        // are null here, the buttons get no click handling.
        mCancelButton.setOnClickListener(AppboyFeedbackFragment.mCancelListener);
        mSendButton.setOnClickListener(AppboyFeedbackFragment.mSendListener);

        // The fragment comes from the layout, so it exists once setContentView has run; the cast
        // assumes that id holds an AppboyFeedbackFragment.
        AppboyFeedbackFragment appboyFeedbackFragment = (AppboyFeedbackFragment) getSupportFragmentManager().findFragmentById(R.id.com_appboy_feedback);
        appboyFeedbackFragment.setFeedbackFinishedListener(new AppboyFeedbackFragment.FeedbackFinishedListener() {
            @Override
            public void onFeedbackFinished() {
                // The qualified this is the activity, not the anonymous listener.
                FeedbackFragmentActivityMaterial.this.finish();
            }
        });

    }

    @Override
    public void onDestroy() {
        // Drop the shared references only if they still point at this activity's views.
        if (mCancelButton == findViewById(R.id.btnCancel)) {
            mCancelButton = null;
        }
        if (mSendButton == findViewById(R.id.btnSend)) {
            mSendButton = null;
        }
        super.onDestroy();
    }

}
