package com.vallavel.framework.utils.log;

/**
 * Same logger as br.com.vallavel.tysdo.utils.AppLogUtil, under the framework's package.
 */
public class AppLogUtil {

	public static void e(String tag, String msg) {
		br.com.vallavel.tysdo.utils.AppLogUtil.e(tag, msg);
	}

	public static void e(String tag, String msg, Throwable tr) {
		br.com.vallavel.tysdo.utils.AppLogUtil.e(tag, msg, tr);
	}
}
