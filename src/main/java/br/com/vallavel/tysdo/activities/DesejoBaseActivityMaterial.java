package br.com.vallavel.tysdo.activities;

import android.app.DatePickerDialog;
import android.os.AsyncTask;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.vallavel.tysdo.R;
import br.com.vallavel.tysdo.TysdoPostImage;
import br.com.vallavel.tysdo.TysdoSession;
import br.com.vallavel.tysdo.constants.ConstantsTysdo;
import br.com.vallavel.tysdo.utils.Utils;

import com.appboy.Appboy;
import com.appboy.ui.slideups.AppboySlideupManager;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * What the create and edit wish screens share: the toolbar with Save, the Appboy and analytics
 * lifecycle, the photo, place, status and privacy views, the date a wish was done, picked in a
 * dialog, and the upload of the picked photo to the usertask before the screen closes.
 */
public abstract class DesejoBaseActivityMaterial extends PhotoBaseActivityMaterial {

	protected TysdoSession session;

	protected TextView titleTV;
	protected RelativeLayout btnSalvar;
	protected TextView btnFoto;
	protected EditText edtLocal;
	protected RadioGroup rgStatus;
	protected LinearLayout layoutData;
	protected TextView btnData;
	protected CheckBox chkPrivado;

	private boolean mRefreshData = false;

	/**
	 * The date the wish was done, as dd.MM.yyyy (the format CreateTaskTask and EditTask send).
	 * Only sent for "done".
	 */
	protected String data = "";
	protected int year;
	protected int month;
	protected int day;

	/** The screen's name for Google Analytics. */
	protected abstract String screenName();

	@Override
	public void onStop() {
		super.onStop();
		Appboy.getInstance(this).closeSession(this);
	}

	@Override
	public void onStart() {
		super.onStart();

		Tracker easyTracker = EasyTracker.getInstance(this);
		easyTracker.set("&cd", screenName());
		easyTracker.send(MapBuilder.createAppView().build());

		if (Appboy.getInstance(this).openSession(this)) {
			mRefreshData = true;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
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

	/** Called from onCreate: the layout, the toolbar with Save, and no photo picked yet. */
	protected void setContentViewDesejo(int layoutResID) {
		setContentView(layoutResID);

		Toolbar toolbar = (Toolbar) findViewById(R.id.app_bar);
		setSupportActionBar(toolbar);

		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		// Full width, so that Save sits at the right end of the toolbar.
		getSupportActionBar().setCustomView(getLayoutInflater().inflate(R.layout.actionbar_desejo_material, null),
				new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));

		// pathPhotoSelected is static in the base class: a selection left by another screen must
		// not be uploaded with this wish.
		pathPhotoSelected = null;
		session = new TysdoSession(this);
	}

	@Override
	protected void initViews() {
		super.initViews();

		titleTV = (TextView) findViewById(R.id.mytext);
		btnSalvar = (RelativeLayout) findViewById(R.id.btnSalvarDesejo);

		photoHolder = (ImageView) findViewById(R.id.imgDesejoFoto);
		progressPerfil = (ProgressBar) findViewById(R.id.progressDesejoFoto);
		btnFoto = (TextView) findViewById(R.id.btnDesejoFoto);

		edtLocal = (EditText) findViewById(R.id.edtDesejoLocal);
		rgStatus = (RadioGroup) findViewById(R.id.rgDesejoStatus);
		layoutData = (LinearLayout) findViewById(R.id.layoutDesejoData);
		btnData = (TextView) findViewById(R.id.btnDesejoData);
		chkPrivado = (CheckBox) findViewById(R.id.chkDesejoPrivado);
	}

	@Override
	protected void configureViews() {
		// The picked photo is shown square in the holder, at the size the layout gives it.
		width = photoHolder.getLayoutParams().width;
		height = photoHolder.getLayoutParams().height;
		photoHolder.setOnClickListener(this);
		btnFoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				photoHolder.performClick();
			}
		});

		Calendar hoje = Calendar.getInstance();
		year = hoje.get(Calendar.YEAR);
		month = hoje.get(Calendar.MONTH);
		day = hoje.get(Calendar.DAY_OF_MONTH);

		rgStatus.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Only a done wish has a date; without one it starts as today.
				if (checkedId == R.id.rbDesejoFeito) {
					if (!Utils.validateString(data)) {
						setData(year, month, day);
					}
					layoutData.setVisibility(View.VISIBLE);
				} else {
					layoutData.setVisibility(View.GONE);
				}
			}
		});

		btnData.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				datePicker();
			}
		});
	}

	protected void setData(int selectedYear, int selectedMonth, int selectedDay) {
		year = selectedYear;
		month = selectedMonth;
		day = selectedDay;
		// DatePicker months run 0 to 11.
		data = String.format(Locale.US, "%02d.%02d.%04d", day, month + 1, year);
		btnData.setText(data);
	}

	public void datePicker() {
		DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
				setData(selectedYear, selectedMonth, selectedDay);
			}
		};
		DatePickerDialog dialog = new DatePickerDialog(this, datePickerListener, year, month, day);
		dialog.show();
	}

	/**
	 * Sends the picked photo to photos/{usertask_id}/add.json and closes the screen once the upload
	 * is over.
	 */
	protected void uploadPhotoAndFinish(String usertaskId) {
		String path = pathPhotoSelected.startsWith("file://") ? pathPhotoSelected.substring(7) : pathPhotoSelected;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("imagedata", new File(path).getAbsolutePath()));
		params.add(new BasicNameValuePair("auth_token", session.getToken()));
		TysdoPostImage.uploadPhotoWithPost(this, ConstantsTysdo.URL_TASK_PHOTO.replace("{usertask_id}", usertaskId), params);
		// uploadPhotoWithPost gives no callback. AsyncTask.execute() runs tasks one at a time, in
		// order, so this empty task ends after the upload and its onPostExecute comes after the one
		// that dismisses the upload's progress dialog: the screen closes only then.
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				finish();
			}
		}.execute();
	}
}
