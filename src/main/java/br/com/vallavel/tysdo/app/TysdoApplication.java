/*
 * Application class that, at process start, sets up the shared image loader, records itself in the
 * static instance, configures the Facebook wrapper with a fixed permission set and starts crash
 * reporting. Its other static fields carry state between screens, such as the cropped photo path
 * that the photo activities read after a CROP_REQUEST result.
 */
package br.com.vallavel.tysdo.app;

import android.app.Application;

import br.com.vallavel.tysdo.utils.Utils;

import com.crashlytics.android.Crashlytics;
import com.facebook.SessionDefaultAudience;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sromku.simple.fb.Permission;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.SimpleFacebookConfiguration;

import java.util.ArrayList;

public class TysdoApplication extends Application{

    public static TysdoApplication instance;
    public static boolean madeTutorial = false;
    public static String  cropPath = null;
    public static ArrayList<String> pathList = new ArrayList<String>();
    
    /**
     * Evaluated once, when the class loads, by comparing the reported RAM size with 850000.
     */
    public static boolean isRAMBig = Utils.getDeviceRAMSize() > 850000;
    
    private ImageLoader imageLoader;

    @Override
    public void onCreate() {
        super.onCreate();
        imageLoader = ImageLoader.getInstance();
        // Universal Image Loader must be initialized before any display call, which is why this
        // runs first in onCreate.
        imageLoader.init(Utils.ConfigDefault(getApplicationContext()));

        instance = this;

        if (instance == null) {
            throw new RuntimeException("Configure a aplica\u00c3\u00a7\u00c3\u00a3o no Manifest.XML");
        }

        setupFacebookSettings();
        startCrashlytics();
    }

    private void startCrashlytics() {
        Crashlytics.start(this);
    }

    private void setupFacebookSettings() {
        Permission[] permissions = new Permission[] {
                Permission.PUBLIC_PROFILE,
                Permission.USER_FRIENDS,
                Permission.EMAIL,
                Permission.PUBLISH_ACTION
        };

        SimpleFacebookConfiguration configuration = new SimpleFacebookConfiguration.Builder()
                .setAppId("YOUR_FACEBOOK_APP_ID")
                .setPermissions(permissions)
                .setDefaultAudience(SessionDefaultAudience.FRIENDS)
                .build();

        SimpleFacebook.setConfiguration(configuration);
    }
    
    public static void logoff(){
    	// Closes the session and clears its cached token only when a session is open.
    	if(SimpleFacebook.getInstance().getSession().isOpened())
    	{
    		SimpleFacebook.getInstance().getSession().closeAndClearTokenInformation();
    	}
    }
}
