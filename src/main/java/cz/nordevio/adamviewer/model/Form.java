/*
 * Builds a form from its JSON: the top-level fields first, then one Item per entry of the "items"
 * array, each Item in turn parsing its Type and its Selection list. Enum fields go through
 * Tab.parseEnum, so an unknown display or html_type becomes null instead of failing. Item values
 * are never read from JSON; the app fills them in with setValue.
 */
package cz.nordevio.adamviewer.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The form of a form tab with its items.
 */
public class Form {

	private int id;
	private String key;
	private String name;
	private String submitButton;
	private String onlyOnceText;
	private boolean multiResponse;
	private List<Item> itemList = new ArrayList<Item>();

	public Form(JSONObject json) {
		// optInt and optBoolean give 0 and false when the key is missing or not convertible, so an
		// absent id reads as 0.
		id = json.optInt("id");
		key = json.optString("key", null);
		name = json.optString("name", null);
		submitButton = json.optString("submit_button", null);
		onlyOnceText = json.optString("only_once_text", null);
		multiResponse = json.optBoolean("multi_response");
		// A missing or non-array "items" leaves itemList empty rather than null.
		JSONArray items = json.optJSONArray("items");
		if (items != null) {
			for (int i = 0; i < items.length(); i++) {
				// Items keep the order of the array.
				itemList.add(new Item(items.optJSONObject(i)));
			}
		}
	}

	public int getId() {
		return id;
	}

	public String getKey() {
		return key;
	}

	public String getName() {
		return name;
	}

	public String getSubmitButton() {
		return submitButton;
	}

	public String getOnlyOnceText() {
		return onlyOnceText;
	}

	public boolean isMultiResponse() {
		return multiResponse;
	}

	public List<Item> getItemList() {
		return itemList;
	}

	/**
	 * One field of the form. The value is set by the app (for example a photo path), not parsed.
	 */
	public static class Item {

		public enum Display {in_line, vertical}

		private int id;
		private String label;
		private boolean required;
		private Display display;
		private Type type;
		private List<Selection> selectionList = new ArrayList<Selection>();
		private String value;

		public Item(JSONObject json) {
			id = json.optInt("id");
			label = json.optString("label", null);
			required = json.optBoolean("required");
			// For example "display": "in_line" gives Display.in_line, while "inline" or a missing
			// key gives null.
			display = Tab.parseEnum(Display.class, json.optString("display", null));
			JSONObject typeJson = json.optJSONObject("type");
			// type stays null when the item has no "type" object, so callers of getType must
			// expect null.
			if (typeJson != null) type = new Type(typeJson);
			JSONArray selections = json.optJSONArray("selections");
			if (selections != null) {
				for (int i = 0; i < selections.length(); i++) {
					selectionList.add(new Selection(selections.optJSONObject(i)));
				}
			}
		}

		public int getId() {
			return id;
		}

		public String getLabel() {
			return label;
		}

		public boolean isRequired() {
			return required;
		}

		public Display getDisplay() {
			return display;
		}

		public Type getType() {
			return type;
		}

		public List<Selection> getSelectionList() {
			return selectionList;
		}

		public String getValue() {
			return value;
		}

		/**
		 * Set by the app once the user answers; the constructor leaves it null.
		 */
		public void setValue(String value) {
			this.value = value;
		}
	}

	public static class Type {

		public enum HtmlType {radio, title, description, text, textarea, url, email, date, time, number, photo, select}

		private HtmlType htmlType;

		public Type(JSONObject json) {
			// For example {"html_type": "photo"} yields HtmlType.photo; names must match the
			// constants exactly, case included.
			htmlType = Tab.parseEnum(HtmlType.class, json.optString("html_type", null));
		}

		public HtmlType getHtmlType() {
			return htmlType;
		}
	}

	public static class Selection {

		private int id;
		private String name;

		public Selection(JSONObject json) {
			id = json.optInt("id");
			name = json.optString("name", null);
		}

		public int getId() {
			return id;
		}

		public String getName() {
			return name;
		}
	}
}
