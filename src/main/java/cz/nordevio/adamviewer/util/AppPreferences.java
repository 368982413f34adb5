/*
 * Reads and writes app flags and per-form strings in the default shared preferences, keyed by the
 * Pref constant's name.
 */
package cz.nordevio.adamviewer.util;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Values kept in the default shared preferences. String values are stored per form under
 * pref.name() + "_" + formId.
 */
public class AppPreferences {

	public enum Pref {CLIENT_DATA, VOUCHER, VOUCHER_USED}

	public static boolean getBooleanPreferences(Context context, Pref pref) {
		// A flag never set reads as false.
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(pref.name(), false);
	}

	public static void setBooleanPreferences(Context context, Pref pref, boolean value) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(pref.name(), value).apply();
	}

	public static String getPreferences(Context context, Pref pref, int formId) {
		// For example VOUCHER for form 7 uses the key "VOUCHER_7"; a missing value reads as the
		// empty string, not null.
		return PreferenceManager.getDefaultSharedPreferences(context).getString(pref.name() + "_" + formId, "");
	}

	public static void setPreferences(Context context, Pref pref, int formId, String value) {
		// apply writes in the background, but a following get sees the new value at once.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(pref.name() + "_" + formId, value).apply();
	}
}
