// Stand-in for the Adsmovil ads SDK, which no registry serves: only the members this app calls.
// Installs are not tracked; the call is taken and does nothing.
package com.adsmovil.adsmovilSdk;

import android.content.Context;

public class Adsmovil {

	public static void trackApplication(long applicationId, Context context) {
	}
}
