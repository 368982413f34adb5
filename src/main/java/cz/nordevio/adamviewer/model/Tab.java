/*
 * Parses one tab from JSON: its name and type, its display config, and every part a tab may carry
 * (pages, banners, contents, a chat and a form), whichever keys are present. Missing arrays leave
 * empty lists and missing chat or form objects leave null, so a reader picks the parts by getType.
 * parseEnum is the shared string-to-enum step, also used by Form.
 */
package cz.nordevio.adamviewer.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One tab of the app. Which parts are filled depends on the type.
 */
public class Tab {

	public enum Type {page, photo, chat, form}

	private String name;
	private Type type;
	private Config config;
	private List<Page> pageList = new ArrayList<Page>();
	private List<Banner> bannerList = new ArrayList<Banner>();
	private List<Content> contentList = new ArrayList<Content>();
	private Chat chat;
	private Form form;

	public Tab(JSONObject json) {
		name = json.optString("name", null);
		type = parseEnum(Type.class, json.optString("type", null));
		// Config is built even when "config" is absent, so getConfig never returns null.
		config = new Config(json.optJSONObject("config"));

		JSONArray pages = json.optJSONArray("pages");
		if (pages != null) {
			for (int i = 0; i < pages.length(); i++) {
				pageList.add(new Page(pages.optJSONObject(i)));
			}
		}
		JSONArray banners = json.optJSONArray("banners");
		if (banners != null) {
			for (int i = 0; i < banners.length(); i++) {
				bannerList.add(new Banner(banners.optJSONObject(i)));
			}
		}
		JSONArray contents = json.optJSONArray("contents");
		if (contents != null) {
			for (int i = 0; i < contents.length(); i++) {
				contentList.add(new Content(contents.optJSONObject(i)));
			}
		}

		JSONObject chatJson = json.optJSONObject("chat");
		if (chatJson != null) chat = new Chat(chatJson);
		JSONObject formJson = json.optJSONObject("form");
		if (formJson != null) form = new Form(formJson);
	}

	/**
	 * Null when the value is absent or not one of the constants.
	 */
	static <E extends Enum<E>> E parseEnum(Class<E> enumClass, String value) {
		// Checked first because Enum.valueOf throws NullPointerException on a null name, which the
		// catch below would not take.
		if (value == null) return null;
		try {
			// Matching is exact: for Tab.Type, "page" gives page, while "Page" throws and ends as
			// null below.
			return Enum.valueOf(enumClass, value);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	public String getName() {
		return name;
	}

	public Type getType() {
		return type;
	}

	public Config getConfig() {
		return config;
	}

	public List<Page> getPageList() {
		return pageList;
	}

	public List<Banner> getBannerList() {
		return bannerList;
	}

	public List<Content> getContentList() {
		return contentList;
	}

	public Chat getChat() {
		return chat;
	}

	public Form getForm() {
		return form;
	}

	public static class Config {

		public enum Display {list, image_list, modern_list, blog}

		public enum ShowTime {yes, no}

		private Display display;
		private ShowTime showTime;

		public Config(JSONObject json) {
			if (json == null) json = new JSONObject();
			// For example "show_time": "yes" gives ShowTime.yes; a JSON boolean true is read by
			// optString as "true" and gives null.
			display = parseEnum(Display.class, json.optString("display", null));
			showTime = parseEnum(ShowTime.class, json.optString("show_time", null));
		}

		public Display getDisplay() {
			return display;
		}

		public ShowTime getShowTime() {
			return showTime;
		}
	}
}
