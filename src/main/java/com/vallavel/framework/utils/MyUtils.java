/*
 * Static Android helpers that the rest of the app calls one at a time: screen density and size
 * checks, orientation, a progress dialog, date reformatting, device name, launching an app or its
 * store page, unit and bitmap conversion, Brazilian CPF/CNPJ check-digit validation, phone
 * validation and formatting, MD5 hex, two-decimal rounding, and styling of "@" tokens. The class
 * keeps no mutable state. The only internal calls are getDeviceName to capitalizeFirstCharacter,
 * isAppInstalled to launchApp, and pixelsToSp to getDisplayMetrics. changeTextColorMarked attaches
 * a MyClickableSpan to each "@" token, and a tap on that span opens a profile activity.
 */
package com.vallavel.framework.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import br.com.vallavel.tysdo.activities.TabPerfilMaterial;

import com.vallavel.framework.utils.log.AppLogUtil;
import com.vallavel.framework.utils.network.NetworkUtil;

import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class MyUtils {
	/**
	 * Log tag used by MyClickableSpan.onClick when starting the profile activity fails.
	 */
	public static final String tag = MyUtils.class.getSimpleName();

	/**
	 * Density factors that getTypeScreen compares exactly against DisplayMetrics.density.
	 */
	public static final float LDPI = 0.75f;
	public static final float MDPI = 1f;
	public static final float HDPI = 1.5f;
	public static final float XHDPI = 2f;
	public static final float XXHDPI = 3f;

	/**
	 * Removed from the tapped token before it is passed as the "username" extra; the regex in
	 * changeTextColorMarked writes "@" literally instead of using this constant.
	 */
	public static final String ConstMarker = "@";

	/**
	 * Return dp for screen based on density
	 * 
	 * @param context
	 * @return float
	 */
	public static float getTypeScreen(Context context) {
		// Stays -1 when the density equals none of the five constants, for example 1.33 or 4.0,
		// because the comparisons are exact float equality.
		float result = -1f;
		float density = context.getResources().getDisplayMetrics().density;
		if (density == LDPI) {
			result = 0.75f;
		} else if (density == MDPI) {
			result = 1f;
		} else if (density == HDPI) {
			result = 1.5f;
		} else if (density == XHDPI) {
			result = 2f;
		} else if (density == XXHDPI) {
			result = 3f;
		}

		return result;
	}

	/**
	 * Show especial progress dialog
	 * 
	 * @param context
	 * @param drawable
	 * @param title
	 * @param cancelable
	 * @param body
	 * @return ProgressDialog
	 */
	public static ProgressDialog showProgressCustom(Context context, Drawable drawable, String title, boolean cancelable, String body) {
		// The dialog is only configured, not shown; the caller must call show().
		ProgressDialog pDialog = new ProgressDialog(context);
		pDialog.setIcon(drawable);
		pDialog.setTitle(title);
		pDialog.setCancelable(cancelable);
		pDialog.setMessage(body);

		return pDialog;
	}

	/**
	 * Return dimensions of current device
	 * 
	 * @param activity
	 * @return DisplayMetrics
	 */
	public static DisplayMetrics getDisplayMetrics(FragmentActivity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		// Fills the new object with the metrics of the activity's default display.
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

		return dm;
	}

	/**
	 * Return true if tablet else not
	 * 
	 * @param context
	 * @return boolean
	 */
	public static boolean isTablet(Context context) {
		// Masks the size bits of screenLayout; LARGE and XLARGE both count as tablet because those
		// constants are the two highest size values.
		return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	public static void changeOrientation(FragmentActivity activity, boolean orientationPortrait, boolean allDirections) {
		// allDirections wins over orientationPortrait, so (true, true) leaves the orientation
		// unspecified.
		if (allDirections) {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		} else if (orientationPortrait) {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
	}

	public static String formatDate(String oldDateString, String fromDateFormat, String toDateFormat) {
		Date myDate = null;
		String result = "";
		try {
			// Both formatters use the default locale, so month and day names depend on the device
			// language.
			SimpleDateFormat sdfSource = new SimpleDateFormat(fromDateFormat);
			myDate = sdfSource.parse(oldDateString);

			SimpleDateFormat sdfTarget = new SimpleDateFormat(toDateFormat);
			result = sdfTarget.format(myDate);
		} catch (ParseException e) {
			AppLogUtil.e("FORMAT_DATE", e.getMessage(), e);
		}

		return result;
	}

	/**
	 * Return the name of the connected device
	 * 
	 * @return String
	 */
	public static String getDeviceName() {
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		// Avoids repeating the manufacturer when the model string already begins with it.
		if (model.startsWith(manufacturer)) {
			return capitalizeFirstCharacter(model);
		} else {
			return capitalizeFirstCharacter(manufacturer) + " " + model;
		}
	}

	public static String capitalizeFirstCharacter(String s) {
		// null and empty input both give "".
		if ((s == null) || (s.length() == 0)) {
			return "";
		}
		char first = s.charAt(0);
		// An input that already starts uppercase is returned unchanged.
		if (Character.isUpperCase(first)) {
			return s;
		} else {
			return Character.toUpperCase(first) + s.substring(1);
		}
	}

	/**
	 * Return true if the app is installed, otherwise open it on Google Play
	 * 
	 * @param context
	 * @param packageName
	 * @param isVisibleApp
	 * @return boolean
	 */
	public static boolean isAppInstalled(Context context, String packageName, boolean isVisibleApp) {
		boolean isInstalled = false;

		PackageManager packManager = context.getPackageManager();

		try {
			// Throws NameNotFoundException when the package is absent, which is how the
			// not-installed branch is reached.
			packManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
			isInstalled = true;

			// The app is launched only when the caller asks for it; the method returns true either
			// way.
			if (isVisibleApp)
				launchApp(context, packageName);

		} catch (PackageManager.NameNotFoundException e) {
			isInstalled = false;
			// The not-installed path opens the package's store page with a fade-in animation and
			// returns false.
			NetworkUtil.openGooglePlay(context, packageName, android.R.anim.fade_in);
		}

		return isInstalled;
	}

	/**
	 * Open app by package name
	 * 
	 * @param context
	 * @param packageName
	 */
	private static void launchApp(Context context, String packageName) {
		Intent intent = new Intent();
		// Replaces the Intent built above; it is null when the package has no launcher activity,
		// and in that case nothing is started.
		intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		if (intent == null)
			return;
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		context.startActivity(intent);
	}

	/**
	 * Open Location Services Settings
	 * 
	 * @param context
	 */
	public static void openLocationSettings(Context context) {
		context.startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
	}

	/**
	 * Converter pixel to sp
	 * 
	 * @param activity
	 * @param pixels
	 * @return float
	 */
	public static float pixelsToSp(FragmentActivity activity, Float pixels) {
		// sp = px / scaledDensity, so 30 px at a scaledDensity of 1.5 gives 20 sp.
		float scaledDensity = getDisplayMetrics(activity).scaledDensity;
		return pixels / scaledDensity;
	}

	public static int[] bitmapToIntArray(Bitmap bmp) {
		int w = bmp.getWidth();
		int h = bmp.getHeight();

		// Pixels are copied row by row with stride w, so pixel (x, y) sits at index y * w + x as
		// an ARGB int.
		int[] intArray = new int[w * h];
		bmp.getPixels(intArray, 0, w, 0, 0, w, h);

		return intArray;
	}

	public static String getDefaultLanguageDevice() {
		// Returns the language_COUNTRY form of the default locale, such as "pt_BR".
		return Locale.getDefault().toString();
	}

	/**
	 * Validate number of CPF
	 * @param CPF
	 * @return
	 */
	public static boolean isValidCPF(String CPF) {
        // Dots and the hyphen are stripped, so a masked value like "123.456.789-09" becomes 11
        // digits before the checks.
        CPF = CPF.replace(".", "").replace("-", "");
		// Strings of one repeated digit are rejected outright, and any length other than 11 is
		// rejected too.
		if (CPF.equals("00000000000") || CPF.equals("11111111111") || CPF.equals("22222222222") || CPF.equals("33333333333") || CPF.equals("44444444444") || CPF.equals("55555555555") || CPF.equals("66666666666") || CPF.equals("77777777777") || CPF.equals("88888888888") || CPF.equals("99999999999") || (CPF.length() != 11)) {
            return(false);
        }

        char dig10, dig11;
        int sm, i, r, num, wheight;

        // Calcula o 1. Digito Verificador
        sm = 0;
        wheight = 10;
        try {
            for (i = 0; i < 9; i++) {
                // converte o i-esimo caractere do CPF em um numero:
                num = CPF.charAt(i) - 48;
                sm = sm + (num * wheight);
                wheight = wheight - 1;
            }

            // Weights 10 down to 2 apply to the first nine digits; a sum of 210 gives 210 % 11 =
            // 1, so r = 10 and the digit is '0'.
            r = 11 - (sm % 11);
            if ((r == 10) || (r == 11)) {
                dig10 = '0';
            }
            else {
                dig10 = (char) (r + 48);
            }
            // Numero converte em um caractere (ASC)
            // correspondente.

            // Calcula o 2. Digito Verificador
            sm = 0;
            wheight = 11;
            // The second check digit uses weights 11 down to 2 over ten characters, including the
            // first check digit as typed in the input, not dig10.
            for (i = 0; i < 10; i++) {
                num = CPF.charAt(i) - 48;
                sm = sm + (num * wheight);
                wheight = wheight - 1;
            }

            r = 11 - (sm % 11);
            if ((r == 10) || (r == 11)) {
                dig11 = '0';
            }
            else {
                dig11 = (char) (r + 48);
            }

            // Verifica ao igualdade com os DVs capturados
            if ((dig10 == CPF.charAt(9)) && (dig11 == CPF.charAt(10))) {
                return (true);
            }
            else {
                return (false);
            }
        }
        catch (Exception e) {
            return (false);
        }
    }

	/**
	 * Validate number of CNPJ
	 * @param cnpj
	 * @return
	 */
	public static boolean isValidCNPJ(String cnpj) {
		// No punctuation is stripped here, so only a bare 14-character string is checked; a masked
		// value is longer and gives false.
		if (cnpj.length() == 14) {
			// The first 12 characters plus the two computed digits rebuild the expected value,
			// which is compared with the input at the end.
			String CNPJ = cnpj.substring(0, 12);
			char[] number = cnpj.toCharArray();
			int sum = 0;
			// Non-digit characters add nothing to the sum; weights are 5, 4, 3, 2 for the first
			// four characters and 9 down to 2 for the next eight.
			for (int i = 0; i < 4; i++) {
				if (number[i] - 48 >= 0 && number[i] - 48 <= 9) {
					sum += (number[i] - 48) * (6 - (i + 1));
				}

			}
			for (int i = 0; i < 8; i++) {
				if (number[i + 4] - 48 >= 0 && number[i + 4] - 48 <= 9) {
					sum += (number[i + 4] - 48) * (10 - (i + 1));
				}

			}
			// A weighted sum of 102 gives 102 % 11 = 3 and a check digit of 8; a result of 10 or
			// 11 becomes 0.
			int dig = 11 - (sum % 11);

			if (dig == 10 || dig == 11)
				CNPJ = CNPJ + "0";
			else
				CNPJ = CNPJ + Integer.toString(dig);

			/**
			 * Segunda parte
			 */

			sum = 0;
			// The second check digit uses weights 6 down to 2 on the first five characters, then 9
			// down to 2 on positions 5 to 12, where position 12 is the input's first check digit.
			for (int i = 0; i < 5; i++) {
				if (number[i] - 48 >= 0 && number[i] - 48 <= 9) {
					sum += (number[i] - 48) * (7 - (i + 1));
				}

			}

			for (int i = 0; i < 8; i++) {
				if (number[i + 5] - 48 >= 0 && number[i + 5] - 48 <= 9) {
					sum += (number[i + 5] - 48) * (10 - (i + 1));
				}

			}

			dig = 11 - (sum % 11);

			if (dig == 10 || dig == 11)
				CNPJ = CNPJ + "0";
			else
				CNPJ = CNPJ + Integer.toString(dig);

			return cnpj.equals(CNPJ);
		}

		return false;
	}

	/**
	 * Validate number
	 * @param phone
	 * @return
	 */
	public static boolean isValidPhoneNumber(String phone) {
		// String.matches needs the whole string to fit one of four shapes: ten digits; 3-3-4
		// groups split by hyphen, dot or whitespace; hyphenated 3-3-4 followed by "x" or "ext" and
		// 3 to 5 digits; or "(ddd)-ddd-dddd".
		return (phone.matches("\\d{10}") || phone.matches("\\d{3}[-\\.\\s]\\d{3}[-\\.\\s]\\d{4}") || phone.matches("\\d{3}-\\d{3}-\\d{4}\\s(x|(ext))\\d{3,5}") || phone.matches("\\(\\d{3}\\)-\\d{3}-\\d{4}"));
	}

	public static String getCleanPhoneNumber(String numberFormated) {
		// Removes parentheses, plus signs, hyphens and spaces; trim then affects only other
		// leading or trailing whitespace.
		String numberClean = numberFormated.replace("(", "");
		numberClean = numberClean.replace(")", "");
		numberClean = numberClean.replace("+", "");
		numberClean = numberClean.replace("-", "");
		numberClean = numberClean.replace(" ", "");
		numberClean = numberClean.trim();

		return numberClean;
	}

	public static String formatNumberPhone(Locale loc, String phoneNumber) {
		// Unlike getCleanPhoneNumber, this does not remove spaces.
		String numberClean = phoneNumber.replace("(", "");
		numberClean = numberClean.replace(")", "");
		numberClean = numberClean.replace("+", "");
		numberClean = numberClean.replace("-", "");

		// Numbers that are not formatted below are returned cleaned
		String final_number = numberClean;

		String codeInternacional = "";
		String codeRegional = "";
		String prefixo = "";
		String complemento = "";

		// Only a Brazilian locale with at least ten cleaned characters is reformatted.
		if (loc.getCountry().equalsIgnoreCase("BR")) {
			if(numberClean.length()>=10){
				// A length of 12 or 13 is taken to start with a two-digit country code, which is
				// dropped; "+55" is always written back.
				if(numberClean.length()==12 || numberClean.length()==13) numberClean = numberClean.substring(2);
				
				codeInternacional = "55";

				// Ten digits split as 2 + 4 + 4, so "1122223333" becomes "+55 (11) 2222 - 3333".
				if (numberClean.length() == 10) {
					codeRegional = numberClean.substring(0, 2);
					prefixo = numberClean.substring(2, 6);
					complemento = numberClean.substring(6);

					final_number = "+" + codeInternacional + " (" + codeRegional + ") " + prefixo + " - " + complemento;
					
				} else {
					// Any other length splits as 2 + 5 + rest, so "11922223333" becomes "+55 (11)
					// 92222 - 3333".
					codeRegional = numberClean.substring(0, 2);
					prefixo = numberClean.substring(2, 7);
					complemento = numberClean.substring(7);

					final_number = "+" + codeInternacional + " (" + codeRegional + ") " + prefixo + " - " + complemento;
				}
			}
		}

		return final_number;
	}

	/**
	 * Create MD5 hash
	 * 
	 * @param val
	 * @return
	 */
	public static String getMD5Hash(String val) {
		String result = null;

		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			md5.update(val.getBytes(Charset.forName("UTF-8")));
			// Signum 1 reads the digest as a positive number; toString(16) drops leading zeros, so
			// the hex can be shorter than 32 characters.
			result = new BigInteger(1, md5.digest()).toString(16);
		} catch (Exception e) {
			// Any failure is logged and null is returned.
			AppLogUtil.e("MD5_HASH_ERROR", e.getMessage(), e);
		}

		return result;
	}

	/**
	 * Convert Double with a two figure of decimal place (Replace "," for ".")
	 * 
	 * @param value
	 * @return
	 */
	public static double convertDouble2Places(double value) {
		// The "0.00" pattern rounds to two decimals and has no grouping, but the decimal separator
		// follows the default locale.
		DecimalFormat df = new DecimalFormat("0.00");
		String stringValue = df.format(value);
		// A comma separator, as in "3,14", is rejoined with a dot so that parseDouble accepts it.
		String[] arrayValue = stringValue.split("[,]");

		if (arrayValue.length > 1) {
			stringValue = arrayValue[0] + "." + arrayValue[1];
		} else {
			stringValue = arrayValue[0];
		}

		return Double.parseDouble(stringValue);
	}

	/**
	 * Change color text content when found the mark ("@")
	 * @param context Context App
	 * @param content Content of text 
	 * @param colorDefault Not used
	 * @param colorMarker Color Of Mark, type "0xFF33b5e5"
	 * @return content formated
	 * @see iListner
	 */
	public static SpannableString changeTextColorMarked(Context context, String content, int colorDefault, int colorMarker, MyClickableSpan.IListnerSpan iListner) {
		SpannableString ss = new SpannableString(content);
        // Matches "@" followed by letters, digits, underscore or hyphen, so "@ana_b." marks
        // "@ana_b" and leaves the dot unmarked; colorDefault is not read.
        Pattern p = Pattern.compile("@([A-Za-z0-9_-]+)");
        Matcher m = p.matcher(ss);
        int pos = 0;
        while (m.find(pos)) {
            ss.setSpan(new ForegroundColorSpan(colorMarker), m.start(), m.end(), 0);
            ss.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), m.start(), m.end(), 0);

              // The token keeps its leading "@", which the span strips later.
              String tmpStr = content.substring(m.start(), m.end());

              ss.setSpan(new MyClickableSpan(context, tmpStr, iListner), m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // The next search starts at the end of this match, so matches never overlap.
            pos = m.end();
        }

 return ss;
	}

	/**
	 * Set style text clickable
	 * @see #changeTextColorMarked
	 */
	public static class MyClickableSpan extends ClickableSpan
	{
		/**
		 * The marked token, including the "@".
		 */
		private String str;
		private Context context = null;
		private IListnerSpan listner;

		/**
		 * Interface of listner
		 */
		public interface IListnerSpan {
			void onClick(String clickedString);
		}

		public MyClickableSpan(Context context_, String s, IListnerSpan listner) {
			str = s;
			this.listner = listner;
			context = context_;	
		}

		@Override
		public void onClick(View widget) {
			// Starts TabPerfilMaterial with the token, minus every "@", as the "username" extra; a
			// failure to start it is only logged.
			try{
				Intent intent = new Intent(context, TabPerfilMaterial.class);    	    
				intent.putExtra("username", str.replace(ConstMarker, ""));
				context.startActivity(intent);
			}catch(Exception ex){
				AppLogUtil.e(tag, ex.getMessage(), ex);
			}
		}

		@Override
		public void updateDrawState(TextPaint ds) {// override updateDrawState
			super.updateDrawState(ds);
			// The super call keeps the link color, and the underline is then turned off.
			ds.setUnderlineText(false); // set to false to remove underline
		}
	}

	/**
	 * Method responsible for hide keyboard
	 * 
	 * @param context - Content of app
	 * @param view - Current view with focus - which has previously opened the keyboard
	 */
	 public static void hideKeyboard(Context context, View view){
	    // Hides the soft keyboard through the window token of the given view, which should be the
	    // view that opened it.
	    InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
	    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	  }
}
