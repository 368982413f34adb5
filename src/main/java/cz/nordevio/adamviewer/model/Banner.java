package cz.nordevio.adamviewer.model;

import org.json.JSONObject;

/**
 * A banner image with its size in pixels and an optional link ("" when none).
 */
public class Banner {

	private String url;
	private String link;
	private int width;
	private int height;

	public Banner(JSONObject json) {
		url = json.optString("url", null);
		link = json.optString("link", "");
		width = json.optInt("width");
		height = json.optInt("height");
	}

	public String getUrl() {
		return url;
	}

	public String getLink() {
		return link;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
