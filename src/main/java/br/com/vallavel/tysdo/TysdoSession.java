/*
 * Keeps the logged-in user's profile, tokens and settings in two private SharedPreferences files
 * and reads them back with fixed defaults. The constructor opens both files and stores them with
 * their editors in static fields, so every instance and method works on the most recently
 * constructed set, and one instance must be created before any method is used. The separate
 * first-run file holds only the primeira flag, so logging off, which clears the main file, does
 * not reset it. Each setter commits at once, writing synchronously.
 */
package br.com.vallavel.tysdo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import br.com.vallavel.tysdo.app.TysdoApplication;

/**
 * The editor is created in the constructor and committed in other methods, so the lint check that
 * expects edit() and commit() together is suppressed.
 */
@SuppressLint("CommitPrefEdits")
public class TysdoSession {
	private static final String SHARED = "Tysdo_Preferences";
	private static final String SHARED_FIRST = "Tysdo_First_Preferences";
	private static SharedPreferences sharedPref;
	private static Editor editor;
	private static SharedPreferences sharedFirst;
	private static Editor editorFirst;
		
	private static final String API_TIPO_MURAL =   "tipo_mural";
	private static final String API_LOGGED =   "logged";
	private static final String API_SHARE =   "share";
	private static final String API_PRIMEIRA_VEZ =   "primeira";
	private static final String API_ID =   "id";
	private static final String API_NAME =   "name";
	private static final String API_LAST_NAME =   "last_name";
	private static final String API_GENDER =   "gender";
	private static final String API_EMAIL =   "email";
	private static final String API_LOCATION =   "location";
	private static final String API_USERNAME =   "username";
	private static final String API_BITHDAY =   "birthday";
	private static final String API_PHOTO =   "photo";
	private static final String API_FB_AUTH_TOKEN = "fb_auth_token";
	private static final String API_AUTH_TOKEN = "auth_token";
	private static final String API_NOTIFICATION = "notification";
	
	  /**
	   * One Editor is reused per file; any put followed by commit in another method also saves
	   * every change still pending on that editor.
	   */
	  public TysdoSession(Context cont) {
	      sharedPref = cont.getSharedPreferences(SHARED,Context.MODE_PRIVATE);
	      
	      editor = sharedPref.edit();
	      
	      sharedFirst = cont.getSharedPreferences(SHARED_FIRST,Context.MODE_PRIVATE);
	      
          editorFirst = sharedFirst.edit();
	  }
	  
	  /**
	   * Saves profile data and stores its first argument under the fb_auth_token key; it does not
	   * write auth_token, photo or birthday.
	   */
	  public void storeAccessToken(String fb_auth_token, String id, String gender, String username, String name, String last_name, String email, String location) {
		    editor.putString(API_ID, id);
		    editor.putString(API_NAME, name);
		    editor.putString(API_LAST_NAME, last_name);
		    editor.putString(API_FB_AUTH_TOKEN, fb_auth_token);
		    editor.putString(API_EMAIL, email);
		    editor.putString(API_GENDER, gender);
		    editor.putString(API_LOCATION, location);
		    editor.putString(API_USERNAME, username);
		    editor.commit();
	  }
	  
	  /**
	   * Overload that stores only auth_token, the value getToken reads back.
	   */
	  public void storeAccessToken(String auth_token) {
		    editor.putString(API_AUTH_TOKEN, auth_token);
		    editor.commit();
	  }
	  
	  public void setId(String id) {
		    editor.putString(API_ID, id);
		    editor.commit();
	  }
	  
	  public String getName() {
	    return sharedPref.getString(API_NAME, "");
	  }
	  
	  public void setName(String name) {
		    editor.putString(API_NAME, name);
		    editor.commit();
	  }
	  
	  public int getTipoMural() {
	    // Defaults to 1 when no mural type has been saved.
	    return sharedPref.getInt(API_TIPO_MURAL, 1);
	  }
	  
	  public void setTipoMural(int tipo) {
		    editor.putInt(API_TIPO_MURAL, tipo);
		    editor.commit();
	  }
	  
