package cz.nordevio.adamviewer.model;

import android.content.Context;
import android.preference.PreferenceManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Texts of the app by key. Stored as a JSON string under "vocabulary" in the default shared
 * preferences.
 */
public class Vocabulary {

	private static final String PREF_KEY = "vocabulary";

	private JSONObject json;

	public Vocabulary(JSONObject json) {
		this.json = json != null ? json : new JSONObject();
	}

	public static Vocabulary getFromPreferences(Context context) {
		String stored = PreferenceManager.getDefaultSharedPreferences(context).getString(PREF_KEY, null);
		JSONObject json = null;
		if (stored != null) {
			try {
				json = new JSONObject(stored);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return new Vocabulary(json);
	}

	public void saveToPreferences(Context context) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(PREF_KEY, json.toString()).apply();
	}

	/**
	 * The text for the key, or the key itself when it is missing.
	 */
	public String get(String key) {
		return json.optString(key, key);
	}
}
