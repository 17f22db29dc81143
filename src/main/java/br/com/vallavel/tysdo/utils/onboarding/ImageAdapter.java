package br.com.vallavel.tysdo.utils.onboarding;

import android.content.Context;

/**
 * Onboarding image adapter sized to the screen, in pixels.
 */
public class ImageAdapter {

	private Context context;
	private int screenHeight;
	private int screenWidth;

	public ImageAdapter(Context context, int screenHeight, int screenWidth) {
		this.context = context;
		this.screenHeight = screenHeight;
		this.screenWidth = screenWidth;
	}
}
