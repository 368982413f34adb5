package cz.nordevio.adamviewer.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * One page of a page tab, with its contents in order.
 */
public class Page {

	private String title;
	private String subtitle;
	private String image;
	private String imageThumb;
	private String date;
	private List<Content> contentList = new ArrayList<Content>();

	public Page(JSONObject json) {
		title = json.optString("title", null);
		subtitle = json.optString("subtitle", "");
		image = json.optString("image", null);
		imageThumb = json.optString("image_thumb", null);
		date = json.optString("date", null);
		JSONArray contents = json.optJSONArray("contents");
		if (contents != null) {
			for (int i = 0; i < contents.length(); i++) {
				contentList.add(new Content(contents.optJSONObject(i)));
			}
		}
	}

	public String getTitle() {
		return title;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public String getImage() {
		return image;
	}

	public String getImageThumb() {
		return imageThumb;
	}

	public List<Content> getContentList() {
		return contentList;
	}

	/**
	 * The date as "d. M. yyyy HH:mm", for example "1. 12. 2026 10:30". Null when the page has no
	 * date or it cannot be parsed.
	 */
	public String getDateFromMoreNice() {
		if (date == null) return null;
		try {
			Date d = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(date);
			return new SimpleDateFormat("d. M. yyyy HH:mm", Locale.US).format(d);
		} catch (ParseException e) {
			return null;
		}
	}
}
