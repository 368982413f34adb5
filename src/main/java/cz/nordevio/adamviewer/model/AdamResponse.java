/*
 * Turns a server answer in JSON into an error text, a message, an answer type, html and a list of
 * icons. Missing keys leave the text fields null and the icon list empty. Callers check hasError
 * to decide whether to show the error.
 */
package cz.nordevio.adamviewer.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import cz.nordevio.adamviewer.application.AdamApp;

/**
 * A server answer. A null object means no answer came, so the no-internet text becomes the error.
 */
public class AdamResponse {

	public enum Type {message, html}

	private String error;
	private String message;
	/**
	 * Stays message unless the answer's type is exactly html.
	 */
	private Type type = Type.message;
	private String html;
	private List<String[]> iconsList = new ArrayList<String[]>();

	public AdamResponse() {
	}

	public AdamResponse(JSONObject json) {
		if (json == null) {
			error = Vocabulary.getFromPreferences(AdamApp.getInstance()).get("other_error_no_internet");
			return;
		}
		error = json.optString("error", null);
		message = json.optString("message", null);
		if ("html".equals(json.optString("type", null))) {
			type = Type.html;
		}
		html = json.optString("html", null);
		// Entries that are not objects are skipped. Each kept entry becomes {id, image}, with
		// either part null when its key is missing.
		JSONArray icons = json.optJSONArray("icons");
		if (icons != null) {
			for (int i = 0; i < icons.length(); i++) {
				JSONObject icon = icons.optJSONObject(i);
				if (icon != null) {
					iconsList.add(new String[]{icon.optString("id", null), icon.optString("image", null)});
				}
			}
		}
	}

	public boolean hasError() {
		// A null or empty text counts as no error, so the no-argument constructor gives an answer
		// without an error.
		return error != null && error.length() > 0;
	}

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}

	public String getMessage() {
		return message;
	}

	public Type getType() {
		return type;
	}

	public String getHtml() {
		return html;
	}

	/**
	 * Each entry is {id, address}.
	 */
	public List<String[]> getIconsList() {
		return iconsList;
	}
}
