/*
 * Parses the top-level app JSON into its config, feedback string, vocabulary and an ordered list
 * of tabs; Config and Vocabulary each accept a missing object, so an app JSON without them still
 * yields both.
 */
package cz.nordevio.adamviewer.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The whole app definition: colours, feedback address, vocabulary and tabs.
 */
public class MobileApps {

	private Config config;
	private String feedback;
	private List<Tab> tabList = new ArrayList<Tab>();
	private Vocabulary vocabulary;

	public MobileApps(JSONObject json) {
		config = new Config(json.optJSONObject("config"));
		feedback = json.optString("feedback", null);
		vocabulary = new Vocabulary(json.optJSONObject("vocabulary"));
		JSONArray tabs = json.optJSONArray("tabs");
		if (tabs != null) {
			for (int i = 0; i < tabs.length(); i++) {
				tabList.add(new Tab(tabs.optJSONObject(i)));
			}
		}
	}

	public Config getConfig() {
		return config;
	}

	/**
	 * Null when the app has no feedback.
	 */
	public String getFeedback() {
		return feedback;
	}

	public List<Tab> getTabList() {
		return tabList;
	}

	public Vocabulary getVocabulary() {
		return vocabulary;
	}

	public static class Config {

		private ColorSchema colorSchema;

		public Config(JSONObject json) {
			// A missing config object becomes empty, so a ColorSchema is still built, with all its
			// colour strings null.
			if (json == null) json = new JSONObject();
			colorSchema = new ColorSchema(json.optJSONObject("color_schema"));
		}

		public ColorSchema getColorSchema() {
			return colorSchema;
		}
	}
}
