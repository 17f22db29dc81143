/*
 * Shows the signed-in user's profile in an editable form, checks the fields on save, and sends
 * them with SendUserProfileTask. The form is prefilled from intent extras and the session. When
 * the server answers code 1006, a selected local photo is uploaded through a multipart POST, and
 * the profile tab named by the "parent" extra gets its labels, dadosPerfil item and session
 * updated from the returned user. Many fields are static, so the dialog callbacks, the static
 * update helpers and the upload task all share them. The screen closes after a save with no photo,
 * or once the upload returns a non-empty response.
 */
package br.com.vallavel.tysdo.activities;

import br.com.vallavel.tysdo.constants.ConstantsTysdo;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.vallavel.tysdo.R;
import br.com.vallavel.tysdo.TysdoServices;
import br.com.vallavel.tysdo.TysdoSession;
import br.com.vallavel.tysdo.fragments.TabPerfilUser;
import br.com.vallavel.tysdo.itens.ItensPerfil;
import br.com.vallavel.tysdo.models.User;
import br.com.vallavel.tysdo.tasks.SendUserProfileTask;
import br.com.vallavel.tysdo.utils.AppLogUtil;
import br.com.vallavel.tysdo.utils.ParserUtil;
import br.com.vallavel.tysdo.utils.Utils;