	  public String getLastName() {
	    return sharedPref.getString(API_LAST_NAME, "");
	  }
	  
	  public void setLastName(String last_name) {
		    editor.putString(API_LAST_NAME, last_name);
		    editor.commit();
	  }
	  
	  public String getGender() {
	    return sharedPref.getString(API_GENDER, "");
	  }
	  
	  public void setGender(String gender) {
		    editor.putString(API_GENDER, gender);
		    editor.commit();
	  }
	  
	  public String getId() {
	    return sharedPref.getString(API_ID, "");
	  }
	  
	  public void setEmail(String email) {
		    editor.putString(API_EMAIL, email);
		    editor.commit();
	  }
	  
	  public String getEmail() {
	    return sharedPref.getString(API_EMAIL, "");
	  }
	  
	  public void setLogged(Boolean logged) {
		    editor.putBoolean(API_LOGGED, logged);
		    editor.commit();
	  }
	  
	  public boolean getLogged() {
	    return sharedPref.getBoolean(API_LOGGED, false);
	  }
	  
	  /**
	   * Removes only the stored auth token and commits the change at once.
	   */
	  public void resetAccessToken() {
		    editor.remove(API_AUTH_TOKEN);
		    editor.commit();
	  }
	  
	  public String getUsername() {
		    return sharedPref.getString(API_USERNAME, "");
	  }	 
	  
	  public void setUsername(String username) {
		    editor.putString(API_USERNAME, username);
		    editor.commit();
	  }	  
	  
	  public String getPhoto() {
		    return sharedPref.getString(API_PHOTO, "");
	  }
	  
	  public void setPhoto(String photo) {
		    editor.putString(API_PHOTO, photo);
		    editor.commit();
	  }
	  
	  public String getBirthday() {
		    return sharedPref.getString(API_BITHDAY, "");
	  }
	  
	  public void setBirthday(String birthday) {
		    editor.putString(API_BITHDAY, birthday);
		    editor.commit();
	  }
	  
	  public String getLocation() {
		    return sharedPref.getString(API_LOCATION, "");
	  }

	  public void setLocation(String location) {
		    editor.putString(API_LOCATION, location);
		    editor.commit();
	  }
	  
	  public boolean getShare() {
		    return sharedPref.getBoolean(API_SHARE, false);
	  }

	  public void setShare(boolean share) {
		    editor.putBoolean(API_SHARE, share);
		    editor.commit();
	  }
	  
	  public boolean getPrimeiraVez() {
		    // Read from the separate first-run file; true until setPrimeiraVez(false) has been
		    // saved.
		    return sharedFirst.getBoolean(API_PRIMEIRA_VEZ, true);
	  }

	  public void setPrimeiraVez(boolean primeira) {
		    editorFirst.putBoolean(API_PRIMEIRA_VEZ, primeira);
		    editorFirst.commit();
	  }

	  
	  public String getToken() {
		    return sharedPref.getString(API_AUTH_TOKEN, "");
	  }
	  
	  public String getFbToken() {
		    return sharedPref.getString(API_FB_AUTH_TOKEN, "");
	  }
	  
	  public void setFbToken(String token) {
		    editor.putString(API_FB_AUTH_TOKEN, token);
		    editor.commit();
	  }

	  /**
	   * Calls TysdoApplication.logoff first and ignores any exception it throws, so the local data
	   * is cleared even when that call fails.
	   */
	  public void userLoggOff() {
		  //metodo utilizado para efetuar o logoff de um usuário logado (desconectar ele)
		  try {
			  TysdoApplication.logoff();
		  } catch (Exception e) {}
		  
		    // clear removes every key in the main file, including logged, both tokens and
		    // notification, but not primeira, which lives in the other file.
		    editor.clear();
		    editor.commit();
	  }
	  
	  public boolean getNotification() {
		    return sharedPref.getBoolean(API_NOTIFICATION, false);
	  }

	  public void setNotification(boolean notification) {
		    editor.putBoolean(API_NOTIFICATION, notification);
		    editor.commit();
	  }
	  
}
