package com.vallavel.framework.utils.io;

import android.content.Context;
import android.net.Uri;

import br.com.vallavel.tysdo.utils.Utils;

public class IOUtil {

	/**
	 * File path (MediaStore DATA column) of a content Uri.
	 */
	public static String getRealPathFromURI(Context context, Uri contentUri) {
		return Utils.getRealPathFromURI(contentUri, context);
	}
}
