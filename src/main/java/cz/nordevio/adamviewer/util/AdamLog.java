/*
 * Forwards info and error messages with their tag unchanged to the Android log.
 */
package cz.nordevio.adamviewer.util;

import android.util.Log;

/**
 * Thin wrapper around android.util.Log.
 */
public class AdamLog {

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}
}
