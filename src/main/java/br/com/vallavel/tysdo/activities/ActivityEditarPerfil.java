/*
 * Lets the user edit the profile kept in the session. It fills the form from intent extras and the
 * session, checks the fields in a fixed order on save, and sends them through SendUserProfileTask.
 * When the reply code is 1006 it may upload a newly chosen photo as a multipart POST, copies the
 * returned user into the calling profile tab's static views and session, and then closes. Most
 * form state sits in static fields so the static helpers and nested tasks can reach it from their
 * callbacks. The inherited pathPhotoSelected tells whether a photo upload is pending.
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

public class ActivityEditarPerfil extends PhotoBaseActivity{
	
	/**
	 * Static handle to the running screen, so the static upload task and updateParentPhoto can
	 * load images into it and finish it.
	 */
	private static PhotoBaseActivity activity;
	/**
	 * Written by the upload task: reset to false before each upload and set to true only when the
	 * reply code is "1019".
	 */
	private static boolean success = false;
	 
	/**
	 * Holds "male" or "female" from the gender dialog, or the raw extra; it is sent to the server
	 * as-is.
	 */
	private static String gender = "";
	private TextView btnGen, btnNasc, titleTV, txtUser;
	private static EditText edtLoc;
	private EditText edtNome, edtEmail;
	
	/**
	 * Either the first ten characters of the birthday extra (yyyy-MM-dd) or the picker's unpadded
	 * form, such as "1991-5-29".
	 */
	private static String birthday = ""; // Used for send server
	
	private ImageView  imgNome, imgEmail, imgLoc, imgUser, imgNasc, imgGen;
	private RelativeLayout btnSave;
	
	private AlertDialog levelDialog;
	
	private static String nome = "";
	private static String sobrenome = "";
	private static String nomeCompleto = "";
	private static String data = ""; // Used for show
	private static String location = "";
	private static String user = "";
	/**
	 * Names the screen that opened this one; only "PerfilUser" and "Perfil" get their views
	 * refreshed after saving.
	 */
	private static String parent = "";
	
	private String email = "";
	private String photo = "";
	
	/**
	 * Seeds the date picker. The month is zero-based, as DatePickerDialog expects, so the defaults
	 * open on 29 May 1991.
	 */
	private int year = 1991, month = 4, day = 29;

	/**
	 * Set in onStart when a new Appboy session opens, and consumed once in onResume to request a
	 * slideup refresh.
	 */
	private boolean mRefreshData = false;
	
	private static TysdoSession session;
	
	@Override
	public void onStop(){
		super.onStop();
		// Closes the Appboy session that onStart opened, keeping the open and close calls paired
		// per visible period.
		Appboy.getInstance(this).closeSession(this);
    }

	@Override
	public void onStart(){
		super.onStart();
		boolean newSession = Appboy.getInstance(this).openSession(this);
		Tracker tracker = EasyTracker.getInstance(this);
		tracker.set("&cd", "Screen: Edit Profile");
        tracker.send(MapBuilder.createAppView().build());
        if (newSession){
            mRefreshData = true;
        }
    }
	 
	@Override
	public void onResume(){
		
		// With no photo picked, the stored photo URL is reloaded on every resume. Otherwise the
		// picked image is kept and only the circular flag is set again.
		if (ActivityEditarPerfil.pathPhotoSelected == null){
			ImageUtil.loadUrlImageWithCallback(R.drawable.avatar_editarperfil, this, photo, photoHolder, progressPerfil);
		}
		else {
			isCircular = true;
		}
		super.onResume();
	    AppboySlideupManager.getInstance().registerSlideupManager(this);
	    // Refreshes at most once per new session, because the flag is cleared right after the
	    // request.
	    if (mRefreshData){
	        Appboy.getInstance(this).requestSlideupRefresh();
	        mRefreshData = false;
	    }
	}

	@Override
	public void onPause(){
	    super.onPause();
	    AppboySlideupManager.getInstance().unregisterSlideupManager(this);
	}

	
	@Override
	protected void configureActionBar() {
		super.configureActionBar();
		getSupportActionBar().setCustomView(R.layout.actionbar_edit_profile);
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editar_perfil);
        
        Appboy.getInstance(this).logCustomEvent("Edit Profile");
        
        // Clears any photo picked on an earlier visit, since the field is static; otherwise saving
        // could upload a stale image.
        ActivityEditarPerfil.pathPhotoSelected = null;
        
        // Views must exist before listeners are attached, and initVariables must create the
        // session before initExtrasVariables reads the email from it.
        this.configureActionBar();
		this.initViews();
		this.initVariables();
		this.initExtrasVariables();
		this.configureViews();
		
		this.titleTV.setText(getResources().getString(R.string.txtEditarPerfil));
		
		// Builds the display name from the extras, for example "Ana" and "Silva" give "Ana Silva";
		// it is split again on the first space when saving.
		if (Utils.validateString(nome)){
			nomeCompleto = nome;
		}
		if (Utils.validateString(sobrenome)){
			nomeCompleto += " " + sobrenome;
		}
		
		this.titleTV.setText(getResources().getString(R.string.txtEditarPerfil));
		this.edtNome.setText(Utils.validateString(nomeCompleto)? nomeCompleto: "");
		
		this.edtEmail.setText(Utils.validateString(session.getEmail().toString())? session.getEmail(): "");
		
		// Takes the date part of an ISO stamp for sending. For "1991-05-29T00:00:00Z", birthday
		// becomes "1991-05-29" and the shown text becomes "29-05-1991".
		if (data != null && data.length() >= 10) birthday = data.substring(0,10);
		if (data != null && data.contains("T")){
			data	=	data.substring(8,10) + "-" + data.substring(5,7) + "-" + data.substring(0,4);
		}
		if (data != null){
			this.btnNasc.setText(Utils.validateString(data)? data: getResources().getString(R.string.edtEditarNascimento));
		}
		else{
			this.btnNasc.setText(getResources().getString(R.string.edtEditarNascimento));
		}
		this.edtLoc.setText(Utils.validateString(location)? location: "");
		
		// Any non-empty gender other than "male", in any case, is shown as the feminine label; an
		// empty gender shows the prompt text.
		this.btnGen.setText(Utils.validateString(gender)? (gender.equalsIgnoreCase("male")? getResources().getString(R.string.rbMasculino) : getResources().getString(R.string.rbFeminino)) : getResources().getString(R.string.edtEditarSexo));
		this.txtUser.setText(Utils.validateString(user)? user: "");
		
		if(Utils.validateString(photo)){
			ImageUtil.loadUrlImageWithCallback(R.drawable.avatar_editarperfil, this, photo, photoHolder, progressPerfil);
		}
    }
	
	@Override
	protected void initViews() {
		super.initViews();
		// Each imgX view is the underline of a field, switched between red and gray lines as the
		// field gains or loses focus.
		imgNome  	 =  (ImageView)findViewById(R.id.imgNomeEdit);
		imgEmail  	 =  (ImageView)findViewById(R.id.imgUserEmail);
		imgLoc  	 =  (ImageView)findViewById(R.id.imgUserLocal);
		imgUser  	 =  (ImageView)findViewById(R.id.imgUserEdit);
		imgNasc	  	 =  (ImageView)findViewById(R.id.imgUserNascimento);
		imgGen	  	 =  (ImageView)findViewById(R.id.imgUserSexo);
		btnSave   	 =  (RelativeLayout)findViewById(R.id.btnSave);

		titleTV  	 =  (TextView)findViewById(R.id.mytext);
		edtNome   	 =  (EditText)findViewById(R.id.edtNomeEdit);
		edtEmail  	 =  (EditText)findViewById(R.id.edtUserEmail);
		btnNasc	  	 =  (TextView)findViewById(R.id.edtUserNascimento);
		edtLoc    	 =  (EditText)findViewById(R.id.edtUserLocal);
		btnGen	  	 =  (TextView)findViewById(R.id.edtUserSexo);
		txtUser		 =  (TextView)findViewById(R.id.edtUserEdit);
		
		photoHolder  = (ImageView)findViewById(R.id.imgUserPhoto);
		progressPerfil = (ProgressBar)findViewById(R.id.progressUserPhoto);
		photoHolder	 =  (ImageView)findViewById(R.id.imgUserPhoto);
		
	}
	
	@Override
	protected void configureViews() {
		this.photoHolder.setOnClickListener(this);
		
		this.edtEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				imgEmail.setBackgroundResource((hasFocus? R.drawable.redline : R.drawable.grayline));
			}
		});

		this.edtLoc.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				imgLoc.setBackgroundResource((hasFocus? R.drawable.redline : R.drawable.grayline));
			}
		});
		
		this.edtNome.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				imgNome.setBackgroundResource((hasFocus? R.drawable.redline : R.drawable.grayline));
			}
		});

		this.btnSave.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Checks run in this order and stop at the first failure with a toast: full name
				// with a space, email, birthday, location, gender. The birthday and gender checks
				// compare the button text to the prompt string to detect that nothing was chosen.
				if (!edtNome.getText().toString().equalsIgnoreCase("") && edtNome.getText().toString().contains(" ")){
					if (edtEmail.getText().toString().equalsIgnoreCase("")){
						Toast.makeText(getApplicationContext(), getResources().getString(R.string.edtEditarEmail), Toast.LENGTH_SHORT).show();
					}
					else if (birthday != null && !btnNasc.getText().toString().equalsIgnoreCase(getResources().getString(R.string.edtEditarNascimento))){
						if(edtLoc.getText().toString().equalsIgnoreCase("")) {
							Toast.makeText(getApplicationContext(), getResources().getString(R.string.edtEditarLocal), Toast.LENGTH_SHORT).show();
						}
						else if (gender != null && !btnGen.getText().toString().equalsIgnoreCase("") && !btnGen.getText().toString().equalsIgnoreCase(getResources().getString(R.string.edtEditarSexo))){
							// Splits on the first space only, so "Ana Maria Silva" becomes first
							// name "Ana" and last name "Maria Silva".
							String nome_completo = edtNome.getText().toString();
							String nome	= nome_completo.substring(0, nome_completo.indexOf(" "));
							String lastname = "";
							try{
								lastname = nome_completo.substring(nome_completo.indexOf(" ")+1, nome_completo.length());
							}
							catch(Exception e){
							
							}
							// The session email is written before the request is sent, so it
							// changes even if the server later rejects the profile.
							session.setEmail(Utils.validateString(edtEmail.getText().toString())? edtEmail.getText().toString(): "");
							// Pegar idioma atual
							String language = Locale.getDefault().getLanguage();
							
							// The request is sent only when TysdoServices reports a connection;
							// otherwise its internet dialog is shown and nothing is sent.
							if (TysdoServices.isOnline(getApplicationContext())){
								showSendProfileTask(session.getToken(),
												edtLoc.getText().toString(),
												nome,
												lastname,
												birthday,
												gender,
												language,
												edtEmail.getText().toString());
							}
							else{
								TysdoServices.callInternetDialog(ActivityEditarPerfil.this);
							}
						}
						else {
							Toast.makeText(getApplicationContext(), getResources().getString(R.string.edtEditarSexo), Toast.LENGTH_SHORT).show();
						}
					}
					else{
						Toast.makeText(getApplicationContext(), getResources().getString(R.string.edtEditarNascimento), Toast.LENGTH_SHORT).show();
					}
				}
				else{
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.edtEditarNome), Toast.LENGTH_SHORT).show();
				}
			}
		});

		this.btnGen.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				genderDialog();
			}
		});

		this.btnNasc.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				datePicker();			
			}
		});
		
	}
	
	/**
	 * Called from onCreate before initExtrasVariables, which needs the session created here.
	 */
	protected void initVariables(){
		isCircular = true;
		activity = this;
		session = new TysdoSession(this);
	}
	
	/**
	 * Leaves the static fields untouched when there are no extras, so values from an earlier visit
	 * stay. A missing key yields null, and later checks go through Utils.validateString or null
	 * tests.
	 */
	private void initExtrasVariables() {
		Intent i = getIntent();
		Bundle params = i.getExtras();
		if(params != null) {
			nome	  = params.getString("name");
			sobrenome = params.getString("lastname");
			data	  = params.getString("birthday");
			location  = params.getString("location");
			gender	  = params.getString("gender");
			user      = params.getString("username");
			photo	  = params.getString("normal");
			parent	  = params.getString("parent");
			this.email = session.getEmail();
		}
	}

	/**
	 * Loads the uploaded local image into the parent tab's avatar (circular, size "640") and its
	 * blurred background, but only after a successful upload and when both views exist.
	 */
	private static void updateParentPhoto(ImageView imgPhoto, ImageView imgBg, boolean succees) {
		if (Utils.validateString(pathPhotoSelected) && succees && imgBg != null && imgPhoto != null){
			ImageUtil.loadUrlCircularImage(activity, pathPhotoSelected, pathPhotoSelected, "640", imgPhoto, progressPerfil);
			ImageUtil.displayImageBlurred(pathPhotoSelected, imgBg);
		}
	}
	
	/**
	 * Copies the saved user into the parent tab's static name and location views and into its
	 * ItensPerfil data. Each non-empty field is also written to the session, so empty server
	 * values never overwrite stored ones.
	 */
	private static void updateParent(User user, TextView txtNoMe, TextView txtLocal, ItensPerfil dadosPerfil){
		
		// Joins first and last name with a space even when one of them is empty or null.
		if(txtNoMe != null)
			txtNoMe.setText(user.getName() + " " + user.getLastName());
		
		if (txtLocal != null && user.getLocation() != null){
			txtLocal.setText(user.getLocation());
		}
		
		if(dadosPerfil != null){
			if(Utils.validateString(user.getName())){
				dadosPerfil.user_name = user.getName();
				session.setName(user.getName());
			}
			
			if(Utils.validateString(user.getLastName())){
				dadosPerfil.user_lastname = user.getLastName();
				session.setLastName(user.getLastName());
			}	
				
			if(Utils.validateString(user.getBirthday())){
				dadosPerfil.user_birthday = user.getBirthday();
				session.setBirthday(user.getBirthday());
			}
			
			if(user.getLocation() != null && Utils.validateString(user.getLocation())){
				dadosPerfil.user_location = user.getLocation();
				session.setLocation(user.getLocation());
			}
			
			if(Utils.validateString(user.getGender())){
				dadosPerfil.user_gender = user.getGender();
				session.setGender(user.getGender());
			}
		}
	}
	
	public void onBirthdayClick(View v){
		datePicker();
	}
	
	public void onGenderClick(View v){
		genderDialog();
	}
	
	public void onCleanClick(View v){
		edtNome.setText("");
		edtNome.requestFocus();
	}
	
	/**
	 * Routes the edit-photo button through the avatar's click listener, which configureViews sets
	 * to this activity.
	 */
	public void onEditarFotoClick(View v){
		photoHolder.performClick();
	}
	
	public void datePicker (){
		DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
			// DatePicker months run from 0 to 11. The month is raised by one for the stored and
			// shown strings and then lowered again, so the next dialog opens on the same date.
			// Picking 29 May 1991 gives birthday "1991-5-29" and text "29-5-1991".
			public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
				year = selectedYear;
				month = selectedMonth;
				day = selectedDay;
				month += 1;
				birthday = "" + year + "-" + month + "-" + day;
				btnNasc.setText("" + day + "-" + month + "-" + year);
				imgNasc.setBackgroundResource(R.drawable.grayline);
				month -= 1;			
			}		   
		};
		// Turns the underline red while the dialog is open; only a confirmed date turns it gray
		// again.
		imgNasc.setBackgroundResource(R.drawable.redline);
		DatePickerDialog datePicker = new DatePickerDialog(this, datePickerListener, year, month, day);
		datePicker.show();
	}

	public void genderDialog(){
		// Item order matters: index 0 maps to "male" and index 1 to "female" in the listener
		// below.
		final CharSequence[] items = {getResources().getString(R.string.rbMasculino), getResources().getString(R.string.rbFeminino)};
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.edtEditarSexo));
		// The -1 opens the list with no item checked. The dialog is kept in levelDialog so the
		// listener can dismiss it after a choice.
		builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				switch (item){
					case 0: // Male
						gender = "male";
						btnGen.setText(getResources().getString(R.string.rbMasculino));
						break;
					case 1: // Female
						gender = "female";
						btnGen.setText(getResources().getString(R.string.rbFeminino));
						break;
				}
			imgGen.setBackgroundResource(R.drawable.grayline);
			levelDialog.dismiss();
			}
		});
		imgGen.setBackgroundResource(R.drawable.redline);
		levelDialog = builder.create();
		levelDialog.show();
	}
	
	/**
	 * Sends the profile fields through SendUserProfileTask and acts on the numeric code
	 * TysdoServices.onlyCode extracts from the reply. Codes other than the four handled below are
	 * ignored, and the screen stays open.
	 */
	private void showSendProfileTask(final String auth_token, final String location, final String name, final String lastname, final String birthday, final String gender, final String language, final String email){
		SendUserProfileTask task = new SendUserProfileTask(ActivityEditarPerfil.this, auth_token, location, name, lastname, birthday, gender, language, email){
			
			@Override
			protected void onPostExecute(String message) {
				super.onPostExecute(message);
			
				// Code 1006 leads to the photo upload, the parent refresh and finishing. Codes
				// 2002, 2004 and 2015 show toasts, and the screen stays open.
				switch (TysdoServices.onlyCode(message)) {
				
				case 1006:
					
					if (Utils.validateString(ActivityEditarPerfil.pathPhotoSelected)){
						
						if (!ActivityEditarPerfil.pathPhotoSelected.contains("https://") && !ActivityEditarPerfil.pathPhotoSelected.contains("http://")){
							
							if(ActivityEditarPerfil.pathPhotoSelected.contains(" ")){
								ActivityEditarPerfil.pathPhotoSelected = ActivityEditarPerfil.pathPhotoSelected.replace(" ", "%20");
							}
							
							if(!ActivityEditarPerfil.pathPhotoSelected.substring(0, 4).contains("file")){
								ActivityEditarPerfil.pathPhotoSelected = "file://"+ActivityEditarPerfil.pathPhotoSelected;
							}
							
							try{
								String imagePath =  new File(URI.create(ActivityEditarPerfil.pathPhotoSelected)).getAbsolutePath();
								
								List<NameValuePair> params = new ArrayList<NameValuePair>();
								params.add(new BasicNameValuePair("imagedata", imagePath));
								params.add(new BasicNameValuePair("auth_token", ActivityEditarPerfil.session.getToken()));
								
								// The last name is passed through but not used by the upload; the
								// request carries the image file and the session token.
								uploadPhotoWithPost(lastname, ActivityEditarPerfil.this, ConstantsTysdo.URL + "/users/photo.json", params);
							}
							catch (Exception e1){
								// Fallback when the URI cannot be built: the path is cut into
								// parent path, folder and file name, and the last two are
								// URL-encoded before the URI is built again.
								String path	= ActivityEditarPerfil.pathPhotoSelected.substring(0, ActivityEditarPerfil.pathPhotoSelected.lastIndexOf("/"));
								String photo = ActivityEditarPerfil.pathPhotoSelected.substring(ActivityEditarPerfil.pathPhotoSelected.lastIndexOf("/")+1, ActivityEditarPerfil.pathPhotoSelected.length());
								String folder = path.substring(path.lastIndexOf("/") + 1, path.length());
								path = path.substring(0 , path.lastIndexOf("/"));
								
								try {
									String imagePath = new File(URI.create(path+"/"+URLEncoder.encode(folder, "UTF-8")+"/"+URLEncoder.encode(photo, "UTF-8"))).getAbsolutePath();
									
									List<NameValuePair> params = new ArrayList<NameValuePair>();
									params.add(new BasicNameValuePair("imagedata", imagePath));
									params.add(new BasicNameValuePair("auth_token", ActivityEditarPerfil.session.getToken()));

									uploadPhotoWithPost(lastname, ActivityEditarPerfil.this, ConstantsTysdo.URL + "/users/photo.json", params);
								} 
								catch (Exception e) {
									// Clearing the path when both attempts fail lets the check
									// further down finish the screen, because no upload will do
									// so.
									ActivityEditarPerfil.pathPhotoSelected = null;
								}
							}
						}
					}

					if (Utils.validateString(ActivityEditarPerfil.parent)){
						User user = null;
						
						// take the "user" object from the JSON to parse it into a User
						try {
							// Replaces the reply with its "user" object text. If that fails, the
							// whole reply is handed to the parser instead.
							message = (new JSONObject(message)).getString("user");
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						
						if (message != null && !TextUtils.isEmpty(message)){
							try{
								user = (User)ParserUtil.parserJsonToObject(message, User.class);
							}
							catch(Exception e){
								AppLogUtil.e("EXCEPTION_LOAD_DATA", e.getMessage(), e);
							}
						}
						
						if (user != null){
							// Each parent tab exposes static views and data, which updateParent
							// writes into directly.
							if (ActivityEditarPerfil.parent.equalsIgnoreCase("PerfilUser")){
								ActivityEditarPerfil.updateParent(user, TabPerfilUser.txtNomePerfil, TabPerfilUser.txtLocalPerfil, TabPerfilUser.dadosPerfil);
							}
							else if (ActivityEditarPerfil.parent.equalsIgnoreCase("Perfil")){
								ActivityEditarPerfil.updateParent(user, TabPerfilMaterial.txtNomePerfil, TabPerfilMaterial.txtLocalPerfil, TabPerfilMaterial.dadosPerfil);
							}
						}
					}

					// With an upload pending, the screen is closed by the upload task instead, so
					// the progress dialog and result toast can still show.
					if (!Utils.validateString(ActivityEditarPerfil.pathPhotoSelected)){
						ActivityEditarPerfil.this.finish();
					}
					
					break;
					
				case 2002:
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.followUserBlocked), Toast.LENGTH_SHORT).show();
					break;
					
				case 2004:
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.followBlank), Toast.LENGTH_SHORT).show();						
					break;

				case 2015:
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.followNaoLogado), Toast.LENGTH_SHORT).show();							
					break;
				}
			}
		};
		task.execute();
	}
	
	/**
	 * Posts the given pairs as a multipart form on a background AsyncTask and reports the result
	 * in its callbacks. Pairs named "imagedata" are sent as files, all others as text. The
	 * caller's work does not wait for the upload to end.
	 */
	public static boolean uploadPhotoWithPost(final String lastname, final Context _context, final String _url, final List<NameValuePair> _nameValuePairs) {

		class UploadPhotoTask extends AsyncTask<Void, Void, String> {

			private ProgressDialog progress;

			@Override
			protected void onPreExecute() {
				// Runs on the calling thread before the background work, so success is reset
				// before any result arrives.
				success = false;
				progress = Utils.showProgressCustom(_context, _context.getResources().getDrawable(R.drawable.tysdo_icon), _context.getResources().getString(R.string.app_name), false, _context.getResources().getString(R.string.upload_photo_to_server));
				progress.show();
			}

			@Override
			protected String doInBackground(Void... params) {

				// A new client for each upload; the finally block shuts down its connection
				// manager whether the request succeeds or throws.
				HttpClient httpClient = new DefaultHttpClient();
				try {
					HttpContext localContext = new BasicHttpContext();
					HttpPost httpPost = new HttpPost(_url);

					MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
					for (int index = 0; index < _nameValuePairs.size(); index++){
						if (_nameValuePairs.get(index).getName().equalsIgnoreCase("imagedata")){
							// The pair's value is read as a local file path, and the part is
							// labeled with the content type "image".
							entity.addPart(_nameValuePairs.get(index).getName(), new FileBody(new File(_nameValuePairs.get(index).getValue()), "image"));
						}
						else{
							entity.addPart(_nameValuePairs.get(index).getName(), new StringBody(_nameValuePairs.get(index).getValue()));
						}
					}

					httpPost.setEntity(entity);
					HttpResponse response = httpClient.execute(httpPost, localContext);
					InputStream inputStream = response.getEntity().getContent();
					String strResponse = Utils.inputStreamToString(inputStream);
					
					// Any failure is logged and turned into a null result, which onPostExecute
					// treats as no reply.
					return strResponse;
				}
				catch (Exception e){
					AppLogUtil.e("JSON_UPLOAD_PHOTO", e.getMessage(), e);
				}
				finally {
					httpClient.getConnectionManager().shutdown();
				}
				return null;
			}

			@Override
			protected void onPostExecute(String message) {
				super.onPostExecute(message);
				if (progress != null && progress.isShowing()){
					progress.dismiss();
				}

				// On a null or empty reply the progress dialog closes but the screen stays open,
				// with no toast.
				if (message != null && !TextUtils.isEmpty(message)){
					try {
						JSONObject json = new JSONObject(message);
						String cod = json.getString("code");
						
						// Only the code "1019" counts as success; any other code, or a reply
						// without "code", leaves success false.
						if (cod.equalsIgnoreCase("1019")){
							success = true;
							Toast.makeText(_context, _context.getResources().getString(R.string.profile_updated_success), Toast.LENGTH_SHORT).show();
							
							// Both image caches are cleared so later loads fetch images from their
							// sources instead of cached copies.
							ImageLoader imageLoader = ImageLoader.getInstance();
							imageLoader.clearMemoryCache();
							imageLoader.clearDiscCache();
						}
					}
					catch (JSONException e) {
						AppLogUtil.e("JSON_UPLOAD_PHOTO", e.getMessage(), e);
					}

					// The parent tab's photo is refreshed only on success, because
					// updateParentPhoto checks the flag.
					if (Utils.validateString(ActivityEditarPerfil.parent)){
						if (ActivityEditarPerfil.parent.equalsIgnoreCase("PerfilUser")){
							updateParentPhoto(TabPerfilUser.imgPhoto, TabPerfilUser.imgBg, success);
						}
						else if (ActivityEditarPerfil.parent.equalsIgnoreCase("Perfil")){
							updateParentPhoto(TabPerfilMaterial.imgPhoto, TabPerfilMaterial.imgBg, success);
						}
					}

					// Finishes through the static reference, since this task has no handle to the
					// activity other than its Context.
					activity.finish();
				}
			}
		}

		new UploadPhotoTask().execute();
		return success;
	}
}
