/*
 * Reads a chat from JSON into plain objects, including its sections and each section's messages.
 * Missing keys leave ints at 0, booleans false and texts null. The section and message lists start
 * empty and keep the JSON order.
 */
package cz.nordevio.adamviewer.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The chat of a chat tab: its sections and their messages.
 */
public class Chat {

	private int id;
	private String key;
	private boolean treeSection;
	private boolean userSection;
	private boolean icons;
	/**
	 * Never null; it stays empty when the JSON has no sections array.
	 */
	private List<Section> sections = new ArrayList<Section>();

	public Chat(JSONObject json) {
		id = json.optInt("id");
		key = json.optString("key", null);
		treeSection = json.optBoolean("tree_section");
		userSection = json.optBoolean("user_section");
		// SectionListAdapter reads this to decide whether its rows show icons.
		icons = json.optBoolean("icons");
		JSONArray array = json.optJSONArray("sections");
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				// Section indexes used elsewhere, as in ChatSectionFragment, are positions in this
				// list.
				sections.add(new Section(array.optJSONObject(i)));
			}
		}
	}

	public int getId() {
		return id;
	}

	public String getKey() {
		return key;
	}

	public boolean isTreeSection() {
		return treeSection;
	}

	public boolean isUserSection() {
		return userSection;
	}

	public boolean isIcons() {
		return icons;
	}

	public List<Section> getSections() {
		return sections;
	}

	public static class Section {

		private int id;
		private String name;
		private String icon;
		private List<Message> messages = new ArrayList<Message>();

		public Section(JSONObject json) {
			id = json.optInt("id");
			name = json.optString("name", null);
			icon = json.optString("icon", null);
			JSONArray array = json.optJSONArray("messages");
			if (array != null) {
				for (int i = 0; i < array.length(); i++) {
					// Each array entry becomes one Message, in the same order.
					messages.add(new Message(array.optJSONObject(i)));
				}
			}
		}

		public int getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public String getIcon() {
			return icon;
		}

		public List<Message> getMessages() {
			return messages;
		}
	}

	public static class Message {

		private String author;
		private String text;

		public Message(JSONObject json) {
			author = json.optString("author", null);
			text = json.optString("text", null);
		}

		public String getAuthor() {
			return author;
		}

		public String getText() {
			return text;
		}
	}
}
