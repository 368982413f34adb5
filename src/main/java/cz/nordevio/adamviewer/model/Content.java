package cz.nordevio.adamviewer.model;

import org.json.JSONObject;

/**
 * One piece of a page or photo tab: html text or an image address.
 */
public class Content {

	public enum Type {html, image}

	private Type type;
	private String html;
	private String image;

	public Content(JSONObject json) {
		String typeName = json.optString("type", null);
		if ("html".equals(typeName)) {
			type = Type.html;
		} else if ("image".equals(typeName)) {
			type = Type.image;
		}
		html = json.optString("html", null);
		image = json.optString("image", null);
	}

	public Type getType() {
		return type;
	}

	public String getHtml() {
		return html;
	}

	public String getImage() {
		return image;
	}
}
