package com.vallavel.framework.utils.dialogs;

import android.app.Dialog;
import android.content.Context;

public class DialogUtil {

	/**
	 * Builds a dialog with the given title whose content is the layout. It is not shown yet, so
	 * the caller can find its views and wire them before show().
	 */
	public static Dialog createDialogCustom(Context context, int layoutRes, String title) {
		Dialog dialog = new Dialog(context);
		dialog.setContentView(layoutRes);
		dialog.setTitle(title);
		return dialog;
	}
}
