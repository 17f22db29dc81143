package br.com.vallavel.tysdo;

import android.graphics.Bitmap;

import com.vallavel.framework.utils.MyUtils;

public class TysdoAndroidUtils {

	/**
	 * The pixels of the bitmap, row by row (w * h ints); see MyUtils.bitmapToIntArray.
	 */
	public static int[] bitmapToIntArray(Bitmap bmp) {
		return MyUtils.bitmapToIntArray(bmp);
	}
}
