package br.com.vallavel.tysdo.activities;

import android.app.DatePickerDialog;
import android.os.AsyncTask;
import android.widget.DatePicker;
import android.widget.TextView;

import br.com.vallavel.tysdo.TysdoPostImage;
import br.com.vallavel.tysdo.TysdoSession;
import br.com.vallavel.tysdo.constants.ConstantsTysdo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * What the create and edit wish screens share: the date a wish was done, picked in a dialog, and
 * the upload of the picked photo to the usertask before the screen closes.
 */
public abstract class DesejoBaseActivityMaterial extends PhotoBaseActivityMaterial {

	protected TysdoSession session;

	protected TextView btnData;

	/**
	 * The date the wish was done, as dd.MM.yyyy (the format CreateTaskTask and EditTask send).
	 * Only sent for "done".
	 */
	protected String data = "";
	protected int year;
	protected int month;
	protected int day;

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
