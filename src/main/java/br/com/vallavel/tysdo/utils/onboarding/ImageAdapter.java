package br.com.vallavel.tysdo.utils.onboarding;

import android.content.Context;

/**
 * Onboarding image adapter. ActivityInicial only constructs it, with the screen size in pixels;
 * nothing reads it afterwards.
 */
public class ImageAdapter {

	public ImageAdapter(Context context, int screenHeight, int screenWidth) {
	}
}
