/*
 * Presents the same sharing screen as the older activity — session name, email and circular photo,
 * a Facebook connect button and an email chooser — on a layout whose app bar is a Toolbar.
 * onCreate installs that Toolbar as the support action bar and configures it before building the
 * session, the login helper and the views, then fills the views once from the session. A
 * successful Facebook login later rewrites the name and email through the listener. Appboy
 * sessions open in onStart and close in onStop; a new session makes the next onResume request one
 * slideup refresh, and the slideup manager is registered only between onResume and onPause.
 */
package br.com.vallavel.tysdo.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.vallavel.tysdo.LoginWithFacebook;
import br.com.vallavel.tysdo.R;
import br.com.vallavel.tysdo.TysdoSession;
import br.com.vallavel.tysdo.utils.Utils;

import com.appboy.Appboy;
import com.appboy.ui.slideups.AppboySlideupManager;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.vallavel.framework.utils.ImageUtil;

public class ActivityCompartilhamentoMaterial extends ActivityBaseMaterial {

	private LoginWithFacebook fbLogin;
	private TysdoSession session;

	private TextView txtUserName;
	private TextView txtEmail;

	private String fullName;

	private RelativeLayout profileContainer;

	private ImageView imgPhoto;

	private ProgressBar progressPhoto;
	
	/**
	 * True only between an onStart that opened a new Appboy session and the following onResume,
	 * which issues the single refresh request and clears it.
	 */
	private boolean mRefreshData = false;
	
	private Toolbar toolbar;
	
	@Override
	public void onStart() {
		super.onStart();
		
		boolean newSession = Appboy.getInstance(this).openSession(this);
		
		Tracker easyTracker = EasyTracker.getInstance(this);
		easyTracker.set(Fields.SCREEN_NAME, "Screen: Edit Sharing");
		easyTracker.send(MapBuilder.createAppView().build());
		
        if(newSession) {
            mRefreshData = true;
        }
	}
	
	@Override
	public void onStop() {
    	super.onStop();
    	
    	Appboy.getInstance(this).closeSession(this);
	}

	@Override
	public void onResume() {
		super.onResume();

		AppboySlideupManager.getInstance().registerSlideupManager(this);
		
		if(mRefreshData) {
	        Appboy.getInstance(this).requestSlideupRefresh();
	        mRefreshData=false;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Undoes the onResume registration so the slideup manager never stays attached to a paused
		// activity.
		AppboySlideupManager.getInstance().unregisterSlideupManager(this);
	}
	
	@Override
	protected void configureActionBar() {
		// Adds nothing to the base setup; the Toolbar-based bar is configured in onCreate instead.
		super.configureActionBar();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_compartilhamento_material);
		
        toolbar = (Toolbar) findViewById(R.id.app_bar);
        // setSupportActionBar must run first so the getSupportActionBar calls below configure this
        // Toolbar.
        setSupportActionBar(toolbar);
        
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setIcon(getResources().getDrawable(R.drawable.icone_procurar));
		// Setting only DISPLAY_SHOW_CUSTOM replaces all earlier display flags, leaving the custom
		// logo view as the bar's displayed content.
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(R.layout.actionbar_logo_material);

		// setUserData has to follow initViews since it writes to the found views immediately,
		// while the login listener built in initVariables touches them only when a login finishes.
		initVariables();
		initViews();
		configureViews();
		
		setUserData();
		
        Appboy.getInstance(this).logCustomEvent("Edit Sharing");
	}

	protected void initViews() {
		profileContainer = (RelativeLayout) findViewById(R.id.imagePerfil);
		imgPhoto = (ImageView) findViewById(R.id.imagePerfilImg);

		txtUserName = (TextView) findViewById(R.id.txt_user_name);
		txtEmail = (TextView) findViewById(R.id.txt_email);

		progressPhoto = (ProgressBar) findViewById(R.id.imagePerfilPro);
	}

	protected void configureViews() {

	}

	protected void initVariables() {

		session = new TysdoSession(getApplicationContext());

		fbLogin = new LoginWithFacebook(this, new LoginWithFacebook.LoginWithFacebookListener() {

			@Override
			public void afterLoginSuccess() {
				// Writes name, last name and email straight from the session with no validation,
				// unlike the first fill in setUserData.
				txtUserName.setText(session.getName() + " "
						+ session.getLastName());
				txtEmail.setText(session.getEmail());
			}

			@Override
			public void afterLoginError() {
				Toast.makeText(
						getApplicationContext(),
						getResources().getString(R.string.toast_Erro),
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * A value is shown only when Utils.validateString accepts it; otherwise the layout's default
	 * stays. For example name "Ana" and last name "Silva" give "Ana Silva", an invalid last name
	 * gives "Ana", and an invalid name skips the name view. Without a valid photo the container
	 * becomes INVISIBLE, so the layout does not reflow.
	 */
	private void setUserData() {
		if (session != null) {

			if (Utils.validateString(session.getName())) {
				fullName = session.getName();
				if (Utils.validateString(session.getLastName())) {
					fullName = fullName + " " + session.getLastName();
				}

				txtUserName.setText(fullName);
			}

			if (Utils.validateString(session.getPhoto())) {
				ImageUtil.loadUrlCircularImage(this, session.getPhoto(), session.getPhoto(), "640", imgPhoto, progressPhoto);
			} else {
				profileContainer.setVisibility(View.INVISIBLE);
			}

			if (Utils.validateString(session.getEmail())) {
				txtEmail.setText(session.getEmail());
			}
		}
	}

	public void onbtnFacebookClick(View v) {

		// With a valid stored token nothing happens; the login flow starts only when the token
		// fails validation.
		if (!Utils.validateString(session.getFbToken())) {
			fbLogin.loginWithFacebook();
		}
	}
	
	public void onbtnEmailClick(View v) {
		
	    // The chooser lists apps that accept message/rfc822; if none is installed, startActivity
	    // throws ActivityNotFoundException and a toast explains the situation.
	    Intent i = new Intent(Intent.ACTION_SEND);

	    i.setType("message/rfc822");

	    try {
	        startActivity(Intent.createChooser(i, "Send mail..."));
	    } catch (ActivityNotFoundException ex) {
	        Toast.makeText(this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
	    }
	}
}
