package com.vallavel.framework.utils.network;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import br.com.vallavel.tysdo.constants.ConstantsTysdo;

public class NetworkUtil {

	/**
	 * Opens the store page of the package in the Play Store app, or in the browser when no
	 * market app is installed. When the context is an Activity, animRes is its enter animation.
	 */
	public static void openGooglePlay(Context context, String packageName, int animRes) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
		// The context may not be an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			intent = new Intent(Intent.ACTION_VIEW,
					Uri.parse(ConstantsTysdo.Social.AppUrl.PLAY_STORE_DETAIL_APP_URL + packageName));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}

		if (context instanceof Activity) {
			((Activity) context).overridePendingTransition(animRes, 0);
		}
	}
}
