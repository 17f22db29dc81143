/*
 * Publishes the send and cancel buttons through static fields and gives them click listeners taken
 * from static fields of AppboyFeedbackFragment. The fragment declared in the layout finishes the
 * activity through its finished callback. onDestroy drops the static references only while they
 * still point at this instance's buttons.
 */
package br.com.vallavel.tysdo.activities;

import android.os.Bundle;
import android.widget.RelativeLayout;

import br.com.vallavel.tysdo.R;
import br.com.vallavel.tysdo.fragments.AppboyFeedbackFragment;

/**
 * Activity that hosts the Appboy feedback fragment and wires its cancel and send buttons.
 */

public class FeedbackFragmentActivity extends AppboyFragmentActivity {

    /**
     * Static, so these refer to the buttons of the most recently created instance, until it is destroyed.
     */
    public static RelativeLayout mCancelButton;
    public static RelativeLayout mSendButton;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.appboy_feedback_activity);

        setTitle("Feedback");

        mCancelButton = (RelativeLayout) findViewById(R.id.btnCancel);
        mSendButton = (RelativeLayout) findViewById(R.id.btnSend);

        mCancelButton.setOnClickListener(AppboyFeedbackFragment.mCancelListener);
        mSendButton.setOnClickListener(AppboyFeedbackFragment.mSendListener);

        // The fragment comes from the layout, so it exists after setContentView. The cast expects
        // that id to hold an AppboyFeedbackFragment.
        AppboyFeedbackFragment appboyFeedbackFragment = (AppboyFeedbackFragment) getSupportFragmentManager().findFragmentById(R.id.com_appboy_feedback);

        appboyFeedbackFragment.setFeedbackFinishedListener(new AppboyFeedbackFragment.FeedbackFinishedListener() {
            @Override
            public void onFeedbackFinished() {
                FeedbackFragmentActivity.this.finish();
            }
        });

    }

    @Override
    public void onDestroy() {
        // A newer instance may already have stored its own buttons; comparing against this
        // layout's views leaves those in place.
        if (mCancelButton != null && mCancelButton == findViewById(R.id.btnCancel)) {
            mCancelButton = null;
        }
        if (mSendButton != null && mSendButton == findViewById(R.id.btnSend)) {
            mSendButton = null;
        }
        super.onDestroy();
    }
}