import com.appboy.Appboy;
import com.appboy.ui.slideups.AppboySlideupManager;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.vallavel.framework.utils.ImageUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.InputStream;
import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityEditarPerfilMaterial extends PhotoBaseActivityMaterial {
	/**
	 * Static and recreated by initVariables on every onCreate, so the static updateParent can also
	 * write to it.
	 */
	private static TysdoSession session;
	private String email = "";
	private String photo = "";
	/**
	 * Date the picker opens on. The month is kept zero-based, as DatePickerDialog uses it, so
	 * these defaults open on May 29, 1991.
	 */
	private int year = 1991;
	private int month	= 4;
	private int day		= 29;
	
	/**
	 * Static pointer to the live instance, used by the static updateParentPhoto to load images;
	 * onDestroy clears it.
	 */
	private static PhotoBaseActivityMaterial activity;
	private boolean mRefreshData = false;
	
	private Toolbar toolbar;
	private TextView titleTV;
	
	private ImageView imgNome;
	private ImageView imgEmail;
	private ImageView imgLoc;
	private ImageView imgUser;
	
	private ImageView imgNasc;
	private ImageView imgGen;
	
	private EditText edtNome;
	private EditText edtEmail;
	/**
	 * Static like activity and cleared together with it in onDestroy.
	 */
	private static EditText edtLoc;
	
	private TextView txtUser;
	
	private TextView btnNasc;
	private TextView btnGen;
	
	private RelativeLayout btnSave;
	
	private AlertDialog levelDialog;
	
	/**
	 * gender holds the server value "male" or "female", and birthday the year-month-day text that
	 * is sent. parent picks which profile tab is refreshed after a save.
	 */
	private static String gender = "";
	private static String birthday = "";
	private static String nome = "";
	private static String sobrenome = "";
	private static String nomeCompleto = "";
	private static String data = "";
	private static String location = "";
	private static String user = "";
	private static String parent = "";
	
	/**
	 * Written by the upload task's onPostExecute; true only when the upload answered code 1019.
	 */
	private static boolean success = false;
	
	@Override
	public void onStop() {
		super.onStop();
		// Closes the session opened in onStart, so each visible period of the screen is one
		// session.
		Appboy.getInstance(this).closeSession(this);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		boolean newSession = Appboy.getInstance(this).openSession(this);
		
		// Tags the tracker with the screen name under the "&cd" key, then sends an app-view hit
		// for it.
		Tracker easyTracker = EasyTracker.getInstance(this);       
		easyTracker.set("&cd", "Screen: Edit Profile"); 
		easyTracker.send(MapBuilder.createAppView().build());
		
		// The return value of the openSession call above decides whether onResume requests a
		// slideup refresh.
		if (newSession) {
            // Remembers to refresh slideups on resume.
            mRefreshData = true;
        }
	}
	
	@Override
    public void onResume() {
		
		// With no newly picked photo, the remote photo is reloaded on every resume. Otherwise the
		// picked image is kept and only set to show as a circle.
		if (pathPhotoSelected == null) {
			ImageUtil.loadUrlImageWithCallback(R.drawable.avatar_editarperfil, this, photo, photoHolder, progressPerfil);
		} else {
			isCircular = true;
		}
		
		super.onResume();
		// The manager is registered here and unregistered in onPause, so slideups attach only
		// while the screen is in front.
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
	public void onDestroy() {
		super.onDestroy();
		// Clears the statics only if they still point at this instance; a newer instance that has
		// already replaced them keeps its own.
		if (activity == this) {
			activity = null;
			edtLoc = null;
		}
	}
	
	/**
	 * Inicia a activity base com o action bar
	 */
	@Override
	protected void configureActionBar() {
		super.configureActionBar();
	}
	
	/**
	 * Metodo principal da activity
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_editar_perfil_material);
		
		toolbar = (Toolbar) findViewById(R.id.app_bar);
		setSupportActionBar(toolbar);
		
		getSupportActionBar().setDisplayOptions(getSupportActionBar().DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(R.layout.actionbar_edit_profile_material);
		
		Appboy.getInstance(this).logCustomEvent("Edit Profile");
		
		// pathPhotoSelected is static, since the static helpers read it. Resetting it stops a
		// photo picked in an earlier instance from being uploaded by this one.
		pathPhotoSelected = null;
		
		configureActionBar();
		// Views must be found before configureViews attaches listeners. initVariables must run
		// before initExtrasVariables because it creates the session that the extras step reads.
		initViews();
		initVariables();
		initExtrasVariables();
		configureViews();
		
		titleTV.setText(getResources().getString(R.string.txtEditarPerfil));
		
		// Joins first name and last name with one space, e.g. "Ana" and "Silva" give "Ana Silva".
		if (Utils.validateString(nome)) {
			nomeCompleto = nome;
		}
		
		if (Utils.validateString(sobrenome)) {
			nomeCompleto += " " + sobrenome;
		}
		
		titleTV.setText(getResources().getString(R.string.txtEditarPerfil));
		edtNome.setText(Utils.validateString(nomeCompleto)?nomeCompleto:"");
		edtEmail.setText(Utils.validateString(session.getEmail().toString())?session.getEmail():"");
		
		String birth ="";
		// birthday keeps the stored year-month-day part until the picker sets it.
		if (data != null && data.length() >= 10) birthday = data.substring(0,10);
		if (data != null && data.contains("T")) {
			// A value containing "T" is taken as an ISO timestamp and reordered to day-month-year,
			// e.g. "1991-04-29T00:00:00" becomes "29-04-1991" on the label.
			birth = data.substring(8,10) + "-" + data.substring(5,7) + "-" + data.substring(0,4);
			data = birth;
		}
		// A null or empty date shows the prompt string, which the save check later treats as no
		// date chosen.
		if (data != null) {
			btnNasc.setText(Utils.validateString(data)?data:getResources().getString(R.string.edtEditarNascimento));
		} else {
			btnNasc.setText(getResources().getString(R.string.edtEditarNascimento));
		}
		edtLoc.setText(Utils.validateString(location)?location:"");
		
		// A gender equal to "male" in any case shows the masculine label, and any other valid
		// value the feminine one. An empty value shows the prompt that the save check rejects.
		btnGen.setText(Utils.validateString(gender) ? (gender.equalsIgnoreCase("male") ? getResources().getString(R.string.rbMasculino) : getResources().getString(R.string.rbFeminino)) : getResources().getString(R.string.edtEditarSexo));
		txtUser.setText(Utils.validateString(user)?user:"");
		
		// The remote photo loads only when the extras gave a URL; the same loader runs again in
		// onResume.
		if (Utils.validateString(photo)) {
			ImageUtil.loadUrlImageWithCallback(R.drawable.avatar_editarperfil, this, photo, photoHolder, progressPerfil);
		}
	
		
	}
	
	@Override
	protected void initViews() {
		super.initViews();
		
		imgNome		= (ImageView)findViewById(R.id.imgNomeEdit);
		imgEmail	= (ImageView)findViewById(R.id.imgUserEmail);
		imgLoc		= (ImageView)findViewById(R.id.imgUserLocal);
		imgUser		= (ImageView)findViewById(R.id.imgUserEdit);
		
		imgNasc		= (ImageView)findViewById(R.id.imgUserNascimento);
		imgGen		= (ImageView)findViewById(R.id.imgUserSexo);
		
		btnSave = (RelativeLayout)findViewById(R.id.btnSave);
		
		titleTV = (TextView) findViewById(R.id.mytext);
		
		edtNome = (EditText)findViewById(R.id.edtNomeEdit);
		edtEmail =(EditText)findViewById(R.id.edtUserEmail);
		btnNasc =(TextView)findViewById(R.id.edtUserNascimento);
		edtLoc = (EditText)findViewById(R.id.edtUserLocal);
		btnGen = (TextView)findViewById(R.id.edtUserSexo);
		
		
		txtUser = (TextView)findViewById(R.id.edtUserEdit);
		
		// photoHolder and progressPerfil are base-class fields that the image loaders fill and
		// that updateParentPhoto reads.
		photoHolder				= (ImageView)findViewById(R.id.imgUserPhoto);
	    progressPerfil			= (ProgressBar)findViewById(R.id.progressUserPhoto);
		photoHolder = (ImageView) findViewById(R.id.imgUserPhoto);
	}
	
	/**
	 * Funcao configura a view
	 */
	@Override
	protected void configureViews() {
		
		// Photo taps go to the activity's own onClick handler; onEditarFotoClick reaches the same
		// handler through performClick.
		photoHolder.setOnClickListener(this);
	
		// Each text field swaps its underline image to red while focused and back to gray when it
		// loses focus.
		edtEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View arg0, boolean hasFocus) {
				imgEmail.setBackgroundResource(hasFocus ? R.drawable.redline : R.drawable.grayline);	
			}

		});
		
		edtLoc.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View arg0, boolean hasFocus) {
				imgLoc.setBackgroundResource(hasFocus ? R.drawable.redline : R.drawable.grayline);	
			}
		});
		
		edtNome.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View arg0, boolean hasFocus) {
				imgNome.setBackgroundResource(hasFocus ? R.drawable.redline : R.drawable.grayline);	
			}
		});
		
		btnSave.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Checks run in order, and only the first failing field shows its toast. The name
				// must contain a space because it is split at the first space below.
				if (edtNome.getText().toString().equalsIgnoreCase("") || !edtNome.getText().toString().contains(" ")) {
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.edtEditarNome), Toast.LENGTH_SHORT).show();
				}
				else if (edtEmail.getText().toString().equalsIgnoreCase("")) {
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.edtEditarEmail), Toast.LENGTH_SHORT).show();
				}
				else if (!Utils.validateString(birthday) || btnNasc.getText().toString().equalsIgnoreCase(getResources().getString(R.string.edtEditarNascimento))) {
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.edtEditarNascimento), Toast.LENGTH_SHORT).show();
				}
				else if (edtLoc.getText().toString().equalsIgnoreCase("")) {
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.edtEditarLocal), Toast.LENGTH_SHORT).show();
				}
				else if (gender == null || btnGen.getText().toString().equalsIgnoreCase("") || btnGen.getText().toString().equalsIgnoreCase(getResources().getString(R.string.edtEditarSexo))) {
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.edtEditarSexo), Toast.LENGTH_SHORT).show();
				}
				else {
					String nome_completo = edtNome.getText().toString();
					// Splits at the first space, e.g. "Ana Maria Silva" gives nome "Ana" and
					// lastname "Maria Silva".
					String nome = nome_completo.substring(0, nome_completo.indexOf(" "));
					String lastname ="";
					try {
						lastname = nome_completo.substring(nome_completo.indexOf(" ") + 1, nome_completo.length());
					} catch (Exception e) {
					}
					
					// When the field is not empty, the session keeps the typed email, which is
					// also sent in the request below.
					session.setEmail(Utils.validateString(edtEmail.getText().toString())?edtEmail.getText().toString():"");
					
					// Two-letter language code of the device locale, e.g. "pt", sent with the
					// profile.
					String language  = Locale.getDefault().getLanguage();
					
					// When offline, nothing is sent and the internet dialog opens instead.
					if (TysdoServices.isOnline(getApplicationContext())) {
						showSendProfileTask(session.getToken(), edtLoc.getText().toString(), nome,  lastname, birthday, gender, language, edtEmail.getText().toString());
					} else {
						TysdoServices.callInternetDialog(ActivityEditarPerfilMaterial.this);
					}
				}
			}
		});	

		btnGen.setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View v) {
				genderDialog();
			}
		});
		
		btnNasc.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				datePicker();
			}
		});
		
	}
	
	/**
	 * funcao inicia as variaveis globais
	 */
	protected void initVariables() {
		// Makes the base class show the profile photo as a circle.
		isCircular = true;
		activity = ActivityEditarPerfilMaterial.this;
		session = new TysdoSession(this);
		// Cleared so that a date from an earlier instance cannot pass the save check before
		// onCreate reads this instance's stored date.
		birthday = "";
		
	}
	
	/**
	 * Funcao pega os parametros extras passados para a activity
	 */
	private void initExtrasVariables() {
		
		Intent i = getIntent();
		// Receiving the Data
		Bundle extras = i.getExtras();
		  // With no extras, the static fields keep the values left by an earlier instance.
		  if (extras != null) {
			  nome = extras.getString("name");
			  sobrenome = extras.getString("lastname");
			  data = extras.getString("birthday");
			  location = extras.getString("location");
			  gender = extras.getString("gender");
			  user = extras.getString("username");
			  photo = extras.getString("normal");
			  parent = extras.getString("parent");
			  email = session.getEmail();
		  }
	}
	
	/**
	 * Acts only when a local path was picked and the upload reported success. It then loads the
	 * picked image as a circle into photo and a blurred copy into bg, with the views passed in
	 * from a profile tab.
	 */
	private static void updateParentPhoto(ImageView photo, ImageView bg, boolean uploaded) {
		if (Utils.validateString(pathPhotoSelected) && uploaded) {
			if (bg != null && photo != null && ActivityEditarPerfilMaterial.activity != null) {
				ImageUtil.loadUrlCircularImage( ActivityEditarPerfilMaterial.activity, pathPhotoSelected, pathPhotoSelected,"640", photo, progressPerfil);
				ImageUtil.displayImageBlurred(pathPhotoSelected, bg);
			}
		}
	}
	 /**
	  * Writes the full name and location into the parent tab's labels. Each non-empty user field
	  * is copied into dadosPerfil and the session, and the session is updated only when
	  * dadosPerfil is non-null.
	  */
	 private static void updateParent(User user, TextView name, TextView location, ItensPerfil dadosPerfil) {
		 if(name != null) {
			 name.setText(user.getName()+" "+user.getLastName());
		 }
		 if(location != null) {
			 if (user.getLocation()!=null) {
				 location.setText(user.getLocation());
			 }
		 }
		 if(dadosPerfil != null) {
			 if(Utils.validateString(user.getName())) {
				dadosPerfil.user_name = user.getName();
				session.setName(user.getName());
			 }
			 if(Utils.validateString(user.getLastName())) {
				 dadosPerfil.user_lastname = user.getLastName();
				 session.setLastName(user.getLastName());
			 }
			 if(Utils.validateString(user.getBirthday())) {
				 dadosPerfil.user_birthday = user.getBirthday();
				 session.setBirthday(user.getBirthday());
			 }
			 if(user.getLocation() != null) {
				 if (Utils.validateString(user.getLocation())) {
					dadosPerfil.user_location = user.getLocation();
					session.setLocation(user.getLocation());
				 }
			 }
			 if(Utils.validateString(user.getGender())) {
				 dadosPerfil.user_gender = user.getGender();
				 session.setGender(user.getGender());
			 }
		 }
	 }

	/**
	 * Opens the same date picker as the btnNasc listener.
	 */
	public void onBirthdayClick(View v) {
		datePicker();
	}
	
	public void onGenderClick(View v) {
		genderDialog();
	}
	
	/**
	 * Empties the name field and moves focus to it so a new name can be typed.
	 */
	public void onCleanClick(View v) {
		edtNome.setText("");
		edtNome.requestFocus();
	}
	
	public void onEditarFotoClick(View v) {
		photoHolder.performClick();
	}
	
	//metodo para DatePicker
	public void datePicker() {
		// The picker month is zero-based. It is raised by one to build the texts and lowered again
		// so the next picker opens on the same date. Picking May 3, 2000 gives birthday "2000-5-3"
		// and the label "3-5-2000", with no zero padding.
		DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
			// metodo para pegar o valor na modificacao e mostra na tela
			public void onDateSet(DatePicker view, int selectedYear,
					int selectedMonth, int selectedDay) {
				year = selectedYear;
				month = selectedMonth;
				day = selectedDay;

				month++;
				
				ActivityEditarPerfilMaterial.birthday = String.valueOf(year) + "-" + String.valueOf(month) + "-" + String.valueOf(day);
				
				btnNasc.setText( String.valueOf(day) + "-" + String.valueOf(month) + "-" + String.valueOf(year));
				imgNasc.setBackgroundResource(R.drawable.grayline);
				
				month--;
				
			}
		};
		// The underline turns red while the picker is open and back to gray once a date is set.
		imgNasc.setBackgroundResource(R.drawable.redline);
		DatePickerDialog dialog = new DatePickerDialog(this,
				datePickerListener, year, month, day);
		dialog.show();
	}
	
	public void genderDialog() {
		// Item order must match the switch below: index 0 is masculine, index 1 feminine.
		final CharSequence[] items = { getResources().getString(R.string.rbMasculino), getResources().getString(R.string.rbFeminino) };

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.edtEditarSexo));
		// -1 opens the list with no item checked, and a single tap both applies the choice and
		// dismisses the dialog.
		builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int item) {
		        switch (item) {
				case 0:
					gender = "male";
					btnGen.setText(getResources().getString(R.string.rbMasculino));
					break;
				case 1:
					gender = "female";
					btnGen.setText(getResources().getString(R.string.rbFeminino));
				default:
					break;
				}
		        imgGen.setBackgroundResource(R.drawable.grayline);
		        levelDialog.dismiss();
		    }
		});
		imgGen.setBackgroundResource(R.drawable.redline);
		// Kept in a field so the item listener, created before the dialog exists, can dismiss it.
		levelDialog = builder.create();
		levelDialog.show();
	}
	
	/**
	 * Runs the profile request and handles its reply in an overridden onPostExecute on the UI
	 * thread. The reply code comes from TysdoServices.onlyCode.
	 */
	private void showSendProfileTask(String auth_token, String location, String name, final String lastname, String birthday,String gender, String language, String email) {
		SendUserProfileTask task = new SendUserProfileTask(this, auth_token, location, name, lastname, birthday,gender, language, email) {	
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				
				
			switch (TysdoServices.onlyCode(result)) {
			case 1006: // profile updated with sucess
		        
				// envia a foto selecionada para o servidor
				if (Utils.validateString(pathPhotoSelected)) {
					if (!pathPhotoSelected.contains("https://") && !pathPhotoSelected.contains("http://")) {
					    if (pathPhotoSelected.contains(" ")) {
					    	pathPhotoSelected = pathPhotoSelected.replace(" ", "%20");
					    }
					    String temp_createPath;
					    if (!pathPhotoSelected.substring(0, 4).contains("file")) {
					    	pathPhotoSelected = "file://" + pathPhotoSelected;
					    }
					    try {
						    temp_createPath = new File(URI.create(pathPhotoSelected)).getAbsolutePath();
						    List<NameValuePair> params = new ArrayList<NameValuePair>();
					        // The "imagedata" entry carries a file path, which uploadPhotoWithPost
					        // sends as a file part; the token is sent as plain text.
					        params.add(new BasicNameValuePair("imagedata", temp_createPath));
					        params.add(new BasicNameValuePair("auth_token", session.getToken()));
					        uploadPhotoWithPost(lastname, ActivityEditarPerfilMaterial.this, ConstantsTysdo.URL + "/users/photo.json", params);
					    } catch (Exception e) {
					    	// If the URI is rejected, the folder name and file name are
					    	// URL-encoded separately and the parse is tried again. If that also
					    	// fails, the path is cleared so the screen finishes below.
					    	String path  = pathPhotoSelected.substring(0, pathPhotoSelected.lastIndexOf("/"));
					    	String photo = pathPhotoSelected.substring(pathPhotoSelected.lastIndexOf("/") + 1, pathPhotoSelected.length());
					    	String folder = path.substring(path.lastIndexOf("/") + 1, path.length());
					    	path = path.substring(0, path.lastIndexOf("/"));
					    	try {
								temp_createPath = new File(URI.create(path + "/" + URLEncoder.encode(folder, "UTF-8") + "/" + URLEncoder.encode(photo,"UTF-8"))).getAbsolutePath();
								List<NameValuePair> params = new ArrayList<NameValuePair>();
								params.add(new BasicNameValuePair("imagedata", temp_createPath));
				    			params.add(new BasicNameValuePair("auth_token", session.getToken()));
								uploadPhotoWithPost(lastname, ActivityEditarPerfilMaterial.this, ConstantsTysdo.URL + "/users/photo.json", params);
					    	} catch (Exception ex) {
					    		pathPhotoSelected = null;
					    	}
					    }
					}
				}
		
				if(Utils.validateString(parent)) {
					User user = null;
					String json = result;
					
					// The user object is read from the "user" key. If that key is missing or the
					// reply is not JSON, the whole reply string is handed to the parser instead.
					try {
						json = new JSONObject(result).getString("user");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					if (json != null && !TextUtils.isEmpty(json))
						try {
							user = (User) ParserUtil.parserJsonToObject(json, User.class);
				        } catch(Exception ex) {
				        	AppLogUtil.e("EXCEPTION_LOAD_DATA", ex.getMessage(),ex);
				        }
							
					if(user != null) {
						// "PerfilUser" refreshes the TabPerfilUser statics and "Perfil" the
						// TabPerfilMaterial ones; any other value refreshes nothing.
						if(parent.equalsIgnoreCase("PerfilUser")) {
							ActivityEditarPerfilMaterial.updateParent(user, TabPerfilUser.txtNomePerfil, TabPerfilUser.txtLocalPerfil, TabPerfilUser.dadosPerfil);
						} else 	if(parent.equalsIgnoreCase("Perfil")) {
							ActivityEditarPerfilMaterial.updateParent(user, TabPerfilMaterial.txtNomePerfil, TabPerfilMaterial.txtLocalPerfil, TabPerfilMaterial.dadosPerfil);
						}
					}
				}
				
				// While an upload is running, the screen stays open, and the upload's
				// onPostExecute closes it.
				if (!Utils.validateString(pathPhotoSelected)) {
					finish();
				}
				break;
			// On these error codes the screen stays open with a toast, so the user can retry.
			case 2015: // nao logado
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.followNaoLogado), Toast.LENGTH_SHORT).show();	            	
				break;
			case 2002: // usario bloqueado
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.followUserBlocked), Toast.LENGTH_SHORT).show();	            	
				break;
			case 2004: // campo em branco
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.followBlank), Toast.LENGTH_SHORT).show();	            	
				break;
			default:
				break;
			}
		}
	};
	task.execute();
	} 
	
	/**
	 * Metodo para upload de foto por POST
	 */
	public static boolean uploadPhotoWithPost(String lastname, final Context _context, final String _url, final List<NameValuePair> _nameValuePairs) {
		// The progress dialog is shown and dismissed on the UI thread, and the POST runs in
		// doInBackground. _context must be an Activity, because it is cast to one to finish the
		// screen.
		new AsyncTask<Void, Void, String>() {
				private ProgressDialog progress;
				@Override
				protected void onPreExecute() {
					 progress = Utils.showProgressCustom(_context, _context.getResources().getDrawable(R.drawable.tysdo_icon), _context.getResources().getString(R.string.app_name), false, _context.getResources().getString(R.string.upload_photo_to_server));
					 progress.show();
				}
				@Override
				protected String doInBackground(Void... params) {
			    	String json = null;
			    	InputStream inputStream = null;
			    	HttpClient httpClient = new DefaultHttpClient();  
			    	try {
				        HttpContext localContext = new BasicHttpContext(); 
				        HttpPost httpPost = new HttpPost(_url);
				        MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
				        
				    	for (int index = 0; index < _nameValuePairs.size(); index++) {
				        	 if (_nameValuePairs.get(index).getName().equalsIgnoreCase("imagedata")) {//If the key equals "imagedata", we use FileBody to transfer the data
				        	        entity.addPart(_nameValuePairs.get(index).getName(), new FileBody(new File (_nameValuePairs.get(index).getValue()), "image"));
				        	 } else {//Normal string data
				        	        entity.addPart(_nameValuePairs.get(index).getName(), new StringBody(_nameValuePairs.get(index).getValue()));
				        	 }
						}
				        
				        httpPost.setEntity(entity);
			            HttpResponse response = httpClient.execute(httpPost, localContext);
			            inputStream = response.getEntity().getContent();
			            
			            json = Utils.inputStreamToString(inputStream);
		         
					} catch (Exception e) {
						AppLogUtil.e("JSON_UPLOAD_PHOTO", e.getMessage(), e);
					} finally {
						// Shutting down in finally releases the connection whether or not the
						// request threw.
						httpClient.getConnectionManager().shutdown();
					}
					
					// Stays null when the request or reading the response threw.
					return 	   		json;
				}
				
				@Override
				protected void onPostExecute(String result) {
					super.onPostExecute(result);

					if (progress != null && progress.isShowing()) {
						progress.dismiss();
					}

					// A null or empty response only closes the progress dialog and leaves the
					// screen open.
					if (result != null && !TextUtils.isEmpty(result)) {
						// Reset for each response, so success reflects only this upload's code.
						success = false;
						try {
							JSONObject json = new JSONObject(result);
							
							String jsonResult = "";
							
							jsonResult = json.getString("code");
							
							if (jsonResult.equalsIgnoreCase("1019")) { 
								success = true;
								
								Toast.makeText(_context, _context.getResources().getString(R.string.profile_updated_success), Toast.LENGTH_SHORT).show();
								
								// Both caches are cleared so the profile photo is fetched again
								// instead of an old cached copy being shown.
								ImageLoader imageLoader = ImageLoader.getInstance(); 
								imageLoader.clearMemoryCache();
								imageLoader.clearDiscCache();
							}
							
						} catch (JSONException e) {
							AppLogUtil.e("JSON_UPLOAD_PHOTO", e.getMessage(), e);
						}
						
						// The parent tab's photo is refreshed with the result before the screen is
						// closed.
						if(Utils.validateString(parent)) {
							if(parent.equalsIgnoreCase("PerfilUser")) {
								updateParentPhoto(TabPerfilUser.imgPhoto, TabPerfilUser.imgBg, success);
							} else if(parent.equalsIgnoreCase("Perfil")) {
								updateParentPhoto(TabPerfilMaterial.imgPhoto, TabPerfilMaterial.imgBg, success);
							}
						}
						((android.app.Activity) _context).finish();
					}
					
				}
				
			}.execute();
		return success;
	}

}
