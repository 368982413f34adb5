/*
 * Progress bar whose spinning indicator is tinted with the primary background colour at
 * construction, when app data is loaded.
 */
package cz.nordevio.adamviewer.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;

import cz.nordevio.adamviewer.model.ColorSchema;

/**
 * Progress bar in the primary background colour of the app.
 */
public class ProgressBar extends android.widget.ProgressBar {

	public ProgressBar(Context context) {
		super(context);
		applyColors();
	}

	public ProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyColors();
	}

	public ProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		applyColors();
	}

	private void applyColors() {
		ColorSchema schema = GraphicsHelper.colorSchema();
		if (schema != null) {
			// Only the indeterminate drawable is tinted, so a determinate bar keeps its default
			// progress colour.
			setIndeterminateTintList(ColorStateList.valueOf(schema.getBgPrimary()));
		}
	}
}
