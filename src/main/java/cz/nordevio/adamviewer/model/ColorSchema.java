/*
 * Holds the four colour strings read from a color_schema JSON object and turns each into an
 * Android colour int only when its getter is called, so a malformed string surfaces at that call
 * rather than at construction.
 */
package cz.nordevio.adamviewer.model;

import android.graphics.Color;

import org.json.JSONObject;

/**
 * Colours of the app as "#rrggbb" strings, parsed when asked for.
 */
public class ColorSchema {

	private String bgPrimary;
	private String bgSecondary;
	private String fontPrimary;
	private String fontSecondary;

	public ColorSchema(JSONObject json) {
		// A null object is swapped for an empty one, so every field simply stays null.
		if (json == null) json = new JSONObject();
		bgPrimary = json.optString("bg_primary", null);
		bgSecondary = json.optString("bg_secondary", null);
		fontPrimary = json.optString("font_primary", null);
		fontSecondary = json.optString("font_secondary", null);
	}

	public int getBgPrimary() {
		return Color.parseColor(bgPrimary);
	}

	public int getBgSecondary() {
		return Color.parseColor(bgSecondary);
	}

	public int getFontPrimary() {
		return Color.parseColor(fontPrimary);
	}

	public int getFontSecondary() {
		return Color.parseColor(fontSecondary);
	}

	public String getFontSecondaryString() {
		return fontSecondary;
	}
}
