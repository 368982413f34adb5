package cz.nordevio.adamviewer.util;

import android.app.Activity;
import android.graphics.Point;

import cz.nordevio.adamviewer.model.Page;

public class Utils {

	public enum ImageSize {thumb, full}

	/**
	 * The thumb size falls back to the full image when the page has no thumb. Null when the page
	 * has no image.
	 */
	public static String getImageUrl(Page page, ImageSize size) {
		if (size == ImageSize.thumb && page.getImageThumb() != null && !page.getImageThumb().isEmpty()) {
			return page.getImageThumb();
		}
		return page.getImage();
	}

	public static Point getScreenDimensions(Activity activity) {
		Point point = new Point();
		activity.getWindowManager().getDefaultDisplay().getSize(point);
		return point;
	}
}
