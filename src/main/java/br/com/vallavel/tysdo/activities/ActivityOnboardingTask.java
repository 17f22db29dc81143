package br.com.vallavel.tysdo.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.vallavel.tysdo.R;
import br.com.vallavel.tysdo.TysdoServices;
import br.com.vallavel.tysdo.TysdoSession;
import br.com.vallavel.tysdo.tasks.CreateOnboardingTask;
import br.com.vallavel.tysdo.utils.Utils;

import com.appboy.Appboy;
import com.appboy.ui.slideups.AppboySlideupManager;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

public class ActivityOnboardingTask extends ActivityBase {

	private EditText edtTask;
	private RelativeLayout btnTodo, btnDone, layContinuar;
	private TysdoSession session;
	private Button btnPular;
	/**
	 * Becomes true only on code 4009; after that both create buttons ignore clicks, so one
	 * activity instance creates at most one wish.
	 */
	private boolean jaCriou = false;

	private TextView txtEndTitle, txtEndContent;

    private TextView titleTV;

    /**
     * Set in onStart when Appboy opened a new session and cleared in the next onResume, so a
     * slideup refresh is requested once per new session.
     */
    private boolean mRefreshData = false;


	@Override
	protected void configureActionBar() {

    super.configureActionBar();

		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setIcon(getResources().getDrawable(
				R.drawable.fundo_maior));
		getSupportActionBar().setTitle(getResources().getString(R.string.titleActionbar));
		// setDisplayOptions replaces every display flag, so only the custom tutorial layout
		// remains visible in place of the title and icon set above.
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(R.layout.actionbar_tutorial);
	}

	/**
	 * Empty body swallows the back key, so this step cannot be left with it.
	 */
	@Override
	public void onBackPressed() {
	}

	@Override
	protected void onStart() {
		super.onStart();



		// openSession returns true when it started a new session; the flag is kept for onResume,
		// where the slideup refresh is requested.
		boolean newSession = Appboy.getInstance(this).openSession(this);

		Tracker easyTracker = EasyTracker.getInstance(this);
		// "&cd" is the analytics screen-name field; it must be set on the tracker before the
		// app-view hit is sent so the hit is tied to this screen.
		easyTracker.set("&cd", "Screen: Onboarding Create Your Own Wish");
		easyTracker.send(MapBuilder.createAppView().build());

		if (newSession) {
			mRefreshData = true;
		}

	}

	public void onStop() {
		super.onStop();
		// Closes the session opened in onStart; the two calls must stay paired.
		Appboy.getInstance(this).closeSession(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registered only while in the foreground and unregistered in onPause.
		AppboySlideupManager.getInstance().registerSlideupManager(this);

		if (mRefreshData) {
			Appboy.getInstance(this).requestSlideupRefresh();
			mRefreshData = false;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		AppboySlideupManager.getInstance().unregisterSlideupManager(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_onboarding_task);
		// initViews must run before configureViews, which attaches listeners to the fields it
		// fills, and before titleTV is used below.
		initViews();
		configureViews();
		session = new TysdoSession(this);
        titleTV.setText(getResources().getString(R.string.titleActionbarTask));
	}

	private void initViews() {

        titleTV = (TextView) findViewById(R.id.mytext);
		edtTask = (EditText) findViewById(R.id.edtTask);
		btnTodo = (RelativeLayout) findViewById(R.id.btnCriarQuero);
		btnDone = (RelativeLayout) findViewById(R.id.btnCriarFeito);
		txtEndTitle = (TextView) findViewById(R.id.txtEndTitle);
		txtEndContent = (TextView) findViewById(R.id.txtEndContent);
		btnPular = (Button) findViewById(R.id.btnPular);
		layContinuar = (RelativeLayout) findViewById(R.id.layContinuar);
	}

	private void configureViews() {
		btnPular.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				btnPularOnClick(v);
			}
		});

		btnTodo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// No request when a wish was already created or when Utils.validateString rejects
				// the typed text; the click then does nothing.
				if (!jaCriou) {
					if (Utils.validateString(edtTask.getText().toString()))
						showCreateTaskTask(edtTask.getText().toString(), "todo");
				}
			}
		});
		btnDone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!jaCriou) {
					if (Utils.validateString(edtTask.getText().toString()))
						showCreateTaskTask(edtTask.getText().toString(), "done");
				}
			}
		});

	}

	public void btnPularOnClick(View v) {
		Intent i = new Intent(this, ActivityOnboardingFriendsMaterial.class);
		// With CLEAR_TOP, an existing instance of the friends screen in the task finishes
		// everything above it instead of a new copy being stacked.
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
	}

	private void showCreateTaskTask(String title, final String status) {

		CreateOnboardingTask task = new CreateOnboardingTask(this, title,
                session.getToken(), status) {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// Disabling both buttons blocks a second request while this one runs, because
				// jaCriou is only set once the result arrives.
				btnDone.setEnabled(false);
				btnTodo.setEnabled(false);
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);

				// Only the integer code taken from the response by TysdoServices.onlyCode matters;
				// 4009 counts as created, every other value as failure.
				switch (TysdoServices.onlyCode(result)) {
				case 4009:
					jaCriou = true;
					txtEndTitle.setVisibility(View.VISIBLE);
					txtEndContent.setVisibility(View.VISIBLE);
					edtTask.setEnabled(false);
					hideKeyboard(getApplicationContext(), edtTask);
					layContinuar.setVisibility(View.VISIBLE);
					if (status.equalsIgnoreCase("todo"))
						btnDone.setBackgroundResource(R.drawable.botao_feito_nao);
					else if (status.equalsIgnoreCase("done"))
						btnTodo.setBackgroundResource(R.drawable.botao_quero_nao);

					break;
				default:
					// Re-enabling lets the user retry, since jaCriou is still false here.
					btnDone.setEnabled(true);
					btnTodo.setEnabled(true);
					Toast.makeText(getApplicationContext(),
							getResources().getString(R.string.createError),
							Toast.LENGTH_SHORT).show();
					break;
				}
			}
		};
		task.execute();
	}

	/**
	 * Esconde o teclado virtual.
	 */
	public static void hideKeyboard(Context c, View v) {

		/* Esconder Teclado */
		InputMethodManager imm = (InputMethodManager) c
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Flags 0 hides the soft keyboard attached to the window that holds the given view.
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}
}
